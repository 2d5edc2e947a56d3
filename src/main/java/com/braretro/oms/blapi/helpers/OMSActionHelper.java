package com.braretro.oms.blapi.helpers;

import com.braretro.oms.blapi.Status;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.Operator;
import com.braretro.util.ConfigException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;

/**
 * Helper for querying and storing OMS action items and their arguments.
 */
public class OMSActionHelper
{
    CLBrowser clbrowser;
    
    /**
     * @param clbrowser the browser used for all queries and updates
     */
    public OMSActionHelper(CLBrowser clbrowser)
    {
        this.clbrowser = clbrowser;
    }

    /**
     * get the oid of the oms_action corresponding to the supplied name
     * @param actionName
     * @return
     * @throws QueryTreeException
     */
    public long getActionId(String actionName) throws QueryTreeException
    {
        QueryTree qt = new QueryTree(clbrowser);
        qt.setRoot(0, "oms_action");
        qt.addFilter(0, "name", Operator.EQUAL, actionName);
        qt.prepareStatements();
        InstanceSet is = qt.getInstanceIds(0);
        if (is != null && is.getInstanceCount() == 1)
            return is.getInstances()[0].getId();
        // No match and more than one match both give -1.
        return -1;
    }
    
    /**
     * action_id is -1 when the name is missing or not unique. Nothing is saved here; the caller
     * must insert the item.
     */
    public Instance newActionItem(String actionName) throws Exception
    {
        DataInstance di = new DataInstance(clbrowser.getClass("oms_action_item"));
        di.setValue("action_id", getActionId(actionName));
        return di; 
    }

    /**
     * Fetch the arguments associated with the supplied actionItemId
     * @param actionItemId
     * @return
     * @throws Exception
     */
    public InstanceSet getActionItemArguments(long actionItemId) throws Exception
    {
        // Arguments are matched by action_item_id, passed as a decimal string.
        return clbrowser.getInstanceSet("oms_action_item_arg", "action_item_id", Long.toString(actionItemId));
    }

    /**
     * Returns the action items that are active now and still waiting to be processed.
     * @return
     * @throws QueryTreeException
     */
    public InstanceSet getPending() throws QueryTreeException
    {
        // One instant is used for both date filters, so activation and expiration are judged
        // against the same moment.
        Date now = new Date();
        // Unlike the other queries in this class, this one is built without passing clbrowser.
        QueryTree q = new QueryTree();
        q.setRoot(0, "oms_action_item");
        q.addFilter(0, "activation_date", Operator.LE, now);
        q.addFilter(0, "expiration_date", Operator.GE, now);
        // The status filter takes the values 0 and 3.
        q.addFilter(0, "status", Operator.IN, new Integer[] { Status.STATUS_NEW, Status.STATUS_PENDING_REPROCESSING });

        q.prepareStatements();
        InstanceSet actionItems = q.getInstanceSet(0);

        return actionItems;
    }

    public Instance getActionById(long actionid) throws RemoteException, SQLException
    {
        // Connects on first use when no browser was supplied. Connection and data-model failures
        // are printed and null is returned, so callers must handle null.
        if (clbrowser == null)
        {
            try
            {
                this.clbrowser = CLGuiomBrowser.getConnectedBrowser();
            }
            catch (ConfigException | ConnectionException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (DataModelException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return clbrowser.getInstance("oms_action", actionid);
    }
    /**
     * Inserts the provided action item into the object model.
     * If SvcContext is supplied, it is used to populate oms_action_item_arg entries.
     * If focus is supplied, set the focus_id, focus_type, to focus.Id, focus.Type for actionItem
     * @param actionItem
     * @param sc
     * @param focus 
     * @throws RemoteException
     * @throws SQLException
     * @throws DataException
     */
    public void insertActionItem(Instance actionItem, SvcContext sc, Instance focus) throws RemoteException, SQLException, DataException
    {
        if (focus != null)
        {
            actionItem.setValue("focus_id", focus.getId());
            actionItem.setValue("focus_type", focus.getClassId());
            // An owner already on the item is kept. The focus owner is copied only when the item
            // has none and focus has that property.
            if (focus.hasProperty("owner") && actionItem.getValue("owner") == null)
            {
                actionItem.setValue("owner", focus.getValue("owner"));
            }
        }
        // The new oid must exist before the arguments are created, because each argument stores it
        // as action_item_id.
        long oid = clbrowser.create(actionItem);
        if (sc != null)
        {
            for (Object key : sc.keySet())
            {
                Instance arg = buildArg(sc, key.toString(), oid);
                clbrowser.create(arg);
            }
        }
    }
    

    /**
     * The value is stored as its toString(). A null value leaves the value field unset. Passing 0
     * as actionItemOid is for callers that link the argument later through a relation.
     */
    private Instance buildArg(SvcContext sc, String key, long actionItemOid)
    {
        DataInstance arg = new DataInstance(clbrowser.getClass("oms_action_item_arg"));
        arg.setValue("name", key.toString());
        if (key != null && sc.get(key) != null)
            arg.setValue("value", sc.get(key).toString());            
        arg.setValue("action_item_id", actionItemOid);
        return arg;
    }

    /**
     * Insert (or update *if* exactly one existing action item with an action_id
     * and focus_id and focus_type that matches) the supplied action item 
     * @param ai - the ActionItem
     * @param sc - the block of serializabled objects
     * @param focus - the Instance to become a focus of the action
     * @throws QueryTreeException
     * @throws RemoteException
     * @throws DataException
     * @throws SQLException
     */
    public void insertOrUpdateActionItem(final Instance ai, SvcContext sc, final Instance focus) throws QueryTreeException, RemoteException,
        DataException, SQLException, QuerySaveException
    {
        // Without a focus no lookup is done, so the item is always inserted as new.
        InstanceSet is = null;
        if (focus != null)
        {
            ai.setValue("focus_type", focus.getClassId());
            ai.setValue("focus_id", focus.getId());
            is = queryActionItem((Long) ai.getValue("action_id"), focus);
        }
        // Updates only when exactly one item matches. Zero or several matches fall through to an
        // insert.
        if (is != null && is.getInstanceCount() == 1)
        {
            Instance oldActionItem = is.getInstance(0);
            // Reusing the old id makes the save below overwrite that row instead of creating a new
            // one.
            ai.setId(oldActionItem.getId());
            QuerySave qs = new QuerySave(clbrowser);
            // Slot 0 holds the action item. Argument slots follow it, and new arguments are
            // related back to slot 0.
            int id = 0;
            qs.addInstance(id, ai);
            id++;
            if (sc != null)
            {
                InstanceSet oldArgs = queryActionItemArgs(ai);
                for (Object key : sc.keySet())
                {
                    if (key != null)
                    {
                        Object newValue = sc.get(key);
                        // see if there is an existing, matching argument
                        boolean bFound = false;
                        for (Instance arg : oldArgs.getInstances())
                        {
                            String argName = (String) arg.getValue("name");
                            if (key.toString().equals(argName))
                            {
                                // When the new value is null, no match is recorded. A new argument
                                // row with that name and no value is added instead.
                                if (sc.get(key) != null)
                                {
                                    arg.setValue("value", newValue);
                                    bFound = true;
                                    // Old arguments whose names are not in sc are left unchanged.
                                    qs.addInstance(id++, arg);
                                    break;
                                }
                            }
                        }
                        // no matching argument was found, add a new one
                        if (!bFound)
                        {
                            // Built with id 0. The real action_item_id comes from the relation to
                            // slot 0 at save time.
                            Instance arg = buildArg(sc, key.toString(), 0);
                            qs.addInstance(id, arg);
                            qs.relateInstancesM2O(id, 0,
                                    "oms_action_item_arg.action_item_id@oms_action_item.id");
                            id++;
                        }
                    }
                }
            }
            // All queued instances are written by this single save call.
            qs.prepareStatements();
            qs.save();
        }
        else
        {
            insertActionItem(ai, sc, focus);
        }
    }

    /**
     * focus must not be null. Only ids are fetched, which is all insertOrUpdateActionItem needs to
     * reuse the id.
     */
    public InstanceSet queryActionItem(Long actionId, Instance focus) throws QueryTreeException
    {
        QueryTree qt = new QueryTree(clbrowser);
        qt.addBranch(0, "oms_action_item");
        qt.addFilter(0, "action_id", Operator.EQUAL, actionId);
        qt.addFilter(0, "focus_type", Operator.EQUAL, Long.valueOf(focus.getClassId()));
        qt.addFilter(0, "focus_id", Operator.EQUAL, Long.valueOf(focus.getId()));
        qt.prepareStatements();
        return qt.getInstanceIds(0);
    }

    /**
     * actionItem must already carry its id, since the query is rooted on it.
     */
    public InstanceSet queryActionItemArgs(Instance actionItem) throws QueryTreeException
    {
        QueryTree qt = new QueryTree(clbrowser);
        qt.setRoot(0, actionItem);
        qt.addBranch(1, 0,
                "oms_action_item.id@oms_action_item_arg.action_item_id");
        qt.prepareStatements();
        return qt.getInstanceSet(1); // the arguments (branch 1), not the item
    }

}
