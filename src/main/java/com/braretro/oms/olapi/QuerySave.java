/*
 * Collects instance sets under caller-chosen integer ids, queues relate and unrelate requests
 * between them, and writes everything through the browser in one save. Callers add sets and queue
 * relations in any order. prepareStatements then turns the queue into database commands in three
 * passes: first it gives new instances primary keys, then it copies keys into linking fields or
 * builds link rows, then it clears keys or finds link rows to delete. save runs those commands in
 * repeated cycles, so a command that fails because a row it depends on is not yet written can
 * succeed in a later cycle. Instances, operations and commands are state shared by all these
 * methods, and any add or relate call marks prepared commands stale.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;
import com.braretro.oms.sql.Operator;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * @todo: add method getSQLLogs(): BigBuffer storing 
 *          - operations
 *          - commands (ordered, to avoid constraint problems)
 * 
 */
public class QuerySave {
  /**
   * Supplies the application and data model at init and hands out primary keys. It also serves the
   * link-row lookup and performs every create, update and delete in save.
   */
  CLBrowser browser;

  AppVO app;

  /**
   * First data model of the app; every relation, role and link class is looked up here by name.
   */
  DataModelVO model;

  /**
   * Queue of UserQSaveOperation in call order, whose type code picks the pass that reads it: 0
   * save set, 2 to 4 relate, 5 to 7 unrelate. Type 1 is read by no pass.
   */
  Vector operations;

  /**
   * QSaveDBCommand list built by prepareStatements; save replaces each finished entry with null so
   * later cycles skip it.
   */
  Vector commands;

  /**
   * Indexed by the caller's id; each element is an Instance[] or a null filler left when a higher
   * id was added first.
   */
  Vector instances;

  Logger logger;

  /**
   * True once prepareStatements succeeded; every add, relate and clear sets it false so save
   * prepares again.
   */
  boolean statementsReady;

  /**
   * Shared by both constructors; any failure, such as a null app or an app with no data models, is
   * rethrown as QuerySaveException with the original as cause.
   */
  private void init(CLBrowser browser) throws QuerySaveException {
    try {
      setBrowser(browser);
      app = this.browser.getApp();
      model = app.getDataModelVOs()[0]; // @todo Adapt to include several datamodels
      instances = new Vector();
      operations = new Vector();
      commands = new Vector();
      logger = Logger.getLogger(this.getClass());
    }
    catch (Exception e) {
      QuerySaveException qse = new QuerySaveException("Exception in constructor");
      qse.initCause(e);
      throw qse;
    }
  }

  /**
   * Uses the browser from CLGuiomBrowser.getGuiomBrowser(); as init already wraps its own
   * failures, an init error arrives here wrapped twice.
   */
  public QuerySave() throws QuerySaveException {

    try {
      CLBrowser browser = CLGuiomBrowser.getGuiomBrowser();
      init(browser);
    }
    catch (Exception e) {
      QuerySaveException qse = new QuerySaveException("Exception in constructor");
      qse.initCause(e);
      throw qse;
    }
  }

  public QuerySave(CLBrowser browser) throws QuerySaveException {
    init(browser);
  }

  /**
   * Clear all operations and instances
   */
  public void clear() {
    // Commands go along with operations, so nothing prepared before clear can be saved, and every
    // id becomes free again.
    commands.clear();
    operations.clear();
    instances.clear();
    statementsReady = false;
  }

  /**
   * Adds an instance to the QuerySave 
   * 
   * @param id ID of the new instance
   * @param i Instance
   * @throws QuerySaveException
   */
  public void addInstance(int id, Instance i) throws QuerySaveException {
    // Wraps the single instance as a one-element set under the given id, so relations address it
    // like any other set.
    this.addInstance(id, new Instance[]{i}, false);
  }

  /**
   * Adds an instance to the QuerySave as read only
   * 
   * @param id
   * @param i
   * @throws QuerySaveException
   */
  public void addInstanceRO(int id, Instance i) throws QuerySaveException {
    // Read-only sets are queued as type 1, which prepareInstances ignores: they get no create or
    // update but can still be source or destination of relations.
    this.addInstance(id, new Instance[]{i}, true);
  }

  public void addInstanceSet(int id, InstanceSet si) throws QuerySaveException {
    this.addInstance(id, si.getInstances(), false);
  }

  public void addInstanceSetRO(int id, InstanceSet si) throws QuerySaveException {
    this.addInstance(id, si.getInstances(), true);
  }

  /**
   * Stores ins at slot id, padding with nulls when id is past the end, and rejects an id whose
   * slot already holds a set.
   */
  private void addInstance(int id, Instance[] ins, boolean ro) throws QuerySaveException {
    statementsReady = false;
    // Only reserves room; the size, which get checks against, is unchanged.
    instances.ensureCapacity(id + 1);
    try {
      // An id past the end makes Vector.get throw ArrayIndexOutOfBoundsException, caught below and
      // treated as a free slot; a null filler slot is free as well.
      if (instances.get(id) != null) {
        throw new QuerySaveException("ID in use!");
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // ID beyond the current size: free slot
    }
    // Example: with size 2 and id 5, nulls fill slots 2, 3 and 4, leaving size 5 so the add below
    // appends at index 5.
    while (id > instances.size()) {
      instances.add(instances.size(), null);
    }
    // A null filler slot inside the vector is overwritten in place.
    if (id < instances.size()) {
      instances.set(id, ins);
    }
    else {
      instances.add(id, ins);
    }
    // Operation type 1: read-only instance set, 0: instance set to be saved
    UserQSaveOperation qso = new UserQSaveOperation(ro ? 1 : 0, new int[]{id}, null, null, null, null, ro);
    operations.add(qso);
  }

  /**
   * Type 2 pairs by position: id1[k] is matched with id2[k] only, and prepareRelations requires
   * both arrays to have the same length.
   */
  public void relateInstancesO2O(int[] id1, int[] id2, String relationName) {
    this.relateInstances(2, id1, id2, relationName, null, null, false);
  }

  public void relateInstancesO2O(int id1, int id2, String relationName) {
    this.relateInstancesO2O(new int[] {id1}, new int[] {id2}, relationName);
  }

  /**
   * Type 3 relates every set in id1 with every set in id2; which field receives the key is decided
   * later by the relation's own type, not by this method's name.
   */
  public void relateInstancesM2O(int[] id1, int[] id2, String relationName) {
    this.relateInstances(3, id1, id2, relationName, null, null, false);
  }

  public void relateInstancesM2O(int id1, int id2, String relationName) {
    this.relateInstancesM2O(new int[] {id1}, new int[] {id2}, relationName);
  }

  /**
   * Type 4 also takes every id1 set with every id2 set; the role names and forward are stored with
   * the operation for use when link rows are built.
   */
  public void relateInstancesOMS(int[] id1, int[] id2, String relationName, String role1, String role2, boolean forward) {
    this.relateInstances(4, id1, id2, relationName, role1, role2, forward);
  }

  public void relateInstancesOMS(int id1, int id2, String relationName, String role1, String role2, boolean forward) {
    this.relateInstancesOMS(new int[] {id1}, new int[] {id2}, relationName, role1, role2, forward);
  }

  public void unrelateInstances(int id1, int id2, String relationName) {
    // Queued by name; prepareUnrelates reports a relation missing from the data model.
    this.relateInstances(7, new int[] {id1}, new int[] {id2}, relationName, null, null, true);
  }

  /**
   * Queues the same type 7 operation by the relation's name, so the relation is looked up again in
   * the data model at prepare time.
   */
  public void unrelateInstances(int id1, int id2, RelationVO rel) {
    this.relateInstances(7, new int[] {id1}, new int[] {id2}, rel.getName(), null, null, true);
  }

  /**
   * All relate and unrelate requests end here, and nothing is checked until prepareStatements, so
   * unknown names or ids surface only then.
   */
  private void relateInstances(int type, int[] id1, int[] id2, String relationName, String rol1, String rol2, boolean forward) {
    statementsReady = false;
    UserQSaveOperation qso = new UserQSaveOperation(type, id1, id2, relationName, rol1, rol2, forward);
    operations.add(qso);
  }

  /**
   * Runs the three passes in a fixed order, because keys must exist before prepareRelations copies
   * them into fields or link rows. If a pass throws, statementsReady stays false.
   */
  public void prepareStatements() throws QuerySaveException {

    logger.debug(operations);
    // Link rows are built again below; a pending create stays, as its instance now has a key.
    for (int i = commands.size() - 1; i >= 0; i--)
      if (commands.get(i) != null && ((QSaveDBCommand) commands.get(i)).instance != null)
        commands.remove(i);
    // Kept create entries stay in the list, and the pass below adds an update entry beside each
    // one, since those instances already carry keys.
    try {
      prepareInstances();
      prepareRelations();
      prepareUnrelates();
      statementsReady = true;
    }
    catch (SQLException e) {
      e.printStackTrace();
      // The SQLException itself is not attached as cause; only its message survives.
      throw new QuerySaveException("SQL Exception: " + e.getMessage());
    }
  }

  /**
   * Handles type 0 operations only: each instance with a null or zero key in column 0 gets a fresh
   * key and a create command, and every other one an update command.
   */
  private void prepareInstances() throws QuerySaveException {
    // Process the commands and get the primary keys for the instances, create URNs...
    for (int i = 0; i < operations.size(); i++) {
      UserQSaveOperation op = (UserQSaveOperation) operations.elementAt(i);
      if (op.type == 0) {
        int iid = op.id1[0]; //Instances ID!
        Instance[] ins = (Instance[]) instances.get(iid);
        // An empty set yields no command.
        if (ins.length != 0) {
          int nullPKs = 0;
          for (int l = 0; l < ins.length; l++) {
            Instance in = ins[l];
            try {
              // A column-0 value that is not a Long fails the cast and is reported as a key access
              // error.
              if (in.getValue(0) == null || ((Long) in.getValue(0)).longValue() == 0)
                nullPKs++;
            }
            catch (Exception arrayEx) {
              arrayEx.printStackTrace();
              throw new QuerySaveException("Error accessing primary key of Instance at column 0");
            }
          }
          // Keys come from one request for nullPKs keys, using the type and class of the first
          // instance, so a set is expected to hold one class. The returned value is used as the
          // first of a consecutive block.
          long firstPK = 0;
          if (nullPKs > 0) {
            try {
              /** @todo check nullPKs result */
              firstPK = browser.getPrimaryKeys(ins[0].getType(), ins[0].getClassname(), new Integer(nullPKs));
            }
            catch (Exception ex) {
              ex.printStackTrace();
              throw new QuerySaveException("Error obtaining PK for objects");
            }
          }
          long nextPK = 0;
          for (int l = 0; l < ins.length; l++) {
            Instance in = ins[l];
            QSaveDBCommand dbcmd;
            // Example: keys [0, 42, null] with firstPK 100 give 100 with a create, an update for
            // 42, and 101 with a create, leaving nextPK at 2.
            if (in.getValue(0) == null || ((Long) in.getValue(0)).longValue() == 0) {
              //New object
              in.setValue(0, new Long(firstPK + nextPK));
              nextPK++;
              // Command 1 is create and 2 is update; the pair (iid, l) lets save find the instance
              // again in instances.
              dbcmd = new QSaveDBCommand(iid, l, 1);
            }
            else {
              //Modification of existing object
              dbcmd = new QSaveDBCommand(iid, l, 2);
            }
            commands.add(dbcmd);
          }
          if (nextPK != nullPKs) {
            throw new QuerySaveException("Unexpected error: more PKs used than requested !");
          }
        }
      }
    }
  }

  /**
   * Walks relate operations in queue order: type 2 pairs sets by position, while types 3 and 4
   * take every combination. relateSets does the field or link-row work for each pair.
   */
  private void prepareRelations() throws QuerySaveException, SQLException {
    // Process the commands and generate new DBCommands...
    for (int i = 0; i < operations.size(); i++) {
      UserQSaveOperation op = (UserQSaveOperation) operations.elementAt(i);
      if (op.type == 3 || op.type == 2 || op.type == 4) {
        // An operation with an empty id array is only logged and skipped.
        if (op.id1.length != 0 && op.id2.length != 0) {
          // The name is resolved once per operation, before any set is touched.
          RelationVO rvo = model.getRelationVO(op.relationName);
          if (rvo == null) throw new QuerySaveException("Relation '" + op.relationName + "' not found / not valid");
          if (op.type == 2) {
            // Example: id1 {1, 2} and id2 {5, 6} relate set 1 with set 5 and set 2 with set 6.
            if (op.id1.length != op.id2.length)
              throw new QuerySaveException("Length of sets id1 and id2 differs.");
            for (int j = 0; j < op.id1.length; j++) {
              Instance[] set1 = (Instance[]) instances.get(op.id1[j]);
              Instance[] set2 = (Instance[]) instances.get(op.id2[j]);
              if (set1.length != 0 && set2.length != 0) {
                this.relateSets(op, rvo, set1, set2);
              }
              else {
                logger.warn("Trying to relate null instance set! (" + op.toString() + ")");
              }
            }
          }
          else if (op.type == 3 || op.type == 4) {
            // Example: id1 {1, 2} and id2 {5} relate set 1 with 5 and set 2 with 5; empty sets are
            // caught inside relateSets.
            for (int j = 0; j < op.id1.length; j++) {
              Instance[] set1 = (Instance[]) instances.get(op.id1[j]);
              for (int k = 0; k < op.id2.length; k++) {
                Instance[] set2 = (Instance[]) instances.get(op.id2[k]);
                this.relateSets(op, rvo, set1, set2);
              }
            }
          }
        }
        else {
          logger.warn("instance set id null! (" + op.toString() + ")");
        }
      }
    }
  }

  /**
   * Mirror of prepareRelations for unrelate types: 5 pairs by position, while 6 and 7 take every
   * combination. unrelateSets clears keys or queues link-row deletes.
   */
  private void prepareUnrelates() throws QuerySaveException, SQLException {
    // Process the commands and generate new DBCommands...
    for (int i = 0; i < operations.size(); i++) {
      UserQSaveOperation op = (UserQSaveOperation) operations.elementAt(i);
      if (op.type == 6 || op.type == 5 || op.type == 7) {
        if (op.id1.length != 0 && op.id2.length != 0) {
          RelationVO rvo = model.getRelationVO(op.relationName);
          if (rvo == null) throw new QuerySaveException("Relation '" + op.relationName + "' not found / not valid");
          if (op.type == 5) {
            if (op.id1.length != op.id2.length)
              throw new QuerySaveException("Length of sets id1 and id2 differs.");
            for (int j = 0; j < op.id1.length; j++) {
              Instance[] set1 = (Instance[]) instances.get(op.id1[j]);
              Instance[] set2 = (Instance[]) instances.get(op.id2[j]);
              if (set1.length != 0 && set2.length != 0) {
                this.unrelateSets(op, rvo, set1, set2);
              }
              else {
                logger.warn("Trying to relate null instance set! (" + op.toString() + ")");
              }
            }
          }
          else if (op.type == 6 || op.type == 7) {
            for (int j = 0; j < op.id1.length; j++) {
              Instance[] set1 = (Instance[]) instances.get(op.id1[j]);
              for (int k = 0; k < op.id2.length; k++) {
                Instance[] set2 = (Instance[]) instances.get(op.id2[k]);
                this.unrelateSets(op, rvo, set1, set2);
              }
            }
          }
        }
        else {
          logger.warn("instance set id null! (" + op.toString() + ")");
        }
      }
    }
  }

  /**
   * Relates two sets of instances. Sets null values if needed.
   * 
   * @param rvo RelationVO: relation between both instances
   * @param set1 Instance[]: complete set of instances at source
   * @param set2 Instance[]: complete set of instances at destination
   * @throws QuerySaveException
   * @throws SQLException
   */
  private void relateSets(UserQSaveOperation op, RelationVO rvo, Instance[] set1, Instance[] set2) throws QuerySaveException, SQLException {
    // Needed here because the every-combination path calls this without checking for empty sets.
    if (set1.length == 0 || set2.length == 0) {
      logger.warn("Trying to relate null instance set! (" + op.toString() + ")");
      return;
    }
    // rvo is never null when called from prepareRelations, which has already thrown. After this,
    // only the first instance of each set is checked against the relation's classes.
    if (rvo == null) throw new QuerySaveException("Relation '" + op.relationName + "' not found / not valid");
    // Check the type of instances
    if (!rvo.getSrcClassName().equals(set1[0].getClassname()))
      throw new QuerySaveException("Instance types do not match at source (expected " + rvo.getSrcClassName() + " but found " + set1[0].getClassname() + ") for operation: " + op.toString());
    if (!rvo.getDestClassName().equals(set2[0].getClassname()))
      throw new QuerySaveException("Instance types do not match at destination (expected " + rvo.getDestClassName() + " but found " + set2[0].getClassname() + ") for operation: " + op.toString());
    // M2O relationships
    if (rvo.getRelType() == RelationVO.RELTYPE_M2O || rvo.getRelType() == RelationVO.RELTYPE_O2OP) {
      // RELTYPE_M2O and RELTYPE_O2OP keep the key on the source side, so every source instance
      // takes the single destination's value. Example: three instances related to one destination
      // each get its dest field copied into their src field.
      if (set2.length != 1) throw new QuerySaveException("While processing M2O relation, found " + set2.length + " elements instead of 1 at destination (Operation " + op.toString() + ")");
      // Modify the orginigal set1, adding a new relation
      for (int j = 0; j < set1.length; j++) {
        Instance in = set1[j];
        logger.debug("Relating [" + in.getClassname() + "." + in.getValue(0) + "] --> [" + set2[0].getClassname() + "." + set2[0].getValue(0) + "]");
        // Only the in-memory instance changes; the value reaches the database when that instance's
        // create or update command runs in save.
        in.setValue(rvo.getSrcField(), set2[0].getValue(rvo.getDestField()));
      }
    }
    // O2M RELATIONS
    else if (rvo.getRelType() == RelationVO.RELTYPE_O2M || rvo.getRelType() == RelationVO.RELTYPE_O2OF) {
      // RELTYPE_O2M and RELTYPE_O2OF keep the key on the destination side, so the single source's
      // value is copied into every destination instance.
      if (set1.length != 1) throw new QuerySaveException("While processing O2M relation, found " + set1.length + " elements instead of 1 at source (Operation " + op.toString() + ")");
      // Modify the orginigal set2, adding a new relation
      for (int j = 0; j < set2.length; j++) {
        Instance in = set2[j];
        in.setValue(rvo.getDestField(), set1[0].getValue(rvo.getSrcField()));
      }
    }
    // OMS RELATIONS
    else if (rvo.getRelType() == RelationVO.RELTYPE_M2M) {
      // RELTYPE_M2M adds one link row per pair: 2 sources and 3 destinations give 6 link create
      // commands.
      for (int ii = 0; ii < set1.length; ii++)
        for (int j = 0; j < set2.length; j++) {
          this.prepareCreateRelationOMS(rvo, set1[ii], set2[j], op.rol1, op.rol2, op.forward);
        }
    }
    else {
      throw new QuerySaveException("Relation type (" + rvo.getRelType() + ") not supported.");
    }
  }

  /**
   * Unrelates two sets of instances
   * @param op
   * @param rvo
   * @param set1
   * @param set2
   * @throws QuerySaveException
   * @throws SQLException
   */
  private void unrelateSets(UserQSaveOperation op, RelationVO rvo, Instance[] set1, Instance[] set2) throws QuerySaveException, SQLException {
    if (set1.length == 0 || set2.length == 0) {
      logger.warn("Trying to relate null instance set! (" + op.toString() + ")");
      return;
    }
    if (rvo == null) throw new QuerySaveException("Relation '" + op.relationName + "' not found / not valid");
    // Check the type of instances
    if (!rvo.getSrcClassName().equals(set1[0].getClassname()))
      throw new QuerySaveException("Instance types do not match at source (expected " + rvo.getSrcClassName() + " but found " + set1[0].getClassname() + ") for operation: " + op.toString());
    if (!rvo.getDestClassName().equals(set2[0].getClassname()))
      throw new QuerySaveException("Instance types do not match at destination (expected " + rvo.getDestClassName() + " but found " + set2[0].getClassname() + ") for operation: " + op.toString());
    // M2O relationships
    if (rvo.getRelType() == RelationVO.RELTYPE_M2O || rvo.getRelType() == RelationVO.RELTYPE_O2OP) {
      // Clears the source field of every source instance; the destination's values are not copied,
      // only its count and class are checked.
      if (set2.length != 1) throw new QuerySaveException("While processing M2O relation, found " + set2.length + " elements instead of 1 at destination (Operation " + op.toString() + ")");
      for (int j = 0; j < set1.length; j++) {
        Instance in = set1[j];
        logger.debug("Relating [" + in.getClassname() + "." + in.getValue(0) + "] --> [" + set2[0].getClassname() + "." + set2[0].getValue(0) + "]");
        in.setValue(rvo.getSrcField(), null);
      }
    }
    // O2M RELATIONS
    else if (rvo.getRelType() == RelationVO.RELTYPE_O2M || rvo.getRelType() == RelationVO.RELTYPE_O2OF) {
      if (set1.length != 1) throw new QuerySaveException("While processing O2M relation, found " + set1.length + " elements instead of 1 at source (Operation " + op.toString() + ")");
      // Clear the foreign keys in set2
      for (int j = 0; j < set2.length; j++) {
        Instance in = set2[j];
        logger.debug("Setting FK to null:" + in.toString() + "/" + rvo.getDestField());
        // As in relateSets, the null reaches the database through the instance's update command.
        in.setValue(rvo.getDestField(), null);
      }
    }
    // OMS RELATIONS
    else if (rvo.getRelType() == RelationVO.RELTYPE_M2M) {
      // Each pair may or may not yield a delete command, since pairs with no existing link row are
      // skipped.
      for (int ii = 0; ii < set1.length; ii++)
        for (int j = 0; j < set2.length; j++) {
          this.prepareDestroyRelationOMS(rvo, set1[ii], set2[j], op.rol1, op.rol2, op.forward);
        }
    }
    else {
      throw new QuerySaveException("Relation type (" + rvo.getRelType() + ") not supported.");
    }
  }

  /**
   * Creates a new relation instance and a new QuerySave command
   * @param rvo RelationVO
   * @param in1 Instance at source
   * @param in2 Instance at destination
   */
  private void prepareCreateRelationOMS(RelationVO rvo, Instance in1, Instance in2, String srole1, String srole2, boolean forward) throws QuerySaveException, SQLException {
    // Command type 4 creates the link row.
    prepareRelationOMS(rvo, in1, in2, srole1, srole2, forward, 4);
  }

  /**
   * Prepares the destruction of a relation, if existing.
   * 
   * @param rvo RelationVO
   * @param in1 Instance at source
   * @param in2 Instance at destination
   */
  private void prepareDestroyRelationOMS(RelationVO rvo, Instance in1, Instance in2, String srole1, String srole2, boolean forward) throws QuerySaveException, SQLException {
    // Command type 5 deletes the link row.
    prepareRelationOMS(rvo, in1, in2, srole1, srole2, forward, 5);
  }

  /**
   * Builds one link-row DataInstance in the relation's M2M class and queues a command for it. Role
   * names that resolve to no RoleVO leave their role field unset.
   */
  private void prepareRelationOMS(RelationVO rvo, Instance in1, Instance in2, String srole1, String srole2, boolean forward, int type) throws QuerySaveException, SQLException {
    RoleVO rol1 = model.getRoleVO(srole1);
    RoleVO rol2 = model.getRoleVO(srole2);

    // With a negative relation id, the work is redone on rvo.getInverse() with instances and roles
    // swapped; forward is passed unchanged.
    if (rvo.getRelId() < 0) {
      // Use the inverse relation
      prepareRelationOMS(rvo.getInverse(), in2, in1, srole2, srole1, forward, type);
      return;
    }
    DataInstance mtmInstance;
    mtmInstance = new DataInstance(model.getClassVO(rvo.getM2mTable()));
    // Link columns take each instance's getId(), while the delete lookup below filters on the
    // relation's src and dest field values.
    mtmInstance.setValue(rvo.getM2mSrcField(), Long.valueOf(in1.getId()));
    mtmInstance.setValue(rvo.getM2mDestField(), Long.valueOf(in2.getId()));
    mtmInstance.setValue("rel_id", Long.valueOf(rvo.getRelId()));
    if (rol1 != null) {
      // A role bound to relation 0 is accepted for any relation; a role bound to another relation
      // id is rejected.
      if (rol1.getRel_id() != 0 && rol1.getRel_id() != rvo.getRelId())
        throw new QuerySaveException("Role " + srole1 + " does not match Relation ID");
      mtmInstance.setValue(rvo.getM2mSrcRoleField(), Long.valueOf(rol1.getId()));
    }
    if (rol2 != null) {
      if (rol2.getRel_id() != 0 && rol2.getRel_id() != rvo.getRelId())
        throw new QuerySaveException("Role " + srole2 + " does not match Relation ID");
      mtmInstance.setValue(rvo.getM2mDstRoleField(), Long.valueOf(rol2.getId()));
    }
    long firstPK = 0;

    try {
      // For a create, one new key is reserved for the link class under the "TABLE" type.
      if (type == 4) {
        firstPK = browser.getPrimaryKeys("TABLE", mtmInstance.getClassname(), new Integer(1));
      }
      else {
        // Look up the existing MTM record to delete
        QueryTree qt = new QueryTree(this.browser);
        // For a delete, the existing link row is found by source value, destination value and
        // relation id, and only the first match's key is used.
        qt.setRoot(0, rvo.getM2mTable());
        qt.addFilter(0, rvo.getM2mSrcField(), Operator.EQUAL, in1.getValue(rvo.getSrcField()));
        qt.addFilter(0, rvo.getM2mDestField(), Operator.EQUAL, in2.getValue(rvo.getDestField()));
        qt.addFilter(0, rvo.getM2mRelIdField(), Operator.EQUAL, new Long(rvo.getRelId()));
        qt.prepareStatements();
        InstanceSet ins = qt.getInstanceIds(0);
        if (ins != null && ins.getInstanceCount() > 0 && ins.getInstance(0).getValue(0) != null) {
          firstPK = ( (Long) ins.getInstance(0).getValue(0)).longValue();
        }
        else {
          // No matching row means no command, so unrelating an unlinked pair is not an error.
          logger.debug("Unrelate omitted because MTM record not found");
          return;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // Any failure here, including one from the lookup query, becomes a QuerySaveException
      // carrying only the message.
      throw new QuerySaveException(ex.getMessage());
    }
    // Column 0 holds the row key: the fresh key for a create, the found key for a delete.
    mtmInstance.setValue(0, Long.valueOf(firstPK));
    QSaveDBCommand dbcmd = new QSaveDBCommand(mtmInstance, type);
    commands.add(dbcmd);
  }


  /**
   * Save the QuerySave object. Automatically prepate statements if needed.
   * 
   * @return number of rows modified
   * @throws QuerySaveException
   */
  public int save() throws QuerySaveException {
    // Prepares only when stale. After a failed save statementsReady stays true, so calling save
    // again retries the commands left in the list without rebuilding them.
    if (!statementsReady) {
      this.prepareStatements();
    }
    int rowsmodified = 0;
    // Starting at -1 lets the first cycle run even though no rows have been modified yet.
    int rowsmodifiedlastcycle = -1;
    boolean completed = false;
    Exception mLastEx = null;
    // Attempt to perform the cycles until all of them are finished
    // or no more cycles are done!
    while (!completed && rowsmodified > rowsmodifiedlastcycle) {
      // A cycle that modifies no rows ends the loop, so a command that keeps failing cannot loop
      // forever. Example: a child create fails on its parent's key in cycle 1 while the parent
      // create succeeds; in cycle 2 the child succeeds and all commands are done.
      rowsmodifiedlastcycle = rowsmodified;
      completed = true;
      for (int i = 0; i < commands.size(); i++) {
        try {
          QSaveDBCommand cmd = (QSaveDBCommand) commands.get(i);
          // Entries finished in an earlier cycle are null and do not affect completed.
          if (cmd == null) continue;
          long pk = 0;
          // 1: create, 2: update, 3: delete, 4: create MTM record, 5: delete MTM record
          switch (cmd.type) {
            case 1:
              pk = browser.create( (DataInstance) ( (Instance[]) instances.get(cmd.instancesId))[cmd.instanceId]);
              // A create counts as done only when the browser returns a positive key. An update or
              // delete needs a positive row count, which is added to the total.
              if (pk > 0) {
                cmd.completed = true;
                rowsmodified++;
              }
              break;
            case 2:
              int updated = browser.update( (DataInstance) ( (Instance[]) instances.get(cmd.instancesId))[cmd.instanceId]);
              if (updated > 0) {
                cmd.completed = true;
                rowsmodified += updated;
              }
              break;
            case 3:
              int deleted = browser.delete( (DataInstance) ( (Instance[]) instances.get(cmd.instancesId))[cmd.instanceId]);
              if (deleted > 0) {
                cmd.completed = true;
                rowsmodified += deleted;
              }
              break;
            case 4:
              // Link rows use the command's own instance rather than an entry in instances.
              pk = browser.create(cmd.instance);
              if (pk > 0) {
                cmd.completed = true;
                rowsmodified++;
              }
              break;
            case 5:
              // The delete's return value is held in pk and read as done when positive; each link
              // row counts as one.
              pk = browser.delete(cmd.instance);
              if (pk > 0) {
                cmd.completed = true;
                rowsmodified++;
              }
              break;
            default:
              break;
          }
          // completed stays true only if every command handled so far in this cycle finished.
          if (completed && cmd.completed) {
            completed = true;
          }
          else {
            completed = false;
          }
          if (cmd.completed) {
            // Clearing the slot keeps indexes stable for the rest of this loop while later cycles
            // skip it.
            commands.set(i, null);
          }
        }
        catch (Exception e) {
          // An exception does not stop the cycle: the command stays pending, and only the last
          // exception is kept for the final message.
          e.printStackTrace();
          mLastEx = e; //save last exception found
          completed = false;
        }
      }
    }
    // If commands returned zero without throwing, mLastEx is null and the message ends in the text
    // null.
    if (!completed)
      throw new QuerySaveException("Not all commands were completed: " + (mLastEx != null ? mLastEx.getLocalizedMessage() : null));
    // Saved operations are not processed again; instances stay available by id.
    operations.clear();
    // Finished commands are dropped while statementsReady stays true, so a save with nothing new
    // queued runs no commands and returns 0.
    commands.clear();
    return rowsmodified;
  }

  public CLBrowser getBrowser() {
    return browser;
  }
  /**
   * Replacing the browser changes where keys and writes go, but app and model stay those loaded by
   * init.
   */
  public void setBrowser(CLBrowser browser) {
    this.browser = browser;
  }

  private void addOperation(UserQSaveOperation o) {
    operations.add(o);
  }
}
