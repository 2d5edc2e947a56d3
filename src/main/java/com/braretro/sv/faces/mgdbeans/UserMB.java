/*
 * Manages a user seen through the "v_user" view while keeping its three backing records: oms_user
 * in diUser, t_person in diPerson and t_pos in diPos. Every load path fills the view instance and
 * copies matching property names into the three records, where the view's "id" is the user key,
 * "oid" the person key and "pos_oid" the position key. save finds or creates each record, writes
 * the keys back into the view and saves the three together, with the person linked to the user and
 * to the position. delete acts on all three.
 */
package com.braretro.sv.faces.mgdbeans;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.DM;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;
import com.braretro.util.cipher.MD5;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jboss.resteasy.spi.NoLogWebApplicationException;
import org.json.simple.JSONObject;

public class UserMB extends BaseMB {

	public static String S_DATE_FORMAT = "dd/MM/yyyy";

	public static final String CLASSNAME = "v_user";

	ClassVO clsUser;
	ClassVO clsPerson;
	ClassVO clsPos;

	DataInstance diUser;
	DataInstance diPerson;
	DataInstance diPos;

	public UserMB(CLBrowser clbrowser) throws Exception {
		super(clbrowser, CLASSNAME);
		this.clbrowser = clbrowser;
		cls = this.clbrowser.getClass(CLASSNAME);
		clsUser = this.clbrowser.getClass("oms_user");
		clsPerson = this.clbrowser.getClass("t_person");
		clsPos = this.clbrowser.getClass("t_pos");

		diUser = new DataInstance(clsUser);
		diPerson = new DataInstance(clsPerson);
		diPos = new DataInstance(clsPos);

	}

	public UserMB(CLBrowser clbrowser, long oid) throws Exception {
		this(clbrowser);
		load(oid);
	}

	/**
	 * A null id leaves an empty bean, ready to be filled and saved as a new user.
	 */
	public UserMB(CLBrowser clbrowser, Long oid) throws Exception {
		this(clbrowser);
		if (oid != null)
			load(oid);
	}

	/**
	 * Looks the view up by its "name" property through the base load, which hands the hit to the
	 * overridden setInstance.
	 */
	public UserMB(CLBrowser clbrowser, String username) throws Exception {
		this(clbrowser);
		load(username);
	}

	public UserMB(CLBrowser clbrowser, JSONObject obj) throws Exception {
		this(clbrowser);
		load(obj);
	}

	@Override
	public String getName() {
		if (instance != null)
			return (String) instance.getValue("username");
		else
			return null;
	}

	public String getFirstName() {
		if (instance != null)
			return (String) instance.getValue("firstname");
		else
			return null;
	}

	public String getLastName() {
		if (instance != null)
			return (String) instance.getValue("lastname");
		else
			return null;
	}

	@Override
	protected String getClassname() {
		return CLASSNAME;
	}

	public static String encryptPassword(String cleartext) {
		return MD5.hash(cleartext);
	}

	@Override
	public void save() throws QuerySaveException, RemoteException, SQLException, DataException {

		// check if USER exists
		long idUser = 0;
		long idPerson = 0;
		long idPos = 0;

		// Users are matched by username: an existing one keeps its key and is updated, otherwise a
		// new key is created and written into the view's "id".
		Instance dbUser = clbrowser.getInstance("oms_user", "username", (String) diUser.getValue("username"));
		if (dbUser == null) {
			idUser = clbrowser.create(diUser);
			diUser.setId(idUser);
			instance.setValue("id", idUser);
		} else {
			idUser = dbUser.getId();
			diUser.setId(idUser);
			clbrowser.update(diUser);
		}

		// The person is found through its person2user link; if there is none, a new person and a
		// new position are created.
		Instance dbPerson = clbrowser.getInstance("t_person", "person2user", String.valueOf(idUser));
		if (dbPerson == null) {
			idPerson = clbrowser.create(diPerson);
			diPerson.setId(idPerson);

			idPos = clbrowser.create(diPos);
			diPos.setId(idPos);

		} else {
			idPerson = dbPerson.getId();
			diPerson.setId(idPerson);
			clbrowser.update(diPerson);

			// The position key comes from the person's person2pos, which must be a Long. With 0,
			// the position is looked up by a name equal to the username, and it is created if
			// still absent.
			Object o = diPerson.getValue("person2pos");
			idPos = o != null ? (Long) o : 0;

			Instance dbPos = null;
			if (idPos != 0) {
				dbPos = clbrowser.getInstance("t_pos", "oid", String.valueOf(idPos));
			} else {
				dbPos = clbrowser.getInstance("t_pos", "name", (String) diUser.getValue("username"));
				idPos = dbPos == null ? 0 : dbPos.getId();
			}

			if (idPos != 0) {
				// exists
				diPos.setId(idPos);
			} else {
				// create
				idPos = clbrowser.create(diPos);
				diPos.setId(idPos);
			}

		}
		// From here all three records hold keys, so the view receives them and QuerySave saves the
		// three, relating index 2 (person) to 1 (user) and to 3 (position) through the given field
		// paths.
		instance.setValue("id", diUser.getId());
		instance.setValue("oid", diPerson.getId());
		instance.setValue("pos_oid", diPos.getId());

		QuerySave qs = new QuerySave(clbrowser);
		qs.addInstance(1, diUser);
		qs.addInstance(2, diPerson);
		qs.addInstance(3, diPos);

		qs.relateInstancesM2O(2, 1, "t_person.person2user@oms_user.id");
		qs.relateInstancesM2O(2, 3, "t_person.person2pos@t_pos.oid");
		qs.save();

	}

	

	@Override
	public long getId() {
		return instance.getId();
	}

	@Override
	public void load(long oid) throws RemoteException, SQLException, NoLogWebApplicationException, DataException {

		super.load(oid);

		if (instance == null) {
			throw new NoLogWebApplicationException(404);
		} else {
			// Copies each view property whose name the class also has; for the position, the
			// view's "person_oid" fills "oid" first and "pos_oid" then overrides it when present.
			String[] K = clsUser.getPropertyNames();
			for (String k : K) {
				if (instance.hasProperty(k)) {
					Object v = instance.getValue(k);
					diUser.setValue(k, v);
				}
			}
			K = clsPerson.getPropertyNames();
			for (String k : K) {
				if (instance.hasProperty(k)) {
					Object v = instance.getValue(k);
					diPerson.setValue(k, v);
				}
			}
			K = clsPos.getPropertyNames();
			for (String k : K) {
				String k1 = k;
				if (k.equals("oid")) {
					k1 = "person_oid";
				}
				if (instance.hasProperty(k1)) {
					Object v = instance.getValue(k1);
					diPos.setValue(k, v);
				}
			}
			if (instance.hasProperty("pos_oid")) {
				diPos.setValue("oid", instance.getValue("pos_oid"));
			}

		}

	}

	/**
	 * Uses the same mapping as load(long) for a supplied instance, which must not be null;
	 * findByEmail and the base load by name rely on it.
	 */
	@Override
	public void setInstance(Instance instance) {
		this.instance = instance;
		String[] K = clsUser.getPropertyNames();
		for (String k : K) {

			if (this.instance.hasProperty(k)) {
				Object v = this.instance.getValue(k);
				diUser.setValue(k, v);
			}
		}
		K = clsPerson.getPropertyNames();
		for (String k : K) {
			if (this.instance.hasProperty(k)) {
				Object v = this.instance.getValue(k);
				diPerson.setValue(k, v);
			}
		}
		K = clsPos.getPropertyNames();
		for (String k : K) {
			String k1 = k;
			if (k.equals("oid")) {
				k1 = "person_oid";
			}
			if (this.instance.hasProperty(k1)) {
				Object v = this.instance.getValue(k1);
				diPos.setValue(k, v);
			}
		}

		if (this.instance.hasProperty("pos_oid")) {
			diPos.setValue("oid", this.instance.getValue("pos_oid"));
		}
	}

	/**
	 * Checked errors from the base load become RuntimeException. The user record takes only
	 * non-null JSON values, but person and position properties are set even when absent, clearing
	 * them to null; the position "type" is always "user".
	 */
	@Override
	public void load(JSONObject obj) {

		try {
			super.load(obj);
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		String[] K = clsUser.getPropertyNames();
		for (String k : K) {
			Object v = obj.get(k);
			if (v != null) {
				diUser.setValue(k, v);
			}
		}

		K = clsPerson.getPropertyNames();
		for (String k : K) {
			Object v = obj.get(k);
			diPerson.setValue(k, v);
		}
		// The person key comes from "oid" and the position key from "pos_oid", matching the view
		// names that save writes back.
		diPerson.setValue("oid", obj.get("oid"));

		K = clsPos.getPropertyNames();
		for (String k : K) {
			if (k.equals("type")) {
				continue;
			}
			Object v = obj.get(k);
			diPos.setValue(k, v);
		}
		diPos.setValue("type", "user");
		diPos.setValue("oid", obj.get("pos_oid"));

		// A date_of_birth string must follow S_DATE_FORMAT, day/month/year, and a parse failure
		// answers 400; non-string values keep whatever the person loop set.
		Object dobj = obj.get("date_of_birth");
		try {
			if (dobj != null && dobj instanceof String) {
				Date dob = new SimpleDateFormat(S_DATE_FORMAT).parse((String) dobj);

				diPerson.setValue("date_of_birth", dob);
			}

		} catch (Exception e) {
			throw new NoLogWebApplicationException(400);
		}

	}

	/**
	 * Acts on person, position and user in that order. Each is soft-deleted through "status" when
	 * requested and possible, and removed otherwise; the view instance itself is left unchanged.
	 */
	@Override
	public void delete(boolean soft) throws RemoteException, SQLException, DataException {
		Instance[] instances = { diPerson, diPos, diUser };

		for (Instance inst : instances) {
			if (inst != null) {
				if (soft) {
					if (inst.hasProperty("status")) {
						inst.setValue("status", DM.STATUS_DELETED);
						clbrowser.update(inst);
					} else {

						clbrowser.delete(inst);
					}

				} else {
					clbrowser.delete(inst);
				}

			}
		}

	}

	/**
	 * Writes the digest to both the view instance and the user record, so a later save carries it.
	 */
	public void setPassword(String clearpasswd) {
		instance.setValue("passwd", encryptPassword(clearpasswd));
		diUser.setValue("passwd", encryptPassword(clearpasswd));
	}

	/**
	 * Builds one bean per view row with that email through setInstance; a null set yields an empty
	 * array.
	 */
	public static UserMB[] findByEmail(CLGuiomBrowser clbrowser, String email) throws Exception {
		InstanceSet userviews = clbrowser.getInstanceSet("v_user", "email", email);

		if (userviews != null) {
			UserMB[] ret = new UserMB[userviews.getInstanceCount()];
			int i = 0;
			for (Instance userview : userviews.getInstances()) {
				UserMB user = new UserMB(clbrowser);
				user.setInstance(userview);
				ret[i++] = user;
			}
			return ret;
		} else {
			return new UserMB[0];
		}

	}

	public static long countAccountsByEmail(CLGuiomBrowser clbrowser, String email) throws Exception {
		return clbrowser.getInstanceCount("v_user", "email", Operator.EQUAL, email);
	}

	public String getEmail() {

		return (String) diPerson.getValue("email");
	}

	public String getLang() {
		return (String) diUser.getValue("lang");
	}
}
