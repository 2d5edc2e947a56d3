/*
 * Describes the deletion of one or more attachments of a focus instance. Class, focus instance and
 * attachment oids are stored as action values, and firing is left to OMSDataAction.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.actions.data.OMSDataAction;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class DeleteFileAction extends OMSDataAction {
    public DeleteFileAction(ClassVO classVO, Instance focusInstance, Long attOid) {
        // A single oid is wrapped in a one-element array, so the "oids" value is a Long[]
        // whichever constructor is used.
        this(classVO, focusInstance, new Long[] {attOid});
    }
    public DeleteFileAction(ClassVO classVO, Instance focusInstance, Long[] attOid) {
        putValue(Action.ACTION_COMMAND_KEY, "deleteFile");
        putValue(Action.NAME, "Delete File...");
        putValue(Action.SHORT_DESCRIPTION, "Uploads a file to the server");
        putValue("focus", focusInstance);
        putValue("class", classVO);
        putValue("oids", attOid);

        try {


            ImageIcon anIcon = new ImageIcon(getClass().getResource("/img/32/clip.png"));
            putValue(Action.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAttachmentOid(Long[] attOid) {
        putValue("oids", attOid);
    }
}
