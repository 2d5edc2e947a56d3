/*
 * Button action for a new-instance form that sends the form's class and instance as a
 * NOTIFY_SELECT event, then closes the form. The send goes through the form itself, and the form
 * closes only when the send does not throw; on failure the error is shown and the form stays open.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.iframe.CLJInternalFrameNewInstance;
import com.braretro.oms.guiom.panel.CLJPanelResults;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class AddUseAction extends OMSDataAction {
    CLJInternalFrameNewInstance theForm;
    CLJPanelResults panel;
    /**
     * Declared here, so it hides any inherited logger field inside this class.
     */
    Logger logger = Logger.getLogger(this.getClass());



    public AddUseAction(CLJInternalFrameNewInstance theForm) {
        String iconPath="";
        this.theForm = theForm;
        // The command reuses NOTIFY_SELECT, so receivers treat this like a selection made in a
        // picker.
        this.putValue("ActionCommandKey", OMSAction.NOTIFY_SELECT);
        this.putValue("Name","Use & Done");
        this.putValue("ShortDescription", "Add a new property to this entity");

        try{
            iconPath="/img/24/adduse.png";
            Icon anIcon = new ImageIcon(getClass().getResource(iconPath));
            this.putValue("SmallIcon", anIcon);
        } catch (Exception e){
            logger.warn("Non-existent icon: "+iconPath);
        }
    }

    public void actionPerformed(ActionEvent e){
        this.putValue(OMSAction.PARAM_CLASSVO, theForm.getClassVO());
        this.putValue(OMSAction.PARAM_FOCUS, theForm.getInstance());
        OMSEvent omsevt = new OMSEvent(theForm, this);
        try {
            // Close comes after send in the same try, so a failed send skips it.
            theForm.send(omsevt,true);
            theForm.doDefaultCloseAction();
        } catch (Exception ee) {
            ee.printStackTrace();
            JOptionPane.showMessageDialog(panel, ee.getMessage(), ee.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
