/*
 * Renders UPDATE statements: the first target field's table, a SET list and the WHERE part from
 * Query. The constructors set keyword to 3, and toString renders only when it equals
 * Keyword.UPDATE, otherwise returning the empty string.
 */
package com.braretro.oms.sql;

public class UpdateQuery extends Query
{
	public UpdateQuery()
	{
		keyword = 3;
	}

	public UpdateQuery( Field target[] )
	{
		this();
		this.target = target;
	}

	public UpdateQuery( Field target[], Filter filters[][] )
	{
		super( 3, target, filters, null );
	}

	public UpdateQuery( Field target[], Filter filters[][][] )
	{
		super( 3, target, filters, null );
	}

	public UpdateQuery( Field target[], Filter filters[][], Option options[] )
	{
		this( target, filters );
		this.options = options;
	}

	public String toString( boolean withProperties )
	{
		String ret = "";
		try
		{
		 chkDeps();

		}
		catch(QueryException qe)
		{
		 qe.printStackTrace();
		}

		switch ( keyword )
		{
			case Keyword.UPDATE:
				try
				{
					if ( target == null || target.length == 0 )
					{
						return "";
					}
					ret = "\n" + Keyword.toString( keyword ) + " ";
					// The table name comes from the first field only, so every target is written
					// against that table.
					ret += target[ 0 ].getTable() + "\n";
					ret += "SET ";

					for ( int i = 0; i < target.length; i++ )
					{
						ret += ( i == 0 ? "" : "," );
						// With withProperties true each value becomes Query.PARAM_PLACEHOLDER;
						// with false, a field status with value 0 gives status=0.
						ret += target[ i ].getName() + "="
								+ ( withProperties ? Query.PARAM_PLACEHOLDER : target[ i ].value );
					}
					ret += whereToString( withProperties );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					ret = "";
				}
				break;
			default:
				(new QueryException(QueryException.KEYWORD_WRONG)).printStackTrace();
		}
		return ret;
	}
}
