/*
 * Menu action that asks the desk to open the description editor for one class. The class is fixed
 * at construction but can be replaced with setC before the next click.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.olapi.beans.ClassVO;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

public class SetClassDescriptionAction extends OMSDataAction {

    private final CLJPanelInstanceEditor editor;
    ClassVO c;

    public SetClassDescriptionAction(CLJPanelInstanceEditor editor, ClassVO c) {
        this.editor = editor;
        this.c = c;

        putValue(ACTION_COMMAND_KEY, SET_CLASS_DESC);
        putValue(NAME, "Description...");
        putValue(SHORT_DESCRIPTION, "Set the descriptions & comments for this class");

        // A missing icon resource is logged and the action keeps no icon instead of failing.
        try {
            URL u = this.getClass().getResource("/img/24/renameC.png");
            if (u == null) {
                logger.warn("Resource not found:" + u);
            } else {
                ImageIcon anIcon = new ImageIcon(u);
                putValue(SMALL_ICON, anIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Routes through the desk using this action's type (data), its command and the class;
            // a failure is only printed.
            CLGuiom.getDesk().send(getType(), (String) getValue(ACTION_COMMAND_KEY), c);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public ClassVO getC() {
        return c;
    }

    public void setC(ClassVO c) {
        this.c = c;
    }
}
