/*
 * Provides a console window for running text through the browser. The user types into the input
 * area, and Start sends the selected text, or all of it, to executeText and shows the returned
 * InstanceSet in a results table. Nothing is built in the constructors; the components exist only
 * after an init overload calls initComponents, and getInput and start rely on them. Failures are
 * reported to the desktop as "SQL Exception" user messages.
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

public class ConsoleImpl extends CLInternalFrame implements Console {

	private CLDesktop desk;
	private CLBrowser browser;
	// variables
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

	// end of variables
	public ConsoleImpl() {
		// Takes the desktop from the global GUI base; the other constructor takes it as a
		// parameter. Both read the browser from that desktop.
		desk = CLGuiom.getDesk();
		browser = desk.getBrowser();
	}

	public ConsoleImpl(CLDesktop d) {
		desk = d;
		browser = desk.getBrowser();
	}

	public String getInput() {
		// Highlighted text takes priority, so only a selected part is run; with no selection the
		// whole input is run.
		String ret = jTextAreaInput.getSelectedText();
		if (ret == null || ret.length() == 0)
			ret = jTextAreaInput.getText();
		return ret;
	}

	void start(ActionEvent e) {
		try {
			// A failed execution leaves the previous results in the table.
			InstanceSet dis = browser.executeText(getInput());
			setResults(dis);
		} catch (Exception ex) {
			try {
				desk.send(1, "usermsg", "SQL Exception:" + ex.getMessage());
			} catch (Exception e1) {
				// If reporting the error fails as well, the failure is only printed.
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
		// The frame is made visible before its components are added, and setBounds later overrides
		// the preferred size with 400x300.
		setMinimumSize(new Dimension(10, 10));
		setPreferredSize(new Dimension(200, 200));
		setVisible(true);
		JPanel jPanelToolbars = new JPanel();
		JToolBar jToolBar = new JToolBar();
		JButton jButtonStart = new JButton();
		JButton jButtonStop = new JButton();
		jButtonStart.setText("Start"); // NOI18N
		jButtonStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				start(evt);
			}
		});

		jToolBar.add(jButtonStart);

		jButtonStop.setText("Stop"); // NOI18N
		jButtonStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				stop(evt);
			}
		});

		jToolBar.add(jButtonStop);

		jPanelToolbars.setLayout(new BoxLayout(jPanelToolbars, BoxLayout.LINE_AXIS));

		jPanelToolbars.add(jToolBar);

		jPanelCenter = new JPanel();
		jSplitPaneData = new JSplitPane();
		jSplitPane1Out = new JSplitPane();
		jPanelDataIn = new JPanel();
		jPanelOutTbl = new CLJPanelResults();
		jPanelOutTxt = new JPanel();
		jScrollPaneInput = new JScrollPane();
		jScrollPaneOutTable = new JScrollPane();
		jScrollPaneOutput = new JScrollPane();
		jTextAreaOutput = new JTextArea();
		jTextAreaInput = new JTextArea();
		jTextAreaInput.setRows(5);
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

		jSplitPane1Out.setLeftComponent(jPanelOutTxt);

		jSplitPane1Out.setRightComponent(jPanelOutTbl);

		// A vertical split puts the input above a divider at 100 pixels. Below it, a second split
		// places the read-only text output on the left and the results table on the right.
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

	@Override
	public void setResults(InstanceSet is) {
		// Replaces the table contents. The InstanceSet comes from start or from any caller of the
		// Console interface.
		jPanelOutTbl.setResultSet(is);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void init(OMSAction action) {
		initComponents();
	}

	@Override
	public void init(ActionEvent evt) {
		initComponents();
	}

	@Override
	public void setHome() {
	}

}
