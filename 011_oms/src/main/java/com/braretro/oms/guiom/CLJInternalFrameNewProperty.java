/*
 * Specializes the new-instance form to edit a schema property held in a PropertyVO and to save it
 * into the app's data model.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;

import javax.swing.JOptionPane;

public class CLJInternalFrameNewProperty extends CLJInternalFrameNewInstance {

	private PropertyVO propertyVO;

	public CLJInternalFrameNewProperty(Object[] params, PropertyVO pvo) {
		super(params);
		propertyVO = pvo;
	}

	/**
	 * The class is passed by name, so the superclass resolves it in its catch; the PropertyVO is
	 * then copied into a fresh DataInstance of that class and loaded into the editor.
	 */
	public CLJInternalFrameNewProperty(PropertyVO pvo)
	{
		super(new Object[]{"oms_sch_property"});
		propertyVO = pvo;
		
		DataInstance idata = new DataInstance(desk.getBrowser().getClass("oms_sch_property"));
		propertyVO.copyToInstance(idata);
		setValues(idata);
		propertyVO = pvo;
	}

	
    @Override
    public void save()
    {
    	logger.debug("-->");
    	try {    		
    		Instance instance = getInstance();
			// Writes the edited values back into the PropertyVO and finds the owning class by the
			// class_id value, which must be a Long. It then adds the property and saves the app
			// model; any failure shows a warning dialog.
			propertyVO.updateFromInstance(instance);
			long id = (Long)instance.getValue("class_id");
	    	browser.getApp().getDataModelVOs()[0].getClassVOById(id).addPropertyVO(propertyVO);
	    	browser.saveAppVO();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unhandled Exception: "+e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
		}
    }


}
