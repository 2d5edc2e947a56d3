/*
 * Builds a tab with a save button above an instance editor for the destination class of a
 * relation. The save action is tied to the owning frame's key and this panel's key, and each click
 * loads it with the edited instance, class and user. setAccessMode passes the mode to the editor
 * and turns saving on or off.
 */
package com.braretro.oms.guiom.panel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.data.SaveAction;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.comp.OMSPanel;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.rbac.Access;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.RelationVO;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
 * The panel containing the instance editor to display in a tab
 * of the main Desktop UI
 */
public class CLJPanelOpenInstanceTab extends OMSPanel implements Access {
	CLDesktop desk;
	CLBrowser browser;
	AppVO app;
	DataModelVO model;
	RelationVO relvo;
	ClassVO clsvo;

	CLJPanelInstanceEditor instanceEditorPanel;
	JButton aButton;
	JButton saveButton;
	SaveAction saveAction;

	public CLJPanelOpenInstanceTab(CLInternalFrame cli,RelationVO r) {
		super(cli.getKey());
		logger.debug("Creating tab for frame "+cli.getTitle()+" (Relation "+r.getLabel()+")");
		desk = CLGuiom.getDesk();
		browser = desk.getBrowser();
		app = browser.getApp();
		// Only the application's first data model is searched for the destination class.
		model = app.getDataModelVOs()[0];
		relvo =r;
		clsvo = model.getClassVO(r.getDestClassName());

		// Must be created before initComponents, which builds the save button from it.
		this.saveAction = new SaveAction(cli.getKey(),this.getKey());

		initComponents();
	}

	public void initComponents() {
		BoxLayout bl = new BoxLayout(this,BoxLayout.Y_AXIS);
		this.setLayout(bl);
		JPanelToolBar jPanelToolBarTab = new JPanelToolBar();

		saveButton = new JButton(saveAction);
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Fills the action with the editor's refreshed instance, the class and the current
				// user on each click.
				saveAction.putValue("focus", new Instance[]{getInstance()});
				saveAction.putValue("class", getClassVO());
				saveAction.putValue("user", getUser());
			}
		});
		jPanelToolBarTab.add(saveButton);

		instanceEditorPanel = new CLJPanelInstanceEditor(clsvo);
		instanceEditorPanel.setName("instanceEditorPanel_"+relvo.getName());
		this.add(jPanelToolBarTab);
		this.add(instanceEditorPanel);
		this.add(Box.createGlue());
		this.setName(relvo.getName());
	}


	protected Object getUser() {
		return desk.getUserInstance();
	}

	protected Object getClassVO() {
		return clsvo;
	}

	protected Instance getInstance() {
		return instanceEditorPanel.getRefreshedInstance();
	}

	public void setInstance(DataInstance i) {
		instanceEditorPanel.setInstance(i);
		// The action's focus is set along with the editor, so it matches the shown instance before
		// any click.
		saveAction.setFocus(i);
	}

	public void save() {
		// Uses the same path as a user click, so the listener above fills the action before it
		// runs.
		saveButton.doClick();
	}

	public int getAccessMode() {
		return instanceEditorPanel.getAccessMode();
	}

	@Override
	public void setAccessMode(int accessMode) {
        this.instanceEditorPanel.setAccessMode(accessMode);
        // Modes 1 and 3 enable saving, and 2 and 4 disable it. Any other value leaves the action's
        // state unchanged, though the editor still receives it.
        switch (accessMode) {
		case 1:
		case 3:
		{
			saveAction.setEnabled(true);
			break;
		}
		case 2:
		case 4:
		{
			saveAction.setEnabled(false);
			break;
		}
		}
	}

}
