/*
 * Declares a JSP tag that inherits every behaviour of BrowserTag unchanged.
 */
package com.braretro.omweb.tags;

public class AppCalendar extends BrowserTag{
}
