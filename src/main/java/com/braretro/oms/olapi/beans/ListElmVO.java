/*
 * Represents one element of a list: its value, its order, its owning list id and level, and an
 * optional child list given by id, name and parameters. Elements sort by ord, and the static
 * helpers search an array by id or by name.
 */
package com.braretro.oms.olapi.beans;

public class ListElmVO extends XMLBean implements Comparable {

    public static String CLASSTYPE = DescriptionVO.DOMAIN_TABLE;
    public static String CLASSNAME = "OMS_LIST_ELM";
    
    private Object value;
    private int ord;
    private long listId;
    private int level;
    private long childListId;
    private String childListName;
    private Object[] childListParam;
    
	public int getOrd() {
		return ord;
	}
	public Object getValue() {
		return value;
	}
	public void setOrd(int ord) {
		this.ord = ord;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
	public String toString() {
		return getName();
	}
	public long getChildListId() {
		return childListId;
	}
	public void setChildListId(long childListId) {
		this.childListId = childListId;
	}
	/**
	 * Returns the sign of the difference: ord 5 against 2 gives 3/3 = 1, ord 2 against 5 gives
	 * -3/3 = -1, and equal ords give 0 without dividing.
	 */
	public int compareTo(Object that) {
	    int thatOrd = ((ListElmVO) that).getOrd();
	    if (this.ord == thatOrd) return 0;
	    return (this.ord - thatOrd) / abs(this.ord - thatOrd);
	}
	
	private int abs(int x) {
	    return x < 0 ? -x : x;
	}
	/**
	 * Compares the int elmId with each element's id and returns the first match, or null. The
	 * array must not contain null entries.
	 */
	public static ListElmVO getElmById(ListElmVO[] elms, int elmId) {
		for(int i=0; i<elms.length; i++) {
			if(elms[i].getId() == elmId) return elms[i];
		}
		return null;
	}
	/**
	 * Returns the first element whose name equals elmName, or null if none does. An element with a
	 * null name throws NullPointerException.
	 */
	public static ListElmVO getElmByName(ListElmVO[] elms, String elmName) {
		for(int i=0; i<elms.length; i++) {
			if(elms[i].getName().equals(elmName)) return elms[i];
		}
		return null;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public long getListId() {
		return listId;
	}
	public void setListId(long listId) {
		this.listId = listId;
	}
	/**
	 * childListParam must be set first, otherwise this throws NullPointerException.
	 */
	public int getChildListParamCount() {
		return childListParam.length;
	}

	public Object[] getChildListParam() {
		return childListParam;
	}
	
	public Object getChildListParam(int i) {
		return childListParam[i];
	}
	
	public void setChildListParam(Object[] childListParam) {
		this.childListParam = childListParam;
	}
	public String getChildListName() {
		return childListName;
	}
	public void setChildListName(String childListName) {
		this.childListName = childListName;
	}
	


}
