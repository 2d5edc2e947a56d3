/*
 * Drives the web UI of the running app over HTTP, while reading and writing the database directly
 * over JDBC. One cookie manager keeps the login across requests. Before the server starts, two
 * linked lists are inserted and the model version is raised, so the server loads them. After all
 * tests, the rows the tests created are deleted and the server is stopped. Test rows carry RUN or
 * a nanoTime name so that they can be found and removed.
 */
package com.braretro.omweb;

import static org.junit.Assert.*;

import com.braretro.oms.servlet.WebServer;

import java.io.InputStream;
import java.net.*;
import java.sql.*;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.*;

/** The web UI in Jetty, with the EJBs in OpenEJB: login, desktop, select, new, open and save; dependent lists; relate. */
public class OmwebTest {
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	static Server server;
	static String base;
	static Connection db;

	@BeforeClass
	public static void start() throws Exception {
		// A direct JDBC connection used next to the web UI, to set up data and check what the UI
		// saved.
		db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
		// a list whose element ES has the child list of MAD, in the model the server loads
		long country = id("oms_list"), city = id("oms_list");
		exec("insert into oms_list (id, name, type) values (?, ?, 0), (?, ?, 0)", country, "country" + RUN, city, "city" + RUN);
		// Spain is a level-1 element whose child_list is the city list; Madrid is a level-2
		// element with child_list 0.
		exec("insert into oms_list_elm (id, list_id, name, value, level, ord, child_list) values (?, ?, 'Spain', 'ES', 1, 0, ?), (?, ?, 'Madrid', 'MAD', 2, 0, 0)",
				id("oms_list_elm"), country, city, id("oms_list_elm"), city);
		// Raising the version before the server starts makes it load a model that includes the new
		// lists.
		exec("update oms_sch_model set version = version + 1");
		server = WebServer.start(0, "src/main/webapp", new HashMap<String, String>());
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		// Every later URL connection shares this cookie store, so one login per test keeps the
		// session for the requests after it.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		exec("delete from t_customer where email = ?", "web@example.com");
		exec("delete from t_financial_detail where product = ?", RUN);
		// The multi-table delete removes the link row and the note it points to together.
		exec("delete m, n from mtm_case_notes m join t_notes n on n.oid = m.notes_id where n.text = ?", "Note " + RUN);
		exec("delete from t_case where title = ?", "Case " + RUN);
		server.stop();
		db.close();
	}

	/**
	 * Binds the arguments in order to the ? marks, which JDBC counts from 1, and returns the
	 * number of rows changed.
	 */
	static int exec(String sql, Object... args) throws SQLException {
		PreparedStatement p = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			p.setObject(i + 1, args[i]);
		return p.executeUpdate();
	}

	/** the next id of the table, from the sequence the program takes ids from */
	static long id(String table) throws SQLException {
		// last_insert_id(expr) keeps the new value for this connection, so the select below reads
		// the id just taken; if no sequence row matches the table, last_insert_id() keeps its
		// previous value.
		exec("update oms_seq set obj_last_id = last_insert_id(obj_last_id + 1) where obj_type = 'TABLE' and obj_name = ?", table);
		ResultSet rs = db.createStatement().executeQuery("select last_insert_id()");
		rs.next();
		return rs.getLong(1);
	}

	static long count(String name) throws SQLException {
		PreparedStatement p = db.prepareStatement("select count(*) from t_customer where name = ?");
		p.setString(1, name);
		ResultSet rs = p.executeQuery();
		rs.next();
		return rs.getLong(1);
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL(base + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void webUi() throws Exception {
		// A wrong password returns the login error text in the page.
		assertTrue(get("validate.do?user=admin&pass=wrong").contains("User name or Password do not match"));
		String page = get("validate.do?user=admin&pass=admin");
		assertTrue(page, page.contains("<ul id=\"menus\">"));
		// The item name is URL-encoded because it holds brackets and a space.
		String desktop = get("module.evt?event=module&item=" + URLEncoder.encode("[All Objects]", "UTF-8"));
		assertTrue(desktop, desktop.contains("loadPage(1,'select','t_customer'") && desktop.contains("loadPage(1,'new','t_customer'"));
		assertTrue(desktop, desktop.contains("closeAllWindow()") && desktop.contains("login.do") && desktop.contains("aboutfunc('admin')"));

		// Filter fields are named select_<class>_filter.<property>, and + stands for a space.
		String found = get("controller.evt?event=select&classname=t_customer&showResults=true&select_t_customer_filter.name=First+Customer");
		assertTrue(found, found.contains("resultstable") && found.contains("first@example.com"));

		assertTrue(get("controller.evt?event=new&classname=t_customer").contains("new_t_customer_filter.email"));
		String name = "Web " + System.nanoTime();
		// A save from the new page sends its fields with the prefix new_t_customer_filter.
		assertTrue(get("controller.evt?event=save&hostpage=new&new_t_customer_filter.name=" + name.replace(' ', '+')
				+ "&new_t_customer_filter.email=web@example.com").contains("Record Updated"));
		assertEquals(1, count(name));

		PreparedStatement q = db.prepareStatement("select id from t_customer where name = ?");
		q.setString(1, name);
		ResultSet rs = q.executeQuery();
		rs.next();
		long oid = rs.getLong(1);
		String open = get("controller.evt?event=open&classname=t_customer&oid=" + oid);
		// The open page's filterCount(n) gives the number that prefixes the open form's field
		// names; the save must send it as filtercount and at the front of each field, for example
		// 3open_t_customer_filter.name when n is 3.
		Matcher m = Pattern.compile("filterCount\\((\\d+)\\)").matcher(open);
		assertTrue(open, open.contains(name) && m.find());
		String f = m.group(1) + "open_t_customer_filter.";
		assertTrue(get("controller.evt?event=save&hostpage=open&filtercount=" + m.group(1) + "&oid=" + oid + "&" + f + "name=" + name.replace(' ', '+')
				+ "+edited&" + f + "email=web@example.com").contains("Record Updated"));
		// The old name is gone and the edited name is there, so the save updated the row instead
		// of adding one.
		assertEquals(0, count(name));
		assertEquals(1, count(name + " edited"));

		// an empty number field of a FLOAT column is stored as no value
		get("controller.evt?event=new&classname=t_financial_detail");
		assertTrue(get("controller.evt?event=save&hostpage=new&new_t_financial_detail_filter.product=" + RUN
				+ "&new_t_financial_detail_filter.sales_unit_price=12.5&new_t_financial_detail_filter.product_density=").contains("Record Updated"));
		q = db.prepareStatement("select sales_unit_price, product_density from t_financial_detail where product = ?");
		q.setString(1, RUN);
		ResultSet fd = q.executeQuery();
		// The empty product_density must read back as null, not 0.
		assertTrue(fd.next() && fd.getFloat(1) == 12.5f && fd.getObject(2) == null);
	}

	/** setUpList: the options of the dependent list for the element chosen in its level-1 list */
	@Test
	public void dependentList() throws Exception {
		get("validate.do?user=admin&pass=admin");
		// ES picks Spain, whose child list gives the one option Madrid; FR is not in the list, so
		// the answer is empty.
		String options = get("controller.evt?loadID=0&event=sublist&list=country" + RUN + "&value=ES");
		assertEquals("<option value=\"MAD\">Madrid</option>", options.trim());
		assertEquals("", get("controller.evt?loadID=0&event=sublist&list=country" + RUN + "&value=FR").trim());
	}

	/** relateRecord opens the new form of the relation, whose Save&Relate saves a note related to the opened case */
	@Test
	public void relate() throws Exception {
		get("validate.do?user=admin&pass=admin");
		// the fields that may stay empty: title (NULL), not escalation_level (NOT NULL)
		String newCase = get("controller.evt?event=new&classname=t_case");
		// (?s) lets . match line breaks so the whole page is searched, and nullable has to come
		// before name within the same tag.
		assertTrue(newCase, newCase.matches("(?s).*nullable=\"true\"[^>]*name=\"new_t_case_filter.title\".*")
				&& newCase.matches("(?s).*nullable=\"false\"[^>]*name=\"new_t_case_filter.escalation_level\".*"));
		assertTrue(get("controller.evt?event=save&hostpage=new&new_t_case_filter.title=Case+" + RUN
				+ "&new_t_case_filter.status=1&new_t_case_filter.escalation_level=0").contains("Record Updated"));
		PreparedStatement q = db.prepareStatement("select oid from t_case where title = ?");
		q.setString(1, "Case " + RUN);
		ResultSet rs = q.executeQuery();
		rs.next();
		long oid = rs.getLong(1);
		assertTrue(get("controller.evt?event=open&classname=t_case&oid=" + oid).contains("Case " + RUN));

		// relvo names the relation and oid the opened case; the returned form must call
		// loadaddPage to save and relate the note.
		String form = get("controller.evt?loadID=0&event=new&classname=t_notes&oid=" + oid + "&add=true&relvo=case2notes");
		assertTrue(form, form.contains("loadaddPage('save','t_notes','true')"));
		// The note is sent with oid 0, and the count below checks that it ended up linked to the
		// case.
		assertTrue(get("controller.evt?loadID=0&event=save&classname=t_notes&showResults=true&oid=0&hostpage=new&add=true&new_t_notes_filter.text=Note+" + RUN)
				.contains("Record Updated"));
		q = db.prepareStatement("select count(*) from mtm_case_notes m join t_notes n on n.oid = m.notes_id where m.case_id = ? and n.text = ?");
		q.setLong(1, oid);
		q.setString(2, "Note " + RUN);
		rs = q.executeQuery();
		rs.next();
		assertEquals(1, rs.getLong(1));
	}
}
