/*
 * Saves oms_user records from the context's focus and keeps a matching database account in step
 * with each one. For each user it resets login failures, and hashes the password with MD5 unless
 * the submitted value equals the stored hash. A changed password creates or updates the database
 * account and grants it rights on the current database. It then saves the user together with an
 * activity entry linked to the acting user.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.util.cipher.MD5;

import java.sql.Timestamp;
import java.util.Date;

public class Svc_save_oms_user extends BasicSvc {
	ClassVO	userClassVO	= browser.getClass("oms_user");
	public SvcContext exec(SvcContext context) throws ServiceException {
        boolean isNew = false;
    	Instance[] focus = (Instance[]) (Instance[]) context.get("focus");
		// An empty or missing focus returns null rather than the context.
		if (focus == null || focus.length == 0)
			return null;
		for (int i = 0; i < focus.length; i++) {
            // The acting user comes from the context under "user"; it names the actor in the
            // activity text and is saved alongside.
            Instance aUser = (Instance) context.get("user");
            Instance anUser = focus[i];
            // Every save clears the failed-login counter, even when nothing else changed.
            anUser.setValue("login_fails", 0);
            // A record counts as new when its key (value 0) is null or 0.
            isNew = anUser.getValue(0)==null || ((Long) anUser.getValue(0)).longValue()==0;
            logger.debug("Context:"+context);
            Instance anActivity = ActivityHelper.getActivityInstance(browser, aUser, context, anUser);
            // A missing passwd or username makes toString throw NullPointerException before
            // anything is written.
            String pwd = anUser.getValue("passwd").toString();
            String username = anUser.getValue("username").toString();
            // An edit that leaves the password alone sends the stored hash back: keep it.
            boolean unchanged = !isNew && pwd.equals(storedPasswd(anUser));
            // For example, an edit that sends back the stored hash keeps it as is, while a new
            // plain password is replaced by its hash. New users are always hashed.
            String xpwd = unchanged ? pwd : MD5.hash(pwd);
            anUser.setValue("passwd", xpwd);
            /*
			 * Adds a new user in the mysql configuration area
			 */
			if (!unchanged) try {
				String q;
				try {
					// The account is created first; if that statement fails, for example because
					// the account exists, the catch rewrites its password in mysql.user instead.
					q = "create user '" + quoteLiteral(username) + "' identified by '" + quoteLiteral(pwd) + "'";
					browser.executeText(q);
				} catch (Exception e) {
				q = "UPDATE mysql.user SET Password=PASSWORD('" + quoteLiteral(pwd) + "') WHERE User='"+quoteLiteral(username)+"'";
					try {	
						browser.executeText(q);
					} catch (Exception e2) {
						// Both failures are printed and the second is rethrown to the outer catch.
						e.printStackTrace();
						e2.printStackTrace();
						throw e2;
					}
				}
				try {
					// Rights cover only the database the browser is connected to, as "<db>.*".
					q = "grant all on " + browser.getDatabaseName()
					+ ".* to '" + quoteLiteral(username) + "'";
					browser.executeText(q);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

			} catch (Exception e) {
				// Account errors stop the save only for new users; for an edited user they are
				// dropped and the record is still saved.
				if (isNew) {
					e.printStackTrace();
					ServiceException se = new ServiceException(
							"Exception creating database user.");
					se.initCause(e);
					throw se;
				}
			}
            /*
             * Now, save the activity entry
             */
            if (isNew) {
				// For example, "User 'bob' created by admin." or "... modified by admin.".
				anActivity.setValue("text", "User '" + anUser.getValue("username") + "' created by "
						+ aUser.getValue("username") + ".");
			} else {
				anActivity.setValue("text", "User '" + anUser.getValue("username") + "' modified by "
						+ aUser.getValue("username") + ".");
			}
            anActivity.setValue("last_modified", new Timestamp((new Date()).getTime()));
            anActivity.setValue("username", aUser.getValue("username"));
            if (anUser.getValue(0)==null || ((Long) anUser.getValue(0)).longValue()==0)
                isNew = true;
            try {
                QuerySave qs = new QuerySave();
                qs.addInstance(0, anUser);
                // Slot 1 holds the acting user, and the relation below fills the activity's
                // user_id from that user's id.
                qs.addInstance(1, aUser);
                qs.addInstance(2, anActivity);
                qs.relateInstancesM2O(1, 2, "oms_user.id@t_activity.user_id");
                qs.prepareStatements();
                qs.save();
            } catch (Exception e) {
                e.printStackTrace();
                ServiceException se = new ServiceException(
                        "Exception saving user.");
                se.initCause(e);
                throw se;
            }
		}
        return context;
	}

	/**
	 * Any lookup failure yields null, so the comparison fails and the submitted value is hashed.
	 */
	private String storedPasswd(Instance anUser) {
		try {
			Object p = browser.getInstance("oms_user", ((Long) anUser.getValue(0)).longValue()).getValue("passwd");
			return p == null ? null : p.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/* escapes a value for use inside a single-quoted SQL literal */
	private static String quoteLiteral(String value) {
		// Backslashes are doubled first, then each quote gets a backslash, so O'Neil becomes
		// O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
