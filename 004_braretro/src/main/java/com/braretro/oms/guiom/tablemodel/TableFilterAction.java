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
 * Filters the rows of a Table. Rows whose cells fail the per-column filter values are hidden.
 */
public class TableFilterAction extends OMSUIAction {

	private Table myTable;
	
	public TableFilterAction(
			String text, 
			String eventid, 
			Icon icon, 
			String desc,
			Table table 
			) {
		super(text,eventid,icon,desc);
		myTable = table;
		logger = Logger.getLogger(this.getClass());
	}
	
		public void removeRowFilters() {
			TableRowSorter sorter = ((TableRowSorter) myTable.getRowSorter());
			sorter.setRowFilter(null);
		}

		/**
		 * Applies a regex filter to model column 0 only. If the pattern does not compile, the
		 * previous filter stays in place.
		 */
		public void setRowFilter(String string) {
			RowFilter<BaseTableModel,Object> rf = null;
			//If current expression doesn't parse, don't update.
			try {
				rf = RowFilter.regexFilter(string, 0);
				TableRowSorter sorter = ((TableRowSorter) myTable.getRowSorter());
				sorter.setRowFilter(rf);
			} catch (PatternSyntaxException e) {
				e.printStackTrace();
			}
		}


		/**
		 * Identical references match, and a single null never does. Two strings match if the
		 * pattern is found anywhere in the input, or if they are equal ignoring case, so "abc"
		 * matches pattern "b". Any other pair, or a pattern that is not a valid regex, is compared
		 * by toString() ignoring case, so Integer 5 matches "5".
		 */
		public boolean match(Object input, Object pattern) {
			if (input == pattern) { return true; }
			if (input==null || pattern==null) { return false; }
			if (input.equals(pattern)) { return true; }
			if (input instanceof String && pattern instanceof String) {
				try {
					// if both are strings, treat the pattern as a regex
					Pattern p = Pattern.compile((String) pattern);
					Matcher m = p.matcher((String) input);
					if (m.find() || ((String) input).equalsIgnoreCase((String) pattern)) {
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					//something is wrong with pattern
					// will fallback to simple string compare
				}
			}
			// both are not of the same type
			// or pattern not a legal regex
			// fall back to simple string comparison
			String sInput = input.toString();
			String sPattern = pattern.toString();
			if (sInput.equalsIgnoreCase(sPattern)) {
				return true;
			} else {
				return false;
			}
		}

		private Logger logger;
		
		private List<? extends RowSorter.SortKey> sortKeys;
		
		/**
		 * remembers the current sort keys and clears the sorting
		 */
		private void removeSort() {
			RowSorter<? extends TableModel> rowsorter = myTable.getRowSorter();
			
			if (rowsorter != null) {
				sortKeys = rowsorter.getSortKeys();
			}
			
			try {
				rowsorter.setSortKeys(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reapplies the keys saved by removeSort, so it must run after it.
		 */
		private void restoreSort() {
			try {
				this.myTable.getRowSorter().setSortKeys(sortKeys);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 *  implementation of filtering by examining the input
		 *  and hiding rows that do not match
		 */
		public void actionPerformed(ActionEvent e) {
			logger.debug("Catched event:"+e);
			
			// all we need is to remove the sort info about how rows were displayed
			//this way we can get true row number in the model
			this.removeSort();
			
			Vector filterData = myTable.getFilterData();

			// This snapshot is taken before restoreRows; its size bounds the row loop.
			Vector data = Arrays.arrbi2vec(myTable.getBackedData());
			// bring back the rows hidden by a previous filter
			myTable.restoreRows();

			//will contain Integer objects: model rows to delete
			Vector rowsDeleted = new Vector();

			boolean anyFilter = false;
			//index 0 is skipped
			for(int i=1; i<filterData.size(); i++) {
				Object value = filterData.elementAt(i);
				// A null or empty entry means no filter on that column.
				if (value==null || value.equals("") ) {continue;}
				anyFilter = true;
				// Row 0 is never tested, so it is never removed.
				for(int j=1; j<data.size(); j++) {
					Object cellValue = myTable.getModel().getValueAt(j,i);

					if (!match(cellValue, value)) {
						
						// Columns combine with AND. A row failing several columns is still listed
						// once.
						if (!rowsDeleted.contains(new Integer(j))) { 
							rowsDeleted.add(new Integer(j));
						}
						
					}
					
				}
			}
			// With no filters, the rows just restored stay visible.
			if (!anyFilter) {
				// there is no filter built, nothing to delete

				//re-sort the table
				this.restoreSort();
				return;
			}

			// remove rows that don't match the filter
			int rows[] = new int[rowsDeleted.size()];
			for(int i=0; i<rows.length; i++) {
				rows[i] = ((Integer)rowsDeleted.elementAt(i)).intValue();
			}
			// removeRows is only called with a non-empty list.
			if (rowsDeleted.size()>0)
				try {
				myTable.removeRows(rows);
			} catch (Exception exc) {
				exc.printStackTrace();
			}

			//re-sort the table
			this.restoreSort();
		}


};
