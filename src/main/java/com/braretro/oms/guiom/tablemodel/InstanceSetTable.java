/*
 * Swing table that shows an InstanceSet through an InstanceSetTableModel. Each refresh asks the
 * shared factory for a new model built from the given or current set and installs one value
 * renderer and editor on all columns. It then sizes the columns from the first instance's values
 * and sets a minimum size. Row selection is reported in model indexes, which the model turns into
 * new instances or primary keys. When the user changes the sort order, filtering and the summary
 * are switched off.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.swing.Table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class InstanceSetTable extends Table {

    /**
     * The set shown last; refresh() with no argument rebuilds the model from it.
     */
    private InstanceSet rs;
    private InstanceSetTableModel instanceModel;
    private Logger logger;

    /**
     * Row height comes from the RowHeight config property, default 20. The logger is created
     * first; any later exception is printed and skips the remaining steps.
     */
    private void init() {
        logger = Logger.getLogger(this.getClass());
        try {

            setAutoCreateRowSorter(true);
            String sRowHeight =
                    CLGuiom.getDesk().getConfig().getConfigProperty("RowHeight",
                    "20");
            setRowHeight(Integer.parseInt(sRowHeight));



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * instanceModel stays null until a refresh with a set or a call to setInstanceModel. The
     * getInstance methods, getPK, getInstanceSelected and setEditable all read it.
     */
    public InstanceSetTable() {
        super(new BaseTableModel());
        init();
    }

    public InstanceSetTable(BaseTableModel model) {
        super(model);
        init();
    }

    public InstanceSetTable(BaseTableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
        init();
    }

    public InstanceSetTable(BaseTableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(model, columnModel, selectionModel);
        init();
    }

    public InstanceSetTable(int rowCount, int columnCount) {
        super(rowCount, columnCount);
        init();
    }

    public InstanceSetTable(Vector data, Vector columnNames) {
        super(data, columnNames);
        init();
    }

    public InstanceSetTable(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        init();
    }

    public void setResults(InstanceSet rs) {
        refresh(rs);
    }

    /**
     *  @see Table#refresh()
     */
    public void refresh() {
        refresh(rs);
    }

    /**
     *  @see Table#refresh()
     */
    public void refresh(InstanceSet rs) {
        // super.refresh runs first in every case. With a null argument the current model's set is
        // reused, and if there is no model yet nothing more happens.
        super.refresh();
        if (rs != null) {
            this.rs = rs;
        } else {
            if (instanceModel == null) {
                return;
            }
            this.rs = instanceModel.getInstanceSet();
            rs = this.rs;
        }
        int[] selrows = getSelectedRows();

        try {
            InstanceSetTableModelFactory rstmf =
                    InstanceSetTableModelFactory.getInstance();
            // Each refresh replaces the model, and the new one starts with its own flags, so an
            // earlier setEditable on the old model does not carry over.
            instanceModel = rstmf.createTableModel(rs);
            setModel(instanceModel);
            setFiltered(true);
            setSummary(true);
            // One renderer and one editor instance are shared by every column.
            ValueCellRenderer cellRenderer = new ValueCellRenderer(true);
            ValueCellEditor cellEditor = new ValueCellEditor(true);
            for (int col = 0; col < getColumnModel().getColumnCount(); col++) {
                TableColumn tc = getColumnModel().getColumn(col);

                tc.setCellRenderer(cellRenderer);
                tc.setCellEditor(cellEditor);
            }

            // set column sizes explicitly
            int totalwidth = 24;
            // 1st column: left margin column
            setColumnSize(0, 24, 48, 200);
            setRowSize(0, 24);
            // 2nd column - PK
            //TODO set preferred size based on column values
            setColumnSize(1, 1, 24, 48);
            // Each remaining column's preferred width comes from rendering the first data
            // instance's value. firstrow, its view row, skips past the filter row when filtering is on.
            for (int col = 2; col < getColumnModel().getColumnCount(); col++) {
                TableColumn tc = getColumnModel().getColumn(col);

                int firstrow = isFiltered() ? 1 : 0;
                // With an empty set the columns keep their current sizes.
                if (rs.getInstanceCount() > 0) {
                    // the view counts the left margin column, the instance does not
                    Object value = rs.getInstance(0).getValue(col - 1);
                    boolean isSelected = false;
                    boolean hasFocus = false;
                    int row = firstrow;
                    instanceModel.isEnableLeftMarginColumn();
                    // The renderer gets the first data instance's value; for example, view column
                    // 2 reads instance value 1, the one after the key in column 1. Its preferred
                    // width becomes the column's preferred and current width, while min and max
                    // stay as they are.
                    Component c =
                            cellRenderer.getTableCellRendererComponent(this, value, isSelected, hasFocus, row, tc.getModelIndex());

                    setColumnSize(col, -1, c.getPreferredSize().width, -1);
                    // totalwidth collects the margin column and each sized column, and it feeds
                    // the minimum width set below.
                    totalwidth += tc.getWidth();
                }
            }

            // JTable's setModel makes a fresh sorter when sorters are auto-created, so the
            // listener goes on the sorter of the new model.
            RowSorter<? extends TableModel> sorter = this.getRowSorter();
            if (sorter != null) {
                sorter.addRowSorterListener(new RowSorterListener() {

                    @Override
                    public void sorterChanged(RowSorterEvent e) {
                        sortChanged(e);
                    }
                });
            }
            if ((selrows != null) && (selrows.length > 0)) {
            }
            // Minimum height allows 24 pixels per row; for example, 10 rows give 240.
            setMinimumSize(new Dimension(totalwidth, 24 * getRowCount()));
            revalidate();
            repaint();
        } catch (Exception e) {
            // Any failure is printed and leaves the table with whatever steps already ran.
            e.printStackTrace();
        }
    }

    protected void sortChanged(RowSorterEvent e) {
        // Only a change of sort order switches filtering and the summary off; the sort itself is
        // left to the sorter.
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            setFiltered(false);
            setSummary(false);
        }
        if (e.getType() == RowSorterEvent.Type.SORTED) {
        }
    }

    /** get selected rows indexes for the view (visible) rows
     * @return row indexes in the view form
     */
    public int[] getViewSelectedRows() {
        return super.getSelectedRows();
    }

    public int[] getModelSelectedRows() {

        // Calling super bypasses the override below, so these are view indexes, converted in
        // place; after sorting, view row 0 can map to model row 4.
        int[] selection = super.getSelectedRows();
        //translate selected rows to rows in model
        for (int i = 0; i < selection.length; i++) {
            selection[i] = convertRowIndexToModel(selection[i]);
        }
        return selection;
    }

    /**
     * Unlike JTable, this returns model indexes; use getViewSelectedRows for view indexes.
     */
    @Override
    public int[] getSelectedRows() {
        return getModelSelectedRows();
    }

    public Instance getInstanceByViewRow(int viewrow) {
        // Converts the view row through the sorter before the model builds a new instance from
        // that model row.
        int modelRow = convertRowIndexToModel(viewrow);
        return instanceModel.getInstance(modelRow);
    }

    public Instance getInstanceByModelRow(int modelrow) {
        return instanceModel.getInstance(modelrow);
    }

    public void setColumnSize(int col, int min, int pref, int max) {
        // A negative bound leaves that setting untouched, and pref also sets the current width.
        if (min >= 0) {
            getColumnModel().getColumn(col).setMinWidth(min);
        }
        if (pref >= 0) {
            getColumnModel().getColumn(col).setPreferredWidth(pref);
        }
        if (pref >= 0) {
            getColumnModel().getColumn(col).setWidth(pref);
        }
        if (max >= 0) {
            getColumnModel().getColumn(col).setMaxWidth(max);
        }

        logger.debug("Column(" + col + ") width set to " + min + "/" + pref + "/" + max);
    }

    public void setRowSize(int row, int size) {
        this.setRowHeight(row, size);
    }

    /**
     * i is a model row index.
     */
    public Object getPK(int i) {
        return instanceModel.getPK(i);
    }

    public Instance[] getInstanceSelected() {
        return instanceModel.getInstanceSelected(getModelSelectedRows());
    }

    public InstanceSetTableModel getInstanceModel() {
        return instanceModel;
    }

    public void setInstanceModel(InstanceSetTableModel instanceModel) {
        this.instanceModel = instanceModel;
    }

    /**
     * Requires instanceModel to be set; the model's own flag is what its isCellEditable checks.
     */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        instanceModel.setEditable(editable);
    }
}
