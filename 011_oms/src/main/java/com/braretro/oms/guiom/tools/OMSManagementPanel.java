/*
 * Builds a Swing administration panel whose toolbar commands, tab selections and table edits drive
 * a ListManager, a desktop connection and an XML tree editor. Tab change events go to
 * updateTabState, which records the selected tab's component name in currentName. onTabChanged
 * then uses that name to pick what to show: the list tables, the XML text and tree, or an instance
 * set queried under that name and shown in a results panel. actionPerformed and the save, new and
 * reset handlers also branch on currentName, so they act on whichever tab was last selected. The
 * XML tab is set up the first time it is shown: document2tree computes line offsets and parses the
 * text area into the tree. updateNodeText later uses those offsets to highlight parse errors and
 * copies edited tree labels back into the DOM.
 */
package com.braretro.oms.guiom.tools;

import com.braretro.oms.guiom.CLDesktop;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLJPanelInstanceEditor;
import com.braretro.oms.guiom.CLJPanelResults;
import com.braretro.oms.guiom.GuiException;
import com.braretro.oms.guiom.JPanelToolBar;
import com.braretro.oms.guiom.JScrollPaneManageRelations;
import com.braretro.oms.guiom.TreePopUpMenu;
import com.braretro.oms.guiom.actions.ui.NewAction;
import com.braretro.oms.guiom.actions.ui.OpenDescriptionsPanel;
import com.braretro.oms.guiom.tablemodel.BaseTableModel;
import com.braretro.oms.guiom.tablemodel.ValueCellEditor;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.swing.DOMTree;
import com.braretro.swing.XMLTreeCellRenderer;
import com.braretro.util.GeisaDefines;
import com.braretro.util.Messages;
import com.braretro.util.xml.DOMWriter;
import com.braretro.util.xml.BraretroDomParser;
import com.braretro.util.xml.ParseError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OMSManagementPanel extends JPanel
implements ChangeListener, ActionListener, GeisaDefines
{
    static int WARNING = 0;
    static int ERROR = 1;
    static int FATAL_ERROR = 2;

    /**
     * Resolved once when the class loads; it is both the XML scroll pane's component name and the
     * value compared with currentName to detect the XML tab.
     */
    static String xmlTabName = Messages.getString("OMSManagementPanel.0");

    /**
     * Obtained in the constructor; used to send save and new-instance requests and to reach the
     * browser application whose XML fills the text area.
     */
    private CLDesktop desktop;
    /**
     * Replaced on every showInstances call; before each replacement the old panel is detached from
     * resultsContainer's property-change listeners.
     */
    private CLJPanelResults resultsPanel;
    /**
     * Set from the results panel selection and sent by handleSave on ordinary tabs; showInstances
     * resets it to null, so a save without a new selection sends null.
     */
    private Instance[] selectedInstances;

    // buttons
    private JButton moveDownButton = new JButton();
    private JButton moveUpButton = new JButton();
    private JButton insertButton = new JButton();
    private JButton linkButton = new JButton();
    /**
     * Scratch reference reused for each toolbar button as it is created; only the descriptions and
     * schema model buttons are kept in fields of their own.
     */
    private JButton toolbarButton;
    /**
     * Hidden at build time and shown by onTabChanged only while the descriptions tab is selected.
     */
    private JButton openDescriptionsButton;
    /**
     * Hidden at build time and shown by onTabChanged only while the schema model tab is selected.
     */
    private JButton schemaModelButton;

    // panels
    private JPanelToolBar toolBar = new JPanelToolBar();

    private JPanel secondaryTablePanel = new JPanel();
    private JPanel resultsContainer = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel listPanel = new JPanel();
    private JPanel primaryTablePanel = new JPanel();
    // stores currentText panel
    private JPanel currentPanel = null;


    // scroll panes
    private JScrollPane relationsScrollPane = new JScrollPaneManageRelations();
    /**
     * Each of these panes gets a component name in initPanel, and that name becomes currentName
     * and the instance set name when its tab is selected.
     */
    private JScrollPane xmlScrollPane = new JScrollPane();
    private JScrollPane configScrollPane = new JScrollPane();
    private JScrollPane userScrollPane = new JScrollPane();
    private JScrollPane sequenceScrollPane = new JScrollPane();
    private JScrollPane descriptionsScrollPane = new JScrollPane();
    private JScrollPane schemaModelScrollPane = new JScrollPane();
    private JScrollPane schemaClassScrollPane = new JScrollPane();
    private JScrollPane schemaPropertyScrollPane = new JScrollPane();
    private JScrollPane schemaRelationScrollPane = new JScrollPane();
    private JScrollPane viewJoinsScrollPane = new JScrollPane();
    private JScrollPane controlScrollPane = new JScrollPane();
    private JScrollPane formScrollPane = new JScrollPane();
    private JScrollPane spaceScrollPane = new JScrollPane();
    private JScrollPane treeScrollPane = new JScrollPane();
    private JScrollPane mainTreeScrollPane = new JScrollPane();
    private JScrollPane secondaryTreeScrollPane = new JScrollPane();
    private JScrollPane splitContainerScrollPane = new JScrollPane();
    private JScrollPane bottomScrollPane = new JScrollPane();
    // stores current form panel
    private JScrollPane currentScrollPane = null;

    // split panes
    private JSplitPane resultsSplitPane = new JSplitPane();
    private JSplitPane treeSplitPane = new JSplitPane();
    private JSplitPane mainSplitPane = new JSplitPane();
    private JSplitPane rootSplitPane = new JSplitPane();

    // tabs
    private JTabbedPane topTabs = new JTabbedPane();
    private JTabbedPane schemaTabs = new JTabbedPane();
    private JTabbedPane guiTabs = new JTabbedPane();
    private JTabbedPane bottomTabs = new JTabbedPane();
    // stores currenttext tab
    private JTabbedPane currentTabbedPane = null;
    // stores currenttext nested tab pane if exists
    private JTabbedPane nestedTabbedPane = null;


    /**
     * Shows the elements of the list selected in listsTable, four columns, with row i matching
     * index i of that list's element array.
     */
    private JTable elementsTable = new JTable();
    private JTable secondaryTable = new JTable();
    /**
     * One column of list names; row i matches index i of listManager.getLists2(), which the edit
     * listener relies on.
     */
    private JTable listsTable = new JTable();


    private JTable primaryTable = new JTable();




    /**
     * Shows the DOM parsed from xmlTextArea; selection, editing and the popup menu are wired to it
     * in initDomTree.
     */
    private DOMTree documentTree = new DOMTree();
    private DOMTree secondaryDocumentTree = new DOMTree();

    private Logger logger;

    /**
     * Built from the desktop in the constructor; holds the list and element arrays that the two
     * list tables index into by row number.
     */
    private ListManager listManager;

    // stores layout state
    private String currentName;
    private String currentGroupName;
    private String selectedSubName;



    String pendingValue, pendingName, pendingKey, pendingLabel, pendingPath;
    Document document;
    /**
     * Deep copy made by cut or copy; paste clones it again, so the same clipboard can be pasted
     * more than once.
     */
    Node clipboardNode;

    /**
     * Created by initDomTree or getDoc; onTabChanged treats null as a sign that the tree has not
     * been set up yet.
     */
    BraretroDomParser domParser;
    DOMTree domTree;

    // previous selected node and current selected node
    TreeNode previousNode = null;
    TreeNode selectedNode = null;
    // used to show document if parsing error occurs
    // and parsing errors
    JTextArea xmlTextArea = new JTextArea();
    /**
     * Shows parse errors, and after a tree selection the error (if any) plus the selected node's
     * text.
     */
    JTextArea errorTextArea = new JTextArea();
    // used to store caret positions of line breaks on the textarea
    Vector lineOffsets;
    // Trees icons
    Image iconNormal;
    Image iconSelected;
    Image iconDisabled;
    /**
     * Created in initDomTree and shown on right clicks in the document tree.
     */
    TreePopUpMenu treePopUpMenu;

    /**
     * Crea una instancia de la clase Panel de Administracion de OMS.
     */
    public OMSManagementPanel(){
        // The logger is set first because buildLayout and initPanel log; desktop must be set
        // before the ListManager and initPanel use it. Any failure is printed and rethrown
        // unchecked, so construction either completes or fails.
        super(new BorderLayout());
        try{
            logger = Logger.getLogger(getClass());
            logger.debug(Messages.getString("OMSManagementPanel.1"));
            desktop = CLGuiom.getDesk();
            listManager = new ListManager(desktop);
            buildLayout();
            initPanel();
        }catch(Exception exception){
            exception.printStackTrace();
            throw new RuntimeException(exception);
        }
    }

    /**
     * Metodo que construye el esqueleto de la aplicacion.
     * @throws Exception
     */
    void buildLayout() throws Exception{
        // Adds each toolbar button with an action command that actionPerformed matches against its
        // literal strings.
        logger.debug(Messages.getString("OMSManagementPanel.2"));

        setMinimumSize(new Dimension(100, 100));

        toolbarButton =  toolBar.addButton(Messages.getString("OMSManagementPanel.3"));
        toolbarButton.setActionCommand("new");
        toolbarButton.addActionListener(this);

        toolbarButton =  toolBar.addButton(Messages.getString("OMSManagementPanel.4"));
        toolbarButton.setActionCommand("mSave");
        toolbarButton.addActionListener(this);

        toolbarButton =  toolBar.addButton(Messages.getString("OMSManagementPanel.5"));
        toolbarButton.setActionCommand("reset");
        toolbarButton.addActionListener(this);

        toolbarButton =  toolBar.addButton(Messages.getString("OMSManagementPanel.6"));
        toolbarButton.setActionCommand("release");
        toolbarButton.addActionListener(this);

        toolbarButton =  toolBar.addButton(Messages.getString("OMSManagementPanel.7"));
        toolbarButton.setActionCommand("refresh");
        toolbarButton.addActionListener(this);

        // This button carries its own Action instead of this listener, so its clicks never reach
        // actionPerformed.
        toolbarButton = toolBar.addButton(Messages.getString("OMSManagementPanel.8"));
        // desabilito el boton
        toolbarButton.setAction(new OpenDescriptionsPanel());
        openDescriptionsButton = toolbarButton;
        openDescriptionsButton.setVisible(false);

        toolbarButton =  toolBar.addButton(Messages.getString("OMSManagementPanel.9"));
        toolbarButton.setActionCommand(Messages.getString("OMSManagementPanel.10"));
        toolbarButton.addActionListener(this);
        // desabilito el boton
        toolbarButton.setVisible(false);
        schemaModelButton = toolbarButton;
        // desabilito el boton
        schemaModelButton.setVisible(false);


        add(toolBar, BorderLayout.PAGE_START);
        add(rootSplitPane, BorderLayout.CENTER);
        rootSplitPane.setMinimumSize(new Dimension(100, 100));
        // Preferred size is 90% of screen width and 70% of screen height; on a 1920 by 1080 screen
        // that is 1728 by 756.
        rootSplitPane.setPreferredSize(scaledDimension(getToolkit().getScreenSize(), 0.9, 0.7));
        rootSplitPane.setDividerLocation(150);

        rootSplitPane.add(treeScrollPane, JSplitPane.LEFT);
        rootSplitPane.add(mainSplitPane, JSplitPane.RIGHT);
        treeScrollPane.setMinimumSize(new Dimension(100, 500));
        // The left side nests the main and secondary document trees in a vertical split inside one
        // scroll pane.
        treeScrollPane.getViewport().add(treeSplitPane, null);


        treeSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        treeSplitPane.setMinimumSize(new Dimension(100, 100));
        treeSplitPane.add(mainTreeScrollPane, JSplitPane.TOP);
        treeSplitPane.add(secondaryTreeScrollPane, JSplitPane.BOTTOM);

        mainTreeScrollPane.getViewport().add(documentTree, null);
        secondaryTreeScrollPane.getViewport().add(secondaryDocumentTree, null);

        // mainSplitPane
        mainSplitPane.setBackground(SystemColor.inactiveCaptionText);
        mainSplitPane.setDividerLocation(750);
        mainSplitPane.add(splitContainerScrollPane, JSplitPane.TOP);
        mainSplitPane.add(bottomScrollPane, JSplitPane.BOTTOM);
        splitContainerScrollPane.getViewport().setPreferredSize(scaledDimension(mainSplitPane.getSize(), 0.9, 0.9));

        // resultsSplitPane
        splitContainerScrollPane.getViewport().add(resultsSplitPane);
        resultsSplitPane.setPreferredSize(scaledDimension(mainSplitPane.getSize(), 0.9, 0.9));
        // The upper part of the right side holds the tab set; the lower part, resultsContainer,
        // receives the results panel from showInstances.
        resultsSplitPane.setDividerLocation(350);
        resultsSplitPane.add(topTabs, JSplitPane.TOP);
        resultsSplitPane.add(resultsContainer, JSplitPane.BOTTOM);
        resultsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        // initializes topTabs tab layout
        topTabs.add(new JPanel());
        topTabs.add(schemaTabs, Messages.getString("OMSManagementPanel.11"));
        topTabs.add(guiTabs, Messages.getString("OMSManagementPanel.12"));
        topTabs.add(listPanel, Messages.getString("OMSManagementPanel.13"));
        topTabs.add(configScrollPane, Messages.getString("OMSManagementPanel.14"));
        topTabs.add(descriptionsScrollPane , Messages.getString("OMSManagementPanel.15"));
        topTabs.add(userScrollPane, Messages.getString("OMSManagementPanel.16"));
        topTabs.add(sequenceScrollPane, Messages.getString("OMSManagementPanel.17"));
        topTabs.add(xmlScrollPane, Messages.getString("OMSManagementPanel.18"));


        // This pane has the same component name as the schema relation pane, so both tabs load the
        // same instance set.
        topTabs.add(relationsScrollPane, Messages.getString("OMSManagementPanel.19"));



        schemaTabs.setMinimumSize(new Dimension(100, 100));
        schemaTabs.add(schemaModelScrollPane, Messages.getString("OMSManagementPanel.20"));
        schemaTabs.add(schemaClassScrollPane, Messages.getString("OMSManagementPanel.21"));
        schemaTabs.add(schemaPropertyScrollPane, Messages.getString("OMSManagementPanel.22"));
        schemaTabs.add(schemaRelationScrollPane, Messages.getString("OMSManagementPanel.23"));
        schemaTabs.add(viewJoinsScrollPane, Messages.getString("OMSManagementPanel.24"));

        guiTabs.setMinimumSize(new Dimension(100, 100));
        guiTabs.add(spaceScrollPane, Messages.getString("OMSManagementPanel.25"));
        guiTabs.add(controlScrollPane, Messages.getString("OMSManagementPanel.26"));
        guiTabs.add(formScrollPane, Messages.getString("OMSManagementPanel.27"));

        // The list tab is a JPanel, not a scroll pane, which is why updateTabState treats it
        // separately; it lays out the lists table, the elements table and the buttons side by
        // side.
        listPanel.setMinimumSize(new Dimension(725, 100));
        listPanel.setLayout(new FlowLayout());
        JScrollPane listsScrollPane = new JScrollPane(listsTable);
        listsScrollPane.getViewport().setMinimumSize(new Dimension(100, 100));
        listsScrollPane.getViewport().setPreferredSize(new Dimension(200,200));
        listPanel.add(listsScrollPane, null);
        JScrollPane tableScrollPane = new JScrollPane(elementsTable);
        tableScrollPane.getViewport().setMinimumSize(new Dimension(100, 100));
        tableScrollPane.getViewport().setPreferredSize(new Dimension(300,200));
        listPanel.add(tableScrollPane, null);


        // button
        listPanel.add(buttonPanel, null);
        BoxLayout boxLayout2 = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
        buttonPanel.add(moveUpButton, null);
        buttonPanel.add(moveDownButton, null);
        buttonPanel.add(insertButton, null);
        buttonPanel.add(linkButton, null);

        moveDownButton.setText(Messages.getString("OMSManagementPanel.28"));
        // The move buttons get action commands, but their clicks go to the listeners from
        // addButtonListeners, not to actionPerformed.
        moveDownButton.setActionCommand(Messages.getString("OMSManagementPanel.29"));
        moveUpButton.setText(Messages.getString("OMSManagementPanel.30"));
        moveUpButton.setActionCommand(Messages.getString("OMSManagementPanel.31"));
        insertButton.setText(Messages.getString("OMSManagementPanel.32"));
        // The link button is wired to linkRows, which erases the selected element from the
        // selected list.
        linkButton.setText(Messages.getString("OMSManagementPanel.33"));

        configScrollPane.setMinimumSize(new Dimension(100, 100));
        configScrollPane.setMaximumSize(topTabs.getSize());
        descriptionsScrollPane.setMinimumSize(new Dimension(100, 100));
        descriptionsScrollPane.setMaximumSize(topTabs.getSize());
        userScrollPane.setMinimumSize(new Dimension(100, 100));
        userScrollPane.setMaximumSize(topTabs.getSize());
        sequenceScrollPane.setMinimumSize(new Dimension(100, 100));
        sequenceScrollPane.setMaximumSize(topTabs.getSize());

        // Stacks the XML text and the error text with 20-pixel gaps inside the XML tab's scroll
        // pane.
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(Box.createVerticalStrut(20));
        xmlTextArea.setMinimumSize(new Dimension(100, 100));
        box.add(xmlTextArea);
        box.add(Box.createVerticalStrut(20));
        errorTextArea.setMinimumSize(new Dimension(100, 100));
        box.add(errorTextArea);
        box.add(Box.createVerticalStrut(20));
        xmlScrollPane.getViewport().add(box);

        // BorderLayout lets showInstances put the results panel in the center.
        resultsContainer.setMinimumSize(new Dimension(50, 50));
        resultsContainer.setPreferredSize(new Dimension(500, 300));
        resultsContainer.setLayout(new BorderLayout());

        bottomScrollPane.setMinimumSize(new Dimension(50, 50));
        bottomScrollPane.getViewport().add(bottomTabs, null);
        bottomTabs.setMinimumSize(new Dimension(50, 50));
        bottomTabs.add(primaryTablePanel, Messages.getString("OMSManagementPanel.34"));
        bottomTabs.add(secondaryTablePanel, Messages.getString("OMSManagementPanel.35"));
        primaryTablePanel.setMinimumSize(new Dimension(50, 50));
        primaryTablePanel.add(primaryTable, null);
        secondaryTablePanel.setMinimumSize(new Dimension(50, 50));
        secondaryTablePanel.add(secondaryTable, null);

    }

    /**
     * Metodo para inicializar los distintos componentes
     */
    void initPanel(){
        logger.debug(Messages.getString("OMSManagementPanel.36"));

        // All three tabbed panes send changes to onTabChanged; this class's own stateChanged only
        // logs and is not attached here.
        topTabs.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                onTabChanged(changeEvent);
            }
        }
        );

        guiTabs.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                onTabChanged(changeEvent);
            }
        }
        );
        schemaTabs.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent changeEvent){
                onTabChanged(changeEvent);
            }
        }
        );

        // setea los nombres de las pestanias y sus respectivos panels
        // para los eventos
        topTabs.setName(Messages.getString("OMSManagementPanel.37"));
        // Each nested tab set shares the name of its first inner pane; updateTabState records the
        // inner pane's name as the group when it is selected.
        guiTabs.setName("oms_gui_space");
        spaceScrollPane.setName("oms_gui_space");
        formScrollPane.setName("oms_gui_form");
        controlScrollPane.setName("oms_gui_control");
        schemaTabs.setName("oms_sch_model");
        schemaModelScrollPane.setName("oms_sch_model");
        schemaClassScrollPane.setName("oms_sch_class");
        schemaPropertyScrollPane.setName("oms_sch_property");
        schemaRelationScrollPane.setName("oms_sch_relation");
        relationsScrollPane.setName("oms_sch_relation");
        viewJoinsScrollPane.setName("oms_sch_view_joins");
        listPanel.setName("oms_list");
        configScrollPane.setName("oms_config");
        descriptionsScrollPane.setName("oms_descriptions");
        userScrollPane.setName("oms_user");
        sequenceScrollPane.setName("oms_seq");
        xmlScrollPane.setName(xmlTabName);

        addButtonListeners();
        // Marks the application dirty, then serializes it into the XML text area; handleReset
        // repeats the same pair of calls.
        desktop.getBrowser().getApp().setDirty(true);
        xmlTextArea.setText(desktop.getBrowser().getApp().toXML());
        errorTextArea.setText(Messages.getString("OMSManagementPanel.38"));
    }

    /**
     * Chooses a handler by comparing the action command with fixed strings; any exception from a
     * handler is caught below and shown in an error dialog, so the handlers may throw.
     */
    public void actionPerformed(ActionEvent actionEvent){
        try{
            if (actionEvent.getActionCommand().equals("new"))
                handleNew();
            else if ("delete".equals(actionEvent.getActionCommand()))
                handleDelete();
            else if ("reset".equals(actionEvent.getActionCommand()))
                handleReset();
            else if ("refresh".equals(actionEvent.getActionCommand()))
                handleRefresh();
            else if ("release".equals(actionEvent.getActionCommand()))
                handleRelease();
            else if ("mSave".equals(actionEvent.getActionCommand()))
                handleSave();
            else if ("cutNode".equals(actionEvent.getActionCommand()))
                    cutTreeNode();
            else if ("copyNode".equals(actionEvent.getActionCommand()))
                    copyTreeNode();
            else if ("pasteNode".equals(actionEvent.getActionCommand()))
                    pasteTreeNode();
            else if ("delNode".equals(actionEvent.getActionCommand()))
                    deleteTreeNode();
            else if ("expand".equals(actionEvent.getActionCommand()))
                    expandAll();
            else if ("collapse".equals(actionEvent.getActionCommand()))
                    collapseAll();
            else if ("tree2document".equals(actionEvent.getActionCommand()))
                    tree2document();
            
            else if ("document2tree".equals(actionEvent.getActionCommand()))
                    document2tree();
            else {
                // A command that matches no branch produces a warning naming it, instead of being
                // ignored.
                JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.39") + actionEvent.getActionCommand(), Messages.getString("OMSManagementPanel.40"), JOptionPane.WARNING_MESSAGE);
            }
        }catch(Exception exception){
            JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.41") + exception.getLocalizedMessage(), Messages.getString("OMSManagementPanel.42"), JOptionPane.ERROR_MESSAGE);
            exception.printStackTrace();
        }
    }

    /**
     *     Agrega escuchadores a las tablas existentes en el panel
     */
    private void addButtonListeners(){
        logger.debug(Messages.getString("OMSManagementPanel.43"));

        // Every selection change in the lists table, including in-progress ones, rebuilds the
        // elements table for the newly selected list.
        listsTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener(){
                    public void valueChanged(ListSelectionEvent listSelectionEvent){
                        refreshElementsTable();
                    }
                }
        );

        insertButton.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent actionEvent){
                        insertElement();
                    }
                }
        );

        linkButton.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent actionEvent){
                        linkRows();
                    }
                }
        );

        moveUpButton.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent actionEvent){
                        moveUp();
                    }
                }
        );

        moveDownButton.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent actionEvent){
                        moveDown();
                    }
                }
        );
    }

    private void handleNew(){
        logger.debug(Messages.getString("OMSManagementPanel.44"));

        // No tab has been selected yet (or the blank tab is selected), so there is nothing to
        // create.
        if(currentName == null){
            return;
        }

        if(currentName.equals("oms_list")){
            listManager.addList();
            loadListTable();
            // After the new list is added and the table rebuilt, the last row is selected and its
            // elements are shown.
            listsTable.setRowSelectionInterval(listsTable.getRowCount() - 1, listsTable.getRowCount() - 1);
            refreshElementsTable();
        }else{
            // On other tabs the tab's component name is looked up as a class on the browser, and a
            // NewAction for it is sent; failures are shown here rather than in actionPerformed.
            NewAction newAction = new NewAction(desktop.getBrowser().getClass(currentName));
            try{
                desktop.send(newAction);
            }catch(Exception exception){
                exception.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error:" + exception.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void handleRefresh(){
        // Only the XML tab reacts: the text area is parsed again into the tree.
        if (currentName.equals(xmlTabName))
            document2tree();
    }

    private void handleDelete(){
        logger.debug(Messages.getString("OMSManagementPanel.45"));
    }

    private void handleReset(){
        logger.debug(Messages.getString("OMSManagementPanel.46"));

        // On the XML tab, the text is regenerated from the application, which discards any unsaved
        // text edits, and then reparsed into the tree.
        if (xmlTabName.equals(currentName)){
            desktop.getBrowser().getApp().setDirty(true);
            xmlTextArea.setText(desktop.getBrowser().getApp().toXML());
            document2tree();
        }
    }

    private void handleSave(){
        try{
            logger.debug(Messages.getString("OMSManagementPanel.47"));

            if(currentName == null){
                return;
            }

            // Open cell editors are stopped first so that the value being typed reaches the model
            // listeners (onListNameEdited, onElementTableChanged) before saveLists runs.
            if(currentName.equals("oms_list")){
                try{
                    if(listsTable.getCellEditor() != null)
                        listsTable.getCellEditor().stopCellEditing();
                    if(elementsTable.getCellEditor() != null)
                        elementsTable.getCellEditor().stopCellEditing();
                }catch(Throwable throwable){
                    throw throwable;
                }

                listManager.saveLists();
                refreshElementsTable();
            }else if (xmlTabName.equals(currentName)){
                // The XML tab sends the raw text, whether or not it parsed; other tabs send the
                // currently selected instances.
                desktop.send(2, "saveAppVO", xmlTextArea.getText());
            }else{
                desktop.send(2, "mSave", selectedInstances);
            }
        }catch(Exception exception){
            JOptionPane.showMessageDialog(this, "Error:" + exception.getLocalizedMessage(), "Error (List Save)", JOptionPane.ERROR_MESSAGE);
            exception.printStackTrace();
        }
    }

    private void handleRelease() throws RemoteException, SQLException, QueryTreeException, QuerySaveException, DataModelException{
            logger.debug(Messages.getString("OMSManagementPanel.48"));
            // Delegates entirely to the ListManager; its checked exceptions are handled by
            // actionPerformed.
            listManager.updateModelAndReload();
    }

    private void insertElement(){
        logger.debug(Messages.getString("OMSManagementPanel.49"));

        // Returns -1 when no list is selected.
        int currentRowList = listsTable.getSelectedRow();

        // Clearing and reselecting the row fires the lists table listener, which refreshes the
        // elements table before the blank element is added.
        listsTable.clearSelection();
        listsTable.getSelectionModel().setSelectionInterval(currentRowList, currentRowList);


        ListElmVO listElmVO = new ListElmVO();

        // A new empty element is appended to the selected list and the table is rebuilt to show
        // it.
        listManager.addListElement(currentRowList, listElmVO);
        refreshElementsTable();


    }

    private void linkRows(){
        logger.debug(Messages.getString("OMSManagementPanel.50"));

        int currentListRow = listsTable.getSelectedRow();
        int currentElementRows = elementsTable.getSelectedRow();

        // The element is flagged as erased by the ListManager; refreshElementsTable keeps its row
        // but leaves the cells empty.
        listManager.eraseListElement(currentListRow, currentElementRows);
        refreshElementsTable();
    }

    private void moveDown(){
        logger.debug(Messages.getString("OMSManagementPanel.51"));

        int currentListRow = listsTable.getSelectedRow();
        int currentElementRows = elementsTable.getSelectedRow();

        // Allowed only when a row is selected and it is not the last; with 5 rows, row 4 is
        // rejected and row 3 moves to 4.
        if(currentElementRows < 0 || currentElementRows >= elementsTable.getRowCount() - 1){
            JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.52"), Messages.getString("OMSManagementPanel.53"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        listManager.moveElementDown(currentListRow, currentElementRows);
        refreshElementsTable();
        // Rebuilding the table replaces its model and drops the selection, so the moved row is
        // selected again at its new index.
        elementsTable.setRowSelectionInterval(currentElementRows + 1, currentElementRows + 1);
    }

    private void moveUp(){
        logger.debug(Messages.getString("OMSManagementPanel.54"));

        int currentListRow = listsTable.getSelectedRow();
        int currentElementRows = elementsTable.getSelectedRow();

        // Rejects no selection and the first row; with 5 rows, row 3 moves to 2 and the selection
        // follows it.
        if(currentElementRows <= 0 || currentElementRows >= elementsTable.getRowCount()){
            JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.55"), Messages.getString("OMSManagementPanel.56"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        listManager.moveElementUp(currentListRow, currentElementRows);
        refreshElementsTable();
        elementsTable.setRowSelectionInterval(currentElementRows - 1, currentElementRows - 1);
    }

    public static void main(String[] args){
        // Places the panel in a packed frame so it can run on its own.
        JFrame mainFrame = new JFrame();
        OMSManagementPanel omsManagementPanel = new OMSManagementPanel();
        mainFrame.getContentPane().add(omsManagementPanel);
        mainFrame.pack();
        mainFrame.setVisible(true);
    }

    /**
     * The tab listeners call onTabChanged directly, so this only logs when some other component
     * registers the panel for change events.
     */
    public void stateChanged(ChangeEvent changeEvent){
        logger.debug(changeEvent);
    }

    /**
     * Actualiza el texto que indica las pestanias seleccionadas.
     * Almacena los nombres de los controles seleccionados. Es necesario
     * almacenarlos para la carga de nuevos datos.
     * @param changeEvent
     */
    private void updateTabState(ChangeEvent changeEvent){
        logger.debug(Messages.getString("OMSManagementPanel.57"));

        logger.debug(changeEvent);

        try{
            // The event source is whichever tabbed pane changed: the top tab set or one of the two
            // nested ones.
            currentTabbedPane = (JTabbedPane)changeEvent.getSource();

            currentGroupName = currentTabbedPane.getName();

            // A JPanel is the list tab or the blank first tab; it has no viewport for an instance
            // editor, so currentScrollPane is cleared.
            if(currentTabbedPane.getSelectedComponent() instanceof JPanel){
                // caso especial, cuando el panel de listas
                // no posee scroll pane y queda almacenado en
                // "currentPanel"
                currentPanel = (JPanel)currentTabbedPane.getSelectedComponent();
                // almaceno el nombre de la pestaña actual (JPanel)
                currentName = currentPanel.getName();
                // dejo vacio esta variable para que se compare como "null"
                currentScrollPane = null;
                nestedTabbedPane = null;
                selectedSubName = null;
            } else if(currentTabbedPane.getSelectedComponent() instanceof JScrollPane){
                // if the current panel has a JScrollPane object
                // en el caso del resto de los paneles que si poseen
                // el ScrollPane, la incializo almacenando la info
                currentScrollPane = (JScrollPane)currentTabbedPane.getSelectedComponent();
                currentName = currentScrollPane.getName();
                // si exitiera una tabla anidada de tabs no estaria
                // visible hasta pasar a traves de un ScrollPane, con
                // lo cual la inicializamos a "null"
                nestedTabbedPane = null;
                selectedSubName = null;
            } else if(currentTabbedPane.getSelectedComponent() instanceof JTabbedPane){
                // se selecciona un JTabbedPane anidado (formulario o esquema)
                nestedTabbedPane = (JTabbedPane)currentTabbedPane.getSelectedComponent();
                currentGroupName = nestedTabbedPane.getName();
                currentScrollPane = (JScrollPane)nestedTabbedPane.getSelectedComponent();
                currentName = currentScrollPane.getName();
            }
        }catch(ClassCastException classCastException){
            classCastException.printStackTrace();
        }
        logger.debug(Messages.getString("OMSManagementPanel.58") + currentGroupName);
        logger.debug(Messages.getString("OMSManagementPanel.59") + currentName);
        logger.debug(Messages.getString("OMSManagementPanel.60"));
    }

    /**
     * Este evento se configura en los TabsContainers.
     * Actualiza el estado de los panels luego de actualizar a los objetos.
     * @param changeEvent
     */
    private void onTabChanged(ChangeEvent changeEvent){
        logger.debug(Messages.getString("OMSManagementPanel.61"));

        updateTabState(changeEvent);

        System.out.println(Messages.getString("OMSManagementPanel.62") + currentGroupName + Messages.getString("OMSManagementPanel.63") + currentName);

        // The blank first tab: the results are removed and the area repainted.
        if(currentName == null){
            resultsContainer.removeAll();
            resultsContainer.repaint();
        }else if(currentName.equals("oms_list")){
            resultsContainer.setVisible(true);
            loadListTable();
        }else{
            if (currentName.equals("oms_descriptions"))
                // al abrir la pestania de descripciones habilito el boton
                // abrir descripciones
                openDescriptionsButton.setVisible(true);
            else
                openDescriptionsButton.setVisible(false);

            if (currentName.equals("oms_sch_model"))
                // al abrir la pestania de modelos de esquema habilito el boton
                schemaModelButton.setVisible(true);
            else
                schemaModelButton.setVisible(false);

            // On the XML tab the tree is set up only once; later visits keep the existing tree and
            // results.
            if (currentName.equals(xmlTabName)) {
                if (domParser == null)
                    initDomTree();
            }
            else {
                // displays the instance set for the current panel name
                loadList(currentName);
            }

        }
    }

    /**
     * Carga la info en el panel de “listas”.
     */
    private void loadListTable(){
        logger.debug(Messages.getString("OMSManagementPanel.64"));
        // A failed query is reported, but the list-name table below is still rebuilt.
        try {
            showInstances(listManager.queryInstanceSet("oms_list"));
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(this, exception.getMessage(), Messages.getString("OMSManagementPanel.65"), JOptionPane.ERROR_MESSAGE);
        }


        ListVO[] lists = listManager.getLists2();
        String[] listNames = new String[lists.length];

        for(int counter = 0; counter < lists.length; counter++){
            listNames[counter] = lists[counter].getName();
        }

        // Each name becomes a one-cell row, so row i of the table stands for getLists2()[i].
        String[][] listNamesTemp = new String[listNames.length][1];

        for(int j = 0; j < listNames.length; j++){
            listNamesTemp[j][0] = listNames[j];
        }

        String[] columnNames = new String[] { Messages.getString("OMSManagementPanel.66") };
        // A new model is built on each call, so the edit listener below is attached to that model
        // only and older models drop out with their listeners.
        BaseTableModel model = new BaseTableModel(listNamesTemp, columnNames);
        model.setEditable(true);
        listsTable.setModel(model);


        model.addTableModelListener(
        new TableModelListener() {
            public void tableChanged(TableModelEvent tableModelEvent) {
                onListNameEdited(tableModelEvent);
            }
        });
        listsTable.getTableHeader().setVisible(true);
    }

    /**
     * Refresca el panel de la tabla luego de recibir la info y
     * desencadena un evento
     */
    private void refreshElementsTable(){
        Object[][] elementsTemp = null;
        ListElmVO[] elements = null;

        logger.debug(Messages.getString("OMSManagementPanel.67"));

        // With no list selected, the table is set to zero rows.
        int currentRowList = listsTable.getSelectedRow();
        if(currentRowList >= 0){
            elements = listManager.getListElementsById(currentRowList);
        }

        String[] columns = new String[] { Messages.getString("OMSManagementPanel.68"), Messages.getString("OMSManagementPanel.69"), Messages.getString("OMSManagementPanel.70"), Messages.getString("OMSManagementPanel.71") };

        if(elements == null)
            elementsTemp = new Object[0][0];
        else{
            elementsTemp = new Object[elements.length][4];
            for(int i = 0; i < elements.length; i++){
                // Erased elements keep their row with empty cells, so table row i still matches
                // element array index i in onElementTableChanged.
                if(!elements[i].isErased()){
                    elementsTemp[i][0] = elements[i].getName();
                    elementsTemp[i][1] = elements[i].getValue();
                    elementsTemp[i][2] = new Integer(elements[i].getOrd());
                    elementsTemp[i][3] = new Long(elements[i].getChildListId());
                }
            }

        }

        // A new model on every refresh drops the current selection; moveUp and moveDown reselect
        // after calling this.
        BaseTableModel model = new BaseTableModel(elementsTemp, columns);
        model.setEditable(true);
        model.addTableModelListener(
        new TableModelListener() {
            public void tableChanged(TableModelEvent tableModelEvent) {
                onElementTableChanged(tableModelEvent);
            }
        });
        // The table-wide cell editor is reset to a ValueCellEditor each time.
        elementsTable.setCellEditor(new ValueCellEditor());
        elementsTable.setModel(model);
    }

    /**
     * Metodo que escucha el evento ocurrido al editar un nombre de la lista
     * @param tableModelEvent
     */
    private void onListNameEdited(TableModelEvent tableModelEvent){
        logger.debug(Messages.getString("OMSManagementPanel.72"));

        TableModel tableModel = (TableModel)tableModelEvent.getSource();
        // The edited row indexes the list array directly; both the name and the value take the
        // edited text, and the dirty flag marks the list for saveLists.
        int firstRow = tableModelEvent.getFirstRow();
        int oldRowId = firstRow;
        int column = tableModelEvent.getColumn();

        listManager.getLists2()[oldRowId].setDirty(true);
        listManager.getLists2()[oldRowId].setName((String)tableModel.getValueAt(firstRow, column));
        listManager.getLists2()[oldRowId].setValue((String)tableModel.getValueAt(firstRow, column));
    }

    private void onElementTableChanged(TableModelEvent tableModelEvent){
        logger.debug(Messages.getString("OMSManagementPanel.73"));
        TableModel tableModel = (TableModel)tableModelEvent.getSource();
        int firstRow = tableModelEvent.getFirstRow();
        int oldRowId = firstRow;
        int column = tableModelEvent.getColumn();

        int currentListRow = listsTable.getSelectedRow();

        // If the list array is missing or shorter than the selected row index, it is reloaded
        // before use.
        if(listManager.getLists2() == null || listManager.getLists2().length <= currentListRow){
            listManager.reloadLists();
        }
        // Both the list and the edited element are marked dirty so that saveLists writes them.
        listManager.getLists2()[currentListRow].setDirty(true);

        ListElmVO elements[] = listManager.getListElementsById(currentListRow);
        elements[oldRowId].setDirty(true);

        // The column picks the field: 0 name, 1 value, 2 order, 3 child list id.
        switch(tableModelEvent.getColumn()){
        case 0:
            elements[oldRowId].setName((String)tableModel.getValueAt(firstRow, column));
            break;

        case 1:
            elements[oldRowId].setValue((String)tableModel.getValueAt(firstRow, column));
            break;

        case 2:
            elements[oldRowId].setOrd(Integer.parseInt((String)tableModel.getValueAt(firstRow, column)));
            break;

        case 3:
            // Typing 7 links the element to list 7 if such a list exists; typing 0 or -3 clears
            // the link to 0.
            int childListIdNewValue = Integer.parseInt((String)tableModel.getValueAt(firstRow, column));
            if(childListIdNewValue > 0){
                ListVO list = null;
                list = listManager.getListById(childListIdNewValue);
                if(list != null){
                    elements[oldRowId].setChildListId(list.getId());
                } else{
                    // An unknown list id leaves the element's link as it was, reports the id, and
                    // overwrites the cell with a message text.
                    JOptionPane.showMessageDialog(this, Messages.getString("OMSManagementPanel.74") + childListIdNewValue + Messages.getString("OMSManagementPanel.75"), Messages.getString("OMSManagementPanel.76"), JOptionPane.ERROR_MESSAGE);
                    tableModel.setValueAt(Messages.getString("OMSManagementPanel.77"), firstRow, column);
                }
            } else{
                elements[oldRowId].setChildListId(0L);
            }
            break;
        }
    }

    /**
     * Carga el grupo respectivo con el que se desencadeno el evento
     * @param listName
     */
    private void loadList(String listName){
        logger.debug(Messages.getString("OMSManagementPanel.78"));
        try{
            // The tab's component name is used as the instance set name; query failures are
            // printed and shown in a dialog.
            showInstances(listManager.queryInstanceSet(listName));
        }catch(Exception exception){
            exception.printStackTrace();
            JOptionPane.showMessageDialog(this, exception.getMessage(), Messages.getString("OMSManagementPanel.79"), JOptionPane.ERROR_MESSAGE);
        }

        logger.debug(Messages.getString("OMSManagementPanel.80"));
    }

    private void showInstances(InstanceSet instanceSet){
        logger.debug(Messages.getString("OMSManagementPanel.81") + instanceSet);

        // The old results panel is detached from both property-change names before it is
        // discarded, so it no longer receives the container's property events.
        if(resultsPanel != null){
            resultsContainer.removePropertyChangeListener(Messages.getString("OMSManagementPanel.82"), resultsPanel);
            resultsContainer.removePropertyChangeListener(Messages.getString("OMSManagementPanel.83"), resultsPanel);
        }
        resultsContainer.removeAll();
        // Selections belonged to the previous instance set, so they are cleared.
        selectedInstances = null;

        // The new panel is built for the set's class name, added to the center, and then filled
        // with the set.
        resultsPanel = new CLJPanelResults(desktop, instanceSet.getClassname());
        resultsContainer.addPropertyChangeListener(Messages.getString("OMSManagementPanel.82"), resultsPanel);
        resultsContainer.add(resultsPanel, "Center");
        resultsPanel.setResultSet(instanceSet);

        resultsPanel.setMinimumSize(new Dimension(50, 50));
        // The panel's preferred size is taken from the container it has just been added to.
        resultsPanel.setPreferredSize(resultsPanel.getParent().getSize());
        resultsPanel.setPopupEnabled(true);
        resultsPanel.getSelectionModel().addListSelectionListener(
        new ListSelectionListener(){public void valueChanged(ListSelectionEvent listSelectionEvent){
            resultsSelectionChanged(listSelectionEvent);
        }}
        );
        resultsContainer.addPropertyChangeListener(Messages.getString("OMSManagementPanel.83"), resultsPanel);
    }

    public void resultsSelectionChanged(ListSelectionEvent listSelectionEvent){
        logger.debug(Messages.getString("OMSManagementPanel.84") + listSelectionEvent);
        // Ignores the intermediate events fired while the user is still dragging a selection.
        if (listSelectionEvent.getValueIsAdjusting()) return;

        // The list tab edits through its own tables, so result selections there open no instance
        // editor.
        if(currentName.equals("oms_list")){
            return;
        }else{
            selectedInstances = resultsPanel.getSelectedResultInstances();
            if(selectedInstances != null){
                // Only the first selected instance is shown in the editor.
                updateGenericInstanceEditionPanel((DataInstance)selectedInstances[0]);
            }
        }
    }

    public void updateGenericInstanceEditionPanel(DataInstance dataInstance){
        if(dataInstance == null){
            logger.error(Messages.getString("OMSManagementPanel.85"));
            return;
        }

        logger.debug(Messages.getString("OMSManagementPanel.86") + dataInstance);

        // The first selection on a tab creates an editor in that tab's viewport, sized to the view
        // and reporting property changes to the current results panel; later selections pass the
        // new instance to the editors already there.
        if (currentScrollPane.getViewport().getComponentCount() == 0){
            CLJPanelInstanceEditor clJPanelInstanceEditor = new CLJPanelInstanceEditor(dataInstance);
            clJPanelInstanceEditor.addPropertyChangeListener(resultsPanel);
            clJPanelInstanceEditor.setPreferredSize(currentScrollPane.getViewport().getViewSize());
            currentScrollPane.getViewport().add(clJPanelInstanceEditor);
            currentScrollPane.repaint();
        }else    {
            for(int i = 0; i <currentScrollPane.getViewport().getComponentCount(); i++){
                try{
                    ((CLJPanelInstanceEditor)currentScrollPane.getViewport().getComponent(i)).setInstance(dataInstance);
                }catch(ClassCastException classCastException){}
            }
        }
    }

    private void initDomTree(){
        logger.debug(Messages.getString("OMSManagementPanel.87"));
        domParser = new BraretroDomParser();

        // The renderer gets the parser's error store so that tree nodes can be drawn according to
        // the errors stored for them.
        XMLTreeCellRenderer renderer = new XMLTreeCellRenderer(domParser.getErrorStorer());
        documentTree.setCellRenderer(renderer);
        // single tree selection
        (documentTree.getSelectionModel()).setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);

        documentTree.addTreeSelectionListener(
                new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent sel){

                        logger.debug(Messages.getString("OMSManagementPanel.88") + sel);
                        // The old selection becomes previousNode before the new one is stored;
                        // updateNodeText then commits the edited label of previousNode to the DOM
                        // and shows the new node.
                        if (selectedNode != null)
                            previousNode = selectedNode;
                        selectedNode = (TreeNode)sel.getPath().getLastPathComponent();
                        documentTree.reload(selectedNode);

                        updateNodeText();
                        logger.debug(Messages.getString("OMSManagementPanel.89"));
                    }
                });
        treePopUpMenu = new TreePopUpMenu();
        try {
            // Initialization failure is only printed; the popup is still attached below.
            treePopUpMenu.initialize(desktop, this, null);
        } catch (GuiException e) {
            e.printStackTrace();
        }

        documentTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))
                    showPopupMenu(e);
            }
        });
        documentTree.setRowHeight(18);
        documentTree.setFont(new Font(Messages.getString("OMSManagementPanel.90"), Font.PLAIN, 12));

        // Labels can be edited in place; an edit reaches the DOM only when the selection moves
        // away and updateNodeText processes previousNode.
        documentTree.setEditable(true);
        // The first parse of the XML text, which also computes the line offsets used for error
        // highlighting.
        document2tree();
    }

    void showPopupMenu(MouseEvent e){
        // The click point is converted from tree coordinates to panel coordinates because the menu
        // is shown relative to the panel.
        Point p = SwingUtilities.convertPoint(
                     e.getComponent(), e.getPoint(), this);
                 treePopUpMenu.show(this, p.x, p.y);
    }

    /**
     * Actualiza el nodo con el texto de lo que se ve en xmlObj
     */
    void updateNodeText(){
        logger.debug(Messages.getString("OMSManagementPanel.91"));
        Node node = documentTree.getNode(selectedNode);
        Node prevNode = null;
        if (previousNode != null)
            prevNode = documentTree.getNode(previousNode);


        // Tree nodes with no DOM node behind them are ignored, and the previous node's edits are
        // then not written back.
        if (node == null) return;
        StringBuffer sb = new StringBuffer();

        // Error messages
        errorTextArea.setText("");

        // Looks up a parse error recorded for this node, if the parser keeps an error store.
        Object obje = domParser.getErrorStorer() == null ? null : domParser.getErrorStorer().getError(node);
        if (obje != null){
            errorTextArea.setForeground(Color.red);
            ParseError pe = (ParseError)obje;
            sb.append(Messages.getString("OMSManagementPanel.92") + pe.getMsg() + Messages.getString("OMSManagementPanel.93"));
            int errorPos = 0, i;
            int nl = pe.getLineNo();
            int startPos, endPos;
            int lineCount = lineOffsets.size();
            if (nl <lineCount){
                startPos = ((Integer)lineOffsets.elementAt(nl-1)).intValue();
                endPos = nl == lineCount? startPos: ((Integer)lineOffsets.elementAt(nl)).intValue();
            }else{
                startPos = ((Integer)lineOffsets.elementAt(lineCount-1)).intValue();
                endPos = startPos+2;
            }
            xmlTextArea.select(startPos, endPos);
        } else{
            errorTextArea.setForeground(Color.black);
            xmlTextArea.select(0, 0);
        }

        // Only element, text and CDATA nodes have their text appended after any error message.
        if (node.getNodeType()==Node.ELEMENT_NODE ||
            node.getNodeType()==Node.TEXT_NODE ||
            node.getNodeType()==Node.CDATA_SECTION_NODE) {
            sb.append(node.toString());
        }

        if (prevNode != null) {

            // For text and CDATA nodes, the edited tree label becomes the DOM node's value.
            if ((prevNode.getNodeType()== Node.TEXT_NODE) ||
                (prevNode.getNodeType()== Node.CDATA_SECTION_NODE)){
                    prevNode.setNodeValue(previousNode.toString());
            } else{

                if (prevNode.getNodeType()== Node.ELEMENT_NODE) {
                    String str = previousNode.toString();
                    logger.debug(Messages.getString("OMSManagementPanel.94") + str);
                    // tags are on this format <AreaRef Type="Microondes">
                    // or just <Area>
                    StringTokenizer tok = new StringTokenizer(str, Messages.getString("OMSManagementPanel.95"), true);
                    int n = tok.countTokens();
                    String[] tokStr = new String[n];
                    for (int i = 0; i < n; i++) {
                        tokStr[i] = tok.nextToken();
                        logger.debug(Messages.getString("OMSManagementPanel.96") + i + Messages.getString("OMSManagementPanel.97") + tokStr[i]);
                        // When the previous token is the separator, the token two back is taken as
                        // the attribute name; a quoted value is rebuilt from the tokens up to the
                        // closing mark, and any other token is used as the value as it stands.
                        if ((i >2) && tokStr[i-1].equals(Messages.getString("OMSManagementPanel.98"))){
                            String attrName = tokStr[i-2];
                            if (tokStr[i].equals(Messages.getString("OMSManagementPanel.99"))){
                                String attr = Messages.getString("OMSManagementPanel.100");
                                while (tok.hasMoreTokens()){
                                    i++;
                                    tokStr[i] = tok.nextToken();
                                    if (tokStr[i].equals(Messages.getString("OMSManagementPanel.101"))) {
                                        ((Element)prevNode).setAttribute(attrName, attr);
                                        break;
                                    }
                                    attr += tokStr[i];

                                }
                            } else
                                ((Element)prevNode).setAttribute(attrName, tokStr[i]);
                        }
                    }
                }
            }
        }

        // Shows the error message, if any, followed by the selected node's text.
        errorTextArea.setText(sb.toString());
        logger.debug(Messages.getString("OMSManagementPanel.102"));
    }

    public void changedUpdate(DocumentEvent documentEvent){
    }

    public void removeUpdate(DocumentEvent documentEvent){
    }

    public void insertUpdate(DocumentEvent documentEvent){
    }


    void logNodeInfo(){
        if (selectedNode == null) return;
        // Child count is taken from previousNode, and only when it differs from the selection.
        int childCount=0;
        if (previousNode != selectedNode)
            childCount  = ((DefaultTreeModel)documentTree.getModel()).getChildCount(previousNode);
        logger.debug(Messages.getString("OMSManagementPanel.103") + selectedNode + Messages.getString("OMSManagementPanel.104") + childCount);
        logger.debug(Messages.getString("OMSManagementPanel.105") + documentTree.getNode(selectedNode).toString());
        logger.debug(Messages.getString("OMSManagementPanel.106"));
    }

    void deleteTreeNode(){
        if (selectedNode == null) return;
        // selectedNode is left pointing at the removed node.
        documentTree.delNode(selectedNode);
        logger.debug(Messages.getString("OMSManagementPanel.107"));
    }

    void cutTreeNode(){
        if (selectedNode == null) return;
        // The DOM node is deep-cloned before deletion so the clipboard keeps the whole subtree
        // once the node is gone from the tree.
        clipboardNode = documentTree.getNode(selectedNode).cloneNode(true);
        deleteTreeNode();
        logger.debug(Messages.getString("OMSManagementPanel.108") + selectedNode);
        logger.debug(Messages.getString("OMSManagementPanel.109") + documentTree.getNode(selectedNode).toString());
        logger.debug(Messages.getString("OMSManagementPanel.110"));
    }

    void copyTreeNode(){
        if (selectedNode == null) return;
        // Deep-cloned so that later edits in the tree do not change what will be pasted.
        clipboardNode = documentTree.getNode(selectedNode).cloneNode(true);
        logger.debug(Messages.getString("OMSManagementPanel.111") + selectedNode);
        logger.debug(Messages.getString("OMSManagementPanel.112") + documentTree.getNode(selectedNode).toString());
        logger.debug(Messages.getString("OMSManagementPanel.113") + clipboardNode);
        logger.debug(Messages.getString("OMSManagementPanel.114") + clipboardNode.toString());
        logger.debug(Messages.getString("OMSManagementPanel.115"));
    }

    void moveUpNode(){
        if (selectedNode == null) return;
        documentTree.moveUpNode(selectedNode);
        // Expands the whole tree so the moved node stays visible.
        expandAll();
        logger.debug(Messages.getString("OMSManagementPanel.116"));
    }

    void pasteTreeNode(){
        if (selectedNode == null) return;
        // Requires an earlier cut or copy; cloning again lets each paste insert its own
        // independent copy beside the selected node.
        Node newNode = clipboardNode.cloneNode(true);
        documentTree.pasteNode(newNode, selectedNode);

       logger.debug(Messages.getString("OMSManagementPanel.117"));
    }

    void expandAll(){
        // Expanding a row adds its children as new rows, so the row count is read again on each of
        // the 11 passes to reach deeper levels; a tree deeper than that can stay partly collapsed.
        for (int j=0; j<=10; j++){
            int rowCount  = documentTree.getRowCount();
            for (int i = 0; i<= rowCount; i++){
                documentTree.expandRow(i);
            }
        }
        logger.debug(Messages.getString("OMSManagementPanel.118"));
    }

    void collapseAll(){
        int i;
        int k=0;
        // k stays 0, so a single pass over the current rows is made.
        for (int j=0; j<=k; j++){
            int rowCount  = documentTree.getRowCount();
            for(i = 0; i < rowCount; i++){
                documentTree.collapseRow(i);
             }
         }
    }

    public Document getDoc(String xmlDoc){
        try {
            // Creates the parser if the tree was never set up, so parsing also works before
            // initDomTree.
            if (domParser == null)
                domParser = new BraretroDomParser();

            Document newDoc = domParser.parseXML(xmlDoc);
            String errorsString = domParser.getErrorsString();
            // Error text or a null document is shown in the error area and in a dialog, but the
            // result is returned either way.
            if (errorsString.length() !=0 || newDoc == null){
                errorTextArea.setText(errorsString);
                JOptionPane.showMessageDialog(this, errorsString, Messages.getString("OMSManagementPanel.120"), JOptionPane.ERROR_MESSAGE);
            } else {
                logger.debug(Messages.getString("OMSManagementPanel.119"));
            }
            return newDoc;
        } catch (Exception e) {
            // A thrown exception is only logged and printed, and null is returned.
            logger.debug(Messages.getString("OMSManagementPanel.121"));
            e.printStackTrace();
            return null;
        }
    }

    public void document2tree(){
        try {
            // Offsets are computed from the same text that is parsed, so that error line numbers
            // match the text area.
            lineOffsets = computeLineOffsets(xmlTextArea.getText());
            Document doct = getDoc(xmlTextArea.getText());
            documentTree.setDocument(doct);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void tree2document(){
        // Serializes the edited DOM back into the text area; line offsets are not recomputed until
        // the next document2tree.
        Document document = documentTree.getDocument();
        DOMWriter domWriter = new DOMWriter(document);
        xmlTextArea.setText(domWriter.getText());
    }

    private static Vector computeLineOffsets(String text){
        Vector offsets = new Vector();
        offsets.addElement(new Integer(0));
        for (int i = 0; i < text.length(); i++){
            if (text.charAt(i) == '\n')
                offsets.addElement(new Integer(i + 1));
        }
        return offsets;
    }

    /**
     * Escala una dimension por los factores indicados.
     * @param dimension
     * @param widthFactor
     * @param heightFactor
     * @return Dimension
     */
    private static Dimension scaledDimension(Dimension dimension,
            double widthFactor, double heightFactor) {
        // Products are truncated toward zero; 1366 by 0.9 is 1229.4, which gives 1229.
        int width = new Double(dimension.getWidth() * widthFactor).intValue();
        int height = new Double(dimension.getHeight() * heightFactor).intValue();
        return new Dimension(width, height);
    }

    /**
     * Runs when the garbage collector finalizes the panel; it drops the parser and document
     * references, empties the text and child components, then requests another collection.
     */
    public void finalize(){
        document = null;
        domParser = null;
        if (domTree !=  null) domTree.removeAll();
        if (xmlTextArea != null) xmlTextArea.setText(null);
        removeAll();
        System.gc();
    }

}
