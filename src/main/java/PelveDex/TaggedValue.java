package PelveDex;

class TaggedValue extends TaggedBase{
    /**
     * Constructor to set tag number and tag class
     */
    public TaggedValue() {
      // The constructor fixes the tag number and class. Each setter stores its value in encoded
      // form.
      setTagNumber(encodeTagNumber(41L));
      setTagClass(0xc0);
    }
    /**
     * Method to set text value
     */
    public void setTextValue(String strVal)
    {
          setValue(encodeString(strVal),0);
    }
    /**
     * Method to set numeric value
     */
    public void setNumericValue(long lVal)
    {
          setValue(encodeLong(lVal),1);
    }
}
