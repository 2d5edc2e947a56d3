package com.braretro.oms.blapi;

/**
 * This class is used to save a workflow persistent object 
 * of the 't_opportunity' type.
 * @see Svc_save_wfotypes
 */
public class Svc_save_t_opportunity extends Svc_save_wfotypes {

}
