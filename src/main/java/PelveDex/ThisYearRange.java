package PelveDex;

/**
 * <b>Class</b>: ThisYearRange<br/>
 * <br/>
 * This class defines the date range of the current year.
 */
class ThisYearRange extends BaseRange {
	/**
	 * Constructor
	 * @param context A context object used to assist in processing.
	 */
	public ThisYearRange(RangeContext context) {
		super(context);
	}
	
	/**
	 * This method returns the filter key.
	 * @return The key of the range.
	 */
	@Override
	public String getKey() {
		return "THIS_YEAR";
	}
	
	/**
	 * This method defines the `from` part of the range.
	 * @return The `from` part of the range.
	 */
	@Override
	public ValueWrapper getFrom() {
		DateValue tmpDateValue = new DateValue();
		DateValue dateValue = new DateValue(tmpDateValue.getYear(), 1, 1, 0, 0, 0);
		return new ValueWrapper(ValueType.DATETIME, DataConverter.getDateFormat().format(dateValue));
	}
	
	/**
	 * This method defines the `to` part of the range.
	 * @return The `to` part of the range.
	 */
	@Override
	public ValueWrapper getTo() {
		DateValue tmpDateValue = new DateValue();
		tmpDateValue.setMonth(1);
		DateValue dateValue = new DateValue(tmpDateValue.getYear(), 12, 31, 23, 59, 59);
		return new ValueWrapper(ValueType.DATETIME, DataConverter.getDateFormat().format(dateValue));
	}
}
