/*
 * Builds a Swing form for one record (an Instance) of the class described by a ClassVO: each
 * property gets a label and an input component from ComponentMapper, and visible ones are laid out
 * in a GridBagLayout with GRID_COLS label/input pairs per row. Edits flow back through focus loss,
 * key release, input-method text changes and combo selection into refreshInstance, which reads the
 * component value and hands it to setValue, which stores it, marks the record dirty and fires an
 * "instance" property change. setInstance goes the other way and pushes instance values into the
 * components. Combo lists of list-type properties are grouped by list name and level in listMap,
 * so that selecting an element at one level loads child lists into the next level's combos. The
 * labels and inputs maps, keyed by property name, are filled by initComponentsPostAuto and must
 * exist before any refresh method runs.
 */
package com.braretro.oms.guiom.panel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.actions.data.SetClassDescriptionAction;
import com.braretro.oms.guiom.actions.data.SetPropertyDescriptionAction;
import com.braretro.oms.guiom.actions.ui.AddPropertyAction;
import com.braretro.oms.guiom.actions.ui.OpenInstanceAction;
import com.braretro.oms.guiom.comp.ComponentMapper;
import com.braretro.oms.guiom.comp.JComboList;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.interfaces.Modes;
import com.braretro.oms.guiom.rbac.Access;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.ViewVO;
import com.braretro.swing.UIComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Graphic editor for an Instance. Based on ClassVO provide a view/editor for an Instance
 */
public class CLJPanelInstanceEditor extends JPanel implements InputMethodListener, FocusListener, ItemListener, Access, KeyListener {

	/**
	 * Number of label/input pairs per grid row; the grid has twice as many columns, one for labels
	 * and one for inputs.
	 */
	public static final int GRID_COLS = 2;
	private static final boolean HIDE_LINK_FIELDS = true;
	Logger logger;

	/**
	 * Creates labels and input components for properties and converts values to and from them; the
	 * default constructor makes its own, the other constructors use the desk's.
	 */
	private ComponentMapper compMapper = null;
	private CLBrowser            browser       = null;
	private ClassVO              clsVO         = null;
	private Instance             instance      = null;
	/**
	 * Lazily computed by getVisibleProperties; setClsVO resets it to null so the next build
	 * filters the new class.
	 */
	private PropertyVO[]         visibleProperties = null;
	private HashMap<String, JLabel>     labels        = null;
	/**
	 * Keyed by property name, because setPropertyComponent renames every component after its
	 * property; LinkedHashMap keeps the properties' insertion order.
	 */
	private LinkedHashMap<String, Component>   inputs        = null;
	/**
	 * Key is ListKey.toString(), i.e. "listName.level"; the value holds every combo of a list-type
	 * property at that level.
	 */
	private HashMap<String, JComboList[]>       listMap       = null;
	
	
	private SetClassDescriptionAction actionDescription;
	private AddPropertyAction addPropertyAction;
	
	/**
	 * Fires the "instance" events raised by setValue and setInstance.
	 */
	private PropertyChangeSupport pcs = null;
	
	/**
	 * toolbar containing class editing
	 */
	JToolBar jt;
	
	/**
	 * panel containing the toolbar
	 */
	JPanel panelToolbar;
	/**
	 * panel containing the heading
	 */
	JPanel panelHead;
	/**
	 * Central panel containing the property labels and inputs
	 */
	JPanel panel;
	/**
	 * Bottom panel containing status or information
	 */
	JPanel panelFoot;
	JLabel heading;
	JLabel footer;
	private boolean dirty;
	
	/**
	 * Evaluated at field initialization, before any constructor body runs, so the two-argument
	 * constructor can take its component mapper from it.
	 */
	private CLDesktop desk = CLGuiom.getDesk();
	
	private GridBagLayout layoutManager;
	/**
	 * Kept in a field so that rebuilding through setClsVO does not register a second frame
	 * listener.
	 */
	private MouseAdapter frameMouseListener = null;
	/**
	 * Class constructor
	 */
	public CLJPanelInstanceEditor() {
		// With this constructor clsVO and instance stay null, so initComponentsPostAuto builds
		// only the empty surrounding panels and logs a warning.
		setName("CLJPanelSimpleInstanceEditor");
		// initialize everything
		browser = CLGuiomBase.getStaticBrowser();
		compMapper = new ComponentMapper();
		logger = Logger.getLogger(getClass());
		
		initComponents();
		initComponentsPostAuto();
	}
	
	public CLJPanelInstanceEditor(ClassVO clsvo) {
		// The form starts on a fresh DataInstance built from the class.
		this(clsvo,new DataInstance(clsvo));
	}
	
	public CLJPanelInstanceEditor(ClassVO clsvo, Instance di) {
		setName("CLJPanelSimpleInstanceEditor");
		// initialize everything
		browser = CLGuiomBase.getStaticBrowser();
		compMapper = desk.getComponentMapper();
		logger = Logger.getLogger(getClass());
		
		// clsVO and instance must be assigned before initComponentsPostAuto, which reads each
		// property's value from the instance.
		initComponents();
		this.clsVO = clsvo;
		this.instance = di;
		initComponentsPostAuto();
		
	}
	
	public CLJPanelInstanceEditor(DataInstance di) {
		// Looks up the class by the instance's class name and builds the form on an empty
		// DataInstance; setInstance then swaps in the given record and pushes its values into the
		// components.
		this(CLGuiomBase.getStaticBrowser().getClass(di.getClassname()));
		setInstance(di); 
	}
	
	private void initComponents() {

		// The null check lets this run again without dropping listeners already registered on pcs.
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
	}
	
	
	/**
	 * Replaces the input registered under the new component's name with that component, in the
	 * same parent and location; the name must already be a key in inputs because the old component
	 * is looked up by it.
	 */
	public void changeComponent(JComponent component) {
		// replace component
		String name = component.getName();
		Component oldcomp = inputs.get(name);
		Container parent = oldcomp.getParent();
		oldcomp.getParent().add(component);
		component.setLocation(oldcomp.getLocation());
		if (parent == null) {
			RuntimeException re = new RuntimeException("Parent component not found for component "+component.getName());
			throw re;
		}
		parent.remove(oldcomp);
		// Attaches this panel's listeners and registers the component in inputs, and in listMap
		// when it is a list combo.
		setPropertyComponent(component, component.getName());
		inputs.remove(oldcomp);
		inputs.put(component.getName(),component);
	}
	
	/**
	 * Returns true if property is visible
	 * @param p
	 * @return
	 */
	private boolean isVisibleProperty(PropertyVO p) {
		// Visibility 0 is decided automatically: the property is shown unless it is the class's
		// first property or the browser finds a relation for it; 1 always shows, 2 always hides,
		// and any other value hides because b starts false.
		boolean b = false;
		switch (p.getVisibility()) {
		case 0:
			boolean bIsFK = browser.getRelation(clsVO,p) != null;
			// For a view the first-property test uses the original table, so a view column mapped
			// to the original table's first column is hidden.
			if (clsVO instanceof ViewVO) {
				// for views, compare against the primary key of the original table
				ClassVO origClass  = browser.getClass(p.getOriginalTable());
				PropertyVO origProp = origClass.getPropertyVOByName(p.getOriginalName());
				b = origProp != origClass.getPropertyVOs()[0] &&
				!bIsFK;
			} else {
				b = p != clsVO.getPropertyVOs()[0] &&
				!bIsFK;
			}
			break;
		case 1:
			b = true;
			break;
		case 2:
			b = false;
			break;
		}
		
		return b;
	}
	
	/**
	 * Filters the class's properties with isVisibleProperty, keeping declaration order, and caches
	 * the result until setClsVO clears it.
	 */
	private PropertyVO[] getVisibleProperties() {
		if (visibleProperties == null) {
			PropertyVO[] props = clsVO.getPropertyVOs();
			Vector<PropertyVO> v = new Vector<PropertyVO>(props.length);
			for(int i=0; i<props.length; i++) {
				PropertyVO p = props[i];
				if (isVisibleProperty(p)) {
					boolean relationFlag = browser.getRelation(clsVO,p) != null;
					v.add(p);
				}
			}
			visibleProperties = new PropertyVO[v.size()];
			v.copyInto(visibleProperties);
			
		}
		return visibleProperties;
	}
	
	/**
	 * Builds the whole panel; it is called from the constructors and again from setClsVO.
	 */
	private void initComponentsPostAuto() {
		panelToolbar = new JPanel();
		panelToolbar.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelHead = new JPanel();
		panelHead.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelFoot = new JPanel();
		panelFoot.setLayout(new FlowLayout(FlowLayout.LEFT));
		heading = new JLabel();
		footer = new JLabel();
		panelHead.add(heading);
		panelFoot.add(footer);
		panel = new JPanel();
		setLayout(new BorderLayout());
		if (clsVO != null) {
			labels = new HashMap<String, JLabel>();
			inputs = new LinkedHashMap<String, Component>();
			listMap = new HashMap<String, JComboList[]>();
			
			// number of rows:
			// visible properties, GRID_COLS per row, plus one extra row
			int numberOfRows = ((getVisibleProperties().length - 1) / GRID_COLS + 1) + 1;
			int numberOfCols = GRID_COLS * 2;
			double[] rowWeights = new double[numberOfRows];
			double[] columnWeights = new double[numberOfCols];
			for(int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
				// all rows share the vertical space
				rowWeights[rowIndex] = 1;
			}
			for(int colIndex = 0; colIndex < numberOfCols; colIndex++) {
				// all cols must grow across the whole panel
				columnWeights[colIndex] = 1;
			}
			layoutManager = new GridBagLayout();
			// GridBagLayout treats these arrays as minimum weights, so every row and column gets a
			// share of extra space.
			layoutManager.rowWeights = rowWeights;
			layoutManager.columnWeights = columnWeights;
			panel.setLayout(layoutManager);
			logger.debug("Layout set to: " + numberOfRows + "x" + numberOfCols);
			
			int row = 0;
			int col = 0;
			
			// One constraints object is mutated and reused for every label and input, so gridx and
			// gridy must be set before each add.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.anchor = GridBagConstraints.FIRST_LINE_START;
			constraints.weighty = .5;
			// create labels and inputs
			for(int i=0; i<clsVO.getPropertyVOs().length; i++) {
				final PropertyVO p = clsVO.getPropertyVOs()[i];
				logger.debug("Creating component for property:" + p.getName());
				// get label for property
				JLabel label = compMapper.getLabel(clsVO,p);
				
				label.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						labelClick(e);	
					}
				});
				
				if (isVisibleProperty(p)) {
					
					logger.debug("Property mapped to (row "+row+",col "+col+")");
					constraints.gridy = row;
					// The label takes the current column and the input the next one, whose gridx
					// stays in constraints until the box is added below. With GRID_COLS 2 the
					// first property fills columns 0 and 1 and the second fills 2 and 3; col then
					// reaches 4, wraps to 0 and row advances.
					constraints.gridx = col++;
					panel.add(label,constraints);
					constraints.gridx = col++;
					if (col>=numberOfCols) {
						col %= numberOfCols;
						row++;
					}
				}
				// refreshInstance looks labels up by property name, so the mapper's label name is
				// expected to be the property name.
				labels.put(label.getName(),label);
				ClassVO compClass = clsVO;
				PropertyVO compProp = p;
				// For a view property without OMS metadata, the component is chosen from the
				// original table's property; if that lookup throws, the view's own property is
				// used.
				if (clsVO instanceof ViewVO){
					if (!p.isHasOMSMetadata()) {
						try
						{
							compClass = browser.getClass(p.getOriginalTable());
							compProp  = compClass.getPropertyVOByName(p.getOriginalName());
						}
						catch (Exception e) {
							e.printStackTrace();
							compClass = clsVO;
							compProp = p;
						}
						
					}
				}
				
				// instance must be non-null here; the value is read by property name.
				Component c = compMapper.getComponent(compClass,compProp,instance.getValue(p.getName()));
				setPropertyComponent(c, p.getName());
				 // wrap the control for property in a scroll pane
				try {
					// Each input sits in a scroll pane inside a horizontal box, inside a vertical
					// box whose glue keeps the input at the top of its cell.
					JScrollPane paneScrollPane = new JScrollPane();
					paneScrollPane.setViewportView(c);
					
					Box box2 = new Box(BoxLayout.Y_AXIS);
					Box box = new Box(BoxLayout.X_AXIS);
					
					
					box.add(paneScrollPane);
					box2.add(box);
					box2.add(Box.createVerticalGlue());
					
					if (isVisibleProperty(p)) {
						panel.add(box2,constraints);
					}
				} catch (ClassCastException cce) {
					cce.printStackTrace();
				}
			}
		} else {
			logger.warn("clsVO is null");
		}
		if (frameMouseListener == null) {
			frameMouseListener = new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					frameMouseClicked(evt);
				}
			};
			this.addMouseListener(frameMouseListener);
		}
		
		// The actions exist only when the panel is built in design mode; frameMouseClicked uses
		// actionDescription only under the same check.
		if (CLGuiomBase.getDesk().getMode() == Modes.DESIGN_MODE) {
			
			// create a toolbar
			actionDescription = new SetClassDescriptionAction(this,clsVO);
			addPropertyAction = new AddPropertyAction(clsVO);
			jt = new JToolBar();
			jt.add(actionDescription);
			jt.add(addPropertyAction);
			jt.setMinimumSize(new Dimension(50,50));
			
			panelToolbar.add(jt);
		}
		
		// create layout components in borderlayout
		
		JScrollPane scroll = new JScrollPane();
		
		// Heading above the grid, footer below and struts at the sides, all inside one scroll
		// pane; the toolbar stays outside it, above.
		JPanel instanceView = new JPanel();
		instanceView.setLayout(new BorderLayout());
		instanceView.add(panelHead,BorderLayout.NORTH);
		instanceView.add(Box.createHorizontalStrut(20),BorderLayout.EAST);
		instanceView.add(panel,BorderLayout.CENTER);
		instanceView.add(Box.createHorizontalStrut(20),BorderLayout.WEST);
		instanceView.add(panelFoot,BorderLayout.SOUTH);
		scroll.setViewportView(instanceView);
		add(panelToolbar,BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		setMaximumSize(Toolkit.getDefaultToolkit().getScreenSize());
	}
	
	/**
	 * Every input is named after its property and reports edits to this panel. A JComboList also
	 * gets listEvent for cascading lists and, when its property's getType1() is 1, is appended to
	 * listMap; a second combo of the same list and level grows that array from length 1 to 2
	 * through Arrays.copyOf.
	 */
	public void setPropertyComponent(Component c, String propertyName) {
		PropertyVO compProp = clsVO.getPropertyVOByName(propertyName);
		c.setName(propertyName);
		c.addInputMethodListener(this);
		c.addFocusListener(this);
		c.addKeyListener(this);
		if (c instanceof JComboList) {
			((JComboList)c).addItemListener(this);
		}
		inputs.put(c.getName(),c);
		if (c instanceof JComboList) {
			JComboList jcl = (JComboList) c;
			jcl.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					listEvent(e);	
				}
			});
			if (compProp.getType1() == 1) {
				String lkey = new ListKey(jcl.getListVO().getName(), jcl.getLevel()).toString();
				JComboList[] jcls = listMap.get(lkey);
				if (jcls == null) {
					jcls = new JComboList[] {jcl};
				} else {
					JComboList[] grown = Arrays.copyOf(jcls,jcls.length+1);
					grown[jcls.length] = jcl;
					jcls = grown;
				}
				listMap.put(lkey, jcls);
			}
		}
	}
	
	/**
	 * Returns the instance as last stored; getRefreshedInstance first pulls every component value
	 * into it.
	 */
	public Instance getInstance() {
		return this.instance;
	}
	
	public Instance getRefreshedInstance() {
		refreshInstance();
		return instance;
	}
	
	/**
	 * Stores a value into the instance and marks it as modified
	 * @param i
	 * @param newValue
	 */
	public void setValue(int i, Object newValue) {
		// An empty string counts as null. The value is stored only when exactly one side is null,
		// or both differ in equals and in toString; for example Integer 5 against String "5" is
		// treated as unchanged and returns.
		Object oldValue = instance.getValue(i);
		
		if (newValue instanceof String) {
			if (((String)newValue).length() == 0) {
				newValue = null;
			}
		}
		if (newValue == oldValue) {
			return;
		}
		if (newValue == null || oldValue == null) {
				// fall through
			} else if (!newValue.equals(oldValue)) {
				if (!newValue.toString().equals(oldValue.toString())) {
				} else {
					return;
				}
		} else {
			return;
		}
		instance.setValue(i, newValue);
		instance.setDirty(true);
		// The event carries the property name as its old value and the instance as its new value.
		pcs.firePropertyChange("instance",instance.getName(i),instance);
		// Index 0 is the first property, the one isVisibleProperty treats as the key; clearing it
		// marks the form as a new record.
		if (i == 0) {
			if (newValue == null) {
				// deleted id field
				heading.setText("New Record");
			}
		}
		setDirty(true);
	}
	
	public boolean getDirty() {
		return this.dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// The flag is always stored, but the footer is left unchanged while the instance id is 0.
		if (getInstance().getId() == 0) {
			return;
		}
		if (dirty) {
			footer.setText("Record has been modified in memory (Unsaved changes).");
			footer.setForeground(Color.RED);
		} else {
			footer.setText("Record loaded.");
			footer.setForeground(Color.BLUE);
		}
	}
	
	private void refreshInstance() {
		// Each property goes through refreshInstance(int) and so through setValue, which ignores
		// unchanged values.
		instance.setType(clsVO.getType());
		for(int i=0; i<clsVO.getPropertyVOs().length; i++) {
			refreshInstance(i);
		}
		
	}
	
	/**
	 * Sets a bean property according to the given component
	 * @param component
	 */
	void refreshInstance(Component component) {
		// The component's name is its property name, as set by setPropertyComponent.
		String propname = component.getName();
		PropertyVO p = clsVO.getPropertyVOByName(propname);
		refreshInstance(p);
	}
	
	/**
	 * Sets a bean property according to the given property
	 * @param p
	 */
	public void refreshInstance(PropertyVO p) {
		// Matches by property id; the index runs over getPropertyNames(), whose length is taken to
		// equal that of getPropertyVOs().
		for(int i=0; i<clsVO.getPropertyNames().length; i++) {
			if (p.getId() == clsVO.getPropertyVOs()[i].getId()) {
				refreshInstance(i);
			}
		}
	}
	
	/**
	 * Retrieves data from the field index i and puts into the model
	 * @param i
	 */
	public void refreshInstance(int i) {
		Object newValue = null;
		PropertyVO p = clsVO.getPropertyVOs()[i];
		
		// need to get comp by prop name
		JLabel thisLabel = labels.get(p.getName());
		JComponent thisInput = (JComponent)inputs.get(p.getName());
		// A missing label or input is only logged, and the value is still read.
		if (thisLabel == null || thisInput == null)
			logger.warn("cannot grep label/input control");
		
		// The property's type values tell the mapper how to convert the component's content.
		newValue = compMapper.getComponentValue(thisInput,p.getType1(),p.getSqlType());
		setValue(i,newValue);
	}
	
	public void refreshComponents() {
		// Each instance value is matched to its input by the property name at the same index;
		// properties without an input are skipped, and a ClassCastException is printed and the
		// loop continues.
		if (instance != null && instance.getValues() != null) {
			for(int i=0; i<instance.getValues().length; i++) {
				try {
					Component control = getInputComponents().get(instance.getPropertyNames()[i]);
					Object value = instance.getValue(i);
					// Null values are set too, so no component keeps what it showed for the last record.
					if (control != null) {
						compMapper.setComponentValue(control,value);
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		} else {
			return;
		}
	}
	
	public void setInstance(Instance instance) {
		// A null record is replaced by an empty DataInstance, so the panel always holds an
		// instance.
		if (instance == null) {
			instance = new DataInstance();
		}
		// instance modified in the UI that has not reached the database
		if (this.instance != null && this.instance != instance && this.instance.isDirty() == true) {
			// Listeners get the unsaved old record and its replacement before the switch happens.
			pcs.firePropertyChange("instance",this.instance,instance);
		}
		
		this.instance = instance;
		heading.setText("Record #"+instance.getId());
		heading.setForeground(Color.BLUE);
		refreshComponents();
		// Clearing dirty after refreshComponents leaves the record clean even if filling a combo
		// raises item events that reach setValue.
		setDirty(false);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		// Listeners receive the events fired by setValue and setInstance.
		pcs.addPropertyChangeListener(pcl);
	}
	
	public ClassVO getClsVO() {
		return clsVO;
	}
	
	public void setClsVO(ClassVO clsVO) {
		// Clears the visibility cache and rebuilds the panel for the new class.
		this.clsVO = clsVO;
		visibleProperties = null;
		if (addPropertyAction!=null) {
			addPropertyAction.setClassVO(clsVO);
		}
		initComponentsPostAuto();
	}
	
	public LinkedHashMap<String, Component> getInputComponents() {
		return inputs;
	}
	
	public void setInputs(HashMap inputs) {
		// Copies into a new LinkedHashMap, so order follows the given map's iteration order.
		this.inputs = new LinkedHashMap<String, Component>(inputs);
	}
	
	public HashMap getLabels() {
		return this.labels;
	}
	
	protected void setLabels(HashMap labels) {
		this.labels = labels;
	}
	
	/**
	 * Handles list events
	 * @param e
	 */
	protected void listEvent(ItemEvent e) {
		// Drives cascading lists: the children of a combo are the combos registered under the same
		// list name at the next level.
		Object src = e.getSource();
		Object item = e.getItem();
		int state = e.getStateChange();
		JComboList jcl = null;
		logger.debug(e);
		if (!(src instanceof JComboBox)) {
			logger.error("Unknown/Unsupported class of event source, expected JComboBox, but found "+src);
			return;
		} else {
			try {
				jcl = (JComboList)src;
			} catch (ClassCastException cce) {
				cce.printStackTrace();
			}
		}
		if (!(item instanceof ListElmVO)) {
			logger.error("Unknown/Unsupported class of list element, expected ListElmVO, found: "+item);
			return;
		} else {
			ListElmVO listElmVO = null;
			try {
				listElmVO = (ListElmVO)item;
			} catch (ClassCastException cce) {
				cce.printStackTrace();
				return;
			}
			
			// check if there is any child list for the injected item
			// go through the children hashmap
			ListKey lk = new ListKey(jcl.getListVO().getName(),jcl.getLevel()+1);
			JComboList[] children = listMap.get(lk.toString());
			if (children == null || children.length == 0) {
				return;
			} else if (state == ItemEvent.DESELECTED) {
				// deselected list
				for(int i=0; i<children.length; i++) {
					children[i].removeAllItems();
				}
				return;
			} else if (state == ItemEvent.SELECTED){
				// A child list id of 0 means the element has no child list, so the children stay
				// as they are.
				if (listElmVO.getChildListId() != 0) {
					// load the child list
					ListVO childListVO = browser.getListByParent(listElmVO);
					for(int i=0; i<children.length; i++) {
						children[i].setListVO(childListVO);
					}
				} else {
					return;
				}
			}
		}
	}
	
	/**
	 * In design mode a right click opens a popup with the class description action at the click
	 * point, converted to this panel's coordinates; exceptions are printed.
	 */
	private void frameMouseClicked(MouseEvent e) {
		try {
			// Check for right click
			// Pop up menu with commands
			if (SwingUtilities.isRightMouseButton(e)) {
				if (CLGuiomBase.getDesk().getMode() == Modes.DESIGN_MODE) {
					JPopupMenu popup = new JPopupMenu();
					JMenuItem jmi = new JMenuItem();
					jmi.setAction(actionDescription);
					popup.add(jmi);
					
					Point pt = SwingUtilities.convertPoint(e.getComponent(),e.getPoint(),this);
					popup.show(this,pt.x,pt.y);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * In design mode a right click on a label offers to set the property's description and to open
	 * the "oms_sch_property" record whose id is the property id; the label name must be the
	 * property name.
	 */
	void labelClick(MouseEvent e) {
		try {
			// Check for right click
			// Pop up menu with commands
			if (SwingUtilities.isRightMouseButton(e)) {
				if (CLGuiomBase.getDesk().getMode() == Modes.DESIGN_MODE) {
					JPopupMenu popup = new JPopupMenu();
					JMenuItem jmi = new JMenuItem();
					PropertyVO pvo = clsVO.getPropertyVOByName(((JLabel)e.getSource()).getName());
					Action a = new SetPropertyDescriptionAction(this,pvo);
					jmi.setAction(a);
					popup.add(jmi);
					
					jmi = new JMenuItem();
					a = new OpenInstanceAction("oms_sch_property",
								""+pvo.getId(),"Open property "+pvo.getLabel());
					jmi.setAction(a);
					popup.add(jmi);
					
					
					Point pt = SwingUtilities.convertPoint(e.getComponent(),e.getPoint(),this);
					popup.show(this,pt.x,pt.y);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only toString() is used, as the listMap key.
	 */
	final class ListKey {
		String listName;
		int level;
		ListKey(String ln, int lvl) {
			listName = ln;
			level = lvl;
		}
		public boolean equals(ListKey other) {
			if (other.listName == listName && other.level == level) {
				return true;
			} else {
				return false;
			}
		}
		public String toString() {
			return listName+"."+level;
		}
	}

	/**
	 * Stores the value of the input that currently has focus, which focusLost would otherwise
	 * store only once focus leaves it.
	 */
	public void refreshFocused() {
		for(int i=0; i<getInstance().getPropertyCount(); i++) {
			Component c = getInputComponents().get(getInstance().getPropertyNames()[i]);
			if (c != null) {
				if (c.hasFocus()) {
					refreshInstance(c);
				}
			}
		}
	}
	
	/**
	 * Looks up an input by property name.
	 */
	public Component getComponent(String componentName) {
		return inputs.get(componentName);
	}

	public void focusGained(FocusEvent e) {
		
	}

	/**
	 * Leaving an input stores its value; gaining focus does nothing.
	 */
	public void focusLost(FocusEvent e) {
		Component source = e.getComponent();
		if (source instanceof Component) {
			refreshInstance(source);
		}
		
	}

	/**
	 * Input-method text changes are stored as they happen.
	 */
	public void inputMethodTextChanged(InputMethodEvent event) {
		Object source = event.getSource();
		if (source instanceof Component) {
			refreshInstance((Component)source);
		}
		
	}

	public void caretPositionChanged(InputMethodEvent event) {
		
	}

	/**
	 * Only SELECTED is handled, so a selection change stores the value once and not again for the
	 * deselected item.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object source = e.getSource();
			if (source instanceof Component) {
				refreshInstance((Component)source);
			}
		}
	}
	public GridBagLayout getLayoutManager() {
		return layoutManager;
	}
	
	public void setLayoutManager(GridBagLayout layoutManager) {
		this.layoutManager = layoutManager;
	}

	private int accessMode;

	public int getAccessMode() {
		return accessMode;
	}

	/**
	 * The mode is stored and forwarded to each input that is a UIComponent; other inputs are left
	 * as they are. inputs must already be built.
	 */
	public void setAccessMode(int mode) {
		accessMode = mode;
		HashMap<String, Component> m = getInputComponents();
		for(String key: m.keySet()) {
			Component comp = m.get(key);
			if (comp instanceof UIComponent) {
				((UIComponent)comp).setAccessMode(mode);
			}
		}
	}

	public void keyTyped(KeyEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		
	}

	/**
	 * Each key release stores the text typed so far; setValue drops values that did not change.
	 */
	public void keyReleased(KeyEvent e) {
		Component source = e.getComponent();
		if (source instanceof Component) {
			refreshInstance(source);
		}
	}
	
}
