/*
 * Builds Swing editing controls and table-cell components for the properties of a class or view.
 * It picks each control first by the property's type1 code and then by its SQL type, and it reads
 * or writes values back through those controls. The constructor takes the browser from the desktop
 * and creates one text popup, which the numeric and text fields share. A view property can be
 * redirected, by a recursive call, to the matching property of its original table before a control
 * is chosen. Table cells mostly reuse two static components. In design mode, labels open a
 * property's description when double-clicked, and link properties open their text in an external
 * browser through the desktop.
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.comp.ComponentMapper;
import com.braretro.oms.guiom.comp.JComboList;
import com.braretro.oms.guiom.comp.PictureButton;
import com.braretro.oms.guiom.comp.TextPopUpMenu;
import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.guiom.interfaces.ControlFactory;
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
import com.braretro.swing.DateTimeField;
import com.braretro.swing.JTextFieldX;
import com.braretro.swing.JTextPaneX;
import com.braretro.swing.TriStateCheckBox;
import com.braretro.swing.UIDataControl;
import com.braretro.util.ArgumentTokenizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class DefaultControlFactory implements ControlFactory {
	/**
	 * Read when the field is initialised, so the desktop must already exist: the constructor calls
	 * desk.getBrowser() and would throw if it were null.
	 */
	private CLDesktop desk = CLGuiomBase.getDesk();	
	private CLBrowser browser;

	private Logger logger = Logger.getLogger(ComponentMapper.class);   
	private TextPopUpMenu textPopup;
	private DummyActionMouseListener popuplistener;
	
	public final static Color MANDATORY_COLOR = Color.yellow;
	public final static Color HYPERLINK_COLOR = Color.blue;
	/**
	 * Text properties whose size is at most this many characters get a single-line JTextFieldX;
	 * larger ones get a JTextPaneX.
	 */
	public final static int TEXTFIELD_THRESHOLD_SIZE = 30;
	public final static int TEXTFIELD_WIDTH  = 300;
	public final static int TEXTFIELD_HEIGHT  = 25;
	public final static int TEXTAREA_WIDTH  = 300;
	public final static int TEXTAREA_HEIGHT  = 300;
	

	
	/**
	 * One DummyActionMouseListener is passed as both listener arguments of the popup's initialize
	 * call.
	 */
	public DefaultControlFactory() throws GuiException{
		browser = desk.getBrowser();	
		popuplistener = new DummyActionMouseListener(desk);
		textPopup = new TextPopUpMenu();
		textPopup.initialize(desk,popuplistener,popuplistener);
	}
	
	/**
	 * propId indexes the class's property array, so an out-of-range id throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public JLabel getLabel(ClassVO clsvo,int propId){
		return getLabel(clsvo, clsvo.getPropertyVOs()[propId]);
	}
	

	
	public JLabel getLabel(ClassVO clsvo, PropertyVO prop) {
		JLabel jlabel = new JLabel();
		jlabel.setName(prop.getName());
		jlabel.setText(prop.getLabel());
		jlabel.setToolTipText(prop.getComments());
		jlabel.setVerticalAlignment(JLabel.TOP);
		jlabel.setMaximumSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));
		// The listener is attached only in design mode; labels built in any other mode do not
		// react to clicks.
		if(desk.getMode() == Modes.DESIGN_MODE){
			// double-click on the label opens the property's description
			final String classname = clsvo.getName();
			final String propertyname = prop.getName();
			
			jlabel.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e){
					if(e.getClickCount() == 2){
						try {
							DefaultControlFactory.this.openDescription(classname,propertyname);
						} catch (QueryTreeException e1) {
							e1.printStackTrace();
						}
					}				
				}
				public void mousePressed(MouseEvent e){
					
				}
				public void mouseReleased(MouseEvent e){
					
				}
				
				public void mouseEntered(MouseEvent e){
					
				}
				
				public void mouseExited(MouseEvent e){
					
				}
			});
			
		}
		
		// Top alignment matches the TOP vertical alignment set above and the alignment fineTune
		// gives the fields.
		jlabel.setAlignmentY(0);
		return jlabel;
	}

	
	public void mouseClicked(MouseEvent e) {
		e.getClickCount();
	}
		
	

	/**
	 * Applies the property's generic attributes to a text control, then styles it as a hyperlink
	 * when the browser knows a relation for this class and property. The "enabled", "visible" and
	 * "nullable" values are cast to Boolean, so a value of any other type throws
	 * ClassCastException. A nullable value of false paints the background with MANDATORY_COLOR.
	 */
	private void fineTune(JTextComponent txtf,ClassVO c,PropertyVO p,Object value){
		txtf.setAlignmentY(0);
		GenAttr gas = p.getGenericAttr();
		// Returning here also skips the relation check below, so a property without generic
		// attributes is never styled as a link.
		if(gas == null) return ;
		Object[] keys = gas.keySet().toArray();
		for(int i=0;i<keys.length;i++){
			String key = (String)keys[i];
			if("read only".equals(key)){
				
			}else if("enabled".equals(key)){
				txtf.setEnabled(((Boolean)gas.get("enabled")).booleanValue());
				
			}else if("visible".equals(key)){
				txtf.setVisible(((Boolean)gas.get("visible")).booleanValue());
				
			}else if("nullable".equals(key)){
				if(!((Boolean)gas.get("nullable")).booleanValue())
				  txtf.setBackground(MANDATORY_COLOR);
				
			}else if("searchable".equals(key)){
				
			}
		}
		RelationVO rel;
		if((rel=browser.getRelation(c, p))!= null){
	    	txtf.setForeground(HYPERLINK_COLOR);
	    	txtf.setFont(underline(txtf.getFont()));
	    	// The LabelListener receives the relation's destination class name together with the
	    	// field.
	    	txtf.addMouseListener(new LabelListener(desk,browser.getRelation(c, p).getDestClassName(),txtf));	
			
		}
	}
	
	/**
	 * A negative propId, or any exception from the lookup or the build, yields an empty
	 * JTextFieldX, so this variant never returns null because of a failure. The value is read from
	 * the instance by the same index.
	 */
	public Component getComponent(ClassVO clsvo,Instance instance,int propId){
		if(propId < 0) return new JTextFieldX();
		try {
		    PropertyVO[] props = clsvo.getPropertyVOs();
		    PropertyVO prop = props[propId];
		    return getComponent(clsvo,prop,instance.getValue(propId));
		} catch (Exception e) {
			e.printStackTrace();
			return new JTextFieldX();
		}
	}

	public Component getComponent(ClassVO clsvo,PropertyVO prop,Object value){
		
        //clsvo一定是表还是视图？prop既可能是表的属性，也可能是视图的属性（clsvo)
        RelationVO rel = null;
		
		// The view property is redirected when it has no OMS metadata, or when its metadata has
		// type1 0 and an empty type2. For example, a view property with type1 1 and a LIST_NAME in
		// type2 keeps its own definition and builds its own combo.
		if(clsvo instanceof ViewVO){  //视图可以覆盖一些属性，如显示方式一级下拉框里的item
		   boolean bOverride = false;
		   if(prop.isHasOMSMetadata()){
		   	  //是不是不覆盖这个指定的属性
		   	  if((prop.getType1() == 0 || prop.getType1() == 0) && (prop.getType2() == null || prop.getType2().length() == 0))
				bOverride = true;
		   }else{
		   	  bOverride = true;
		   }
		   if(bOverride){
		   	  //视图的
		   	  ClassVO originalClassVO = browser.getClass(prop.getOriginalTable());
		   	  // The identity check stops the call from recursing into the same class. When the
		   	  // original class is missing or is this class, the code logs a warning and falls
		   	  // through to the view's own property.
		   	  if(originalClassVO != null && originalClassVO != clsvo){
		   	  	PropertyVO originalPropVO = originalClassVO.getPropertyVOByName(prop.getOriginalName());
		   	  	return getComponent(originalClassVO,originalPropVO,value);//Recursive Call
		   	  }else{
		   	  	logger.warn("Original class not found for property "+prop);
		   	  }
		   	  
		   }
		}			
		
		// type1 0 builds a plain control chosen by SQL type, 1 a combo list, 2 a link field and 3
		// a picture button; any other code returns null.
		switch(prop.getType1()){
			case 0:{
				switch(prop.getSqlType()){
					case Types.BIT: {
						TriStateCheckBox check = new TriStateCheckBox();
						check.setName(prop.getName());
						// A null value puts the box in its third state (-1). An Integer or Long
						// above 0 counts as checked. Any other value must be a Boolean.
						if(value instanceof Integer || value instanceof Long) check.setSelected(((Number)value).intValue() > 0);
						else if(value != null) check.setSelected(((Boolean)value).booleanValue());
						else check.setValue(-1);
                        return check;
					}
					case Types.SMALLINT:case Types.REAL:
					case Types.INTEGER:case Types.BIGINT:
					case Types.DOUBLE:case Types.DECIMAL:
					case Types.NUMERIC:case Types.FLOAT:{
						// Every numeric SQL type shares one fixed-size single-line field that
						// holds the value's toString text.
						JTextComponent txtf = new JTextFieldX();
						((JTextFieldX)txtf).popup = textPopup;
						if(value != null){
							txtf.setText(value.toString());
							txtf.scrollRectToVisible(txtf.getBounds());
						}
						
						txtf.setMaximumSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));
						txtf.setPreferredSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));
						// fineTune runs after sizing, so the colours, font and enabled state it
						// sets are what the caller receives.
						this.fineTune(txtf,clsvo,prop,value);
						txtf.setName(prop.getName());
						
						return txtf;
					}	
					case java.sql.Types.DATE:case java.sql.Types.TIME:case java.sql.Types.TIMESTAMP:
					{
	                    DateTimeField dtfl = new DateTimeField();
	                    // The value is cast to java.util.Date, which java.sql.Date, Time and
	                    // Timestamp extend; any other type throws ClassCastException. Only the
	                    // int-index getComponent catches that exception.
	                    if(value != null)
	                    dtfl.setDate((Date)value);	 
	                    
	                    this.fineTune(dtfl,clsvo,prop,value);
	                    dtfl.setName(prop.getName());
	                    dtfl.setMaximumSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));
						return dtfl;
					}
					default:{
						JTextComponent txtf;
						// The minimum width allows 10 pixels per character, so a size-20 property
						// gets a 200-pixel single-line field. A size-40 property gets a pane with
						// a minimum width of 400.
						if(prop.getSize() <= DefaultControlFactory.TEXTFIELD_THRESHOLD_SIZE){
							txtf = new JTextFieldX();
							((JTextFieldX)txtf).popup = textPopup;
							((JTextFieldX)txtf).setMaxLength(prop.getSize());
							txtf.setMinimumSize(new Dimension(prop.getSize()*10,TEXTFIELD_HEIGHT));
							txtf.setMaximumSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));

						}else{
							txtf = new JTextPaneX();
							((JTextPaneX)txtf).popup = textPopup;
							((JTextPaneX)txtf).setMaxLength(prop.getSize());
							txtf.setMinimumSize(new Dimension(prop.getSize()*10,TEXTAREA_HEIGHT));
							txtf.setMaximumSize(new Dimension(TEXTAREA_WIDTH,TEXTAREA_HEIGHT));
						}
						if(value != null) txtf.setText(value.toString());
				
						this.fineTune(txtf,clsvo,prop,value);
						txtf.setName(prop.getName());
						
						return txtf;
						
					}
				}	
			}
		
			// type2 holds an argument string. LIST_NAME names the list, and LEVEL defaults to 1
			// when it is missing, empty or not a number.
			case 1:{ //JComboList
				try{
					logger.debug("List Type:"+prop.getType2());
					String listName  = ArgumentTokenizer.getArg(prop.getType2(),"LIST_NAME");
				    String slevel = ArgumentTokenizer.getArg(prop.getType2(),"LEVEL");
				    int level = 1;
				    try{
				    	if(slevel!=null && slevel.length() >0)
				    		level = Integer.parseInt(slevel);
				    }catch(Exception e2){
				    	
				    }
					ListVO l = browser.getListByName(listName);
					// The shared PropertyVO is changed to type1 0 before the recursive call. This
					// call and every later one therefore build a plain control without looking the
					// list up again.
					if(l == null){
						logger.error("List Not Found: " + prop.getType2());
						prop.setType1(0);
						return getComponent(clsvo,prop,value);
					}
					JComboList jcb = new JComboList(l);
					jcb.setLevel(level);
					// Only levels 1, 101, 201 and so on keep their items. Level 2 or 102 starts
					// with an empty combo.
					if(level % 100 != 1){
						//子列表内容依赖于父列表的选中项
						jcb.removeAllItems();
					}
					jcb.setName(prop.getName());
					jcb.setMinimumSize(new Dimension(1,1));
					jcb.setPreferredSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));
					jcb.setMaximumSize(new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT));
					jcb.setValue(value);
					return jcb;
		
				}catch(Exception e2){
					e2.printStackTrace();				
				}
				// Reached only after an exception, which leaves an empty text field in place of
				// the combo.
				return new JTextFieldX();
			}
		
			// The value is cast to String, and any click on the field passes it to followLink.
			case 2:{
				JTextFieldX jtxtf = new JTextFieldX();
				int linkType = prop.getSqlType();
				
				jtxtf.setName(prop.getName());
				jtxtf.setText((String)value);	
				jtxtf.setForeground(Color.BLUE);
				jtxtf.setFont(underline(jtxtf.getFont()));
				
				jtxtf.addMouseListener(new MouseAdapter(){
					@Override
					public void mouseClicked(MouseEvent e){
						DefaultControlFactory.this.followLink(e);	
					}
				});
								
		    	return jtxtf;
			}
			
			case 3:{
				 try {
					PictureButton picbutton = new PictureButton(value);
					picbutton.setName(prop.getName());
				 	return picbutton;
				} catch (GuiException e) {
					e.printStackTrace();
					// If PictureButton rejects the value, the caller receives null.
					return null;
				}
			}
			default:
				return null;
		}			
	}
	
	/**
	 * Queries three levels: the class by name, that class's property by name, then the property's
	 * description in the desktop's language. Only an exactly-one match sends an "open" request for
	 * the description record, using the oms_descriptions class of the first data model. Zero or
	 * several matches do nothing.
	 */
	private void openDescription(String classname,String propertyName) throws QueryTreeException{
		QueryTree qt = new QueryTree();
		qt.setRoot(0, "oms_sch_class");
		qt.addFilter(0, "name", Operator.EQUAL,classname);
		qt.addBranch(1,0,"oms_sch_class.id-->oms_sch_property.class_id");
		qt.addFilter(1,"name",Operator.EQUAL,propertyName);
		qt.addBranch(2,1,"oms_sch_property.description_id-->oms_descriptions.description_id");
		qt.addFilter(2, "lang", Operator.EQUAL,desk.getLang());
		
		try {
			qt.prepareStatements();
			InstanceSet propset = qt.getInstanceSet(2);
			if(propset.getInstanceCount() == 1){
				ClassVO cvo = browser.getApp().getDataModelVOs()[0].getClassVO("oms_descriptions");
				// The "id" column must come back as an Integer, and it is sent to the desktop as a
				// string.
				int descId = ((Integer)propset.getInstance(0).getValue("id")).intValue();
				try{
					desk.send(1,"open",new Object[]{cvo,String.valueOf(descId)});
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		} catch (QueryTreeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The URL is the text of the clicked text component or label. Any other source sends a null
	 * URL to the desktop's "webbrowser" request with the "external" argument.
	 */
	void followLink(MouseEvent e){
	    String url;
	    if(e.getSource() instanceof JTextComponent){
	    	url = ((JTextComponent)e.getSource()).getText();
	    }else if(e.getSource() instanceof JLabel){
	    	url =  ((JLabel)e.getSource()).getText();
	    }else{
	    	url = null;
	    }
	    
		try{
			desk.send(1,"webbrowser",new Object[]{"external",url});
		}catch(Exception e2){
			e2.printStackTrace();
		}
	}

	
	/**
	 * 使得字体显示为下划线并加粗
	 */
	private static Font underline(Font f) {
		Map map = f.getAttributes();
		map.put(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON);
		f = f.deriveFont(map);
		// The underline from the attribute map is kept when bold is derived, so the result is both
		// underlined and bold.
		f = f.deriveFont(Font.BOLD);
		return f;
	}

	
	/**
	 * These are static, so every factory instance shares them. Each call overwrites their content,
	 * and a returned component reflects only the most recent call.
	 */
	public static DefaultTableCellRenderer static_txtf = null;
	public static JComboList static_jcb = null;

	/**
	 * A negative column, or a null class or instance, returns the blank shared renderer. An
	 * exception during lookup returns static_txtf as it currently stands.
	 */
	public Component getTableCellComponent(ClassVO cvo, Instance inst, int col) {
		if(col < 0 || cvo == null || inst == null){
			if(static_txtf == null)
			  static_txtf = new DefaultTableCellRenderer();
			return static_txtf;
		}else{
			try {
				PropertyVO[] props = cvo.getPropertyVOs();
				PropertyVO prop = props[col];
				return getTableCellComponent(cvo,prop,inst.getValue(col));
				
				
			} catch (Exception e) {
				e.printStackTrace();
				return static_txtf;
			}
		}
	}
	
	/**
	 * Unlike getComponent, this method redirects a view property only when it has no OMS metadata,
	 * its original table name is non-empty and differs from the view, and that table is found.
	 */
	public Component getTableCellComponent(ClassVO clsvo,PropertyVO prop,Object value){
		if(static_txtf == null)
		  static_txtf = new DefaultTableCellRenderer();
		if(static_jcb == null)
		  static_jcb = new JComboList();	
		
        //clsvo一定是表还是视图？prop既可能是表的属性，也可能是视图的属性（clsvo)
        RelationVO rel = null;
		
		// A view property without metadata uses the original table's definition, unless its
		// original table name is empty or that table is not found.
		if((clsvo instanceof ViewVO) && (prop.isHasOMSMetadata() == false)){
	         //如果该属性指定了原始的表，使用原始表的定义
			 String oriclassname = prop.getOriginalTable();
			 if(oriclassname.length() != 0 && !oriclassname.equals(clsvo.getName())){
				ClassVO originalClassVO = browser.getClass(oriclassname);
				if(originalClassVO != null){
				PropertyVO originalPropVO = originalClassVO.getPropertyVOByName(prop.getOriginalName());
				return getTableCellComponent(originalClassVO,originalPropVO,value);				 
				}
			 }
			 
		}
		
		switch(prop.getType1()){
		
			 case 0:{
				 switch(prop.getSqlType()){
					// Each call builds a new check box. A null value, or one that is not a
					// Boolean, Integer or Long, leaves it unchecked; a Long is compared through
					// intValue().
					case Types.BIT: {
						JCheckBox check = new JCheckBox();
						check.setName(prop.getName());
						if(value != null) {
							if(value instanceof Boolean){
								check.setSelected(((Boolean)value).booleanValue());
							}else if(value instanceof Integer){
								check.setSelected(((Integer)value).intValue() > 0);
							}else if(value instanceof Long){
								check.setSelected(((Long)value).intValue() > 0);								
							}							
						}
						return check;
					
					}
					// Every other SQL type reuses the shared renderer, which is cleared for null
					// so no earlier row's text shows.
					default:{		
				        if(value != null) 
					       static_txtf.setText(value.toString());							
				        else static_txtf.setText(null);
						return static_txtf;
					}
				 }
				
			 }
			 case 1:{
					 // Both shared components are reset first, so any early return below shows
					 // blank rather than the previous cell's value.
					 static_txtf.setText(null);
					 static_jcb.setValue(null);
					 try{
					    
					    String listName  = ArgumentTokenizer.getArg(prop.getType2(),"LIST_NAME");
					    String slevel = ArgumentTokenizer.getArg(prop.getType2(),"LEVEL");
					    int level = 1;
					    try{
					    	if(slevel!=null && slevel.length() >0)
					    		level = Integer.parseInt(slevel);
					    }catch(Exception e2){
					    	
					    }
	
						// For example, level 2 renders as a blank cell, while level 1 or 101 shows
						// the combo.
						if(level % 100 != 1){
							//这个属性对应的是一个子列表，内容依赖于父列表的选中项
						    static_txtf.setText(null);
							return static_txtf;
						}						
					    
					    ListVO l = browser.getListByName(listName);
					    if(l == null){
					    	logger.error("List Not Found: " + prop.getType2());
					    	  static_txtf.setText(null);
							  return static_txtf;
					    }
					    // The shared combo is reloaded with this property's list and level on each
					    // call before its value is set.
					    static_jcb.setListVO(l);
					    static_jcb.setLevel(level);
					    static_jcb.setValue(value);		
					    
						return static_jcb;
			
					}catch(Exception e2){
						  static_txtf.setText(null);
						  return static_txtf;				
					}
			 }
			 case 2:{
			 	// The shared renderer is replaced here, so the click listener goes onto a new
			 	// instance. Later default-type cells reuse this new renderer.
			 	static_txtf = new DefaultTableCellRenderer();
				if(value != null) 	static_txtf.setText(value.toString());
						
				static_txtf.addMouseListener(new MouseAdapter(){
						@Override
						public void mouseClicked(MouseEvent e){
							DefaultControlFactory.this.followLink(e);	
						}
				});
						
				return static_txtf;
					
			 }		
			 default:
				return null;
		}
	}

	
	/**
	 * UIDataControl is checked first, so a component that is also a text component returns
	 * getValue rather than its raw text. A JCheckBox returns a Boolean, and any unmatched type
	 * returns null.
	 */
	public Object getComponentValue(Component component){
		if (component instanceof UIDataControl)
		 return ((UIDataControl)component).getValue();
		else if(component instanceof JTextComponent)
		 return ((JTextComponent)component).getText();
		else if(component instanceof JCheckBox)
		 return Boolean.valueOf(((JCheckBox)component).isSelected());
		else if (component instanceof PictureButton)
		 return ((PictureButton)component).getValue();		
		else
		 return null;
		
	}
	
	/**
	 * The UIDataControl cast is tried first. Any other component throws ClassCastException, which
	 * leads to the type-based fallback. Labels and text components receive ""+value, so 5 shows
	 * "5" and null shows "null". A JCheckBox needs a Boolean; a null value fails to unbox and ends
	 * in the outer catch.
	 */
	public void setComponentValue(Component component,Object value){
		try{
			try{
				((UIDataControl)component).setValue(value);
			}catch(Exception e){
				e.printStackTrace();
				if(component instanceof JLabel)
				 ((JLabel)component).setText(""+value);
				else if (component instanceof JTextComponent)
				 ((JTextComponent)component).setText(""+value);
				else if (component instanceof JCheckBox)
				 ((JCheckBox)component).setSelected((Boolean)value);
				else if (component instanceof PictureButton)
				 ((PictureButton)component).setValue(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
