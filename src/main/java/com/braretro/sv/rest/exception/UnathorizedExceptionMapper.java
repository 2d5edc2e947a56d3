package com.braretro.sv.rest.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.spi.NoLogWebApplicationException;

@Provider
public class UnathorizedExceptionMapper implements ExceptionMapper<NoLogWebApplicationException> {

    public UnathorizedExceptionMapper() {
    }


    @Override
    public Response toResponse(NoLogWebApplicationException exception) {
        // Every NoLogWebApplicationException becomes a 401 with no body, whatever status the
        // exception itself carries. The empty entity still goes through the body writers, so that
        // HeaderDecorator adds WWW-Authenticate and the CORS header.
        Response response = Response.status(401).entity("").build();

        return response;
    }

}
