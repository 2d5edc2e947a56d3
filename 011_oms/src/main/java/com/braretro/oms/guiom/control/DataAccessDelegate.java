package com.braretro.oms.guiom.control;

import com.braretro.oms.guiom.CLDesktop;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLJInternalFrameNewProperty;
import com.braretro.oms.guiom.CLJInternalFrameOpenInstance;
import com.braretro.oms.guiom.actions.OMSAction;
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
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * This class provides a facade to the persistence data objects.
 * 
 */
public class DataAccessDelegate implements OMSEventListener {

	

	CLDesktop desktop = CLGuiom.getDesk();

	/**
	 * Read during field initialization, so CLGuiom's desktop must already exist when this delegate
	 * is created.
	 */
	CLBrowser browser = desktop.getBrowser();

	Logger logger;
	
	BusinessDelegate businessDelegate;

	public DataAccessDelegate() {
		logger = Logger.getLogger(getClass());
		businessDelegate = new BusinessDelegate();
	}

	/**
	 * 
	 * @param instances
	 */
	public void delete(Instance[] instances) {
		// Deletes in array order and stops at the first failure. Instances deleted before it stay
		// deleted, and the error is shown in a dialog.
		try {
			for (int i = 0; i < instances.length; i++) {
				this.browser.delete(instances[i]);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(desktop.getMainFrame(), e
					.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * 
	 * @throws SQLException
	 * @throws RemoteException
	 * @throws SchemaUpdateException
	 * @throws DataModelException
	 */
	public void rename(PropertyVO focusPropVO) throws DataModelException,
			SchemaUpdateException, RemoteException, SQLException {

		// Only the first data model is consulted for the property's class.
		DescriptionVO descVO = null;
		ClassVO classVO = browser.getApp().getDataModelVOs()[0]
				.getClassVOById(focusPropVO.getClassId());
		
		// A descId of 0 means the property has no description yet. The new one is named
		// "Class.property".
		if (focusPropVO.getDescId() == 0) {
			// create DescVO with name and type of the property into new
			// DescVO.
			descVO = browser.createDescriptionVO("PROPERTY", classVO.getName()
					+ "." + focusPropVO.getName());
			this.linkPropertyDescription(descVO,focusPropVO);

			
			// The link is saved before the editor is opened on the new description.
			saveAppVO();
			openDescriptionFrame(descVO);
		} else {
			descVO = browser.getDescriptionVO(focusPropVO.getDescId());
			// The property has an id but no description was found. A description is recreated with
			// that same id, in the desktop's language.
			if (descVO == null) {
				logger
						.warn("Class' description VO not found ! Creating new DescVO for Class...");
				// Create a new description for the property
				descVO = browser.createDescriptionVO(desktop.getLang(),
						focusPropVO.getDescId(), "PROPERTY", classVO.getName()
								+ "." + focusPropVO.getName(), "", "", "");
				this.linkPropertyDescription(descVO, focusPropVO);
				browser.saveAppVO(browser.getApp());
				openDescriptionFrame(descVO);
			} else {
				openDescriptionFrame(descVO);
			}
		}
	}
	
	/**
	 * 
	 * @param classVO
	 * @throws DataModelException
	 * @throws SchemaUpdateException
	 * @throws RemoteException
	 * @throws SQLException
	 */
	public void addProperty(ClassVO classVO) throws DataModelException,
		SchemaUpdateException, RemoteException, SQLException {
		
		logger.debug("--> ClassVO: " + classVO + " <--");
		// The new property is marked dirty and only shown in a frame; nothing is saved here.
		PropertyVO focusPropVO = new PropertyVO();
		focusPropVO.setClassId(classVO.getId());
		focusPropVO.setDirty(true);
		showNewPropertyFrame(focusPropVO);
		
	}

	/**
	 * 
	 * @throws SQLException
	 * @throws RemoteException
	 * @throws SchemaUpdateException
	 * @throws DataModelException
	 */
	public void rename(ClassVO focusClassVO) throws DataModelException,
			SchemaUpdateException, RemoteException, SQLException {

		DescriptionVO descVO = null;

		// A descId of 0 means the class has no description yet. The new one takes the class's type
		// and name.
		if (focusClassVO.getDescId() == 0) {
			// create DescVO with name and type of the class into new
			// DescVO.
			descVO = browser.createDescriptionVO(focusClassVO.getType(),
					focusClassVO.getName());
			this.linkClassDescription(descVO, focusClassVO);

			saveAppVO();
			openDescriptionFrame(descVO);
		} else {
			descVO = browser.getDescriptionVO(focusClassVO.getDescId());
			// Recreated with the same id and a null language. The class label fills both label
			// fields.
			if (descVO == null) { // There is an ID but the DescVO for it does
				// not exists
				descVO = browser.createDescriptionVO(null, focusClassVO
						.getDescId(), focusClassVO.getType(), focusClassVO
						.getName(), focusClassVO.getLabel(), focusClassVO
						.getLabel(), focusClassVO.getComments());
				this.linkClassDescription(descVO, focusClassVO);
				browser.saveAppVO(browser.getApp());
				openDescriptionFrame(descVO);
			} else {
				openDescriptionFrame(descVO);
			}
		}
	}

	

	/**
	 * 
	 * @throws RemoteException
	 * @throws SchemaUpdateException
	 * @throws DataModelException
	 */
	public void saveAppVO() throws RemoteException, SchemaUpdateException,
			DataModelException {
		browser.saveAppVO();
	}

	/**
	 * 
	 * @param focusPropVO
	 */
	private void showNewPropertyFrame(PropertyVO focusPropVO) {
		CLJInternalFrameNewProperty inst = new CLJInternalFrameNewProperty(focusPropVO);
		inst.setVisible(true);
		desktop.addFrame(inst);		
	}
	
	/**
	 * 
	 * @param propVO
	 */
	private void openPropertyFrame(PropertyVO propVO) {
		CLJInternalFrameOpenInstance inst = new CLJInternalFrameOpenInstance(new Object[] { "oms_sch_property", String.valueOf(propVO.getId()) });
		inst.setVisible(true);
		desktop.addFrame(inst);
	}
	
	/**
	 * 
	 * @param descVO
	 */
	private void openDescriptionFrame(DescriptionVO descVO) {
		// Opens the "oms_descriptions" record by the description's id, passed as a string.
		CLJInternalFrameOpenInstance inst = new CLJInternalFrameOpenInstance();
		String oid = String.valueOf(descVO.getId());
		inst.init(new Object[] { "oms_descriptions", oid });
		inst.setVisible(true);
		desktop.addFrame(inst);
	}

	/**
	 * 
	 * @param descVO
	 * @param classVO
	 */
	private void linkClassDescription(DescriptionVO descVO, ClassVO classVO) {
		AppVO app = browser.getApp();
		// Marking the class dirty makes the next app save write the new descId.
		app.getDataModelVOs()[0].getClassVO(classVO.getName()).setDescId(
				descVO.getDescId());
		app.getDataModelVOs()[0].getClassVO(classVO.getName()).setDirty(true);
	}

	/**
	 * 
	 * @param descVO
	 * @param propVO
	 */
	private void linkPropertyDescription(DescriptionVO descVO,PropertyVO propVO) {
		AppVO app = browser.getApp();
		// The property is found by class id and then by name in the first data model, and marked
		// dirty for the next save.
		app.getDataModelVOs()[0].getClassVOById(
				propVO.getClassId()).getPropertyVOByName(propVO.getName()).setDescId(
				descVO.getDescId());
		app.getDataModelVOs()[0].getClassVOById(
				propVO.getClassId()).getPropertyVOByName(propVO.getName()).setDirty(true);
	}


	
	/**
	 * 
	 * @param action
	 */
	public void save(OMSAction action){
		
		// "focus" must hold an Instance[]; any other type fails the cast.
		Instance[] instances= (Instance[]) action.getValue("focus");
		long[] ids = this.saveInstances(instances);

		//Compensate for lack of erroHandling on moduleAPI by checking instances passed into this method.
		if (instances!=null && ids!=null && instances.length == ids.length) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != 0)
					instances[i].setValue(0,new Long(ids[i]));
			}
		} else if (instances!=null && instances.length ==1 &&( ids ==null) ) { //If new instance and operation error reset oid to avoid double save.
			instances[0].setValue(0,null);
		}
		// "oids" holds the id array, or "" when saving failed.
		action.putValue("oids", (ids!=null)?ids:"");
        
	
	}

	/**
	 * Creates or updates the given instances and notifies the user.
	 */
	private long[] saveInstances(Instance[] instances) {
		boolean isNew = false;
		long[] savedIds = null;

		if (instances == null || instances.length==0 ) return new long[0];
		
		savedIds = new long[instances.length];

		//Value of first instance (#oid). Does only apply to a single instance,
		// and cannot be applied to multiple (steup-regs) bulk save-DB-operations.
		Object oid = ((Instance) instances[0]).getValue(0);
		
		//An new instances OID is by default 0. Check for empty string also.
		isNew = (oid == null) ? true : isNew;
		// null, "", "0" or Long 0 mean new. Any other value, including an Integer 0, means update.
		if (oid instanceof String) {
			isNew = (((String) oid).equals("")) ? true : isNew;
			isNew = (((String) oid).equals("0")) ? true : isNew;
		}
		isNew = (oid instanceof Long) ? ((Long) oid).longValue() == 0L : isNew;
		
		try {
			int nUpd = 0;		
			if (isNew) {
				for (int i = 0; i < instances.length; i++) {
					// The id returned by create is also set on the instance.
					savedIds[i] = this.browser.create(instances[i]);
					
					instances[i].setId(savedIds[i]);
					
				}

			} else {
				for (int i = 0; i < instances.length; i++) {
					int nUpd0 = nUpd;
					nUpd += this.browser.update(instances[i]);
					// Only instances whose update changed at least one row are marked clean and
					// get their id. The others keep 0.
					if (nUpd > nUpd0) {
						instances[i].setDirty(false); //Added to avoid "double" save operations.
						savedIds[i] = (long)instances[i].getId();
					}
				}				
			}
			
			// get the #oid after update returning successfully, fire only if
			// single new instance.
			if (isNew && savedIds.length == 1){ 
				long id = savedIds[0];
				try {
					// The report reads the oid back from column 0, not savedIds. A non-positive or
					// non-Long value is reported as a failure.
					long newOID = ((Long) instances[0].getValue(0)).longValue();
					if(newOID>0){
						desktop.send(1, "usermsg", "Operation completed: New instance created (id:"+newOID+").");
					}else{
						desktop.send(1, "usermsg", "Operation FAILED!");
					}
						 
				} catch (Exception e) {
					e.printStackTrace();
					desktop.send(1, "usermsg", "Operation FAILED: "+e.getMessage());
					
				}

			}else{	
				try {
					desktop.send(1, "usermsg", "Save operation completed ("+nUpd + " records updated).");
				} catch (Exception e) {
					e.printStackTrace();
					desktop.send(1, "usermsg", "Save operation FAILED:"+e.getMessage());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			JOptionPane.showMessageDialog(desktop.getMainFrame(), e
					.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			// Any create or update failure returns null. Rows written earlier in the loop are not
			// undone here.
			savedIds = null;
		}
		return savedIds;

	}
	
	/**
	 * Deletes the attachment referenced by the first of the action's oids.
	 * 
	 * @param action
	 * @return
	 * @throws QuerySaveException
	 * @throws SQLException
	 * @throws DataException
	 */
	public int deleteFile (OMSAction action ) throws QuerySaveException, SQLException, DataException{
		// "oids" must be a Long[]. Only the first entry is deleted, and an empty array returns 0.
		Long[] oids = (Long[]) action.getValue("oids");
		
		try {
			if (oids.length == 0) {
				return 0;
			}
			// Builds an attachment instance with only its oid set, for the delete.
			Instance instance = new DataInstance(browser.getClass("oms_attachment"));
			instance.setValue(0,oids[0]);			
			return browser.delete(instance);
			
			} catch (IOException e){
				e.printStackTrace();
				return 0;
			}
	}	
	
	/**
	 * 
	 * @param action
	 * @return
	 * @throws QuerySaveException
	 * @throws SQLException
	 * @throws DataException
	 */
	public boolean saveFile( OMSAction action ) throws QuerySaveException, SQLException, DataException{
		
		ClassVO classVO = (ClassVO) action.getValue("class");
		Instance focus = (Instance) action.getValue("focus");
		File file = (File) action.getValue("file");
		String tags = "";
		// A first "args" entry that is a String becomes the tags.
		Object[] params = (Object[]) action.getValue("args");
		if (params != null && params.length > 0) {
			if (params[0] instanceof String) {
				tags = (String)params[0];
			}

		}
		
		try {
			// When no file is given, the user picks one. Cancelling returns false.
			if (file == null) { //Select file if not already defined.
				JFileChooser jfc = new JFileChooser();
				if (jfc.showOpenDialog(new JFrame()) != JFileChooser.APPROVE_OPTION) {
					return false;
				}
				file = jfc.getSelectedFile();
			}
			//Check if "label"/tags is already set, if not "label" - tags = file name
			String label = ( tags!= null && tags.length() > 0) ? tags : file.getName();
			
			return saveFileContent(file, label, classVO, focus);
				
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * 
	 * @param file
	 * @param fileName the name stored with the file: the tags given, else the file's own
	 * @param classVO
	 * @param focus
	 * @return
	 * @throws IOException
	 * @throws QuerySaveException
	 * @throws SQLException
	 * @throws DataException
	 */
	private boolean saveFileContent(File file, String fileName, ClassVO classVO, Instance focus) throws IOException, QuerySaveException, SQLException, DataException{
		try {
			FileInputStream fis = new FileInputStream(file);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		    // Reads the whole file into memory in 1 MiB chunks. A 2,500,000-byte file is read as
		    // 1,048,576 + 1,048,576 + 402,848.
		    byte [] buf = new byte [1024 * 1024];
		    int r = 0, c = 0;
		    try {
		      while ((r = fis.read(buf)) != -1) {
		        baos.write (buf, 0, r);
		        c += r;
		      }
		    } finally {
		      fis.close();
		    }
			String blob = Base64.encodeBytes(baos.toByteArray());
			// Success means the browser's return value equals the byte count read, e.g. 2500000
			// for that file.
			long key = browser.saveFile(fileName, blob, classVO, focus);
			// saved successfully when the result matches the number of bytes read
			return (c == key);
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * 
	 * @param appVo
	 * @throws DataModelException
	 */
	public void saveApp(String appVo) throws DataModelException {
		// Errors from reading the string propagate. Errors from saving are shown in a dialog.
		AppVO vo = (AppVO) AppVO.readObject(appVo);
		
		try {
			browser.saveAppVO(vo);
		} catch (Exception e1) {
					
			
			JOptionPane.showMessageDialog(desktop.getMainFrame(), e1
					.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			
		}
	}
	
	/**
	 * 
	 * @param relation
	 * @param instance1
	 * @param instance2
	 */
	public void relate(RelationVO relation, Instance instance1,
			Instance instance2) {
		try {
			QuerySave q = new QuerySave();
			// instance1 takes slot 0 and instance2 slot 1, and the relation is named from slot 0
			// to slot 1.
			q.addInstance(0, instance1);
			q.addInstance(1, instance2);
			q.relateInstancesOMS(0, 1, relation.getName(), "default", "default", true);
			q.prepareStatements();
			q.save();
		} catch (QuerySaveException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(desktop.getMainFrame(), e
					.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} 
	}

	/**
	 * 
	 * @param instance
	 * @param relation
	 * @param oids
	 */
	public void unrelate(DataInstance instance, RelationVO relation, long[] oids) {

		try {
			DataInstanceSet set;
			// The oids are added as a read-only set of the relation's destination class. Errors
			// are printed and shown in a dialog.
			set = new DataInstanceSet(
					this.browser.getClass(relation.getDestClassName()));
			set.addInstance(oids);

			QuerySave q;
			q = new QuerySave();
			q.addInstance(0, instance);
			q.addInstanceSetRO(1, set);
			q.unrelateInstances(0, 1, (RelationVO) relation);
			q.prepareStatements();
			q.save();
		} catch (QuerySaveException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(desktop.getMainFrame(), e
					.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.braretro.oms.guiom.control.OMSEventListener#onEvent(com.braretro.oms.guiom.control.OMSEvent)
	 */
	public String onEvent(OMSEvent evt) {
		// Returns null on success. When a command throws, the exception is printed and its message
		// is returned as "Error|message", which the event source shows.
		logger.info(">>> Received >>> "+evt.name+" type:"+evt.type+" action:"+evt.getName()+" args:"+evt.value);
		String msg = null;
		OMSAction action = evt.getAction();
		// Payloads differ per command: "args" for relate and the desc commands, evt.value[1] for
		// delete_bg, and the action's own keys for save, files and unrelate.
		Object[] data = (Object[])action.getValue("args");

		try {
			if("relate".equals(evt.getName())){ // DB Access 
				relate((RelationVO)data[0], (Instance)data[1], (Instance)data[2]);
			}else if("delete_bg".equals(evt.getName())) { // DB Access
				delete((Instance[]) evt.value[1]);
			}else if ("save".equals(evt.getName())) {
				save(action);  
			}else if ("mSave".equals(evt.getName())) {  // save multiple
				// The ids returned for a multiple save are not used.
				saveInstances(  (Instance[])evt.getValue() );
			
			}else if ("setClassDesc".equals(evt.getName())) {  // DB Access
				rename( (ClassVO)data[0] );
			}else if ("setPropertyDesc".equals(evt.getName())) {  // DB Access
				rename( (PropertyVO)data[0] );				

			}else if ("saveAppVO".equals(evt.getName())) {  // DB Access
				saveApp( (String)data[0] );
				
			}else if ("uploadFile".equals(evt.getName())) {  // DB Access
				saveFile( action );					
				
			}else if ("deleteFile".equals(evt.getName())) {  // DB Access
				deleteFile( action );					

			}else if ("unrelate".equals(evt.getName())) {  // DB Access
				unrelate((DataInstance) action.getValue("focus") 
						,(RelationVO) action.getValue("relation")
						,(long[]) action.getValue("oids"));
						
			}else if ("addProperty".equals(evt.getName())) {  // DB Access
				addProperty( (ClassVO)evt.getValue()[0] );
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = "Error|" + ((e.getMessage() != null) ? e.getMessage() : e.toString());
		}
		return msg;
	}
	
}
