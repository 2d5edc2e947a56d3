package com.braretro.swing;

import java.net.URL;

import javax.swing.ImageIcon;

/**
*	An ImageIcon built from raw image bytes or a resource URL.
*/	
public class Icon extends ImageIcon {
    /**
     * This class shares its name with javax.swing.Icon, so code using both needs qualified names.
     */
    public Icon(byte[] imageData, String description) {
        super(imageData, description);
    }
    public Icon(URL resource) {
        super(resource);
    }
}
