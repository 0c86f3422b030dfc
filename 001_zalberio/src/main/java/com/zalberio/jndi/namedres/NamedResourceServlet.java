/*
 * Serves the Named Resource Service over HTTP POST in one of three ways: an authorization
 * shortcut, a server capabilities reply, or an XML request envelope parsed into a
 * NamedResourceRequest and run against a single NamedResourceManager. init reads the resources
 * directory and builds that manager, so requests rely on init having succeeded. The request type
 * and version come from headers and are checked against a static RequestVersionHandler that the
 * static block fills once per class. Replies go back as protocol envelopes, and failures become
 * fault responses; GET returns an HTML status page.
 */
package com.zalberio.jndi.namedres;

import com.zalberio.jndi.namedres.io.NamedResourceRequest;
import com.zalberio.mapj.MXJLog;
import com.zalberio.mapj.VersionInfo;
import com.zalberio.mjm.client.user.EMUserHelper;
import com.zalberio.util.ServletInfoWriter;
import com.zalberio.xml.XMLPersistence;
import com.zalberio.xmlprot.FaultResponse;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.ProtocolUtils;
import com.zalberio.xmlprot.RequestVersionHandler;
import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.mxtj.EnvelopeComposer;
import com.zalberio.xmlprot.mxtj.JDOMComposer;
import com.zalberio.xmlprot.mxtj.CapabilitiesResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Handles Named Resource Service (NRS) requests.
 */
public class NamedResourceServlet extends HttpServlet {
  
    private static final String DEFAULT_RESOURCES_DIR = "/resources";
    
    private static final String RESOURCES_DIR = "resourcesdir";
    
    /**
     * Built with 5; the static block registers every supported request type with version 400, and
     * doPost checks incoming type and version headers against these entries.
     */
    private static RequestVersionHandler m_rvh = new RequestVersionHandler(5);
    
    private String m_resourcesDir;
    
    private NamedResourceManager m_nrm;
    
    private static final String m_xmlEncoding;
    
    private static final Log LOG;
    
    static {
      m_rvh.addSupportedRequest(ProtocolRequestType.namedResourceEdit, 400);
      m_rvh.addSupportedRequest(ProtocolRequestType.namedResourceFetch, 400);
      m_rvh.addSupportedRequest(ProtocolRequestType.resourceContextEdit, 400);
      m_rvh.addSupportedRequest(ProtocolRequestType.resourceContextFetch, 400);
      m_rvh.addSupportedRequest(ProtocolRequestType.serverCapabilities, 400);
      
      // Read once for the class and used both to create the manager and to write every response.
      m_xmlEncoding = XMLUtils.getXmlEncoding();
      LOG = MXJLog.getLog();
    }
    
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        readInitParams(config);
    }
    
    private void readInitParams(ServletConfig config) throws ServletException {
      
      //Get resource directory
      m_resourcesDir = config.getInitParameter(RESOURCES_DIR);
      
      // An explicit init-param is taken as given, without the existence check that the default
      // path gets.
      if (m_resourcesDir == null) {
        //default resources location relative to location of this war file under the context
        m_resourcesDir = getServletContext().getRealPath(DEFAULT_RESOURCES_DIR);
        
        //if default does not exist (or the war is not unpacked), then set to null
        if (m_resourcesDir != null && !new File(m_resourcesDir).exists()) {
          m_resourcesDir = null;
        }
      }
      
      LOG.info("resourcesdir is " + m_resourcesDir);

      
      //validate initialization parameters
      
      String errString = null;
      if (m_resourcesDir != null) {
        try {
          m_nrm = new NamedResourceManager("file:///" + m_resourcesDir, m_xmlEncoding);
          
        } catch (IOException e) {
          errString = "The specified 'resourcesdir' (init-param) does not exist: " + m_resourcesDir;
        }
      } else {
        errString = "No 'resourcesdir' init-param or \"" + DEFAULT_RESOURCES_DIR + "\" subdir of context found.";
      }
      
      if (errString == null) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Using resources dir: " + m_resourcesDir);
            LOG.debug("(NRS) XML encoding: " + m_xmlEncoding);
        }
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug(errString);
        }
        // Throwing from init keeps the servlet out of service, so doPost never runs with m_nrm
        // unset.
        throw new ServletException(errString);
      }
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      
      // The manager client's login (NamedResUser.validate) sends "requestType: Authorization" with
      // the encoded user in "Authorization": 200 and a "userRole" header let the user in.
      if ("Authorization".equals(req.getHeader("requestType"))) {
        // A null role means authorization failed and the reply is 403; otherwise the role goes
        // back in a userRole header with an empty body. Either way no XML protocol processing
        // happens.
        String role = new EMUserHelper().authorize(req.getHeader("Authorization"));
        if (role == null) {
          resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown user or wrong password");
        } else {
          resp.setHeader("userRole", role);
        }
        return;
      }
      
      String requestType = req.getHeader("MI_XMLProtocolRequest");
      String version = req.getHeader("MI_XMLProtocolVersion");
      String transactionId = req.getHeader("MI_XMLProtocolTransactionId");
      
      if (LOG.isInfoEnabled()) {
        LOG.info("Request type, version, id: " + requestType + ", " + version + ", " + transactionId);
      }
      
      //check for invalid or unsupported request and version
      if (!m_rvh.isRequestSupported(requestType, version)) {
        if (LOG.isErrorEnabled())
          LOG.error("Invalid or unsupported request type and version: " + requestType + ", " + version);
        // An unsupported type or version ends the request here with 400, before the body is read.
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unsupported XML_PROTOCOL_REQUEST: " + requestType);
        return;
      }

      // Capabilities are answered from headers alone and the body is never parsed; this match
      // ignores case, unlike the fetch check below.
      if (requestType.equalsIgnoreCase("ServerCapabilitiesRequest")) {
        handleServerCapabilitiesRequest(resp, transactionId);
        return;
      }
      
      //Support for subcontext fetch
      boolean fetchSubcontext = false;
      if (requestType.equals("NamedResourceFetchRequest")) {
        // Only the presence of the header counts, so any value, even an empty one, turns on
        // subcontext fetch.
        fetchSubcontext = req.getHeader("allow_fetch_subcontext") != null;
        if (LOG.isDebugEnabled()) {
          LOG.debug("allow fetch subcontext?: " + fetchSubcontext);
        }
      }
      
      // On failure, a request type containing Context gets a ResourceContextFaultResponse, and
      // every other type gets a NamedResourceFaultResponse.
      boolean contextRequest = (requestType.indexOf("Context") != -1);
      XMLPersistence responseElt = null;
      boolean isFault = false;
      
      // get input stream and create a document from it
      InputStream is = null;
      try {
        is = req.getInputStream();
        SAXBuilder builder = XMLUtils.createSAXBuilder(false);
        // Do not resolve external entities in client supplied requests
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(is);
        
        // The request is the first child of the envelope root. If the root has no children, next()
        // throws, and if the child is not a NamedResourceRequest, the cast throws; the catch below
        // turns either into a fault response.
        NamedResourceRequest nrr = (NamedResourceRequest) PersistableFactory.createPersistable((Element) doc.getRootElement().getChildren().iterator().next());
        
        if (LOG.isDebugEnabled()) {
          String tmp = XMLUtils.outputString(doc, m_xmlEncoding);
          LOG.debug("request envelope: \n" + tmp);
        }
                
        // The flag is stored on the manager shared by all requests, so each request sets its own
        // and is processed under the manager's lock.
        synchronized (m_nrm) {
          m_nrm.setAllowFetchSubcontext(fetchSubcontext);
          responseElt = nrr.process(m_nrm);
        }
        
      } catch (Exception e) {
        isFault = true;
        LOG.error("Error processing request.", e);
        responseElt = new FaultResponse(contextRequest ? "ResourceContextFaultResponse" : "NamedResourceFaultResponse", e.getMessage());
        
      } finally {
        try {
          if (is != null) {
            is.close();
            is = null;
          }
        } catch (IOException e) {
          //ignore
        }
      
        // Output is written in finally so that both a result and a fault reach the client; if
        // process returned null, nothing is written.
        if (responseElt != null) {
          Element elt = responseElt.toXML();
          
          // Starts with the edit type and takes whichever of the other three types has a type
          // header equal to requestType. For example, a header equal to namedResourceFetch's type
          // header gets a fetch envelope, and anything unmatched stays an edit envelope.
          ProtocolRequestType type = ProtocolRequestType.namedResourceEdit;
          ProtocolRequestType[] types = { ProtocolRequestType.namedResourceFetch, ProtocolRequestType.resourceContextEdit, ProtocolRequestType.resourceContextFetch };
          for (int i = 0; i < types.length; i++) {
            if (types[i].getTypeHeader().equals(requestType)) {
              type = types[i];
            }
          }
          org.jdom.Document responseDoc = EnvelopeComposer.createResponse(type, elt);
          ProtocolUtils.outputResponseDoc(resp, responseDoc, type, transactionId, m_xmlEncoding, isFault);
        }
      }
    }
    
    //Debugging/Diagnostic info for administration
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
      // An IOException while writing the status page is logged at fatal level and not rethrown to
      // the container.
      try {
        returnDebugInfo(req, resp);
      } catch (IOException e) {
        
        if (LOG.isFatalEnabled()) {
          LOG.fatal("Error processing get request", e);
        }
      } 
    }
    
    private void returnDebugInfo(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      ServletInfoWriter sw = new ServletInfoWriter(resp, "NamedResourceServlet Status");
      sw.writeCommon("MapXtreme Java", VersionInfo.getFullVersion(), getServletContext());
      
      // Two columns, Name and Value, 200 and 500 wide; the only row holds the resources directory
      // chosen in readInitParams.
      ServletInfoWriter.HTMLTable nrsTable = new ServletInfoWriter.HTMLTable("NamedResourceServlet", new String[] { "Name", "Value" }, new int[] { 200, 500 });
      
      nrsTable.addRow(new String[] { "Resources Directory", m_resourcesDir });
      
      sw.writeTable(nrsTable);
      sw.writeInitParams(getServletConfig());
      sw.writeHeaders(req);
      sw.close();
    }
      
    private void handleServerCapabilitiesRequest(HttpServletResponse response, String transactionId) {
      // Headers are set before the body is streamed because they must come before output. The
      // version sent back is the current serverCapabilities version, not the one the client sent.
      response.setHeader("MI_XMLProtocolResponse", "ServerCapabilitiesResponse");
      response.setHeader("MI_XMLProtocolVersion", ProtocolRequestType.serverCapabilities.getCurrentVersionHeader());
            
      if (transactionId != null) {
          response.setHeader("MI_XMLProtocolTransactionId", transactionId);
      }
      
      try {
        JDOMComposer serverCaps = new CapabilitiesResponse(getServletName());
        serverCaps.toStream(response.getOutputStream(), "UTF-8");
      } catch (Throwable t) {
        // Any failure while building or streaming the capabilities is rethrown unchecked to the
        // container.
        throw new RuntimeException("Unable to send: ServerCapabilitiesResponse", t);
      }
    }
    
    
}
