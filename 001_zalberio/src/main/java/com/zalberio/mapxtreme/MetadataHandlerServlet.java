/*
 * Answers table-info and attribute-statistics requests that MapXtremeServlet forwards after it has
 * stored the request type under "com.zalberio.mapxtreme.request_type" and a parsed JDOM Document
 * under "com.zalberio.mapxtreme.req_data". service reads both attributes and calls
 * createResponseComposer, which resolves the map layer, builds a table description and a data
 * provider, and queries either table info or column statistics. The matching private builder turns
 * that result into an XML response envelope. Any exception on this path becomes a fault envelope,
 * and the finally block writes whichever document results.
 */
package com.zalberio.mapxtreme;

import com.zalberio.dp.ColumnStatistics;
import com.zalberio.dp.DataProvider;
import com.zalberio.dp.Histogram;
import com.zalberio.dp.QueryParams;
import com.zalberio.dp.TableDescHelper;
import com.zalberio.dp.TableInfo;
import com.zalberio.mapj.MXJLog;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.ProtocolUtils;
import com.zalberio.xmlprot.XMLCharUtil;
import com.zalberio.xmlprot.XMLUtils;
import com.zalberio.xmlprot.mxtj.DataProviderFactory;
import com.zalberio.xmlprot.mxtj.EnvelopeComposer;
import com.zalberio.xmlprot.mxtj.JDOMComposer;
import com.zalberio.xmlprot.mxtj.MapCommonElements;
import com.zalberio.xmlprot.mxtj.MxtjUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Class to process metadata requests. Supports TableInfoRequest and AttributeStatisticsRequest.
 * 
 */
public class MetadataHandlerServlet extends HttpServlet {
    
    /** String for the XML encoding we are using from the <code>XMLUtils</code> */
    private static final String xmlEncoding = XMLUtils.getXmlEncoding();
    
    /**
     * Perform initialization. Called once when the servlet is loaded into
     * memory.
     * 
     * @param config
     *            the servlet configuration object
     */
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        if (MXJLog.getLog().isInfoEnabled()) {
            // xmlEncoding is read once when the class loads, so this log line shows the same value
            // that every response from this servlet uses.
            MXJLog.getLog().info("(MHS) XML encoding: " + xmlEncoding); //$NON-NLS-1$
        }
    }
    
    /**
     * Dispatch request methods to the appropriate handling methods.
     * 
     * @param request The request from the client
     * @param response The response going to the client
     * @throws ServletException
     * @throws IOException
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        JDOMComposer outDoc = null;
        // A missing attribute leaves this null, and the equals call below then throws inside the
        // try, so even that case ends in a fault response.
        final String requestType = (String) request.getAttribute("com.zalberio.mapxtreme.request_type");

        ProtocolRequestType replyElementName = null;
        boolean hasError = false;
        try {
            // The case-sensitive comparison matches the exact strings that MapXtremeServlet.doPost
            // checks before forwarding here.
            if (requestType.equals("TableInfoRequest")) {
                replyElementName = ProtocolRequestType.tableInfo;
            } else if (requestType.equals("AttributeStatisticsRequest")) {
                replyElementName = ProtocolRequestType.attributeStatistics;
            } else {
                final String errStr = new String("Unknown request type: " + requestType); //$NON-NLS-1$
                throw new MapRequestException(errStr);
            }

            // dispatchRequest replaces a String payload with a parsed Document before forwarding,
            // so a Document is expected here. Any other type fails the cast and is reported as a
            // fault.
            final Document requestDocument = (Document) request
                    .getAttribute("com.zalberio.mapxtreme.req_data");

            if (requestDocument == null) {
                throw new MapRequestException("No request data found");
            }
            MXJLog.getLog().debug("MDHServlet got request from attribute");
            outDoc = createResponseComposer(requestDocument, replyElementName);
            
        } catch (final Exception ex) {
            hasError = true;
            MXJLog.getLog().error("Error processing request.", ex); //$NON-NLS-1$
            // replyElementName is still null here when the type check itself failed, so the fault
            // is built and written without a request type.
            outDoc = EnvelopeComposer.createFaultResponse(replyElementName, ex.getMessage(), null);
        } finally {
            final String transactionId = request
                    .getHeader("MI_XMLProtocolTransactionId");
            // The buffer size can only be changed before any content is written, so it is set
            // here, just before the single output call.
            if (response.getBufferSize() == 0) {
                response.setBufferSize(1024);
            }

            // Running in finally guarantees that exactly one response is written, whether it is
            // the normal reply or the fault document.
            ProtocolUtils.outputResponseDoc(response, outDoc, replyElementName, transactionId, xmlEncoding, hasError);
        }
    }
    
    /**
     * Extract the data from the document and create a composer that generates the response document.
     * @param requestDocument The request document to parse
     * @return A composer that is in a state to generate the response
     * @throws Exception
     */
    public JDOMComposer createResponseComposer(Document requestDocument, ProtocolRequestType requestType) throws Exception {
        // The type header names the child of the root element that holds the request body, so each
        // request type finds its own element.
        final String typeHeader = requestType.getTypeHeader();
        final Element requestElement = requestDocument.getRootElement().getChild(typeHeader);
        
        //We should have a connection and table info
        Element mapLayer = requestElement.getChild("MapDefinitionLayer");
        // An inline MapDefinitionLayer takes precedence. Otherwise the layer comes from resolving
        // the NamedMapLayer's ResourceID. If neither is present, mapLayer stays null and the next
        // statement throws, which service reports as a fault.
        if (mapLayer == null) {
            Element namedMapLayerElem = requestElement.getChild("NamedMapLayer");
            if (namedMapLayerElem != null) {
                mapLayer = MxtjUtils.resolveNamedResource(namedMapLayerElem.getChild("ResourceID"));
            }
        }
        
        // Cloning hands the handler a detached copy of the Connection element, so the original
        // stays in the layer's tree.
        TableDescHelper tableDesc = DataProviderFactory.getHandler((Element)mapLayer.getChild("Connection").clone())
                .createTableDescHelper(mapLayer);
        
        DataProvider metadataProvider = DataProviderFactory.create(mapLayer, null);
        
        JDOMComposer outDoc = null;
        // Identity comparison works because service passes one of the shared ProtocolRequestType
        // constants. Any other value falls through and returns null.
        if (requestType == ProtocolRequestType.tableInfo) {
            MXJLog.getLog().debug("Processing " + "getTableInfo() request"); //$NON-NLS-1$ //$NON-NLS-2$
            TableInfo tableInfo = metadataProvider.getTableInfo(tableDesc);
            outDoc = createTableInfoResponse(tableInfo);
        } else if (requestType == ProtocolRequestType.attributeStatistics) {
            MXJLog.getLog().debug("Processing " + "fetchColumnStatistics() request"); //$NON-NLS-1$ //$NON-NLS-2$

            // getChildText returns null when AttName is absent, and that null is passed straight
            // to the statistics query.
            final String attName = requestElement.getChildText("AttName");
            ColumnStatistics stats = metadataProvider.queryForColumnStatistics(tableDesc, attName, QueryParams.m_defaultQP);
            
            outDoc = createAttributeStatisticsResponse(stats, attName);
        }
        
        return outDoc;
    }
    
    /**
     * Create a TableInfo response document.
     */
    private JDOMComposer createTableInfoResponse(TableInfo tableInfo) throws Exception {
        final Element responseElement = new Element("TableInfoResponse");
        responseElement.addContent(MapCommonElements.createTableInfo(tableInfo));
        
        return EnvelopeComposer.createResponse(ProtocolRequestType.tableInfo, responseElement);
    }
    
    /**
     * Create an AttributeStatistics response document.
     */
    private JDOMComposer createAttributeStatisticsResponse(ColumnStatistics columnStats, String att) throws Exception {
        // <AttributeStatisticsResponse><AttStatistics><AttName type="">city</AttName>
        final Element responseElement = new Element("AttributeStatisticsResponse");
        final Element attribStatistics = new Element("AttStatistics");
        responseElement.addContent(attribStatistics);

        // <AttName type="">city</AttName>
        final String typeStr = MxtjUtils.getAttNameType(columnStats.getMin())
                .toString();
        attribStatistics.addContent(MapCommonElements.createAttNameTyped(att, typeStr));

        // <AttCount>
        final Element attCount = new Element("AttCount");
        attCount.addContent(String.valueOf(columnStats.getCount()));
        attribStatistics.addContent(attCount);

        // <AttMinValue>
        final Element attMinValue = new Element("AttMinValue");
        attMinValue.addContent(columnStats.getMin().toString());
        attribStatistics.addContent(attMinValue);

        // <AttMaxValue>
        final Element attMaxValue = new Element("AttMaxValue");
        attMaxValue.addContent(columnStats.getMax().toString());
        attribStatistics.addContent(attMaxValue);

        // <AttMeanValue>
        final Element attMeanValue = new Element("AttMeanValue");
        attMeanValue.addContent(String.valueOf(columnStats.getMean()));
        attribStatistics.addContent(attMeanValue);

        // <AttStandardDeviation>
        final Element attStdDeviation = new Element("AttStandardDeviation");
        attStdDeviation.addContent(String.valueOf(columnStats.getStandardDeviation()));
        attribStatistics.addContent(attStdDeviation);

        // <AttHistogram>
        final Histogram histogram = columnStats.getHistogram();
        // Without a histogram, the AttStatistics element simply ends after the standard deviation.
        if (histogram != null) {
            // <AttHistogram>
            final Element attHisogram = new Element("AttHistogram");
            attribStatistics.addContent(attHisogram);

            // <BarDataRange>
            final Element barDataRange = new Element("BarDataRange");
            // A single bar width is written for the whole histogram, not a width per bar.
            barDataRange.addContent(String.valueOf(histogram.getBarWidth()));
            attHisogram.addContent(barDataRange);

            // <BarList>
            final Element barList = new Element("BarList");
            attHisogram.addContent(barList);

            // Bars are emitted in index order, each pairing cutoff i with count i.
            final int numBars = histogram.getNumBars();

            // <Bar>s
            for (int i = 0; i < numBars; ++i) {
                // <Bar><BarUpperBound>cutoff[i]</BarUpperBound><BarAttCount>count</BarAttCount></Bar>
                final int barCount = histogram.getCount(i);
                final double cutOff = histogram.getCutOff(i);

                final Element barUpperBound = new Element("BarUpperBound");

                // convert the values of the cut off.  for dates, the cutoff value is a year - no month or day.
                if (typeStr.equals("string")) {
                    /* for strings, the cutoff value is the code of the character
                     * converted to a double. Only output the character if it is
                     * a valid XML character (and skip the bar if it isn't). */
                    final char cutOffChar = (char) cutOff;
                    // A cutoff of 65.0 casts to 'A' and is written as "A". A value that is not a
                    // legal XML character drops the whole bar, count included, so BarList can hold
                    // fewer than numBars entries.
                    if (XMLCharUtil.isChar(cutOffChar)) {
                        barUpperBound.addContent(String.valueOf(cutOffChar));
                    } else {
                        continue;  // to the next bar
                    }
                } else if (typeStr.equals("date")) { //$NON-NLS-1$
                    final Calendar cal = Calendar.getInstance();
                    // The year is truncated, so 1998.7 becomes January 1, 1998.
                    // Calendar.getInstance keeps the current time of day, but the date format
                    // below shows only the date.
                    cal.set((int) cutOff, Calendar.JANUARY, 1);
                    final Date date = cal.getTime();
                    // getDateInstance uses the default style and the JVM default locale, so the
                    // text of this bound depends on the server's locale.
                    barUpperBound.addContent(DateFormat.getDateInstance().format(date));
                } else if (typeStr.equals("int")) {
                    // The cast truncates toward zero, so a cutoff of 12.9 is written as "12".
                    barUpperBound.addContent(String.valueOf((int) cutOff));
                } else {
                    // All other types keep the full double text, for example "12.5".
                    barUpperBound.addContent(String.valueOf(cutOff));
                }

                // Each Bar holds its upper bound first and its count second, the order shown in
                // the comment inside the loop.
                final Element bar = new Element("Bar");
                bar.addContent(barUpperBound);

                final Element barAttCount = new Element("BarAttCount");
                barAttCount.addContent(String.valueOf(barCount));
                bar.addContent(barAttCount);

                barList.addContent(bar);
            }
        }

        // The built AttributeStatisticsResponse element is wrapped in the protocol envelope, the
        // same way the table-info response is wrapped.
        return EnvelopeComposer.createResponse(ProtocolRequestType.attributeStatistics, responseElement);
    }
}
