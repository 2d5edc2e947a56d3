/*
 * Builds toolbar actions and buttons from method rows stored in the database. createButtons reads
 * the global methods from oms_sch_method (flags containing "|ALL_CLASSES|", sorted by ord) and the
 * methods of the instance's class from omsv_method_class_space. It turns each row into an
 * OMSAction through createActionFromMethodInstance, stamps it with form and panel keys, asks the
 * security manager whether to enable it, and adds a button to the toolbar. setMethodArguments is
 * called later for one action: it reads that method's argument rows and, for a user-input list
 * argument, asks the user to pick a list element, storing the choice on the action. The static
 * browser is taken once from CLGuiom.
 */
package com.braretro.oms.guiom.actions;

import com.braretro.oms.auth.Session;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.comp.JPanelToolBar;
import com.braretro.oms.guiom.internal.tools.MenuHelper;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.sql.Operator;
import com.braretro.swing.JDialogGeneric;
import com.braretro.util.ArgumentTokenizer;
import com.braretro.util.Messages;

import java.awt.Dimension;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.apache.log4j.Logger;

/**
 *
 * Helper class to construct OMSAction from a dynamic method stored in the database.
 */
public class MethodActionHelper {

    /**
     * Private constructor; the class has only static members.
     */
    private MethodActionHelper() {}

    /**
     * Flag names count only when enclosed in pipes inside the flags column, e.g. "|ICON|ACTION|".
     */
    public static final String FLAG_ICON = "ICON";
    public static final String FLAG_ACTION = "ACTION";

    /**
     * Keys looked up in the args column through ArgumentTokenizer.getArg.
     */
    public static final String ARG_ICON = "ICON";
    public static final String ARG_CLASS = "CLASS";

    /**
     * Values of the "type" column of an argument row.
     */
    public static final int METHOD_ARG_TYPE_INPUT = 0;
    public static final int METHOD_ARG_TYPE_OUTPUT = 1;
    public static final int METHOD_ARG_TYPE_USER_INPUT = 2;

    /**
     * Values of the "type2" column, which refines an input or user-input argument.
     */
    public static final int METHOD_ARG_TYPE2_PRIMITIVE = 0;
    public static final int METHOD_ARG_TYPE2_LIST = 1;
    public static final int METHOD_ARG_TYPE2_STATIC_LIST = 2;
    public static final int METHOD_ARG_TYPE2_QUERY = 3;

    /**
     * Read once, when this class is first initialized, from CLGuiom's static browser.
     * createActionFromMethodInstance and setMethodArguments use this field, while createButtons
     * uses its browser parameter.
     */
    static CLBrowser browser = CLGuiom.getStaticBrowser();

    /**
     * Converts one method row into an action: the label comes from the description (or the method
     * name), the icon from the ICON argument, and the class from the CLASS argument when the
     * ACTION flag is set.
     */
    static OMSAction createActionFromMethodInstance(Instance inst) throws RemoteException {

        Logger log = Logger.getLogger(MethodActionHelper.class);
        long descid = 0;
        // A missing or non-Long description_id leaves descid at 0 and is then passed to
        // getDescriptionVO as is.
        try{ descid = (Long)inst.getValue("description_id"); } catch (Exception e) {}
        DescriptionVO descvo = browser.getDescriptionVO(descid);
        // Without a description the label falls back to the method's name column.
        String text = (descvo == null ?
                inst.getValue("name").toString() // method name
                : descvo.getShortDesc()); // short description
        int type = 0;
        type = ((Integer)inst.getValue("type")).intValue();

        String actionCommand = (inst.getValue("command")).toString();
        String flags = (String)inst.getValue("flags");
        String args = (String)inst.getValue("args");
        Icon icon = null;
        // The flag must appear as "|ICON|", so flags written as just "ICON" without the pipes do
        // not match.
        if (flags != null && flags.indexOf("|"+ FLAG_ICON+"|") >= 0) {
            String iconFilename = ArgumentTokenizer.getArg(args, ARG_ICON);
            if (iconFilename != null) {
                try {
                    // The path is resolved relative to MenuHelper's class; a missing resource
                    // makes the constructor fail, which is logged, and the action gets no icon.
                    icon = new ImageIcon(MenuHelper.class.getResource(iconFilename));
                } catch (Exception e) {
                    log.error( "Icon not found:" + iconFilename);
                }
            } else {
                log.error( "Error processing dynamic method " + type + "/" + text
                    + ": Icon flag set but icon argument not found. Specify an argument..." +
                    "|"+ARG_ICON+"=<location>|... in oms_sch_method");
            }
        }
        String shortDesc = text;
        OMSAction action;
        if (flags != null && flags.indexOf("|"+ FLAG_ACTION+"|") >= 0) {
            // instantiate the action class named by the CLASS argument
            String actionClassname = ArgumentTokenizer.getArg(args, ARG_CLASS);
            try {
                // A missing CLASS argument, an unknown class, a class without a no-argument
                // constructor or a class that is not an OMSAction all land in the catch, which
                // falls back to a generic OMSAction. A class that loads gets none of text, type,
                // command or icon.
                Class actionClass = Class.forName(actionClassname);
                action = (OMSAction)actionClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                action = new OMSAction(
                    text, //action name
                    type, //method type for focus management
                    actionCommand, //action command
                    icon,
                    shortDesc
                );
            }
        } else {
            action = new OMSAction(
                text, //action name
                type, //method type for focus management
                actionCommand, //action command
                icon,
                shortDesc
            );
        }
        // Keeps the source row on the action so setMethodArguments can later read its id.
        action.putValue("methodView", inst);
        return action;
    }

    /**
     *
     * @param browser
     * @param instance
     * @return
     * @throws RemoteException
     */
    public static JButton[] createButtons(CLBrowser browser, JPanelToolBar panelToolBar,
            Instance instance, Session userSession, int formKey, int panelKey)
            throws RemoteException, SQLException {

        Logger.getLogger(MethodActionHelper.class);

        // Collects every button added, in toolbar order, to become the returned array.
        Vector<JButton> v = new Vector<JButton>();
        try {
            QueryTree qt = new QueryTree(browser);
            qt.setRoot("oms_sch_method");
            // LIKE with "%|ALL_CLASSES|%" matches any flags string holding that pipe-enclosed
            // token, wherever it appears.
            qt.addFilter(0, "flags", Operator.LIKE, "%|ALL_CLASSES|%");
            qt.addSort( 0, "ord", Operator.ASC);
            qt.prepareStatements();
            InstanceSet globalMethods = qt.getInstanceSet(0);
            // Class-specific methods are matched on class_name equal to the instance's class name.
            InstanceSet classMethods = browser.getInstanceSet("omsv_method_class_space","class_name",instance.getClassname());


            // Class methods are added only when the global query returned a set; otherwise the
            // result is an empty array.
            if (globalMethods != null) {
                v = new Vector<JButton>();
                for (int i=0; i<globalMethods.getInstanceCount(); i++) {
                    Instance inst = globalMethods.getInstance(i);
                    OMSAction action = createActionFromMethodInstance(inst);
                    action.setFormKey(formKey);
                    action.setPanelKey(panelKey);
                    try {
                        // Each action is checked against the session, its name and the current
                        // instance; if the check throws, the action keeps its default enabled
                        // state.
                        boolean enabled = CLGuiomBase.getSecmanager().exec( userSession,
                                action.getName(), instance, null );
                        action.setEnabled( enabled );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JButton button = panelToolBar.addButton(action);
                    button.setName((String)inst.getValue("name"));
                    // Every button gets a fixed 100 by 60 preferred size.
                    button.setPreferredSize(new Dimension(100,60));
                    panelToolBar.add(button);
                    v.add(button);
                }
                // Class methods follow the global ones, so global buttons come first on the
                // toolbar.
                for (int i=0; i<classMethods.getInstanceCount(); i++) {
                    Instance inst = classMethods.getInstance(i);
                    OMSAction action = createActionFromMethodInstance(inst);
                    action.setFormKey(formKey);
                    action.setPanelKey(panelKey);
                    try {
                        boolean enabled = CLGuiomBase.getSecmanager().exec( userSession,
                                action.getName(), instance, null );
                        action.setEnabled( enabled );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JButton button = panelToolBar.addButton(action);
                    button.setName((String)inst.getValue("name"));
                    button.setPreferredSize(new Dimension(100,60));
                    panelToolBar.add(button);
                    v.add(button);
                }
            }
            JButton[] ret = new JButton[v.size()];
            v.toArray(ret);
            return ret;
        } catch (Exception e) {
            // RemoteException and SQLException are rethrown unchanged, matching the throws clause,
            // and anything else is wrapped in a RuntimeException.
            e.printStackTrace();
            if (e instanceof RemoteException) throw (RemoteException)e;
            if (e instanceof SQLException) throw (SQLException)e;
            throw new RuntimeException(e);
        }
    }

    /**
     *
     * @param action
     * @throws RemoteException
     * @throws SQLException
     */
    public static void setMethodArguments( OMSAction action) throws RemoteException, SQLException {
        String actioncmd = (String)action.getValue("ActionCommandKey");

        // Relies on createActionFromMethodInstance having stored the row under "methodView"; an
        // action without it fails here.
        Instance inst = (Instance)action.getValue("methodView");
        long methodId = inst.getId();
        // Argument rows are filtered by the method's id, passed as a string.
        InstanceSet iset = browser.getInstanceSet("omsv_method_args","method_id", methodId+"");
        for (int i=0; i<iset.getInstanceCount(); i++) {
            Instance param = iset.getInstance(i);
            // Only a user-input argument of list kind does anything; every other type and type2
            // combination is skipped.
            switch ( ((Integer)param.getValue("type")).intValue()) {
                case METHOD_ARG_TYPE_INPUT:
                    switch ( ((Integer)param.getValue("type2")).intValue()) {
                        case METHOD_ARG_TYPE2_PRIMITIVE:
                            // not implemented
                            break;
                        case METHOD_ARG_TYPE2_LIST:
                            // not implemented
                            break;
                        case METHOD_ARG_TYPE2_STATIC_LIST:
                            // not implemented
                            break;
                        case METHOD_ARG_TYPE2_QUERY:
                            // not implemented
                            break;
                        default :
                            // nothing to do
                            break;
                    }
                    break;
                case METHOD_ARG_TYPE_OUTPUT :
                    // nothing to do
                    break;
                case METHOD_ARG_TYPE_USER_INPUT:
                    switch ( ((Integer)param.getValue("type2")).intValue()) {
                        case METHOD_ARG_TYPE2_PRIMITIVE:
                            // not implemented
                            break;
                        case METHOD_ARG_TYPE2_LIST:
                            // ask user
                            String type3 = (String)param.getValue("type3");
                            // type3 carries the LIST_NAME argument, which names the list whose
                            // element names become the choices.
                            String listname = ArgumentTokenizer.getArg(type3,"LIST_NAME");
                            ListVO lvo = browser.getListByName(listname);
                            ListElmVO[] elms = lvo.getListElementVOs();
                            // A one-field dialog: the single default value is the array of element
                            // names, with control code 2, the same code the login dialog gives its
                            // array-valued fields.
                            Object[] defaultValues = new Object[1];
                            defaultValues[0] = new String[elms.length];
                            for (int j=0;j<elms.length;j++)
                                ((String[])defaultValues[0])[j] = elms[j].getName();
                            int[] controlTypes = new int[1];
                            controlTypes[0] = 2;
                            JDialogGeneric authDialog = new JDialogGeneric(null,true ,
                                new String[] { (String)param.getValue("name") },
                                defaultValues,
                                controlTypes, null);
                            authDialog.setHeaderMsg("Action \""+action.getName()+"\" Form");
                            authDialog.setModal(true);
                            authDialog.setTitle(Messages.getString("CLGuiom.17"));
                            authDialog.requestFocus();
                            authDialog.inputComponents[0].requestFocusInWindow();
                            authDialog.inputComponents[0].requestFocus();
                            authDialog.setVisible(true);
                            String[] userInputs = authDialog.getUserInputs();
                            authDialog.dispose();
                            // The choice is stored under "ARG_" plus the argument name, e.g. an
                            // argument named "color" yields key "ARG_color" holding the selected
                            // input.
                            action.putValue("ARG_"+ param.getValue("name"),userInputs[0]);
                            break;
                        case METHOD_ARG_TYPE2_STATIC_LIST:
                            // not implemented
                            break;
                        case METHOD_ARG_TYPE2_QUERY:
                            // not implemented
                            break;
                        default :
                            // nothing to do
                            break;
                    }
                    break;
            }
        }
    }
}
