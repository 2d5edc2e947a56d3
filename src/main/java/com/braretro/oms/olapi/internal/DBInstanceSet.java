/*
 * Wraps a JDBC ResultSet as an InstanceSet. Each row read positions the cursor and copies the
 * columns of that row into the values array, and DataInstance objects or raw arrays are built from
 * it. One constructor takes names, labels and table names from the result set metadata. The other
 * takes them from a ClassVO, using the original classes and columns of a ViewVO. Counting and
 * absolute positioning need a scrollable result set. The bulk getters advance with next from
 * wherever the cursor stands. Most SQL errors are printed and turned into false, zero or null.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ViewVO;
import com.braretro.oms.olapi.beans.XMLBean;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DBInstanceSet extends XMLBean implements InstanceSet {
    private String name;

    private String[] classnames;

    /**
     * Property names: the column labels, or the ClassVO's property names.
     */
    private String[] names;

    /**
     * Underlying column names; for a ClassVO that is not a view this is the same array as names.
     */
    private String[] originalPropertyNames;

    /**
     * Set only from a ClassVO or the setter; it stays null after the ResultSet-only constructor.
     */
    private String[] valueClassNames;

    /**
     * Filled only by the ClassVO constructor, through Class.forName on the driver's column class
     * names; an entry stays null when that class cannot be loaded.
     */
    private java.lang.Class[] valueClasses;

    /**
     * Current row for getValue(int column), counted from 1; it is changed only by setRow and is
     * independent of the JDBC cursor.
     */
    private int row;

    private String type;

    private java.sql.ResultSet rset;

    private ResultSetMetaData rsmd;

    private int numcolumns;

    /**
     * Columns of the row read last; a new array is made on every read.
     */
    private Object[] values;

    private Logger logger;

    private void init() {
        logger = Logger.getLogger(this.getClass());
    }

    /**
     * Reads every column of the row under the cursor. The loop follows the metadata column count
     * while the array has numcolumns slots, so a failing read, including an index beyond the
     * array, is swallowed and leaves that slot null.
     */
    private void setValues() {
        int i = 0;
        values = new Object[numcolumns];
        try {
            for (; i < rsmd.getColumnCount(); i++) {
                try {
                    values[i] = rset.getObject(i + 1);
                } catch (Throwable t) {
                    // silent
                }
            }
        } catch (SQLException e) {
            // A metadata failure ends the read, keeping only the columns fetched so far.
            e.printStackTrace();
            return;
        }

    }

    /**
     * Takes a row index counted from 0, so row 0 becomes absolute(1), the first row.
     */
    private void setValues(int row) {
        this.values = new Object[this.numcolumns];
        try {
            rset.absolute(row + 1);
        } catch (SQLException e) // try to compensate for possibly wrong rset
        {
            // If positioning throws, the cursor moves one row forward instead and that row is
            // read. A false result from absolute is not checked, so the read then fails and the
            // columns stay null.
            logger
                    .warn("Cannot position result set, going next:"
                            + e.getLocalizedMessage());
            next();
        }
        setValues();
    }

    public DBInstanceSet(java.sql.ResultSet rset) {

        this.init();

        // With a null ResultSet only the logger is set; rset stays null, so getInstanceCount
        // returns 0.
        if (rset == null) {
            logger.error("Null ResultSet");
            return;
        }
        this.rset = rset;
        try {
            rsmd = rset.getMetaData();
            this.numcolumns = rsmd.getColumnCount();
            this.names = new String[this.numcolumns];
            this.originalPropertyNames = new String[this.numcolumns];
            this.classnames = new String[this.numcolumns];
            // This constructor always reports the type TABLE, whatever the query selected from.
            this.type = "TABLE";

            this.setDirty(false);

            for (int i = 0; i < this.numcolumns; i++) {
                this.names[i] = rsmd.getColumnLabel(i + 1);
                this.originalPropertyNames[i] = rsmd.getColumnName(i + 1);
                this.classnames[i] = rsmd.getTableName(i + 1);
                // The set is named after the table of the first column; for a join, each column's
                // own table is kept in classnames.
                if (i == 0)
                    this.name = (this.classnames[0]);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public DBInstanceSet(ClassVO cvo, java.sql.ResultSet rset) {
        this.init();

        // Returns before anything, including name, is taken from the ClassVO.
        if (rset == null) {
            return;
        }
        this.name = cvo.getName();
        this.classVO = cvo;
        this.names = cvo.getPropertyNames();

        // Only views supply per-column source classes; otherwise classnames stays null.
        if (cvo instanceof ViewVO) {
            ViewVO v = (ViewVO) cvo;
            this.classnames = v.getOriginalClassnames();
            this.originalPropertyNames = v.getOriginalPropertyNames();
        } else {
            originalPropertyNames = this.names;
        }
        this.valueClassNames = cvo.getJavaClassNames();
        this.rset = rset;
        this.type = cvo.getType();
        this.numcolumns = this.names.length;

        try {
            this.rsmd = rset.getMetaData();

            // fall back to the result set's column count when the class has no properties
            if (this.numcolumns == 0)
                this.numcolumns = this.rsmd.getColumnCount();

            this.valueClasses = new java.lang.Class[this.numcolumns];
            // Columns are counted from 1 in JDBC. If numcolumns exceeds the real column count, the
            // SQLException thrown for the missing column ends the loop and leaves the rest null.
            for (int col = 0; col < this.numcolumns; col++) {
                try {
                    this.valueClasses[col] = java.lang.Class.forName(rsmd
                            .getColumnClassName(col + 1));
                } catch (ClassNotFoundException cnfe) {
                    // unknown class, left null
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String[] getNames() {
        return this.names;
    }

    /**
     * The row is counted from 0 and the cursor moves to it before the instance is built.
     */
    public Instance getInstance(int row) {
        setValues(row);
        return new DataInstance(name, classnames, names,
                originalPropertyNames, values, valueClassNames, type);
    }

    /**
     * getInstanceCount leaves the cursor on the last row, but each getInstance repositions
     * absolutely, so rows come out in order.
     */
    public Instance[] getInstances() {
        Instance[] ret;

        ret = new Instance[getInstanceCount()];

        for (int i = 0; i < ret.length; i++)
            ret[i] = getInstance(i);

        return ret;
    }

    /**
     * Counts rows by moving to the last row and reading its number: with 3 rows, last() is true
     * and getRow gives 3; with none, last() is false and the count is 0. The cursor is left on the
     * last row. A forward-only set throws here and yields 0.
     */
    public int getInstanceCount() {
        int rowCount;

        if (rset == null)
            return 0;

        try {
            rset.getType();
            if (rset.last()) {
                rowCount = rset.getRow();
                if (rowCount == -1)
                    rowCount = 0;
            } else
                rowCount = 0;
        } catch (Exception sqle) {
            sqle.printStackTrace();
            rowCount = 0;
        }
        return rowCount;
    }

    public String getClassname() {
        return this.name;
    }

    public String[] getClassnames() {
        return this.classnames;
    }

    public Object[] getValues(int row) {
        setValues(row);
        return values;
    }

    public String[] getValueClassNames() {
        return valueClassNames;
    }

    public void setValueClassNames(String[] valuesClassNames) {
        this.valueClassNames = valuesClassNames;
    }

    public String getValueClassName(int i) {
        return valueClassNames[i];
    }

    public boolean first() {
        try {
            return rset.first();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    public boolean last() {
        try {
            return rset.last();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean next() {
        try {
            return rset.next();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getRow() {
        return this.row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public boolean absolute(int pos) {
        try {
            return rset.absolute(pos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Here the row is counted from 1: getValue(1, 0) calls getValues(0), which means absolute(1),
     * the first row's first column.
     */
    public Object getValue(int row, int col) {
        return getValues(row - 1)[col];
    }

    public Object getValue(int column) {
        return getValues(this.row - 1)[column];
    }

    /**
     * Reads from the row after the current cursor position to the end. Right after
     * getInstanceCount, with the cursor on the last row, next() is false at once and the result is
     * an empty array.
     */
    public Object[] getValuesByColumn(int col) {
        ResultSet rs;
        Object[] colvaluesa;

        if (rset == null)
            return null;

        try {
            rs = rset;

            ResultSetMetaData rsmd = rs.getMetaData();

            int colcount = rsmd.getColumnCount();

            ArrayList colvalues = new ArrayList();
            Object val;

            // get all from column pos, remember col is 0 based
            while (rs.next()) {
                try {
                    // A failed read stores null, so the array still holds one entry per row.
                    val = rs.getObject(col + 1);
                } catch (SQLException sqle) {
                    val = null;
                }
                colvalues.add(val);
            }

            colvaluesa = colvalues.toArray();

            return colvaluesa;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Returns the index of the property with the given name, or -1 if there
     * is none.
     */
    public int name2index(String name) {
        if (this.names == null)
            return -1;
        if (this.names.length <= 0)
            return -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public Object[] getValuesByColumn(String colname) {
        // An unknown name gives -1, which becomes JDBC column 0. A driver that rejects that index
        // with SQLException produces a null for each row.
        return getValuesByColumn(name2index(colname));
    }

    /**
     * Returns all values in result set (map).<br>
     * Assumes all properties are present (no interval retrieve is supported)
     *
     * @return table
     */
    public Object[][] getValues() {
        ResultSet rs;
        Object[][] rowMap;
        Object[] tempRows;
        int colcount;
        ArrayList header;
        ArrayList rows;

        if (rset == null)
            return null;
        try {
            rs = rset;

            ResultSetMetaData rsmd = rs.getMetaData();

            colcount = rsmd.getColumnCount();

            header = new ArrayList(colcount);

            for (int f = 0; f < colcount; f++) {
                String name = rsmd.getColumnName(f + 1);
                header.add(name);
            }

            rows = new ArrayList();
            Object val;

            // Like getValuesByColumn, this consumes the rows from the current cursor position
            // onward.
            while (rs.next()) {
                Object[] column = new Object[colcount];

                for (int i = 0; i < colcount; i++) {
                    try {
                        val = rs.getObject(i + 1);
                    } catch (SQLException sqle) {
                        val = null;
                    }
                    column[i] = val;
                }
                rows.add(column);
            }

            tempRows = rows.toArray();
            rowMap = new Object[tempRows.length][];

            // rows.toArray() yields a plain Object[], so each element is cast back to its row
            // array.
            for (int i = 0; i < tempRows.length; i++) {
                rowMap[i] = (Object[]) tempRows[i];
            }

            return rowMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void close() {
        try {
            rset.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public java.lang.Class getValueClass(int column) {
        return valueClasses[column];
    }

    public java.lang.Class[] getValueClasses() {
        return valueClasses;
    }

    public String[] getOriginalPropertyNames() {
        return this.originalPropertyNames;
    }

    public void setOriginalPropertyNames(String[] originalPropertyNames) {
        this.originalPropertyNames = originalPropertyNames;
    }

    public void copyMetadata(DataInstance b) {
        logger.error("Method not yet implemented");
    }

    public void setValues(Object[][] data) {
        logger.error("Method not yet implemented");
    }

    public void copyMetadataTo(DataInstance b) {
    }

    public void copyMetadataFrom(DataInstance b) {
    }

    /**
     * Reads the row under the cursor without repositioning, for use after next(), first() or
     * absolute().
     */
    public Instance getCurrentInstance() {
        setValues();
        return new DataInstance(name, classnames, names,
                originalPropertyNames, values, valueClassNames, type);
    }

	/**
	 * Set only by the ClassVO constructor when rset is non-null, or by setClassVO.
	 */
	private ClassVO classVO;

	public ClassVO getClassVO() {
		return classVO;
	}

	public void setClassVO(ClassVO classVO) {
		this.classVO = classVO;
	}

	public void setClassname(String classname) {
		this.name = classname;
	}
}
