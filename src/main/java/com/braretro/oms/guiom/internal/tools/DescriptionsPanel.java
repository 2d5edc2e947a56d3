/*
 * Shows the rows of the oms_descriptions class for one language in an internal frame and lets the
 * user edit, create, delete, save, export, import and fix them. The rows shown are filtered either
 * by a domain or by a class together with its "class.member" entries. The constructor must run its
 * steps in order: load the desktop's browser, lists and config, build the widgets, then wire the
 * listeners and fill the combos, and only then create the description helper. Each combo handler
 * sets filtdomain or filtclass, clears the other and calls filter, which runs up to two QueryTree
 * queries and shows the merged result in jTableDesc. Table edits reach tableChanged, which queues
 * the changed instances in saveBucket until Save writes them with QuerySave. All seven buttons are
 * routed through actionPerformed by their action command.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.modules.PackageConfiguration;
import com.braretro.oms.exchange.DataExchange;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.NewAction;
import com.braretro.oms.guiom.comp.JComboList;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.guiom.tablemodel.InstanceSetTableModel;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.ListNotFoundException;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListType;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.internal.DescriptionHelper;
import com.braretro.oms.sql.Operator;
import com.braretro.swing.MouseAdapter;
import com.braretro.syslog.LogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Acts as its own listener for the table model and for every button, so tableChanged and
 * actionPerformed below receive each edit and each click.
 */
public class DescriptionsPanel extends CLInternalFrame implements TableModelListener, ActionListener {
    /**
     * A relative path: File resolves it against the working directory, and export also looks it up
     * on the classpath by adding a leading slash.
     */
    private static final String EXPORT_SPEC_FILE_PATH = "data/specs/spec_descriptions.xml";
    private CLDesktop desk;
    private CLBrowser browser;
    /**
     * Lists fetched by name in initComponentsPreAuto. langs fills the language combo, and its
     * element values are the codes that getLangCode returns. objects fills the class combo.
     */
    private ListVO langs;
    private ListVO objects;
    private ListType properties;
    /**
     * Set by loadDescriptions to every description in the chosen language. filter shows its own
     * results without storing them here.
     */
    private InstanceSet descriptions;
    /**
     * Edited instances waiting for Save. It stays null until the first change event and is set
     * back to null after a save that writes every queued row.
     */
    private DataInstanceSet saveBucket;
    private Logger logger;
    private PackageConfiguration config;
    /**
     * Set while a handler is changing a combo itself, so that any action event fired by that
     * change returns at once instead of filtering again.
     */
    private boolean processingComboBoxEvent = false;
    /**
     * Holds the current domain filter, and filtclass below holds the class filter. An empty string
     * means no filter. Each combo handler clears the other field, and filter checks the domain
     * first.
     */
    private String filtdomain = "";
    private String filtclass = "";
    private DescriptionHelper helper;

    /**
     * The order matters because initComponentsPostAuto reads the browser, lists and config loaded
     * first, and also the widgets created by initComponents. A missing list stops construction
     * with an unchecked exception.
     */
    public DescriptionsPanel() {
        try {
            initComponentsPreAuto();
        } catch (ListNotFoundException e) {
            throw new RuntimeException(e);
        }
        initComponents();
        initComponentsPostAuto();
        helper = DescriptionHelper.getInstance(browser);
    }

    /**
     * Handles the domain combo: it records the new domain, clears the class selection and the
     * class filter, then runs the query again. For example, picking "sales" while filtdomain is ""
     * sets filtdomain to "sales", blanks the class combo and calls filter. Picking "sales" a
     * second time returns without a query.
     */
    private void jComboBoxDomainActionPerformed(ActionEvent evt) {
        try {
            // An event fired by another handler's own combo change is ignored here.
            if (processingComboBoxEvent)
                return;

            Object oDomain = jComboBoxDomain.getSelectedItem();
            if (oDomain != null) {
                // The item matches the current filter, so there is nothing to do and a repeated
                // query is avoided.
                if (filtdomain.equals(oDomain.toString()))
                    return;
                else
                    filtdomain = oDomain.toString();
            } else {
                // A cleared selection matters only when a domain filter was active.
                if (filtdomain.length() == 0)
                    return;

                filtdomain = "";
            }

            // Set before the class combo is touched, so that an action event fired by this model
            // change on the class combo is ignored.
            processingComboBoxEvent = true;

            jComboBoxClass.getModel().setSelectedItem(null);
            filtclass = "";

            filter();
        } finally {
            // Runs on every exit, including the early returns, so the flag is false when the
            // handler finishes.
            processingComboBoxEvent = false;
        }
    }

    /**
     * Mirrors the domain handler for the class combo: it records the class, clears the domain
     * selection and the domain filter, then runs the query again.
     */
    private void jComboBoxClassActionPerformed(ActionEvent evt) {
        try {
            if (processingComboBoxEvent)
                return;

            Object oDomain = jComboBoxClass.getSelectedItem();
            if (oDomain != null) {
                if (filtclass.equals(oDomain.toString()))
                    return;
                else
                    filtclass = oDomain.toString();
            } else {
                if (filtclass.length() == 0)
                    return;

                filtclass = "";
            }

            // Blocks the domain handler while its combo is being cleared.
            processingComboBoxEvent = true;
            jComboBoxDomain.getModel().setSelectedItem(null);
            filtdomain = "";

            filter();
        } finally {
            processingComboBoxEvent = false;
        }
    }

    /**
     * Must run before initComponentsPostAuto, which needs langs, objects and config. A
     * ListNotFoundException from getListByName propagates to the constructor.
     */
    private void initComponentsPreAuto() throws ListNotFoundException {
        desk = CLGuiom.getDesk();
        browser = desk.getBrowser();
        langs = browser.getListByName("languages");
        objects = browser.getListByName("objects");
        properties = browser.getListByName("properties");
        logger = LogManager.getLogger(getClass());
        setTitle("Label Editor");
        config = desk.getConfig();
    }

    /**
     * Builds and runs the queries for the current language and filter, then replaces the table
     * rows with the merged results. With neither filter set, no query runs and the table is
     * emptied.
     */
    private void filter() {
        // When the class combo has a selection, it is a ListElmVO whose name becomes the class
        // filter.
        ListElmVO classElmVO = (ListElmVO) jComboBoxClass.getSelectedItem();
        if (classElmVO != null)
            filtclass = classElmVO.getName();

        // A null code leaves both queries without a language filter.
        String langCode = getLangCode();
        try {
            InstanceSet is0 = null;
            InstanceSet is1 = null;

            // Descriptions of the domain or of the class itself:
            QueryTree qt = new QueryTree();
            // Root 0 and root 1 both read oms_descriptions, and each takes its own filters.
            qt.setRoot(0, "oms_descriptions");
            if (langCode != null)
                qt.addFilter(0, "lang", Operator.EQUAL, langCode);

            // Descriptions named after the class members ("class.member"):
            qt.setRoot(1, "oms_descriptions");
            if (langCode != null)
                qt.addFilter(1, "lang", Operator.EQUAL, langCode);

            // A domain filter wins over a class filter, and only root 0 is run. Example: domain
            // "sales" with language "en" reads the root 0 rows whose lang is en and whose domain
            // is sales, and is1 stays null.
            if (filtdomain.length() > 0) {
                qt.addFilter(0, "domain", Operator.EQUAL, filtdomain);

                qt.prepareStatements();
                is0 = qt.getInstanceSet(0);
            } else if (filtclass.length() > 0) {
                qt.addFilter(0, "name", Operator.EQUAL, filtclass);
                // Example: class "Order" gives name = 'Order' on root 0 and name LIKE 'Order.%' on
                // root 1. The second matches "Order.total" but not "OrderLine".
                qt.addFilter(1, "name", Operator.LIKE, filtclass + ".%");

                // prepareStatements is called again before each getInstanceSet, once for each root
                // that is read.
                qt.prepareStatements();
                is0 = qt.getInstanceSet(0);
                qt.prepareStatements();
                is1 = qt.getInstanceSet(1);
            }

            // A new empty set of the descriptions class collects the rows from both queries, root
            // 0 first.
            DataInstanceSet is = new DataInstanceSet(browser.getClass("oms_descriptions"));
            if (is0 != null)
                is.addInstance(is0.getInstances());
            if (is1 != null)
                is.addInstance(is1.getInstances());
            jTableDesc.refresh(is);
            // Registers this panel on the model the table holds after refresh, so edits to the new
            // rows reach tableChanged.
            jTableDesc.getModel().addTableModelListener(this);
        } catch (Exception e) {
            // Failures are printed and shown in a dialog, and the table may still show its
            // previous rows.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Filter Exception", JOptionPane.ERROR_MESSAGE,
                    null);
        }
    }

    /**
     * Wires the buttons and fills the combos and the table once the widgets exist. Any exception
     * is printed, and the remaining setup steps are skipped.
     */
    private void initComponentsPostAuto() {
        try {
            // Every button goes to actionPerformed, which switches on the action command. A button
            // with no explicit command sends its text, so Save, Delete, Export, Import and Done
            // match by their labels.
            jButtonCreate.addActionListener(this);
            jButtonSave.addActionListener(this);
            jButtonDelete.addActionListener(this);
            jButtonFix.addActionListener(this);
            jButtonExport.addActionListener(this);
            jButtonImport.addActionListener(this);
            jButtonDone.addActionListener(this);

            // Replaces the placeholder items set by initComponents with the languages list.
            jComboBoxLang.setListVO(langs);
            jComboBoxLang.setVisible(true);

            // Set default language:
            ListElmVO[] elms = langs.getListElementVOs();
            // Each element's value is compared with the configured "lang", ignoring case: "EN"
            // selects an element whose value is "en". With several matches the last one stays
            // selected, and with no match or no setting nothing is selected.
            String defaultLanguage = config.getConfigProperty("lang");
            // Check for nulls, in case we got a corrupt langs list:
            for (int i = 0; i < elms.length; i++) {
                if (elms[i] != null && elms[i].getValue() != null
                        && elms[i].getValue().toString().equalsIgnoreCase(defaultLanguage))

                    jComboBoxLang.setSelectedItem(elms[i]);
            }

            jComboBoxClass.setListVO(objects);

            // Populate the initial domains, excluding class names:
            String sql = "select distinct(domain) as domain from oms_descriptions order by domain";
            jComboBoxDomain.removeAllItems();
            // A blank first entry lets the user choose no domain.
            jComboBoxDomain.addItem("");
            try {
                // Runs the raw SQL. Each row's domain is kept only when browser.getClass does not
                // return a class for it.
                InstanceSet is = browser.executeText(sql);
                for (int i = 0; i < is.getInstanceCount(); i++) {
                    Object o = is.getInstance(i).getValue("domain");
                    ClassVO cvo = null;
                    try {
                        // A failed lookup counts as "not a class", so that domain is listed.
                        cvo = browser.getClass(o.toString());
                    } catch (Exception ignore) {
                    }

                    if (cvo != null)
                        continue;

                    jComboBoxDomain.addItem(o);
                }

            } catch (Exception e1) {
                // If the query fails, the combo keeps only the blank entry.
                e1.printStackTrace();
            }

            // The table starts empty, typed to the descriptions class, until a filter is chosen.
            InstanceSet is = new DataInstanceSet(browser.getClass("oms_descriptions"));
            jTableDesc.refresh(is);

            // makes sure the user can't edit cells:
            jTableDesc.setEditable(false);

            // A single click selects rows; a double click switches the
            // table to cell editing until the next single click:
            jTableDesc.setRowSelectionAllowed(true);
            jTableDesc.setColumnSelectionAllowed(false);
            // Selection is limited to one contiguous block of rows, which delete reads through
            // getSelectedRows.
            jTableDesc.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

            jTableDesc.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A single click acts only while the table is in edit mode, and it returns the
                    // table to read-only row selection.
                    if (e.getClickCount() == 1 && jTableDesc.isEditable()) {
                        jTableDesc.setEditable(false);

                        jTableDesc.setRowSelectionAllowed(true);
                        jTableDesc.setColumnSelectionAllowed(false);
                        jTableDesc.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                    } else if (e.getClickCount() == 2) {
                        jTableDesc.setEditable(true);
                        jTableDesc.setCellSelectionEnabled(true);
                        jTableDesc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    }
                }
            });

            // Listens on the model after the initial refresh, so later edits are queued by
            // tableChanged.
            jTableDesc.getModel().addTableModelListener(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Handles a language change: it empties the table and clears both combos and both filters
     * without querying. Rows appear again only after a domain or class is picked.
     */
    private void jComboBoxLangActionPerformed(ActionEvent evt) {
        try {
            processingComboBoxEvent = true;
            InstanceSet is = new DataInstanceSet(browser.getClass("oms_descriptions"));
            jTableDesc.refresh(is);

            jComboBoxDomain.getModel().setSelectedItem(null);
            filtdomain = "";

            // Set again because, if clearing the domain combo ran the domain handler, that
            // handler's finally block has already reset the flag.
            processingComboBoxEvent = true;
            jComboBoxClass.getModel().setSelectedItem(null);
            filtclass = "";

        } finally {
            processingComboBoxEvent = false;
        }
    }

    /**
     * Returns the selected language's code: the value of a ListElmVO, or the text of any other
     * item. It returns null when nothing is selected or when the value cannot be cast to String.
     */
    private String getLangCode() {
        if (jComboBoxLang.getSelectedItem() == null)
            return null;

        try {
            Object selected = jComboBoxLang.getSelectedItem();

            if (selected instanceof ListElmVO) {
                ListElmVO elm = (ListElmVO) selected;
                // The element's value, not its label, is the code. A non-String value throws here
                // and ends in the null return below.
                return (String) elm.getValue();
            }

            // Any other kind of item is used as its text.
            return selected.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads every description in the selected language, unfiltered, into the table. A missing or
     * empty code leaves the table unchanged. Called from reload.
     */
    private void loadDescriptions() throws RemoteException, SQLException {
        String langCode = getLangCode();
        if (langCode == null || langCode.length() == 0)
            return;

        descriptions = browser.getInstanceSet("oms_descriptions", "lang", langCode);
        jTableDesc.refresh(descriptions);

        InstanceSetTableModel m = jTableDesc.getInstanceModel();
        // Registers on the instance model that refresh has put in place, so edits are queued for
        // saving.
        m.addTableModelListener(this);
    }

    /**
     * Both init variants only place the frame on the desktop; neither reads its argument.
     */
    @Override
    public void init(OMSAction action) {
        toDesktop();
    }

    @Override
    public void init(ActionEvent evt) {
        toDesktop();
    }

    public void close() {
        dispose();
    }

    /**
     * Does nothing; the table is reloaded through filter and reload instead.
     */
    @Override
    public void refresh() {
    }

    /**
     * Marks the instance of an edited or inserted row dirty and queues it in saveBucket. Delete
     * events are skipped. Only the event's first row is taken, so a change that covers several
     * rows queues one instance.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        InstanceSetTableModel im = jTableDesc.getInstanceModel();
        // Deleted rows are no longer in the model, so there is no instance to queue.
        if (e.getType() == TableModelEvent.DELETE)
            return;

        int iRow = e.getFirstRow();
        int iRowCount = im.getRowCount();
        // A row past the model's end is logged and dropped. For example, an event for row 5 is
        // dropped when the model now holds 5 rows.
        if (iRow >= iRowCount) {
            logger.warn("Event not handled -row out of range-");
            return;
        }

        try {
            Instance ins = im.getInstance(e.getFirstRow());
            ins.setDirty(true);
            logger.debug("Changed description:" + ins + ".event=" + e);

            // Created on first use for the descriptions class, and created again after a full save
            // has set it to null.
            if (saveBucket == null)
                saveBucket = new DataInstanceSet(browser.getClass("oms_descriptions"));

            // Each event adds the row's instance again, so an instance edited twice is passed to
            // addInstance twice.
            saveBucket.addInstance(ins);
            saveBucket.setDirty(true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Each command string matches at most one branch, and an unknown command has no effect.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        logger.debug(e.getActionCommand() + ". " + e);

        if ("Create".equals(e.getActionCommand())) {
            // Starts the shared new-instance action for oms_descriptions and passes this click on
            // to it.
            NewAction newaction = new NewAction(browser.getClass("oms_descriptions"));
            newaction.actionPerformed(e);
        }
        if ("Save".equals(e.getActionCommand())) {
            save();
        }
        if ("Delete".equals(e.getActionCommand())) {
            delete();
        }
        if ("Fix".equals(e.getActionCommand())) {
            fix();
        }
        if ("Export".equals(e.getActionCommand())) {
            export();
        }
        if ("Import".equals(e.getActionCommand())) {
            imprt();
        }
        if ("Refresh".equals(e.getActionCommand())) {
            reload();
        }
        if ("Done".equals(e.getActionCommand())) {
            close();
        }

    }

    /**
     * Deletes each selected row's instance through the browser, one at a time. A failure shows a
     * dialog for that row, and the loop continues with the next row. The table is not refreshed
     * here.
     */
    private void delete() {
        int[] selrows = jTableDesc.getSelectedRows();
        for (int i = 0; i < selrows.length; i++) {
            Instance inst = jTableDesc.getInstanceByModelRow(selrows[i]);
            try {
                browser.delete(inst);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Delete", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Runs loadDescriptions and shows any failure in a dialog.
     */
    private void reload() {
        try {
            loadDescriptions();
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(this, e1.getLocalizedMessage(), "Exception", JOptionPane.ERROR_MESSAGE, null);
        }
    }

    /**
     * Writes all queued instances in one QuerySave call, and does nothing when the queue is empty.
     * An exception keeps the bucket, so a later Save retries the same rows.
     */
    private void save() {
        if (saveBucket == null || saveBucket.getInstanceCount() == 0)
            return;
        try {
            QuerySave qs = new QuerySave();
            qs.addInstanceSet(0, saveBucket);
            // The number of rows QuerySave reports as written, compared below with the number
            // queued.
            int rows = qs.save();
            // The bucket is kept when fewer rows were saved. With 5 queued and 3 saved, the message
            // reads "Saved 3 records, out of 5", and the next Save tries the queued rows again.
            if (rows == saveBucket.getInstanceCount())
                saveBucket = null;
            else {
                JOptionPane.showMessageDialog(this, "Save operation was not completed: Saved " + rows
                        + " records, out of " + saveBucket.getInstanceCount(), "Error", JOptionPane.ERROR_MESSAGE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Save Exception", JOptionPane.ERROR_MESSAGE,
                    null);
        }
    }

    /**
     * Asks for a file and, once one is approved, opens the import panel for it in a separate
     * dialog. Cancelling does nothing.
     */
    private void imprt() {
        JFileChooser chooser = new JFileChooser();
        int ret = chooser.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            File importFile = chooser.getSelectedFile();
            JPanelImportDescriptions jpid = new JPanelImportDescriptions(importFile);
            JDialog dlg = new JDialog();
            dlg.add(jpid);
            dlg.pack();
            // The dialog is created without an owner and is not modal, so this call returns at
            // once and the frame stays usable.
            dlg.setVisible(true);
            dlg.setAlwaysOnTop(true);

        }

    }

    /**
     * Exports through DataExchange using the descriptions spec file. It takes the
     * working-directory copy when that file is readable, and otherwise a temporary copy of the
     * classpath resource that is deleted when the JVM exits. The target file is chosen in a file
     * chooser, and cancelling returns without exporting.
     */
    private void export() {
        try {
            DataExchange dex = new DataExchange();
            File specFile = new File(EXPORT_SPEC_FILE_PATH);
            // not in the working directory: a copy of the one shipped on the classpath
            try (java.io.InputStream spec = getClass().getResourceAsStream("/" + EXPORT_SPEC_FILE_PATH)) {
                // The resource is copied only when the working-directory file cannot be read. A
                // null stream, which try-with-resources allows, leaves specFile unreadable, so the
                // not-found message follows.
                if (!specFile.canRead() && spec != null) {
                    specFile = File.createTempFile("spec_descriptions", ".xml");
                    specFile.deleteOnExit();
                    // REPLACE_EXISTING is needed because createTempFile has already created the
                    // empty target, and the copy would fail without it.
                    java.nio.file.Files.copy(spec, specFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }

            if (specFile.canRead()) {

                JFileChooser chooser = new JFileChooser();
                int ret = chooser.showOpenDialog(this);
                if (ret != JFileChooser.APPROVE_OPTION)
                    return;

                File outputFile = chooser.getSelectedFile();
                dex.export(specFile, outputFile);
            } else
                JOptionPane.showMessageDialog(this, "File not found:" + EXPORT_SPEC_FILE_PATH, "File Not Found",
                        JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Export Exception", JOptionPane.ERROR_MESSAGE,
                    null);
        }
    }

    /**
     * Runs the helper's fix for the selected language code, which may be null. A failure is shown
     * in a dialog, then rethrown as an unchecked exception that carries only the message, so it
     * reaches the caller of actionPerformed.
     */
    private void fix() {
        try {
            helper.fix(getLangCode());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Exception", JOptionPane.ERROR_MESSAGE, null);

            throw new RuntimeException(e.getLocalizedMessage());
        }

    }

    /**
     * Widgets built in initComponents. The combos and the table receive their real content in
     * initComponentsPostAuto.
     */
    private JButton jButtonFix;
    private JButton jButtonCreate;
    private JButton jButtonDelete;
    private JButton jButtonDone;
    private JButton jButtonExport;
    private JButton jButtonImport;
    private JButton jButtonSave;
    private JComboList jComboBoxClass;
    private JComboList jComboBoxDomain;
    private JComboList jComboBoxLang;
    private JLabel jLabelClass;
    private JLabel jLabelDomain;
    private JLabel jLabelLang;
    private JPanel jPanelMain;
    private JPanel jPanelStatus;
    private JScrollPane jScrollPaneDesc;
    /**
     * The descriptions table. Its InstanceSetTableModel maps model rows to Instance objects, which
     * tableChanged and delete rely on.
     */
    private InstanceSetTable jTableDesc;

    /**
     * Builds the widgets and their layout with placeholder data. The "Item n" combo models and the
     * four-by-four empty table are replaced in initComponentsPostAuto, where the domain combo is
     * also emptied before loading. Each combo's action listener forwards to its handler method.
     */
    private void initComponents() {

        jPanelMain = new JPanel();
        jScrollPaneDesc = new JScrollPane();
        jTableDesc = new InstanceSetTable();
        jComboBoxClass = new JComboList();
        jLabelLang = new JLabel();
        jComboBoxLang = new JComboList();
        jButtonFix = new JButton();
        jButtonExport = new JButton();
        jButtonImport = new JButton();
        jButtonSave = new JButton();
        jButtonDelete = new JButton();
        jButtonDone = new JButton();
        jLabelClass = new JLabel();
        jButtonCreate = new JButton();
        jPanelStatus = new JPanel();
        jComboBoxDomain = new JComboList();
        jLabelDomain = new JLabel();

        setLayout(new BorderLayout());

        // The same pale yellow that the status panel uses.
        jPanelMain.setBackground(new Color(255, 255, 204));

        jTableDesc.setModel(new DefaultTableModel(new Object[][] { { null, null, null, null },
                { null, null, null, null }, { null, null, null, null }, { null, null, null, null } }, new String[] {
                "Title 1", "Title 2", "Title 3", "Title 4" }));
        jScrollPaneDesc.setViewportView(jTableDesc);

        jComboBoxClass.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3",
                "Item 4" }));
        jComboBoxClass.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxClassActionPerformed(evt);
            }
        });

        jLabelLang.setText("Language");

        jComboBoxLang.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxLang.setMinimumSize(new Dimension(50, 18));
        jComboBoxLang.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxLangActionPerformed(evt);
            }
        });

        jButtonFix.setText("Fix");
        jButtonFix.setActionCommand("Fix");

        jButtonExport.setText("Export");

        jButtonImport.setText("Import");

        jButtonSave.setLabel("Save");

        jButtonDelete.setText("Delete");

        jButtonDone.setText("Done");

        jLabelClass.setText("Class");

        // Shows "New" but sends "Create", the command that actionPerformed checks for.
        jButtonCreate.setActionCommand("Create");
        jButtonCreate.setLabel("New");

        jPanelStatus.setBackground(new Color(255, 255, 204));

        // The status panel holds no components. Its layout only reserves an area 808 wide and 18
        // high that can stretch.
        GroupLayout jPanelStatusLayout = new GroupLayout(jPanelStatus);
        jPanelStatus.setLayout(jPanelStatusLayout);
        jPanelStatusLayout.setHorizontalGroup(jPanelStatusLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 808, Short.MAX_VALUE));
        jPanelStatusLayout.setVerticalGroup(jPanelStatusLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(
                0, 18, Short.MAX_VALUE));

        jComboBoxDomain.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxDomain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxDomainActionPerformed(evt);
            }
        });

        jLabelDomain.setText("Domain");
        jLabelDomain.setName("ddlDomain");

        GroupLayout jPanelMainLayout = new GroupLayout(jPanelMain);
        jPanelMain.setLayout(jPanelMainLayout);
        // Horizontally, the language and domain labels (180 wide) and combos (149 wide) sit above
        // the table, whose preferred width is 798, with the seven buttons in a right-hand column
        // of preferred width 104. The class label and combo form a separate row outside that
        // column group.
        jPanelMainLayout.setHorizontalGroup(jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                jPanelMainLayout
                        .createSequentialGroup()
                        .addGroup(
                                jPanelMainLayout
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                                jPanelMainLayout
                                                        .createSequentialGroup()
                                                        .addGroup(
                                                                jPanelMainLayout
                                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(
                                                                                jPanelMainLayout
                                                                                        .createSequentialGroup()
                                                                                        .addContainerGap()
                                                                                        .addGroup(
                                                                                                jPanelMainLayout
                                                                                                        .createParallelGroup(
                                                                                                                GroupLayout.Alignment.LEADING)
                                                                                                        .addComponent(
                                                                                                                jScrollPaneDesc,
                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                798,
                                                                                                                Short.MAX_VALUE)
                                                                                                        .addGroup(
                                                                                                                jPanelMainLayout
                                                                                                                        .createSequentialGroup()
                                                                                                                        .addGroup(
                                                                                                                                jPanelMainLayout
                                                                                                                                        .createParallelGroup(
                                                                                                                                                GroupLayout.Alignment.LEADING)
                                                                                                                                        .addComponent(
                                                                                                                                                jLabelLang,
                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                180,
                                                                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addComponent(
                                                                                                                                                jLabelDomain,
                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                180,
                                                                                                                                                GroupLayout.PREFERRED_SIZE))
                                                                                                                        .addPreferredGap(
                                                                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                        .addGroup(
                                                                                                                                jPanelMainLayout
                                                                                                                                        .createParallelGroup(
                                                                                                                                                GroupLayout.Alignment.LEADING)
                                                                                                                                        .addComponent(
                                                                                                                                                jComboBoxDomain,
                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                149,
                                                                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addComponent(
                                                                                                                                                jComboBoxLang,
                                                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                                                                GroupLayout.PREFERRED_SIZE))
                                                                                                                        .addGap(184,
                                                                                                                                184,
                                                                                                                                184))))
                                                                        .addGroup(
                                                                                jPanelMainLayout
                                                                                        .createSequentialGroup()
                                                                                        .addComponent(
                                                                                                jPanelStatus,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                Short.MAX_VALUE)
                                                                                        .addPreferredGap(
                                                                                                LayoutStyle.ComponentPlacement.RELATED)))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(
                                                                jPanelMainLayout
                                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jButtonExport, GroupLayout.Alignment.TRAILING,
                                                                                GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                                                                        .addComponent(jButtonCreate, GroupLayout.DEFAULT_SIZE, 104,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(jButtonSave, GroupLayout.Alignment.TRAILING,
                                                                                GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                                                                        .addComponent(jButtonDone, GroupLayout.DEFAULT_SIZE, 104,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(jButtonImport, GroupLayout.Alignment.TRAILING,
                                                                                GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                                                                        .addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, 104,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(jButtonFix, GroupLayout.DEFAULT_SIZE, 104,
                                                                                Short.MAX_VALUE)))
                                        .addGroup(
                                                jPanelMainLayout
                                                        .createSequentialGroup()
                                                        .addContainerGap()
                                                        .addComponent(jLabelClass, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jComboBoxClass, 0, 149,
                                                                Short.MAX_VALUE))).addContainerGap()));

        // Gives the three combos one shared width. The next call does the same for the three
        // labels, so the class row lines up with the two rows above it.
        jPanelMainLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jComboBoxClass, jComboBoxDomain,
                jComboBoxLang });

        jPanelMainLayout.linkSize(SwingConstants.HORIZONTAL,
                new Component[] { jLabelClass, jLabelDomain, jLabelLang });

        // Vertically, the layout runs: the language, domain and class rows in order, then the
        // table (345 high) beside the button stack, then the status panel. The buttons are grouped
        // by 35-pixel gaps, and Done sits 70 below Fix.
        jPanelMainLayout.setVerticalGroup(jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                jPanelMainLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                                jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelLang)
                                        .addComponent(jComboBoxLang, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(5, 5, 5)
                        .addGroup(
                                jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxDomain, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelDomain))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                                jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxClass, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelClass)).addGap(17, 17, 17)
                        .addGroup(
                                jPanelMainLayout
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPaneDesc, GroupLayout.PREFERRED_SIZE, 345,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGroup(
                                                jPanelMainLayout
                                                        .createSequentialGroup()
                                                        .addComponent(jButtonCreate)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jButtonSave)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jButtonDelete).addGap(35, 35, 35)
                                                        .addComponent(jButtonExport)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jButtonImport).addGap(35, 35, 35)
                                                        .addComponent(jButtonFix)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, 70)
                                                        .addComponent(jButtonDone)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 37, Short.MAX_VALUE)
                        .addComponent(jPanelStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)));

        // The finished main panel fills the centre of the frame's BorderLayout.
        add(jPanelMain, BorderLayout.CENTER);
    }

}
