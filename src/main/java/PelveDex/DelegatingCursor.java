/*
 * Forwards row iteration and value access to the wrapped inner object when it implements the
 * matching interface, and otherwise acts as an empty cursor. When a monitor is set and silent is
 * false, it reports with the cursor handle on reaching the last row and on each value read.
 */
package PelveDex;

class DelegatingCursor extends CursorWrapper
		implements RowAccessor, RowIterator
{
	protected DelegatingCursor(CursorFactory cursorFactory, QueryStatement query, CursorOptions options)
	{
		super(cursorFactory, query, options);
	}

	@Override
	public boolean next() throws Exception
	{
		// An inner object that is not a RowIterator counts as having no rows.
		if ((!(this.inner instanceof RowIterator)) || (!((RowIterator)this.inner).next()))
		{
			return false;
		}
		// The report fires only after a successful advance onto the last row.
		if ((((RowIterator)this.inner).isLast()) && (this.monitor != null) && (!this.silent))
		{
			this.monitor.report(this.handle, 3, 1);
		}
		return true;
	}

	@Override
	public boolean isLast()
	{
		if ((this.inner instanceof RowIterator)) {
			return ((RowIterator)this.inner).isLast();
		}
		return false;
	}

	@Override
	public ColumnMeta[] getColumns()
	{
		if ((this.inner instanceof RowAccessor)) {
			return ((RowAccessor)this.inner).getColumns();
		}
		// An empty array rather than null comes back when there is no accessor.
		return new ColumnMeta[0];
	}

	@Override
	public Object getValue(String columnName, int type) throws Exception
	{
		if ((this.inner instanceof RowAccessor))
		{
			// The report is made before the value is fetched, so it happens even if getValue then
			// throws.
			if ((this.monitor != null) && (!this.silent))
			{
				this.monitor.report(this.handle, 3, 1);
			}
			return ((RowAccessor)this.inner).getValue(columnName, type);
		}
		return null;
	}

	@Override
	public Object getValue(int index) throws Exception
	{
		if ((this.inner instanceof RowAccessor))
		{
			if ((this.monitor != null) && (!this.silent))
			{
				this.monitor.report(this.handle, 3, 1);
			}
			return ((RowAccessor)this.inner).getValue(index);
		}
		return null;
	}
}
