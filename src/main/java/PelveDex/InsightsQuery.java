/*
 * Runs an insights query. executeQuery builds the request parameters from connection settings,
 * query filters and defaults, then sends the request through execute(this). processRow stores each
 * response record in batchResults, and emitRows turns each stored record into an output row.
 * columnAliases, filled in executeQuery, lets emitRows rename value columns to their declared
 * column names. Output stops after maxRows rows when maxRows is positive.
 */
package PelveDex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class InsightsQuery extends AbstractInsightsExecutor
		implements TokenHandler, RequestSigner
{
	/**
	 * Maps a column's internal name attribute to the column name used when emitting rows.
	 */
	private Hashtable<String, String> columnAliases = new Hashtable();

	@Override
	public String getRowPath()
	{
		return "";
	}

	@Override
	public void executeQuery(ExecutionContext querySpec)
			throws ApiException
	{
		initialize(querySpec);

		// Page-token parameters are applied before the other request parameters are set.
		if (ConnectionHelper.usesPageToken(this.connection))
		{
			ConnectionHelper.applyPageToken(this.context, this.connection, this.requestParams);
		}

		int i;
		// The error-retry path and value are both inserted at the index returned for the existing
		// errorretrypath entry.
		i = this.requestParams.indexOf("errorretrypath");
		this.requestParams.insert("errorretrypath", "/json/error/code", i);
		this.requestParams.insert("errorretryvalue", "190", i);

		loadTargets();

		// Parameters named after target columns are removed, except the two date-range names, so
		// that only the filter and default steps below set them.
		for (int j = 0; j < this.targetColumns.count(); j++)
		{
			String columnName = this.targetColumns.getName(j);
			if ((!columnName.equalsIgnoreCase("ToDateTime")) && (!columnName.equalsIgnoreCase("Fromdatetime")))
			{
				this.requestParams.remove(columnName);
			}
		}
		for (int j = 0; j < this.targetColumns.count(); j++)
		{
			ColumnInfo column = this.targetColumns.get(j);
			String internalName = column.getAttribute("other:internalname");
			if (!StringUtil.isEmpty(internalName)) {
				this.columnAliases.put(internalName, column.getName());
			}

		}

		this.fieldValues = this.context.getFieldValues();

		// Request parameters are copied into the field values only when PseudoColumns is exactly
		// "*=*".
		if ((!StringUtil.isEmpty(this.connection.getSetting("PseudoColumns"))) && (this.connection.getSetting("PseudoColumns").equals("*=*")))
		{
			copyRequestParams(this.fieldValues, this.context, this.requestParams);
		}

		// Fails before any request is built if app insights are requested without both OAuth
		// settings.
		checkAppCredentials(this.context, this.connection);

		Query parsedQuery = this.query.getParsedQuery();
		Hashtable holder = this.rowMapper.collectFilters(parsedQuery, this.queryParameters, this.targetColumns, false);

		// An equality filter on target supplies targetId, which applyFilters sends and emitRows
		// writes into each row.
		if (holder.containsKey("target[=]"))
		{
			this.targetId = ((String)holder.get("target[=]"));
		}

		String targetField = MetadataUtil.getTableInfo(querySpec, parsedQuery.getTableName(), true).getAttribute("other:entityidentifier");

		// Returning here sends no request and emits no rows.
		if (isTargetAndIdMissing(holder, targetField, this.rowMapper.actionCollections)) {
			return;
		}

		applyFilters(this.connection, this.requestParams, holder, querySpec);

		// Default to the last 30 days when no date range was given
		if ((StringUtil.isEmpty(this.requestParams.get("ToDateTime"))) && (StringUtil.isEmpty(this.requestParams.get("Fromdatetime"))))
		{
			// ToDateTime must be set before addDays, because addDays changes the same object that
			// then supplies Fromdatetime.
			DateValue now = DateValue.now();
			this.requestParams.set("ToDateTime", "" + now.toTimestamp());
			now.addDays(-30);
			this.requestParams.set("Fromdatetime", "" + now.toTimestamp());
		}

		String insightName = MetadataUtil.findValue((Condition) this.query.getParsedQuery().getWhere(), "insightname");

		if (!StringUtil.isEmpty(insightName))
		{
			// A WHERE insightname is lowercased, and POST_REACTIONS_BY_TYPE_TOTAL forces a
			// lifetime period, overriding the Period set by applyFilters.
			this.requestParams.set("insightname", insightName.toLowerCase());

			if (StringUtil.equalsIgnoreCase(insightName, "POST_REACTIONS_BY_TYPE_TOTAL"))
			{
				this.requestParams.set("Period", "lifetime");
			}
		}
		else
		{
			// Without a WHERE value, the insightname property is used with its case unchanged.
			this.requestParams.set("InsightName", querySpec.getProperty("insightname"));
		}

		// Several insightname values are joined as a lowercase comma list that replaces any
		// earlier value. For example, A and B become "a,b".
		List<String> aliases = this.rowMapper.actionCollections.get("insightname");

		if (aliases != null)
		{
			StringBuilder buf = new StringBuilder();

			for (String alias : aliases)
			{
				buf.append((buf.length() > 0 ? "," : "") + alias.toLowerCase());
			}

			this.requestParams.set("InsightName", buf.toString());
		}

		this.requestParams.set("isMarketingAPI", "true");
		this.currentRequest = new InsightsRequest();

		try
		{
			// This object is passed as the handler, and the rows are emitted afterwards from
			// batchResults.
			execute(this);
			processResults(holder, this.rowMapper, false);
		}
		catch (ValidationException v)
		{
			throw new ValidationException(v);
		}
	}

	@Override
	protected void fetchResults(boolean getCount)
			throws ApiException
	{
		// Both hooks emit the records already collected in batchResults and ignore their
		// arguments.
		emitRows();
	}

	@Override
	protected void processResults(Hashtable<String, String> holder, FacebookFilterBuilder rowMapper, boolean getCount)
			throws ApiException
	{
		emitRows();
	}

	private void checkAppCredentials(ExecutionContext context, ConnectionSettings connection)
			throws ApiException
	{
		// When IsApp is true, both OAuthClientId and OAuthClientSecret must be set.
		if ((!StringUtil.isEmpty(context.getProperty("IsApp"))) && (StringUtil.parseBoolean(context.getProperty("IsApp"), false)) && ((StringUtil.isEmpty(connection.getSetting("OAuthClientId"))) || (StringUtil.isEmpty(connection.getSetting("OAuthClientSecret")))))
		{
			throw ExceptionFactory.create("RetrieveInsightsException", "You must be using your own Facebook App to create and retrieve App Insights. Specify the OAuthClientId and OAuthClientSecret connection properties.", new Object[0]);
		}
	}

	private void applyFilters(ConnectionSettings connection, ParameterSet requestParams, Hashtable<String, String> holder, ExecutionContext context)
			throws ApiException
	{
		// The period property takes precedence over a period value in the WHERE clause.
		String insightPeriod = context.getProperty("period");

		if (StringUtil.isEmpty(insightPeriod))
		{
			insightPeriod = MetadataUtil.findValue((Condition) this.query.getParsedQuery().getWhere(), "period");
		}

		this.requestParams.set("Period", insightPeriod);
		this.requestParams.set("Target", this.targetId);
		Enumeration en = holder.keys();

		// Filter keys have the form "field[operator]"
		while (en.hasMoreElements())
		{
			String itemStr = (String)en.nextElement();
			String itemValue = (String)holder.get(itemStr);
			// For example, the key "endtime[<]" yields the field "endtime" and the operation "<".
			String itemField = itemStr.substring(0, itemStr.indexOf('['));
			String itemOperation = itemStr.substring(itemStr.indexOf('[') + 1, itemStr.indexOf(']'));

			if (itemOperation.equals("="))
			{
				// Equality values are also kept in extraParams, which emitRows writes into every
				// row.
				this.extraParams.put(itemField, itemValue);

				if (itemField.equalsIgnoreCase("InsightName")) {
					itemValue = itemValue.toLowerCase();
				}
				this.requestParams.set(itemField, itemValue);
			}
			else if (itemField.equalsIgnoreCase("ToDateTime"))
			{
				this.requestParams.set(itemField, itemValue);
			}
			else if (itemField.equalsIgnoreCase("Fromdatetime"))
			{
				this.requestParams.set(itemField, itemValue);
			}
			else if ((itemField.equalsIgnoreCase("endtime")) && (itemOperation.equals("<")))
			{
				// For endtime < D the end becomes D plus one day, and for endtime <= D it becomes
				// D plus two days, formatted with a time zone.
				DateValue date = DateValue.parse(itemValue);

				date.addDays(1);

				this.requestParams.set("ToDateTime", date.format("yyyy-MM-dd'T'HH:mm:sszzz"));
			}
			else if ((itemField.equalsIgnoreCase("endtime")) && (itemOperation.equals("<=")))
			{
				DateValue date = DateValue.parse(itemValue);

				date.addDays(2);

				this.requestParams.set("ToDateTime", date.format("yyyy-MM-dd'T'HH:mm:sszzz"));
			}
			else if ((itemField.equalsIgnoreCase("endtime")) && ((itemOperation.equals(">")) || (itemOperation.equals(">="))))
			{
				// Both > and >= set Fromdatetime to the value as given.
				this.requestParams.set("Fromdatetime", itemValue);
			}
		}
	}

	private void emitRows()
			throws ApiException
	{
		int i = 0;
		// Defaults to false when the property is missing or cannot be parsed.
		boolean removeUnderscores = StringUtil.parseBoolean(this.context.getProperty("removeunderscores"), false);

		for (int j = 0; j < this.batchResults.size(); j++)
		{
			ResultRecord res = (ResultRecord)this.batchResults.get(j);

			String[] names = this.fieldValues.getNames();

			// Fixed field values are written first, so values taken from the record below
			// overwrite any with the same name.
			for (int k = 0; k < names.length; k++)
			{
				this.context.setValue(names[k], this.fieldValues.get(names[k]));
			}

			if (!StringUtil.isEmpty(this.targetId))
			{
				this.context.setValue("Target", this.targetId);
			}

			if (!StringUtil.isEmpty(res.getValue("description")))
			{
				this.context.setValue("Description", res.getValue("description"));
			}

			Vector vec = res.findNames("values_value_*");

			String col;

			if (vec.size() > 0)
			{
				for (int l = 0; l < vec.size(); l++)
				{
					col = (String)vec.elementAt(l);

					if (this.columnAliases.containsKey(col))
					{
						this.context.setValue(this.columnAliases.get(col), res.getValue(col));
					}
					else
					{
						// Strip the "values_value_" prefix to get the column name
						String name = col.substring(13);
						if (!StringUtil.isEmpty(name))
						{
							if (removeUnderscores)
							{
								name = StringUtil.replace(name, "_", "");
							}
							this.context.setValue(name, res.getValue(col));
						}
					}
				}
			}

			if (!StringUtil.isEmpty(res.getValue("values_end_time")))
			{
				// The first 10 characters hold the date part, which is moved back one day before
				// it is stored as EndTime.
				String dateStr = res.getValue("values_end_time").substring(0, 10);

				DateValue date = DateValue.parse(dateStr, "yyyy-MM-dd");

				date.addDays(-1);

				this.context.setValue("EndTime", date.format("yyyy-MM-dd'T'HH:mm:sszzz"));
			}

			// Time, Value and insightname are set only when the record holds exactly one entry of
			// that name.
			if (res.count("time") == 1)
			{
				this.context.setValue("Time", res.getValue("time"));
			}

			if (res.count("values_value") == 1)
			{
				this.context.setValue("Value", res.getValue("values_value"));
			}

			if (res.count("name") == 1)
			{
				this.context.setValue("insightname", res.getValue("name").toUpperCase());
			}

			// Equality filter values are written last, overriding anything with the same name from
			// the record.
			Enumeration en = this.extraParams.keys();

			while (en.hasMoreElements())
			{
				col = (String)en.nextElement();
				this.context.setValue(col, this.extraParams.get(col));
			}

			i++;

			// RowNumber counts from 1 across all records of this batch.
			this.context.setValue("RowNumber", "" + i);

			String strNextpage = res.getValue("Nextpage");

			// A next-page link is passed on only when it starts with "TargetList=".
			if ((!StringUtil.isEmpty(strNextpage)) && (strNextpage.startsWith("TargetList=")))
			{
				this.context.setValue("rows@next", strNextpage);
			}

			this.context.emitRow();

			// A maxRows of 0 or less means there is no cap.
			if ((i >= this.maxRows) && (this.maxRows > 0)) {
				break;
			}
		}
	}

	@Override
	public void processRow(ParameterSet response) throws ApiException
	{
		// Every response given to this handler is cast to RecordResponse, and its record is queued
		// for emitRows.
		ResultRecord row = ((RecordResponse)response).getRecord();
		this.batchResults.add(row);
	}
}
