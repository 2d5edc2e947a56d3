/*
 * Carries out the data-changing requests of the desktop GUI on the CLBrowser taken from the shared
 * CLDesktop. onEvent dispatches by event name to the matching work: creating, updating or deleting
 * instances; relating and unrelating them through QuerySave; uploading and deleting files as
 * oms_attachment records; saving the application model; and editing class and property
 * descriptions in internal frames. Exceptions raised inside onEvent's dispatch end in an error
 * dialog on the main frame instead of reaching the caller. Outcomes of saves are posted to the
 * desktop with desk.send under "usermsg", and ids from a save are written back into the instances
 * and into the action under "oids".
 */
package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.iframe.CLJInternalFrameNewProperty;
import com.braretro.oms.guiom.iframe.CLJInternalFrameOpenInstance;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.util.cipher.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class DataAccessDelegate implements OMSEventListener{

    CLDesktop desk = CLGuiom.getDesk();
    /**
     * Field initializers run in declaration order, so desk is already set when the browser is
     * taken from it; the browser is not reassigned afterwards.
     */
    CLBrowser browser = desk.getBrowser();
    Logger logger = Logger.getLogger(getClass());
    /**
     * Each DataAccessDelegate builds its own BusinessDelegate, and with it a new SvcPlatform.
     */
    BusinessDelegate bdelegate = new BusinessDelegate();

    /**
     * Deletes one by one and stops at the first failure, showing a single dialog; instances
     * deleted before that point stay deleted. A null array also fails inside the try and ends in
     * the dialog.
     */
    public void delete(Instance[] instances) {
        try {
            for (int i = 0; i < instances.length; i++) {
                browser.delete(instances[i]);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(desk.getMainFrame(), // parentComponent
                e.getMessage(), // message
                "Error", // title
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the description of a property in one of three ways. With no description id, a new
     * PROPERTY description named class.property (for example "customer.email") is created, linked
     * and saved. With an id whose description is missing, it is recreated under that same id.
     * Otherwise the existing description is opened. Only the first data model of the app is
     * searched for the class.
     */
    public void rename(PropertyVO p) throws DataModelException, SchemaUpdateException, RemoteException, SQLException {
        ClassVO clsvo = browser.getApp().getDataModelVOs()[0].getClassVOById(p.getClassId());
        if (p.getDescId() == 0) {
            DescriptionVO dvo = browser.createDescriptionVO("PROPERTY", clsvo.getName() + "." + p.getName());
            relateDesc2Prop(dvo, p);
            saveAppVO();
            openDescVO(dvo);
        } else {
            DescriptionVO dvo = browser.getDescriptionVO(p.getDescId());
            if (dvo == null) {
                logger.warn("Class' description VO not found ! Creating new DescVO for Class...");
                // Recreated in the desktop's language and keeping the property's old id, so the
                // property's reference stays valid; the three remaining texts start empty.
                dvo = browser.createDescriptionVO(desk.getLang(), // language
                    p.getDescId(), "PROPERTY", // type
                    clsvo.getName() + "." + p.getName(), // name
                    "", "", ""
                    );
                relateDesc2Prop(dvo, p);
                saveAppVO(); // raises the version: the server refuses a save of the same version
                openDescVO(dvo);
            } else {
                openDescVO(dvo);
            }
        }
    }

    /**
     * The new property is marked dirty and knows only its class id; nothing is saved here, the
     * new-property frame does the rest.
     */
    public void addProperty(ClassVO c) throws DataModelException, SchemaUpdateException, RemoteException, SQLException{
        logger.debug("--> ClassVO: " +c + " <--");
        PropertyVO pvo = new PropertyVO();
        pvo.setClassId(c.getId()); //XXX FIX ME: Id vs ParentClassId
        pvo.setDirty(true);
        newPropertyVO(pvo);
    }

    /**
     * Same three cases as the property version, but the description takes the class's type and
     * name. A missing description is rebuilt from the class's label, used for both label slots,
     * and its comments, with a null language.
     */
    public void rename(ClassVO c) throws DataModelException, SchemaUpdateException, RemoteException, SQLException {
        if (c.getDescId() == 0) {
            DescriptionVO dvo = browser.createDescriptionVO(c.getType(), c.getName());
            relateDesc2Class(dvo, c);
            saveAppVO();
            openDescVO(dvo);
        } else {
            DescriptionVO dvo = browser.getDescriptionVO(c.getDescId());
            if (dvo == null) {
                // Description missing: recreate it from the class data
                dvo = browser.createDescriptionVO(null, c.getDescId(), c.getType(), c.getName(), c.getLabel(), // label
                    c.getLabel(),
                    c.getComments()); // comments
                relateDesc2Class(dvo, c);

                saveAppVO(); // raises the version: the server refuses a save of the same version
                openDescVO(dvo);
            } else {
                openDescVO(dvo);
            }
        }
    }

    /**
     * Saves the model held by the browser; the relate steps mark classes and properties dirty
     * beforehand so their changes are included.
     */
    public void saveAppVO() throws RemoteException, SchemaUpdateException, DataModelException {
        browser.saveAppVO();
    }


    /**
     * The frame is shown before it is added to the desktop.
     */
    private void newPropertyVO (PropertyVO pvo){
        CLJInternalFrameNewProperty newPropertyWin = new CLJInternalFrameNewProperty(pvo);
        newPropertyWin.setVisible(true);
        desk.addFrame(newPropertyWin);
    }

    /**
     * Opens the oms_sch_property instance with this property's id, passing the arguments to the
     * constructor rather than through init.
     */
    private void openPropertyVO (PropertyVO pvo){
        CLJInternalFrameOpenInstance openProperty = new CLJInternalFrameOpenInstance(
            new Object[]{
            "oms_sch_property",
            String.valueOf(pvo.getId())
            });
        openProperty.setVisible(true);
        desk.addFrame(openProperty);
    }

    private void openDescVO(DescriptionVO dvo) {
        CLJInternalFrameOpenInstance openDesc = new CLJInternalFrameOpenInstance();
        openDesc.init(new Object[] {
            "oms_descriptions", // Class name
            String.valueOf(dvo.getId()) //XXX FIX ME: DESC ID or ID
        });
        openDesc.setVisible(true);
        desk.addFrame(openDesc);
    }

    /**
     * The change goes to the ClassVO found by c's name in the first data model of the browser's
     * app, not to c itself; it takes the description's descId, not its id.
     */
    private void relateDesc2Class(DescriptionVO dvo, ClassVO c) {
        AppVO app = browser.getApp();
        app.getDataModelVOs()[0].getClassVO(c.getName()).setDescId(dvo.getDescId());
        app.getDataModelVOs()[0].getClassVO(c.getName()).setDirty(true);
    }

    /**
     * The property is located through its class id and its name in the first data model, so both
     * must match an existing entry.
     */
    private void relateDesc2Prop(DescriptionVO dvo, PropertyVO p) {
        AppVO app = browser.getApp();
        app.getDataModelVOs()[0].getClassVOById(p.getClassId()).getPropertyVOByName(p.getName()).setDescId(dvo.getDescId());
        app.getDataModelVOs()[0].getClassVOById(p.getClassId()).getPropertyVOByName(p.getName()).setDirty(true);
        // saveAppVO saves the properties of the dirty classes only
        app.getDataModelVOs()[0].getClassVOById(p.getClassId()).setDirty(true);
    }

    /**
     * Reads the instances from the action's "focus" value. Example: two new instances that save
     * returns as [101, 102] get 101L and 102L in field 0, while a 0 entry, an update that changed
     * no rows, leaves its field untouched.
     */
    public void save(OMSAction action){
        Instance[] instances = (Instance[]) action.getValue("focus");
        long oid[] = save(instances);
        // On success each nonzero returned oid is written into field 0, which save(Instance[])
        // reads as the id.
        if( instances != null && oid!= null && instances.length == oid.length ){
            for( int k=0; k < oid.length ; k ++ ){
                if (oid[k] != 0)
                    instances[k].setValue(0, Long.valueOf(oid[k]));
            }
        }
        else if( instances != null && instances.length == 1 && oid == null ){
            // Save failed: clear the id.
            instances[0].setValue(0,null);
        }
        // Consumers of "oids" receive a long[] on success, including an empty one for no
        // instances, but an empty String when the save failed.
        action.putValue("oids", (oid != null ? oid : ""));
    }

    /**
     * Whether all instances are created or all updated is decided from the first instance's field
     * 0 alone: null, "", "0" or 0L mean create. An exception shows a dialog and returns null, but
     * instances handled before it keep their new id or cleared dirty flag. Null or empty input
     * returns an empty array.
     */
    private long[] save(Instance[] instances) {
        int rows = 0;
        if(instances != null && instances.length != 0 ){
            long[] oid = new long[instances.length];
            Object id = instances[0].getValue(0);
            boolean bNew = (id == null );
            bNew = bNew || id instanceof String&&( ( (String) id).equals("") || ( (String) id).equals("0") );
            bNew = bNew || id instanceof Long&& ( (Long) id).longValue() == 0;
            try {
                if(bNew){
                    for (int i = 0; i < instances.length; i++) {
                        oid[i] = browser.create(instances[i]);
                        instances[i].setId(oid[i]);
                    }
                }else {
                    for (int i = 0; i < instances.length; i++) {
                        // An instance counts as saved only if its update raised the running row
                        // total; otherwise its oid stays 0 and it stays dirty.
                        int rowsbefore = rows;
                        rows += browser.update(instances[i]);
                        if (rows > rowsbefore) {
                            instances[i].setDirty(false);
                            oid[i] = instances[i].getId();
                        }
                    }
                }
                // For a single create, the message is based on field 0 read back after create, not
                // on oid[0]. If field 0 is not a positive Long, a failure message is posted
                // although oid is still returned.
                if (bNew && oid.length == 1) {
                    long primaryKey = oid[0]; //See what happens when saving m objs
                    try {
                        id = instances[0].getValue(0);
                        primaryKey = (Long) id;
                        if(primaryKey > 0){
                            desk.send(1, "usermsg", "Operation completed: New instance created (id:" + primaryKey + ")." );
                        }
                        else{
                            desk.send(1, "usermsg", "Operation FAILED!" );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        desk.send(1, "usermsg", "Operation FAILED: " + e.getMessage() );
                    }
                } else {
                    try {
                        // Multi-instance creates also land here and report "0 records updated",
                        // since rows only counts updates.
                        desk.send(1, "usermsg", "Save operation completed ("+rows+" records updated)." );
                    } catch (Exception e) {
                        e.printStackTrace();
                        desk.send(1, "usermsg", "Save operation FAILED:"+e.getMessage());
                    }
                }
                return oid;
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(desk.getMainFrame(), // parentComponent
                                              e.getMessage(), // message
                                              "Error", // title
                                              JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        return new long[0];
    }

    /**
     * Each oid becomes a bare oms_attachment instance with only field 0 set, deleted through the
     * browser. The count of deleted rows is summed; an IOException ends the loop and returns the
     * count reached so far.
     */
    public int deleteFile(OMSAction action) throws QuerySaveException , SQLException, DataException {
        Long[] oids  = (Long[]) action.getValue("oids");
        int deleted = 0;
        try{
            for (int i = 0; i < oids.length; i++) {
                ClassVO attCls = browser.getClass("oms_attachment");
                DataInstance inst = new DataInstance(attCls);
                inst.setValue(0,oids[i]);
                deleted += browser.delete(inst);
            }
            return deleted;
        }
        catch (IOException ioe){
            ioe.printStackTrace();
        }
        return deleted;
    }

    /**
     * The file comes from the action's "file" value, or from a chooser when absent; cancelling
     * returns false. The stored name is args[0] when it is a non-empty String, else the file's own
     * name. Example: args ["report.pdf"] with file x.bin stores "report.pdf".
     */
    public boolean saveFile(OMSAction action)  throws QuerySaveException , SQLException, DataException {
        ClassVO classvo = (ClassVO) action.getValue("class");
        Instance instance = (Instance) action.getValue("focus");
        File file = (File) action.getValue("file");
        String filename = "";
        Object[] args = (Object[])action.getValue("args");
        if( args != null && args.length > 0 && args[0] instanceof String){
            filename = (String)args[0];
        }
        try {
            if( file == null ){
                JFileChooser chooser = new JFileChooser();
                int ret = chooser.showOpenDialog(desk.getMainFrame());
                if( ret != JFileChooser.APPROVE_OPTION){
                    return false;
                }
                file = chooser.getSelectedFile();
            }
            filename = filename!= null && filename.length() > 0 ? filename:  file.getName();
            return saveFile( file, filename, classvo, instance );
        }
        catch (IOException ioe){
            ioe.printStackTrace();
        }
        return false;
    }

    private boolean saveFile(File file, String filename, ClassVO classvo, Instance instance) throws IOException , QuerySaveException, SQLException, DataException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole file is collected in memory before encoding. Example: a 2,500,000-byte
            // file is read as 1,048,576 + 1,048,576 + 402,848 bytes.
            byte[] buffer = new byte[1024 * 1024]; // 1 MB read buffer
            int bytes = 0;
            int totalbytes = 0;
            while ( (bytes = fis.read(buffer)) != -1) { // reading
                baos.write(buffer, 0, bytes); // write in the array
                totalbytes += bytes;
            }
            // Success means the browser reports exactly the raw byte count, not the length of the
            // Base64 text it was sent.
            if( totalbytes == browser.saveFile(filename, Base64.encodeBytes(baos.toByteArray()), classvo, instance) ){
                return true;
            }
        }
        catch (IOException ioe){
            ioe.printStackTrace();
            throw ioe;
        }
        finally {
            // The stream is closed on every path, including the rethrown IOException.
            if (fis != null) fis.close();
        }
        return false;
    }

    public void saveApp(String xml) throws DataModelException {
        // Parsing and the cast run outside the try, so a bad XML string reaches the caller; only a
        // failed save gets this method's dialog.
        AppVO newAppVO = (AppVO) AppVO.readObject(xml);
        try {
            browser.saveAppVO(newAppVO);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(desk.getMainFrame(), // parentComponent
                e.getMessage(), // message
                "Error", // title
                JOptionPane.ERROR_MESSAGE);
        }
    }

    public void relate(RelationVO relationVO, Instance instance, Instance instance2) {
        try {
            // Both instances are put in QuerySave slots 0 and 1, related by slot number, then
            // statements are prepared and saved in that order. Only QuerySaveException is caught
            // here; other exceptions reach onEvent.
            QuerySave qs = new QuerySave();
            qs.addInstance(0, instance);
            qs.addInstance(1, instance2);
            qs.relateInstancesOMS(0, 1, relationVO.getName(), "default", "default", true);
            qs.prepareStatements();
            qs.save();
        } catch (QuerySaveException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(desk.getMainFrame(), // parentComponent
                e.getLocalizedMessage(), // message
                "Error", // title
                JOptionPane.ERROR_MESSAGE);

        }
    }

    public void unrelate(DataInstance instance,RelationVO relationVO, long[]oidList) throws SQLException, RemoteException {
        try {
            // Destination instances are read by oid into a set of the relation's destination
            // class, which is saved where the relation's key is theirs (O2M: unrelateSets clears
            // it). Failures are printed and shown in a dialog.
            DataInstanceSet instanceSet = new DataInstanceSet(browser.getClass(relationVO.getDestClassName()));

            for (int i = 0; i < oidList.length; i++)
                instanceSet.addInstance(browser.getInstance(relationVO.getDestClassName(), oidList[i]));
            QuerySave qs = new QuerySave();
            qs.addInstance(0, instance);
            if (relationVO.getRelType() == RelationVO.RELTYPE_O2M)
                qs.addInstanceSet(1, instanceSet);
            else
                qs.addInstanceSetRO(1, instanceSet);
            // The unrelate is declared before prepareStatements and save, as in relate. A null
            // oidList fails before the QuerySave is built and propagates to the caller.
            qs.unrelateInstances(0, 1, relationVO);
            qs.prepareStatements();
            qs.save();
        } catch (QuerySaveException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(desk.getMainFrame(), // parentComponent
                                          e.getMessage(), // message
                                          "Error", // title
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    public String onEvent(OMSEvent e) {
        logger.info(">>> Received >>> " +e.name + " type:" + e.type + " action:" + e.getName() + " args:" + e.value);

        OMSAction action = e.getAction();
        // The action and its "args" are read before the try, so an event without an action throws
        // to the caller instead of showing a dialog.
        Object[] args = (Object[])action.getValue("args");

        //Let's catch most exceptions so GUI won't break
        try{

            // Names are matched exactly; an unknown name does nothing. Arguments come from three
            // places: the action's "args" array, e.value[1] for delete_bg, and e.getValue() for
            // mSave and addProperty.
            if("relate".equals(e.getName())){
                relate((RelationVO) args[0], (Instance) args[1], (Instance) args[2]);
            }
            else if("delete_bg".equals(e.getName())){
                Instance[] deleteInstances = (Instance[]) e.value[1];
                delete(deleteInstances);
            }
            else if("save".equals(e.getName())){
                save(action);
            }
            else if("mSave".equals(e.getName())){
                // Unlike "save", the returned oids are discarded and nothing is written back into
                // the action.
                save((Instance[])e.getValue());
            }
            else if("setClassDesc".equals(e.getName())){
                rename((ClassVO)args[0]);
            }
            else if("setPropertyDesc".equals(e.getName())){
                rename( (PropertyVO)args[0] );
            }
            else if("saveAppVO".equals(e.getName())){
                saveApp((String)args[0]);
            }
            else if("uploadFile".equals(e.getName())){
                saveFile(action);
            }
            else if("deleteFile".equals(e.getName())){
                deleteFile(action);
            }
            else if("unrelate".equals(e.getName())){
                // The focus, relation and oids for an unrelate come from named values on the
                // action, with "oids" read as a primitive long array.
                DataInstance focus = (DataInstance)action.getValue("focus");
                RelationVO relvo = (RelationVO ) action.getValue("relation");
                long[] oids = (long[])action.getValue("oids");
                unrelate(focus, relvo, oids);
            }
            else if("addProperty".equals(e.getName())){
                addProperty( (ClassVO) e.getValue()[0] );
            }
        }
        catch (Exception ex){
            // Methods that show their own dialog catch their errors; the rest are shown here.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(desk.getMainFrame(), // parentComponent
                                          ex.getMessage(), // message
                                          "Error", // title
                                          JOptionPane.ERROR_MESSAGE);
        }
        // The result is always null, whether the handler succeeded or failed.
        return null;
    }
}
