/*
 * Declares what a frame showing a single Instance must offer: initialisation from an Object array
 * or an OMSAction, loading values by key or from a whole Instance, tab refresh, access-mode
 * changes and saving through save_pre, save and save_post. Because it extends ChangeListener,
 * every implementer can also be registered directly with any Swing source of change events.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.util.ConfigException;

import java.awt.Component;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.event.ChangeListener;

public interface IOpenInstanceIFrame extends ChangeListener {
    public void init(Object[] data);

    public void setValues(int key,Object value);

    public ClassVO getClassVO();

    public void refreshActiveTab();

    public void refreshTab(int i);

    /**
     * Unlike the key-based overload, this one declares SQLException and ConfigException, so
     * callers loading a full Instance must handle both.
     */
    public void setValues(Instance inst) throws SQLException, ConfigException;

    public String getClassname();

    /**
     * Changing the class name can fail with RemoteException, unlike the plain getter.
     */
    public void setClassname(String name) throws RemoteException;

    public void save_pre();

    public void save_post();

    public void save();

    public ClassVO getRelatedClassVO();

    public Component getActiveTab();

    public RelationVO getActiveRelationVO();

    public void setRelatedClassVO(ClassVO cvo);

    public String onEvent(OMSEvent e);

    public Instance getInstance();

    public void init(OMSAction action);

    public void refresh();

    public void setAccessMode();

    public void setAccessMode(int m);

    public Object getKey();

    public void send(OMSEvent omsEvent);
}
