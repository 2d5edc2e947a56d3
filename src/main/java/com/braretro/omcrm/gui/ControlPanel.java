/*
 * Internal frame that shows an OMSManagementPanel inside a scroll pane and releases both when the
 * frame is closed.
 */
package com.braretro.omcrm.gui;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.internal.tools.OMSManagementPanel;
import com.braretro.swing.BaseInternalFrameListener;

import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameEvent;

/**
 * Управляющая панель
 */

public class ControlPanel extends CLInternalFrame {
    private OMSManagementPanel mainpanel;
    private JScrollPane rootpane;

    public void init() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On close the panel is released through freeMemory, which calls finalize directly.
        addInternalFrameListener(
                new BaseInternalFrameListener() {
                    @Override
                    public void internalFrameClosed(InternalFrameEvent e) {
                        freeMemory();
                    }
                }
        );
        toDesktop();
    }

    public void freeMemory() {
        this.finalize();
    }

    @Override
    public void finalize() {
        // The null check turns a second release into a no-op, whether it comes from a repeated
        // close or from the JVM calling finalize at collection.
        if (mainpanel == null)
            return; // already released by an earlier close
        mainpanel.finalize();
        rootpane.removeAll();
        mainpanel = null;
        rootpane = null;
    }

    public void init(OMSAction action) {
        init();
    }

    public void init(ActionEvent evt) {
        init();
    }

    /**
     * Builds the content, and pack sizes the frame to the panel's preferred size before toDesktop
     * shows it.
     */
    private void jbInit() throws Exception {
        mainpanel = new OMSManagementPanel();
        rootpane = new JScrollPane();
        rootpane.getViewport().add(mainpanel);
        this.getContentPane().add(rootpane);
        this.setTitle("Control Panel");
        this.pack();
    }

    public void refresh() {

    }
}
