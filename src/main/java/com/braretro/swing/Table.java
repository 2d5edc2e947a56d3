/*
 * A JTable over a BaseTableModel that can keep a filter row at index 0, holding a filter button in
 * cell (0,0), and an optional summary row. Before rows are removed, backupData snapshots the model
 * rows and column names into backedData and backedColNames, and restoreRows reinserts that
 * snapshot. The filtersApplied flag, set by the removal methods, stops backupData(false) from
 * overwriting the snapshot with reduced data. Most methods cast the model to BaseTableModel, so
 * they fail with any other model type.
 */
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

public class Table extends JTable {
	protected static final String FILTER = "FILTER";
	Logger logger;
	JButton filterButton;
	boolean editable = false;
	boolean filtered = false;
	Object[][] backedData;
	String[] backedColNames;
	boolean filtersApplied = false;
	/**
	 * Set by setFiltered and setSummary so the next unforced backupData retakes the snapshot.
	 */
	boolean refreshBackup;
	
	private boolean withSummary;
	public boolean getScrollableTracksViewportWidth() {
		    // Stretches to the viewport only while its preferred width is narrower than the
		    // parent; otherwise it keeps its width and can scroll horizontally. It needs a parent
		    // to be set.
		    return getPreferredSize().width < getParent().getWidth();
	}
	private void init() {
		// The logger must exist before initComponents, whose catch block uses it.
		logger = Logger.getLogger(this.getClass());
		initComponents();
	}
	private void initComponents() {
		
		if (filterButton == null) {
			String iconPath = "/img/16/search.png";
			try  {
				Icon filterIcon=new Icon(getClass().getResource(iconPath));
				TableFilterAction action = new TableFilterAction("", "tableFilter", filterIcon, "Search", this);
				filterButton = new JButton();
				filterButton.setName(FILTER);
				filterButton.setAction(action);
			} catch (Exception e) {
				// On failure filterButton stays null, and setFilterIcon then does nothing.
				e.printStackTrace();
				logger.warn("Non-existent icon: " + iconPath);
			}

		}
	}
	private void setFilterIcon() {
		if(filterButton!=null&&getRowCount()>0){
			// The button object itself becomes the value of the filter row's first cell.
			setValueAt(filterButton, 0, 0);
		}
		
	}
	public Vector getColnamesV(){
		return Arrays.arr2vec(getColnamesA());
	}
	public String []getColnamesA(){
		BaseTableModel m=(BaseTableModel)getModel();

		String s[]=new String[m.getColumnCount()];

		for(int i=0;i<s.length;i++){
			s[i]=m.getColumnName(i);
		}

		return s;
	}
	
	public String[] getBackedColNames() {
		if(backedColNames==null)
			backupCols();
		return backedColNames;
	}
	public void setBackedColNames(String[] backedColNames) {
		this.backedColNames = backedColNames;
	}
	public void setFiltered(boolean filtered){
		this.filtered=filtered;
		if(getModel() instanceof BaseTableModel){
			BaseTableModel m=(BaseTableModel)this.getModel();
			m.setFiltered(filtered);
		}
		if(filtered){
			setFilterIcon();
		}
		// A header or summary change makes the current snapshot stale, so the next backupData
		// retakes it once no filters are applied.
		this.refreshBackup=true;
	}
	public void setSummary(boolean withSummary){
		this.withSummary=withSummary;
		if(getModel() instanceof BaseTableModel){
			BaseTableModel m=(BaseTableModel)this.getModel();
			m.setSummary(withSummary);
		}
		if(filtered){
			setFilterIcon();
		}		
		this.refreshBackup=true;
	}	
	public Table() {
		super();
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
	// Backs up the table data unless a backup already exists or filters are applied;
	// forceBackup always takes a new backup; a pending refresh does so only while no filters are applied
	public void backupData(boolean forceBackup){
		// For example, with a snapshot present and filtersApplied true, backupData(false) keeps
		// the old snapshot even when refreshBackup is set.
		if(forceBackup||!filtersApplied&&(refreshBackup||backedData==null)){
			refreshBackup=false;
			BaseTableModel m=(BaseTableModel)getModel();
			m.getDataVector();
			// The data vector is copied into a two-dimensional array, and the column names are
			// copied alongside it.
			backedData=Arrays.vecbi2arr(m.getDataVector());
			backupCols();
		}
	}
	public void backupCols() {
		BaseTableModel m=(BaseTableModel)getModel();

		backedColNames=new String[m.getColumnCount()];

		for(int i=0;i<backedColNames.length;i++){
			backedColNames[i]=m.getColumnName(i);
		}
	}
	/**
	 * Remove all the rows except the header
	 *
	 */
	public void removeAllRows() {
		BaseTableModel m=(BaseTableModel)getModel();
		// Snapshot before removing anything, so restoreRows can bring back the full data.
		backupData(false);
		// Goes from the last row down so each removal leaves lower indices unchanged.
		for(int i=m.getRowCount()-1;i>=0;i--){
			//keep filter header - remove also summary row
			if(!(i==0&&m.isFiltered()))
				m.removeRow(i);
		}
		// Marks the table as reduced so later unforced backups keep the full snapshot.
		filtersApplied=true;
	}
	public void removeRows(int []rows) {
		// Sorts the caller's array in place; removing from the highest index down keeps the rest
		// valid, so {3, 1} removes row 3, then row 1.
		java.util.Arrays.sort(rows);
		BaseTableModel m=(BaseTableModel)getModel();
		backupData(false);
		for(int i=rows.length-1;i>=0;i--){
			m.removeRow(rows[i]);
		}
		// An empty array removes nothing and leaves the flag unchanged.
		if(rows.length>0)
			filtersApplied=true;
		
	}

	public void restoreRows() {
		// Ensures a snapshot exists; removeAllRows then clears the table and leaves filtersApplied
		// true, so only setFiltersApplied(false) lets an unforced backup run again.
		backupData(false);
		removeAllRows();
		BaseTableModel m=(BaseTableModel)getModel();

		for(int i=0;i<backedData.length;i++){
			// Row 0 is skipped when filtered, because removeAllRows kept the live filter row
			// there.
			if(!(i==0&&m.isFiltered()))
				m.insertRow(i, Arrays.arr2vec(backedData[i]));
		}

	}

	public Object[][] getBackedData() {
		// Takes the first snapshot lazily.
		if(backedData==null)
			backupData(false);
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
	
	public void setFiltersApplied(boolean filtersFiltered) {
		this.filtersApplied = filtersFiltered;
	}
	
	public boolean isFiltered() {
		return filtered;
	}
	/**
	 * Filter data is the first row in the table
	 */
	public Vector getFilterData() {
		BaseTableModel m=(BaseTableModel)getModel();
		// Meaningful only while the table is filtered, when row 0 is the filter row.
		return m.getDataVector().elementAt(0);
	}
	
	public JButton getFilterButton() {
		return filterButton;
	}
	public void setFilterButton(JButton filterButton) {
		this.filterButton = filterButton;
	}

	public Object[][] getValues() {
		return getValues(false);
	}
	public Object[][] getValues(boolean header) {
		BaseTableModel m=(BaseTableModel)getModel();
		// Copying the outer vector lets the header be inserted without changing the model's own
		// rows.
		Vector v=new Vector(m.getDataVector());
		
		
		// Add column names to first vector
		if(header)
			v.insertElementAt(getColnamesV(),0);
		
		// With header, row 0 of the result is the column names, so data row k appears at index k + 1.
		return Arrays.vecbi2arr(v);
	}
	public Object[][] getSelectedValues() {
		return getSelectedValues(false);
	}

	public Object[][] getSelectedValues(boolean header) {
		// Returns null, not an empty array, when nothing is selected.
		if(getSelectedRowCount()==0)
			return null;
		
		BaseTableModel m=(BaseTableModel)getModel();
		Vector v=m.getDataVector();
		int [] selectedRows=getSelectedRows();
		Vector vv=new Vector();
		
		// Add column names
		if(header)
			vv.insertElementAt(getColnamesV(),0);
		
		for(int i=0;i<selectedRows.length;i++){
			int row=selectedRows[i];
			// Selected indices are used directly as data-vector indices, in the ascending order
			// getSelectedRows gives.
			vv.add(v.elementAt(row));
		}

		// Return rows
		return Arrays.vecbi2arr(vv);
	}
	
}
