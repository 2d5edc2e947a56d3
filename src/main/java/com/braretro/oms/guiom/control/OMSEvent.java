package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.actions.OMSAction;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * 系统中的事件，由一个OMSAction生成。
 * @see OMSAction
 */
public class OMSEvent extends EventObject {
	
	/**
	 * decode() gives these names in toString(). Any other type is printed as its number.
	 */
	public static final int UI_EVT = 1;
	public static final int DATA_EVT = 2;
	public static final int BIZ_EVT = 3;
	public static final int APPSRV_SVC_EVT = 4;
	
	protected int type;
	protected String name;
	protected Object[] value;
	protected ActionEvent causingEvent;
	
	protected OMSAction action;

	/**
	 * The name, args and type are copied from the action once. Later changes to the action do not
	 * show up here. "args" must be an Object[] or null.
	 */
	public OMSEvent(OMSEventSource source,OMSAction action) {
		super(source);
		this.action = action;
		this.name = (String)action.getValue("ActionCommandKey");
		this.value = (Object[])action.getValue("args");
		this.type = action.getType();
	}



	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the type.
	 * @return int
	 */
	public int getType() {
		return type;
	}

    /**
     * Sets the type.
     * @param type The type to set
     */
    public void setType(int type) {
        this.type = type;
    }

	/**
	 * Returns the value.
	 * @return Object[]
	 */
	public Object[] getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 * @param value The value to set
	 */
	public void setValue(Object[] value) {
		this.value = value;
	}

    public ActionEvent getCausingEvent() {
        return causingEvent;
    }

    public void setCausingEvent(ActionEvent causingEvent) {
        this.causingEvent = causingEvent;
    }
    
    public OMSAction getAction(){
    	return action;
    }
    
    public String toString(){
        // The value is appended as an array reference, so its elements are not listed.
        return "EVENT("+decode(type)+","+name+","+value+","+source+")";
    }
    
    private String decode(int type){
        switch(type){
            case UI_EVT:return "UI"; 
            case DATA_EVT:return "DATA"; 
            case BIZ_EVT:return "BIZ"; 
            case APPSRV_SVC_EVT:return "APPSRV"; 
        }
        return type+"";
        
    }

}
