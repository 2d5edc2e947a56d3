/*
 * Builds the application schema (AppVO) from the schema tables and caches it. Module rows come
 * from oms_sch_model, each model class yields a ClassVO, relations are checked in both directions
 * against oms_sch_relation, and roles and lists are added. A schema from the local file or from a
 * stored attachment row is reused only when its version equals the model version read from the
 * database; otherwise it is rebuilt, written to the file and uploaded as a blob. appVO and both
 * description maps are static, so every instance shares one schema and one description cache.
 * saveAppVO2 writes dirty classes and the model row inside one transaction.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.ModuleVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;
import com.braretro.oms.olapi.beans.ServiceVO;
import com.braretro.oms.olapi.beans.ViewVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.sql.DeleteQuery;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.InsertQuery;
import com.braretro.oms.sql.Option;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.oms.sql.UpdateQuery;
import com.braretro.system.OMSClassLoader;
import com.braretro.util.Chrono;
import com.braretro.util.ConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**	
 * Data model backed by the schema tables. Builds the application schema (AppVO)
 * from the database and caches it in a server file and in the database.
 */
class SchemaDataModel extends AbstractDataModel {
	/**
	 * File that holds the serialized AppVO. It is read by refreshAppVO and reloadAppVO, written
	 * after each load or rebuild, and read back by uploadSchemaBlob.
	 */
	String schemaFilePath;
	String descriptionsFilePath;
	private String[] tableNames;
	/**
	 * Browser passed to the constructor, which is null when the no-argument constructor is used.
	 * It runs the purge and description deletes, uploads the rebuilt schema, and supplies the lazy
	 * load in getClassVO.
	 */
	private OMSBrowser omsBrowser;
	/**
	 * Holds the model class objects by name for getClass(String). buildAppVOFromDB clears it
	 * first, so each rebuild creates its class objects again from current metadata.
	 */
	private HashMap<String,Class> classCache;
	
	/**
	 * ModuleVOs read from oms_sch_model in id order. The id-1 row is stored twice, so when ids run
	 * 1, 2, 3 index k holds module k. buildAppVOFromDB indexes classes into this array by module
	 * id.
	 */
	private ModuleVO[] modules;
	/**
	 * Language from the package configuration. It becomes part of both cache file names and
	 * filters the attachment row and the oms_descriptions rows.
	 */
	private String lang;
	
	/**
	 * buildAppVOFromDB sets dirty to true and ready to false after every rebuild. In this class
	 * they are read only through the accessors.
	 */
	private boolean dirty;
	private boolean ready;

	public boolean getReady() {
		return ready;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	/**
	 * Shared by every SchemaDataModel instance. It is null until the first load, and
	 * readSchemaFile, loadAppVOFromDatabase and buildAppVOFromDB each replace it.
	 */
	static AppVO appVO;
	public boolean getDirty() {
		return dirty;
	}
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	
	/** 
	 * Creates a model without a parent browser.
	 */
	public SchemaDataModel() throws SQLException,DataModelException{
		// With a null browser, any rebuild during construction cannot insert metadata for new
		// classes, because buildAppVOFromDB throws inside its guarded block when the browser is
		// null.
		this(null);
	}

	/**
	 * @param browser reference to the parent browser
	 */
	public SchemaDataModel(OMSBrowser browser) throws SQLException,DataModelException{
		omsBrowser = browser;
		// classCache and log must exist before loadModules runs, because loadModules may rebuild
		// the schema, which uses both.
		classCache = new HashMap<String,Class>();
		log = Logger.getLogger(this.getClass());
		try {
			// take whatever the package specifies:
			config = PackageManager.getInstance().getPackageConfiguration() ;
		}catch(ConfigException ex) {
			throw new DataModelException(ex);
		}			
		// config must be read before lang and schemaFilePath are set, and both must be set before
		// loadModules, whose refresh reads the schema file.
		lang = config.getConfigProperty("lang");
		// For example, dbDatabase "db1", lang "en" and no olSrvSchemaFile property give
		// "db1_en_sch.bin".
		schemaFilePath = config.getConfigProperty("dbDatabase") + "_" + lang + "_" + config.getConfigProperty("olSrvSchemaFile", "sch.bin");
		// Construction therefore queries the database, ends with appVO loaded or rebuilt, and may
		// rewrite the schema file.
		loadModules(browser);
	}	
	/**
	 * Retrieves this model's schema AppVO
	 * 
	 * @param browser: reference to browser. Used when the schema has to be rebuilt
	 * @return Application Schema. For simplicity, only a single data model is provided in AppVO.
	 * @throws SQLException in case of database errors
     * @throws DataModelException in case of general errors
	 */
	public AppVO getAppVO(OMSBrowser browser) throws SQLException,DataModelException{
		// Once appVO is set, it is returned without checking its version again. reloadAppVO is the
		// path that compares versions anew.
		if(appVO == null)
			return refreshAppVO(browser);
		else return appVO;
	}	
	/**
	 * Tries three sources in turn: the file, then the attachment row, then a full rebuild. Each
	 * later step runs only when appVO is still null or its version differs from getVersion(). For
	 * example, if the file holds version 3 and the model is at 4, the attachment is tried, and a
	 * rebuild follows if the attachment is also missing or at 3.
	 */
	private AppVO refreshAppVO(OMSBrowser browser) throws SQLException,DataModelException{
		log.debug("-->");
		// Read errors are printed and leave appVO as it was, so the version check below decides
		// what happens next.
		readSchemaFile(schemaFilePath);
		try {
			if ( appVO == null || appVO.getVersion() != this.getVersion() )
				appVO = loadAppVOFromDatabase(browser);
			if ( appVO == null || appVO.getVersion() != this.getVersion() ){
				appVO = buildAppVOFromDB(browser);
			}
				//============================================================================		
				// Add the descriptions into the Application Schema for easy access.
				//============================================================================
				try{
					// Descriptions are attached whichever source produced appVO. A failure here is
					// printed only, so the schema is still returned without descriptions.
					appVO.getDataModelVOs()[0].setDescVOs(getDescriptionVOs());
				}catch(Exception ex){
					ex.printStackTrace();
				}
				//============================================================================		
			return appVO;
		}catch(Exception ex) {
			ex.printStackTrace();
			// Every failure from the load or the build, SQL errors included, reaches the caller
			// wrapped in a DataModelException.
			throw new DataModelException(ex);
		}
	}
	/**
	 * Removes from database an orphan relationship, 
	 * because this is no longer valid.
	 *  
	 */
	private void removeRelationRecord(RelationVO relVO)throws SQLException{
		// The delete goes through RelationStore on this model's connection, outside any
		// transaction started here.
		log.error("WRONG RELATION -- DELETING FROM OMS_SCH_RELATION:" + relVO);
    	RelationStore.deleteRelation(connection, relVO);
	}
	/**
	 * The DB-Relationship has no corresponding entry in the oms_sch_relation table.
	 * This method inserts a new entry for a database relationship
	 * @param relVO: the relationship value object to store
	 * @throws SQLException In case of exception when inserting the db record
	 */
	private void insertMissingRelation(RelationVO relVO) throws SQLException {
		log.warn("DB RELATION MISSING IN SCHEMA -- INSERTING INTO OMS_SCH_RELATION:" + relVO);
		RelationStore.insertRelation(connection, relVO);
	}
	/**
	 * Selects the data column of the attachment whose focus_type is the id of class oms_sch_model,
	 * whose focus_id is 1 and whose lang matches. The first row is deserialized, and the same
	 * schema is also written to the local file so that the next start can read it. It returns null
	 * when no row matches, and the caller then rebuilds.
	 */
	private AppVO loadAppVOFromDatabase(OMSBrowser browser) throws QueryTreeException,IOException,SQLException {
		log.info("Downloading Application Schema VO from DataBase...");
		
		String sql = new StringBuilder()
		.append("SELECT data FROM ").append("oms_attachment")	
		.append(" WHERE focus_type=")
			.append(" ( SELECT id FROM oms_sch_class WHERE name='oms_sch_model' ) ")
			.append(" AND focus_id=")
				.append(1L).append(" AND lang='").append(lang).append("'")
			.toString();				
		
		ResultSet rs = connection.executeQuery(sql);
				
		if(rs.next()){
			// This assigns the static appVO before the caller checks its version.
			appVO = (AppVO)XMLBean.readFromStream(rs.getBinaryStream(1) );
			writeSchemaFile();
			return appVO;
		}else return null;
	}
	/**
	 * Looks up the existing attachment for this class, module and language, and takes the row's
	 * first column as its id. The id stays 0 when no row is found or the lookup fails. The blob is
	 * streamed from schemaFilePath, so writeSchemaFile must run first.
	 */
	private void uploadSchemaBlob(OMSBrowser browser)throws SQLException,IOException,ConnectionException {
		ClassVO m = getClassVO("oms_sch_model");
		long classId = m.getId();
		// modules[0] is the id-1 module when that row exists, which matches the focus_id used by
		// loadAppVOFromDatabase.
		long objectId= modules[0].getId();
		long id = 0;
		try{
			Filter[][] filters = {
					{	new Filter(new Field("oms_attachment", "focus_type", Long.valueOf(classId)), 1)
					  , new Filter(new Field("oms_attachment", "focus_id", Long.valueOf(objectId)), 1)
					  , new Filter(new Field("oms_attachment", "lang", lang), 1)
					}
				};
			
			SelectQuery q = new SelectQuery(new Field[]{ new Field("oms_attachment", "*") }, filters);
			ResultSet rs = browser.executeQuery(q, false);
			if (rs.next())
				id = rs.getLong(1);
		}catch(Exception ex){ ex.printStackTrace(); }
			
		// The stream is closed in the finally block even when saveBlob2 throws.
		FileInputStream f = new FileInputStream(schemaFilePath);
		try{
			browser.saveBlob2(f, getModelName() + "_" + lang, id, classId, objectId, lang);
		}finally{
			f.close();
		}
	}
	/**
	 * Builds the AppVO header from the model fields, then the classes, then relation checks
	 * against oms_sch_relation in both directions, then roles and lists. It finishes by writing
	 * the file and uploading it. Chrono logs the time of each stage.
	 */
	private AppVO buildAppVOFromDB(OMSBrowser browser) throws SQLException,DataModelException{
		log.debug("-->");
		Chrono chrono = new Chrono(log);
		chrono.start("buildAppVOFromDB");
		// Clearing the cache makes getClass(i) below create fresh class objects instead of reusing
		// ones built from older metadata.
		classCache.clear();
		appVO = new AppVO();
		appVO.setName(getModelName());
		appVO.setLabel(getModelLabel());
		appVO.setVersion(getVersion());
		appVO.setDescId(getDescriptionId());
		appVO.setId(getModelId());
		appVO.setDirty(false);
		chrono.lap(" Finished AppVO");
		
		if (modules == null || modules.length==0 || modules[0]==null){
			//====================================================================
			// 
			// If we are here, it must mean the schema is incorrect .
			// 
			log.error("Modules not initialized !");
			// Sixteen empty ModuleVOs let the per-class indexing below work for module ids 0 to
			// 15. A higher id reaches the logged catch at the addClassVO call.
			modules = new ModuleVO[16];
			for (int i=0; i< modules.length; i++){
				modules[i] = new ModuleVO();
			}
		}
		
		DataModelVO[] dataModels = new DataModelVO[1];
		DataModelVO dataModel = new DataModelVO();
		dataModels[0]=dataModel;
		// The data model is attached to appVO before any class is added. That lets getClassVO and
		// getClassVOById2, which search appVO's first data model, find the classes built here.
		appVO.setDataModelVOs(dataModels);
		appVO.setModuleVOs(modules);
		chrono.lap(" Finished Datamodels & Modules (empty structs)");
			
		//
		// create ClassVOs from meta-classes
		//
		ClassVO[] classes = new ClassVO[getClassCount()];
		for (int i=0; i<classes.length; i++){
			log.debug("Building class " + i);
			ModelClass mc = (ModelClass) getClass(i);
			if ( mc == null)
				throw new DataModelException("Exception building Class from DB for class " + getClassNames().elementAt(i));
			log.debug("Building class VO "+mc.getId()+": "+mc.getName());
			classes[i] = mc.buildClassVO();
			if ( classes[i] == null)			
				throw new DataModelException("Exception building ClassVO from DB for class "+mc.getId()+":"+mc.getName());
			
			// An id of -1 is handled as a class with no oms_sch_class row. A key is taken from the
			// browser, the VO is written, and it is built again to pick up property metadata.
			// Failures are printed only, leaving the VO as built so far.
			if(classes[i].getId() == -1){
				log.info("Inserting meta-data for class " + mc.getName());
				try{
					if(browser==null) throw new DataModelException("Cannot update metadata. Browser is null");
					//============================================================
					// Write the Class Definition into oms_sch_class
					//============================================================				
					long id = browser.getPK("TABLE", "oms_sch_class");
					classes[i].setId(id);
					classes[i].setModelId(moduleId);
					mc.writeClassVO(classes[i]);
					
					//============================================================
					// Rebuild ClassVO again
					//============================================================
					log.debug("Rebuilding class to add property-level metadata for class " + mc.getId() +":"+mc.getName());
					classes[i] = mc.buildClassVO();
				}catch(Exception ex){
					ex.printStackTrace();
				}				
			}			
			purgeStaleClasses();
			// Index each class within its Module
			int module_id = Integer.parseInt(classes[i].getModelId()+"");
			try{
				// Module ids outside the array, or modules left null, are logged and the class is
				// skipped for that module. The class still stays in the full class array.
				this.modules[module_id].addClassVO(classes[i]);	
			}catch(Exception e) {
				log.error("Error adding class to module. Check module id="+module_id);
				e.printStackTrace();
			}
			
		}
		// modules[0] and the data model both receive the complete class array.
		modules[0].setClassVOs(classes);
		dataModel.setClassVOs(classes);
		chrono.lap(" Finished Classes");
		
		log.debug("Building O2M Relations");
			//=============================================================
			// We need to first build the reference from the Destination, for OTMs
			//=============================================================
			for (int i=0; i<classes.length; i++){
				ClassVO cvo = classes[i];
				if(cvo.getRelationVOs() != null)
				for (int k=0; k<cvo.getRelationVOs().length; k++){
					RelationVO relation1 = cvo.getRelationVOs()[k];
					
					relation1.setSrcClassId(cvo.getId());
					
					// The lookup works only because the data model's class array was set just
					// above. A destination name that is not among the built classes aborts the
					// rebuild.
					ClassVO dest = getClassVO(relation1.getDestClassName());
						if(dest==null){
							log.error("UNEXPECTED ERROR: REMOVE RELATION " + relation1);
							throw new DataModelException("Invalid DB relationship:"+relation1);
						}
						relation1.setDestClassId(dest.getId());
						// one-to-many relation: register the inverse on the destination
						if(relation1.getRelType() == 4){
							dest.addRelation(relation1.getInverse());
						}
					
				}
			}
		
			// Step1: We validate each Relationship
			RelationVO[] oms_sch_relations = loadRelationVOs();
			for (int i=0; i<classes.length; i++){
				ClassVO cvo = classes[i];
				if(cvo.getRelationVOs() != null)
				for (int k=0; k<cvo.getRelationVOs().length; k++){
					RelationVO dbRelation = cvo.getRelationVOs()[k];
					//=======================================================
					// Check it exists. If not, we will add the missing relation
					//=======================================================
					boolean found = false;
					log.debug("Checking db relationship is in oms_sch_relation... " + dbRelation);
					for (int p=0; p<oms_sch_relations.length; p++){
						RelationVO oms_sch_relation = oms_sch_relations[p];
						if (oms_sch_relation.toString().equals(dbRelation.toString()) ){
							found = true;
							break;
						}
					}
					if(!found){// Relationship object not found
						insertMissingRelation(dbRelation);
					}
				}
			}
			
			// Step2: Check that EVERY Relationship in oms_sch_relation has
			// a correspondence in the database.
			// We just remove orphans from the database (each candidate is checked
			// for db correspondence)
			RelationVO myRels[] = loadRelationVOs(); 
			for (int i=0; i<myRels.length; i++){
				try{
					RelationVO myrel_i = myRels[i];
					if(myrel_i.getSrcClassId() == 0 || myrel_i.getDestClassId() == 0){
						// src or dest classVO Cannot be null
						removeRelationRecord(myrel_i);
						myRels[i] = null;
					}else{
						ClassVO src = getClassVOById2(myrel_i.getSrcClassId());
						ClassVO ds =  getClassVOById2(myrel_i.getDestClassId());
						if( src==null || ds==null ){ 
							// src or dest class is not a class of this model
							removeRelationRecord(myrel_i);
							myRels[i] = null;
						} 
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		dataModel.setupRelationVOs(myRels);
		chrono.lap(" Finished Relations");
		// loadRoleVOs and loadListVOs return null when reading their rows fails, and that null is
		// stored as is.
		dataModel.setRoleVOs(loadRoleVOs());
		chrono.lap(" Finished Roles");
		dataModel.setListVOs(loadListVOs());
		chrono.lap(" Finished Lists");
		
		// appVO is flagged ready and not dirty before it is serialized, so the file and the
		// uploaded blob carry those flags.
		appVO.setReady(true);
		appVO.setDirty(false);
		setDirty(true);
		setReady(false);
		log.info("Updating server cache file of AppVO... :" + schemaFilePath);
		// The file must be written before the upload, because uploadSchemaBlob streams from this
		// file.
		writeSchemaFile();

		chrono.lap(" Finished Caching");
		
		// Upload to table:
		log.info("Uploading schema to DB");
		try{
			// This uses the omsBrowser field, not the browser parameter. Upload errors are
			// printed, so the rebuilt schema is still returned.
			uploadSchemaBlob(omsBrowser);
		}catch(Exception e ){ e.printStackTrace();	}
		chrono.lap(" Finished Uploading");
		chrono.end("buildAppVOFromDB");
		return appVO;
	}  	
	/**
	 * Runs two deletes on oms_descriptions. The first removes TABLE-domain rows for the given
	 * name. The second is made by changing the same Field and Filter objects (domain PROPERTY,
	 * name value + ".%", operator 6) and running deleteQuery again. For example, value "order"
	 * uses "order.%" on the second pass.
	 */
	public void deleteDescriptionsFor(String value)
		throws java.sql.SQLException {
		Field field = new Field("oms_descriptions", "name", value);
		Field type = new Field("oms_descriptions", "domain", "TABLE");
		Filter filtro1 = new Filter(type, 1);
		Filter filtro2 = new Filter(field, 1);
		DeleteQuery deleteQuery = new DeleteQuery(field);
		Filter[] filters = new Filter[2];
		filters[0] = filtro1;
		filters[1] = filtro2;
		deleteQuery.setFilters(filters);
		omsBrowser.executeUpdate(deleteQuery);
		//=============================================================
		//	Delete Property Descriptions
		//=============================================================
		type.setValue("PROPERTY");
		field.setValue(value+".%");
		filtro2.setOp(6);
		omsBrowser.executeUpdate(deleteQuery);
	}
	/**
	 * Deletes TABLE-domain description rows using a single field that holds the browser's whole
	 * class-name array. It does nothing when the browser reports no names.
	 */
	public void deleteClassDescriptions() throws java.sql.SQLException {
		String[] classNames = omsBrowser.getClassNames();
		if (classNames!=null){
			Field field = new Field("oms_descriptions", "name", classNames);
			Field type = new Field("oms_descriptions", "domain", "TABLE");
			Filter filtro1 = new Filter(type, 1);
			Filter filtro3 = new Filter(field, 10, field);
			DeleteQuery deleteQuery = new DeleteQuery(field);
			Filter[] filters = new Filter[2];
			filters[0] = filtro1;
			filters[1] = filtro3;
			deleteQuery.setFilters(filters);
			omsBrowser.executeUpdate(deleteQuery);
		}
	}	
	/**
	 * Scans every oms_sch_class row. A row with a non-empty name that is not in modelClassNames is
	 * deleted by its first column as id, together with the oms_sch_property rows having that
	 * class_id and its descriptions.
	 */
	private void purgeStaleClasses() throws java.sql.SQLException {
		SelectQuery sq = new SelectQuery();
		sq.setTarget( new Field[]{ new Field("oms_sch_class", "*") } );
		ResultSet rs = connection.executeQuery(sq);
		while (rs.next()){
			String name = rs.getString("name");
        	if (name != null && name.length()!=0 )
				if(!modelClassNames.contains(rs.getObject("name") ) ){
					// Classes unknown to the model are removed with their properties and descriptions.
					Field arg = new Field("oms_sch_class", "id", Long.valueOf(rs.getLong(1) ) );
					DeleteQuery deleteQuery = new DeleteQuery(arg);
					deleteQuery.setFilter(arg, 1);

					Field arg2 = new Field("oms_sch_property", "class_id", Long.valueOf(rs.getLong(1) ) );
					DeleteQuery deleteQuery2 = new DeleteQuery(arg2);
					deleteQuery2.setFilter(arg2, 1);
					
					
					omsBrowser.executeUpdate(deleteQuery);
					omsBrowser.executeUpdate(deleteQuery2);
					this.deleteDescriptionsFor(name);
				}
			}
			// This runs after the scan, whether or not any class was removed.
			this.deleteClassDescriptions();
	}
	/**
	 * Replaces the shared appVO with the file's content. A missing or unreadable file is printed
	 * and leaves appVO unchanged.
	 */
	void readSchemaFile(String ff){
		try{
			appVO = (AppVO)XMLBean.readFromFile(ff);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Serializes whatever the shared appVO holds at the moment. Write errors are printed, not
	 * thrown.
	 */
	void writeSchemaFile(){
		try{
			log.info("Server schema File: " + schemaFilePath);
			XMLBean.writeToFile(appVO, schemaFilePath);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}	
	@Override	
	public ClassVO getClassVO(String name) throws SQLException {
		// Loads the schema on first use through the stored browser. Load errors are printed rather
		// than rethrown.
		if(appVO == null){
			try {
				appVO = getAppVO(this.omsBrowser);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DataModelException e) {
				e.printStackTrace();
			}	
		}
		return appVO.getDataModelVOs()[0].getClassVO(name);
	}
	/**
	 * Unlike getClassVO, load errors are passed on to the caller.
	 */
	public ClassVO getClassVOById2(long id) throws SQLException,DataModelException {
		if(appVO == null)
			appVO = getAppVO(this.omsBrowser);
		return appVO.getDataModelVOs()[0].getClassVOById(id);
	}
	//============================================================================
	// Returns a cached meta-class, creating it on first use
	//============================================================================
	@Override
	public Class getClass(String className){
		Class cls = classCache.get(className);
		if (cls != null) return cls;
		
		if(isConfiguredClass(className))
			cls = new ConfiguredModelClass(connection, this, className);
		else
			cls = new ModelClass(connection, this, className);			

		classCache.put(className, cls);
		return cls;
	}
	/**
	 * Bypasses classCache and always returns a new ModelClass. saveDataModelVO writes classes
	 * through this.
	 */
	public ModelClass createClass(String className){
		return new ModelClass(connection, this, className);
	}
	
	//============================================================================
	
	public boolean reloadAppVO(OMSBrowser omsBrowser) throws SQLException,DataModelException{
		super.refresh();
		loadModules(omsBrowser);
		try{
			appVO = (AppVO)XMLBean.readFromFile(schemaFilePath);
		}catch(Exception e){
			log.error("Creating AppVO from " + schemaFilePath + " file.");
		}		
		// The two guarded log calls cover appVO being null, in which case the first one logs that
		// the cache file was not loaded.
		if ( appVO == null || appVO.getVersion() != this.getVersion() ){
			try{
				log.info("App Version (Memory):"+appVO.getVersion());
			}catch(Exception e1){
				log.error("App was not loaded from cache file");
			}					
			try{
				log.info("App Version (Database):"+this.getVersion());
			}catch(Exception e2){
				log.error("Error getting DataModel version from DB");
			}
			log.info("Rebuilding App VO...:" + schemaFilePath);
			// The rebuild gets a null browser, so classes with an id of -1 keep it, and a printed
			// exception is left for each of them.
			appVO = buildAppVOFromDB((OMSBrowser)null);
		}				
		return true;
	}
	/**
	 * Loads the data models available for this application
	 */
	private boolean loadModules(OMSBrowser omsBrowser) throws SQLException,DataModelException{
		
		ResultSet rs = connection.executeQuery("Select * from oms_sch_model order by id");
		try {
			Vector v = new Vector(5);
			while (rs.next()){
				if (rs!=null){
					//======================================================
					// read into ModuleVO
					// 
					ModuleVO m = new ModuleVO();
					m.setId(rs.getLong("id"));
					m.setName(rs.getString("name"));
					m.setLabel(rs.getString("label"));
					m.setDescId(rs.getLong("description_id"));
					m.setVersion(rs.getInt("version"));
					m.setTimestamp(rs.getTimestamp("last_modified"));					
				    //======================================================
					
					//======================================================
					// The module with id=1 is the default model; it is
					// added twice so that modules can be indexed by id.
					//
					if (rs.getInt("id")==1){
				    	// getVersion(), used in every cache check, comes from this row's version
				    	// column.
				    	setModelId(rs.getInt("id"));
				    	setModelName(rs.getString("name"));
				    	setModelLabel(rs.getString("label"));
				    	setDescriptionId(rs.getLong("description_id"));
				    	setVersion(rs.getInt("version"));
				    	setLastModified(rs.getTimestamp("last_modified"));
				    	v.add(m);
					}
				    log.debug("Adding module:" + m.getName());
				    v.add(m);
				}
			}// end of reading models
			// The array is built before the empty check, so an empty table leaves a zero-length
			// array. buildAppVOFromDB then replaces it with its sixteen placeholders.
			modules = new ModuleVO[v.size()];
			v.copyInto(modules);
			
			if (v.size()==0){
				int inserts = insertDefaultModel(omsBrowser);
				if (inserts!=1)
					return false;
				else{
					appVO = buildAppVOFromDB(omsBrowser);
					return true;
				}
			}			
		}catch (SQLException e) {
			throw e;
		}
		appVO = refreshAppVO(omsBrowser);
		if ( appVO == null || appVO.getVersion() != this.getVersion() )
			appVO = buildAppVOFromDB(omsBrowser);
		return true;
	}
	/**
	 * The key comes from sGetPrimaryKeys, but the model id is set to 1 whatever key is returned.
	 * Name and label are both the database name, and version starts at 1. The model fields are set
	 * before the insert runs, so they keep these values even if it fails. It returns the affected
	 * row count.
	 */
	private int insertDefaultModel(OMSBrowser omsBrowser) throws SQLException{
		Vector<Field> f = new Vector<Field>();			
	    long id = OMSBrowser.sGetPrimaryKeys(connection, "TABLE", "oms_sch_model", 1);
	    f.add(new Field("oms_sch_model", "id", Long.valueOf(id))); 	//	0: id;
				setModelId(1);
		
		
	    String f1 = connection.getDbName();
		f.add(new Field("oms_sch_model", "name", f1));			//	1: name;
				setModelName(f1);
		
	    String f2 = f1;
		f.add(new Field("oms_sch_model", "label", f2));		//	2: label;
				setModelLabel(f2);
		f.add(new Field("oms_sch_model", "version", new Long(1L)));	//	3: version;
				setVersion(1L);
		Date today = new Date();
		Timestamp t = new Timestamp(today.getTime());
		f.add(new Field("oms_sch_model", "last_modified", t));// 4: last_modified;
				setLastModified(t);
		Field[] arregloField = new Field[f.size()];
		f.toArray(arregloField);
		InsertQuery insertQuery = new InsertQuery(arregloField);
		return connection.executeUpdate(insertQuery);
	}
	/**
	 * Relation objects are not provided by this model; always returns null.
	 */
	@Override
	public Relation getRelation(String s){
		return null;
	}
	/**
	 * Each call returns a new RelationStore on this model's connection.
	 */
	public RelationStore createRelationStore(String s){
		return new RelationStore(connection, this, s);
	}
	public RelationVO[] loadRelationVOs() throws SQLException { 
		return RelationStore.loadRelationVOs(this);
		}
	/**
	 * Loads roles for this application
	 */
	public RoleVO[] loadRoleVOs() throws SQLException {
	    Vector<RoleVO> v = new Vector<RoleVO>();
	    SelectQuery query = new SelectQuery(new Field[] { new Field("oms_sch_role", "*") });
	    ResultSet rs = connection.executeQuery(query);
	    RoleVO rolevo = null;
	    try {
	        if(rs != null){
	            while (rs.next()){
	            	rolevo = new RoleVO();
	            	rolevo.setId ( rs.getInt("id") );
	            	rolevo.setName ( rs.getString("name") );
	            	rolevo.setDesc_id ( rs.getLong("description_id") );
	            	// The direction column is read as a boolean and stored as the forward flag.
	            	rolevo.setForward ( rs.getBoolean("direction") );
	            	rolevo.setRel_id ( rs.getInt("rel_id") );
				    v.add(rolevo);
				}
	        }
	    }catch (SQLException e) {
	        e.printStackTrace();
	        return null;
	    }
	    RoleVO[] rolevos = new RoleVO[v.size()];
	    v.toArray(rolevos);
	    return rolevos;
	}	
	/**
	 * Loads lists for this application
	 */
	
	public ListVO[] loadListVOs() throws SQLException {
	    Vector<ListVO> v = new Vector<ListVO>();
	    Vector<ListElmVO> list_elms = new Vector<ListElmVO>();
	    SelectQuery query  =new SelectQuery(new Field[] { new Field("oms_list", "*") });
	    ResultSet rs = connection.executeQuery(query);
	    ListVO listvo = null;
	    try {
	        if(rs != null){
	            while (rs.next()){
	            	listvo = new ListVO();
	            	// The list id is taken from the row's first column.
	            	listvo.setId( rs.getLong(1) ); // list id
	            	listvo.setName ( rs.getString("name") );
	            	listvo.setValue ( rs.getString("value") );
	            	listvo.setType( rs.getInt("type")) ; // list type
	            	listvo.setSource(rs.getString("source"));
				    v.add(listvo);
				}
	        }
	    }catch (SQLException e) {
	        e.printStackTrace();
	        return null;
	    }
	    for(int i=0; i < v.size(); i++){
	        listvo = v.elementAt(i);
	        Vector<ListElmVO> listelm_vec = null;
	        switch(listvo.getType()){
	        // Matching is by value, so this branch serves every type other than 1, 2 and 3, even
	        // though it is written first.
	        default:
		        // elements stored in oms_list_elm, ordered by "ord"
		        SelectQuery listElmQuery = new SelectQuery(
		        		new Field[] { new Field("oms_list_elm", "*") }
		        		, new Filter[][] { 
		        				{ new Filter(new Field("oms_list_elm", "list_id", String.valueOf(listvo.getId() ) )
		        				, 1 ) } 
		        			}
		        		, new Option[]{
		        				new Option(new int[] { 5 },
		        						new Filter[][] { 
		        						
		        						{ new Filter(new Field("oms_list_elm", "ord"), 8, (Field) null) }
		        					} 
		        				) 
		        		}
		        );
		        ResultSet listElmRs = connection.executeQuery(listElmQuery);
		        try {
		        	listelm_vec = new Vector<ListElmVO>();

		                while (listElmRs.next()){
		                    ListElmVO listelmvo = new ListElmVO();
			            	listelmvo.setId( listElmRs.getLong("id")); // list element id
			            	listelmvo.setName ( listElmRs.getString("name") );
			            	listelmvo.setLevel ( listElmRs.getInt("level") );
			            	listelmvo.setValue( listElmRs.getString("value") );
			            	listelmvo.setOrd( listElmRs.getInt("ord"));
			            	listelmvo.setListId( listElmRs.getLong("list_id"));
			            	listelmvo.setChildListId( listElmRs.getInt("child_list"));
			            	// Finds the child list's name by a linear search over the headers. The
			            	// name stays unset when no list has that id.
			            	if(listelmvo.getChildListId() > 0)
				            	for (int z=0; z<v.size(); z++){
				                    ListVO listvo_z = v.elementAt(z);
									if (listvo_z.getId() == listelmvo.getChildListId() ){
										listelmvo.setChildListName(listvo_z.getName());
										break;
									}
								}
			            	listelm_vec.add(listelmvo);
		                }
		        }catch (SQLException e) {
		            e.printStackTrace();
		            return null;
		        }
		        break;
	        case 1:
	            // constants (static final fields) of a Java class
	            java.lang.Class listclass = null;
	            try{ 
	            	listclass = OMSClassLoader.getSingleton().findClass(listvo.getSource());
	            }catch(ClassNotFoundException classnotfoundexception){
	                classnotfoundexception.printStackTrace();
	                // An unknown class skips this list entirely, so its element array is never
	                // set.
	                continue;
	            }
	            listelm_vec = new Vector<ListElmVO>();
	            java.lang.reflect.Field[] lfields = listclass.getDeclaredFields();
	            // The empty element is added only when the class declares at least one field. Only
	            // static final fields become elements, and ord is the field's position among all
	            // declared fields. For example, fields [a (instance), B (static final)] give B an
	            // ord of 1.
	            if(lfields.length > 0){
	            	listelm_vec.add(listvo.getEmptyElmVO());
	                for(int p=0; p < lfields.length; p++){
	                    int g = lfields[p].getModifiers();
	                    if(Modifier.isFinal ( g ) && Modifier.isStatic ( g )){	                        
	                        ListElmVO listelmvo = new ListElmVO();
	                        listelmvo.setId( (long)0 );
	                    	listelmvo.setName ( lfields[p].getName() );
	                    	listelmvo.setLevel ( 1 );
	                    	try{
	                    		listelmvo.setValue( lfields[p].get(null).toString() );	                    		
	                    	}catch(Throwable throwable1){}
	                    	listelmvo.setOrd( p);
	                    	listelmvo.setListId( listvo.getId() );
	                    	listelmvo.setChildListId( 0L );
	                    	listelmvo.setChildListName("");
	                    	listelm_vec.add(listelmvo);
	                    }
	                }
	            }
	            break;
	        case 2: 
	            // elements returned by the list's SQL source
	            ResultSet list_rs = connection.executeQuery(listvo.getSource().toLowerCase());
	            try{
	                listelm_vec = new Vector<ListElmVO>();
	                int g = 0;
	                listelm_vec.add(listvo.getEmptyElmVO());
	                g++;
	                while(list_rs.next()){
	                    ListElmVO listelmvo = new ListElmVO();
	                    listelmvo.setId( g );
	                    listelmvo.setName ( list_rs.getString("name") );
	                    listelmvo.setValue( list_rs.getString("value") );
	                    listelmvo.setOrd( g);
	                    listelmvo.setListId( listvo.getId() );
	                    listelm_vec.add(listelmvo);
	                    g++;
	                }
	            }
	            catch(SQLException sqlexception){
	                sqlexception.printStackTrace();
	                return null;
	            }
	            break;	        	
	        case 3:
	        	listelm_vec = new Vector<ListElmVO>();
	        	break;
	        }
	        ListElmVO[] all_listelm_vo = new ListElmVO[listelm_vec.size()];
	        listelm_vec.toArray(all_listelm_vo);
	        listvo.setListElementVOs(all_listelm_vo);
	    }

	    if (v != null){
	    	ListVO[] listVOs = new ListVO[v.size()];
	    	v.toArray(listVOs);
	    	return listVOs;
	    }else{
	    	return null;
	    }
	}
	
	/**
	 * Rebuilds the description cache from the file, then merges the rows changed in the database.
	 * Both maps are guaranteed to exist afterwards, even when both sources are empty. The path
	 * follows the schema file pattern with the default "desc.bin".
	 */
	void loadDescriptionsCache(){
		descriptionsFilePath = config.getConfigProperty("dbDatabase") + "_" + lang + "_" + config.getConfigProperty("olSrvDescFile", "desc.bin");
		log.info("Descriptions Cache: " + descriptionsFilePath);		
		readDescriptionsFile(descriptionsFilePath);		
		loadDescriptionsFromDb();
		if (descriptionsById==null)
			descriptionsById = new HashMap<Long,DescriptionVO>();
		if (descriptionsByDomain==null)
			descriptionsByDomain = new HashMap<String,DescriptionVO>();
	}
	
	/*
	 * Server descriptions cache
	 */
	static HashMap<Long,DescriptionVO> descriptionsById;
	static HashMap<String,DescriptionVO> descriptionsByDomain;
	
	public DescriptionVO getDescriptionVO(long descId){
		if (descriptionsById==null)
			loadDescriptionsCache();
		// Returns null for an id that is not in the cache.
		DescriptionVO ret = descriptionsById.get(new Long(descId));
		return ret;
	}	
	public DescriptionVO getDescriptionByDomain(String domain, String name){
		if (descriptionsByDomain==null)
			loadDescriptionsCache();
		// For example, domain "TABLE" and name "order" look up "TABLE|order".
		DescriptionVO ret = descriptionsByDomain.get(domain+"|"+name);
		return ret;
	}	
	public DescriptionVO[] getDescriptionVOs(){
		if (descriptionsById==null)
			loadDescriptionsCache();
		// The array follows HashMap iteration order, so its order is not defined.
		DescriptionVO[] ret = new DescriptionVO[descriptionsById.size()];
		descriptionsById.values().toArray(ret);
		return ret;
	}	
	/**
	 * Loads the descriptions changed since the cache file was written
	 * and updates the cache file.
	 */
	void loadDescriptionsFromDb(){
		File file = new File(descriptionsFilePath);
		Date timestamp = null;
		if (file.exists()){
			timestamp = new Date(file.lastModified());
		}
		SelectQuery query = new SelectQuery( new Field[]{ new Field("oms_descriptions", "*")  } );
			query.setFilter( new Field("oms_descriptions", "lang", lang), 1);
		if (timestamp!=null)
			query.setFilter(new Field("oms_descriptions", "last_modified", timestamp), 2);
		try{
			DataModelVO dm = appVO.getDataModelVOs()[0];
			Vector<DescriptionVO> v = new Vector<DescriptionVO>();
			ResultSet rs = connection.executeQuery(query,false);
			if(rs != null){
				while (rs.next()){
					v.add( readDescriptionVO( rs ) );
				}
			}
			// The file is rewritten only when rows come back, which also moves its last-modified
			// time forward for the next call.
			if (v.size()>0){
				DescriptionVO[] ds = new DescriptionVO[v.size()];
				v.toArray(ds);
				indexDescriptions(ds);
				writeDescriptionsFile();
				appVO.getDataModelVOs()[0].setDescVOs(getDescriptionVOs());
			}
		}catch(SQLException ex){
			ex.printStackTrace();
		}
			
	}
	/**
	 * Reads a long description entity to a new instance of DescriptionVO object
	 * @return the description read from the current row
	 *
	 */
	public DescriptionVO readDescriptionVO( ResultSet rs ) throws SQLException {
		long id = rs.getLong("id"); 		
		long description_id = rs.getLong("description_id");
		String comments = rs.getString("comments");
		String short_desc = rs.getString("short_desc");
		String description = rs.getString("description");
		String domain = rs.getString("domain");
		String name = rs.getString("name");
		String lang = rs.getString("lang");
		
		DescriptionVO ret = new DescriptionVO();
		ret.setId( id );
		ret.setDescId( description_id );
		ret.setComment( comments );
		ret.setShortDesc( short_desc );
		ret.setDescription( description );
		ret.setDomain( domain );
		ret.setName( name );
		ret.setLang( lang );		
		
		return ret;
	}
	/**
	 * Builds a long description entity to a new instance of DescriptionVO object
	 *
	 */
	public DescriptionVO toDescriptionVO( Instance inst ) {
		DescriptionVO ret = new DescriptionVO();
		ret.setId( (Long)inst.getValue("id") );
		ret.setDescId( (Long)inst.getValue("description_id") );
		ret.setComment( (String)inst.getValue("comments") );
		ret.setShortDesc( (String)inst.getValue("short_desc") );
		ret.setDescription( (String)inst.getValue("description") );
		ret.setDomain( (String)inst.getValue("domain") );
		ret.setLang( (String)inst.getValue("lang") );		
		
		return ret;
	}
	/**
	 * Adds to appVO's data model only. The static maps and the descriptions file are not updated.
	 */
	public void addDescription(DescriptionVO desc){

		DataModelVO m = appVO.getDataModelVOs()[0];
		m.addDescriptionVO(desc);
	}	
	/**
	 * Null or empty input leaves the maps untouched, and missing maps are created on first use.
	 */
	void indexDescriptions(DescriptionVO[] descriptions){
		if ( descriptions != null && descriptions.length != 0 ){
			if (descriptionsById==null)
				descriptionsById = new HashMap<Long,DescriptionVO>();
			if (descriptionsByDomain==null)
				descriptionsByDomain = new HashMap<String,DescriptionVO>();
			
			for (int i=0; i<descriptions.length; i++){
				descriptionsById.put( new Long(descriptions[i].getDescId()), descriptions[i] );
				descriptionsByDomain.put( descriptions[i].getDomain() + "|" + descriptions[i].getName(), descriptions[i] );
			}
		}
	}	
	/**
	 * The file's payload must be a DescriptionVO array. A missing file or a wrong type is printed
	 * and ignored.
	 */
	void readDescriptionsFile(String ff){
		try{
			XMLBean xmlBean = XMLBean.readFromFile(ff);
			if (xmlBean==null) return;
			DescriptionVO[] descriptions = (DescriptionVO[]) xmlBean.getO();
			if(descriptions.length>0)
				indexDescriptions(descriptions);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Writes every cached description, not just the newly read ones, wrapped in an XMLBean.
	 */
	void writeDescriptionsFile(){
		try{
			log.info("Server descriptions File: " + descriptionsFilePath);
			DescriptionVO[] descriptions = getDescriptionVOs();
			XMLBean bean = new XMLBean();
			bean.setO(descriptions);
			XMLBean.writeToFile( bean, descriptionsFilePath );
		}catch(Exception e){
			e.printStackTrace();
		}		
	}	
	@Override
	protected ClassVO buildClassVO(Class mc) throws DataModelException{
		return mc.buildClassVO();		
	}	

		/**
		 * Only the version and dirty flag of the header are used; the other getter calls discard
		 * their results. It aborts unless the app is dirty or its version differs from the
		 * model's. For example, dirty false with version 5 against model version 5 throws, while
		 * version 6 proceeds. All writes share one transaction, and any failure rolls back and is
		 * rethrown as a SchemaUpdateException with the cause attached.
		 */
		public void saveAppVO2(AppVO app) throws DataModelException, SchemaUpdateException {
			log.debug("-->");
	    	app.getId();
	    	app.getName();
			app.getLabel();
			long 				vo_version 		= app.getVersion(); 
	    	app.getDescId();
	    	app.getGeneratedAt();
	    	boolean 			vo_dirty 			= app.isDirty();
	    	app.isErased();
			
	    	if ( !vo_dirty && ( vo_version == this.getVersion() ) ){
	    		String error = "Abort save operation: Flag dirty is not set or App version unchanged";
	    		log.error(error);
	    		throw new DataModelException(getClass().getCanonicalName() + ".saveAppVO():" + error);
	    	}
	    	
	    	try{
	    		connection.begin();
				DataModelVO dm[] = app.getDataModelVOs();
				if (dm != null){
					for ( int i=0; i< dm.length; i++){
						saveDataModelVO( dm[i] );
					}					
				}
				if(app.getGenericAttr() != null){
					log.warn("gen attrs save not supported.");
				}
				ModuleVO moduleVOs[] = app.getModuleVOs();
				if(moduleVOs != null){
					for(int i=0; i< moduleVOs.length; i++){
						log.warn("module save not supported: " + moduleVOs[i]);
					}
				}
				// The model row is updated last, inside the same transaction. The cached appVO and
				// the schema file are not touched here.
				updateAppVORecord(app);
				
				connection.commit();
	    	}catch(Exception e) {
	    		e.printStackTrace();
	    		connection.rollback();
	    		SchemaUpdateException sue = new SchemaUpdateException("Unexpected Exception: " + e.getClass().getCanonicalName() +":" + e.getMessage() );
	    		sue.initCause((Throwable)e);
	    		throw sue;
	    	}
		}		
		
		/**
		 * Only dirty ClassVOs are written, each through a new ModelClass. Null entries in the
		 * class array are skipped. Dirty descriptions, lists, relations, roles, services and views
		 * are only logged.
		 */
		private void saveDataModelVO( DataModelVO datamodel) throws SQLException,DataModelException {
	    	datamodel.getId();
	    	datamodel.getDescId();
	    	datamodel.getGeneratedAt();
	    	datamodel.getName();
			datamodel.getLabel();
			datamodel.getVersion();
			if(datamodel.getGenericAttr() != null){
				log.warn("gen attrs save not supported.");
			}
			ClassVO classVOs[] = datamodel.getClassVOs();
			if(classVOs != null){
				for(int i=0;i<classVOs.length;i++){
					if(classVOs[i] != null && classVOs[i].isDirty()){
						ModelClass mc = this.createClass(classVOs[i].getName());
						// process the class VO
						mc.writeClassVO(classVOs[i]);
					}
				}
			}
			DescriptionVO descVOs[] = datamodel.getDescVOs();
			if(descVOs != null){
				for(int i=0;i<descVOs.length; i++){
					if(descVOs[i].isDirty())
						log.warn("Description save not supported: " + descVOs[i]);
				}
			}
			ListVO listVOs[] = datamodel.getListVOs();
			if(listVOs != null){
				for(int i=0; i<listVOs.length; i++){
					if(listVOs[i].isDirty())
						log.warn("List save not supported: " + listVOs[i] );
				}
			}
			RelationVO relVOs[] = datamodel.getRelationVOs();
			if(relVOs != null){
				for (int i=0; i<relVOs.length; i++){
					if(relVOs[i].isDirty())
						log.warn("Relation save not supported: " + relVOs[i] );
				}
			}
			RoleVO roleVOs[] = datamodel.getRoleVOs();
			if(roleVOs != null){
				for(int i=0; i<roleVOs.length; i++){
					if(roleVOs[i].isDirty())
						log.warn("Role save not supported: " + roleVOs[i] );
				}
			}
			ServiceVO svcVOs[] = datamodel.getServiceVOs();
			if(svcVOs != null){
				for(int i=0; i<svcVOs.length;i++){
					if(svcVOs[i].isDirty())
						log.warn("Module save not supported: " + svcVOs[i]);
				}
			}
			ViewVO viewVOs[] = datamodel.getViewVOs();
			if(viewVOs != null){
				for(int i=0; i<viewVOs.length;i++){
					if(viewVOs[i].isDirty())
						log.warn("View save not supported: " + viewVOs[i]);
				}
			}
			log.debug("<--");
		}
		/**
		 * Skips the update when the app is not dirty. An app with a new version but dirty set to
		 * false therefore passes saveAppVO2's check and leaves oms_sch_model unchanged.
		 */
		private void updateAppVORecord(AppVO app) throws SQLException{
			if (!app.isDirty())
				return;
	    	UpdateQuery query = new UpdateQuery();
	    	query.setTarget( new Field[]{ 
				new Field("oms_sch_model", "name", app.getName())
				, new Field("oms_sch_model", "label", app.getLabel())
				, new Field("oms_sch_model", "version", String.valueOf( app.getVersion()))
				, new Field("oms_sch_model", "description_id", String.valueOf(app.getDescId()))
				, new Field("oms_sch_model", "last_modified", Query.getTimestamp()) 
	    	} );
	    	// The row is chosen by the shared appVO's id, while the new values come from app.
	    	query.setFilter( new Field("oms_sch_model", "id", String.valueOf(appVO.getId())), 1);
			connection.executeUpdate(query);
		}		

}
