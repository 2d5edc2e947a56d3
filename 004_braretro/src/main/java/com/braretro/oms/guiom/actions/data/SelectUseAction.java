/*
 * Button action for an instance picker that sends the form's class and the oids selected in its
 * results table as a NOTIFY_SELECT event, then closes the picker. The results panel is fixed at
 * construction from the form, so later selections are always read from that same table. A failed
 * send logs and shows an error and leaves the picker open.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.actions.OMSAction;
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
    Logger logger = Logger.getLogger(this.getClass());



    public SelectUseAction(CLJInternalFrameSelectInstances theForm) {
        String iconPath="";
        this.theForm = theForm;
        // Captured once here, so actionPerformed reads the selection from this table even if the
        // form's table is later replaced.
        this.panel = theForm.getJPanelResultsTable();
        this.putValue("ActionCommandKey", OMSAction.NOTIFY_SELECT);
        this.putValue("Name","Use Selected & Done");
        this.putValue("ShortDescription", "Add a new property to this entity");

        try{
            iconPath="/img/24/selectuse.png";
            Icon anIcon = new ImageIcon(getClass().getResource(iconPath));
            this.putValue("SmallIcon", anIcon);
        } catch (Exception e){
            logger.warn("Non-existent icon: "+iconPath);
        }
    }

    public void actionPerformed(ActionEvent e){
        this.putValue(OMSAction.PARAM_CLASSVO, theForm.getClassVO());
        // The oids come from the rows selected at the moment of the click; the receiver gets
        // whatever getSelectedOids returns, including an empty selection.
        this.putValue(OMSAction.PARAM_OIDS, panel.getSelectedOids());
        OMSEvent omsevt = new OMSEvent(theForm, this);
        try {
            theForm.send(omsevt);
        } catch (Exception ee) {
            logger.error("Could not send the selection", ee);
            JOptionPane.showMessageDialog(null, "The selection could not be used: " + ee.getMessage(),
                    "Use Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The form closes only when the send succeeded; on failure it stays open with the selection.
        theForm.doDefaultCloseAction();
    }
}
