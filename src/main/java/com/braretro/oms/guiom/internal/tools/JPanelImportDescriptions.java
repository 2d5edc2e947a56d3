/*
 * Shows description records read from an exchange file in a table and writes the rows the user
 * selects into the database through the shared browser. The constructor builds the widgets, wires
 * the two buttons and then fills the table from the file. On Import, each selected row is looked
 * up twice, by description id plus language and by domain/name/language. The results decide
 * whether the row is created, updated, skipped or put to the user in a choice dialog. Done walks
 * up the component tree and disposes the enclosing window.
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
import java.awt.event.ActionListener;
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
     * Reader opened by importDescriptions; it is held as a field so the finally block there can
     * close it after reading ends or fails.
     */
    private DataExchange.IODelegate io ;
    /**
     * Shared browser taken from CLGuiom; every lookup, create, update and new description id in
     * doImport goes through it.
     */
    private CLBrowser browser;

    /** Creates new form JPanelImportDescriptions */
    public JPanelImportDescriptions(File file) {
        // Widgets must exist before listeners are added and before importDescriptions refreshes
        // the table, so this call comes first.
        initComponents();
        browser =  CLGuiom.getStaticBrowser();
        
        initComponentsPostAuto();
        // The file is read once, during construction; the table is not reloaded later.
        importDescriptions(file);
    }
    
    private void initComponentsPostAuto() {
        jButtonImport.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                doImport(e);
            }
        });
        jButtonClose.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                doClose(e);
            }
        });    
    }

    
    /**
     * Climbs the parent chain from c until it meets a Frame, Dialog or JInternalFrame and disposes
     * that one, so the panel closes whichever kind of window holds it.
     */
    private void close(Component c) {
        if (c instanceof Frame) {
            Frame f = (Frame) c;
            f.dispose();
        } else if (c instanceof Dialog) {
            Dialog f = (Dialog) c;
            f.dispose();            
        } else if (c instanceof JInternalFrame) {
            JInternalFrame f = (JInternalFrame) c;
            f.dispose();
        } else {
            close(c.getParent());
        }
    }    
        
    protected void doClose(ActionEvent e) {
        close(this);
    }

    /**
     * Handles each selected row on its own. The outcome depends on which of the two lookups finds
     * a record: neither, only the id, only domain/name/lang, or both. A failure on one row does
     * not stop the remaining rows.
     */
    protected void doImport(ActionEvent e) {
        String title;
        String msg;
        Object[] selectionValues;
        Object initialSelectionValue;
        // One remembered answer per conflict kind: userSelection for a domain/name/lang clash
        // only, userSelection3 for an id clash only, userSelection2 for both with different ids.
        // They start as null on each click, so an "all" answer lasts only for the current batch of
        // selected rows.
        Object userSelection = null;
        Object userSelection2 = null;
        Object userSelection3 = null;
        
        int rows = jTableDescriptions.getSelectedRowCount();
        // With nothing selected the user only gets a message and nothing is written.
        if (rows==0) {
            JOptionPane.showMessageDialog(this, "Please select description records to be imported");
            
        } else {
            int[] selrows = jTableDescriptions.getSelectedRows();
            for (int i=0;i<selrows.length;i++) {
                    Instance inst = jTableDescriptions.getInstanceByModelRow(selrows[i]);
                    // The record id is cleared so that create inserts a new record; each update
                    // path below sets it to the id of the existing record it overwrites.
                    inst.setId(0);
                    try {
                        Long descid = (Long) inst.getValue("description_id");
                        String name = (String) inst.getValue("name");
                        String domain = (String) inst.getValue("domain");
                        String lang = (String) inst.getValue("lang");
                        // First lookup uses the imported description id and language; the second
                        // uses domain, name and language. Their null or non-null results pick one
                        // of the four branches below.
                        DescriptionVO dvo = browser.getDescriptionVOFromDB(descid.longValue(), lang);
                        DescriptionVO dvo2 = browser.getDescriptionVOFromDB(domain, name, lang);
                        if (dvo==null) {
                            // No record matches either way, so the row is inserted as it stands.
                            if (dvo2==null) {
                                browser.create(inst);
                            } else {
                                title = "Confirm description overwrite";
                                msg = "An existing record already exist for the same domain/name/lang ("+dvo2.getDomain() +"/"+dvo2.getName()+"/"+dvo2.getLang()+"). Please select an option:";
                                selectionValues = new String[]{
                                    "Overwrite record with same domain/name/lang. Preserve existing description id.",
                                    "Overwrite record with same domain/name/lang. Change description id.",
                                    "Ignore (do not overwrite)",
                                    "Ignore all",
                                    "Overwrite all (preserving description ids)",
                                    "Overwrite all (update description ids)",
                                };
                                initialSelectionValue = selectionValues[0];
                                // The dialog is shown unless an earlier row in this batch got one
                                // of the three "all" answers; that answer is then reused silently.
                                // For example, "Ignore all" on the first clash makes later clashes
                                // of this kind match neither branch below, so they are skipped.
                                // Cancelling returns null, which skips the row and asks again at
                                // the next clash.
                                if (userSelection==null || !(userSelection.equals(selectionValues[3]) || userSelection.equals(selectionValues[4]) || userSelection.equals(selectionValues[5])) ) {
                                    userSelection = JOptionPane.showInputDialog(this, msg, title,
                                        JOptionPane.INFORMATION_MESSAGE, null, selectionValues, initialSelectionValue); 
                                }
                                if (userSelection!=null) {
                                    // Options 0 and 4 overwrite the matching record and keep its
                                    // own description id by copying it into the imported row.
                                    if (userSelection.equals(selectionValues[0]) || userSelection.equals(selectionValues[4])) {
                                        inst.setId(dvo2.getId());
                                        inst.setValue("description_id",new Long(dvo2.getDescId()));
                                        browser.update(inst);
                                    } 
                                    // Options 1 and 5 overwrite the same record but write the
                                    // imported description id into it; options 2 and 3 write
                                    // nothing.
                                    if (userSelection.equals(selectionValues[1]) || userSelection.equals(selectionValues[5])) {
                                        inst.setId(dvo2.getId());
                                        browser.update(inst);
                                    } 
                                }
                            }
                        } else {
                            // The id exists but under a different domain/name/language, and no
                            // record has the imported domain/name/language.
                            if (dvo2==null) {
                                title = "Confirm description overwrite";
                                msg = "An existing record already exist for the same desc.id ("+dvo.getDescId() +"). The domain/name/lang does not match. Please select an option:";
                                selectionValues = new String[]{
                                    "Overwrite record with new domain/name/lang",
                                    "Import and generate a new description id",
                                    "Ignore",
                                    "Ignore all",
                                    "Import all -with new description id",
                                    "Overwrite all",
                                };
                                initialSelectionValue = selectionValues[0];
                                
                                // Same reuse rule as above, with indexes 3 to 5 as the "all"
                                // answers of this list.
                                if (userSelection3==null || !(userSelection3.equals(selectionValues[3]) || userSelection3.equals(selectionValues[4]) || userSelection3.equals(selectionValues[5])) ) {
                                    userSelection3 = JOptionPane.showInputDialog(this, msg, title,
                                        JOptionPane.INFORMATION_MESSAGE, null, selectionValues, initialSelectionValue); 
                                }
                                if (userSelection3!=null) {
                                    // Options 0 and 5 overwrite the record that has this
                                    // description id, replacing its domain/name/language with the
                                    // imported ones.
                                    if (userSelection3.equals(selectionValues[0]) || userSelection3.equals(selectionValues[5])) {
                                        inst.setId(dvo.getId());
                                        browser.update(inst);
                                    } 
                                    // Options 1 and 4 leave the existing record alone and insert
                                    // the row under a freshly allocated description id.
                                    if (userSelection3.equals(selectionValues[1]) || userSelection3.equals(selectionValues[4])) {
                                        Long newDescId = browser.createDescriptionId();
                                        inst.setValue("description_id",newDescId);
                                        browser.create(inst);
                                    }
                                }
                                
                            } else {
                                // Both lookups report the same description id, so the record found
                                // by domain/name/language is updated without asking.
                                if (dvo.getDescId() == dvo2.getDescId()) {
                                    inst.setId(dvo2.getId());
                                    browser.update(inst);
                                } else {
                                    title = "Confirm description overwrite";
                                    // Two different records conflict here. One holds the imported
                                    // id and the other holds the imported domain/name/language.
                                    msg = "An existing record already exist for the desc.id="+dvo.getDescId() +". In addition, an existing record (desc.id=" + dvo2.getDescId() +") with same domain/name/lang already exist ("+dvo2.getDomain() +"/"+dvo2.getName()+"/"+dvo2.getLang()+"). Please select an option:";
                                    selectionValues = new String[]{
                                        "Overwrite record with same domain/name/lang",
                                        "Ignore (do not overwrite)",
                                        "Ignore all",
                                        "Overwrite all",
                                    };
                                    initialSelectionValue = selectionValues[0];
                                    // This list has only four entries, so the "all" answers are
                                    // indexes 2 and 3.
                                    if (userSelection2==null || !(userSelection2.equals(selectionValues[2]) || userSelection2.equals(selectionValues[3])) ) {
                                        userSelection2 = JOptionPane.showInputDialog(this, msg, title,
                                            JOptionPane.INFORMATION_MESSAGE, null, selectionValues, initialSelectionValue); 
                                    }
                                    if (userSelection2!=null) {
                                        // Options 0 and 3 overwrite the domain/name/language
                                        // record and keep its description id. The record holding
                                        // the imported id is left unchanged.
                                        if (userSelection2.equals(selectionValues[0]) || userSelection2.equals(selectionValues[3])) {
                                            inst.setId(dvo2.getId());
                                            inst.setValue("description_id",new Long(dvo2.getDescId()));
                                            browser.update(inst);
                                        } 
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure on one row, including a bad cast or a missing
                        // description_id, is printed and shown to the user, and the loop moves on
                        // to the next selected row.
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "Description record could not be imported: " + ex.getMessage(),
                            "Import error", JOptionPane.ERROR_MESSAGE);
                    }
            }
        }
        
    }

    /**
     * Reads exchange instances one at a time into a set of class oms_descriptions until the reader
     * returns null, then shows them in the table. Any other failure shows an error dialog and
     * leaves the table as it was.
     */
    public void importDescriptions(File in) {
        try {
            DataExchange dex = new DataExchange();
            // IODelegate is an inner class of DataExchange, so it has to be created through a
            // DataExchange instance.
            io = dex.new IODelegate(1, true, in);
            DataInstanceSet iset = new DataInstanceSet(CLGuiom.getStaticBrowser().getClass("oms_descriptions"));
            boolean bend = true;
            do {
                try {
                    // A result that is not a DataExchangeInstance throws ClassCastException, which
                    // ends reading through the outer catch without refreshing the table.
                    DataExchangeInstance bean = (DataExchangeInstance) (Object) io.read();
                    if (bean!=null) {  
                        iset.addInstance(bean);
                    } else {
                        bend = false;
                    }
                } catch (XMLStreamException e) {
                    // An XML error ends the loop the same way as end of data, so the rows read
                    // before it are still shown.
                    bend = false;
                }
            } while (bend);
            // The table is refreshed only once, after the loop has finished.
            jTableDescriptions.refresh(iset);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Descriptions could not be read from " + in + ": " + e.getMessage(),
                "Import error", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                // Closing runs on every path; an exception from close is only printed and never
                // reaches the user.
                io.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // All widgets are created here, and the fields below stay null until this runs.
        jLabelHeading = new JLabel();
        jScrollPaneTable = new JScrollPane();
        jTableDescriptions = new InstanceSetTable();
        jButtonImport = new JButton();
        jButtonClose = new JButton();

        jLabelHeading.setText("Descriptions Found:");

        jScrollPaneTable.setViewportView(jTableDescriptions);

        jButtonImport.setText("Import");

        jButtonClose.setText("Done");

        // Horizontally the table starts at 800 wide and can grow, and a growing gap pushes Done to
        // the right edge away from Import. Vertically the table is fixed at 250 high, with the
        // spare height placed between the heading and the table.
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
    
    
    /**
     * Widget fields assigned in initComponents; initComponentsPostAuto, doImport and
     * importDescriptions all rely on them being set.
     */
    private JButton jButtonClose;
    private JButton jButtonImport;
    private JLabel jLabelHeading;
    private JScrollPane jScrollPaneTable;
    private InstanceSetTable jTableDescriptions;
    
}
