/*
 * Adapts an InstanceSet cursor to a Swing table model. The row count comes from moving the cursor
 * to its last row and reading that row's position. Each cell is read by moving the cursor to row+1
 * and fetching column+1, because the set counts from one while the table counts from zero.
 * updateInstanceSet and close share the cursor, column names and row count, and each fires a
 * structure change so attached tables rebuild their columns.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.syslog.Log;

import javax.swing.table.AbstractTableModel;

class ScrollableInstanceSetTableModel extends AbstractTableModel implements CloseableTableModel {
	Log logger;
	private InstanceSet instanceSet;
	private int rowCount;
	private String[] colNames;

	/**
	 * Creates a table model backed by the given instance set
	 * 
	 * @param iSet
	 *            the instance set to use as the data model; null leaves the
	 *            model empty
	 */
	public ScrollableInstanceSetTableModel(InstanceSet iSet) {
		logger = new Log(this, 10);
		if (iSet != null) {
			updateInstanceSet(iSet);
		} else {
			// A null set still goes through close so the model starts empty and listeners are
			// notified.
			close();
		}
	}

	protected ScrollableInstanceSetTableModel() {
	}

	public void updateInstanceSet(InstanceSet instanceSet) {
		// The previous cursor is closed before it is replaced.
		if (this.instanceSet != null) {
			close();
		}
		this.instanceSet = instanceSet;
		colNames = instanceSet.getNames();
		// When last() fails, for example on an empty set, the model reports zero rows; for five
		// rows, getRow() on the last row gives 5.
		if (instanceSet.last())
			rowCount = instanceSet.getRow();
		else
			rowCount = 0;
		fireTableStructureChanged();
	}

	public void close() {
		if (instanceSet != null)
			instanceSet.close();
		instanceSet = null;
		colNames = null;
		rowCount = 0;
		fireTableStructureChanged();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		if (instanceSet == null)
			return 0;
		if (instanceSet.last()) {
			rowCount = instanceSet.getRow();
			// A position of -1 from the cursor is shown as an empty table, not a negative count.
			if (rowCount == -1)
				rowCount = 0;
		} else
			rowCount = 0;
		return rowCount;
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		if (instanceSet == null)
			return 0;
		return colNames.length;
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		if (instanceSet != null)
			return colNames[column];
		else
			return null;
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		if (instanceSet != null) {
			// Table cell (0, 0) is read as cursor row 1, value 1.
			instanceSet.absolute(row + 1);
			return instanceSet.getValue(column + 1);
		}else
			return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column) {
		// After close, or for a column past the known names, the class falls back to Object
		// without querying the set.
		if (colNames == null || colNames.length<=column)
			return java.lang.Object.class;
		else {
			try {
				return getClass().getClassLoader().loadClass(
						getColumnClassName(column));
			} catch (Exception e) {
				return java.lang.Object.class;
			}
		}
	}

	public String getColumnClassName(int column) {
		String ret = instanceSet.getValueClassName(column);
		// A missing or empty class name falls back to java.lang.Object, so loadClass always gets a
		// name.
		if (ret == null || ret.isEmpty())
			ret = java.lang.Object.class.getName();
		return ret;
	}

	private String mckoiDBFixClassName(String classname) {
		if (classname.startsWith("class ")) {
			return classname.substring(6).trim();
		}
		return classname;
	}
}
