/*
 * Forwards the building of labels, editors and table cell components for class properties, and the
 * reading and writing of their values, to one ControlFactory. That factory is held in a static
 * field shared by all instances. The first successful constructor call loads the factory class
 * named by the GUIOM/DefaultControlFactory configuration item, using reflection. The
 * three-argument getComponentValue also converts the raw value to Long or Integer for numeric SQL
 * types.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.control.MouseListenerBase;
import com.braretro.oms.guiom.interfaces.ControlFactory;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.Component;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

public class ComponentMapper extends MouseListenerBase {

    private static ControlFactory controlFactory;
    public ComponentMapper() {
		try {
            // Only the first mapper that succeeds creates the factory; later ones reuse the static
            // instance. If loading fails, the error is printed and the client's own factory is
            // used instead; if that fails too, construction throws.
            if(controlFactory == null) {
                // Appending "" turns a missing config value into the text "null"; without the
                // config item the client's own factory is used.
                String controlFactoryClassname=CLGuiom.getStaticBrowser().getConfigItemValue("GUIOM","DefaultControlFactory")+"";
                if (controlFactoryClassname.equals("null") || controlFactoryClassname.length() == 0)
                    controlFactoryClassname = "com.braretro.oms.guiom.control.DefaultControlFactory";
        		Logger.getLogger("ComponentMapper").info("DefaultControlFactory Class:"+controlFactoryClassname);
                // The named class needs a public no-argument constructor and must implement
                // ControlFactory; otherwise newInstance or the cast throws and the catch block
                // below takes over.
                Class c = Class.forName(controlFactoryClassname);
                controlFactory = (ControlFactory)c.newInstance();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	if (controlFactory == null) {
        	    try {
        	        controlFactory = (ControlFactory)Class.forName("com.braretro.oms.guiom.control.DefaultControlFactory").newInstance();
        	    } catch (Exception e2) {
        	        throw new IllegalStateException("No ControlFactory could be created", e2);
        	    }
        	}
        }
	}
    public JLabel getLabel(ClassVO clsvo, PropertyVO prop) {
        return controlFactory.getLabel(clsvo,prop);
    }
    public JLabel getLabel(ClassVO clsvo, int propId) {
        return controlFactory.getLabel(clsvo,propId);
    }
    public Component getComponent(ClassVO clsvo, Instance instance, int propId) {
        return controlFactory.getComponent(clsvo,instance,propId);
    }
    public Component getComponent(ClassVO clsvo, PropertyVO propvo,Object value) {
        return controlFactory.getComponent(clsvo,propvo,value);
    }
    public Component getTableCellComponent(ClassVO cvo, Instance inst, int col) {
        return controlFactory.getTableCellComponent(cvo,inst,col);
    }
   
    /**
     * Reading and writing values goes through the same factory that built the component, so the
     * factory decides how each component type maps to a value.
     */
    public Object getComponentValue(Component component){
        return controlFactory.getComponentValue(component);
    }
    public void setComponentValue(Component component,Object value){
        controlFactory.setComponentValue(component,value);
    }
    
    /**
     * This function gets the UI value and transforms it to the given type.
     *
     * @param type1 property type; only type 0 is converted
     * @param sqltype java.sql.Types.BIGINT or java.sql.Types.INTEGER are converted
     */
    public Object getComponentValue(Component thisInput, int type1, int sqltype) {

        Object newValue = getComponentValue(thisInput);

        // Only type1 0 is converted, and only for BIGINT or INTEGER; in every other case the raw
        // component value is returned unchanged.
        switch (type1) {
                //----------------------------------------
            case 0:
                switch (sqltype) {
                    case java.sql.Types.BIGINT:
                        try {
                        	// Concatenation turns a null value into the text "null", which fails
                        	// to parse and gives null. For example, "42" becomes Long 42, while
                        	// "4.2" or " 42" give null, and an empty string gives null through the
                        	// else branch.
                        	String number=newValue+"";
                            if (number != null && number.length() > 0) {
                                newValue = new Long(Long.parseLong(number));
                            } else {
                                newValue = null;
                            }
                         } catch (Exception e) {
                            newValue = null;
                        }

                        break;
                    case java.sql.Types.INTEGER:
                        try {
                        	// The same parsing as above, but with int range: "3000000000"
                        	// overflows, so parseInt throws and the result is null, whereas the
                        	// BIGINT branch would keep it.
                        	String number=newValue+"";
                            if (number != null && number.length() > 0) {
                                newValue = new Integer(Integer.parseInt(number));
                            } else {
                                newValue = null;
                            }
                         } catch (Exception e) {
                            newValue = null;
                        }

                        break;

                }
                break;

        }
        return newValue;
    }

}
