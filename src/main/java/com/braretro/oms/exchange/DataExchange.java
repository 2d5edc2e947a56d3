/*
 * Exports database records into a gzip-compressed XML archive under the control of an XML spec,
 * and imports such an archive back into a database while remapping primary and foreign keys. The
 * outer class writes the connection settings into the package configuration and builds a server
 * browser and a client browser; the inner engine does the work, and main maps command-line verbs
 * to static helpers. For export, the parser turns the spec into transactions, tasks and subtasks,
 * and the engine runs each task's query and wraps each row as a DataExchangeInstance. Many-to-one
 * subtasks run before a row is written through IODelegate, and one-to-many and many-to-many
 * subtasks run after it. For import, beans are read in file order, matched or inserted, and each
 * source id is mapped to its destination id, which later beans need for their foreign keys and
 * links, so archive order matters.
 */
package com.braretro.oms.exchange;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.dbh.ResultsHandler;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DataInstanceSet;
import com.braretro.oms.olapi.beans.DirectedRelationVO;
import com.braretro.oms.olapi.beans.GlobalID;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceLinkVO;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.oms.olapi.internal.DBInstanceSet;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.syslog.LogManager;
import com.braretro.util.XMLBean;
import com.braretro.util.cipher.Base64;
import com.braretro.util.xml.ErrorStorer;
import com.braretro.util.xml.BraretroDomParser;
import com.braretro.util.xml.MyStAXParser;
import com.braretro.util.xml.ParseError;
import com.braretro.util.xml.XMLGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One instance owns one browser pair; the inner engine, parser and IODelegate read the outer
 * browser and logger fields, so init must finish before any of them is used.
 */
public final class DataExchange {
	
	/**
	 * processSpec passes this value to IODelegate as the compress flag and also forces the output
	 * name to end in ".gz", so while it is true every export is gzipped.
	 */
	public static final boolean COMPRESS=true;
	
	/**
	 * 
	 * Use XML Serialization or Java Serialization for the Exchange Format. 
	 * 
	 * True: each XMLBean is written as XML.
	 * False: each XMLBean is written as Base64 encoded Java serialized data. 
	 * 
	 */
	 
	public static boolean XML_SERIALIZATION=true;
	
	/**
	 * Expected name of the spec's document element; parse and buildSpec compare it with equals
	 * against the root node name and reject any other root.
	 */
	private final static Object ROOT_NODE = "HOLMES";

	/**
	 * Set in init; IODelegate and DataExchangeParser log through this outer logger, while the
	 * engine keeps a logger of its own.
	 */
	private Logger logger;
	
	private AppVO app;
	private PackageConfiguration config;
	/**
	 * Server-side browser shared by the engine (queries, inserts, updates) and by the parser and
	 * tasks, which read the first data model from it to resolve classes and relations.
	 */
	private SSBrowser browser;
	private CLBrowserImpl clbrowser;
	/**
	 * Created once in init and reused for every export and import on this instance, so engine
	 * state such as its key map carries over between calls.
	 */
	DataExchangeEngine eng;
	DataExchangeParser parser;


	/**
	 * 
	 * @param dbType (mysql, oracle, etc)
	 * @param host
	 * @param port
	 * @param db
	 * @param user
	 * @param pass
	 * @throws DataExchangeException
	 */
	public DataExchange(String dbType, String host, String port,String db,String user,String pass) throws DataExchangeException {
		// The six connection values are stored in the shared package configuration before load
		// reads data_access.properties, and init then builds browsers from that configuration.
		try{
			config=PackageManager.getInstance().getPackageConfiguration();
			config.setConfigProperty("dbType", dbType);
			config.setConfigProperty("dbDatabase", db);
			config.setConfigProperty("dbServer", host);
			config.setConfigProperty("dbPort", port);
			config.setConfigProperty("dbUser", user);
			config.setConfigProperty("dbPassword", pass);
			config.load(getClass(), "data_access.properties", false); // the rest (DbhFactory.ClassDbh<type>, ...); the arguments win
			// The flag becomes true whenever the property is present, whatever its value; the
			// field is static, so this setting is shared by every instance in the JVM.
			if (config.getConfigProperty("XMLSerialization")!=null) XML_SERIALIZATION=true;
			init();
		}catch(Exception e){
			// Only the message is copied into the new DataExchangeException and no cause is
			// attached, so the stack trace printed here is the only record of where construction
			// failed.
			e.printStackTrace();
			throw new DataExchangeException("Exception creating browser: "+e.getMessage());
		}
	}
	
	/**
	 * Order matters: the server browser must exist before it is handed to the client browser,
	 * initApp must run before getApp returns the application, and the engine is built on the same
	 * server browser.
	 */
	private void init() throws Exception{
		this.logger=LogManager.getLogger(getClass());
		this.browser= BrowserFactory.getSSBrowser(true);
		this.clbrowser = CLBrowserImpl.getCLBrowser();
		this.clbrowser.setServerBrowser(this.browser);
		this.clbrowser.initApp();
		
		this.app=clbrowser.getApp();

		this.eng=new DataExchangeEngine(this.browser);
		this.parser=new DataExchangeParser();
	}
	
	/**
	 * Skips all configuration and relies on whatever the package configuration already holds.
	 */
	public DataExchange() throws Exception{
		init();
	}
	
	/**
	 * Runs an in-memory spec; the output name gets ".gz" appended when it lacks that suffix.
	 */
	public final void export(DataExchangeSpec spec,File exportFile) throws DataExchangeException, FileNotFoundException, IOException, SQLException, TransformerConfigurationException, SAXException, XMLStreamException, QueryTreeException, ConnectionException, DataModelException{
		this.eng.processSpec(spec,exportFile);
	}
	
	/**
	 * Parses the spec file first, so spec syntax errors surface as DataExchangeException before
	 * any output file is created.
	 */
	public final void export(File specFile,File exportFile) throws DataExchangeException, FileNotFoundException, IOException, SQLException, TransformerConfigurationException, SAXException, XMLStreamException, QueryTreeException, ConnectionException, DataModelException{
		DataExchangeSpec spec=this.parser.parse(specFile);
		this.eng.processSpec(spec,exportFile);
	}

	/**
	 * The archive is read gzipped only when its name ends in ".gz", in any letter case.
	 */
	public final void imp(File archiveFile) throws DataExchangeException, FileNotFoundException, TransformerConfigurationException, IOException, SAXException, XMLStreamException{
		this.eng.imprt(archiveFile);
	}
	
	
	public final void exportSchema(){
		
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception{
		// Prints the usage text and exits with status 1 when no command is given.
		if (args==null || args.length==0){
			System.out.println("Use: DataExchange <command> <args>\n" +
					"  commands: export <spec file> <export file> <connection-args>\n" +
					"            import <export file> <connection-args>\n" +
					"            fixSequentials <connection-args>\n" +
					"            exportSchema <export file> <connection-args>\n" +
					"  connection-args: <dbtype> <host> <port> <db> <user> <pass>"); 
			System.exit(1);
		}
		String command = args[0];
		// Each verb is tested with its own if; an unknown command matches none of them and main
		// returns without any message.
		if (command.equals("export")) doExport(args);
		if (command.equals("import")) doImport(args);
		if (command.equals("fixSequentials")) doFixSequentials(args);
		if (command.equals("exportSchema")) doExportSchema(args);
		
	}
	public static void doExport(String[] args) throws Exception {
		File specFile = null;
		File exportFile = null;
		
		try{
		specFile=new File(args[1]);
		exportFile=new File(args[2]);
		// Connection arguments are args[3] through args[8]; copyOfRange pads with null when fewer
		// than nine arguments are given, and those nulls reach the configuration.
		DataExchange dex=getInstance(Arrays.copyOfRange(args, 3, 9));
		// A new parser is built through the instance rather than reusing dex.parser; the parser
		// holds no fields, so both behave the same.
		DataExchange.DataExchangeParser parser=dex.new DataExchangeParser();

		DataExchange.DataExchangeSpec spec=parser.parse(specFile);
		dex.export(spec, exportFile);
		}catch(Exception e){
			throw e;
		}
	}
	
	public static void doImport(String[] args) throws Exception {
		File archiveFile = null;
		try{
			archiveFile=new File(args[1]);
			// For import the connection arguments are args[2] through args[7], after the archive
			// path.
			DataExchange dex=getInstance(Arrays.copyOfRange(args, 2, 8));
			dex.imp(archiveFile);
		}catch(Exception e){
			System.out.println("Use: import < archive file>");
			throw e;
		}
	}
	
	/**
	 * Expects at least six entries in the order dbtype, host, port, db, user, pass, matching the
	 * usage text.
	 */
	private static DataExchange getInstance(String[] args) throws Exception {
		String[] connargs = args;
		return new DataExchange(connargs[0],connargs[1],connargs[2],connargs[3],connargs[4],connargs[5]);
	}
	public static void doFixSequentials(String[] args) throws Exception {
		// Connection arguments follow the command directly, args[1] through args[6]; the work
		// itself is done by the browser's fixSequentials.
		DataExchange dex = getInstance(Arrays.copyOfRange(args, 1, 7));
		dex.browser.fixSequentials();
	}

	public static void doExportSchema(String[] args) throws Exception {
		// Writes the first data model of the connected application as CSV to args[1]; the
		// connection arguments are args[2] through args[7].
		DataExchange dex = getInstance(Arrays.copyOfRange(args, 2, 8));
		File exportFile = new File(args[1]);
		// OutputStreamWriter without a charset uses the platform default encoding for the CSV.
		Writer w = new OutputStreamWriter(new FileOutputStream(exportFile));
		dex.browser.getAppVO().getDataModelVOs()[0].export2csv(w);
		w.close();
		
		System.out.println("Finished.");
		
	}

	/**
	 * Wraps one archive file in a single mode: in write mode it emits XMLBean elements inside a
	 * DataExchange root through a SAX-style generator, and in read mode it pulls them back with a
	 * StAX reader. Only the fields of the chosen mode are set; the others stay null.
	 */
	public class IODelegate{
		public static final int READ_MODE=1;
		public static final int WRITE_MODE=2;
		
		InputStream in;
		PrintWriter writer;
		
		
		XMLGenerator xmlwriter; 
		MyStAXParser parserfactory;
		XMLStreamReader parser;
		int mode;
		private boolean compress;
		
		public IODelegate(int mode,boolean compress,File f) throws FileNotFoundException, IOException, TransformerConfigurationException, SAXException, XMLStreamException{
			this.mode=mode;

			// The DataExchange root element is opened here and closed only in close(), so close
			// must be called or the file lacks its end tag and, when gzipped, the gzip trailer.
			if (mode==WRITE_MODE){
				if (compress)
					this.writer=new PrintWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(f)),"UTF-8"));
				else
					this.writer=new PrintWriter(new OutputStreamWriter(new FileOutputStream(f),"UTF-8"));
				xmlwriter=new XMLGenerator(writer);
				xmlwriter.start();
				xmlwriter.getHd().startElement("", "", "DataExchange", new AttributesImpl());
			}
			// The StAX reader starts at the document start; read and readObject advance it
			// themselves one bean at a time.
			if (mode==READ_MODE){
				if (compress)
					this.in=new GZIPInputStream(new FileInputStream(f));
				else
					this.in=new  FileInputStream(f);
				this.parserfactory = new MyStAXParser();
				XMLInputFactory fact = parserfactory.getFactory();
				
				parser = fact.createXMLStreamReader(in);
			}
			
		}
		/**
		 * The bean serializes itself to XML, the bytes are decoded as UTF-8 and wrapped in CDATA
		 * inside an XMLBean element, so the bean's own markup stays text and is not parsed as part
		 * of the archive; read reverses this with getElementText.
		 */
		void write(XMLBean bean) throws IOException, SAXException{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			bean.xmlSerialize(baos);
			
			char buffer[] =baos.toString("UTF-8").toCharArray();
			xmlwriter.getHd().startElement("", "", "XMLBean", new AttributesImpl());
			xmlwriter.getHd().startCDATA();
			xmlwriter.getHd().characters(buffer, 0, buffer.length);
			xmlwriter.getHd().endCDATA();
			xmlwriter.getHd().endElement("", "", "XMLBean");
		}

		/**
		 * Java-serializes the bean and stores it as Base64 text in the same XMLBean/CDATA wrapper;
		 * readObject reverses this, so the reading side must use the same format as the writing
		 * side.
		 */
		void writeObject(XMLBean bean) throws IOException, SAXException{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			
			oos.writeObject(bean);
			oos.flush();
			oos.close();
			String s = Base64.encodeBytes(baos.toByteArray());
			
			xmlwriter.getHd().startElement("", "", "XMLBean", new AttributesImpl());
			xmlwriter.getHd().startCDATA();
			xmlwriter.getHd().characters(s.toCharArray(), 0, s.length());
			xmlwriter.getHd().endCDATA();
			xmlwriter.getHd().endElement("", "", "XMLBean");
		}
		
		/**
		 * Advances event by event until the start of an XMLBean element, takes its text
		 * (getElementText leaves the reader on the end tag) and parses it; if the document end is
		 * reached first it returns null, which imprt takes as the end of the archive.
		 */
		public XMLBean read() throws XMLStreamException{
			XMLBean bean = null;
			
			try{
				do{
					if (parser.isStartElement()){
						String name=parser.getName().toString();
						if ("XMLBean".equals(name)){
							XMLBean readbean = null;
							String xml =  parser.getElementText();
							// Parsing is done by the static readObject of the beans-package
							// XMLBean, not by the imported util XMLBean.
							readbean=com.braretro.oms.olapi.beans.XMLBean.readObject(xml);
							bean=readbean;
							logger.debug("Read:"+bean);
							return bean;
						}
					}
					
					
					// Only events that are not the start of an XMLBean are skipped here; the
					// matching start element returns before this call.
					parser.next();
				}while(parser.getEventType()!=XMLStreamReader.END_DOCUMENT);
				return bean;

				
			}catch(XMLStreamException e){
				e.printStackTrace();
				throw e;
			}finally{
				// Steps past the end tag so the next call starts after this bean; any error from
				// that step, such as stepping at the document end, is swallowed.
				try { parser.next(); } catch(Throwable tt2){}
			}
		}

		/**
		 * Same scan as read, but Base64-decodes the element text and deserializes it with Java
		 * serialization; break leaves the loop with the bean, and null is returned if no XMLBean
		 * element remains.
		 */
		public XMLBean readObject()throws XMLStreamException, IOException, ClassNotFoundException{
			XMLBean bean = null;
			try{

				do{
					if (parser.isStartElement()){
						String name=parser.getName().toString();
						if ("XMLBean".equals(name)){
							logger.debug("Found Element:"+parser.getName());
							String base64encodedObj =  parser.getElementText();
							logger.debug("XML Node Read.");
							byte[] bObj = Base64.decode(base64encodedObj);
							ByteArrayInputStream bais =new ByteArrayInputStream(bObj);
							ObjectInputStream ois = new ObjectInputStream(bais);
							bean = (XMLBean) ois.readObject();
							logger.debug("Bean Read.");
							break;
						}
					}
					parser.next();
				}while(parser.getEventType()!=XMLStreamReader.END_DOCUMENT);
			}catch(XMLStreamException e){
				e.printStackTrace();
				throw e;
			}catch(IOException e){
				e.printStackTrace();
				throw e;				
			}catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw e;				
			}finally{
				// Unlike read, this advances only when hasNext is true instead of catching the
				// error.
				if (parser.hasNext()) parser.next();
			}
			return bean;
		}

		/**
		 * Write mode only: the writer field is set only in that mode.
		 */
		public void flush() throws IOException{
			writer.flush();
		}
		
		/**
		 * Closes the root element only when writing; the nested finally blocks close the input
		 * stream and then the writer even if ending the document throws.
		 */
		public void close() throws IOException, SAXException{
			try{
				if (xmlwriter!=null){
					xmlwriter.getHd().endElement("", "", "DataExchange");
					xmlwriter.end();
				}
			}finally{
				try{
					if (in!=null) in.close();
				}
				finally{
					if (writer!=null) writer.close();
				}
			}
		}
		
	}
	
	/**
	 * Runs exports and imports for the outer instance. Export walks tasks recursively and writes
	 * beans through io; import reads beans and inserts or updates them. beanmap and pkmap live as
	 * long as the engine and are never cleared, while the counters are reset at the start of each
	 * run.
	 */
	private class DataExchangeEngine{
		SSBrowser browser;
		DataExchange.IODelegate io;
		/**
		 * Export-side record of beans already written in full, keyed by global id string;
		 * writeBean uses it to choose between a full write, a reference write and a skip.
		 */
		HashMap<String,DataExchangeInstance> beanmap; //<glid,DataExchangeInstance>
		/**
		 * Import-side map from source global id to destination global id; values are split at the
		 * last underscore into class name and numeric id, so a value "Order_42" yields class
		 * "Order" and id 42.
		 */
		HashMap<String,String> pkmap;// <oldglid,newglid>
		private Logger logger=LogManager.getLogger(getClass());
		private int exportedObjects;
		private int exportedRefs;
		private int importedObjects;
		private int newObjects;
		private int updatedObjects;
		private int relatedObjects;
		private CLBrowserImpl clbrowser;
		
		
		/**
		 * Takes the client browser singleton and points it at the same server browser as init
		 * does; updateBeanFK and QuerySave use it.
		 */
		public DataExchangeEngine(SSBrowser browser) throws Exception{
			this.browser=browser;
			clbrowser = CLBrowserImpl.getCLBrowser();
			clbrowser.setServerBrowser(browser);
			beanmap=new HashMap<String,DataExchangeInstance>();
			this.pkmap = new HashMap<String,String>();
		}
		
		
		/**
		 * Reads beans until io.read returns null. For each one it builds filters from its key
		 * fields and key relations, looks for one matching destination row, remaps its foreign
		 * keys, then updates the match or inserts a new row with a fresh id, and records the
		 * old-to-new id in pkmap. Finally it writes many-to-many rows.
		 */
		public void imprt(File in) throws FileNotFoundException, TransformerConfigurationException, IOException, SAXException, XMLStreamException{
			importedObjects=0;
			newObjects=0;
			updatedObjects=0;
			relatedObjects=0;
			Date stdate=new Date();
			logger.info("Start Time:"+stdate);
			boolean bCompress=false;
			// Decompression follows the file extension, not the file content.
			if (in.getName().toLowerCase().endsWith(".gz")) bCompress=true;
			io=new DataExchange.IODelegate(DataExchange.IODelegate.READ_MODE,bCompress,in);
			while(true){
				try{
					DataExchangeInstance bean=null;
					// MySQL session setting that turns off foreign key checks, so rows can be
					// written before the rows they point to.
					this.browser.executeTextNoReturn("set foreign_key_checks=0");
					// The format comes from the static flag, not from the file, so it has to match
					// the setting used when the archive was written.
					if (DataExchange.XML_SERIALIZATION)
						bean=(DataExchangeInstance) io.read();
					else 
						bean=(DataExchangeInstance) io.readObject();
					
					if (bean==null) break;
					
					// Restores the compact bean using the destination database's class metadata
					// before its values are read.
					ClassVO cvo=browser.getClassVO(bean.getClassname());
					bean.uncompress(cvo);
					
					if (!bean.isRef()) logger.debug("Bean found:"+bean.toString());
					else logger.debug("Ref. found:"+bean.toString());
					SelectQuery sq = new SelectQuery();
					Field target[]={new Field(bean.getClassname(),"*")};
					sq.setTarget(target);
					// One filter per key field plus one per key relation; with 2 key fields and 1
					// key relation this gives 3 slots, and after the key loop i is 2, so the
					// relation filter lands in slot i+j = 2.
					int numfilters=(bean.getKeyFieldCount())+((bean.getKeyRel()!=null) ? bean.getKeyRel().length:0);
					String oldglid = bean.getGlid().toString();
					
					int numrows=0;
					Instance matchingRecord = null;
					if (numfilters>0){  // if filters are defined, attempt to fetch an existing record to update. Otherwise it's an insert
						Filter filters[] = new Filter[numfilters]; 
						int i;
						for (i=0;i<bean.getKeyFieldCount();i++){
							Object o=bean.getValue(bean.getKeyField(i));
							filters[i]=new Filter(new Field(bean.getClassname(),bean.getKeyField(i),bean.getValue(bean.getKeyField(i))),1);
							logger.debug(" Filter: "+filters[i]);
						}
						// A key relation matches on the bean's foreign key column, but that column
						// holds the source id, so it is first translated through pkmap into the
						// destination id.
						if (bean.getKeyRel()!=null){
							for (int j=0;j<bean.getKeyRel().length;j++){
								String relname=bean.getKeyRel()[j];
								RelationVO relvo=browser.getAppVO().getDataModelVOs()[0].getRelationVO(relname);
								logger.debug(" Filter Relation: "+relvo);
								
								GlobalID glid=new GlobalID();
								glid.setClassname(relvo.getDestClassName());
								// The source field of the relation holds the source id of the
								// related record; paired with the relation's destination class it
								// forms the global id looked up in pkmap.
								glid.setId(Long.parseLong(bean.getValue(relvo.getSrcField()).toString()));
								logger.debug(" Related object:"+glid);
								
								String sNewId=pkmap.get(glid.toString());
								if (sNewId==null) logger.error("Linked record "+glid+" not found in Destination DB");
								else{
									glid.setId(Long.parseLong(sNewId.substring(sNewId.lastIndexOf("_")+1)));
									filters[i+j]=new Filter(new Field(bean.getClassname(),relvo.getSrcField(),glid.getId()),1);
								}
							}
						}
						
						// A relation whose related record was never mapped leaves its slot null;
						// this only logs it and the query still runs.
						for (int k=0;k<filters.length;k++)
							if (filters[k]==null) logger.error("Bad filter!");
						
						sq.setFilters(filters);
						InstanceSet dbis =(InstanceSet) browser.executeQuery(sq, false, new ResultsHandler(){
							@Override
							public Object process(ResultSet rset) throws SQLException {
								DBInstanceSet dbis = new DBInstanceSet(rset);
								return new DataInstanceSet(dbis, true); // copied: the ResultSet is closed on return
							}	
						});
						// Exactly one match means update; more than one raises
						// DataImportException, which the outer catch prints before moving on to
						// the next bean; zero means insert.
						numrows=dbis.getInstanceCount();
						if (numrows==1) matchingRecord=dbis.getInstance(0);
						else{
							if (numrows>1) {
								StringBuilder sb=new StringBuilder();
								for(String s:bean.getKeyField()) sb.append(s+",");
								throw new DataImportException(numrows+" record/s retrieved instead of 1:\n" +
										" cannot identify target record to update keys="+sb.toString()+" bean="+bean+"\n"+sq);
							}
							numrows=0;
						}
					} else numrows=0;
					
					if (bean.isRef()){
						// if it's a ref, we simply fetch the current record, and make it our bean.
						if (matchingRecord==null) throw new DataImportException("Ref bean not found in dest. db for :"+bean);
						// The destination row's values replace the bean's, so only the foreign key
						// remapping and the id mapping below change anything for a reference.
						bean.setValues(matchingRecord.getValues());
						logger.debug("Copying db record values "+matchingRecord.getClassname()+"."+matchingRecord.getId()+" to bean values "+bean.getGlid());
					}
					
					// update FKs first
					updateBeanFK(bean);
					
					
					
					// once FKs updated, we can insert/update
					if (matchingRecord==null){
						// A new id is taken from the browser before create, and the old-to-new
						// pair is recorded so later beans can resolve links to this record.
						long pk=browser.getPrimaryKeys("TABLE",bean.getClassname(), 1);
						bean.setId(pk);
						logger.debug("Inserting bean:"+bean);
						browser.create(bean);
						logger.debug("Inserted bean:"+bean.getGlid().toString());
						importedObjects++;
						newObjects++;
						logger.debug(" --Adding to Map:"+oldglid.toString()+" <-> "+ bean.getGlid().toString());
						pkmap.put(oldglid.toString(), bean.getGlid().toString());
						
					}else{
						// Position 0 holds the identifying column, as the export subtask query
						// also filters on getName(0)/getValue(0); copying the match's value makes
						// the update hit that row.
						bean.setValue(0, matchingRecord.getValue(0));
						logger.debug("Updating bean:"+bean);
						int numrowsupdated=browser.update(bean);
						// The id pair is recorded only when exactly one row was updated; otherwise
						// later links to this source id find no mapping.
						if (numrowsupdated==1){
							importedObjects++;
							updatedObjects++;
							logger.debug("Updated bean:"+bean.getGlid().toString());
							logger.debug(" --Adding to Map:"+oldglid.toString()+" <-> "+ bean.getGlid().toString());
							pkmap.put(oldglid.toString(), bean.getGlid().toString());
						}
					}	
					// now update the m2m rels.
					updateM2MRels(bean);
					
				}catch(XMLStreamException e){
					// Stream errors end the whole import; any other exception is printed below and
					// the loop goes on to the next bean, so one bad record does not stop the run.
					throw e;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			logger.info("Imported Objects:"+importedObjects+" (New: "+newObjects+", Updated:"+updatedObjects+")");
			Date enddate=new Date();
			// Milliseconds turned into seconds as a float; for example 1500 ms is logged as 1.5 s.
			float f=(enddate.getTime()-stdate.getTime());
			f = f/1000;
			logger.info("Elapsed Time: "+f+" s.");
			logger.info("End Time:"+enddate);
		}



		/**
		 * 
		 * Updates Many-To-Many relations (need to explode the relation table records)
		 * 
		 * @param bean
		 * @throws SQLException
		 * @throws ConnectionException
		 * @throws DataModelException
		 * @throws QuerySaveException
		 */
		private void updateM2MRels(DataExchangeInstance bean) throws SQLException, ConnectionException, DataModelException, QuerySaveException {
			// For each link whose relation exists in the destination and is many-to-many, builds a
			// QuerySave with this bean at index 0 and each linked record, its id remapped through
			// pkmap, at indexes 1 to n, then relates all of 1 to n to 0 and saves. Every linked id
			// is expected to be in pkmap already, which holds when the linked records come earlier
			// in the archive.
			java.util.Iterator<InstanceLinkVO> it;
			it = bean.getLinkedObjs().iterator();
			if (it!=null)
				while (it.hasNext()){
					InstanceLinkVO ilvo = it.next();
					DirectedRelationVO drelvo=ilvo.getRelvo();
					String relname=ilvo.getRelvo().getThrough();
					RelationVO relvo=browser.getAppVO().getDataModelVOs()[0].getRelationVO(relname);

					if (relvo!=null && relvo.getRelType()==RelationVO.RELTYPE_M2M){ // relation may be missing in the destination DB
						Iterator<GlobalID> glidit = ilvo.getLinkedIdsVector().iterator();
						QuerySave qs = new QuerySave(clbrowser);
						int i=0;
						qs.addInstanceRO(i++, bean);
						while(glidit.hasNext()){
							GlobalID glid = glidit.next();
							String sNewId=pkmap.get(glid.toString());
							glid.setClassname(sNewId.substring(0,sNewId.lastIndexOf("_")));
							glid.setId(Long.parseLong(sNewId.substring(sNewId.lastIndexOf("_")+1)));
							
							
							DataInstance di = new DataInstance();
							di.setClassname(glid.getClassname());
							di.setId(glid.getId());
							qs.addInstanceRO(i++, di);
						}
						// i counts the bean plus the linked records, so with 3 linked ids i is 4
						// and id2 becomes {1,2,3}, leaving out the bean's own slot 0.
						int[] id2=new int[i-1];
						for (int j=0;j<i-1;j++) id2[j]=j+1;

						// The only effect of this method: relateInstancesOMS, then
						// prepareStatements, then save, in that order.
						qs.relateInstancesOMS(id2, new int[]{0}, relname,null,null,true);
						qs.prepareStatements();
						qs.save();
					}
				}
		}
		
		/**
		 * Rewrites the bean's foreign key columns from source ids to destination ids before it is
		 * stored. Forward links set the relation's source field for many-to-one relations; reverse
		 * links set its destination field for one-to-many relations; other relation types are left
		 * to updateM2MRels. Only the first linked id is used, and class mismatches raise
		 * DataExchangeException.
		 */
		private void updateBeanFK(DataExchangeInstance bean) throws DataExchangeException, SQLException, ConnectionException, DataModelException {
			java.util.Iterator<InstanceLinkVO> it;
			// set the bean's foreign keys to the new ids of its linked objects
			it = bean.getLinkedObjs().iterator();
			if (it!=null)
				while (it.hasNext()){
					InstanceLinkVO ilvo = it.next();
					DirectedRelationVO drelvo=ilvo.getRelvo();
					String relname=ilvo.getRelvo().getThrough();
					RelationVO relvo=clbrowser.getRelation(relname);
					
					if (relvo==null){ // relation may be missing in the destination DB
						logger.error("Relation does not exist in destination DB :"+relname);
						continue;
					}
						
					Iterator<GlobalID> glidit = ilvo.getLinkedIdsVector().iterator();
					
					// Forward links are added by export when a many-to-one subtask links the
					// parent to the child, so the bean is the relation's source and holds the
					// foreign key column.
					if (drelvo.isForward()){  // Many to one

						if (!relvo.getSrcClassName().equals(bean.getClassname())) throw new DataExchangeException("Importing bean "+bean+"; Bean class does not match expected class ("+relvo.getDestClassName()+")");
						if (relvo.getRelType()==RelationVO.RELTYPE_M2O){ // only the first related ID is used
							if(glidit.hasNext()){
								GlobalID glid = glidit.next();
								String sNewId=pkmap.get(glid.toString());
								// A linked record with no mapping is skipped without a message,
								// and the bean keeps its source id in that column.
								if (sNewId==null) continue;
								glid.setClassname(sNewId.substring(0,sNewId.lastIndexOf("_")));
								if (!relvo.getDestClassName().equals(glid.getClassname())) throw new DataExchangeException("Importing bean "+bean+"; related object ("+glid+") does not match expected class ("+relvo.getSrcClassName()+")");
								
								glid.setId(Long.parseLong(sNewId.substring(sNewId.lastIndexOf("_")+1)));
								
								logger.debug("Setting bean FK "+bean.getGlid()+" "+relvo.getSrcField()+" = "+glid.getId());
								try{
									bean.setValue(relvo.getSrcField(), glid.getId());
								}catch(Exception e){e.printStackTrace();}
							}else logger.warn("Found InstanceLinkVO without linked IDs");
						}
					}else{             // One to Many (either vertical or M2M)
						// Reverse links are added by export when a child is linked back to its
						// parent, so here the bean is the relation's destination and holds the
						// destination field.
						if (!relvo.getDestClassName().equals(bean.getClassname()))throw new DataExchangeException("Importing bean "+bean+"; Bean class does not match expected class ("+relvo.getDestClassName()+")");
						
						if (relvo.getRelType()==RelationVO.RELTYPE_O2M){
							if(glidit.hasNext()){
								GlobalID glid = glidit.next();
								String sNewId=pkmap.get(glid.toString());
								// Unlike the forward branch, a missing mapping here is logged as a
								// warning before the link is skipped.
								if (sNewId==null){
									logger.warn("Found InstanceLinkdVO but linked ID not in map");
									continue;
								}
									
								glid.setClassname(sNewId.substring(0,sNewId.lastIndexOf("_")));
								if (!relvo.getSrcClassName().equals(glid.getClassname())) throw new DataExchangeException("Importing bean "+bean+"; related object ("+glid+") does not match expected class ("+relvo.getSrcClassName()+")");
								
								glid.setId(Long.parseLong(sNewId.substring(sNewId.lastIndexOf("_")+1)));
								logger.debug("Setting bean FK "+bean.getGlid()+" "+relvo.getDestField()+" = "+glid.getId());
								
								try{
									bean.setValue(relvo.getDestField(), glid.getId());
								}catch(Exception e){e.printStackTrace();}

							}else logger.warn("Found InstanceLinkVO without linked IDs");
						}
					}
				}
		}
		
		
		
		/**
		 * The output name always gets ".gz" when it lacks it, because COMPRESS gzips the stream.
		 * Transactions and their tasks run in spec order, so the archive lists beans in that
		 * order. io is closed only after every task has run, and closing writes the root end tag.
		 */
		public void processSpec(DataExchangeSpec spec,File out) throws FileNotFoundException, IOException, TransformerConfigurationException, SAXException, XMLStreamException, QueryTreeException, SQLException, ConnectionException, DataModelException{
			Date stdate=new Date();
			logger.info("Start Time:"+stdate);
			boolean bCompress=DataExchange.COMPRESS;
			if (!out.getName().toLowerCase().endsWith(".gz")) {
				out = new File(out.getAbsolutePath()+".gz");
			}
			io=new IODelegate(IODelegate.WRITE_MODE,bCompress,out);
			exportedObjects=0;
			exportedRefs=0;
			Vector<DataExchangeTransaction> vtx = spec.getTransactions();
			for (int i=0;i<vtx.size();i++){
				DataExchangeTransaction tranx=vtx.elementAt(i);
				Vector<DataExchangeTask> vtask=tranx.getTasks();
				for (int j=0;j<vtask.size();j++){
					this.processTask(vtask.elementAt(j));
				}
			}
			logger.info("Exported Objects:"+exportedObjects+", Refs:"+exportedRefs);
			
			Date enddate=new Date();
			float f=(enddate.getTime()-stdate.getTime());
			f = f/1000;
			logger.info("Elapsed Time: "+f+" s.");
			logger.info("End Time:"+enddate);
			
			// Closing ends the DataExchange element and flushes the gzip trailer; without it the
			// archive cannot be read back.
			io.close();
		}

		/**
		 * Each of the three subtask methods runs its subtask only when the relation has the
		 * matching type, so processTask can pass every subtask to each of them and a subtask runs
		 * only in the phase for its type.
		 */
		private void processM2OSubtask(DataExchangeSubtask task, DataExchangeInstance root) throws IOException, SQLException, SAXException, QueryTreeException, ConnectionException, DataModelException {
			RelationVO relvo=browser.getAppVO().getDataModelVOs()[0].getRelationVO(task.getThrough());
			if (relvo.getRelType()==RelationVO.RELTYPE_M2O){
				logger.debug("M2O Subtask: "+root+" -> "+relvo+ " ("+task+")");
				processTask(task,root);
			}
		}

		private void processO2MSubtask(DataExchangeSubtask task, DataExchangeInstance root) throws IOException, SQLException, SAXException, QueryTreeException, ConnectionException, DataModelException {
			RelationVO relvo=browser.getAppVO().getDataModelVOs()[0].getRelationVO(task.getThrough());
			if (relvo.getRelType()==RelationVO.RELTYPE_O2M){
				logger.debug("O2M Subtask: "+root+" -> "+relvo+ " ("+task+")");
				processTask(task,root);
			}
		}
		private void processM2MSubtask(DataExchangeSubtask task, DataExchangeInstance root) throws IOException, SQLException, SAXException, QueryTreeException, ConnectionException, DataModelException {
			RelationVO relvo=browser.getAppVO().getDataModelVOs()[0].getRelationVO(task.getThrough());
			if (relvo.getRelType()==RelationVO.RELTYPE_M2M){
				logger.debug("M2M Subtask: "+root+" -> "+relvo+ " ("+task+")");
				processTask(task,root);
			}
		}

		/**
		 * Compresses the bean, writes it, then uncompresses it again with its class metadata,
		 * because the same object stays in use for later links. The first full sighting is written
		 * and cached; a cached bean or a reference is written again only when it has links, since
		 * import needs those to set keys and relation rows, and otherwise it is skipped entirely.
		 */
		private void writeBean(DataExchangeInstance bean) throws IOException, SAXException, SQLException {
			if (bean!=null){
				ClassVO clsvo=browser.getClassVO(bean.getClassname());

				// The cache is checked before compress so the key comes from the bean as read from
				// the database.
				XMLBean cachedBean=(XMLBean) beanmap.get(bean.getGlobalId().toString());
				bean.compress();
				if (cachedBean==null && !bean.isRef()){ // Not Cached = Map entry is null and not a ref
					beanmap.put(bean.getGlobalId().toString(), bean);
					logger.debug("Exporting Object "+bean.getGlobalId());
					
					if (DataExchange.XML_SERIALIZATION) io.write(bean);
					else io.writeObject(bean);
					
					exportedObjects++;
				}else{  // Cached or isRef
					// A repeated or reference bean can still carry links added by many-to-one
					// subtasks, and import only sees those links if this copy is written too.
					if (bean.getInstanceLinks()!=null && bean.getInstanceLinks().size()>0){ // if the new bean has relations they must be written!
						logger.debug("Exporting Reference " +bean.getGlobalId());
						if (DataExchange.XML_SERIALIZATION) io.write(bean);
						else io.writeObject(bean);
						exportedRefs++;
					}else{
						logger.debug("Skipping "+ bean +" (Already written and has no references)");
					}
				}
				
				bean.uncompress(clsvo);
			}
		}
		
		/**
		 * Builds a QueryTree for the task: a top-level task queries its focus class with sort keys
		 * and filters, and a subtask queries records joined to its root through the task's
		 * relation. Each row becomes a bean that gets keys, key relations, a reference flag and a
		 * link to or from the root, and its subtasks then run in two phases around writeBean.
		 */
		private void processTask(DataExchangeTask task,DataExchangeInstance root) throws IOException, SQLException, SAXException, QueryTreeException, ConnectionException, DataModelException{
			logger.debug((root==null ? "Task: " +task : "Subtask: "+root+" -> "+task.getThrough()+" (Task "+task+")")); 

			QueryTree qt=new QueryTree();
			
			InstanceSet is;
			
			if(root==null){ // main task
				qt.addBranch(0, task.getFocus());
				if (task.isOrdered()) for (int i=0;i<task.getKeys().length;i++) qt.addSort(0, task.getKeys()[i], Operator.ASC);
				if(task.hasFilters()){
					for(int i=0; i<task.getFilterCount(); i++){
						// For operator code 7 the filter value is split on commas into an array
						// and applied with Operator.IN; for example "a,b,c" becomes three values.
						if(task.getOperator(i) ==7){
							String[] values = ((String)task.getFilterValue(i)).split(",");
							qt.addFilter(0, task.getFilterProperty(i), Operator.IN, values);
						}
						else
							qt.addFilter(0, task.getFilterProperty(i), task.getOperator(i), task.getFilterValue(i));
					}
				}
				qt.prepareStatements();
				is = qt.getInstanceSet(0);
			}else{ // subtask: the related records are fetched through a branch joined to the root
				// Branch 0 is narrowed to the root record by its first field and value, and branch
				// 1 follows the relation from it; the rows come from branch 1.
				qt.addBranch(0, root.getClassname());
				qt.addFilter(0, root.getName(0), Operator.EQUAL, root.getValue(0));
				qt.addBranch(1, 0, task.getThrough());
				if (task.isOrdered()) for (int i=0;i<task.getKeys().length;i++) qt.addSort(1, task.getKeys()[i], Operator.ASC);
				qt.prepareStatements();
				is=qt.getInstanceSet(1);
			}

			logger.debug("Found " +is.getInstanceCount()+" records.Processing records...");
			
			for (int i=0;i<is.getInstanceCount();i++){
				Instance ins=is.getInstance(i);
				
				// A fresh bean per row, copied from the query result, so links added to it do not
				// touch the instance set.
				DataExchangeInstance bean = new DataExchangeInstance();
				ins.clone(bean);
				// Only the action string "export-ref" makes a reference; import never inserts
				// references, it only matches and updates them.
				bean.setRef(task.getAction().equals("export-ref"));
				bean.setKeyField(task.getKeys());
				bean.setKeyRel(task.getKeyrels());
				
				// if it's a m2o, the root is linked to this bean; otherwise this bean is linked to the root.
				if (root!=null){ // if subtask..
					// The relation comes from the source data model; its type decides whether the
					// child points back at the root or the root points at the child.
					RelationVO relvo = browser.getAppVO().getDataModelVOs()[0].getRelationVO(task.getThrough());
					GlobalID linkedId;
					DirectedRelationVO linkedThroughRel;
					if (relvo.getRelType()!=RelationVO.RELTYPE_M2O){ // if the relation is o2m or m2m, we need to link it to the parent
						linkedId=root.getGlobalId();
						linkedThroughRel=new DirectedRelationVO(task.getThrough(),false);
						logger.debug("Linking bean "+bean+" to "+linkedId);
						bean.addLinkTo(linkedId, linkedThroughRel);
					}else{
						linkedId=bean.getGlobalId();             // else we link the parent to this Bean
						linkedThroughRel=new DirectedRelationVO(task.getThrough(),true);
						logger.debug("Linking root "+root+" to "+linkedId+"by "+task.getThrough());
						root.addLinkTo(linkedId, linkedThroughRel);
					}
				}
				

				// Many-to-one subtasks add their links to this bean before it is written, and they
				// write the related records first, so on import those records already have
				// destination ids when this bean's foreign keys are remapped.
				Vector<DataExchangeSubtask> vsubtask=task.getSubtasks();  // look for M2O here. (ONLY!)
				for (int j=0;j<vsubtask.size();j++){
					this.processM2OSubtask(vsubtask.elementAt(j),bean);
				}
				
				// Writes this row after its many-to-one parents and before its children.
				this.writeBean(bean); // root is exported at this point. 
				
				// One-to-many and many-to-many children link back to this bean, so it is written
				// first and its destination id is known when they are imported.
				Vector<DataExchangeSubtask> vsubtask2=task.getSubtasks();   // and only now we save other related objects.
				for (int j=0;j<vsubtask2.size();j++){
					this.processO2MSubtask(vsubtask2.elementAt(j),bean);
					this.processM2MSubtask(vsubtask2.elementAt(j),bean);
				}
			}
			logger.debug((root==null ? "End of Task: " +task : "End of Subtask: "+root+" -> "+task.getThrough()+" (Task "+task+")")); 
		}
		
		private void processTask(DataExchangeTask task) throws IOException, SQLException, SAXException, QueryTreeException, ConnectionException, DataModelException{
			processTask(task, null);
		}
	}
	
	/**
	 * Ordered list of transactions built by the parser; processSpec runs them in list order.
	 */
	private class DataExchangeSpec{
		Vector<DataExchangeTransaction> transactions = new Vector<DataExchangeTransaction>();

		public DataExchangeSpec(){}

		public Vector<DataExchangeTransaction> getTransactions() {
			return transactions;
		}
		public void setTransactions(Vector<DataExchangeTransaction> transactions) {
			this.transactions = transactions;
		}
		public void addTransaction(DataExchangeTransaction transaction){
			this.transactions.add(transaction);
		}
	}
	
	/**
	 * One transaction element of the spec; only the comments attribute and the task children are
	 * read from it.
	 */
	private class DataExchangeTransaction{
		String id;
		String comments;
		Vector<DataExchangeTask> tasks = new Vector<DataExchangeTask>();
		
		DataExchangeTransaction(){}

		public String getComments() {
			return comments;
		}
		public void setComments(String comments) {
			this.comments = comments;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public Vector<DataExchangeTask> getTasks() {
			return tasks;
		}
		public void setTasks(Vector<DataExchangeTask> tasks) {
			this.tasks = tasks;
		}
		public void addTask(DataExchangeTask task){
			tasks.add(task);
		}
		@Override
		public String toString(){
			String s = "/";
			return "transaction:"+this.id+s+this.comments;
		}
	}
	
	/**
	 * One filter element of a task: a property, an operator code from Operator and a value,
	 * applied to the task's top-level query.
	 */
	private class TaskFilter{
		String property;
		int operator;
		Object value;
		public int getOperator() {
			return operator;
		}
		public void setOperator(int operator) {
			this.operator = operator;
		}
		/**
		 * Maps the spec's operator names to Operator constants; a null name returns at once, and
		 * any unmatched name leaves the operator unchanged, which is 0 for a new filter.
		 */
		public void setOperator(String operatorName){
			if(null==operatorName) return;
			if(operatorName.equals("equal"))this.setOperator(Operator.EQUAL);
			if(operatorName.equals("not equal"))this.setOperator(Operator.NOT_EQUAL);
			if(operatorName.equals("not null"))this.setOperator(Operator.NOT_NULL);
			if(operatorName.equals("like"))this.setOperator(Operator.LIKE);
			if(operatorName.equals("greater than"))this.setOperator(Operator.GT);
			if(operatorName.equals("less than"))this.setOperator(Operator.LT);
			if(operatorName.equals("in"))this.setOperator(Operator.IN);
		}
		public String getProperty() {
			return property;
		}
		public void setProperty(String property) {
			this.property = property;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
		
	}
	
	/**
	 * One task or subtask of the spec. The focus class and filters shape the export query, keys
	 * give sort order and import match fields, keyrels add relation-based match fields, through
	 * names the relation for subtasks, and the action string marks references.
	 */
	private class DataExchangeTask{
		public static final String ACT_EXPORT="export";
		public static final String ACT_EXPORT_REF="export-ref";
		public static final String ACT_IMPORT="import";

		/**
		 * Filled only by addFilter, which drops nulls; the indexed getters below read this list
		 * directly.
		 */
		private Vector<TaskFilter> taskFilters;
		
		String id;
		
		String focus;
		String action;
		String[] keys;
		String[] keyrels;
		
		DataExchangeTask parent=null;

		String through;           // Relation name if this is a subtask

		boolean ordered;
		
		Vector<DataExchangeSubtask> subtasks=new Vector<DataExchangeSubtask>();
		/**
		 * Set by the parser's recurse handling; recurseAll reads recurseDepth to limit how deep it
		 * adds one-to-many subtasks.
		 */
		boolean recurseThrough;
		int recurseDepth;
		
			
		DataExchangeTask(){
			this.taskFilters = new Vector<TaskFilter>();
		}


		public String getAction() {
			return action;
		}


		public void setAction(String action) {
			this.action = action;
		}


		public String getFocus() {
			return focus;
		}


		public void setFocus(String focus) {
			this.focus = focus;
		}


		public String getId() {
			return id;
		}


		public void setId(String id) {
			this.id = id;
		}


		public String[] getKeyrels() {
			return keyrels;
		}


		public void setKeyrels(String[] keyrels) {
			this.keyrels = keyrels;
		}


		public String[] getKeys() {
			return keys;
		}


		public void setKeys(String[] keys) {
			this.keys = keys;
		}


		public Vector<DataExchangeSubtask> getSubtasks() {
			return subtasks;
		}


		public void setSubtasks(Vector<DataExchangeSubtask> subtasks) {
			this.subtasks = subtasks;
		}
		
		/**
		 * Sets the back-pointer first, so every subtask added this way knows its parent.
		 */
		public void addSubtask(DataExchangeSubtask subtask){
			subtask.setParent(this);
			this.subtasks.add(subtask);
		}


		public String getThrough() {
			return through;
		}


		public void setThrough(String through) {
			this.through = through;
		}


		public DataExchangeTask getParent() {
			return parent;
		}


		public void setParent(DataExchangeTask parent) {
			this.parent = parent;
		}
		
		@Override
		public String toString(){
			String s="/";
			return "task:"+this.id+s+this.action+s+this.focus+(keys!=null?s+keys:"")+(keyrels!=null?s+keyrels:"");
		}

		public boolean isOrdered() {
			return ordered;
		}

		public void setOrdered(boolean ordered) {
			this.ordered = ordered;
		}
		
		public boolean hasFilters(){
			return getFilterCount() > 0;
		}
		
		/**
		 * Returns a new array, so changing it does not change the task's filters.
		 */
		public TaskFilter[] getFilters(){
			return taskFilters.toArray(new TaskFilter[0]);
		}
		
		public int getFilterCount(){
			return taskFilters.size();
		}
		
		public int getOperator(int i){
			return taskFilters.get(i).operator;
		}
		
		public Object getFilterValue(int  i){
			return taskFilters.get(i).value;
		}
		
		public String getFilterProperty(int i){
			return taskFilters.get(i).property;
		}
		
		public void addFilter(TaskFilter f){
			if(null!=f) this.taskFilters.add(f);
		}
	
		public void setRecurseAll(boolean b){
			this.recurseThrough=b;
		}

		/**
		 * Integer.parseInt throws NumberFormatException when the depth attribute is not a number.
		 */
		public void setRecurseDepth(String depth){
			this.recurseDepth=Integer.parseInt(depth);
		}
		
		/**
		 * Adds one subtask per relation, in array order.
		 */
		public void addSubtasks(DirectedRelationVO[] relvos) throws SQLException, ConnectionException, DataModelException{
			for(DirectedRelationVO rel : relvos)
				addSubtask(rel);
		}
		
		/**
		 * Builds a subtask from the relation's forward form: it runs through that relation,
		 * focuses on its destination class and inherits this task's action.
		 */
		private void addSubtask(DirectedRelationVO rel) throws SQLException, ConnectionException, DataModelException{
			RelationVO rel1 = rel.getForwardRelationVO();
			ClassVO destClass = browser.getAppVO().getDataModelVOs()[0].getClassVO(rel1.getDestClassName());
			DataExchange.DataExchangeSubtask subtask = new DataExchange.DataExchangeSubtask();
			subtask.setThrough(rel1.getName());
			subtask.setFocus(destClass.getName());
			subtask.setAction(this.action);
			// The single key is the destination class's property name at index 1.
			subtask.setKeys(new String[]{destClass.getPropertyNames()[1]});
			this.addSubtask(subtask);
		}
	}
	
	/**
	 * Same as a task; the separate type exists so subtask vectors hold only subtasks.
	 */
	private class DataExchangeSubtask extends DataExchangeTask{
		DataExchangeSubtask(){
			super();
		}
	}
	
	/**
	 * Turns a spec file into a DataExchangeSpec: the DOM is loaded and checked for parse errors,
	 * then each transaction, task and subtask element becomes the matching object. Recursion into
	 * one-to-many relations reads the data model through the outer browser.
	 */
	private class DataExchangeParser {
		
		Document load(File f) throws SAXException, IOException, DataExchangeException{
			BraretroDomParser parser = new BraretroDomParser();
			Document dom = parser.parseFile(f);
			
			ErrorStorer es=parser.getErrorStorer();
			// Parse errors are collected by the error storer rather than thrown, so each one is
			// printed and a single generic exception is then raised.
			if (es!=null && es.getErrorNodes()!=null && !es.getErrorNodes().isEmpty()){
				Hashtable<Node, ParseError> ht=parser.getErrorStorer().getErrorNodes();
				Enumeration<ParseError> elms=ht.elements();
				while (elms.hasMoreElements()){
					ParseError pe=elms.nextElement();
					System.out.println("Error:"+pe.getMsg());
				}
				throw new DataExchangeException("Parse exception");
			}
			return dom;
		}
		
		public DataExchangeSpec parse (File f) throws SAXException, IOException, DataExchangeException{
			Document dom=load(f);
			return parse(dom);
		}
		
		/**
		 * Only direct transaction children of the root are read, and other nodes are ignored; any
		 * failure while building a transaction is wrapped with its cause kept.
		 */
		DataExchangeSpec parse (Document dom) throws DataExchangeException{
			Node root=dom.getDocumentElement();
			if (!root.getNodeName().equals(ROOT_NODE)) throw new DataExchangeException("Root node must be HOLMES");
			
			DataExchangeSpec spec=new DataExchangeSpec();
			NodeList children=root.getChildNodes();
			for (int i=0;i<children.getLength();i++){
				Node node=children.item(i);
				if (node.getNodeType()==Node.ELEMENT_NODE)
					if (node.getNodeName().equals("transaction")){
						try{
							spec.addTransaction(processTransaction((Element)node));
						}catch(Exception e){
							DataExchangeException dee=new DataExchangeException();
							dee.initCause(e);
							throw dee;
						}
					}
			}
			
			return spec;
		}

		final DataExchangeSpec buildSpec (Document spec, File exportFile) throws DataExchangeException{
			Node root=spec.getDocumentElement();
			if (!root.getNodeName().equals(ROOT_NODE)) throw new DataExchangeException("Root node must be HOLMES");
			
			
			NodeList children=root.getChildNodes();
			for (int i=0;i<children.getLength();i++){
				Node node=children.item(i);
				if (node.getNodeType()==Node.ELEMENT_NODE)
					if (node.getNodeName().equals("transaction")){
						try{
							processTransaction((Element)node);
						}catch(Exception e){
							DataExchangeException dee=new DataExchangeException();
							dee.initCause(e);
						}
					}
			}
			
			return null;
		}

		
		/**
		 * Quote characters are removed from the comments attribute, and tasks come only from
		 * direct task children, in document order.
		 */
		private final DataExchangeTransaction processTransaction(Element transaction) throws SQLException, ConnectionException, DataModelException{
			DataExchangeTransaction tranx=new DataExchangeTransaction();
			if (transaction.getAttribute("comments")!=null)
				tranx.setComments(transaction.getAttribute("comments").toString().replaceAll("\"",""));

			logger.info("Processing transaction: "+tranx);
			
			NodeList children=transaction.getChildNodes();
			for (int i=0;i<children.getLength();i++){
				Node node=children.item(i);
				if (node.getNodeType()==Node.ELEMENT_NODE)
					if (node.getNodeName().equals("task")){
						tranx.addTask(processTask((Element)node));	
					}
			}
			
			return tranx;
		}
		
		/**
		 * Fills an already created task, or a subtask, from its element. Attribute values lose
		 * their quote characters, keys and keyrels are split on commas, and filter elements come
		 * only from direct children. Subtask and recurse children are then handled in document
		 * order, so nested subtasks reuse this same method.
		 */
		private final void processTask(Element task,DataExchangeTask tsk) throws SQLException, ConnectionException, DataModelException {
			NamedNodeMap nnm=task.getAttributes();
			if (nnm!=null){
				String id=null;
				String action=null;
				String focus=null;
				String keys=null;
				String keyrels=null;
				
				if (task.getAttribute("id")!=null){
					id=task.getAttribute("id").toString().replaceAll("\"", "");
					tsk.setId(id);
				}
				if (task.getAttribute("action")!=null){
					action=task.getAttribute("action").toString().replaceAll("\"", "");
					tsk.setAction(action);
				}
				if (task.getAttribute("focus")!=null){
					focus=task.getAttribute("focus").toString().replaceAll("\"", "");
					tsk.setFocus(focus);
				}
				if (task.getAttribute("keys")!=null){
					keys=task.getAttribute("keys").toString().replaceAll("\"", "");
					// StringTokenizer skips empty tokens, so "name,,code" yields {"name","code"};
					// countTokens sizes the array before the tokens are read.
					StringTokenizer st=new StringTokenizer(keys,",");
					if (st.hasMoreTokens()){
						String[] aKeys=new String[st.countTokens()];
						int i=0;
						while(st.hasMoreTokens()) aKeys[i++]=st.nextToken();
						tsk.setKeys(aKeys);
					}
				}
				if (task.getAttribute("keyrels")!=null){
					keyrels=task.getAttribute("keyrels").toString().replaceAll("\"", "");
					StringTokenizer st=new StringTokenizer(keyrels,",");
					if (st.hasMoreTokens()){
						String[] aKeyRels=new String[st.countTokens()];
						int i=0;
						while (st.hasMoreTokens()) aKeyRels[i++]=st.nextToken();
						tsk.setKeyrels(aKeyRels);
					}
				}
				
				//Task filters: the task's own filter elements, not those of its subtasks
				NodeList nlFilters = task.getChildNodes();
				// getChildNodes holds only direct children, so filter elements nested inside
				// subtasks belong to those subtasks.
				if(null!=nlFilters){
					for(int i=0; i<nlFilters.getLength(); i++){
						Node n = nlFilters.item(i);
						if(n.getNodeType()==Node.ELEMENT_NODE && n.getNodeName().equals("filter")){
							Element e = (Element)n;
							TaskFilter f = new TaskFilter();
							f.setProperty(e.getAttribute("property"));
							f.setOperator(e.getAttribute("operator"));
							f.setValue(e.getAttribute("value"));
							tsk.addFilter(f);
						}
					}
				}
				logger.info("Processing task: "+tsk);
			}else logger.warn("Processing task without attributes");
			
			// fetch and process subtasks
			NodeList children=task.getChildNodes();
			// A subtask element becomes a child subtask; a recurse element sets the depth and adds
			// one-to-many subtasks at once.
			for (int i=0;i<children.getLength();i++){
				Node node=children.item(i);
				if (node.getNodeType()==Node.ELEMENT_NODE)
					if (node.getNodeName().equals("subtask")){
						tsk.addSubtask(processSubTask((Element)node));	
					}
				if (node.getNodeType()==Node.ELEMENT_NODE)
					if (node.getNodeName().equals("recurse")){
						// recurseAll runs at the moment the recurse element is reached, so it also
						// walks subtasks added by earlier sibling elements.
						tsk.setRecurseAll(true);
						tsk.setRecurseDepth(((Element)node).getAttribute("depth"));
						this.recurseAll(tsk);
					}
			}
		}

		/**
		 * Adds one subtask per one-to-many relation of the focus class, then repeats on every
		 * subtask of the task with depth one lower. With depth 2 the top task gets its children,
		 * each child gets depth 1 and adds its own children, and those get depth 0 and stop.
		 */
		private void recurseAll(DataExchangeTask tsk) throws SQLException, ConnectionException, DataModelException {
			if(tsk.recurseDepth==0) return;
			//1. get o2m relations from tsk.focus and add them as subtasks
			ClassVO clsvo = browser.getAppVO().getDataModelVOs()[0].getClassVO(tsk.getFocus());
			DirectedRelationVO relvos[] = clsvo.getOmsRelationVOs();
			for(DirectedRelationVO rel : relvos){
				if(rel.getForwardRelationVO().getRelType()==RelationVO.RELTYPE_O2M)
					tsk.addSubtask(rel);
			}
			//2. for each of these subtask do recurseAll
			for(DataExchangeTask subtsk : tsk.getSubtasks()){
				// Every subtask's depth is overwritten here, including subtasks declared
				// explicitly in the spec.
				subtsk.recurseDepth=tsk.recurseDepth-1;
				this.recurseAll(subtsk);
			}
		}

		/**
		 * Top-level task elements always produce a plain DataExchangeTask; only processSubTask
		 * creates subtasks.
		 */
		private final DataExchangeTask processTask(Element task) throws SQLException, ConnectionException, DataModelException {
			DataExchangeTask tsk=new DataExchangeTask();
			this.processTask(task, tsk);
			return tsk;
		}	

		/**
		 * The through and ordered attributes are read first, then the shared task processing fills
		 * the rest, so a subtask can carry keys, filters and subtasks of its own.
		 */
		private final DataExchangeSubtask processSubTask(Element subtaskElem) throws SQLException, ConnectionException, DataModelException {
			NamedNodeMap nnm=subtaskElem.getAttributes();
			DataExchangeSubtask subtask=new DataExchangeSubtask();
			String through=null;
			if (nnm!=null){ // also only subtask
				if (subtaskElem.getAttribute("through")!=null){
					through=subtaskElem.getAttribute("through").toString();
					subtask.setThrough(through);
				}
				// Ordering is read only for subtasks, and only the value "yes" in any letter case
				// turns it on.
				if (subtaskElem.getAttribute("ordered")!=null){
					subtask.setOrdered(subtaskElem.getAttribute("ordered").toString().equalsIgnoreCase("yes"));
				}
			}
			this.processTask(subtaskElem,subtask);
			return subtask;
		}
	}

}
