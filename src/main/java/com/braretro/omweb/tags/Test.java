/*
 * Shows a Swing window with a tabbed pane of four large blue labels. Each tab header is a custom
 * component holding the title and a red X button that removes that tab. main first shrinks the
 * global tab insets through UIManager, before any JTabbedPane exists, so the new insets are in
 * place when the pane's look is installed. The constructor then builds and shows the frame.
 */
package com.braretro.omweb.tags;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Test {

    public Test() {
        final JTabbedPane tp = new JTabbedPane();
        for (String str : new String[]{"One","Two","Three","Four"}) {
            JLabel comp = new JLabel("<html><h1>"+str+"</h1></html>");
            comp.setHorizontalAlignment(SwingConstants.CENTER);
            comp.setForeground(Color.BLUE);
            tp.add(str, comp);
            // indexOfComponent finds the tab just added, so the custom header replaces the plain
            // title text.
            tp.setTabComponentAt(tp.indexOfComponent(comp), createTabComponent(tp, comp, str));
        }
        JFrame frame = new JFrame("JTabbedPane Test");
        frame.add(tp);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(new Dimension(400,150));
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private JComponent createTabComponent(final JTabbedPane tp, final Component comp, String title) {
        final JButton btn = new JButton("X");
        btn.setForeground(Color.RED);
        btn.setMargin(new Insets(0,2,0,1));
        btn.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent evt) {
                // Removing by component rather than by index still targets the right tab after
                // earlier tabs have been closed.
                tp.remove(comp);
            }
        });
        JComponent tabComp = Box.createHorizontalBox();
        tabComp.add(new JLabel(title));
        tabComp.add(Box.createHorizontalStrut(6));
        tabComp.add(btn);
        return tabComp;
    }

    public static void main(String[] args) {
        UIManager.put("TabbedPane.tabInsets",  new Insets(1,6,1,1));
        new Test();
    }

}
