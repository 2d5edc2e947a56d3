/*
 * Turns a double-click on a text field into an "open" action for a fixed class and sends it to the
 * desktop, with the field's text at click time as the record id.
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.actions.ui.OMSUIAction;
import com.braretro.oms.guiom.interfaces.CLDesktop;

import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

	/**
	 * A double-click opens the record of classname whose id is the field's text.
	 */
	class LabelListener extends MouseListenerBase{
	 CLDesktop desk;
	 String classname;
	 /**
	  * The field is read at each double-click, so edits after creation change which record opens.
	  */
	 JTextComponent txtcomp;
	 
	 public LabelListener(CLDesktop desk,String classname,JTextComponent txtcomp){
	 	this.desk = desk;
	 	this.classname = classname;
	 	this.txtcomp = txtcomp;
	 }
	 public void mouseClicked(MouseEvent e){
		if(e.getClickCount() == 2){
		 	openResult();	
		}
	 }	
	 public void openResult(){
		//打开一张搜索内容中的某条记录 
	 	OMSAction dummyAction = new OMSUIAction();	
	 	dummyAction.putValue("ActionCommandKey","open");
	 	dummyAction.putValue("class",desk.getBrowser().getClass(classname));
	 	// Text that is not a number opens nothing.
	 	long oid;
	 	// The command and class are already set by this point, so text that is not a number drops
	 	// a built action without sending it.
	 	try {
	 		oid = Long.parseLong(txtcomp.getText());
	 	} catch (NumberFormatException nfe) {
	 		return;
	 	}
	 	dummyAction.putValue("oids",oid);		
	 	// A failed send is only printed, and the click has no other effect.
	 	try {
			desk.send(dummyAction);
		} catch (Exception e) {
			e.printStackTrace();
		}	
     }
     
	}
