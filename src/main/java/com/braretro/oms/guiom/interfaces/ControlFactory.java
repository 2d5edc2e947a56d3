package com.braretro.oms.guiom.interfaces;

/**
 * A factory of the form controls, chosen by the config item GUIOM/DefaultControlFactory. It
 * offers the same calls as ComponentFactory.
 */
public interface ControlFactory extends ComponentFactory {
}
