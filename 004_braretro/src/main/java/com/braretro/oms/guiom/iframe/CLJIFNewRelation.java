package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.comp.JComboList;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 different from normal new instance because the source and destination
 class ids are chosen from combo lists of classes
 */

public class CLJIFNewRelation extends CLJInternalFrameNewInstance {
    
    /**
     * Loaded on first use and shared by both combo lists.
     */
    ListVO classlvo;

    public CLJIFNewRelation() {
    }

    public CLJIFNewRelation(Object[] params) {
		super(params);
	}
    
    /**
     * Lists every oms_sch_class instance. Each element id is its row index, the name is shown, and
     * the value is the class id as a string. If the query fails, an error is shown, an empty list is
     * returned and the next call queries again.
     */
    private ListVO getClassListVO() {
        
        if( classlvo == null ) {
	        try {
	        	QueryTree qt = new QueryTree();
			    qt.setRoot(0, "oms_sch_class");
			    qt.prepareStatements();
			    
			    InstanceSet is = qt.getInstanceSet(0);
			    
			    classlvo = new ListVO();
			    ListElmVO[] elms = new ListElmVO[is.getInstanceCount()];
			    for(int i=0; i<is.getInstanceCount();i++) {
			        ListElmVO elm = new ListElmVO();
			        elm.setId(i);
			        elm.setName(is.getInstance(i).getValue("name").toString());
			        elm.setValue(is.getInstance(i).getValue("id").toString());
			        elms[i] = elm;
			    }
			    classlvo.setListElementVOs(elms);
	        } catch(QueryTreeException qte) {
	            qte.printStackTrace();
	            JOptionPane.showMessageDialog(null, qte.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            ListVO empty = new ListVO();
	            empty.setListElementVOs(new ListElmVO[0]);
	            return empty;
	        }
        }
        return classlvo;
    }
    
	public void init(Object[] params) {
		// Must run first, because it creates jPanelInstance, which everything below uses.
		super.init(params);
		
		ListVO classes = getClassListVO();
		JComboList jcl = new JComboList(classes);
		JComboList jcl2 = new JComboList(classes);
		jcl.setName("src_class_id");
		jcl2.setName("dest_class_id");
		jcl.setValue(jPanelInstance.getRefreshedInstance().getValue("src_class_id"));
		jcl2.setValue(jPanelInstance.getRefreshedInstance().getValue("dest_class_id"));
		
		HashMap inputs = jPanelInstance.getInputComponents();
		
		// Both inputs must already exist. A missing one leaves null here and fails at getParent
		// below.
		Component old = (Component) inputs.get("src_class_id");
		Component old2 = (Component) inputs.get("dest_class_id");
		jPanelInstance.remove(old);
		inputs.remove("src_class_id");
		inputs.remove("dest_class_id");
		inputs.put("src_class_id", jcl);
		inputs.put("dest_class_id", jcl2);
		
		Container c = old.getParent();
		Container c2 = old2.getParent();
		c.remove(old);
		c2.remove(old2);

		c.add(jcl);
		c2.add(jcl2);
		// Each combo takes the exact position of the field it replaces.
		jcl.setLocation(old.getLocation());
		jcl2.setLocation(old2.getLocation());
		
		this.repaint();
		jPanelInstance.setBackground(Color.cyan);
	}
	
	public void save() {
	    super.save();
	}
}
