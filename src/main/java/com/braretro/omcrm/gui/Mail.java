/*
 * Swing panel that browses a mail account through MailClient: a folder tree on the left, a message
 * header table above a message text pane, and a status label at the bottom. The constructor opens
 * the client, builds the layout and then fills the tree with the client's folders. Selecting a
 * tree node queues a header load on one background thread, which opens the folder read-only,
 * builds a table model row by row under a progress monitor and hands the new table and folder back
 * to the event thread. Selecting a table row reads the message position stored in column 0 and
 * shows that message's text part.
 */
package com.braretro.omcrm.gui;

import com.braretro.mail.MailClient;
import com.braretro.oms.guiom.CLGuiomBase;

import java.awt.Cursor;
import java.io.IOException;
import java.text.DateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Acts as its own listener for both the folder tree and the header table's row and column
 * selection models, so the two valueChanged overloads are told apart only by their event parameter
 * type.
 */
public class Mail extends JPanel implements TreeSelectionListener,
		ListSelectionListener {
	/**
	 * Text of the tree root; selecting the root passes this text to the header loader like any
	 * folder name.
	 */
	private static final String LABEL_FOLDERS = "Folders";
	MailClient mail; // will be spawned in the Constructor

	/**
	 * If creating the client fails, initComponents never runs and the panel stays empty; if
	 * reading the folders fails, the layout exists but keeps the default tree from initComponents.
	 * In both cases the error is printed and shown in a dialog instead of being thrown to the
	 * caller.
	 */
	public Mail() {
		try {
			mail = new MailClient();
			initComponents();
			// Must follow initComponents, because it sets the viewport of jScrollPaneFolders,
			// which initComponents creates.
			initComponentsPostAuto();
		} catch (MessagingException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Mail is not available: " + e.getMessage(),
					"Mail", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Application entry point
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs the panel in a bare 400 by 400 frame; header loading sets the cursor on the panel's
		// root pane, which the frame supplies.
		JFrame f = new JFrame();
		f.setSize(400, 400);
		Mail m = new Mail();
		f.add(m);
		f.setVisible(true);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelMain = new javax.swing.JPanel();
		jToolBar = new javax.swing.JToolBar();
		jButton1 = new javax.swing.JButton();
		jButton2 = new javax.swing.JButton();
		jButton3 = new javax.swing.JButton();
		jButton4 = new javax.swing.JButton();
		jButton5 = new javax.swing.JButton();
		jSplitPanelMain = new javax.swing.JSplitPane();
		jPanelFolders = new javax.swing.JPanel();
		jScrollPaneFolders = new javax.swing.JScrollPane();
		jTreeFolders = new javax.swing.JTree();
		jSplitPane1 = new javax.swing.JSplitPane();
		jPanelMessages = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jListMessages = new javax.swing.JList();
		jPanelMsgView = new javax.swing.JPanel();
		jScrollPaneMsgView = new javax.swing.JScrollPane();
		jTextPaneMsg = new javax.swing.JTextPane();
		jEditorPaneMsg = new javax.swing.JEditorPane();
		jPanelBottom = new javax.swing.JPanel();
		jLabelStatus = new javax.swing.JLabel();

		setBackground(new java.awt.Color(255, 255, 51));
		jPanelMain.setBackground(new java.awt.Color(255, 204, 153));

		jToolBar.setBackground(new java.awt.Color(255, 255, 153));
		jButton1.setText("jButton1");
		jToolBar.add(jButton1);

		jButton2.setText("jButton2");
		jToolBar.add(jButton2);

		jButton3.setText("jButton3");
		jToolBar.add(jButton3);

		jButton4.setText("jButton4");
		jToolBar.add(jButton4);

		jButton5.setText("jButton5");
		jToolBar.add(jButton5);

		jSplitPanelMain.setBackground(new java.awt.Color(0, 255, 204));
		// The left pane starts 150 pixels wide and holds the folder tree; the right side gets the
		// vertical split of headers over the message view.
		jSplitPanelMain.setDividerLocation(150);
		jPanelFolders.setBackground(new java.awt.Color(255, 255, 153));
		jScrollPaneFolders.setViewportView(jTreeFolders);

		GroupLayout jPanelFoldersLayout = new GroupLayout(jPanelFolders);
		jPanelFolders.setLayout(jPanelFoldersLayout);
		jPanelFoldersLayout.setHorizontalGroup(
			jPanelFoldersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelFoldersLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPaneFolders, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanelFoldersLayout.setVerticalGroup(
			jPanelFoldersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelFoldersLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPaneFolders, GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE)
				.addContainerGap())
		);
		jSplitPanelMain.setLeftComponent(jPanelFolders);

		// The header area starts 200 pixels tall and the message view takes the rest.
		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jPanelMessages.setBackground(new java.awt.Color(255, 255, 153));
		// Five fixed strings fill the header area until the first folder load replaces the scroll
		// pane's view with a JTable.
		jListMessages.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() { return strings.length; }
			public Object getElementAt(int i) { return strings[i]; }
		});
		jScrollPane1.setViewportView(jListMessages);

		GroupLayout jPanelMessagesLayout = new GroupLayout(jPanelMessages);
		jPanelMessages.setLayout(jPanelMessagesLayout);
		jPanelMessagesLayout.setHorizontalGroup(
			jPanelMessagesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelMessagesLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanelMessagesLayout.setVerticalGroup(
			jPanelMessagesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelMessagesLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE)
				.addContainerGap())
		);
		jSplitPane1.setTopComponent(jPanelMessages);

		jPanelMsgView.setBackground(new java.awt.Color(255, 255, 153));
		jScrollPaneMsgView.setBackground(new java.awt.Color(255, 255, 204));
		jTextPaneMsg.setBackground(new java.awt.Color(255, 255, 204));
		jScrollPaneMsgView.setViewportView(jTextPaneMsg);

		GroupLayout jPanelMsgViewLayout = new GroupLayout(jPanelMsgView);
		jPanelMsgView.setLayout(jPanelMsgViewLayout);
		jPanelMsgViewLayout.setHorizontalGroup(
			jPanelMsgViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelMsgViewLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPaneMsgView, GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanelMsgViewLayout.setVerticalGroup(
			jPanelMsgViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanelMsgViewLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPaneMsgView, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
				.addContainerGap())
		);
		jSplitPane1.setRightComponent(jPanelMsgView);

		jSplitPanelMain.setRightComponent(jSplitPane1);

		GroupLayout jPanelMainLayout = new GroupLayout(jPanelMain);
		jPanelMain.setLayout(jPanelMainLayout);
		jPanelMainLayout.setHorizontalGroup(
			jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jToolBar, GroupLayout.DEFAULT_SIZE, 892, Short.MAX_VALUE)
			.addComponent(jSplitPanelMain)
		);
		// The toolbar keeps its preferred 25-pixel height while the split pane grows to fill the
		// remaining height.
		jPanelMainLayout.setVerticalGroup(
			jPanelMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelMainLayout.createSequentialGroup()
				.addComponent(jToolBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jSplitPanelMain))
		);

		jPanelBottom.setBackground(new java.awt.Color(255, 255, 204));
		jLabelStatus.setText("");

		GroupLayout jPanelBottomLayout = new GroupLayout(jPanelBottom);
		jPanelBottom.setLayout(jPanelBottomLayout);
		jPanelBottomLayout.setHorizontalGroup(
			jPanelBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanelBottomLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelStatus, GroupLayout.DEFAULT_SIZE, 872, Short.MAX_VALUE))
		);
		jPanelBottomLayout.setVerticalGroup(
			jPanelBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jLabelStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
		);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The status bar leaves a 10-pixel gap on the right, while the main panel spans the full
		// width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(jPanelBottom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGap(10, 10, 10))
			.addComponent(jPanelMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The stretchable gap absorbs extra height, so the status bar stays at its preferred
		// height along the bottom edge.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(jPanelMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanelBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
	}//GEN-END:initComponents
	/** This method performs post-initialization, after automatic code generation is
	 * done. We do GUI-edit post-initialization here.
	 * This method can be called from within the constructor to
     * initialize the form.
	 */
	void initComponentsPostAuto() throws MessagingException {
		// Replaces the tree made in initComponents with one built from the client's folders; the
		// scroll pane must be pointed at the new tree, and the selection listener is attached only
		// to this one. Throws if the folder list cannot be read.
		jTreeFolders = new JTree(getFolderTreeModel());
		jScrollPaneFolders.setViewportView(jTreeFolders);
		jTreeFolders.addTreeSelectionListener(this);
	}

	/** Thin wrapper for our MailClient Object.
	 */
	Object[] getFolders() throws MessagingException {
		return mail.getFolders();
	}

	/** Creates a new tree model to be used with the Folders tree
	 */
	TreeModel getFolderTreeModel() throws MessagingException {
		// Builds a flat, one-level tree: a root labelled Folders with one child per object the
		// client returns, in that order, and no children for an empty array. Each node shows the
		// folder object's toString, and that same text later becomes the name passed to getFolder.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				LABEL_FOLDERS);
		for (Object folder : getFolders()) {
			MutableTreeNode node = new DefaultMutableTreeNode(folder);
			root.add(node);
		}
		return new DefaultTreeModel(root);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Acts only when the selection ends on a node; clearing the selection gives a null path
		// and is ignored. The node text is used as the folder name, so selecting the root queues a
		// load for the name Folders.
		Object src = e.getSource();
		if (src != null) {
			if (src instanceof JTree) {
				JTree t = (JTree) src;
				if (t.getSelectionPath() != null) {
					if (t.getSelectionPath().getLastPathComponent() instanceof TreeNode) {
						TreeNode node = (TreeNode) t.getSelectionPath()
								.getLastPathComponent();
						updateMessageHeaders(node.toString());
					}
				}
			}
		}
	}

	/**
	 * Carries one folder name from the event thread to the loader thread. A MessagingException
	 * becomes a status message and also restores the cursor, as a successful load does through
	 * finishLoading.
	 */
	class _RunUpdateMessageHeaders implements Runnable{
		Mail owner;
		String folderName;
		
		_RunUpdateMessageHeaders(Mail owner, String folderName) {
			this.owner = owner;
			this.folderName = folderName;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override public void run() {
			try {
				owner.updateMessageHeaders_forThread(this.folderName);
			} catch (MessagingException e) {
				e.printStackTrace();
				owner.finishLoading("Could not load folder: " + e.getMessage());
			}
		}
		
	}
	
	/**
	 * One worker thread, so header loads never overlap and each finishes before the next begins.
	 * As a field initializer it exists before the constructor body adds the tree listener.
	 */
	private final ExecutorService headerLoader = Executors.newSingleThreadExecutor();

	private void updateMessageHeaders(String folder) {
		_RunUpdateMessageHeaders x = new _RunUpdateMessageHeaders(Mail.this, folder);
		// The wait cursor set here is reset by finishLoading, which the loader calls when it
		// finishes, finds no folder, or hits a MessagingException. The panel must sit inside a
		// window for getRootPane to return a pane.
		this.getRootPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Tree selections are loaded one at a time on a single background thread, in the order
		// they were made; selectedFolder and jTableMessages are set on the event thread.
		headerLoader.execute(x);
	}

	/**
	 * May be called from the loader thread, so the label and cursor are changed on the event
	 * thread; an empty string clears the status text.
	 */
	private void finishLoading(final String status) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				jLabelStatus.setText(status);
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
	
	/**
	 * Folder whose messages fill jTableMessages; null until the first load. It is written only
	 * inside the loader's event-thread task and read by the row listener when it calls
	 * showMessage.
	 */
	Folder selectedFolder;
	private JScrollPane jScrollPaneMsgView;
	private JTextPane jTextPaneMsg;
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JToolBar jToolBar;
	private JLabel jLabelStatus;
	private JPanel jPanelBottom;
	private JScrollPane jScrollPane1;
	private JList jListMessages;
	private JPanel jPanelMessages;
	private JSplitPane jSplitPane1;
	private JPanel jPanelMsgView;
	private JTree jTreeFolders;
	private JScrollPane jScrollPaneFolders;
	private JPanel jPanelFolders;
	private JSplitPane jSplitPanelMain;

	private JPanel jPanelMain;

	private java.lang.String[] getColNames() {
		// Eleven columns. Column 0 holds the row's 0-based message position as text, which the row
		// listener turns back into a message number; D, I, P, R and F hold the deleted,
		// Importance, Priority, seen and answered markers.
		return new String[] { "", "D", "I", "P", "R", "F", "From", "To",
				"Subject", "Date", "Size" };
	}

	/**
	 * Rebuilt on every folder load and null before the first one.
	 */
	private JTable jTableMessages;
	private JEditorPane jEditorPaneMsg;

	private void updateMessageHeaders_forThread(String folder) throws MessagingException {
		// If no folder is found, the cursor is restored and the method returns, leaving the
		// current folder and table in place.
		final Folder f = mail.getFolder(null, folder);
		if (f == null) {
			finishLoading("");
			return;
		}
		// The folder stays open after this method so showMessage can fetch messages from it; the
		// event-thread task below closes the previous folder instead.
		f.open(Folder.READ_ONLY);
		int numMessages = f.getMessageCount();
		int numUnread = f.getUnreadMessageCount();
		int numDel = f.getDeletedMessageCount();

		String[] colNames = getColNames();
		// One row per message; a count of 0 gives an empty table and a progress range of 0 to 0.
		String[][] data = new String[numMessages][colNames.length];
		javax.swing.ProgressMonitor pm = new javax.swing.ProgressMonitor(CLGuiomBase.getDesk().getMainFrame(),
				"Folder: " + f.getFullName(), "Retrieving contents...", 0,
				numMessages);
		pm.setProgress(0);
		try {
			java.lang.StringBuffer fr = new StringBuffer();
			java.lang.StringBuffer to = new StringBuffer();
			for (int i = 0; i < numMessages; i++) {
				// JavaMail numbers messages from 1, so row i holds message i + 1.
				Message m = f.getMessage(i + 1);
				Flags flags = m.getFlags();
				data[i][0] = "" + i;
				data[i][1] = m.isSet(javax.mail.Flags.Flag.DELETED) ? "X" : "";
				// Only the first value of the Importance and Priority headers is shown; a missing
				// header gives an empty cell.
				data[i][2] = m.getHeader("Importance") != null ? m
						.getHeader("Importance")[0] : "";
				data[i][3] = m.getHeader("Priority") != null ? m
						.getHeader("Priority")[0] : "";
				data[i][4] = m.isSet(javax.mail.Flags.Flag.SEEN) ? "R" : "";
				data[i][5] = m.isSet(javax.mail.Flags.Flag.ANSWERED) ? "A" : "";
				// Both buffers are reused across messages and emptied before each; addresses are
				// appended with no separator between them.
				fr.setLength(0);
				if (m.getFrom() != null) {
					for (Address addr : m.getFrom()) {
						fr.append(addr.toString());
					}
				}
				data[i][6] = fr.toString();
				to.setLength(0);
				if (m.getAllRecipients() != null) {
					for (Address addr : m.getAllRecipients()) {
						to.append(addr.toString());
					}
				}
				data[i][7] = to.toString();
				data[i][8] = m.getSubject();
				data[i][9] = DateFormat.getDateTimeInstance().format(
						m.getReceivedDate());
				data[i][10] = "" + m.getSize();
				// Status, progress and the cancel check happen only on every tenth message, at i =
				// 0, 10, 20 and so on. Cancelling at i = 20 keeps 21 rows, messages 1 to 21, all
				// filled because row 20 was just written.
				if (i % 10 == 0) { //status information
					jLabelStatus.setText("Processing header " + i + "/"
							+ numMessages + "...");
					pm.setNote("Processing header " + i + "/" + numMessages + "...");
					pm.setProgress(i);
					this.repaint();
					if (pm.isCanceled()) {
						// keep only the rows read so far
						String[][] data2 = new String[i + 1][colNames.length];
						java.lang.System.arraycopy(data, 0, data2, 0, data2.length);
						data = data2;
						break;
					}
				}
			}
		} finally {
			// Closing in finally removes the progress dialog even when reading a message throws.
			pm.close();
		}
		// The model is built on the loader thread; only the swap into the visible components
		// happens on the event thread.
		final DefaultTableModel dtm = new DefaultTableModel(data, colNames);

		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				// The old folder is closed with false, so deleted messages are not expunged; if
				// the same Folder object is selected again it is left open.
				if (selectedFolder != null && selectedFolder != f) {
					if (selectedFolder.isOpen()) {
						try {
							selectedFolder.close(false); // get rid of old folder...
						} catch (MessagingException e) {
							e.printStackTrace();
						}
					}
				}
				selectedFolder = f;
				// Each load makes a new table, so both listeners are attached again to the new
				// table's row and column selection models.
				jTableMessages = new JTable(dtm);
				jTableMessages.getSelectionModel().addListSelectionListener(Mail.this);
				jTableMessages.getColumnModel().getSelectionModel()
						.addListSelectionListener(Mail.this);
				jScrollPane1.setViewportView(jTableMessages);
			}
		});
		// Queued after the table swap, and invokeLater runs tasks in order, so the cursor returns
		// to normal only after the new table is in place.
		finishLoading("");
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Only row selection events from the current table's own selection model open a message.
		// With several rows selected, getSelectedRow gives the lowest one; a row whose column 0
		// reads 4 shows message 5.
		JTable table = this.jTableMessages;
		if (e.getSource() == table.getSelectionModel()
				&& table.getRowSelectionAllowed() && table.getSelectedRow() >= 0) {
			int first = table.getSelectedRow();
			int last = e.getLastIndex();
			try {
				// Uses the selected row, reads the index text from column 0 and
				// converts it to the 1-based message number.
				showMessage(selectedFolder, 1 + Integer.parseInt(
						(String) table.getModel().getValueAt(first, 0)));
			} catch (MessagingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if (e.getSource() == table.getColumnModel()
				.getSelectionModel() && table.getColumnSelectionAllowed()) {
			int first = e.getFirstIndex();
			int last = e.getLastIndex();
		}
	}

	/**
	 * Shows the text part of message number i (1-based) of the given folder.
	 */
	void showMessage(Folder f, int i) throws MessagingException, IOException {
		// The folder may be closed when a row is picked, so it is reopened read-only before
		// fetching message i.
		if (!f.isOpen()) {
			f.open(Folder.READ_ONLY);
		}
		Message msg = f.getMessage(i);
		Part p = mail.getTextPart(msg,true);
		// The pane's content type is taken from the part before the text is set, so the text is
		// parsed by the matching editor kit, such as HTML for text/html.
		jTextPaneMsg.setContentType(p.getContentType());
		jTextPaneMsg.setText(p.getContent().toString());
		// Also prints the message's text type and full text to standard output.
		System.out.println(mail.getTextType(msg));
		System.out.println(mail.getText(msg));
	}

}
