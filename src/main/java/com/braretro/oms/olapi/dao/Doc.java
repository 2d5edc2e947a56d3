/*
 * Looks up one oms_doc record through a QueryTree by matching both name and language. If that
 * search does not return exactly one record, it logs a warning and repeats the search on the name
 * alone, so a template in another language can be returned. A DataException is thrown only when
 * even the name-only search finds nothing.
 */
package com.braretro.oms.olapi.dao;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Operator;

import org.apache.log4j.Logger;

public class Doc extends Base {
static Logger logger = Logger.getLogger(Doc.class);
	
	public Doc(CLBrowser browser) {
		super(browser);
	}
	
	public Instance getDoc(String documentName, String lang) throws QueryTreeException, DataException{

		QueryTree qt = new QueryTree(clbrowser);
		qt.setRoot(0, "oms_doc");
		Filter[] ff = new Filter[] { 
				new Filter("oms_doc", "name", Operator.EQUAL, documentName), 
				new Filter("oms_doc", "lang", Operator.EQUAL, lang)				
		};
		qt.addFilter(0, ff);
		qt.prepareStatements();
		InstanceSet is = qt.getInstanceSet(0);
		// Zero matches and several matches both lead to the retry. In the retry, several matches
		// are accepted and the first one returned is used.
		if(is.getInstanceCount()!=1){
			logger.warn("Cannot find document template "+documentName+" for lang "+lang);
			// fall back to the document with that name in any language
			qt = new QueryTree(clbrowser);
			qt.setRoot(0, "oms_doc");
			ff = new Filter[] { 
					new Filter("oms_doc", "name", Operator.EQUAL, documentName)				
			};
			qt.addFilter(0, ff);
			qt.prepareStatements();
			is = qt.getInstanceSet(0);
			if(is.getInstanceCount()<1)
				throw new DataException("Document "+documentName+" not found!");
		}
		
		return is.getInstance(0);
	}
	
}
