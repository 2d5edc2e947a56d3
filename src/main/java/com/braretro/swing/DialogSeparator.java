/*
 * Draws an etched horizontal rule with the label text painted over it on a patch of background
 * colour. The preferred, minimum and maximum sizes are all the parent's width by 20 pixels, so
 * layouts cannot stretch it vertically.
 */
package com.braretro.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A DialogSeparator is a simple aid in the layout of Dialogs, allowing
 * a line to be drawn across the dialog with a label over the top of it
 */
public class DialogSeparator extends JLabel {
    public static final int OFFSET = 15;

    public DialogSeparator() {
    }

    public DialogSeparator(String s) {
        super(s);
    }

    public Dimension getPreferredSize() {
        // This needs the label already added to a container, since getParent() is null before
        // then.
        return new Dimension(getParent().getWidth(), 20);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {

        //erase background first
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        Dimension d = getSize();
        // Centres the three-row etch; for a height of 20 the rows are 8, 9 and 10.
        int yPosition = (d.height - 3) / 2;

        g.setColor(Color.white);
        // A white top row, a middle row with a white left end and a grey right end, then a grey
        // bottom row give the sunken look.
        g.drawLine(1, yPosition, d.width - 1, yPosition);
        yPosition++;
        g.drawLine(0, yPosition, 1, yPosition);
        g.setColor(Color.gray);
        g.drawLine(d.width - 1, yPosition, d.width, yPosition);
        yPosition++;
        g.drawLine(1, yPosition, d.width - 1, yPosition);
        String s = getText();
        if (s.length() == 0) return;
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // Baseline that roughly centres the text; a height of 20 and an ascent of 12 give y = 16.
        int y = (d.height + fm.getAscent()) / 2;
        int sWidth = fm.stringWidth(s);

        g.setColor(getBackground());
        // Blanks the rule from x=10 to past the text's end, leaving a 5-pixel gap before the text.
        g.fillRect(10, 0, OFFSET + sWidth, d.height);

        g.setColor(getForeground());
        g.drawString(s, OFFSET, y);
    }
}
