/*
 * Adapts the inherited open-instance form for relations by replacing the src_class_id and
 * dest_class_id inputs with combo lists of schema classes, preselected from the opened instance.
 * init runs the superclass setup, then takes the class list from getClassListVO, which caches it
 * after the first successful query.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.comp.JComboList;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class CLJIFOpenRelation extends CLJInternalFrameOpenInstance {

    public CLJIFOpenRelation(Object[] o) {
	super(o);
    }

    /**
     * Cached class list, null until a query succeeds.
     */
    ListVO classlvo;

    /**
     * The query root name comes from the message bundle. Each row becomes an element with the row
     * index as id, the row's name and its id as text, so three rows give ids 0, 1 and 2. The list
     * reaches classlvo only once all elements are set. On a QueryTreeException an error dialog is
     * shown and an uncached empty list is returned, so the next call retries.
     */
    private ListVO getClassListVO() {
	if (classlvo == null) {
	    try {
		QueryTree qt = new QueryTree();
		qt.setRoot(0, Messages.getString("CLJIFOpenRelation.0"));
		qt.prepareStatements();
		InstanceSet is = qt.getInstanceSet(0);
		ListVO lvo = new ListVO();
		ListElmVO[] elms = new ListElmVO[is.getInstanceCount()];
		for (int i = 0; i < is.getInstanceCount(); i++) {
		    ListElmVO elm = new ListElmVO();
		    elm.setId(i);
		    elm.setName(is.getInstance(i).getValue("name").toString());
		    elm.setValue((is.getInstance(i).getValue("id")).toString());
		    elms[i] = elm;
		}
		lvo.setListElementVOs(elms);
		classlvo = lvo;
		return classlvo;
	    } catch (QueryTreeException qte) {
		qte.printStackTrace();
		JOptionPane.showMessageDialog(null, qte.getMessage(), "Error",
			JOptionPane.ERROR_MESSAGE);
		ListVO empty = new ListVO();
		empty.setListElementVOs(new ListElmVO[0]);
		return empty;
	    }
	}
	return classlvo;
    }

    @Override
	public void init(Object[] args) {
	super.init(args);
	ListVO classes = getClassListVO();
	JComboList jcl = new JComboList(classes);
	JComboList jcl2 = new JComboList(classes);
	jcl.setName("src_class_id");
	jcl2.setName("dest_class_id");
	jcl.setValue(jPanelInstance.getRefreshedInstance().
		    getValue("src_class_id"));
	jcl2.setValue(jPanelInstance.getRefreshedInstance().
		    getValue("dest_class_id"));
	HashMap inputs = jPanelInstance.getInputComponents();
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
	jcl.setLocation(old.getLocation());
	jcl2.setLocation(old2.getLocation());
	this.repaint();
	jPanelInstance.setBackground(Color.cyan);
    }

    @Override
	public void save() {
	super.save();
    }

}
