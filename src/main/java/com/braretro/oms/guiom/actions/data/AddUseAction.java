/*
 * Button action for the new-instance form that hands the form's class and instance to the form's
 * listeners as a "notify select" event and then closes the form.
 */
package com.braretro.oms.guiom.actions.data;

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
     * This field hides the inherited logger; both log under the runtime class.
     */
    Logger logger = Logger.getLogger(getClass());

    public AddUseAction(CLJInternalFrameNewInstance theForm) {
        String iconPath = "";
        this.theForm = theForm;
        putValue(ACTION_COMMAND_KEY, NOTIFY_SELECT);
        putValue(NAME, "Use & Done");
        putValue(SHORT_DESCRIPTION, "Add a new property to this entity");
        try {
            iconPath = "/img/24/adduse.png";
            Icon anIcon = new ImageIcon(this.getClass().getResource(iconPath));
            putValue(SMALL_ICON, anIcon);
        } catch (Exception e) {
            logger.warn("Non-existent icon: " + iconPath);
        }
    }

    /**
     * The class and the form's current instance are stored in the action table first, because the
     * listeners receive this action inside the OMSEvent and read those values from it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        putValue(PARAM_CLASSVO, theForm.getClassVO());
        putValue(PARAM_FOCUS, theForm.getInstance());

        OMSEvent omsevt = new OMSEvent(theForm, this);

        try {
            // The form is closed only if the send finishes without throwing; on failure the error
            // is printed and shown, and the form stays open.
            theForm.send(omsevt, true);
            theForm.doDefaultCloseAction();
        } catch (Exception ee) {
            ee.printStackTrace();
            JOptionPane.showMessageDialog(panel, ee.getMessage(), ee.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
