/*
 * Menu action that asks the desk to open class description editing by sending its type, its
 * SET_CLASS_DESC command and the class it holds. The class is set at construction and can be
 * replaced through setC before the next invocation. The editor reference is kept but not used by
 * the code here.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.olapi.beans.ClassVO;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;

public class SetClassDescriptionAction extends OMSDataAction {

    private final CLJPanelInstanceEditor editor;
    ClassVO c;

    public SetClassDescriptionAction(CLJPanelInstanceEditor root, ClassVO c) {
        super();
        this.editor=root;
        this.c=c;
        this.putValue("ActionCommandKey", OMSAction.SET_CLASS_DESC);
        this.putValue("Name","Description...");
        this.putValue("ShortDescription","Set the descriptions & comments for this class");
        try {
            URL u=getClass().getResource("/img/24/renameC.png");
            // getResource returns null for a missing image, so the warning is logged and the
            // action simply has no icon.
            if (u==null) {
                logger.warn("Resource not found:"+u);
            } else{
                ImageIcon anIcon=new ImageIcon(u);
                this.putValue("SmallIcon", anIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Send failures are only printed; the user sees no dialog.
            CLGuiom.getDesk().send(this.getType(), (String) this.getValue("ActionCommandKey"),c);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public ClassVO getC() {
        return c;
    }

    /**
     * Changes the class passed on the next invocation.
     */
    public void setC(ClassVO c) {
        this.c = c;
    }



}
