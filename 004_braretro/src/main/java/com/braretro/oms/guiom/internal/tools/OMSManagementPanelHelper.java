/*
 * Keeps an editable in-memory copy of the browser's lists for a management panel and writes
 * changes back. Lists are loaded from the desk's browser on construction and again after
 * releaseModel. Edits only change the cached ListVO and ListElmVO objects and mark them dirty:
 * adding a list or element, flagging an element erased, or swapping neighbours. saveLists sends
 * each dirty list to the browser and clears its flag. Callers address lists and elements by array
 * index, so an index holds only until the next reload.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.guiom.interfaces.CLDesktop;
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

class OMSManagementPanelHelper {


	private CLDesktop desk;
	/**
	 * Replaced on every loadLists call, which discards any unsaved edits.
	 */
	private ListVO[] listvos;
	
	OMSManagementPanelHelper(CLDesktop desk)
	{
		this.desk = desk;
		loadLists();
	}
	
	ListVO[] loadLists()
	{
		listvos = desk.getBrowser().getLists();
		return listvos;
	}
	
	ListVO[] getLists()
	{
		return listvos;
	}
	
	ListElmVO[] getListElms(String lstName)
	{
		return getList(lstName).getListElementVOs();
	}
	
	ListElmVO[] getListElms(int listIndex)
	{
		try{
		  return listvos[listIndex].getListElementVOs();
		}
		catch (ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return null;
	}
	
	ListVO getList(int oid)
	{
		return ListVO.getListById(listvos,oid);
	}
	
	ListVO getList(String name)
	{
		return ListVO.getListByName(listvos,name);
	}	
	
	void addNewList()
	{
		// Builds a new array with one more slot, so callers holding the old array from getLists
		// must read it again.
		Vector v = new Vector();
		if (listvos!=null)
			v.addAll(Arrays.asList(listvos));
		ListVO lvo = new ListVO();
		lvo.setDirty(true);
		v.add(lvo);
		listvos= new ListVO[v.size()];
		v.toArray(listvos);
	}
	
	void addListElement(int listIndex,ListElmVO elm)
	{
		Vector v = new Vector();
		ListElmVO[] oldElms = listvos[listIndex].getListElementVOs();
		if (oldElms!=null)
			v.addAll(Arrays.asList(oldElms));
		elm.setDirty(true);
		// For a list of three elements, the new one gets ord 3, the list's id and level 1, and
		// goes last.
		elm.setOrd(v.size());
		elm.setListId(listvos[listIndex].getId());
		elm.setLevel(1);
		v.add(elm);
		ListElmVO[] newElms = new ListElmVO[v.size()];
		v.toArray(newElms);
		listvos[listIndex].setListElementVOs(newElms);
		listvos[listIndex].setDirty(true);
	}
	
	void removeListElement(int listIndex,int listElmIndex)
	{
		listvos[listIndex].setDirty(true);
		ListElmVO elm = listvos[listIndex].getListElementVOs()[listElmIndex];
		// The element is not removed; it is flagged erased and given ord equal to the element
		// count (5 in a five-element list), so it sorts after the rest, whose ords stay unchanged.
		elm.setErased(true);
		elm.setOrd(listvos[listIndex].getListElementVOs().length);
	}
	
	void moveListElementUp(int listIndex,int listElmIndex)
	{
		moveListElementN(listIndex,listElmIndex,-1);		
	}
	
	void moveListElementDown(int listIndex,int listElmIndex)
	{
		moveListElementN(listIndex,listElmIndex,1);
	}
			
	private void moveListElementN(int listIndex,int listElmIndex,int n)
	{
		ListVO lvo = listvos[listIndex];
		lvo.setDirty(true);
		ListElmVO[] elms = lvo.getListElementVOs();
		ListElmVO elm =elms[listElmIndex];		
		// Moving the first element up or the last element down indexes outside the array and
		// throws.
		ListElmVO victim =elms[listElmIndex+n];	

		elms[listElmIndex]=victim;
		// Both swapped elements get their new positions as ords.
		victim.setOrd(listElmIndex);
		elms[listElmIndex+n]=elm;
		elm.setOrd(listElmIndex+n);
		elm.setDirty(true);
		victim.setDirty(true);
		
	}
	
	boolean saveLists() throws RemoteException, SQLException, DataException, QuerySaveException
	{
		for (int i=0; i<listvos.length; i++)
		{
			if (listvos[i].isDirty())
			{				
				// An exception stops the loop; lists saved before it have already had their dirty
				// flag cleared.
				desk.getBrowser().saveList(listvos[i]);
				listvos[i].setDirty(false);
			}
		}
		return true;
	}
	
	void releaseModel() throws SQLException, QueryTreeException, QuerySaveException, RemoteException, DataModelException, ConnectionException
	{
		desk.getBrowser().updateModelVersion();	
		// Reloading replaces the cached array, including any unsaved edits.
		loadLists();
	}

	/**This method returns a {@link InstanceSet} for a certain class that
	 *  can be used to populate option select tags that contains database field.
	 * @throws QueryTreeException 
	 */
	InstanceSet getInstanceSet(String classname) throws QueryTreeException 
	{
		QueryTree qt = new QueryTree();
		qt.setRoot(0,classname);
		qt.prepareStatements();
		return qt.getInstanceSet(0);
	}
}
