/*
 * Answers an HTTP POST protocol for coordinate transforms. Headers name the request type and
 * version, the request is read from the first child of an XML envelope and handed to
 * CoordTransformRequest, and its reply or a fault is written back wrapped in a ResponseEnvelope.
 * Capability requests get a separate capabilities document instead. init must run before doPost,
 * because it sets srsNameLevel and the shared outputter's encoding; both are only read afterwards.
 */
package com.zalberio.coordsys.io;

import com.zalberio.mapj.MXJLog;
import com.zalberio.xml.XMLMessage;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.RequestVersionHandler;
import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.mxtj.CapabilitiesResponse;
import com.zalberio.xmlprot.mxtj.JDOMComposer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * initially build one class to act as a receiver of the messages.
 *
 */
public class CoordTransformServlet extends HttpServlet {

   private static final String MSG_UNSUPPORTED_REQUEST
      = "Unsupported Request Type";

   private static final String PARAM_VERBOSITY_LEVEL = "verbositylevel";
   private static final String PARAM_SRS_NAME_LEVEL = "srsnamelevel";
   private static final String CONTENT_TYPE_XML = "text/xml";

   /**
    * Shared by every request to this servlet; its encoding is set once in init.
    */
   private static final XMLOutputter xmlOutputter = new XMLOutputter("", false);

   private static final String xmlEncoding = XMLUtils.getXmlEncoding();

   /**
    * level of how strict we are with coordinate system names...
    * see the class CoordTransformRequest for the definitions
    * (default value will be SRSNAME_IGNORE)
    */
   private int srsNameLevel;

    /**
    * pairs of valid request type and version handled by this servlet
    */
    private static RequestVersionHandler versionHandler =
       new RequestVersionHandler(2);

   /**
    * registers the request types and versions supported by this servlet
    */
   static {
      // Only these two type and version pairs are accepted; any other pair makes doPost answer 400
      // before the body is read.
      versionHandler.addSupportedRequest(ProtocolRequestType.coordTransform, 100);
      versionHandler.addSupportedRequest(ProtocolRequestType.serverCapabilities, 400);
   }

    /**
     * init
     * @param servletConfig ServletConfig
     * @throws ServletException
     */
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        // Reads srsNameLevel before any request arrives; a non-numeric init parameter makes
        // Integer.parseInt throw NumberFormatException out of init.
        readConfig(servletConfig);
        xmlOutputter.setEncoding(xmlEncoding);
    }

    /**
     * doPost
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
   public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

      // get the request headers
      String requestType =
         request.getHeader("MI_XMLProtocolRequest");

      String version =
         request.getHeader("MI_XMLProtocolVersion");

      String transactionId =
         request.getHeader("MI_XMLProtocolTransactionId");

      if (MXJLog.getLog().isInfoEnabled()) {
         MXJLog.getLog().info(new StringBuffer()
            .append("Request type, version, id: ")
            .append(requestType).append(", ")
            .append(version).append(", ")
            .append(transactionId).toString());
      }

      if ( !versionHandler.isRequestSupported(requestType, version)) {
         String errMsg = new String(new StringBuffer()
            .append("Invalid or unsupported request type and version: ")
            .append(requestType).append(", ")
            .append(version).toString());

         MXJLog.getLog().error(errMsg);

         // send error instead of response
         response.sendError(HttpServletResponse.SC_BAD_REQUEST,
         MSG_UNSUPPORTED_REQUEST + requestType);

         return; //return immediately
      }

      // Capability requests have no body to parse, so they return here without touching the input
      // stream.
      if (requestType.equalsIgnoreCase("ServerCapabilitiesRequest"))
      {
        sendCapabilities(response, transactionId);
        return;
      }

      CoordTransformRequest pRequest = null;
      XMLMessage pReply = null;
      InputStream is = null;

      // Names the current step for the log message if an exception follows.
      String stage = "reading request";
      try {
         is = new DataInputStream(request.getInputStream());
         Document reqDoc = XMLUtils.createSAXBuilder(true).build(is);

         Element envelope = reqDoc.getRootElement();

         // skip the envelope, the first child is the request
         @SuppressWarnings("unchecked")
		 List<Element> kids = envelope.getChildren();
         // Only the first child of the envelope is used. An envelope with no children makes next()
         // throw NoSuchElementException, which the catch below turns into a fault reply.
         Element root = kids.iterator().next();
         pRequest = new CoordTransformRequest(root,srsNameLevel);

         stage = "processing request";
         // process() returns a CoordTransformFault for its own errors instead of throwing. So the
         // catch below handles failures while reading, parsing or building the request.
         pReply = pRequest.process();

      } catch (Exception e) {
         if (MXJLog.getLog().isFatalEnabled()) {
            MXJLog.getLog().fatal(
               new StringBuffer().append("Error ").append(stage).toString(), e);
         }
         pReply = new CoordTransformFault (e.getMessage());
      } finally {
         if (is != null) {
            try {
              is.close();
            } catch (IOException e) {}
         }

         OutputStream os = null;

         try {
            Element out = pReply.toXML();

            response.setContentType(CONTENT_TYPE_XML);

            response.setHeader("MI_XMLProtocolResponse",
                               out.getName());

            // The version header always comes from the coordTransform type, since capability
            // requests returned earlier.
            String responseVersion =
            ProtocolRequestType.coordTransform.getCurrentVersionHeader();

            response.setHeader("MI_XMLProtocolVersion",
                               responseVersion);

            // The transaction id is echoed back only when the client sent one.
            if (transactionId != null ) { // no need to set to null
               response.setHeader("MI_XMLProtocolTransactionId",
                                  transactionId);
            }

            if (MXJLog.getLog().isInfoEnabled()) {
               MXJLog.getLog().info(new StringBuffer()
                        .append("Response type, version, id: ")
                  .append(out.getName()).append(", ")
                  .append(responseVersion).append(", ")
                  .append(transactionId).toString());
            }

            os = response.getOutputStream();

            // Wraps the reply as the only child of a ResponseEnvelope root, matching the envelope
            // the request arrived in.
            Element enve = new Element("ResponseEnvelope")
               .addContent(out);

            Document doc = new Document(enve);

            XMLUtils.output(doc, os, xmlOutputter, xmlEncoding);
            os.flush();
         } catch (Exception e) {
            if (MXJLog.getLog().isFatalEnabled()) {
               MXJLog.getLog().fatal("Error writing response", e);
            }
         } finally {
            if (os != null) {
               try {
                  os.close();
               } catch (IOException e) {}
            }
         }
      }
   }

   private void readConfig(ServletConfig servletConfig) throws ServletException {
       String srsNameLevelString = servletConfig.getInitParameter(PARAM_SRS_NAME_LEVEL);
       // A missing srsnamelevel parameter falls back to SRSNAME_IGNORE. A present value is used as
       // given, with no check that it is 0, 1 or 2.
       if (srsNameLevelString == null) {
           // use default
           this.srsNameLevel = CoordTransformRequest.SRSNAME_IGNORE;
       } else {
           srsNameLevel = Integer.parseInt(srsNameLevelString);
       }
       MXJLog.getLog().info("Setting SrsNameLevel to: " + srsNameLevel);
       MXJLog.getLog().info("(CTS) XML encoding: " + xmlEncoding);
   }

   private void sendCapabilities(HttpServletResponse response,
                                        String transactionId)
   {
      response.setHeader("MI_XMLProtocolResponse",
                         "ServerCapabilitiesResponse");
      response.setHeader("MI_XMLProtocolVersion",
         ProtocolRequestType.serverCapabilities.getCurrentVersionHeader());
      if(transactionId != null)
      {
         response.setHeader("MI_XMLProtocolTransactionId", transactionId);
      }
      try
      {
        // The capabilities body is written as UTF-8.
        JDOMComposer capProt = new CapabilitiesResponse(getServletName());
        // Headers are set before the body is written. This body is UTF-8 regardless of the
        // encoding configured for transform replies.
        capProt.toStream(response.getOutputStream(),"UTF-8");
      }
      catch(Throwable t)
      {
        // Any failure, including an Error, is rethrown unchecked, so it leaves doPost rather than
        // becoming a fault reply.
        throw new RuntimeException("Unable to send: "
                                  +"ServerCapabilitiesResponse", t);
      }
   }
}
