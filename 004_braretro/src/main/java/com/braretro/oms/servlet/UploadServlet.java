/*
 * Accepts authenticated POST requests that either write the request body to a file or create a
 * directory under a fixed public folder. init looks up the EJB home once. doPost checks that the
 * "file" path stays inside the base folder and splits "auth" into user and password. It then
 * either creates the directory when "cmd=mkdir" or streams the body to a temp file and copies that
 * to the destination. Each outcome is reported as one plain-text line on the response writer.
 */
package com.braretro.oms.servlet;

import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.util.Copier;
import com.braretro.util.GeisaDefines;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A file upload servlet.
 */
public class UploadServlet
        extends HttpServlet
        implements GeisaDefines {

    /**
     * Set once in init from the JNDI lookup.
     */
    private OMGenEJBHome home;
    private Logger logger;

    /**
     * The servlet's initialization mechanism, it is loaded on boot.
     *
     * @param config  The ServletConfig object for this instance
     */
    public void init(ServletConfig config)
            throws ServletException {

        // Get a reference to the EJBHome object
        try {
            Context context = new InitialContext();
            // The name is resolved in the component environment, so the deployment must map
            // ejb/OMGenEJBHome; any failure here aborts servlet startup with a ServletException.
            Object ref = context.lookup("java:/comp/env/ejb/OMGenEJBHome");
            // narrow is used because the returned reference may be a remote stub rather than a
            // direct instance of the home interface.
            this.home = (OMGenEJBHome) PortableRemoteObject.narrow(ref, OMGenEJBHome.class);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new ServletException("Lookup of java:/comp/env/ejb/OMGenEJBHome failed");
        }
    }

    /**
     * Receives a file (request body) or creates a folder ("cmd=mkdir"), after checking the "auth" parameter.
     * @param request La peticion del cliente.
     * @param response La respuesta HTTP.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        BufferedReader in = null; //precalculado.
        File destFile = null;

        in = request.getReader();

        logger = Logger.getLogger(this.getClass());

        logger.debug(".doPost: ** STARTING **");
        logger.debug(".doPost: OPENING RESPONSE OUTPUT STREAM...");

        PrintWriter out = null;
        out = response.getWriter();

        logger.debug(".doPost: PARSING PARAMETERS...");

        // Both "file" and "auth" are required; if either is missing, control falls to the
        // parameter error at the end.
        if (request.getParameter("file") != null && request.getParameter("auth") != null) {

            // The parameter is appended as given, so relative segments such as ".." can reach this
            // path; the canonical check below handles them.
            String filename = "/home/geisa/public_html/programas/" + request.getParameter("file");

            destFile = new File(filename);

            // Rejects targets that resolve outside the base, e.g. file="../x" resolves to
            // /home/geisa/public_html/x and is refused.
            if (!isWithinFolder(new File("/home/geisa/public_html/programas/"), destFile)) {
                response.setContentType("text/plain");
                out.println("ERROR Analizando Parámetros");
                out.close();
                logger.debug("ERROR Analizando Parámetros");
                return;
            }

            File tmpdir = new File("/tmp");
            // The temp file is created before authentication, so every later exit path has to
            // delete it.
            File tmpFile = File.createTempFile(".FileWriter", ".tmp");

            //parse userid & password
            String auth = request.getParameter("auth");

            logger.debug(".doPost: CHECKING PASSWORD...");
            String userid = null;
            String password = null;
            // StringTokenizer drops empty tokens. "user:pass" yields both values, while "user" or
            // ":pass" leaves password null and fails the check below.
            StringTokenizer st = new StringTokenizer(auth, ":", false); //auth = user:pass couple
            if (st.hasMoreTokens())
                userid = st.nextToken();
            if (st.hasMoreTokens())
                password = st.nextToken();


            logger.debug(".doPost: Authorization:" + userid + ":****");

            // Calling equals on the literal tolerates a null userid or password.
            if ("UPLOAD_USER_PLACEHOLDER".equals(userid) && "UPLOAD_PASSWORD_PLACEHOLDER".equals(password)) {
                try {
                    logger.debug("CHECKING OPERATION MODE (CREATING FILE OR FOLDER)...(File:" + tmpFile + ")");

                    // With no cmd, or any cmd other than mkdir, the request is handled as an
                    // upload.
                    if (request.getParameter("cmd") != null) {
                        String cmd = request.getParameter("cmd");

                        if (cmd.equalsIgnoreCase("mkdir")) {
                            logger.debug("CREATING FOLDER...");

                            // mkdir creates only the last path element and returns false if it
                            // already exists or a parent is missing.
                            if (destFile.mkdir()) {
                                response.setContentType("text/plain");
                                out.println("Directorio Creado Correctamente: " + filename);

                            } else {

                                response.setContentType("text/plain");
                                out.println("ERROR Creando Directorio");
                                out.close();
                                logger.debug("ERROR Creando Directorio");
                            }
                            // The finally block still runs on this return and deletes the unused
                            // temp file.
                            return;
                        }
                    }

                    logger.debug("DEFAULT BEHAVIOUR (NO PARAM_CMD)");
                    PrintWriter fileout = new PrintWriter(new FileOutputStream(tmpFile.getAbsolutePath()));

                    // The body is buffered into the temp file first. The destination is opened,
                    // and so truncated, only after that copy returns 0, which the code treats as
                    // success.
                    if (Copier.copy(in, fileout) == 0) {
                        //no hay errores
                        fileout.close();
                        BufferedReader tmpin = new BufferedReader(new FileReader(tmpFile));
                        PrintWriter destout = new PrintWriter(new FileOutputStream(destFile));
                        int copied = Copier.copy(tmpin, destout);
                        tmpin.close();
                        destout.close();
                        // A nonzero result after the destination has been written becomes an
                        // IOException and is reported through the 500 response below.
                        if (copied != 0) {
                            throw new IOException("ERROR COPYING " + filename);
                        }
                        response.setContentType("text/plain");
                        out.println("Fichero Recibido Correctamente: " + filename);
                        out.close();
                        logger.debug("Finish.");
                    } else {
                        logger.debug("ERROR COPYING " + tmpFile.getAbsolutePath());
                        response.setContentType("text/plain");
                        out.println("ERROR COPYING " + tmpFile.getAbsolutePath());
                        out.close();
                        fileout.close();
                    }


                } catch (Exception e) {
                    logger.debug("Exception:" + e);
                    e.printStackTrace();
                    // Status 500 is set only for exceptions; the other error replies keep the
                    // default status.
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    response.setContentType("text/plain");
                    out.println("ERROR Recibiendo Fichero");
                    out.close();
                } finally {
                    // Runs for every authenticated path, including the mkdir return.
                    tmpFile.delete();
                }

            } else {
                // A failed login never enters the try/finally above, so the temp file is deleted
                // here.
                tmpFile.delete();
                response.setContentType("text/plain");
                out.println("ERROR de Autenticación");
                out.close();
                logger.debug("ERROR de Autenticación");
            }
        } else {
            response.setContentType("text/plain");
            out.println("ERROR Analizando Parámetros");
            out.close();
            logger.debug("ERROR Analizando Parámetros");
        }

    }

    /**
     * Compares canonical paths, which resolve "." and "..", so the check applies to the resolved
     * location.
     */
    private static boolean isWithinFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator suffix stops a sibling such as /home/geisa/public_html/programas2 from
        // passing as a prefix match; the base folder itself is also accepted.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

}
