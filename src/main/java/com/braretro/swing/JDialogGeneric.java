/*
 * Builds a form dialog from parallel arrays that give each field a label, an initial value and a
 * control type. The constructors store these arrays, then initComponentsPostAuto lays out a
 * heading row, one label/input row per field, and OK, Clear and Cancel buttons. OK copies each
 * input's current content into inputs as strings, which getUserInputs returns afterwards; Cancel
 * or closing the window leaves those entries null. For a modal dialog, setVisible(true) blocks
 * until one of these hides the dialog, and main relies on that call order.
 */
package com.braretro.swing;

import com.braretro.syslog.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class JDialogGeneric extends javax.swing.JDialog {
	

	/**
	 * Width and per-row height of the form panel, whose height is one heading row plus one row per
	 * field, so three fields give 400 by 200.
	 */
	static final int PANEL_WIDTH=400;
	static final int TEXTFIELD_HEIGHT=50;

	/**
	 * Control type codes read by initComponentsPostAuto and the OK handler; an unknown code gets
	 * the plain text field branch in both.
	 */
	public final static int TEXTFIELD=1;
	public final static int COMBOBOX=2;
	public final static int PASSWORD=3;
	public final static int TEXTFIELD_RO=4; // Read Only
	public final static int CHECKBOX=5;
	
    /**
     * Parallel arrays indexed by field: values[i] must be a String for text and password fields or
     * an Object[] of choices for a combo box, and inputs is filled only by the OK handler.
     */
    public String []labels;
    public String []inputs;
    public Object []values;
    public JComponent []inputComponents;;
	private int numFields;
	/**
	 * Null means every field is a text field; initComponentsPostAuto then stores an all-TEXTFIELD
	 * array here so the OK handler can switch on it.
	 */
	int controlType[];
	private Icon icon;	

    
    /** Creates new form JDialogGeneric */
    public JDialogGeneric(java.awt.Frame parent, boolean modal) {
        // Labels stay null on this path, so the form has no fields and getUserInputs returns null.
        super(parent, modal);
        initComponents();
        initComponentsPostAuto();
    }

    /** Creates new form JDialogGeneric */
    public JDialogGeneric(java.awt.Frame parent, boolean modal, String []labels,Object[] values,int[] controlType,Icon icon) {
        super(parent, modal);

        // All arrays must be assigned before initComponentsPostAuto, which reads them to build the
        // widgets.
        this.icon=icon;
        this.labels=labels;
        this.inputs=new String[labels.length];
        this.values=values;
        this.controlType=controlType;
        inputComponents=new JComponent[labels.length];
        
        initComponents();
        initComponentsPostAuto();
    }
    /** Creates new form JDialogGeneric */
    public JDialogGeneric(java.awt.Frame parent, boolean modal, String []labels,Object[] values) {
        // With no control types every field becomes an editable text field, and no icon is shown.
        this(parent, modal, labels, values,null,null);
    }
    /** Creates new form JDialogGeneric */
    public JDialogGeneric(String []labels, Object[] values) {
        this(labels, values,null);
    }
    /** Creates new form JDialogGeneric */
    public JDialogGeneric(String []labels, Object[] values,int[] controlType) {
    	// The implicit no-argument super constructor gives a dialog with no owner frame that is
    	// not modal, so setVisible(true) returns at once instead of waiting for input.
    	System.out.println("JDialogGeneric: Constructor");
        this.labels=labels;
        this.inputs=new String[labels.length];
        this.values=values;
        
        this.controlType=controlType;
        inputComponents=new JComponent[labels.length];
        
        initComponents();
        initComponentsPostAuto();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
	private void initComponents() {

        // This BoxLayout is replaced by a BorderLayout in initComponentsPostAuto.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private javax.swing.JPanel jPanelForm;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonClear;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JLabel jLabelHeading;
	
    /**
     * The heading label and a 1x1 filler take the first grid row, so every later row pairs a label
     * on the left with its input on the right.
     */
    private void initComponentsPostAuto() {
        jPanelForm = new javax.swing.JPanel();
        jPanelButtons = new javax.swing.JPanel();
        jButtonOK = new javax.swing.JButton();
        jButtonClear = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // get number of fields
		if (this.labels != null) {
			// With no labels the loop below adds nothing, and only the heading row and buttons
			// appear.
			numFields = this.labels.length;
		} else {
			numFields = 0;
		}
		// GridLayout ignores cols when rows is non-zero and uses (components + rows - 1) / rows
		// columns. With 2 + 2n components and n + 1 rows, n = 3 gives 11 / 4 = 2 columns, and
		// every n gives two columns.
		int rows = numFields + 1;
		int cols = 2;
		jPanelForm.setLayout(new GridLayout(rows, cols, 5, 5));
		jPanelForm.setMinimumSize(new java.awt.Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT+numFields*TEXTFIELD_HEIGHT));
		jPanelForm.setPreferredSize(new java.awt.Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT+numFields*TEXTFIELD_HEIGHT));



		jLabelHeading=new JLabel();
		jLabelHeading.setPreferredSize(new java.awt.Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT));
		jPanelForm.add(jLabelHeading);
		javax.swing.Box.Filler filler1 = new javax.swing.Box.Filler(new Dimension(1, 1),
		                   new Dimension(1, 1), new Dimension(1, 1));
		jPanelForm.add(filler1);
		

		// Writing the default back into the field matters, because the OK handler switches on
		// this.controlType[i].
		if (controlType == null) {
			controlType = new int[numFields];
			java.util.Arrays.fill(controlType, TEXTFIELD);
		}
		for (int i = 0; i < numFields; i++) {
			//create the  label
			JLabel label = new JLabel();
			JComponent input=null;;
			// branch on the control type of the field
			switch(controlType[i]){
				case COMBOBOX:
					// The combo is editable, so the user can type a value not in the list, and
					// getSelectedItem then returns the typed text.
					input=new JComboBox((Object[])this.values[i]);
					((JComboBox)input).setEditable(true);
					break;
				case PASSWORD:
					input=new JPasswordField();
					((JPasswordField)input).setColumns(40);
					((JPasswordField)input).setText((String)(this.values[i]));
					((JPasswordField)input).setEditable(this.controlType[i]!=TEXTFIELD_RO);

					break;
				case CHECKBOX:
					input=new javax.swing.JCheckBox();
					break;
				case TEXTFIELD:
				case TEXTFIELD_RO:
				default:
					// TEXTFIELD_RO gets the same field but not editable; its initial text comes
					// from values[i].
					input=new javax.swing.JTextField();
					((JTextField)input).setColumns(40);
					((JTextField)input).setText((String)(this.values[i]));
					((JTextField)input).setEditable(this.controlType[i]!=TEXTFIELD_RO);
					break;
				
			}
			input.setMinimumSize(new java.awt.Dimension(30, 30));
			// Stored by index so the OK handler reads field i from inputComponents[i].
			inputComponents[i]=input;
			label.setText(this.labels[i]);
			jPanelForm.add(label);
			jPanelForm.add(input);
		}




        // Replaces the BoxLayout set in initComponents: the form goes in the centre and the
        // buttons in the south.
        getContentPane().setLayout(new java.awt.BorderLayout());
        
        jPanelButtons.setLayout(new java.awt.FlowLayout());
        jPanelButtons.setMinimumSize(new java.awt.Dimension(400,50));
        jPanelButtons.setPreferredSize(new java.awt.Dimension(400,50));
        
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOK);
        
        jButtonClear.setText("Clear");
        jButtonClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonClear);
        
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);
        
        getContentPane().add(jPanelForm, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
        // Empty 20x20 panels on the north, east and west act as margins, and the north panel also
        // holds the icon when one is given.
        Dimension d=new Dimension(20, 20);
        javax.swing.JPanel jPanelDummyNorth=new JPanel();
        jPanelDummyNorth.setMinimumSize(d);
        javax.swing.JPanel jPanelDummyCentre=new JPanel();
        jPanelDummyCentre.setMinimumSize(d);
        javax.swing.JPanel jPanelDummyWest=new JPanel();
        jPanelDummyWest.setMinimumSize(d);
        getContentPane().add(jPanelDummyNorth, java.awt.BorderLayout.NORTH);
        getContentPane().add(jPanelDummyCentre, java.awt.BorderLayout.EAST);
        getContentPane().add(jPanelDummyWest, java.awt.BorderLayout.WEST);
		if(icon!=null)
			jPanelDummyNorth.add(new JLabel(icon));
        

        // Packing first sets the final size, so the dialog is centred and raised at that size.
        pack();
        ToolBox.center(this);
        setAlwaysOnTop(true);
        toFront();
    }

    /**
     * Reads every field into inputs as a string, then hides and disposes the dialog; a modal
     * setVisible call in the caller returns after this.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
    	String s;
		for (int i = 0; i < numFields; i++) {
			try {
				JComponent component=inputComponents[i];
				switch (this.controlType[i]) {
				case COMBOBOX:
					JComboBox cb=((JComboBox) component);
					s=(String)cb.getSelectedItem();
					break;
				case CHECKBOX:
					javax.swing.JCheckBox cbx=(javax.swing.JCheckBox)component;
					// A checkbox yields the string "true" or "false".
					s=String.valueOf(cbx.isSelected());
					break;
				default:
					// Password and read-only fields are JTextField instances too, since
					// JPasswordField extends JTextField, so this branch reads them as well.
					javax.swing.JTextField txf=(javax.swing.JTextField)component;
				 s= txf.getText();
				}
				

				inputs[i] = s;
			} catch (Exception e) {
				// A failure on one field leaves inputs[i] null and is logged with its index; the
				// remaining fields are still read.
				e.printStackTrace();
				Log.error("control #:" + i);
			}
		}		setVisible(false);
		dispose();
    }

    private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears only components that cast to JTextField, including password fields; the heading,
        // filler, labels, combos and checkboxes throw ClassCastException and are skipped, and
        // initial values are not restored.
        for(int i=0;i<jPanelForm.getComponentCount();i++){
        	Component component=jPanelForm.getComponent(i);
        	try{
	        	JTextField txf=(JTextField) component;
	        	txf.setText("");
        	}catch(Exception ex){
        		// ignore
        	}
        }
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Leaves inputs untouched, so after Cancel every entry is null.
		setVisible(false);
		dispose();
    }
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    public String []getUserInputs(){
    	// Returns the array itself, sized to the labels; entries are null until OK reads them.
    	return inputs;
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
			// Create dialog for command-line input
			JDialogGeneric jdg=new JDialogGeneric(new javax.swing.JFrame(),true,args,new String[args.length]);
			// Modal, so this call blocks until OK, Cancel or closing hides the dialog; after
			// Cancel each printed entry is null.
			jdg.setVisible(true);
			
			String []userInputs=jdg.getUserInputs();
			String s="";
			if(userInputs.length!=args.length)
				s="Error: number of labels ("+args.length+") is distinct from number of user inputs ("+userInputs.length+")\n";
			for(int i=0;i<userInputs.length;i++){
				s+=args[i]+": "+userInputs[i]+"\n";
			}
			System.out.println(s);
    }
    

	public JComponent[] getInputComponents() {
		return inputComponents;
	}
	public void setInputComponents(JComponent []inputComponents) {
		this.inputComponents = inputComponents;
	}
	public String []getLabels() {
		return labels;
	}
	/**
	 * Only replaces the array; widgets built in the constructor keep their original labels.
	 */
	public void setLabels(String []labels) {
		this.labels = labels;
	}
	public Object []getValues() {
		return values;
	}
	public void setValues(Object []values) {
		this.values = values;
	}
	public String getHeaderMsg() {
		return jLabelHeading.getText();
	}
	public void setHeaderMsg(String msg) {
		// The heading occupies the first grid row and can be set after construction.
		jLabelHeading.setText(msg);
	}
    
}
