/*
 * Runs text typed into a console against the browser and shows the results. The input area sits on
 * top, and below it a split holds a read-only text area beside a results table. Start passes the
 * selected text, or the whole text when nothing is selected, to executeText and puts the returned
 * instance set into the table. Errors are reported to the desktop as an "SQL Exception" user
 * message. Components exist only after one of the init methods runs, so getInput and start need it
 * first. Stop and refresh do nothing.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.internal.tools.Console;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.InstanceSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

@SuppressWarnings({"all"})
public class ConsoleImpl extends CLInternalFrame implements Console {
	
	private CLDesktop desk;
	private CLBrowser browser;

	// GUI Components
	private CLJPanelResults jPanelOutTbl;
	private JPanel jPanelDataIn;
	private JPanel jPanelCenter;
	private JPanel jPanelOutTxt;
	private JScrollPane jScrollPaneInput;
	private JScrollPane jScrollPaneOutput;
	private JScrollPane jScrollPaneOutTable;
	private JSplitPane jSplitPaneData;
	private JSplitPane jSplitPane1Out;
	private JTextArea jTextAreaInput;
	private JTextArea jTextAreaOutput;

	// Takes the desktop from CLGuiom; the other constructor accepts it explicitly. Both read the
	// browser from the desktop at construction time.
	public ConsoleImpl() {
		desk = CLGuiom.getDesk();
		browser = desk.getBrowser();
	}

	public ConsoleImpl(CLDesktop desktop) {
		desk = desktop;
		browser = desk.getBrowser();
	}
	
	/**
	 * Collects user input which can be selected text or whole text in
	 * jTextAreaInput. Selected text has priority on the whole text
	 * @return user input
	 */
	public String getInput() {
		String ret = jTextAreaInput.getSelectedText();
		if((ret == null) || (ret.length() == 0))
			ret = jTextAreaInput.getText();
		return ret;
	}
	
	// The whole input, or the selection, is sent as one text. On success only the table changes;
	// on failure only a user message is sent, and a failure to send it is printed.
	void start(ActionEvent e) {
		try {
			InstanceSet dis = browser.executeText(getInput());
			setResults(dis);
		} catch(Exception ex) {
			try {
				desk.send(1,"usermsg","SQL Exception:"+ex.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} 
	}
	
	void stop(ActionEvent e) {
	}

    private void initComponents() {
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Console");
        setMinimumSize(new Dimension(10, 10));
        setPreferredSize(new Dimension(200, 200));
        // The frame is made visible before its content is added; setBounds at the end sets its
        // final size.
        setVisible(true);

        JPanel jPanelToolbars = new JPanel();
        JToolBar jToolBar = new JToolBar();
        JButton jButtonStart = new JButton();
        JButton jButtonStop = new JButton();

        jButtonStart.setText("Start");
        jButtonStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                start(evt);
            }
        });
        jToolBar.add(jButtonStart);

        jButtonStop.setText("Stop");
        jButtonStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stop(evt);
            }
        });
        jToolBar.add(jButtonStop);
        
        jPanelToolbars.setLayout(new BoxLayout(jPanelToolbars,BoxLayout.LINE_AXIS));
        jPanelToolbars.add(jToolBar);

        jPanelCenter = new JPanel();
        jSplitPaneData = new JSplitPane();
        jSplitPane1Out = new JSplitPane();
        jPanelDataIn = new JPanel();
        // The results panel is created with a null class name, because console queries are not
        // tied to one class.
        jPanelOutTbl = new CLJPanelResults(desk,null);
        jPanelOutTxt = new JPanel();
        jScrollPaneInput = new JScrollPane();
        jScrollPaneOutTable = new JScrollPane();
        jScrollPaneOutput = new JScrollPane();
        jTextAreaOutput = new JTextArea();
        jTextAreaInput = new JTextArea();

        jTextAreaInput.setRows(5);
        // Zero minimum sizes let the input area shrink fully when the divider is dragged.
        jTextAreaInput.setMinimumSize(new Dimension(0, 0));
        jScrollPaneInput.setMinimumSize(new Dimension(0, 0));
        jScrollPaneInput.setViewportView(jTextAreaInput);

        jPanelDataIn.setLayout(new GridLayout(1, 0));
        jPanelDataIn.setMinimumSize(new Dimension(100, 100));
        jPanelDataIn.setPreferredSize(new Dimension(700, 500));
        jPanelDataIn.add(jScrollPaneInput);

        jTextAreaOutput.setMinimumSize(new Dimension(100, 100));
        jTextAreaOutput.setEditable(false);
        jTextAreaOutput.setRows(5);
        jScrollPaneOutput.setMinimumSize(new Dimension(100, 100));
        jScrollPaneOutput.setViewportView(jTextAreaOutput);

        jPanelOutTxt.setLayout(new GridLayout(1, 0));
        jPanelOutTxt.add(jScrollPaneOutput);
        jPanelOutTxt.setMinimumSize(new Dimension(100, 100));

        // This split keeps the default horizontal orientation, with text output on the left and
        // the table on the right.
        jSplitPane1Out.setLeftComponent(jPanelOutTxt);
        jSplitPane1Out.setRightComponent(jPanelOutTbl);

        // The input area starts 100 pixels tall, above the output split.
        jSplitPaneData.setDividerLocation(100);
        jSplitPaneData.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneData.setPreferredSize(new Dimension(100, 100));
        jSplitPaneData.setLeftComponent(jPanelDataIn);
        jSplitPaneData.setRightComponent(jSplitPane1Out);

        jPanelCenter.setLayout(new BorderLayout());
        jPanelCenter.add(jPanelToolbars, BorderLayout.PAGE_START);
        jPanelCenter.add(jSplitPaneData, BorderLayout.CENTER);
        jPanelCenter.setBackground(Color.BLACK);

        getContentPane().add(jPanelCenter);

        setBounds(0, 0, 400, 300);
    }

	 public void setResults(InstanceSet is) {
		 jPanelOutTbl.setResultSet(is);
	 }
	 
	// Both init variants ignore their argument and only build the components.
	public void init(OMSAction action) {
		initComponents();
	}
	public void init(ActionEvent evt) {
		initComponents();
	}
	
	public void refresh() {
	}    
	

}
