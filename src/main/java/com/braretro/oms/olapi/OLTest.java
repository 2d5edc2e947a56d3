/*
 * Runs JUnit 3 tests against a live back end. Each setUp loads config.properties, and the first
 * successful run authenticates a browser, then caches it, its application and that application's
 * first data model in static fields that every later test reads. The list test checks child list
 * lookups against element metadata. The query tree tests build a root with filters and numbered
 * branches, call prepareStatements, and then log each fetched instance as XML. The save test
 * fetches existing rows, builds new instances and writes both through two QuerySave batches.
 */
package com.braretro.oms.olapi;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.auth.SecurityManagerFactory;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.oms.sql.Operator;
import com.braretro.util.Configuration;

import java.io.InputStream;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

public class OLTest 
	extends TestCase
{
	private static final String CONFIG_FILE				="config.properties";

	/**
	 * Reassigned from the test class in every setUp, so it is set before any test body runs.
	 */
	private static Logger logger						= null;
	/**
	 * These are static so they survive across the separate TestCase instances JUnit creates for
	 * each test method; config, by contrast, is per instance and refilled in each setUp.
	 */
	private static CLBrowser clbrowser					= null;
	private static SSBrowser browser					= null;
	private static DataModelVO dm						= null;
	private static AppVO app							= null;
	private PackageConfiguration config					= null;

	private void initCLBrowser()
		throws Exception
	{
		if (clbrowser == null)
		{
			// The browser is assigned only after authentication, so a later setUp after a failure
			// authenticates again.
			CLBrowser b = CLGuiomBrowser.getGuiomBrowser();

			// Both credentials come from the loaded configuration, and any state other than
			// AUTH_OK counts as failure.
			if (b.authenticate(config.getConfigProperty("appUser"), config.getConfigProperty("appPass")) != CLBrowser.AuthState.AUTH_OK)
			{
				logger.error("Authentication failed.");
				throw new AuthenticationException("Authentication failed");
			}
			// Impersonation reuses the same user and password, and only after authentication has
			// succeeded.
			b.impersonate(config.getConfigProperty("appUser"), config.getConfigProperty("appPass"));
			clbrowser = b;
		}
	}

	private void configure()
		throws Exception
	{
		InputStream in = Configuration.openFile(this.getClass(), CONFIG_FILE);

		// The package configuration is fetched before the null check, so config is set even when
		// the file is absent.
		config = PackageManager.getInstance().getPackageConfiguration();

        // Without config.properties, setUp returns quietly: it skips authentication and leaves the
        // shared browser, app and data model as they were, which is null on a first run.
        if (in == null)
        	return;

        config.load(in);

		// setup the Context
        initCLBrowser();

		if (app == null)
			app = clbrowser.getApp();

		// Only the application's first data model is used, and it is fetched once for all tests.
		if (dm == null)
			dm = app.getDataModelVOs()[0];
	}

    protected void setUp() throws Exception
    {
    	logger = Logger.getLogger(this.getClass());
		configure();
    }

    public static Test suite ( )
    {
        return new TestSuite(OLTest.class);
    }

	public static void testLists()
		throws DataException
	{
		ListVO[] lists = clbrowser.getLists();
		ListElmVO[] elms;

		// Decode lists
		for (int i = 0; i < lists.length; i++)
		{
			ListVO list = lists[i];
			logger.debug("Processing list: " + list);

			elms = list.getListElementVOs();
			for (int j = 0; j < elms.length; j++)
			{
				ListElmVO elm = elms[j];

				logger.debug("  processing element: " + elm);

				// A positive child list id marks an element that opens a sublist; the list found
				// by parent must carry the same name as the one stored on the element.
				if(elm.getChildListId() > 0)
				{
					logger.debug("    having child list name: " + elm.getChildListName());

					ListVO lvo = clbrowser.getListByParent(elm);

					logger.debug("    child list name according to getListByParent: " + lvo);

					assertEquals(elm.getChildListName(), lvo.getName());
				}
			}
		}


		ClassVO[] classvos = dm.getClassVOs();

		for(int i = 0; i < classvos.length; i++)
		{
			ClassVO classvo = classvos[i];

			logger.debug("Processing class " + classvo);

			PropertyVO[] props = classvo.getPropertyVOs();
			for(int j = 0; j < props.length; j++)
			{
				PropertyVO prop = props[j];

				logger.debug("  Processing property " + prop.getOriginalTable() + ":" + prop);

				// Failures of the dependent property lookup are logged at debug and swallowed, so
				// they never fail the test; only the assertEquals above or an exception from the
				// list calls can.
				try
				{
					if(prop.getType1() == 1)                     // list
					{
						logger.debug("    is of Type List: dependent property ?");
						PropertyVO prop2 = classvo.getDependentProperty(prop);

						logger.debug("    is " + prop2);
					}

				}catch(Exception e)
				{
					logger.debug(e.getLocalizedMessage());
				}
			}

		}

		assertTrue(true);
	}

	public static void testQueryTreeOMS()
    	throws QueryTreeException
	{
    	// Root is an ORB object
    	QueryTree q =  new QueryTree();
    	q.setRoot(0, "t_employee");
		// Restricts root 0 to the employee whose xlogin equals sa.
		q.addFilter(0, "xlogin", Operator.EQUAL, "sa");

    	// Admins
    	// queue_administrator describes the ORB M:N relationship
    	// queue is an ORB class
    	// visible from employee is true
    	q.addBranch(1, 0, "employee2queue", "queue_administrator", "queue", true);

    	// Members
    	q.addBranch(2, 0, "employee2queue", "queue_member", "queue", true);

    	// not visible
    	q.addBranch(3, 1, "employee2queue", "queue", null, false);

    	// Branches 3 and 4 hang off branches 1 and 2, so the tree is the root, two queue sets,
    	// then one further hop from each set.
    	q.addBranch(4, 2, "employee2queue", "queue", "queue_admin", false);

    	try
    	{
    		// Statements must be prepared before any instance set is read.
    		q.prepareStatements();

            // The loop treats each index below branches.size() as a branch id, which matches the
            // consecutive ids from 0 used above.
            for(int i=0; i<q.branches.size(); i++)
            {
            	InstanceSet is = q.getInstanceSet(i);
            	for(int j =0; j< is.getInstanceCount(); j++)
                {
            		logger.debug("Printing Instance(" +j+") from Branch("+i+")..........");
            		logger.debug(is.getInstance(j).toXML());
                }
            }
    	}catch(QueryTreeException qte)
    	{
    		qte.printStackTrace();
    		fail();
    	}
	}

	public static void testQueryTreeDB()
    	throws QueryTreeException
	{
    	QueryTree q =  new QueryTree();
    	q.setRoot(0, "t_contact");
    	q.addFilter(0, "oid", Operator.EQUAL, "2");

    	q.addBranch(1, 0, "t_contact.person_id@t_person.oid");

    	try
    	{
    		q.prepareStatements();

            for(int i=0; i<q.branches.size(); i++)
            {
            	InstanceSet is = q.getInstanceSet(i);
            	for(int j =0; j< is.getInstanceCount(); j++)
                {
            		logger.debug("Printing Instance(" +j+") from Branch("+i+")..........");
            		logger.debug(is.getInstance(j).toXML());
                }
            }
    	}catch(QueryTreeException qte)
    	{
    		qte.printStackTrace();
    		fail();
    	}
	}

	public static void testQueryTreeAdHoc()
	throws QueryTreeException
	{
		// Root is an ORB object
		QueryTree q =  new QueryTree();
		q.setRoot(0, "t_employee");

		// Branches 1 and 2 go from employee to space and back again using the arrow path form, and
		// branch 3 attaches the queue relation to that second employee set rather than to the
		// root.
		q.addBranch(1, 0, "t_employee.space_id-->oms_gui_space.id");
		q.addBranch(2, 1, "oms_gui_space.id-->t_employee.space_id");
		q.addBranch(3, 2, "employee2queue", "queue_administrator", "queue", true);

		try{
			q.prepareStatements();
			for(int i=0; i<q.branches.size(); i++){
				InstanceSet is = q.getInstanceSet(i);

				for(int j =0; j< is.getInstanceCount(); j++){
					logger.debug("Printing Instance(" +j+") from Branch("+i+")..........");
					logger.debug(is.getInstance(j).toXML());
				}
			}

		}catch(QueryTreeException qte){
			qte.printStackTrace();
			fail();
		}
	}


	public static void testQuerySave()
	{
		try{
				QueryTree q =  new QueryTree();
				q.setRoot(0, "t_employee_group");
				q.addFilter(0, "name", Operator.EQUAL, "call center");

				// A second root with id 1 in the same tree, so one prepareStatements call serves
				// both lookups.
				q.setRoot(1, "oms_gui_space");
				q.addFilter(1, "name", Operator.EQUAL, "test");

				q.prepareStatements();

				// Takes the first match of each root, so the group named call center and the space
				// named test must already exist.
				Instance empGroupInstance = q.getInstanceSet(0).getInstance(0);
				Instance guiSpaceInstance = q.getInstanceSet(1).getInstance(0);

				Instance employeeInstance = new DataInstance(dm.getClassVO("t_employee"));
				employeeInstance.setValue("login", "oltest_employee1");
				employeeInstance.setValue("status", "1");

				Instance queueInstance = new DataInstance(dm.getClassVO("t_queue"));
				queueInstance.setValue("name", "oltest_queue1");
				queueInstance.setValue("status", "1");

				QuerySave qs = new QuerySave();
				// The ids given to addInstance and addInstanceRO are the handles the relate calls
				// use: 0 is the new employee, 1 and 2 are the fetched group and space, and 3 is
				// the new queue.
				qs.addInstance(0, employeeInstance);
				qs.addInstanceRO(1, empGroupInstance);
				qs.addInstanceRO(2, guiSpaceInstance);

				qs.relateInstancesO2O(0, 1, "t_employee.group_id-->t_employee_group.oid");
				qs.relateInstancesO2O(0, 2, "t_employee.space_id-->oms_gui_space.id");

				qs.addInstance(3, queueInstance);
			    qs.relateInstancesOMS(0, 3, "employee2queue", "queue_member", "queue", true);

				// prepareStatements runs before save for each batch.
				qs.prepareStatements();

				qs.save();


				Instance employeeInstance2 = new DataInstance(dm.getClassVO("t_employee"));
				employeeInstance2.setValue("login", "oltest_employee2");
				employeeInstance2.setValue("status", "1");

				Instance empGroup2 = new DataInstance(dm.getClassVO("t_employee_group"));
				empGroup2.setValue("name", "oltest_empgroup");
				empGroup2.setValue("status", "1");

				// The second batch inserts a new group and a new employee and links the employee
				// to that group and to the space fetched earlier, which is reused across both
				// batches.
				QuerySave qs2 = new QuerySave();
				qs2.addInstance(0, empGroup2);
				qs2.addInstance(1, employeeInstance2);
				qs2.addInstanceRO(2, guiSpaceInstance);

				qs2.relateInstancesM2O(1, 0, "t_employee.group_id@t_employee_group.oid");
				qs2.relateInstancesM2O(1, 2, "t_employee.space_id-->oms_gui_space.id");

				qs2.prepareStatements();
				qs2.save();

				assertTrue(true);
		}
		catch(QueryTreeException qte)
		{
			qte.printStackTrace();
			fail();
		}
		catch(QuerySaveException qte)
		{
			qte.printStackTrace();
			fail();
		}
	}

	public static void testSM()
		throws QueryTreeException
	{
		// Passes as long as obtaining the server security manager for the shared browser throws
		// nothing.
		SecurityManagerFactory.getServerSecurityManager(clbrowser);
	}

    public static void main(String[] args) 
    { 
        // Runs the same suite in the text runner when the class is started directly.
        TestRunner.run(suite()); 
    }
}
