/*
 * Declares an empty tag class that adds nothing to what BrowserTag provides.
 */
package com.braretro.omweb.tags;

public class Tab extends BrowserTag{

	

}
