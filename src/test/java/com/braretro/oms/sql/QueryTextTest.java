/*
 * Builds select, insert, update, delete and alter-table queries and compares their SQL text after
 * collapsing the whitespace. toString(true) writes a ? for each value, as for a prepared
 * statement, while toString(false) and plain toString write the values inline.
 */
package com.braretro.oms.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The SQL that the query classes write, with their filters, as Dbh sends it (parameters) and as logged. */
public class QueryTextTest {

	/**
	 * Turns every run of whitespace into one space, so the comparisons do not depend on line
	 * breaks or indentation.
	 */
	private static String flat(String sql) {
		return sql.replaceAll("\\s+", " ").trim();
	}

	/**
	 * One group holding the single filter id = 5, which the queries write as ( ( ( t_customer.id =
	 * 5 ) ) ).
	 */
	private static Filter[][] idIs5() {
		return new Filter[][] { { new Filter(new Field("t_customer", "id", "5"), Operator.EQUAL) } };
	}

	@Test
	public void selectWithAndFiltersAndInList() {
		SelectQuery q = new SelectQuery(new Field[] { new Field("t_customer", "*") }, new Filter[][] { {
				new Filter(new Field("t_customer", "name", "Ann"), Operator.EQUAL),
				new Filter(new Field("t_customer", "id", new Long[] { 1L, 2L }), Operator.IN) } });
		assertEquals("SELECT t_customer.* FROM t_customer WHERE ( ( ( t_customer.name = ? AND t_customer.id IN ( ? , ? ) ) ) )",
				flat(q.toString(true)));
		// Inline values are written without quotes, as in name = Ann.
		assertEquals("SELECT t_customer.* FROM t_customer WHERE ( ( ( t_customer.name = Ann AND t_customer.id IN ( 1 , 2 ) ) ) )",
				flat(q.toString(false)));
	}

	@Test
	public void insertUpdateDelete() {
		assertEquals("INSERT INTO t_customer ( id,name ) VALUES ( 5,Bob )", flat(new InsertQuery(new Field[] {
				new Field("t_customer", "id", "5"), new Field("t_customer", "name", "Bob") }).toString()));
		assertEquals("UPDATE t_customer SET name=Bo WHERE ( ( ( t_customer.id = 5 ) ) )",
				flat(new UpdateQuery(new Field[] { new Field("t_customer", "name", "Bo") }, idIs5()).toString()));
		assertEquals("DELETE FROM t_customer WHERE ( ( ( t_customer.id = ? ) ) )",
				flat(new DeleteQuery(new Field("t_customer", "*"), idIs5()).toString(true)));
	}

	@Test
	public void filterThatCannotBeWrittenGivesNoStatementWithoutWhere() {
		Filter[][] unwritable = { { new Filter() } };
		// When a filter cannot be written, update gives an empty string instead of an UPDATE
		// without a WHERE, and delete throws IllegalStateException.
		assertEquals("", new UpdateQuery(new Field[] { new Field("t_customer", "name", "Bo") }, unwritable).toString());
		assertThrows(IllegalStateException.class, () -> new DeleteQuery(new Field("t_customer", "*"), unwritable).toString(true));
	}

	@Test
	public void alterTableAddsAndModifiesColumnsAsMariaDbTakesThem() {
		// 12 is java.sql.Types.VARCHAR and 30 the size, written as VARCHAR(30);
		// ALTER_TABLE_ALTER_COLUMN comes out as MODIFY COLUMN.
		assertEquals("ALTER TABLE t_customer ADD COLUMN note VARCHAR(30)",
				flat(new AlterTableQuery("t_customer", "note", null, 12, 30, Keyword.ALTER_TABLE_ADD_COLUMN).toString()));
		assertEquals("ALTER TABLE t_customer MODIFY COLUMN note VARCHAR(60)",
				flat(new AlterTableQuery("t_customer", "note", null, 12, 60, Keyword.ALTER_TABLE_ALTER_COLUMN).toString()));
	}
}
