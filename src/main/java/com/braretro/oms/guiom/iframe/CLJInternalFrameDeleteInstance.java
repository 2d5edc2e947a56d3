/*
 * Shows one instance of a class with a single toolbar button that deletes it.
 * initComponentsPostAuto lays out the toolbar, an instance editor, a results panel and a tab for
 * each many-to-many relation of the class. setValues then loads the instance into the editor. A
 * click on the button runs delete, which removes the editor's current instance through the browser
 * and reports the outcome on the desktop.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.comp.TabbedPane;
import com.braretro.oms.guiom.panel.CLJPanelInstanceEditor;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.olapi.beans.DirectedRelationVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.util.ConfigException;
import com.braretro.util.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.JButton;

import org.apache.log4j.Logger;

public class CLJInternalFrameDeleteInstance extends CLJInternalFrameOpenInstance{
  
    public CLJInternalFrameDeleteInstance() {

    }


    @Override
    public void init(OMSAction action) {
        super.init(action);
    }


    /**
     * Fetches logger, desk, browser and app before any panel is built, since the editor, the
     * results panels and the title below all read browser or desk.
     */
    @Override
    protected void initComponentsPostAuto(String classname) {                          
      logger = Logger.getLogger(this.getClass());
      desk = CLGuiom.getDesk();
      browser = desk.getBrowser();
      app = browser.getApp();
      this.classname = classname;
      jPanelToolBar = new JPanelToolBar(); 
      JButton aButton = jPanelToolBar.addButton(Messages.getString("CLJInternalFrameDeleteInstance.0"));
	// Deletion is wired to a mouse click on the button rather than to its action, so only a mouse
	// click runs delete.
	aButton.addMouseListener(new MouseAdapter() {

	    @Override
		public void mouseClicked(MouseEvent evt) {
		CLJInternalFrameDeleteInstance.this.delete();
	    }
	});
      jPanelInstance = new CLJPanelInstanceEditor(browser.getClass(this.classname));
      jPanelTabs = new CLJPanelResults(desk, this.classname); 
      jPanelMain.add(jPanelToolBar);
      jPanelMain.add(jPanelInstance);
      jPanelMain.add(jPanelTabs);
      classVO = browser.getClass(classname);
      // A null relation array leaves the tab pane without tabs.
      DirectedRelationVO[] omsrelvos = classVO.getOmsRelationVOs();
      tabpane = new TabbedPane();
      if (omsrelvos != null) {
        for (int i = 0; i < omsrelvos.length; i++) {
            DirectedRelationVO drel = omsrelvos[i];
            RelationVO rel = drel.getForwardRelationVO(); 
          // Only many-to-many relations get a tab, and the tab lists the class at the other end.
          // For a relation from A to B opened on A, the tab shows B; opened on B, it shows A.
          if (rel.getRelType() == RelationVO.RELTYPE_M2M) {
            CLJPanelResults jpr; 
            if (rel.getSrcClassName().equals(classname)) {
                jpr = new CLJPanelResults(desk
                                         ,
                                         rel.getDestClassName());
              
            }
            else {
                jpr = new CLJPanelResults(desk
                                         ,
                                         rel.getSrcClassName());
            }
            jpr.setName(rel.getName());
            tabpane.addTab(rel.getName() +
                                          Messages.getString("CLJInternalFrameDeleteInstance.1"), null, jpr, rel.getName());
            tabpane.addRel(rel);
          }
        
        }
      }
      jPanelTabs.add(tabpane);
      pack();
      // The fixed 550 by 430 size replaces the size that pack computed.
      setSize(550,430);
      setResizable(true);
      setClosable(true);
      setIconifiable(true);      
      setMaximizable(true);
      title = Messages.getString("CLJInternalFrameDeleteInstance.2") + browser.getClass(classname).getLabel();
    }
    

    
    /**
     * Only shows the instance to delete: this form has none of the buttons (save, clone) that the
     * open form's setValues sets up.
     */
    @Override
    public void setValues(Instance di) throws SQLException, ConfigException {
        jPanelInstance.setInstance(di);
    }

    public void delete() {
        try {
           // The row count returned by the delete is put into the success message sent to the
           // desktop.
           int rows = browser.delete(jPanelInstance.getRefreshedInstance());
           desk.send(1, Messages.getString("CLJInternalFrameDeleteInstance.3"), Messages.getString("CLJInternalFrameDeleteInstance.4") + rows + Messages.getString("CLJInternalFrameDeleteInstance.5"));
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
              desk.send(1, Messages.getString("CLJInternalFrameDeleteInstance.6"), Messages.getString("CLJInternalFrameDeleteInstance.7") + e.getMessage()); 
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
