package com.braretro.oms.blapi;

import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.util.cipher.MD5;

import java.sql.Timestamp;
import java.util.Date;

/**
 * This class executes the rules for the User Object when an Object of
 * Class 'User' is saved.
 * This Class does following funtions:
 * 1. creates the database user in MySql, or updates its password if it already exists.
 * 2. Add an entry into the Activity Feed. 
 */

public class Svc_save_oms_user extends BasicSvc {

    ClassVO userClassVO = browser.getClass("oms_user");

    @Override
    public SvcContext exec(SvcContext context) throws ServiceException {

        boolean isNew = false;
        Instance[] focus = (Instance[]) context.get("focus");
        if (focus == null || focus.length == 0) {
            return null;
        }
        for (int i = 0; i < focus.length; i++) {

            Instance aUser = (Instance) context.get("user");
            Instance anUser = focus[i];

            // Initialize the login_fails So it allows the User to log in
            // in case its set to some other integer.
            anUser.setValue("login_fails", 0);

            //Check if it's a new user
            isNew = ((anUser.getValue(0) == null) || (((Long) anUser.getValue(0)).longValue() == 0));  //ID

            logger.debug("Context:" + context);
            Instance anActivity = ActivityHelper.getActivityInstance(browser, aUser, context, anUser);

            // also create a user in mysql
            String pwd = anUser.getValue("passwd").toString();
            String username = anUser.getValue("username").toString();
            // Store the password as an MD5 hash
            // An edit that leaves the password alone sends the stored hash back: keep it.
            boolean unchanged = !isNew && pwd.equals(storedPasswd(anUser));
            String xpwd = unchanged ? pwd : MD5.hash(pwd);

            anUser.setValue("passwd", xpwd);

            try {
                if (!unchanged) {
                    try {
                        String q = "create user '" + escapeSqlLiteral(username) + "' identified by '" + escapeSqlLiteral(pwd) + "'";
                        browser.executeText(q);
                    } catch (Exception e) {
                        //try alternate approach
                        String q = "ALTER USER '" + escapeSqlLiteral(username) + "' IDENTIFIED BY '" + escapeSqlLiteral(pwd) + "'"; // MariaDB 10.4+ has no writable mysql.user
                        try {
                            browser.executeText(q);
                        } catch (Exception e2) {
                            e.printStackTrace();
                            e2.printStackTrace();
                            throw e2;
                        }
                    }
                }
                try {
                    String q = "grant all on " + browser.getDatabaseName() + ".* to '" + escapeSqlLiteral(username) + "'";
                    browser.executeText(q);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }


            } catch (Exception e) {
                if (isNew) //throw exception
                {
                    e.printStackTrace();
                    ServiceException se = new ServiceException("Exception creating database user.");
                    se.initCause(e);
                    throw se;
                }
            }


            //Style: User 'fulanito' <created/modified> by 'menganito'.
            if (isNew) {
                anActivity.setValue("text", "User '" + anUser.getValue("username") + "' created by " + aUser.getValue("username") + ".");
            } else {

                anActivity.setValue("text", "User '" + anUser.getValue("username") + "' modified by " + aUser.getValue("username") + ".");
            }


            anActivity.setValue("last_modified", new Timestamp(new java.util.Date().getTime()));
            anActivity.setValue("username", aUser.getValue("username"));         //created by oms_user
            if ((anUser.getValue(0) == null) || (((Long) anUser.getValue(0)).longValue() == 0)) //Check if it's a new record
            {
                isNew = true;
            }
            try {
                // Save the user, the current user and the activity
                QuerySave qs = new QuerySave();
                qs.addInstance(0, anUser);
                qs.addInstance(1, aUser);
                qs.addInstance(2, anActivity);
                qs.relateInstancesM2O(1, 2, "oms_user.id@t_activity.user_id");  //ID
                //Finally the real saving
                qs.prepareStatements();
                qs.save();
            } catch (Exception e) {
                e.printStackTrace();
                ServiceException se = new ServiceException("Exception saving user.");
                se.initCause(e);
                throw se;
            }

        }
        return (context);
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    /** The passwd stored for this user, or null when there is none. */
    private String storedPasswd(Instance anUser) {
        try {
            Object p = browser.getInstance("oms_user", ((Long) anUser.getValue(0)).longValue()).getValue("passwd");
            return p == null ? null : p.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
