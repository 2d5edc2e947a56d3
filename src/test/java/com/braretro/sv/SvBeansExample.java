package com.braretro.sv;

import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.sv.faces.mgdbeans.TableMB;
import com.braretro.sv.faces.mgdbeans.UserMB;

import org.json.simple.JSONObject;

/**
 * Example (not a test): the sv beans of com.braretro.sv.faces.mgdbeans as a REST resource uses
 * them, on the database of data_access.properties (tables of sql/oms_sv.sql). Saves a user
 * (oms_user + t_person + t_pos, read back through the view v_user), finds it by e-mail, loads and
 * deletes it; then saves, loads, changes and deletes a t_customer row through TableMB.
 */
public class SvBeansExample {

	public static void main(String[] args) throws Exception {
		CLGuiomBrowser b = (CLGuiomBrowser) CLGuiomBrowser.getGuiomBrowser();
		b.authenticate("admin", "admin");

		JSONObject o = new JSONObject(); // as a resource receives it
		o.put("username", "jdoe");
		o.put("passwd", UserMB.encryptPassword("secret"));
		o.put("is_system_admin", 0);
		o.put("login_fails", 0);
		o.put("firstname", "John");
		o.put("lastname", "Doe");
		o.put("email", "jdoe@example.com");
		o.put("name", "jdoe");
		o.put("date_of_birth", "24/12/1990");
		UserMB user = new UserMB(b, o);
		user.save();
		System.out.println("saved user " + user.getId());

		for (UserMB u : UserMB.findByEmail(b, "jdoe@example.com"))
			System.out.println("found " + u.getName() + " " + u.getFirstName() + " " + u.getLastName());
		System.out.println(UserMB.countAccountsByEmail(b, "jdoe@example.com") + " account(s)");

		UserMB loaded = new UserMB(b, user.getId());
		System.out.println("loaded " + loaded.getName() + " <" + loaded.getEmail() + ">");
		loaded.delete(false);

		TableMB row = new TableMB(b, "t_customer");
		row.set("name", "Example customer");
		row.save();
		TableMB again = new TableMB(b, "t_customer", row.getId());
		again.set("name", again.getName() + " (changed)");
		again.save();
		System.out.println("row " + again.getId() + ": " + new TableMB(b, "t_customer", row.getId()).getName());
		again.delete(false);
	}
}
