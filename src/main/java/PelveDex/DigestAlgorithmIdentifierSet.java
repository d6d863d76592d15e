/*
 * DER-encodes a set whose elements must all be DigestAlgorithmIdentifier: each is encoded into a
 * scratch writer, the bytes are wrapped under the constructor's tag and then written out;
 * newElement creates elements of that type.
 */
package PelveDex;

class DigestAlgorithmIdentifierSet extends SequenceBase
{
  public DigestAlgorithmIdentifierSet() {
    this.tag = 49;
  }

  @Override
  public void encode(DerWriter writer) throws EncodingException
  {
    int i = 0;
    DerWriter localDerWriter = new DerWriter();
    for (i = 0; i < this.elements.size(); i++)
    {
      // A wrongly typed element aborts with code 222 before anything reaches the caller's writer.
      if (!(this.elements.get(i) instanceof DigestAlgorithmIdentifier)) {
        throw new EncodingException(222, "Type validation error in DigestAlgorithmIdentifiers.");
      }

      ((DigestAlgorithmIdentifier)this.elements.get(i)).encode(localDerWriter);
    }
    localDerWriter.wrap(this.tag);
    writer.write(localDerWriter.toByteArray());
  }

  @Override
protected TaggedObject newElement()
  {
    return new DigestAlgorithmIdentifier();
  }
}
