/*
 * Provides a Swing HTML editor pane that acts as a UIComponent and can be edited in a larger
 * dialog. A double click opens an HtmlEditorDialog that is given the pane's document, either
 * shared directly or re-parsed into a MutableHTMLDocument. Closing that dialog hands its document
 * back to the pane and clears jd. While jd is set, getValue reads from the dialog and setValue
 * also updates it; otherwise both work on the pane's own text. getValue returns null when the
 * markup holds no visible text.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.util.HTMLUtils;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * 
 * 1. Double click to edit text using dialog
 */

public class HtmlEditor extends JEditorPane implements UIComponent, MouseListener {
	
	private final static boolean PREFER_DIALOGUE_ON_GET_VALUE = false;
	
	private final static String HTML_CONTENT_TYPE = "text/html";

    private final static int EMPTY_SIZE = 110;
    
    /**
     * Non-null only while the edit dialog is open; getValue, setValue and dialogueClosed all
     * branch on it.
     */
    private HtmlEditorDialog jd;
    
    int mode;
    
    public void copyDebug() {
    }

    public HtmlEditor() {
        super();
        // The pane listens to its own mouse events so that mouseClicked can catch the double click
        // that opens the dialog.
        this.addMouseListener(this);
        // The editor kit is installed before the sizes are set, so the component starts with an
        // empty HTML document from CustomHTMLEditorKit.
        reset(HTML_CONTENT_TYPE);
        
        this.setMinimumSize(new Dimension(100,100));
        this.setPreferredSize(new Dimension(200, 200));
        
        this.addKeyListener(new KeyListener (){

			@Override
			public void keyTyped(KeyEvent e) {
				HtmlEditor.this.copyDebug();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
        	
        });
    }

    /**
     * Sets the content type first, then replaces the kit; setEditorKit installs a fresh document
     * from the new kit, which is why the property is set afterwards on that new document.
     */
    public void reset(String contentType) {
		setContentType(contentType);
		CustomHTMLEditorKit hkit = new CustomHTMLEditorKit();
		setEditorKit(hkit);
		// Makes the Swing HTML reader ignore a meta charset declaration, so setText with such
		// markup does not abort on a charset change.
		getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
	}
    
    public Object getValue() {
    	String s;
    	// While the dialog is open, its content wins over the pane's own text.
    	if (this.jd != null)
    		s = (String)jd.getValue();
    	else {
    		getDocument();
    		s = getText();
    	}
	    	
    	String s2 = "";
		try {
			s2 = HTMLUtils.extractTextString(s);
			
			// Markup whose extracted text is null or only whitespace, such as an empty body, is
			// reported as no value.
			if (s2 == null || s2.trim().length() == 0) {
				return null;
			}
			
		} catch (IOException e) {
			// When text extraction fails, the stack trace is printed and the full markup is still
			// returned below.
			e.printStackTrace();
		} 
		
		int begin = s.indexOf("<body>") + 6;
		s.indexOf("</body>");
		
		return s;
    }

    public void setValue(Object value) {
			try {
				// A null value clears the pane, because it becomes the empty string.
				String htmlBody = value == null ? "" : value.toString();
				setText(htmlBody);
				System.out.println("setValue:"+getText());
				
				// The open dialog receives the pane's getText result, which is the document
				// re-serialized by the kit rather than the raw input.
				if (jd != null)
					jd.setValue(getText());
				
				copyDebug();
			} catch (Exception e) {
				setText(value.toString());
				e.printStackTrace();
			}
	}


	public int getAccessMode() {
		return mode;
	}
	
	public void setAccessMode(int mode) {
		this.mode = mode;
	}
 
	/**
	 * Adopts the dialog's document so edits made there become the pane's content; clearing jd
	 * makes getValue read the pane again.
	 */
	private void dialogueClosed() {
		setDocument(jd.getDocument());
		jd.dispose();
		jd = null;
	}
	
	public void mouseClicked(MouseEvent e) {
		// Only a double click opens the dialog; single clicks fall through with no effect.
		if (e.getClickCount() == 2) {
			jd = new HtmlEditorDialog();

			// The default close is disabled so the window listener decides what happens, and
			// dialogueClosed copies the document back before disposing.
			jd.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			jd.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					dialogueClosed();
				}
			});
			jd.setSize(640, 400);
			
			
			Document d = this.getDocument();
			
			MutableHTMLDocument mhd=null;
			
			// An existing MutableHTMLDocument is shared, so the dialog edits the very same
			// document instance.
			if (d instanceof MutableHTMLDocument) {
				mhd = (MutableHTMLDocument)d;
				jd.m_doc = mhd;
			} else if (d instanceof HTMLDocument) {
				
				// A plain HTMLDocument is rebuilt instead: its serialized text is parsed into a
				// new document created by the dialog's kit.
				String htmlText = getText();
				try {
					mhd = (MutableHTMLDocument)jd.m_kit.createDocument();
					mhd.setInnerHTML(mhd.getDefaultRootElement(), htmlText);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			jd.m_doc = mhd;
			// The dialog's inner editor must show the chosen document; repaint refreshes it before
			// the dialog becomes visible.
			jd.m_editor.setDocument(mhd);
			jd.m_editor.repaint();
			
			jd.setVisible(true);
			
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
	
	public void init(ClassVO arg0, PropertyVO arg1, Object arg2) {
	}

	public PopUpMenu getPopupMenu() {
		return null;
	}

	public void setPopUpMenu(PopUpMenu popup) {
	}

}
