/*
 * Compares qualified column names part by part, from catalog through schema and table to column.
 * It also exposes named parts to the base comparator through getField. No sort key is ever given,
 * because getSortKey returns null for every entry.
 */
package PelveDex;

public class ColumnKeyComparator extends NameComparator
{
	public ColumnKeyComparator()
	{
		super(new QualifiedName[0]);
	}

	public QualifiedName[] getEntries() throws Exception
	{
		// Copies the base class's entries into a new array sized to match.
		return this.entries.toArray(new QualifiedName[this.entries.size()]);
	}

	// Orders by catalog, schema, table and column; nulls sort first
	public int compareKeys(QualifiedName first, QualifiedName second)
	{
		if (first != null)
		{
			if (second != null)
			{
				// The first non-zero part comparison decides the order. For example, the same
				// catalog and schema with tables A and B return the table result without looking
				// at the columns.
				int i = compareNames(first.getCatalog(), second.getCatalog());

				if (i != 0) return i;

				i = compareNames(first.getSchema(), second.getSchema());

				if (i != 0) return i;

				i = compareNames(first.getTable(), second.getTable());

				if (i != 0) return i;

				i = compareNames(first.getColumn(), second.getColumn());

				return i;
			}

			// A non-null name sorts after a null one.
			return 1;
		}if (second != null)
		{
			return -1;
		}

		return 0;
	}

	protected String getNamePart(QualifiedName entry, String part)
	{
		// Part names match without regard to case, and any unknown part name falls back to the
		// table name.
		if (StringUtil.equalsIgnoreCase("CatalogName", part))
		{
			return entry.getCatalog();
		}if (StringUtil.equalsIgnoreCase("SchemaName", part))
		{
			return entry.getSchema();
		}if (StringUtil.equalsIgnoreCase("TableName", part))
		{
			return entry.getTable();
		}if (StringUtil.equalsIgnoreCase("ColumnName", part))
		{
			return entry.getColumn();
		}
		return entry.getTable();
	}

	protected String getSortKey(QualifiedName entry)
	{
		return null;
	}

	@Override
	protected String getField(Object entry, String part)
	{
		return getNamePart((QualifiedName)entry, part);
	}

	@Override
	protected String getKey(Object entry)
	{
		return getSortKey((QualifiedName)entry);
	}

	@Override
	public int compare(Object first, Object second)
	{
		return compareKeys((QualifiedName)first, (QualifiedName)second);
	}
}
