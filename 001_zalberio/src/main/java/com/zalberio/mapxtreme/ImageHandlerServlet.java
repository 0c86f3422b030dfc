/*
 * Turns a map-image XML request, already parsed and stored as a request attribute, into an HTTP
 * response carrying the rendered map. service fetches the JDOM document, reads the requested fault
 * format, and hands off to sendResponse, which uses the requested MIME type to pick one of four
 * paths: multipart streaming, an XML envelope holding an encoded image with deferred overlays,
 * SVG, or a single raster image. The raster paths share createImage to build the pixel buffer and
 * a LocalRenderer that draws onto its Graphics2D. They also share encodeImage to turn pixels into
 * bytes, and writeImagePart frames those bytes on the wire. Exceptions from any path are logged
 * and, when a fault format is set, answered by sendFaultResponse as XML or HTML; only static
 * constants and the logger are shared between requests.
 */
package com.zalberio.mapxtreme;

import com.zalberio.graphics.LocalRenderer;
import com.zalberio.graphics.RenderEvent;
import com.zalberio.graphics.RenderListener;
import com.zalberio.graphics.image.ImageUtil;
import com.zalberio.graphics.svg.SVGRenderer;
import com.zalberio.mapj.VersionInfo;
import com.zalberio.mapj.MXJLog;
import com.zalberio.util.MultiPartImageMimeType;
import com.zalberio.xml.XMLWriter;
import com.zalberio.xmlprot.ErrorResponseFormat;
import com.zalberio.xmlprot.MIMEToJava;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.mxtj.EnvelopeComposer;
import com.zalberio.xmlprot.mxtj.JDOMComposer;
import com.zalberio.xmlprot.mxtj.ImageRequestHelper;
import com.zalberio.xmlprot.mxtj.ImageResponseHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.TooManyListenersException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;

/**
 * MapJ Image Handler Servlet - handles mapImage requests.
 */
public class ImageHandlerServlet extends HttpServlet
{
  private static final Log         logger               = MXJLog.getLog( "com.zalberio.mapxtreme.ImageHandlerServlet" );
  /**
   * Prefix of the encoded-image MIME type. renderEncodedImage drops this prefix plus one separator
   * character to get the inner image type, so the prefix, one separator and image/png yields
   * image/png.
   */
  private static final String      ENCODED_IMAGE_TYPE   = "application/encodedimage+xml";
  /**
   * Boundary token used both in the multipart Content-Type header and in each part's delimiter
   * lines. The two must match or the client cannot split the parts.
   */
  private static final String      MULTIPART_BOUNDARY   = "imagesection";
  private static final String      BOUNDARY_LINE        = "--" + MULTIPART_BOUNDARY;
  /**
   * x-mixed-replace tells the client that each part replaces the one before it, so intermediate
   * renderings show up as progressive updates.
   */
  private static final String      MULTIPART_CONTENT_TYPE = "multipart/x-mixed-replace; boundary=\""+MULTIPART_BOUNDARY+"\"";
  private static final String      CONTENT_TYPE_HEADER  = "Content-type: ";
  /**
   * The trailing "--" marks the final delimiter. renderMultipart writes it only after the last
   * complete image.
   */
  private static final String      BOUNDARY_END_LINE    = "--" +MULTIPART_BOUNDARY + "--";
  /**
   * Read once at class load and used for the HTML charset, the XML fault body and the
   * encoded-image envelope.
   */
  private static final String XML_ENCODING = XMLUtils.getXmlEncoding();

  /**
   * Servlet initialization method. Calls the parent (HttpServlet) init() method.
   *
   * @param config the ServletConfig for this servlet
   * @throws ServletException if it occurs
   */
  public void init( final ServletConfig config ) throws ServletException
  {
    // Must run first so that getServletConfig() works later, when encodeImage reads encoder
    // settings from the servlet context.
    super.init(config);
    if ( logger.isInfoEnabled()){
        logger.info("(IHS) XML encoding: " + XML_ENCODING);
    }
  }

  /**
   * Overrides service directly, so every HTTP method goes through the same handling instead of the
   * doGet/doPost dispatch.
   */
  public void service( final HttpServletRequest req, final HttpServletResponse resp )
  throws ServletException, IOException
  {
    Document xmlDoc = null;
    // Defaults to XML so that failures before the constraints are read still get an XML fault.
    ErrorResponseFormat respFormat = ErrorResponseFormat.XML;
      try{
          // The document is not parsed from the request body here; it must already be stored under
          // this attribute as a JDOM Document, or the request fails.
          xmlDoc = (Document) req.getAttribute( "com.zalberio.mapxtreme.req_data" );
          if (xmlDoc == null) throw new ServletException("No request data found");
          // JDOM getChild returns null when the child is absent. A missing MapImageRequest
          // therefore throws on the second getChild and is answered with the default XML fault,
          // while missing constraints just keep the default.
          Element response = xmlDoc.getRootElement().getChild("MapImageRequest").getChild("MapImageResponseConstraints");
          if (response != null)
          {
            // When the constraints element exists, the FaultResponseFormat attribute is
            // dereferenced directly. If it is absent, the resulting exception is caught below and
            // respFormat is still XML.
            respFormat = ErrorResponseFormat.valueOf(response.getAttribute("FaultResponseFormat").getValue());
          }

          sendResponse(xmlDoc, req, resp);
      }
      catch(Exception ex)
      {
          if (logger.isErrorEnabled()) logger.error("(IHS) " + ex.getMessage(), ex);
          try
          {
            // Echoes the client's transaction id so the fault can be matched to its request.
            if (respFormat != null) sendFaultResponse(respFormat, ex, resp, req.getHeader("MI_XMLProtocolTransactionId"));
          }
          catch(Exception ex2)
          {
              // Failures while writing the fault are only logged, so service never throws out of
              // the error path.
              if (logger.isErrorEnabled()) logger.error("(IHS) Error sending error response:", ex2);
          }
      }
  }
  
  /**
   * Generates and sends the image(s)
   * @param xmlDoc XML document
   * @param req request
   * @param resp response
   * @throws java.lang.Exception error
   */
  public void sendResponse( final Document xmlDoc, final HttpServletRequest req, final HttpServletResponse resp) throws Exception
  {
    // Timing covers the whole dispatch, including rendering, encoding and writing the response.
    final long startTime = System.currentTimeMillis();
    final Element mapImageRequest = xmlDoc.getRootElement().getChild("MapImageRequest");
    final String transId = req.getHeader( "MI_XMLProtocolTransactionId" );
    final ImageRequestHelper imageRequestHelper = new ImageRequestHelper(mapImageRequest);
    
    // The order of the tests matters: multipart types first, then anything starting with the
    // encoded prefix (so suffixes are allowed), then an exact SVG match. Every other type falls
    // through to the raster path, and its encoder is chosen in encodeImage.
    final String type = imageRequestHelper.getImageFormat();
    final boolean multipart = MultiPartImageMimeType.isValid(type);
    final boolean encodedImage = type.startsWith(ENCODED_IMAGE_TYPE);
    final boolean svg = "image/svg+xml".equals(type);
    if (multipart)
    {
      renderMultipart(req, resp, imageRequestHelper, transId);
    }
    else if (encodedImage)
    {
      renderEncodedImage(req, resp, imageRequestHelper, transId);
    }
    else if(svg)
    {
      renderSvg(req, resp, imageRequestHelper, transId);
    }
    else
    {
      renderRaster(req, resp, imageRequestHelper, transId);
    }

    if (logger.isInfoEnabled())
    {
      // Milliseconds to seconds, for example 1250 ms logs as 1.25.
      double seconds = (System.currentTimeMillis() - startTime)/1000.0;
      logger.info("Image generated in "+seconds+" seconds.");
    }
    
  }

  private void renderSvg(final HttpServletRequest req, final HttpServletResponse resp, final ImageRequestHelper imageRequestHelper, final String trxId) throws Exception
  {
    final long startTime = System.currentTimeMillis();

    // SVG output bypasses createImage and encodeImage entirely; SVGRenderer produces the document
    // itself.
    final SVGRenderer svgRenderer = new SVGRenderer();
    svgRenderer.setInvokingUrl(req.getRequestURL().toString());    
    logger.debug("Started rendering to SVG.");
    // Renders the element that encloses MapImageRequest, the same element the raster paths pass to
    // LocalRenderer.
    svgRenderer.render(imageRequestHelper.getMapImageRequest().getParent());
    // Headers are set after rendering but before the output stream is written, so a render failure
    // leaves the response uncommitted for the fault response.
    resp.setContentType("image/svg+xml");

    if (trxId != null){
        resp.addHeader("MI_XMLProtocolTransactionId", trxId);
    }
    svgRenderer.toStream(resp.getOutputStream(), false, false);
    // Commits the response so the SVG is sent before the timing is logged.
    resp.flushBuffer();

    if (logger.isInfoEnabled())
    {
      double seconds = (System.currentTimeMillis() - startTime)/1000.0;
      logger.info("SVG Image generated in "+seconds+" seconds.");
    }
  }

  /**
   * Encodes the whole image into memory first, so its byte count is known before anything is sent.
   * That count fills the multipart length line or the Content-Length header.
   */
  private void writeImagePart(final BufferedImage image,
                              final boolean multipart,
                              final String type,
                              final boolean omitLength,
                              final HttpServletResponse resp,
                              final ServletOutputStream servletOutputStream,
                              final Color backgroundColor,
                              final double transparency) 
    throws Exception
  {
    // The initial capacity is only a hint; the buffer grows for larger images.
    final ByteArrayOutputStream output = new ByteArrayOutputStream(10000);
    encodeImage( output, image, type, backgroundColor, transparency);
    try
    {
      if (multipart)
      {
        // Each part is a boundary line, a Content-type line, an optional length line and a blank
        // line, followed by the image bytes.
        servletOutputStream.println(BOUNDARY_LINE);
        servletOutputStream.println(CONTENT_TYPE_HEADER + type);
        if(logger.isDebugEnabled())
        {
          logger.debug("Intermediate image size of multipart: " + output.size());
        }
        // renderMultipart passes its forward flag here, so forwarded requests get parts without a
        // length line.
        if(!omitLength)
        {
          servletOutputStream.println("length: " + output.size());
        }
        servletOutputStream.println();
      }
      else
      {
        // Must be set before any body bytes are written, otherwise the container may already have
        // committed the headers.
        resp.setContentLength(output.size());
      }
      if(logger.isDebugEnabled())
      {
        logger.debug("Image size: " + output.size());
      }

      output.writeTo(servletOutputStream);
      // Flushing after each part pushes intermediate multipart images to the client immediately,
      // rather than waiting for the container buffer to fill.
      resp.flushBuffer();
    }
    catch (IOException ioe)
    {
      try
      {
        //ensure we close this
        output.close();
      }
      catch (Exception e)
      {
        //ignore, the original failure is reported below
      }

      // Only I/O failures during writing reach this handler; encoding errors from encodeImage
      // propagate unchanged.
      final String message = "Can't send back image data - the connection may have been terminated by the client.";
      if (logger.isErrorEnabled())
      {
        logger.error(ioe.getMessage(), ioe);
      }
      // The original exception is logged above but not chained into the new one, so callers see
      // only this message.
      throw new IOException(message);
    }
  }  

  private void sendFaultResponse( final ErrorResponseFormat respFormat, final Exception ex, final HttpServletResponse resp, final String trxId) throws Exception
  {
    // Headers go first because the body written below commits the response. For a format that is
    // neither XML nor HTML, only these headers are sent, with no body.
    resp.addHeader("MI_XMLProtocolResponse", "MapImageFaultResponse");
    resp.addHeader("MI_XMLProtocolVersion", ProtocolRequestType.mapImage.getCurrentVersionHeader());
    if (trxId != null){
      resp.addHeader("MI_XMLProtocolTransactionId", trxId);
    }
    if(respFormat == ErrorResponseFormat.XML)
    {
      resp.setContentType("text/xml");
      // The exception message becomes the fault text in the protocol envelope.
      final JDOMComposer composer = EnvelopeComposer.createFaultResponse(ProtocolRequestType.mapImage,ex.getMessage(), null);
      final OutputStream resultStream = resp.getOutputStream();
      composer.toStream(resultStream, XML_ENCODING);
			resultStream.flush();
    }
    else if (respFormat == ErrorResponseFormat.HTML)
    {
      resp.setContentType("text/html;charset=" + XML_ENCODING);
      // Converts the XML encoding name to the Java charset name that OutputStreamWriter expects,
      // keeping the bytes consistent with the charset declared in the header.
      final String encoding = MIMEToJava.getJavaEncoding(XML_ENCODING);
      final Writer o = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream(), encoding));
      final XMLWriter w = new XMLWriter(o);
      w.openElement("HTML");
      w.openElement("HEAD");
      w.fastElement("TITLE","MapXtreme Java "+ VersionInfo.getFullVersion() +" Fault Response");
      w.closeElement("HEAD");
      w.openElement("BODY");
      w.fastElement("H1","MapXtreme Java "+ VersionInfo.getFullVersion() +" Fault Response");
      w.fastElement("P",ex.getMessage());
      w.closeElement("BODY");
      w.closeElement("HTML");
      // Required because the BufferedWriter holds the page until it is flushed.
      o.flush();
    }
  }
  
  /**
   * Creates an image
   * @param requestHelper image request helper
   * @return new image
   */
  private static final BufferedImage createImage(final ImageRequestHelper requestHelper)
  {
    // Width and height must be positive, or the BufferedImage constructor throws
    // IllegalArgumentException.
    final int width = requestHelper.getImageWidth();
    final int height = requestHelper.getImageHeight();
    final int colorDepth = requestHelper.getNumberOfColors();

    int imageType;

    // The colour count picks the pixel format. 0 gives a 1-bit black and white image, anything
    // below 257 (so 256, and also negative counts) gives 8-bit indexed colour, and 257 or more
    // gives full ARGB.
    if (colorDepth == 0)
    {
      imageType = BufferedImage.TYPE_BYTE_BINARY;
    }
    else if (colorDepth < 257)
    {
      imageType = BufferedImage.TYPE_BYTE_INDEXED;
    }
    else
    {
      imageType = BufferedImage.TYPE_INT_ARGB;
    }
    return new BufferedImage(width, height, imageType);
  }

  /**
   * Renders a map to a BufferedImage and streams it back to the client as a single image in the format specified in the
   * request
   *
   * @param req the request
   * @param resp the response
   * @param requestHelper helper instance containing the XML request
   * @param trxId MI_XMLProtocolTransactionId to be added to response header
   * @throws java.lang.Exception if something goes wrong
   */
  private void renderRaster(final HttpServletRequest req, final HttpServletResponse resp, final ImageRequestHelper requestHelper, final String trxId) throws Exception
  {
    final BufferedImage image = createImage(requestHelper);
    // The renderer draws through this Graphics2D, so the pixels land directly in image.
    final Graphics2D graphics = image.createGraphics();

    final LocalRenderer renderer = new LocalRenderer(graphics);
    renderer.setInvokingUrl(req.getRequestURL().toString());

    logger.debug("Started rendering");
    try
    {
      final String type = requestHelper.getImageFormat();

      // Rendering happens before any header is set, so a render failure leaves the response
      // uncommitted and service can still send a fault.
      renderer.render(requestHelper.getMapImageRequest().getParent());

      resp.setContentType(type);

      if (trxId != null){
        resp.addHeader("MI_XMLProtocolTransactionId", trxId);
      }
      // The single-image path sends no boundary lines and sets Content-Length from the encoded
      // size.
      writeImagePart( image, false, type, false, resp, resp.getOutputStream(), requestHelper.getBackgroundColor(), requestHelper.getTransparency() );
    }
    finally
    {
      logger.debug("Finished rendering");
      // Disposing the graphics and flushing the image release their resources even when rendering
      // or writing fails.
      if (graphics != null)
      {
        graphics.dispose();
      }
      if (image != null)
      {
        image.flush();
      }
    }
  }

  /**
   * Renders a map to mulitiple BufferedImage's and streams them back to the client
   *
   * @param req the request
   * @param resp the response
   * @param requestHelper helper instance containing the XML request
   * @param trxId MI_XMLProtocolTransactionId to be added to response header
   * @throws java.io.IOException if something goes wrong with the output stream
   * @throws java.lang.Exception if something goes wrong with the renderer
   */
  private void renderMultipart(final HttpServletRequest req, final HttpServletResponse resp, final ImageRequestHelper requestHelper, final String trxId)
    throws IOException, Exception
  {
    // The background, transparency and response type are captured once as finals, so the anonymous
    // listener below can use them during rendering.
    final Color backgroundColor = requestHelper.getBackgroundColor();
    final double transparency = requestHelper.getTransparency();
    final MultiPartImageMimeType responseType = MultiPartImageMimeType.valueOf(requestHelper.getImageFormat());

    // The content type and transaction header must be set before rendering starts, because the
    // listener writes parts while the renderer is still running.
    resp.setContentType(MULTIPART_CONTENT_TYPE);

    if (trxId != null){
      resp.addHeader("MI_XMLProtocolTransactionId", trxId);
    }

    final ServletOutputStream servletOutputStream = resp.getOutputStream();

    final BufferedImage image = createImage(requestHelper);
    final Graphics2D graphics = image.createGraphics();

    final LocalRenderer renderer = new LocalRenderer(graphics);
    renderer.setInvokingUrl(req.getRequestURL().toString());

    logger.debug("Started rendering");
    try
    {
      // Only the presence of this attribute matters; its value is ignored.
      final boolean forward = req.getAttribute("com.zalberio.mapxtreme.forward") != null;
      
      //add the required render listeners
      try
      {
        renderer.addRenderListener(new RenderListener()
        {
          // No output at the start of rendering; the first part comes from the first update.
          public void begin( final RenderEvent r )
          {
          }

          // The renderer calls this at the rate returned by getNotificationRate. Each call encodes
          // and sends the image as drawn so far.
          public void update( final RenderEvent r )
          {

            //encode and stream the image in its current state
            try
            {
              writeImagePart(image, true, responseType.getImageType(), forward, resp, servletOutputStream, backgroundColor, transparency);
            }
            catch (Exception e)
            {
              try
              {
                // Stops rendering once a part cannot be sent, for example after the client
                // disconnects. A failure to interrupt is ignored.
                renderer.interrupt();
              }
              catch (Exception f)
              {
                //just stop
              }

              // Errors are logged rather than rethrown, since this method cannot throw checked
              // exceptions back into the renderer.
              if (getLogger().isFatalEnabled())
              {
                getLogger().fatal("Failure to encode multipart image", e);
              }
            }
          }

          public void end( final RenderEvent r )
          {
          }

          // The notification interval comes from the multipart MIME type the client requested.
          public int getNotificationRate()
          {
            return responseType.getInterval();
          }
        });
      }
      catch (TooManyListenersException e)
      {
        // Turns the checked exception into an unchecked one, which reaches service's catch like
        // any other failure.
        throw new RuntimeException(e);
      }

      renderer.render(requestHelper.getMapImageRequest().getParent());

      // Sends the finished image as the last part after rendering completes, so the client always
      // ends with the full map.
      writeImagePart( image, true, responseType.getImageType(),
                      forward, resp, servletOutputStream, backgroundColor, transparency);

      //closing boundary ends the multipart response
      servletOutputStream.println(BOUNDARY_END_LINE);
    }
    finally
    {
      logger.debug("Finished rendering");
      if (graphics != null)
      {
        graphics.dispose();
      }
      if (image != null)
      {
        image.flush();
      }
    }
  }

  /**
   * Renders a single image and for any overlay images returns encoded placeholders for the client to
   * replace to those images.  This allows a smaller single, fast image to be rendered with slower overlays
   * rendered later.
   *
   * @param req the request
   * @param resp the response
   * @param requestHelper helper instance containing the XML request
   * @param trxId MI_XMLProtocolTransactionId to be added to response header
   * @throws java.lang.Exception on error
   */
  private void renderEncodedImage(final HttpServletRequest req, final HttpServletResponse resp, final ImageRequestHelper requestHelper, final String trxId)
    throws Exception
  {
    final BufferedImage image = createImage(requestHelper);
    final Graphics2D graphics = image.createGraphics();

    final LocalRenderer renderer = new LocalRenderer(graphics);
    renderer.setInvokingUrl(req.getRequestURL().toString());
    // Overlay images are not drawn into the base image. They are collected and returned after
    // render, so the client can fetch them separately.
    renderer.setDeferOverlayImages(true);

    logger.debug("Started rendering");
    try
    {
      final String type = requestHelper.getImageFormat();

      renderer.render(requestHelper.getMapImageRequest().getParent());

      resp.setContentType(type);

      if (trxId != null){
        resp.addHeader("MI_XMLProtocolTransactionId", trxId);
      }

      // Strips the prefix and its one separator character, leaving the plain image MIME type used
      // to pick the encoder.
      final String imageType = requestHelper.getImageFormat().substring(ENCODED_IMAGE_TYPE.length() + 1);

      
      final ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
      encodeImage( output, image, imageType, requestHelper.getBackgroundColor(), requestHelper.getTransparency());
      // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the bytes.
      output.close();

      // Combines the encoded base image, its type and the deferred overlays into the response body
      // built just below.
      final ImageResponseHelper respHelper = new ImageResponseHelper(output.toByteArray(), imageType, renderer.getOverlayImages());

      final JDOMComposer composer = EnvelopeComposer.createResponse(ProtocolRequestType.mapImage, respHelper.build());
      final OutputStream result = resp.getOutputStream();

      composer.toStream(result, XML_ENCODING, false, false);
      result.flush();

    }
    finally
    {
      logger.debug("Finished rendering");
      if (graphics != null) graphics.dispose();
      if (image != null) image.flush();
    }
  }

  /**
   * Encodes the image with the encoder matching its mime type.
   * @param output output stream
   * @param image image to encode
   * @param type mime type
   * @param backgroundColor background color
   * @param transparency transparency
   * @throws java.io.IOException if it occurs
   * @throws java.lang.Exception if it occurs
   */
  private final void encodeImage(final OutputStream output, final BufferedImage image, final String type, final Color backgroundColor, final double transparency) throws IOException, Exception
  {
    // With transparency exactly 0, the background colour is passed to the GIF encoder; any other
    // value passes null.
    if (type.equals("image/gif"))
    {
            ImageUtil.toStreamAsGif(output, image, transparency == 0 ? backgroundColor : null);
    }
    else if (type.equals("image/wbmp"))
    {
        // WBMP settings come from servlet context attributes and are null when unset. An attribute
        // stored as a type other than Integer makes the cast throw ClassCastException.
        Integer wbmpType = (Integer) getServletConfig().getServletContext().getAttribute("com.zalberio.mapxtreme.wbmptype");
        Integer wbmpThreshold = (Integer) getServletConfig().getServletContext().getAttribute("com.zalberio.mapxtreme.wbmpthreshold");

        ImageUtil.toStreamAsWbmp(output, image,wbmpType, wbmpThreshold);
    }
    else if (type.equals("image/jpeg") || type.equals("image/jpg") )
    {
        // Both jpeg and jpg spellings take this path, and the quality comes from the servlet
        // context in the same way.
        Integer jpegQuality = (Integer) getServletConfig().getServletContext().getAttribute("com.zalberio.mapxtreme.jpegquality");
        ImageUtil.toStreamAsJpg(output, image, jpegQuality);
    }
    else
    {
      //any other format goes through the generic mime type encoder
      ImageUtil.toStreamAsMime(output, image, type);
    }
  }
  
  //accessor for the logger
  static Log getLogger(){ return logger;}


}
