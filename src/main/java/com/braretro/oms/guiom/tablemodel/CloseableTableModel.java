/*
 * Swing table model contract widened by one no-argument close() operation.
 */
package com.braretro.oms.guiom.tablemodel;

import javax.swing.table.TableModel;

public interface CloseableTableModel extends TableModel{

    public abstract void close();

}
