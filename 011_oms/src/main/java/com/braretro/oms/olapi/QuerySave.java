package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Class to build and execute a set of create/update/relate/unrelate
 * commands. Each operation is linked to one or more instance sets by an 
 * id for referencing those sets. Thus, a series of operations may involve
 * more than two instance sets.
 * <p>Id params are always of type <code>int</code> or <code>int[]</code>.
 * <p>Instance ID's could be 0 or omitted, if it is zero the class function
 * getPrimaryKeys() is invoked, but you better know what are you doing.
 * 
 * Limitations: <br>
 * -The primary key of all items must be the first field of the returned Item array <br>
 * <br>
 * @see com.braretro.oms.olapi.CLBrowser
 * @see com.braretro.oms.olapi.beans.DataInstance
 * @see com.braretro.oms.olapi.beans.InstanceSet
 */
public class QuerySave {
	
	/**
	 * browser, app and dataModel are fixed by init; relation and role names are always resolved
	 * against dataModel, the first data model of the app.
	 */
	CLBrowser browser;
	AppVO app;
	DataModelVO dataModel;
	/**
	 * Operations are kept in call order and replayed by prepareStatements; each one refers to
	 * instance sets only by their ids.
	 */
	Vector operations;
	/**
	 * Commands are what save() executes; finished entries are replaced by null rather than
	 * removed, so indexes stay stable across passes.
	 */
	Vector commands;
	/**
	 * Indexed by set id; a slot holds the Instance[] for that id, or null when the id was skipped.
	 * Commands point back into it by set and instance index.
	 */
	Vector instanceSets;
	Logger logger;
	/**
	 * True once commands match the queued operations; every add, relate, unrelate and clear() call
	 * resets it.
	 */
	boolean prepared;
	
	
	/**
	 * Shared by both constructors. Any failure, including an app with no data model at index 0,
	 * comes out as a QuerySaveException with the cause attached.
	 */
	private void init(CLBrowser browser) throws QuerySaveException {
		try	{
			setBrowser(browser);
			app = getBrowser().getApp();
			dataModel = app.getDataModelVOs()[0];
			instanceSets = new Vector();
			operations = new Vector();
			commands = new Vector();
			logger = Logger.getLogger(this.getClass());
		} catch (Exception e) {
			QuerySaveException qse = new QuerySaveException("Exception in constructor");
			qse.initCause(e);
			throw qse;
		}
	}
	
	/**
	 * Create a new QuerySave object to save instances in the active session of the current CLBrowser
	 * @throws QuerySaveException
	 */
	public QuerySave() throws QuerySaveException {
		try	{
			// The QuerySaveException thrown by init is caught and wrapped again, so the cause
			// chain is one level deeper than with the other constructor.
			init(CLGuiomBrowser.getGuiomBrowser());
		} catch (Exception e) {
			QuerySaveException qse = new QuerySaveException("Exception in constructor");
			qse.initCause(e);
			throw qse;
		}
	}

	/**
	 * Create a new QuerySave object to save instances in the active session of the given browser
	 * @param browser The reference to an object implementing the CLBrowser interface, i.e. CLBrowser, CLGuiomBrowser, etc
	 * @throws QuerySaveException
	 */
	public QuerySave(CLBrowser browser) throws QuerySaveException {
		init(browser);
	}
	
	/**
	 * Reset the builder to start adding operations again
	 */
	public void clear() {
		// Every set id becomes free again. Keys already written into instances stay in them, so
		// adding the same instances again yields update commands, not inserts.
		commands.clear();
		operations.clear();
		instanceSets.clear();
		prepared = false;
	}
	
	/**
	 * Add an Instance object to the pending operations to save it
	 * 
	 * @param instanceSetId Id to reference this instance from operations.
	 * @param instance The instance to be added
	 */
	public void addInstance(int instanceSetId, Instance instance) throws QuerySaveException {
		// A single instance becomes a one-element set, so its id is used like any other set id.
		Instance[] instances = {instance};
		storeInstances(instanceSetId, instances, false);
    }

	/**
	 * Add an Instance to the set of readonly instances from which no update query is created
	 * 
	 * @param instanceSetId Id to reference this instance from operations.
	 * @param instance The readonly instance object to be added
	 */
	public void addInstanceRO(int instanceSetId, Instance instance) throws QuerySaveException {
		Instance[] instances = {instance};
		storeInstances(instanceSetId, instances, true);
	}
	
	/**
	 * Add an InstanceSet to the set of instances to be saved (create/update)
	 * 
	 * @param instanceSetId Id to reference this instance from operations.
	 * @param instanceSet The InstanceSet to be added
	 */
   	public void addInstanceSet(int instanceSetId, InstanceSet instanceSet) throws QuerySaveException {
		storeInstances(instanceSetId, instanceSet.getInstances(), false);
	}

   	/**
   	 * Add an InstanceSet to the set of readonly instances from which no update query is created
	 * 
	 * @param instanceSetId Id to reference this instance from operations.
	 * @param instanceSet The readonly instances array object to be added
     */
   	public void addInstanceSetRO(int instanceSetId, InstanceSet instanceSet) throws QuerySaveException {
   		storeInstances(instanceSetId, instanceSet.getInstances(), true);
   	}

   	/**
   	 * Stores an array of instances in the vector and adds an operation to create/update them
   	 * 
	 * @param instanceSetId Id to reference this instance set from operations.
	 * @param instances An array of instances to be added
   	 */
   	private void storeInstances(int instanceSetId, Instance[] instances, boolean noupdate)
   	throws  QuerySaveException {
		// Queuing a change invalidates any prepared commands, so the next save() runs
		// prepareStatements first.
		prepared = false;
		// ensureCapacity does not change size(), so get() throws for an id at or past the end and
		// that id counts as free. Inside the vector, only a null slot is free.
		instanceSets.ensureCapacity(instanceSetId+1);
		try {
			if(instanceSets.get(instanceSetId) != null)
				throw new QuerySaveException("ID in use!");
		} catch (ArrayIndexOutOfBoundsException e) { }
		
		// Pad with null slots up to the id. E.g. size 1 and id 3 leaves slots 1 and 2 null, and
		// the set is then appended at 3.
		while (instanceSetId > instanceSets.size()) {
			instanceSets.add(instanceSets.size(), null);
		}
		// Fill a reserved empty slot in place so that other set ids keep their positions
		if (instanceSetId < instanceSets.size()) {
			instanceSets.set(instanceSetId, instances);
		} else {
			instanceSets.add(instanceSetId, instances);
		}
		// Operation type 1: read-only set, 0: set to be created/updated
		Operation operation = new Operation(
				(noupdate ? 1 : 0),
				new int[] {instanceSetId}, null, null, null, null, noupdate);
		queueOperation(operation);
	}

	/**
	 * Pairs set ids by position, ids1[j] with ids2[j]; unequal lengths are rejected at prepare
	 * time. The operation type only decides the pairing; the relation's own type decides what is
	 * written.
	 */
	public void relateInstancesO2O(int[] instanceSetId1, int[] instanceSetId2, String relationName) {
		queueRelation(2, instanceSetId1, instanceSetId2, relationName, null, null, false);
	}

	public void relateInstancesO2O(int instanceSetId1, int instanceSetId2, String relationName) {
		relateInstancesO2O(new int[] {instanceSetId1}, new int[] {instanceSetId2}, relationName);
	}

	/**
	 *  Add pending instance links between instance sets
	 * 
	 * @param instanceSetId1 Source (FK) instances
	 * @param instanceSetId2 Destination (PK) instances
	 * @param relationName Name of the relation between these instance sets
	 */
	public void relateInstancesM2O(int[] instanceSetId1, int[] instanceSetId2, String relationName) {
		// Every set in the first array is linked with every set in the second.
		queueRelation(3, instanceSetId1, instanceSetId2, relationName, null, null, false);
	}

	public void relateInstancesM2O(int instanceSetId1, int instanceSetId2, String relationName) {
		relateInstancesM2O(new int[] {instanceSetId1}, new int[] {instanceSetId2}, relationName);
	}

	/**
	 * Pairs sets as M2O does. Role names are looked up at prepare time, and createOrphans reaches
	 * createMtmLink through operation.readOnly.
	 */
	public void relateInstancesOMS(int[] instanceSetId1, int[] instanceSetId2, String relationName, 
			String role1, String role2, boolean createOrphans) {
		queueRelation(4, instanceSetId1, instanceSetId2, relationName, role1, role2, createOrphans);
	}

	public void relateInstancesOMS(int instanceSetId1, int instanceSetId2, String relationName, 
			String role1, String role2, boolean createOrphans) {
		relateInstancesOMS(new int[] {instanceSetId1}, new int[] {instanceSetId2}, relationName, role1, role2, createOrphans);
	}

    /**
     * Queued by name; unlinkRelations reports a relation missing from the data model. Both ids are
     * instance set ids, as in the relate methods.
     */
    public void unrelateInstances(int instanceId1, int instanceId2, String relationName) {
    	queueRelation(7, new int[] {instanceId1}, new int[] {instanceId2}, relationName, 
    			null, null, true);
    }
	
    /**
     * Always queues type 7, so sets pair as for OMS. The relation's type decides whether an FK is
     * cleared or a link record is deleted.
     */
    public void unrelateInstances(int instanceId1, int instanceId2, RelationVO mtm) {
    	queueRelation(7, new int[] {instanceId1}, new int[] {instanceId2}, mtm.getName(), 
    			null, null, true);
    }

	/**
	 * Only records the request; set ids and the relation name are checked in prepareStatements.
	 */
	private void queueRelation(int operationType, int[] instanceSetId1, int[] instanceSetId2, String relationName,
			String role1, String role2, boolean createOrphans) {
		prepared = false;
		Operation operation = new Operation(
				operationType, instanceSetId1, instanceSetId2, relationName,
				role1, role2, createOrphans);
		queueOperation(operation);
	}
	
	
	/**
	 * Link instances according to defined relations between instance sets <br>
	 * <p>Primary keys for the new instances of each set are reserved in one call. 
	 * <p>Relation host instances are actually created at save time.
	 * @throws QuerySaveException
	 */
	public void prepareStatements() throws QuerySaveException {
		// Order matters. Keys are assigned first so that FK copies and link records read the new
		// primary keys. If a later step throws, commands already queued remain and prepared stays
		// false.
		logger.debug(operations);
		// Link rows are built again below; a pending insert stays, as its instance now has a key.
		for (int i = commands.size() - 1; i >= 0; i--)
			if (commands.get(i) != null && ((Command) commands.get(i)).dataInstance != null)
				commands.remove(i);

		try {
			assignPrimaryKeys();
			linkRelations();
			unlinkRelations();
			prepared = true;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new QuerySaveException("SQL Exception: " + e.getMessage());
		}
	}

	/**
	 * Only type 0 operations get commands; read-only sets are never written. Column 0 must hold a
	 * Long key, and null or 0 marks a new instance.
	 */
	private void assignPrimaryKeys() throws QuerySaveException {
		Operation operation;
		Instance instance;
		Instance[] items;
		int insertCount;
		int instanceIndex;
		int setIndex;
		Command command;
		long id;
		long idStart;
		
		for(int i = 0; i < operations.size(); i++) {
			operation = (Operation) operations.elementAt(i);
			if(operation.type == 0) {
				setIndex = operation.ids1[0];
				// The key block is reserved for the type and class of items[0], so every instance
				// in a set is taken to be of that class.
				items = (Instance[]) instanceSets.get(setIndex);
				if (items.length == 0) continue;
				
				// Count how many instances have no primary key yet
				insertCount = 0;
				for(int j = 0; j<items.length; j++) {
					 instance = items[j];
					 try {
					 	 // A non-Long value in column 0 throws ClassCastException here, which is
					 	 // reported as a QuerySaveException.
					 	 if (instance.getValue(0) == null || ((Long)instance.getValue(0)).longValue() == 0) {
					 	 	 insertCount++;
					 	 }
					 } catch (Exception e) {
					 	 e.printStackTrace();
						throw new QuerySaveException("Error accessing primary key of Instance at column 0");
					 }
				}

				// Generate PK sequence
				if(insertCount > 0) {
					try {
						// One block of insertCount consecutive keys per set. E.g. items with keys
						// 17, null and 0 and a block starting at 100: items 1 and 2 get 100 and
						// 101, and item 0 gets an update command.
						id = browser.getPrimaryKeys(items[0].getType(), items[0].getClassname(), new Integer(insertCount));
					} catch (Exception e) {
						e.printStackTrace();
						throw new QuerySaveException("Error obtaining PK for objects");
					}
				} else {
					id = 0;
				}
        
				// Assign ids and queue commands (1: insert, 2: update)
				idStart = 0;
				for(int j = 0; j<items.length; j++) {
					instance = items[j];
					instanceIndex = j;
					if (instance.getValue(0) == null || ((Long)instance.getValue(0)).longValue() == 0) {
						instance.setValue(0, new Long(id + idStart));
						idStart++;
						// Commands hold indexes, not values, so FK values written later by
						// linkRelations are what save() sends.
						command = new Command(setIndex, instanceIndex, 1);
					} else {
						command = new Command(setIndex, instanceIndex, 2);
					}
					commands.add(command);
				}
    
				if(idStart != insertCount) {
					throw new QuerySaveException("Unexpected error: more PKs used than requested !");
				}
			}
		}
	}

	private void linkRelations() throws QuerySaveException, SQLException {
		Operation operation;
		Instance[] source;
		Instance[] dest;
		RelationVO mto;
		
		// Type 2 pairs set ids by position; types 3 and 4 cross every ids1 set with every ids2
		// set.
		for(int i = 0; i < operations.size(); i++) {
			operation = (Operation) operations.elementAt(i);
			// 2: O2O, 3: M2O, 4: OMS
			if (operation.type != 3 && operation.type != 2 &&
			    operation.type != 4) continue;

			if (operation.ids1.length == 0 || operation.ids2.length == 0) {
				logger.warn("instance set id null! (" + operation.toString() + ")");
				continue;
	 	 	}

			// An unknown relation name aborts the whole preparation, not just this operation.
			mto = dataModel.getRelationVO(operation.relation);
			if (mto == null) {
				throw new QuerySaveException("Relation '" + operation.relation + "' not found / not valid");
	 	 	}
			
			if (operation.type == 2) {
 	 	 		if(operation.ids1.length != operation.ids2.length) {
 	 	 			throw new QuerySaveException("Length of sets id1 and id2 differs.");
	 	 	 	}
				for (int j = 0; j < operation.ids1.length; j ++) {
					source = (Instance[]) instanceSets.get(operation.ids1[j]);
					dest = (Instance[]) instanceSets.get(operation.ids2[j]);
					// An empty set is skipped with a warning; on the cross-product path linkSets
					// makes the same check.
					if(source.length == 0 || dest.length == 0) {
						logger.warn("Trying to relate null instance set! (" + operation.toString() + ")");
						continue;
				 	}
					linkSets(operation, mto, source, dest);
				}
			} else if (operation.type == 3 || operation.type == 4) {
				for (int j = 0; j < operation.ids1.length; j++) {
					source = (Instance[]) instanceSets.get(operation.ids1[j]);
					for (int k = 0; k < operation.ids2.length; k++) {
						dest = (Instance[]) instanceSets.get(operation.ids2[k]);
						linkSets(operation, mto, source, dest);
					}
				}
			}
		}
	}

	private void unlinkRelations() throws QuerySaveException, SQLException {
		Operation operation;
		Instance[] source;
		Instance[] dest;
		RelationVO mto;
		
		// Mirrors linkRelations for the unrelate types, calling unlinkSets instead.
		for(int i = 0; i < operations.size(); i++) {
			operation = (Operation) operations.elementAt(i);
			// 5: unrelate O2O, 6: unrelate M2O, 7: unrelate OMS
			if (operation.type != 6 && operation.type != 5 &&
			    operation.type != 7) continue;

			if (operation.ids1.length == 0 || operation.ids2.length == 0) {
				logger.warn("instance set id null! (" + operation.toString() + ")");
				continue;
	 	 	}

			mto = dataModel.getRelationVO(operation.relation);
			if (mto == null) {
				throw new QuerySaveException("Relation '" + operation.relation + "' not found / not valid");
	 	 	}
			
			if (operation.type == 5) {
 	 	 		if(operation.ids1.length != operation.ids2.length) {
 	 	 			throw new QuerySaveException("Length of sets id1 and id2 differs.");
	 	 	 	}
				for (int j = 0; j < operation.ids1.length; j ++) {
					source = (Instance[]) instanceSets.get(operation.ids1[j]);
					dest = (Instance[]) instanceSets.get(operation.ids2[j]);
					if(source.length == 0 || dest.length == 0) {
						logger.warn("Trying to relate null instance set! (" + operation.toString() + ")");
						continue;
				 	}
					unlinkSets(operation, mto, source, dest);
				}
			} else if (operation.type == 6 || operation.type == 7) {
				for (int j = 0; j < operation.ids1.length; j++) {
					source = (Instance[]) instanceSets.get(operation.ids1[j]);
					for (int k = 0; k < operation.ids2.length; k++) {
						dest = (Instance[]) instanceSets.get(operation.ids2[k]);
						unlinkSets(operation, mto, source, dest);
					}
				}
			}
		}
	}

	/**
	 * Only the first instance of each set is checked against the relation's class names. Relation
	 * types 1/4 copy the single destination's key into every source, 2/3 copy the single source's
	 * key into every destination, and 5 queues a link record for each pair.
	 */
	private void linkSets(Operation operation, RelationVO mto, Instance[] sourceSet, Instance[] destSet) 
	throws QuerySaveException, SQLException {
		// Iterate through instances and create as required
		Instance source;
		Instance dest;
		
 	 	if(sourceSet.length == 0 || destSet.length == 0) {
			logger.warn("Trying to relate null instance set! (" + operation.toString() + ")");
			return;
	 	}

		if(mto == null) {
			throw new QuerySaveException("Relation '" + operation.relation + "' not found / not valid");
		}
		
		if(!mto.getSrcClassName().equals(sourceSet[0].getClassname())) {
			throw new QuerySaveException("Instance types do not match at source " + 
					"(expected " + mto.getSrcClassName() + " but found " + sourceSet[0].getClassname() + 
					") for operation: " + operation.toString());
		}
		
		if(!mto.getDestClassName().equals(destSet[0].getClassname())) {
			throw new QuerySaveException("Instance types do not match at destination " + 
					"(expected " + mto.getDestClassName() + " but found " + destSet[0].getClassname() +
					") for operation: " + operation.toString());
		}
		
		if (mto.getRelType() == 4 || mto.getRelType() == 1) {
			// M2O
			if (destSet.length != 1) {
				throw new QuerySaveException("While processing M2O relation, "+
					"found " + destSet.length + " elements instead of 1 at destination "+
					"(Operation " + operation.toString() + ")");
			}
			for (int j = 0; j < sourceSet.length; j ++) {
				source = (Instance) sourceSet[j];
				logger.debug("Relating [" + source.getClassname() + "." + source.getValue(0) + "] --> [" +
						destSet[0].getClassname() + "." + destSet[0].getValue(0) + "]");
				// E.g. sources a and b with destination d: both a and b receive d's destField
				// value in their srcField.
				source.setValue(mto.getSrcField(), destSet[0].getValue(mto.getDestField()));
			}
		} else if (mto.getRelType() == 3 || mto.getRelType() == 2) {
			// O2M
			if (sourceSet.length != 1) {
				throw new QuerySaveException("While processing O2M relation, "+
					"found " + sourceSet.length + " elements instead of 1 at source "+
					"(Operation " + operation.toString() + ")");
			}
			for (int j = 0; j < destSet.length; j ++) {
				dest = (Instance) destSet[j];
				dest.setValue(mto.getDestField(), sourceSet[0].getValue(mto.getSrcField()));
			}
		} else if (mto.getRelType() == 5) {
			// Create host instances for relation (save deferred)
			for (int j = 0; j < sourceSet.length; j ++) {
				for (int k = 0; k < destSet.length; k ++) {
					// n sources and m destinations queue n·m link records, e.g. 2 × 3 gives 6.
					createMtmLink(mto, sourceSet[j], destSet[k], 
							operation.role1, operation.role2, operation.readOnly);
				}
			}
		} else {
			throw new QuerySaveException("Relation type (" + mto.getRelType()
					+ ") not supported.");
		}
	}

	private void unlinkSets(Operation operation, RelationVO mto, Instance[] sourceSet, Instance[] destSet) 
	throws QuerySaveException, SQLException {
		// Iterate through instances and delete as required
		Instance source;
		Instance dest;
		
 	 	if(sourceSet.length == 0 || destSet.length == 0) {
			logger.warn("Trying to relate null instance set! (" + operation.toString() + ")");
			return;
	 	}

		if(mto == null) {
			throw new QuerySaveException("Relation '" + operation.relation + "' not found / not valid");
		}
		
		if(!mto.getSrcClassName().equals(sourceSet[0].getClassname())) {
			throw new QuerySaveException("Instance types do not match at source " + 
					"(expected " + mto.getSrcClassName() + " but found " + sourceSet[0].getClassname() + 
					") for operation: " + operation.toString());
		}
		
		if(!mto.getDestClassName().equals(destSet[0].getClassname())) {
			throw new QuerySaveException("Instance types do not match at destination " + 
					"(expected " + mto.getDestClassName() + " but found " + destSet[0].getClassname() +
					") for operation: " + operation.toString());
		}
		
		if (mto.getRelType() == 4 || mto.getRelType() == 1) {
			// M2O
			if (destSet.length != 1) {
				throw new QuerySaveException("While processing M2O relation, "+
					"found " + destSet.length + " elements instead of 1 at destination "+
					"(Operation " + operation.toString() + ")");
			}
			for (int j = 0; j < sourceSet.length; j ++) {
				source = (Instance) sourceSet[j];
				logger.debug("Relating [" + source.getClassname() + "." + source.getValue(0) + "] --> [" +
						destSet[0].getClassname() + "." + destSet[0].getValue(0) + "]");
				source.setValue(mto.getSrcField(), null);
			}
		} else if (mto.getRelType() == 3 || mto.getRelType() == 2) {
			// O2M
			if (sourceSet.length != 1) {
				throw new QuerySaveException("While processing O2M relation, "+
					"found " + sourceSet.length + " elements instead of 1 at source "+
					"(Operation " + operation.toString() + ")");
			}
			for (int j = 0; j < destSet.length; j ++) {
				dest = (Instance) destSet[j];
				logger.debug("Setting FK to null:" + dest.toString() + "/" + mto.getDestField());
				// The cleared FK is only saved if this set was added for update, since it travels
				// with the command already queued for this instance index.
				dest.setValue(mto.getDestField(), null);
			}
		} else if (mto.getRelType() == 5) {
			// Delete host instances for relation (save deferred)
			for (int j = 0; j < sourceSet.length; j ++) {
				for (int k = 0; k < destSet.length; k ++) {
					deleteMtmLink(mto, sourceSet[j], destSet[k], 
							operation.role1, operation.role2, operation.readOnly);
				}
			}
		} else {
			throw new QuerySaveException("Relation type (" + mto.getRelType()
					+ ") not supported.");
		}
	}


	private void createMtmLink(RelationVO mtm, Instance l, Instance r,
			String role1, String role2, boolean createOrphans) 
	throws QuerySaveException, SQLException {

		// Codes 4 and 5 become the relate and unrelate command kinds in save().
		mtmLink(mtm, l, r, role1, role2, createOrphans, 4);
	}


	private void deleteMtmLink(RelationVO mtm, Instance l, Instance r,
			String role1, String role2, boolean createOrphans) 
	throws QuerySaveException, SQLException {

		mtmLink(mtm, l, r, role1, role2, createOrphans, 5);
	}

	/**
	 * Queues a relate (4) or unrelate (5) command for the link record of a many-to-many relation
	 */
	private void mtmLink(RelationVO mtm, Instance l, Instance r,
			String role1, String role2, boolean createOrphans, int operation) 
	throws QuerySaveException, SQLException {
		DataInstance mtmInstance;
		Command command;
		// Roles are looked up before any swap; the recursive call looks them up again with the
		// names swapped.
		RoleVO role1Vo = dataModel.getRoleVO(role1);
		RoleVO role2Vo = dataModel.getRoleVO(role2);
		
		// If inverse relation then swap sides
		// - inverse relations have a negative id.
		if(mtm.getRelId() < 0) {
			// Roles swap together with the instances, so role1 stays tied to l.
			mtmLink(mtm.getInverse(), r, l, role2, role1, createOrphans, operation);
			return;
		}

		// Key values are copied now, so l and r must already have their keys; changes made to them
		// later do not reach the link record.
		mtmInstance = new DataInstance(dataModel.getClassVO(mtm.getM2mTable()));
		mtmInstance.setValue(mtm.getM2mSrcField(), 
			l.getValue(mtm.getSrcField()));
		mtmInstance.setValue(mtm.getM2mDestField(),
			r.getValue(mtm.getDestField()));
		mtmInstance.setValue("rel_id", new Long(mtm.getRelId()));

		if (role1Vo != null) {
  			// A role with rel_id 0 fits any relation; otherwise it must belong to this relation.
  			if (role1Vo.getRel_id() == 0 || role1Vo.getRel_id() == mtm.getRelId()) {
				mtmInstance.setValue(mtm.getM2mSrcRoleField(), 
					new Long(role1Vo.getId()));
  			} else {
	  			throw new QuerySaveException
	  				("Role " + role1 + " does not match Relation ID");
	  		}
		}

		if (role2Vo != null) {
  			if (role2Vo.getRel_id() == 0  || role2Vo.getRel_id() == mtm.getRelId()) {
				mtmInstance.setValue(mtm.getM2mDstRoleField(), 
					new Long(role2Vo.getId()));
  			} else {
	  			throw new QuerySaveException
	  				("Role " + role2 + " does not match Relation ID");
	  		}
		}

		// Get primary key for new instance, or lookup value from database
		long mdl_id = 0;
		try {
			if (operation == 4) {
				// A new link record gets one fresh key.
				mdl_id = browser.getPrimaryKeys("TABLE", mtmInstance.getClassname(), 
						new Integer(1));
			} else {
				// Unrelate looks up the existing link row by both keys and the relation id and
				// deletes the first match. If none is found, nothing is queued and no error is
				// raised.
				QueryTree qt = new QueryTree(browser);
				qt.setRoot(0, mtm.getM2mTable());
				qt.addFilter(0, mtm.getM2mSrcField(), 1, l.getValue(mtm.getSrcField()));
				qt.addFilter(0, mtm.getM2mDestField(), 1, r.getValue(mtm.getDestField()));
				qt.addFilter(0, mtm.getM2mRelIdField(), 1, new Long(mtm.getRelId()));
				qt.prepareStatements();
				InstanceSet mdl = qt.getInstanceIds(0);
				if (mdl != null && mdl.getInstanceCount() > 0 && mdl.getInstance(0).getValue(0) != null) {
					mdl_id = ((Long) mdl.getInstance(0).getValue(0)).longValue(); 
				} else {
					logger.debug("Unrelate omitted because MTM record not found");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is kept; the original exception is not attached as cause.
			throw new QuerySaveException(e.getMessage());
		}

		// Queue the relate/unrelate command for the link record
		mtmInstance.setValue(0, new Long(mdl_id));
		command = new Command(mtmInstance, operation);
		commands.add(command);
	}

	/**
	 * Execute pending save commands. On return the save() method can be invoked again
	 * to attempt completing remaining commands. 
	 * <p>For example, when a foreign key could not be resolved because the required primary key
	 * had not been created yet. 
	 *  
	 * @return int NUMBER of INSERTS | UPDATES | DELETES | RELATES | UNRELATES completed
	 * @throws QuerySaveException
	 */
	public int save() throws QuerySaveException 
	{
		Command command;
		boolean complete = false;
		int resultcount = 0, totalcount = 0, lastcount = -1, i;
		Exception exc = null;
		
		// If commands have not been defined by referring sets
		if (!prepared) prepareStatements();
		
		// Passes repeat while something is pending and the previous pass made progress; lastcount
		// starts at -1 so the first pass always runs. E.g. pass 1 completes 3 of 5 and pass 2 the
		// other 2: done. If pass 2 completes none, the loop stops and save() throws.
		while(!complete && totalcount > lastcount) {
			lastcount = totalcount;
			complete = true;

			for(i=0; i<commands.size(); i++) {
				try {
					command = (Command) commands.get(i);
					// Finished commands are nulled out. Because prepared stays true after a
					// failure, a repeat save() retries only what is left.
					if (command == null) continue;
					
					switch (command.kind) {
						case 1:	// insert
							// An insert counts as one; updates and deletes add the row count they
							// return.
							if (browser.create((DataInstance)((Instance[]) instanceSets.get(command.setIndex))[command.instanceIndex]) > 0) {
								command.done = true;
								totalcount++;
							}
							break;
						case 2:	// update
							resultcount = browser.update((DataInstance)((Instance[]) instanceSets.get(command.setIndex))[command.instanceIndex]);
							if (resultcount > 0) {
								command.done = true;	  
								totalcount += resultcount;
							}
							break;
						case 3:	// delete
							resultcount = browser.delete((DataInstance)((Instance[]) instanceSets.get(command.setIndex))[command.instanceIndex]);
							if (resultcount > 0) {
								command.done = true;
								totalcount += resultcount;
							}
							break;
						case 4:	// relate
							if (browser.create(command.dataInstance) > 0) {
								command.done = true;
								totalcount ++;
							}
							break;
						case 5:	// unrelate
							if (browser.delete(command.dataInstance) > 0) {
								command.done = true;
								totalcount ++;
							}
							break;
					}
	
					// false if the command could not be completed yet, perhaps as a PK it needs is not created yet
					complete &= command.done;
					
					if(command.done) commands.set(i, null);
				} catch (Exception e) {
					e.printStackTrace();
					exc = e;
					// The command stays queued for the next pass; only the last error's message is
					// reported.
					complete = false;
				}
			}
		}

		if (!complete) {
			throw new QuerySaveException("Not all commands were completed: " +
				(exc != null ? exc.getLocalizedMessage() : null));
		}
		// Saved operations are not processed again; instance sets stay available by id.
		operations.clear();
		commands.clear();
		return totalcount;
	}

    private void queueOperation(Operation operation) { operations.add(operation); }

    public CLBrowser getBrowser() {
		return browser;
	}
	
	public void setBrowser(CLBrowser browser) {
		this.browser = browser;
    }
}
