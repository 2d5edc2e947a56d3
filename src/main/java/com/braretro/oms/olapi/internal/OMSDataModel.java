/*
 * Builds, caches and saves the application schema for the configured database and language: one
 * AppVO holding modules, a single DataModelVO, classes, relations, roles and lists, plus
 * description records. The constructor reads configuration and then calls loadModelRecord. That
 * method reads the oms_sch_model rows and gets the AppVO from the first usable of three sources: a
 * local schema file, a blob in oms_attachment, or a full rebuild from the schema tables. A full
 * rebuild writes the file and uploads it back as the blob. The model version from oms_sch_model
 * decides whether a cached AppVO is stale, and the static app and description maps are shared by
 * every instance in the JVM.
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
import com.braretro.oms.olapi.beans.GenAttr;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListType;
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
import com.braretro.oms.sql.Keyword;
import com.braretro.oms.sql.Operator;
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
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

class OMSDataModel extends DataModel {
	
  
  /**
   * Static, so a single AppVO is shared by all instances; null means not yet loaded, and getAppVO,
   * getClassVO and getClassVOById load it on demand.
   */
  static AppVO app; // cache
  /**
   * Descriptions keyed by description id, filled from the description file and then from newer
   * database rows; it stays null until initDescriptions first runs.
   */
  static HashMap<Long,DescriptionVO> descriptionsMap; // cache
  /**
   * The same description objects keyed by domain and name joined with "|", e.g. domain TABLE and
   * name orders are stored under "TABLE|orders".
   */
  static HashMap<String,DescriptionVO> descriptionsMapByDomainName; // cache
  /**
   * schFileName is set in the constructor; descFileName is only set by initDescriptions.
   */
  String schFileName, descFileName;
  /**
   * Keeps one Class object per name so getClass(String) returns the same instance each time;
   * cleared at the start of each full rebuild.
   */
  private HashMap<String,Class> classmap;
  private String[] models;
  private OMSBrowser browser;
  /**
   * Module records read from oms_sch_model in id order; index 0 supplies the focus id when the
   * schema is uploaded as a blob.
   */
  private ModuleVO[] modules;
  private String lang;
  
  /**
   * Set to true (ready) and false (dirty) only at the end of a successful full rebuild.
   */
  private boolean ready;
  private boolean dirty;
  
  public boolean isDirty() {
	return dirty;
  }
  public void setDirty(boolean dirty) {
	  this.dirty = dirty;
	}
public boolean isReady() {
	return ready;
}
public void setReady(boolean ready) {
	this.ready = ready;
}
  
  /**
   * Delegates with a null browser; the orphan-record cleanup in a full rebuild checks this field
   * and is then skipped.
   */
  public OMSDataModel() throws SQLException, DataModelException {
  	this(null);
  }
  
  /**
   * Configuration must load before lang and schFileName are derived, and loadModelRecord runs last
   * because its cache lookups read schFileName. Example: dbDatabase "shop", lang "en" and no
   * olSrvSchemaFile give "shop_en_sch.bin".
   */
  public OMSDataModel(OMSBrowser browser) throws SQLException, DataModelException {
	  this.browser = browser;
	  classmap = new HashMap<String,Class>();
	  logger  = Logger.getLogger( this.getClass() );
	  try {
		config = PackageManager.getInstance().getPackageConfiguration();
	  } catch (ConfigException e) {
		throw new DataModelException(e);
	  }
	  lang = config.getConfigProperty("lang");
      schFileName = config.getConfigProperty("dbDatabase")+"_"+lang+"_"+config.getConfigProperty("olSrvSchemaFile","sch.bin");
      loadModelRecord(browser);
  }
  
  /**
   * A non-null cached AppVO is returned without any version check; only a null one goes through
   * the cache chain.
   */
  public AppVO getAppVO(OMSBrowser browser) throws SQLException, DataModelException {
	if (app==null)
		return buildAppVOFromCache(browser);
	else
		return app;
  }
  
  /**
   * Tries three sources in order: the local file, then the blob in oms_attachment, then a full
   * rebuild. Each later source is used only when the earlier ones left app null or with a version
   * different from getVersion(). Descriptions are then reattached to the first data model; a
   * failure there is printed and the AppVO is still returned. Any other exception is wrapped in a
   * DataModelException.
   */
  private AppVO buildAppVOFromCache(OMSBrowser browser) throws SQLException, DataModelException {
	  logger.debug( "-->" );
	  
	  // If reading throws, the exception is printed and app keeps whatever value it held before.
	  readAppFromFile( schFileName ); // missing or stale? should rebuild from DB
	  
	  try {
		  if(app==null || app.getVersion()!=this.getVersion()) {
			  app = this.buildAppVOFromDBCache(browser);
		  }
		  if(app==null || app.getVersion()!=this.getVersion()){
			  app = this.buildAppVOFromDB(browser);
		  }
		  // refresh descriptions
		  try{  
			  app.getDataModelVOs()[0].setDescVOs(this.getDescriptionVOs());
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  return app;
	  } catch (Exception e) {
		  e.printStackTrace();
		  throw new DataModelException(e);
	  }
  }
  
  /**
   * Used by the rebuild for stored relations whose source or destination class cannot be resolved;
   * the row is logged and then deleted.
   */
  private void deleteRelationFromDB(RelationVO relvo) throws SQLException{
	  logger.error("WRONG RELATION -- DELETING FROM OMS_SCH_RELATION:" + relvo); 
	  OMSDataRelation.deleteRelation(dbh, relvo);
  }
  
  /**
   * Used by the rebuild for a relation declared on a class that has no matching row in
   * oms_sch_relation.
   */
  private void missingRelationFromDB(RelationVO relvo) throws SQLException{
	  logger.warn("DB RELATION MISSING IN SCHEMA -- INSERTING INTO OMS_SCH_RELATION:" + relvo); 
	  OMSDataRelation.insertRelation(dbh, relvo);
  }
  
	/**
	 * Looks up the attachment row whose focus is the oms_sch_model class with focus id 1 in the
	 * current language, deserializes its blob into the static app, and rewrites the local file so
	 * the next load can read it from disk. Returns null when there is no such row, which lets the
	 * caller fall through to a full rebuild. The blob's version is not checked here; the caller
	 * compares it. The result set is closed in all cases.
	 */
	private AppVO buildAppVOFromDBCache(OMSBrowser browser) throws QueryTreeException, IOException, SQLException{
		logger.info("Downloading Application Schema VO from DataBase...");
		String table = "oms_attachment";
		String focusType = " ( SELECT id FROM oms_sch_class WHERE name='oms_sch_model' ) ";
		long focusId = 1;
		ResultSet rs = browser.aDbh.executeQuery("SELECT data FROM "+table+" WHERE focus_type="+focusType+" AND focus_id="+focusId+" AND lang='"+lang+"'");
		try {
		if (rs.next()){
			InputStream is = rs.getBinaryStream(1);
			try {
				app = (AppVO)XMLBean.readFromStream(is);
			} finally {
				if (is != null)
					is.close();
			}
			writeAppToFile();
		return app;
		}
		return null;
		} finally {
			rs.close();
		}
	}
  /**
   * Stores the local schema file as a blob in oms_attachment. The focus type is the id of the
   * oms_sch_model class and the focus id is the first module's id. The lookup first finds an
   * existing attachment row for the same focus and language and passes its first column to
   * saveBlob2; oid stays 0 when no row is found or the lookup throws. The content is read from
   * schFileName, so writeAppToFile must have run first.
   */
  private void uploadAppVOToDB(OMSBrowser browser) throws SQLException, IOException, ConnectionException {
	  	long focusType = this.getClassVO("oms_sch_model").getId();
	  	long focusId = modules[0].getId();
	  	long oid=0;
	  	try{
	  		Filter[][] f = {{new Filter(new Field("oms_attachment","focus_type",Long.valueOf(focusType)),1),
								new Filter(new Field("oms_attachment","focus_id",Long.valueOf(focusId)), 1),
								new Filter(new Field("oms_attachment","lang",lang),1)}};
	  		SelectQuery q = new SelectQuery(new Field[]{new Field("oms_attachment","*")},f);
	  		ResultSet rs = browser.executeQuery(q, false);
	  		if(rs.next()){
	  			oid = rs.getLong(1);
	  		}
	  	} catch(Exception e){
	  		e.printStackTrace();
	  	}	
	  	FileInputStream fis = new FileInputStream(schFileName);
	  	try {
	  		browser.saveBlob2(fis, this.getModelName()+"_"+lang, oid, focusType, focusId, lang);
	  	} finally {
	  		fis.close();
	  	}
  }
  
  /**
   * Full rebuild from the schema tables. It creates the AppVO from the model record, builds a
   * ClassVO per known class and injects metadata for classes lacking an oms_sch_class row, and
   * removes orphan rows. It then resolves relation ids, adds inverse relations, and reconciles
   * them with oms_sch_relation. Finally it loads roles and lists, writes the cache file and
   * uploads it. It throws DataModelException when a class or its VO cannot be built, or when a
   * relation names an unknown destination class.
   */
  private AppVO buildAppVOFromDB(OMSBrowser browser) throws SQLException, DataModelException {
    logger.debug( "-->" );
    Chrono chrono = new Chrono(logger);
    chrono.start("buildAppVOFromDB");
    // Cleared so getClass(i) below creates fresh class objects that read the current database
    // state.
    classmap.clear();
    // The new AppVO is stored in the static field right away; getClassVO in the relation passes
    // below reads this new object, not an older cache.
    app = new AppVO();
    app.setName( this.getModelName() );
    app.setLabel( this.getModelLabel() );
    app.setVersion( this.getVersion() );
    app.setDescId(this.getDescId());
    app.setId(this.getModelId());
    app.setDirty( false );
    
    chrono.lap(" Finished AppVO");
    // modules setup
    if (this.modules == null || this.modules.length==0 || this.modules[0]==null ){
    	modules = new ModuleVO[16];
    	for (int  i = 0; i< modules.length ; i++){
    		modules[i] = new ModuleVO();	
    	}
    }
    
    // data models setup
    DataModelVO[] datamodels = new DataModelVO[1];
    DataModelVO myDataModel = new DataModelVO();
    datamodels[0] = myDataModel;
    
    app.setDataModelVOs(datamodels);
    app.setModuleVOs(modules);
    
    chrono.lap(" Finished Datamodels & Modules (empty structs)");
    
    // Adding classes to application model
    ClassVO[] classes = new ClassVO[this.getClassCount()];
    for (int i = 0; i < classes.length; i++){
    	logger.debug("Building class " + i);
		OMSDataClass c = (OMSDataClass)this.getClass(i);
		if (c==null)
		  throw new DataModelException("Exception building Class from DB for class "+ this.getClassNames().elementAt(i));
		logger.debug("Building class VO " + c.getId() + ": " + c.getName());
		classes[i] = c.buildClassVO();
		if (classes[i]==null)
			throw new DataModelException("Exception building ClassVO from DB for class "+ c.getId() +":" + c.getName() );
		
		//Inject metadata if necessary
		if(classes[i].getId()==-1){
			logger.info("Inserting meta-data for class " + c.getName());
			try{
				if(browser==null)
					throw new DataModelException("Cannot update metadata. Browser is null");
				long newid = browser.getPK("TABLE", "oms_sch_class");
				classes[i].setId(newid);
				classes[i].setModelId(this.modelId);
				c.save(classes[i]);
				logger.debug("Rebuilding class to add property-level metadata for class " + c.getId() + ":" + c.getName() );
				classes[i] = c.buildClassVO();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		// The class's model id is used as a module index, e.g. model id 1 puts the class in
		// modules[1]. An id out of range is logged, and the class is still kept in the classes
		// array.
		int moduleid = Integer.parseInt(classes[i].getModelId()+""); 
		try{
		  modules[moduleid].addClassVO(classes[i]);
		} catch(Exception e) {
			logger.error("Error adding class to module. Check module id=" + moduleid);
			e.printStackTrace();
		}
	}
    
    // Foreign key checks are turned off so orphan rows can be deleted in any order; the finally
    // block turns them back on even if a deletion throws.
    if (this.browser != null) {
      this.browser.executeText("set foreign_key_checks=0");
      try {
        deleteOrphanClassRecords();
        deleteOrphanPropertyRecords();
      } finally {
        this.browser.executeText("set foreign_key_checks=1");
      }
    }
    
   
    // Module 0 and the data model both get the full class array, which replaces whatever
    // addClassVO put into module 0 above.
    modules[0].setClassVOs(classes);
    myDataModel.setClassVOs( classes );
    
    chrono.lap(" Finished Classes");
    // Adding relations to classes and app
    logger.debug( "Building O2M Relations" );
    ClassVO clsvo, destcvo;
    RelationVO relvo;
    String destclassname;
    // First pass: each relation gets its source id from its class, and its destination id by
    // looking up the destination name in the new AppVO. An unknown destination stops the whole
    // rebuild with an exception.
    for (int i = 0; i < classes.length; i++){
	  clsvo = classes[i];
      if ( clsvo.getRelationVOs() != null )  {
     	for (int j = 0; j < clsvo.getRelationVOs().length; j++) {
		  relvo = clsvo.getRelationVOs()[j];
		  relvo.setSrcClassId( clsvo.getId() );
		  destclassname = relvo.getDestClassName();  
		  destcvo = getClassVO( destclassname );
	      if ( destcvo == null ) {
	        logger.error("UNEXPECTED ERROR: REMOVE RELATION " + relvo);
	        throw new DataModelException("Invalid DB relationship:" + relvo);
	      }
		  relvo.setDestClassId( destcvo.getId() );
		  
	      // For many-to-one relations, the inverse relation is added to the destination class so
	      // both ends carry it.
	      if ( relvo.getRelType() == RelationVO.RELTYPE_M2O ) {
	        // add the inverse relation on the child side
	        destcvo.addRelation( relvo.getInverse() );
	      }
		}
      }
    }

    // Second pass: each class relation is compared by its toString() text with every stored
    // relation, and one with no equal text is inserted into oms_sch_relation.
    RelationVO[] relVOs = getRelationVOs();
    for (int i = 0; i < classes.length; i++){
	  clsvo = classes[i];
      if ( clsvo.getRelationVOs() != null ) {
     	for (int j = 0; j < clsvo.getRelationVOs().length; j++) {
		  relvo = clsvo.getRelationVOs()[j];
	      // relations defined in classes must also be defined in oms_sch_relation
		  boolean found = false;
		  logger.debug("Checking db relationship is in oms_sch_relation... " + relvo);
		  for(int k=0;k<relVOs.length;k++){
			if (relVOs[k].toString().equals(relvo.toString())){
				found = true;
				break;
			}
		  }		
		  if (!found){
			missingRelationFromDB(relvo);
	  	  }
		}
      }
    }

    // reload relations and drop those pointing to unknown classes
	relVOs = getRelationVOs();
	for(int i=0;i<relVOs.length;i++){
	  try{
		 RelationVO rel = relVOs[i];
		 if(rel.getSrcClassId()==0 || rel.getDestClassId()==0 || getClassVOById(rel.getSrcClassId())==null || getClassVOById(rel.getDestClassId())==null){
			deleteRelationFromDB(rel);
			 relVOs[i]=null;
		 }
	  } catch(Exception e){
		  e.printStackTrace();
	  }
	}
	myDataModel.setupRelationVOs( relVOs );
	
    chrono.lap(" Finished Relations");
    
    // Load Roles
    RoleVO[] roleVOs = getRoleVOs();
    myDataModel.setRoleVOs( roleVOs );

    chrono.lap(" Finished Roles");
    
    // Load Lists
    ListVO[] listVOs = this.getLists();
    myDataModel.setListVOs(listVOs);
    chrono.lap(" Finished Lists");
    
    // reset flags
 	app.setReady(true);
	app.setDirty(false);
	this.setReady(true);
	this.setDirty(false);
	
	// Save to disk
	logger.info("Updating server cache file of AppVO... :" + schFileName );
	// Written before the upload because uploadAppVOToDB reads this file. An upload failure is only
	// printed, and the rebuilt AppVO is still returned.
	writeAppToFile();
	
    chrono.lap(" Finished Caching");
    
    logger.info("Uploading schema to DB");
  try{
	  uploadAppVOToDB(this.browser);
  }catch(Exception e){
	  e.printStackTrace();
  }

  chrono.lap(" Finished Uploading");
  chrono.end("buildAppVOFromDB");
  return app;
  }

  
  /**
   * First deletes the class's own description, matched by domain TABLE and name equal to
   * classname. The same Field and Filter objects are then changed (domain PROPERTY, name
   * "classname.%", name filter operator set to 6) and dq is executed a second time for the
   * property descriptions.
   */
  public void deleteClassAndPropertiesDescriptions(String classname) throws SQLException{
	  Field fldName = new Field("oms_descriptions","name",classname);
	  Field fldDomain = new Field("oms_descriptions","domain","TABLE");
	  Filter filt = new Filter(fldDomain, 1);
	  Filter filt2 = new Filter(fldName, 1);
	  DeleteQuery dq = new DeleteQuery(fldName);
	  dq.setFilters(new Filter[]{filt,filt2});
	  browser.executeUpdate(dq);
	  
	  // now delete properties
	  fldDomain.setValue("PROPERTY");
	  fldName.setValue(classname+".%");
	  filt2.setOp(6);
	  browser.executeUpdate(dq);
  }
  
  /**
   * Deletes TABLE-domain descriptions, using a name filter with operator 10 against the array of
   * class names from the browser. It returns without deleting anything when the browser reports no
   * class names.
   */
  public void deleteOrphanClassDescriptions() throws SQLException{
	  String[] clsnames = browser.getClassNames();
	  if (clsnames==null)
		  return;
	  Field fldName = new Field("oms_descriptions","name",clsnames);
	  Field fldDomain = new Field("oms_descriptions","domain","TABLE");
	  Filter filt = new Filter(fldDomain, 1);
	  Filter filt2 = new Filter(fldName, 10, fldName);
	  DeleteQuery dq = new DeleteQuery(fldName);
	  dq.setFilters(new Filter[]{filt,filt2});
	  browser.executeUpdate(dq);
  }
  
  /**
   * Removes property rows whose class_id has no row in oms_sch_class; the rebuild calls it after
   * deleteOrphanClassRecords so rows freed there are caught too.
   */
  private void deleteOrphanPropertyRecords() throws SQLException {

	  browser.executeText("delete from oms_sch_property where class_id not in (select id from oms_sch_class)");
	  
  }

  /**
   * Each oms_sch_class row with a non-empty name that is not in the inherited classNames list is
   * removed, together with its property rows and descriptions. The row is matched by its first
   * column. Rows with a null or empty name are skipped. Afterwards, class descriptions whose names
   * the browser does not report are deleted.
   */
  private void deleteOrphanClassRecords() throws SQLException {
	  // delete records in oms_sch_class (with their properties and descriptions) whose class no longer exists
	classNames = classNames;
    SelectQuery q = new SelectQuery();
    q.setTarget(new Field[]{new Field("oms_sch_class","*")});
    ResultSet rs = browser.executeQuery(q);
    try {
    
	while (rs.next()){
	    String clsname = rs.getString("name");
	    if (clsname == null || clsname.length()==0)
	    	continue;
	  	if(!classNames.contains(rs.getObject("name"))){
	  		Field f = new Field("oms_sch_class","id",new Long(rs.getLong(1)));
	  		DeleteQuery dq = new DeleteQuery(f);
	  		dq.setFilter(f, 1);
	
	  		Field f2 = new Field("oms_sch_property","class_id",new Long(rs.getLong(1)));
	  		DeleteQuery dq2 = new DeleteQuery(f2);
	  		dq2.setFilter(f2, 1);
	  		// The class row goes before its property rows; during a rebuild foreign key checks are
	  		// off at this point.
	  		browser.executeUpdate(dq);
	
	  		browser.executeUpdate(dq2);
	  		
	  		deleteClassAndPropertiesDescriptions(clsname);
	  	}
    }
    } finally {
      rs.close();
    }
	deleteOrphanClassDescriptions();
  }
  
  /**
   * Errors are printed, and app keeps its previous value.
   */
  void readAppFromFile(String schFileName) {
	try {
	  app = (AppVO)XMLBean.readFromFile( schFileName );
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  void writeAppToFile() {
    try {
      logger.info("Server schema File: "+schFileName);
      XMLBean.writeToFile( app, schFileName );
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Loads app lazily. A DataModelException is wrapped in an SQLException, keeping its cause,
   * because this override may only throw SQLException.
   */
  @Override
  public ClassVO getClassVO ( String classname ) throws SQLException {
    if (app == null)
 	  try {
	    app = getAppVO( this.browser );

      } catch (java.sql.SQLException e) {
        e.printStackTrace();
        throw e;
      } catch (DataModelException e) {
        e.printStackTrace();
        SQLException sqle = new SQLException(e.getMessage());
        sqle.initCause(e);
        throw sqle;
      }
 	return app.getDataModelVOs()[0].getClassVO(classname);
  }
  
  public ClassVO getClassVOById ( long classId ) throws SQLException, DataModelException{
      if (app == null)
    	  app = getAppVO(this.browser);
    	 
      return app.getDataModelVOs()[0].getClassVOById(classId);
   }


  /**
   * Returns the cached object for the name. Otherwise it creates an OMSDataView when isView says
   * the name is a view, or an OMSDataClass if not, and caches it.
   */
  @Override
  public Class getClass(String className){
	Class c = classmap.get(className);
	if (c!=null)
		return c;
	if (isView(className))
    	c = new OMSDataView(dbh,this,className);
    else
    	c = new OMSDataClass(dbh,this,className);
    classmap.put(className, c);
    return c;
  }
  
  /**
   * Unlike getClass, this creates a new uncached instance on every call.
   */
  public OMSDataClass getOMSDataClass(String className){
	  return new OMSDataClass(dbh,this,className);
  }
  
  /**
   * Reloads the superclass state and the model record; loadModelRecord already reloads app through
   * the cache chain. The file is then read again, and on a null app or a version mismatch the
   * schema is rebuilt with no browser argument. It returns true whenever no exception propagates.
   */
  public boolean refresh(OMSBrowser browser) throws SQLException, DataModelException {
		super.refresh();
		loadModelRecord(browser);
		try {
			  app = (AppVO)XMLBean.readFromFile( schFileName );
			} catch (Exception e) {
			  logger.error("Creating AppVO from " + schFileName + " file.");
			}
			
		if (app==null || app.getVersion() != this.getVersion() ){
			try{
				// When app is null this call throws, and the catch reports that the cache file was
				// not loaded.
				logger.info("App Version (Memory):" + app.getVersion());
			} catch (Exception e){
				logger.error("App was not loaded from cache file");	
			}
			try{
				logger.info("App Version (Database):" + this.getVersion());
			} catch (Exception e){
				logger.error("Error getting DataModel version from DB");	
			}
			logger.info("Rebuilding App VO...:" + schFileName );
			// With a null argument, metadata injection for classes with id -1 fails inside its own
			// catch. Orphan cleanup and the upload still use the browser field.
			app = buildAppVOFromDB(null);		  
		}
		app.getDataModelVOs()[0].setDescVOs(this.getDescriptionVOs());
		return true;
  }
  
  
  /**
   * Reads all oms_sch_model rows into modules. If the table is empty, it inserts a default record
   * and rebuilds, returning false when the insert did not affect exactly one row. Otherwise it
   * loads the AppVO through the cache chain and rebuilds once more if the result is still null or
   * out of date.
   */
  private boolean loadModelRecord(OMSBrowser browser) throws SQLException, DataModelException {
	  
	  ResultSet rs = dbh.executeQuery("Select * from oms_sch_model order by id");
	  try {
		  Vector<ModuleVO> v = new Vector<ModuleVO>(5);
		  while ( rs.next() ){
			if (rs!=null){
			  ModuleVO modvo = new ModuleVO();
			  modvo.setId(rs.getLong( "id" ));
			  modvo.setName(rs.getString( "name" ));
			  modvo.setLabel(rs.getString( "label" ));
			  modvo.setDescId(rs.getLong( "description_id" ));
			  modvo.setVersion(rs.getInt( "version" ));
			  modvo.setTimestamp(rs.getTimestamp( "last_modified" ));
			  
			  // The row with id 1 supplies this model's name, label, description id, version and
			  // timestamp, which every later version check compares against.
			  if (rs.getInt( "id" ) == 1){
					this.setModelId(rs.getInt( "id" ));
					this.setModelName(rs.getString( "name" ));
					this.setModelLabel(rs.getString( "label" ));
					this.setDescriptionId(rs.getLong( "description_id" ));
					this.setVersion(rs.getInt( "version" ));
					this.setTimestamp(rs.getTimestamp( "last_modified" ));
					v.add(modvo);
			   }
			  
			   logger.debug("Adding module:" + modvo.getName());
			   v.add(modvo);
			}
		  }
		  modules = new ModuleVO[v.size()];
		  v.copyInto(modules);
		  if (v.size()==0){
			  int rows = insertModelRecord(browser);
			  if (rows==1){
				app = this.buildAppVOFromDB(browser);
			 	return true;
			  } else
			   return false;
		  }
	  }catch( SQLException e ) { 	  
		throw e; 
      }  
	  app = buildAppVOFromCache(browser);
	  if (app==null || app.getVersion() != this.getVersion() )
		   app = buildAppVOFromDB(browser);
	  return true;
  }
  
  /**
   * Inserts the default model record: its key comes from sGetPrimaryKeys, name and label are both
   * the database name, version is 1 and last_modified is now. The same values go into this
   * object's fields, with the model id set to 1 whatever key was generated. Returns the affected
   * row count.
   */
  private int insertModelRecord(OMSBrowser browser ) throws SQLException {
	long pk;
	Vector<Field> vf = new Vector<Field>();

	pk = OMSBrowser.sGetPrimaryKeys(dbh, "TABLE", "oms_sch_model", 1);
	Field f = new Field("oms_sch_model","id",Long.valueOf(pk));
	vf.add(f);
	this.setModelId(1);
	
	//	ApplicationModel's Name = database name
	String s=dbh.getDbName();
	f = new Field("oms_sch_model","name",s);
	vf.add(f); 
    this.setModelName(s);
	
    //	ApplicationModel's Label = database name
	f = new Field("oms_sch_model","label",s);
	vf.add(f);
	this.setModelLabel(s);
		
	//	Default ApplicationModel Version is 1
	long ver = 1;
	f = new Field("oms_sch_model","version",new Long(ver));
	vf.add(f);
	this.setVersion(ver);
		
	Date now = new Date();
	java.sql.Timestamp ts = new Timestamp( now.getTime() );
	f = new Field("oms_sch_model","last_modified", ts );	
	vf.add(f);
	this.setTimestamp(ts);
		
	Field[] ff = new Field[vf.size()];
	vf.toArray(ff);
		
	InsertQuery iq = new InsertQuery(ff);
	return dbh.executeUpdate( iq );
  }

  /**
   * Always returns null; relation objects are obtained through getOMSDataRelation instead.
   */
  @Override
  public Relation getRelation ( String relationName ) {
    return  null;
  }

  public OMSDataRelation getOMSDataRelation ( String relationName ) {
	  return new OMSDataRelation(dbh, this, relationName);
  }
  
  public RelationVO[] getRelationVOs() throws SQLException{
	  return OMSDataRelation.buildRelationVOs(this);
  }

  /**
   * Reads every oms_sch_role row. An SQL error while reading returns null rather than an empty
   * array, while a null result set gives an empty array.
   */
  public RoleVO [] getRoleVOs() throws SQLException {
    Vector vRoles = new Vector();
    SelectQuery q = new SelectQuery(new Field[]{new Field("oms_sch_role","*")});
    ResultSet rs = dbh.executeQuery( q );
    RoleVO r = null;
    try {
      if ( rs != null )
        while (rs.next()){
          r = new RoleVO();
          r.setId( rs.getInt( "id" ));
          r.setName( rs.getString( "name" ) );
          r.setDesc_id( rs.getLong( "description_id" ) );
          r.setForward( rs.getBoolean( "direction" ) );
          r.setRel_id( rs.getInt( "rel_id" ));
          vRoles.add( r );
        }
    } catch ( SQLException e ) {
      e.printStackTrace();
      return null;
    }
    RoleVO[] ret = new RoleVO[vRoles.size()];
    vRoles.toArray(ret);
    return ret;
  }

  /**
   * Loads every oms_list row, then fills each list according to its type. TYPE_SQL runs the source
   * query; TYPE_JAVA_CLASS reads static final fields of the named class; TYPE_SQL_RUNTIME gets no
   * elements; any other type reads its oms_list_elm rows ordered by ord. An SQL error in any list
   * makes the whole method return null.
   */
  public ListVO[] getLists() throws SQLException {
	  Vector vLists = new Vector();
	  Vector vElms = new Vector();
	  SelectQuery q = new SelectQuery(new Field[] { new Field("oms_list", "*") });
      ResultSet rs = dbh.executeQuery(q);
      ListVO l = null;
      try {
        if (rs != null)
          while (rs.next()) {
            l = new ListVO();
            l.setId(rs.getLong(1));
            l.setName(rs.getString("name"));
            l.setValue(rs.getString("value"));
            l.setType(rs.getInt("type"));
            l.setSource(rs.getString("source"));
            vLists.add(l);
          }
      }
      catch (SQLException e) {
        e.printStackTrace();
        return null;
      }
      for (int i = 0; i < vLists.size(); i++) {
        ListVO thisList = (ListVO) vLists.elementAt(i);
        switch (thisList.getType()) {
          case ListType.TYPE_SQL:
            // elements from an SQL query
            rs = dbh.executeQuery(thisList.getSource().toLowerCase());
            try {
				vElms = new Vector();
				ListElmVO elm;
				int j = 0;

				elm = thisList.getEmptyElmVO();
				vElms.add(elm);
				j++;
                while (rs.next()) {
                  elm = new ListElmVO();
                  elm.setId(j);
                  elm.setName(rs.getString("name"));
                  elm.setValue(rs.getString("value"));
                  elm.setOrd(j);
                  elm.setListId(thisList.getId());
                  vElms.add(elm);
                  j++;
                }
            } catch (SQLException e1) {
				e1.printStackTrace();
				return null;
            }
            break;
          case ListType.TYPE_JAVA_CLASS:
            // elements from the static final fields of a class
          	java.lang.Class c = null;
          	try {
				c = OMSClassLoader.getSingleton().findClass(thisList.getSource());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				// A class that cannot be found is printed and skipped, so this list gets no
				// element array set here.
				continue;
			}
          	vElms = new Vector();
          	java.lang.reflect.Field[] fs = c.getDeclaredFields();
          	// The empty element is added whenever the class declares any field, even if none of
          	// them is static final.
          	if (fs.length>0){
          		ListElmVO elm = thisList.getEmptyElmVO();
				vElms.add(elm);
          	}
          	// ord is the field's position in getDeclaredFields, so it can skip numbers. Example:
          	// fields A (static final), b (instance) and C (static final) give elements with ord 0
          	// and 2. If reading a value throws, that element keeps no value.
          	for(int j=0;j<fs.length;j++){
          		int mod = fs[j].getModifiers();
          		if (Modifier.isFinal( mod ) && Modifier.isStatic(mod)){
					ListElmVO elm = new ListElmVO();
          			elm.setId(0);
          			elm.setName(fs[j].getName());
          			elm.setLevel(1);
          			try {
          				elm.setValue(fs[j].get(null).toString());
					} catch (Throwable e) {
					}
          			elm.setOrd(j);
          			elm.setListId(thisList.getId());
          			elm.setChildListId(0);
          			elm.setChildListName("");
          			vElms.add(elm);
          		}
          	}
          	break;
          case ListType.TYPE_SQL_RUNTIME:
          	vElms = new Vector();
          	break;
		  default:
            q = new SelectQuery( new Field[]{new Field("oms_list_elm","*")},
              new Filter[][]{{new Filter(new Field("oms_list_elm","list_id",String.valueOf(thisList.getId())), 1)}},
              new Option[]{new Option(new int[]{Keyword.ORDERBY},new Filter[][]{{new Filter(new Field("oms_list_elm","ord"), Operator.ASC,(Field)null)}})}
              );
			rs = dbh.executeQuery( q );
			try {
				vElms = new Vector();
				
				while (rs.next()) {
					ListElmVO elm = new ListElmVO();
					elm.setId(rs.getLong("id"));
					elm.setName(rs.getString("name"));
					elm.setLevel(rs.getInt("level"));
					elm.setValue(rs.getString("value"));
					elm.setOrd(rs.getInt("ord"));
					elm.setListId(rs.getLong("list_id"));
					elm.setChildListId(rs.getInt("child_list"));

					// The child list's name is found by scanning the lists already read for a
					// matching id; with no match the name stays unset.
					if (elm.getChildListId() > 0) {
						for (int li = 0; li < vLists.size(); li++) {
							ListVO childlistcandidate = (ListVO) vLists.elementAt(li);
							if (childlistcandidate.getId() == elm.getChildListId()) {
								elm.setChildListName(childlistcandidate.getName());
								break;
							}
						}
					}
					vElms.add(elm);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}

          	}

          	// For TYPE_SQL_RUNTIME this stores an empty array.
          	ListElmVO[] elmvos = new ListElmVO[vElms.size()];
          	vElms.toArray(elmvos);
          	thisList.setListElementVOs( elmvos) ;
      }
      if (vLists != null) {
        ListVO[] listvos = new ListVO[vLists.size()];
        vLists.toArray( listvos );
        return listvos;
      }

      return null;
	}

	/**
	 * descFileName is built like schFileName. The file's entries are loaded first, the two maps
	 * are created if still null, and then database rows newer than the file are merged in. app
	 * must already be loaded, because loadNewerDescriptionsFromDB reads its data model outside the
	 * SQLException catch.
	 */
	void initDescriptions(){
		descFileName = config.getConfigProperty("dbDatabase")+"_"+lang+"_"+config.getConfigProperty("olSrvDescFile","desc.bin");
		logger.info("Descriptions Cache: "+descFileName); 
		readDescFromFile(descFileName);
		if(descriptionsMap==null)
			descriptionsMap  = new HashMap<Long,DescriptionVO>();
		if(descriptionsMapByDomainName==null)
			descriptionsMapByDomainName = new HashMap<String,DescriptionVO>();
		loadNewerDescriptionsFromDB();	
	}

	
	/**
	 * The first call triggers initDescriptions; an unknown id returns null.
	 */
	public DescriptionVO getDescriptionVO(long descId) {
		if(descriptionsMap==null)
			initDescriptions();
		return descriptionsMap.get(new Long(descId));
	}
	
	public DescriptionVO getDescriptionVOByDomainName(String domain, String name){
		if (descriptionsMapByDomainName==null)
			initDescriptions();
		return descriptionsMapByDomainName.get(domain+"|"+name);
	}
	
	/**
	 * The order follows HashMap iteration and is not defined.
	 */
	public DescriptionVO[] getDescriptionVOs(){
		if(descriptionsMap==null)
			initDescriptions();
		DescriptionVO[] descs = new DescriptionVO[descriptionsMap.size()];
		descriptionsMap.values().toArray(descs);
		return descs;
	}
	
	/**
	 * Uses the description file's modification time as a cutoff: a last_modified filter with
	 * operator 2 is added against it, and with no file every description in the current language
	 * is read. When any rows come back, they are merged, the file is rewritten (moving its
	 * timestamp forward), and the app's description list is replaced.
	 */
	void loadNewerDescriptionsFromDB() {
		
		// read timestamp of desc file
		File f = new File(descFileName);
		Date tstamp = null;
		if (f.exists())
			tstamp = new Date(f.lastModified());
		
		SelectQuery q = new SelectQuery( new Field[]{new Field("oms_descriptions", "*")} );
		q.setFilter(new Field("oms_descriptions","lang",lang),1);
		if(tstamp!=null)
			q.setFilter(new Field("oms_descriptions","last_modified",tstamp), 2); // filter new descs
		try{
			DataModelVO model = app.getDataModelVOs()[0];
			Vector vdesc = new Vector();
			ResultSet rset = this.dbh.executeQuery(q,false);
			DescriptionVO descvo;
			if ( rset != null )
				while ( rset.next() ) {
					descvo = buildDescriptionVO( rset );
					vdesc.add(descvo);
				}
			if(vdesc.size()>0) {
				// update and save
				DescriptionVO[] descs  = new DescriptionVO[vdesc.size()]; 
				vdesc.toArray(descs);
				updateDescriptionsMap(descs);
				writeDescsToFile();
				app.getDataModelVOs()[0].setDescVOs(this.getDescriptionVOs());
			}
		} catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	public DescriptionVO buildDescriptionVO( ResultSet rset ) throws SQLException {
		long id, descid;
		String comment, short_desc, description, domain, lang;
		id = rset.getLong ( "id" );
		descid = rset.getLong ( "description_id" );
		comment = rset.getString ( "comments" );
		short_desc = rset.getString ( "short_desc" );
		description = rset.getString ( "description" );
		domain = rset.getString ( "domain" );
		lang = rset.getString ( "lang" );
		DescriptionVO descvo = new DescriptionVO();
		descvo.setId(id);
		descvo.setDescId(descid);
		descvo.setComment(comment);
		descvo.setShortDesc(short_desc);
        descvo.setDescription(description);
		descvo.setDomain(domain);
		descvo.setName(rset.getString ( "name" ));
		descvo.setLang(lang);
		return descvo;
	}
	
	/**
	 * description_id is parsed from its string form, so any numeric type works: an Integer 42
	 * becomes "42" and then 42L. id must already be a Long for the cast, and name is not copied.
	 */
	public DescriptionVO buildDescriptionVO( Instance i ) { 
		DescriptionVO descvo;
		descvo = new DescriptionVO();
		descvo.setId((Long)i.getValue("id"));
		descvo.setDescId(Long.parseLong(i.getValue("description_id")+""));
		descvo.setComment((String)i.getValue("comments"));
		descvo.setShortDesc((String)i.getValue("short_desc"));
		descvo.setDescription((String)i.getValue("description"));
		descvo.setDomain((String)i.getValue("domain"));
		descvo.setLang((String)i.getValue("lang"));
		return descvo; 
	}
	
	/**
	 * Adds only to the app's data model, not to the static description maps.
	 */
	public void  addDescriptionVO(DescriptionVO descvo) { 
		app.getDataModelVOs()[0].addDescriptionVO(descvo);
	}

	
	/**
	 * A later entry replaces an earlier one that has the same description id or the same
	 * domain|name key. Null or empty input returns before any map is created.
	 */
	void updateDescriptionsMap(DescriptionVO[] descs) {
		if(descs==null || descs.length==0)
			return;
		if(descriptionsMap==null)
			descriptionsMap  = new HashMap<Long,DescriptionVO>();
		if(descriptionsMapByDomainName==null)
			descriptionsMapByDomainName = new HashMap<String,DescriptionVO>();
		for(int i=0;i<descs.length;i++) {
			descriptionsMap.put(new Long(descs[i].getDescId()), descs[i]);
			descriptionsMapByDomainName.put(descs[i].getDomain()+"|"+descs[i].getName(), descs[i]);
		}
	}
  
	/**
	 * The file holds an XMLBean wrapping a DescriptionVO array; a null bean returns early and any
	 * error is printed.
	 */
	void readDescFromFile(String descFileName) {
		try {	  
			XMLBean x = XMLBean.readFromFile( descFileName );
			if(x==null)
				return;
			DescriptionVO[] descs = (DescriptionVO[])x.getO();
			if(descs.length>0)
				updateDescriptionsMap(descs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes every description in the map, so the file is a full snapshot and not just the newer
	 * rows.
	 */
	void writeDescsToFile() {
		try {
			logger.info("Server descriptions File: "+descFileName);
			DescriptionVO[] descs = this.getDescriptionVOs();
			XMLBean x = new XMLBean();
			x.setO(descs);
			XMLBean.writeToFile(x, descFileName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected ClassVO buildClassVO(Class c) throws DataModelException {
		return c.buildClassVO();
	}
	
	/**
	 * Refuses to save when the AppVO is not dirty and its version equals the loaded one. Example:
	 * dirty false with version 5 against 5 throws, while dirty false with version 6 proceeds. All
	 * writes run in one transaction, and any exception rolls back and is rethrown as a
	 * SchemaUpdateException with the cause attached.
	 */
	public void saveAppVO( AppVO newAppVO ) throws DataModelException, SchemaUpdateException {
		logger.debug( "-->" );
		newAppVO.getId();
		newAppVO.getName();
		newAppVO.getLabel();
		long appversion = newAppVO.getVersion();
		newAppVO.getDescId();
		newAppVO.getGeneratedAt();
		boolean appdirty = newAppVO.isDirty();
		newAppVO.isErased();
		if (!appdirty && appversion == this.getVersion()) {
			String msg = "Abort save operation: Flag dirty is not set or App version unchanged";
			logger.error(msg);
			DataModelException dme = new DataModelException(this.getClass().getCanonicalName()+".saveAppVO():"+msg);
			throw dme;
		}
		try {
			dbh.begin();
			DataModelVO[] dmvos = newAppVO.getDataModelVOs();
			if (dmvos != null)
				for (int i = 0; i < dmvos.length; i++) {
					DataModelVO dmvo = dmvos[i];
					updateSchema(dmvo);
				}
			HashMap genattrs = newAppVO.getGenericAttr();
			if (genattrs != null)
				logger.warn("gen attrs save not supported.");
			ModuleVO[] mods = newAppVO.getModuleVOs();
			if (mods != null)
				for (int i = 0; i < mods.length; i++)
					logger.warn("module save not supported: " + mods[i]);

			updateSchModel(newAppVO);
			dbh.commit();
		} catch (Exception  e) {
			e.printStackTrace();
			dbh.rollback();
			SchemaUpdateException sue = new SchemaUpdateException("Unexpected Exception: " + e.getClass().getCanonicalName()+":"+e.getMessage());
			sue.initCause(e);
			throw sue;
		}
	}

	/**
	 * Only dirty classes are written, each through a new OMSDataClass; other dirty objects
	 * (descriptions, lists, relations, roles, services, views) are only logged.
	 */
	private void updateSchema(DataModelVO dmvo) throws SQLException, DataModelException {
	    // application model values
	    dmvo.getId();
	    dmvo.getDescId();
	    dmvo.getGeneratedAt();
	    dmvo.getName();
	    dmvo.getLabel();
	    dmvo.getVersion();
	    GenAttr genattrs = dmvo.getGenericAttr();
	    if (genattrs != null)
			logger.warn("gen attrs save not supported.");
	    ClassVO[] classes = dmvo.getClassVOs();
	    if (classes != null)
			for (int i = 0; i < classes.length; i++) {
				if (classes[i] != null && classes[i].isDirty()) {
					OMSDataClass omsdc = this.getOMSDataClass(classes[i].getName());
					omsdc.save(classes[i]);
				}
			}
	    DescriptionVO[] descs = dmvo.getDescVOs();
	    if (descs != null)
			for (int i = 0; i < descs.length; i++) {
				if (descs[i].isDirty()) {
					logger.warn("Description save not supported: " + descs[i]);
				}
			}
	    ListVO[] lists = dmvo.getListVOs();
	    if (lists != null)
			for (int i = 0; i < lists.length; i++) {
				if (lists[i].isDirty()) {
					logger.warn("List save not supported: " + lists[i]);
				}
			}
	    RelationVO[] rels = dmvo.getRelationVOs();
	    if (rels != null)
			for (int i = 0; i < rels.length; i++) {
				if (rels[i].isDirty())
					logger.warn("Relation save not supported: " + rels[i]);
			}
	    RoleVO[] roles = dmvo.getRoleVOs();
	    if (roles != null)
			for (int i = 0; i < roles.length; i++) {
				if (roles[i].isDirty())
					logger.warn("Role save not supported: " + roles[i]);
			}
	    ServiceVO[] servs = dmvo.getServiceVOs();
	    if (servs != null)
			for (int i = 0; i < servs.length; i++)
				if (servs[i].isDirty())
					logger.warn("Module save not supported: " + servs[i]);
	    ViewVO[] views = dmvo.getViewVOs();
	    if (views != null)
			for (int i = 0; i < views.length; i++)
				if (views[i].isDirty())
					logger.warn("View save not supported: " + views[i]);
	    logger.debug("<--");
	}

	  /**
	   * Runs only for a dirty AppVO, and writes name, label, version, description id and a fresh
	   * timestamp to the model row.
	   */
	  private void updateSchModel(AppVO appvo) throws SQLException{
		  if (!appvo.isDirty())
			return;
		  UpdateQuery uq = new UpdateQuery();
		  uq.setTarget(new Field[]{
				  new Field("oms_sch_model", "name", appvo.getName()),
				  new Field("oms_sch_model", "label", appvo.getLabel()),
				  new Field("oms_sch_model", "version", String.valueOf(appvo.getVersion())),
				  new Field("oms_sch_model", "description_id", String.valueOf(appvo.getDescId())),
				  new Field("oms_sch_model", "last_modified", Query.getTimestamp())
				  });
		  // The row is chosen by the id of the static cached app, not by appvo's own id.
		  uq.setFilter( new Field("oms_sch_model", "id", String.valueOf(app.getId())) , 1);
		  dbh.executeUpdate(uq);
	  }
}
