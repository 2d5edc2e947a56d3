/*
 * Runs Svc_init_wfotypes unchanged, filling empty refs on focus instances.
 */
package com.braretro.oms.blapi;

public class Svc_init_t_solution extends Svc_init_wfotypes {
}
