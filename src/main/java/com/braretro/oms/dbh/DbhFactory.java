/*
 * Creates database handlers by looking up a class name for a type in the shared package
 * configuration, loading that class through the thread's context class loader, instantiating it
 * and connecting it. The singleton instance exists so that configure runs first and puts the
 * DbhFactory.properties defaults into the package configuration before any lookup. The last
 * handler that connected is kept in a static field.
 */
package com.braretro.oms.dbh;

import com.braretro.modules.AbstractModule;
import com.braretro.modules.ModuleInitializeException;
import com.braretro.modules.PackageManager;
import com.braretro.util.ConfigException;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DbhFactory extends AbstractModule
{
    /**
     * Set only after initialize succeeds, so a failed attempt leaves it null and the next
     * getInstance call tries again.
     */
    private static DbhFactory df;
    /**
     * Replaced only after connect returns without an exception.
     */
    private static DBHandler dbh;
    /**
     * The type is appended with no separator, e.g. type "Oracle" is looked up under
     * "DbhFactory.ClassDbhOracle".
     */
    public static final String PREFIX_KEY_DBH  ="DbhFactory.ClassDbh";
    
    /**
     * Factory method for dbType/dsn/user/password for ODBC/DSN driver
     * @param dbhType Type (DbhFactory.properties)
     * @param dsn ODBC DataSource Name
     * @param user
     * @param password
     * @return DBHandler subclass
     */
    public static DBHandler getDbh(String dbhType, String dsn, String user, String password) throws ConnectionException
    {
       // The DSN goes in as the database, with empty host, port and schema.
       return getDbh(dbhType, "", "", dsn, "", user, password);
    }

    public static DBHandler getDbh(String dbhType, String host, String port, String db, String user, String password)
    {
     try
     {
      // Turns a ConnectionException into a null return, so callers of this overload must check for
      // null.
      return getDbh(dbhType, host, port, db, "", user, password);
     }
     catch(ConnectionException e)
     {
      e.printStackTrace();
      return null;
     }
    }

    // Factory Method pattern:
    /**
     * Factory method for all driver-types.
     * @param dbhType Checks types on DbhFactory.properties.
     * @param host Host (drivers-specific)
     * @param port Port (drivers-specific)
     * @param db Database (drivers-specific)
     * @param schema Schema (drivers-specific)
     * @param user User
     * @param password Password
     * @return DBHandler subclass
     */
    public static DBHandler getDbh(String dbhType, String host, String port, String db, String schema, String user, String password) throws ConnectionException
    {
        Dbh aDbh = null;
        Logger logger = Logger.getLogger("com.braretro.oms.dbh.DbhFactory");
        logger.info(new StringBuilder(" Args: " ).append(dbhType).append(",").
            append(host).append(",").append(port).append(",").append(schema).append(",").
            append(db).append(",").append(user).append(",").
            append("****").toString());
        // Null or empty credentials become "guest" and "anonymous"; the log line above has already
        // recorded the values as passed, with the password masked.
        if(user == null||user.length() == 0)
            {
                user = "guest";
            }
        if(password == null||password.length() == 0)
            {
                password = "anonymous";
            }
        try
            {
                // Makes sure the module's defaults are loaded before the class name is looked up.
                getInstance();
                String key = new StringBuilder(PREFIX_KEY_DBH).append(dbhType).toString();
                String dbhClassName = PackageManager.getInstance().getPackageConfiguration().
                        getConfigProperty(key);
                        logger.debug(new StringBuilder("key/dbhClassName:").append(key).append("/").append(dbhClassName).toString());
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null) logger.error("ClassLoader is null");
                // A missing key or a null class loader also ends in the catch below, so every
                // failure reaches the caller as a ConnectionException.
                Class c = cl.loadClass(dbhClassName);
                if (c == null) logger.error("Class is null");
                // The configured class needs a public no-argument constructor and must be a Dbh;
                // otherwise the exception is wrapped like the rest.
                aDbh = (Dbh)c.newInstance();
                aDbh.connect(host, port, db, schema, user, password);
                dbh = aDbh;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                ConnectionException ce = new ConnectionException(e);
                throw ce;
            }
        return aDbh;
    }
   /**
    * Get valid types based on information specified on DbhFactory.properties.
    * @return Valid types. This types should be used on connect requests.
    */
    public static String[] getDbhTypes() throws ConfigException
    {
        Logger logger = Logger.getLogger("com.braretro.oms.dbh.DbhFactory");
        // Loads the defaults first so the types defined in DbhFactory.properties are listed.
        getInstance();
        Vector v = new Vector();
        Iterator it = PackageManager.getInstance().getPackageConfiguration().
            findPropertyKeys(PREFIX_KEY_DBH);
        while(it.hasNext())
            {
                // Strips the prefix, e.g. key "DbhFactory.ClassDbhOracle" yields "Oracle", the
                // form getDbh accepts as dbhType.
                v.add(((String)it.next()).substring(PREFIX_KEY_DBH.length()));
                logger.debug(new StringBuilder("adding property key:").append(v.lastElement().toString()).toString());
            }
        return(String[])v.toArray(new String[v.size()]);
    }

    /**
     * @throws ModuleInitializeException 
     */
    public void initialize() throws ModuleInitializeException
    {
        try
            {
                configure();
            }
        catch(ConfigException e)
            {
                // Keeps the ConfigException as the cause.
                throw new ModuleInitializeException(e.getLocalizedMessage(), e);
            }
    
    }
    
    /**
     * Singleton.
     */
    public static DbhFactory getInstance()
    {
        //initialize all
        if(df == null)
        {
            try
            {
            DbhFactory instance = new DbhFactory();
            // Runs configure; df is assigned only after this returns.
            instance.initialize();
            df = instance;
            }
            catch(Exception e)
            {
                // The failure is only printed, so this call returns null.
                e.printStackTrace();
            }
        }
        return(df);
    }
    /**
     * Returns the last DBHandler created.
     */
    public static DBHandler getDbh()
  {
    // Null until some getDbh call has connected; failed calls leave the previous handler in place.
    return(dbh);
  }
}
