/*
 * Holds the rows of one class or view as a Vector of Object[] arrays, alongside shared column
 * metadata: property names, original names, Java class names and type. Rows come in as raw arrays
 * through setValues or as the value arrays of added instances. getInstance wraps a row in a
 * DataInstance on demand and caches the wrapper by row index. A cursor in row drives next,
 * absolute and getCurrentInstance, and column value classes are inferred from the first row when
 * they aren't known.
 */
package com.braretro.oms.olapi.beans;

import com.braretro.oms.olapi.internal.Model;
import com.braretro.util.Configuration;

import java.util.HashMap;
import java.util.Vector;

public class DataInstanceSet extends XMLBean implements InstanceSet {
	private String classname;
	private String[] classnames;
	private String[] names;
	private String[] originalPropertyNames;
	private Vector values;
	/**
	 * Wrappers from getInstance, keyed by row index; entries go stale when rows shift, so removing
	 * a row clears the whole cache.
	 */
	private HashMap<Integer, DataInstance> cache; 
	private String[] valueClassNames; //class names according to the java class definitions.
	private String type;
	private ClassVO classvo;
	private int row;
	private Class[] valueClasses;

	/**
	 * Copies the other set's metadata but starts with no rows and an empty cache.
	 */
	private void initialize(InstanceSet is) {
		classname = is.getClassname();
		classnames = is.getClassnames();
		type = is.getType();
		names = is.getNames();
		originalPropertyNames = is.getOriginalPropertyNames();
		this.valueClassNames = is.getValueClassNames();
		values = new Vector();
		cache = new HashMap<Integer, DataInstance>();
		initValueClasses();
	}

	public DataInstanceSet() {
		values = new Vector();
	}

	/**
	 * For a plain class, the only original class name is the class's own name.
	 */
	public DataInstanceSet(Model m, String instanceType) {
		com.braretro.oms.olapi.internal.Class c = m.getClass(instanceType);
		classname = c.getName();
		classnames = new String[] { classname };
		names = c.propertyNamesToArray();
		originalPropertyNames = c.originalPropertyNamesToArray();
		valueClassNames = c.getJavaClassNames();
		values = new Vector();
		type = c.getType();
	}

	public DataInstanceSet(ClassVO c) {
		classvo = c;
		classname = c.getName();
		names = c.getPropertyNames();
		if (c instanceof ViewVO) {
			ViewVO v = (ViewVO) c;
			this.classnames = v.getOriginalClassnames();
			this.originalPropertyNames = v.getOriginalPropertyNames();
		}
		valueClassNames = c.getJavaClassNames();
		values = new Vector();
		type = c.getType();
	}

	public DataInstanceSet(com.braretro.oms.olapi.internal.Class c) {
		classname = c.getName();
		classnames = new String[] { classname };
		names = c.propertyNamesToArray();
		originalPropertyNames = c.originalPropertyNamesToArray();
		valueClassNames = c.getJavaClassNames();
		values = new Vector();
		type = c.getType();
	}

	public DataInstanceSet(InstanceSet is) {
		initialize(is);
	}

	public DataInstanceSet(InstanceSet is, boolean copyData) {
		if (is == null)
			return;
		this.initialize(is);
		int rowcount = 0;
		if (copyData) {
			// Rows are copied by index; each added row is the array that the source instance's
			// getValues returns.
			rowcount = is.getInstanceCount();
			if (rowcount > 0) {
				for (int i = 0; i < rowcount; i++)
					this.addInstance((is.getInstance(i)));
			} else if (is != null && is.getInstanceCount() > 0) {
				while (is.next()) {
					this.addInstance((is.getCurrentInstance()));
				}
			}

		}
		// Runs after copying, so value classes can be inferred from the first copied row.
		initValueClasses();
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String s) {
		this.classname = s;
	}

	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	/**
	 * The cache is keyed by index and is not cleared by setValues or close. The wrapper shares the
	 * row array, so setValue on it writes through to the row.
	 * Returns null if the wrapper cannot be built.
	 */
	public Instance getInstance(int index) {
		if (this.values == null)
			return null;
		if (this.values.isEmpty())
			return null;
		DataInstance di = (cache != null ? cache.get(index) : null);
		if (di == null) {
			try {

                // The wrapper gets the row array itself plus this set's metadata arrays; its
                // constructor reads the id from column 0.
                di = new DataInstance(this.classname, this.classnames, this.names, this.originalPropertyNames, (Object[]) values.elementAt(index), valueClassNames, this.type);
                // A class set through setClassVO takes precedence over the one given to the
                // constructor when the class id is filled in.
                ClassVO cvo = (classVO != null ? classVO : classvo);
                if (cvo != null)
                    di.setClassId(cvo.getId());
                if (di.getIcon() == null){
                    di.setIcon(Configuration.getClassIcon(this.classname));
                }
			} catch (Exception e) {
				// Any failure while building the wrapper, such as an index past the end, yields
				// null and nothing is cached.
				return null;
			}
			if (cache == null) {
				cache = new HashMap<Integer, DataInstance>();
			}
			cache.put(index, di);
		}
		return di;
	}

	public int getInstanceCount() {
		return values.size();
	}

	public Instance[] getInstances() {
		Instance[] ret = new Instance[getInstanceCount()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = getInstance(i);
		return ret;
	}

	public String[] getClassnames() {
		return this.classnames;
	}

	public Object getValue(int row, int col) {
		return ((Object[]) values.elementAt(row))[col];
	}

	public Object getValue(int column) {
		// Reads from the row just before the cursor: with row at 3, this returns a cell of row 2.
		return (getValues(row - 1))[column];
	}

	public Object[] getValues(int row) {
		return (Object[]) values.elementAt(row);

	}

	public Object[] getValuesByColumn(int col) {
		int rowcount = this.values.size();
		Object[] colValues = new Object[rowcount];
		for (int row = 0; row < rowcount; row++) {
			colValues[row] = getValue(row, col);
		}
		return colValues;
	}

	public int name2index(String name) {
		if (names == null)
			return -1;
		if (names.length <= 0)
			return -1;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * name2index gives -1 for an unknown name and it is passed on unchanged, so an unknown column
	 * makes this throw when the set has rows.
	 */
	public Object[] getValuesByColumn(String colname) {
		return getValuesByColumn(name2index(colname));
	}

	/**
	 * Returns a new outer array, but each element is the stored row array itself.
	 */
	public Object[][] getValues() {
		int rowcount = this.values.size();
		Object[][] rowMap = new Object[rowcount][];

		for (int row = 0; row < rowcount; row++) {
			rowMap[row] = getValues(row);
		}
		return rowMap;
	}

	public void setValues(Object[][] objValues) {
		if (objValues == null)
			return;
		values.clear();
		for (int i = 0; i < objValues.length; i++) {
			this.values.add(objValues[i]);
		}
	}

	public void addInstance(Instance[] iset) {
		for (int i = 0; i < iset.length; i++) {
			this.addInstance(iset[i]);
		}
	}

	public void addInstance(Instance newInstance) {
		if (newInstance != null) {
			if (values == null)
				values = new Vector();
			values.addElement(newInstance.getValues());
		}
	}

	/**
	 * Needs the ClassVO from the constructor. The DataInstance built from it has no values until
	 * setValue(0, ...) allocates one slot per property, so the stored row is sized to the class
	 * with only the id filled in.
	 */
	public void addInstance(long key) {
		DataInstance di = new DataInstance(classvo);
		di.setId(key);
		di.setValue(0, new Long(key));
		this.values.addElement(di.getValues());
	}

	public void setInstanceAt(int index, Instance newInstance) {
		// Only this index's wrapper is dropped, since the other rows keep their positions.
		this.values.setElementAt(newInstance.getValues(), index);
		if (cache != null)
			cache.remove(index);
	}

	public void removeInstanceAt(int index) {
		this.values.removeElementAt(index);
		// Later rows shift down by one, so every cached wrapper is discarded.
		if (cache != null)
			cache.clear();
	}

	public String[] getValueClassNames() {
		initValueClasses();
		return valueClassNames;
	}

	public void setValueClassNames(String[] valueClassNames) {
		this.valueClassNames = valueClassNames;
	}

	public Class getValueClass(int column) {
		initValueClasses();
		// Reports Object for a column whose first-row value was null, and for any column while the
		// set has no rows.
		return (valueClasses == null || valueClasses[column] == null ? Object.class : valueClasses[column]);
	}

	public Class[] getValueClasses() {
		initValueClasses();
		return valueClasses;
	}

	private void initValueClasses() {
		// Runs only while names or classes are missing and there is at least one row. It then
		// replaces both arrays with the runtime classes of the first row: {Long 5, "abc", null}
		// gives java.lang.Long, java.lang.String and null, so class names set from metadata are
		// overwritten.
		if (valueClassNames == null || valueClasses == null) {
			if (values != null && values.size() > 0) {
				Object[] row = (Object[]) values.get(0);
				valueClassNames = new String[row.length];
				valueClasses = new Class[row.length];
				for (int col = 0; col < row.length; col++) {
					if (row[col] != null) {
						valueClasses[col] = row[col].getClass();
						valueClassNames[col] = valueClasses[col].getName();
					}
				}

			}
		}
	}

	public String getValueClassName(int i) {
		initValueClasses();
		return valueClassNames[i];
	}

	public boolean first() {
		row = 0;
		return values.isEmpty();
	}

	public boolean last() {
		row = values.size() - 1;
		return values.isEmpty();
	}

	/**
	 * The cursor is bounded by the number of rows.
	 */
	public boolean next() {
		// Advances before testing, and returns false once row reaches the row count, leaving row
		// there.
		row++;
		if (row < values.size())
			return true;
		return false;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public boolean absolute(int pos) {
		if (values == null) {
			row = pos;
			return false;
		}
		// Negative positions count from the end: with 10 rows, -2 gives row 9.
		row = (pos >= 0 ? pos : values.size() + pos + 1);
		if (row > 0 && row < values.size()) {
			return true;
		}
		return false;
	}

	public void close() {
		// Removes the rows but leaves the cursor where it was.
		values.removeAllElements();
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setClassnames(String[] classnames) {
		this.classnames = classnames;
	}

	public void setValues(Vector values) {
		this.values = values;
		initValueClasses();
	}

	public void addInstance(long[] ls) {
		for (int i = 0; i < ls.length; i++) {
			this.addInstance(ls[i]);
		}
	}

	public String[] getOriginalPropertyNames() {
		return originalPropertyNames;
	}

	public void setOriginalPropertyNames(String[] originalPropertyNames) {
		this.originalPropertyNames = originalPropertyNames;
	}

	/**
	 * Copies class names, name, original names, Java class names and type, but not the property
	 * names.
	 */
	public void copyMetadataFrom(DataInstance di) {
		setClassname(di.getClassname());
		setClassnames(di.getClassnames());
		setName(di.getName());
		setOriginalPropertyNames(di.getOriginalNames());
		setValueClassNames(di.getValuesClassNames());
		setType(di.getType());
	}

	public void copyMetadataTo(DataInstance di) {
		di.setClassname(classname);
		di.setClassnames(classnames);
		di.setName(getName());
		di.setPropertyNames(getNames());
		di.setOriginalNames(originalPropertyNames);
		di.setValuesClassNames(valueClassNames);
		di.setType(type);
	}

	public Instance getCurrentInstance() {
		return getInstance(row);
	}

	public String toString() {
		return "Instance Set:" + classname + " (" + getInstanceCount() + " rows)";
	}

	/**
	 * Set only through setClassVO; it is separate from classvo, which the ClassVO constructor
	 * sets.
	 */
	private ClassVO classVO;

	public ClassVO getClassVO() {
		return classVO;
	}

	public void setClassVO(ClassVO classVO) {
		this.classVO = classVO;
	}
}
