/*
 * A combo box filled with the list elements of a ListVO, where callers set and read a plain value
 * instead of an item. The ListVO constructor or setListVO fills the model and remembers the
 * ListVO. setValue asks that ListVO for the element matching the value and selects the equal item,
 * while getValue maps the selected element back to its value. The no-argument constructor leaves
 * listVO null, so a non-null setValue before setListVO ends in the catch block.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.rbac.DefaultControlAccessImpl;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.swing.UIDataControl;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class JComboList extends JComboBox implements UIDataControl {

    ListVO listVO;
    int level;
    Object value; 

    public JComboList() {
        super();
    }

    public JComboList(ListVO lvo) {
        super(lvo.getListElementVOs());
        this.listVO=lvo;
    }

    
    public void setListVO(ListVO lvo) {
    	try {
    		// If building the model fails, the error is printed and the old items stay, but listVO
    		// is still replaced below.
    		super.setModel(new DefaultComboBoxModel(lvo.getListElementVOs()));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        this.listVO=lvo;
    }

    public ListVO getListVO() {
        return this.listVO;
    }

    public void setValue(Object value) {
    	this.value=value;
        try {
            // A null value selects the first item, when there is one, instead of clearing the
            // selection.
            if(value==null) {
                if (this.getItemCount() > 0) {
                    this.setSelectedIndex(0);
                }
                return;
            }

            ListVO lvo=this.getListVO();
            ListElmVO selectedElmVO=lvo.getListElmByValue(value);

            // The loop does not stop at a match, so with several equal items the last one is
            // selected; with no match the selection stays as it was.
            for (int i=0;i<this.getItemCount();i++) {
                ListElmVO lelmvo=(ListElmVO)this.getItemAt(i);
                 if(lelmvo.equals(selectedElmVO)) {
                     this.setSelectedIndex(i);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (this.getItemCount() > 0) {
                this.setSelectedIndex(0);
            }

        }
    }

    public Object getValue() {
        ListElmVO lelmvo = (ListElmVO) this.getSelectedItem();
        // An element whose ord is -1 reads as null, the same as having no selection.
        if(lelmvo!=null && lelmvo.getOrd()!=-1)
            return lelmvo.getValue();
        return null;

    }

    /**
     * @return Returns the level.
     */
    public int getLevel() {
        return level;
    }
    /**
     * @param level The level to set.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setAccessMode(int mode) {
        DefaultControlAccessImpl.setAccessMode( this,mode);
    }


}
