/*
 * Holds a field name and label and builds a VARCHAR column description from them, with fixed
 * catalog and schema names and the table name in two slots. setOptions must be called before
 * createColumn, which reads the normalizeNames flag from those options.
 */
package PelveDex;

import java.sql.Types;

class ColumnDescriptor
{
	public final String fieldName;
	public final String fieldLabel;
	private NamingOptions options;

	public ColumnDescriptor(String fieldName, String fieldLabel)
	{
		this.fieldName = fieldName;
		this.fieldLabel = fieldLabel;
	}

	public void setOptions(NamingOptions options) {
		this.options = options;
	}

	public ColumnInfo createColumn(int position, String tableName) {
		// Each name goes through normalizeIdentifier only when normalizeNames is true. The field
		// name fills both name slots, and fieldLabel is not used here.
		return new BasicColumnInfo(position, (this.options.normalizeNames) ? StringUtil.normalizeIdentifier("CData") : "CData", 
				(this.options.normalizeNames) ? StringUtil.normalizeIdentifier("Facebook") : "Facebook", 
				(this.options.normalizeNames) ? StringUtil.normalizeIdentifier(tableName) : tableName, 
				(this.options.normalizeNames) ? StringUtil.normalizeIdentifier(tableName) : tableName, 
				(this.options.normalizeNames) ? StringUtil.normalizeIdentifier(this.fieldName) : this.fieldName, 
				(this.options.normalizeNames) ? StringUtil.normalizeIdentifier(this.fieldName) : this.fieldName,  
				Types.VARCHAR, 
				0, 255, 0, 0, false, false, 
				false, true, false, 
				false, false, null, null, null);
	}
}
