/*
 * Shows an image in an undecorated window centered on the screen, keeps it up for a given number
 * of milliseconds, then hides and disposes it. All of this happens inside the constructor, so the
 * calling thread blocks for the whole display time. The constructors differ in where the image
 * comes from, a classpath resource or a file path, and in whether a mouse press dismisses the
 * window early.
 */
package com.braretro.util;

import java.awt.MediaTracker;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {

        /**
         * The name is resolved by the class loader, so it is a classpath resource path;
         * manual=false enables click dismissal.
         */
        public SplashScreen(String filename, int waitTime){
                this (new ImageIcon(SplashScreen.class.getClassLoader().getResource(filename)), waitTime, false);
        }

        /**
         * Here filename is a file-system path, not a classpath resource.
         */
        protected SplashScreen(String filename, int waitTime, boolean manual) {
                this(new ImageIcon(filename), waitTime, manual);
        }

        /**
         * manual=true means no mouse listener, so the window stays up for the full waitTime.
         */
        protected SplashScreen(ImageIcon icon, int waitTime) {
                this(icon, waitTime, true); //default is with constraint
        }

        protected SplashScreen(ImageIcon icon, int waitTime, boolean manual) {
                super();
                // Waiting on image ID 0 ensures the icon's width and height are known before
                // setSize uses them.
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(icon.getImage(), 0);
                // Wait until the image is fully loaded
                try { mt.waitForID(0); }
                catch(InterruptedException ie){ie.printStackTrace();}

                if (!manual) {
                        // Catch mouse clicks, for a quick dismissal
                        this.addMouseListener(new MouseAdapter() {
                                public void mousePressed(MouseEvent me) {
                                        setVisible(false);
                                        dispose();
                                }});
                }

                // Add an image with a label
                this.getContentPane().add(new JLabel(icon));


                ((JPanel)this.getContentPane()).setOpaque(false);

                // Center the window on the screen
                this.setSize(icon.getIconWidth(), icon.getIconHeight());
                this.setLocationRelativeTo(null);
                this.setVisible(true);
                this.setAlwaysOnTop(true);

                // An interrupt ends the wait early, without a message, and the window closes at
                // once.
                try { Thread.sleep(waitTime); }
                catch(InterruptedException ie) {}

                this.setVisible(false);
                this.dispose();
        }

        /**
         * Hides and disposes the window; the constructor has already done this by the time it
         * returns.
         */
        public void off () {
                this.setVisible(false);
                this.dispose();
        }
}
