/*
 * Describes one schema class or view: its properties, relations, directed relations and roles,
 * plus a lazily loaded icon and a CSV export. Properties and relations are each kept both as an
 * array, which fixes their order and index, and in a name-keyed map for lookup. setPropertyVOs and
 * setRelationVOs rebuild the map from the array, while addRelation only touches the map. Roles go
 * into two lists that are searched per relation.
 */
package com.braretro.oms.olapi.beans;

import com.braretro.oms.olapi.DataException;
import com.braretro.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;

public class ClassVO extends XMLBean {
	public static final String TYPE_VIEW = "VIEW";
	public static final String TYPE_TABLE = "TABLE";
	
	private boolean attachmentEnabled;
	private long modelId;
	private String label;
	private PropertyVO[] propertyVOs;
	private String type;
	private String comments;
	private RelationVO[] relationVOs;
	private DirectedRelationVO[] omsRelationVOs;
	private HashMap propMap = new HashMap();
	private HashMap relMap = new HashMap();
	private Vector<RoleVO> roleVOs;
	private Vector<RoleVO> otherRoleVOs;
	private Icon icon;
	private boolean bIconLoaded;
	
	
	public String getLabel() {
		return label;
	}
	public PropertyVO[] getPropertyVOs() {
		return propertyVOs;
	}
	
	/**
	 * Tries the name map first and falls back to a linear scan of the array, so a property present
	 * only in the array is still found; returns null when neither has the name.
	 */
	public PropertyVO getPropertyVOByName(String name) {
		PropertyVO ret = (PropertyVO)(propMap.get(name));
		if (ret != null)
			return ret;
		for (int i = 0; i < propertyVOs.length; i++) {
			if (propertyVOs[i].getName().equals(name))
				return propertyVOs[i];
		}
		return null;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	public void setPropertyVOs(PropertyVO[] propertyVOs) {
		this.propertyVOs = propertyVOs;
		// Replaces the map contents so that names from an earlier property set stop resolving;
		// when the array holds a name twice, the later entry wins in the map.
		if (propMap == null)
			propMap = new HashMap();
		else
			propMap.clear();
		for (int i = 0; i < propertyVOs.length; i++){
			propMap.put(propertyVOs[i].getName(),propertyVOs[i]);
		}
	}
	
	public String[] getPropertyNames(){
		String[] names = new String[this.propertyVOs.length];
		for (int i = 0; i < propertyVOs.length; i++)
			names[i] = propertyVOs[i].getName();
		return names;	
	}

	/**
	 * Finds the next level of the same value list: for a property of list name L at level 2 it
	 * returns the first list-type property of list L at level 3, or null when there is none.
	 */
	public PropertyVO getDependentProperty(PropertyVO p) throws DataException {
		// type 1 is a list property
		if (p.getType1() != 1)
			throw new DataException("Expected Property Type List (1)"
					+ ", but is " + p.getType1() + " for " + p.toString());
		for (int i = 0; i < propertyVOs.length; i++) {
			PropertyVO p2 = propertyVOs[i];
			if (p2.getType1() == 1 
					&& p2.getListName().equals(p.getListName()) 
					&& p2.getListLevel() == p.getListLevel() + 1) 
				return p2;
		}
		return null;
	}
	
	public String[] getJavaClassNames() {
		String[] javaClassNames = new String[this.propertyVOs.length];
		for (int i = 0; i < propertyVOs.length; i++)
			javaClassNames[i] = propertyVOs[i].getJavaClassName();
		return javaClassNames;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getComments() {
		return comments;
	}
	private void initRelMap() {
		if (relMap == null)
			relMap = new HashMap();
	}
	public void setRelationVOs(RelationVO[] relationVOs) {
		this.relationVOs = relationVOs;
		initRelMap();
		relMap.clear();
		for (int i = 0; i < relationVOs.length; i++)
			relMap.put(relationVOs[i].getName(), relationVOs[i]);
	}
	/**
	 * Registers the relation for getRelationVO by name only; the array returned by getRelationVOs
	 * is left as it was.
	 */
	public void addRelation(RelationVO relvo) {
		initRelMap();
		relMap.put(relvo.getName(),relvo);		
	}
	public RelationVO[] getRelationVOs() {
		return relationVOs;
	}
	
	public RelationVO getRelationVO(String name) {
		RelationVO ret = (RelationVO)(relMap.get(name));
		if (ret != null)
			return ret;
		for (int i = 0; i < relationVOs.length; i++) {
			if (relationVOs[i].getName().equals(name))
				return relationVOs[i];
		}
		return null;
	}
	/**
	 * Grows the array by copying it into a new one with p at the end, so getPropertyIndex and
	 * getPropertyNames see it last; a nameless property goes into the array but not the map.
	 */
	public void addPropertyVO(PropertyVO p) {
		if (p.getName() != null)
			propMap.put(p.getName(),p);
		Vector v = new Vector();
		v.addAll(Arrays.asList(this.propertyVOs));
		v.add(p);
		propertyVOs = new PropertyVO[v.size()];
		v.toArray(propertyVOs);
	}
	public long getModelId() {
		return modelId;
	}
	public void setModelId(long modelId) {
		this.modelId = modelId;
	}
	public void addOMSRelationVO(DirectedRelationVO r) {
		if (omsRelationVOs == null) {
			omsRelationVOs = new DirectedRelationVO[]{ r };
		} else {
			Vector v = new Vector();
			v.addAll(Arrays.asList(this.omsRelationVOs));
			v.add(r);
			omsRelationVOs = new DirectedRelationVO[v.size()];
			v.toArray(omsRelationVOs);
		}
	}
	public void addRole(RoleVO r) {
		if (roleVOs == null)
			roleVOs = new Vector<RoleVO>();
		roleVOs.add(r);
	}
	public void addOtherRole(RoleVO r) {
		if (otherRoleVOs == null)
			otherRoleVOs = new Vector<RoleVO>();
		otherRoleVOs.add(r);
	}
	
	
	/**
	 * Matches the relation by reference identity, not equals; returns null when no role was ever
	 * added, and an empty array when roles exist but none belong to rel.
	 */
	public RoleVO[] findRoles(RelationVO rel) {
		if (roleVOs == null)
			return null;
		Vector<RoleVO> v = new Vector<RoleVO>();
		for (int i = 0; i < roleVOs.size(); i++) 
			if (roleVOs.elementAt(i).relvo == rel)
				v.add(roleVOs.elementAt(i));
		RoleVO[] ret = new RoleVO[v.size()];
		v.toArray(ret);
		return ret;
	}
	
	public RoleVO[] findOtherRoles(RelationVO rel) {
		if (otherRoleVOs == null)
			return null;
		Vector<RoleVO> v = new Vector<RoleVO>();
		for (int i = 0; i < otherRoleVOs.size(); i++) 
			if (otherRoleVOs.elementAt(i).relvo == rel)
				v.add(otherRoleVOs.elementAt(i));
		RoleVO[] ret = new RoleVO[v.size()];
		v.toArray(ret);
		return ret;
	}
	public DirectedRelationVO[] getOmsRelationVOs() {
		return omsRelationVOs;
	}
	public boolean isAttachmentEnabled() {
		return attachmentEnabled;
	}
	public void setAttachmentEnabled(boolean attachmentEnabled) {
		this.attachmentEnabled = attachmentEnabled;
	}
	
	
	public Icon getIcon() {		
		if (bIconLoaded) 
			return icon;		
		else {
			initIcon();
			return icon;
		}
	}
	
	/**
	 * A null or empty name returns before the flag is set, so getIcon tries again on its next
	 * call; otherwise the flag is set first, so a failed lookup leaves icon null and is not
	 * retried.
	 */
	private void initIcon(){
		if (getName() == null || getName().length() == 0)
			return;
		bIconLoaded = true;
		try {
			icon = Configuration.getClassIcon(getName());
		} catch (Exception e) {
			System.err.println("Icon not available for " + getName());
		}
	}

	/**
	 * Writes one header line, e.g. CLASS;12;customer for id 12, then lets each property append its
	 * own lines in array order.
	 */
	public void export2csv(Writer out) throws IOException {
		out.write("CLASS;"+getId() + ";" + getName() + "\n");
		for (int i = 0; i < propertyVOs.length; i++)
			propertyVOs[i].export2csv(out);
	}
	
	
	public int getPropertyIndex(String propname){
		for (int i = 0; i < propertyVOs.length; i++){
			if (propertyVOs[i].getName().equals(propname))
				return i;
		}
		return -1;
	}

	

	/**
	 * Names of the searchable properties, in their order.
	 */
	public String[] getSearchablePropertyNames() {
		// The null check in the loop condition yields an empty array when no properties are set.
		Vector<String> v = new Vector<String>();
		for (int i = 0; propertyVOs != null && i < propertyVOs.length; i++)
			if (propertyVOs[i].isSearchable())
				v.add(propertyVOs[i].getName());
		return v.toArray(new String[v.size()]);
	}
}
