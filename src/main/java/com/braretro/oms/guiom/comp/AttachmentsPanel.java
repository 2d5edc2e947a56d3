/*
 * Lists the attachments stored for one focused instance and offers upload, open, save and delete
 * for them. refresh rebuilds everything. First jbInit clears the panel and both maps and lays out
 * a toolbar holding the upload action above a vertical box. Then buildAttTable queries
 * oms_attachment rows whose focus_type equals the class id and whose focus_id equals the focus's
 * first value, and it adds one row box for each result. Two maps link each instance to its row box
 * and back, so delAttachment can find and remove a row. Changing the class or focus refreshes the
 * panel, and changing the key passes it on to the upload action.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.actions.data.UploadFileAction;
import com.braretro.oms.guiom.actions.ui.DeleteFileAction;
import com.braretro.oms.guiom.actions.ui.OpenFileAction;
import com.braretro.oms.guiom.actions.ui.SaveFileAction;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Operator;
import com.braretro.swing.Icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

/**
 * Attachments Panel UI Component
 */
public class AttachmentsPanel extends JPanel {

	/**
	 * Frame key given to the upload action as its source frame.
	 */
	int key;
	JPanel toppanel;
	Box boxV1;
	ClassVO classvo;
	Instance focus;
	InstanceSet attachments;
	HashMap<Instance, Box> instance2box;
	/**
	 * Both maps are recreated on every refresh, so they hold only the rows built since the last
	 * rebuild.
	 */
	HashMap<Box, Instance> box2instance;
	private JToolBar jToolBar;
	private UploadFileAction addAttachmentAction;
	
	
	/**
	 * Constructor 
	 * 
	 * @param frameKey
	 * @param classvo
	 * @param focus
	 */
	public AttachmentsPanel(int frameKey, ClassVO classvo,Instance focus) {
		this.classvo=classvo;
		this.focus=focus;
		this.key=frameKey;
		refresh();
	}
	
	
	private void buildAttTable() throws QueryTreeException {
		
		// When the focus has no first value there is nothing to filter on, so only the toolbar is
		// shown.
		if (focus.getValue(0)==null){
			return;
		}
		
		QueryTree qt = new QueryTree();
		qt.addBranch(0,"oms_attachment");
		qt.addFilter(0,"focus_type",Operator.EQUAL,Long.valueOf(classvo.getId()));
		qt.addFilter(0,"focus_id",Operator.EQUAL,focus.getValue(0));
		// Statements must be prepared before the instance set for branch 0 is read.
		qt.prepareStatements();
		attachments=qt.getInstanceSet(0);
		addAttachments(attachments);
		
	}

	/**
	 *  Refresh the panel
	 */
	public void refresh() {

		try {
			jbInit();
			buildAttTable();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		repaint();
	}
	
	// UI
	private void jbInit() throws Exception {
		// Clearing first keeps repeated refreshes from stacking up toolbars and lists.
		removeAll();
		box2instance=new HashMap<Box,Instance>();
		instance2box=new HashMap<Instance,Box>();
		toppanel=new JPanel();
		toppanel.setLayout(new BoxLayout(toppanel,BoxLayout.Y_AXIS));
		boxV1=Box.createVerticalBox();
		
		
		// ACTION TOOLBAR
		jToolBar=new JToolBar();
		jToolBar.setPreferredSize(new Dimension(1000,20));
		addAttachmentAction=new UploadFileAction(key,classvo,focus);
		JButton jButtonNew = new JButton(addAttachmentAction);
		jToolBar.add(jButtonNew);

		
		toppanel.add(jToolBar,null);
		toppanel.add(boxV1,null);
		add(toppanel);
	}	
	
	public void addAttachment(Instance instance) {
		if (instance==null) {
			return;
		}
		Box box=makeBox(instance);
		if (box==null) {
			return;
		}
		box2instance.put(box,instance);
		instance2box.put(instance,box);
		boxV1.add(box);
	}

	public void delAttachment(Instance instance) {
		Box box=instance2box.get(instance);
		if (box==null) {
			return;
		}
		// Removes the row from the container that holds it, which is boxV1 for rows added by
		// addAttachment.
		box.getParent().remove(box);
		instance2box.remove(instance);
		box2instance.remove(box);
	}
	
	public void addAttachments(InstanceSet instances) {
		if (instances==null) {
			return;
		}
		for (int i=0;i<instances.getInstanceCount();i++) {
			addAttachment(instances.getInstance(i));
		}
	}

	private Box makeBox(final Instance instance) {
		Icon icon = null;
		Box boxH=Box.createHorizontalBox();
	   try {
		   URL u = this.getClass().getResource("/img/16/clip.gif");
		   if (u != null) {
			   icon = new Icon(u);
		   }
		   boxH.add(new JLabel(icon));
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
		// Each row gets its own open, save and delete actions bound to that attachment; the delete
		// action receives the attachment's first value, cast to Long, as its id.
		JButton jButtonOpen = new JButton(new OpenFileAction(classvo,focus,instance));
		JButton jButtonSave = new JButton(new SaveFileAction(classvo,focus,instance));
		JButton jButtonDel = new JButton(new DeleteFileAction(classvo,focus,(Long) instance.getValue(0)));
		// Besides the delete action, this listener drops the row and its map entries from the
		// panel.
		jButtonDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delAttachment(instance);
				repaint();
			}
		});

		JLabel label = new JLabel();
		label.setMaximumSize(new Dimension(200, 15));
		label.setMinimumSize(new Dimension(34, 15));
		label.setOpaque(true);
		label.setPreferredSize(new Dimension(200, 15));
		label.setToolTipText("");
		// The name is wrapped in anchor markup only so it renders as link-style text; the label
		// has no click handler of its own.
		label.setText("<html><body><a href=\"http://www.company.example/\">"+instance.getValue("name")+"</a></html>");
		label.setForeground(Color.BLUE);
		
		JRadioButton jRadioButtonSelect = new JRadioButton();
		jRadioButtonSelect.setMaximumSize(new Dimension(20, 20));
		jRadioButtonSelect.setMinimumSize(new Dimension(20, 20));
		jRadioButtonSelect.setPreferredSize(new Dimension(20, 20));
		jRadioButtonSelect.setToolTipText("");
		jRadioButtonSelect.setText(" ");
		boxH.add(jRadioButtonSelect,null);
		boxH.add(label,null);
		boxH.add(jButtonOpen,null);
		boxH.add(jButtonSave,null);
		boxH.add(jButtonDel,null);
		// The row is named by the attachment's first value, so id 42 gives the name "42".
		boxH.setName(instance.getValue(0).toString());
		return boxH;
	}


	public ClassVO getClassvo() {
		return classvo;
	}


	public void setClassvo(ClassVO classvo) {
		this.classvo = classvo;
		updateAction();
	}


	public Instance getFocus() {
		return focus;
	}


	public void setFocus(Instance focus) {
		this.focus = focus;
		updateAction();
	}
	
	
	/**
	 * The panel is refreshed, so the rows shown are those of the new class and focus only.
	 */
	private void updateAction() {
		try {
			// refresh below builds a fresh upload action from the updated fields and replaces this
			// one.
			addAttachmentAction.putValue("class",classvo);
			addAttachmentAction.putValue("focus",focus);
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}


	public int getKey() {
		return key;
	}


	public void setKey(int key) {
		this.key = key;
		// Only the current action is updated; the next refresh creates a new action from key
		// anyway.
		if (addAttachmentAction!=null) {
			addAttachmentAction.setSourceFrameKey(key);
		}
	}

	

}
