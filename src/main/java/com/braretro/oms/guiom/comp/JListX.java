/*
 * Shows a coded list (ListVO) as a multi-select JList whose stored value is a pipe-joined string
 * of element values. getValue joins the raw values of the selected elements with "|". setValue
 * splits such a string, looks up each part with getListElmByValue and selects every matching row.
 * init loads the list named by LIST_NAME in the property's type2 arguments through the static
 * browser.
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

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class JListX extends JList implements UIComponent {
	private static final String DELIMITER="|";
	ListVO listVO;
	/**
	 * Cached by the ListVO constructor and refreshed from getModel at each setValue, which reads
	 * rows through it.
	 */
	ListModel model;
	int level;
	Object value;
	int mode;
	
	public JListX() {
		super();
	}
	
	private JListX(Object[] list) {
	}
	
	private JListX(Vector list) {
	}
	
	private JListX(ListModel model) {
	}
	
	
	public JListX(ListVO lvo) {
		super(lvo.getListElementVOs());
		this.listVO = lvo;
		model = this.getModel();
	}

	/**
	 * The anonymous model reads the listVO field on each call, so its size and rows always follow
	 * whatever list the field holds at that moment.
	 */
	public void setListVO(ListVO lvo) {
		this.listVO = lvo;
		try {
			super.setModel(new AbstractListModel() {
				public int getSize() {
					return listVO.getListElementVOs().length;
				}
				public Object getElementAt(int i) {
					return listVO.getListElementVOs()[i];
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.listVO = lvo;
	}

	public ListVO getListVO() {
		return listVO;
	}

	/**
	 * With elements A and B selected the result is "A|B"; with nothing selected it is the empty
	 * string, not null.
	 */
	public Object getValue() {
        Object[] selected = getSelectedValues();
        
        StringBuffer sb = new StringBuffer();
        
        for (Object o : selected) {
        	ListElmVO lelmvo = (ListElmVO) o;
        	if (sb.length() != 0) sb.append(DELIMITER);
        	sb.append(lelmvo.getValue());
        }
 
        return sb.toString();
	}

	public void setValue(Object values) {
		// A single ListElmVO is not accepted as a value, and the current selection is kept.
		if (values instanceof ListElmVO) {
			return;
		}
			
        if (values == null) {
        		if (this.getComponentCount() > 0)
        		setSelectedIndex(0);
            return;
        }

        String svalues;
        
        if (values instanceof String) svalues = (String)values;
        else svalues = values.toString();
        
        // The delimiter is quoted because "|" alone means alternation in a regex; "A|B" splits
        // into A and B, while "" gives one empty part that the check below catches.
        String[] avalues = svalues.split(Pattern.quote(DELIMITER));
        
        try {
            if (avalues == null || avalues.length == 0 || avalues[0] == null || avalues[0].length() == 0) {
        		if (this.getComponentCount() > 0)
                	setSelectedIndex(0);
                return;
            }
           model = getModel();
            // One slot per model row, where slot i holds i when row i is to be selected.
            int[] selectedIndices = new int[model.getSize()];
            // -1 marks an unselected slot; negative indices are ignored by the list
            Arrays.fill(selectedIndices, -1);
            
            // Parts with no matching list element are skipped; an unknown value therefore selects
            // nothing.
            for (String s: avalues) {
	            ListVO lvo = getListVO();
	            ListElmVO selectedElmVO = lvo.getListElmByValue(s);
            
	            if (selectedElmVO == null) continue;
	            
	            	for (int i=0; i<selectedIndices.length; i++) {
	            		ListElmVO elmAtI = (ListElmVO) model.getElementAt(i);
		                if ( elmAtI.equals(selectedElmVO) ) {
		                	selectedIndices[i] = i;
	                }
            }
            }
            
            // Replaces the previous selection; with rows A, B, C and the value "C|A" the array is
            // 0, -1, 2.
            setSelectedIndices(selectedIndices);
        } catch (Exception e2) {
        	
        	// On any failure, such as a missing listVO, the first row is selected.
        	e2.printStackTrace();
        	// Set no value in combo box
        	setSelectedIndex(0);
        }
	}

	public void init(ClassVO c, PropertyVO prop, Object value) 
	throws ComponentInitializationException {
    	Logger logger = Logger.getLogger(this.getClass());
    	CLBrowser browser = CLGuiomBase.getStaticBrowser();

		logger.debug("List Type:"+prop.getType2());
		String listName = ArgumentTokenizer.getArg(prop.getType2(),"LIST_NAME");
		String slevel = ArgumentTokenizer.getArg(prop.getType2(),"LEVEL");
		
		int level=1;
		
		try {
			if (slevel != null && slevel.length()>0) {
				level = Integer.parseInt(slevel);
			}
		} catch (Exception e) {
		}
		
		
    	ListVO l;
		try {
			// A missing list raises ComponentInitializationException; a null result is only logged
			// and leaves the model unchanged.
			l = browser.getListByName(listName);
		} catch (ListNotFoundException e) {
			throw new ComponentInitializationException(e);
		}
		if (l==null)
			logger.error("List Not Found: "+prop.getType2());
		else {
			setListVO(l);
		}
		return;

	}
	
	public PopUpMenu getPopupMenu() {
		return null;
	}

	public void setPopUpMenu(PopUpMenu popup) {
	}
	
	public int getAccessMode() {
		return mode;
	}
	
	public void setAccessMode(int mode) {
		this.mode = mode;
		DefaultControlAccessImpl.setAccessMode(this, mode);
	}
}
