package com.braretro.swing;

import com.braretro.oms.guiom.tablemodel.BaseTableModel;
import com.braretro.oms.guiom.tablemodel.TableFilterAction;
import com.braretro.util.Arrays;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * JTable extension that allows for in-place filtering.
 *
 */
public class Table extends JTable {

	protected static final String FILTER = "FILTER";
	Logger logger;
	JButton filterButton;
	boolean editable = false;
	boolean filtered = false;
	Object[][] backedData;
	String[] backedColNames;
	boolean filtersApplied = false;
	boolean refreshBackup;

	private void init() {
		logger = Logger.getLogger(getClass());
		initComponents();
	}

	private void initComponents() {
		// The button is built only once. If the icon resource is missing, filterButton stays null
		// and setFilterIcon does nothing.
		if (filterButton == null) {
			String iconPath = "/img/16/search.png";
			try {
				Icon filterIcon = new Icon(getClass().getResource(iconPath));
				TableFilterAction action = new TableFilterAction("", "tableFilter", filterIcon, "Search", this);

				filterButton = new JButton();
				filterButton.setName(FILTER);
				filterButton.setAction(action);
			} catch (Exception e) {
				e.printStackTrace();
				logger.warn("Non-existent icon: " + iconPath);
			}
		}
	}

	private void setFilterIcon() {
		if (filterButton != null && getRowCount() > 0) {
			// The filter button goes in cell (0,0), the row kept as header while the model is
			// filtered.
			setValueAt(filterButton, 0, 0);
		}
	}

	public Vector getColnamesV() {
		return Arrays.arr2vec(getColnamesA());
	}

	public String[] getColnamesA() {
		BaseTableModel model = (BaseTableModel) getModel();
		String[] colnames = new String[model.getColumnCount()];
		for (int col = 0; col < colnames.length; col++) {
			colnames[col] = model.getColumnName(col);
		}
		return colnames;
	}

	public String[] getBackedColNames() {
		if (backedColNames == null) {
			backupCols();
		}
		return backedColNames;
	}

	public void setBackedColNames(String[] backedColNames) {
		this.backedColNames = backedColNames;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
		if (getModel() instanceof BaseTableModel) {
			((BaseTableModel) getModel()).setFiltered(filtered);
		}
		if (filtered == true) {
			setFilterIcon();
		}
		// This marks the backup stale so the next backupData takes a new snapshot once no
		// filters are applied.
		refreshBackup = true;
	}

	public Table() {
		init();
	}

	public Table(BaseTableModel dm) {
		super(dm);
		init();
	}

	public Table(BaseTableModel dm, TableColumnModel cm) {
		super(dm, cm);
		init();
	}

	public Table(BaseTableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		init();
	}

	public Table(int numRows, int numColumns) {
		super(numRows, numColumns);
		init();
	}

	public Table(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		init();
	}

	public Table(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		init();
	}

 	public static void main(String[] args) {
	}

	public void refresh() {
	}

	public void backupData(boolean force) {
		// Without force or refreshBackup, an existing snapshot is kept, and without force none is
		// taken while filters are applied, so the backup holds unfiltered rows.
		if (!force && (!refreshBackup || filtersApplied)) {
			if (filtersApplied) {
				return;
			}
			if (backedData != null) {
				return;
			}
		}
		refreshBackup = false;
		BaseTableModel model = (BaseTableModel) getModel();
		model.getDataVector();
		backedData = Arrays.vecbi2arr(model.getDataVector());
		backupCols();
	}

	public void backupCols() {
		BaseTableModel model = (BaseTableModel) getModel();
		backedColNames = new String[model.getColumnCount()];
		for (int col = 0; col < backedColNames.length; col++) {
			backedColNames[col] = model.getColumnName(col);
		}
	}

	public void removeAllRows() {
		BaseTableModel model = (BaseTableModel) getModel();
		backupData(false);
		// Rows are removed from the last one back so the remaining indexes do not shift. Row 0
		// stays while the model is filtered.
		for (int i = model.getRowCount()-1; i >= 0; i--) {
			if (i == 0 && model.isFiltered()) {
				//keep header row
			}
			else {
				model.removeRow(i);
			}
		}
		filtersApplied = true;
	}

	public void removeRows(int[] rows) {
		// This sorts the caller's array in place. For example, {5,2} removes row 5, then row 2.
		// Duplicate indexes remove two different rows.
		java.util.Arrays.sort(rows); //ascending, so removal runs from the last row back
		BaseTableModel model = (BaseTableModel) getModel();
		backupData(false);
		for (int i = rows.length-1; i >= 0; i--) {
			model.removeRow(rows[i]);
		}
		if (rows.length > 0) {
			filtersApplied = true;
		}
	}

	public void restoreRows() {
		backupData(false);
		removeAllRows();
		BaseTableModel model = (BaseTableModel) getModel();
		// Backed row 0 is skipped when filtered because the live header row was never removed.
		for (int i = 0; i < backedData.length; i++) {
			if (i == 0 && model.isFiltered()) {
				//keep header
			}
			else {
				model.insertRow(i, Arrays.arr2vec(backedData[i]));
			}
		}
		filtersApplied = false;
	}

	public Object[][] getBackedData() {
		if (backedData == null) {
			backupData(false);
		}
		return backedData;
	}

	public void setBackedData(Object[][] backedData) {
		this.backedData = backedData;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isFiltersApplied() {
		return filtersApplied;
	}

	public void setFiltersApplied(boolean filtersApplied) {
		this.filtersApplied = filtersApplied;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public Vector getFilterData() {
		BaseTableModel model = (BaseTableModel) getModel();
		// Row 0 holds the filter entries. An empty model throws here.
		Vector v = (Vector) model.getDataVector().elementAt(0);
		return v;
	}

	public JButton getFilterButton() {
		return filterButton;
	}

	public void setFilterButton(JButton filterButton) {
		this.filterButton = filterButton;
	}

	/**
	 * get values from the table, without column names
	 */
	public Object[][] getValues() {
		return getValues(false);
	}


	/**
	 * get values from the table, column names as the first row if includeColNames
	 */
	public Object[][] getValues(boolean includeColNames) {
		BaseTableModel model = (BaseTableModel) getModel();
		// The copy keeps the name row out of the model. With includeColNames, row 0 of the result
		// is the column names.
		Vector v = new Vector(model.getDataVector());
		if (includeColNames)
			v.insertElementAt(getColnamesV(), 0);
		return Arrays.vecbi2arr(v);
	}

	/**
	 * get selected values from the table, without column names
	 */
	public Object[][] getSelectedValues() {
		return getSelectedValues(false);
	}

	/**
	 * get selected values from the table, column names as the first row if includeColNames;
	 * null when nothing is selected
	 */
	public Object[][] getSelectedValues(boolean includeColNames) {
		if (getSelectedRowCount() == 0) {
			return null;
		}
		BaseTableModel model = (BaseTableModel) getModel();
		Vector v = model.getDataVector();
		int[] selectedRows = getSelectedRows();
		Vector vv = new Vector();
		if (includeColNames)
			vv.insertElementAt(getColnamesV(), 0);
		// The result has the names first if asked, then the selected rows in selection order, read
		// from the model by the same index.
		for(int i=0; i<selectedRows.length; i++) {
			int row=selectedRows[i];
			vv.add(v.elementAt(row));
		}
		return Arrays.vecbi2arr(vv);
	}

}
