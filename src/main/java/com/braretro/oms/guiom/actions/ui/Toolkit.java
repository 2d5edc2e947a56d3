/*
 * Two desktop actions that reach the desk through CLGuiom.getDesk(). OrganizeWindows uses an
 * action command to close, cascade, tile or minimize each internal frame registered under an
 * integer id. ChangeAppearance maps a menu item's action name to a Swing look-and-feel class,
 * applies it to the main frame and records it in the package configuration.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.modules.PackageConfiguration;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.data.OMSDataAction;
import com.braretro.oms.guiom.comp.OMSMenuItem;
import com.braretro.oms.guiom.iframe.CLInternalFrame;
import com.braretro.oms.guiom.interfaces.CLDesktop;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.syslog.LogManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

public class Toolkit {
	
	public static class OrganizeWindows extends OMSUIAction {
		
		public static final String CLOSE_ALL="CloseAll";
		public static final String ORGANIZE_CASCADE="OrganizeCascade";
		public static final String ORGANIZE_TILE="OrganizeTile";
		public static final String ORGANIZE_MINIMIZE="OrganizeMinimize";
		
		public static final int CASCADE_GAP_X=30;
		public static final int CASCADE_GAP_Y=30;
		
		public static final int TILE_SIZE=300;
		public static final int TILE_COLS=3;
		
		public void actionPerformed(ActionEvent e) {
			organizeWindows(e.getActionCommand());
		}
		
		/**
		 * The type is compared case-insensitively against each constant, so an unknown type
		 * changes nothing.
		 */
		public static void organizeWindows(String type) {
			
			Set<Integer> set = CLGuiom.getDesk().getFrameKeySet();
			int windowCount = set.size();
			
			if (type.equalsIgnoreCase(CLOSE_ALL)) {
				// The loop walks a snapshot of the ids, not the live key set, which closing frames
				// may change.
				Integer[] formIds = new Integer[set.size()];
				set.toArray(formIds);
				
				// ask nicely first
				for(int i : formIds) {
					try {
						// setClosed lets listeners veto the close, and a veto falls through to
						// dispose so the frame still goes.
						CLGuiom.getDesk().getFrame(i).setClosed(true);
					} catch (PropertyVetoException e) {
						// kill it
						CLGuiom.getDesk().getFrame(i).dispose();
					}
				}
			}
			
			if (type.equalsIgnoreCase(ORGANIZE_CASCADE)) {
				// Frames keep their sizes and are stepped 30 px right and down in key-set order,
				// for example (0,0), then (30,30), then (60,60).
				int xpos = 0, ypos = 0;
				for(Integer i :set) {
					CLInternalFrame clif = CLGuiom.getDesk().getFrame(i);
					try {
						// Restoring from maximized or iconified first makes the later move act on
						// the normal bounds; a veto is only printed and the frame is still moved.
						clif.setMaximum(false);
						clif.setIcon(false);
						clif.toFront();
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
					// after un-maximizing, which restores the old bounds
					clif.setLocation(xpos, ypos);
					xpos+=CASCADE_GAP_X;
					ypos+=CASCADE_GAP_Y;
				}
			}
			
			if (type.equalsIgnoreCase(ORGANIZE_TILE)) {
				// Starting one tile up and left makes the first step land on (0,0). The next steps
				// give x=300, 600 and 900 on row 0, then x wraps to 0 and y becomes 300.
				int xpos = -TILE_SIZE, ypos = -TILE_SIZE;
				for(Integer i :set) {
					CLInternalFrame clif = CLGuiom.getDesk().getFrame(i);
					try {
						clif.setMaximum(false);
						clif.setIcon(false);
						clif.toFront();
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
					xpos+=xpos==TILE_SIZE*TILE_COLS ? -TILE_SIZE*TILE_COLS : TILE_SIZE;
					ypos+=xpos==0 ? TILE_SIZE : 0;
					clif.setBounds(xpos, ypos, TILE_SIZE, TILE_SIZE);
				}
			}
			
			// Each frame is iconified in turn, and a vetoed frame stays as it was.
			if (type.equalsIgnoreCase(ORGANIZE_MINIMIZE)) {
				for(Integer i :set) {
					CLInternalFrame clif = CLGuiom.getDesk().getFrame(i);
					try {
						clif.setIcon(true);
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	public static class ChangeAppearance extends OMSDataAction{
		private final static String PLAF_METAL   = "javax.swing.plaf.metal.MetalLookAndFeel";
		private final static String PLAF_NIMBUS  = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
		private final static String PLAF_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
			
		CLDesktop desk;
		CLBrowser browser;
		
		Logger logger = LogManager.getLogger(this.getClass());
		
		public ChangeAppearance() {
			logger.debug("initialized.");
		}
		
		public void actionPerformed(ActionEvent evt) {
			try {
				OMSMenuItem source = (OMSMenuItem) evt.getSource();
				String plaf="";
		
				// Only these three menu action names change anything; any other name returns at
				// once.
				if (source.getOMSAction().equals("Appearance Metal"))
					plaf=PLAF_METAL;
				else if (source.getOMSAction().equals("Appearance Nimbus")) 
					plaf=PLAF_NIMBUS;
				else if (source.getOMSAction().equals("Appearance Windows")) 
					plaf=PLAF_WINDOWS;
				else return;
				
			
				setLookAndFeel(plaf);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
	
		}
		
		/**
		 * If UIManager rejects the class, it throws before the tree update, so nothing is
		 * repainted or saved. updateComponentTreeUI refreshes the UI delegates of the main frame's
		 * component tree only.
		 */
		static public void setLookAndFeel(String plaf) throws UnsupportedLookAndFeelException, ClassNotFoundException, InstantiationException, IllegalAccessException {
			
			UIManager.setLookAndFeel(plaf);
			// Make entire GUI reflect changes
			SwingUtilities.updateComponentTreeUI(CLGuiom.getDesk().getMainFrame());
		
			PackageConfiguration config = CLGuiom.getDesk().getConfig();
			// The key is the property name Swing reads for its default look and feel.
			config.setConfigProperty("swing.defaultlaf", plaf);
		}
	}
	
}
