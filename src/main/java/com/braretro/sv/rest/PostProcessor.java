/*
 * Runs after a resource method has produced its response, and only prints a fixed line to standard
 * output; the response is left untouched.
 */
package com.braretro.sv.rest;

import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.core.ServerResponse;
import org.jboss.resteasy.spi.interception.PostProcessInterceptor;

@Provider
@ServerInterceptor
public class PostProcessor implements PostProcessInterceptor {
   @Override
   public void postProcess(ServerResponse response) {
       System.out.println("Request post-processed");
   }
}
