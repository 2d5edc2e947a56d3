/*
 * Button action for the selection form that sends the selected row ids and the form's class to the
 * form's listeners, then closes the form. A constructor flag chooses between the plain "use"
 * command and the "clone" command, changing the label and tooltip as well.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.iframe.CLJInternalFrameSelectInstances;
import com.braretro.oms.guiom.panel.CLJPanelResults;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SelectUseAction extends OMSDataAction {

    CLJInternalFrameSelectInstances theForm;
    CLJPanelResults panel;
    Logger logger = Logger.getLogger(getClass());

    public SelectUseAction(CLJInternalFrameSelectInstances theForm) {
        this(theForm, false);
    }

    public SelectUseAction(CLJInternalFrameSelectInstances theForm, boolean clone) {
        String iconPath = "";
        this.theForm = theForm;
        // The results panel is fetched once here, and actionPerformed reads the selected ids from
        // it at click time.
        this.panel = theForm.getJPanelResultsTable();
        if (clone) {
            putValue(ACTION_COMMAND_KEY, NOTIFY_SELECT_CLONE);
            putValue(NAME, "Clone & Done");
            putValue(SHORT_DESCRIPTION, "Relate to copies of selected records");
        } else {
            putValue(ACTION_COMMAND_KEY, NOTIFY_SELECT);
            putValue(NAME, "Use Selected & Done");
            putValue(SHORT_DESCRIPTION, "Relate to selected records");
        }
        try {
            iconPath = "/img/24/selectuse.png";
            Icon anIcon = new ImageIcon(this.getClass().getResource(iconPath));
            putValue(SMALL_ICON, anIcon);
        } catch (Exception e) {
            logger.warn("Non-existent icon: " + iconPath);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        putValue(PARAM_CLASSVO, theForm.getClassVO());
        // The ids are read when the button is pressed, so a selection made after construction is
        // included.
        putValue(PARAM_OIDS, panel.getSelectedOids());

        OMSEvent omsevt = new OMSEvent(theForm, this);

        // A send failure is logged and shown, and the form stays open; it closes only after a successful send.
        try {
            theForm.send(omsevt);
            theForm.doDefaultCloseAction();
        } catch (Exception e1) {
            logger.error("Sending the selection failed", e1);
            JOptionPane.showMessageDialog(null, "The selection could not be used: " + e1.getMessage(),
                    "Use Selected", JOptionPane.ERROR_MESSAGE);
        }
    }
}
