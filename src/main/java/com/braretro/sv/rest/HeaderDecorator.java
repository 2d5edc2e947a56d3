/*
 * Adds two response headers just before a body is written: a Basic WWW-Authenticate challenge and
 * a CORS Access-Control-Allow-Origin. Each is added only when the response lacks it, and then the
 * writer chain continues.
 */
package com.braretro.sv.rest;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.spi.interception.MessageBodyWriterContext;
import org.jboss.resteasy.spi.interception.MessageBodyWriterInterceptor;

@Provider
@ServerInterceptor
public class HeaderDecorator implements MessageBodyWriterInterceptor {
    /**
     * Read once when the class loads; with no AccessControlAllowOrigin system property set, any
     * origin is allowed through "*".
     */
    private static final Object ACAO_POLICY = System.getProperty("AccessControlAllowOrigin", "*");

    @Override
    public void write(MessageBodyWriterContext context) throws IOException, WebApplicationException {

        // With a null context nothing is added and proceed is not called.
        if (context != null) {
            final MultivaluedMap<String, Object> hdrs = context.getHeaders();
            if (hdrs != null && !hdrs.containsKey("WWW-Authenticate")) {
                context.getHeaders().add("WWW-Authenticate", "Basic realm=\"Wanapass Authentication\"");
            }
            if (hdrs != null && !hdrs.containsKey("Access-Control-Allow-Origin")) {
                context.getHeaders().add("Access-Control-Allow-Origin", ACAO_POLICY);
            }
            context.proceed();
        }
    }
}
