/*
 * A combo box that shows one date as dd/MM/yyyy HH:mm:ss text and keeps the matching Date in a
 * field. An action event or an item-state change opens one shared date chooser dialog. A non-null
 * pick goes through setDate, which rewrites the shown text and fires a "date" property change. A
 * null pick leaves both the text and the field unchanged.
 */
package com.braretro.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class DateCombo extends JComboBox implements ItemListener {
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * One owner-less chooser shared by every DateCombo instance.
     */
    private static final DateChooser DATE_CHOOSER = new DateChooser((JFrame) null, "Select Date");
    private Date date;

    protected void fireActionPerformed(ActionEvent e) {
        Date newDate = DATE_CHOOSER.select(date);
        if (newDate == null)
            return;
        setDate(newDate);
    }


    public DateCombo(Date date) {
        // A null date gives a one-item model holding null, so nothing is shown.
        super(new String[]{date != null ? DATE_FORMAT.format(date) : null});
        addItemListener(this);
        this.date = date;
    }

    public DateCombo() {
        this(null);
    }


    public void itemStateChanged(ItemEvent e) {

        try {
            // Unparseable or missing text falls back to the current time, so the chooser opens on
            // today.
            date = DATE_FORMAT.parse((String) getSelectedItem());
        } catch (Exception ex) {
            date = new Date();
        }
        Date newDate = DATE_CHOOSER.select(date);
        if (newDate == null)
            return;
        setDate(newDate);
    }


    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // A null date is ignored, so no property change fires and the old date stays.
        if (date == null)
            return;
        Date old = this.date;
        this.date = date;
        setSelectedItem(DATE_FORMAT.format(date));
        firePropertyChange("date", old, date);
    }

}
