package com.braretro.oms.dbh;

import com.braretro.modules.PackageManager;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.InsertQuery;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.UpdateQuery;
import com.braretro.util.ConfigException;
import com.mysql.jdbc.CommunicationsException;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Jdbc Datbase Handler class. The base class for JDBC implementations.
 * 
 */
public abstract class Dbh
    implements DBHandler
{

    public static final String KEY_FETCH_SIZE = "Dbh.FetchSize";

    /**
     * Evaluated before the constructor body increments counter, so the first instance gets serial
     * 1 and counter becomes 1, and the second gets serial 2.
     */
    protected int serial = counter + 1;

    private static int counter = 0; // total instances of Dbh created

    Connection conn;

    DatabaseMetaData dbmd;

    Statement stmt;

    StatementManager stmgr;

    String databaseProductName;

    String databaseProductVersion;

    String driverName;

    String driverVersion;

    String url;

    String user;

    Vector catalogs;

    Vector schemas;

    String password;
    protected String host;
    private String port;
    protected String dbPasswd;
    protected String dbUser;
    protected String schema;
    protected String dbName;

    int fetchSize;

    Logger logger;

    protected boolean XA;

    /**
     * Default constructor. Counts the instance, logs its serial number
     * and creates the statement manager.
     * 
     */
    public Dbh()
    {
        counter++;
        logger = Logger.getLogger(Dbh.class);
        logger.info("DBH Serial #" + serial);

        // Each handler gets its own statement manager, used when a prepared query is re-prepared
        // after a lost link.
        stmgr = new StatementMgrImpl();
    } // constructor

    /**
     * Closes the connection when the handler is garbage collected. A close failure is only
     * printed.
     */
    public void finalize()
    {
        try
        {
            if (conn != null) {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    public String getDbPasswd()
    {
        return dbPasswd;
    }

    public void setDbPasswd(String dbPasswd)
    {
        this.dbPasswd = dbPasswd;
    }

    public String getDbUser()
    {
        return dbUser;
    }

    public void setDbUser(String dbUser)
    {
        this.dbUser = dbUser;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Get the port of this DBHandler.
     * 
     * @return the port to connect to, or null if none was set.
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Set the port to connect to.
     * 
     * @param port
     */
    public void setPort(String port)
    {
        this.port = port;
    }
    
    /**
     * Needs conn already opened by connect(url). The public connect calls this straight after
     * opening the connection.
     */
    void initialize() throws ConnectionException {
        logger = Logger.getLogger(this.getClass());
        try
        {
            // A non-numeric configured fetch size fails initialize before any metadata is read.
            // The default applies only when the key is absent.
            fetchSize =
                Integer.parseInt(PackageManager.getInstance().getPackageConfiguration()
                    .getConfigProperty(KEY_FETCH_SIZE, "10000000"));
        }
        catch (NumberFormatException e1)
        {
            throw(new ConnectionException(e1));
        }
        catch (ConfigException e1)
        {
            throw(new ConnectionException(e1));
        }

        // Reset before the metadata calls so that catalogs and schemas are never null afterwards,
        // which getTables, getTableNames and toString rely on.
        databaseProductName = "";
        databaseProductVersion = "";
        driverName = "";
        driverVersion = "";
        user = "";
        catalogs = new Vector();
        schemas = new Vector();


        try
        {

            // Auto-commit is turned off only without XA, because commit and rollback below do
            // nothing under XA and the transaction is left to the external coordinator. A failure
            // here is only printed.
            if (!XA)
            {
                try
                {
                    conn.setAutoCommit(false);
                }
                catch (SQLException e1)
                {
                    e1.printStackTrace();
                }
            }

            try
            {
                dbmd = conn.getMetaData();
            }
            catch (SQLException e)
            {
                // A metadata failure gets one reconnect and retry. A second failure ends
                // initialize with a ConnectionException.
                try
                {
                    reconnect();
                    dbmd = conn.getMetaData();
                }
                catch (SQLException e2)
                {
                    logger.error("Error getting database metadata");
                    throw(new ConnectionException(e2));
                }
            }

            try
            {
                user = dbmd.getUserName();
            }
            catch (SQLException e)
            {
                logger.error("Error getting user name");
                throw(new ConnectionException(e));
            }

            try
            {
                databaseProductName = dbmd.getDatabaseProductName(); // DBMS
                                                                     // name
                databaseProductVersion = dbmd.getDatabaseProductVersion(); // DBMS
                                                                           // version
            }
            catch (SQLException e)
            {
                logger.error("Error getting database product name and version");
                throw(new ConnectionException(e));
            }

            try
            {
                driverName = dbmd.getDriverName(); // JDBC driver
                driverVersion = dbmd.getDriverVersion();
            }
            catch (SQLException e)
            {
                logger.error("Error getting driver name and version");
                throw(new ConnectionException(e));
            }

            try
            {
                url = dbmd.getURL();
            }
            catch (SQLException e)
            {
                logger.error("Error getting connection url");
                throw(new ConnectionException(e));
            }

            try
            {
                // Catalogs are read only when the database allows them in data statements.
                // Otherwise the list stays empty, and table lookups then pass a null catalog.
                if (dbmd.supportsCatalogsInDataManipulation())
                {
                    ResultSet rset = dbmd.getCatalogs();
                    catalogs = ResultSetToVector(rset, 1);
                }

            }
            catch (SQLException e)
            {
                logger.error("Error getting database catalogs");
                throw(new ConnectionException(e));
            }

            try
            {
                if (dbmd.supportsSchemasInDataManipulation())
                {
                    logger.info("Loading schema(s)...");
                    ResultSet rset = null;
                    // The pattern given at connect is tried first. Any failure, including a driver
                    // without this method, is swallowed, and an empty result falls through to the
                    // full list below.
                    try {
                        rset = dbmd.getSchemas(null,schema);
                        schemas = ResultSetToVector(rset, 1);
                    }
                    catch (Throwable t)
                    {
                        
                    }
                    finally
                    {
                        if (rset != null)
                            rset.close();
                    }

                    if (schemas == null || schemas.isEmpty())
                    {
                        logger.warn("Didn't find specific schema. Getting whole list");
                        rset = dbmd.getSchemas();
                        // The full list is capped at 1000 names, and the thousandth name is kept
                        // before the loop stops. The vector grows in steps of 100.
                        schemas = new Vector(100, 100);

                        while (rset.next())
                        {
                            schemas.add(rset.getObject(1));

                            if (schemas.size() >= 1000)
                            {
                                logger.warn("Skipping schema names retrieval (more than 1000 exist)");
                                break;
                            }
                        }
                        if (rset != null)
                            rset.close();
                    }

                }
            }
            catch (SQLException e)
            {
                throw new ConnectionException(e);
            }

        }
        catch (ConnectionException e)
        {
            throw e; // re-throw!!
        }

    }

    /**
     * Get the tables matching a name pattern and pass the resulting
     * ResultSet to a ResultsHandler implementation. An application can use
     * one of the oms.util.rsproc.TextResultsHandler
     * or VectorResultsHandler classes.
     * 
     * @param tableNamePattern
     *        Table name pattern
     * @param processor
     *        ResultsHandler class implementation
     * @exception SQLException
     *            mesage on SQLEception
     * @see Dbh#executeQuery(String,ResultsHandler)
     * @see oms.util.rsproc.ResultsHandler
     */
    public void getTables(String tableNamePattern,
            ResultsHandler processor) throws SQLException
    {

        this.reconnect();
        ResultSet rset = null;
        int POS_TABLE_NAME = 3;

        logger.debug("getTable: get tables with name: " + tableNamePattern);

        // This normalization changes the schema field for later calls. An empty name becomes null
        // so it does not filter, and the schema is dropped entirely when none were found at
        // initialize.
        if (schemas.size() > 0)
        {
            if (schema != null)
            {
                if (schema.length() == 0)
                {
                    schema = null;
                }
            }
        }
        else
        {
            schema = null;
        }

        // The connection's current catalog is passed only when the database reported catalogs.
        // Otherwise null is passed, so the catalog does not narrow the search.
        if (catalogs.size() > 0)
        {
            if (schema != null)
            {
                logger.debug("+catalogs +schemas ");
                rset = dbmd.getTables(conn.getCatalog(), schema, tableNamePattern, null);
            }
            else
            {
                logger.debug("+catalogs -schemas ");
                rset = dbmd.getTables(conn.getCatalog(), null, tableNamePattern, null);
            }
        }
        else
        {
            if (schema != null)
            {
                logger.debug("-catalogs +schemas ");
                rset = dbmd.getTables(null, schema, tableNamePattern, null);
            }
            else
            {
                logger.debug("-catalogs -schemas .");
                rset = dbmd.getTables(null, null, tableNamePattern, null);
            }
        }

        try
        {
            processor.process(rset);

        }
        finally
        {
            // The result set is closed and the handler closed after processing, even if the
            // processor throws, so the processor must consume the rows inside process().
            rset.close();
            this.close();
        }

    }

    /**
     * Get the names of the tables matching a name pattern and the given
     * entity types.
     * 
     * @param tableNamePattern
     *        Table name pattern
     * @param types
     *        Types of entities. Possible types are: TABLE, VIEW,
     *        ALIAS, SYNONYM and others
     * @return Vector of table names
     * @exception SQLException
     *            mesage on SQLEception
     */
    public Vector getTableNames(String tableNamePattern, String[] types)
            throws SQLException
    {

        this.reconnect();
        Vector v = new Vector();
        // In the JDBC getTables result, column 3 is TABLE_NAME.
        int POS_TABLE_NAME = 3;

        ResultSet rset = null;

        logger.debug("getTable: get tables with name: " + tableNamePattern);

        if (schemas.size() > 0)
        {
            if (schema != null)
            {
                if (schema.length() == 0)
                {
                    schema = null;
                }
            }
        }
        else
        {
            schema = null;
        }

        // Unlike getTables, this method leaves the connection open. ResultSetToVector closes the
        // result set. A null types array asks for all entity types.
        if (catalogs.size() > 0)
        {
            if (schema != null)
            {
                logger.debug("+catalogs +schemas ");
                rset = dbmd.getTables(conn.getCatalog(), schema, tableNamePattern, types);
                v = ResultSetToVector(rset, POS_TABLE_NAME);
            }
            else
            {
                logger.debug("+catalogs -schemas ");
                rset = dbmd.getTables(conn.getCatalog(), schema, tableNamePattern, types);
                v = ResultSetToVector(rset, POS_TABLE_NAME);
            }
        }
        else
        {
            if (schema != null)
            {
                logger.debug("-catalogs +schemas ");
                rset = dbmd.getTables(null, schema, tableNamePattern, types);
                v = ResultSetToVector(rset, POS_TABLE_NAME);
            }
            else
            {
                logger.debug("-catalogs -schemas .");
                rset = dbmd.getTables(null, schema, tableNamePattern, types);
                v = ResultSetToVector(rset, POS_TABLE_NAME);
            }
        }

        return v;

    }

    Statement createStatement(Connection con) throws SQLException
    {
        return con.createStatement();
    }

    /**
     * Execute an SQL query and pass its ResultSet to a ResultsHandler
     * implementation, returning the handler's result.
     * An application can use
     * one of the oms.util.rsproc.TextResultsHandler or
     * VectorResultsHandler classes.
     * 
     * @param s
     *        sql string
     * @param processor
     *        ResultsHandler class implementation
     * @exception SQLException
     *            mesage on SQLEception
     * @see oms.util.rsproc.ResultsHandler
     */
    public Object executeQuery(String s, ResultsHandler processor)
            throws SQLException
    {
        logger.debug(s);
        this.reconnect();

        ResultSet rset = null;
        java.sql.Statement stmt = conn.createStatement();
        Object ret = null;

        logger.debug("executeQuery (String):\n" + s);

        // Each call commits on success, or rolls back and rethrows an SQLException, and then calls
        // close(). Failures while closing are swallowed so they do not replace the result or the
        // original exception.
        try
        {

            rset = stmt.executeQuery(s);
            ret = processor.process(rset);

            commit(stmt);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            rollback(stmt);
            throw e;
        }
        finally
        {
            try
            {
                if (rset != null)
                    rset.close();
            }
            catch (Throwable t)
            {
            }

            try
            {
                close();
            }
            catch (Throwable t)
            {
            }

        }

        return ret;
    } // executeQuery

    /**
     * Execute a query directly from an SQL string. The command is
     * logged, the result is jast counted and returned.
     * 
     * @param s
     *        sql string
     * @return (int) number of rows affected by the udate statement
     * @exception SQLException
     *            SQLException
     */
    public int executeUpdate(String s) throws SQLException
    {

        // Unlike the other execute methods, no reconnect precedes this, so conn must be open on
        // entry. A null or empty string returns 0 without touching the connection.
        logger.debug("executeUpdate (S):\n" + s);

        java.sql.Statement stmt = null;

        int ret = 0;

        if (s != null && s.length() != 0)
        {
            // The shared stmt field is closed here, not the local statement.
            if (this.stmt != null)
                this.stmt.close();

            stmt = conn.createStatement();
            try
            {
                ret = stmt.executeUpdate(s);

                commit(stmt);

                return ret;
            }
            catch (SQLException sqle)
            {
                rollback(stmt);
                throw(sqle);
            }
            catch (Exception e)
            {

                reconnect();
                stmt = conn.createStatement();
                try
                {
                        ret = stmt.executeUpdate(s);
                        commit(stmt);
                        return ret;

                }
                catch (SQLException sqle)
                {
                    rollback(stmt);
                    throw(sqle);
                }

            }
            finally
            {
                if (stmt != null)
                    stmt.close();
                if (conn != null)
                    this.close();
            }

        }
        else
        {
            return 0;
        }
    } // executeUpdate

    /**
     * Execute a query directly from an SQL string. The command is
     * logged and the result of Statement.execute is returned.
     * 
     * @param s
     *        sql string
     * @return success: boolean true
     *         false
     * @exception SQLException
     *            SQLException
     */
    public boolean execute(String s) throws SQLException
    {
        boolean ret = false;

        logger.debug("execute (String):\n" + s);

        this.reconnect();

        java.sql.Statement stmt = conn.createStatement();

        try
        {
            ret = stmt.execute(s);
            commit(stmt);
            return ret;
        }
        catch (SQLException sqle)
        {
            rollback(stmt);
            throw(sqle);
        }
        catch (Exception e)
        {
            rollback(stmt);
            reconnect();
            stmt = conn.createStatement();

            try
            {
                ret = stmt.execute(s);
                commit(stmt);
            }
            catch (Exception e2)
            {
                rollback(stmt);
                if (e2 instanceof SQLException)
                    throw (SQLException) e2;
                throw new SQLException(e2);
            }
            return ret;
        }
        finally
        {
            if (stmt != null)
                stmt.close();
            if (conn != null)
                this.close();
        }
    } // execute

    /**
     * Runs on the given connection without commit or rollback. The fallback path uses this class's
     * own connection. The finally block closes the statement used on either path.
     */
    public boolean execute(Connection con, String s) throws SQLException
    {
        logger.debug(s);

        Statement stmt = null;
        try
        {
            stmt = this.createStatement(con);

            return stmt.execute(s);
        }
        catch (SQLException sqle)
        {
            throw(sqle);
        }
        catch (Exception e)
        {

            reconnect();
            stmt = conn.createStatement();

            boolean ret = stmt.execute(s);

            return ret;

        }
        finally
        {
            if (stmt != null)
                stmt.close();
            if (conn != null)
                this.close();
        }

    } // execute

    /**
     * Execute a query directly from an OMS Query object. The ResultSet
     * is passed to a ResultsHandler implementation to traverse its results.
     * Note that a general OMS Query doesn't ask for data.
     * 
     * @param q
     *        OMS Query object
     * @return the ResultsHandler result
     * @exception SQLException
     *            SQLException
     */
    public Object executeQuery(Query q, ResultsHandler p)
            throws SQLException
    {
        return executeQuery(q.toString(), p);
    } // executeQuery

    /**
     * Execute a query preparing all paramters with their values. Note:
     * This is the only form to pass byte[] objects to databases.
     * 
     * @param q
     *        query object
     * @param valuesFormatted
     *        values formated
     * @param processor
     *        processor object
     * @return object query result
     * @exception SQLException
     *            SQLException
     */
    public Object executeQuery(Query q, boolean valuesFormatted,
            ResultsHandler processor) throws SQLException
    {
        Object ret = null;

        // Query is not formatted
        if (!valuesFormatted)
        {
            String s = q.toString(true);

            logger.debug("executeQuery (Q):");
            logger.debug(q.toString(false));

            ResultSet rset = null;
            try
            {
                PreparedStatement pstmt = null;

                boolean pstmtok = false;

                this.reconnect();

                pstmt = this.conn.prepareStatement(s);

                pstmt.clearParameters();

                setParameters(pstmt, q, 0);

                try
                {
                    rset = pstmt.executeQuery();
                    ret = processor.process(rset);
                    this.commit(pstmt);
                }
                catch (CommunicationsException sqlex)
                {
                    sqlex.printStackTrace();
                    this.rollback(pstmt);
                    this.disconnect();
                    this.conn = null;

                    this.reconnect();

                    
                    pstmt = this.conn.prepareStatement(s);
                    // The re-prepared statement is handed to the statement manager under its SQL
                    // text, and only on this retry path.
                    stmgr.savePS(s, pstmt);
                    
                    setParameters(pstmt, q, 0);

                    rset = pstmt.executeQuery();
                    ret = processor.process(rset);
                    this.commit(pstmt);
                }
                catch (SQLException sqle)
                {
                    logger.error("\nQuery failed:" + s + "\nParameters:"
                        + q.toString() + "\n" + sqle.getMessage());
                    this.rollback(pstmt);
                    throw(sqle);
                }

                return ret;
            }
            finally
            {
                try
                {
                    if (rset != null)
                        rset.close();
                }
                catch (Throwable t)
                {
                }

                try
                {
                    close();
                }
                catch (Throwable t)
                {
                }
            }
        }
        else
        {
            return executeQuery(q, processor);
        }
    }

	/**
	 * Bind the filter values of a query (and of its sub-queries) to the
	 * prepared statement, starting after the given parameter index.
	 * 
	 * @return the index of the last parameter bound
	 */
	private int setParameters(PreparedStatement pstmt, Query q, int index)
			throws SQLException {
		// Parameters are bound in the order the filters are walked, so this order must match the
		// markers in the text from q.toString(true). Within each filter, field1's value goes first
		// (unless field1 is the same object as field2), then field2: every element of an Object[]
		// value, or the single value followed by field2b. Otherwise the sub-query's own parameters
		// are bound. Null entries at any level are skipped.
		Field[] s = q.getTarget();
        Filter f[][][] = q.getFilters();

        int filtid = index;

        if (f != null)
        {

            for (int i = 0; i < f.length; i++)
            {

                if (f[i] != null)
                {

                    for (int j = 0; j < f[i].length; j++)
                    {

                        if (f[i][j] != null)
                        {
                            for (int k = 0; k < f[i][j].length; k++)
                            {
                                if (f[i][j][k] != null)
                                {

                                    Filter filt = f[i][j][k];

                                    if ((filt.getField1().getValue() != null && filt.getField1() != filt.getField2()))
                                    {

                                        filtid++;
                                        pstmt.setObject(filtid,
                                            filt.getField1().getValue());

                                    }

                                    if ((filt.getField2() != null && filt.getField2().getValue() != null))
                                    {

                                        if (filt.getField2().getValue() instanceof Object[])
                                        {

                                            Object[] fieldArray =
                                                (Object[]) ((Object[]) filt.getField2().getValue());

                                            for (int elm = 0; elm < fieldArray.length; elm++)
                                            {

                                                filtid++;
                                                pstmt.setObject(filtid,
                                                    fieldArray[elm]);
                                            }

                                        }
                                        else
                                        {

                                            filtid++;
                                            pstmt.setObject(filtid, filt
                                                .getField2().getValue());

                                            if (filt.getField2b() != null) {
                                            	filtid++;
                                                pstmt.setObject(filtid, filt
                                                    .getField2b().getValue());
                                            }
                                            
                                            
                                        }

                                    }
                                    else if (filt.getQuery2() != null)
                                    {
                                        // Sub-query parameters take the next indices in place, so
                                        // the outer numbering continues from what the sub-query
                                        // returns.
                                        filtid =
                                            setParameters(pstmt, filt
                                                .getQuery2(), filtid);
                                    }

                                }

                            }
                        }

                    }

                }

            }

        }
		// Returns the last index bound, which a caller continues from. Example: start at 0, then a
		// filter whose field2 holds a 3-element array binds 1 to 3, then a filter with field2 and
		// field2b binds 4 and 5, and 5 is returned.
		return filtid;
	} // setParameters

    /**
     * Execute a query directly from an OMS Query object and excpecting
     * a boolean result Note that a general OMS Query doesn't ask for
     * data.
     * 
     * @param q
     *        OMS Query object
     * @return the result of Statement.execute
     * @exception SQLException
     *            SQLException
     */
    public boolean execute(Query q) throws SQLException
    {
        return this.execute(q.toString());
    } // execute

    /**
     * Execute a the query contained by the Query object. Note that a
     * general OMS Query doesn't ask for data. Works with insert, update 
     * and delete queries.
     * 
     * @param q
     *        OMS Query object
     * @return (int) number of rows affected
     * @exception SQLException
     *            SQLException
     */
    public int executeUpdate(Query q) throws SQLException
    {
        Field s[] = q.getTarget();
        Filter f[][][] = q.getFilters();


        PreparedStatement pstmt = null;

    	String sql = q.toString(true);
        logger.debug("executeUpdate: Query[" + q.hashCode() + "]:" + q.toString(false));

        this.reconnect();

        pstmt = this.conn.prepareStatement(sql);

        int filtid = 0;

        // Insert and update queries take their target values as the first parameters, before any
        // filter values.
        if (q instanceof UpdateQuery || q instanceof InsertQuery)
        {

            for (int i = 0; i < s.length; i++)
            {
                Field fi = s[i];
                try
                {
                    filtid++;
                    pstmt.setObject(filtid, fi.getValue());
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    pstmt.close();
                    throw e;
                }

            }

        }

        if (f != null)
        {

            for (int i = 0; i < f.length; i++)
            {

                for (int j = 0; j < f[i].length; j++)
                {

                    for (int k = 0; k < f[i][j].length; k++)
                    {
                        Filter filt = f[i][j][k];
                        if (filt.getField2() != null && filt.getField2().getValue() != null)
                        {
                            filtid++;
                            pstmt.setObject(filtid, filt.getField2().getValue());
                        }

                    }

                }

            }
        }

        int rows = 0;
        try
        {
        	rows = pstmt.executeUpdate();
            commit(pstmt);
        }
        catch (SQLException dmle)
        {
            dmle.printStackTrace();
            rollback(pstmt);
            // The failure is recorded on the query before it is rethrown, so the caller can read
            // it from the query as well.
            q.setException(dmle);
            throw(dmle);
        }
        finally
        {
            pstmt.close();
            if (stmt != null)
                stmt.close();
            if (conn != null)
                this.close();
        }
        
        logger.debug("Rows Updated[" + q.hashCode() + "]:" + rows);
        return rows;
    } // executeUpdate

    /**
     * Get a binary (Blob) value from a column of the next row of a
     * ResultSet.
     * 
     * @param rs
     *        result set
     * @param col
     *        Blob column name
     * @return byte[] Binary data from the Blob, or null if there is no
     *         next row
     * @exception SQLException
     *            Display an error
     */
    public byte[] getBlob(ResultSet rs, String col) throws SQLException
    {

        if (rs.next())
        {
            Blob blob = rs.getBlob(col);
            // Blob positions start at 1, and the whole blob is read into one array. This consumes
            // the next row of rs, and returns null when no row is left.
            int length = (int) blob.length();
            byte[] _blob = blob.getBytes(1, length);
            return _blob;
        }
        else
        {
            return null;
        }

    }

    /**
     * Save a binary (Blob) result into a column of a table.
     * 
     * @param pstmt
     *        prepared statement
     * @param colBlob
     *        Blob parameter index
     * @param data
     *        Data handle
     * @exception SQLException
     *            Display an error
     */
    public int saveBlob(PreparedStatement pstmt, int colBlob, byte[] data)
            throws SQLException
    {
        // data must be non-null, since its length sets the stream size. Any other parameters must
        // already be bound by the caller. No commit is issued here, and the handler is closed
        // afterwards.
        ByteArrayInputStream is =
            new ByteArrayInputStream(data);

        pstmt.setBinaryStream(colBlob, is, data.length);

        try
        {
            int ret = pstmt.executeUpdate();
            return ret;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw(e);
        }
        finally
        {
            if (stmt != null)
                stmt.close();
            if (conn != null)
                this.close();
        }

    }

    /**
     * Get the Connection.
     * 
     * @return (java.sql.Connection) get connection
     */
    public java.sql.Connection getConnection()
    {
        return conn;
    } // getConnection

    /**
     * Get the DatabaseMetaData.
     * 
     * @return (DatabaseMetaData) get Database MetaData
     */
    public DatabaseMetaData getDatabaseMetaData()
    {
        try
        {
            this.reconnect();
            // If reconnecting or reading metadata fails, the previously held metadata is returned.
            dbmd = conn.getMetaData();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return dbmd;
    } // getDatabaseMetaData

    /**
     * Close database An abstract way to close a database
     */
    public abstract void close();

    /**
     * toString method: creates a String representation of the object
     * 
     * @return String representation
     */
    public String toString()
    {
        // Relies on initialize having run, because catalogs and schemas are used without a null
        // check. The password is not included.
        String s = "";

        s += "*** DATABASE INFO ***" + "\n";
        s += "Database Name:" + databaseProductName + "\n";
        s += "Database Version:" + databaseProductVersion + "\n";
        s += "Driver:" + driverName + "\n";
        s += "Version:" + driverVersion + "\n";
        s += "URL:" + url + "\n";
        s += "User:" + user + "\n";

        s += "Catalogs:" + "\n";
        s += catalogs.toString() + "\n";
        s += "Schemas:" + "\n";
        s += schemas.toString() + "\n";
        return s;
    } 

    /**
     * Transform a ResultSet into a text. Columns are separated by "|".
     * 
     * @param rset
     * @return String text where resultset rows are returned each one on a line
     * @throws SQLException
     */
    public static String ResultSetToText(ResultSet rset)
            throws SQLException
    {
        String s = "";

        try
        {

            ResultSetMetaData rsmd = rset.getMetaData();

            int numberOfColumns = rsmd.getColumnCount();

            while (rset.next())
            {

                for (int i = 1; i <= numberOfColumns; i++)
                {

                    // Every value is followed by "|", including the last column, and a null value
                    // prints as null. Example: a row (1, null) gives "1|null|" and a newline.
                    s += rset.getString(i) + "|";

                }

                s += "\n";

            } // while

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (rset != null && !rset.isClosed())
                rset.close();
        }

        return s;

    } // ResultSetToText

    /**
     * Transform a ResultSet into a Vector (Strings) implies a column as param.
     * The ResultSet is closed afterwards.
     * 
     * @param rset
     * @param col
     *        column position
     * @return Vector with the column value of each row
     * @throws SQLException
     */
    public static Vector ResultSetToVector(ResultSet rset, int col)
            throws SQLException {
        Vector v = new Vector();
        SQLException sqle = null;
        // A null result set gives an empty vector. Any read failure is wrapped in an SQLException,
        // and thrown only after the result set has been closed.
        if (rset == null)
            return v;

        try {
            while (rset.next()) {
                v.add(rset.getString(col));

            }
        } catch (Exception e) {
            sqle = new SQLException();
            sqle.initCause(e);
        } finally {
            rset.close();
        }

        if (sqle != null)
            throw sqle; // re-throws exception

        return v;

    } // ResultSetToVector

    /* -------------- connection methods ------------- */

    /**
     * Disconnect from previous connection
     */
    public void disconnect()
    {
        try
        {
            if (conn != null)
                conn.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    } // disconnect

    /**
     * Reconnect from previous connection
     */
    public void reconnect()
    {
        try
        {
            try
            {
                // An open connection is kept as is. A failure of isClosed is treated as needing a
                // new connection.
                if (conn != null && !(conn.isClosed()))
                    return;
            }
            catch (Throwable t) {}

            logger.debug("Reconnecting..." + this.url);

            try
            {
                this.disconnect();
            }
            catch (Throwable t)
            {
            }

            // Reconnects to the stored url, so connect must have set it first.
            this.connect(this.url);

            if (conn == null || conn.isClosed())
                logger.error("cannot obtain valid connection");

            dbmd = conn.getMetaData();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    } // reconnect

    /**
     * Connect with an empty schema.
     * 
     * @param host
     *        Host name
     * @param port
     *        Port
     * @param db
     *        Database name
     * @param dbuser
     *        User name
     * @param dbpasswd
     *        Password
     */
    public void connect(String host,
        String port,
        String db,
        String dbuser,
        String dbpasswd) throws ConnectionException
    {
        this.connect(host, port, db, "", dbuser, dbpasswd);
    }

    /**
     * Build the connection url with makeURL, connect to it and
     * initialize the database information.
     * 
     * @param host
     *        Host name
     * @param port
     *        Port
     * @param dbName
     *        Database name
     * @param schema
     *        Schema name
     * @param dbUser
     *        User name
     * @param dbPasswd
     *        Password
     */
    public void connect(String host,
            String port,
            String dbName,
            String schema,
            String dbUser,
            String dbPasswd) throws ConnectionException
    {

        try
        {

            this.host = host;
            this.dbName = dbName;
            this.schema = schema;

            this.dbUser = dbUser;
            this.dbPasswd = dbPasswd;

            // The schema is not part of the url; it is only used for schema and table lookups.
            this.url = makeURL(host, port, dbName, dbUser, dbPasswd);
            this.user = dbUser;
            this.password = dbPasswd;
            // Replaced so that log lines carry the subclass name.
            logger = Logger.getLogger(getClass()); // take logger named by real class
            logger.debug("Connecting using url (user:" + dbUser + "/"
                + "...):" + this.url);
            this.connect(this.url);
            
            // Must follow connect(url), because initialize reads metadata from the new connection.
            this.initialize();

        }
        catch (Exception e)
        {
            // Every failure, including a ConnectionException from initialize, is wrapped in a new
            // ConnectionException.
            e.printStackTrace();
            ConnectionException cnce = new ConnectionException(e);
            throw cnce;
        }

    }

    public abstract String makeURL(String host,
        String port,
        String dbName,
        String dbUser,
        String dbPasswd);

    /**
     * Abstract connect call The connect call actually has different
     * implementations for different databases types
     * 
     * @param url
     *        connection url
     */
    public abstract void connect(String url) throws ConnectionException;

    /**
     * Disconnect and connect again to the given url.
     * 
     * @param url
     *        connection url
     * @param user
     *        user name
     * @param password
     *        password
     */
    public void connect(String url, String user, String password)
            throws ConnectionException
    {
        // Errors are printed and rethrown as a ConnectionException. Only the url is kept from the
        // arguments.
        try
        {
            this.url = url;
            this.disconnect();
            this.connect(this.url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ConnectionException(e);
        }
    }

    public boolean isConnected() throws ConnectionException
    {

        try
        {
            return (conn != null && !conn.isClosed());
        }
        catch (java.sql.SQLException e)
        {
            ConnectionException cnce = new ConnectionException(e);
            throw cnce;
        }

    }

    /**
     * Load a JDBC driver class by name.
     * 
     * @param driver
     *        driver class name
     */
    public void loadDriver(String driver) throws ClassNotFoundException
    {
        java.lang.Class.forName(driver);
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
    
    public boolean begin(Connection con) throws SQLException
    {
        // The transaction is opened with a plain BEGIN statement on the given connection, which
        // bypasses the auto-commit setting.
        return execute(con, "BEGIN;");
    }

    private boolean commit(Statement stmt) throws SQLException {
        return commit(stmt.getConnection());
    }

    /**
     * Under XA this returns false without committing. A commit failure is printed and rethrown.
     */
    private boolean commit(Connection con) throws SQLException
    {

        // transactions are not handled here when XA is enabled
        if (XA)
            return false;

        try {
            con.commit();
            return true;
        } catch (SQLException sql) {
            sql.printStackTrace();
            throw sql;
        }

    }

    public boolean getXAEnabled() {
        return XA;
    }

    public void setXAEnabled(boolean enabled) {
        this.XA = enabled;
    }

    /**
     * Under XA this is skipped. A failure to reach the connection or to roll back is printed and
     * reported as false, never thrown.
     */
    private boolean rollback(Statement stmt) {
        if (XA)
            return false;
        try {
            return rollback(stmt.getConnection());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean rollback(Connection con)
    {

        // transactions are not handled here when XA is enabled
        if (XA)
            return false;

        try {
            con.rollback();
            return true;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        }

    }

} // Dbh
