/*
 * Saves the focused instance of a form. It sends the action through the shared event source, then
 * refreshes the form's panel and reports the saved id. When the form is an edit frame, save_pre
 * runs before the save and save_post runs after it, also after a failed save. Before sending,
 * setAutomaticFields fills the creator and modifier fields from the current session user.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.swing.Icon;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class SaveAction extends OMSDataAction {

    /**
     * Holds the instances saved by the last actionPerformed call.
     */
    Instance[] focus;

    public SaveAction() {
        putValue(ACTION_COMMAND_KEY, SAVE);
        putValue(NAME, "Save");
        putValue(SHORT_DESCRIPTION, "Save");
        String iconPath = "/img/24/save.png";
        try {

            Icon anIcon = new Icon(this.getClass().getResource(iconPath));
            putValue(SMALL_ICON, anIcon);
        } catch (Exception e) {
            logger.warn("Non-existent icon: " + iconPath);
        }
    }

    /**
     * Targets panel 0 of the given form.
     */
    public SaveAction(int formKey) {
        this(formKey, 0);
    }

    public SaveAction(int formKey, int panelKey) {
        this();
        setFormKey(formKey);
        setPanelKey(panelKey);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        CLInternalFrame clif = CLGuiom.getDesk().getFrame(formKey);

        if (clif instanceof CLJInternalFrameOpenInstance) {
            CLJInternalFrameOpenInstance editClif = (CLJInternalFrameOpenInstance) clif;
            editClif.save_pre();
        }
        // The dialog parent falls back from the form to the clicked component, and then to the
        // main frame.
        Component comp;
        if (clif != null) {
            comp = clif;
        } else if (evt.getSource() != null && evt.getSource() instanceof Component) {
            comp = (Component) evt.getSource();
        } else {
            comp = CLGuiom.getDesk().getMainFrame();
        }

        try {
            focus = null;
            // A single Instance is turned into an array and written back, so later readers see the
            // array form.
            if (getValue(PARAM_FOCUS) instanceof Instance[]) {
                focus = (Instance[]) getValue(PARAM_FOCUS);
            } else if (getValue(PARAM_FOCUS) instanceof Instance) {
                logger.warn("Found PARAM_FOCUS Instance, should be Instance[]. Fixing...");
                focus = new Instance[]{(Instance) getValue(PARAM_FOCUS)};
                putValue(PARAM_FOCUS, focus);
            }

            // With no focus set, this line throws and the catch block shows the save error.
            long id = focus[0].getId();

            setAutomaticFields(focus[0]);
            // The base class may show its own error dialog before its RuntimeException reaches the
            // catch block below.
            super.actionPerformed(evt);

            // Then, reload focus
            Object objFocus = getValue(PARAM_FOCUS);
            if (objFocus instanceof Instance[]) {
                focus = (Instance[]) objFocus;
            } else if (objFocus instanceof Instance) {
                focus = new Instance[]{(Instance) objFocus};
            }
            id = focus[0].getId();
            // An id of 0 or less means nothing was stored, so there is no refresh, no message and
            // the action stays enabled; after a successful save it is disabled until something
            // enables it again.
            if (id > 0) {
                CLGuiom.getDesk().sendFrame(formKey, panelKey, REFRESH, id);
            }

            if (id > 0) {
                JOptionPane.showMessageDialog(comp, "Saved successfully [#" + id + "]", "Information", JOptionPane.INFORMATION_MESSAGE);
                setEnabled(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(comp, "Error saving data:" + e.getLocalizedMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
        }

        if (clif instanceof CLJInternalFrameOpenInstance) {
            CLJInternalFrameOpenInstance editClif = (CLJInternalFrameOpenInstance) clif;
            editClif.save_post();
        }

    }

    /**
     * An id of 0 marks an unsaved instance. For example, with id 0 and both properties present,
     * creator and last_modified_by both get the session user id; with id 42 only last_modified_by
     * is set.
     */
    public static void setAutomaticFields(Instance instance) {
        long id = instance.getId();
        instance.setAutomaticFields();
        if (id == 0) {
            if (instance.hasProperty("creator")) {
                instance.setValue("creator", CLGuiom.getDesk().getSession().getUserId());
            }
        }
        if (instance.hasProperty("last_modified_by")) {
            instance.setValue("last_modified_by", CLGuiom.getDesk().getSession().getUserId());
        }
    }

}
