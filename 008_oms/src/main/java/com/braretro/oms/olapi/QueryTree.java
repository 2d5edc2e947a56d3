package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.RoleVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Option;
import com.braretro.oms.sql.SelectQuery;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Builds a query between classes <br>
 * Note : it is not the same as a SelectQuery ! It is a higher level query to
 * retrieve relating records from different classes.<br>
 * Enhancement :<br>
 * Queries the database by performing a double request: first it extract a list
 * of the focus ids, then extracts the records
 */
public class QueryTree {
    /**
     * Recordset containing the fetched data
     */
    InstanceSet rset;
    /**
     * Browser to link to the server
     */
    CLBrowser browser;
    /**
     * Application info
     */
    AppVO app;
    /**
     * Model info
     */
    DataModelVO model;
    /**
     * actual resulting query
     */
    com.braretro.oms.sql.SelectQuery query;
    /**
     * Branches
     */
    Vector branches;
    /**
     * maximum depth of the tree (level 0 is root)
     */
    int maxdepth;

    private Logger logger;

    private void init(CLBrowser clb) throws QueryTreeException {
        setBrowser(clb);
        logger = Logger.getLogger(getClass());
        if (browser == null) {
            throw new QueryTreeException("Browser null!");
        }
        app = browser.getApp();
        if (app == null) {
            throw new QueryTreeException("Application object not initialized");
        }
        // get first data model
        model = app.getDataModelVOs()[0];
        if (model == null) {
            throw new QueryTreeException("Data model not initialized");
        }
        branches = new Vector();
    }

    public QueryTree(CLBrowser clb) throws QueryTreeException {
        init(clb);
    }

    public QueryTree() throws QueryTreeException {
        CLBrowser clb;
        try {
            clb = CLGuiomBrowser.getConnectedBrowser();
        } catch (Exception ee) {
            QueryTreeException qte = new QueryTreeException(
                    "Cannot get browser");
            qte.initCause(ee);
            throw qte;
        }
        init(clb);
    }

    Vector getBranches() {
        return branches;
    }

    QTBranch getBranch(int id) {
        return (QTBranch) branches.elementAt(id);
    }

    void setBranches(Vector aBranches) {
        branches = aBranches;
    }

    public void setRoot(String classname) throws QueryTreeException {
        addBranch(0, classname);
    }

    public void setRoot(int branchIndex, String classname)
            throws QueryTreeException {
        addBranch(branchIndex, classname);
    }

    public void setRoot(int branchIndex, Instance record)
            throws QueryTreeException {
        addBranch(branchIndex, record);
    }

    /**
     * Stages the addition of a filter
     */
    public void addFilter(int branchIndex, String propertyName, int operator,
            Object value) {
        ((QTBranch) branches.elementAt(branchIndex)).addFilter(propertyName,
                operator, value);
    }

    /**
     * Stages the addition of a filter
     */
    public void addFilter(int branchIndex, Filter filt) {
        ((QTBranch) branches.elementAt(branchIndex)).addFilter(filt);
    }

    public void addFilter(int branchIndex, Filter[] filt) {
        ((QTBranch) branches.elementAt(branchIndex)).addFilter(filt);
    }

    /**
     * Supports simple alternative filters: Filter Field operator value Or Filter
     * Field operator value Or Filter Field operator value ... If alternative
     * filters are used, the logical 'Or' is used
     */
    public void addFilter(int branchIndex, Filter[][] filt) {
        ((QTBranch) branches.elementAt(branchIndex)).addFilter(filt);
    }

    /**
     * Supports simple alternative filters: Filter Field operator value Or Filter
     * Field operator value Or Filter Field operator value ... If alternative
     * filters are used, the logical 'Or' is used
     */
    public void addFilterAlternatives(int branchIndex, Filter[] filt) {
        Filter[][] filtAlternatives = new Filter[filt.length][1];
        for (int i = 0; i < filt.length; i++) {
            filtAlternatives[i][0] = filt[i];
        }
        ((QTBranch) branches.elementAt(branchIndex)).addFilter(filtAlternatives);
    }

    /**
     * set the target fields
     * 
     */
    public void setTarget(int branchIndex, Field[] fields) {
        ((QTBranch) branches.elementAt(branchIndex)).setTarget(fields);
    }

    public void addBranch(int branchIndex, String classname)
            throws QueryTreeException {
        QTBranch b = new QTBranch(branchIndex, classname);
        b.setDepth(0);
        addBranch(b);
    }

    private void addBranch(int branchIndex, Instance record)
            throws QueryTreeException {
        QTBranch b = new QTBranch(branchIndex, record);
        b.setDepth(0);
        addBranch(b);
    }

    public void addBranch(int branchIndex, int parentBranchIndex,
            String relationName) throws QueryTreeException {
        RelationVO rvo = model.getRelationVO(relationName);
        if (rvo == null) {
            throw new QueryTreeException("Relation does not exist:"
                    + relationName);
        }
        QTBranch b = new QTBranch(branchIndex, parentBranchIndex, rvo, null,
                null, true);
        addBranch(b);
    }

    /**
     * add a branch below a specified parent
     * roleScrName and roleDestName are optional: specify null if you don't
     * use them forward: true the traverse is performed in the same direction
     * as the relation usually false the traverse is performed in the opposite
     * direction of the relation usually (used typically for the parent of a
     * 1-to-many relation
     * 
     * @param branchIndex
     * @param parentBranchIndex
     * @param relationName
     * @param forward
     * @throws QueryTreeException
     */

    public void addBranch(int branchIndex, int parentBranchIndex,
            String relationName, boolean forward) throws QueryTreeException {
        addBranch(branchIndex, parentBranchIndex, relationName, null, null,
                forward);
    }

    public void addBranch(int branchIndex, int parentBranchIndex,
            String relationName, String roleSrcName, String roleDstName,
            boolean forward) throws QueryTreeException {

        if (model == null) {
            String errmsg = "Model is null!";
            logger.error(errmsg);
            throw new QueryTreeException(errmsg);
        }

        RelationVO rvo = model.getRelationVO(relationName);
        if (rvo == null) {
            String errmsg = "Relation " + relationName + " not found!";
            logger.error(errmsg);
            throw new QueryTreeException(errmsg);
        }

        QTBranch b = new QTBranch(branchIndex, parentBranchIndex, rvo,
                roleSrcName, roleDstName, forward);
        addBranch(b);
    }

    private void addBranch(QTBranch b) throws QueryTreeException {
        if (branches == null) {
            throw new QueryTreeException("Query tree branches not initialized");
        }
        if (b.id >= branches.size()) {
            branches.setSize(b.id + 1);
        }
        int depth;
        if (b.parentId >= 0) {
            int d = ((QTBranch) branches.elementAt(b.parentId)).getDepth();
            depth = d + 1;
        } else {
            depth = 0;
        }
        b.setDepth(depth);
        branches.set(b.id, b);
        maxdepth = maxdepth >= depth ? maxdepth : depth;
    }

    /**
     * add a sort to the branch
     * 
     * @param id
     * @param propertyName
     * @param operator
     *            (multiple sort allowed)
     */
    public void addSort(int id, String propertyName, int operator) {
        QTBranch b = (QTBranch) branches.elementAt(id);
        b.addSort(propertyName, operator);
    }

    /**
     * add limit of rows
     * 
     * @param id
     * @param rowcount
     */
    public void addLimit(int id, int rowcount) {
        QTBranch b = (QTBranch) branches.elementAt(id);
        b.addLimit(rowcount);
    }

    /**
     * Builds the queries of this tree
     * 
     * @throws QueryTreeException
     */
    public void prepareStatements() throws QueryTreeException {
        buildQuery(branches);
    }

    /**
     * retrieves the instance set (as per query)
     * the query MUST be already prepared when calling this method
     * 
     * @return the instance set, or null if the branch does not exist
     * @throws QueryTreeException
     */
    public InstanceSet getInstanceSet(int id) throws QueryTreeException {
        QTBranch b;
        try {
            b = (QTBranch) branches.elementAt(id);
            if (b == null) {
                return null;
            }

            // get recordset
            b.rs = browser.executeQuery(b.sq, false);
        } catch (ArrayIndexOutOfBoundsException aiobe) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new QueryTreeException("Query Exception: " + e.getMessage());
        }
        return b.rs;
    }

    public InstanceSet getInstanceIds(int id) throws QueryTreeException {
        QTBranch b;
        try {
            b = (QTBranch) branches.elementAt(id);
            b.rs = browser.executeQuery(b.sqi, false);
        } catch (Exception e) {
            e.printStackTrace();
            throw new QueryTreeException("SQLException:" + e.getMessage());
        }
        return b.rs;
    }

    /**
     * Builds the record query and the id query of every branch, level by level
     * 
     */
    private void buildQuery(Vector QTBranches) throws QueryTreeException {
        // ////////////////////////////////////////////
        // logic
        // if target is not defined, then it is set
        // to a standard target formed by * from main class
        // if it is defined, then we assume it will contain
        // the fields of the class, but not the oid

        QTBranch b;
        // build list of queries
        for (int level = 0; level <= maxdepth; level++) {
            for (int i = 0; i < QTBranches.size(); i++) {
                b = (QTBranch) QTBranches.elementAt(i);
                if (b.depth != level) {
                    continue;
                }

                // if it is already a recordset, then skip
                if (b.isRecordSet()) {
                    continue;
                }

                ClassVO c;
                c = model.getClassVO(b.className);
                if (c == null) {
                    throw new QueryTreeException("Database class not found:"
                            + b.className);
                }

                // target not specified by the caller: default set to
                // all the fields of this class
                if (b.target == null) {
                    b.target = new Field[] { new Field(c.getName(), "*") };
                }

                // build the target for id only
                Field[] targetI = { new Field(c.getName(),
                        c.getPropertyNames()[0]) };

                // now finalise the query
                SelectQuery q = new SelectQuery(b.target);
                SelectQuery qi = new SelectQuery(targetI);

                // the filters:
                // since we'll have all the filters from the parent(s)
                // we can simplify the matter using a parent if there is
                // one
                // the filters of this table will be then :
                // - all from whereClause (parent) ;
                // - from the filters specified on this object above the branch

                Filter[][][] filters;
                int numfilters = (b.parentId >= 0) ? b.filters.size() + 1
                        : b.filters.size();

                // copy filters as per definition
                filters = new Filter[numfilters][][];
                if (b.filters.size() > 0) {
                    for (int j = 0; j < b.filters.size(); j++) {
                        QTBranchFilter bf;
                        bf = (QTBranchFilter) b.filters.elementAt(j);
                        filters[j] = bf.filters;
                    }
                }

                // if there is a parent
                if (b.parentId >= 0) {
                    // get parent query
                    QTBranch pb = getBranch(b.parentId);
                    SelectQuery p;
                    if (pb.isRecordSet()) {
                        p = null;
                    } else {
                        p = getBranch(b.parentId).sqi; // get the ids
                        if (p == null) { // nullified record set: sqi not
                                         // available
                            throw new RuntimeException(
                                    "parent branch has no query!");
                        }
                        // copy the parent query so its target can be
                        // overridden
                        SelectQuery p2 = new SelectQuery(p.getTarget(),
                                p.getFilters(), p.getOptions());
                        p = p2;
                    }

                    // /////////////////////
                    // add the relation
                    // target: mainquery target fields
                    // filter: relation

                    RelationVO r = model.getRelationVO(b.relationName);

                    RoleVO roleSrc, roleDst;
                    int relType = r.getRelType();
                    SelectQuery travQuery; // traverso

                    switch (relType) {
                    default: // normal relation
                    {
                        if (p != null) {
                            // use a parent query
                            p
                                    .setTarget(new Field[] { new Field(r
                                            .getSrcClassName(), r.getSrcField()) });

                            if ((r.getM2mTable() != null)
                                    && (r.getM2mTable().length() > 0)) {
                                // we need to add a middle step (m2m relation)
                                travQuery = new SelectQuery();
                                travQuery.setTarget(new Field[] { new Field(r
                                        .getM2mTable(), r.getM2mDestField()) });
                                travQuery.setFilter(new Filter(new Field(r
                                        .getM2mTable(), r.getM2mSrcField()), 7,
                                        p)); // in, p is the inner query
                            } else {
                                travQuery = p;
                            }
                            Filter[][] filts = { { new Filter(new Field(r
                                    .getDestClassName(), r.getDestField()), 7,
                                    travQuery) } }; // in, p is the inner query
                            filters[numfilters - 1] = filts;
                        } else {
                            // use the reference otherwise
                            Filter[][] filts = { { new Filter(new Field(r
                                    .getDestClassName(), r.getDestField(),
                                    (pb.getOid())), 7) } };
                            filters[numfilters - 1] = filts;
                        }
                        break;
                    }
                    case 5: // 'traverso'
                    {
                        // get roles
                        boolean forward = b.isForward();
                        if (r.isInverse()) {
                            r = r.getInverse();
                            forward = !forward;
                        }

                        roleSrc = null;
                        roleDst = null;
                        if (b.roleSrcName != null) {
                            roleSrc = model.getRoleVO(b.roleSrcName);
                            if ((roleSrc != null) && (forward != roleSrc.isForward()) && (roleSrc.getId() > 0)) {
                                throw new QueryTreeException("Role " + roleSrc + " has wrong direction");
                            }
                        }
                        if (b.roleDstName != null) {
                            roleDst = model.getRoleVO(b.roleDstName);
                            if ((roleDst != null) && (forward == roleDst.isForward()) && (roleDst.getId() > 0L)) {
                                throw new QueryTreeException("Role " + roleDst + " has wrong direction");
                            }
                        }

                        // define other side filter depending on the direction flag
                        if (forward) {
                            travQuery = new SelectQuery();
                            travQuery.setTarget(new Field[] { new Field(r
                                    .getM2mTable(), r.getM2mDestField()) });
                            Vector vFilt = new Vector(3);
                            if (roleSrc != null) {
                                Filter roleSrcFilter = new Filter(new Field(r
                                        .getM2mTable(), r.getM2mSrcRoleField(),
                                        roleSrc.getId()), 1); // operator =
                                vFilt.add(roleSrcFilter);
                            }
                            if (roleDst != null) {
                                Filter roleDstFilter = new Filter(new Field(r
                                        .getM2mTable(), r.getM2mDstRoleField(),
                                        roleDst.getId()), 1); // operator =
                                vFilt.add(roleDstFilter);
                            }
                            Filter mtmFilter;
                            if (p != null) {
                                mtmFilter = new Filter(new Field(r.getM2mTable(), r
                                        .getM2mSrcField()), 7, p); // in
                            } else {
                                mtmFilter = new Filter(new Field(r.getM2mTable(), r
                                        .getM2mSrcField()), 7,
                                        new Field(r.getM2mTable(), r
                                                .getM2mSrcField(), (pb.getOid()))); // in
                            }
                            vFilt.add(mtmFilter);
                            Filter relIdFilter = new Filter(new Field(r
                                    .getM2mTable(), r.getM2mRelIdField(), r
                                    .getRelId()), 1); // operator =
                            vFilt.add(relIdFilter);
                            Filter[] travFilters = new Filter[vFilt.size()];
                            vFilt.toArray(travFilters);
                            travQuery.setFilters(travFilters);
                            Filter filt = new Filter(new Field(r.getDestClassName(),
                                    r.getDestField()), 7, travQuery); // in
                            Filter[][] filts = { { filt } };
                            filters[numfilters - 1] = filts;

                        } else { // reverse
                            travQuery = new SelectQuery();
                            travQuery.setTarget(new Field[] { new Field(r
                                    .getM2mTable(), r.getM2mSrcField()) });

                            Vector vFilt = new Vector(3);
                            if (roleSrc != null) {
                                Filter roleSrcFilter = new Filter(new Field(r
                                        .getM2mTable(),
                                        r.getM2mDstRoleField(), String
                                                .valueOf(roleSrc.getId())), 1); // operator
                                // =
                                vFilt.add(roleSrcFilter);
                            }
                            if (roleDst != null) {
                                Filter roleDstFilter = new Filter(new Field(r
                                        .getM2mTable(),
                                        r.getM2mSrcRoleField(), String
                                                .valueOf(roleDst.getId())), 1); // operator
                                // =
                                vFilt.add(roleDstFilter);
                            }
                            Filter mtmFilter;
                            if (p != null) {
                                mtmFilter = new Filter(new Field(r.getM2mTable(), r
                                        .getM2mDestField()), 7, p); // in
                            } else {
                                mtmFilter = new Filter(new Field(r.getM2mTable(), r
                                        .getM2mDestField()), 7,
                                        new Field(r.getM2mTable(), r
                                                .getM2mDestField(), (pb.getOid()))); // in
                            }
                            vFilt.add(mtmFilter);
                            Filter relIdFilter = new Filter(new Field(r
                                    .getM2mTable(),
                                    r.getM2mRelIdField(), String.valueOf(r
                                            .getRelId())), 1); // operator =
                            vFilt.add(relIdFilter);
                            Filter[] travFilters = new Filter[vFilt.size()];
                            vFilt.toArray(travFilters);
                            travQuery.setFilters(travFilters);
                            Filter[][] filts = { { new Filter(new Field(r
                                    .getSrcClassName(), r.getSrcField()), 7,
                                    travQuery) } }; // in, travQuery is the inner query
                            filters[numfilters - 1] = filts;
                        }

                        break;
                    }
                    case 6: // typed table
                    {
                        if (p != null) {
                            // use a parent query
                            p
                                    .setTarget(new Field[] { new Field(r
                                            .getSrcClassName(), r.getSrcField()) });

                            if ((r.getM2mTable() != null)
                                    && (r.getM2mTable().length() > 0)) {
                                // we need to add a middle step (m2m relation)
                                travQuery = new SelectQuery();
                                travQuery.setTarget(new Field[] { new Field(r
                                        .getM2mTable(), r.getM2mDestField()) });
                                travQuery.setFilter(new Filter(new Field(r
                                        .getM2mTable(), r.getM2mSrcField()), 7,
                                        p)); // in, p is the inner query
                            } else {
                                travQuery = p;
                            }
                            // in, travQuery is the inner query
                            Filter[][] filts = {
                                    {
                                            new Filter(new Field(r
                                                    .getDestClassName(),
                                                    "focus_id"), 7,
                                            travQuery),
                                            new Filter(
                                                    new Field(
                                                            r.getDestClassName(),
                                                            "focus_type",
                                                            browser
                                                                    .getClass(
                                                                            r
                                                                                    .getSrcClassName())
                                                                    .getId()), 1) } };
                            filters[numfilters - 1] = filts;
                        } else {
                            // use the reference otherwise
                            Filter[][] filts = {
                                    {
                                            new Filter(new Field(r
                                                    .getDestClassName(),
                                                    "focus_id"), 7, new Field(r
                                                    .getDestClassName(), r
                                                    .getDestField(), (pb
                                                    .getOid()))),
                                            // typed:
                                            new Filter(
                                                    new Field(
                                                            r.getDestClassName(),
                                                            "focus_type",
                                                            (browser
                                                                    .getClass(r
                                                                            .getSrcClassName()))
                                                                    .getId()), 1) } };
                            filters[numfilters - 1] = filts;
                        }
                        break;
                    }
                    }

                } // end [if parent defined]

                // check if there are any sort
                // sorts are optional so if not give, no options must be set
                int numoptions = b.sorts.size();
                if (numoptions > 0) {
                    Option[] options = new Option[1];
                    Filter[][] ffsort;
                    Option thisOption;
                    Filter fsort;
                    Vector<Filter> vsort;
                    vsort = new Vector<Filter>();
                    for (int j = 0; j < numoptions; j++) {
                        QTBranchSort bs = (QTBranchSort) b.sorts.elementAt(j);
                        fsort = new Filter(new Field(b.className,
                                bs.propertyName), bs.operator,
                                (Field) null);
                        vsort.add(fsort);
                    }
                    ffsort = new Filter[1][vsort.size()];
                    vsort.toArray(ffsort[0]);
                    // sort option
                    thisOption = new Option(new int[] { 5 },
                            ffsort);
                    options[0] = thisOption;
                    if (options.length > 0) {
                        q.setOptions(options);
                        qi.setOptions(options);
                    }
                } // end [if sorts defined]

                // see if there are any additional filters
                if (filters.length > 0) {
                    q.setFilters(filters);
                    qi.setFilters(filters);
                }

                // figure out whether there is a limit to put
                if (b.limit > 0) {
                    q.setLimitRows(b.limit);
                    qi.setLimitRows(b.limit);
                }

                // query completed: save
                b.sq = q;
                b.sqi = qi;
            } // end loop for this level
        } // end cycle
    }

    public CLBrowser getBrowser() {
        return browser;
    }

    public void setBrowser(CLBrowser browser) {
        this.browser = browser;
    }

}
