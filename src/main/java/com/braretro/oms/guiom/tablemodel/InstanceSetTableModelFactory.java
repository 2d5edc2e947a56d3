/*
 * Keeps one lazily created factory whose createTableModel wraps an InstanceSet in a new
 * InstanceSetTableModel with the left margin column on.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.syslog.SysLogger;

public final class InstanceSetTableModelFactory {

    SysLogger logger;
    private static InstanceSetTableModelFactory defaultInstance;

    /** Creates a new instance of InstanceSetTableModelFactory */
    private InstanceSetTableModelFactory() {
        super();
    }

    public InstanceSetTableModel createTableModel(InstanceSet rs) throws GuiException {
        return generateDefaultTableModel(rs);
    }

    /**
     * A GuiException from the model constructor, such as for a set without column names, passes
     * straight to the caller.
     */
    public InstanceSetTableModel generateDefaultTableModel(InstanceSet is) throws GuiException {
        return new InstanceSetTableModel(is);
    }

    public static InstanceSetTableModelFactory getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new InstanceSetTableModelFactory();
        }
        return defaultInstance;
    }
}
