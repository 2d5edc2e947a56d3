package com.braretro.oms.blapi;

/**
 * This class is used to save a workflow persistent object 
 * of the 't_quote' type.
 * @see Svc_save_wfotypes
 */
public class Svc_save_t_quote extends Svc_save_wfotypes {

}
