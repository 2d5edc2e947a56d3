/*
 * Lets a request through only when a servlet attribute, set earlier by the authentication layer,
 * says it was accepted. Before that check it sets the multipart default content type, logs the
 * method and path, and prints the request headers with credential-like values masked. An accepted
 * request gets the authentication attributes copied into request headers for resources to read.
 * Any other request gets blank login and password headers and a 401 through
 * NoLogWebApplicationException, which UnathorizedExceptionMapper turns into an empty 401 response.
 */
package com.braretro.sv.rest;

import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.syslog.LogManager;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;
import org.jboss.resteasy.spi.NoLogWebApplicationException;

@Provider
public class PreProcessorInterceptor implements ContainerRequestFilter {
    static Logger logger = LogManager.getLogger(PreProcessorInterceptor.class);

    @Context
    HttpServletRequest req;
    @Context
    HttpHeaders hdrs;


    @Override
    public void filter(ContainerRequestContext reqc) {

        // RESTEasy's multipart reader uses this attribute for parts that carry no Content-Type, so
        // such parts are read as any type with a UTF-8 charset.
        req.setAttribute("resteasy.provider.multipart.inputpart.defaultContentType", "*/*; charset=UTF-8");
        // The header logging and the whole authentication check run only when HttpHeaders was
        // injected.
        if (hdrs != null) {
            logger.debug("Received: " + req.getMethod() + " " +
                    reqc.getUriInfo().getPath() + "\n" +
                    "Headers:");
            // Only the first value of a repeated header is printed. Names are lowercased with
            // Locale.ROOT, so for example Proxy-Authorization or X-Auth-Token is masked whatever
            // its case.
            for (Object s : hdrs.getRequestHeaders().keySet().toArray()) {
                String value = hdrs.getRequestHeader((String)s).get(0);
                // Credentials must not reach the console
                String name = ((String) s).toLowerCase(Locale.ROOT);
                if (name.contains("authorization") || name.contains("cookie")
                        || name.contains("password") || name.contains("token")) {
                    value = mask(value);
                }
                System.out.println(s + ":" + value);
            }
            // The request is accepted only when this servlet attribute says AUTH_OK (the filter
            // also sets it to AUTH_FAILED or AUTH_ERR_UNKNOWN for refused credentials).
            if ("AUTH_OK".equals(req.getAttribute("wanapass-authenticated"))) {
                logger.debug("Request has WP_AUTH_HDR attribute set");
                logger.debug("  WP_AUTH_HDR:" + (String) req.getAttribute("wanapass-authenticated"));
                logger.debug("  WP_AUTH_USR:" + (String) req.getAttribute("wanapass-login"));
                logger.debug("  WP_AUTH_PWD:" + mask((String) req.getAttribute("wanapass-password")));
                logger.debug("  WP_FB_TOKEN:" + mask((String) req.getAttribute("X-Wanapass-fbAccessToken")));
                // putSingle replaces any client-sent header of the same name, so resources read
                // these values from the request attributes rather than from the client.
                hdrs.getRequestHeaders().putSingle("wanapass-authenticated", (String)req.getAttribute("wanapass-authenticated"));
                hdrs.getRequestHeaders().putSingle("wanapass-login", (String) req.getAttribute("wanapass-login"));
                hdrs.getRequestHeaders().putSingle("wanapass-password", (String) req.getAttribute("wanapass-password"));
                hdrs.getRequestHeaders().putSingle("X-Wanapass-fbAccessToken", (String) req.getAttribute("X-Wanapass-fbAccessToken"));
            } else {
                logger.debug("Request has not WP_AUTH_HDR attribute set");
                hdrs.getRequestHeaders().putSingle("wanapass-login", "");
                hdrs.getRequestHeaders().putSingle("wanapass-password", "");
                throwUnauthorized(new AuthenticationException("Authorization failed"));
            }
        }
    }

    // Hides a secret value in log output, keeping null visible
    private static String mask(String value) {
        return value == null ? null : "****";
    }

    /**
     * Never returns normally; the exception ends filtering of this request.
     */
    private void throwUnauthorized(Throwable cause) {
        System.err.println(cause.getMessage());
        throw new NoLogWebApplicationException(cause, 401);
    }

}
