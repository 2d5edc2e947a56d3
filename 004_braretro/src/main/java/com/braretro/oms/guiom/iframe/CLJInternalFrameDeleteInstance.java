/*
 * Sets up a form for deleting one instance of a class. It has a toolbar button whose click deletes
 * the instance shown in the editor, the instance editor itself, and a results panel with one tab
 * for each related class. initComponentsPostAuto fills the inherited fields from the desk and
 * browser and lays these parts out in jPanelMain. delete() reads the editor's refreshed instance,
 * hands it to the browser and reports the outcome as a desk message.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.comp.TabbedPane;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.olapi.beans.DirectedRelationVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.util.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.apache.log4j.Logger;

public class CLJInternalFrameDeleteInstance extends CLJInternalFrameOpenInstance {
    
	public void init(OMSAction action) {
		super.init(action);
	}

	protected void initComponentsPostAuto(String classname) {
		
        // Sets the logger, desk, browser, app and classname before anything is built, because
        // every component below is made from them.
        logger = Logger.getLogger(this.getClass());
        desk = CLGuiom.getDesk();
        browser = desk.getBrowser();
        app = browser.getApp();
        this.classname = classname;
        
        jPanelToolBar = new JPanelToolBar();
        JButton aButton = jPanelToolBar.addButton(Messages.getString("CLJInternalFrameDeleteInstance.0")); //$NON-NLS-1$
        // A mouse listener, not an action, so delete() runs when the button is clicked with the
        // mouse.
        aButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                delete();
            }
        });
		
        jPanelInstance = new CLJPanelInstanceEditor(browser.getClass(this.classname));
        jPanelTabs = new CLJPanelResults(desk, classname);
        
        jPanelMain.add(jPanelToolBar);
        jPanelMain.add(jPanelInstance);
        jPanelMain.add(jPanelTabs);
        
        classVO = browser.getClass(classname);
        DirectedRelationVO[] omsrelvos = classVO.getOmsRelationVOs();
        tabpane = new TabbedPane();
        // A class with no relations gives null here, and the tab pane stays empty.
        if(omsrelvos != null) { 
	        for(int i=0; i<omsrelvos.length; i++) {
	            DirectedRelationVO drel = omsrelvos[i];
	            RelationVO rel = drel.getForwardRelationVO();
	            // Only relations of type 5 get a tab, and the tab lists the class at the other
	            // end. Opened on Order, a relation from Order to Item lists Item. If both ends
	            // equal classname, the destination class is used.
	            if(rel.getRelType() == 5) {
	                CLJPanelResults jpr;
	                if (rel.getSrcClassName().equals(classname)) {
	                    jpr = new CLJPanelResults(desk, rel.getDestClassName());
	                }
	                else {
	                    jpr = new CLJPanelResults(desk, rel.getSrcClassName());
	                }
	                jpr.setName(rel.getName());
	                tabpane.addTab(rel.getName()+Messages.getString("CLJInternalFrameDeleteInstance.1"), null, jpr, rel.getName()); //$NON-NLS-1$
	                tabpane.addRel(rel);
	            }
	        }
        }
        jPanelTabs.add(tabpane);
        
        // pack() runs first, and the fixed 550x430 size then replaces the packed size.
        pack();
        setSize(550, 430);
        setResizable(true);
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        
        this.title = Messages.getString("CLJInternalFrameDeleteInstance.2") + browser.getClass(classname).getLabel(); //$NON-NLS-1$
	}

    public void delete() {
        try {
            // browser.delete returns a row count, which is put into the success message. Any
            // exception skips that message and sends a failure message with the exception text. A
            // failure in that second send is only printed.
            int rows = browser.delete(jPanelInstance.getRefreshedInstance());
            desk.send(1, Messages.getString("CLJInternalFrameDeleteInstance.3"), Messages.getString("CLJInternalFrameDeleteInstance.4") + rows + Messages.getString("CLJInternalFrameDeleteInstance.5")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
            e.printStackTrace();
            try {
            	desk.send(1, Messages.getString("CLJInternalFrameDeleteInstance.6"), Messages.getString("CLJInternalFrameDeleteInstance.7") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception e1) { e1.printStackTrace(); }
        }
    }
}
