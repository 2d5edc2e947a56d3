/*
 * Servlet that accepts POST uploads into a configured folder. init reads the folder and account
 * from context parameters and looks up the generic bean home. Each POST checks that file and auth
 * are present, that the resolved path stays inside the folder, and that the credentials match. It
 * then either creates a folder (cmd=mkdir) or streams the request body into a temporary file and
 * moves it onto the destination, reporting every outcome as a plain-text line.
 */
package com.braretro.oms.servlet;

import com.braretro.oms.ejb.interfaces.OMGenEJBHome;
import com.braretro.util.Copier;
import com.braretro.util.GeisaDefines;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
 * This servlet takes requests in HTTP POST format for uploading a given file name
 * with the request body as contents, or for creating a folder (cmd=mkdir)
 * 
 */
public class UploadServlet extends HttpServlet implements GeisaDefines
{
   /**
    * If this lookup fails, init throws ServletException, so the servlet is not put into service.
    */
   private OMGenEJBHome home;
   // The destination folder and the upload account: context parameters uploadDir, uploadUser, uploadPassword
   private String uploadDir = "/home/webuser/public_html/programas/";
   private String uploadUser = "UPLOAD_USER_PLACEHOLDER", uploadPassword = "UPLOAD_PASSWORD_PLACEHOLDER";
   private org.apache.log4j.Logger logger;

   public void init( ServletConfig config )
      throws ServletException {
		super.init(config);
		// Each context parameter overrides its field default only when it is present.
		if (config.getServletContext().getInitParameter("uploadDir") != null) uploadDir = config.getServletContext().getInitParameter("uploadDir");
		if (config.getServletContext().getInitParameter("uploadUser") != null) uploadUser = config.getServletContext().getInitParameter("uploadUser");
		if (config.getServletContext().getInitParameter("uploadPassword") != null) uploadPassword = config.getServletContext().getInitParameter("uploadPassword");
        
    	try {
      		Context context = new InitialContext();
      		Object ref = context.lookup(OMGenEJBHome.JNDI_NAME);
      		home = (OMGenEJBHome)PortableRemoteObject.narrow(ref,OMGenEJBHome.class);
		} catch( Exception e ) {
			e.printStackTrace();
      		throw new ServletException("Lookup of " + OMGenEJBHome.JNDI_NAME + " failed");
		} // catch

		
	}
  
   
   protected void doPost( HttpServletRequest request, HttpServletResponse response )
      throws ServletException, IOException {
      InputStream in = request.getInputStream();
      // The logger is assigned only here, so it stays unset until the first POST.
      logger = org.apache.log4j.Logger.getLogger(this.getClass());
      
      PrintWriter out = null;
	      logger.debug(".doPost: ** STARTING **");
          logger.debug(".doPost: OPENING RESPONSE OUTPUT STREAM...");
          out = response.getWriter();
       
          logger.debug(".doPost: PARSING PARAMETERS...");
          // Both parameters are required; a missing one gets the parse error before any file
          // system access.
          if (request.getParameter("file")==null || request.getParameter("auth")==null)  {
            response.setContentType("text/plain");
            out.println("ERROR Analizando Parámetros");
            out.close();
            logger.debug("ERROR Analizando Parámetros");
            return;
          } 
      
          // Make sure the destination path is relative to PUBLIC_HTML
          File baseDir = new File(uploadDir);
          // The requested name is resolved under the base folder. A name with .. segments can
          // still point outside it, which the check below catches.
          String filename = new File(baseDir, request.getParameter("file")).getPath();
          File tmpdir=new File ("/tmp");

          File destFile = new File(filename);
          if (!isInsideFolder(baseDir, destFile)) {
            response.setContentType("text/plain");
            out.println("ERROR Analizando Parámetros");
            out.close();
            logger.debug("ERROR Analizando Parámetros");
            return;
          }

          // Check authorization of the current call
          
          // Parsing auth string userid:password
          String auth = request.getParameter ("auth");
          logger.debug(".doPost: CHECKING PASSWORD...");
          String userid=null,password = null;
          
                       
          // Colons are delimiters and empty tokens are skipped. "u:p" gives u and p, "u:p:x" drops
          // x, ":p" gives userid p with no password, and an empty string leaves both null.
          StringTokenizer st = new StringTokenizer (auth, ":", false);
          if (st.hasMoreTokens()) userid=st.nextToken();
          if (st.hasMoreTokens()) password=st.nextToken();
          logger.debug(".doPost: Authorization:" + userid);
          
          // equals is called on the configured values, so a null token simply fails the match.
          if (!uploadUser.equals(userid) || !uploadPassword.equals(password)) {
            response.setContentType("text/plain");
            out.println("ERROR de Autenticación");
            out.close();
            logger.debug("ERROR de Autenticación");
            return;
          }
          
          
          // Created in the default temporary folder before the branch, so the finally block
          // removes it on every path below, mkdir included.
          File tmpFile= File.createTempFile(".FileWriter",".tmp");
		  try {     		
		     logger.debug("CHECKING OPERATION MODE (CREATING FILE OR FOLDER)...(File:" + tmpFile + ")");

		     // Any cmd other than mkdir falls through to the upload.
		     if (request.getParameter("cmd")!=null) {
		        String cmd = request.getParameter("cmd");
		        if (cmd.equalsIgnoreCase("mkdir")) {
		         logger.debug ("CREATING FOLDER...");
		         // mkdir creates only the last path element. A missing parent or an existing entry
		         // gives the error reply.
		         if (destFile.mkdir()) {                
                    response.setContentType("text/plain");
		            out.println("Directorio Creado Correctamente: " + filename);
		            return;
		         } else {
		            response.setContentType("text/plain");
		            out.println("ERROR Creando Directorio");
		            out.close();
		            logger.debug("ERROR Creando Directorio");
		            return;              
		         }
		         
		        }
		     }
		          // DEFAULT FILE UPLOAD OPTION -- NO PARAM_CMD
			  logger.debug("DEFAULT BEHAVIOUR (NO PARAM_CMD)");
			     // The body goes to the temporary file first, so the destination is replaced only
			     // after the copy completes.
			     OutputStream fileout = new FileOutputStream(tmpFile.getAbsolutePath());
			     // A nonzero result from Copier.copy is treated as a failed copy.
			     if (Copier.copy(in, fileout) != 0) {			        
			        logger.debug("ERROR COPYING " + tmpFile.getAbsolutePath());
			        response.setContentType("text/plain");
                    out.println("ERROR COPYING " + tmpFile.getAbsolutePath());
                    out.close();
                    fileout.close();
			        return;
			     }
			        
			     fileout.close();
			     // REPLACE_EXISTING overwrites an existing destination file. After the move the
			     // temporary path is gone, so the delete in finally does nothing.
			     Files.move(tmpFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			        
	            response.setContentType("text/plain");
			    out.println("Fichero Recibido Correctamente: " + filename);
			    out.close();
			    logger.debug("Finish.");
		         
			 		    
		      } catch ( Exception e ) { 
		         logger.debug("Exception:" + e);
		         e.printStackTrace();
		         // Any exception gives status 500 with a fixed message; the details go only to the
		         // log and stack trace.
		         response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		         response.setContentType("text/plain");
		         out.println("ERROR Recibiendo Fichero");
		         out.close();
		      } finally {
		         tmpFile.delete();
		      }
   } 

   /**
    * Compares canonical paths, which resolve .. and symbolic links. Appending the separator keeps
    * sibling names out: with base /srv/up, /srv/up/a passes, while /srv/upload/a and /srv/a fail.
    * The base folder itself also passes.
    */
   private static boolean isInsideFolder(File base, File f) throws IOException {
      String basePath = base.getCanonicalPath();
      String path = f.getCanonicalPath();
      return path.equals(basePath) || path.startsWith(basePath + File.separator);
   }
}
