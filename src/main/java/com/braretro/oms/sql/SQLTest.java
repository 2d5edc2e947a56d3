/*
 * JUnit 3 test that loads the shared package configuration, builds CREATE TABLE, SELECT, INSERT
 * and UPDATE query objects and prints their SQL text. Only q1 to q6 are checked, by a round trip
 * through their XML form; the logged SQL lines are not compared.
 */
package com.braretro.oms.sql;

import com.braretro.modules.PackageManager;
import com.braretro.syslog.Log;
import com.braretro.syslog.SysLogger;
import com.braretro.util.ConfigException;

import java.io.InputStream;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

public class SQLTest extends TestCase
{

	/**
	 * Static, so each setUp overwrites it; testAll logs through its own local SysLogger instead.
	 */
	private static Logger logger;

	private String getProperty(String name) throws ConfigException
	{
		// Reads the PackageManager configuration that configure loads, so configure must run first
		// for values from the resource to appear.
		return PackageManager.getInstance().getPackageConfiguration()
				.getConfigProperty(name);
	}

	private void configure() throws ConfigException
	{
		// Resolved relative to this class's package; a missing file silently leaves the
		// configuration as it was.
		InputStream in = this.getClass().getResourceAsStream(
				"configuration.properties");
		if (in == null) return;
		PackageManager.getInstance().getPackageConfiguration().load(in);
	}

	protected void setUp()
	{
		logger = Logger.getLogger(getClass());
		try
		{
			configure();
		}
		catch (ConfigException e)
		{
			e.printStackTrace();
		}
	}

	public static Test suite()
	{
		return new TestSuite(SQLTest.class);
	}

	public static void testAll()
	{
		SysLogger logger = new Log("Test", 10);
		SQLTest t = new SQLTest();

		try
		{
			// testAll is static, so configure runs on a new instance, loading into the same shared
			// configuration.
			t.configure();
			String prop = t.getProperty("com.braretro.oms.sql.alfa");
			logger.printlog("prop:" + prop, 10);
		}
		catch (ConfigException e)
		{
			e.printStackTrace();
		}

		logger.printlog(
				"CREATE TABLE table1 (id int, name VARCHAR(30), primary key (id))",
				30);

		String columns[] =
		{ "id", "name" };
		// java.sql.Types codes matching the columns by position: 4 is INTEGER, 12 is VARCHAR.
		int[] types =
		{ 4, 12 };
		int[] sizes =
		{ 0, 30 };
		int[] scales =
		{ 0, 32 };
		Query q0 = new CreateTableQuery("table1", columns, types, sizes, scales);
		System.out.println("q0:\n" + q0.toString());

		logger.printlog("Simple Queries", 30);
		logger.printlog("SELECT * FROM table1 SORT BY name", 30);
		// The null casts to Filter[][][] and Field pick one constructor overload each, since a
		// bare null would fit more than one; q3 shows that Filter also takes a SelectQuery there.
		Query q1 = new SelectQuery(new Field[]
		{ new Field("table1", "*") }, (Filter[][][]) null, new Option[]
		{ new Option(new int[]
		{ Keyword.ORDERBY }, new Filter[][]
		{ { new Filter(new Field("table1", "name"), Operator.ASC, (Field) null) } }) });
		System.out.println("q1:\n" + q1.toString());

		logger.printlog("Joined Queries", 30);
		logger
				.printlog(
						"SELECT t1.objid, t2.name FROM table1 t1, table2 t2 WHERE t1.objid=t2.t2t1",
						30);
		Query q2 = new SelectQuery(new Field[]
		{ new Field("table1", "objid"), new Field("table2", "name") },
				new Filter[][]
				{ { new Filter(new Field("table1", "objid"), Operator.EQUAL,
						new Field("table2", "t2t1")) } }, null					);
		System.out.println("q2:\n" + q2.toString());

		logger.printlog("Hierarchical Queries", 30);
		logger
				.printlog(
						"SELECT * FROM table1 t1 where objid IN (SELECT objid FROM table2)",
						30);
		// IN takes a SelectQuery as its right operand, so both the text and the XML must nest the
		// subquery.
		Query q3 = new SelectQuery(new Field[]
		{ new Field("table1", "objid") }, new Filter[][]
		{ { new Filter(new Field("table1", "objid"), Operator.IN,
				new SelectQuery(new Field[]
				{ new Field("table2", "objid") }, (Filter[][][]) null,
						(Option[]) null)) } }, null						);
		System.out.println("q3:\n" + q3.toString());
		System.out.println("q3:\n" + q3.toXML());

		// INSERT
		Query q4 = new InsertQuery(new Field[]
		{ new Field("table1", "objid", "1234") });
		System.out.println("q4:\n" + q4.toString());

		// UPDATE
		// q5 without WHERE condition
		Query q5 = new UpdateQuery(new Field[]
		{ new Field("table1", "status", "0") });
		System.out.println("q5:" + q5.toString());

		Query q6 = new UpdateQuery(new Field[]
		{ new Field("table1", "status", "0") }, new Filter[][]
		{ { new Filter(new Field("table1", "objid", "1234"), 1) } });
		System.out.println("q6:\n" + q6.toString());

		// toXML followed by Query.readObject must give back the same SQL text, so anything the XML
		// form loses shows up as a mismatch.
		assertEquals(q1.toString(), Query.readObject(q1.toXML()).toString());
		assertEquals(q2.toString(), Query.readObject(q2.toXML()).toString());
		assertEquals(q3.toString(), Query.readObject(q3.toXML()).toString());
		assertEquals(q4.toString(), Query.readObject(q4.toXML()).toString());
		assertEquals(q5.toString(), Query.readObject(q5.toXML()).toString());
		assertEquals(q6.toString(), Query.readObject(q6.toXML()).toString());
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}
}
