/*
 * Runs as a daemon that, on each poll, fetches action items that are due and still new or pending
 * reprocessing. It runs each one through the service class named by its action and writes back the
 * resulting status. The browser comes from one of three places: init loads ejb_access.properties
 * and connects, the argument constructor configures from command-line values, or doWork(CLBrowser)
 * supplies one. OMSActionHelper does the queries, and a SvcPlatform is built on the same browser
 * before the loop. Each item is saved twice, first marked processing before its handler runs and
 * then with its final status.
 */
package com.braretro.oms.daemon;

import com.braretro.exceptions.InvocationException;
import com.braretro.modules.PackageManager;
import com.braretro.oms.blapi.BasicSvc;
import com.braretro.oms.blapi.Status;
import com.braretro.oms.blapi.Svc;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.blapi.helpers.OMSActionHelper;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.syslog.LogManager;
import com.braretro.util.Configuration;

import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * OMS action poller. Fetches pending action items and runs each one through
 * the handler class of its action.
  */
public class ActionPoller extends BasicPoller implements Status 
{
        private static final String CONFIG_FILE = "ejb_access.properties";
    protected static Logger logger = LogManager.getLogger(ActionPoller.class);

    OMSActionHelper actionHelper;

    public ActionPoller()
    {
        logger = LogManager.getLogger(ActionPoller.class);
    }

    protected void init()
    {
        try
        {
            // The properties go into the package-wide configuration before super.configure(),
            // because that step reads appUser and appPass from it when the browser has no app yet.
            // Any failure is only printed, which leaves actionHelper unset.
            InputStream in = Configuration.openFile(this.getClass(), CONFIG_FILE);
            config = PackageManager.getInstance().getPackageConfiguration();
            config.load(in);
            super.configure();
            actionHelper = new OMSActionHelper(clbrowser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }   
    }   
    
    public ActionPoller(long pollIntervalMillis, String[] args)
    {
        super(pollIntervalMillis);
        try
        {
            // args must hold the seven values that BasicPoller.configure(String[]) reads;
            // actionHelper is not built here and is created on the first doWork instead.
            configure(args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /***
     * Takes an optional argument list to configure the package; polls every 10 seconds.
     * @param args
     */
    public static void main(String[] args)
    {
        ActionPoller p;
        // Without arguments the browser is connected on the first poll through init; with
        // arguments it is connected here, before the thread starts.
        if (args.length == 0)
        {
            p = new ActionPoller();
            p.setPollIntervalMillis(10000);
        }
        else
            p = new ActionPoller(10000, args);
        // The poller thread loops forever, so main returns while the process keeps running.
        Thread t = new Thread(p);
        t.start();
    }


    @Override
    public void doWork()
    {
        doWork(null);
    }
    
    public void doWork(CLBrowser extbrowser)
    {
        // An external browser replaces the current one, but an actionHelper built earlier keeps
        // the browser it was given.
        if(extbrowser != null)
            clbrowser = extbrowser;
        try
        {
            logger.info("Initializing...");
            if (clbrowser == null)
                init();
            if (actionHelper == null)
                actionHelper = new OMSActionHelper(clbrowser);            
            // The services (and their AlertHelper fields) take the browser of the platform.
            new SvcPlatform(clbrowser);

            // Taken once per pass, so every item processed in this pass gets the same
            // last_modified value.
            Date now = new Date();
            InstanceSet actionItems = actionHelper.getPending();
            Integer nextStatus = null;
            String statusReason = null;
            if (actionItems != null)
            {
                logger.info("Pending actions:" + actionItems.getInstanceCount());
                for (Instance actionItem : actionItems.getInstances())
                {
                    // Reset for each item so that a status or reason from the previous item cannot
                    // carry over.
                    nextStatus = null;
                    statusReason = "";
                    actionItem.getId();
                    long actionid = (Long) actionItem.getValue("action_id");
                    try
                    {
                        Instance action = actionHelper.getActionById(actionid);
                        logger.info("processing inst:" + actionItem.getId() + "; action name " + action.getValue("name"));
                        String handlerClassName = (String) action.getValue("handler_class_name");
                        // A missing handler name goes through the same catch as any other failure,
                        // which sets the status to failed and rebuilds the reason from the
                        // exception, whose message is the text set here.
                        if (handlerClassName == null || handlerClassName.length() == 0)
                        {
                            nextStatus = STATUS_FAILED;
                            statusReason = "Null handler classname for action id " + actionid;
                            throw new InvocationException(statusReason);
                        }
                        Class handlerclass = Class.forName(handlerClassName);
                        statusReason = handlerClassName;
                        // The item is saved as processing, with process_count raised by one,
                        // before the handler runs, so the attempt is recorded even if the handler
                        // throws; a null count is treated as 0, so a first run stores 1.
                        actionItem.setValue("status", STATUS_PROCESSING);
                        actionItem.setValue("last_modified", now);
                        Integer processCount = (Integer) actionItem.getValue("process_count");
                        if (processCount == null)
                            processCount = new Integer(0);
                        actionItem.setValue("process_count", processCount + 1);
                        clbrowser.update(actionItem);
                        // The handler class needs a public no-argument constructor and must be a
                        // BasicSvc; a failed cast or instantiation lands in the catch below and
                        // counts as a failure.
                        Svc svc = (BasicSvc) handlerclass.newInstance();
                        svc.setBrowser(clbrowser);
                        InstanceSet args = actionHelper.getActionItemArguments(actionItem.getId());
                        SvcContext context = new SvcContext();
                        // Handlers get the item itself under action_item plus one entry per stored
                        // argument name, so an argument named action_item would replace it.
                        context.put("action_item", actionItem);
                        for (Instance arg : args.getInstances())
                        {
                            context.put((String) arg.getValue("name"), (Serializable) arg.getValue("value"));
                        }
                        // The handler reports its outcome through status and status_reason in the
                        // returned context; a null context or a missing status counts as success,
                        // and a missing reason becomes empty.
                        context = svc.exec(context);
                        if (context != null)
                            nextStatus = (Integer) context.get("status");
                        if (nextStatus == null)
                            nextStatus = new Integer(STATUS_SUCCESS);
                        if (context != null)
                            statusReason = (String) context.get("status_reason");
                        if (statusReason == null)
                            statusReason = "";
                    }
                    catch (Exception e)
                    {
                        nextStatus = STATUS_FAILED;
                        // The reason puts the cause, the full stack trace and the message into one
                        // string.
                        statusReason = "Exception:\n Cause:" + e.getCause() + "\nStack Trace:"
                                + Arrays.toString(e.getStackTrace()) + "\nMessage:" + e.getLocalizedMessage();
                        e.printStackTrace();
                    }
                    try
                    {
                        // Kept in its own try so that a DataException on one item's final save is
                        // printed and the loop goes on to the next item.
                        if (nextStatus != null)
                            actionItem.setValue("status", nextStatus);
                        if (statusReason != null)
                            actionItem.setValue("status_reason", statusReason);
                        clbrowser.update(actionItem);
                    }
                    catch (DataException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
