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

/** The web UI in Jetty, with the EJBs in OpenEJB: login, desktop, select, new, open and save. */
public class OmwebTest {
	static Server server;
	static String base;
	static Connection db;

	@BeforeClass
	public static void start() throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/oms", "admin", "admin");
		// web menus (client_type bit 2) Select and New, unless the seed has them
		for (String menu : new String[] { "Select", "New" })
			exec("insert into oms_gui_control (id, name, type, ord, client_type) select coalesce(max(id), 0) + 1, ?, 'MENU', 1, 3 from oms_gui_control"
					+ " having 0 = (select count(*) from oms_gui_control where name = ? and type = 'MENU' and client_type & 2)", menu, menu);
		server = WebServer.start(0, "src/main/webapp", new HashMap<String, String>());
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		exec("delete from t_customer where email = ?", "web@example.com");
		server.stop();
		db.close();
	}

	static int exec(String sql, Object... args) throws SQLException {
		PreparedStatement p = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			p.setObject(i + 1, args[i]);
		return p.executeUpdate();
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
		assertTrue(get("validate.do?user=admin&pass=wrong").contains("User name or Password do not match"));
		String page = get("validate.do?user=admin&pass=admin");
		assertTrue(page, page.contains("<ul id=\"menus\">"));
		String desktop = get("module.evt?event=module&item=" + URLEncoder.encode("[All Objects]", "UTF-8"));
		assertTrue(desktop, desktop.contains("loadPage(1,'select','t_customer'") && desktop.contains("loadPage(1,'new','t_customer'"));

		String found = get("controller.evt?event=select&classname=t_customer&showResults=true&select_t_customer_filter.name=First+Customer");
		assertTrue(found, found.contains("resultstable") && found.contains("first@example.com"));

		assertTrue(get("controller.evt?event=new&classname=t_customer").contains("new_t_customer_filter.email"));
		String name = "Web " + System.nanoTime();
		assertTrue(get("controller.evt?event=save&hostpage=new&new_t_customer_filter.name=" + name.replace(' ', '+')
				+ "&new_t_customer_filter.email=web@example.com").contains("Record Updated"));
		assertEquals(1, count(name));

		PreparedStatement q = db.prepareStatement("select id from t_customer where name = ?");
		q.setString(1, name);
		ResultSet rs = q.executeQuery();
		rs.next();
		long oid = rs.getLong(1);
		String open = get("controller.evt?event=open&classname=t_customer&oid=" + oid);
		Matcher m = Pattern.compile("filterCount\\((\\d+)\\)").matcher(open);
		assertTrue(open, open.contains(name) && m.find());
		String f = m.group(1) + "open_t_customer_filter.";
		assertTrue(get("controller.evt?event=save&hostpage=open&filtercount=" + m.group(1) + "&oid=" + oid + "&" + f + "name=" + name.replace(' ', '+')
				+ "+edited&" + f + "email=web@example.com").contains("Record Updated"));
		assertEquals(0, count(name));
		assertEquals(1, count(name + " edited"));
	}
}
