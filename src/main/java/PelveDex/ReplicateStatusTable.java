package PelveDex;

import java.sql.Types;

class ReplicateStatusTable extends BaseTable {
	
	/**
	 * This field contains the names, types and metadata for this table's columns.
	 */
	protected static ColumnDef[] columns = {
		new ColumnDef(1, "", "", "", "", "_id", null, Types.VARCHAR, 255, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(2, "", "", "", "", "ReplicateId", null, Types.VARCHAR, 255, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(3, "", "", "", "", "Source", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(4, "", "", "", "", "Destination", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(5, "", "", "", "", "Query", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(6, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(7, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(8, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(9, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(10, "", "", "", "", "AffectedRows", null, Types.INTEGER, 11, 10, 0, false, false, false, true, true, false, false, null, null, null),
		new ColumnDef(11, "", "", "", "", "Other", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null)
	};

	private DbSession dbSession;
	private DbConnection connection;
	private Request tableRef;
	private TableSchema tableSchema;

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Determines if the instance returned by the table registry is a table of this type.
	 * @return True if the registry's instance is of this table type; otherwise false.
	 */
	@Override
	public boolean matchesType() { 
		Object registry = TableRegistry.getInstance();
		return (registry instanceof ReplicateStatusTable);
	}

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Determines if the specified column collection matches the types of the columns this table processes.
	 * @param columns The collection of columns to check
	 * @return True if the specified columns match the columns this table processes; otherwise false.
	 */
	@Override
	public boolean matchesColumns(ColumnDef[] columns) { return compareColumns(this.columns, columns); }

	/**
	 * <b>Type<b>: Instance Method<br/>
	 * Creates an instance of the matching table type.
	 * @param session The current database session
	 * @param connection The current database connection
	 * @param tableRef The table this instance manages.
	 * @param tableSchema The schema for this table.
	 * @return The new table instance
	 */
	@Override
	public BaseTable create(DbSession session, DbConnection connection, Request tableRef, TableSchema tableSchema) {
		ReplicateStatusTable table = new ReplicateStatusTable();
		table.dbSession = session;
		table.connection = connection;
		table.tableRef = tableRef;
		table.tableSchema = tableSchema;
		return table;
	}

 	/**
 	 * <b>Type</b>: Instance Method<br/>
 	 * Creates this table.
 	 */
	@Override
	public void createTable() throws Exception {
		//Create a column list.
		ColumnList coldefs = new ColumnList();
		for (ColumnDef c : columns) coldefs.add(TableUtil.createColumn(c));

		//Build a create table sql statement.
		CreateTableStatement stmt = new CreateTableStatement(null);
		stmt.setColumnDefinitions(coldefs);
		stmt.setTable(tableRef);

		//Generate a SQL script for table creation.
		SqlBuilder sqlbuilder = SqlBuilder.forDialect("Sqlite");
		String sql = sqlbuilder.build(stmt);

		//Create the table.
		DbStatement dbStatement = null;
		DbResultSet dbResults = null;
		try {
			SqlCommand command = new SqlCommand(StringUtil.toText(sql), 1);
			dbStatement = connection.prepare(command);
			dbResults = connection.execute(dbStatement, null, 0);
		}
		finally {
			if (dbResults != null) {try {dbResults.close();} catch(Exception ex){}}
			if (dbStatement != null) {try {dbStatement.close();} catch(Exception ex){}}
		}
	}

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Drops this table.
	 */
	@Override
	public void dropTable() throws Exception {
		//Drop the table.
		TableUtil.dropTable(connection, tableRef, false);
	}

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Fetches a row from a table by target, rowType and resultType.
	 * @return Row The fetched row.
	 */
 	@Override
	public Row findRow(Target target, String rowType, String resultType) throws Exception {
		//Create a select sql statement.
		 String sql = StringUtil.format("SELECT {0} FROM {1} WHERE {2} = @p1", new String[] {
			buildColumnList(columns),
			tableRef.getTableName(),
			tableSchema.idColumn
		});

 		 //Get the rowId from the target.
		 String targetId = IdBuilder.getId(target);
		 String rowId = IdBuilder.buildRowId(targetId, rowType, resultType);

		//Create query context and add parameter for the rowId.
		QueryContext queryContext = new QueryContext();
		if(StringUtil.equalsIgnoreCase(tableSchema.idColumn, "ReplicateId")) {
			queryContext.add(new QueryParam("@p1", Types.VARCHAR, targetId));
		}
		else {
			queryContext.add(new QueryParam("@p1", Types.VARCHAR, rowId));
		}

		//Fetch the row from the database.
		Object[] values = fetchRow(connection, sql, queryContext);

		//Check if the row was found.
		if (values != null) {
			//Create the row.
			Row row = new Row(columns, values);

			//Set the row's table and target context.
			row.setTable(this);
			row.setTarget(target);

			return row;
		}
		return null;
	}

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Inserts a new row into this table.
	 */
	@Override
	public void insertRow(Row row) throws Exception {
		ColumnList outColumns = new ColumnList();

		//Create a query context.
		QueryContext queryContext = new QueryContext();

		//Configure the query context.
		for (int i=0;i<columns.length; i++) {
			ColumnDef column = columns[i];

			outColumns.add(new ColumnRef(column.getName(), new ValueWrapper("@p" + (i+1))));
			queryContext.add(new QueryParam("p" + (i+1), column.getDataType(), row.getValue(column.getName())));
		}

		//Build the statement.
		SqlBuilder builder = SqlBuilder.create();
		builder.setDialect(SqliteDialect.DIALECT);

		InsertStatement stmt = new InsertStatement(null);
		stmt.setTable(tableRef);
		stmt.setColumns(outColumns);

		//Execute sql and fetch result.
		DbStatement dbStatement = null;
		DbResultSet dbResults = null;
		try {
			//Build the sql script from the statement.
			SqlCommand command = new SqlCommand(StringUtil.toText(builder.build(stmt)), 1);
			dbStatement = connection.prepare(command);
			dbResults = connection.execute(dbStatement, queryContext, 0);
		}
		finally {
			if (dbResults != null) {try {dbResults.close();} catch(Exception ex){}}
			if (dbStatement != null) {try {dbStatement.close();} catch(Exception ex){}}
		}
	}

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Updates an existing row on this table.
	 */

	@Override
	public void updateRow(Row row) throws Exception {
		ColumnList outColumns = new ColumnList();

		//Create a query context.
		QueryContext queryContext = new QueryContext();

		//Configure the query context.
		for (int i=0;i<columns.length; i++) {
			ColumnDef column = columns[i];

			outColumns.add(new ColumnRef(column.getName(), new ValueWrapper("@p" + (i+1))));
			queryContext.add(new QueryParam("p" + (i+1), column.getDataType(), row.getValue(column.getName())));
		}

		ColumnDef keyColumn = columns[0];
		ColumnDef replicateIdColumn = columns[1];
		ComparisonExpression whereClause;

		//Configure the where clause with a @p? placeholder parameter.
		if(StringUtil.equalsIgnoreCase(tableSchema.idColumn, "ReplicateId")) {
			whereClause = new ComparisonExpression(new ColumnRef(replicateIdColumn.getName()), Operator.EQUAL, new ValueWrapper("@p" + (queryContext.size() + 1)));
			//Add the key value to the query context.
			queryContext.add(new QueryParam("p" + (queryContext.size() + 1), replicateIdColumn.getDataType(), row.getValue(replicateIdColumn.getName())));
		}
		else {
			whereClause = new ComparisonExpression(new ColumnRef(keyColumn.getName()), Operator.EQUAL, new ValueWrapper("@p" + (queryContext.size() + 1)));
			//Add the key value to the query context.
			queryContext.add(new QueryParam("p" + (queryContext.size() + 1), keyColumn.getDataType(), row.getValue(keyColumn.getName())));
		}

		//Build an update statement.
		SqlBuilder builder = SqlBuilder.create();
		builder.setDialect(SqliteDialect.DIALECT);

		UpdateStatement stmt = new UpdateStatement(null);
		stmt.setTable(tableRef);
		stmt.setColumns(outColumns);
		stmt.setWhere(whereClause);

		//Execute sql and fetch result.
		DbStatement dbStatement = null;
		DbResultSet dbResults = null;
		try {
			//Build the sql script from the statement.
			SqlCommand command = new SqlCommand(StringUtil.toText(builder.build(stmt)), 1);
			dbStatement = connection.prepare(command);
			dbResults = connection.execute(dbStatement, queryContext, 0);
		}
		finally {
			if (dbResults != null) {try {dbResults.close();} catch(Exception ex){}}
			if (dbStatement != null) {try {dbStatement.close();} catch(Exception ex){}}
		}
	}

	/**
	 * <b>Type</b>: Instance Method<br/>
	 * Returns the value of field from a row.
	 * @return The value of the specified field from the row.
	 */

	@Override
	public Object getValue(String field, Row row) throws Exception {
		if(field.equals("_id")) {
			return row.values[0];
		}
		if(field.equals("ReplicateId")) {
			return row.values[1];
		}

		if(field.equals("Source")) {
			return row.values[2];
		}

		if(field.equals("Destination")) {
			return row.values[3];
		}

		if(field.equals("Query")) {
			return row.values[4];
		}

		if(field.equals("LastModTime")) {
			return row.values[5];
		}

		if(field.equals("LastRunTime")) {
			return row.values[6];
		}

		if(field.equals("Status")) {
			return row.values[7];
		}

		if(field.equals("Info")) {
			return row.values[8];
		}

		if(field.equals("AffectedRows")) {
			return row.values[9];
		}

		if(field.equals("Other")) {
			return row.values[10];
		}

		throw new Exception("Unknown status table field.");
	}

}
