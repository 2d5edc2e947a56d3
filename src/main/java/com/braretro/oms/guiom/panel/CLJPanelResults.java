package com.braretro.oms.guiom.panel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.OMSUIAction;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.comp.ResultsPopUpMenu;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.control.OMSEventSourceImpl;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.rbac.Access;
import com.braretro.oms.guiom.tablemodel.InstanceSetTable;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.util.Messages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * This class is the result panel which show the result to user, the class
 * uses JTable in SwingUI for the implementation
 * 
 */
public class CLJPanelResults extends JPanel implements ActionListener,
		MouseListener, ListSelectionListener, PropertyChangeListener, Access {
	private static final int HEADER_HEIGHT = 14;

	private InstanceSet rs;

	private CLDesktop desk;

	private CLBrowser browser;

	private ClassVO classvo;

	private int selectedRow;

	private int[] selectedRowSet;

	private boolean popupEnabled;

	private Logger logger;

	private Integer parentKey;

	private int accessMode;

	private InstanceSetTable jTableResults;

	private PDControlScrollPane jScrollPaneOutTable;

	private ResultsPopUpMenu popup;

	// default action type
	private int defaultType = 1;

	private String defaultAction = "open";

	private OMSEventListener controller;

	private OMSEventSourceImpl localeventsource;

	private JPanel header;

	/**
	 * Pre-initialization hook; currently does nothing.
	 * 
	 * @throws GuiException
	 */
	private void initComponents() throws GuiException {
	}

	/**
	 * Runs after desk is assigned in the constructor, because the popup is initialised with it;
	 * this panel is both the popup's action and mouse listener.
	 */
	private void initComponentsPostAuto() throws GuiException {
		popup = new ResultsPopUpMenu();
		popup.initialize(desk, this, this);
		// Define the layout for the panel
		LayoutManager mgr = new GridBagLayout();
		setLayout(mgr);
		// define the constraints
		GridBagConstraints c = new GridBagConstraints();
		// Common constraints
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		// Panel Header
		header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// First Ranking
		c.fill = GridBagConstraints.HORIZONTAL;
		// Adds 14 pixels of internal padding to the header row's height.
		c.ipady = HEADER_HEIGHT;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 0;
		add(header, c);

		jTableResults = new InstanceSetTable();
		jTableResults.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		jTableResults.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTableResults.getSelectionModel().addListSelectionListener(this);
		jTableResults.addMouseListener(this);

		c.gridx = 0;
		c.gridy = 1;
		// The constraints object is reused, so the header padding is reset here; weightx = 1
		// carries over, and weighty = 1 gives the table row all extra vertical space.
		c.ipady = 0;
		c.weighty = 1;
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.BOTH;
		// to make the scroll viewport as possible as it can
		Dimension dimResultScroll = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1920x1080 screen this gives 1820x880; refresh() later replaces the preferred size
		// with one based on the table.
		dimResultScroll.height -= 200;
		dimResultScroll.width -= 100;
		jScrollPaneOutTable = new PDControlScrollPane(jTableResults);
		add(jScrollPaneOutTable, c);
		setPreferredSize(dimResultScroll);
		setMaximumSize(dimResultScroll);
	}

	/**
	 * Create new construct for CLJPanelResult
	 * 
	 * @param d
	 * @param classname
	 */
	public CLJPanelResults(CLDesktop d, String classname) {
		// d is used only to look up the class; the panel itself binds to CLGuiom.getDesk().
		this(d.getBrowser().getClass(classname));
	}

	public CLJPanelResults(ClassVO classvo) {
		super(new BorderLayout());
		setName(Messages.getString("CLJPanelResults.0")); //$NON-NLS-1$
		desk = CLGuiom.getDesk();
		this.classvo = classvo;
		browser = desk.getBrowser();
		logger = Logger.getLogger(CLJPanelResults.class);
		try {
			initComponents();
			initComponentsPostAuto();
		} catch (GuiException e) {
			e.printStackTrace();
		}
		defaultAction = "open";
		controller = desk.getController();
		// Registering the desk controller also creates the local event source that notifyResult
		// sends through.
		addOMSEventListener(controller);
		setMinimumSize(new Dimension(50, 50));
	}

	/**
	 * create a CLJPanelResult without an associated class
	 */
	public CLJPanelResults() {
		super(new BorderLayout());
		setName(Messages.getString("CLJPanelResults.0")); //$NON-NLS-1$
		desk = CLGuiom.getDesk();
		this.classvo = null;
		browser = desk.getBrowser();
		logger = Logger.getLogger(CLJPanelResults.class);
		try {
			initComponents();
			initComponentsPostAuto();
		} catch (GuiException e) {
			e.printStackTrace();
		}
		defaultAction = "open";
		controller = desk.getController();
		addOMSEventListener(controller);
		setMinimumSize(new Dimension(50, 50));
	}

	public ListSelectionModel getSelectionModel() {
		return jTableResults.getSelectionModel();
	}

	/**
	 * Rebuilds the header with the record count; rows with id 0 at the start
	 * or end of the result set are not counted.
	 */
	public void refreshHeader() {
		// The header is cleared even with no result set, leaving it empty.
		header.removeAll();
		if (rs == null)
			return;

		// Rows with id 0 at the first or last position are not counted: five instances whose first
		// and last ids are 0 show "Records: 3". A single instance is checked only once, so it is
		// never subtracted twice.
		int rowcount = rs.getInstanceCount();

		if (rs.getInstanceCount() > 0) {
			Instance first = rs.getInstance(0);
			long id = first.getId();
			if (id == 0)
				rowcount--;
			if (rs.getInstanceCount() > 1) {
				Instance last = rs.getInstance(rs.getInstanceCount() - 1);
				id = last.getId();
				if (id == 0)
					rowcount--;
			}
		}
		String mesg = "Records: " + rowcount;
		header.add(new JLabel(mesg, SwingConstants.LEFT));
		header.setAlignmentX(0.0F);
		try {
			// Failures to forward the message are ignored so that the header is still shown.
			desk.send(1, "usermsg", mesg);
		} catch (Exception e) {
		}
	}

	/**
	 * refresh of the result panel
	 */
	public void refresh() {
		jTableResults.refresh(rs);
		refreshHeader();
		// With a 600x400 table and a 120x24 header the panel prefers 720x424.
		Dimension prefSize = jTableResults.getPreferredSize();
		prefSize.width += header.getPreferredSize().width;
		prefSize.height += header.getPreferredSize().height;
		setPreferredSize(prefSize);
	}

	public void setColumnSize(int col, int min, int pref, int max) {
		jTableResults.setColumnSize(col, min, pref, max);
	}

	/**
	 * Returns the selected rows as model indices.
	 * 
	 * @return
	 */
	public int[] getSelectedRows() {
		// This local shadows the field, so unlike the other methods it leaves selectedRowSet
		// unchanged.
		int[] selectedRowSet = jTableResults
				.getModelSelectedRows();
		return selectedRowSet;
	}

	public InstanceSet getResultSet() {
		return rs;
	}
	
	public Instance[] getSelectedResultInstances() {
		return jTableResults.getInstanceSelected();
	}

	/**
	 * This operation sets the results, it looks up the class from the
	 * classname of the result set.
	 * 
	 * @param rs
	 */
	public void setResultSet(InstanceSet rs) {
		this.rs = rs;
		// rs must not be null; its class replaces any class given to the constructor.
		classvo = browser.getClass(rs.getClassname());
		refresh();
		// Taken after refresh(), so the viewport is capped at the scroll pane's current size.
		jScrollPaneOutTable.getViewport().setMaximumSize(
				jScrollPaneOutTable.getSize());
	}

	/**
	 * this method is used to notify its associated panel that it has
	 * been selected in the result panel and some actions are forwarded to the
	 * panels.
	 * 
	 * @param parentFormKey
	 * @param type
	 * @param sAction
	 */
	public void notifyResult(int parentFormKey, int type, String sAction) {
		// One event is sent per selected model row, each carrying one oid; with no selection
		// nothing is sent.
		selectedRowSet = jTableResults.getModelSelectedRows();
		for (int i = 0; i < selectedRowSet.length; i++) {
			OMSAction action = new OMSAction(type);
			action.putValue("ActionCommandKey", sAction);
			// Lazy lookup for panels built without a class; rs must be set by then.
			if (classvo == null)
				classvo = browser.getClass(rs.getClassname());
			action.putValue("class", classvo);
			action.putValue("formKey", parentFormKey);
			// jTableResults.getPK(), which is incapsulated to get the correct
			// oid from the jTableResults
			action.putValue("oids", jTableResults
					.getPK(selectedRowSet[i]));
			try {
				// A failed send is printed and the remaining rows are still sent.
				desk.send(new OMSEvent(localeventsource, action));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Just an overridden for the typical usage without specified the parentKey
	 * 
	 * @param type
	 * @param action
	 */
	public void notifyResult(int type, String action) {
		// Without a parent key, 0 is passed as the form key.
		int iParentKey = 0;
		if (parentKey != null) {
			iParentKey = parentKey.intValue();
		}
		notifyResult(iParentKey, type, action);
	}

	/**
	 * This operation is the direct method to opening a single instance in the
	 * result set.
	 * 
	 * @param parentFormKey
	 */
	public void notifyResult(int parentFormKey) {
		notifyResult(parentFormKey, defaultType, defaultAction);
	}

	/**
	 * This operation sets default action for the results set.
	 */
	public void setDefaultAction(int type, String s) {
		defaultType = type;
		defaultAction = s;
	}

	public long[] getSelectedOids() {
		selectedRowSet = jTableResults.getModelSelectedRows();
		long[] ret = new long[selectedRowSet.length];
		for (int i = 0; i < selectedRowSet.length; i++)
			ret[i] = Long.parseLong(jTableResults.getPK(
					selectedRowSet[i]).toString());
		return ret;
	}

	public void deleteRecord() {
		selectedRowSet = jTableResults.getModelSelectedRows();
		for (int i = 0; i < selectedRowSet.length; i++) {
			try {
				// Each selected row opens the delete form (UIDelegate.openForm), which reads "class"
				// and "oids" as the popup's per-row actions give them.
				OMSUIAction oAction = new OMSUIAction();
				oAction.putValue("ActionCommandKey", Messages.getString("CLJPanelResults.1")); //$NON-NLS-1$
				oAction.putValue("class", classvo);
				oAction.putValue("oids", jTableResults.getPK(selectedRowSet[i]));
				desk.send(oAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}

	public void setPopupEnabled(boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}

	/**
	 * Dispatches the popup menu action chosen for the selected rows.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		logger.debug(e.toString());
		selectedRowSet = jTableResults.getModelSelectedRows();
		try {
			// The source must be an OMSMenuItem; any other source ends in the catch below.
			String actionName = ((OMSMenuItem) e
					.getSource()).getOMSAction();
			Instance[] iset = getSelectedResultInstances();
			if (actionName.equals("delete_bg")) {
				// All selected instances go in a single message, unlike the per-row actions below.
				desk.send(2, actionName, new Object[]{ classvo, iset});
			} else if (actionName.equals("export")) {
				boolean header = true;
				// With header set to true the header row is included; with no selected values the
				// whole table is exported.
				Object[][] values = jTableResults.getSelectedValues(header);
				if (values == null) {
					values = jTableResults.getValues(header);
				}
				OMSUIAction oAction = new OMSUIAction();
				oAction.putValue("ActionCommandKey", "export");
				oAction.putValue("args", values);
				desk.send(oAction);
			} else {
				for (int i = 0; i < selectedRowSet.length; i++) {
					OMSUIAction oAction = new OMSUIAction();
					oAction.putValue("ActionCommandKey", actionName);
					oAction.putValue("class", classvo);
					// the oid as notifyResult takes it (model column 0 is the left margin column)
					oAction.putValue("oids", jTableResults.getPK(selectedRowSet[i]));
					desk.send(oAction);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		logger.debug(e);
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			// remember the first selected row
			selectedRow = lsm.getMinSelectionIndex();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		logger.debug(e.toString());
		// Converted to panel coordinates because the popup is shown relative to this panel.
		Point pt = SwingUtilities.convertPoint(e.getComponent(), e
				.getPoint(), this);

		if (e.getClickCount() == 2) {
			e.getComponent().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			notifyResult(defaultType, defaultAction);
			e.getComponent().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// popupEnabled starts false, so the popup only appears after setPopupEnabled(true).
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (popupEnabled) {
				popup.show(this, pt.x, pt.y);
			}
		}
	}

	/**
	 * Opens the selected results with the form type "open" action.
	 * 
	 * @see CLJPanelResults#mouseClicked
	 */
	public void openResult() {
		// Always type 1 and "open", regardless of setDefaultAction.
		notifyResult(1, "open");
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	public void addOMSEventListener(OMSEventListener listener) {
		if (localeventsource == null)
			localeventsource = new OMSEventSourceImpl();
		localeventsource.addOMSEventListener(listener);
	}

	public void removeAllListeners() {
		if (localeventsource != null)
			localeventsource.removeAllListeners();
	}

	/**
	 * Stops dispatching the events of this panel to the UI controller.
	 */
	public void unregisterUIController() {
		// Relies on the event source created by the constructors.
		localeventsource.removeOMSEventListener(controller);
	}

	public void registerUIController() {
		localeventsource.addOMSEventListener(controller);
	}

	public Integer getParentKey() {
		return parentKey;
	}

	/**
	 * Tags the result panel with the key of its parent form, passed on when
	 * results are notified.
	 * 
	 * @param parentKey
	 */
	public void setParentKey(Integer parentKey) {
		this.parentKey = parentKey;
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		try {
			// Only DataInstance values replace entries; the table is refreshed in every case, even
			// if the update throws.
			if (arg0.getNewValue() != null
					&& arg0.getNewValue() instanceof DataInstance) {
				Instance di = (Instance) arg0.getNewValue();
				Instance[] dis = rs.getInstances();
				// replace the instances matching by id and classname
				for (int i = 0; i < dis.length; i++) {
					if (dis[i] != null && dis[i].getId() == di.getId()
							&& dis[i].getClassname().equals(di.getClassname()))
						dis[i] = di;
				}
			}
		} finally {
			jTableResults.refresh();
		}
	}

	public ResultsPopUpMenu getPopup() {
		return popup;
	}

	public void setPopup(ResultsPopUpMenu popup) {
		this.popup = popup;
	}

	@Override
	public void addMouseListener(MouseListener ml) {
		// Listeners go to the scroll pane and the table, never to the panel itself.
		jScrollPaneOutTable.addMouseListener(ml);
		jTableResults.addMouseListener(ml);
	}

	@Override
	public int getAccessMode() {
		return accessMode;
	}

	@Override
	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

}
