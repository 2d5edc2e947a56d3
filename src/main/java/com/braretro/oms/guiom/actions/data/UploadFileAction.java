/*
 * Carries an upload request whose focus instance and class, and the file given through setFile,
 * are stored as action values, while the parent's actionPerformed does the work. Afterwards, if
 * the source frame key is not 0, the desktop sends that frame a "refresh" command.
 */
package com.braretro.oms.guiom.actions.data;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class UploadFileAction extends OMSDataAction {
    int sourceFrameKey;
    public UploadFileAction() {
        // A key of 0 means there is no frame to refresh, so the no-argument form skips the refresh
        // step.
        this(0, null, null);
    }
    public UploadFileAction(int cliid, ClassVO classVO, Instance instance) {
        sourceFrameKey = cliid;
        putValue(Action.ACTION_COMMAND_KEY, "uploadFile");
        putValue(Action.NAME, "Upload File...");
        putValue(Action.SHORT_DESCRIPTION, "Uploads a file to the server");
        putValue("focus", instance);
        putValue("class", classVO);
        try {


            ImageIcon anIcon = new ImageIcon(getClass().getResource("/img/32/clip.png"));
            putValue(Action.SMALL_ICON, anIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFile(File f) {
        putValue("file", f);
    }
    public void actionPerformed(ActionEvent evt) {
        // The refresh is sent only after the parent call returns.
        super.actionPerformed(evt);
        if (sourceFrameKey != 0) {
            CLGuiom.getDesk().sendFrame(sourceFrameKey, 0, "refresh");
        }
    }

    public int getSourceFrameKey() {
        return sourceFrameKey;
    }
    public void setSourceFrameKey(int sourceFrameKey) {
        this.sourceFrameKey = sourceFrameKey;
    }
}
