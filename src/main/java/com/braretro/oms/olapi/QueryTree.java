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
import com.braretro.oms.sql.Keyword;
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.Option;
import com.braretro.oms.sql.SelectQuery;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds the branches of a query tree, stored by branch id. For each branch it builds an
 * all-columns query (sq) and a first-property query (sqi). A child branch is filtered through its
 * parent's sqi.
 */
public class QueryTree {

	InstanceSet rset;

	CLBrowser browser;

	AppVO app;

	DataModelVO model;

	SelectQuery query;
	Vector branches;

	int maxdepth;

	private Logger logger;

	/**
	 * The browser is set first because the application and data model are read from it. Only the
	 * first data model of the application is used.
	 */
	private void init(CLBrowser clb) throws QueryTreeException {

		setBrowser(clb);

		logger = Logger.getLogger(this.getClass());

		app = browser.getApp();
		if (app == null) {
			throw new QueryTreeException("Application object not initialized");
		}
		// A null first entry becomes a QueryTreeException, but an empty array fails here with
		// ArrayIndexOutOfBoundsException.
		model = app.getDataModelVOs()[0];
		if (model == null) {
			throw new QueryTreeException("Data model not initialized");
		}

		branches = new Vector();

	}

	/**
	 * Creates a query tree that uses the given browser
	 * 
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	public QueryTree(CLBrowser clb) throws QueryTreeException {

		init(clb);

	}

	/**
	 * Default constructor - uses the Guiom browser
	 * 
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	public QueryTree() throws QueryTreeException {

		CLBrowser clb;
		try {
			clb = CLGuiomBrowser.getGuiomBrowser();
		} catch (Exception ee) {
			QueryTreeException qte = new QueryTreeException("Cannot get browser");
			// The original failure stays reachable through getCause().
			qte.initCause(ee);
			throw qte;
		}

		init(clb);

	}

	// ***************************************************************************************
	// * Accessors/Mutators
	// ***************************************************************************************

	public Vector getBranches() {
		return this.branches;
	}

	/**
	 * Looks up by Vector position, which equals the branch id. An id beyond the last branch throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public QTBranch getBranch(int id) {
		return (QTBranch) this.branches.elementAt(id);
	}

	public void setBranches(Vector aBranches) {
		this.branches = aBranches;
	}

	// ***************************************************************************************
	// * Query Tree Mutators
	// ***************************************************************************************

	/**
	 * Adds the root branch (branch 0) for the given class
	 * 
	 * @param classname
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	public void setRoot(String classname) throws QueryTreeException {
		// Always uses id 0. Vector.add inserts, so any branch already at position 0 is shifted up.
		addBranch(0, classname);
	}

	/**
	 * Adds a root branch for the given class at the given index
	 * 
	 * @param branchIndex
	 * @param classname
	 * @throws QueryTreeException
	 */
	public void setRoot(int branchIndex, String classname) throws QueryTreeException {
		addBranch(branchIndex, classname);
	}

	public void setRoot(int branchIndex, Instance record) throws QueryTreeException {
		addBranch(branchIndex, record);
	}

	public void addFilter(int branchIndex, String propertyName, int operator, Object value) {

		((QTBranch) this.branches.elementAt(branchIndex)).addFilter(propertyName, operator, value);

	}

	public void addFilter(int branchIndex, Filter filt) {

		((QTBranch) this.branches.elementAt(branchIndex)).addFilter(filt);

	}

	public void addFilter(int branchIndex, Filter[] filt) {

		((QTBranch) this.branches.elementAt(branchIndex)).addFilter(filt);

	}

	public void addFilter(int branchIndex, Filter[][] filt) {

		((QTBranch) this.branches.elementAt(branchIndex)).addFilter(filt);

	}

	/**
	 * Supports simple alternative filters: Filter Field operator value Or Filter Field operator
	 * value Or ... If alternative filters are used, the logical 'Or' is used
	 */
	public void addFilterAlternatives(int branchIndex, Filter[] filt) {
		Filter[][] filtAlternatives = new Filter[filt.length][1];
		for (int i = 0; i < filt.length; i++) {
			filtAlternatives[i][0] = filt[i];
		}
		((QTBranch) this.branches.elementAt(branchIndex)).addFilter(filtAlternatives);
	}

	/**
	 * Sets the fields the branch's all-columns query selects instead of *
	 */
	public void setTarget(int branchIndex, Field[] fields) {
		((QTBranch) this.branches.elementAt(branchIndex)).setTarget(fields);
	}

	/**
	 * Adds a root branch for the given class
	 * 
	 * @param branchIndex
	 * @param classname
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	public void addBranch(int branchIndex, String classname) throws QueryTreeException {

		// The depth set here is recomputed from the parent id by addBranch(QTBranch).
		QTBranch b = new QTBranch(branchIndex, classname);

		// a root branch has depth 0
		b.setDepth(0);

		addBranch(b);

	}

	/**
	 * this method is for creating a singleton branch from an existing record - not usually needed
	 * 
	 * @param branchIndex
	 * @param record
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	private void addBranch(int branchIndex, Instance record) throws QueryTreeException {

		QTBranch b = new QTBranch(branchIndex, record);

		// depth is 0 for a singleton
		b.setDepth(0);

		addBranch(b);

	}

	/**
	 * 
	 * This method adds a new child branch, traversing the relation forward
	 * 
	 * WARNING: branches must be added in order (parents must be added before children)
	 * 
	 * @param branchIndex
	 * @param parentBranchIndex
	 * @param relationName
	 * @throws QueryTreeException
	 */
	public void addBranch(int branchIndex, int parentBranchIndex, String relationName) throws QueryTreeException {

		// Same as the four-argument form with forward set to true. An unknown relation name is
		// rejected before any branch is stored.
		RelationVO rvo = this.model.getRelationVO(relationName);

		if (rvo == null) {
			throw new QueryTreeException("Relation does not exist:" + relationName);
		}

		QTBranch b = new QTBranch(branchIndex, parentBranchIndex, rvo, null, null, true);

		addBranch(b);

	}

	/**
	 * When a branch is added via this method, it must be specified whether or not the relationship has to be traversed
	 * in its forward or backward direction.
	 * 
	 * @param branchIndex
	 * @param parentBranchIndex
	 * @param relationName
	 * @param forward
	 * @throws QueryTreeException
	 */
	public void addBranch(int branchIndex, int parentBranchIndex, String relationName, boolean forward)
			throws QueryTreeException {

		addBranch(branchIndex, parentBranchIndex, relationName, null, null, forward);

	}

	/**
	 * Adds a child branch linked through the given roles; null roles are treated as generic roles
	 * 
	 * @param branchIndex
	 * @param parentBranchIndex
	 * @param relationName
	 * @param roleSrcName
	 * @param roleDstName
	 * @param forward
	 * @throws QueryTreeException
	 */
	public void addBranch(int branchIndex, int parentBranchIndex, String relationName, String roleSrcName,
			String roleDstName, boolean forward) throws QueryTreeException {

		if (this.model == null) {
			String errmsg = "Model is null!";
			logger.error(errmsg);
			throw new QueryTreeException(errmsg);
		}

		RelationVO rvo = this.model.getRelationVO(relationName);

		if (rvo == null) {
			String errmsg = "Relation " + relationName + " not found!";
			logger.error(errmsg);
			throw new QueryTreeException(errmsg);
		}

		QTBranch b = new QTBranch(branchIndex, parentBranchIndex, rvo, roleSrcName, roleDstName, forward);

		addBranch(b);

	}

	private void addBranch(QTBranch b) throws QueryTreeException {

		if (this.branches == null) {
			throw new QueryTreeException("Query tree branches not initialized");
		}

		// this must be done before you add the current branch
		if (b.id >= branches.size()) {
			branches.setSize(b.id + 1);
		}

		int depth;

		// The parent must already be stored, since its depth is read here. A child of a depth-1
		// branch gets depth 2.
		if (b.parentId >= 0) {
			depth = ((QTBranch) this.branches.elementAt(b.parentId)).getDepth();
			depth = depth + 1;
		} else {
			depth = 0;
		}

		b.setDepth(depth);

		// The branch is stored at its id, so position always equals id.
		this.branches.set(b.id, b);

		// maxdepth only grows, and buildQuery uses it as its last level.
		this.maxdepth = (this.maxdepth >= depth) ? this.maxdepth : depth;

	}

	/**
	 * 
	 * This method adds a sorting criterion for a given branch
	 * 
	 * @param id
	 *            int
	 * @param propertyName
	 *            String
	 * @param operator
	 *            int
	 */
	public void addSort(int id, String propertyName, int operator) {

		QTBranch b = (QTBranch) this.branches.elementAt(id);
		b.addSort(propertyName, operator);

	}

	/**
	 * Limits the rows of the branch's queries to rowcount
	 */
	public void addLimit(int id, int rowcount) {
		QTBranch b = (QTBranch) this.branches.elementAt(id);
		b.addLimit(rowcount);
	}

	/**
	 * 
	 * This should be called when the tree creation is complete.
	 * 
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	public void prepareStatements() throws QueryTreeException {

		// Call only after all branches, filters and sorts are added, since branch queries stay
		// null until then. Each call rebuilds and replaces every sq and sqi.
		buildQuery(this.branches);

	}

	/**
	 * Runs the branch's all-columns query again on every call and stores the result in b.rs. An id
	 * outside the Vector, or a null slot, gives null instead of an exception.
	 */
	public InstanceSet getInstanceSet(int id) throws QueryTreeException {

		QTBranch b;

		try {

			// recall by position
			b = (QTBranch) this.branches.elementAt(id);

			if (b == null) {
				return null;
			}

			// pass the sql query to the browser
			b.rs = this.browser.executeQuery(b.sq, false);

		} catch (java.lang.ArrayIndexOutOfBoundsException aiobe) {

			return null;

		} catch (Exception e) {
			e.printStackTrace();
			throw new QueryTreeException("Query Exception: " + e.getMessage());
		}

		return b.rs;

	}

	/**
	 * Runs the first-property query. Unlike getInstanceSet, a bad id is wrapped as
	 * QueryTreeException, and the result overwrites the same b.rs.
	 */
	public InstanceSet getInstanceIds(int id) throws QueryTreeException {

		QTBranch b;

		try {

			// recall by position
			b = (QTBranch) this.branches.elementAt(id);

			// pass the sql query to the browser
			b.rs = this.browser.executeQuery(b.sqi, false);

		} catch (Exception e) {
			e.printStackTrace();
			throw new QueryTreeException("SQLException:" + e.getMessage());
		}

		return b.rs;

	}

	/**
	 * Builds the select queries of every branch, level by level
	 * 
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	private void buildQuery(Vector QTBranches) throws QueryTreeException {

		// Levels run from 0 up to maxdepth so that a parent's sqi exists before any child reads
		// it. With maxdepth 2 the branch list is scanned three times.
		for (int level = 0; level <= this.maxdepth; level++) {

			for (int i = 0; i < QTBranches.size(); i++) {

				QTBranch b = (QTBranch) QTBranches.elementAt(i);

				if (b.getDepth() != level) {
					continue;
				}

				// A branch built from a record gets no query of its own; its children match on its
				// oid instead.
				if (b.isRecordSet()) {
					continue;
				}

				ClassVO c = this.model.getClassVO(b.className);

				Field[] target = new Field[1];
				Field[] targetI = new Field[1];

				target[0] = new com.braretro.oms.sql.Field(c.getName(), "*");
				// The id query selects only the first entry of getPropertyNames().
				targetI[0] = new com.braretro.oms.sql.Field(c.getName(), c.getPropertyNames()[0]);

				// a target set with setTarget replaces *
				SelectQuery q = new SelectQuery(b.target != null ? b.target : target);
				SelectQuery qi = new SelectQuery(targetI);

				// one filter group per branch filter, plus one for the parent relation
				int numfilters = (b.parentId >= 0) ? (b.filters.size() + 1) : (b.filters.size());
				// Branch filter groups take slots 0 to size-1, and the parent relation takes the
				// last slot. Two filters plus a parent give three slots, with the relation at 2.
				// With no filters and no parent the array is empty.
				Filter[][][] filters = new Filter[numfilters][][];

				// this is an AND between the elements of GroupFilters Vector

				if (b.filters.size() > 0) {

					for (int j = 0; j < b.filters.size(); j++) {

						QTBranchFilter bf = (QTBranchFilter) b.filters.elementAt(j);

						filters[j] = bf.filters;

					}

				}

				// process relations
				if (b.parentId >= 0) {

					QTBranch pb = getBranch(b.parentId);
					SelectQuery p = null;

					if (pb.isRecordSet()) {
						p = null;
					} else {

						p = getBranch(b.parentId).sqi;
						if (p == null) {
							throw new RuntimeException("parent branch has no query!");
						}

						// avoid updates to this object!
						SelectQuery p2 = new SelectQuery(p.getTarget(), p.getFilters(), p.getOptions());
						// The setTarget calls below change only this copy, never the parent's
						// stored sqi.
						p = p2;

					}

					RelationVO r = this.model.getRelationVO(b.relationName);

					int relType = r.getRelType();

					switch (relType) {
					case RelationVO.RELTYPE_M2M:
						// relation through the m2m link table, with optional roles

						boolean forward = b.isForward();
						if (r.isInverse()) {
							// For an inverse relation the inverse's link columns are used and the
							// branch direction is flipped. This way the link table is read from
							// the other side.
							r = r.getInverse();
							forward = !forward;
						}

						RoleVO roleSrc = null;
						RoleVO roleDst = null;

						// setup roles for m2m relationship defined by this branch
						// null is interpreted as generic role

						if (b.roleSrcName != null) {
							roleSrc = this.model.getRoleVO(b.roleSrcName);
							// A source role must run in the branch direction, and a destination
							// role must run against it. Roles with id 0 or less pass either way. A
							// role name not found in the model is handled like null, a generic
							// role.
							if (roleSrc != null && forward != roleSrc.isForward() && roleSrc.getId() > 0) {
								throw new QueryTreeException("Role " + roleSrc + " has wrong direction");
							}
						}

						if (b.roleDstName != null) {
							roleDst = this.model.getRoleVO(b.roleDstName);
							if (roleDst != null && forward == roleDst.isForward() && roleDst.getId() > 0) {
								throw new QueryTreeException("Role " + roleDst + " has wrong direction");
							}
						}

						// Forward: selects the destination ids of link rows whose source is in the
						// parent's id set and whose relation id matches. Destination rows whose
						// field is in that set are kept.
						if (forward) {

							SelectQuery travQuery = new SelectQuery();
							travQuery.setTarget(new Field[] { new Field(r.getM2mTable(), r.getM2mDestField()) });

							Vector vFilt = new Vector(3);

							Filter roleSrcFilter;
							Filter roleDstFilter;
							if (roleSrc != null) {
								roleSrcFilter = new Filter(new Field(r.getM2mTable(), r.getM2mSrcRoleField(), Long.valueOf(roleSrc.getId())), 1);
								vFilt.add(roleSrcFilter);
							}
							if (roleDst != null) {
								roleDstFilter = new Filter(new Field(r.getM2mTable(), r.getM2mDstRoleField(), Long.valueOf(roleDst.getId())), 1);
								vFilt.add(roleDstFilter);
							}

							Filter mtmFilter;
							// Without a parent query, the parent record's oid is matched directly.
							if (p != null) {
								mtmFilter = new Filter(new Field(r.getM2mTable(), r.getM2mSrcField()), Operator.IN, p);
							} else {
								mtmFilter = new Filter(new Field(r.getM2mTable(), r.getM2mSrcField()), Operator.IN, new Field(r.getM2mTable(), r
										.getM2mSrcField(), pb.getOid()));
							}
							vFilt.add(mtmFilter);

							Filter relIdFilter = new Filter(new Field(r.getM2mTable(), r.getM2mRelIdField(), Long.valueOf(r.getRelId())), 1);
							vFilt.add(relIdFilter);

							Filter[] travFilters = new Filter[vFilt.size()]; // Vector to array conversion
							vFilt.toArray(travFilters);

							travQuery.setFilters(travFilters);

							Filter filt2 = new Filter(new Field(r.getDestClassName(), r.getDestField()), Operator.IN, travQuery);

							Filter[][] filts = { { filt2 } };

							filters[numfilters - 1] = filts;

						} else {

							// Backward: the link columns swap, source ids are selected by
							// destination, and each role is matched against the opposite role
							// column.
							SelectQuery travQuery = new SelectQuery();
							travQuery.setTarget(new Field[] { new Field(r.getM2mTable(), r.getM2mSrcField()) });

							Vector vFilt = new Vector(3);

							Filter roleSrcFilter;
							Filter roleDstFilter;
							if (roleSrc != null) {
								roleSrcFilter = new Filter(new Field(r.getM2mTable(), r.getM2mDstRoleField(), String.valueOf(roleSrc.getId())),
										1);
								vFilt.add(roleSrcFilter);
							}
							if (roleDst != null) {
								roleDstFilter = new Filter(new Field(r.getM2mTable(), r.getM2mSrcRoleField(), String.valueOf(roleDst.getId())),
										1);
								vFilt.add(roleDstFilter);
							}

							Filter mtmFilter;
							if (p != null) {
								mtmFilter = new Filter(new Field(r.getM2mTable(), r.getM2mDestField()), Operator.IN, p);
							} else {
								mtmFilter = new Filter(new Field(r.getM2mTable(), r.getM2mDestField()), Operator.IN, new Field(r.getM2mTable(), r
										.getM2mDestField(), pb.getOid()));
							}
							vFilt.add(mtmFilter);

							Filter relIdFilter = new Filter(new Field(r.getM2mTable(), r.getM2mRelIdField(), String.valueOf(r.getRelId())), 1);
							vFilt.add(relIdFilter);

							Filter[] travFilters = new Filter[vFilt.size()]; // Vector to array conversion
							vFilt.toArray(travFilters);

							travQuery.setFilters(travFilters);

							Filter filt2 = new Filter(new Field(r.getSrcClassName(), r.getSrcField()), Operator.IN, travQuery);

							Filter[][] filts = { { filt2 } };

							filters[numfilters - 1] = filts;

						}

						break;

					case 6:
						// focus relation: matched on focus_id and focus_type

						if (p != null) {

							// The parent subquery must return the relation's source field, not its
							// first property.
							p.setTarget(new Field[] { new Field(r.getSrcClassName(), r.getSrcField()) });

							SelectQuery travQuery;

							// A non-empty link table name adds one hop through that table;
							// otherwise the parent query itself is the subquery.
							if (r.getM2mTable() != null && r.getM2mTable().length() > 0) {

								travQuery = new SelectQuery();
								travQuery.setTarget(new Field[] { new Field(r.getM2mTable(), r.getM2mDestField()) });

								travQuery.setFilter(new Filter(new Field(r.getM2mTable(), r.getM2mSrcField()), Operator.IN, p));

							} else {
								travQuery = p;
							}

							// we query on focus_id as a set, and focus_type for discrimination on
							// receiving class

							Filter filt = new Filter(new Field(r.getDestClassName(), "focus_id"), Operator.IN, travQuery);

							// focus_type limits focus_id matches to rows whose focus is of the
							// relation's source class.
							Filter filt2 = new Filter(new Field(r.getDestClassName(), "focus_type", Long.valueOf(browser
									.getClass(r.getSrcClassName()).getId())), 1);

							Filter[][] filts = { { filt, filt2 } };

							// relation joins are always AND joins
							filters[numfilters - 1] = filts;

						} else {

							// With a record parent, focus_id is compared to that record's oid.
							Filter filt = new Filter(new Field(r.getDestClassName(), "focus_id"), Operator.IN, new Field(r.getDestClassName(), r.getDestField(), pb
									.getOid()));

							Filter filt2 = new Filter(new Field(r.getDestClassName(), "focus_type", Long.valueOf(browser.getClass(r.getSrcClassName()).getId())),
									1);

							Filter[][] filts = { { filt, filt2 } };

							// relation joins are always AND joins
							filters[numfilters - 1] = filts;

						}

						break;

					default:

						if (p != null) {

							p.setTarget(new Field[] { new Field(r.getSrcClassName(), r.getSrcField()) });

							SelectQuery travQuery;

							if (r.getM2mTable() != null && r.getM2mTable().length() > 0) {

								travQuery = new SelectQuery();
								travQuery.setTarget(new Field[] { new Field(r.getM2mTable(), r.getM2mDestField()) });

								travQuery.setFilter(new Filter(new Field(r.getM2mTable(), r.getM2mSrcField()), Operator.IN, p));

							} else {
								travQuery = p;
							}

							Filter filt = new Filter(new Field(r.getDestClassName(), r.getDestField()), Operator.IN, travQuery);

							Filter[][] one = new Filter[1][];
							one[0] = new Filter[1];
							one[0][0] = filt;

							// relation joins are always AND joins
							filters[numfilters - 1] = one;

						} else {

							// With a record parent, the destination field is compared to that
							// record's value of the source field (its oid when that is the key).
							Filter filt = new Filter(new Field(r.getDestClassName(), r.getDestField(), pb.record.hasProperty(r.getSrcField())
									? new Object[] { pb.record.getValue(r.getSrcField()) } : pb.getOid()), 7);

							Filter[][] one = new Filter[1][];
							one[0] = new Filter[1];
							one[0][0] = filt;

							// relation joins are always AND joins
							filters[numfilters - 1] = one;

						}

						break;

					}// switch

				}// process relations

				int numoptions = b.sorts.size();

				if (numoptions > 0) {

					// All sorts go into one option, in the order addSort was called. q and qi
					// share the same option array.
					Option[] options = new Option[1];
					Vector vsort = new Vector();

					for (int j = 0; j < numoptions; j++) {

						QTBranchSort bs = (QTBranchSort) b.sorts.elementAt(j);

						// A sort filter carries only the property and its sort operator, with no
						// value.
						Filter fsort = new Filter(new Field(b.className, bs.propertyName), bs.operator, (Field) null);
						vsort.add(fsort);

					}

					Filter[][] ffsort = new Filter[1][vsort.size()]; // there should only be one array here for plain sorting
					vsort.toArray(ffsort[0]);

					// 5 is the order-by hint
					Option thisOption = new Option(new int[] { Keyword.ORDERBY }, ffsort);

					options[0] = thisOption;

					if (options.length > 0) {
						q.setOptions(options);
						qi.setOptions(options);
					}

				}

				// now we pass b.filters to SelectQuery filters
				if (filters.length > 0) {
					// q and qi share one filters array, so both select rows under the same
					// conditions.
					q.setFilters(filters);
					qi.setFilters(filters);
				}

				if (b.limit > 0) {
					q.setLimitRows(b.limit);
					qi.setLimitRows(b.limit);
				}

				b.sq = q;
				b.sqi = qi;

			} // for branches in level

		} // for each level

	}

	public CLBrowser getBrowser() {
		return browser;
	}

	public void setBrowser(CLBrowser browser) {
		this.browser = browser;
	}

}
