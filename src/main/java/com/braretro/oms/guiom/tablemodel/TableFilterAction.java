package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.actions.ui.OMSUIAction;
import com.braretro.swing.Table;
import com.braretro.util.Arrays;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Icon;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

/**
 * Filters table rows by the per-column values in the table's filter data, keeping the user's sort
 * keys across the change.
 */
public class TableFilterAction extends OMSUIAction {
	private Table table;
	private BaseTableModel model;
	private Logger logger;
	private List<? extends RowSorter.SortKey> sortKeys;

	public TableFilterAction(String text, String actionCommand, Icon icon,
			String shortDesc, Table table) {
		super(text, actionCommand, icon, shortDesc);
		this.table = table;
		logger = Logger.getLogger(getClass());
	}

	public void removeRowFilters() {
		((TableRowSorter) table.getRowSorter()).setRowFilter(null);
	}

	public void setRowFilter(String regex) {
		RowFilter<BaseTableModel, Object> rf = null;
		// If current expression doesn't parse, don't update.
		try {
			// Matches only model column 0. A pattern that does not compile throws before the
			// sorter is touched, so the previous filter stays.
			rf = RowFilter.regexFilter(regex, 0);
			((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches input against pattern: by equality, by regular expression search
	 * when both are strings, or by case-insensitive comparison of their string
	 * values.
	 */
	public boolean match(Object input, Object pattern) {
		// The identity test also covers both values being null.
		if (input == pattern)
			return true;
		if (input == null || pattern == null)
			return false;
		if (input.equals(pattern))
			return true;
		// if both input and pattern are strings and apply pattern matching on
		// them
		if (input instanceof String && pattern instanceof String) {
			try {
				Pattern p = Pattern.compile((String) pattern);
				Matcher m = p.matcher((String) input);
				// find() matches anywhere in the input, so pattern "ab" matches "cab". A pattern
				// that does not compile falls through to the string comparison below.
				return (m.find()
						|| ((String) input).equalsIgnoreCase((String) pattern)); // test if is contained
			} catch (Exception e) {

			}
		}
		// then final try compare them in string values
		String sInput = input.toString();
		String sPattern = pattern.toString();
		return sInput.equalsIgnoreCase(sPattern);
	}

	private void removeSort() {
		RowSorter<? extends TableModel> rowsorter = table.getRowSorter();
		if(rowsorter!=null) sortKeys = rowsorter.getSortKeys();
		try{
			rowsorter.setSortKeys(null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void restoreSort() {
		try{
			table.getRowSorter().setSortKeys(sortKeys);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		logger.debug("Catched event:"+e);
		// Sort keys are saved and cleared first, then put back on both exit paths.
		removeSort();
		Vector filterData = table.getFilterData();
		Vector data=Arrays.arrbi2vec(table.getBackedData());
		// Rows are restored before filtering, so each run starts from the full data and does not
		// narrow the previous result.
		table.restoreRows();
		Vector rowsDeleted = new Vector();
		boolean anyFilter=false;
		// Filter entry 0 and data row 0 are never examined, because both loops start at 1.
		for (int i = 1; i < filterData.size(); i++) {
			Object value = filterData.elementAt(i);
			// A null or empty filter value leaves that column unfiltered.
			if (value != null && !value.equals("")) {
				// use the value to filter
				anyFilter=true;
				for (int j = 1; j < data.size(); j++) {
					// iterate through all rows and drop rows with values not
					// matching
					Object cellValue = table.getModel().getValueAt(j, i);
					// A row is dropped if any filtered column fails to match. The contains check
					// lists each row only once.
					if (!match(cellValue, value) && ! rowsDeleted.contains(new Integer(j)))
						rowsDeleted.add(new Integer(j));
				}
			}
		}
		// With no filter, the restored full rows stand and only the sort is put back.
		if(!anyFilter){
			// restore sort here
			restoreSort();
			return;
		}
		int[] rows=new int[rowsDeleted.size()];
		for(int i=0;i<rows.length;i++)
			rows[i] = (Integer) rowsDeleted.elementAt(i);
		//remove rows from the filter data
		if(rowsDeleted.size()>0)
			try{
				table.removeRows(rows);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		//restore sort here
		restoreSort();
	}
}
