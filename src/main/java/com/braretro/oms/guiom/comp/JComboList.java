/*
 * Shows a coded list (ListVO) as a combo box whose items are ListElmVO entries. init reads
 * LIST_NAME and LEVEL from the property's type2 arguments and loads the list through the static
 * browser. setValue maps a raw stored value to an element via ListVO.getListElmByValue and selects
 * the matching item. getValue maps the selection back to its raw value. Access mode changes are
 * passed on to DefaultControlAccessImpl.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.rbac.DefaultControlAccessImpl;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.ListNotFoundException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.util.ArgumentTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class JComboList extends JComboBox implements UIComponent {
	ListVO listVO;
	int level;
	/**
	 * Holds the last value given to setValue; getValue ignores it and reads the current selection
	 * instead.
	 */
	Object value;
	int mode;
	public JComboList() {
		super();
	}
	
	public JComboList(ListVO lvo) {
		// The combo box is built straight from the element array, so items appear in array order.
		super(lvo.getListElementVOs());
		this.listVO = lvo;
	}

	/**
	 * Replaces the combo model with the list's elements; if that fails, the trace is printed and
	 * listVO is still updated.
	 */
	public void setListVO(ListVO lvo) {
		try {
			super.setModel(new DefaultComboBoxModel(lvo.getListElementVOs()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.listVO = lvo;
	}

	public ListVO getListVO() {
		return listVO;
	}

	public void setValue(Object value) {
		this.value = value;
        try {
            // A null value selects the first item, when there is one, instead of clearing the
            // selection.
            if (value == null) {
            		if (getItemCount() > 0)
            		setSelectedIndex(0);
                return;
            }

            ListVO lvo = getListVO();
            ListElmVO selectedElmVO = lvo.getListElmByValue(value); 
            
            // Items are compared with equals against the looked-up element; if several match, the
            // last one found stays selected.
            for (int i=0; i<this.getItemCount(); i++) {
                    ListElmVO lelmvo = (ListElmVO)getItemAt(i);
                    if ( lelmvo.equals(selectedElmVO) ) {
                        setSelectedIndex(i);
                    }
            	}
            
            
        } catch (Exception e2) {
        		// Any failure, for example a missing listVO or an item that is not a ListElmVO,
        		// falls back to selecting the first item.
        		e2.printStackTrace();
        	// Set no value in combo box
        	if (getItemCount() > 0)
        		setSelectedIndex(0);
        }
        
	}

	public Object getValue() {
        ListElmVO lelmvo = (ListElmVO) getSelectedItem();
        
        // An element with ord -1 counts as the empty choice, so null is returned instead of its
        // value.
        if (lelmvo==null || lelmvo.getOrd()==-1) {
        	return null;
        }
        
        return lelmvo.getValue();
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAccessMode() {
		return mode;
	}
	
	public void setAccessMode(int mode) {
		this.mode = mode;
		DefaultControlAccessImpl.setAccessMode(this, mode);
	}

	public void init(ClassVO clsvo, PropertyVO prop, Object value) 
	throws ComponentInitializationException {
    	Logger logger = Logger.getLogger(this.getClass());
    	CLBrowser browser = CLGuiomBase.getStaticBrowser();

		logger.debug("List Type:"+prop.getType2());
		String listName = ArgumentTokenizer.getArg(prop.getType2(),"LIST_NAME");
		String slevel = ArgumentTokenizer.getArg(prop.getType2(),"LEVEL");
		
		// Defaults to 1; a LEVEL that does not parse as an integer is silently ignored and keeps
		// this default.
		int level=1;
		
		try {
			if (slevel != null && slevel.length()>0) {
				level = Integer.parseInt(slevel);
			}
		} catch (Exception e) {
		}
		
		
    	ListVO l;
		try {
			// A ListNotFoundException aborts initialization as a ComponentInitializationException,
			// while a null result is only logged and leaves the component without a list.
			l = browser.getListByName(listName);
		} catch (ListNotFoundException e) {
			throw new ComponentInitializationException(e);
		}
		if (l==null)
			logger.error("List Not Found: "+prop.getType2());
		else {
			setListVO(l);
			setLevel(level);
		}
		
		// Uses the local level even when no list was found: 1 or 101 keep the items, while 2 or
		// 102 empty the combo box.
		if ( (level%100) != 1) {
			this.removeAllItems();
		}

		
	}
	
	public PopUpMenu getPopupMenu() {
		return null;
	}

	public void setPopUpMenu(PopUpMenu popup) {
	}
}
