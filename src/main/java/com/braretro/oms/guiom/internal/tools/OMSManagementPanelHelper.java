/*
 * Keeps an editable in-memory copy of the lists returned by the desktop's browser and writes
 * changed ones back. The constructor loads the lists at once. Edits address lists and elements by
 * array index and mark the touched objects dirty, while saveLists sends every dirty list to the
 * browser and clears its flag. releaseModel updates the model version and reloads, replacing the
 * array and so dropping any unsaved edits; getInstanceSet runs a one-class query independent of
 * the list state.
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
import com.braretro.oms.olapi.beans.ListType;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.internal.DataModelException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;

class OMSManagementPanelHelper {
    private CLDesktop desk;


    /**
     * Working copy shared by all edit methods; the indexes they take are positions in this array,
     * which addNewList and loadLists replace.
     */
    private ListVO[] listvos;

    OMSManagementPanelHelper(CLDesktop desk)
    {
        this.desk = desk;
        loadLists();
    }

    ListType[] loadLists()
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
        // An index outside the array is printed and answered with null instead of an exception.
        try
        {
            return listvos[listIndex].getListElementVOs(); 
        } catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    ListVO getList(int oid)
    {
        // Looks up by list id, not by position in the array.
        return ListVO.getListById(listvos, oid);
    }

    ListVO getList(String name)
    {
        return ListVO.getListByName(listvos, name);
    }

    void addNewList()
    {
        // Copies into a new array one longer, with a fresh dirty ListVO at the end, so existing
        // indexes stay valid and the new list is saved by the next saveLists.
        Vector v = new Vector();
        if (listvos != null)
            v.addAll(Arrays.asList(listvos));

        ListVO lvo = new ListVO();
        lvo.setDirty(true);
        v.add(lvo);
        listvos = new ListVO[v.size()];
        v.toArray(listvos);
    }

    void addListElement(int listIndex, ListElmVO elm)
    {
        Vector v = new Vector();
        ListElmVO[] oldElms = listvos[listIndex].getListElementVOs();
        if (oldElms != null)
            v.addAll(Arrays.asList(oldElms));
        elm.setDirty(true);
        // The new element's ord is the previous element count, e.g. 3 existing elements give ord
        // 3, placing it last; it is tied to the list's id and given level 1.
        elm.setOrd(v.size());
        elm.setListId(listvos[listIndex].getId());
        elm.setLevel(1);
        v.add(elm);
        ListElmVO[] newElms = new ListElmVO[v.size()];
        v.toArray(newElms);
        listvos[listIndex].setListElementVOs(newElms);
        listvos[listIndex].setDirty(true);
    }

    void removeListElement(int listIndex, int listElmIndex)
    {
        listvos[listIndex].setDirty(true);
        // The element stays in the array and is flagged erased instead, with ord set to the
        // element count, e.g. 4 for a four-element list, which lies after every regular position.
        ListElmVO elm = listvos[listIndex].getListElementVOs()[listElmIndex];

        elm.setErased(true);
        elm.setOrd(listvos[listIndex].getListElementVOs().length);
    }

    void moveListElementUp(int listIndex, int listElmIndex)
    {
        moveListElementN(listIndex, listElmIndex, -1);
    }

    void moveListElementDown(int listIndex, int listElmIndex)
    {
        moveListElementN(listIndex, listElmIndex, 1);
    }

    /**
     * Swaps the element with its neighbour at offset and rewrites both ords to their new
     * positions: moving index 2 up (offset -1) puts it at 1 with ord 1 and the former index 1 at 2
     * with ord 2. Moving the first element up or the last one down indexes past the array and
     * throws.
     */
    private void moveListElementN(int listIndex, int listElmIndex, int offset)
    {
        ListVO lvo = listvos[listIndex];
        lvo.setDirty(true);
        ListElmVO[] elms = lvo.getListElementVOs();
        ListElmVO elm = elms[listElmIndex];
        ListElmVO victim = elms[listElmIndex + offset];
        elms[listElmIndex] = victim;
        victim.setOrd(listElmIndex);
        elms[listElmIndex + offset] = elm;
        elm.setOrd(listElmIndex + offset);
        elm.setDirty(true);
        victim.setDirty(true);
    }

    boolean saveLists() throws RemoteException, SQLException, DataException, QuerySaveException
    {
        // Stops at the first failing list: the error is shown in a dialog and rethrown as a
        // DataException carrying the cause; lists saved before it keep their cleared flag, and
        // later ones stay dirty.
        for (int i = 0; i < listvos.length; i++)
            if (listvos[i].isDirty())
            {
                try
                {
                    desk.getBrowser().saveList(listvos[i]);
                    listvos[i].setDirty(false);
                } catch (Exception e)
                {
                    JOptionPane.showMessageDialog(null, "Saving list " + listvos[i].getName() + ":" + e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    DataException de = new DataException("Saving list " + listvos[i].getName() +
                            "(" + e.getLocalizedMessage() + ")");
                    de.initCause(e);
                    throw de;
                }
            }
        return true;
    }

    void releaseModel() throws SQLException, QueryTreeException, QuerySaveException, RemoteException, DataModelException, ConnectionException
    {
        desk.getBrowser().updateModelVersion();
        loadLists();
    }

    InstanceSet getInstanceSet(String classname) throws QueryTreeException
    {
        // The root class sits at node 0, and statements must be prepared before that node's
        // instance set is read.
        QueryTree qt = new QueryTree();
        qt.setRoot(0, classname);
        qt.prepareStatements();
        return qt.getInstanceSet(0);
    }

}
