/*
 * Keeps an in-memory array of ListVO fetched through the desktop's browser and edits it locally.
 * It can add lists and elements, mark elements erased, and swap neighbouring elements, and each
 * edit marks the affected objects dirty. saveLists sends only the dirty lists to the browser and
 * clears their flags. reloadLists replaces the whole array, so any edits not yet saved are lost.
 */
package com.braretro.oms.guiom.tools;

import com.braretro.oms.guiom.CLDesktop;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.internal.DataModelException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

/**
	Manage lists load/save.
*/
class ListManager {
	
	/**
	 * The int indices taken by the element methods are positions in this array, not list ids.
	 */
	private ListVO[] lists;
	
	private CLDesktop desktop;
	
	ListManager(CLDesktop desktop) {
		this.desktop = desktop;
		reloadLists();
	}
	
	ListVO[] reloadLists() {
		lists = desktop.getBrowser().getLists();
		return lists;
	}
	
	ListVO[] getLists2() {
		return lists;
	}
  
	ListElmVO[] getListElementsByName(String name) {
		return this.getListByName(name).getListElementVOs();
	}
	
	/**
	 * Here id is an array position: an out-of-range value is printed and returns null, unlike
	 * getListById, which searches through ListVO.
	 */
	ListElmVO[] getListElementsById(int id) {
		try {
			return lists[id].getListElementVOs();	
		} catch (ArrayIndexOutOfBoundsException aioob) {
			aioob.printStackTrace();
		}
		return null;
	}

	ListVO getListById(int id) {
		return ListVO.getListById(lists,id);
	}
	
	ListVO getListByName(String name) {
		return ListVO.getListByName(lists,name);
	}
  
	/**
	 * Copies the array through a Vector to append one element, and also works when lists is still
	 * null; the new ListVO is dirty, so the next saveLists sends it.
	 */
	void addList() {
		Vector vector = new Vector();
		if (lists!=null) vector.addAll(Arrays.asList(lists));
		ListVO list = new ListVO();
		list.setDirty(true);
		vector.add(list);
		lists = new ListVO[vector.size()];
		vector.toArray(lists);
	}
	
	/**
	 * Appends with ord equal to the current element count (3 existing elements give ord 3), level
	 * 1 and the list's id, then marks both the element and the list dirty.
	 */
	void addListElement(int idx, ListElmVO element) {
		Vector vector = new Vector();
		ListElmVO le_list[] = lists[idx].getListElementVOs();
		if (le_list != null) vector.addAll(Arrays.asList(le_list));
		element.setDirty(true);
		element.setOrd(vector.size());
		element.setListId(lists[idx].getId());
		element.setLevel(1);
		vector.add(element);
		le_list = new ListElmVO[vector.size()];
		vector.toArray(le_list);
		lists[idx].setListElementVOs(le_list);
		lists[idx].setDirty(true);
	}
		
	/**
	 * The element stays in the array; it is only flagged erased, and its ord moves to the array
	 * length, past every live element.
	 */
	void eraseListElement(int listIdx, int leIdx) {
		lists[listIdx].setDirty(true);
		ListElmVO le = lists[listIdx].getListElementVOs()[leIdx];
		le.setErased(true);
		le.setOrd(lists[listIdx].getListElementVOs().length);
	}
	
	void moveElementUp(int listIdx, int leIdx) {
		this.swapElements(listIdx, leIdx, -1);
	}
		
	void moveElementDown(int listIdx, int leIdx) {
		this.swapElements(listIdx, leIdx, 1);
	}
		
	/**
	 * Exchanges positions leIdx and leIdx+delta and sets each ord to its new index; moving index 2
	 * up puts the former index-1 element at 2 with ord 2. Callers must keep leIdx+delta inside the
	 * array.
	 */
	private void swapElements(int listIdx, int leIdx, int delta) {
		ListVO list = lists[listIdx];
		list.setDirty(true);
		ListElmVO le_list[] = list.getListElementVOs();
		ListElmVO l1 = le_list[leIdx];
		ListElmVO l2 = le_list[leIdx + delta];
		le_list[leIdx]= l2;
		l2.setOrd(leIdx);
		le_list[leIdx+delta]= l1;
		l1.setOrd(leIdx+delta);
		l1.setDirty(true);
		l2.setDirty(true);		
	}
	
	/**
	 * If saveList throws, the loop stops there: lists already saved are clean, and the remaining
	 * ones stay dirty for a retry.
	 */
	boolean saveLists() 
		throws RemoteException,SQLException,DataException,QuerySaveException 
	{
		for (int i=0; i<lists.length; i++) {
			if (lists[i].isDirty()) {
				desktop.getBrowser().saveList(lists[i]);
				lists[i].setDirty(false);
			}
		}
		return true;
	}
	
	void updateModelAndReload()
		throws 
			SQLException,QueryTreeException,QuerySaveException,
			RemoteException,
			DataModelException
	{
		desktop.getBrowser().updateModelVersion();
		// Reloading replaces the cached array, so any unsaved local edits are dropped.
		this.reloadLists();
	}
	
	/**
	 * Builds a query tree whose root node 0 is the named entry, prepares its statements, then
	 * returns node 0's instance set.
	 */
	InstanceSet queryInstanceSet(String name) throws QueryTreeException {
		QueryTree tree = new QueryTree();
		tree.setRoot(0,name);
		tree.prepareStatements();
		InstanceSet instanceSet = tree.getInstanceSet(0);
		return instanceSet;
	}

}
