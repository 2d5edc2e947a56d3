/*
 * Provides the shared base of a CLBrowser: it holds the AppVO schema, read from an XML schema file
 * and refreshed from the database, together with connection settings, and builds its services on
 * operations left abstract here, such as update, create, doRefresh, getApp and saveAppVO, and on
 * executeText and executeQuery. init must run first, because it creates the logger, loads
 * data_access.properties into config, reads the schema file name and creates the shared Venia
 * license reader. Lookups such as getInstance, getInstanceSet, getClass, getProperty and
 * getRelation either run a SelectQuery through executeQuery or search the first data model of the
 * AppVO. Lists come from that data model; lists of runtime SQL type are filled by running their
 * SQL source, and lists fetched by id or name are kept in a weak cache. Login and password methods
 * send MD5 hashes to database functions and treat a result of 1 as success.
 */
package com.braretro.oms.olapi;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.dbh.DbhFactory;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.GenAttr;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListType;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;
import com.braretro.oms.olapi.beans.ViewVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ArgumentTokenizer;
import com.braretro.util.ConfigException;
import com.braretro.util.Configuration;
import com.braretro.util.cipher.Base64;
import com.braretro.util.cipher.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * The CLBrowserBase holds the AppVO and supports basic operations, as reading
 * the model's schema file and loading it in the AppVO.
 */
public abstract class CLBrowserBase implements CLBrowser {
	
	/** The AppVO */
	protected AppVO app;
	
	/**
	 * Package configuration filled by loadPropertyFile; it supplies dbType and olSchemaFile, so
	 * authenticate, changePassword and initApp need init to have run first.
	 */
	PackageConfiguration config;
	
	/**
	 * Path of the XML schema that initApp reads, taken from the olSchemaFile property during init.
	 */
	String schFileName;
	
	/**
	 * Created in init for the runtime subclass; initApp and setupList log through it, so they also
	 * depend on init.
	 */
	Logger logger;
	
		
	/**
	 * Connection settings held only through the setters and getters below; no method shown here
	 * reads them to open a connection, and schema has a setter but no getter in this class.
	 */
	private String server;
	private String port;
	private String databaseName;
	private String schema;
	private String mode;
	private String user;
	private String pass;
	/**
	 * One map serves both list lookups, with Long keys for ids and String keys for names, so the
	 * two kinds of key cannot collide; it is created lazily, and weak keys let the collector drop
	 * an entry once its key object is otherwise unreferenced, after which the list is simply set
	 * up again.
	 */
	private WeakHashMap<Object, ListVO> listVOCache;

        
/**
 * VENIA class, implements the licensing method.
 */    
private static Venia venia;

/**
 * Wraps one VeniaReader and re-runs the signature check on every getter call, so each answer
 * reflects the current date; as a non-static inner class it keeps a reference to the browser that
 * created it.
 */
private final class Venia {
        private final String S_DATE_FORMAT = "dd/MM/yyyy";
        
        /**
         * Two-digit day, two-digit month and four-digit year separated by slashes; used both to
         * parse the expiry token and to format expdate back out, so the two always agree.
         */
        private final DateFormat DATE_FORMAT = new SimpleDateFormat(S_DATE_FORMAT);

        //Public key so we can read the licence internally.
        private final byte[] encKey = new byte[] { /* LICENSE_PUBLIC_KEY_PLACEHOLDER */ };
        
        /**
         * Created once in the Venia constructor and reused by every getter.
         */
        private VeniaReader vr;


        /**
         * Holds the license payload and signature read from Configuration, plus the licensee,
         * type, features and expiry date parsed from a verified payload.
         */
        private class VeniaReader {               
                private String type,  features;
                private Date expdate;
                private String payload;
                private String sig;
                /**
                 * Set to true when the expiry date has passed; verify never sets it back to false,
                 * so once expired a reader stays expired.
                 */
                private boolean expred;
                private String lcnsee;
                /**
                 * Result of the most recent signature check; it keeps its previous value when
                 * verify throws before reaching the check.
                 */
                private boolean authentic;
                
                @Override
                public String toString(){
                        // Uses the same date pattern as parsing, so the text round-trips through
                        // verify's tokenizer order except for the missing licensee.
                        return type + "|" + features + "|" + DATE_FORMAT.format(expdate);
                }
                
                /**
                 * Any failure while reading or verifying is swallowed, leaving the fields at their
                 * defaults (null strings, false flags) so the getters report no features.
                 */
                private VeniaReader(){
                        try {
                                payload = Configuration.licpayload;
                                sig = Configuration.licsign;
                                verify( payload, sig );

                        } catch (Exception ex) {
                        }
                }
                
                /**
                 * Builds a DSA public key from the X.509-encoded encKey bytes, verifies the
                 * payload bytes with SHA1withDSA from the SUN provider against the Base64-decoded
                 * sig field, and only then parses the payload.
                 */
                boolean verify(String payload, String sig) {
                        try {

                                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
                                KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
                                PublicKey publickey = keyFactory.generatePublic(pubKeySpec);

                                Signature signature = Signature.getInstance("SHA1withDSA", "SUN");
                                signature.initVerify(publickey);

                                InputStream is = new ByteArrayInputStream(payload.getBytes());
                                byte[] buffer = new byte[1024];

                                // For a byte array stream, available() returns the bytes still
                                // unread, so the loop feeds the whole payload in chunks; a
                                // 2500-byte payload goes in as 1024, 1024 and 452 bytes.
                                while (is.available() != 0) {
                                        int len = is.read(buffer);
                                        signature.update(buffer, 0, len);
                                }

                                byte[] sigbytes = Base64.decode(this.sig);
                                authentic = signature.verify(sigbytes);

                                if (authentic) {
                                        // The payload is read as four pipe-separated tokens in the
                                        // order licensee, type, features, expiry date; fewer
                                        // tokens throw NoSuchElementException, which the catch
                                        // below swallows.
                                        StringTokenizer st = new StringTokenizer(payload, "|");
                                        lcnsee = (String) st.nextToken();
                                        type = (String) st.nextToken();
                                        features = (String) st.nextToken();
                                        expdate = (Date) DATE_FORMAT.parse((String) st.nextToken());

                                        // On expiry only type and features are blanked; lcnsee and
                                        // expdate stay set, so getLcnsee and getExpreDate still
                                        // report them.
                                        if (expdate.before(new java.util.Date())) {
                                                expred = true;
                                                type = "";
                                                features = "";
                                        }
                                } else {
                                        // A bad signature blanks type and features and clears
                                        // expdate, so getExpreDate then returns null.
                                        type = "";
                                        features = "";
                                        expdate = null;
                                }

                        } catch (Exception ex) {
                        }

                        // Exceptions from key building, decoding or parsing are swallowed above,
                        // so the value returned is whatever authentic held when the failure
                        // occurred.
                        return authentic;
                }
        }

        /**
         * Verifies once at construction; every getter verifies again before answering.
         */
        private Venia() {
                vr = new VeniaReader();
        }

        
        /**
         * Returns the literal "expired" instead of the features once the license has expired; init
         * checks this value for the "guiom" feature.
         */
        private String getFeatures() {
                vr.verify( vr.payload, vr.sig );
                return vr.expred ? "expired" : vr.features;
        }

        /**
         * Same expiry rule as getFeatures: "expired" replaces the license type.
         */
        private String getType() {
                vr.verify( vr.payload, vr.sig );
                return vr.expred ? "expired" : vr.type;
        }

        /**
         * Re-verifies first, so an expiry date passed since the last call is detected here.
         */
        private boolean isExprd() {
                vr.verify( vr.payload, vr.sig );
                return vr.expred;
        }

        /**
         * Null when the signature did not verify; otherwise the expiry date formatted with the
         * day/month/year pattern, even when expired.
         */
        private String getExpreDate() {
                vr.verify( vr.payload, vr.sig );
                if (vr.expdate == null)
                        return null;
                return DATE_FORMAT.format(vr.expdate);
        }

        /**
         * The licensee survives expiry, but after a failed verification it keeps whatever an
         * earlier successful verification set.
         */
        private String getLcnsee() {
                vr.verify( vr.payload, vr.sig );
                return vr.lcnsee;
        }

}

/**
 * venia is static, so the first browser to run init creates the only instance and later browsers
 * reuse it; construction errors are printed and leave venia null.
 */
private void initVenia(){
        try {
                if (venia == null){
                        venia =  new Venia();
                }

        } catch (Exception ex) {
                ex.printStackTrace();
        }

}

/**
 * Escapes a value for use inside a single-quoted SQL literal.
 */
private static String quoteSql(String value, boolean escapeBackslash) {
        // Null passes through as null so callers can concatenate it unchanged.
        if (value == null) {
                return null;
        }
        // Backslash doubling is requested for MySQL, where a backslash escapes inside string
        // literals, but not for Oracle; quotes are then doubled, so O'Br\x becomes O''Br\\x for
        // MySQL and O''Br\x for Oracle.
        String escaped = escapeBackslash ? value.replace("\\", "\\\\") : value;
        return escaped.replace("'", "''");
}

/**
 * Calls the database function oms_login with the escaped username and the MD5 hash of the password
 * and reads the first column of the first row: 1 gives AUTH_OK, any other integer AUTH_FAILED, and
 * no result raises AuthenticationException.
 */
public AuthState authenticate(String user, String pass) throws AuthenticationException, SQLException, RemoteException {
                InstanceSet iLoginState = null;
                String s = "";
                // dbType is matched case-insensitively; the Oracle form selects from DUAL because
                // Oracle requires a FROM clause.
                if( config.getConfigProperty("dbType").equalsIgnoreCase("mysql") )
                    s = "select oms_login('" + quoteSql(user, true) + "','" + MD5.hash( pass ) + "') as state";
                else
                    if( config.getConfigProperty("dbType").equalsIgnoreCase("oracle") )
                    s = "SELECT OMS_LOGIN('" + quoteSql(user, false) + "','" + MD5.hash( pass ) + "') AS STATE FROM DUAL ";
                    
                logger.debug("Logging with: " + user);
                iLoginState = this.executeText(s);
                if (iLoginState != null && iLoginState.getInstance(0) != null) {
                        // Concatenating with "" turns whatever numeric type the driver returns
                        // into text before parsing, so an Integer 1, a Long 1 or the string "1"
                        // all give state 1.
                        int state = Integer.parseInt("" + iLoginState.getInstance(0).getValue(0));
                        if (state == 1) {
                                return AuthState.AUTH_OK;
                        }else{
                                return AuthState.AUTH_FAILED;
                        }
                }                
                throw new AuthenticationException("User not found or server unavailable");
        }

/**
 * Checks that adminuser logs in and is a system administrator, then returns the row of user.
 */
private Instance getUserForAdmin(String adminuser, String adminpass, String user) throws AuthenticationException, SQLException, RemoteException {
        // The admin row is fetched before the password check; is_system_admin is compared through
        // String.valueOf, so Integer 1, Long 1 or "1" pass, while false, 0 or null are rejected.
        Instance admin = getInstance("oms_user", "username", adminuser);
        if (authenticate(adminuser, adminpass) != AuthState.AUTH_OK || admin == null
                        || !"1".equals(String.valueOf(admin.getValue("is_system_admin"))))
                throw new AuthenticationException("Not a system administrator: " + adminuser);
        Instance u = getInstance("oms_user", "username", user);
        if (u == null)
                throw new AuthenticationException("User not found: " + user);
        return u;
}

/**
 * After administrator checks, stores the MD5 hash of the new password and resets login_fails to 0,
 * so the reset also clears any lockout counted there; the old password of the user is not needed.
 */
public void resetUserPassword(String adminuser, String adminpass, String user, String newpass) throws AuthenticationException, SQLException, RemoteException, DataException {
        Instance u = getUserForAdmin(adminuser, adminpass, user);
        u.setValue("passwd", MD5.hash(newpass));
        u.setValue("login_fails", 0);
        update(u);
}

/**
 * Only resets login_fails; returns true when update reports at least one changed row.
 */
public boolean unlockAccount(String adminuser, String adminpass, String user) throws AuthenticationException, SQLException, RemoteException, DataException {
        Instance u = getUserForAdmin(adminuser, adminpass, user);
        u.setValue("login_fails", 0);
        return update(u) > 0;
}

/**
 * Number of rows of classname whose field compares (operator op) with value.
 */
public Long getInstanceCount(String classname, String fieldname, int op, String value) throws SQLException, RemoteException {
        // Selects all columns of the matching rows and counts them in memory, so the cost grows
        // with the number of matches; a null result counts as 0, and op is handed to setFilter
        // unchanged.
        SelectQuery q = new SelectQuery(new Field[] { new Field(classname, "*") });
        q.setFilter(new Field(classname, fieldname, value), op);
        DataInstanceSet is = this.executeQuery(q, false);
        return Long.valueOf(is == null ? 0 : is.getInstanceCount());
}

public void setAutomaticFields(Instance instance) {
        instance.setAutomaticFields();
}
/**
 * The changePassword method changes the password of the given user. The real processing is
 * done at the database backend.
 */
        public boolean changePassword(String user, String pass, String newpass)
		throws AuthenticationException, SQLException, RemoteException {
                // Only MySQL is handled: for any other dbType the state stays null and the method
                // throws AuthenticationException.
                InstanceSet iLoginState = null;
                
                if( config.getConfigProperty("dbType").equalsIgnoreCase("mysql") )
                    iLoginState = executeText("select oms_chgpass('" + quoteSql(user, true) + "','" + MD5.hash(pass) + "','" +
					MD5.hash(newpass) + "') as state");
                else
                    iLoginState = null;
                if (iLoginState != null && iLoginState.getInstance(0) != null) {
                        // Unlike authenticate, the function result is cast directly, so it must
                        // arrive as an Integer; any other type throws ClassCastException.
                        int state = ((Integer)iLoginState.getInstance(0).getValue(0)).intValue();
                        
                        if (state == 1) {
                                return true;
                        }
                        else{
                                return false;
                        }
                }                
                throw new AuthenticationException("User not found or server unavailable");
        }

    public abstract long create(Instance inst) throws SQLException, RemoteException, DataException; 
/**
 * The updateDescriptionVO method, updates the name, description, short description and comments
 * attributes of the description.
 */
public DescriptionVO updateDescriptionVO(DescriptionVO descvo, String domain, String name, String description, String shortDescription, String comments) throws RemoteException {
        // Passes the existing VO and its description id, whereas the create variants pass null and
        // 0; the returned VO replaces the argument for the caller.
        descvo = saveDescriptionVO(descvo,descvo.getDescId(), domain, name, description, shortDescription, comments);
        return descvo;
}
/**
 * The createDescriptionVO method in every parameter variant simply creates a new entry in the description table.
 */
public DescriptionVO createDescriptionVO(String domain, String name) throws RemoteException {
        // The name is copied into description, short description and comments.
        return saveDescriptionVO(null,0, domain, name, name, name, name);
}

public DescriptionVO createDescriptionVO(String domain, String name, String description) throws RemoteException {
        // The description text is reused as short description and comments.
        return saveDescriptionVO(null,0, domain, name, description, description, description);
}

public DescriptionVO createDescriptionVO(String domain, String name, String description, String shortDescription, String comments) throws RemoteException {
        return saveDescriptionVO(null,0, domain, name, description, shortDescription, comments);
}

public DescriptionVO createDescriptionVO(String lang,long descId,String domain, String name, String description, String shortDescription, String comments) throws RemoteException {
        // The language variant uses the eight-argument save and keeps the caller's descId instead
        // of 0.
        return saveDescriptionVO(null,lang,descId,domain, name, description, shortDescription, comments);
}

public void setDescription(com.braretro.oms.olapi.beans.ClassVO c, 
                           com.braretro.oms.olapi.beans.DescriptionVO v) 
  throws RemoteException, SQLException, DataException
{
  // A null description leaves both the database row and the ClassVO untouched.
  if ( v == null ) return;
  Instance di = getInstance("oms_sch_class", "id", c.getId() + "");
  di.setValue("description_id", new Long(v.getDescId()));
  // The in-memory ClassVO is updated alongside the oms_sch_class row so both agree without a
  // schema refresh.
  c.setDescId(v.getDescId());
  this.update(di);
}

public void setDescription(com.braretro.oms.olapi.beans.PropertyVO p, 
                           com.braretro.oms.olapi.beans.DescriptionVO v) 
  throws RemoteException, SQLException, DataException
{
  // A null description leaves both the database row and the PropertyVO untouched.
  if ( v == null ) return;
  Instance di = getInstance("oms_sch_property", "id", p.getId() + "");
  di.setValue("description_id", new Long(v.getDescId()));
  // Updates the PropertyVO alongside the oms_sch_property row so both agree without a refresh.
  p.setDescId(v.getDescId());
  this.update(di);
}

public abstract boolean doRefresh() throws SQLException, RemoteException, QueryTreeException, ConnectionException, DataModelException;

public boolean doRefresh(Boolean b) throws SQLException, RemoteException, QueryTreeException, ConnectionException, DataModelException { 
  // Unboxes the flag, so a null Boolean throws NullPointerException.
  return doRefresh(b.booleanValue());
}
/**
 * The executeQuery method executes custom queries.
 */
public abstract DataInstanceSet executeQuery(String query, SelectQuery q) throws SQLException, RemoteException;

public DataInstanceSet executeQuery(SelectQuery q, Boolean formattedValues) throws SQLException, RemoteException { 
  // Unboxes formattedValues, so a null Boolean throws NullPointerException.
  return executeQuery(q,formattedValues.booleanValue());
}

public abstract void exit();
/**
 * The getApp method returns the app vo.
 */        
    public abstract com.braretro.oms.olapi.beans.AppVO getApp();
/**
 * The getAppOld method returns the vo, and loads it if it needs to.
 */        

public AppVO getAppOld() throws ConnectionException, DataModelException {
        // Loads the schema only when none is held; RemoteException and QueryTreeException are
        // printed and turn the result into null, while ConnectionException and DataModelException
        // propagate to the caller.
        try {
                if ( app == null) {
                        initApp();
                }
        }
        catch (RemoteException ex) {
                ex.printStackTrace();
                app = null;
        }
        catch (QueryTreeException ex) {
                ex.printStackTrace();
                app = null;
        }
        return app;
}
/**
 * The getAuthType method returns the authentication type of the model as was specified in the
 * config table
 */
public String getAuthType() throws RemoteException, SQLException, QueryTreeException {

        // Reads set AUTH, item AuthType; the result is null unless exactly one config row matches.
        return getConfigItemValue("AUTH", "AuthType");
}
/**
 * The getClass method returns the VO of the class specified.
 */
public ClassVO getClass(String classname) {
        // Lazily takes the AppVO from getApp and searches only the first data model; unknown names
        // throw RuntimeException, so callers never receive null from this method.
        if (this.app == null) {
                app = this.getApp();
        }
        ClassVO c = app.getDataModelVOs()[0].getClassVO(classname);
        
        if (c == null) throw new RuntimeException("Class not found:" + classname);
        
        return c;
}
/**
 * The getConfigItems method returns the configuration items specified in the config table.
 */
public InstanceSet getConfigItems(String configSet, String configItem) throws RemoteException, SQLException, QueryTreeException {
        InstanceSet is = null;
        try {
                // Builds a query tree rooted at oms_config, node 0; a null or empty argument adds
                // no filter on that column, so (null, null) returns every config row.
                QueryTree qt = new QueryTree(this);
                qt.setRoot("oms_config");

                if (configSet != null && configSet.length() > 0) {
                        qt.addFilter(0, "config_set", Operator.EQUAL, configSet);
                }
                if (configItem != null && configItem.length() > 0) {
                        qt.addFilter(0, "config_item", Operator.EQUAL, configItem);
                }
                // Statements must be prepared before the instance set of node 0 can be read.
                qt.prepareStatements();
                is = qt.getInstanceSet(0);
        }
        catch (QueryTreeException qte) {
                qte.printStackTrace();
                throw qte;
        }
        return is;
}
/**
 * The getConfigItemValue method returns the config item's value
 */
public String getConfigItemValue(String configSet, String configItem) throws RemoteException, SQLException, QueryTreeException {
        InstanceSet is = this.getConfigItems(configSet, configItem);
        
        // Zero matching rows and duplicate rows both yield null, so a value is returned only for a
        // unique match.
        if (is.getInstanceCount() == 1) {
                return is.getInstance(0).getValue("value").toString();
        }
        return null;
}
/**
 * The getDatabaseName method returns the database's name.
 */
public String getDatabaseName() {
        return databaseName;
}

    public String[] getDBTypes() throws ConfigException{
	return DbhFactory.getDbhTypes();
    }	
    
/**
 * The getDefaultRole method returns the default role for the user.
 */
public RoleVO getDefaultRole() {
	// Role id 0 of the first data model serves as the default role.
	return getApp().getDataModelVOs()[0].getRoleVOById(0);
        
}

public Icon getIcon(String classname) {
        // Reads app directly without loading it, so it needs the schema to have been loaded
        // already.
        return app.getIcon(classname);
}
/**
 * The getInstance method returns instances based on the class name, an attribute name
 * and an attributes value
 */
public Instance getInstance(String classname, String filter, String value) throws SQLException, RemoteException {
        // Returns the first row of the filtered set, or null when the query produced no set.
        InstanceSet is = getInstanceSet(classname, filter, value);
        
        if (is != null) {
                return is.getInstance(0);
        }
        else {
                return null;
        }
}
/**
 * The getInstances method returns an instanceset, based on the class name, an attribute name
 * and an attributes value.
 */
public InstanceSet getInstanceSet(String classname, String filter, String value) throws SQLException, RemoteException {
        // Selects all columns; a null filter selects every row, otherwise the value is compared as
        // text with the fixed operator code 1, whereas getInstanceCount lets the caller choose the
        // operator.
        SelectQuery q = new SelectQuery(new Field[] { new Field(classname, "*") }); 
        
        if (filter != null) q.setFilter(new Field(classname, filter, value), 1);
        
        DataInstanceSet is = this.executeQuery(q, false);
        
        if (is != null) {
                // Tags the result with the requested class name.
                is.setClassname(classname);
        }
        
        return is;
}
        
public InstanceSet getInstances(String string) throws RemoteException, SQLException{
        // Null filter and value, so every row of the class is returned.
        return this.getInstanceSet(string,null,null);
}

public Instance getInstance(Instance i)
throws RemoteException, SQLException
{
    return getInstance(i.getClassname(), i.getId());
}

public Instance getInstance(String classname, long oid)
throws RemoteException, SQLException
{
    // The first property of the class is used as the key column, with the id turned into text; an
    // oid of 42 becomes a filter on that column with value "42".
    ClassVO clsvo = getClass(classname);
    if (clsvo != null) {
        return getInstance(classname, clsvo.getPropertyNames()[0], oid+"");
    }
    else {
        return null;
    }
}
/** Start method area for List Handling */

/**
* The listVOCache holds a copy of the ListVOs used, so a list does not
* have to be set up again every time it is referenced.
* The method gets the list by ID. If the list is not found in the cache, it is
* taken from getLists() and set up first.
 */

public ListVO getListById(long listId) {
        
        ListVO list;
        
        
        // The cache is created on first use.
        if (this.listVOCache == null) {
                this.listVOCache = new WeakHashMap<Object, ListVO>();
        }
        
        // Long keys compare by value, so a new Long for the same id finds the stored entry.
        list = this.listVOCache.get(new Long(listId));
        
        if (list == null) {
        ListVO[] lists = getLists();
                // An unknown id reaches setupList as null and comes back null; that null is
                // stored, but a null hit counts as a miss, so each later lookup repeats the
                // search.
                list = this.setupList(ListVO.getListById(lists,listId), null);
                this.listVOCache.put(new Long(listId),list);
        }
        
        return list;
}

 /**
 * The listVOCache holds a copy of the ListVOs used, so a list does not
 * have to be set up again every time it is referenced.
 * The method gets the list by the name. If the list is not found in the cache, it is
 * taken from getLists() and set up first.
  */

public ListVO getListByName(String listName) {
        
        ListVO list;
        
        if (this.listVOCache == null) {
                this.listVOCache = new WeakHashMap<Object, ListVO>();
        }
        
        // Name keys are matched exactly, case included, as ordinary String keys.
        list = this.listVOCache.get(listName);
        
        if (list == null) {
                ListVO[] lists = getLists();
                // An unknown name gives null, stored and retried on each call the same way as an
                // unknown id.
                list = setupList(ListVO.getListByName(lists, listName), null);
                this.listVOCache.put(listName,list);
        }
        
        return list;
}

/**
 * gets the child ListVO of the given list element, set up with its full information.
 */
public ListVO getListByParent(ListElmVO listElmVO) {

        // Not cached, because the child list is set up against this parent element, whose data can
        // change the SQL source used for runtime lists.
        ListVO[] lists = getLists();
        return setupList(ListVO.getListById(lists, listElmVO.getChildListId()), listElmVO );
}
/**
 * The method returns the lists of the data model.
 */
public ListVO[] getLists() {
        // Only the first data model of the application is consulted.
        return this.getApp().getDataModelVOs()[0].getListVOs();
}
/**
 * The getMode method returns the model's mode
 */
public String getMode() {
        return mode;
}
 
 

public String getPass() {
        return pass;
}
/**
 * The getPort method returns the databases port
 */
public String getPort() {
        return port;
}

public abstract long getPrimaryKeys(String className, String filter, Integer limit) throws SQLException, RemoteException;
/**
 * The getProperty method returns the vo information for the property specified.
 */
public PropertyVO getProperty(String classname, String propertyname) {
        
        // Exact, case-sensitive match on the property name, first match wins; null when none
        // matches, while an unknown class throws through getClass.
        PropertyVO[] props = getClass(classname).getPropertyVOs();
        
        for (int i = 0; i < props.length; i++) {
                if (props[i].getName().equals(propertyname)) {
                        return props[i];
                }
        }
        return null;
}
/**
 * The getRelation method returns the  vo information for the relation specified.
 */
public RelationVO getRelation(String relname) {
        
        return getApp().getDataModelVOs()[0].getRelationVO(relname);
        
}
/**
 * The getRelation method returns the vo information for the relation, based on the
 * class and property infromation given.
 */
public RelationVO getRelation(ClassVO clsvo, PropertyVO propvo) {
        
        boolean bIsFK = false;
        // Only many-to-one and the two one-to-one relation types are considered, since in those
        // the source field holds the foreign key; the first relation whose source field equals the
        // property name is returned.
        RelationVO[] rels = clsvo.getRelationVOs();
        RelationVO rel = null;
        
        if (rels != null)
                for (int i = 0; i < rels.length; i++) {
                rel = rels[i];
                // Search a 1-x relation where the source field of the relation is the foreign key!
                if (rel.getRelType() == RelationVO.RELTYPE_M2O ||
                        rel.getRelType() == RelationVO.RELTYPE_O2OP ||
                        rel.getRelType() == RelationVO.RELTYPE_O2OF)
                        if (rel.getSrcField().equals(propvo.getName())) {
                                bIsFK = true;
                        return rel;
                }
        }
        
        // A view has no relations of its own for columns taken from other tables, so the search is
        // repeated on the table named by the property's original table, matching its original
        // column name.
        if (clsvo instanceof ViewVO) {
                ClassVO clsvo2 =
                        getClass(
                        propvo
                        .getOriginalTable());
                clsvo.getPropertyVOByName(propvo.getOriginalName());
                rels = clsvo2.getRelationVOs();
                if (rels != null)
                        for (int i = 0; i < rels.length; i++) {
                        rel = rels[i];
                        // Search a 1-x relation where the source field of the relation is the foreign key!
                        if (rel.getRelType() == RelationVO.RELTYPE_M2O ||
                                rel.getRelType() == RelationVO.RELTYPE_O2OP ||
                                rel.getRelType() == RelationVO.RELTYPE_O2OF)
                                if (rel.getSrcField().equals(propvo.getOriginalName())) {
                                        bIsFK = true;
                                return rel;
                        }
                }
                
                return null;
        }
        return null;
}
/**
 * The getServer method returns the server name on which the database is running
 */
public String getServer() {
        return server;
}
 
public String getUser() {
        return user;
}
/**
 * Gets a Resource Bytes
 */
public byte[] getResourceBytes(String uri) {
	// Treats the uri as a local file path and reads the whole file into memory in 1024-byte
	// chunks; a null or empty uri or any read error returns null, and the stream is closed either
	// way.
	if (uri != null && uri.length() != 0) {
				try {
					File f = new File(uri);
					try (FileInputStream fis = new FileInputStream(f)) {
						byte[] buffer = new byte[1024];
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int len;
						while ((len = fis.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						return baos.toByteArray();
					}

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
	
	}
        return null;
}

public abstract void impersonate(String user, String pass) throws AuthenticationException, RemoteException, QueryTreeException, DataModelException, ConnectionException, SQLException;
/**
 * The init method initializes the startup objects.
 */
protected void init() throws SQLException, ConfigException {
	// Order matters: the logger is needed by later steps, and config must be loaded before
	// olSchemaFile can be read; the license reader is created last and checked once for the guiom
	// feature.
	logger = Logger.getLogger(this.getClass());
        loadPropertyFile();
        schFileName = config.getConfigProperty("olSchemaFile");
        initVenia();
        if( venia.getFeatures() == null || !( venia.getFeatures().contains( "guiom" ) )  ) {
                return;
        }

}
/**
 * The initApp method initializes the schema, by loading the schema file
 */
public void initApp() throws RemoteException, QueryTreeException, ConnectionException, DataModelException { 
        
        // Reads the schema file, then calls doRefresh(); any exception falls back to
        // doRefresh(true), where a RemoteException is rethrown and a SQLException is wrapped in a
        // DataModelException that keeps it as cause.
        logger.info( "Schema File: " + schFileName );
        
        try {
                // readAppFromFile swallows its own errors, so a missing or broken file leaves app
                // unchanged and the first doRefresh still runs.
                readAppFromFile(schFileName);
                doRefresh();
        }
        catch (Exception e) {
                e.printStackTrace();
                try {
                        doRefresh(true)  ;
                }
                catch (RemoteException e1) {
                        e1.printStackTrace();
                        throw e1;
                }
                catch (SQLException e1) {
                        e1.printStackTrace();
                        DataModelException dme = new DataModelException("Schema refresh failed: " + e1.getMessage());
                        dme.initCause(e1);
                        throw dme;
                }
        }
}

/**
* Loads the property file to a packageconfiguration attribute
*/
private void loadPropertyFile() throws ConfigException {
	config = PackageManager.getInstance().getPackageConfiguration();
	// Loads data_access.properties relative to the runtime class into the configuration shared
	// through PackageManager.
	config.load(getClass(), "data_access.properties", false);
}
/**
 * The readAppFromFile method reads a ms schema file and loads it in the schema VO
 */
void readAppFromFile(String schFileName) {
	try {
                // A failed read is printed and leaves app as it was, without reporting the failure
                // to the caller.
                app = (AppVO) XMLBean.readFromFile(schFileName);
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
}
/**
 * The saveAppVO method increases the version of the schema VO and saves it: the one that getApp
 * serves and its callers change (for CLBrowserImpl the server's, a new one after each save).
 */
public void saveAppVO()
throws SchemaUpdateException, DataModelException, RemoteException {
        // Raises the version of the served schema by one, for example from 7 to 8, marks it dirty
        // and hands it to the abstract save.
        AppVO served = getApp();
        served.setVersion( served.getVersion() + 1 );
        served.setDirty( true ); // the version is written to oms_sch_model
        saveAppVO( served );
}
/**
 * The saveAppVO method saves the VO of the schema in the db.
 */
public abstract void saveAppVO(AppVO appvo)
throws DataModelException, RemoteException, SchemaUpdateException;

protected abstract DescriptionVO saveDescriptionVO(DescriptionVO descvo,long descId,String domain, String name, String description, String shortDescription, String comments) throws RemoteException;

protected abstract DescriptionVO saveDescriptionVO(DescriptionVO descvo,String lang,long descId,String domain, String name, String description, String shortDescription, String comments) throws RemoteException;
/**
 * The saveList method saves a list (table: oms_list) to the db.
  */
public boolean saveList(ListVO listvo) throws RemoteException, SQLException, DataException, QuerySaveException {
        // A null list is rejected before anything is written.
        if (listvo == null) {
                throw new DataException("ListVO is null");
        }
        
        ListElmVO[] elms = listvo.getListElementVOs();
        
        DataInstance di = new DataInstance(getClass("oms_list"));
        listvo.copyToInstance(di);
        
        
        // A list without an id whose name already exists in oms_list takes that row's id, so the
        // header is matched to the existing row by name.
        Instance x = getInstance("oms_list", "name", listvo.getName());
        if (di.getId() == 0 && x != null)
                di.setId(x.getId());
        
        // Dirty, non-erased elements are collected for saving; erased ones are deleted at once,
        // before the header is saved, so those deletions stand even if the save below fails.
        DataInstanceSet dis = new DataInstanceSet(app.getDataModelVOs()[0].getClassVO("oms_list_elm"));
        QuerySave qs = new QuerySave();
        if (elms != null) {
                for (int i = 0; i < elms.length; i++) {
                        if (elms[i].isDirty() && !elms[i].isErased()) {
                                listvo.addElmToInstanceSet(dis,i);
                        }
                        if ( elms[i].isErased()) {
                                DataInstance dixxx = new DataInstance(app.getDataModelVOs()[0].getClassVO("oms_list_elm"));
                                listvo.copyElmToInstance(dixxx,i);
                                this.delete(dixxx);
                        }
                }
        }
        
        // Node 0 is the list and node 1 its elements; the many-to-one link ties each element's
        // list_id to the list's id.
        qs.addInstance(0, di);
        qs.addInstanceSet(1, dis);
        qs.relateInstancesM2O(1, 0, "oms_list_elm.list_id-->oms_list.id");
        // Statements must be prepared before save.
        qs.prepareStatements();
        qs.save();
        
        // Remove all Items in elms that are marked as erased. and not saved with the query above
        if (elms != null) {
                // Loops over the snapshot in elms, so removing erased elements from the list's
                // array does not shift the indices still to be visited; dirty flags are cleared
                // because the save above has stored them.
                for (int i = 0; i < elms.length; i++) {
                        if (elms[i].isDirty()) {
                                elms[i].setDirty(false);
                        }
                        if (elms[i].isErased()) {
                                // Each erased element causes the array to be rebuilt without it,
                                // matched through equals, and set back on the list.
                                List l = Arrays.asList(listvo.getListElementVOs());
                                Vector v = new Vector<Object>();
                                v.addAll(l);
                                v.remove(elms[i]);
                                ListElmVO[] newElms = new ListElmVO[v.size()];
                                v.toArray(newElms);
                                listvo.setListElementVOs(newElms);
                        }
                }
                // Both branches return true; failures reach the caller as exceptions instead.
                return true;
        }
        else {
                return true;
        }
}

/**
 * The setDatabaseName method sets the database's name
 */
public void setDatabaseName(String dbname) {
        databaseName = dbname;
}
/**
 * The setSchema method sets the model's schema
 */

public void setSchema(String schema) {
		this.schema = schema;
}

 
 
/**
 * The setMode method sets the model's mode
 */
public void setMode(String mode) {
        this.mode = mode;
}

public void setPass(String pass) {
        this.pass = pass;
}
/**
 * The setPort method sets the databases port
 */
public void setPort(String port) {
        this.port = port;
}
/**
 * The setServer method sets the server's name
 */
public void setServer(String server) {
        this.server = server;
}
/**
 * Loads the ListElements into the given ListVO
 * @param lvo the list to set up
 * @param parentElmVO the parent list element, or null
 * @return the list set up, or null if no list was given
 */

private ListVO setupList( ListVO lvo, ListElmVO parentElmVO) {
        
        // A null list comes back as null; only runtime SQL lists are changed, and every other type
        // is returned as it is.
        if (lvo == null) {
                return null;
        }
        
        switch (lvo.getType()) {
                case ListType.TYPE_SQL_RUNTIME:
                        try {

                                logger.debug("List:" + lvo.getName() );
                                if (parentElmVO != null){
                                        logger.debug(" Parent List Element:" + parentElmVO.getName() );
                                }                
                                logger.debug(" SQL Source:" + lvo.getSource(parentElmVO));

                                // The SQL source is resolved against the parent element, which may
                                // be null for top-level lists.
                                InstanceSet is = this.executeText(lvo.getSource(parentElmVO));
                                
                                Vector vElms = new Vector<Object>();
                                // j starts at 1 after the blank element is added, so row k gets id
                                // and order k+1; three rows give ids 1, 2 and 3 after the blank.
                                int j = 0;
                                
                                // Add blank Element at the start
                                j++;
                                // The list's empty element always comes first, so the list offers
                                // a blank choice.
                                ListElmVO elm = lvo.getEmptyElmVO();
                                vElms.add(elm);
                                
                                
                                
                                int k = 0;
                                
                                if (is != null)
                                        for (; k < is.getInstanceCount(); k++) {
                                        Instance inst = is.getInstance(k);
                                        
                                        elm = new ListElmVO();
                                        
                                        elm.setId(j);
                                        // Each row must provide a name column, cast to String, and
                                        // a value column.
                                        elm.setName((String )inst.getValue("name"));
                                        elm.setValue(inst.getValue("value"));
                                        elm.setOrd(j);
                                        elm.setListId(lvo.getId());
                                        
                                        try {
                                                Object childlistname = null;
                                                Object childlistid = null;

                                                // child_list_name and child_list_id are optional
                                                // columns; a RuntimeException from reading an absent
                                                // column leaves the value null, and the name takes
                                                // priority over the id.
                                                try {
                                                        childlistname = inst.getValue("child_list_name");
                                                } catch (RuntimeException e) {}
                                                try {
                                                        childlistid = inst.getValue("child_list_id");
                                                } catch (RuntimeException e) {}

                                                ListVO childList = null;

                                                if (childlistname != null) {
                                                        // Resolving the child goes through the cache, so a
                                                        // child that is itself a runtime SQL list is set up
                                                        // with no parent element.
                                                        childList = this.getListByName(childlistname.toString());
                                                } else if (childlistid != null) {
                                                        // The id is parsed as an int; a non-numeric value
                                                        // throws, is printed by the catch below, and the
                                                        // element is kept without a child list.
                                                        childList = this.getListById(Integer.parseInt(childlistid.toString()));
                                                }

                                                if (childList != null) {

                                                        elm.setChildListId(childList.getId());

                                                        elm.setChildListName(childList.getName());

                                                        Vector v = new Vector<Object>();

                                                        int i = 0;
                                                        // Collects child_param_0, child_param_1 and so on
                                                        // until the first absent or null column; columns 0
                                                        // and 1 give two parameters, and a gap at 1 stops
                                                        // the scan even if child_param_2 exists.
                                                        while (true) {
                                                                Object param = null;
                                                                try {
                                                                        param = inst.getValue("child_param_"+i);
                                                                } catch (Exception e) {

                                                                }

                                                                if (param == null) break;

                                                                v.add(param);

                                                                i++;
                                                        }
                                                        Object[] params = new Object[v.size()];
                                                        v.toArray(params);
                                                        elm.setChildListParam(params);

                                                }
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }
                                        
                                        vElms.add(elm);
                                        
                                        
                                        j++;
                                }
                                
                                ListElmVO[] elmvos = new ListElmVO[vElms.size()];
                                vElms.toArray(elmvos);
                                
                                
                                // The filled elements replace any the list held before.
                                lvo.setListElementVOs(elmvos);
                        
                        }
                        catch (Exception e) {
                                e.printStackTrace();
                                // On any failure the stack trace is printed and the list is
                                // returned with whatever elements it already had.
                                return lvo;
                        }
               break;                
                default:
               break;
                
        } // End of switch
        
        
        return lvo;
}
/** End Method Area for List Handling */        

    public void setUser(String user) {
        this.user = user;
    }
        
    public String toString() {
                // Serializes the loaded schema as XML, so app must be loaded before this is
                // called.
                return app.toXML();
    }
/**
 * The update method updates the instance given
 */
public abstract int update(Instance inst) throws SQLException, RemoteException, DataException;
/**
 * The updateModelVersion method increases the version of the model and reloads it.
 */
public int updateModelVersion() throws SQLException, QueryTreeException, QuerySaveException, RemoteException, DataModelException, ConnectionException {
// Updating the version in the Application Table
		QuerySave qs = new QuerySave();
		QueryTree qt = new QueryTree();
        // Starts at -1 and is only replaced after the model row is found; a missing row throws
        // instead of returning it.
        int version = -1;

        qt = new QueryTree();
        // Finds the oms_sch_model row whose name matches the served application.
        qt.setRoot("oms_sch_model");
        qt.addFilter(0, "name", Operator.EQUAL, this.getApp().getName());
        qt.prepareStatements();
        InstanceSet is = qt.getInstanceSet(0);

		// A null first row means the model is not in oms_sch_model, which is reported as
		// DataModelException.
		Instance diModel = is.getInstance(0);
        if (diModel == null) {
			throw new DataModelException("Model " + this.getApp().getName() + " not found in table " + "oms_sch_model");
        }
        
        // Get the Latest Model Version from the Model
        version = ((Integer)is.getInstance(0).getValue("version")).intValue() + 1;
        // The stored version is read as an Integer and raised by one, for example from 4 to 5;
        // after saving, the whole schema is reloaded through doRefresh(true).
        diModel.setValue("version", new Integer(version));

		qs.addInstance(0, diModel);

		qs.prepareStatements();
		qs.save();
			
        // Now Reload it all, starting at app level.
		this.doRefresh(true);
        
		// Returns the new version that was written.
		return version;
}
/**
 * The writeAppToFile method, writes the schema to the schema file.
 */
    void writeAppToFile(String schFileName) {
	try {
                // Write errors are printed and not reported to the caller.
                XMLBean.writeToFile(app, schFileName);
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Returns the index of the first property marked nullable false whose value is null, skipping
 * BIGINT columns; index 0 is never checked, so 0 means every mandatory value is set, and property
 * 3 left null as a VARCHAR returns 3.
 */
public int verifyMandatory(Instance inst) throws DataModelException {
        try {
                ClassVO cvo = getClass(inst.getClassname());
                GenAttr ga;
                PropertyVO[] pvos = cvo.getPropertyVOs();
                cvo.getRelationVOs();
                
                for (int i = 1; i < pvos.length; i++) {
                        ga = pvos[i].getGenericAttr();
                        // Properties without a generic attribute map or without a nullable entry
                        // are treated as optional.
                        if (ga != null && ga.get("nullable") != null) {
                                if (!(Boolean)ga.get("nullable")) {
                                        if (inst.getValue(i) == null) {
                                                if (pvos[i].getSqlType() != Types.BIGINT) return i;
                                        }
                                }
                        }
                }
                
                return 0;
        }
        catch (Exception e) {
                // Any exception, not only a missing class, is reported as "Class Not Found" with
                // the original exception as cause.
                DataModelException dme = new DataModelException("Class Not Found:" + inst.getClassname());
                dme.initCause(e);
                throw dme;
        }
}

public Instance newInstance(String classname) {
	// Creates an empty DataInstance shaped by the class's VO; an unknown name throws through
	// getClass.
	return new DataInstance(getClass(classname));
}

    /**
     * A list column stores LIST_NAME and LEVEL arguments in type2; level 1 uses the named list
     * directly, while a deeper level finds the column one level up with the same list name,
     * resolves that column's list recursively, matches its current value to an element and returns
     * that element's child list.
     */
    public ListVO getSelectedListVO(Instance inst, int col) {
	ClassVO clsvo = getClass(inst.getClassname());
	PropertyVO prop = clsvo.getPropertyVOs()[col];
	String listName = ArgumentTokenizer.getArg(prop.getType2(), "LIST_NAME");
	String slevel = ArgumentTokenizer.getArg(prop.getType2(), "LEVEL");

	int level = 1;
	try {
		// A missing or non-numeric LEVEL counts as level 1.
		if (slevel != null && slevel.length() > 0) {
                        level = Integer.parseInt(slevel);
                }
	} catch (Exception e) {
		level = 1;
	}

	// Only the last two digits decide the root: levels 1, 101 and 201 all read the named list,
	// while 102 looks for a parent column at level 101.
	if (level % 100 == 1) {
		return this.getListByName(listName);
	} else {
		int parentLevel = level - 1;
		PropertyVO[] props = clsvo.getPropertyVOs();
		try {
			for (int j = 0; j < props.length; j++) {
				// Only columns of type1 1 are considered as parents, and both the list name
				// (ignoring case) and the level must match.
				if ((props[j].getType1() == 1)
					&& ArgumentTokenizer.getArg(props[j].getType2(), "LIST_NAME").equalsIgnoreCase(listName)
					&& Integer.parseInt(ArgumentTokenizer.getArg(props[j].getType2(), "LEVEL")) == parentLevel){
						// An empty parent column means no child list can be chosen yet, so null is
						// returned.
						if (inst.getValue(j) == null) {
                                                    return null;
						}
						ListVO parentList = getSelectedListVO(inst, j);
						ListElmVO parentElm =
							parentList.getListElmByValue(inst.getValue(j));

						// A parent value matching no element falls through, and the scan continues
						// over the remaining columns.
						if (parentElm != null) {
							return this.getListById(parentElm.getChildListId());
						}
				}
                        }
                }
                catch(Exception e) {
                        // Exceptions in the search, for example a candidate column whose type2
                        // lacks LIST_NAME or LEVEL, are printed and end the search with null.
                        e.printStackTrace();
                }
        }
        return null;
}

} // end of class
