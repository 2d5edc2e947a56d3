/*
 * Renders SELECT queries as SQL text: the fields, the FROM list, the WHERE part from Query, any
 * options and an optional row limit; any other keyword yields the empty string.
 */
package com.braretro.oms.sql;

public class SelectQuery extends Query
{
	/**
	 * Null unless setLimitRows was called; then its text is appended after the options.
	 */
	LimitRows limitRows;

	public SelectQuery()
	{
		keyword = Keyword.SELECT;
	}

	public SelectQuery(Field target[])
	{
		// With no filters given, one group holding an empty filter array is passed instead of
		// null.
		super( Keyword.SELECT, target, new Filter[][][]{ { new Filter[0]}}, null);
	}

	public SelectQuery(Field target[], Filter filters[][])
	{
		super( Keyword.SELECT, target, filters, null);
	}

	public SelectQuery(Field target[], Filter filters[][][])
	{
		super( Keyword.SELECT, target, filters, null);
	}

	public SelectQuery(Field target[], Filter filters[][][], Option options[])
	{
		super( Keyword.SELECT, target, filters, options);
	}

	public SelectQuery(Field target[], Filter filters[][], Option options[])
	{
		super( Keyword.SELECT, target, filters, options);
	}


	/**
	 * Returns at most rowCount rows.
	 */
	public void setLimitRows(int rowCount)
	{
		limitRows = new LimitRows(rowCount);
	}

	public String toString(boolean withProperties)
	{
		String ret = "";
		try
		{
		 chkDeps();
		}
	 catch(QueryException qe)
		{
		 //just skip constraits checks
		 qe.printStackTrace();
		}
  
		switch (keyword)
		{
			case Keyword.SELECT:
				try
				{
					ret = "\n" + Keyword.toString(keyword) + " ";
					// Fields are joined by commas with none leading: fields a and b give "a,b".
					for (int i = 0; i < target.length; i++)
					{
						ret += (i == 0 ? "" : ",");
						ret += target[i].toString();
					}
					ret += "\nFROM ";
					ret += getTargetTablesText();
					ret += whereToString(withProperties);
					if (options != null && options.length > 0)
					{
						for (int i = 0; i < options.length; i++)
						ret += options[i].toString() + " ";
					}
					// LIMIT comes last, after ORDER BY
					if (limitRows != null)
						ret += limitRows.toString();
				}
				catch (Exception e)
				{
				 // A rendering failure is rethrown unchecked, whereas UpdateQuery returns the
				 // empty string.
				 throw new RuntimeException(e);
				}
				break;
			default:
				(new QueryException(QueryException.KEYWORD_WRONG)).
				printStackTrace();
		}
		return ret;
	}

}
