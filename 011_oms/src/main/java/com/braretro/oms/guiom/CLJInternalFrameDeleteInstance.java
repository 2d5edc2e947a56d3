/*
 * Builds a frame that shows one instance of a class and lets the user delete it. Setup adds a
 * toolbar with a delete button, an instance editor and a results panel. It also fills a tab pane
 * with one results tab for each forward relation of type 5 that the class takes part in. A click
 * on the button reads the edited instance back from the editor, has the browser delete it and
 * posts the outcome to the desktop.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.olapi.beans.DirectedRelationVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.util.Messages;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

public class CLJInternalFrameDeleteInstance extends CLJInternalFrameOpenInstance {

	@Override
	public void init(OMSAction action) {
		super.init(action);
	}

	@Override
	protected void initComponentsPostAuto(String classname)
	{		
		logger = Logger.getLogger(this.getClass ());
	    this.desk = CLGuiom.getDesk();
	    browser = desk.getBrowser();
	    app = browser.getApp();
	    this.classname = classname;
		jPanelToolBar = new JPanelToolBar(); 
		// The delete hangs off mouseClicked on a MouseAdapter rather than an action listener, so
		// it runs on a mouse click on the button.
		jPanelToolBar.addButton(Messages.getString("CLJInternalFrameDeleteInstance.0")).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				delete();
			}
		});		
		jPanelInstance = new CLJPanelInstanceEditor(browser.getClass(this.classname));
		jPanelTabs = new CLJPanelResults(desk,this.classname);		
		jPanelMain.add(jPanelToolBar);
		jPanelMain.add(jPanelInstance);
		jPanelMain.add(jPanelTabs);
	    classVO = browser.getClass(classname);
	    DirectedRelationVO[] rels = classVO.getOmsRelationVOs();
	    tabpane = new TabbedPane();
	    if (rels!=null)
	    {
	    	for (int i=0; i<rels.length; i++)
	    	{
		    	CLJPanelResults panel;
				RelationVO rvo = rels[i].getForwardRelationVO();
				// Only relations of type 5 get a tab, and each tab lists the class at the other
				// end: when this class is the source the tab shows the destination class,
				// otherwise the source class.
				if (rvo.getRelType()==5)
				{
			    	if (rvo.getSrcClassName().equals(classname))
			    	{
			    		panel = new CLJPanelResults(desk,rvo.getDestClassName());
			    	}
			    	else
			    	{
			    		panel = new CLJPanelResults(desk,rvo.getSrcClassName());
			    	}
			    	panel.setName(rvo.getName());
					tabpane.addTab(rvo.getName()+Messages.getString("CLJInternalFrameDeleteInstance.1"), null, panel, rvo.getName());
					tabpane.addRel(rvo);
				}
	    	}
		}
		jPanelTabs.add(tabpane);
	    pack();
	    this.setSize(550,430);
	    this.setResizable(true);
	    this.setClosable(true); 
	    this.setIconifiable(true);
	    this.setMaximizable(true);
	    this.title = Messages.getString("CLJInternalFrameDeleteInstance.2")+browser.getClass(classname).getLabel();
	}

    /**
     * Deletes the edited instance and reports the result
     */
    public void delete()
    {
    	try {
			// The instance is refreshed from the editor before deleting, and the count the browser
			// returns goes into the success message. Any failure lands in the catch, whose own
			// send is guarded so a second failure is only printed.
			int count = browser.delete(jPanelInstance.getRefreshedInstance());
    		desk.send(1, Messages.getString("CLJInternalFrameDeleteInstance.3"), Messages.getString("CLJInternalFrameDeleteInstance.4")+count+Messages.getString("CLJInternalFrameDeleteInstance.5")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			e.printStackTrace();
			try {
				desk.send(1, Messages.getString("CLJInternalFrameDeleteInstance.6"), Messages.getString("CLJInternalFrameDeleteInstance.7")+e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    }


}
