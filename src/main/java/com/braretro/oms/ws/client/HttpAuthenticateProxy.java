/*
 * Answers every authentication request from the java.net stack with the same stored user name and
 * password, whatever host, scheme or prompt asked for it.
 */
package com.braretro.oms.ws.client;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpAuthenticateProxy extends Authenticator
 {      
   private String myProxyUser;
   private String myProxyPass;

   public HttpAuthenticateProxy(String proxyUser, String proxyPass)
   {
       myProxyUser = proxyUser;
       myProxyPass = proxyPass;
   }

   protected PasswordAuthentication getPasswordAuthentication()
   {
     return new PasswordAuthentication (myProxyUser,
     myProxyPass.toCharArray());
   }
 }
