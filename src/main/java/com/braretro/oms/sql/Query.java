/*
 * Abstract base that holds a statement's keyword code, target fields, nested filters and options,
 * and leaves each subclass to render them as SQL in toString(boolean). Subclasses call chkDeps
 * before rendering and whereToString to add the WHERE clause. setDbType pushes the database type
 * down into every filter, target field and option, which Field uses when writing names. Set it
 * before rendering, since names are not quoted otherwise.
 */
package com.braretro.oms.sql;

import com.braretro.oms.olapi.beans.XMLBean;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public abstract class Query extends XMLBean
{
	public static final String	PARAM_PLACEHOLDER	= "?";
	int							keyword;
	String						dbType;
	Field[]						target;
	/**
	 * The outer level is joined by AND, each middle group by OR, and each inner group by AND. Null
	 * entries at any level are skipped.
	 */
	Filter[][][]				filters;
	Option[]					options;

	public Query()
	{
	}

	/**
	 * The 2D filters become the single outer group, so they form one OR of AND groups.
	 */
	public Query(int keyword, Field target[], Filter filters[][],
			Option options[])
	{
		this(keyword, target, new Filter[][][]{filters}, options);
	}

	public Query(int keyword, Field target[], Filter filters[][][],
			Option options[])
	{
		this.keyword = keyword;
		this.target = target;
		this.filters = filters;
		this.options = options;
	}

	/**
	 * The XML is decoded into a whole Query whose fields are then copied. dbType is not copied, so
	 * setDbType has to be called again.
	 */
	public Query(String xml)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
		XMLDecoder d = new XMLDecoder(bais);

		Query q = (Query) d.readObject();

		this.keyword = q.keyword;
		this.target = q.target;
		this.filters = q.filters;
		this.options = q.options;
	}

	/**
	 * Throws on an unset keyword and checks every non-null filter in turn. The first incomplete
	 * filter ends the check with its QueryException.
	 */
	public boolean chkDeps() throws QueryException
	{
		boolean ret = true;
		if (keyword == Keyword.NULL)
			throw new QueryException(QueryException.KEYWORD_NULL);
		if (filters == null)
			return true;
		for (int i = 0; i < filters.length; i++)
		{
			if (filters[i] == null)
				continue;
			for (int j = 0; j < filters[i].length; j++)
			{
				if (filters[i][j] == null)
					continue;
				for (int k = 0; k < filters[i][j].length; k++)
				{
					if (filters[i][j][k] == null)
						continue;
					ret = ret && filters[i][j][k].chkDeps();
				}
			}
		}

		return ret;
	}

	public Query[] getChilds()
	{
		return null;
	}

	public Query[] getChildsDeep()
	{
		return null;
	}

	public Filter[][][] getFilters()
	{
		return filters;
	}

	public int getKeyword()
	{
		return keyword;
	}

	public Option[] getOptions()
	{
		return options;
	}

	public Field[] getTarget()
	{
		return target;
	}

	/**
	 * Lists the distinct table names of the targets in first-seen order.
	 */
	public Vector getTargetTables()
	{
		Vector targetTables = new Vector();
		for (int i = 0; i < target.length; i++)
			if (!targetTables.contains(target[i].getTable()))
				targetTables.addElement(target[i].getTable());
		return targetTables;
	}

	/**
	 * Writes distinct table names, a space before the first and a comma before each later one.
	 * Targets on tables A, A, B give " A,B", ready to follow "FROM".
	 */
	public String getTargetTablesText()
	{
		Vector targetTables = new Vector();
		String ret = "";
		for (int i = 0; i < target.length; i++)
			if (!targetTables.contains(target[i].getTable()))
			{
				targetTables.addElement(target[i].getTable());
				if (i > 0)
					ret += ",";
				else
					ret += " ";
				ret += target[i].getTable();
			}
		return ret;
	}

	public void setFilters(Filter newFilters[][][])
	{
		this.filters = newFilters;
	}

	/**
	 * Wraps the array as the only outer group.
	 */
	public void setFilters(Filter newFilters[][])
	{
		filters = new Filter[][][]{newFilters};
	}

	public void setFilters(Filter newFilters[])
	{
		setFilters(new Filter[][]{newFilters});
	}

	public void setFilter(Filter f)
	{
		setFilters(new Filter[]{f});
	}

	public void setFilter(Field f, int op)
	{
		setFilter(new Filter(f, op));
	}

	public void setKeyword(int newKeyword)
	{
		keyword = newKeyword;
	}

	public void setOptions(Option newOptions[])
	{
		this.options = newOptions;
	}

	public void setTarget(Field newTarget[])
	{
		this.target = newTarget;
	}

	public void setTarget(Field newTarget)
	{
		target = new Field[]{newTarget};
	}

	public String toString()
	{
		return toString(false);
	}

	/**
	 * This function converts the SQL Query object into SQL text.
	 * @param loadProperties  This flag distinquish between prepared sql statement
	 * usage or regular sql executing. If <b>true</b> in the sql text would be
	 * instected "?" symbols as values placeholders of the statements. Otherwise
	 * fields values would be used.
	 * @return String - this is the SQL text
	 */
	abstract public String toString(boolean loadProperties);

	/**
	 * Returns an empty string when there are no filters or all are null, so callers can always
	 * append the result.
	 */
	public String whereToString(boolean parametrized)
	{
		StringBuilder ret = new StringBuilder();
		boolean anyfilter = false;
		if (filters != null && filters.length > 0)
		{
			// The three operators match the three array levels, from outermost to innermost.
			String ret2 = filter2string(filters, parametrized, new String[]
					{
					"AND", "OR", "AND"
					}												);
			if (ret2 != null && ret2.length() > 0)
			{
				ret.append(" WHERE \n");
				ret.append(ret2);
				anyfilter = true;
			}
		}
		return anyfilter ? ret.toString() : "";
	}

	/**
	 * Each call handles one level and passes the remaining operators down. When one operator is
	 * left, the elements are Filters, not arrays.
	 */
	private String filter2string(Object[] filts, boolean parametrized,
			String[] booleanOp)
	{
		int level = booleanOp.length;
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < filts.length; i++)
		{
			if (filts[i] != null)
			{
				if (ret.length() > 0)
					ret.append(" " + booleanOp[0] + " ");
				// For filters {{{a,b},{c}}}, the inner groups give " ( a AND b ) " and " ( c ) ".
				// These are joined by OR, and each enclosing level adds another pair of
				// parentheses.
				if (level == 1)
					ret.append(((Filter) filts[i]).toString(parametrized));
				else
				{
					String ret2 = filter2string(
                            (Object[]) filts[i],
                            parametrized,
                            Arrays.copyOfRange(booleanOp, 1, level));
					ret.append(ret2);
				}
			}
		}
		// Only non-empty levels get parentheses, so an all-null group adds nothing and causes no
		// extra operator.
		if (ret.length() > 0)
		{
			ret.insert(0, " ( ");
			ret.append(" ) ");
		}
		return ret.toString();
	}

	public String getDbType()
	{
		return dbType;
	}

	/**
	 * Missing filters or targets are skipped. A null filter entry is only reported on standard
	 * output.
	 */
	public void propagateDbType()
	{
		if (filters != null)
		{
			for (int i = 0; i < filters.length; i++)
			{
				if (filters[i] != null)
				{
					for (int j = 0; j < filters[i].length; j++)
					{
						if (filters[i][j] != null)
						{
							for (int k = 0; k < filters[i][j].length; k++)
							{
								if (filters[i][j][k] == null)
									System.out.println("ERROR: Filter[" + i
											+ "][" + j + "][" + k + "] is NULL");
								else
									filters[i][j][k].setDbType(dbType);
							}
						}
					}
				}
			}
		}
		if (target != null)
			for (int i = 0; i < target.length; i++)
				if (target[i] != null)
					target[i].setDbType(dbType);
		if (options != null)
		{
			for (int i = 0; i < options.length; i++)
				options[i].setDbType(dbType);
		}
	}

	/**
	 * sets dbType attribute
	 * @param dbType
	 */
	public void setDbType(String dbType)
	{
		this.dbType = dbType;
		propagateDbType();
	}

	public static Timestamp getTimestamp()
	{
		Date date = new Date();
		return new Timestamp(date.getTime());
	}

	public static Time getTime()
	{
		Date date = new Date();
		return new Time(date.getTime());
	}

	/**
	 * Wrapped in single quotes so it can be placed directly in SQL text as a time literal.
	 */
	public static String getTimeStr()
	{
		return "'" + getTime() + "'";
	}

}
