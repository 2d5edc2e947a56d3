package com.braretro.oms.blapi;

/**
 * This class is used for the yank service; it behaves as
 * the accept service.
 * @see Svc_accept
 */
public class Svc_yank extends Svc_accept {  
}
