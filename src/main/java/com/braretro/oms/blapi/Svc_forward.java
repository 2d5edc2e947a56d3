/*
 * Behaves as Svc_dispatch, inheriting exec and dispatch with no overrides.
 */
package com.braretro.oms.blapi;

public class Svc_forward extends Svc_dispatch {
}
