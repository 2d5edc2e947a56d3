/*
 * Exercises the data API through one shared browser connection, opened and logged in as admin once
 * before any test runs, against a live database. Tests add rows through create, which fills a new
 * instance from alternating name/value arguments and saves it. The RUN suffix keeps names from
 * clashing with rows left by earlier runs. The tests cover login and password change, a table
 * created at run time appearing in the model with its foreign-key relation, filtered queries,
 * lists, descriptions, config items and attachments.
 */
package com.braretro.oms.olapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.cipher.Base64;

/**
 * The data API as the desktop client joins it (CLGuiomBrowser.getGuiomBrowser()), on the MariaDB
 * that bin/create-db.sh loads.
 */
public class TwoTierDataApiTest {

	/**
	 * Shared by every test and set once by connect, so a test that logs in as another user must
	 * log back in as admin before it ends.
	 */
	static CLBrowser b;
	/**
	 * The current time in base 36, a short lowercase string that is appended to names so that each
	 * run writes rows of its own.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@BeforeClass
	public static void connect() throws Exception {
		b = CLGuiomBrowser.getGuiomBrowser();
		// Later tests rely on this session being logged in as admin.
		assertEquals(CLBrowser.AuthState.AUTH_OK, b.authenticate("admin", "admin"));
	}

	/**
	 * nameValues alternates property name and value, so an odd count makes nameValues[k + 1]
	 * throw; for example, create("t_customer", "name", "X") sets name to X and returns the id that
	 * b.create gives the new row.
	 */
	private static long create(String classname, Object... nameValues) throws Exception {
		Instance i = b.newInstance(classname);
		for (int k = 0; k < nameValues.length; k += 2)
			i.setValue((String) nameValues[k], nameValues[k + 1]);
		return b.create(i);
	}

	@Test
	public void loginRightAndWrongPasswordAndPasswordChange() throws Exception {
		assertEquals(CLBrowser.AuthState.AUTH_FAILED, b.authenticate("admin", "wrong"));
		// passwd is stored as the MD5 hash of "old", and the plain "old" is then expected to pass
		// changePassword, so the stored form must match what the browser compares against.
		create("oms_user", "username", "pw" + RUN, "passwd", com.braretro.util.cipher.MD5.hash("old"), "login_fails", 0);
		assertTrue(b.changePassword("pw" + RUN, "old", "new"));
		assertEquals(CLBrowser.AuthState.AUTH_FAILED, b.authenticate("pw" + RUN, "old"));
		assertEquals(CLBrowser.AuthState.AUTH_OK, b.authenticate("pw" + RUN, "new"));
		// Logs the shared browser back in as admin, since the other tests run on it after this
		// one.
		assertEquals(CLBrowser.AuthState.AUTH_OK, b.authenticate("admin", "admin"));
	}

	@Test
	public void newTableBecomesAClassWithRelationAndInstancesCrud() throws Exception {
		// Dropping the table first lets the test run again on a database where an earlier run left
		// it.
		b.executeTextNoReturn("DROP TABLE IF EXISTS t_jobtest");
		b.executeTextNoReturn("CREATE TABLE t_jobtest (id BIGINT PRIMARY KEY, title VARCHAR(40), customer_id BIGINT,"
				+ " FOREIGN KEY (customer_id) REFERENCES t_customer(id)) ENGINE=InnoDB");
		// The model version is raised before the forced refresh so that the new table is loaded as
		// a class.
		b.updateModelVersion();
		b.doRefresh(true);
		ClassVO c = b.getClass("t_jobtest");
		// The property names come back in the table's column order.
		assertEquals(java.util.Arrays.asList("id", "title", "customer_id"), java.util.Arrays.asList(c.getPropertyNames()));
		// The relation name has the form source table.column@destination table.column.
		RelationVO r = b.getRelation("t_jobtest.customer_id@t_customer.id");
		assertNotNull(r);
		try { // the refresh leaves foreign keys checked
			// -1 is expected to match no t_customer id, so the insert has to fail on the foreign
			// key.
			create("t_jobtest", "title", "no customer", "customer_id", -1L);
			fail("saved a row whose customer does not exist");
		} catch (Exception expected) {
		}

		long customer = create("t_customer", "name", "Relcust");
		long id = create("t_jobtest", "title", "first", "customer_id", customer);
		Instance read = b.getInstance("t_jobtest", id);
		assertEquals("first", read.getValue("title"));
		// Follows the relation by hand: the job's source field holds the customer id, which is
		// then looked up in the destination class.
		assertEquals("Relcust", b.getInstance(r.getDestClassName(), (Long) read.getValue(r.getSrcField())).getValue("name"));

		read.setValue("title", "second");
		// update returns the number of rows changed, here 1.
		assertEquals(1, b.update(read));
		assertEquals("second", b.getInstance("t_jobtest", id).getValue("title"));
		// unrelating the many-to-one relation clears the foreign key
		QuerySave qs = new QuerySave(b);
		qs.addInstance(0, read);
		qs.addInstanceRO(1, b.getInstance("t_customer", customer));
		qs.unrelateInstances(0, 1, r.getName());
		qs.save();
		assertNull(b.getInstance("t_jobtest", id).getValue("customer_id"));
		assertEquals(1, b.delete(read));
		// After the delete, getInstance returns null for the old id.
		assertNull(b.getInstance("t_jobtest", id));
	}

	@Test
	public void queryWithFiltersReturnsTheMatchingRows() throws Exception {
		create("t_customer", "name", "Filter A" + RUN, "email", "a@x" + RUN);
		create("t_customer", "name", "Filter B" + RUN, "email", "b@x" + RUN);
		// "*" selects every column of t_customer.
		SelectQuery q = new SelectQuery(new Field[] { new Field("t_customer", "*") });
		// In LIKE the underscore matches any one character, so "Filter _" plus RUN matches both
		// Filter A and Filter B of this run.
		q.setFilter(new Field("t_customer", "name", "Filter _" + RUN), Operator.LIKE);
		DataInstanceSet is = b.executeQuery(q, false);
		assertEquals(2, is.getInstanceCount());
		// Only Filter B has this email, so one row matches whether this filter replaces the LIKE
		// filter or is added to it.
		q.setFilter(new Field("t_customer", "email", "b@x" + RUN), Operator.EQUAL);
		assertEquals("Filter B" + RUN, b.executeQuery(q, false).getInstance(0).getValue("name"));
	}

	@Test
	public void listDescriptionsConfigItemAndAttachment() throws Exception {
		long list = create("oms_list", "name", "jobcolors" + RUN, "type", 0);
		// The ord values 0 and 1 are expected to set the order of the elements, which puts red
		// first.
		create("oms_list_elm", "list_id", list, "name", "red", "value", "R", "ord", 0);
		create("oms_list_elm", "list_id", list, "name", "blue", "value", "B", "ord", 1);
		// The refresh loads the new list and its elements into the model, so that getListByName
		// can find them.
		b.updateModelVersion();
		b.doRefresh(true);
		ListElmVO[] elms = b.getListByName("jobcolors" + RUN).getListElementVOs();
		assertEquals(2, elms.length);
		assertEquals("red", elms[0].getName());

		// One description id is shared by the English and the Spanish row, and
		// getDescriptionVOFromDB picks the row by language.
		long descId = b.createDescriptionId();
		b.createDescriptionVO("en", descId, "TABLE", "t_jobdesc", "Customer", "Customer", "");
		b.createDescriptionVO("es", descId, "TABLE", "t_jobdesc", "Cliente", "Cliente", "");
		assertEquals("Customer", b.getDescriptionVOFromDB(descId, "en").getShortDesc());
		assertEquals("Cliente", b.getDescriptionVOFromDB(descId, "es").getShortDesc());

		create("oms_config", "config_set", "JOBTEST" + RUN, "config_item", "Colour", "value", "green");
		assertEquals("green", b.getConfigItemValue("JOBTEST" + RUN, "Colour"));

		Instance customer = b.getInstance("t_customer", create("t_customer", "name", "With file"));
		byte[] content = "attached bytes".getBytes();
		// The content is passed Base64-encoded together with the class and the instance it belongs
		// to; the attachment row is expected to hold the decoded bytes, with focus_id set to the
		// instance id.
		b.saveFile("note.txt", Base64.encodeBytes(content), b.getClass("t_customer"), customer);
		InstanceSet att = b.getInstanceSet("oms_attachment", "focus_id", String.valueOf(customer.getId()));
		assertEquals("note.txt", att.getInstance(0).getValue("name"));
		assertArrayEquals(content, (byte[]) att.getInstance(0).getValue("data"));
	}
}
