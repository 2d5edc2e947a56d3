/*
 * Extends the Swing default table model with three additions: an edit switch, an optional filter
 * row kept at model index 0 and an optional summary row appended after the data. It can also take
 * a one-time snapshot of rows and column names and restore it. setFiltered and setSummary insert
 * and remove the extra rows and track them in the Inserted flags, while the Enabled flags record
 * the requested state; subclasses read these flags to tell the extra rows from data rows. The
 * model also listens to its own events, but tableChanged only logs them.
 */
package com.braretro.oms.guiom.tablemodel;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class BaseTableModel extends DefaultTableModel implements
        TableModelListener {

    private boolean editable = false;
    private boolean filterRowEnabled = false;
    private boolean summaryRowEnabled;
    private boolean filterRowInserted = false;
    protected boolean summaryRowInserted = false;
    Logger logger;
    private Vector bckData;
    private Vector bckColumnIdentifiers;

    public boolean isFilterRowInserted() {
        return filterRowInserted;
    }

    public boolean isSummaryRowInserted() {
        return summaryRowInserted;
    }

    public BaseTableModel(Object[][] data, Object[] colnames) {
        super(data, colnames);

        if (summaryRowEnabled) {
            insertSummary();
        }

        logger = Logger.getLogger(this.getClass());
        // Only this constructor creates the logger and registers the listener; the no-arg
        // constructor does neither, so tableChanged is never wired with a null logger.
        addTableModelListener(this);
    }

    public BaseTableModel() {
        super();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isFiltered() {
        return filterRowEnabled;
    }

    public void setFiltered(boolean filtered) {
        // Because this returns early on an unchanged flag, a call to setFilterRowEnabled(x)
        // followed by setFiltered(x) inserts or removes no row.
        if (filtered == this.filterRowEnabled) {
            return;
        }

        filterRowEnabled = filtered;

        // DefaultTableModel pads the null row to one null cell per column, giving an empty filter
        // row at the top.
        if (filtered && !filterRowInserted) {
            // new filter row
            insertRow(0, (Vector) null);
            filterRowInserted = true;
        }
        if (!filtered && filterRowInserted) {
            // remove inserted filter row
            removeRow(0);
            filterRowInserted = false;
        }
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        // With filtering on, model row 0, the filter row, stays editable even when the rest of the
        // table is read-only.
        if (filterRowEnabled) {
            return editable || (i == 0);
        }

        return editable;
    }

    public void saveData() {
        // Only the first snapshot is kept. The rows are copied, so later edits to the live rows do
        // not show in the backup.
        if (bckData != null) {
            return;
        }
        bckColumnIdentifiers = copyRows(columnIdentifiers);
        bckData = copyRows(dataVector);
    }

    /**
     * Copies the outer vector and every inner Vector one level deep; the cell objects themselves
     * are shared, and non-Vector elements such as column names are kept as they are.
     */
    private static Vector copyRows(Vector rows) {
        if (rows == null) {
            return null;
        }
        Vector copy = new Vector(rows.size());
        for (Object row : rows) {
            copy.add(row instanceof Vector ? new Vector((Vector) row) : row);
        }
        return copy;
    }

    public void restoreData() {
        // Copying the backup again keeps it intact, so the same snapshot can be restored more than
        // once; the filter and summary flags are left unchanged.
        setDataVector(copyRows(bckData), copyRows(bckColumnIdentifiers));
    }

    public void tableChanged(TableModelEvent e) {
        logger.debug("BaseTableModel.tableChanged:" + e);
        switch (e.getType()) {
            case TableModelEvent.INSERT:
                break;

            case TableModelEvent.UPDATE:
                break;

            case TableModelEvent.DELETE:
                break;
        }
    }

    public void setSummary(boolean withSummary) {
        // Enabling adds a row only if no summary row is inserted yet and there are at least two rows.
        // Disabling removes the last row as the summary.
        if (withSummary) {
            if (!summaryRowInserted) {
                insertSummary();
            }
        } else if (summaryRowEnabled && summaryRowInserted) {
            // Removal needs summaryRowEnabled to be true from before this call, since the flag is
            // updated only afterwards.
            removeRow(getRowCount() - 1);
            summaryRowInserted = false;
        }
        this.summaryRowEnabled = withSummary;
    }

    void insertSummary() {
        // no sense to add summary if data in one row only or empty
        if (getRowCount() < 2) {
            return;
        }
        if (summaryRowInserted) {
            return;
        }
        int rows = getRowCount();
        int cols = getColumnCount();
        if (rows == 1) {
            return;
        }
        // Columns 0 and 1 are never summed and stay null. From index 2 on, only Float cells count,
        // so a column with no Float stays null. Example: 1.5 and 2.0 in column 2 give 3.5.
        Float[] summary = new Float[cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 2; j < cols; j++) {
                Object ij = getValueAt(i, j);
                if ((ij != null) && (ij instanceof Float)) {
                    if (summary[j] == null) {
                        summary[j] = ((Float) ij).floatValue();
                    } else {
                        summary[j] += (Float) ij;
                    }
                }
            }
        }
        // A failed insert is printed and leaves summaryRowInserted false.
        try {
            insertRow(rows, summary);// add summary after last row
            summaryRowInserted = true;
        } catch (Exception e) {
            System.err.println("summary row failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * @return the filterRowEnabled
     */
    public boolean isFilterRowEnabled() {
        return filterRowEnabled;
    }

    /**
     * @param filterRowEnabled the filterRowEnabled to set
     */
    public void setFilterRowEnabled(boolean filterRowEnabled) {
        // Sets only the flag; no filter row is inserted or removed.
        this.filterRowEnabled = filterRowEnabled;
    }

    /**
     * @return the summaryRowEnabled
     */
    public boolean isSummaryRowEnabled() {
        return summaryRowEnabled;
    }

    /**
     * @param summaryRowEnabled the summaryRowEnabled to set
     */
    public void setSummaryRowEnabled(boolean summaryRowEnabled) {
        // Sets only the flag; unlike setSummary it adds or removes no row.
        this.summaryRowEnabled = summaryRowEnabled;
    }
}
