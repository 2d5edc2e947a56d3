/*
 * Shows the GUI control rows of type MENUITEM in a multi-select table and lets the user choose
 * which become toolbars. init queries id and name through the inherited browser, preselects rows
 * whose name already has a toolbar button in ToolbarsHelper, and wires the panel's buttons to
 * actionPerformed. Select clears all desktop toolbars and adds one for each selected row before
 * closing; Close only disposes the frame.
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

public class SelectToolbarsInternalFrame extends CLInternalFrame implements ActionListener {

    SelectPanel sp;
    InstanceSetTable table;

  public SelectToolbarsInternalFrame() {
    // init(ActionEvent) builds the frame: the menu opens it with that (UIDelegate.menuItemAction)
  }

  /**
   * Both init overloads ignore their argument and build the same contents.
   */
  public void init(OMSAction action) {
    init();
  }

  public void init(ActionEvent evt) {
    init();
  }

  public void init() {
	  sp = new SelectPanel();
	  table = new InstanceSetTable();
      try
      {

          SelectQuery sq = new  SelectQuery();

          sq.setTarget(new Field[] {new  Field("oms_gui_control", "id"),
                               new  Field("oms_gui_control", "name")});


          sq.setFilter(new Field("oms_gui_control", "type", "MENUITEM"),1);

          // If the query or table setup fails, the trace is printed and the submit button
          // disabled, but the panel is still added so the frame can be closed.
          InstanceSet is = browser.executeQuery(sq, false);
          table.refresh(is);
          table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          table.setRowSelectionAllowed(true);
          table.setColumnSelectionAllowed(false);
          Vector<Instance> selitems = new Vector<Instance>();
         
          // Preselect the menu items already shown as toolbar buttons
          for(int i = 0; i < table.getRowCount(); i++)
          {
              Instance inst = table.getInstanceByViewRow(i);
              String menuItemName = (String)inst.getValue("name");
              if(menuItemName != null && ToolbarsHelper.getToolbarButton(menuItemName) != null) // row 0: the filter row
              {
                  // Toggle set and extend cleared: each matching row is added to the selection
                  // without dropping rows chosen earlier in this loop.
                  table.changeSelection(i, 0, true, false);
              }
          }



      }
      catch (Exception e)
      {
          e.printStackTrace();
          sp.jButtonSubmit.setEnabled(false);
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

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      String action = e.getActionCommand();

      System.out.println("action:"+action);
      if(action.equals("close"))
      {
          dispose();
      }
      if(action.equals("select"))
      {
          
          // Toolbars for rows left unselected disappear, because every toolbar is cleared before
          // the selected rows are added back one by one.
          int rowindexes[] =table.getSelectedRows();
          desk.removeAllToolbars();
          for(int i= 0; i < rowindexes.length; i++)
          {
              Instance menu = table.getInstanceByModelRow(rowindexes[i]);
              desk.addToolbar(menu);

          }

          dispose();

      }
      
    }

}
