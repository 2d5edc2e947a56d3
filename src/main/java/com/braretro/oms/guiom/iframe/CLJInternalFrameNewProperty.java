/*
 * Form for defining a new property of a class. The constructor that takes only a PropertyVO builds
 * a form for the oms_sch_property class, copies the property's values into it, and points the save
 * button at save(). save() copies the form back into the PropertyVO, adds it to the class given by
 * class_id and saves the whole model.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Represents define property dialog box.
 */

public class CLJInternalFrameNewProperty extends CLJInternalFrameNewInstance {
    
    private PropertyVO pvo;
    
    /**
     * With this constructor the save button keeps the inherited SaveAction. This save() runs only
     * when it is called directly, as from the closing prompt.
     */
    public CLJInternalFrameNewProperty(Object[] params, PropertyVO property) {
        super(params);
        this.pvo = property;
    }
    
    public CLJInternalFrameNewProperty(PropertyVO property) {
        // Passing a class name here takes the String path in init.
        super(new Object[]{"oms_sch_property"});
        this.pvo = property;
        DataInstance di = new DataInstance(desk.getBrowser().getClass("oms_sch_property"));
        pvo.copyToInstance(di);
        setValues(di);
        this.pvo = property;
        // Save stores the property through the model (save below: saveAppVO alters the table),
        // not as a bare oms_sch_property row
        saveButton.setAction(new AbstractAction(saveButton.getText(), saveButton.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
    }

    public void save() {
        logger.debug("-->");
        
		try {
            Instance di = this.getInstance();
	        pvo.updateFromInstance(di);
	        // class_id must hold a Long. Any exception from here on, including from saveAppVO,
	        // ends in the warning dialog.
	        long classId = ((Long) di.getValue("class_id")).longValue();
	        ClassVO cvo = browser.getApp().getDataModelVOs()[0].getClassVOById(classId);
	        cvo.addPropertyVO(pvo);
	        // saveAppVO saves the properties of the dirty classes only
	        cvo.setDirty(true);
	        browser.saveAppVO();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Unhandled Exception: " + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }
    
}
