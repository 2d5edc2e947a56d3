package com.braretro.oms.olapi.beans;

import java.util.HashMap;

/**
 * Bean representation from the Metadata of a OMS LIST
 *
 */
public class ListVO extends XMLBean implements ListType
{
    private static final long serialVersionUID = 1L;
    public static String CLASSTYPE = "TABLE";
    public static String CLASSNAME = "OMS_LIST";
    
    private String value;
    private int type;
    private String saveField;
    private String source;
    private ListElmVO[] listElementVOs;

    /**
     * @param value The value to set.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @return Returns the value.
     */
    public String getValue()
    {
        return this.value;
    }
    
	public String toString(){
	    return this.getValue();
	}
	
    /**
     * @return Returns the listElementVOs.
     */
    public ListElmVO[] getListElementVOs()
    {
        return this.listElementVOs;
    }

    /**
     * @param listElements The listElementVOs to set.
     */
    public void setListElementVOs(ListElmVO[] listElements)
    {
        this.listElementVOs = listElements;
    }
    
	/**
	 * Writes the list header into the columns id, name, value, type and source, boxing numbers as
	 * Long and Integer.
	 */
	public void copyToInstance(DataInstance di){  
		di.setValue("id",new Long(this.getId()));  
		di.setValue("name", this.getName());  
		di.setValue("value", this.getValue());  
		di.setValue("type", new Integer(this.getType()));  
		di.setValue("source", this.getSource());  
	}
	
	/**
	 * Returns silently when di is null. elementIndex must lie within listElementVOs.
	 */
	public void copyElmToInstance(DataInstance di, int elementIndex){
		if (di==null) return;
		ListElmVO elm=getListElementVOs()[elementIndex];
		// Clears every value first, so columns not written below stay null. The array is sized
		// from the property names, so the names must already be set.
		di.setValues(new Object[di.getPropertyNames().length]);
		di.setValue("id",new Long(elm.getId()));
		di.setValue("name",elm.getName());
		di.setValue("value",elm.getValue());
		di.setValue("level",new Integer(elm.getLevel()));
		di.setValue("ord",new Integer(elm.getOrd()));
		di.setValue("list_id",new Long(elm.getListId()));
		// A null childListId is stored as is and marks an element without a child list.
		di.setValue("child_list",elm.getChildListId());
	}
	
	/**
	 * Builds a new row carrying the set's metadata, then fills it and appends it. A null set is
	 * ignored.
	 */
	public void addElmToInstanceSet(DataInstanceSet dis, int elementIndex){
		if (dis==null) return;
		DataInstance di=new DataInstance();
		ListElmVO elm=listElementVOs[elementIndex];
		di.setPropertyNames(dis.getNames());
		di.setClassname(dis.getClassname());
		di.setClassnames(dis.getClassnames());
		di.setValuesClassNames(dis.getValueClassNames());
		di.setType(dis.getType());
		// Must come after setPropertyNames, because copyElmToInstance sizes its values from those
		// names.
		this.copyElmToInstance(di, elementIndex);
		dis.addInstance(di);
	}
	
	public void copyElmsToInstanceSet(DataInstanceSet dis){
		// Appends one row per element in array order. listElementVOs must be set.
		for(int i=0; i<listElementVOs.length; i++){
			this.addElmToInstanceSet(dis,i);
		}
	}
    
	/**
	 * Returns a value list from an array of value lists using the list id.
	 * @param lists The array of value lists.
	 * @param listId The value list id to be found.
	 * @return ListVO The correspondent value list.
	 */
	public static ListVO getListById(ListVO[] lists, long listId){
		// lists must be non-null. Returns the first list with a matching id, or null.
		ListVO list=null;
    	
    	for(int i=0; i < lists.length; i++){
    		if(lists[i].getId() == listId){
    			list=lists[i];
    			break;
    		}
    	}
    	
    	return list;
	}

	/**
	 * Returns a value list from an array of value lists using the list name.
	 * @param lists The array of value lists.
	 * @param listName The value list name to be found.
	 * @return ListVO The correspondent value list.
	 */
	public static ListVO getListByName(ListVO[] lists, String listName){
		// A null array yields null. Names are compared case-sensitively, and every list in the
		// array needs a non-null name.
		if (lists==null) return null;
		ListVO list=null;
    	
    	for(int i=0; i < lists.length; i++){
    		if(lists[i].getName().equals(listName)){
    			list=lists[i];
    			break;
    		}
    	}
    	
    	return list;
	}
    
    /**
     * @return Returns the source.
     */
    public String getSource()
    {
        return this.source;
    }
    
	/**
	 * @param parentElmVO The parent element for this value list.
	 * @return the source with each "?" replaced by the parent's child list parameters,
	 *         or null if it has unresolved parameters and there is no parent
	 */
	public String getSource(ListElmVO parentElmVO){
		String source=this.source;
		if(parentElmVO!=null){
			for(int i=0; i<parentElmVO.getChildListParamCount(); i++){
				// Each replaceFirst fills the leftmost remaining "?", in parameter order. For
				// example, "a=? and b=?" with params [5, "x"] becomes "a=5 and b=x". Extra "?"
				// beyond the parameter count stay in the result.
				source=source.replaceFirst("\\?",java.util.regex.Matcher.quoteReplacement(parentElmVO.getChildListParam(i).toString()));
			}
		} else {
			// With no parent, a source that still holds "?" cannot be resolved, so null is
			// returned.
			if (source.contains("?")) return null;
		}
		return source;
	}

    /**
     * @param source The source to set.
     */
    public void setSource(String source)
    {
        this.source = source;
    }
    
    /**
     * 
     * @return type
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * @param type
     */
    public void setType(int type)
    {
        this.type = type;
    }
    
    /**
     * Returns the first (empty) value list element.
     * @return ListElmVO The first value list element instance. 
     */
    public ListElmVO getEmptyElmVO(){
    	// Blank placeholder element. With id 0 and ord -1 it sorts ahead of any element with a
    	// non-negative ord under compareTo.
    	ListElmVO elm=new ListElmVO();
    	elm.setId(0);
    	elm.setName("");
    	elm.setLevel(1);
    	elm.setValue("");
    	elm.setOrd(-1);
    	elm.setListId(this.getId());
    	elm.setChildListId(0);
    	elm.setChildListName("");
    	return elm;
    }
    
    /**
     * Returns the value list element where value matches the given object value.
     * @param value The object to be compared with each element value.
     * @return The correspondent element instance.
     */
	public ListElmVO getListElmByValue(Object value){
		// A null value yields null, and null array entries are skipped.
		if (value==null) return null;
		ListElmVO elm=null;
		for(int i=0; i<listElementVOs.length; i++){
			elm=listElementVOs[i];
			if(elm!=null){
				// Compares string forms, so Integer 5 and the String "5" match.
				if((""+elm.getValue()).equals(""+value))
					return elm;
			}
		}
		return null;
	}

	/**
	 * Returns the value list element where name matches the given string value.
	 * @param name The string to be compared with each element name.
	 * @return The correspondent element instance.
	 */
	public ListElmVO getListElmByName(String name){
		if (name==null) return null;
		ListElmVO elm=null;
		for(int i=0; i<listElementVOs.length; i++){
			elm=listElementVOs[i];
			if(elm!=null && elm.getName()!=null){
				// Name match ignores case, unlike getListByName and ListElmVO.getElmByName.
				if(elm.getName().equalsIgnoreCase(name))
					return elm;
			}
		}
		return null;
	}

	/**
	 * Returns the value list element where ord matches the given order into a list.
	 * @param ord Ord to be compared with each element.
	 * @return The correspondent element instance.
	 */
	public ListElmVO getListElmByOrd(int ord){
		ListElmVO elm=null;
		for(int i=0; i<listElementVOs.length; i++){
			elm=listElementVOs[i];
			if(elm!=null){
				// The first element with this ord wins; later duplicates are never returned.
				if(elm.getOrd()==ord)
					return elm;
			}
		}
		return null;
	}
	
	/**
	 * Returns the value list element where childListId matches the one given.
	 * @param childListId The childListId to be compared with each element.
	 * @return The correspondent element instance.
	 */
	public ListElmVO getListElmByChildListId(long childListId){
		ListElmVO elm=null;
		for(int i=0; i<listElementVOs.length; i++){
			elm=listElementVOs[i];
			if(elm!=null && elm.getChildListId()!=0){
				if(elm.getChildListId()==childListId)
					return elm;
			}
		}
		return null;
	}

    public void refreshLabels(HashMap<Long,DescriptionVO> descriptionsMap)
    {
        // Refreshes only this list's own label. Its elements are not touched here.
        this.refreshMyLabel(descriptionsMap);
    }
}
