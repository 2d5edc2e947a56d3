/*
 * Presents an InstanceSet as a table, optionally with a leading left margin column that holds each
 * instance's icon. Data rows are built from the set's values at construction. Edits to data rows
 * are written back into the set by setISValues, which strips the filter row, summary row and
 * margin column. getInstance turns a model row into a new DataInstance carrying the set's
 * metadata. The summary row is computed per property from the aggregation function named in the
 * set's ClassVO, or from the base Float sums when there is none.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.olapi.beans.AggregationFn;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.util.Arrays;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class InstanceSetTableModel extends BaseTableModel {

    private String classvo;
    private InstanceSet is;
    /**
     * Fixed at construction; when true, model column 0 is the margin and every model column index
     * is one past the set's index.
     */
    private final boolean enableLeftMarginColumn;

    public InstanceSetTableModel(InstanceSet is) throws GuiException {
        this(is, true);
    }

    public InstanceSetTableModel(InstanceSet is, final boolean enableLeftMarginColumn) throws GuiException {
        // The base constructor runs before is and enableLeftMarginColumn are assigned, so nothing
        // it calls may rely on them. Missing column names throw GuiException here.
        super(addFirstColumn(is, enableLeftMarginColumn), addFirstColumnHeader(is.getNames(), enableLeftMarginColumn));

        this.enableLeftMarginColumn = enableLeftMarginColumn;
        classvo = is.getClassname();

        this.is = is;
        // An edit of a data cell copies the data rows back into the set. Inserting or removing
        // the filter and summary rows, and the rows that a filter hides, leave the set as it is.
        addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // A whole-table change reported as UPDATE from row 0 writes back only when no
                // filter row is shown.
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= (isFiltered() ? 1 : 0)) {
                    setISValues();
                }
            }
        });
    }

    /**
     * Example: {id, name} becomes {"", id, name}; with the margin off, the array is returned as it
     * is.
     */
    private static String[] addFirstColumnHeader(String[] values, boolean enableLeftMarginColumn) throws GuiException {
        if (values == null || values.length == 0) {
            throw new GuiException("No column names!");
        }
        if (!enableLeftMarginColumn) {
            return values;
        }
        String[] newvalues = new String[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            newvalues[i + 1] = values[i];
        }
        newvalues[0] = "";
        return newvalues;
    }

    /**
     * Row i is shifted one cell right and gets instance i's icon in cell 0; for example, {7, a}
     * becomes {icon, 7, a}. A null or empty row becomes a single null cell, and a null or empty
     * value array is returned unchanged.
     */
    private static Object[][] addFirstColumn(InstanceSet is, final boolean enableLeftMarginColumn) {
        Object[][] values = is.getValues();
        if (values == null || values.length == 0) {
            return values;
        }
        if (!enableLeftMarginColumn) {
            return values;
        }
        Object[][] newvalues = new Object[values.length][];
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || values[i].length == 0) {
                newvalues[i] = new Object[1];
                newvalues[i][0] = null;
            } else {
                newvalues[i] = new Object[values[i].length + 1];
                System.arraycopy(values[i], 0, newvalues[i], 1, values[i].length);
                newvalues[i][0] = is.getInstance(i).getIcon();
            }
        }
        return newvalues;
    }

    private Object[][] removeLeftMarginColumn(Object[][] values) {
        if (values == null || values.length == 0) {
            return values;
        }
        if (!enableLeftMarginColumn) {
            return values;
        }
        Object[][] newvalues = new Object[values.length][];
        for (int i = 0; i < values.length; i++) {
            newvalues[i] = removeLeftMarginColumn1Row(values[i]);
        }
        return newvalues;
    }

    /**
     * Inverse of one addFirstColumn row; for example, {icon, 7, a} becomes {7, a}. A row with
     * fewer than two cells becomes null.
     */
    private Object[] removeLeftMarginColumn1Row(Object[] values) {
        if (values == null || values.length <= 1) {// data row must contain at least leftmargin column and one more columns
            return null;
        }
        Object[] newvalues = new Object[values.length - 1];
        System.arraycopy(values, 1, newvalues, 0, newvalues.length);
        return newvalues;
    }

    /**
     * Row vectors become arrays one by one; a non-Vector row stays a null entry, and an empty
     * model yields null rather than an empty array.
     */
    public Object[][] getData() {
        Vector rows = getDataVector();
        if (rows == null) {
            return (Object[][]) null;
        }
        if (rows.size() > 0) {
            Object[][] result = new Object[rows.size()][];
            for (int i = 0; i < rows.size(); i++) {
                if (rows.elementAt(i) != null && (rows.elementAt(i) instanceof Vector)) {
                    result[i] = Arrays.vec2arr((Vector) rows.elementAt(i));
                }
            }
            return result;
        }
        return (Object[][]) null;
    }

    public void setISValues() {
        Object[][] data = getData();
        // The filter row (first) and the summary row (last) are no instances.
        if (data != null) {
            // Example: with filter and summary rows present, 5 model rows give rows 1 to 3 to the
            // set.
            data = java.util.Arrays.copyOfRange(data, isFiltered() ? 1 : 0, data.length - (isSummaryRowInserted() ? 1 : 0));
        }
        is.setValues(removeLeftMarginColumn(data));
    }

    @Override
    public Class getColumnClass(int idx) {
        // Column 0 is Object; other columns ask the set for index idx-1, so model column 3 reads
        // class 2. A missing class gives Object.
        if (enableLeftMarginColumn) {
            if (idx < 1) {
                return Object.class;
            }
            idx--;
        }
        return is.getValueClass(idx) == null ? Object.class : is.getValueClass(idx);
    }

    /**
     * Builds a new DataInstance from the set's metadata and the current cells of the model row,
     * with the row's left margin cell dropped when that column is enabled.
     */
    public Instance getInstance(int row) {
        //create instance
        DataInstance di = new DataInstance();

        //copy metadata
        is.copyMetadataTo(di);

        //set values
        Vector data = getDataVector();
        // row is a model index and is not checked, so the filter or summary row converts like any
        // other.
        Vector elmt = (Vector) data.elementAt(row);
        Object[] values = new Object[elmt.size()];
        elmt.copyInto(values);
        // values is a fresh array. An empty row yields null, and with the margin on, a one-cell
        // row gives the instance null values.
        if (values == null || values.length == 0) {
            return null;
        }
        if (enableLeftMarginColumn) {
            values = removeLeftMarginColumn1Row(values);
        }
        di.setValues(values);
        return di;
    }

    public InstanceSet getInstanceSet() {
        return is;
    }

    /**
     * The key is the first data column: model column 1 with the margin and 0 without; i is a model
     * row.
     */
    public Object getPK(int i) {
        if (enableLeftMarginColumn) {
            return getValueAt(i, 1);
        }
        return getValueAt(i, 0);
    }

    public Instance[] getInstanceSelected(int[] modelSelectedRows) {
        // One new instance per selected row, in the order given.
        Instance[] instances = new Instance[modelSelectedRows.length];
        for (int i = 0; i < modelSelectedRows.length; i++) {
            instances[i] = getInstance(modelSelectedRows[i]);
        }
        return instances;
    }

    /**
     * Reached through setSummary in the base class; without a ClassVO, the base class's Float sums
     * are used instead.
     */
    @Override
    void insertSummary() {
        // no sense to add summary if data in one row only or empty
        if (getRowCount() < 2) {
            return;
        }
        if (isSummaryRowInserted()) {
            return;
        }

        ClassVO cvo = is.getClassVO();
        if (cvo == null) {
            super.insertSummary();
            return;
        }
        PropertyVO[] pvos = cvo.getPropertyVOs();

        final int rows = getRowCount();
        final int cols = getColumnCount();
        if (rows == 1) {
            return;
        }
        // Columns whose property has no aggregation function stay null.
        Object[] summary = new Object[cols];
        // Property k maps to model column k+1 (k without the left margin column); property 0 is
        // never aggregated.
        for (int k = 1; k < pvos.length; k++) {
            PropertyVO pvo = pvos[k];
            String sAggregationFn = pvo.getAggregationFn();
            if (sAggregationFn == null || sAggregationFn.length() == 0) {
                continue;
            }
            // Model column of property k; for example, k = 2 is column 3 with the margin.
            final int j = enableLeftMarginColumn ? k + 1 : k;
            Float sum = null;
            Comparable selected = null;
            int sign = 1;
            // A name matching no AggregationFn constant makes valueOf throw before any row is
            // inserted.
            AggregationFn afn = AggregationFn.valueOf(sAggregationFn);
            switch (afn) {
                // Each non-null cell is cast to Float, so 2.0, null and 4.0 give 6.0; any other
                // type throws ClassCastException.
                case sum:
                    for (int i = 0; i < rows; i++) {
                        Object ij = getValueAt(i, j);
                        if (ij != null) {
                            if (sum == null) {
                                sum = ((Float) ij).floatValue();
                            } else {
                                sum += (Float) ij;
                            }
                        }
                    }
                    summary[j] = sum;
                    continue;
                case avg:
                    for (int i = 0; i < rows; i++) {
                        Object ij = getValueAt(i, j);
                        if (ij != null) {
                            if (sum == null) {
                                sum = ((Float) ij).floatValue();
                            } else {
                                sum += (Float) ij;
                            }
                        }
                    }
                    // The divisor is every model row, with empty cells and any filter row
                    // included: 2.0, null and 4.0 over 3 rows give 2.0.
                    summary[j] = sum == null ? null : sum / rows;
                    continue;
                // min sets sign to -1 and falls into max, so the shared loop below keeps the
                // smallest value instead of the largest.
                case min:
                    sign = -1;
                case max:
                    break;
                default:
                    continue;
            }
            // Skips null and non-Comparable cells; for example, 5, 3 and 8 give 8 for max and 3
            // for min.
            for (int i = 0; i < rows; i++) {
                Object ij = getValueAt(i, j);
                if (ij == null || (!(ij instanceof Comparable))) {
                    continue;
                }
                Comparable cij = (Comparable) ij;
                if (selected == null) {
                    selected = cij;
                } else if (sign * cij.compareTo(selected) > 0) {
                    selected = cij;
                }
            }
            summary[j] = selected;

        }
        // A failed insert is printed and leaves the summary flag false.
        try {
            insertRow(rows, summary);// add summary after last row
            summaryRowInserted = true;
        } catch (Exception e) {
            System.err.println("summary row failed: " + e.getLocalizedMessage());
        }
    }

    public boolean isEnableLeftMarginColumn() {
        return enableLeftMarginColumn;
    }
}
