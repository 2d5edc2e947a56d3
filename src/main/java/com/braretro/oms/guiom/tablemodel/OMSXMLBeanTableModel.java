package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.olapi.beans.XMLBean;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * One row per bean and one column per public getter, named without its "get" prefix. Column names
 * come from the first bean only.
 */
public class OMSXMLBeanTableModel extends DefaultTableModel {

    XMLBean[] beans = null;
    Class beanClass;
    Method[] mthds;

    public OMSXMLBeanTableModel(XMLBean[] beans) {
        super();
        this.beans = beans;

        Vector data = new Vector(beans.length);

        Vector row = null;
        Vector columnNames = null;

        columnNames = new Vector();
        for (int y = 0; y < beans.length; y++) {
            beanClass = beans[y].getClass();
            mthds = beanClass.getMethods();
            row = new Vector();

            for (int x = 0; x < mthds.length; x++) {

                try {
                    if (!mthds[x].getName().startsWith("get")) {
                        continue;
                    }
                    // A getter that fails here is left out of that row and, for the first bean,
                    // out of the column names.
                    Object value = mthds[x].invoke(beans[y], null);

                    row.add(value);
                } catch (Exception e) {
                    continue;
                }


                if (y == 0) {
                    columnNames.add(mthds[x].getName().substring(3));//cut get at beginning
                }
            }

            data.add(row);
        }

        setDataVector(data, columnNames);

    }

    /** Creates a new instance of OMSXMLBeanTableModel */
    public OMSXMLBeanTableModel(Object[][] data, String[] colnames) {
        super(data, colnames);
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        // Column 0 is read-only; every other column is editable.
        if (j < 1) {
            return false;
        }

        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        try {
            // Looks up setX by name, so a setter that takes a primitive or gets a null is found
            // too. The cell changes, and the update event fires, only once the setter has run; a
            // failure is printed and leaves the cell as it was. A model built from arrays has no
            // beans and only changes its cell.
            if (beans != null) {
                Method m = null;
                for (Method k : beanClass.getMethods()) {
                    if (k.getName().equals("set" + columnIdentifiers.elementAt(col)) && k.getParameterTypes().length == 1) {
                        m = k;
                    }
                }
                m.invoke(beans[row], new Object[]{value});
            }
            super.setValueAt(value, row, col);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
