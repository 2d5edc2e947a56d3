/*
 * Builds a Swing tree of navigation entries and, when an entry is selected, runs the matching
 * lookup through the shared CLBrowser or BrowserHelper and hands the InstanceSet to the desk's
 * Console for display. The constructor calls init, which fetches the desk, browser, console and
 * helper before createNodes fills the tree, so the loaders that read those fields run after they
 * are set. Each TreeNode wraps a Node whose NodeType decides in valueChanged how its args are
 * read: a view name, a SelectQuery or query text, or a queue or folder Instance. refresh replays
 * the last selection, and a right mouse press opens a popup built per node type.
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
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.Configuration;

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
 * The panel registers itself as a selection, mouse and property listener on its own tree. The
 * public desk, console, browser and helper fields are filled once in init and are read by the
 * loaders and handlers below.
 */
public class DirectoryPanel extends JPanel implements TreeSelectionListener,MouseListener,PropertyChangeListener{
	/** Format string used for dates, <tt>yyyy-MM-dd</tt>*/
	public static final String S_DATE_FORMAT = "yyyy-MM-dd";
	/** SimpleDateFormat instance used for general purpose. */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(S_DATE_FORMAT);
	public CLDesktop desk;
	public Console console;
	public CLBrowser browser;
	public BrowserHelper helper;
	private Logger logger;
	/**
	 * Created in init. valueChanged reads the current selection from this tree rather than from
	 * its event, which is what lets refresh replay an older event.
	 */
	JTree tree;
	/**
	 * Kept by valueChanged so refresh can pass it back in.
	 */
	private TreeSelectionEvent lastEvent;
	/**
	 * Built on first use by getMailPane and reused for every e-mail frame opened afterwards.
	 */
	private JPanel mailPane;
	/**
	 * The user object is a Node in every constructor shown. getIcon returns that Node's icon, or
	 * null when the user object is anything else.
	 */
	@SuppressWarnings("serial")
	class TreeNode extends DefaultMutableTreeNode {
		public TreeNode(Node userObject) {
			super(userObject);
		}
		
		/**
		 * Wraps the label in a GENERIC Node with null args, the form used for section headers.
		 * valueChanged has no case for GENERIC, so selecting a header only updates the status
		 * line.
		 */
		public TreeNode(String label, Icon icon) {
			this(new Node(label,NodeType.GENERIC,icon));
		}
		
		@Deprecated public TreeNode(String label) {
			this(label,null);
		}	
		
		public Object getUserObject() {
			return super.userObject;
		}	
		
		public Icon getIcon(){
			Object o = userObject;
			if(o instanceof Node){
				return (((Node)o).getIcon());
			}
			return null;}
		
	}
	
	/**
	 * Decides how valueChanged reads Node.args[0]: SHOW_OWNED and SHOW_ALL hold a view name, QUERY
	 * holds a SelectQuery or query text, and QUEUE and FOLDER hold the Instance itself. key
	 * repeats each constant's ordinal, 0 through 6.
	 */
	enum NodeType {
		GENERIC(0), SEND(1),QUERY(2),QUEUE(3),FOLDER(4),
		SHOW_ALL(5),SHOW_OWNED(6);
		int key;
		private NodeType(int key){
			this.key = key;
		}
	}
	
	/**
	 * Node definition class
	 * 
	 *
	 */
	class Node {
		/**
		 * Shown by the tree through toString, and compared by addNodeRecurse when it looks for an
		 * existing folder.
		 */
		private String label;
		private NodeType type;
		private Icon icon;
		/**
		 * Null for Nodes built with only an icon. The single-argument constructors wrap their
		 * value into a one-element array, so the handled types are read at index 0.
		 */
		private Object[] args;
		private int owner;
		
		Node(String label, NodeType typ, Object[] args, Icon icon){
			this.label = label;
			this.type = typ;
			this.args = args;
			this.icon = icon;
		}
		
		Node(String label, NodeType type, Object arg, Icon icon){
			this(label,type,new Object[]{arg}, icon);
		}
		/**
		 * addInstanceLeaf, addNodeRecurse and the date queries go through this icon-less form, so
		 * their leaves carry a null icon.
		 */
		@Deprecated Node(String label, NodeType type, Object arg){
			this(label,type,new Object[]{arg}, null);
		}
		@Deprecated Node(String label, NodeType type, Object[] args){
			this(label,type,args, null);
		}
		Node(String label, NodeType type, Icon icon){
			this(label,type,null, icon);
		}
		
		
		public String toString(){
			return this.label;
		}

		public int getOwner() {
			return owner;
		}

		public void setOwner(int owner) {
			this.owner = owner;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}		

		public Icon getIcon() {
			return icon;
}

		public void setIcon(Icon icon) {
			this.icon = icon;
		}
		
		public Object[] getArgs() {
			return args;
		}

		public void setArgs(Object[] args) {
			this.args = args;
		}
	}
	
	/**
	 * desk must be fetched first because console and helper are read from it. createNodes fills
	 * the root before the JTree is built around it, and the listeners are attached only after
	 * that.
	 */
	private void init() throws RemoteException, SQLException, DataModelException{
		logger = Logger.getLogger(this.getClass());
		desk = CLGuiom.getDesk();
		browser = CLGuiomBase.getStaticBrowser();
		console = (Console)desk.getConsole();
		helper = console.getHelper();
		TreeNode top = new TreeNode(Messages.getString("DirectoryPanel.1"),Configuration.getClassIcon("desktop"));
		createNodes(top);
		tree = new JTree(top);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		// The tree is not editable: the default model would replace an edited node's user object
		// with the typed String, and such a node would then reach the non-Node branch below.
		tree.setEditable(false);
		tree.addPropertyChangeListener(this);
		CustomTreeCellRenderer customRenderer = new CustomTreeCellRenderer();
		tree.setCellRenderer(customRenderer);
		add(tree);
	}

	private void addQueues(TreeNode t) throws RemoteException,
			SQLException {
		// Loads t_m_queue instances with null for both trailing lookup arguments and adds one
		// QUEUE leaf per instance, in the order the set returns them. A null set leaves the
		// section empty.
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
	 * The type comes from the class name: t_m_queue gives QUEUE, t_m_folder gives FOLDER, and any
	 * other class gives GENERIC. The Instance itself becomes args[0], which valueChanged casts
	 * back to Instance for the first two types.
	 */
	private void addInstanceLeaf(Instance i, TreeNode t) {
		NodeType nodetype = NodeType.GENERIC;
		nodetype = i.getClassname().equals("t_m_queue")?NodeType.QUEUE:nodetype;
		nodetype = i.getClassname().equals("t_m_folder")?NodeType.FOLDER:nodetype;
		// The label is the name value's toString, so an instance without a name throws a
		// NullPointerException here.
		TreeNode item = new TreeNode(new Node(i.getValue("name").toString(),
								nodetype, 
								i));
		t.add( item );
	}

	/**
	 * Looks up t_m_folder instances whose owner is the current user's id and adds them as FOLDER
	 * leaves. When none come back, it stores a new folder named Default at level 1 for that user,
	 * so a user without folders gets one.
	 */
	private void addFolders(TreeNode t) throws DataModelException,
			RemoteException, SQLException {
		InstanceSet is = null;
		// A server or SQL failure of the lookup is thrown; any other failure is only printed, is
		// stays null and the default folder is created below.
		try {
			is = desk.getBrowser().getInstanceSet("t_m_folder",
					"owner", "" + desk.getUserInstance().getId());
		} catch (Exception e) {
			if (e instanceof RemoteException) throw (RemoteException) e;
			if (e instanceof SQLException) throw (SQLException) e;
			// we probably don't have folders yet
			e.printStackTrace();
		}
		if (is != null) {
			for (int i = 0; i < is.getInstanceCount(); i++) {
				logger.debug("Adding folder:" + is.getInstance(i).getValue("name"));
				addInstanceLeaf(is.getInstance(i), t);
			}
		}
		// This test covers both an empty result and a lookup whose non-rethrown exception left is
		// null.
		if (is==null||is.getInstanceCount()==0) {
			Instance inst = desk.getBrowser().newInstance("t_m_folder");
			inst.setValue("name", "Default");
			inst.setValue("level", 1);
			inst.setValue("owner", desk.getUserInstance().getId());
			logger.debug("Creating folder:" + inst.getValue("name"));
			try {
				desk.getBrowser().create(inst);
				addInstanceLeaf(inst, t);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch(SQLException e){
				e.printStackTrace();
			} catch(DataException e){
				e.printStackTrace();
			}
			// The leaf is added only when create succeeded, so the tree never shows an instance that
			// was not stored.
		}
	}	

	/**
	 * Builds the fixed hierarchy under top. A documents section holds the owned section (folders,
	 * all owned records, owned categories, owned by date), then the queues, then the queries
	 * section (personal and shared stored queries, all categories, all by date). The order of the
	 * add calls is the display order, so owned-by-date, appended near the end, still shows last
	 * under the owned section.
	 */
	private void createNodes(TreeNode top) throws RemoteException, SQLException, DataModelException {
			TreeNode item = null;
			
			TreeNode sectionDocuments = new TreeNode(Messages.getString("DirectoryPanel.8"),browser.getIcon("t_m_folder"));
			top.add( sectionDocuments );
			
			TreeNode sectionDocumentsOwned = new TreeNode(Messages.getString("DirectoryPanel.9"),Configuration.getClassIcon("folder-v"));
			sectionDocuments.add( sectionDocumentsOwned );
					TreeNode sectionFolders = new TreeNode(Messages.getString("DirectoryPanel.10"),Configuration.getClassIcon("t_m_folder"));
					addFolders(sectionFolders);
					sectionDocumentsOwned.add( sectionFolders );
					// SHOW_OWNED and SHOW_ALL leaves carry a view name as args[0]. valueChanged
					// passes that name to getDataRecords and adds the current user as owner only
					// for SHOW_OWNED.
					item = new TreeNode(new Node(Messages.getString("DirectoryPanel.12"),NodeType.SHOW_OWNED, "v_wfo",Configuration.getClassIcon("all"))); 
					sectionDocumentsOwned.add( item );
					TreeNode sectionCategoriesOwned = new TreeNode(Messages.getString("DirectoryPanel.13"),Configuration.getClassIcon("category"));
					sectionDocumentsOwned.add( sectionCategoriesOwned );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.15"),NodeType.SHOW_OWNED, "v_wfo_case",browser.getIcon("t_case"))); 
						sectionCategoriesOwned.add( item );	
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.16"),NodeType.SHOW_OWNED, "v_wfo_order",browser.getIcon("t_order"))); 
						sectionCategoriesOwned.add( item );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.18"),NodeType.SHOW_OWNED, "v_wfo_quote",browser.getIcon("t_quote"))); 
						sectionCategoriesOwned.add( item );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.20"),NodeType.SHOW_OWNED, "v_wfo_opportunity",browser.getIcon("t_opportunity"))); 
						sectionCategoriesOwned.add( item );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.22"),NodeType.SHOW_OWNED, "v_wfo_solution",browser.getIcon("t_solution"))); 
						sectionCategoriesOwned.add( item );	
						item = new TreeNode(new Node(Messages.getString("MyProjects"),NodeType.SHOW_OWNED, "v_wfo_project",browser.getIcon("t_project"))); 
						sectionCategoriesOwned.add( item );
						item = new TreeNode(new Node(Messages.getString("MyTasks"),NodeType.SHOW_OWNED, "v_wfo_task",browser.getIcon("t_task"))); 
						sectionCategoriesOwned.add( item );
			
			// An alias, not a new node: queues and queries are added directly under the documents
			// section, next to the owned section.
			TreeNode sectionDocumentsAll = sectionDocuments;
				TreeNode sectionQueues = new TreeNode(Messages.getString("DirectoryPanel.25"),browser.getIcon("t_m_queue"));
				addQueues(sectionQueues);
				sectionDocumentsAll.add( sectionQueues );
				TreeNode sectionQueriesAll = new TreeNode(Messages.getString("DirectoryPanel.26"),browser.getIcon("oms_query"));
				sectionDocumentsAll.add(sectionQueriesAll);
				item = new TreeNode(Messages.getString("DirectoryPanel.14"),Configuration.getClassIcon("myqueries"));
				// Personal stored queries are matched on the user instance's id. The date queries
				// below instead compare owner with desk.getUser(), a value taken from a different
				// desk call.
				addUserDefinedQueries(item, ""+desk.getUserInstance().getId()); 
				sectionQueriesAll.add( item );
				
				item = new TreeNode(Messages.getString("DirectoryPanel.38"),Configuration.getClassIcon("publicsearch")); 
				// The shared list uses the same lookup with the fixed owner value "1".
				addUserDefinedQueries( item, "1" );
				sectionQueriesAll.add( item );
				
				
					TreeNode sectionCategoriesAll = new TreeNode(Messages.getString("DirectoryPanel.28"),Configuration.getClassIcon("category"));
					sectionQueriesAll.add( sectionCategoriesAll );
					
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.29"),NodeType.SHOW_ALL, "v_wfo_case",browser.getIcon("t_case"))); 
						sectionCategoriesAll.add( item );	
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.31"),NodeType.SHOW_ALL, "v_wfo_order",browser.getIcon("t_order"))); 
						sectionCategoriesAll.add( item );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.33"),NodeType.SHOW_ALL, "v_wfo_quote",browser.getIcon("t_quote"))); 
						sectionCategoriesAll.add( item );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.35"),NodeType.SHOW_ALL, "v_wfo_opportunity",browser.getIcon("t_opportunity"))); 
						sectionCategoriesAll.add( item );
						item = new TreeNode(new Node(Messages.getString("DirectoryPanel.37"),NodeType.SHOW_ALL, "v_wfo_solution",browser.getIcon("t_solution"))); 
						sectionCategoriesAll.add( item );
						item = new TreeNode(new Node(Messages.getString("AllProjects"),NodeType.SHOW_ALL, "v_wfo_project",browser.getIcon("t_project"))); 
						sectionCategoriesAll.add( item );
						item = new TreeNode(new Node(Messages.getString("AllTasks"),NodeType.SHOW_ALL, "v_wfo_task",browser.getIcon("t_task"))); 
						sectionCategoriesAll.add( item );
							
					TreeNode sectionAllByDate= new TreeNode(Messages.getString("DirectoryPanel.39"),Configuration.getClassIcon("date"));
					sectionQueriesAll.add( sectionAllByDate );
					
					// Added to the owned section, not to the queries section, even though it is
					// built here next to the all-by-date section.
					TreeNode sectionOwnedByDate= new TreeNode(Messages.getString("DirectoryPanel.40"),Configuration.getClassIcon("date"));
					sectionDocumentsOwned.add( sectionOwnedByDate );
						
						// The three day strings use the shared yyyy-MM-dd format and are computed
						// once, while the tree is built. They are stored inside the SelectQuery
						// objects, so selecting a node later reuses the days from build time.
						DateFormat df = DATE_FORMAT;
						Date tempDate;
						Calendar calendar = Calendar.getInstance();	
						calendar.setTime(new Date());
						tempDate= calendar.getTime();
						String today = df.format(tempDate);
						calendar.setTime(new Date());
						// Calendar.add rolls across month and year boundaries, so going seven days
						// back from the third day of a month lands in the previous month.
						calendar.add(Calendar.DATE, -7);
						tempDate= calendar.getTime();
						String last7 = df.format(tempDate);
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, -30);
						tempDate= calendar.getTime();
						String last30= df.format(tempDate);
						
						// Each range is built twice. The owned variant adds a second filter
						// comparing owner with the quoted user name, while the all variant keeps
						// only the creation_time filter. The day is wrapped in single quotes
						// inside the field value.
						SelectQuery sq1 = new SelectQuery();
						 sq1.setTarget(new Field[] {new Field("v_wfo", "*")});							
						
						 sq1.setFilters(new Filter[] {new Filter(new Field("v_wfo", "creation_time", "'"+today+"'"),3),
									  new Filter(new Field("v_wfo", "owner", "'"+desk.getUser()+"'"),1)});
 
						 item = new TreeNode(new Node(Messages.getString("DirectoryPanel.0"),NodeType.QUERY,sq1));    
						 sectionOwnedByDate.add( item );
						
						sq1 = new SelectQuery();
						sq1.setTarget(new Field[] {new Field("v_wfo", "*")});
						 sq1.setFilter(new Field("v_wfo","creation_time","'"+today+"'"),3);
						 
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.50"), 
									NodeType.QUERY,sq1));    
						 sectionAllByDate.add( item );
						
						SelectQuery sq2 = new SelectQuery();
						sq2.setTarget(new Field[] {new Field("v_wfo", "*")});
						 sq2.setFilters(new Filter[] {new Filter(new Field("v_wfo", "creation_time", "'"+last7+"'"),3),
									  new Filter(new Field("v_wfo", "owner", "'"+desk.getUser()+"'"),1)});
						 
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.56"),
									NodeType.QUERY,sq2));    
						 sectionOwnedByDate.add( item );
						
						sq2 = new SelectQuery();
						sq2.setTarget(new Field[] {new Field("v_wfo", "*")});
						 sq2.setFilter(new Field("v_wfo","creation_time","'"+last7+"'"),3);
						 
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.91"),
									NodeType.QUERY,sq2));    
						 sectionAllByDate.add( item );
						
						SelectQuery sq3 = new SelectQuery();
						sq3.setTarget(new Field[] {new Field("v_wfo", "*")});
						 sq3.setFilters(new Filter[] {new Filter(new Field("v_wfo", "creation_time", "'"+last30+"'"),3),
									  new Filter(new Field("v_wfo", "owner", "'"+desk.getUser()+"'"),1)});
						 
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.92"),
									NodeType.QUERY,sq3));    
						 sectionOwnedByDate.add( item );
						
						sq3 = new SelectQuery();
						sq3.setTarget(new Field[] {new Field("v_wfo", "*")});
						 sq3.setFilter(new Field("v_wfo","creation_time","'"+last30+"'"),3);
						 
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.93"),
									NodeType.QUERY,sq3));    
						 sectionAllByDate.add( item );
						 
						 // Same 30-day boundary as sq3 but with operator code 4 instead of 3; that
						 // code is the only difference between this pair and the sq3 pair.
						 SelectQuery sq4 = new SelectQuery();
						 sq4.setTarget(new Field[] {new Field("v_wfo", "*")});							
						 sq4.setFilters(new Filter[] {new Filter(new Field("v_wfo", "creation_time", "'"+last30+"'"),4),
									  								new Filter(new Field("v_wfo", "owner", "'"+desk.getUser()+"'"),1)});
  
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.76"),
									NodeType.QUERY,sq4));    
						 sectionOwnedByDate.add( item );
						 
						 sq4 = new SelectQuery();
						 sq4.setTarget(new Field[] {new Field("v_wfo", "*")});
						 sq4.setFilter(new Field("v_wfo","creation_time","'"+last30+"'"),4);
						 
						 item = new TreeNode( new Node( Messages.getString("DirectoryPanel.80"),
									NodeType.QUERY,sq4));    
						 sectionAllByDate.add( item );
		}

	/**
	 * Splits a slash-separated stored-query id into folder names and a leaf. For "Sales/Open/Big"
	 * it finds or creates folder Sales under parent, then Open under Sales, and adds a QUERY leaf
	 * Big whose args[0] is the instance's source value. An id ending in a slash stops there:
	 * "Sales/" adds nothing, while "A/B/" still attaches a new, empty folder A.
	 */
	private void addNodeRecurse(String id, Instance inst, TreeNode parent) {
		int pos = id.indexOf("/");
		if (pos==-1) {
			TreeNode item = new TreeNode( new Node(id,
					NodeType.QUERY,inst.getValue("source")));  
			parent.add( item );
			return;
		}
		if ((pos+1)>=id.length()) {
			// something horribly wrong with this id
			// so do nothing
			return;
		}
		String foldername = id.substring(0,pos);
		String restofid = id.substring(pos+1);
		Enumeration<?> children = parent.children();
		Enumeration<TreeNode> tree = (Enumeration<TreeNode>)children;
		while(tree.hasMoreElements()) {
			TreeNode folder = tree.nextElement();
			// Matches the first child whose label equals the folder name, whether that child is a
			// folder or a query leaf.
			if(folder.toString().equals(foldername)) {
				addNodeRecurse(restofid, inst, folder);
				return;
			}
		}
		// The new folder is filled by the recursive call before it is attached to parent.
		TreeNode folder = new TreeNode(foldername,browser.getIcon("t_m_folder"));
		addNodeRecurse(restofid, inst, folder);
		parent.add( folder ); 
	}

	/**
	 * Reads oms_query instances whose owner equals the given value, sorted by id ascending, and
	 * files each one under item through addNodeRecurse. Ids sharing a prefix therefore end up in
	 * one folder, and folders appear in the order of their first id.
	 */
	private void addUserDefinedQueries(TreeNode item, String owner) {
		QueryTree qt;
		try {
			qt = new QueryTree(browser);
			qt.addBranch(0,"oms_query");
			qt.addFilter(0,"owner",Operator.EQUAL,owner);
			qt.addSort(0,"id",Operator.ASC);
			qt.prepareStatements();
			InstanceSet is = qt.getInstanceSet(0);
			for (Instance inst : is.getInstances()) {
				// addNodeRecurse splits the id as text, so ids that are not Strings are skipped
				// with a warning. A null id fails the instanceof test and is skipped too.
				if (!(inst.getValue("id") instanceof String)) {
					logger.warn("Skipping stored query without a text id");
					continue;
				}
				String id = (String)inst.getValue("id");
				addNodeRecurse(id, inst, item);
			}
		} catch (Exception e) {
			logger.error("Loading stored queries failed for owner " + owner, e);
			e.printStackTrace();
		}
	}

	public DirectoryPanel() throws RemoteException, SQLException, DataModelException{
		init();
	}
		
	public static void main(String[] args) {
	}
	
	
	/**
	 * Selects the class's searchable properties for rows whose owner field holds the given value.
	 * The single filter sits in a one-group Filter[][].
	 */
	private InstanceSet getDataRecords(String classname, String owner) throws RemoteException, SQLException {
		ClassVO cvo = browser.getClass(classname);
		String propertynames[] = cvo.getSearchablePropertyNames();
		Field[] target = Field.getFields(classname, propertynames);
		Field fowner = new Field(classname,"owner",owner);
		Filter fltOwner = new Filter(fowner,1);
		Filter[][] farray = {{fltOwner}};
		SelectQuery q1 = new SelectQuery(target, farray);
		return browser.executeQuery(q1, false);
	}
	
	/**
	 * Same selection without any filter; used by SHOW_ALL.
	 */
	private InstanceSet getDataRecords(String classname) throws RemoteException, SQLException {
		ClassVO cvo = browser.getClass(classname);
		String propertynames[] = cvo.getSearchablePropertyNames();
		Field[] target = Field.getFields(classname, propertynames);
		SelectQuery q1 = new SelectQuery(target);
		return browser.executeQuery(q1, false);
	}	
	
	/**
	 * Runs on every selection change and from refresh. It shows the selected node's label in the
	 * status line and, for a Node, fetches an InstanceSet by type and gives it to the console.
	 * GENERIC headers match no case and leave the results unchanged. Any exception is printed,
	 * shown in the status line, and sends the console home.
	 */
	public void valueChanged(TreeSelectionEvent arg0){
		// Stored before any check so refresh can replay it. Calling refresh before the first
		// selection passes null and returns at the next line.
		lastEvent = arg0;
		Object s;
		if (arg0==null) return;
		s = arg0.getSource();
		TreePath tp = tree.getSelectionPath();
		if(tp==null||tp.getLastPathComponent()==null) {
			return;
		}
		// The node is taken from the tree's current selection, not from the event, so a replayed
		// event acts on whatever is selected now.
		s = tree.getSelectionPath().getLastPathComponent();
		CLGuiom.getDesk().setStatusMsg(Messages.getString("DirectoryPanel.83")+s);//$NON-NLS-1$
		try {
			if (s instanceof TreeNode) {
				TreeNode t = (TreeNode) s;
				if(t.getUserObject() instanceof Node){
					Node n = (Node)t.getUserObject();
					InstanceSet is = null;
					switch (n.type) {
						case SHOW_OWNED: {
							// args[0] is the view name set in createNodes. The owner value is
							// desk.getUser().
							String type = n.args[0].toString();
							is = getDataRecords(type,CLGuiom.getDesk().getUser());
							console.setResults(is);
							// The same two setColumnSize calls follow every setResults in this
							// switch.
							console.jPanelRight.setColumnSize(1, 1, 1, 1);
							console.jPanelRight.setColumnSize(2, 1, 1, 1);
							break;
						}
						case SHOW_ALL: {
							String type = n.args[0].toString();
							is = getDataRecords(type);
							console.setResults(is);
							console.jPanelRight.setColumnSize(1, 1, 1, 1);
							console.jPanelRight.setColumnSize(2, 1, 1, 1);
							break;
						}						
						case QUERY: {
							// Date-range leaves carry a SelectQuery. Stored-query leaves carry the
							// instance's source value, which is cast to String and run as text.
							if (n.args[0] instanceof SelectQuery) {
								SelectQuery sq = (SelectQuery) n.args[0];
								is = browser.executeQuery(sq, true);
							} else {
								is = browser.executeText((String) n.args[0]);
							}
							console.setResults(is);
							console.jPanelRight.setColumnSize(1, 1, 1, 1);
							console.jPanelRight.setColumnSize(2, 1, 1, 1);
							break;
						}
						case QUEUE:
						case FOLDER: {
							// have queue node and get cases for that
							Instance qinstance = (Instance)n.args[0]; 
							qinstance.getValue("name").toString();
							// Collects the relations from the configured workflow types to this
							// queue's or folder's class. The helper receives them together with
							// the instance.
							RelationVO[] rels = getWfoRels(qinstance);
							is = helper.getWorkflowObjects(qinstance,rels);
							if (is!=null&&is.getInstanceCount()==0) {
							}
							console.setResults(is);
							console.jPanelRight.setColumnSize(1, 1, 1, 1);
							console.jPanelRight.setColumnSize(2, 1, 1, 1);
							break;
						}
							
					}
				}
				else {	
					// We clicked on one of the non-Node nodes
					// (maybe a technical node)
					if(t.getUserObject().equals(Messages.getString("DirectoryPanel.85")))
					{
						System.out.println("Clicked on e-mail node");//$NON-NLS-1$
						// Each selection opens a new frame, but the panel placed inside it is the
						// single one cached by getMailPane.
						CLBasicInternalFrame emailFrame = new CLBasicInternalFrame();
						emailFrame.add(getMailPane());
						CLGuiom.getDesk().addFrame(emailFrame);	
					} else if(t.getUserObject().equals(Messages.getString("DirectoryPanel.82")))
					{
						System.out.println("Clicked on Internet node");//$NON-NLS-1$
						desk.send(1,"webbrowser","about:blank"); //$NON-NLS-1$
						// Moving the selection to the parent fires valueChanged again for that
						// node. It also leaves this node unselected, so choosing it again counts
						// as a change.
						tree.setSelectionPath(tp.getParentPath());
					} else
					{
						// We actually clicked the home node
						console.setHome();
					}
				}
			}
		} catch (Exception e ){
			e.printStackTrace();
			CLGuiom.getDesk().setStatusMsg(e.toString());
			// The console is sent home after any failure, so it does not stay on results from an
			// earlier selection.
			console.setHome();
		}
			
	}

	private JPanel getMailPane() {
		if(mailPane==null){
			mailPane = new Mail();
		}
		return mailPane;
	}

	/**
	 * Replays the stored event. Because valueChanged reads the tree's current selection, this
	 * reloads whatever is selected now.
	 */
	public void refresh(){
		valueChanged(lastEvent);
	}

	/**
	 * Gets a list of all the relations what will result in the current Instance being
	 * included in a query for a WFO
	 * 
	 * @param qinstance
	 * @return
	 * @throws RemoteException
	 * @throws SQLException
	 * @throws QueryTreeException
	 */
	private RelationVO[] getWfoRels(Instance qinstance) throws RemoteException, SQLException, QueryTreeException {
		// Splits the OLAPI WFOTypes configuration value on '|'; for example, "t_case|t_order"
		// gives a two-element array. countTokens sizes the array, so the loop fills it exactly.
		int i = 0;
		String sWfoTypes = desk.getBrowser().getConfigItemValue("OLAPI", "WFOTypes");
		StringTokenizer st = new StringTokenizer(sWfoTypes,"|");
		String[] wfoTypes = new String[st.countTokens()];
		while(st.hasMoreElements()){
			wfoTypes[i++] = st.nextToken();
		}
		// Root 0 selects the classes named in that list. Branch 1 follows their relations by
		// source class and keeps those whose destination is qinstance's class, so the ids read
		// from branch 1 are relation ids.
		QueryTree qt = new QueryTree();
		qt.setRoot(0,"oms_sch_class");
		qt.addFilter(0,"name",Operator.IN,wfoTypes);
		qt.addBranch(1,0,"oms_sch_class.id-->oms_sch_relation.src_class_id");
		qt.addFilter(1,"dest_class_id",Operator.EQUAL,desk.getBrowser().getClass(qinstance.getClassname()).getId());
		qt.prepareStatements();
		InstanceSet is = qt.getInstanceIds(1);
		Vector<RelationVO> v = new Vector<RelationVO>();
		for(i=0;i<is.getInstanceCount();i++){
			long relid = is.getInstance(i).getId();
			// Each id is resolved against the first data model only.
			RelationVO relvo = browser.getApp().getDataModelVOs()[0].getRelationVOById(relid);
			v.add(relvo);
		}
		RelationVO[] arels = new RelationVO[v.size()];
		v.toArray(arels);
		return(arels);
	}

	/**
	 * Resolves the node under the pointer, which need not be the selected one, and passes only
	 * nodes backed by a Node to clickNode. Press and release events also arrive here.
	 */
	public void mouseClicked(MouseEvent e) {
		Object so = e.getSource();
		if(so==tree) {
			TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
			if(tp!=null&&tp.getLastPathComponent()!=null&&
					tp.getLastPathComponent() instanceof TreeNode) {
				TreeNode tn = (TreeNode)tp.getLastPathComponent();
				Object uo = tn.getUserObject();
				if(uo instanceof Node) {
					Node node = (Node)uo;
					clickNode(e, tn, node);
				}
			}
		}
	}
	
	/**
	 * Acts only on a press of the third mouse button. QUERY, QUEUE and FOLDER nodes get two fixed
	 * menu items each.
	 */
	private void clickNode(MouseEvent e, TreeNode tn, Node node){
		JPopupMenu menu = new JPopupMenu();
		if(e.getButton()==MouseEvent.BUTTON3 && e.getID()==MouseEvent.MOUSE_PRESSED) {
			switch(node.type) {
				case QUERY : {
					JMenuItem jmi = new JMenuItem("query option 1");
					menu.add(jmi);
					jmi = new JMenuItem("query option 2");
					menu.add(jmi);
					break;
				}
				case QUEUE : {
					JMenuItem jmi = new JMenuItem("queue option 1");
					menu.add(jmi);
					jmi = new JMenuItem("queue option 2");
					menu.add(jmi);
					break;
				}
				case FOLDER : {
					JMenuItem jmi = new JMenuItem("folder option 1");
					menu.add(jmi);
					jmi = new JMenuItem("folder option 2");
					menu.add(jmi);
					break;
				}				
			}
			// The event point is in the tree's coordinates. The menu is shown relative to this
			// panel, so converting the point keeps it under the pointer.
			Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(),this);
			menu.show(this,pt.x, pt.y);
		}
	}

	/**
	 * Press, release and click all run the same handler; the popup is shown only for the press,
	 * so it appears once per right click.
	 */
	public void mousePressed(MouseEvent e) {
		mouseClicked(e);
	}

	public void mouseReleased(MouseEvent e) {
		mouseClicked(e);
	}

	public void mouseEntered(MouseEvent e) {// ignore
	}

	public void mouseExited(MouseEvent e) {// ignore
	}

	public void propertyChange(PropertyChangeEvent evt) {
		evt.getSource();
		evt.getOldValue();
		evt.getNewValue();
	}	


}
