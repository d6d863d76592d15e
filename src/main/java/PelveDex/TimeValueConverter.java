/*
 * Formats time values of SQL type code 12 and passes every other type to the base converter.
 */
package PelveDex;

/**
 * Converts the string value of a time column into the corresponding formatted value.
 *
 */
class TimeValueConverter extends ValueConverter{

	@Override
	public Object convertValue(String value, int sqlType, int scale) throws ApiException {
		if(sqlType==12){
			Object dateObj = value;
			// With rawValues set the string is returned unchanged; otherwise it is parsed in the
			// settings time zone and formatted, with fractional seconds only when the parsed
			// fraction is above zero.
			if(!rawValues){
				dateObj=parser.parse(value, settings.getTimeZone(),scale);
				String formatString="HH:mm:ss";
				if((dateObj instanceof DateValue && ((DateValue)dateObj).getFraction()>0)||(dateObj instanceof TimeSpan && ((TimeSpan)dateObj).getFraction()>0))
					formatString="HH:mm:ss.fff";
				dateObj=formatter.format(dateObj, formatString);
			}
			return dateObj;
		}else {
			return super.convertValue(value, sqlType, scale);
		}
	}
}
