/*
 * Holds the metadata of one data model: classes, relations, roles, views, lists, services and
 * descriptions, each as an array, and indexes them for lookup. Each array setter stores its array
 * and files every non-null element into a shared map under two keys, "Type|id" and "Type|name",
 * which the by-name and by-id getters rebuild. Descriptions go into two separate maps instead, one
 * keyed by description id and one by "domain|name". Once relations, roles and classes are all
 * present, linkRolesToClasses runs a single time from whichever setter completes the set, and it
 * wires relations and roles onto their classes.
 */
package com.braretro.oms.olapi.beans;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DataModelVO extends XMLBean {
	
	private String name;
	
	private String label;
	
	private ListVO listVOs[];
	private RelationVO relationVOs[];
	private RoleVO roleVOs[];
	private ViewVO viewVOs[];
	private ClassVO classVOs[];
	private ServiceVO serviceVOs[];
	private DescriptionVO descVOs[];
	private int version;
	/**
	 * Shared index for every bean type except descriptions; each element sits here twice, e.g. a
	 * ClassVO with id 5 and name "Person" is under "ClassVO|5" and "ClassVO|Person".
	 */
	private HashMap map;
	private HashMap<Long, DescriptionVO> descmap;
	private HashMap<String, DescriptionVO> descmapbyname;
	/**
	 * Becomes true only once linkRolesToClasses finishes; after that, replacing any of the three
	 * arrays does not relink.
	 */
	private boolean rolesLinked;
	
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public DataModelVO() {
		if(map == null) map = new HashMap();
		if(descmap == null) descmap = new HashMap<Long, DescriptionVO>();
		if(descmapbyname == null) descmapbyname = new HashMap<String, DescriptionVO>();
	}
		
	public ClassVO[] getClassVOs() {
		return classVOs;
	}
	
	public ClassVO getClassVO(String classname) {
		return (ClassVO)getFromMapByName("ClassVO", classname);		
	}

	public ClassVO getClassVOById(long classId) {
		return (ClassVO)getFromMapById("ClassVO", classId);		
	}

	/**
	 * If relations are already set but roles are not, linkRolesToClasses returns early without
	 * setting rolesLinked, so the later setRoleVOs call can still do the linking.
	 */
	public void setClassVOs(ClassVO[] classVOs) {
		this.classVOs = classVOs;
		addToMap("ClassVO", classVOs);
		if(!rolesLinked && relationVOs != null && this.classVOs != null) {
		    linkRolesToClasses();
		}
	}
	
		
	public ViewVO[] getViewVOs() {
		return viewVOs;
	}
	
	public ViewVO getViewVO(String viewname) {
		return (ViewVO)getFromMapByName("ViewVO", viewname);
	}

	public ViewVO getViewVOById(long viewId) {
		return (ViewVO)getFromMapById("ViewVO", viewId);
	}
	
	public void setViewVOs(ViewVO[] viewVOs) {
		this.viewVOs = viewVOs;
		addToMap("ViewVO", viewVOs);
	}
		
	public RoleVO[] getRoleVOs() {
		return roleVOs;
	}
	
	public RoleVO getRoleVO(String rolename) {
		return (RoleVO)getFromMapByName("RoleVO", rolename);
	}

	public RoleVO getRoleVOById(long roleId) {
		return (RoleVO)getFromMapById("RoleVO", roleId);
	}
	
	public void setRoleVOs(RoleVO[] roleVOs) {
		this.roleVOs = roleVOs;
		addToMap("RoleVO", roleVOs);
		if(!rolesLinked && relationVOs != null && classVOs != null) {
		    linkRolesToClasses();
		}
	}
	
	/**
	 * Makes two passes. First, each relation with a non-negative id adds a forward
	 * DirectedRelationVO to its source class and a backward one to its destination class. If the
	 * source class is missing, a warning is logged and the destination is skipped as well. Second,
	 * each role with a non-zero id is attached to its relation and to its classes, and it gets
	 * back-references to them.
	 */
	private void linkRolesToClasses() {
	    if(rolesLinked || relationVOs == null || roleVOs == null || classVOs == null) return;
	    for(int i=0; i<relationVOs.length; i++) {
	        RelationVO rel = relationVOs[i];
	        if(rel != null && rel.getRelId() >= 0) {
    			Logger logger = Logger.getLogger(this.getClass());
	            ClassVO classvo = getClassVOById(rel.getSrcClassId());
	            if(classvo == null) {
	                logger.warn("Class not found for id=" + rel.getSrcClassId() + ", source of relation " + rel.getName() + " (" + rel + ")");
	            } else {
	                DirectedRelationVO drel = new DirectedRelationVO(rel, true);
	                logger.debug("Linking source class " + classvo + " with directed relation "+ drel);
	                classvo.addOMSRelationVO(drel);
	                ClassVO destclass = getClassVOById(rel.getDestClassId());
	                drel = new DirectedRelationVO(rel, false);
	                logger.debug("Linking destination class " + destclass + " with directed relation "+ drel);
	                if(destclass != null) destclass.addOMSRelationVO(drel);
	            }
	        }
	    }
	    for(int i=0; i<roleVOs.length; i++) {
	        RoleVO role = roleVOs[i];
	        if(role.getId() != 0) {
	            RelationVO rel = getRelationVOById(role.getRel_id());
	            if(rel != null) {
	                rel.addRole(role);
	                ClassVO classvo;
	                ClassVO destclassvo;
	                // The role's direction decides which end is its own class: for a relation from
	                // A to B, a forward role is added to A and recorded as the other role on B,
	                // and a backward role does the reverse.
	                if(role.isForward()) {
	                    classvo = getClassVOById(rel.getSrcClassId());
	                    destclassvo = getClassVOById(rel.getDestClassId());
	                } else {
	                    classvo = getClassVOById(rel.getDestClassId());
	                    destclassvo = getClassVOById(rel.getSrcClassId());
	                }
		            if(classvo != null) classvo.addRole(role);
		            if(destclassvo != null) destclassvo.addOtherRole(role);
	                role.classvo = classvo;
	                role.destclassvo = destclassvo;
	                role.relvo = rel;
	            }
	        }	        
	    }
	    rolesLinked = true;
	}
		
	public RelationVO[] getRelationVOs() {
		return relationVOs;
	}
	
	/**
	 * A name containing "-->" builds a fresh RelationVO from the string without any lookup. Other
	 * names try the index first, then each class's own getRelationVO, and the first hit wins. The
	 * fallback needs classVOs to be set, and the method returns null when nothing matches.
	 */
	public RelationVO getRelationVO(String relname) {
		if(relname.indexOf("-->") != -1) {
			return new RelationVO(relname); 	
		}
		RelationVO rel = (RelationVO)getFromMapByName("RelationVO", relname);
		if(rel != null) {
			return rel;
		} else {
			for(int i=0; i<classVOs.length; i++) {
				RelationVO rvo = classVOs[i].getRelationVO(relname);
				if(rvo != null) return rvo;
			}
			return null;
		}
	}

	public RelationVO getRelationVOById(long relId) {
		return (RelationVO)getFromMapById("RelationVO", relId);
	}

	/**
	 * Prefers the relations already linked onto the class. Otherwise it scans relationVOs by
	 * source and destination class name, marking each match forward when the class is the source,
	 * so a relation from a class to itself is added once, as forward. It returns null rather than
	 * an empty array.
	 */
	public DirectedRelationVO[] findClassRelationVOs(String classname) {
		ClassVO classvo = getClassVO(classname);
		if(classvo == null) return null;
		DirectedRelationVO[] ret = classvo.getOmsRelationVOs();
		if(ret != null) return ret;
		Vector v = new Vector();
		for(int i=0; i<relationVOs.length; i++) {
			if(relationVOs[i].getSrcClassName().equals(classname) || relationVOs[i].getDestClassName().equals(classname))
				v.add(new DirectedRelationVO(relationVOs[i], relationVOs[i].getSrcClassName().equals(classname)));
		}
		if(v.size() > 0)  {
			ret = new DirectedRelationVO[v.size()];
			v.toArray(ret);
			return ret;
		}
		return null;
	}

	public void setRelationVOs(RelationVO[] relationVOs) {
		this.relationVOs = relationVOs;
		addToMap("RelationVO", this.relationVOs);
		if(!rolesLinked && this.relationVOs != null && classVOs != null) {
		    linkRolesToClasses();
		}
	}
	
	/**
	 * Adds each kept relation followed by its inverse, e.g. [r1, null, r2] becomes [r1,
	 * r1.inverse, r2, r2.inverse]. Nulls and negative ids are dropped, as in linkRolesToClasses.
	 */
	public void setupRelationVOs(RelationVO[] relationVOs) {
		Vector v = new Vector();
		for(int i=0; i<relationVOs.length; i++) {
		    if(relationVOs[i] != null && relationVOs[i].getRelId() >= 0) {
				v.add(relationVOs[i]);
				v.add(relationVOs[i].getInverse());
		    }
		}
		RelationVO[] relvos = new RelationVO[v.size()];
		v.toArray(relvos);
		setRelationVOs(relvos);
	}
	
	public ListVO[] getListVOs() {
		return listVOs;
	}
	
	public void setListVOs(ListVO[] listVOs) {
		this.listVOs = listVOs;
		addToMap("ListVO", listVOs);
	}
		
	public DescriptionVO[] getDescVOs() {
		return descVOs;
	}

	public DescriptionVO getDescVOById(long descId) {
		if(descmap == null)
			return null;
		
		return descmap.get(new Long(descId));
	}

	/**
	 * The key joins domain and name with "|", e.g. domain "TABLE" and name "X" give "TABLE|X", the
	 * same form setDescVOs and addToMap use.
	 */
	public DescriptionVO getDescVOByDomainName(String domain, String name) {
		if(descmapbyname == null)
			return null;
		
		return descmapbyname.get(domain + "|" + name);
	}

	/**
	 * The maps are added to and never cleared, so descriptions from an earlier call stay reachable
	 * by id and name. A later description with the same key overwrites the earlier one.
	 */
	public void setDescVOs(DescriptionVO[] descVOs) {
		this.descVOs = descVOs;		
		for(int i=0; i<descVOs.length; i++) {
			long descid = descVOs[i].getDescId(); 
			descmap.put(new Long(descid), descVOs[i]);
			descmapbyname.put(descVOs[i].getDomain() + "|" + descVOs[i].getName(), descVOs[i]);
		}
	}

	public ServiceVO[] getServiceVOs() {
		return serviceVOs;
	}
	
	public void setServiceVOs(ServiceVO[] serviceVOs) {
		this.serviceVOs = serviceVOs;
		addToMap("ServiceVO", serviceVOs);
	}	
	
    /**
     * Later elements with a key already present replace the earlier ones, and stale entries from a
     * previous array are never removed. The array itself must be non-null.
     */
    private void addToMap(String objectType, XMLBean objects[]) {	    
	    for(int i=0; i<objects.length; i++) {
	        if(objects[i] != null) {
    	        if(objects[i] instanceof DescriptionVO) {
    	            DescriptionVO descvo = (DescriptionVO) objects[i];
    				long descid = descvo.getDescId(); 
    				descmap.put(new Long(descid), descvo);
    				descmapbyname.put(descvo.getDomain() + "|" + descvo.getName(), descvo);    	            
    	        } else {
    		        map.put(objectType + "|" + objects[i].getId(), objects[i]); 
    		        map.put(objectType + "|" + objects[i].getName(), objects[i]); 
    	        }
	        }
	    }
	}
	
    private Object getFromMapByName(String objectType, String name) {
        return map.get(objectType + "|" + name);
    }
    
    private Object getFromMapById(String objectType, long id) {
        return map.get(objectType + "|" + id);
    }

    /**
     * Needs setDescVOs to have run first, since the current array's length is read; the new
     * description is appended in a copy one element longer.
     */
    public void addDescriptionVO(DescriptionVO descvo) {
        DescriptionVO[] descs = getDescVOs();
        DescriptionVO[] descsplus = new DescriptionVO[descs.length + 1];
        int i;
        for(i=0; i<descs.length; i++) {
            descsplus[i] = descs[i];
        }
        descsplus[i] = descvo;
        this.descVOs = descsplus;
        long descid = descvo.getDescId();
        descmap.put(new Long(descid), descvo);
        descmapbyname.put(descvo.getDomain() + "|" + descvo.getName(), descvo);
    }
	
    /**
     * Writes classes, then relations, lists and descriptions, in that order; views, roles and
     * services are not written. Each of the four arrays must be set.
     */
    public void export2csv(Writer os) throws IOException {
        
        for(int i=0; i<classVOs.length; i++) {
            classVOs[i].export2csv(os);
        }
        for(int i=0; i<relationVOs.length; i++) {
            relationVOs[i].export2csv(os);
        }
        for(int i=0; i<listVOs.length; i++) {
            listVOs[i].export2csv(os);
        }
        for(int i=0; i<descVOs.length; i++) {
            descVOs[i].export2csv(os);
        }
    }
}
