/*
 * Shows a set of instances in a multi-select table inside a scroll pane and turns the user's table
 * selection into actions sent through the desktop. A double-click sends the default action for
 * each selected row, a right-click shows the results popup when popups are enabled, and popup menu
 * items come back through actionPerformed as delete, export or per-row UI actions. Most handlers
 * re-read the selected model rows into selectedRowSet before looping, so that field only holds the
 * latest selection read. setResultSet must be called before refresh or propertyChange, because
 * both use the stored result set.
 */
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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * This is the actual pane to display Instance results
 */
public class CLJPanelResults extends JPanel implements ActionListener,
		MouseListener, ListSelectionListener, PropertyChangeListener, Access {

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
	private JScrollPane jScrollPaneOutTable;
	private ResultsPopUpMenu popup;
	private int defaultType = 1;
	private String defaultAction = "open";
	private OMSEventListener controller;
	private OMSEventSourceImpl localeventsource;

	/**
	 * Looks the class up by name through the desktop's browser, then builds the panel for it.
	 */
	public CLJPanelResults(CLDesktop d, String classname) {
		this(d.getBrowser().getClass(classname));
	}

	public CLJPanelResults(ClassVO classvo) {
		super(new BorderLayout());
		this.setName(Messages.getString("CLJPanelResults.0")); //$NON-NLS-1$
		// The desktop is taken from CLGuiom, so it must already exist when a panel is created; the
		// browser and controller below both come from it.
		desk = CLGuiom.getDesk();

		this.classvo = classvo;
		browser = desk.getBrowser();
		logger = Logger.getLogger(CLJPanelResults.class);
		try {
			initComponents();
			initComponentsPostAuto();
		} catch (GuiException e) {
			// A GuiException from building the table or popup is printed rather than thrown, so
			// the constructor still completes.
			e.printStackTrace();
		}
		defaultAction = "open";
		controller = desk.getController();
		// Registering the controller also creates localeventsource, which notifyResult uses as the
		// source of every OMSEvent it sends.
		this.addOMSEventListener(controller);
		this.setMinimumSize(new Dimension(50, 50));
	}

	private void initComponents() throws GuiException {
	}

	private void initComponentsPostAuto() throws GuiException {

		popup = new ResultsPopUpMenu();
		popup.initialize(desk, this, this);

		jTableResults = new InstanceSetTable();
		// The preferred viewport size is copied from the table while it has no rows loaded yet.
		jTableResults.setPreferredScrollableViewportSize(jTableResults
				.getPreferredSize());
		jTableResults
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The panel listens to its own table, so selection changes reach valueChanged and clicks
		// reach mouseClicked.
		jTableResults.getSelectionModel().addListSelectionListener(this);
		jTableResults.addMouseListener(this);
		jScrollPaneOutTable = new JScrollPane(jTableResults);
		jScrollPaneOutTable.setBackground(Color.YELLOW);
		this.add(jScrollPaneOutTable, BorderLayout.CENTER);
	}

	public ListSelectionModel getSelectionModel() {
		return jTableResults.getSelectionModel();
	}

	public void refresh() {
		// Pushes the stored result set into the table; before setResultSet this passes null.
		jTableResults.refresh(rs);
	}

	public int[] getSelectedRows() {
		// The result goes into a local variable, so unlike the other selection readers this leaves
		// the selectedRowSet field unchanged.
		int[] selectedRowSet = jTableResults.getModelSelectedRows();
		return selectedRowSet;
	}

	public InstanceSet getResultSet() {
		return rs;
	}

	public Instance[] getSelectedResultInstances() {
		return jTableResults.getInstanceSelected();
	}

	public void setResultSet(InstanceSet rs) {
		this.rs = rs;
		// rs must not be null. The class is replaced by the result set's own class, so a panel
		// built for one class can show another.
		this.classvo = browser.getClass(rs.getClassname());
		refresh();
		// Caps the viewport's maximum size at the scroll pane's current size after the new rows
		// are loaded.
		jScrollPaneOutTable.getViewport().setMaximumSize(
				jScrollPaneOutTable.getSize());
	}

	public void notifyResult(int parentFormKey, int type, String sAction) {
		// Sends one event per selected model row, each carrying a single primary key. For example,
		// rows 2 and 5 selected give two events, and an empty selection sends nothing.
		selectedRowSet = jTableResults.getModelSelectedRows();

		for (int i = 0; i < selectedRowSet.length; i++) {
			OMSAction action = new OMSAction(type);
			action.putValue("ActionCommandKey", sAction);
			action.putValue("class", this.classvo);
			action.putValue("formKey", parentFormKey);
			action.putValue("oids", jTableResults.getPK(selectedRowSet[i]));
			try {
				desk.send(new OMSEvent(this.localeventsource, action));
			} catch (Exception e) {
				// A failed send is printed and the loop goes on to the next row.
				e.printStackTrace();
			}
		}

	}

	public void notifyResult(int type, String action) {
		int iParentKey = 0;
		// A null parent key is sent as 0.
		if (parentKey != null) {
			iParentKey = parentKey;
		}
		notifyResult(iParentKey, type, action);
	}

	public void notifyResult(int parentFormKey) {
		// Uses type 1 and "open" unless setDefaultAction has changed them.
		notifyResult(parentFormKey, defaultType, defaultAction);
	}

	public void setDefaultAction(int type, String s) {
		defaultType = type;
		defaultAction = s;
	}

	/**
	 * @return The oids of the instances in the selected rows
	 */
	public long[] getSelectedOids() {
		selectedRowSet = jTableResults.getModelSelectedRows();
		long[] ret = new long[selectedRowSet.length];
		for (int i = 0; i < selectedRowSet.length; i++) {
			// Each primary key's text must parse as a long; otherwise NumberFormatException leaves
			// this method.
			ret[i] = Long.parseLong(jTableResults.getPK(selectedRowSet[i])
					.toString());
		}
		return ret;
	}

	public void deleteRecord() {
		selectedRowSet = jTableResults.getModelSelectedRows();
		for (int i = 0; i < selectedRowSet.length; i++) {
			try {
				// Sends one message of type 2 per selected row, identifying the row by the text of
				// model column 0 rather than by getPK.
				desk.send(2,
						Messages.getString("CLJPanelResults.1"), new Object[] { //$NON-NLS-1$
								classvo,
								jTableResults.getModel()
										.getValueAt(selectedRowSet[i], 0)
										.toString() });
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

	public void actionPerformed(ActionEvent e) {
		logger.debug(e.toString());
		selectedRowSet = jTableResults.getModelSelectedRows();
		try {
			// The source must be an OMSMenuItem; any other source throws ClassCastException, which
			// is caught and printed below.
			String actionName = ((OMSMenuItem) e.getSource()).getOMSAction();
			Instance[] iset = getSelectedResultInstances();
			// "delete_bg" sends a single message holding every selected instance, instead of one
			// message per row.
			if (actionName.equals("delete_bg")) {
				desk.send(2, actionName, new Object[] {classvo, iset});
			} else {
			  if (actionName.equals("export")) {
			    boolean includeHeaders = true;
			    Object[][] values = jTableResults.getSelectedValues(includeHeaders);
			    // Export uses the selected cells, or the whole table when getSelectedValues
			    // returns null. Headers are included in both cases.
			    if (values == null) {
			      values = jTableResults.getValues(includeHeaders);
			    }
			    
			    OMSUIAction oAction = new OMSUIAction();
                oAction.putValue("ActionCommandKey", "export");
                oAction.putValue("args", values);
                desk.send(oAction);
			  } else {
    			// Any other command sends one UI action per selected row, with that row's column 0
    			// value as "oids".
    			for (int i = 0; i < selectedRowSet.length; i++) {
    				OMSUIAction oAction = new OMSUIAction();
    				oAction.putValue("ActionCommandKey", actionName);
    				oAction.putValue("class", this.classvo);
    				oAction.putValue("oids", jTableResults.getModel()
    						.getValueAt(selectedRowSet[i], 0));
    				desk.send(oAction);
    			}
			  }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		logger.debug(e);
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();

		// When the selection is cleared, selectedRow keeps the lowest index of the previous
		// selection.
		if (!lsm.isSelectionEmpty()) {
			selectedRow = lsm.getMinSelectionIndex();
		}
	}

	public void mouseClicked(MouseEvent e) {
		logger.debug(e.toString());
		// The click comes from the table or the scroll pane, so the point is converted to this
		// panel's coordinates, which the popup is shown against.
		Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(),
				this);
		if (e.getClickCount() == 2) {
			// A double-click goes through the parent-key overload, so the stored parentKey, or 0,
			// is sent along.
			notifyResult(defaultType, defaultAction);
		}
		// popupEnabled starts false, so right-clicks do nothing until setPopupEnabled(true) is
		// called.
		if (e.getButton() == MouseEvent.BUTTON3 && this.popupEnabled) {
			popup.show(this, pt.x, pt.y);
		}
	}

	public void openResult() {
		// Always sends type 1 "open", whatever the defaults are set to.
		notifyResult(1, "open");
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void addOMSEventListener(OMSEventListener listener) {
		// The event source is created on first registration and reused after that.
		if (localeventsource == null) {
			localeventsource = new com.braretro.oms.guiom.control.OMSEventSourceImpl();
		}
		localeventsource.addOMSEventListener(listener);
	}

	public void removeAllListeners() {
		if (localeventsource != null) {
			localeventsource.removeAllListeners();
		}
	}

	/**
	 * UnRegister the local UIController
	 */
	public void unregisterUIController() {
		// Depends on the constructor having created localeventsource through addOMSEventListener.
		localeventsource.removeOMSEventListener(controller);
	}

	/**
	 * Register the local UIController
	 */
	public void registerUIController() {
		localeventsource.addOMSEventListener(controller);
	}

	public Integer getParentKey() {
		return parentKey;
	}

	public void setParentKey(Integer parentKey) {
		this.parentKey = parentKey;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		try {
			// Only DataInstance values are applied. Each entry with the same id and class name in
			// the array from rs.getInstances() is replaced by the new instance.
			if ((evt.getNewValue() != null)
					&& (evt.getNewValue() instanceof DataInstance)) {
				Instance di = (Instance) evt.getNewValue();
				Instance[] dis = rs.getInstances();
				for (int i = 0; i < dis.length; i++) {
					if ((dis[i] != null) && (dis[i].getId() == di.getId())
							&& dis[i].getClassname().equals(di.getClassname())) {
						dis[i] = di;
					}
				}
			}
		} finally {
			// Runs even when the update above throws, so the table is always redrawn.
			jTableResults.refresh();
		}
	}

	public ResultsPopUpMenu getPopup() {
		return popup;
	}

	public void setPopup(ResultsPopUpMenu popup) {
		this.popup = popup;
	}

	public void addMouseListener(MouseListener ml) {
		// Listeners go to the scroll pane and the table, not to this panel, so clicks on rows and
		// on empty viewport space both reach them.
		jScrollPaneOutTable
		.addMouseListener(ml);
		jTableResults.addMouseListener(ml);
	}

	@Override
	public void setAccessMode(int accessMode) {
        // Only stores the mode; no other method here reads it.
        this.accessMode = accessMode;
	}
}
