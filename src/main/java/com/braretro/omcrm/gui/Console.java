/*
 * Desktop console frame: a split pane with a directory panel on the left and, on the right, either
 * an HTML list of pending alerts or a results panel. It registers itself with the desktop when
 * constructed and builds its components in init. The right side switches between the alerts view
 * (setHome, refresh) and query results (start, setResults). start runs the input text through the
 * browser and reports any failure to the desk as a user message.
 */
package com.braretro.omcrm.gui;

import com.braretro.omcrm.olapi.BrowserHelper;
import com.braretro.oms.blapi.alerts.AlertHelper;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.internal.DataModelException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class Console extends CLInternalFrame implements
        com.braretro.oms.guiom.internal.tools.Console {

    private static final long serialVersionUID = 1859976473465568600L;

    /**
     * Read during field initialization, before the constructor body runs, so the constructor can
     * register with it.
     */
    protected CLDesktop desk = CLGuiom.getDesk();

    protected CLBrowser browser;

    protected BrowserHelper helper;

    protected CLJPanelResults jPanelRight;

    protected JPanel jPanelDataIn;

    protected JPanel jPanelTop;

    protected JPanel jPanelLeft;

    protected JScrollPane jScrollPaneInput;

    protected JScrollPane jScrollPaneLeft;

    protected JScrollPane jScrollPaneRight;

    protected JSplitPane jSplitPaneData;

    protected JSplitPane jSplitTop;

    protected JTextArea jTextAreaInput;

    protected DirectoryPanel directoryPanel;

    private JEditorPane jPanelWelcomeContent;

    /**
     * The browser and helper come from the desk at construction, but components are built only
     * later in init, so the UI methods need init first.
     */
    public Console() {
        desk.setConsole(this);
        browser = desk.getBrowser();
        helper = new BrowserHelper(browser);
    }

    /**
     * Returns the selected input text, or the whole input if nothing is selected.
     * 
     * @return String
     */
    public String getInput() {
        String ret = jTextAreaInput.getSelectedText();
        if (ret == null || ret.length() == 0) {
            ret = jTextAreaInput.getText();
        }
        return ret;
    }

    void start(ActionEvent e) {
        try {
            // Any exception, not only an SQL one, is sent to the desk as a usermsg prefixed with
            // "SQL Exception:". A failure to send is only printed.
            InstanceSet dis = browser.executeText(getInput());
            setResults(dis);
        } catch (Exception ex) {
            try {
                desk.send(1, "usermsg", "SQL Exception:"
                        + ex.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    void stop(ActionEvent e) {
    }

    /**
     * Builds the alerts HTML for the desk's current employee and group. With no pending alerts it
     * returns an empty string, so the view is blank. With 3 alerts the heading reads "Alerts (3)",
     * and each non-null instance adds one list item with its text value, while null instances
     * still count in the heading.
     */
    private String getAlertsHtml() {
        StringBuffer sAlerts = new StringBuffer();
        try {
            Long employee = desk.getEmployee().getId();
            Long group = desk.getEmployeeGroup().getId();
            AlertHelper alerts = new AlertHelper(browser);
            InstanceSet is = alerts.getPendingAlerts(employee, group);
            int count = is.getInstanceCount();
            if (count > 0) {
                sAlerts.append("<html><body><p/><h1>Alerts (" + count
                        + ") </h1><ul>");
                for (int i = 0; i < is.getInstanceCount(); i++) {
                    Instance inst = is.getInstance(i);
                    if (inst != null) {
                        sAlerts.append("<li>");
                        sAlerts.append(inst.getValue("text"));
                        sAlerts.append("</li>\n");
                    }
                }
                sAlerts.append("</ul>");
                sAlerts.append("</body></html>");
            }
        } catch (Exception e) {
            // Any failure while loading the alerts appends a short fallback page instead.
            sAlerts.append("<html>Could not load alerts</html>");
        }
        return sAlerts.toString();
    }

    /**
     * Must run before getInput, setResults, setHome or refresh, which all use components created
     * here. An exception is printed and leaves the frame partly built.
     */
    protected void initComponents() {
        try {
            jPanelWelcomeContent = new JEditorPane();
            jPanelWelcomeContent.setEditable(false);
            jPanelWelcomeContent.setContentType("text/html");
            jPanelWelcomeContent.setText(getAlertsHtml());

            jPanelTop = new JPanel();
            jSplitPaneData = new JSplitPane();
            jSplitTop = new JSplitPane();
            jPanelDataIn = new JPanel();
            jPanelRight = new CLJPanelResults((ClassVO) null);
            jPanelLeft = new JPanel();
            jScrollPaneInput = new JScrollPane();
            jTextAreaInput = new JTextArea();
            jScrollPaneInput.setViewportView(jTextAreaInput);
            jScrollPaneLeft = new JScrollPane();
            jScrollPaneRight = new JScrollPane();

            directoryPanel = createDirectoryPanel();
            directoryPanel.setBackground(Color.WHITE);

            directoryPanel.setMinimumSize(new Dimension(200, 200));
            jScrollPaneLeft.setMinimumSize(new Dimension(200, 200));
            jScrollPaneLeft.setViewportView(directoryPanel);

            jPanelWelcomeContent.setMinimumSize(new Dimension(200, 200));
            jScrollPaneRight.setMinimumSize(new Dimension(200, 200));
            jScrollPaneRight.setViewportView(jPanelWelcomeContent);

            jPanelLeft.setLayout(new GridLayout(1, 0));
            jPanelLeft.add(jScrollPaneLeft);
            jPanelLeft.setMinimumSize(new Dimension(200, 200));

            jSplitTop.setLeftComponent(jPanelLeft);
            jSplitTop.setRightComponent(jScrollPaneRight);
            // Centres the divider on the first resize only, then removes itself so that later
            // resizes keep the position the user chose.
            jSplitTop.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    jSplitTop.setDividerLocation(.5);
                    jSplitTop.removeComponentListener(this);
                }
            });
            jPanelTop.setLayout(new BorderLayout());
            jPanelTop.add(jSplitTop);
            getContentPane().add(jPanelTop);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DirectoryPanel createDirectoryPanel() throws RemoteException,
            SQLException, DataModelException {
        return new DirectoryPanel();
    }

    public void setResults(InstanceSet is) {
        // Each row's icon comes from the class named by its type value. A row whose lookup fails
        // is printed and gets no icon, and the other rows still get theirs.
        for (int row = 0; row < is.getInstanceCount(); row++) {
            try {
                Instance inst = is.getInstance(row);
                ClassVO c = browser.getClass((String) inst.getValue("type"));
                Icon icon = c.getIcon();
                inst.setIcon(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The results panel then replaces whatever is on the right, alerts included, until setHome
        // puts the alerts back.
        jPanelRight.setResultSet(is);
        jSplitTop.setRightComponent(jPanelRight);
    }

    public void setRightPanel(JPanel pane) {
        jSplitTop.setRightComponent(pane);
    }

    /**
     * Exceptions from the frame setters are ignored, so the frame is still placed on the desktop.
     * The user cannot close it.
     */
    public void init() {

        setTitle("Console");
        initComponents();
        try {
            this.setIconifiable(true);
            this.setMaximizable(true);
            this.setResizable(true);
            this.setClosable(false);
            this.setMinimumSize(new Dimension(100, 100));
            this.setPreferredSize(new Dimension(800, 600));
        } catch (Exception e) {
        }
        toDesktop();
    }

    public void init(OMSAction action) {
        init();
    }

    public void init(ActionEvent evt) {
        init();
    }

    public void xsetMaximum(boolean b) {
    }

    public BrowserHelper getHelper() {
        return helper;
    }

    /**
     * Reloads the directory and re-queries the alerts. The alerts view updates even while results
     * are showing and becomes visible again after setHome.
     */
    public void refresh() {
        // also refresh directory panel
        directoryPanel.refresh();
        jPanelWelcomeContent.setText(getAlertsHtml());
    }

    public void setHome() {
        jSplitTop.setRightComponent(jScrollPaneRight);
    }

}
