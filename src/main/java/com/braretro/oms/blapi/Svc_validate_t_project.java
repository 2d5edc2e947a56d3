package com.braretro.oms.blapi;

/**
 * This class is used as the adapter class for the Validate Service
 * for t_project; it runs the t_project save and validation.
 * @see Svc_save_t_project
 */
public class Svc_validate_t_project extends Svc_save_t_project {
}
