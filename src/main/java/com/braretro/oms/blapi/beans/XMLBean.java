package com.braretro.oms.blapi.beans;

/**
 * Adds no members. It only joins the olapi XMLBean with the com.braretro.util.XMLBean interface.
 */
public class XMLBean extends com.braretro.oms.olapi.beans.XMLBean implements com.braretro.util.XMLBean
{

}
