package com.braretro.oms.blapi;

/**
 * This class is used to save a workflow persistent object 
 * of the 't_order' type.
 * @see Svc_save_wfotypes
 */
public class Svc_save_t_order extends Svc_save_wfotypes {

}
