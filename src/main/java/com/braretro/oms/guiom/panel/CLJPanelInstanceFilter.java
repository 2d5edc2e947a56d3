/*
 * Turns the instance editor into a filter form by putting an operator combo from the "operators"
 * list in front of each input for properties whose type1 is 0. Date inputs also get a hidden
 * second date field that appears only for one operator value. The combos and second date fields
 * are kept in controlMap under a prefix plus the property name, and getOperator and getSecondDate
 * read them back by property name.
 */
package com.braretro.oms.guiom.panel;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.comp.JComboList;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.swing.DateTimeField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JComponent;

public class CLJPanelInstanceFilter extends CLJPanelInstanceEditor {

	public static final String OPERATOR_CTRL_PREFFIX = "_operator_";
	public static final String SECOND_DATE_CTRL_PREFFIX = "_secdate_";
	
	HashMap<String,Component> controlMap = new HashMap<String,Component>(); 
	
	public CLJPanelInstanceFilter() {
		super();
		// Runs after the editor's constructor so that its input components already exist.
		addFiltOperator();
	}

	public CLJPanelInstanceFilter(ClassVO clsvo) {
		super(clsvo);
		addFiltOperator();
	}

	public CLJPanelInstanceFilter(DataInstance di) {
		super(di);
		addFiltOperator();
	}

	private void addFiltOperator() {
		HashMap<String, Component> inputs = getInputComponents();
		// Every operator combo is built from this one list.
		ListVO operators = CLGuiomBase.getStaticBrowser().getListByName("operators");
		PropertyVO[] props = getClsVO().getPropertyVOs();
		for (int i = 0; i < props.length; i++) {
			PropertyVO prop = props[i];
			
			if (prop.getType1()==0) {				
				Component c = inputs.get(prop.getName());
				if (c != null) {
					JComboList ddl = new JComboList(operators);
					ddl.setName(OPERATOR_CTRL_PREFFIX+prop.getName());
					ddl.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							updateUIx(e);
						}
					});

					ddl.setMinimumSize(new Dimension(100,25));
					ddl.setPreferredSize(new Dimension(100,25));
					ddl.setMaximumSize(new Dimension(100,25));

					// The input must sit three levels below a Box. The Box is emptied and refilled
					// as operator, input container and optional second date. If the layout
					// differs, no operator is added and getOperator returns 1.
					if (c.getParent().getParent().getParent() instanceof Box) {
						Box b = (Box) c.getParent().getParent().getParent();
						JComponent p = (JComponent) c.getParent().getParent();

						b.removeAll();
						b.add(ddl);
						b.add(p);
						ddl.setAlignmentY(0);
						p.setAlignmentY(0);
						((JComponent)c).setAlignmentY(0);
						b.setAlignmentY(0);
						if (c instanceof DateTimeField) {
							DateTimeField secondDateControl = new DateTimeField();
							secondDateControl.setName(SECOND_DATE_CTRL_PREFFIX+prop.getName());
							secondDateControl.setPreferredSize(c.getPreferredSize());
							secondDateControl.setMaximumSize(c.getMaximumSize());
							secondDateControl.setMinimumSize(c.getMinimumSize());
							// The second date field starts hidden until updateUIx shows it.
							controlMap.put(secondDateControl.getName(), secondDateControl);
							b.add(secondDateControl);
							secondDateControl.setVisible(false);
						}
						
						//Add to table
						controlMap.put(ddl.getName(), ddl);																			
					}

				}
			}
		}

	}

	protected void updateUIx(ItemEvent e) {
		// Deselect events are ignored, so each operator change is handled once.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object source = e.getSource();
			if (source instanceof JComboList) {
				JComboList ddl = (JComboList)source;
				String propname = ddl.getName().replaceFirst(OPERATOR_CTRL_PREFFIX, "");
				DateTimeField secondDateControl = (DateTimeField)controlMap.get(SECOND_DATE_CTRL_PREFFIX+propname);
				if (secondDateControl != null) {
					String value = ddl.getValue()+"";
					// operator code that needs a second date
					String value2 = "12";
					// The field is shown only when the value's text is "12". A null value becomes
					// "null" and hides it. revalidate lays the Box out again.
					secondDateControl.setVisible(value.equals(value2));
					this.revalidate();
				}
			}
		}
		
	}
	
	/**
	 * Returns 1 when there is no combo, when the value is not a String, or when it does not parse;
	 * for example "abc" gives 1.
	 */
	public int getOperator(String propertyName) {
		Component c =  controlMap.get(OPERATOR_CTRL_PREFFIX+propertyName);
		if (c != null) {
			if (c instanceof JComboList) {
				JComboList ddl = (JComboList)c;
				if (ddl.getValue() != null
						&& ddl.getValue() instanceof String) {
					String sval = (String) ddl.getValue();
					try {
						return Integer.parseInt(sval);
					} catch (Exception e) {
						return 1;
					}
				}
			}
		}
		return 1;
	}
	
	public Date getSecondDate(String propertyName) {
		Component c =  controlMap.get(SECOND_DATE_CTRL_PREFFIX+propertyName);
		if (c != null) {
			if (c instanceof DateTimeField) {
				DateTimeField dtf = (DateTimeField)c;
				return dtf.getDate();
			}
		}
		// null when the property has no second date field, that is, when it has no date input.
		return null;
	}
	

	
}
