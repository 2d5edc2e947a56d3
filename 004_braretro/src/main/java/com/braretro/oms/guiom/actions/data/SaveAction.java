/*
 * Save action for an instance form: it prepares the edit frame, normalises the focus parameter,
 * sends itself through the inherited action handling, then refreshes the frame and reports success
 * when the saved instance has a positive id. The frame is found by formKey through the desk, and
 * panelKey picks the panel to refresh. save_pre and save_post wrap the whole sequence for edit
 * frames, and dialogs are owned by the frame, the event source or the main frame, in that order of
 * preference.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.swing.Icon;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class SaveAction extends OMSDataAction {

    /**
     * formKey and panelKey stay 0 with this constructor.
     */
    public SaveAction() {
        this.putValue("ActionCommandKey", OMSAction.SAVE);
        this.putValue("Name","Save");
        this.putValue("ShortDescription", "Save");
        String iconPath = "/img/24/save.png";
        try {
            Icon anIcon = new Icon(getClass().getResource(iconPath));
            this.putValue("SmallIcon", anIcon);
        } catch (Exception e) {
            logger.warn("Non-existent icon: " + iconPath);
        }
    }

    public SaveAction(int id) {
        this(id, 0);
    }

    public SaveAction(int id, int p) {
        this();
        setFormKey(id);
        setPanelKey(p);
    }

    public void actionPerformed(ActionEvent evt) {

        // Check if we are in an edit form:
        CLInternalFrame clif = CLGuiom.getDesk().getFrame(formKey);
        // save_pre runs only for edit frames, and save_post at the end runs whether the save
        // succeeded or failed.
        if (clif instanceof CLJInternalFrameOpenInstance) {
            CLJInternalFrameOpenInstance editClif = (CLJInternalFrameOpenInstance) clif;
            editClif.save_pre();
        }
        // Get target component for notifications.
        Component comp;
        // Picks an owner for the dialogs: the found frame, else the source component, else the
        // main frame.
        if (clif != null)
            comp = (Component) clif;
        else if (evt.getSource() != null && evt.getSource() instanceof Component)
            comp = (Component) evt.getSource();
        else
            comp = CLGuiom.getDesk().getMainFrame();
        // Send save event to data engine.
        try {
            // Accepts either an Instance[] or a single Instance under PARAM_FOCUS and rewrites a
            // single one as a one-element array before sending. If neither is present, focus stays
            // null and reading its first element throws, which the catch below reports as a save
            // error.
            Instance[] focus = (Instance[]) null;
            if (this.getValue(PARAM_FOCUS) instanceof Instance[]) {
                focus = (Instance[]) this.getValue(PARAM_FOCUS);
            } else if (this.getValue(PARAM_FOCUS) instanceof Instance) {
                logger.warn("Found PARAM_FOCUS Instance, should be Instance[]. Fixing...");
                focus=new Instance[]{(Instance) this.getValue(PARAM_FOCUS)};
                this.putValue(PARAM_FOCUS, focus);
            }
            long id = focus[0].getId();
            super.actionPerformed(evt);

            // The focus is read again after the send so the id comes from whatever PARAM_FOCUS
            // holds at that point.
            Object objFocus = this.getValue(PARAM_FOCUS);
            if (objFocus instanceof Instance[]) {
                focus = (Instance[]) objFocus;
            } else if (objFocus instanceof Instance) {
                focus = new Instance[]{(Instance) objFocus};
            }
            id = focus[0].getId();
            // Only a positive id triggers the REFRESH of the frame and the success message; with
            // id 0 nothing is refreshed or reported.
            if (id>0L)
            	CLGuiom.getDesk().sendFrame(formKey, panelKey, OMSAction.REFRESH, Long.valueOf(id));
            if (id>0L) {
                JOptionPane.showMessageDialog(comp, "Saved successfully", "Information", JOptionPane.INFORMATION_MESSAGE);
                // Disabled after a successful save until other code enables it again.
                this.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(comp,
                    "Error saving data:" + e.getLocalizedMessage(),
                    "Save Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        if (clif instanceof CLJInternalFrameOpenInstance) {
            CLJInternalFrameOpenInstance editClif = (CLJInternalFrameOpenInstance) clif;
            editClif.save_post();
        }

    }


}
