package com.zalberio.mjm.io;

import com.zalberio.mapj.MXJLog;
import com.zalberio.util.servlet.ServletConnection;
import com.zalberio.xmlprot.XMLUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * MJMRequestDispatcher is responsible for processing all the requests from
 * client and sending back the corresponding responses. In case the system is
 * running in stand-alone mode, MJMRequestDispatcher will instantiate
 * MJMConfigFile as its private data member and get the requests's responses
 * directly from the config file. If MJMRequestDispatcher is instantiated from
 * client-side, it will send all the requests to the given URL on the server,
 * and the server side processor will figure out the responses.
 *
 * MJMRequestDispatcher also maintains a hashtable as the response cache in
 * which the first field of a key-value pair is the requests and the second is
 * its responses. When a request is received, MJMRequestDispatcher will first
 * check whether it is cached or not. If yes, then it will return the cached
 * response without further processing or contacting the server. Otherwise,
 * the request will be processed and the corresponding response will be
 * returned and cached. Especially, if MJMRequestDispatcher is running
 * stand-alone, the requests's responses will be cached when MJMConfigFile
 * reads the config and creates the MJMRequestDispatcher. Since all the
 * responses can be found from the cache, no further processing will be needed.
 */
public class MJMRequestDispatcher
{
	/** Error strings */
	private final static ResourceBundle strings = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

	/** The instance */
	private static MJMRequestDispatcher instance = null;

	/** The URL for the request dispatcher */
	private String url;

	/** The xml encoding used between the client and server */
	private static String encoding;

	/** The XML outputter used for reading/writing XML */
	private static XMLOutputter outputter;

	/** The MJM configuration file */
	private static MJMConfigFile configFile = null;

	/** The response cache */
	private static Hashtable responseCache = null;

	/** Log prefix */
	private static final String logPrefix = "(ReqDisp) ";


	/**
	 * Create a new MJMRequestDispatcher.
   * 	If the URL specifies a servlet path on the MJM-Server,
	 *      Send all requests through a servlet connection to a remote server.
   *    Otherwise, initializes the request dispatcher in stand-alone mode,
	 *      using the local MJM Configuration file to query information needed by the client.
	 */
	private MJMRequestDispatcher(String url) throws IOException
	{
		this.url = url;

		// A blank or whitespace-only URL counts as stand-alone mode.
		if (url != null  &&  url.trim().length() > 0)
		{
         /* Test the servlet connection. */
         (new ServletConnection(url)).test();
			// Client mode always starts a fresh cache and discards any cache left from earlier
			// stand-alone use.
			this.responseCache = new Hashtable();
		} else if (responseCache == null)
		{
			configFile = new MJMConfigFile(null);
			configFile.readConfigFile(null);
			responseCache = configFile.getResponseCache();
		}
	}

	/**
	 * If the instance has not beem instantiated and a URL is given, then
	 * create the instance and get the preferred encoding from the MJM server so
	 * that all subsequent XML request/responses are encoded using the same
	 * encoding.	 */
	public static MJMRequestDispatcher getDispatcher(String url)
	{
		// if an instance has not been created
		if (instance == null  &&  url != null)
		{
			// try to create it
			try
			{
				// create the instance.
				instance = new MJMRequestDispatcher(url);

				// get the preferred encoding from the MJM-Server
				ServerInfoResponse response =
						(ServerInfoResponse) instance.sendRequest(new ServerInfoRequest());

				// set the preferred encoding
				encoding = response.getPreferredEncoding();
			} catch (Exception ex)
			{
				// could not create instance
				System.out.println(strings.getString("client.msg.cant_connect") + url);
				ex.printStackTrace();
				// A failed creation leaves no instance, so a later call with a URL retries.
				instance = null;
			}
		}

		// return the instance, whether it was created successfully or not
		return(instance);
	}

	/**
	 * @return The MJMRequestDispatcher, or null if the instance has not been instantiated.
	 */
	public static MJMRequestDispatcher getDispatcher()
	{
		// same as getDispatcher(String) with a null URL, so this method
		// never creates the instance; getDispatcher(String) must have been
		// called successfully before.
		return(getDispatcher(null));
	}

	/**
	 * If the URL specifies a servlet path on the MJM-Server,
	 *       then all requests will be sent through a servlet connection to a remote server.
	 *       In this case, we can conclude that we are running in client mode.
	 * Otherwise, we initialize the request dispatcher in stand-alone mode,
	 *      using the local MJM Configuration file to query information needed by the client.
	 *      During the initialization,
	 *      a cache is created and all the readonly messages(panels, etc.)
	 *      added to it.
	 */
	public MJMResponse sendRequest(MJMRequest request) throws Exception
	{
		MJMResponse response = null;


		// If we are caching responses (caching mode 1),
		// check if we have a response for this request.
		if (request.getResponseCaching() == 1)
		{
			response = (MJMResponse) responseCache.get(request);
			// If we have a cached response, return it.
			if (response != null)
			{
               		if (MXJLog.getLog().isDebugEnabled())
                             	MXJLog.getLog().debug(logPrefix + "retrieved response from client-side cache: " + response.getClass());
				return(response);
			}
		}

		// If we are not running in client mode, then process the request
		if (url == null  ||  url.trim().length() == 0)
		{
			// Before we can process the request, if it is MJMDataIO,
			// we must set the data from the XML
			if (((MJMRequestImpl) request).requiresRead())
			{
				((MJMDataIO) request).readData(((MJMDataIO) request).writeData());
			}

			// If the request has not been cached,
			// process the request
            		if (response == null)
                		response = request.process();

			if (response != null  &&  ((MJMResponseImpl) response).requiresRead())
			{
				((MJMDataIO) response).readData(((MJMDataIO) response).writeData());
			}

		} else
		{
			// Create the servlet connection
			ServletConnection sc = new ServletConnection(url, false);
			try
			{
				// Open the connection
				HttpURLConnection urlconn = sc.open();

				// Set the request properties
				urlconn.setRequestProperty("request-type", request.getType());
				urlconn.setRequestProperty("request-version", String.valueOf(request.getVersion()));
				urlconn.setRequestProperty("request-caching", String.valueOf(request.getResponseCaching()));

				// Any data will be sent to the output stream
				// as XML before the response is written
				if (request instanceof MJMDataIO)
				{
					Element reqElement = ((MJMDataIO) request).writeData();
					Document doc = new Document(reqElement);
					getXMLOutputter().output(doc, sc.getOutputStream());
				}

				// Check the response code.
				int responseCode = urlconn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					// build the response
					String responseClassName = urlconn.getHeaderField("response-type");
					try
					{
						// Create the response
						response = (MJMResponse) Class.forName(responseClassName).newInstance();

						// If the response takes DOM data as input, do it
						if (response instanceof MJMDataIO)
						{
							// use the JDOM API to build the document
							SAXBuilder builder = XMLUtils.createSAXBuilder(false);
							Document doc = builder.build(sc.getInputStream());
							((MJMDataIO) response).readData(doc.getRootElement());
						}
					} catch (Exception ex)
					{
						// The response couldn't be created.
						ex.printStackTrace();
						throw new IOException
								("An error occurred while reading the response from the server: " +
								responseClassName);
					}
				} else
				{
					throw new IOException("Server Error: "+urlconn.getResponseMessage());
				}
			} finally
			{
				// guarantee that the connection will be closed
				sc.close();
			}
		}

		// Cache these responses unless the caching mode is 3.

		if (!(request.getResponseCaching() == 3 || request == null || response == null)) {
			responseCache.put(request, response);
            		if (MXJLog.getLog().isDebugEnabled())
                   		MXJLog.getLog().debug(logPrefix + "stored response in client-side cache: " + response.getClass());
		}
		// All done.
		return(response);
	}

	/**
	 * Get the XML outputter
	 */
	public XMLOutputter getXMLOutputter()
	{
		if (this.outputter == null)
		{
			// Without an encoding, a new outputter is returned on each call and none is cached.
			if (encoding == null) return new XMLOutputter("", false);
			this.outputter = new XMLOutputter("", false, encoding);
		}
		return(outputter);
	}

	/**
	 * Get the URL.
	 * @return The URL if in client-server mode; otherwise, null or empty.
	 */
	public String getURL()
	{
		return(this.url);
	}

	public MJMConfigFile getConfigFile() {
	  return configFile;
	}
	public boolean isStandAlone() {
	  // The configuration file is static, so this stays true after a stand-alone dispatcher was
	  // once created.
	  return configFile != null;
	}

}
