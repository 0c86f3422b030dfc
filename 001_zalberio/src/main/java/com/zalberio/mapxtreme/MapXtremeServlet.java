package com.zalberio.mapxtreme;

import com.zalberio.coordsys.Nadcon;
import com.zalberio.coordsys.jgd2000.JGD2000;
import com.zalberio.dp.conn.ConnectionFactory;
import com.zalberio.graphics.image.ImageUtil;
import com.zalberio.mapj.VersionInfo;
import com.zalberio.mapj.MXJLog;
import com.zalberio.util.CacheManager;
import com.zalberio.util.CacheType;
import com.zalberio.util.ServletInfoWriter;
import com.zalberio.util.RegistrationInfo;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.ProtocolUtils;
import com.zalberio.xmlprot.RequestVersionHandler;
import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.mxtj.DataProviderFactory;
import com.zalberio.xmlprot.mxtj.EnvelopeComposer;
import com.zalberio.xmlprot.mxtj.JDOMComposer;
import com.zalberio.xmlprot.mxtj.CapabilitiesResponse;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Class to handle web map server requests using mapj classes. This servlet
 * examines the incoming request to determine the type of request and dispatches
 * the request to the appropriate worker servlet. This servlet also performs
 * request validation and handles ClearCache and ServerCapabilities requests.
 */
public class MapXtremeServlet extends HttpServlet {
    
	private static final boolean xmlEnabled = true;

    /**
     * Servlet init parameter for Nadcon.
     */
    private static final String nadconParam = "nadcon"; //$NON-NLS-1$
    /**
     * Servlet init parameter for JGD2000.
     */
    private static final String jgd2000Param = "jgd2000"; //$NON-NLS-1$
    /**
     * Attribute name used to save the vector request.
     */
    protected static final String vectorRequestName = "vectorRequest"; //$NON-NLS-1$
    /**
     * Attribute name used to save the image request.
     */
    protected static final String imageRequestName = "imageRequest"; //$NON-NLS-1$
    /**
     * Default image settings
     */
    private static final Integer defaultWbmpDither = new Integer(0);
    /**
     * Fallbacks used when the matching init parameter is absent or is not an integer.
     */
    private static final Integer defaultJpegQuality = new Integer(75);
    private static final Integer defaultWbmpThreshold = new Integer(127);
    private static final String jpegQualityParam = "jpegQuality"; //$NON-NLS-1$
    private static final String wbmpThresholdParam = "wbmpThreshold"; //$NON-NLS-1$
    private static final String wbmpDitherParam = "wbmpDither"; //$NON-NLS-1$
    private static final String imageIOCacheParam = "imageIOCache";
    private static final String rendererFailOnErrorParam = "renderer-fail-on-error";
    
    /**
     * Holds the parsed request so later forwarded passes and the worker servlets need not read the
     * body again. Before forwarding it must hold a Document, since MetadataHandlerServlet casts it
     * to one.
     */
    private static final String requestDataAttribute = "com.zalberio.mapxtreme.req_data";
    
    /**
     * Only the presence of this attribute matters; it marks a request forwarded back into this
     * servlet.
     */
    private static final String forwardAttribute = "com.zalberio.mapxtreme.forward";
    private static final String xmlDocParam = "com.zalberio.forward.xmldoc";
    /**
     * Static and set by every init, so all instances in this class loader share the last value
     * read.
     */
    private static boolean forwardedXmlDoc;
    private static final String forwardErrorMessage = "Unable to handle a request forwarded by IntraServletContainerRenderer across servlet contexts.";
    
    private static String xmlEncoding;
    
    /**
     * doPost rejects any type and version pair not accepted here before any dispatch takes place.
     */
    private static RequestVersionHandler requestVersionHandler = 
        new RequestVersionHandler(5);
    
    static {
        requestVersionHandler.addSupportedRequest(
            ProtocolRequestType.attributeStatistics, 400);
        requestVersionHandler.addSupportedRequest(
            ProtocolRequestType.tableInfo, 400);
        requestVersionHandler.addSupportedRequest(
            ProtocolRequestType.mapImage, 400);
        requestVersionHandler.addSupportedRequest(
            ProtocolRequestType.mapVector, 400);
        requestVersionHandler.addSupportedRequest(
            ProtocolRequestType.serverCapabilities, 400);
        requestVersionHandler.addSupportedRequest(
            ProtocolRequestType.clearCache, 470);
    }
    
    /**
     * The creation date of the servlet 
     */
    private static Date startDate;
    
    /**
     * Perform initialization. Called once when the servlet is loaded into
     * memory.
     * 
     * @param config
     *            the servlet configuration object
     */
    public void init(final ServletConfig config) throws ServletException {
        // Must run first so getServletConfig and getServletName work in later requests.
        super.init(config);
        try {
            // Failures in this block are logged as fatal but do not stop initialization.
            DataProviderFactory.allowResolutionToLocalDataAccess(true);
            MXJLog.getLog().debug("Registered data provider factory with container");			 //$NON-NLS-1$

            // force static initialization of ConnectionFactory
            Class.forName("com.zalberio.dp.conn.ConnectionFactory"); //$NON-NLS-1$
        } catch (Exception ise) {
            if (MXJLog.getLog().isFatalEnabled()) {
                MXJLog.getLog().fatal(ise.getMessage(), ise);
            }
        }
        
        //default forward xml doc setting is FALSE, which means we will assume
        // we are forwarding under the same servlet context for IntraServletContainerRenderer
        boolean forwardXmlDocParam = false;
        try {
            // Reads a JVM system property, not an init parameter; it is true only when the
            // property is "true", ignoring case, and false when absent.
            forwardXmlDocParam = Boolean.getBoolean(xmlDocParam);
        }
        catch(Exception e) {
            if(MXJLog.getLog().isInfoEnabled()) {
                MXJLog.getLog().info(e.getMessage());
            }
        }
        forwardedXmlDoc = forwardXmlDocParam;
        
        // Load Nadcon datum coefficient tables
        final String nadconPath = config.getInitParameter(nadconParam);
        // Datum tables load only when the init parameter is given; a failed load is logged and
        // init carries on.
        if (nadconPath != null) {
            final File nadconFile = new File(nadconPath);
            try {
                Nadcon.init(nadconFile);
            } catch (Exception e) {
                if (MXJLog.getLog().isErrorEnabled()) {
                    MXJLog.getLog().error(e.getMessage(), e);
                }
            }
        }
        // Load JGD2000 datum coefficient tables
        final String jgd2000Path = config.getInitParameter(jgd2000Param);
        if (jgd2000Path != null) {
            final File jgd2000File = new File(jgd2000Path);
            try {
                JGD2000.init(jgd2000File);
            } catch (Exception e) {
                if (MXJLog.getLog().isErrorEnabled()) {
                    MXJLog.getLog().error(e.getMessage(), e);
                }
            }
        }
        
        final String useICache = config.getInitParameter(imageIOCacheParam);
        // Any value other than "true", in any case, turns the cache off; leaving the parameter out
        // keeps the ImageUtil setting as it is.
        if(useICache != null) {
        	ImageUtil.setUseImageIOCache("true".equals(useICache.toLowerCase()));
        }
        
        configureImageDefaults(config);
        
        MapXtremeServlet.xmlEncoding = XMLUtils.getXmlEncoding();
        if (MXJLog.getLog().isInfoEnabled()) {
            MXJLog.getLog().info("XML encoding: " + xmlEncoding); //$NON-NLS-1$
        }

        // Pass the renderer fail-on-error init parameter on as a system property.
        final String renderFailOnError = config.getInitParameter(rendererFailOnErrorParam);
        if (renderFailOnError != null) {
            // A system property is JVM-wide, so this setting reaches every web application in the
            // same JVM.
            System.setProperty("com.zalberio.renderer.fail_on_error", renderFailOnError); //$NON-NLS-1$ 
        }
        
        // This is the only step whose failure aborts init; the ServletException carries the
        // message but not the cause.
        try {
            final RegistrationInfo mapJAccess = new RegistrationInfo();
            MXJLog.getLog().info(mapJAccess.getRegistrationName());
        } catch (Exception e) {
            if (MXJLog.getLog().isFatalEnabled()) {
                MXJLog.getLog().fatal(e.getMessage(), e);
            }
            
            throw new ServletException(e.getMessage());
        }
        
        // Set last, so it stays null if init fails earlier; the debug page reports it.
        startDate = new Date();
    }
    
    /**
     * Dispose data adapter resources on undeploy or server stop.
     */
    public void destroy() {
        // Errors are ignored so undeploy or shutdown can carry on.
        try {
            ConnectionFactory.dispose();
        } catch (Exception e) {
        }
    }

    /**
     * Handle HTTP GET operations.
     * 
     * @param request
     *            the HttpServletRequest for this request
     * @param response
     *            the HttpServletResponse object for this request
     * @throws ServletException
     *             if an error occurs
     * @throws IOException
     *             if an error occurs
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        
        MXJLog.getLog().debug("Inside doGet()"); //$NON-NLS-1$
        
        // A forwarded GET is handled exactly like a POST. A direct GET without the debug parameter
        // writes nothing.
        if( isForwarded(request) ) {
            this.doPost(request, response);
        }
        else if(request.getParameter("debug") != null) {
            sendDebugResponse(request, response); //$NON-NLS-1$
        }
    }
    
    /**
     * @param request
     * @return whether the request was forwarded to this servlet
     */
    private boolean isForwarded(HttpServletRequest request) {
        return request.getAttribute(forwardAttribute) != null;
    }
    
    /**
     * Write some debugging info
     */
    public void sendDebugResponse(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        final ServletInfoWriter sw = new ServletInfoWriter(response, "MapXtremeServlet Status"); //$NON-NLS-1$
        
        sw.writeCommon("MapXtreme Java", VersionInfo.getFullVersion(), this.getServletContext(), startDate); //$NON-NLS-1$
        sw.writeInitParams(this.getServletConfig());
        sw.writeHeaders(request);
        sw.close();
    } 

    /**
     * Handle HTTP POST operations and dispatch requests as necessary.
     * 
     * @param request
     *            the HttpServletRequest for this request
     * @param response
     *            the HttpServletResponse object for this request
     * @throws ServletException
     *             if an error occurs
     * @throws IOException
     *             if an error occurs
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        
        MXJLog.getLog().debug("Inside doPost()"); //$NON-NLS-1$
        
        // get the type of request
        String requestType;
        // Stays null for forwarded requests, so capabilities and clear-cache replies then carry no
        // transaction id.
        String transactionId = null;
        
        if( !isForwarded(request) ) {
            requestType = request.getHeader("MI_XMLProtocolRequest");

            final String xmlProtocolVersion = request
                    .getHeader("MI_XMLProtocolVersion");
            transactionId = request.getHeader("MI_XMLProtocolTransactionId");

            if (MXJLog.getLog().isInfoEnabled()) {
                MXJLog.getLog().info(
                        "Request type, version, id: " + requestType + ", " + xmlProtocolVersion + ", " //$NON-NLS-1$
                                + transactionId);
            }
            
            // Only direct requests are validated; a forwarded request was checked on its first
            // pass.
            boolean requestSupported = requestVersionHandler
                    .isRequestSupported(requestType, xmlProtocolVersion);

            if (!requestSupported) {
                final String errStr = new String("Invalid or unsupported request type and version: " //$NON-NLS-1$
                        + requestType + ", " + xmlProtocolVersion); //$NON-NLS-1$
                MXJLog.getLog().error(errStr);
                throw new MapRequestException(errStr);
            }

            // save the operation
            if (requestType != null) {
                // Saved on the request so forwarded passes and worker servlets know the operation
                // without the headers.
                request.setAttribute("com.zalberio.mapxtreme.request_type", requestType);
            }

        } else {
            // Comes from the attribute saved on the first pass, since a forward shares the same
            // request object.
            requestType = (String) request.getAttribute("com.zalberio.mapxtreme.request_type");
        }
        // dispatch to the proper servlet
        if (requestType.equals("MapImageRequest") //$NON-NLS-1$
            || requestType.equals("TableInfoRequest") //$NON-NLS-1$
            || requestType.equals("AttributeStatisticsRequest") //$NON-NLS-1$
            || requestType.equals("MapVectorRequest")
        ) {
            // The four worker types above match case-sensitively, while the capabilities and
            // clear-cache checks below ignore case.
            try {
                dispatchRequest(request, response, requestType);
            } catch(Throwable t) {
            	if(t != null) {
	                if (MXJLog.getLog().isErrorEnabled()) {
	                    MXJLog.getLog().error(t.getMessage(), t);
	                }
            	} else {
            		MXJLog.getLog().fatal("Null exception");
            	}
                // ServletException and IOException pass through unchanged; anything else,
                // including MapRequestException, is wrapped with its message only, so the cause is
                // lost.
                if(t instanceof ServletException) {
                    throw (ServletException)t;
                }
                else if(t instanceof IOException) {
                    throw ((IOException)t);
                }
                else {
                    throw new ServletException(t.getMessage());
                }
            }
        } else if (requestType.equalsIgnoreCase("ServerCapabilitiesRequest")) {
            writeServerCapabilities(response, transactionId);
        } else if (requestType.equalsIgnoreCase("ClearCacheRequest")) {
            handleClearCacheRequest(request, response, transactionId);
        } else {
            // we can't handle this type so throw up a hands and reject the
			// request
            final String errStr = new String("Unknown request type: " //$NON-NLS-1$
                    + requestType);
            // Unchecked, so it reaches the container rather than becoming a protocol fault reply.
            throw new MapRequestException(errStr);
        }
    }
    
    /**
     * Dispatch the request to the appropriate internal servlet.
     * 
     * @param request
     *            the HttpServletRequest for this request
     * @param response
     *            the HttpServletResponse object for this request
     * @throws ServletException
     *             if an error occurs
     * @throws IOException
     *             if an error occurs
     */
    private void dispatchRequest(HttpServletRequest request, HttpServletResponse response,
        String requestType) throws IOException, ServletException {
        
        //read the request into an attribute to optimize downstream processing
        Object requestObj = request.getAttribute(requestDataAttribute);
        // The body stream can be read only once, so the first pass parses it and stores the
        // Document for any later forward.
        if( requestObj == null ) {
            requestObj = readRequestDocument(request);
            request.setAttribute(requestDataAttribute, requestObj );
        } else if(forwardedXmlDoc) {
            // With the forwardedXmlDoc property set, the attribute must already be a Document;
            // anything else is rejected.
            if(!(requestObj instanceof Document)) {
                if ( MXJLog.getLog().isErrorEnabled() ) {
                    MXJLog.getLog().error(forwardErrorMessage);
                }
                throw new ServletException(forwardErrorMessage);
            }
        } else {
            // Otherwise the attribute is expected to hold the request as XML text; it is parsed
            // and replaced by the Document so the worker servlets find a Document.
            Document doc = null;
            String sreq = (String)requestObj;
            if(sreq != null) {
                SAXBuilder builder = XMLUtils.createSAXBuilder(false);
                try {
                    doc = builder.build(new StringReader(sreq));
                }
                catch(JDOMException e) {
                    if ( MXJLog.getLog().isErrorEnabled() ) {
                        MXJLog.getLog().error(e.getMessage(), e);
                    }
                    // Parse errors keep their cause here, unlike the wrapping in doPost.
                    throw new ServletException(e);
                }
            }
            requestObj = doc;
            request.setAttribute(requestDataAttribute, requestObj );
        }
        

        // Stays null for any other type, but doPost only calls this for the four types mapped
        // below.
        String dispatcherName = null;
        if (requestType.equalsIgnoreCase("MapImageRequest")) { //$NON-NLS-1$
            dispatcherName = "mxtj_image"; //$NON-NLS-1$
        } else if (requestType.equalsIgnoreCase("AttributeStatisticsRequest") //$NON-NLS-1$
                || requestType.equalsIgnoreCase("TableInfoRequest")) { //$NON-NLS-1$
            dispatcherName = "mxtj_metadata"; //$NON-NLS-1$
        } else if (requestType.equalsIgnoreCase("MapVectorRequest")) { //$NON-NLS-1$
            dispatcherName = "mxtj_vector"; //$NON-NLS-1$
        }
           
        ServletContext sc = this.getServletConfig().getServletContext();        
        // Names must match servlet names in the web application's deployment; getNamedDispatcher
        // returns null for an unknown name.
        RequestDispatcher namedDispatcher = sc.getNamedDispatcher(dispatcherName);
        
        namedDispatcher.forward(request, response);
    }
    
    /**
     * Reads the request document from the input stream.
     * 
     * @param request
     *            the client request to get the input stream from
     * @return a JDOM document object built from the input stream
     * @throws ServletException
     *             if an error occurs
     */
    private Document readRequestDocument(HttpServletRequest request) throws ServletException {
        // Read in the XML request.
        final SAXBuilder builder = XMLUtils.createSAXBuilder(false);
        MXJLog.getLog().debug("Reading document from input stream"); //$NON-NLS-1$
        Document doc = null;
        try {
            // Consumes the request body, so this can succeed only once per request. Any read or
            // parse error becomes a ServletException with its cause.
            doc = builder.build(request.getInputStream());
        } catch (Exception e) {
            if (MXJLog.getLog().isErrorEnabled()) {
                MXJLog.getLog().error(e.getMessage(), e);
            }
            throw new ServletException(e);
        }
        
        return doc;
    }
    
    /**
     * Set up image default parameters.
     * 
     * @param config
     *            the servlet configuration
     */
    private void configureImageDefaults(ServletConfig config) {
        final ServletContext servletContext = config.getServletContext();
        
        final String jpegQualityStr = config.getInitParameter(jpegQualityParam);
        Integer jpegQuality = defaultJpegQuality;
        if (jpegQualityStr != null) {
            try {
                jpegQuality = new Integer(jpegQualityStr);
            } catch (NumberFormatException nfex) {
                if (MXJLog.getLog().isWarnEnabled()) {
                    MXJLog.getLog().warn("Invalid\tJPEG quality setting:\t" + jpegQualityStr); //$NON-NLS-1$
                }
            }
        }
        // Published as context attributes, so readers must use these exact keys. Values are not
        // range-checked: jpegQuality "150" is stored as 150, while "abc" logs a warning and keeps
        // 75.
        servletContext.setAttribute("com.zalberio.mapxtreme.jpegquality", jpegQuality);
        
        final String wbmpThresholdStr = config.getInitParameter(wbmpThresholdParam);
        Integer wbmpThreshold = defaultWbmpThreshold;
        if (wbmpThresholdStr != null) {
            try {
                wbmpThreshold = new Integer(wbmpThresholdStr);
            } catch (NumberFormatException nfex) {
                if (MXJLog.getLog().isWarnEnabled()) {
                    MXJLog.getLog().warn("Invalid WBMP threshold setting:\t" + wbmpThresholdStr); //$NON-NLS-1$
                }
            }
        }
        servletContext.setAttribute("com.zalberio.mapxtreme.wbmpthreshold", wbmpThreshold);
        
        final String wbmpDitherStr = config.getInitParameter(wbmpDitherParam);
        Integer wbmpDither = defaultWbmpDither;
        if (wbmpDitherStr != null) {
            try {
                wbmpDither = new Integer(wbmpDitherStr);
            } catch (NumberFormatException nfex) {
                if (MXJLog.getLog().isWarnEnabled()) {
                    MXJLog.getLog().warn("Invalid WBMP dither setting: " + wbmpDitherStr); //$NON-NLS-1$
                }
            }
        }
        servletContext.setAttribute("com.zalberio.mapxtreme.wbmptype", wbmpDither);
    }

    /*
     * Write XML response describing server capabilities.
     */
    private void writeServerCapabilities(HttpServletResponse response, String transactionId) throws ServletException {
        MXJLog.getLog().debug("Inside handleServerCapabilitiesRequest()"); //$NON-NLS-1$
        
        JDOMComposer outDoc = null;
        boolean hasError = false;
        try {
            // The finally block always writes a reply; on failure hasError is set and a fault
            // envelope takes the place of the capabilities document.
            outDoc = new CapabilitiesResponse(getServletName());
        } catch (final Exception ex) {
            hasError = true;
            MXJLog.getLog().error("Error processing request.", ex); //$NON-NLS-1$
            outDoc = EnvelopeComposer.createFaultResponse(
                ProtocolRequestType.serverCapabilities, ex.getMessage(), null);
        } finally {
            ProtocolUtils.outputResponseDoc(response, outDoc,
                ProtocolRequestType.serverCapabilities, transactionId, xmlEncoding, hasError);
        }
    }
    
    private void handleClearCacheRequest(HttpServletRequest request, HttpServletResponse response, String transactionId) throws ServletException {
        MXJLog.getLog().debug("Inside handleClearCacheRequest()"); //$NON-NLS-1$
        
        JDOMComposer outDoc = null;
        boolean hasError = false;
        try {
            // Reads the body directly, not the req_data attribute, since clear-cache requests are
            // never dispatched.
            Document requestDocument = readRequestDocument(request);
            // getChild returns null when the element is missing; the resulting exception, like any
            // other here, becomes a fault reply instead of an HTTP error.
            final Element clearCache = requestDocument.getRootElement()
                    .getChild("ClearCacheRequest");
            
            String clearCacheTypeStr = clearCache.getAttributeValue("CacheType");
            
            CacheManager.clearLocalCache(CacheType.getCacheType(clearCacheTypeStr));
            
            MXJLog.getLog().info("Cleared cache: " + clearCacheTypeStr);
            
            outDoc = EnvelopeComposer.createResponse(ProtocolRequestType.clearCache, new Element("ClearCacheResponse"));
        } catch (final Exception ex) {
            hasError = true;
            MXJLog.getLog().error("Error processing request.", ex); //$NON-NLS-1$
            outDoc = EnvelopeComposer.createFaultResponse(ProtocolRequestType.clearCache,
                    ex.getMessage(), null);
        } finally {
            ProtocolUtils.outputResponseDoc(response, outDoc,
                ProtocolRequestType.clearCache, transactionId, xmlEncoding, hasError);
        }

    }
}
