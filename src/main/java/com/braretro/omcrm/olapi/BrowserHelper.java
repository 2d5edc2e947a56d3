package com.braretro.omcrm.olapi;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.SelectQuery;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Queries workflow objects through the v_wfo view with the browser given at construction or
 * through setBrowser.
 */
public class BrowserHelper {
	Logger logger=Logger.getLogger(this.getClass());
	
	public BrowserHelper(CLBrowser browser) {
		super();
		this.browser = browser;
	}

	CLBrowser browser;
	/**
	 * Gets the workflow objects using an old approach of executing the query 
	 * assumming there is only one table for all workflow objects...
	 * 
	 * @param queue
	 * @param rel_ids
	 * @return
	 * @throws java.sql.SQLException
	 * @throws java.rmi.RemoteException
	 */ 
	public InstanceSet getWorkflowObjectsQueueOld(Instance queue, RelationVO[] rel_ids) throws SQLException, RemoteException {
		logger.debug("-->");
		//create select query for mtm queue table
		SelectQuery sq2 = new SelectQuery();
		sq2.setTarget(new Field("mtm_wfo_queue","id1"));
		Filter f21 = new Filter(new Field("mtm_wfo_queue","id2", queue.getValue(0)), 1);
		// With null rel_ids only the queue filter on id2 applies; otherwise a second filter on
		// rel_id against rel_ids is added.
		if (rel_ids == null)
			sq2.setFilters(new Filter[]{f21});
		else {
			Filter f22 = new Filter(new Field("mtm_wfo_queue","rel_id",rel_ids), 7);
			sq2.setFilters(new Filter[]{f21, f22});
		}
		
		//create select query for workflow objects
		SelectQuery q  = new SelectQuery();
		q.setTarget(new Field("v_wfo","*"));
		// The mtm_wfo_queue subquery supplies the oids that v_wfo rows are filtered by.
		q.setFilters(new Filter[]{new Filter(new Field("v_wfo","oid"), Operator.IN, sq2)});
		logger.debug("<--");
		//execute query and return instance set
		return browser.executeQuery(q,false);
	}

	/**
	 * Get an instance set of workflow objects that fulfill the queue criterion and
	 * the desired relations.
	 * The queue is defined by the queue instance object (a regular instance object)
	 * and an array of relation VO's.
	 * Supposing one can filter wfo objects by type by generating pk object filters
	 * based on pk sets (one set for each type).
	 * 
	 * @param fq     (Instance) 
	 * @param rels   (RelationVO[])
	 * @return all workflow objects that fulfill the queue criterion and meet relations
	 *         specifications.
	 * @throws java.sql.SQLException
	 * @throws java.rmi.RemoteException
	 * @throws com.braretro.oms.olapi.QueryTreeException
	 */
	public InstanceSet getWorkflowObjects(Instance fq, RelationVO[] rels) throws SQLException, RemoteException, QueryTreeException {
		logger.debug("-->");
		//prepare query tree to get pk set for each wfo type
		QueryTree qt = new QueryTree();
		
		// Branch 0 selects the queue instance by its first property and value; each relation then
		// hangs off it as branch i + 1.
		qt.addBranch(0, fq.getClassname());
		qt.addFilter(0,fq.getPropertyNames()[0], Operator.EQUAL, fq.getValue(0));
		
		//add the query's target (inv. relation, i.e. work queues)
		for(int i=0;i<rels.length;i++)
			qt.addBranch(i + 1, 0, rels[i].getInvName());
		
		//make sure de complete filter structure is in place
		qt.prepareStatements();

		//now get the PK's from all workflow types
		InstanceSet[] isetWfoTypes = new InstanceSet[rels.length];
		// isetWfoTypes[i] holds the ids reached through rels[i]. rels must not be null; an empty
		// array gives an empty result.
		for(int i=0;i<rels.length;i++)
			isetWfoTypes[i] = qt.getInstanceIds(i+1);
		//now create  a new qt, filter wfo by the PK's
		qt = new QueryTree(browser);
		qt.addBranch(0, "v_wfo");
		// One filter pair per relation: type equals the relation's source class and oid is among
		// that type's ids. Relations that reached no ids leave their row null.
		Filter[][] filts = new Filter[rels.length][];
		boolean anyfilter = false;
		for(int i=0;i<rels.length;i++){
			Object[] oids = isetWfoTypes[i].getValuesByColumn(0);
			if(oids == null || oids.length == 0)
				continue;
			anyfilter = true;
			filts[i] = new Filter[2];
			Field fclassname = new Field("v_wfo", "type", rels[i].getSrcClassName());
			filts[i][0] = new Filter(fclassname, 1);
			Field foid = new Field("v_wfo","oid", oids);
			filts[i][1] = new Filter(foid, 7);
		}
		InstanceSet is;
		// When no relation reached any id, no query is run and an empty set of the v_wfo class is
		// returned.
		if(anyfilter){
			qt.addFilter(0, filts);
			ClassVO cvo = browser.getClass("v_wfo");
			// Only the searchable properties of v_wfo are fetched.
			qt.setTarget(0, Field.getFields("v_wfo",cvo.getSearchablePropertyNames()));
			qt.prepareStatements();
			is = qt.getInstanceSet(0);
		}
		else{
			is = new DataInstanceSet(browser.getClass("v_wfo"));
		}
		logger.debug("<--");
		return is;
	}


	public CLBrowser getBrowser() {
		return browser;
	}


	public void setBrowser(CLBrowser browser) {
		this.browser = browser;
	}

}
