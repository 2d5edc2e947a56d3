/*
 * Builds a form dialog with one row per label: a caption and an input control chosen by the
 * matching control type, with OK, Clear and Cancel buttons below. The constructors store labels,
 * values and types, then initComponentsPostAuto builds the grid from them, so the form is fixed at
 * construction. OK copies each control's text into inputs and disposes the dialog. Cancel and
 * window closing dispose without copying. Callers show the dialog, which blocks when modal, then
 * read getUserInputs.
 */
package com.braretro.swing;

import com.braretro.syslog.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *  generic dialog
*/
public class JDialogGeneric extends JDialog {

    /**
     * Width of the form and button panels; the form is TEXTFIELD_HEIGHT tall per field plus one
     * for the heading, e.g. 3 fields give 400 x 200.
     */
    final static int PANEL_WIDTH = 400;
    final static int TEXTFIELD_HEIGHT = 50;

    /**
     * Codes read from controlType per field; anything but COMBOBOX or PASSWORD builds a text
     * field, read-only for TEXTFIELD_RO.
     */
    public final static int TEXTFIELD = 1;
    public final static int COMBOBOX = 2;
    public final static int PASSWORD = 3;
    public final static int TEXTFIELD_RO = 4;

    /**
     * Parallel arrays indexed by field: labels give captions and the field count, values the
     * initial content (a String for a text field, an Object[] of choices for a combo box), inputs
     * the results filled by OK, inputComponents the built controls.
     */
    public String[] labels;
    public String[] inputs;
    public Object[] values;
    public JComponent[] inputComponents;

    private int numFields;
    /**
     * Null means every field is a plain text field.
     */
    int[] controlType;
    private Icon icon;

    private JPanel jPanelForm;
    private JPanel jPanelButtons;
    private JButton jButtonOK;
    private JButton jButtonClear;
    private JButton jButtonCancel;
    private JLabel jLabelHeading;

    /**
     *  constructor
     */
    public JDialogGeneric(Frame parent, boolean modal) {
        // No labels, so the form has only the heading and buttons, and inputs stays null.
        super(parent, modal);
        initComponents();
        initComponentsPostAuto();
    }

    /**
     *  full constructor
     */
    public JDialogGeneric(Frame parent, boolean modal, String[] labels, Object[] values, int[] controlTypes, Icon icon) {
        // labels must not be null, since its length sizes both arrays; values, and controlTypes
        // when given, need an entry per label.
        super(parent, modal);
        System.out.println("JDialogGeneric: Constructor");
        this.icon = icon;
        this.labels = labels;
        inputs = new String[labels.length];     //set string array to finally return to calling object
        this.values = values;
        this.controlType = controlTypes;
        inputComponents = new JComponent[labels.length];
        // Fields are assigned first because initComponentsPostAuto builds the controls from them.
        initComponents();
        initComponentsPostAuto();
    }

    /**
     *  constructor
     */
    public JDialogGeneric(Frame parent, boolean modal, String[] labels, Object[] values) {
    	this(parent, modal, labels, values, null, null);
    }
    /**
     *  constructor
     */
    public JDialogGeneric(String[] labels, Object[] values) {
    	this(labels, values, null);
    }
    /**
     * constructor
     */
    public JDialogGeneric(String[] labels, Object[] values, int[] controlTypes) {
        // No super call, so JDialog's no-argument constructor runs: a modeless dialog with no
        // given owner frame.
        System.out.println("JDialogGeneric: Constructor");
        this.labels = labels;
        inputs = new String[labels.length];     //set string array to finally return to calling object
        this.values = values;
        this.controlType = controlTypes;
        inputComponents = new JComponent[labels.length];
        initComponents();
        initComponentsPostAuto();
    }

    /**
     *  set up initial layout and close handler
     */
    private void initComponents() {
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        // Closing the window runs closeDialog, which disposes without reading the controls.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

    }

    /**
     *  build form, buttons and borders
     */
    private void initComponentsPostAuto()
	    {
	        jPanelForm = new JPanel();
	        jPanelButtons = new JPanel();
	        jButtonOK = new JButton();
	        jButtonClear = new JButton();
	        jButtonCancel = new JButton();

	        addWindowListener(new java.awt.event.WindowAdapter() {
	            public void windowClosing(java.awt.event.WindowEvent evt) {
	                closeDialog(evt);
	            }
	        });

	        //set form layout
	        if (labels != null) {
	            // Null labels give an empty form instead of failing.
	            numFields = labels.length;
	        }
	        else {
	            numFields = 0;
	        }
	        int rows = numFields + 3;               //1 header, n rows, 1 spacer row, buttons
	        int cols = 2;                           //description, control
	        // With 3 labels: 6 rows of 2 cells make 12; heading and blank take 2, the fields 6,
	        // and the filler loop adds the last 4.
	        jPanelForm.setLayout(new GridLayout(rows, cols, 5, 5));
	        jPanelForm.setMinimumSize(new Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT + numFields * TEXTFIELD_HEIGHT));
	        jPanelForm.setPreferredSize(new Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT + numFields * TEXTFIELD_HEIGHT));

	        //heading on top
	        jLabelHeading = new JLabel();
	        // The heading and the rigid area beside it fill the first row, so each label and its
	        // control share the next rows.
	        jLabelHeading.setPreferredSize(new Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT));
	        jPanelForm.add(jLabelHeading);
	        jPanelForm.add(Box.createRigidArea(new Dimension(1, 1)));

	        //use number of labels passed in as number of controls to place in dialog
	        for (int i=0; i<numFields; i++) {
	            JLabel jLabel;
	            jLabel = new JLabel();
	            JComponent jComponent;
	            int type = (controlType != null) ? controlType[i] : TEXTFIELD;    //plain text fields when no types given
	            switch (type) {
	            case COMBOBOX:
	           		// values[i] must be an Object[] whose items become the choices.
	           		jComponent = new JComboBox<Object>((Object[]) values[i]);
	           		break;
	           	case PASSWORD:
	           		jComponent = new JPasswordField();
	           		((JPasswordField) jComponent).setColumns(40);
	           		break;
	           	default:
	           		// values[i] must be a String or null here.
	           		jComponent = new JTextField();
	           		((JTextField) jComponent).setColumns(40);
	            	((JTextField) jComponent).setText((String) values[i]);
	            	((JTextField) jComponent).setEditable(type != TEXTFIELD_RO);
	           		break;
	            }
	            jComponent.setMinimumSize(new Dimension(30, 30));     //minimum width, height of text box
	            inputComponents[i] = jComponent;
	            jLabel.setText(labels[i]);
	            jPanelForm.add(jLabel);
	            jPanelForm.add(jComponent);
	        }
	        //fill the spacer and button rows so the grid keeps two columns
	        for (int i = jPanelForm.getComponentCount(); i < rows * cols; i++) {
	            jPanelForm.add(Box.createRigidArea(new Dimension(1, 1)));
	        }

	        //set buttons layout
	        jPanelButtons.setLayout(new FlowLayout());
	        jPanelButtons.setMinimumSize(new Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT));
	        jPanelButtons.setPreferredSize(new Dimension(PANEL_WIDTH, TEXTFIELD_HEIGHT));

	        //config OK button
	        jButtonOK.setText("OK");
	        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	                jButtonOKActionPerformed(evt);
	            }
	        });
	        jPanelButtons.add(jButtonOK);

	        //config Clear button
	        jButtonClear.setText("Clear");
	        jButtonClear.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	                jButtonClearActionPerformed(evt);
	            }
	        });
	        jPanelButtons.add(jButtonClear);

	        //config Cancel button
	        jButtonCancel.setText("Cancel");
	        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	                jButtonCancelActionPerformed(evt);
	            }
	        });
	        jPanelButtons.add(jButtonCancel);

	        getContentPane().setLayout(new BorderLayout());                 //modify border layout to have center fill the space

	        getContentPane().add(jPanelForm, BorderLayout.CENTER);
	        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);

	        //borders
	        Dimension d = new Dimension(20, 20);
	        // Padding panels around the form; the north one also holds the icon when given.
	        JPanel north = new JPanel();
	        north.setMinimumSize(d);
	        JPanel east = new JPanel();
	        east.setMinimumSize(d);
	        JPanel west = new JPanel();
	        west.setMinimumSize(d);
	        getContentPane().add(north, BorderLayout.NORTH);
	        getContentPane().add(east, BorderLayout.EAST);
	        getContentPane().add(west, BorderLayout.WEST);

	        if (icon != null) {
	            north.add(new JLabel(icon));
	        }

	        //pack it all together and center it on the screen
	        pack();
	        ToolBox.center(this);

	        setAlwaysOnTop(true); //go to top of z buffer
	        toFront();
	    }

    /**
     * perform action w/ ok button
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Each result goes into inputs[i], at the index of its label.
        for (int i=0; i<numFields; i++) {         //for each user input saved during the form creation
            try {
                JComponent componentI = inputComponents[i];
                String s;
                // Same null default as the build, so each cast meets the control built for that
                // index.
                switch (controlType != null ? controlType[i] : TEXTFIELD) {
                case COMBOBOX:
                	// A selected item that is not a String throws here, and inputs[i] stays null.
                	JComboBox<String> jComboBox = (JComboBox<String>) componentI;
                	s = (String) jComboBox.getSelectedItem();
                	break;
                case TEXTFIELD:
                default:
                    // PASSWORD and TEXTFIELD_RO land here too; JPasswordField is a JTextField.
                    JTextField jTextField = (JTextField) componentI;
                    s = jTextField.getText();
                    break;
                }
                inputs[i] = s;
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("control #:" + i);
            }
        }
        // Inputs are stored before dispose, so a modal caller sees them once setVisible returns.
        setVisible(false);
        dispose();
    }

    /**
     * perform action w/ clear button
     */
    private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt) {
        //traverse form to clear all text field
        for (int i=0; i<jPanelForm.getComponentCount(); i++) {
            // Only JTextField and its subclasses, password and read-only fields included, pass the
            // cast; labels, rigid areas and combo boxes are skipped.
            Component componentI = jPanelForm.getComponent(i);
            try {
                JTextField jTextField = (JTextField) componentI;
                jTextField.setText("");
            }
            catch (Exception e) {
                //not a text field: skip it
            }
        }
    }

    /**
     * perform action w/ cancel button
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Copies nothing, so inputs keeps null entries unless OK ran before.
        setVisible(false);
        dispose();
    }

    /**
     *  dispose of dialog
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     *  get user input strings
     */
    public String[] getUserInputs() {
        // Returns the array itself; it is null for the labels-free constructor.
        return inputs;
    }

    /**
     *  test dlg panel
     */
    public static void main(String args[]) {

        //set dialog for good
        JDialogGeneric jdg = new JDialogGeneric(new JFrame(), true, args, new String[args.length]);
        // Modal, so this returns only after OK, Cancel or closing; each argument is a label over
        // an empty text field.
        jdg.setVisible(true);

        //populate the inputfield strings
        String[] userInputs = jdg.getUserInputs();

        //allow report dialog on screen
        String s = "";
        if (userInputs.length != args.length) {
            s = "Error: number of labels (" + args.length + ") is distinct from number of user inputs (" + userInputs.length + ")\n";
        }

        //printout to console
        for (int i=0; i<userInputs.length; i++) {
            s += args[i] + ": " + userInputs[i] + "\n";
        }
        System.out.println(s);
    }

	public JComponent[] getInputComponents() {
		return inputComponents;
	}

	/**
	 * OK reads from this array, not from the controls on screen.
	 */
	public void setInputComponents(JComponent[] inputComponents) {
		this.inputComponents = inputComponents;
	}

	public String[] getLabels() {
		return labels;
	}

	/**
	 * The form is built in the constructor, so new labels or values change neither the rows shown
	 * nor numFields.
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
	}

	public String getHeaderMsg() {
		return jLabelHeading.getText();
	}

	public void setHeaderMsg(String s) {
		jLabelHeading.setText(s);
	}

}
