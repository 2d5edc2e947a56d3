/*
 * Reads description records from a file into a table and lets the user import the selected rows
 * through the shared static browser. The constructor builds the components, fetches the browser,
 * wires the two buttons and then loads the file, in that order. For each selected row, doImport
 * looks up existing records by description id and by domain/name/lang and picks create, update or
 * skip from the result. Where the two lookups conflict, it asks the user and remembers any batch
 * answer for later rows of the same conflict kind. The Done button disposes the nearest enclosing
 * frame, dialog or internal frame.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.exchange.DataExchange;
import com.braretro.oms.exchange.DataExchangeInstance;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.xml.stream.XMLStreamException;

public class JPanelImportDescriptions extends JPanel {
   
   /**
    * Set by importDescriptions for the file being read and closed in its finally block; it is not
    * used anywhere else.
    */
   private DataExchange.IODelegate io;
   /**
    * Shared browser used by doImport for both lookups and for every create and update.
    */
   private CLBrowser browser;
   
   /**
    * initComponents must run first, because the listener wiring and the table refresh both use the
    * components it creates. The file is read during construction, so a read error shows its dialog
    * before the panel is displayed, and the panel is still built.
    */
   public JPanelImportDescriptions(File file) {
      initComponents();
      browser = CLGuiom.getStaticBrowser();
      initComponentsPostAuto();
      importDescriptions(file);
   }

   /**
    * Must run after initComponents; before that, both button fields are still null.
    */
   private void initComponentsPostAuto() {
      this.jButtonImport.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            doImport(e);
         }
      });
      this.jButtonClose.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            doClose(e);
         }
      });
   }
   
   /**
    * Walks up the parent chain, one level per recursive call, and disposes the first Frame, Dialog
    * or JInternalFrame it meets. For a panel inside an internal frame, the calls climb through the
    * content pane and root pane until they reach the JInternalFrame.
    */
   private void close(Component c) {
      if ( c instanceof Frame ) {
         Frame f = (Frame) c;
         f.dispose();         
      } else if ( c instanceof Dialog ) {
         Dialog f = (Dialog) c;
         f.dispose();
      } else if ( c instanceof JInternalFrame ) {
         JInternalFrame f = (JInternalFrame) c;
         f.dispose();
      } else {
         close( c.getParent() );
      }
   }
   
   protected void doClose(ActionEvent e) {
      close( this );
   }

   /**
    * The three selection locals hold the last answer for each conflict kind: userSelection for a
    * new id that clashes on domain/name/lang, userSelection3 for an existing id with a new
    * domain/name/lang, and userSelection2 for both existing under different ids. They live only
    * for this call, so a batch answer applies to the rest of this import and nothing more.
    */
   protected void doImport(ActionEvent e) {
      Object userSelection = null;
      Object userSelection2 = null;
      Object userSelection3 = null;
      int rows = jTableDescriptions.getSelectedRowCount();
      // With no selection, only the message is shown and nothing is written.
      if (rows == 0) {
         JOptionPane.showMessageDialog(this,"Please select description records to be imported");
      } else {
         int[] selrows = jTableDescriptions.getSelectedRows();
         for (int i = 0; i < selrows.length; i++) {
            Instance inst = jTableDescriptions.getInstanceByModelRow(selrows[i]);
            // Resetting the id makes the instance count as new for create. Every update branch
            // below first copies an existing record's id into it.
            inst.setId(0L);
            try {
               Long descid = (Long) inst.getValue("description_id");
               String name = (String) inst.getValue("name");
               String domain = (String) inst.getValue("domain");
               String lang = (String) inst.getValue("lang");
               // The first lookup is by description_id plus lang and the second by domain, name
               // and lang. Which of the two is null selects one of four cases.
               DescriptionVO dvo = browser.getDescriptionVOFromDB(descid, lang);
               DescriptionVO dvo2 = browser.getDescriptionVOFromDB(domain, name, lang);
               if (dvo == null) {
                  if (dvo2 == null) {
                     // Neither key exists yet, so the row is created without asking.
                     browser.create(inst); // create straightforward
                  } else {
                     // we have new desc_id and existing domain name lang
                     String title = "Confirm description overwrite";
                     String msg = "An existing record already exist for the same domain/name/lang ("
                           + dvo2.getDomain() + "/" + dvo2.getName() + "/" +dvo2.getLang() +
                           "). Please select an option:";
                     Object[] selectionValues = 
                        { "Overwrite record with same domain/name/lang. Preserve existing description id.",
                                "Overwrite record with same domain/name/lang. Change description id.",
                                "Ignore (do not overwrite)", "Ignore all", "Overwrite all (preserving description ids)", "Overwrite all (update description ids)" };
                     Object initialSelectionValue = selectionValues[0];
                     // do not ask again if batch process selected
                     if (userSelection == null || 
                         (!userSelection.equals(selectionValues[3]) 
                        && !userSelection.equals(selectionValues[4]) 
                        && !userSelection.equals(selectionValues[5]))) {
                        userSelection = JOptionPane.showInputDialog(this,
                           (Object) msg, title, JOptionPane.INFORMATION_MESSAGE, null,
                           selectionValues, initialSelectionValue);
                     }
                     // check if cancel option selected (if dialog closed unexpectedly)
                     if ( userSelection != null ) {
                        // Options 0 and 4 replace the existing record and also take over its
                        // description id, so the file's id is discarded.
                        if ( userSelection.equals(selectionValues[0]) 
                        || userSelection.equals(selectionValues[4]) ){
                           // overwrite but keep existing desc. id
                           inst.setId( dvo2.getId() );
                           inst.setValue("description_id", new Long(dvo2.getDescId()));
                           browser.update(inst);
                        }
                        // Options 1 and 5 replace the existing record but keep the description id
                        // read from the file.
                        if ( userSelection.equals(selectionValues[1])
                        || userSelection.equals(selectionValues[5]) ) {
                           // overwrite and change desc.id
                           inst.setId( dvo2.getId() );
                           browser.update(inst);
                        }
                     }
                  }
               } else {
                  // Here a record with this description id exists, but nothing matches the row's
                  // domain/name/lang.
                  if (dvo2 == null) {
                     // we have existing desc. id but new domain/name/lang
                     String title = "Confirm description overwrite";
                     String msg = "An existing record already exist for the same desc.id ("
                           + dvo.getDescId() + "). The domain/name/lang does not match. Please select an option:";
                     Object[] selectionValues = 
                        { "Overwrite record with new domain/name/lang",
                                "Import and generate a new description id",
                                "Ignore", "Ignore all", "Import all -with new description id", "Overwrite all" };
                     Object initialSelectionValue = selectionValues[0];
                     // do not ask again if batch process selected
                     if (userSelection3 == null || 
                         (!userSelection3.equals(selectionValues[3]) 
                        && !userSelection3.equals(selectionValues[4]) 
                        && !userSelection3.equals(selectionValues[5]))) {
                        userSelection3 = JOptionPane.showInputDialog(this,
                           (Object) msg, title, JOptionPane.INFORMATION_MESSAGE, null,
                           selectionValues, initialSelectionValue);
                     }
                     // check if cancel option selected
                     if ( userSelection3 != null ) {
                        // Options 0 and 5 update the record found by description id with the
                        // file's domain, name and lang.
                        if ( userSelection3.equals(selectionValues[0]) 
                              || userSelection3.equals(selectionValues[5]) ){
                           // overwrite
                           inst.setId( dvo.getId() );
                           browser.update(inst);
                        }
                        // Options 1 and 4 create a separate record under a fresh id from the
                        // browser. The instance id is still 0 from the reset at the top of the
                        // loop.
                        if ( userSelection3.equals(selectionValues[1])
                              || userSelection3.equals(selectionValues[4]) ) {
                           // change desc.id and create new record
                           Long newDescId = browser.createDescriptionId();
                           inst.setValue("description_id", newDescId);
                           browser.create(inst);
                        }
                     }
                  } else {
                     // both desc.id and domain/name/lang exist:
                     if ( dvo.getDescId() == dvo2.getDescId() ) {
                        // overwrite regardless
                        inst.setId( dvo2.getId() );
                        // Both lookups found records with the same description id, so the record
                        // matching domain/name/lang is overwritten without asking.
                        browser.update(inst);
                     } else {
                        // overwrite or ignore the record with same domain/name/lang
                        String title = "Confirm description overwrite";
                        // The ids differ, so the only choices are to overwrite the
                        // domain/name/lang record or to skip. The record found by description id
                        // alone is never changed in this case.
                        String msg = "An existing record already exist for the desc.id=" + dvo.getDescId()
                              + ". In addition, an existing record (desc.id=" + dvo2.getId() + ") with same domain/name/lang already exist (" 
                              + dvo2.getDomain() + "/" + dvo2.getName() + "/" + dvo2.getLang()
                              + "). Please select an option:";
                        Object[] selectionValues = 
                           { "Overwrite record with same domain/name/lang",
                                   "Ignore (do not overwrite)", 
                                   "Ignore all", "Overwrite all" };
                        Object initialSelectionValue = selectionValues[0];
                        // do not ask again if batch process selected
                        if ( userSelection2 == null || 
                              (!userSelection2.equals(selectionValues[2]) 
                              && !userSelection2.equals(selectionValues[3]))) {
                           // The dialog is suppressed only by "Ignore all" or "Overwrite all"
                           // (indices 2 and 3), because this option list is shorter.
                           userSelection2 = JOptionPane.showInputDialog(this,
                              (Object) msg, title, JOptionPane.INFORMATION_MESSAGE, null,
                              selectionValues, initialSelectionValue);
                        }
                        // Only options 0 and 3 write; options 1 and 2, or a closed dialog, leave
                        // the row unimported.
                        if ( userSelection2 != null
                              && ( userSelection2.equals(selectionValues[0]) 
                              || userSelection2.equals(selectionValues[3]) ) ){
                           // overwrite record with same domain/name/lang
                           inst.setId( dvo2.getId() );
                           // preserve the existing desc.id
                           inst.setValue("description_id", new Long(dvo2.getDescId()));
                           browser.update(inst);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               // A failure on one row is printed and shown to the user, and the loop goes on with
               // the next selected row.
               ex.printStackTrace();
               // The casts of the row values at the top of the try block also fail into this
               // handler if a value has another type.
               JOptionPane.showMessageDialog(this, "A selected description record could not be imported: "
                     + ex.getMessage(), "Import error", JOptionPane.ERROR_MESSAGE);
            }
         }
      }
   }
   
   /**
    * Reads beans until io.read returns null, collects them in a set of the "oms_descriptions"
    * class and shows that set in the table. Calling it again replaces io and the table contents.
    */
   public void importDescriptions(File file) {
      try {
         DataExchange dex = new DataExchange();
         io = dex.new IODelegate(1,true,file);
         DataInstanceSet iset = new DataInstanceSet(
               CLGuiom.getStaticBrowser().getClass("oms_descriptions"));
         boolean bend = true;
         while(bend) {
            try {
               DataExchangeInstance bean = (DataExchangeInstance) io.read();
               if ( bean != null ) {
                  iset.addInstance(bean);
               } else {
                  bend = false;
               }
            } catch (XMLStreamException xe) {
               // An XML stream error ends reading quietly. The beans read so far are kept and
               // still shown in the table.
               bend = false;
               break;
            }
         }
         // Reached only when no other exception occurred; otherwise the table keeps its previous
         // contents and an error dialog is shown.
         jTableDescriptions.refresh(iset);
      } catch (Exception e) {
         e.printStackTrace();
         JOptionPane.showMessageDialog(this, "Descriptions could not be read from " + file + ": "
               + e.getMessage(), "Import error", JOptionPane.ERROR_MESSAGE);
      } finally {
         // Runs on every path. A failure while closing is only printed, so it never hides the
         // earlier result or message.
         try {
            io.close();
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Lays the panel out with GroupLayout. Horizontally, the table prefers 800 pixels and can grow,
    * the heading is fixed at 600, and the buttons sit at the two ends with a stretchable gap of
    * preferred width 250. Vertically, the table stays fixed at 250 pixels, spare height goes to
    * the gap above it, the buttons share a baseline, and a 6-pixel gap closes the bottom.
    */
   private void initComponents() {
      jLabelHeading = new JLabel();
      jScrollPaneTable = new JScrollPane();
      jTableDescriptions = new InstanceSetTable();
      jButtonImport = new JButton();
      jButtonClose = new JButton();
      jLabelHeading.setText("Descriptions Found:");
      jScrollPaneTable.setViewportView(jTableDescriptions);
      jButtonImport.setText("Import");
      jButtonClose.setText("Done");
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(jScrollPaneTable, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
               .addComponent(jLabelHeading, GroupLayout.PREFERRED_SIZE, 600, GroupLayout.PREFERRED_SIZE)
               .addGroup(layout.createSequentialGroup()
                  .addComponent(jButtonImport)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
                  .addComponent(jButtonClose)))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addComponent(jLabelHeading)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPaneTable, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jButtonImport)
               .addComponent(jButtonClose))
            .addGap(6, 6, 6))
      );
   }

   private JButton jButtonClose;
   private JButton jButtonImport;
   private JLabel jLabelHeading;
   private JScrollPane jScrollPaneTable;
   /**
    * Its selected rows are the only input to doImport, and importDescriptions fills it through
    * refresh.
    */
   private InstanceSetTable jTableDescriptions;
}
