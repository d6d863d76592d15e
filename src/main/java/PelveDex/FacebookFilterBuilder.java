/*
 * Turns a parsed SQL query into Facebook API request parameters: a URL-encoded JSON filtering
 * list, a sort pair, and a fields list with nested parameters. collectFilters walks the WHERE tree
 * recursively, rejecting conflicting AND conditions and mapping each supported comparison to a key
 * of the form column[operator]. Supported IN conditions are stored in actionCollections instead,
 * and buildFieldsParameter later expands them into selected fields, so filters must be collected
 * before fields are built. With SupportEnhancedSql on, unsupported constructs clear
 * filterSupported instead of throwing, and callers read isFilterSupported after collecting.
 * useSelectNames changes both which columns count as filterable and how filter keys resolve to API
 * field names.
 */
package PelveDex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FacebookFilterBuilder extends BaseFilterBuilder {
  /**
   * Maps a group name to the values collected for it. addActionCollection fills the
   * "actioncollection" group, and supported IN filters fill a group named after the normalized
   * column; appendSelectedFields looks groups up by the text that follows "col." in a column's
   * select name.
   */
  public java.util.Hashtable<String,ArrayList<String>> actionCollections = new java.util.Hashtable<String,ArrayList<String>>();

  /**
   * When true, unsupported WHERE constructs only clear filterSupported; when false they raise
   * ApiException.
   */
  private boolean supportEnhancedSql = true;
  /**
   * Reset to true at the start of each collectFilters call and cleared when a condition cannot be
   * sent to the API under SupportEnhancedSql, so it describes the most recent collection.
   */
  private boolean filterSupported = true;

  public boolean isFilterSupported() {
    return filterSupported;
  }

  public boolean supportsEnhancedSql() {
    return supportEnhancedSql;
  }

  public void setSupportEnhancedSql(boolean supportEnhancedSql) {
    this.supportEnhancedSql = supportEnhancedSql;
  }

  public void addActionCollection(String s) {
    String groupName = "actioncollection";

    // Values are appended as split, without the de-duplication that the IN path applies.
    String[] vals = StringUtil.split(s, ',');

    // A null or empty split result leaves the table untouched.
    if (vals != null && vals.length > 0) {

      // get actioncollection list out of hashtable
      ArrayList<String> actionCollection = new ArrayList<String>();
      // The list is registered on first use so later calls append to the same instance.
      if (actionCollections.containsKey(groupName)) {
        actionCollection = actionCollections.get(groupName);
      } else {
        actionCollections.put(groupName, actionCollection);
      }

      // iterate through the values and add them to the group
      for (int i = 0; i < vals.length; i++) {
        actionCollection.add(vals[i]);
      }
    }
  }

  /**
   * Groups the selected columns by their other:breakdown property, each group listing the columns'
   * breakdown names, or their internal column names when a breakdown name is empty. For example,
   * two columns sharing breakdown age_gender with breakdown names age and gender give {age_gender:
   * [age, gender]}. Columns missing from the metadata are skipped.
   */
  public java.util.Hashtable<String,java.util.List<String>> getBreakdownValues(
      Query q,
      ColumnMetadata md
  ) throws ApiException {
    java.util.Hashtable<String,java.util.List<String>> breakdowns =
      new java.util.Hashtable<String,java.util.List<String>>();

    if (q.getSelectColumns() != null) {
      boolean selectStar = false;
      ColumnList selectColumns = q.getSelectColumns();
      for (int i = 0; i < selectColumns.size(); i++) {
        // select * has no breakdowns
        if (selectColumns.get(i) instanceof AllColumns) {
          // Stops at the first AllColumns and returns what was grouped from the columns before it,
          // so a lone * gives an empty table.
          selectStar = true;
          return breakdowns;
        }

        if (selectStar == false &&
            md.hasColumn(((ColumnRef) selectColumns.get(i)).getName())) {
          int colIndex = md.getColumnIndex(((ColumnRef)selectColumns.get(i)).getName());

          // if breakdown, add to breakdown group
          if (! StringUtil.isNullOrEmpty(md.getProperty(colIndex, "other:breakdown"))) {

            java.util.List<String> breakdownList = null;
            String breakdownKey = md.getProperty(colIndex, "other:breakdown");

            // get breakdown list out of hashtable
            if (breakdowns.containsKey(breakdownKey)) {
              breakdownList = breakdowns.get(breakdownKey);
            } else {
              breakdownList = new ArrayList<String>();
              breakdowns.put(breakdownKey, breakdownList);
            }

            // get breakdown name; if null, use internal name
            String breakdownName = md.getProperty(colIndex, "other:breakdownname");
            if (StringUtil.isNullOrEmpty(breakdownName)) {
              breakdownName = md.getProperty(colIndex, "other:internalcolumnname");
            }

            // add breakdown name to list
            breakdownList.add(breakdownName);
          }
        }
      }
    }

    return breakdowns;
  }

  /**
   * Builds the "&filtering=[...]" fragment from filters collected in insights mode, or an empty
   * string when there are none. Each key column[OPERATOR] becomes an object with the API field
   * name from resolveColumnName, the bracketed operator and the value. Objects follow Hashtable
   * enumeration order, not the order of the WHERE clause.
   */
  public String buildFilterParameter(Query query, QueryContext queryContext,
                              ColumnMetadata md) throws ApiException {
    Hashtable<String,String> params = collectFilters(query, queryContext, md, true);

    String tableName = query.getTableName();

    StringBuilder jsonFilters = new StringBuilder();
    // iterate through the params and generate a comma separated list of
    // JSON filter objects
    Enumeration<String> filterKeys = params.keys();
    while (filterKeys.hasMoreElements()) {
      String key = filterKeys.nextElement();
      String value = params.get(key);

      // Every key is built as column[operator] by collectFilterConditions, so the first '[' ends
      // the column name and the text up to ']' is the operator.
      String keyColumnName = key.substring(0, key.indexOf('['));
      String columnName = resolveColumnName(md, tableName, keyColumnName);

      String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));

      if (jsonFilters.length() > 0) {
        jsonFilters.append(",");
      }
      jsonFilters.append("{");
      jsonFilters.append("\"field\": ")
          .append(StringUtil.quote(columnName)).append(", ")
          .append("\"operator\": ")
          .append(StringUtil.quote(operator)).append(", \"value\": ");

      // IN and NOT_IN values already built as a bracketed list are inserted raw as a JSON array;
      // every other value is quoted as one string.
      if (value.startsWith("[") && (operator.equals("IN") || operator.equals("NOT_IN"))) {
        jsonFilters.append(value);
      } else {
        jsonFilters.append(StringUtil.quote(value));
      }
      jsonFilters.append("}");
    }

    if (jsonFilters.length() > 0) {
      // Only the comma-joined objects are URL-encoded; the parameter name and the outer brackets
      // stay literal.
      return "&filtering=[" + StringUtil.urlEncode(jsonFilters.toString()) + "]";
    }

    return jsonFilters.toString();
  }

  /**
   * Uses only the first ORDER BY item, and only when its column has an other:internalcolumnname;
   * e.g. ORDER BY Spend DESC with internal name spend gives "&sort_by=spend&sort_dir=desc". Every
   * other case returns an empty string.
   */
  public String buildSortParameter(Query query, ColumnMetadata md)
      throws ApiException {

    String orderBy = "";

    if (query instanceof OrderedQuery) {
      OrderedQuery oqb = (OrderedQuery) query;
      if (oqb.getOrderByItems().size() != 0) {
        OrderByItem item = oqb.getOrderByItems().get(0);
        String colName = item.getColumnName();

        if (md.hasColumn(colName) &&
            !StringUtil.isNullOrEmpty(md.getPropertyByName(colName, "other:internalcolumnname"))) {

          orderBy = "&sort_by=" +
                    StringUtil.urlEncode(md.getPropertyByName(colName, "other:internalcolumnname")) +
                    "&sort_dir=";

          if (item.getDirection() == SortDirection.Desc) {
            orderBy += "desc";
          } else {
            orderBy += "asc";
          }
        }
      }
    }

    return orderBy;
  }

  /**
   * Returns the fields list for the selected columns, or an empty string when there is no select
   * list or the query is a lone SELECT * on the AdInsights table, matched case-insensitively. It
   * reads actionCollections, so IN filters contribute only if collectFilters ran first.
   */
  public String buildFieldsParameter(
      Query q,
      ColumnMetadata md,
      java.util.Hashtable<String,String> tableMapping,
      FilterContext requestParams,
      boolean processFields
  ) throws ApiException {
    String fields = "";
    if (q.getSelectColumns() != null) {
      StringBuilder sbFields = new StringBuilder();
      boolean processSelectedFields = true;

      if (q.getSelectColumns().size() == 1 && q.getSelectColumns().get(0) instanceof AllColumns && "adinsights".equals(q.getTableName().toLowerCase())) {
        processSelectedFields = false;
      }

      if (processSelectedFields) {
        appendSelectedFields(sbFields, q, md, tableMapping, requestParams, actionCollections);
      }
      fields = sbFields.toString();
    }
    return fields;
  }

  /**
   * Clears filterSupported back to true and walks the WHERE expression, returning a fresh table of
   * column[operator] keys mapped to values; actionCollections may also grow.
   * useFilteringForInsights selects the insights operator names and support rules that
   * buildFilterParameter expects.
   */
  public java.util.Hashtable<String,String> collectFilters(Query query,
                                                     QueryContext ctx,
                                                     ColumnMetadata md,
                                                     boolean useFilteringForInsights)
      throws ApiException {
    filterSupported = true;

    String tableName = query.getTableName().toLowerCase();
    query.getSelectColumns();

    // setup hashtable for storing filter parameters
    java.util.Hashtable<String,String> filterParams =
        new java.util.Hashtable<String,String>();

    // if additional filters exist, append them
    collectFilterConditions(query, query.getWhere(), filterParams, ctx, md,
                            tableName, useFilteringForInsights);

    return filterParams;
  }

  // Facebook filter operator names, indexed by the ordinal of Operator
  private static final String[] operatorNames = new String[] {
    "NONE",
    "EQUAL",
    "GREATER_THAN_OR_EQUAL",
    "GREATER_THAN",
    "LESS_THAN_OR_EQUAL",
    "LESS_THAN",
    "NOT_EQUAL",
    "",
    "",
    "",
    "",
    "IN",
    "NOT_IN",
    "CONTAIN",
    ""
  };

  /**
   * Set while checking an AND whose two sides filter the same column, true when that column is
   * target or id; it is read later when two conditions produce the same key. As an instance field
   * it keeps the value from the most recent such AND.
   */
  private boolean targetOrIdFilter = false;

  /**
   * Adds one WHERE subtree to filterParams. Logical nodes are checked and split into their two
   * sides; a comparison becomes a single key, an action collection entry, or nothing, depending on
   * metadata support, SupportEnhancedSql and the operator.
   */
  private void collectFilterConditions(
      Query query,
      Expression exp,
      Hashtable<String,String> filterParams,
      QueryContext ctx,
      ColumnMetadata md,
      String tableName,
      boolean useFilteringForInsights)
      throws ApiException {

    // A missing WHERE clause or empty branch adds nothing.
    if (exp == null)
      return;

    if (exp instanceof LogicalExpression) {
      LogicalExpression logicalExp = (LogicalExpression) exp;
      Expression left = logicalExp.getLeft(); // may be another LogicalExpression

      // match is the last comparison of the left branch, reached through right children, and left
      // is its first, reached through left children; for (a > 1 AND b = 2) AND b < 5 they are b =
      // 2 and a > 1.
      Expression match = logicalExp.getLeft();
      while (match instanceof LogicalExpression) {
        match = ((LogicalExpression) match).getRight();
      }
      while (left instanceof LogicalExpression) {
        left = ((LogicalExpression) left).getLeft();
      }

      String outerColumnName0 = "";
      String outerColumnName1 = "";

      // Each column name comes from whichever operand is a ColumnRef, preferring the left one; a
      // node that is not a comparison leaves the name empty.
      if (match instanceof ComparisonExpression) {
        if (((ComparisonExpression) match).getLeftOperand() instanceof ColumnRef) {
          outerColumnName0 = ((ComparisonExpression) match).getLeftColumnName();
        }
        else {
          if (((ComparisonExpression) match).getRightOperand() instanceof ColumnRef) {
            outerColumnName0 = ((ComparisonExpression) match).getRightColumnName();
          }
        }
      }

      if (left instanceof ComparisonExpression) {
        if (((ComparisonExpression) left).getLeftOperand() instanceof ColumnRef) {
          outerColumnName1 = ((ComparisonExpression) left).getLeftColumnName();
        }
        else {
          if (((ComparisonExpression) left).getRightOperand() instanceof ColumnRef) {
            outerColumnName1 = ((ComparisonExpression) left).getRightColumnName();
          }
        }
      }

      // continue looping to find the right conjunction (if it exists)
      Expression right = logicalExp.getRight();
      // right becomes the first comparison of the right branch, the condition next to match; in
      // the example above it is b < 5.
      while (right instanceof LogicalExpression) {
        right = ((LogicalExpression) right).getLeft();
      }

      String innerColumnName = "";

      if (right instanceof ComparisonExpression) {
        if (((ComparisonExpression) right).getLeftOperand() instanceof ColumnRef) {
          innerColumnName = ((ComparisonExpression) right).getLeftColumnName();
        }
        else {
          if (((ComparisonExpression) right).getRightOperand() instanceof ColumnRef) {
            innerColumnName = ((ComparisonExpression) right).getRightColumnName();
          }
        }
      }

      // if we find the same left and right columns
      // then check operator
      switch (logicalExp.getOperator()) {
      // OR has no filter equivalent: under SupportEnhancedSql this subtree is abandoned and
      // filterSupported is cleared, otherwise the query fails.
      case Or:
        if (supportEnhancedSql) {
          filterSupported = false;
          return;
        } else {
          throw new ApiException("FacebookAttributeBuilder",
                "The OR operator is not supported unless the SupportEnhancedSql option is enabled.");
        }
      case And:
        // A non-empty innerColumnName is only set when right is a ComparisonExpression, and a name
        // match means that side is one too, so the casts below hold. Names are compared
        // case-insensitively.
        if ((innerColumnName.length() > 0 && outerColumnName0.toLowerCase().equals(innerColumnName.toLowerCase())) ||
            (innerColumnName.length() > 0 && outerColumnName1.toLowerCase().equals(innerColumnName.toLowerCase()))) {

          // if we do, check the operator used
          String leftOperatorName = ((ComparisonExpression) (innerColumnName.equalsIgnoreCase(outerColumnName0) ? match : left)).getOperatorSymbol();
          String rightOperatorName = ((ComparisonExpression) right).getOperatorSymbol();

          targetOrIdFilter = (innerColumnName.toLowerCase().equals("target") &&
                 outerColumnName0.toLowerCase().equals("target")) ||
                (innerColumnName.toLowerCase().equals("id") &&
                 outerColumnName0.toLowerCase().equals("id")) ||
                (innerColumnName.toLowerCase().equals("target") &&
                 outerColumnName1.toLowerCase().equals("target")) ||
                (innerColumnName.toLowerCase().equals("id") &&
                 outerColumnName1.toLowerCase().equals("id"));

          // if one of the operators
          // indicates similar results, throw the
          // appropriate exception
          if ((leftOperatorName.equals(rightOperatorName) ||
               leftOperatorName.equals("=") ||
               rightOperatorName.equals("="))
              && !targetOrIdFilter) {
            // Same-column pairs fail when both operators are equal or either is =, so x > 1 AND x
            // < 5 passes while x > 1 AND x > 3 or x = 1 AND x < 5 throw; target and id pairs are
            // exempt here and checked instead when their keys collide.
            throw new ApiException("FacebookAttributeBuilder",
                  "Invalid use of AND operator.  An AND cannot be performed on the same column using the specified operators: " + outerColumnName0 + " AND " + innerColumnName);
          }
        }

        // Left is collected before right, so when both produce the same key the right value is
        // appended after the left one.
        collectFilterConditions(query, logicalExp.getLeft(), filterParams, ctx, md, tableName, useFilteringForInsights);
        collectFilterConditions(query, logicalExp.getRight(), filterParams, ctx, md, tableName, useFilteringForInsights);
        return;
      // Any other logical operator is handled like OR.
      default:
        if (supportEnhancedSql) {
          filterSupported = false;
          return;
        } else {
          throw new ApiException("FacebookAttributeBuilder",
                "Invalid logical operator.  Only the AND operator is " +
                "supported unless the SupportEnhancedSql option is enabled.");
        }
      }
    }


    // handle comparison condition
    if (exp instanceof ComparisonExpression) {
      ComparisonExpression ce = (ComparisonExpression) exp;
      Operator operator = ce.getOperator();
      ColumnRef columnRef;
      Expression paramExpr;

      // skip comparisons without a column on either side
      if (ce.getLeftOperand() instanceof ColumnRef) {
        // The column may be on either side, as in 5 < x, and the other operand supplies the value;
        // comparisons with no column, such as 1 = 1, are ignored.
        columnRef = (ColumnRef) ce.getLeftOperand();
        paramExpr = ce.getRightOperand();
      }
      else {
        if (ce.getRightOperand() instanceof ColumnRef) {
          columnRef = (ColumnRef) ce.getRightOperand();
          paramExpr = ce.getLeftOperand();
        }
        else {
          return;
        }
      }

      // throw exception if column contains function
      if (columnRef instanceof FunctionColumn ||
          columnRef instanceof AggregateColumn) {
        // Functions and aggregates on the column side have no API equivalent.
        if (supportEnhancedSql) {
          filterSupported = false;
          return;
        } else {
          throw new ApiException("FacebookAttributeBuilder",
                "The Facebook API does not support functions in the filter.");
        }
      }

      // calculate column name and operator name
      String operatorName = ce.getOperatorSymbol();
      if (useFilteringForInsights) {
        // In insights mode the SQL symbol is replaced by the lowercased entry at the operator's
        // ordinal, e.g. GREATER_THAN becomes greater_than, so the array order must match the
        // Operator declaration order.
        operatorName = operatorNames[operator.ordinal()].toLowerCase();
      }

      // Lowercased here, so filter keys carry the lowercase column name.
      String columnName = columnRef.getName().toLowerCase();

      // if the column does not exist in the metadata that was retrieved,
      // exit
      if (! md.hasColumn(columnName)) {
        // Columns unknown to the metadata are dropped without an error.
        return;
      }

      // determine if the current column is supported in a filter
      boolean containsOperator = false;

      // In insights mode with select names, a breakdown column, or one whose select name neither
      // starts with col. nor equals actions, is filterable; in insights mode without them any
      // select name is enough; otherwise the SQL symbol must be listed in other:supportedfilters.
      if (useFilteringForInsights) {
        if (useSelectNames) {
          String selectName = md.getPropertyByName(columnName, "other:selectname");
          containsOperator = ! StringUtil.isNullOrEmpty(md.getPropertyByName(columnName, "other:breakdown"));
          if (! containsOperator) {
            containsOperator = ! StringUtil.isNullOrEmpty(selectName) &&
                    ! StringUtil.startsWith(selectName, "col.", true) &&
                  ! StringUtil.equalsIgnoreCase(selectName, "actions");
          }
        } else {
          containsOperator = !StringUtil.isNullOrEmpty(md.getPropertyByName(columnName, "other:selectname"));
        }
      } else {
        // E.g. supportedfilters "=,>,<" accepts > but not >=, because containsValue matches whole
        // tokens.
        containsOperator = (containsValue(operatorName, md.getPropertyByName(columnName, "other:supportedfilters")));
      }

      // a supported IN condition adds its values to the action collection
      // of the column instead of becoming a filter
      if ((operator == Operator.IN) && containsOperator) {
        // The IN operand is cast to ValueList. Each non-empty value is added once to the action
        // collection named after the normalized column, and no filter key is produced;
        // buildFieldsParameter later turns these values into selected fields.
        ValueList vl = (ValueList) paramExpr;
        Expression[] expArr = vl.getValues();

        String colNameForIn = StringUtil.normalizeName(columnRef.getName());

        for (Expression exprIn : expArr) {
          if (exprIn instanceof ValueWrapper) {

            // get action collection out of hashmap
            ArrayList<String> actionCollection = new ArrayList<String>();
            // Created on first use so a later IN on the same column appends to the same list.
            if (actionCollections.containsKey(colNameForIn)) {
              actionCollection = actionCollections.get(colNameForIn);
            } else {
              actionCollections.put(colNameForIn, actionCollection);
            }

            String columnVal = ((ValueWrapper) exprIn).getValue().getString(null);
            // add column value to list if value is not empty, not null
            // value and it hasn't already been added
            if (!StringUtil.isNullOrEmpty(columnVal) &&
                ! actionCollection.contains(columnVal)) {
              actionCollection.add(columnVal);
            }
          }
        }
        // Returning here keeps supported IN conditions out of filterParams; unsupported ones
        // continue below.
        return;
      }


      // pseudo columns accept equality filters
      if (!containsOperator) {

        // Pseudo columns count as supported only for =, and only when the earlier rules rejected
        // the column.
        containsOperator = (operator == Operator.EQUAL &&
            StringUtil.toBoolean(md.getPropertyByName(columnName, "IsPseudoColumn"), false));
      }

      // These names override both the SQL symbol and the insights name for NOT IN and LIKE.
      if (operator == Operator.NOT_IN) {
        operatorName = "not_in";
      }

      if (operator == Operator.LIKE) {
        operatorName = "like";
      }
        if (operator == Operator.EQUAL ||
            operator == Operator.NOT_EQUAL ||
            operator == Operator.SMALLER ||
            operator == Operator.SMALLER_EQUAL ||
            operator == Operator.BIGGER ||
            operator == Operator.BIGGER_EQUAL ||
            operator == Operator.IN ||
            operator == Operator.LIKE) {

          // change parameter value if there are multiple parameters (e.g.
          // for IN)
          String paramVal = "";
          // List operands become a bracketed, comma-joined list of quoted, trimmed strings, with
          // NULL items as empty strings, e.g. IN ('a', ' b') gives a list of quoted a and b; an
          // empty list leaves paramVal empty.
          if (paramExpr instanceof ValueList) {
            ValueList vl = (ValueList) paramExpr;
            for (int i = 0; i < vl.getValues().length; i++) {
              ValueItem vi;

              try {
                vi = vl.getValues()[i].getValue();
              } catch (Exception e) {
                throw new ApiException("", StringUtil.getErrorMessage(e));
              }
              String s;
              if ((vi.getType() == ValueType.NULL)) {
                s = "";
              } else {
                s = vi.getString("").trim();
              }

              // An empty paramVal marks the first item, which opens the bracket; later items get a
              // leading comma.
              if (paramVal.equals("")) {
                paramVal += "[";
              } else {
                paramVal += "" + ",";
              }

              paramVal += StringUtil.quote(s);
            }

          if (! paramVal.equals("")) {
              paramVal += "]";
            }
          } else {
            try {
              // A scalar NULL becomes an empty string, and conversion errors are rethrown as
              // ApiException with the original message.
              if (paramExpr.getValue().getType() == ValueType.NULL) {
                paramVal = "";
              } else {
                paramVal = paramExpr.getValue().getString("");
              }
            } catch (Exception e) {
              throw new ApiException("", StringUtil.getErrorMessage(e));
            }
          }

          if (useFilteringForInsights) {
            // check for = and != operators being equivalent to IN and NOT IN
            if (operatorName.equals("equal") || operatorName.equals("not_equal")) {
              // In insights mode an equal or not_equal filter with a non-numeric value becomes in
              // or not_in over a one-element list, so equal with ACTIVE becomes in with a list
              // holding the quoted ACTIVE, while a numeric value such as 10 keeps equal.
              if (! StringUtil.isNumeric(paramVal)) {
                if (operatorName.equals("equal")) {
                  operatorName = "in";
                } else {
                  operatorName = "not_in";
                }
                paramVal = "[" + StringUtil.quote(paramVal) + "]";
              }
            } else if (operatorName.equals("greater_than_or_equal") ||
                operatorName.equals("greater_than") ||
                operatorName.equals("less_than_or_equal") ||
                operatorName.equals("less_than")) {
              // range operators are only supported for numeric values
              if (! StringUtil.isNumeric(paramVal)) {
                // A range comparison against text, such as spend > 'abc', makes the condition
                // unsupported.
                containsOperator = false;
              }
            }
          }

          // if operator not supported
          if (!containsOperator) {
            // Under SupportEnhancedSql the filters are flagged unsupported; otherwise an
            // unsupported column throws, except Target on any table and the listed AdInsights date
            // and level columns, which are skipped without a filter.
            if (supportEnhancedSql) {
              filterSupported = false;
              return;
            } else {
              if ((!StringUtil.equalsIgnoreCase(query.getTableName(), "AdInsights") ||
                  (!StringUtil.equalsIgnoreCase(columnName, "DatePreset") &&
                   !StringUtil.equalsIgnoreCase(columnName, "DateStart") &&
                   !StringUtil.equalsIgnoreCase(columnName, "DateEnd") &&
                   !StringUtil.equalsIgnoreCase(columnName, "TimeIncrement") &&
                   !StringUtil.equalsIgnoreCase(columnName, "Level") &&
                   !StringUtil.equalsIgnoreCase(columnName, "AdEffectiveStatus")))
                   && !StringUtil.equalsIgnoreCase(columnName, "Target")
                 ) {
                   throw new ApiException("FacebookAttributeBuilder",
                               "The Facebook API does not support filtering on the '" + columnName + "' column.");
              }
              return;
            }
          }

          // translate LIKE patterns into the matching Facebook operators
          if (operatorName.equals("not_like")) {
            // A not_like pattern loses one leading and one trailing % and becomes not_contains,
            // e.g. %abc% gives not_contains abc.
            if (paramVal.indexOf('%') == 0) {
              paramVal = paramVal.substring(1, paramVal.length());
            }
            if (paramVal.length() > 0 &&
                paramVal.lastIndexOf('%') == paramVal.length() - 1) {

              paramVal = paramVal.substring(0, paramVal.length() - 1);
            }
            operatorName = "not_contains";
          }
          else {
            if (operatorName.equals("like")) {
              // A pattern with only a leading %, such as %abc, has no API form and is dropped;
              // only a trailing %, as in abc%, gives starts_with abc; anything else loses a
              // leading and trailing % and becomes contains, so both %abc% and abc give contains
              // abc.
              if (paramVal.indexOf('%') == 0 &&
                  paramVal.lastIndexOf('%') != paramVal.length() - 1) {
                // we currently can not handle this in the Facebook API
                return;
              }
              else if (paramVal.indexOf('%') != 0 &&
                       paramVal.lastIndexOf('%') == paramVal.length() - 1) {
                paramVal = paramVal.substring(0, paramVal.length() - 1);
                operatorName = "starts_with";
              }
              else {
                if (paramVal.indexOf('%') == 0) {
                  paramVal = paramVal.substring(1, paramVal.length());
                }
                if (paramVal.length() > 0 &&
                    paramVal.lastIndexOf('%') == paramVal.length() - 1) {
                  paramVal = paramVal.substring(0, paramVal.length() - 1);
                }
                operatorName = "contains";
              }
            }
          }

          // Insights keys carry uppercase operators such as STARTS_WITH, which
          // buildFilterParameter relies on when it checks for IN and NOT_IN.
          if (useFilteringForInsights) {
            operatorName = operatorName.toUpperCase();
          }

          // apply a filter on the column for this operator
          String key1 = columnName + "[" + operatorName + "]";

          // A second condition with the same column and operator merges into the existing entry
          // instead of replacing it.
          if (filterParams.containsKey(key1)) {
            String existingParamVal = filterParams.get(key1);
            filterParams.remove(key1);

            String theFilter =
                key1.substring(0, key1.indexOf('['));

            // target and id filters must not combine distinct values;
            // other filters collect their values in a list
            if (targetOrIdFilter || StringUtil.equalsIgnoreCase(theFilter, "target") ||
                StringUtil.equalsIgnoreCase(theFilter, "id")) {

              // Target and id filters, or any merge after a same-column target or id AND, accept a
              // repeat only with an identical value; a differing value throws.
              if (existingParamVal.equals(paramVal)) {
                filterParams.put(key1, paramVal);
              } else {
                throw new ApiException(
                    "FacebookAttributeBuilder",
                    "Invalid use of AND operator. Multiple, distinct values for " + theFilter + " should not be linked together.");
              }
            } else {
              // Other filters are joined with a comma, e.g. existing 1 and new 2 give 1,2.
              filterParams.put(key1, existingParamVal + "," + paramVal);
            }
          } else {
            filterParams.put(key1, paramVal);
          }
        }
        else {
          // Operators outside the list above clear filterSupported under SupportEnhancedSql or
          // throw with the SQL symbol.
          if (supportEnhancedSql) {
            filterSupported = false;
            return;
          } else {
            throw new ApiException("FacebookAttributeBuilder",
                  "The operator [" + ce.getOperatorSymbol() + "] is not supported.");
          }
        }
    }
  }

  /**
   * Exact, case-sensitive token match against a comma-separated list; a null or empty list means
   * no operator is supported.
   */
  private static boolean containsValue(String value, String csvList) {
    boolean containsValue = false;

    if (! StringUtil.isNullOrEmpty(csvList)) {
      String[] listValues = StringUtil.tokenize(csvList, ",");
      // look for the value in the comma separated list
      for (String operator : listValues) {
        if (operator.equals(value)) {
          containsValue = true;
          break;
        }
      }
    }

    return containsValue;
  }

  /**
   * Builds the fields list from every metadata column for SELECT *, or from the selected columns
   * known to the metadata, each mapped through its other:selectname; columns without a select name
   * add nothing. addSelectField gathers fields and their '-' parameters, which are then emitted in
   * first-seen order as name{p1,p2}, joined by ", ".
   */
  private static void appendSelectedFields(
      StringBuilder sbFields,
      Query q,
      ColumnMetadata md,
      java.util.Hashtable<String,String> tableMapping,
      FilterContext requestParams,
      Hashtable<String,ArrayList<String>> actionCollections
  ) throws ApiException {

    java.util.Hashtable<String,Vector<String>> fieldParams = new java.util.Hashtable<String,Vector<String>>();
    Vector<String> fieldNames = new Vector<String>();
    String fieldName;

    // Any * in the select list means every metadata column, ignoring the other selected columns.
    boolean selectStar = false;
    for (ColumnRef cr : q.getSelectColumns()) {
      if (cr instanceof AllColumns) {
        selectStar = true;
        break;
      }
    }

    Vector<String> columnNames = new Vector<String>();
    if (selectStar) {
      for (int i = 0; i < md.getColumnCount(); i++) {
        columnNames.add(md.getColumnName(i));
      }
    } else {
      // append all of the fields
      for (ColumnRef col : q.getSelectColumns()) {
        if (md.hasColumn(col.getName())) {
          columnNames.add(col.getName());
        }
      }
    }

    for (int i = 0; i < columnNames.size(); i++) {
      int columnIndex = md.getColumnIndex(columnNames.get(i));
      String selectName = md.getProperty(columnIndex, "other:selectname");
      if (! StringUtil.isNullOrEmpty(selectName)) {
        // A select name containing col. names a custom field, the text after the first col.; it is
        // resolved through a matching action collection, else through the table mapping and
        // request parameters, and skipped when neither is available.
        if (selectName.indexOf("col.") > -1) {
          String custFieldName = selectName.substring(selectName.indexOf("col.") + 4);
          // if the field has an action collection, select each of its entries
          if (actionCollections != null && actionCollections.containsKey(custFieldName)) {
            java.util.List<String> actionCollection = actionCollections.get(custFieldName);
            for (String s : actionCollection) {
              // Each collected value becomes its own snake-case field, so the IN values of a
              // column select one field per value.
              addSelectField(AbstractInsightsExecutor.toSnakeCase(s), fieldParams, fieldNames);
            }
          } else if (tableMapping != null && requestParams != null) {
            // get the select field parameter value
            String filterName = AbstractInsightsExecutor.getParamValue(custFieldName, tableMapping, requestParams);

            filterName = AbstractInsightsExecutor.toSnakeCase(filterName);

            addSelectField(filterName, fieldParams, fieldNames);
          }
        } else {
          addSelectField(selectName, fieldParams, fieldNames);
        }
      }
    }

    // append fields and parameters to appropriate area of the url call
    for (Enumeration<String> en = fieldNames.elements(); en.hasMoreElements(); ) {
      fieldName = en.nextElement();
      Vector<String> params = fieldParams.get(fieldName);
      String fieldWithParams = fieldName;

      // E.g. actions-a and actions-b give actions{a,b}; a field without parameters is emitted
      // bare.
      for (int i = 0; i < params.size(); i++) {
        if (i == 0) {
          fieldWithParams += "{";
        } else {
          fieldWithParams += ",";
        }
        fieldWithParams += params.elementAt(i);
      }

      if (params.size() > 0) {
        fieldWithParams += "}";
      }

      // add fields to string builder object
      if (sbFields.length() > 0 && ! StringUtil.isNullOrEmpty(fieldWithParams)) {
        // The separator is skipped before the first field and before an empty field string.
        sbFields.append(", ");
      }
      sbFields.append(fieldWithParams);
    }
  }

  /**
   * Registers a field, splitting off a parameter after the first '-' unless that '-' is the first
   * character: insights-date_preset gives field insights with parameter date_preset, and a-b-c
   * gives field a with parameter b-c. Field names are kept once each in first-seen order;
   * parameters are appended without de-duplication.
   */
  private static void addSelectField(String paramVal,
                                     java.util.Hashtable<String,Vector<String>> fieldParams,
                                     Vector<String> fieldNames) {
    Vector<String> params = null;
    String param = "";

    // split off a parameter following the first '-'
    if (paramVal.indexOf('-') > 0) {
      param = paramVal.substring(paramVal.indexOf('-') + 1);
      paramVal = paramVal.substring(0, paramVal.indexOf('-'));
    }

    // if the list of parameters for this field does not yet exist,
    // create a new list and register the field
    if (fieldParams.containsKey(paramVal)) {
      params = fieldParams.get(paramVal);
    } else {
      params = new Vector<String>();
      fieldParams.put(paramVal, params);
      if (! fieldNames.contains(paramVal)) {
        fieldNames.add(paramVal);
      }
    }

    // if a parameter was found, add it
    if (! StringUtil.isNullOrEmpty(param)) {
      params.add(param);
    }
  }

  /**
   * Maps a filter column to its API field name. Without useSelectNames the other:selectname value
   * is returned as found, possibly empty; with it, an empty or col.-prefixed select name falls
   * back to other:internalcolumnname and then other:breakdownname, and columns with a parent name
   * get underscores replaced by dots, so action_type becomes action.type.
   */
  private String resolveColumnName(ColumnMetadata md,
                                   String tableName, String columnName)
      throws ApiException {
    String newColumnName = "";

    // check select name first
    newColumnName = md.getPropertyByName(columnName, "other:selectname");

    if (useSelectNames) {

      if (StringUtil.isNullOrEmpty(newColumnName) || StringUtil.startsWith(newColumnName, "col.", true)) {
        // if that fails, try getting internal name
        newColumnName = md.getPropertyByName(columnName, "other:internalcolumnname");
      }

      if (StringUtil.isNullOrEmpty(newColumnName) || StringUtil.startsWith(newColumnName, "col.", true)) {
        // if that fails, try getting breakdown name
        newColumnName = md.getPropertyByName(columnName, "other:breakdownname");
      }

      // columns with a parent are addressed with dots instead of underscores
      if (! StringUtil.isNullOrEmpty(md.getParentName(columnName))) {
        newColumnName = newColumnName.replace('_', '.');
      }
    }

    return newColumnName;
  }

  /**
   * Changes both the filter support rules in collectFilterConditions and name resolution in
   * resolveColumnName; off by default.
   */
  private boolean useSelectNames = false;

  public void setUseSelectNames(boolean useSelectNames) {
    this.useSelectNames = useSelectNames;
  }

}
