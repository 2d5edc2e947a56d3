/*
 * Removes links between the instance shown in an open form and the objects selected in its active
 * results tab. It puts the form's instance, the active relation and the selected oids on the
 * action, sends it through the form as an event, then refreshes the tab. Only a results panel as
 * the active tab is handled; any other tab is logged as unsupported and nothing is sent.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;
import com.braretro.oms.guiom.panel.CLJPanelResults;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class UnRelateAction extends OMSDataAction {

    CLJInternalFrameOpenInstance theOpenForm;

    public UnRelateAction(CLJInternalFrameOpenInstance theOpenForm) {
        this.theOpenForm = theOpenForm;
        this.putValue("ActionCommandKey", OMSAction.UNRELATE);
        this.putValue("Name", "Unrelate...");
        this.putValue("ShortDescription", "Erase the link of the selected objects to this.");

        try {
            Icon anIcon = new ImageIcon(getClass().getResource("/img/24/unrelate.png"));
            this.putValue("SmallIcon", anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Isolates which oids are to be unlinked and then sends the event to the open form.
     * The relation is taken from the active tab's relationVO.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        java.awt.Component c = theOpenForm.getActiveTab();
        // The oids can only be read from a results table, so any other active tab ends in the
        // logged error below.
        if (c instanceof CLJPanelResults) {
            CLJPanelResults results = (CLJPanelResults) c;
            this.putValue(OMSAction.PARAM_FOCUS, theOpenForm.getInstance());
            // The relation is taken from the form's active relation, which is expected to belong
            // to the same active tab as the selected oids.
            this.putValue(OMSAction.PARAM_RELVO, theOpenForm.getActiveRelationVO());
            this.putValue(OMSAction.PARAM_OIDS, results.getSelectedOids());

            OMSEvent omsevt = new OMSEvent(theOpenForm, this);
            try {
                // A failed send is only printed, and the tab is still refreshed afterwards.
                theOpenForm.send(omsevt);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Refreshes the tab so the rows that were unlinked disappear from the table.
            theOpenForm.refreshActiveTab();
        } else {
            Logger logger = Logger.getLogger("UnRelateAction");
            logger.error("Active panel is not a Results panel. Other M2O relations not supported yet.");
        }
    }
}
