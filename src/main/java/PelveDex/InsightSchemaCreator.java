/*
 * Generates a schema file for one named insight metric and stores it either on disk or in a stream
 * the caller supplies. createSchema drives the flow: it initializes inherited state, applies
 * authorization, checks that an access token and a Location are set, and then passes the request
 * to buildSchema. buildSchema sends one sample retrieve through the inherited context and derives
 * columns and their types from the value attributes of the returned rows. It then emits schema
 * text holding fixed RowNumber and EndTime attributes, one attribute per derived column, Target,
 * Period and date-range inputs, and a GET script, which saveSchema writes out. findMetric maps a
 * case-insensitive name to an InsightMetric, and getPeriods maps that metric to a comma-separated
 * list of periods; both are static and read no instance state.
 */
package PelveDex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Vector;

/**
 * A class for creating schemas that deal with relational entities such as Insights.
 */
public class InsightSchemaCreator extends AbstractInsightsExecutor implements RequestSigner {

  /**
   * Gets the name of the schema for which resources are being retrieved.
   *
   * @return The name of the schema.
   */
  @Override
  public String getSchemaName() {
    // Returns a constant, not a name for each insight; saveSchema names the generated schema from
    // the InsightName request value.
    return "";
  }

  /**
   * Creates a new schema for this connector.
   * @throws ApiException
   */
  @Override
  public void createSchema(RequestContext request) throws ApiException {
    // Runs first because every later step reads the inherited connection, context and
    // requestParams fields, and this class reads or fills those fields but never assigns them.
    initialize(request);

    // The event is recorded before validation or any remote call, so it is logged even when a
    // later step throws.
    connection.recordEvent("createschema", "CreateInsightSchema");

    // A page token is applied only to connections that use page tokens, while authorization below
    // runs for every connection; both complete before buildSchema sends its retrieve with the same
    // requestParams map.
    if (ConnectionHelper.usesPageToken(connection))
      ConnectionHelper.applyPageToken(context, connection, requestParams);
    InsightsHelper.authorize(context, connection, requestParams);

    // Validate the connection before building the schema.
    validateConnection(connection);

    // buildSchema finishes, including its remote retrieve, before saveSchema touches any output,
    // so an unknown name or a failed retrieve leaves no partial schema behind.
    saveSchema(buildSchema(request), request);
  }

  /**
   * Throws for the first missing setting it finds and checks the token before Location, so a
   * connection that lacks both reports only the token. Both checks run before the sample retrieve
   * in buildSchema.
   */
  private void validateConnection(ConnectionProperties props) throws ApiException {
    // Validate an oauth token is specified.
    String token = ConnectionHelper.getAccessToken(props);
    // The empty Object array means this message has no placeholder to fill, unlike the
    // unknown-name error in buildSchema, which passes the name for {0}.
    if (StringUtil.isEmpty(token))
      throw ExceptionFactory.create("CreateInsightSchemaException", "The OAuth Access Token must be specified to perform this operation.", new Object[0]);

    // Ensure a schema location is specified.
    if (StringUtil.isEmpty(props.getProperty("Location")))
      throw ExceptionFactory.create("CreateInsightSchemaException", "You must specify the Location connection string property to indicate where the schema file will be saved.", new Object[0]);
  }

  /**
   * Returns the full schema text for the requested insight. It also has side effects: it writes
   * InsightName, Period, Target, both dates and isMarketingAPI into the shared requestParams map
   * and sends one retrieve through the inherited context, and the rows that come back decide which
   * value columns the schema gets.
   */
  private String buildSchema(RequestContext request) throws ApiException {
    // Get the required parameters from the user.
    String insightName = request.getString("InsightName").toLowerCase();
    String target = request.getString("Target");
    // Description is optional; when it is empty, the loop below takes the title from the rows'
    // description attribute.
    String title = request.getString("Description");
    // Both dates only shape the sample retrieve; the generated script sets its own defaults for
    // FromDateTime and ToDateTime.
    String endDate = request.getString("ToDateTime");
    String startDate = request.getString("FromDateTime");
    // Stored before the retrieve so that the sample request asks for this insight.
    requestParams.put("InsightName", insightName);

    insightName = insightName.toUpperCase();

    // findMetric uppercases the name again, so matching ignores case; an unknown name yields null,
    // and the error shows the uppercased name in place of {0}.
    InsightMetric metric = findMetric(insightName);
    if (metric == null)
      throw ExceptionFactory.create("CreateInsightSchemaException", "The insight name '{0}' is not known.", new Object[] { insightName });
    // The result is an ordered, comma-separated list, for example day,week,days_28 for
    // PAGE_IMPRESSIONS, day for PAGE_FANS and lifetime for POST_IMPRESSIONS.
    String periods = getPeriods(metric);

    String[] periodNames = StringUtil.split(periods, ",");
    // The sample retrieve uses the last period listed, while the generated Period input defaults
    // to the first: for day,week,days_28 the retrieve asks for days_28 and the schema defaults to
    // day. When only one period is listed, such as lifetime, the two are the same.
    requestParams.put("Period", periodNames[periodNames.length-1]);

    // Target and both dates are copied as given, so the sample retrieve uses the same target that
    // becomes the default of the generated Target input.
    requestParams.put("Target", target);
    requestParams.put("Fromdatetime", startDate);
    requestParams.put("ToDateTime", endDate);
    requestParams.put("isMarketingAPI", "true");


    // The inherited context is cast to GraphApiClient; a context of any other type throws
    // ClassCastException here, before any retrieve.
    GraphApiClient client = (GraphApiClient) context;
    InsightsRequest metRequest = new InsightsRequest();

    // Each FilterContext is one sample row. Rows are scanned in order below, so a column whose key
    // first appears in a later row is still added, unless the single-value fallback ends the scan
    // early.
    FilterContext[] rows = client.retrieve(metRequest, requestParams);

    // Dynamically build the schema, retrieving the columns from the returned data.
    Vector columns = new Vector();
    // names holds the full attribute names already turned into columns, such as value_US, so a key
    // seen in several rows gives only one column; columns holds the matching Column objects in
    // first-seen order, and that order becomes the attribute order in the schema.
    Vector names = new Vector();
    for (int i=0; i<rows.length; i++) {
      // el is the current sample row; its attributes supply the title candidate, the column keys
      // and the sample values used to infer types.
      FilterContext el = rows[i];

      // A row's description fills the title only while the title is still empty, so the first row
      // with a non-empty description wins and later rows cannot replace it.
      if (StringUtil.isEmpty(title))
        title = el.getString("description");

      // Sanitize the title to ensure its a valid attribute value.
      title = StringUtil.sanitize(title); //to help with special characters in attributes.

      // Iterate over any return values (value, value_*) to retrieve the columns.
      int prefixLen = 6;
      // Attribute names of the form value_* are tried first; prefixLen is the length of that
      // prefix, 6, so value_US gives the column US.
      String[] vals = el.getStrings("value_*");
      if (vals.length == 0) {
        // Rows with no value_* attributes fall back to values_value_*, whose prefix is 13
        // characters long, so values_value_male gives the column male.
        vals = el.getStrings("values_value_*");
        prefixLen = 13;
      }
      // When neither pattern matches, the else branch below treats the row as carrying one plain
      // value attribute.
      if (vals.length > 0){
        // Keys within a row are handled in the order getStrings returns them, and that order
        // becomes their column order the first time each key is seen.
        for (int m=0; m<vals.length; m++) {
          // The check uses the full attribute name, before the prefix is removed, so a key that
          // repeats across rows is skipped after its first appearance.
          if (!names.contains(vals[m])) {
            // A new Column for each unseen key; its type starts as string and is narrowed below
            // only if the sample value parses.
            Column col = new Column();
            col.type = "string"; //default; may be set to integer or double below
            // Removes the prefix. An attribute with nothing after the prefix gives an empty name,
            // which the next check skips without recording the key in names.
            col.name = vals[m].substring(prefixLen);
            if (!StringUtil.isEmpty(col.name)) {
              // country codes should be uppercase
              if (metric == InsightMetric.PAGE_STORYTELLERS_BY_COUNTRY || metric == InsightMetric.PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE || metric == InsightMetric.PAGE_PLACES_CHECKINS_BY_COUNTRY || metric == InsightMetric.PAGE_FANS_COUNTRY)
                col.name = col.name.toUpperCase();

              // Built after the uppercasing step, so for the four country metrics the description
              // shows the uppercased code, as in Insight column for US.
              col.description = "Insight column for " + col.name + ".";

              // The type comes from this one sample value, so a column's type reflects only the
              // first row in which its key appears.
              String val = el.getString(vals[m]);
              try {
                // Only whether StringUtil.parseInt throws matters here, since its result is
                // discarded; any exception leaves the type at string and moves on to the double
                // test.
                StringUtil.parseInt(val);

                col.type = "integer";
              } catch (Exception ex) {
              }

              // The double test runs only when the integer test failed, so a value both tests
              // accept stays integer. A value only Double.parseDouble accepts, such as 2.5 when
              // parseInt rejects it, becomes double, and a value that fails both stays string.
              if (!col.type.equals("integer"))
                try {
                  // Double.parseDouble throws NullPointerException for null and
                  // NumberFormatException for unreadable text; the catch takes both, so a sample
                  // value that is absent leaves the column as string.
                  Double.parseDouble(val);

                  col.type = "double";
                } catch (Exception ex) {
                }

              // The column and its key are added together, which keeps names and columns in step;
              // only non-empty names reach this point.
              columns.add(col);
              names.add(vals[m]);
            }
          }
        }
      } else {
        // Reached only for rows with neither value_* nor values_value_* attributes, and a column
        // is made up only when exactly one value attribute is present.
        int count = el.getCount("value");
        if (count == 1) {
          String val = el.getString("value");
          // An empty single value creates no column and does not stop the loop, so a later row may
          // still supply one.
          if (!StringUtil.isEmpty(val)) {
            // Skipped when earlier rows already produced columns, so the made-up Value column
            // appears only in a schema with no other derived columns.
            if (names.size() == 0) {
              // make up a column name
              Column col = new Column();
              // The name is fixed rather than derived, and this literal, not an attribute name, is
              // what goes into names.
              col.name = "Value";
              col.description = "Insight column for the return value.";
              // try to be smart about inferring the data type
              if (StringUtil.isNumeric(val)) {
                try {
                  StringUtil.parseInt(val);
                  col.type = "integer";  // its an int
                } catch (Exception ex) {
                 col.type = "double"; // floating point
                }
              }
              columns.add(col);
              names.add(col.name);
              // Leaves the loop over rows, so no later row is examined for a title or for more
              // columns.
              break;
            }
          }
        }
      }
    }

    // Determine the path to the schema file.
    String schemaLocation = connection.getLocation();
    if (!schemaLocation.endsWith(File.separator))
      schemaLocation += File.separator;
    String schemaFile = schemaLocation + insightName + ".rsd";

    // The schema is assembled in one StringBuilder with CRLF line endings; the header uses the
    // uppercased insight name as its title.
    StringBuilder translator = new StringBuilder();
    translator.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
    translator.append("  <api:info title=\"").append(insightName);
    translator.append("\" other:version=\"").append("20");
    // The sanitized title is followed by a literal period, so a title of Weekly fans that
    // sanitizing leaves unchanged is written as description="Weekly fans.".
    translator.append("\" description=\"").append(title).append(".\">\r\n\r\n");

    // resolve returns three ints, read as column size, precision and scale in that order, which is
    // the same order the per-column loop below writes them in.
    int[] sizeInfo = ColumnSizeResolver.resolve(connection, Types.INTEGER, null, null, null, false);
    int[] sizeInfo2 = ColumnSizeResolver.resolve(connection, Types.TIMESTAMP, null, null, null, false);
    // For the two fixed attributes, ColumnAttributeFormatter turns the three numbers into
    // attribute text that is appended straight after the type, while the loop below writes
    // columnsize, precision and scale itself.
    String size = ColumnAttributeFormatter.format(Types.INTEGER, sizeInfo[0], sizeInfo[1], sizeInfo[2]);
    String size2 = ColumnAttributeFormatter.format(Types.TIMESTAMP, sizeInfo2[0], sizeInfo2[1], sizeInfo2[2]);
    // RowNumber is the read-only key attribute and EndTime the required datetime attribute; both
    // are written ahead of every derived column.
    translator.append("    <attr name=\"RowNumber\"     xs:type=\"int\"    readonly=\"true\"").append(size).append(" key=\"true\"      description=\"The row number of the result.\"/>\r\n");
    translator.append("    <attr name=\"EndTime\" xs:type=\"datetime\"").append(size2).append(" readonly=\"true\" required=\"true\" description=\"The most recent date this insight data is relevant for.\"/>\r\n");

    // Derived columns are written in first-seen order. typeCode turns each column's type name into
    // a type code, and resolve uses that code to give the column's size, precision and scale.
    for (int i=0; i<columns.size(); i++) {
      Column col = (Column)columns.elementAt(i);
      int dt = ColumnSizeResolver.typeCode(col.type);
      sizeInfo = ColumnSizeResolver.resolve(connection, dt, null, null, null, false);
      // The column name goes in exactly as derived, which for the four country metrics is the
      // uppercased code.
      translator.append("    <attr name=\"").append(col.name);
      translator.append("\" xs:type=\"").append(col.type);
      translator.append("\" columnsize=\"").append(sizeInfo[0]);
      translator.append("\" precision=\"").append(sizeInfo[1]);
      translator.append("\" scale=\"").append(sizeInfo[2]);
      // Every derived column is read-only and optional, unlike EndTime, which is required.
      translator.append("\" readonly=\"true\" required=\"false\" description=\"").append(col.description).append("\"/>\r\n");
    }

    // The Target input defaults to the target given in this request, the same value the sample
    // retrieve used.
    translator.append("\r\n    <input name=\"Target\" description=\"The target of the insight. This must always be specified.\" default=\"").append(target).append("\"/>\r\n");
    // Period lists every period from getPeriods as its allowed values and defaults to the first
    // one, so for day,week,days_28 the default is day.
    translator.append("    <input name=\"Period\" description=\"The period for the insight. This must always be specified.\" default=\"").append(periodNames[0]).append("\" values=\"").append(periods).append("\"/>\r\n");
    translator.append("    <input name=\"FromDateTime\" description=\"The earliest time for insight data to have been collected.\"/>\r\n");
    translator.append("    <input name=\"ToDateTime\" description=\"The latest time for insight data to have been collected.\"/>\r\n");
    translator.append("  </api:info>\r\n\r\n\r\n");

    // The embedded GET script sets insightname to the lowercase insight name, the same form sent
    // with the sample retrieve, and throws code 500 when Target is not supplied.
    translator.append("<api:script method='GET'>\r\n");
    translator.append("  <api:set attr=\"insightname\" value=\"").append(insightName.toLowerCase()).append("\"/>\r\n");

    translator.append("  <api:notexists attr=\"Target\">\r\n");
    translator.append("    <api:throw code=\"500\" desc=\"A target must be specified to retrieve insights!\"/>\r\n");
    translator.append("  </api:notexists>\r\n");


    // When a caller leaves FromDateTime or ToDateTime unset, the script fills them with today
    // minus 30 days and today, giving a 30-day window that ends today.
    translator.append("  <api:set attr=\"today\" value=\"[ nothing | def() | todate ]\"/>\r\n");
    translator.append("  <api:notexists attr=\"FromDateTime\">\r\n");
    translator.append("    <api:set attr=\"_input.FromDateTime\" value=\"[today | dateadd(Day, -30)]\"/>\r\n");
    translator.append("  </api:notexists>\r\n");
    translator.append("  <api:notexists attr=\"ToDateTime\">\r\n");
    translator.append("    <api:set attr=\"_input.ToDateTime\" value=\"[today]\"/>\r\n");
    translator.append("  </api:notexists>\r\n");


    // This call block is the same text in every generated schema; only the header, attributes,
    // inputs and insightname vary with the insight.
    translator.append("  <api:call op=\"facebookadoRetrieveInsights\">\r\n");
    translator.append("    <api:push/>\r\n");
    translator.append("  </api:call>\r\n");
    translator.append("\n</api:script>\r\n\r\n\r\n");
    translator.append("</api:script>");
    // Returns the text only; nothing is written until saveSchema runs.
    return translator.toString();
  }

  /**
   * Writes the schema to the request object stream:FileStream when one is supplied, or otherwise
   * to a file under Location, and then reports success on the request. It reads InsightName from
   * the request again, so the file name is the raw request value uppercased, as in PAGE_FANS.rsd.
   */
  private void saveSchema(String schema, RequestContext request) throws ApiException {
    String insightName = request.getString("InsightName");
    insightName = insightName.toUpperCase();

    // Determine the path to the schema file.
    String location = connection.getLocation();
    // A non-null stream takes precedence over Location; the cast expects the object stored under
    // this key to be an OutputStream.
    OutputStream stream = (OutputStream)request.getObject("stream:FileStream");
    // The diskio event is recorded only when output will go to a file.
    if (stream == null && !StringUtil.isEmpty(location))
      connection.recordEvent("diskio", "CreateInsightSchema");

    // Ensure we have somewhere to store the schema file.
    if (StringUtil.isEmpty(location) && stream == null)
      throw ExceptionFactory.create("CreateInsightSchemaException", "You must specify the Location connection string property to indicate where the schema file will be saved.", new Object[0]);

    // Adds a separator only when one is not already there, so /data/schemas and /data/schemas/
    // both lead to /data/schemas/PAGE_FANS.rsd on a system whose separator is a slash.
    if (!location.endsWith(File.separator))
      location += File.separator;
    String schemaFile = location + insightName + ".rsd";

    // Write the schema to the stream or to a file.
    if (stream != null) {
      try {
        // StringUtil.getBytes converts the text to bytes; the stream is written here but neither
        // flushed nor closed, so it stays with the caller that supplied it.
        stream.write(StringUtil.getBytes(schema));
        // With schemaFile cleared, the success message names no path, and for stream output
        // schemafile is never set.
        schemaFile = "";
      } catch (IOException ex) { throw new ValidationException(ex); }
    } else {
      // Writes the file first and records its full path under schemafile only after the write
      // returns.
      FileHelper.writeText(request, schema, schemaFile, 2, false);
      request.setValue("schemafile", schemaFile);
    }

    // result is set only after the write succeeded; an IOException from the stream has already
    // been rethrown, wrapped in ValidationException.
    request.setValue("result", "success");
    // The message title always shows the uppercased name with .rsd, even for stream output, while
    // the message text includes a path only for files.
    request.addMessage("Schema: " + insightName + ".rsd", "The schema " + schemaFile + " was created.");
  }

  /**
   * Maps an insight name to its metric, or null if the name is not known.
   */
  public static InsightMetric findMetric(String insightName){
    // Stays null when no branch matches, which is how the caller learns that a name is unknown. A
    // null insightName throws NullPointerException at the uppercasing step instead of returning
    // null.
    InsightMetric insightMetric = null;
    // Retrieve the enum value that corresponds to the insight name.
    String name = insightName.toUpperCase();
    // Branches are checked top to bottom and the first equal string wins. Each string is spelled
    // like the constant it returns, and an InsightMetric constant can be returned only once a
    // branch like these names it.
    if (name.equals("PAGE_CONSUMPTIONS"))
      insightMetric = InsightMetric.PAGE_CONSUMPTIONS;
    else if (name.equals("PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE"))
      insightMetric = InsightMetric.PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE;
    else if (name.equals("PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE;
    else if (name.equals("PAGE_CONSUMPTIONS_UNIQUE"))
      insightMetric = InsightMetric.PAGE_CONSUMPTIONS_UNIQUE;
    else if (name.equals("PAGE_ENGAGED_USERS"))
      insightMetric = InsightMetric.PAGE_ENGAGED_USERS;
    else if (name.equals("PAGE_FAN_ADDS"))
      insightMetric = InsightMetric.PAGE_FAN_ADDS;
    else if (name.equals("PAGE_FAN_ADDS_UNIQUE"))
      insightMetric = InsightMetric.PAGE_FAN_ADDS_UNIQUE;
    else if (name.equals("PAGE_FAN_REMOVES") )
      insightMetric = InsightMetric.PAGE_FAN_REMOVES;
    else if (name.equals("PAGE_FAN_REMOVES_UNIQUE"))
      insightMetric = InsightMetric.PAGE_FAN_REMOVES_UNIQUE;
    else if (name.equals("PAGE_FANS"))
      insightMetric = InsightMetric.PAGE_FANS;
    else if (name.equals("PAGE_FANS_BY_LIKE_SOURCE"))
      insightMetric = InsightMetric.PAGE_FANS_BY_LIKE_SOURCE;
    else if (name.equals("PAGE_FANS_BY_LIKE_SOURCE"))
      insightMetric = InsightMetric.PAGE_FANS_BY_LIKE_SOURCE;
    else if (name.equals("PAGE_FANS_BY_LIKE_SOURCE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_FANS_BY_LIKE_SOURCE_UNIQUE;
    else if (name.equals("PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE;
    else if (name.equals("PAGE_FANS_CITY"))
      insightMetric = InsightMetric.PAGE_FANS_CITY;
    else if (name.equals("PAGE_FANS_COUNTRY"))
      insightMetric = InsightMetric.PAGE_FANS_COUNTRY;
    else if (name.equals("PAGE_FANS_GENDER_AGE"))
      insightMetric = InsightMetric.PAGE_FANS_GENDER_AGE;
    else if (name.equals("PAGE_FANS_LOCALE"))
      insightMetric = InsightMetric.PAGE_FANS_LOCALE;
    else if (name.equals("PAGE_FANS_ONLINE"))
      insightMetric = InsightMetric.PAGE_FANS_ONLINE;
    else if (name.equals("PAGE_FANS_ONLINE_PER_DAY"))
      insightMetric = InsightMetric.PAGE_FANS_ONLINE_PER_DAY;
    else if (name.equals("PAGE_IMPRESSIONS"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS;
    else if (name.equals("PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_BY_CITY_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_CITY_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_BY_PAID_NON_PAID"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_PAID_NON_PAID;
    else if (name.equals("PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_BY_STORY_TYPE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_STORY_TYPE;
    else if (name.equals("PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION;
    else if (name.equals("PAGE_IMPRESSIONS_ORGANIC"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_ORGANIC;
    else if (name.equals("PAGE_IMPRESSIONS_ORGANIC_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_ORGANIC_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_PAID"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_PAID;
    else if (name.equals("PAGE_IMPRESSIONS_PAID_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_PAID_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_UNIQUE;
    else if (name.equals("PAGE_IMPRESSIONS_VIRAL"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_VIRAL;
    else if (name.equals("PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION;
    else if (name.equals("PAGE_IMPRESSIONS_VIRAL_UNIQUE"))
      insightMetric = InsightMetric.PAGE_IMPRESSIONS_VIRAL_UNIQUE;
    else if (name.equals("PAGE_NEGATIVE_FEEDBACK"))
      insightMetric = InsightMetric.PAGE_NEGATIVE_FEEDBACK;
    else if (name.equals("PAGE_NEGATIVE_FEEDBACK_BY_TYPE"))
      insightMetric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_BY_TYPE;
    else if (name.equals("PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE;
    else if (name.equals("PAGE_NEGATIVE_FEEDBACK_UNIQUE"))
      insightMetric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_UNIQUE;
    else if (name.equals("PAGE_PLACES_CHECKIN_MOBILE"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKIN_MOBILE;
    else if (name.equals("PAGE_PLACES_CHECKIN_MOBILE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKIN_MOBILE_UNIQUE;
    else if (name.equals("PAGE_PLACES_CHECKIN_TOTAL"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKIN_TOTAL;
    else if (name.equals("PAGE_PLACES_CHECKIN_TOTAL_UNIQUE"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKIN_TOTAL_UNIQUE;
    else if (name.equals("PAGE_PLACES_CHECKINS_BY_AGE_GENDER"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKINS_BY_AGE_GENDER;
    else if (name.equals("PAGE_PLACES_CHECKINS_BY_COUNTRY"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKINS_BY_COUNTRY;
    else if (name.equals("PAGE_PLACES_CHECKINS_BY_LOCALE"))
      insightMetric = InsightMetric.PAGE_PLACES_CHECKINS_BY_LOCALE;
    else if (name.equals("PAGE_POSITIVE_FEEDBACK_BY_TYPE"))
      insightMetric = InsightMetric.PAGE_POSITIVE_FEEDBACK_BY_TYPE;
    else if (name.equals("PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE"))
      insightMetric = InsightMetric.PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_ORGANIC"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_ORGANIC;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_PAID"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_PAID;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_UNIQUE"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_UNIQUE;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_VIRAL"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_VIRAL;
    else if (name.equals("PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE"))
      insightMetric = InsightMetric.PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE;
    else if (name.equals("PAGE_STORIES"))
      insightMetric = InsightMetric.PAGE_STORIES;
    else if (name.equals("PAGE_STORIES_BY_STORY_TYPE"))
      insightMetric = InsightMetric.PAGE_STORIES_BY_STORY_TYPE;
    else if (name.equals("PAGE_STORYTELLERS"))
      insightMetric = InsightMetric.PAGE_STORYTELLERS; 
    else if (name.equals("PAGE_STORYTELLERS_BY_AGE_GENDER"))
      insightMetric = InsightMetric.PAGE_STORYTELLERS_BY_AGE_GENDER;
    else if (name.equals("PAGE_STORYTELLERS_BY_CITY"))
      insightMetric = InsightMetric.PAGE_STORYTELLERS_BY_CITY;
    else if (name.equals("PAGE_STORYTELLERS_BY_COUNTRY"))
      insightMetric = InsightMetric.PAGE_STORYTELLERS_BY_COUNTRY;
    else if (name.equals("PAGE_STORYTELLERS_BY_LOCALE"))
      insightMetric = InsightMetric.PAGE_STORYTELLERS_BY_LOCALE;
    else if (name.equals("PAGE_STORYTELLERS_BY_STORY_TYPE"))
      insightMetric = InsightMetric.PAGE_STORYTELLERS_BY_STORY_TYPE;
    else if (name.equals("PAGE_TAB_VIEWS_LOGIN_TOP"))
      insightMetric = InsightMetric.PAGE_TAB_VIEWS_LOGIN_TOP;
    else if (name.equals("PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE"))
      insightMetric = InsightMetric.PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE;
    else if (name.equals("PAGE_TAB_VIEWS_LOGOUT_TOP"))
      insightMetric = InsightMetric.PAGE_TAB_VIEWS_LOGOUT_TOP;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS;
    else if (name.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE"))
      insightMetric = InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE;
    else if (name.equals("PAGE_VIDEO_REPEAT_VIEWS"))
      insightMetric = InsightMetric.PAGE_VIDEO_REPEAT_VIEWS;
    else if (name.equals("PAGE_VIDEO_VIEW_TIME"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEW_TIME;
    else if (name.equals("PAGE_VIDEO_VIEWS"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEWS;
    else if (name.equals("PAGE_VIDEO_VIEWS_AUTOPLAYED"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEWS_AUTOPLAYED;
    else if (name.equals("PAGE_VIDEO_VIEWS_CLICK_TO_PLAY"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEWS_CLICK_TO_PLAY;
    else if (name.equals("PAGE_VIDEO_VIEWS_ORGANIC"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEWS_ORGANIC;
    else if (name.equals("PAGE_VIDEO_VIEWS_PAID"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEWS_PAID;
    else if (name.equals("PAGE_VIDEO_VIEWS_UNIQUE"))
      insightMetric = InsightMetric.PAGE_VIDEO_VIEWS_UNIQUE;
    else if (name.equals("PAGE_VIEWS"))
      insightMetric = InsightMetric.PAGE_VIEWS;
    else if (name.equals("PAGE_VIEWS_EXTERNAL_REFERRALS"))
      insightMetric = InsightMetric.PAGE_VIEWS_EXTERNAL_REFERRALS;
    else if (name.equals("PAGE_VIEWS_LOGIN"))
      insightMetric = InsightMetric.PAGE_VIEWS_LOGIN;
    else if (name.equals("PAGE_VIEWS_LOGIN_UNIQUE"))
      insightMetric = InsightMetric.PAGE_VIEWS_LOGIN_UNIQUE;
    else if (name.equals("PAGE_VIEWS_LOGOUT"))
      insightMetric = InsightMetric.PAGE_VIEWS_LOGOUT;
    else if (name.equals("PAGE_VIEWS_UNIQUE"))
      insightMetric = InsightMetric.PAGE_VIEWS_UNIQUE;
    //POST
    else if (name.equals("POST_CONSUMPTIONS"))
      insightMetric = InsightMetric.POST_CONSUMPTIONS;
    else if (name.equals("POST_CONSUMPTIONS_BY_TYPE"))
      insightMetric = InsightMetric.POST_CONSUMPTIONS_BY_TYPE;
    else if (name.equals("POST_CONSUMPTIONS_BY_TYPE_UNIQUE"))
      insightMetric = InsightMetric.POST_CONSUMPTIONS_BY_TYPE_UNIQUE;
    else if (name.equals("POST_CONSUMPTIONS_UNIQUE"))
      insightMetric = InsightMetric.POST_CONSUMPTIONS_UNIQUE;
    else if (name.equals("POST_ENGAGED_USERS"))
      insightMetric = InsightMetric.POST_ENGAGED_USERS;
    else if (name.equals("POST_IMPRESSIONS"))
      insightMetric = InsightMetric.POST_IMPRESSIONS;
    else if (name.equals("POST_IMPRESSIONS_BY_PAID_NON_PAID"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_BY_PAID_NON_PAID;
    else if (name.equals("POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_BY_STORY_TYPE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_BY_STORY_TYPE;
    else if (name.equals("POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_FAN"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_FAN;
    else if (name.equals("POST_IMPRESSIONS_FAN_PAID"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_FAN_PAID;
    else if (name.equals("POST_IMPRESSIONS_FAN_PAID_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_FAN_PAID_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_FAN_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_FAN_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_ORGANIC"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_ORGANIC;
    else if (name.equals("POST_IMPRESSIONS_ORGANIC_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_ORGANIC_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_PAID"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_PAID;
    else if (name.equals("POST_IMPRESSIONS_PAID_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_PAID_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_UNIQUE"))
      insightMetric =InsightMetric.POST_IMPRESSIONS_UNIQUE;
    else if (name.equals("POST_IMPRESSIONS_VIRAL"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_VIRAL;
    else if (name.equals("POST_IMPRESSIONS_VIRAL_UNIQUE"))
      insightMetric = InsightMetric.POST_IMPRESSIONS_VIRAL_UNIQUE;
    else if (name.equals("POST_NEGATIVE_FEEDBACK"))
      insightMetric = InsightMetric.POST_NEGATIVE_FEEDBACK;
    else if (name.equals("POST_NEGATIVE_FEEDBACK_BY_TYPE"))
      insightMetric = InsightMetric.POST_NEGATIVE_FEEDBACK_BY_TYPE;
    else if (name.equals("POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE"))
      insightMetric = InsightMetric.POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE;
    else if (name.equals("POST_NEGATIVE_FEEDBACK_UNIQUE"))
      insightMetric = InsightMetric.POST_NEGATIVE_FEEDBACK_UNIQUE;
    else if (name.equals("POST_STORIES"))
      insightMetric = InsightMetric.POST_STORIES;
    else if (name.equals("POST_STORIES_BY_ACTION_TYPE"))
      insightMetric = InsightMetric.POST_STORIES_BY_ACTION_TYPE;
    else if (name.equals("POST_STORYTELLERS"))
      insightMetric = InsightMetric.POST_STORYTELLERS;
    else if (name.equals("POST_STORYTELLERS_BY_ACTION_TYPE"))
      insightMetric = InsightMetric.POST_STORYTELLERS_BY_ACTION_TYPE;
    else if (name.equals("POST_VIDEO_AVG_TIME_WATCHED"))
      insightMetric = InsightMetric.POST_VIDEO_AVG_TIME_WATCHED;
    else if (name.equals("POST_VIDEO_COMPLETE_VIEWS_ORGANIC"))
      insightMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_ORGANIC;
    else if (name.equals("POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE"))
      insightMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE;
    else if (name.equals("POST_VIDEO_COMPLETE_VIEWS_PAID"))
      insightMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_PAID;
    else if (name.equals("POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE"))
      insightMetric = InsightMetric.POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE;
    else if (name.equals("POST_VIDEO_RETENTION_GRAPH"))
      insightMetric = InsightMetric.POST_VIDEO_RETENTION_GRAPH;
    else if (name.equals("POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED"))
      insightMetric = InsightMetric.POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED;
    else if (name.equals("POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY"))
      insightMetric = InsightMetric.POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY;
    else if (name.equals("POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER"))
      insightMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER;
    else if (name.equals("POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID"))
      insightMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID;
    else if (name.equals("POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID"))
      insightMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID;
    else if (name.equals("POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE"))
      insightMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE;
    else if (name.equals("POST_VIDEO_VIEW_TIME_BY_REGION_ID"))
      insightMetric = InsightMetric.POST_VIDEO_VIEW_TIME_BY_REGION_ID;
    else if (name.equals("POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE"))
      insightMetric = InsightMetric.POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE;
    else if (name.equals("POST_VIDEO_VIEWS_ORGANIC"))
      insightMetric = InsightMetric.POST_VIDEO_VIEWS_ORGANIC;
    else if (name.equals("POST_VIDEO_VIEWS_ORGANIC_UNIQUE"))
      insightMetric = InsightMetric.POST_VIDEO_VIEWS_ORGANIC_UNIQUE;
    else if (name.equals("POST_VIDEO_VIEWS_PAID"))
      insightMetric = InsightMetric.POST_VIDEO_VIEWS_PAID;
    else if (name.equals("POST_VIDEO_VIEWS_PAID_UNIQUE"))
      insightMetric = InsightMetric.POST_VIDEO_VIEWS_PAID_UNIQUE;

    // Returns the matched constant or null; buildSchema turns null into its not-known error.
    return insightMetric;
  }

  /**
   * Maps a metric to the comma-separated periods it supports, in the order buildSchema relies on:
   * the first period becomes the schema default and the last is used for the sample retrieve. A
   * null metric makes the switch throw NullPointerException.
   */
  public static String getPeriods(InsightMetric metric) {
    String periods = "";

    // Case labels fall through to one shared assignment per group, so moving a metric to another
    // period list means moving only its case label.
    switch (metric) {
    case PAGE_STORIES:
    case PAGE_STORYTELLERS:
    case PAGE_STORIES_BY_STORY_TYPE:
    case PAGE_STORYTELLERS_BY_STORY_TYPE:
    case PAGE_STORYTELLERS_BY_AGE_GENDER:
    case PAGE_STORYTELLERS_BY_CITY:
    case PAGE_STORYTELLERS_BY_COUNTRY:
    case PAGE_STORYTELLERS_BY_LOCALE:
    case PAGE_IMPRESSIONS:
    case PAGE_IMPRESSIONS_UNIQUE:
    case PAGE_IMPRESSIONS_PAID:
    case PAGE_IMPRESSIONS_PAID_UNIQUE:
    case PAGE_IMPRESSIONS_ORGANIC:
    case PAGE_IMPRESSIONS_ORGANIC_UNIQUE:
    case PAGE_IMPRESSIONS_VIRAL:
    case PAGE_IMPRESSIONS_VIRAL_UNIQUE:
    case PAGE_IMPRESSIONS_BY_STORY_TYPE:
    case PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE:
    case PAGE_IMPRESSIONS_BY_CITY_UNIQUE:
    case PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE:
    case PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE:
    case PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE:
    case PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION:
    case PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION:
    case PAGE_IMPRESSIONS_BY_PAID_NON_PAID:
    case PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE:
    case PAGE_ENGAGED_USERS:
    case PAGE_CONSUMPTIONS:
    case PAGE_CONSUMPTIONS_UNIQUE:
    case PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE:
    case PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE:
    case PAGE_PLACES_CHECKIN_TOTAL:
    case PAGE_PLACES_CHECKIN_TOTAL_UNIQUE:
    case PAGE_PLACES_CHECKIN_MOBILE:
    case PAGE_PLACES_CHECKIN_MOBILE_UNIQUE:
    case PAGE_NEGATIVE_FEEDBACK:
    case PAGE_NEGATIVE_FEEDBACK_UNIQUE:
    case PAGE_NEGATIVE_FEEDBACK_BY_TYPE:
    case PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE:
    case PAGE_POSITIVE_FEEDBACK_BY_TYPE:
    case PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE:
    case PAGE_POSTS_IMPRESSIONS:
    case PAGE_POSTS_IMPRESSIONS_UNIQUE:
    case PAGE_POSTS_IMPRESSIONS_PAID:
    case PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE:
    case PAGE_POSTS_IMPRESSIONS_ORGANIC:
    case PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE:
    case PAGE_POSTS_IMPRESSIONS_VIRAL:
    case PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE:
    case PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION:
    case PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID:
    case PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS:
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE:
    case PAGE_VIDEO_REPEAT_VIEWS:
    case PAGE_VIDEO_VIEW_TIME:
    case PAGE_VIDEO_VIEWS:
    case PAGE_VIDEO_VIEWS_AUTOPLAYED:
    case PAGE_VIDEO_VIEWS_CLICK_TO_PLAY:
    case PAGE_VIDEO_VIEWS_ORGANIC:
    case PAGE_VIDEO_VIEWS_PAID:
    case PAGE_VIDEO_VIEWS_UNIQUE:
      // Three periods, shortest first, so buildSchema sends its sample retrieve with days_28 and
      // the schema defaults to day.
      periods = "day,week,days_28";
      break;
    case POST_STORIES:
    case POST_STORYTELLERS:
    case POST_STORIES_BY_ACTION_TYPE:
    case POST_STORYTELLERS_BY_ACTION_TYPE:
    case POST_IMPRESSIONS:
    case POST_IMPRESSIONS_UNIQUE:
    case POST_IMPRESSIONS_PAID:
    case POST_IMPRESSIONS_PAID_UNIQUE:
    case POST_IMPRESSIONS_FAN:
    case POST_IMPRESSIONS_FAN_UNIQUE:
    case POST_IMPRESSIONS_FAN_PAID:
    case POST_IMPRESSIONS_FAN_PAID_UNIQUE:
    case POST_IMPRESSIONS_ORGANIC:
    case POST_IMPRESSIONS_ORGANIC_UNIQUE:
    case POST_IMPRESSIONS_VIRAL:
    case POST_IMPRESSIONS_VIRAL_UNIQUE:
    case POST_IMPRESSIONS_BY_STORY_TYPE:
    case POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE:
    case POST_IMPRESSIONS_BY_PAID_NON_PAID:
    case POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE:
    case POST_CONSUMPTIONS:
    case POST_CONSUMPTIONS_UNIQUE:
    case POST_CONSUMPTIONS_BY_TYPE:
    case POST_CONSUMPTIONS_BY_TYPE_UNIQUE:
    case POST_ENGAGED_USERS:
    case POST_NEGATIVE_FEEDBACK:
    case POST_NEGATIVE_FEEDBACK_UNIQUE:
    case POST_NEGATIVE_FEEDBACK_BY_TYPE:
    case POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE:
    case POST_VIDEO_AVG_TIME_WATCHED:
    case POST_VIDEO_COMPLETE_VIEWS_ORGANIC:
    case POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE:
    case POST_VIDEO_COMPLETE_VIEWS_PAID:
    case POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE:
    case POST_VIDEO_RETENTION_GRAPH:
    case POST_VIDEO_VIEWS_ORGANIC:
    case POST_VIDEO_VIEWS_ORGANIC_UNIQUE:
    case POST_VIDEO_VIEWS_PAID:
    case POST_VIDEO_VIEWS_PAID_UNIQUE:
    case POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED:
    case POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY:
    case POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER:
    case POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID:
    case POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE:
    case POST_VIDEO_VIEW_TIME_BY_REGION_ID:
    case POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE:
      // A single period, so the sample retrieve and the schema default are both lifetime.
      periods = "lifetime";
      break;
    case PAGE_PLACES_CHECKINS_BY_AGE_GENDER:
    case PAGE_PLACES_CHECKINS_BY_LOCALE:
    case PAGE_PLACES_CHECKINS_BY_COUNTRY:
    case PAGE_FAN_ADDS:
    case PAGE_FAN_ADDS_UNIQUE:
    case PAGE_FAN_REMOVES:
    case PAGE_FAN_REMOVES_UNIQUE:
    case PAGE_FANS:
    case PAGE_FANS_BY_LIKE_SOURCE:
    case PAGE_FANS_BY_LIKE_SOURCE_UNIQUE:
    case PAGE_FANS_ONLINE:
    case PAGE_FANS_ONLINE_PER_DAY:
    case PAGE_FANS_LOCALE:
    case PAGE_FANS_CITY:
    case PAGE_FANS_COUNTRY:
    case PAGE_FANS_GENDER_AGE:
    case PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE:
    case PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE:
    case PAGE_TAB_VIEWS_LOGIN_TOP:
    case PAGE_TAB_VIEWS_LOGOUT_TOP:
    case PAGE_VIEWS:
    case PAGE_VIEWS_UNIQUE:
    case PAGE_VIEWS_LOGIN:
    case PAGE_VIEWS_LOGIN_UNIQUE:
    case PAGE_VIEWS_LOGOUT:
    case PAGE_VIEWS_EXTERNAL_REFERRALS:
      // A single period, day, for fan counts, check-in breakdowns, tab views and page views.
      periods = "day";
      break;
    // Metrics not listed in any case keep the initial value set above.
    default:
      break;
    }
    return periods;
  }

  /**
   * Represents the available insight metrics that can be requested.
   */
  public enum InsightMetric {
    /**
     * Nothing here carries data beyond the constant itself: findMetric reaches a constant only
     * through a string branch, and getPeriods only through a case label, so a new constant needs
     * both to be usable.
     */
    PAGE_CONSUMPTIONS,
    PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE,
    PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE,
    PAGE_CONSUMPTIONS_UNIQUE,
    PAGE_ENGAGED_USERS,
    PAGE_FAN_ADDS,
    PAGE_FAN_ADDS_UNIQUE,
    PAGE_FAN_REMOVES,
    PAGE_FAN_REMOVES_UNIQUE,
    PAGE_FANS,
    PAGE_FANS_BY_LIKE_SOURCE,
    PAGE_FANS_BY_LIKE_SOURCE_UNIQUE,
    PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE,
    PAGE_FANS_CITY,
    PAGE_FANS_COUNTRY,
    PAGE_FANS_GENDER_AGE,
    PAGE_FANS_LOCALE,
    PAGE_FANS_ONLINE,
    PAGE_FANS_ONLINE_PER_DAY,
    PAGE_IMPRESSIONS,
    PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE,
    PAGE_IMPRESSIONS_BY_CITY_UNIQUE,
    PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE,
    PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE,
    PAGE_IMPRESSIONS_BY_PAID_NON_PAID,
    PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
    PAGE_IMPRESSIONS_BY_STORY_TYPE,
    PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE,
    PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION,
    PAGE_IMPRESSIONS_ORGANIC,
    PAGE_IMPRESSIONS_ORGANIC_UNIQUE,
    PAGE_IMPRESSIONS_PAID,
    PAGE_IMPRESSIONS_PAID_UNIQUE,
    PAGE_IMPRESSIONS_UNIQUE,
    PAGE_IMPRESSIONS_VIRAL,
    PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION,
    PAGE_IMPRESSIONS_VIRAL_UNIQUE,
    PAGE_NEGATIVE_FEEDBACK,
    PAGE_NEGATIVE_FEEDBACK_BY_TYPE,
    PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE,
    PAGE_NEGATIVE_FEEDBACK_UNIQUE,
    PAGE_PLACES_CHECKIN_MOBILE,
    PAGE_PLACES_CHECKIN_MOBILE_UNIQUE,
    PAGE_PLACES_CHECKIN_TOTAL,
    PAGE_PLACES_CHECKIN_TOTAL_UNIQUE,
    PAGE_PLACES_CHECKINS_BY_AGE_GENDER,
    PAGE_PLACES_CHECKINS_BY_COUNTRY,
    PAGE_PLACES_CHECKINS_BY_LOCALE,
    PAGE_POSITIVE_FEEDBACK_BY_TYPE,
    PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE,
    PAGE_POSTS_IMPRESSIONS,
    PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID,
    PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
    PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION,
    PAGE_POSTS_IMPRESSIONS_ORGANIC,
    PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE,
    PAGE_POSTS_IMPRESSIONS_PAID,
    PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE,
    PAGE_POSTS_IMPRESSIONS_UNIQUE,
    PAGE_POSTS_IMPRESSIONS_VIRAL,
    PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE,
    PAGE_STORIES,
    PAGE_STORIES_BY_STORY_TYPE,
    PAGE_STORYTELLERS,
    PAGE_STORYTELLERS_BY_AGE_GENDER,
    PAGE_STORYTELLERS_BY_CITY,
    PAGE_STORYTELLERS_BY_COUNTRY,
    PAGE_STORYTELLERS_BY_LOCALE,
    PAGE_STORYTELLERS_BY_STORY_TYPE,
    PAGE_TAB_VIEWS_LOGIN_TOP,
    PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE,
    PAGE_TAB_VIEWS_LOGOUT_TOP,
    PAGE_VIDEO_COMPLETE_VIEWS_30S,
    PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED,
    PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY,
    PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC,
    PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID,
    PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS,
    PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE,
    PAGE_VIDEO_REPEAT_VIEWS,
    PAGE_VIDEO_VIEW_TIME,
    PAGE_VIDEO_VIEWS,
    PAGE_VIDEO_VIEWS_AUTOPLAYED,
    PAGE_VIDEO_VIEWS_CLICK_TO_PLAY,
    PAGE_VIDEO_VIEWS_ORGANIC,
    PAGE_VIDEO_VIEWS_PAID,
    PAGE_VIDEO_VIEWS_UNIQUE,
    PAGE_VIEWS,
    PAGE_VIEWS_EXTERNAL_REFERRALS,
    PAGE_VIEWS_LOGIN,
    PAGE_VIEWS_LOGIN_UNIQUE,
    PAGE_VIEWS_LOGOUT,
    PAGE_VIEWS_UNIQUE,
    POST_CONSUMPTIONS,
    POST_CONSUMPTIONS_BY_TYPE,
    POST_CONSUMPTIONS_BY_TYPE_UNIQUE,
    POST_CONSUMPTIONS_UNIQUE,
    POST_ENGAGED_USERS,
    POST_IMPRESSIONS,
    POST_IMPRESSIONS_BY_PAID_NON_PAID,
    POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
    POST_IMPRESSIONS_BY_STORY_TYPE,
    POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE,
    POST_IMPRESSIONS_FAN,
    POST_IMPRESSIONS_FAN_PAID,
    POST_IMPRESSIONS_FAN_PAID_UNIQUE,
    POST_IMPRESSIONS_FAN_UNIQUE,
    POST_IMPRESSIONS_ORGANIC,
    POST_IMPRESSIONS_ORGANIC_UNIQUE,
    POST_IMPRESSIONS_PAID,
    POST_IMPRESSIONS_PAID_UNIQUE,
    POST_IMPRESSIONS_UNIQUE,
    POST_IMPRESSIONS_VIRAL,
    POST_IMPRESSIONS_VIRAL_UNIQUE,
    POST_NEGATIVE_FEEDBACK,
    POST_NEGATIVE_FEEDBACK_BY_TYPE,
    POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE,
    POST_NEGATIVE_FEEDBACK_UNIQUE,
    POST_STORIES,
    POST_STORIES_BY_ACTION_TYPE,
    POST_STORYTELLERS,
    POST_STORYTELLERS_BY_ACTION_TYPE,
    POST_VIDEO_AVG_TIME_WATCHED,
    POST_VIDEO_COMPLETE_VIEWS_ORGANIC,
    POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE,
    POST_VIDEO_COMPLETE_VIEWS_PAID,
    POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE,
    POST_VIDEO_RETENTION_GRAPH,
    POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED,
    POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY,
    POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER,
    POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID,
    POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE,
    POST_VIDEO_VIEW_TIME_BY_REGION_ID,
    POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE,
    POST_VIDEO_VIEWS_ORGANIC,
    POST_VIDEO_VIEWS_ORGANIC_UNIQUE,
    POST_VIDEO_VIEWS_PAID,
    POST_VIDEO_VIEWS_PAID_UNIQUE
  };
 
  /**
   * Defines a single column in the schema.
   */
  class Column {
    /**
     * The column name with the value_ or values_value_ prefix removed, uppercased for the four
     * country metrics, or the fixed name Value.
     */
    public String name;
    /**
     * Defaults to string; buildSchema changes it to integer or double only when the sample value
     * parses as a number.
     */
    public String type = "string";
    /**
     * Written into the description attribute of the column as built, for example Insight column
     * for US.
     */
    public String description;
  }

}
