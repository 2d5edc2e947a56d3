/*
 * Builds Swing components for editing and displaying properties of metadata classes. The
 * constructor loads mapping records from "oms_gui_comp_map" into a map keyed by
 * "type1,type2,sqltype". getComponent looks up a mapping with progressively looser keys,
 * instantiates the named class by reflection, then applies text styling, UIComponent
 * initialisation, the shared popup menu and the dimension string. For view classes, properties are
 * redirected to the matching property of their original table. Table cells mostly reuse static
 * renderer instances shared by every factory, and getComponentValue and setComponentValue read and
 * write values by component type.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.control.DummyActionMouseListener;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.interfaces.ComponentFactory;
import com.braretro.oms.guiom.interfaces.Modes;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.GenAttr;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.ViewVO;
import com.braretro.oms.sql.Operator;
import com.braretro.swing.JTextFieldX;
import com.braretro.swing.LinkHelper;
import com.braretro.swing.UIComponent;
import com.braretro.util.ArgumentTokenizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class ComponentFactoryBase implements ComponentFactory{

	private CLDesktop desk;
	private CLBrowser browser;
	private Logger logger;
	private TextPopUpMenu textPopup;
	private DummyActionMouseListener popuplistener;
	/**
	 * Maps a "type,type2,sqltype" key to its mapping record, filled once by loadComponentMap and
	 * only read afterwards.
	 */
	private HashMap<String,Instance> compMapByTypeString;

	public final static Color MANDATORY_COLOR = Color.yellow;
	public final static Color HYPERLINK_COLOR = Color.blue;
	public final static int TEXTFIELD_WIDTH = 300;
	public final static int TEXTFIELD_HEIGHT = 25;
	private static final String DELIM = ",";

	public ComponentFactoryBase() throws GuiException{


		try {
			desk = CLGuiomBase.getDesk();
			this.logger = Logger.getLogger(ComponentMapper.class);
			this.browser = desk.getBrowser();

			// Must run after browser is assigned because it queries the browser; any failure here
			// is rethrown below as a GuiException.
			loadComponentMap();

			popuplistener=new DummyActionMouseListener(desk);
			this.textPopup=new TextPopUpMenu();
			textPopup.initialize(desk, popuplistener, popuplistener);
		} catch (Exception e) {
			GuiException ge=new GuiException();
			ge.initCause(e);
			throw ge;
		} 

	}


	/**
	 * Every comma-separated value of each column is combined, so type "0,1", type2 "" and sqltype
	 * "4,12" give keys "0,,4", "0,,12", "1,,4" and "1,,12"; an empty column splits to one empty
	 * string, and a later record with the same key replaces the earlier one.
	 */
	private void loadComponentMap() throws RemoteException, SQLException {
		compMapByTypeString = new HashMap<String,Instance>();

		InstanceSet componentMappings=this.browser.getInstances("oms_gui_comp_map");
		for(Instance componentMapping: componentMappings.getInstances()){
			String types=(String)componentMapping.getValue("type");
			for(String type:types.split(DELIM)){
				String types2=(String)componentMapping.getValue("type2");
				for(String type2:types2.split(DELIM)){
					String sqltypes=(String)componentMapping.getValue("sqltype");
					for(String sqltype:sqltypes.split(DELIM)){
						String key=type+DELIM+type2+DELIM+sqltype;
						compMapByTypeString.put(key, componentMapping);
						this.logger.debug("Component mapping: "+key+" --> "+componentMapping.getValue(1)+"("+componentMapping.getId()+")");
					}
				}
			}
		}
	}

	public JLabel getLabel(ClassVO clsvo,int propId){
		// propId indexes the class's property array, so an out-of-range id throws
		// ArrayIndexOutOfBoundsException.
		return getLabel(clsvo,clsvo.getPropertyVOs()[propId]);
	}

	public JLabel getLabel(final ClassVO clsvo,final PropertyVO prop){
		JLabel jlabel=new JLabel();

		jlabel.setName(prop.getName());
		jlabel.setText(prop.getLabel());
		jlabel.setToolTipText(prop.getComments());
		jlabel.setVerticalAlignment(SwingConstants.TOP);
		jlabel.setMaximumSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));

		// in mode 1 a double click on the label opens the property description
		if(desk.getMode() == Modes.DESIGN_MODE){
			final String classname=clsvo.getName();
			final String propertyname=prop.getName();
			jlabel.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e){
					if(e.getClickCount() == 2){
						try {
							openDescription(classname,propertyname);
						} catch (QueryTreeException e1) {
							e1.printStackTrace();
						}
					}
				}
				public void mousePressed(MouseEvent e){}
				public void mouseReleased(MouseEvent e){}
				public void mouseEntered(MouseEvent e){}
				public void mouseExited(MouseEvent e){}
			});
		}

		jlabel.setAlignmentY(JComponent.TOP_ALIGNMENT);
		return jlabel;
	}

	public void mouseClicked(MouseEvent e){
		e.getClickCount();
	}

	/**
	 * Any exception, such as a bad index, is printed and replaced by a plain JTextFieldX.
	 */
	public Component getComponent(ClassVO clsvo,Instance instance,int propId){
		try {
			PropertyVO[] props= clsvo.getPropertyVOs();
			PropertyVO prop=props[propId];
			return getComponent(clsvo,prop,instance.getValue(propId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JTextFieldX();
	}

	public Component getComponent(ClassVO clsvo,PropertyVO prop,Object value){
		RelationVO rel=null;
		if(clsvo instanceof ViewVO){
			boolean bOverride=false;
			// A view property is redirected when it has no OMS metadata, or has metadata with
			// type1 0 and an empty or null type2.
			if(prop.isHasOMSMetadata()){
				if((prop.getType1() == 0 || prop.getType1() == 0)
						&& (prop.getType2() == null || prop.getType2().length() ==0)
				)
					bOverride=true;
			} else {
				bOverride=true;
			}

			if(bOverride){
				ClassVO originalClassVO=this.browser.getClass(prop.getOriginalTable());
				// If the original class is missing or is this very object, only a warning is
				// logged and the view's own property is looked up below.
				if(originalClassVO != null && originalClassVO != clsvo){
					PropertyVO originalPropVO=originalClassVO.getPropertyVOByName(prop.getOriginalName());
					return getComponent(originalClassVO,originalPropVO,value);
				} else {
					this.logger.warn("Original class not found for property "+ prop);
				}
			}
		}

		String key="",key2="",key3="";

		// Lookup falls back in three steps; type1 1, type2 "X", sqltype 12 tries "1,X,12", then
		// "1,,12", then "1,,", and a null type2 becomes the text "null" in the first key.
		key=prop.getType1()+DELIM+prop.getType2()+ DELIM+prop.getSqlType();
		Instance recCompMap=compMapByTypeString.get(key);
		if(recCompMap == null){
			key2=prop.getType1()+DELIM+ DELIM+prop.getSqlType();
			recCompMap=compMapByTypeString.get(key2);

			if(recCompMap == null){
				key3=prop.getType1()+DELIM+ DELIM;
				recCompMap=compMapByTypeString.get(key3);
			}
		}

		if(recCompMap != null){
			try {
				return buildComponent(recCompMap, clsvo, prop, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// key2 and key3 were both filled because each earlier lookup failed before this branch
			// is reached.
			this.logger.error("Component not found for neither of these keys:\n"+key +"\n"+key2 +"\n"+key3+"\n" );
		}

		return new JTextFieldX();
	}

	private Component buildComponent(Instance recCompMap,ClassVO clsvo,PropertyVO prop,Object value) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		// The class named in comp_class needs a public no-argument constructor for newInstance.
		Class compClass=Class.forName((String)recCompMap.getValue("comp_class"));
		String dimensions=(String)recCompMap.getValue("comp_dimensions");
		String altCondition=(String)recCompMap.getValue("alt_condition");

		Component comp=(Component)compClass.newInstance();
		comp.setName(prop.getName());

		if(comp instanceof JTextComponent ){
			fineTune((JTextComponent)comp,clsvo,prop,value);
		}

		if(comp instanceof UIComponent){
			((UIComponent) comp).init(clsvo, prop, value);
			try {
				// getField throws NoSuchFieldException rather than returning null when there is no
				// public popup field; that case is printed and the component is still returned.
				Field popupfield=comp.getClass().getField("popup");
				if(popupfield != null)
					popupfield.set(comp, this.textPopup);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A null comp_dimensions makes split throw, which getComponent catches and answers with a
		// plain JTextFieldX.
		setDimensions(comp,dimensions);
		return comp;
	}

	/**
	 * Reads "minW,minH[,prefW,prefH[,maxW,maxH]]"; "100,20,300,25" sets minimum 100x20 and
	 * preferred 300x25 with no maximum, the maximum is set only for exactly six values, and a pair
	 * that fails to parse is skipped silently.
	 */
	public void setDimensions(Component c, String dimensions) {
		String[] dimvals=dimensions.split(DELIM);

		if(dimvals.length >= 2){
			try{
				Dimension minDim=new Dimension(Integer.parseInt(dimvals[0]),Integer.parseInt(dimvals[1]));
				c.setMinimumSize(minDim);
			} catch (Throwable e){}
		}

		if(dimvals.length >= 4){
			try{
				Dimension prefDim=new Dimension(Integer.parseInt(dimvals[2]),Integer.parseInt(dimvals[3]));
				c.setPreferredSize(prefDim);
			} catch (Throwable e){}
		}

		if(dimvals.length == 6){
			try{
				Dimension maxDim=new Dimension(Integer.parseInt(dimvals[4]),Integer.parseInt(dimvals[5]));
				c.setMaximumSize(maxDim);
			} catch (Throwable e){}
		}
	}



	/**
	 * Applies the property's generic attributes; "read only" and "searchable" change nothing, and
	 * a non-Boolean value for the other keys throws ClassCastException, which getComponent
	 * catches.
	 */
	private void fineTune(JTextComponent txtf,ClassVO c,PropertyVO p,Object value) {
		txtf.setAlignmentY(JComponent.TOP_ALIGNMENT);
		GenAttr gas=p.getGenericAttr();

		if(gas == null){
			return;
		}

		RelationVO rel;
		Object[] keys=gas.keySet().toArray();
		for(int i=0;i<keys.length;i++){
			String key=(String)keys[i];

			if("read only".equals(key)){
			}
			else if("enabled".equals(key)){
				txtf.setEnabled((Boolean)gas.get("enabled"));
			}
			else if("visible".equals(key)){
				txtf.setVisible((Boolean)gas.get("visible"));
			}
			else if("nullable".equals(key)){
				if(!((Boolean)gas.get("nullable")))
					txtf.setBackground(MANDATORY_COLOR);
			}
			else if("searchable".equals(key)){
			}
		}

		// A property with a relation is styled as a link, and clicking it goes through
		// LabelListener with the relation's destination class name.
		if((rel=this.browser.getRelation(c, p)) != null){
			txtf.setForeground(HYPERLINK_COLOR);
			txtf.setFont(LinkHelper.underline(txtf.getFont()));
			txtf.addMouseListener(new LabelListener(desk, this.browser.getRelation(c,p).getDestClassName(), txtf));
		}
	}

	/**
	 * Follows class by name, then its property by name, then the description in the desk's
	 * language; the desk is asked to open it only when exactly one description matches, so zero or
	 * several matches do nothing.
	 */
	private void openDescription(String classname, String propertyName) throws QueryTreeException {
		//Search for description id
		QueryTree qt=new QueryTree();
		qt.setRoot(0,"oms_sch_class");
		qt.addFilter(0,"name", Operator.EQUAL, classname);
		qt.addBranch(1, 0, "oms_sch_class.id-->oms_sch_property.class_id");
		qt.addFilter(1, "name",Operator.EQUAL,propertyName);
		qt.addBranch(2, 1, "oms_sch_property.description_id-->oms_descriptions.description_id");
		qt.addFilter(2, "lang",Operator.EQUAL,this.desk.getLang());

		try {
			qt.prepareStatements();
			InstanceSet propset=qt.getInstanceSet(2);
			if(propset.getInstanceCount() == 1){
				// The description class is taken from the first data model of the application.
				ClassVO cvo=this.browser.getApp().getDataModelVOs()[0].getClassVO("oms_descriptions");
				int descId=(Integer)propset.getInstance(0).getValue("id");
				try {
					this.desk.send(1,"open",new Object[]{cvo			,String.valueOf(descId)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (QueryTreeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by every factory instance; each call mutates and returns the same renderer, so a
	 * returned cell is valid only until the next call.
	 */
	public static DefaultTableCellRenderer static_txtf;
	public static JComboList static_jcb;
	public Component getTableCellComponent(ClassVO cvo,Instance inst,int col) {
		
		// A negative column or missing class or instance returns the shared renderer with whatever
		// text it last held.
		if(col < 0 || cvo == null || inst== null ){
			if(static_txtf == null){
				static_txtf=new DefaultTableCellRenderer();
			}
			return this.static_txtf;
		}
		
		try {
			PropertyVO[] props= cvo.getPropertyVOs();
			PropertyVO prop=props[col];
			return getTableCellComponent(cvo,prop,inst.getValue(col));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.static_txtf;
	}
	
	public Component getTableCellComponent(ClassVO clsvo,
			PropertyVO prop, Object value) {
		
		if(static_txtf == null){
			static_txtf=new DefaultTableCellRenderer();
		}
		
		if(static_jcb == null){
			static_jcb=new JComboList();
		}
		
		RelationVO rel=null;
		
		if(clsvo instanceof ViewVO){
			
			if(!prop.isHasOMSMetadata()){
				String oriclassname=prop.getOriginalTable();
				// Unlike getComponent, this redirects only properties without metadata, and
				// compares the original table by name rather than by object.
				if(oriclassname.length() != 0 && !oriclassname.equals(clsvo.getName())){
					ClassVO originalClassVO=this.browser.getClass(oriclassname);
					PropertyVO originalPropVO=originalClassVO.getPropertyVOByName(prop.getOriginalName());
					return getTableCellComponent(originalClassVO,originalPropVO,value);
				}
			}
		}
		
		switch(prop.getType1()){
		case 1:
			static_txtf.setText(null);
			static_jcb.setValue(null);
			
			try {
				String listName=ArgumentTokenizer.getArg(prop.getType2(), "LIST_NAME");
				String slevel=ArgumentTokenizer.getArg(prop.getType2(), "LEVEL");
				int level=1;
				try{
					if(slevel != null && slevel.length() > 0)
						level=Integer.parseInt(slevel);
				} catch(Exception e2){}
				// A missing or unparsable LEVEL counts as 1; LEVEL 101 gives 101 % 100 = 1 and a
				// combo at level 101, while LEVEL 2 gives a blank renderer.
				if(level%100 !=1){
					static_txtf.setText(null);
					return static_txtf;
				} else {
					ListVO l=this.browser.getListByName(listName);
					if(l==null){
						logger.error("List Not Found: "+prop.getType2());
						static_txtf.setText(null);
						return static_txtf;
						
					}
					
					static_jcb.setListVO(l);
					static_jcb.setLevel(level);
					static_jcb.setValue(value);
					
					return static_jcb;
				}
			} catch (Exception e2) {
				static_txtf.setText(null);
				return static_txtf;
			}
			
		case 0:
			switch(prop.getSqlType()){
			// A new checkbox is made for each BIT cell; Integer or Long values above 0 select it,
			// and other value types leave it cleared.
			case Types.BIT:
				JCheckBox check=new JCheckBox();
				check.setName(prop.getName());
				if(value != null)
					if(value instanceof Boolean)
						check.setSelected((Boolean)value);
					else if(value instanceof Integer)
						check.setSelected(((Integer)value) > 0);
					else if(value instanceof Long)
						check.setSelected(((Long)value).intValue()>0);
				return check;
			default:
				static_txtf.setText(value != null ? value.toString() : null);
				return static_txtf;
			}
		case 2:
			
			// Replaces the shared static renderer, so later calls on every path use this new
			// instance carrying the link mouse listener.
			static_txtf=new DefaultTableCellRenderer();
			
			if(value != null)
				static_txtf.setText(value.toString());
			static_txtf.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					LinkHelper.followLink(e);
				}
			});

			return static_txtf;
		}
		
		// Any type1 other than 0, 1 or 2 yields no component.
		return null;
		
	}


	/**
	 * UIComponent is checked first, so a UIComponent that is also a text component reports its own
	 * value; a checkbox yields a Boolean and unknown components yield null.
	 */
	public Object getComponentValue(Component thisInput) {
		if(thisInput instanceof UIComponent)
			return ((UIComponent)thisInput).getValue();
		else if(thisInput instanceof JTextComponent)
			return ((JTextComponent)thisInput).getText();
		else if(thisInput instanceof JCheckBox)
			return ((JCheckBox)thisInput).isSelected();
		else if(thisInput instanceof PictureButton)
			return ((PictureButton)thisInput).getValue();
		return null;
	}

	public void setComponentValue(Component thisInput, Object newValue) {
		try {
			// Non-UIComponent inputs fail this cast; the ClassCastException is printed and the
			// value is then set by component type below.
			try{
				((UIComponent)thisInput).setValue(newValue);
			} catch(Exception e){
				e.printStackTrace();
				// A null newValue shows as the text "null" in labels and text components, while
				// for a checkbox its unboxing throws, which the outer catch prints.
				if(thisInput instanceof JLabel)
					((JLabel)thisInput).setText(newValue+"");
				else if(thisInput instanceof JTextComponent)
					((JTextComponent)thisInput).setText(newValue+"");
				else if(thisInput instanceof JCheckBox)
					((JCheckBox)thisInput).setSelected((Boolean)newValue);
				else if(thisInput instanceof PictureButton)
					((PictureButton)thisInput).setValue(newValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
