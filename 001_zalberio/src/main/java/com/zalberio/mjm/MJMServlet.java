package com.zalberio.mjm;

import com.zalberio.mapj.VersionInfo;
import com.zalberio.mapj.MXJLog;
import com.zalberio.mjm.io.ContainerInfoRequest;
import com.zalberio.mjm.io.ContainerInfoResponse;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.FetchTagLibrariesRequest;
import com.zalberio.mjm.io.FetchTagLibrariesResponse;
import com.zalberio.mjm.io.MJMConfigFile;
import com.zalberio.mjm.io.MJMDataIO;
import com.zalberio.mjm.io.MJMRequest;
import com.zalberio.mjm.io.MJMResponse;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.io.RecentMapsRequest;
import com.zalberio.mjm.io.RecentMapsResponse;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.mjm.io.ServerSideExtras;
import com.zalberio.mjm.io.UIPreferencesRequest;
import com.zalberio.mjm.io.UIPreferencesResponse;
import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.mjm.util.MICustomTagLibrary;
import com.zalberio.mjm.util.CustomTagLibrary;
import com.zalberio.mjm.util.ThirdPartyCustomTagLibrary;
import com.zalberio.util.ServletInfoWriter;
import com.zalberio.xmlprot.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This is the servlet that the MapXtreme Java Manager client connects to. It serves the
 * applet page, answers the client's requests and writes state information back to
 * <tt>manager.xml</tt> when it is destroyed.
 *
 * <a name="init_params"></a><h3>Initialisation Parameters</h3>
 * <table border="1" cellspacing="0" cellpadding="4">
 * <tr bgcolor="#d0d0d0">
 *    <td><b>Name</b></td>
 *    <td><b>Use</b></td>
 *    <td><b>Description</b></td>
 * </tr>
 * <tr>
 *    <td>mapxtreme</td>
 *    <td><em>Optional</em></td>
 *    <td>The MapXtreme Java Servlet URL. If omitted, the value is automatically determined by the servlet.</td>
 * </tr>
 * <tr>
 *    <td>named_resource</td>
 *    <td><em>Optional</em></td>
 *    <td>The Web Resource Servlet URL. If omitted, the value is automatically determined by the servlet.</td>
 * </tr>
 * </table>
 */
public class MJMServlet extends HttpServlet
{
	// the max client version that this servlet can serve
	protected static final int MAX_CLIENT_VERSION = 100;

	private static final String LOG_PREFIX = "(MJM) ";

	private static final String MANAGER_CONFIG_FILE = "manager.xml";
	private static final String CLIENT_DIR = "client";

	private static final String SERVICE_TYPE_CLASS = "com.zalberio.mjm.MJMServiceType";

	private static final String MAPXTREME_DIR = "mapxtreme";
	private static final String NAMED_RESOURCE_SERVICE = "named_resource";
	private static final String NAMED_RESOURCE_PATH = "namedresource";

	private static final String XML_ENCODING = XMLUtils.getXmlEncoding();


	// tag libraries, either on file or from the manager XML document
	private List tagLibraries = new ArrayList();

	// 1 bit per available service, which are the ones that we know about.
	private int serviceFlags;

	// the services available for the webapp
	private Hashtable services;

	// a list of all the JAR archives to make available
	private String archiveList;

	// the full, current request URL
	private String requestUrl;

	// cached request/response pairs
	private Hashtable responseCache = new Hashtable();

	// the manager configuration file
	private MJMConfigFile managerConfig = null;

	// for reporting
	private Date startTime;


	/**
	 * Initialises the servlet.
	 * <p>
	 * <a href="#init_params">Initialisation parameters</a>
	 *
	 * @param config            servlet configuration
	 * @exception ServletException  if an error occurs
	 */
	public void init(ServletConfig config) throws ServletException
	{
		// super.init(config) must come first, since registerService() calls getServletContext(),
		// which reads the stored config.
		super.init(config);

		ServletContext sc = config.getServletContext();

		// Order matters: services must exist before loadTagLibraries() reads their TLDs, and
		// serviceFlags must be complete before loadConfigFile() hands it to the third-party tag
		// libraries.
		loadServiceConfig(config);
		loadTagLibraries(sc);
		loadConfigFile(sc);
		registerInfoResponses(sc);
		buildArchiveList(sc);

		startTime = new Date();
	}


	/**
	 * Loads service configuration settings.
	 *
	 * @param config            servlet configuration
	 */
	private void loadServiceConfig(ServletConfig config)
	{
		loadServicesFromInitParams(config);
	}


	/**
	 * Load services from init parameters.
	 * Look for init parameters with the same name as the services
	 * in MJMServiceType, in lowercase. Any that are set 
	 * get registered. 
	 */
	private void loadServicesFromInitParams(ServletConfig config)
	{
		services = new Hashtable();

		// initial service flags; each registered service ORs its bit in
		serviceFlags = MJMServiceType.MAPXTREME | MJMServiceType.NAMED_RESOURCE;

		// Both preset bits are set even with no init parameter, because service() registers both
		// services on the first request if no init parameter did; init-time users of serviceFlags
		// already see them.
		try
		{
			// One try covers the whole scan: a field whose getInt(null) throws, such as a
			// non-static or non-int field, ends the scan there, and services registered before it
			// are kept.
			Class cls = Class.forName(SERVICE_TYPE_CLASS);
			Field fields[] = cls.getDeclaredFields();
			for (int i = 0; i < fields.length; i++)
			{
				// ...for every field of type int
				Field field = fields[i];
				int type = field.getInt(null);
				
				// ...only service types in the supported range
				if ((type > 0) && (type < MJMServiceType.ANY))
				{
					// See if there's an init parameter - same name as the field, lowercase - that a user might've set
					String name = field.getName().toLowerCase();
					// The init parameter name is the lowercased field name, e.g. MAPXTREME becomes
					// mapxtreme; the same name is used as the folder under client/.
					String url = config.getInitParameter(name);
					if (url != null)
					{
						registerService(type, name, url);
					}
				}
			}
		}
		catch (Exception e)
		{
			if (MXJLog.getLog().isFatalEnabled())
				MXJLog.getLog().fatal(LOG_PREFIX + "Error reading services", e);
		}
	}

	
	/**
	 * Registers a service.
	 *
	 * @param type              service type
	 * @param folder            directory where the service's JARs & TLDs may be
	 * @param url               service URL
	 */
	private void registerService(int type, String folder, String url)
	{
		// see if there are any service jars
		File jarFiles[] = null;
		File tldFile = null;
		// The service folder is client/<folder> under the webapp root; if it does not exist the
		// service is registered with no JARs and no TLD.
		File dir = new File(getServletContext().getRealPath("/" + CLIENT_DIR), folder);
		if (dir.exists())
		{
			String acceptFileTypes[] = { "jar", "zip" };
			String rejectMimeTypes = null;
			jarFiles = dir.listFiles(new MJMFileFilter(acceptFileTypes, rejectMimeTypes, false));

			// use the first tld found
			acceptFileTypes = new String[]{ "tld" };
			File tldFiles[] = dir.listFiles(new MJMFileFilter(acceptFileTypes, rejectMimeTypes, false));
			// File.listFiles() does not fix an order, so with several TLDs in the folder which one
			// is used is not defined here.
			if (tldFiles.length != 0)
				tldFile = tldFiles[0];
		}

		// create a service object and add the service to the services, compute the serviceflags
		MJMService service = new MJMService(type, url, jarFiles, tldFile);

		// add the service to the response cache
		responseCache.put(new FetchServiceRequest(type), new FetchServiceResponse(service));

		// A second registration of the same type replaces the earlier service in the map.
		services.put(new Integer(type), service);
		// Types are ORed in as bits, so each type must be a distinct bit value for serviceFlags to
		// tell services apart.
		serviceFlags |= type;

		if(MXJLog.getLog().isDebugEnabled())
		{
			MXJLog.getLog().debug(LOG_PREFIX + "Added service '" + folder + "' - URL: '" + url + "'");
		}
	}

	
	/**
	 * Loads tag libraries.
	 */
	private void loadTagLibraries(ServletContext sc)
	{
		// *** get TLDs from client/ directly
		String acceptFileTypes[] = { "tld" };
		String rejectMimeTypes = null;

		// Tag libraries are collected in three passes, client/, then client/mapxtreme/, then the
		// service TLDs, and tagLibraries keeps that order. A TLD that fails to load is logged and
		// skipped without ending its pass.
		File dir = new File(sc.getRealPath("/" + CLIENT_DIR));
		File[] tldFiles = dir.listFiles(new MJMFileFilter(acceptFileTypes, rejectMimeTypes, false));

		for (int i = 0; i < tldFiles.length; i++)
		{
			try
			{
				CustomTagLibrary tl = new MICustomTagLibrary(tldFiles[i]);

				tagLibraries.add(tl);

				if(MXJLog.getLog().isDebugEnabled())
					MXJLog.getLog().debug(LOG_PREFIX + "Added 'root' tag lib: " + tl.getFilePath());
			}
			catch (Exception e)
			{
				if(MXJLog.getLog().isFatalEnabled())
					MXJLog.getLog().fatal(LOG_PREFIX + "Error reading MapInfo custom tag libraries", e);
			}
		}

		// *** now get the TLDs from client/mapxtreme/ ...
		dir = new File(sc.getRealPath("/" + CLIENT_DIR + "/" + MAPXTREME_DIR));
		tldFiles = dir.listFiles(new MJMFileFilter(acceptFileTypes, rejectMimeTypes, false));

		for (int i = 0; i < tldFiles.length; i++)
		{
			try
			{
				CustomTagLibrary tl = new MICustomTagLibrary(tldFiles[i]);

				tagLibraries.add(tl);

				if(MXJLog.getLog().isDebugEnabled())
					MXJLog.getLog().debug(LOG_PREFIX + "Added 'mapxtreme' tag lib: " + tl.getFilePath());
			}
			catch (Exception e)
			{
				if(MXJLog.getLog().isFatalEnabled())
					MXJLog.getLog().fatal(LOG_PREFIX + "Error reading MapInfo custom tag libraries", e);
			}
		}

		// *** now get the TLDs from the services...
		Iterator iter = services.values().iterator();
		while(iter.hasNext())
		{
			try
			{
				MJMService service = (MJMService) iter.next();
				if(service.getTLD() != null)
				{
					CustomTagLibrary tl = new MICustomTagLibrary(service.getTLD());
					tagLibraries.add(tl);

					if(MXJLog.getLog().isDebugEnabled())
						MXJLog.getLog().debug(LOG_PREFIX + "Added 'service' tag lib: " + tl.getFilePath());
				}
			}
			catch (Exception e)
			{
				if(MXJLog.getLog().isFatalEnabled())
					MXJLog.getLog().fatal(LOG_PREFIX + "Error reading MapInfo service tag libraries", e);
			}
		}
	}


	/**
	 * Loads the manager config file, and 3rd party tag libraries.
	 */
	private void loadConfigFile(ServletContext sc)
	{
		InputStream in = null;

		try
		{
			managerConfig = new MJMConfigFile(responseCache);
			in = sc.getResourceAsStream("/WEB-INF/" + MANAGER_CONFIG_FILE);
			Element managerRoot = managerConfig.readConfigFile(in);
			loadThirdPartyTagLibraries(managerRoot, sc);
		}
		finally
		{
			// Only the close is guarded here; anything thrown while reading passes on out of
			// init().
			if (in != null)
			{
				try
				{
					in.close();
					in = null;
				}
				catch (IOException e)
				{
				}
			}
		}
	}


	/**
	 * Loads 3rd party tag libraries. Assumes the <tt>managerRoot</tt> is
	 * valid.
	 *
	 * @param managerRoot       root element of manager.xml
	 */
	private void loadThirdPartyTagLibraries(Element managerRoot, ServletContext sc)
	{
		List children = managerRoot.getChildren("taglib");
		for (Iterator iter = children.iterator(); iter.hasNext(); )
		{
			Element tagSetRoot = (Element) iter.next();
			String tldName = tagSetRoot.getAttributeValue("uri");
			// The uri attribute is resolved against the webapp root, e.g. /WEB-INF/x.tld.
			File tldFile = new File(sc.getRealPath(tldName));

			try
			{
				// At this point serviceFlags holds only the two preset bits and the services
				// registered from init parameters.
				ThirdPartyCustomTagLibrary tl = new ThirdPartyCustomTagLibrary(tldFile, tagSetRoot, serviceFlags);
				tagLibraries.add(tl);

				if(MXJLog.getLog().isDebugEnabled())
					MXJLog.getLog().debug(LOG_PREFIX + "Added 'third-party' tag lib: " + tldFile);
			}
			catch (Exception e)
			{
				if(MXJLog.getLog().isFatalEnabled())
					MXJLog.getLog().fatal(LOG_PREFIX + "Error reading third-party custom tag library: "
											+ tldFile.getPath(), e);
			}
		}
	}


	/**
	 * Registers standard request/response pairs.
	 */
	private void registerInfoResponses(ServletContext sc)
	{
		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");
		String osArchitecture = System.getProperty("os.arch");
		char pathSep = File.separatorChar;
		String javaHome = System.getProperty("java.home");
		String javaVersion = System.getProperty("java.version");
		String javaVendor = System.getProperty("java.vendor");
		Locale defLocale = Locale.getDefault();

		// These values are read once at init and cached, so the client always gets the values from
		// startup.
		responseCache.put(new ServerInfoRequest(), new ServerInfoResponse(osName, osVersion, osArchitecture, pathSep,
										javaHome, javaVersion, javaVendor, defLocale, XML_ENCODING));

		String servletVersion = sc.getMajorVersion() + "." + sc.getMinorVersion();
		String serverInfo = sc.getServerInfo();
		String contextPath = sc.getRealPath("/");
		// The webapps directory is taken as the parent of the context root, e.g. /srv/webapps/app
		// gives /srv/webapps.
		String webAppsDirectory = new File(contextPath).getParent();
		responseCache.put(new ContainerInfoRequest(), new ContainerInfoResponse(servletVersion,
										serverInfo, webAppsDirectory, contextPath));

		// Registered after all tag library passes and the config file, so the list is complete
		// before any request can ask for it.
		responseCache.put(new FetchTagLibrariesRequest(), new FetchTagLibrariesResponse(tagLibraries));
	}


	/**
	 * Builds a list of all the JAR and ZIP archives in the &quot;app-root&quot;/client/ directory
	 * and its immediate subdirectories.
	 */
	private void buildArchiveList(ServletContext sc)
	{
		StringBuffer buf = new StringBuffer();
		boolean containsEntry = false;

		// only get JAR files, ZIPs and directories
		File dir = new File(sc.getRealPath("/" + CLIENT_DIR));
		String filterExtensions[] = { "jar", "zip" };
		// Only one level of subdirectories is searched below; archives deeper down are never
		// listed.
		File[] files = dir.listFiles(new MJMFileFilter(filterExtensions, null));

		// sort through files, adding all the archive files, storing all directories for later
		List directoryList = new ArrayList();
		for(int i = 0; i < files.length; i++)
		{
			File file = files[i];

			// directories in client root - store for later, and skip for now
			if (file.isDirectory())
				directoryList.add(file);

			// otherwise it's a JAR or ZIP archive
			else
			{
				// Entries are comma separated paths relative to the webapp root, e.g.
				// client/a.jar,client/mapxtreme/b.jar, the form the applet archive attribute
				// takes.
				if (containsEntry) buf.append(',');
				buf.append(CLIENT_DIR + "/" + file.getName());
				containsEntry = true;
			}
		}

		// listFiles(...) didn't do a recursive search, so check for archives in each of the
		// the subdirectories of client.
		Iterator iter = directoryList.iterator();
		filterExtensions = new String[]{ "jar", "zip" };
		MJMFileFilter jarFileFilter = new MJMFileFilter(filterExtensions, null, false);
		while (iter.hasNext())
		{
			dir = (File) iter.next();
			files = dir.listFiles(jarFileFilter);
			for(int i = 0; i < files.length; i++)
			{
				File file = files[i];
				if (containsEntry) buf.append(',');
				buf.append(CLIENT_DIR + "/" + dir.getName() + "/" + file.getName());
				containsEntry = true;
			}
		}

		// only set the archive if there's an archive file or 2 in it
		if (containsEntry)
		{
			// archiveList stays null when no archive is found, which makes writeAppletPage() leave
			// out the archive parameter.
			archiveList = buf.toString();
			if(MXJLog.getLog().isDebugEnabled()) MXJLog.getLog().debug(LOG_PREFIX + "built ARCHIVE value: " + archiveList);
		}
	}


	/**
	 * Services the client's requests.
	 *
	 * @param req               the client's HttpServletRequest
	 * @param res               the HttpServletResponse to send back to the client
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// the first requests wait until the services are registered
		synchronized (this)
		{
			// requestUrl doubles as the first-request flag. It is set once under the lock, so the
			// default service URLs and the ems value in every applet page come from whichever
			// request arrived first. The defaults are built here because their URLs need a
			// request.
			if (requestUrl == null)
			{
				requestUrl = req.getRequestURL().toString();

				// and if there's no mapxtreme service, or named_resource servlet, try and guess
				if (services.get(new Integer(MJMServiceType.MAPXTREME)) == null)
					registerService(MJMServiceType.MAPXTREME, MAPXTREME_DIR, buildServiceUrl(req, MAPXTREME_DIR));

				// The folder name is named_resource while the URL path is namedresource.
				if (services.get(new Integer(MJMServiceType.NAMED_RESOURCE)) == null)
					registerService(MJMServiceType.NAMED_RESOURCE, NAMED_RESOURCE_SERVICE, buildServiceUrl(req, NAMED_RESOURCE_PATH));
			}
		}

		super.service(req, res);
	}


	// create a MapXtreme/NamedResource servlet url from the manager servlet url
	private String buildServiceUrl(HttpServletRequest req, String serviceName)
	{
		// take the request URL up to the context path + add the service name
		String url = req.getRequestURL().toString();
		return url.substring(0, url.length() - req.getRequestURI().length()) + req.getContextPath() + "/"
			+ serviceName;
	}


	/**
	 * Handles GET requests: prints out the applet HTML, or the status page.
	 * Never sends an error response.
	 *
	 * @param req               the client's HttpServletRequest
	 * @param res               the HttpServletResponse to send back to the client
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
	{
		PrintWriter pw = null;

		try
		{
			// The content type with its charset is set before getWriter(), since a writer already
			// obtained keeps the encoding it was created with.
			res.setContentType("text/html;charset=UTF-8");
			pw = res.getWriter();
			// Only the presence of debug or status matters; their values are ignored.
			if (req.getParameter("debug") != null || req.getParameter("status") != null)
				writeStatusPage(req, res);
			else
				writeAppletPage(pw);
		}
		catch (IOException e)
		{
			if(MXJLog.getLog().isFatalEnabled())
				MXJLog.getLog().fatal(LOG_PREFIX + "Error reading " + MANAGER_CONFIG_FILE, e);
		}
		finally
		{
			if (pw != null)
			{
				pw.close();
				pw = null;
			}
		}
	}


	/**
	 * Prints the applet page.
	 */
	private void writeAppletPage(PrintWriter pw)
	{
		boolean haveJars = archiveList != null;

		// write out page
		pw.println("<HTML>");
		pw.println("<HEAD>");
		pw.println("<TITLE>MapXtreme Java Manager Client</TITLE>");
		pw.println("</HEAD>");

		pw.println("<BODY>");
		pw.println("<H2>MapXtreme Java Manager Client</H2>");

		// plugin HTML that instructs the browser to use the 1.4.1_02 JRE

		// for MSIE
		pw.println("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"");
		pw.println("WIDTH = 640  HEIGHT = 480");
		pw.println("codebase=\"http://java.sun.com/products/plugin/autodl/jinstall-1_4_1_02-windows-i586.cab#Version=1,4,1,2\">");

		pw.println("<PARAM NAME = CODE VALUE = \"com/zalberio/mjm/client/MJMClient.class\" >");

		if (haveJars)
			pw.println("<PARAM NAME=archive VALUE=\"" + archiveList + "\">");

		pw.println("<PARAM name=\"type\" value=\"application/x-java-applet;jpi-version=1.4.1\">");
		pw.println("<PARAM NAME=ems VALUE=\"" + requestUrl + "\">");

		pw.println("<COMMENT>");
			pw.println("<EMBED type=\"application/x-java-applet;jpi-version=1.4.1\"");
			pw.println("CODE = \"com/zalberio/mjm/client/MJMClient.class\"");
			pw.println("WIDTH = 640 HEIGHT = 480");
			if (haveJars)
				pw.println("archive=\"" + archiveList + "\"");

			pw.println("ems = \"" + requestUrl + "\"");
			pw.println("pluginspage=\"http://java.sun.com/products/plugin/1.4.1/plugin-install.html\">");
			pw.println("<NOEMBED></COMMENT>");
				pw.println("alt=\"Your browser understands the &lt;APPLET&gt; tag "
					+ "but isn't running the applet, for some reason.\"");
			pw.println("</NOEMBED></EMBED>");

		pw.println("</OBJECT>");

		pw.println("</BODY>");
		pw.println("</HTML>");
	}


	/**
	 * Print servlet debugging information
	 */
	private void writeStatusPage(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		ServletInfoWriter writer = new ServletInfoWriter(res, "MapXtreme Java Manager Servlet Status");
		writer.writeCommon("MapXtreme Java", VersionInfo.getFullVersion(), this.getServletContext(), startTime);
		writer.writeInitParams(this.getServletConfig());
		writer.writeHeaders(req);
		writer.close();
	}


	/**
	 * Handles POST requests: process a request from the client.
	 * Request and response data, where present, are sent as XML documents.
	 *
	 * @param req               the client's HttpServletRequest
	 * @param res               the HttpServletResponse to send back to the client
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	{
		boolean debug = MXJLog.getLog().isDebugEnabled();

		 // client's version
		int clientVersion = req.getIntHeader("request-version");
		// getIntHeader() gives -1 when the header is absent, so a client sending no version passes
		// the check below.
		if (debug) MXJLog.getLog().debug(LOG_PREFIX + "client version: " + clientVersion);

		// ignore the request if its too high
		if (clientVersion > MAX_CLIENT_VERSION)
		{
			MXJLog.getLog().fatal(LOG_PREFIX + "Unsupported client version");
			try
			{
				res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unsupported client version: "
						+ clientVersion);
			}
			catch (IOException e)
			{
			}
		}

		// version is ok, proceed
		else
		{
			// request type, & caching value
			String requestType = req.getHeader("request-type");
			if (debug) MXJLog.getLog().debug(LOG_PREFIX + "request type: " + requestType);

			// request-caching: 1 looks the response up in the cache first; 3 processes without
			// storing; any other value, including -1 for a missing header, processes and stores.
			int cacheBehavior = req.getIntHeader("request-caching");
			if (debug) MXJLog.getLog().debug(LOG_PREFIX + "response caching: " + cacheBehavior);

			MJMResponse response = null;

			// read request
			// -----------------------------------------------------------------------
			DataInputStream in = null;
			try
			{
				// instantiate the request named by the request type header: only a request type
				// is initialised and made
				Class requestClass = Class.forName(requestType, false, MJMServlet.class.getClassLoader());
				if (!MJMRequest.class.isAssignableFrom(requestClass))
					throw new ClassCastException("Not a request type: " + requestType);
				MJMRequest request = (MJMRequest) requestClass.newInstance();

				// if it's a server-side extras, recreate the specific class
				if (request instanceof ServerSideExtras)
				{
					// The server-side class name is the request name plus SSE, e.g. a.b.FooRequest
					// gives a.b.FooRequestSSE; a failure to load or cast it ends in the
					// bad-request branch below.
					request = (MJMRequest) Class.forName(requestType + "SSE").newInstance();
				}

				if (request instanceof MJMDataIO)
				{
					in = new DataInputStream(req.getInputStream());

					boolean validate = false;
					SAXBuilder builder = XMLUtils.createSAXBuilder(validate);
					Document d = builder.build(in);

					// read the data fields
					((MJMDataIO) request).readData(d.getRootElement());
				}

				// -----------------------------------------------------------------------

				// response processing:
				// ====================

				// try to read the request from the cache
				if (cacheBehavior == 1)
				{
					// The cache is keyed on request objects, so a hit needs a cached request equal
					// to this one; a miss falls through to processing.
					response = (MJMResponse) responseCache.get(request);
				}

				// no servlet-side cache entry
				if (response == null)
				{
					try
					{
						// create the response, then cache it
						response = request.process();

						// Storing replaces any earlier response for an equal request, so a later
						// cached read gets the newest one.
						if (cacheBehavior != 3)
						{
							responseCache.put(request, response);
							MXJLog.getLog().debug(LOG_PREFIX + "stored response in cache: " );
						}
					}
					catch (Exception e)
					{
						if(MXJLog.getLog().isFatalEnabled())
							MXJLog.getLog().fatal(LOG_PREFIX + "Error processing request", e);

						// response stays null here, so the write step below is skipped and only
						// this error goes out.
						res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
								"An error occurred while processing the request: " + e.getMessage());
					}
				}
			}
			catch(Exception e)
			{
				if (MXJLog.getLog().isFatalEnabled())
				{
					MXJLog.getLog().fatal(LOG_PREFIX + "Error reading request", e);
				}

				try
				{
					res.sendError(HttpServletResponse.SC_BAD_REQUEST,
								"An error occurred while reading the request from the client: " + requestType);
				}
				catch (IOException e1)
				{
				}
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
						in = null;
					}
					catch (IOException e)
					{
					}
				}
			}

			// an error has already been sent if there's no response
			if (response == null)
				return;

			// write response
			// -----------------------------------------------------------------------
			OutputStream out = null;
			try
			{
				// Header and status are set before any body is written. Responses that are not
				// MJMDataIO send only the response-type header with an empty body.
				res.setHeader("response-type", response.getType());
				res.setStatus(HttpServletResponse.SC_OK);

				// write the dynamic data part
				if (response instanceof MJMDataIO)
				{
					out = res.getOutputStream();
					Element root = ((MJMDataIO) response).writeData();
					XMLUtils.output(new Document(root), out, XML_ENCODING);
				}
			}
			catch (SocketException e)
			{
				// No error is sent because the client has already closed the connection.
				MXJLog.getLog().warn(LOG_PREFIX + "Connection terminated by client.");
			}
			catch (Exception e)
			{
				if (MXJLog.getLog().isFatalEnabled())
				{
					MXJLog.getLog().fatal(LOG_PREFIX + "Error sending response", e);
				}

				try
				{
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
								"An error occurred while sending the response: " + e.getMessage());
				}
				catch (IOException e1)
				{
				}
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
						out = null;
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}


	/**
	 * Writes the manager config file back out.
	 */
	public void destroy()
	{
		String configFileName = "/WEB-INF/"+MANAGER_CONFIG_FILE;

		// get the data from the servlet-side cache
		MapPreferencesResponse mpr = (MapPreferencesResponse) responseCache.get(new MapPreferencesRequest());
		// Each of the three may be null when no such response was ever cached.
		RecentMapsResponse rmr = (RecentMapsResponse) responseCache.get(new RecentMapsRequest());
		UIPreferencesResponse upr = (UIPreferencesResponse) responseCache.get(new UIPreferencesRequest());

		String configPath = getServletContext().getRealPath(configFileName);
		// getRealPath() returns null when the webapp is served from a packed WAR, and
		// managerConfig is null when its creation in loadConfigFile() failed; either way nothing
		// is written.
		if (managerConfig == null || configPath == null)
			return;

		// build the file in memory first, so a failure leaves the old file in place
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		managerConfig.writeConfigFile(buf, XML_ENCODING, mpr, rmr, upr);
		// An empty result leaves the existing file as it is.
		if (buf.size() == 0)
			return;

		FileOutputStream out = null;
		try
		{
			// Opening the stream truncates the existing file, so the in-memory copy above must be
			// complete before this point.
			out = new FileOutputStream(configPath);
			buf.writeTo(out);
			out.close();
		}
		catch (IOException e)
		{
			if (MXJLog.getLog().isFatalEnabled())
				MXJLog.getLog().fatal(LOG_PREFIX + "Error writing " + MANAGER_CONFIG_FILE, e);
		}
	}
}
