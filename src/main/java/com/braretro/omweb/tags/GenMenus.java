/*
 * Writes the application's menu bar as nested HTML lists. Two queries, each sorted by ord, load
 * the menu rows and the menu-item rows from oms_gui_control. Each menu whose client_type mask
 * includes the web bit opens an li with a nested ul; items attach to a menu through a Menu/Item
 * name path, and a few menus get fixed scripts. The New and Select menus are also filled with
 * classes of the first data model, chosen by the session's module, with long lists split into
 * pages of 20. The default module is read once per tag instance in the constructor.
 */
package com.braretro.omweb.tags;

import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * Menus generator
 *
 */
public class GenMenus extends BrowserTag implements Tag {

	//ClientType is a mask
	public static final int CLIENT_TYPE_GUIOM = 1;
	/**
	 * This bit is tested with & against the client_type column; a row is shown on the web when it
	 * is set, e.g. a mask of 3 matches both client types.
	 */
	public static final int CLIENT_TYPE_WEB   = 2;

	public final String FIELD_CLIENT_TYPE = "client_type";

	/**
	 * Module used when the session has none; it stays null if the config lookup fails.
	 */
	String defaultMenu;

	/**
	 * GenMenus Constructor
	 *
	 */
	public GenMenus() {
		try {

			// Needs clbrowser, which the BrowserTag constructor has already set; errors are only
			// printed, so construction still succeeds.
			defaultMenu = clbrowser.getConfigItemValue("GUIOM", "DefaultModule");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Start tag
	 *
	 */
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		HttpSession session = pageContext.getSession();

		try {

			// Exceptions from writing or from the query are wrapped in a JspException that keeps
			// the cause.
			writeHtmlMenus(out, session);

			return SKIP_BODY;

		} catch ( Exception ex) {
			ex.printStackTrace();
			JspException jspe = new JspException();
			jspe.initCause(ex);
			throw jspe;
		}

	}

	/**
	 * End tag
	 *
	 */
	public int doEndTag() throws JspException {
		return 0;
	}

	/**
	 * Keeps letters, digits and spaces and turns every other character into a JavaScript escape of
	 * four hex digits, so the text can sit inside a single-quoted script string in an HTML
	 * attribute; e.g. an apostrophe becomes the escape with digits 0027, and null becomes the text
	 * null.
	 */
	private static String jsAttr(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ') sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private void writeHtmlMenus(JspWriter out, HttpSession session) throws IOException {

		// Falls back to the configured default module, or to Customer Care when that is null or
		// empty.
		String module = (String)session.getAttribute("module");

		if (module == null)
			module = defaultMenu != null && defaultMenu.length() > 0 ? defaultMenu : "Customer Care";

		try {

			// Root 0 selects MENU rows and root 1 selects MENUITEM rows of the same class, each
			// ordered by ord; both result sets are read after prepareStatements.
			QueryTree qt = new QueryTree(clbrowser);
			qt.setRoot("oms_gui_control");
			qt.addFilter(0, "type", Operator.EQUAL, "MENU");
			qt.addSort(0, "ord", Operator.ASC);

			qt.setRoot(1, "oms_gui_control");
			qt.addFilter(1, "type", Operator.EQUAL, "MENUITEM");
			qt.addSort(1, "ord", Operator.ASC);

			qt.prepareStatements();

			InstanceSet isMenus = qt.getInstanceSet(0);
			InstanceSet isMenuItems = qt.getInstanceSet(1);

			// count numbers the entries in the paged class lists; it is reset for each New or
			// Select menu.
			int count =1;
			for (int i = 0; i < isMenus.getInstanceCount(); i++) {
				Instance instance = isMenus.getInstance(i);

				String menuName = instance.getValue("name").toString();
				// Unboxing needs a non-null client_type; a null value would throw and abort the
				// whole menu bar.
				int ctype = (Integer)instance.getValue(FIELD_CLIENT_TYPE);

				// ulcount numbers this menu's nested lists: the first is ul + lowercased name + 0,
				// and each new page of the class list adds one.
				int ulcount = 0;
				if ( (ctype & CLIENT_TYPE_WEB) > 0 ) {

					out.println("<li><a href=\"#\"  onMouseover=\"showtip(this,event,'"+menuName+"')\" onMouseout=\"hidetip()\">"+menuName+"</a><ul  id=\"ul"+menuName.toLowerCase()+""+ulcount+++"\" >");
				}

				//Get session User
				String user = (String)session.getAttribute("user");

				for (int j = 0; j < isMenuItems.getInstanceCount(); j++) {
					Instance instMenuItem = isMenuItems.getInstance(j);
					String menuItemPath = instMenuItem.getValue("name").toString();
					// Items belong to a menu through a name path, so File/Open under the menu File
					// yields the item Open; items of other menus are skipped.
					if ( menuItemPath.startsWith(menuName + "/") ) {
						String menuItemName = menuItemPath.substring(menuName.length() +1);
						int mictype = (Integer)instMenuItem.getValue(FIELD_CLIENT_TYPE);
						if ( (mictype & CLIENT_TYPE_WEB ) > 0) {
							// Window, Logout, Help and View items get fixed script handlers; under
							// Window any item other than Close is written as the close-all entry,
							// and Logout and Help write only Exit and About.
							if(menuName.equals("Window")) {
								if(menuItemName.equals("Close")) {
									out.println("<li id=\"close\"><a href=\"#\"  onMouseover=\"showtip(this,event,'Close')\" onMouseout=\"hidetip()\"  onclick=\"closeWindow()\">" + menuItemName + "</a></li>");
								}else {
									out.println("<li id=\"closeall\"><a href=\"#\" onMouseover=\"showtip(this,event,'Close All')\" onMouseout=\"hidetip()\"  onclick=\"closeAllWindow()\">" + menuItemName + "</a></li>");
								}
							}else if(menuName.equals("Logout")) {
								if(menuItemName.equals("Exit")) {
									out.println("<li><a href=\"#\" onMouseover=\"showtip(this,event,'Exit')\" onMouseout=\"hidetip()\"  onclick=\"window.location.href='login.do'\">" + menuItemName + "</a></li>");
								}
							}else if(menuName.equals("Help")) {
								if(menuItemName.equals("About")) {
									out.println("<li><a href=\"#\" onMouseover=\"showtip(this,event,'About')\" onMouseout=\"hidetip()\"  " +
									"onclick=\"aboutfunc('"+jsAttr(user)+"')\">" + menuItemName + "</a></li>");
								}
							}else if(menuName.equals("View")) {
								if(menuItemName.equals("Console")) {
									out.println("<li><a href=\"#\" onMouseover=\"showtip(this,event,'Console')\" onMouseout=\"hidetip()\"  " +
									"onclick=\"loadConsole();loadSubmenu()\">" + menuItemName + "</a></li>");
								}else {
									out.println("<li><a href=\"menu.evt?event="+menuName.toLowerCase()+"&item="+menuItemName+"\">" + menuItemName + "</a></li>");
								}

							}else {
								// Other menus link to a page named after the lowercased menu plus
								// .evt, passing the menu as event and the item name as item.
								out.println("<li><a href=\""+menuName.toLowerCase()+".evt?event="+menuName.toLowerCase()+"&item="+menuItemName+"\">" + menuItemName + "</a></li>");
							}
						}
					}
				}

				// New (in any case) and Select are followed by the classes of the first data
				// model, written after any configured items.
				if ( menuName.equalsIgnoreCase("new") || menuName.toLowerCase().equals("select")) {
					//List Classes
					int iDefModule = 0;

					// Only the first data model is used; the module picks the model id a class
					// must have: Sales 4, Product Catalogue 3, System 6, Administration 5,
					// Customer Care 2, Time Tracking 8, and [All Objects] any id from 1 to 6.
					DataModelVO dm = appvo.getDataModelVOs()[iDefModule];
					ClassVO[] classes = dm.getClassVOs();
					String menuItemName=null,menuItemLabel=null;
					count=1;
					for (int j = 0; j < classes.length; j++) {
						menuItemName = null; menuItemLabel = null;

						menuItemName = classes[j].getName();
						menuItemLabel = classes[j].getLabel();
						if(module!=null && module.equals("Sales")) {
							if(classes[j].getModelId()==4) out.println("<li><a href=\"#\" onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
						}else if(module!=null && module.equals("Product Catalogue")) {
							if(classes[j].getModelId()==3) out.println("<li><a href=\"#\" onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
						}else if(module!=null && module.equals("System")) {
							// System pages its list: entries take counts 1 to 20; count 21 becomes
							// a << entry that calls showSubList for the next list and closes the
							// current ul; the same class is then retried with count 22, which
							// opens ul + name + 1, so each page holds 20 classes.
							if(classes[j].getModelId()==6 && (count % 21 != 0) ) {
								if(count !=1 && count % 21 == 1) {
									out.println("<ul  id=\"ul"+menuName.toLowerCase()+""+ulcount+++"\" >");
								}
								out.println("<li id=\""+menuName.toLowerCase()+""+count+++"\"><a href=\"#\" onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
							}else if(classes[j].getModelId()==6 && count % 21 == 0){
								out.println("<li id=\""+menuName.toLowerCase()+""+count+++"\" onMouseover=\"showSubList('"+ menuName.toLowerCase()+"',"+ulcount+")\" ><a href=\"#\"   > << </a></li>");
								out.println("</ul>");
								// Steps back so that the class that reached a multiple of 21 is
								// written on the next page instead of being skipped.
								j--;
							}
						}else if(module!=null && module.equals("Administration")) {
							if(classes[j].getModelId()==5) out.println("<li><a href=\"#\" onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
						}else if(module!=null && module.equals("Customer Care")) {
							if(classes[j].getModelId()==2) out.println("<li ><a href=\"#\" onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
						}else if(module!=null && module.equals("Time Tracking")) {
							if(classes[j].getModelId()==8) out.println("<li ><a href=\"#\" onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
						}else if(module!=null && module.equals("[All Objects]")) {
							// Same paging as System, applied to model ids 1 to 6.
							if(classes[j].getModelId()>=1 && classes[j].getModelId()<=6   && (count % 21 != 0)) {
								if(count !=1 && count % 21 == 1) {
									out.println("<ul  id=\"ul"+menuName.toLowerCase()+""+ulcount+++"\" >");
								}
									out.println("<li id=\""+menuName.toLowerCase()+""+count+++"\"><a href=\"#\"  onMouseover=\"showtip(this,event,'"+jsAttr(classes[j].getComments())+"')\" onMouseout=\"hidetip()\" onclick=\"hostPage('"+menuName.toLowerCase()+"');loadPage(1,'"+menuName.toLowerCase()+"','"+menuItemName+"','false',0);loadSubmenu()\">" + menuItemLabel + "</a></li>");
							}else if(classes[j].getModelId()>=1 && classes[j].getModelId()<=6 && (count % 21 == 0)) {
									out.println("<li id=\""+menuName.toLowerCase()+""+count+++"\" onMouseover=\"showSubList('"+ menuName.toLowerCase()+"',"+ulcount+")\" ><a href=\"#\"  > << </a></li>");
									out.println("</ul>");
									j--;
                            }
						}
					}
				}

				// Closes the li and ul opened above under the same client-type test, so the
				// opening and closing tags pair up.
				if ( (ctype & CLIENT_TYPE_WEB ) > 0 ) {
					out.println("</ul></li>");
				}
			}

		}catch (QueryTreeException qte) {
			qte.printStackTrace();
			IOException ioe = new IOException("Menu query failed");
			ioe.initCause(qte);
			throw ioe;
		}

	}
}
