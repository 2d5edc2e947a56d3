/*
 * Declares how Swing components and labels are built for a class's properties, selected either by
 * column index against an Instance or by a PropertyVO with a value, plus a table-cell variant.
 * getComponentValue and setComponentValue read and write values through the generic Component
 * type, so callers need not know the concrete widget.
 */
package com.braretro.oms.guiom.interfaces;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.Component;

import javax.swing.JLabel;

public interface ComponentFactory {

    Component getComponent(ClassVO classVO,
                                  Instance instance, int col);

    Component getComponent(ClassVO classVO,
                                  PropertyVO propertyVO, Object value);

    JLabel getLabel(ClassVO classVO, int col);

    JLabel getLabel(ClassVO classVO,
                           PropertyVO propertyVO);

    Component getTableCellComponent(ClassVO classVO,
                                           Instance instance, int col);

    Object getComponentValue(Component comp);

    void setComponentValue(Component comp, Object value);
}
