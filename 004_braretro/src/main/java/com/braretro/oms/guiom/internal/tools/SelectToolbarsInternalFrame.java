/*
 * Shows oms_gui_control rows of type MENUITEM in a selectable table and lets the user rebuild the
 * desktop toolbars from the chosen rows. init runs the query through the frame's browser,
 * preselects rows whose menu item already has a toolbar button, and wires the panel buttons to
 * actionPerformed. On "select", every toolbar is removed and one is added for each selected row
 * before the frame closes; "close" just disposes the frame.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.swing.SelectPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * Internal frame that lets the user choose which menu items are shown as toolbars.
 **/
public class SelectToolbarsInternalFrame extends CLInternalFrame implements ActionListener {

	SelectPanel sp;
	InstanceSetTable table;

	public SelectToolbarsInternalFrame(){
		init();
	}

	/**
	 *  Initialization routine 
	 */
	public void init(OMSAction action) {
		// Both init overloads ignore their argument.
		init();
	}


	/**
	    Initialization routine
	 */
	public void init(ActionEvent evt) {
		init();		
	}



	public void init() {
		sp = new SelectPanel();
		table = new InstanceSetTable();

		try {			
			SelectQuery sq = new SelectQuery();
			sq.setTarget(new Field[]{
					new Field("oms_gui_control","id"),
					new Field("oms_gui_control","name")});

			sq.setFilter(new Field("oms_gui_control","type","MENUITEM"), 1);
			InstanceSet is =  browser.executeQuery(sq, false);
			table.refresh(is);

			// Several separate row ranges can be selected; columns cannot.
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			table.setRowSelectionAllowed(true);
			table.setColumnSelectionAllowed(false);				

			Vector<Instance> instancesToBeSelected = new Vector<Instance>();
			Instance inst;
			// preselect the menu items that already have a toolbar icon
			for (int i=1; i<table.getRowCount(); i++)
			{
				inst = table.getInstanceByViewRow(i);

				String menuItemName = (String)inst.getValue("name");
				// A non-null toolbar button for the item's name means it is already shown, so its
				// row is toggled into the selection without clearing the others.
				if (
						ToolbarsHelper.getToolbarButton(menuItemName)!=null)
					table.changeSelection(i, 0, true, false);
			}

		} catch (Exception e) {
			// Query failures are printed, and the panel is still built around whatever the table
			// holds.
			e.printStackTrace();
		}
		sp.setTable(table);
		add(sp);

		sp.jLabelInfo.setText("Select the menus in the list to be shown as toolbars:");
		sp.jButtonSubmit.setText("Select");
		sp.jButtonSubmit.setActionCommand("select");
		sp.jButtonCancel.setText("Close");
		sp.jButtonCancel.setActionCommand("close");
		sp.jButtonCancel.addActionListener(this);
		sp.jButtonSubmit.addActionListener(this);
	}

	/**
	 *  Controller 
	 */
	public void actionPerformed(ActionEvent e) {
		java.lang.Object object = e.getSource();
		String action = e.getActionCommand();
		System.out.println("action:" + action);

		if(action.equals("close")) {
			dispose();
		}

		if (action.equals("select"))
		{
			int[] rowindexes = table.getSelectedRows();
			// Clearing first means deselected rows lose their toolbar, and only the current
			// selection remains.
			desk.removeAllToolbars();
			for (int i=0; i<rowindexes.length; i++)
			{
				Instance menu = table.getInstanceByModelRow(rowindexes[i]);
				desk.addToolbar(menu);
			}
			dispose();
		}
	}

}
