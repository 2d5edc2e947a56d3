/*
 * Builds the CRM navigation tree and runs the matching lookup whenever a node is selected. The
 * constructor fetches the desk, browser, console and helper, then fills the tree from several
 * sources: fixed view names, queue and per-user folder records, stored queries, and date-filtered
 * SelectQuery objects built once at that time. Selecting a node reads its Node payload and hands
 * the result set to the console. Queues and folders go through getWfoRels and the helper, views
 * through getDataRecords, and stored queries through the browser. lastEvent lets refresh replay
 * the selection. Mouse press and release both go through mouseClicked, which opens a popup on the
 * platform trigger.
 */
package com.braretro.omcrm.gui;

import com.braretro.omcrm.olapi.BrowserHelper;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLGuiomBase;
import com.braretro.oms.guiom.iframe.CLBasicInternalFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.SelectQuery;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Directory panel to be used as the CRM menu to array customer information / interaction
 */
public class DirectoryPanel extends JPanel implements TreeSelectionListener,
		                                              MouseListener,
		                                              PropertyChangeListener {
	 /**
	  * Date pattern used for the date-filtered queries: a four-digit year, then a two-digit month
	  * and day, joined by dashes.
	  */
	 public static final String S_DATE_FORMAT = "yyyy-MM-dd";
	 /**
	  * One static formatter shared by every panel; createNodes uses it through a local alias.
	  */
	 public static final DateFormat DATE_FORMAT = new SimpleDateFormat(S_DATE_FORMAT);
	 public CLDesktop desk;
	 public Console console;
	 public CLBrowser browser;
	 public BrowserHelper helper;
	 private Logger logger;

	 /**
	  * Created in init after the nodes exist; valueChanged reads the current selection from here
	  * rather than from the event.
	  */
	 JTree tree;
	 /**
	  * Null until the first selection, so a refresh before then returns at once in valueChanged.
	  */
	 private TreeSelectionEvent lastEvent;
	 /**
	  * Built on first use by getMailPane and reused for every mail frame after that.
	  */
	 private JPanel mailPane;


	 /**
	  * Every node this panel builds uses this class, and valueChanged and mouseClicked act only on
	  * instances of it, so a plain DefaultMutableTreeNode added elsewhere would be ignored.
	  */
	 class TreeNode extends DefaultMutableTreeNode {

		 public TreeNode(Object userObject) {
			 super(userObject);

		 }

		@Override
		public Object getUserObject() {
			return this.userObject;
		}		 
	 }

	 // Payload of the tree nodes.
	 class Node {
		   static final int SEND = 1;
		   static final int QUERY = 2;
		   static final int QUEUE = 3;
		   static final int FOLDER = 4;
		   static final int SHOW_ALL = 5;
		   static final int SHOW_OWNED = 6;

		   String label;
		   int key;
		   Icon icon;
		   /**
		    * What args[0] holds depends on key: a class or view name for SHOW_OWNED and SHOW_ALL,
		    * the Instance itself for QUEUE and FOLDER, and for QUERY either a SelectQuery or the
		    * stored "source" value.
		    */
		   Object[] args;
		   int owner;

		   Node(String label, int key, Object arg) {
			   this.label = label;
			   this.key = key;
			   this.args = new Object[] {arg};
		   }

		   Node(String label, int key, Object[] args) {
			   this.label = label;
			   this.key = key;
			   this.args = args;
		   }
		   Node(String label, int key,Icon icon) {
			   this.label = label;
			   this.key = key;
			   this.icon = icon;
		   }

		   public String toString() {
			   return label;
		   }

		public int getOwner() {
			return owner;
		}

		public void setOwner(int owner) {
			this.owner = owner;
		}
	 }

	/**
	 * Order matters: the logger, desk, browser and console must be set before createNodes runs,
	 * because the node builders log and query through them. Listeners are attached only after the
	 * tree exists.
	 */
	private void init() throws RemoteException, SQLException, DataModelException {
        logger = Logger.getLogger(this.getClass());
        this.desk = CLGuiom.getDesk();
        this.browser = CLGuiomBase.getStaticBrowser();
        this.console = (Console) desk.getConsole();
        this.helper = console.getHelper();

        // The root label comes from the message bundle, so the root is a plain String heading with
        // no Node payload.
        TreeNode top = new TreeNode(Messages.getString("DirectoryPanel.1")); //$NON-NLS-1$

        createNodes(top);
        tree = new JTree(top);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);
        // Not editable: the default model would store an edited label as the new user object, so a
        // renamed Node entry would turn into a String heading and stop running its query.
        tree.setEditable(false);
        tree.addPropertyChangeListener(this);
        add(tree);
	}

	/**
	 * Unlike addFolders, no owner property or value is passed, and any lookup exception propagates
	 * to the constructor. A null set adds no leaves.
	 */
	private void addQueues(TreeNode t) throws RemoteException, SQLException {
         InstanceSet is = null;
    	 is = desk.getBrowser().getInstanceSet("t_m_queue", null, null);
    	 if (is != null) {
   		     for (int i = 0; i < is.getInstanceCount(); i++) {
	 	    	 logger.debug("Adding queue:" + is.getInstance(i).getValue("name"));
    	         addInstanceLeaf(is.getInstance(i), t);
   		     }
    	 }
	}

	/**
	 * Chooses the Node key from the class name: t_m_queue gives QUEUE and t_m_folder gives FOLDER.
	 * Any other class keeps 0, which matches no case in valueChanged, so selecting such a leaf
	 * does nothing. The leaf label is the instance's name value.
	 */
	private void addInstanceLeaf(Instance i, TreeNode t) {
		int nodetype = 0;
		nodetype = i.getClassname().equals("t_m_queue") ? Node.QUEUE : nodetype;
		nodetype = i.getClassname().equals("t_m_folder") ? Node.FOLDER : nodetype;
	    TreeNode item = new TreeNode(new Node(i.getValue("name").toString(),nodetype,i));
	    t.add(item);
	}


	/**
	 * Lists the folders owned by the current user. A failed lookup is logged and adds no folders.
	 * When none exist, a level-1 folder named Default is created for the user and
	 * shown.
	 */
	private void addFolders(TreeNode t) throws DataModelException, RemoteException, SQLException {
         InstanceSet is = null;
         try {
        	 is = desk.getBrowser().getInstanceSet("t_m_folder", "owner", ""+desk.getUserInstance().getId());
         } catch (Exception e) {
        	 // Returning here also skips the Default folder below, so a failed lookup leaves the
        	 // section empty.
        	 logger.error("Folder lookup failed", e);
        	 return;
         }
		 if (is != null) {
		     for (int i = 0; i < is.getInstanceCount(); i++) {
  	             logger.debug("Adding folder:" + is.getInstance(i).getValue("name"));
 	             addInstanceLeaf(is.getInstance(i), t);
		     }
		 }
		 // Added tree but no folders for that user - add Default
		 if (is == null || is.getInstanceCount() == 0) {
			 // The owner is set to the same user id the lookup above filters on, so the saved
			 // folder is found on the next build instead of a new Default being created.
			 Instance inst = desk.getBrowser().newInstance("t_m_folder");
			 inst.setValue("name", "Default");
			 inst.setValue("level", 1);
			 inst.setValue("owner",desk.getUserInstance().getId());
             logger.debug("Creating folder:" + inst.getValue("name"));
			 try {
				// If saving fails, the error is printed and no leaf is added.
				desk.getBrowser().create(inst);
				// The leaf is added only after create returns, so it is never built from an
				// instance that was not saved.
				addInstanceLeaf(inst, t);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DataException e) {
				e.printStackTrace();
			}
		 }
	}


	/**
	 * Builds the whole tree under top. Database lookups run while it builds, so a failure in
	 * addQueues or addFolders propagates and stops construction. Failures in addUserDefinedQueries
	 * are printed and skipped.
	 */
	private void createNodes(TreeNode top) throws RemoteException, SQLException, DataModelException {
       TreeNode item = null;

       // Per user Entries
       TreeNode sectionDocuments = new TreeNode(Messages.getString("DirectoryPanel.8"));
       top.add(sectionDocuments);

       item = new TreeNode(Messages.getString("DirectoryPanel.14"));
       // Stored queries owned by the current user's instance id go first, under their own heading.
       addUserDefinedQueries(item,""+desk.getUserInstance().getId());
       sectionDocuments.add(item);

       TreeNode sectionDocumentsOwned = new TreeNode(Messages.getString("DirectoryPanel.9"));
       sectionDocuments.add(sectionDocumentsOwned);

       TreeNode sectionFolders = new TreeNode(Messages.getString("DirectoryPanel.10"));
       addFolders(sectionFolders);
       sectionDocumentsOwned.add(sectionFolders);

       TreeNode sectionQueriesOwned = new TreeNode(Messages.getString("DirectoryPanel.11"));
       sectionDocumentsOwned.add(sectionQueriesOwned);

       // SHOW_OWNED nodes carry only a view name. valueChanged adds the owner filter with
       // desk.getUser() when the node is selected.
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.12"), Node.SHOW_OWNED,"v_wfo")); //$NON-NLS-1$
       sectionQueriesOwned.add(item);

       TreeNode sectionCategoriesOwned = new TreeNode(Messages.getString("DirectoryPanel.13"));
       sectionQueriesOwned.add(sectionCategoriesOwned);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.15"), Node.SHOW_OWNED,"v_wfo_case")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.16"), Node.SHOW_OWNED,"v_wfo_order")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.18"), Node.SHOW_OWNED,"v_wfo_quote")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.20"), Node.SHOW_OWNED,"v_wfo_opportunity")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.22"), Node.SHOW_OWNED,"v_wfo_solution")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       item = new TreeNode(new Node(Messages.getString("MyProjects"), Node.SHOW_OWNED,"v_wfo_project")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       item = new TreeNode(new Node(Messages.getString("MyTasks"), Node.SHOW_OWNED,"v_wfo_task")); //$NON-NLS-1$
       sectionCategoriesOwned.add(item);

       // All Entries
       TreeNode sectionDocumentsAll = sectionDocuments;

       // sectionDocumentsAll is the same node as sectionDocuments, so the queues, the all-queries
       // section and the common queries end up beside the per-user entries under a single heading.
       TreeNode sectionQueues = new TreeNode(Messages.getString("DirectoryPanel.25"));
       addQueues(sectionQueues);

       sectionDocumentsAll.add(sectionQueues);

       TreeNode sectionQueriesAll = new TreeNode(Messages.getString("DirectoryPanel.26"));
       sectionDocumentsAll.add(sectionQueriesAll);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.27"), Node.SHOW_ALL,"v_wfo")); //$NON-NLS-1$
       sectionQueriesAll.add(item);

       TreeNode sectionCategoriesAll = new TreeNode(Messages.getString("DirectoryPanel.28"));
       sectionQueriesAll.add(sectionCategoriesAll);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.29"), Node.SHOW_ALL,"v_wfo_case")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.31"), Node.SHOW_ALL,"v_wfo_order")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.33"), Node.SHOW_ALL,"v_wfo_quote")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.35"), Node.SHOW_ALL,"v_wfo_opportunity")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.37"), Node.SHOW_ALL,"v_wfo_solution")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       item = new TreeNode(new Node(Messages.getString("AllProjects"), Node.SHOW_ALL,"v_wfo_project")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       item = new TreeNode(new Node(Messages.getString("AllTasks"), Node.SHOW_ALL,"v_wfo_task")); //$NON-NLS-1$
       sectionCategoriesAll.add(item);

       // add User defined queries
       // Common folder
       item = new TreeNode(Messages.getString("DirectoryPanel.38")); //$NON-NLS-1$
       // Queries stored with owner 1 form the shared heading; they are read through the same path
       // as the per-user ones.
       addUserDefinedQueries(item,""+1);
       sectionDocumentsAll.add(item);

       // All Dates
       TreeNode sectionAllByDate = new TreeNode(Messages.getString("DirectoryPanel.39")); //$NON-NLS-1$
       // The date sections are added after the category sections, so they appear last under their
       // parents.
       sectionQueriesAll.add(sectionAllByDate);

       // Owned Dates
       TreeNode sectionOwnedByDate = new TreeNode(Messages.getString("DirectoryPanel.40")); //$NON-NLS-1$
       sectionQueriesOwned.add(sectionOwnedByDate);

       // created Today
       Date tempDate;
       // The local alias points at the shared static formatter; no new formatter is made.
       DateFormat df = DATE_FORMAT;
       Calendar calendar = Calendar.getInstance();	
       // Each offset below restarts from the current time, so the 30-day value is 30 days back and
       // not 37. Today minus 7 days gives last7, and today minus 30 gives last30.
       calendar.setTime( new java.util.Date() );		
       tempDate = calendar.getTime();		
       // Dates are computed once, while the tree is built, so these queries keep the construction
       // day until the panel is rebuilt.
       String today = df.format(tempDate);

       // created last 7 days
       calendar.setTime( new java.util.Date() );		
       calendar.add(Calendar.DATE,-7);		
       tempDate = calendar.getTime();		
       String last7 = df.format(tempDate);

       // created last 30 days
       calendar.setTime( new java.util.Date() );		
       calendar.add(Calendar.DATE,-30);		
       tempDate = calendar.getTime();		
       String last30 = df.format(tempDate);

			           
       // Each date query comes as a pair. The owned variant adds an owner filter compared against
       // desk.getUser(), and the all variant uses only the creation_time filter with the same
       // operator code. Date and user values are wrapped in single quotes in the field value.
       SelectQuery sq1 = new SelectQuery();
       sq1.setTarget(new Field[] {new Field("v_wfo","*")});
       sq1.setFilters(new Filter[] {
		   new Filter(new Field("v_wfo","creation_time","'" + today + "'"),3),
		   new Filter(new Field("v_wfo","owner","'" + desk.getUser() + "'"),1)
       });
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.0"), Node.QUERY,sq1)); //$NON-NLS-1$
       sectionOwnedByDate.add(item);
       
       // Reassigning sq1 does not change the owned node above; that Node still holds the earlier
       // query object.
       sq1 = new SelectQuery();
       sq1.setTarget(new Field[] {new Field("v_wfo","*")});
       sq1.setFilter(new Field("v_wfo","creation_time","'" + today + "'"),3);
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.50"), Node.QUERY,sq1)); //$NON-NLS-1$
       sectionAllByDate.add(item);

       SelectQuery sq2 = new SelectQuery();
       sq2.setTarget(new Field[] {new Field("v_wfo","*")});
       sq2.setFilters(new Filter[] {
		   new Filter(new Field("v_wfo","creation_time","'" + last7 + "'"),3),
		   new Filter(new Field("v_wfo","owner","'" + desk.getUser() + "'"),1)
       });
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.56"), Node.QUERY,sq2)); //$NON-NLS-1$
       sectionOwnedByDate.add(item);
       
       sq2 = new SelectQuery();
       sq2.setTarget(new Field[] {new Field("v_wfo","*")});
       sq2.setFilter(new Field("v_wfo","creation_time","'" + last7 + "'"),3);
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.91"), Node.QUERY,sq2)); //$NON-NLS-1$
       sectionAllByDate.add(item);

       SelectQuery sq3 = new SelectQuery();
       sq3.setTarget(new Field[] {new Field("v_wfo","*")});
       sq3.setFilters(new Filter[] {
		   new Filter(new Field("v_wfo","creation_time","'" + last30 + "'"),3),
		   new Filter(new Field("v_wfo","owner","'" + desk.getUser() + "'"),1)
       });
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.92"), Node.QUERY,sq3)); //$NON-NLS-1$
       sectionOwnedByDate.add(item);
       
       sq3 = new SelectQuery();
       sq3.setTarget(new Field[] {new Field("v_wfo","*")});
       sq3.setFilter(new Field("v_wfo","creation_time","'" + last30 + "'"),3);
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.93"), Node.QUERY,sq3)); //$NON-NLS-1$
       sectionAllByDate.add(item);

       // This pair uses operator code 4 on last30, where the pairs above use 3, so it is the only
       // pair whose date comparison differs.
       SelectQuery sq4 = new SelectQuery();
       sq4.setTarget(new Field[] {new Field("v_wfo","*")});
       sq4.setFilters(new Filter[] {
		   new Filter(new Field("v_wfo","creation_time","'" + last30 + "'"),4),
		   new Filter(new Field("v_wfo","owner","'" + desk.getUser() + "'"),1)
       });
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.76"), Node.QUERY,sq4)); //$NON-NLS-1$
       sectionOwnedByDate.add(item);
       
       sq4 = new SelectQuery();
       sq4.setTarget(new Field[] {new Field("v_wfo","*")});
       sq4.setFilter(new Field("v_wfo","creation_time","'" + last30 + "'"),4);
       item = new TreeNode(new Node(Messages.getString("DirectoryPanel.80"), Node.QUERY,sq4)); //$NON-NLS-1$
       sectionAllByDate.add(item);

	}

	// node may already have child nodes
	private void addNodeRecurse(String id, Instance inst, TreeNode parent) {

		// Splits a slash-separated query id into folders and a leaf. For example,
		// "Sales/Open/Week" gives folders Sales and Open holding a query leaf Week. An id ending
		// in a slash is skipped.
		int pos = id.indexOf("/");

		// With no slash left, the remaining text becomes the label of a QUERY leaf whose argument
		// is the instance's "source" value.
		if (pos == -1) {
			// no more folders so it must be a query
	        TreeNode item = new TreeNode(new Node(id,Node.QUERY,(Object) inst.getValue("source")));
	        parent.add(item);
			return;
		} else if (pos+1 >= id.length()) {
			return;
		} 
		String foldername = id.substring(0,pos);
		String restofid = id.substring(pos+1);
		// An existing child whose label equals the folder name is reused. For example, "Sales/A"
		// and "Sales/B" both land under one Sales folder. A query leaf whose label matches would
		// also be reused as the parent.
		Enumeration<TreeNode> tree = (Enumeration) parent.children();
		while (tree.hasMoreElements()) {
			TreeNode folder = tree.nextElement();
			if (folder.toString().equals(foldername)) {
				addNodeRecurse(restofid,inst,folder);
				return;
			}
		}
		// A new folder is filled before it is attached to the parent.
		TreeNode folder = new TreeNode(foldername);
		addNodeRecurse(restofid,inst,folder);
		parent.add(folder);
	}
	
	/**
	 * Loads oms_query rows whose owner matches and sorts them by id, then turns each id into a
	 * path under item. Any exception is printed and leaves item holding whatever had been added so
	 * far.
	 */
	private void addUserDefinedQueries(TreeNode item, String owner) {
        
    	try {
    		QueryTree qt = new QueryTree(this.browser);
    		qt.addBranch(0, "oms_query");
    		qt.addFilter(0, "owner", 1, owner);
    		qt.addSort(0, "id", 8);
    		qt.prepareStatements();
    		InstanceSet is = qt.getInstanceSet(0);
    		
            for (Instance inst : is.getInstances()) {
                	// An id that is not a String is skipped.
                	if (!(inst.getValue("id") instanceof String))
                		continue;
                	String id = (String) inst.getValue("id");
                	this.addNodeRecurse(id, inst, item);		
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Construction does all the database work in init, so any exception there means no panel is
	 * created.
	 */
	public DirectoryPanel() throws RemoteException, SQLException, DataModelException {
        this.init();
	}

	public static void main(String[] args) {
	}


	/**
	 * Selects the class's searchable properties, filtered on owner equal to the given value. The
	 * filter array holds a single group containing that one filter.
	 */
	private InstanceSet getDataRecords(String classname,String owner) throws RemoteException, SQLException {
		ClassVO cvo = this.browser.getClass(classname);
		String[] propertynames = cvo.getSearchablePropertyNames();
		Field[] target = Field.getFields(classname,propertynames);
		Field fowner = new Field(classname,"owner",owner);
		Filter fltOwner = new Filter(fowner,1);
		Filter[][] farray = new Filter[][] {{fltOwner}};
		SelectQuery q1 = new SelectQuery(target,farray);
		InstanceSet is = browser.executeQuery(q1,false);
		return is;
	}

	/**
	 * Same selection as the owner variant but with no filter at all.
	 */
	private InstanceSet getDataRecords(String classname) throws RemoteException, SQLException {
		ClassVO cvo = this.browser.getClass(classname);
		String[] propertynames = cvo.getSearchablePropertyNames();
		Field[] target = Field.getFields(classname,propertynames);
		SelectQuery q1 = new SelectQuery(target);
		InstanceSet is = browser.executeQuery(q1,false);
		return is;
	}
	
	 @Override
	 public void valueChanged(TreeSelectionEvent event) {
		 this.lastEvent = event;
		 if (event == null)
			 return;

		 Object s = event.getSource();

		 TreePath tp = tree.getSelectionPath();
		 if (tp == null || tp.getLastPathComponent() == null)
			 return;

		 s = tree.getSelectionPath().getLastPathComponent();

	     // The status line shows the label of the selected node.
	     CLGuiom.getDesk().setStatusMsg(Messages.getString("DirectoryPanel.83") + s); //$NON-NLS-1$

	     try {
	    	 if (s instanceof TreeNode) {
	    		 TreeNode t = (TreeNode) s;
	    		 
	    		 if (t.getUserObject()  instanceof Node) {
	    			 Node n = (Node) t.getUserObject();
	    			 
	    			 switch(n.key) {
	    			 case Node.SHOW_OWNED:
	    				 {
	    					 String type = n.args[0].toString();
	    					 // The owner value is desk.getUser(), the same value the date queries
	    					 // compare owner against.
	    					 InstanceSet is = getDataRecords(type,CLGuiom.getDesk().getUser());
	    					 console.setResults(is);
	    					 // Column sizes are set again after every result set handed to the
	    					 // console; each case below repeats the same two calls.
	    					 console.jPanelRight.setColumnSize(1,1,1,1);
	    					 console.jPanelRight.setColumnSize(2,1,1,1);
	    				 }
	    				 break;
	    			 case Node.SHOW_ALL:
	    				 {
	    					 String type = n.args[0].toString();
	    					 InstanceSet is = getDataRecords(type);
	    					 console.setResults(is);
	    					 console.jPanelRight.setColumnSize(1,1,1,1);
	    					 console.jPanelRight.setColumnSize(2,1,1,1);
	    				 }
	    				 break;
	    			 case Node.QUEUE:
	    			 case Node.FOLDER:
	    				 // Java gives this declaration the scope of the whole switch block, so the
	    				 // QUERY case below also assigns it. Moving the declaration inside the
	    				 // braces would break that case.
	    				 InstanceSet is = null;
	    				 {
	    					 // For queue and folder leaves, args[0] is the Instance stored by
	    					 // addInstanceLeaf.
	    					 Instance qinstance = (Instance) n.args[0];
	    					 qinstance.getValue("name").toString();
	    					 // The relations linking the configured workflow types to this
	    					 // instance's class decide which workflow objects the helper returns.
	    					 RelationVO[] rels = getWfoRels(qinstance);
	    					 is = this.helper.getWorkflowObjects(qinstance,rels);

	    					 console.setResults(is);
	    					 console.jPanelRight.setColumnSize(1,1,1,1);
	    					 console.jPanelRight.setColumnSize(2,1,1,1);
	    				 }
	    				 break;
	    			 case Node.QUERY:
	    				 // Date queries built in createNodes arrive as SelectQuery objects, while
	    				 // stored queries carry their "source" value and are cast to String. A
	    				 // source of any other type throws ClassCastException, which the catch
	    				 // below handles.
	    				 if (n.args[0] instanceof SelectQuery) {
	    					 SelectQuery sq = (SelectQuery) n.args[0];
	    					 is = browser.executeQuery(sq,true);
	    				 } else {
	    					 is = browser.executeText((String) n.args[0]);
	    				 }
	    				 console.setResults(is);
	    				 console.jPanelRight.setColumnSize(1,1,1,1);
	    				 console.jPanelRight.setColumnSize(2,1,1,1);
	    				 break;
	    			 default:
	    				 break;
	    			 }   		 
	    		 } else {
	        		 // Nodes that are plain headings are compared by label with two message
	        		 // strings; any other heading sends the console to its home view.
	        		 if (t.getUserObject().equals(Messages.getString("DirectoryPanel.85"))) {
	        			 System.out.println("Clicked on e-mail node");
	        			 // A new frame is created on each selection, but the mail pane is shared,
	        			 // and in Swing adding a component to a new parent removes it from its old
	        			 // one.
	        			 CLBasicInternalFrame emailFrame = new CLBasicInternalFrame();
	        			 emailFrame.add(getMailPane());
	        		     CLGuiom.getDesk().addFrame(emailFrame);
	        		 } else if (t.getUserObject().equals(Messages.getString("DirectoryPanel.82"))) {
	        			 System.out.println("Clicked on Internet node");
	        			 desk.send(1,"webbrowser", "about:blank"); //$NON-NLS-1$ //$NON-NLS-2$ 
	        			 // Moving the selection to the parent fires valueChanged again for that
	        			 // parent node.
	        			 tree.setSelectionPath(tp.getParentPath());
	        		 } else {
	        			 console.setHome();
	        		 }
	    		 }
	     		  }
		     } catch(Exception e) {
		    	 // Errors are printed and shown in the status line, the console returns to its home
		    	 // view, and the selection stays as is.
		    	 e.printStackTrace();
		    	 // String.valueOf turns a null message into the text "null" rather than failing.
		    	 CLGuiom.getDesk().setStatusMsg(String.valueOf(e.getMessage()));
		    	 try {
		    		 console.setHome();
		    	 } catch (Exception ex) {
		    		 ex.printStackTrace();
		    	 }
		     }
	 }

	 private JPanel getMailPane() {
		 if (mailPane == null) {
			 mailPane = new Mail();
		 }
		 return mailPane;
	 }

	/**
	 * Replays the stored event; because valueChanged reads the live selection, this re-runs
	 * whatever node is selected now.
	 */
	public void refresh() {
		valueChanged(this.lastEvent);
	}


	/**
	 * Reads the pipe-separated WFOTypes setting; for example, "a|b" gives the array {"a", "b"}. It
	 * then queries oms_sch_class rows with those names, branches to relations whose source is one
	 * of them, and keeps relations whose destination class id is the class of qinstance. Each
	 * relation id is resolved through the first data model only.
	 */
	private RelationVO[] getWfoRels(Instance qinstance) throws RemoteException, SQLException, QueryTreeException {
		int i = 0;
      	String sWfoTypes = desk.getBrowser().getConfigItemValue("OLAPI", "WFOTypes");
      	StringTokenizer st = new StringTokenizer(sWfoTypes,"|");
      	// countTokens sizes the array exactly, so the loop fills every slot.
      	String[] wfoTypes = new String[st.countTokens()];
      	while (st.hasMoreElements()) {
      		wfoTypes[i++] = st.nextToken();
      	}
      	QueryTree qt = new QueryTree();
      	qt.setRoot(0,"oms_sch_class");
      	qt.addFilter(0, "name", 7, wfoTypes);
      	qt.addBranch(1,0,"oms_sch_class.id-->oms_sch_relation.src_class_id");
      	qt.addFilter(1,"dest_class_id",1, Long.valueOf(desk.getBrowser().getClass(qinstance.getClassname()).getId()));
      	qt.prepareStatements();
      	InstanceSet is = qt.getInstanceIds(1);
      	Vector<RelationVO> v = new Vector<RelationVO>();
      	for (i = 0;i<is.getInstanceCount();i++) {
      		long relid = is.getInstance(i).getId();
      		RelationVO relvo = browser.getApp().getDataModelVOs()[0].getRelationVOById(relid);
      		v.add(relvo);
      	}
      	RelationVO[] arels = new RelationVO[v.size()];
      	v.toArray(arels);
      	return arels;
	}


	@Override
	public void mouseClicked(MouseEvent e) {
		Object so = e.getSource();
		// Only clicks on the tree that hit a node with a Node payload reach clickNode; headings
		// and empty space do nothing.
		if (so == tree) {
			TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
		    if (tp != null) {
		    	if (tp.getLastPathComponent() != null) {
		    		if (tp.getLastPathComponent()  instanceof TreeNode) {
		    			TreeNode tn = (TreeNode)tp.getLastPathComponent();
		    			Object uo = tn.getUserObject();
		    		    if (uo instanceof Node) {
		    		    	Node node = (Node)uo;
		    		    	clickNode(e,tn,node);
		    		    }
		    		}
		    	}
		    }
		}
	}

	private void clickNode(MouseEvent e, TreeNode tn, Node node) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem jmi = null;
		// Only the platform's popup trigger opens a menu.
		if (e.isPopupTrigger()) {
			switch (node.key) {
			case Node.FOLDER:
				jmi = new JMenuItem("folder option 1");
				menu.add(jmi);
				jmi = new JMenuItem("folder option 2");
				menu.add(jmi);
				break;
			case Node.QUERY:
				jmi = new JMenuItem("query option 1");
				menu.add(jmi);
				jmi = new JMenuItem("query option 2");
				menu.add(jmi);
				break;
			case Node.QUEUE:
				jmi = new JMenuItem("queue option 1");
				menu.add(jmi);
				jmi = new JMenuItem("queue option 2");
				menu.add(jmi);
				break;
			}
			// The point is converted from tree coordinates to this panel's coordinates because the
			// menu is shown relative to the panel.
			Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
			menu.show(this, pt.x, pt.y);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Press and release both forward to mouseClicked, because platforms differ in which of the two
	 * reports isPopupTrigger.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		mouseClicked(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		mouseClicked(e);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object o = evt.getSource();
		Object oldo = evt.getOldValue();
		Object newo = evt.getNewValue();
	}


}
