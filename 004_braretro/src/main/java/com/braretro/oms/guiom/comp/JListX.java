/*
 * Shows the elements of a ListVO in a Swing list and exposes the selection as one string of
 * element values joined by "|". init finds the list by the LIST_NAME argument in the property's
 * type2 text and installs it through setListVO. setListVO swaps in a model that reads listVO on
 * every call. getValue joins the selected values, and setValue splits such a string and selects
 * each matching element. The access mode is stored and also handed to DefaultControlAccessImpl.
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
import com.braretro.syslog.LogManager;
import com.braretro.util.ArgumentTokenizer;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class JListX extends JList implements UIComponent {

	/**
	 * Joins values in getValue and splits them in setValue. It goes through Pattern.quote there
	 * because a bare "|" is regex alternation and would split between every character.
	 */
	private static final String DELIMITER = "|";
  ListVO listVO;
  ListModel model;
  int level;
  Object value;

	/**
	 * Reads the listVO field on each call, so size and elements follow whatever ListVO the field
	 * holds at that moment.
	 */
	private class CustomListModel extends AbstractListModel {

    public int getSize() {
      return listVO.getListElementVOs().length;
    }

    public Object getElementAt(int i) {
      return listVO.getListElementVOs()[i];
    }
  }

  private JListX(Object[] list) {
  }

  private JListX(Vector list) {
  }

  private JListX(ListModel model) {
  }
  
	public JListX() {
	}

	/**
	 * JList builds its own model from the element array here, and that model is kept in the model
	 * field.
	 */
	public JListX(ListVO lvo) {
		super(lvo.getListElementVOs());
		listVO = lvo;
    model = getModel();
	}

	/**
	 * listVO must be set before the model is installed, because CustomListModel reads the field
	 * for its size and elements.
	 */
	public void setListVO(ListVO lvo) {
    listVO = lvo;
    try {
      super.setModel(new CustomListModel());
    } catch (Exception e) {
      e.printStackTrace();
    }
		listVO = lvo;
	}

	public ListVO getListVO () {
		return listVO;
	}

  /**
   * Casts every selected item to ListElmVO and joins their values. For example, selecting elements
   * with values "A" and "C" gives "A|C", and no selection gives "".
   */
  public Object getValue() {
    Object[] lelmvos = getSelectedValues();
    StringBuffer sb = new StringBuffer();
    for (Object selected:lelmvos){
      ListElmVO lelmvo = (ListElmVO) selected;
      if (sb.length() != 0)
        sb.append(DELIMITER);
      sb.append((Object) lelmvo.getValue());
    }

		return sb.toString();
	}

  /**
   * A ListElmVO argument is ignored. Null or empty input selects index 0 when the component has
   * children. Otherwise each token is looked up with getListElmByValue and every model position
   * holding an equal element is marked. For example, "A|C" on [A, B, C] yields indices [0, -1, 2].
   */
  public void setValue(Object values) {
    if (values instanceof ListElmVO)
      return;
		if (values == null) {
      if (getComponentCount() > 0)
  			setSelectedIndex(0);
      return;
		}

    String svalues = (values instanceof String) ? (String)values : values.toString();
    String[] avalues = svalues.split(Pattern.quote(DELIMITER));

		try {
		if (avalues == null || avalues.length == 0|| avalues[0] == null || avalues[0].length() == 0) {
      if (getComponentCount() > 0)
  			setSelectedIndex(0);
      return;
		}
    
    // Re-read because setListVO may have replaced the model since construction.
    model = getModel();
    int[] selectedIndices = new int[model.getSize()];
    // -1 entries are ignored by the selection model
    Arrays.fill(selectedIndices, -1);

    for (String s:avalues){
      ListVO lvo = getListVO();
      ListElmVO selectedElmVO = lvo.getListElmByValue(s);

      if (selectedElmVO != null) {
        for (int i = 0 ; i < selectedIndices.length ; i++) {
          ListElmVO elmAtI = (ListElmVO) model.getElementAt(i);
          if (elmAtI.equals(selectedElmVO))
             selectedIndices[i] = i;
        }
      }
    }
    setSelectedIndices(selectedIndices);

		} catch (Exception e2) {
      e2.printStackTrace();
			setSelectedIndex(0);
			// use first item
		}
  }

  /**
   * LEVEL defaults to 1, and a non-numeric LEVEL is silently ignored. A ListNotFoundException
   * becomes a ComponentInitializationException, while a null result is only logged and leaves the
   * current list in place.
   */
  public void init(ClassVO c, PropertyVO prop, Object value) throws ComponentInitializationException {

		Logger logger = LogManager.getLogger(getClass());
    CLBrowser browser = CLGuiomBase.getStaticBrowser();
		int level=1;
		logger.debug("List Type:" + prop.getType2());
		String listName = ArgumentTokenizer.getArg(prop.getType2(),"LIST_NAME");
		String slevel = ArgumentTokenizer.getArg(prop.getType2(), "LEVEL");

    try {
			if (slevel != null && slevel.length() > 0)
				level = Integer.parseInt(slevel);
		} catch (Exception e) {
		}

		ListVO l;
		try {
			l = browser.getListByName(listName);
		} catch (ListNotFoundException lnfe1) {
			throw new ComponentInitializationException(lnfe1);
		}

		if (l == null) {
			logger.error("List Not Found: " + prop.getType2());
		} else {
			setListVO(l);
		}
	}

  public PopUpMenu getPopupMenu(){
    return null;
  }

  public void setPopUpMenu(PopUpMenu popup){

  }

  int mode;

  /**
   * Returns the last mode passed to setAccessMode, which is 0 until then.
   */
  public int getAccessMode() {
		return mode;
	}

	public void setAccessMode(int mode) {
		this.mode = mode;
		DefaultControlAccessImpl.setAccessMode(this, mode);
	}
}
