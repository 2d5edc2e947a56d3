package com.braretro.oms.guiom.exceptions;

/**
 * The user session could not be set up.
 */
public class SessionException extends GuiException {
}
