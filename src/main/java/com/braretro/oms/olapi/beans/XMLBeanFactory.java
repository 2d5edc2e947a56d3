/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.braretro.oms.olapi.beans;

public class XMLBeanFactory {
}
