/*
 * Rearranges every internal frame on the desktop by cascading, tiling or minimizing them, as the
 * action command selects. Frames are visited in the key set's iteration order and each is looked
 * up by its Integer key. A vetoed state change is printed and does not stop the loop.
 */
package com.braretro.oms.guiom.actions.ui;

import com.braretro.oms.guiom.CLDesktop;
import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.CLInternalFrame;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.Set;

public class Toolkit {

	public static class OrganizeWindows extends OMSUIAction {

		public static final String ORGANIZE_CASCADE = "OrganizeCascade";
		public static final String ORGANIZE_TILE = "OrganizeTile";
		public static final String ORGANIZE_MINIMIZE = "OrganizeMinimize";
		public static final int CASCADE_GAP_X = 30;
		public static final int CASCADE_GAP_Y = 30;
		public static final int TILE_SIZE = 300;
		public static final int TILE_COLS = 3;
		
		
		/**
		 * The command is compared with the three constants ignoring case; a command that matches
		 * none of them leaves the frames untouched.
		 */
		public void actionPerformed(ActionEvent e) {
			organizeWindows(e.getActionCommand());
		}

		/**
		 * 
		 * @param type	ORGANIZE_CASCADE | ORGANIZE_TILE | ORGANIZE_MINIMIZE
		 */
		public static void organizeWindows(String type) {
			CLDesktop desktop = CLGuiom.getDesk();
			Set frameKeys = desktop.getFrameKeySet();
			int numFrames = frameKeys.size();
			
			if(type.equalsIgnoreCase(ORGANIZE_CASCADE)){
				int x=0, y=0;
				for (Iterator iter = frameKeys.iterator(); iter.hasNext();) {
					Integer key = (Integer) iter.next();
					CLInternalFrame frame = desktop.getFrame(key);
					 // Each frame is placed 30 pixels right of and below the previous one: 0,0
					 // then 30,30 then 60,60.
					 frame.setLocation(x, y);
					try {
						frame.setMaximum(false);
						frame.setIcon(false);
						frame.toFront();
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
					x+=CASCADE_GAP_X;
					y+=CASCADE_GAP_Y;
				}
			}
			if(type.equalsIgnoreCase(ORGANIZE_TILE)){
				int x=-TILE_SIZE, y=-TILE_SIZE;
				for (Iterator iter = frameKeys.iterator(); iter.hasNext();) {
					Integer key = (Integer) iter.next();
					CLInternalFrame frame = desktop.getFrame(key);
					try {
						frame.setMaximum(false);
						frame.setIcon(false);
						frame.toFront();
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
					// Starting from -300,-300, x steps through 0, 300, 600 and 900, then resets to
					// 0 after reaching 900, and each time x becomes 0, y advances 300. Frames
					// therefore land at (0,0), (300,0), (600,0), (900,0), then (0,300).
					x+=((x==(TILE_SIZE * TILE_COLS))?-(TILE_SIZE * TILE_COLS):TILE_SIZE);
					y+=((x==0)?TILE_SIZE:0);
					frame.setBounds(x, y, TILE_SIZE, TILE_SIZE);
				}				
			}

			if(type.equalsIgnoreCase(ORGANIZE_MINIMIZE)){
				for (Iterator iter = frameKeys.iterator(); iter.hasNext();) {
					Integer key = (Integer) iter.next();
					CLInternalFrame frame = desktop.getFrame(key);
					try {
						frame.setIcon(true);
					} catch (PropertyVetoException e) {
						e.printStackTrace();
					}
				}
			}			
			
		}
		
	}
	
	
}
