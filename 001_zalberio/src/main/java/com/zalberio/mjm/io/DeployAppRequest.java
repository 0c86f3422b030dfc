/*
 * Builds a deployable web application archive on the server from settings and files on disk, and
 * also serializes the client-side description of such an application to XML. process runs
 * buildWar, which collects source files through listWebAppFiles and addMatchingFiles, copies them
 * into a temporary jar under fixed folders, then appends a generated JSP map page and a web.xml
 * before renaming the temporary file to the final .war. addMatchingFiles fills the shared taglibs
 * map as a side effect, and writeMapPage and writeWebXml both read it afterwards, so listing must
 * happen before either page is written. writeData works only from the webApp object.
 */
package com.zalberio.mjm.io;

import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.appbuilder.WebAppProperties;
import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.xml.XMLWriter;
import com.zalberio.xmlprot.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class DeployAppRequest extends MJMRequestImpl implements MJMDataIO, ServerSideExtras {

    protected static final String WEB_APP_ELEMENT = "web_app";

    protected static final String WIDGET_ELEMENT = "widget";

    /**
     * Attribute names written by writeData on the web_app element.
     */
    protected static final String TITLE_ATTRIBUTE = "title";
    protected static final String DESCRIPTION_ATTRIBUTE = "description";
    protected static final String WAR_NAME_ATTRIBUTE = "war_name";
    protected static final String JSP_NAME_ATTRIBUTE = "jsp_name";
    protected static final String DIRECTORY_ATTRIBUTE = "directory";
    protected static final String USE_FORWARDING_ATTRIBUTE = "use_forwarding";
    protected static final String FORWARDING_CONTEXT_ATTRIBUTE = "forwarding_context";
    protected static final String FORWARDING_ALIAS_ATTRIBUTE = "forwarding_alias";
    protected static final String CUSTOM_LOCATION_ATTRIBUTE = "custom_location";
    protected static final String TIMEOUT_ATTRIBUTE = "timeout";
    protected static final String DEFAULT_MAP_ATTRIBUTE = "default_map";
    protected static final String REQ_SERVICES_ATTRIBUTE = "req_services";
    protected static final String CLASS_ATTRIBUTE = "class";
    protected static final String EMS_DIRECTORY_ATTRIBUTE = "ems_directory";
    protected static final String MAPXTREME_URL_ATTRIBUTE = "mapxtreme_url";
    protected static final String MAPMARKER_URL_ATTRIBUTE = "mapmarker_url";
    protected static final String ROUTING_URL_ATTRIBUTE = "routing_url";
    protected static final String SERVER_ENCODING_ATTRIBUTE = "server_encoding";
    protected static final String WIDGET_PREFIX_ATTRIBUTE = "widget_prefix";
    protected static final String WIDGET_TLD_FILE_ATTRIBUTE = "widget_tld_file";
    
    /**
     * Written as servlet-class in the generated web.xml; both servlet mappings point at this
     * servlet.
     */
    protected static final String REQUEST_HANDLER_CLASS = "com.zalberio.jsptags.RequestHandler";

    /**
     * Loaded by name in listWebAppFiles, whose declared int fields are read reflectively as
     * service bit flags.
     */
    protected static final String SERVICE_TYPE_CLASS = "com.zalberio.mjm.MJMServiceType";

    protected static final String CLIENT_DIR = "client";
    protected static final String MAPXTREME_DIR = "mapxtreme";

    /**
     * Folder names inside the war; images, js and jsp are also the source folder names under
     * appDirectory, while the WEB-INF ones exist only inside the archive.
     */
    protected static final String IMAGES_DIR = "images";
    protected static final String WEB_INF_DIR = "WEB-INF";
    protected static final String JS_DIR = "js";
    protected static final String JSP_DIR = "jsp";
    protected static final String TLDS_DIR = "tlds";
    protected static final String LIB_DIR = "lib";

    /**
     * Identifiers of the Servlet 2.2 deployment descriptor DTD, placed in the DOCTYPE of web.xml;
     * the element order in writeWebXml follows that DTD.
     */
    protected static final String DOCTYPE_PUBLIC_ID = "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";
    protected static final String DOCTYPE_SYSTEM_ID = "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd";

    /**
     * Read only by writeData; the fields below drive buildWar and the generated pages instead.
     */
    protected WebAppProperties webApp;
    protected String title;
    protected String description;
    protected String bodyHtml;
    /**
     * warBaseName and jspBaseName are names without extension; buildWar appends .war or .tmp, and
     * .jsp.
     */
    protected String warBaseName;
    protected String jspBaseName;
    /**
     * File-system folder that receives the .tmp and final .war; a missing trailing separator is
     * added.
     */
    protected String warDirectory;
    protected boolean useForwarding;
    protected String forwardingContext;
    protected String forwardingAlias;
    protected boolean customLocation;
    protected int timeout;
    /**
     * Its last path component becomes MapFile and its parent becomes RemoteMapPath and
     * SaveDirectory in web.xml.
     */
    protected String mapFile;
    /**
     * Root of the source files: client/ holds jars and tlds, with one subfolder per service, and
     * images/, js/ and jsp/ hold page resources.
     */
    protected String appDirectory;
    protected String mapXtremeUrl;
    protected String mapMarkerUrl;
    protected String routingUrl;
    /**
     * Charset name used both for the JSP writer and for web.xml output; a name the platform does
     * not support makes writeMapPage fail, so no war is produced.
     */
    protected String serverEncoding;
    /**
     * Used as servlet-name and as the last segment of both url-patterns.
     */
    protected String servletName;
    /**
     * Maps a service or taglib key to the full path of one tld file; filled by addMatchingFiles
     * and read by listWebAppFiles, writeMapPage and writeWebXml.
     */
    protected HashMap taglibs = new HashMap(6);
    /**
     * Bit set of services; a bit matching an MJMServiceType field value makes listWebAppFiles scan
     * that service's folder.
     */
    protected int serviceFlags = 0;
    /**
     * Passed unchanged as the Beans init-param.
     */
    protected String beans = "";


    /*
     *   C o n s t r u c t o r s
     */

    public DeployAppRequest() {
    }

    public DeployAppRequest(WebAppProperties iWebApp) {
        webApp = iWebApp;
    }


    /*
     *   M e t h o d s
     */

    public MJMResponse process() throws Exception {
        // buildWar reports failure by returning false rather than throwing, so the response always
        // carries the outcome.
        boolean result = buildWar();
        return new DeployAppResponse(result);
    }


    /**
     * Returns false after any exception or failed page, and otherwise the result of the final
     * rename.
     */
    private boolean buildWar() {
        String warFileName;
        String tmpWarName;
        JarOutputStream jos = null;
        FileInputStream fis = null;
        boolean success = true;

        try {
            // Example: warDirectory "/srv/apps" and warBaseName "demo" give "/srv/apps/demo.war"
            // and "/srv/apps/demo.tmp" where the separator is "/".
            String warBase = ensureTrailingSeparator(warDirectory) + warBaseName;
            warFileName = warBase + ".war";
            tmpWarName = warBase + ".tmp";

            // Create a Manifest object initialized with the standard
            // Version header.
            String standardManifest = "Manifest-Version: 1.0\n";
            // The manifest is parsed from text so that it carries Manifest-Version, which
            // Manifest.write needs in order to emit the main attributes; JarOutputStream writes it
            // as the first entry.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(standardManifest.getBytes());
            Manifest manifest = new Manifest(new ByteArrayInputStream(bos.toByteArray()));

            // Output goes to the .tmp file so that a half-built archive never replaces the
            // existing .war.
            jos = new JarOutputStream(new FileOutputStream(new File(tmpWarName)), manifest);

            // Construct directory paths to store each type of file
            String webInfDir = ensureTrailingSlash(WEB_INF_DIR);
            // Entry names use "/" on every platform because jar entry names are slash-separated;
            // libDir becomes "WEB-INF/lib/" and tldsDir "WEB-INF/tlds/".
            String libDir = webInfDir + ensureTrailingSlash(LIB_DIR);
            String tldsDir = webInfDir + ensureTrailingSlash(TLDS_DIR);
            String jsDir = ensureTrailingSlash(JS_DIR);
            String jspDir = ensureTrailingSlash(JSP_DIR);
            String imgDir = ensureTrailingSlash(IMAGES_DIR);
            String storeDir = null;

            // Get the list of files to include in the Web App
            List files = listWebAppFiles();
            JarEntry entry;
            File f;
            String fileName;
            byte[] data = new byte[512];
            int bytesRead;
            // Keys are plain file names already stored, but only jars are checked against it, so
            // two jars with the same name from different folders yield one WEB-INF/lib entry: the
            // first in list order.
            HashMap copiedJars = new HashMap();

            // Add all the files to the war:
            // jars go to WEB-INF/lib, tlds to WEB-INF/tlds,
            // scripts to js, JSPs to jsp and images to images.
            // Files of any other type are skipped.
            for (int i = 0; i < files.size(); i++) {
                f = (File) files.get(i);
                fileName = f.getName();

                // Determine the directory in which to store the file in the war
                if (fileName.endsWith(".tld")) {
                    storeDir = tldsDir;
                } else if (fileName.endsWith(".jar")) {
                    storeDir = libDir;
                } else if (fileName.endsWith(".js")) {
                    storeDir = jsDir;
                } else if (fileName.endsWith(".jsp")) {
                    storeDir = jspDir;
                } else if (fileName.endsWith(".gif") ||
                    fileName.endsWith(".jpg") ||
                    fileName.endsWith(".jpeg")) {
                    storeDir = imgDir;
                } else {
                    storeDir = null;
                }

                //ONLY add the file if it isn't a duplicate jar
                if ((storeDir != null) &&
                    !((fileName.endsWith(".jar") && copiedJars.containsKey(fileName)))) {
                    // Store the entry using just the file name, not the full path
                    entry = new JarEntry(storeDir + fileName);
                    // fis is nulled after closing so that the finally block only closes a stream
                    // left open by an exception mid-copy.
                    fis = new FileInputStream(f);
                    jos.putNextEntry(entry);
                    // read returns -1 at end of file and may fill only part of the buffer, hence
                    // the explicit length passed to write.
                    while ((bytesRead = fis.read(data)) != -1) {
                        jos.write(data, 0, bytesRead);
                    }
                    jos.flush();
                    fis.close();
                    fis = null;
                    //Add this file name to the list of those already copied
                    copiedJars.put(fileName, null);
                }
            }

            // Now add the JSP file that will host the Map
            entry = new JarEntry(jspBaseName + ".jsp");
            jos.putNextEntry(entry);
            // The map page is stored at the archive root, matching the MapPage init-param value
            // that writeWebXml writes.
            boolean result = writeMapPage(jos);
            jos.flush();

            // Add the web.xml file
            if (result) {
                // web.xml is written only when the map page succeeded; a failure in either leaves
                // result false.
                entry = new JarEntry(webInfDir + "web.xml");
                jos.putNextEntry(entry);
                result = writeWebXml(jos);
                jos.flush();
            }
            // Closing writes the jar's central directory; nulling jos makes the finally block skip
            // it.
            jos.close();
            jos = null;

            // A map page or web.xml that failed leaves the old war in place
            if (!result) {
                // The partial temp archive is removed before failure is reported.
                new File(tmpWarName).delete();
                return false;
            }

            // Now rename the tmp file as the final war file
            File tempFile = new File(tmpWarName);
            File warFile = new File(warFileName);

            // File.renameTo does not replace an existing target on every platform, so the old war
            // is deleted first; if the rename still fails, false is returned and the .tmp file
            // remains.
            if (warFile.exists()) {
                warFile.delete();
            }

            boolean written = tempFile.renameTo(warFile);
            return written;

        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        } finally {
            try {
                if (jos != null) {
                    jos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Every path through the try block returns, so this line is reached only from the catch
        // block, where success is false.
        return success;
    }


    /**
     * Collects the files in four passes: client jars and tlds under the key mapinfo, each flagged
     * service's subfolder, the folders of other registered tlds, then the images, js and jsp
     * folders. The order matters because buildWar keeps only the first jar of each name.
     */
    private List listWebAppFiles() {
        ArrayList files = new ArrayList();

        // Add all MapInfo files
        String mapInfoDir = ensureTrailingSeparator(
            appDirectory) +
            ensureTrailingSeparator("client");
        // Example: appDirectory "/opt/app" scans "/opt/app/client/" for .jar and .tld files and
        // records the first tld under the key "mapinfo".
        addMatchingFiles(files, mapInfoDir, new String[] {"jar", "tld"}, "mapinfo");

        // The list of services whose jars & tlds have been added
        ArrayList services = new ArrayList();
        // Keys listed here are skipped in the taglibs pass below, so a folder already scanned as a
        // service is not scanned again.
        services.add("mapinfo"); //make sure MapInfo files are only added ONCE
        try {
            Class stClass = Class.forName(SERVICE_TYPE_CLASS);
            Field[] fields = stClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                // getInt(null) reads a static int field; a field that is not static, or not
                // readable as int, throws, and the catch then prints the trace and stops scanning
                // the remaining fields.
                int fVal = f.getInt(null);
                // Zero, negative values and values at or above ANY are never treated as a service.
                // Example: a field FOO = 4 with serviceFlags 6 passes, since 6 & 4 is 4, and
                // client/foo/ is scanned.
                if (fVal > 0 && fVal < MJMServiceType.ANY) {
                    if ((serviceFlags & fVal) > 0) {
                        String serviceType = f.getName().toLowerCase();
                        String serviceDir = ensureTrailingSeparator(mapInfoDir + ensureTrailingSeparator(serviceType));
                        addMatchingFiles(files, serviceDir, new String[] {"jar", "tld"}, serviceType);
                        services.add(serviceType);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
      
        // Add all other files
        Map.Entry entry;
        String serviceType;
        String tldLoc;
        // For each registered tld whose key was not scanned as a service, its whole parent folder
        // is scanned under the same key; addMatchingFiles adds no key here because the key already
        // exists, so the map is not changed while it is iterated.
        for (Iterator iter = taglibs.entrySet().iterator(); iter.hasNext() ; ){
            entry = (Map.Entry) iter.next();
            //Add these files if they haven't already been added as a service!
            if (services.contains(entry.getKey())==false){
              tldLoc = (String) entry.getValue();
              File file = new File(tldLoc);
              String fileDir = file.getParent();
              // A bare file name has no parent and is skipped.
              if (fileDir != null) {
                  addMatchingFiles(files,
                                   ensureTrailingSeparator(fileDir),
                                   new String[]{"jar", "tld"}, (String) entry.getKey());
              }
            }
        }         
        
        // Add all other image, JS, and JSP files
        String otherFilesDir;

        otherFilesDir = ensureTrailingSeparator(appDirectory) + ensureTrailingSeparator(IMAGES_DIR);
        // A null service type means these files are added but never registered in taglibs.
        addMatchingFiles(files, otherFilesDir, new String[] {"gif","jpg","jpeg"}, null);

        otherFilesDir = ensureTrailingSeparator(appDirectory) + ensureTrailingSeparator(JS_DIR);
        addMatchingFiles(files, otherFilesDir, new String[] {"js"}, null);

        otherFilesDir = ensureTrailingSeparator(appDirectory) + ensureTrailingSeparator(JSP_DIR);
        addMatchingFiles(files, otherFilesDir, new String[] {"jsp"}, null);

        return files;
    }


    /**
     * Appends a File for each name in iDirectory that the extension filter accepts; a missing
     * folder makes list return null, and nothing is added. Names are visited from last to first,
     * so the tld registered for a service is the last one in the order returned by list, which the
     * platform does not fix.
     */
    private void addMatchingFiles(List iList, String iDirectory, String[] iExtensions, String iServiceType) {
        File dir = new File(iDirectory);
        String[] names = dir.list(new StandardFilesFilter(iExtensions));
        if (names != null) {
            String name;
            for (int i = names.length; i > 0 ; i--) {
                name = names[i-1];
                // iDirectory must already end in a separator because the name is appended
                // directly; every caller passes it through ensureTrailingSeparator.
                iList.add(new File(iDirectory + name));
                //Store first tld encountered for each service used so that the taglibs section may be generated
                if (iServiceType!=null &&
                    name.toLowerCase().endsWith(".tld") &&
                    taglibs.get(iServiceType)==null){
                  // An existing key is never overwritten, so the first tld stored for a key wins
                  // across all later calls.
                  taglibs.put(iServiceType, iDirectory+name);
                }
            }
        }
    }


    /**
     * Adds the platform file separator for file-system paths; an empty string becomes just the
     * separator, and null throws.
     */
    private String ensureTrailingSeparator(String iDir) {
        if (!iDir.endsWith(File.separator)) {
            iDir = iDir + File.separator;
        }
        return iDir;
    }


    /**
     * Adds "/" for jar entry names, whatever the platform.
     */
    private String ensureTrailingSlash(String iDir) {
        if (!iDir.endsWith("/")) {
            iDir = iDir + "/";
        }
        return iDir;
    }


    /**
     * Writes the JSP into the current jar entry: one taglib directive per taglibs key, a page
     * directive, then an HTML shell with the title, an optional h1 description and bodyHtml.
     * Returns false on any exception.
     */
    private boolean writeMapPage(OutputStream iStream) {
        boolean result = true;
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(iStream, serverEncoding);

            String taglibName;
            for (Iterator iter = taglibs.keySet().iterator(); iter.hasNext();) {
                taglibName = (String) iter.next();
                // Example: the key "mapinfo" yields uri "/mapinfo" and prefix "mapinfo", the same
                // uri that writeWebXml maps to a file under /WEB-INF/tlds/.
                writeText(writer, "<%@ taglib uri=\"/" + taglibName + "\" prefix=\"" + taglibName + "\" %>\n");
            }

            writeText(writer, "<%@ page language = \"java\" "+
                              "contentType=\"text/html; charset=" + XMLUtils.getXmlEncoding() + "\" %>\n");
            // The title and description are passed through processXMLReservedChar; bodyHtml is
            // written as is.
            writeText(writer, "<html><head><title>" +
                XMLWriter.processXMLReservedChar(title) +
                "</title></head>\n<body>\n");
            if (description != null && description.length() > 0) {
                writeText(writer, "<h1>" +
                    XMLWriter.processXMLReservedChar(description) +
                    "</h1>\n");
            }
            writeText(writer, bodyHtml);
            writeText(writer, "\n</body></html>");

        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            // The writer is flushed but not closed, because closing it would close the underlying
            // JarOutputStream before web.xml is added.
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException ex) {
                }
            }
        }
        return result;
    }


    private void writeText(Writer iWriter, String iText) throws IOException {
        iWriter.write(iText);
    }


    /**
     * Builds the deployment descriptor as a JDOM tree, in the element order the 2.2 DTD requires
     * (display-name, description, servlet, servlet-mapping, session-config, taglib), and writes it
     * into the current jar entry; returns false on any exception.
     */
    private boolean writeWebXml(OutputStream iStream) {
        boolean result = true;
        try {
            Element root = new Element("web-app");

            // Add the display name
            Element dispName = new Element("display-name");
            root.addContent(dispName);
            dispName.setText(title);

            // Add the description
            if (description != null && description.length() > 0) {
                Element desc = new Element("description");
                root.addContent(desc);
                desc.setText(description);
            }

            // Add the servlet parameters
            Element servlet = new Element("servlet");
            root.addContent(servlet);

            Element servletName = new Element("servlet-name");
            servlet.addContent(servletName);
            servletName.setText(this.servletName);

            Element servletClass = new Element("servlet-class");
            servlet.addContent(servletClass);
            servletClass.setText(REQUEST_HANDLER_CLASS);

            // Add the init parameters
            servlet.addContent(createInitParam("Beans", beans));

            servlet.addContent(createInitParam("MapPage", jspBaseName + ".jsp"));
            // The three forwarding parameters appear only when useForwarding is set.
            if (useForwarding) {
                servlet.addContent(createInitParam("UseForwarding", "true"));
                servlet.addContent(createInitParam("ForwardingContext", forwardingContext));
                servlet.addContent(createInitParam("ForwardingAlias", forwardingAlias));
            }
            servlet.addContent(createInitParam("MapXtremeURL", mapXtremeUrl));
            // Example: mapFile "/data/maps/world.map" gives MapFile "world.map" and "/data/maps"
            // for both RemoteMapPath and SaveDirectory.
            File f = new File(mapFile);
            servlet.addContent(createInitParam("MapFile", f.getName()));
            servlet.addContent(createInitParam("RemoteMapPath", f.getParent()));
            servlet.addContent(createInitParam("SaveDirectory", f.getParent()));

            // Map size and zoom factor are fixed values, not taken from any field.
            servlet.addContent(createInitParam("MapWidth", "400"));
            servlet.addContent(createInitParam("MapHeight", "300"));
            servlet.addContent(createInitParam("ZoomFactor", "2.0"));

            if (mapMarkerUrl != null && mapMarkerUrl.length() > 0) {
                mapMarkerUrl = mapMarkerUrl.trim();
                if (mapMarkerUrl.startsWith("http://")) {
                    servlet.addContent(createInitParam("MapMarkerURL", mapMarkerUrl));
                }
                else {
                    int colon = mapMarkerUrl.indexOf(":",11);
                    String host = mapMarkerUrl.substring(12, colon);
                    String port = mapMarkerUrl.substring(colon + 1);
                    servlet.addContent(createInitParam("MapMarkerHost", host));
                    servlet.addContent(createInitParam("MapMarkerPort", port));
                }
            }

            if (routingUrl != null && routingUrl.length() > 0) {
                servlet.addContent(createInitParam("RoutingURL", routingUrl));
            }

            // load-on-startup must follow the init-params inside servlet under the DTD; the value
            // 1 makes the container load the servlet at startup.
            Element loadOnStartup = new Element("load-on-startup");
            servlet.addContent(loadOnStartup);
            loadOnStartup.setText("1");

            // Add the servlet mappings
            root.addContent(createServletMapping("/servlet/"));
            // Together with the mapping above: servletName "MapApp" gives the url-patterns
            // "/servlet/MapApp" and "/MapApp".
            root.addContent(createServletMapping("/"));

            // Add the session timeout
            Element session = new Element("session-config");
            root.addContent(session);
            Element sessionTimeout = new Element("session-timeout");
            session.addContent(sessionTimeout);
            // The timeout is written as decimal text, so 30 becomes "30"; the servlet
            // specification reads session-timeout as minutes.
            sessionTimeout.setText(new Integer(timeout).toString());

            // Add the tag library descriptions
            Map.Entry entry;
            for (Iterator iter = taglibs.entrySet().iterator(); iter.hasNext() ; ){
              entry= (Map.Entry) iter.next();
              // The location uses only the tld's file name, matching where buildWar stored it.
              // Example: key "mapinfo" with path ".../client/x.tld" maps "/mapinfo" to
              // "/WEB-INF/tlds/x.tld".
              f = new File((String)entry.getValue());
              root.addContent(createTaglib("/"+entry.getKey(),
                                           "/WEB-INF/tlds/" + f.getName()));
            }       

            // Write the XML document
            DocType docType = new DocType("web-app",
                DOCTYPE_PUBLIC_ID, DOCTYPE_SYSTEM_ID);
            Document doc = new Document(root, docType);
            // Serialized with serverEncoding directly into the open jar entry.
            XMLUtils.output(doc, iStream, serverEncoding, true);

        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * Builds param-name followed by param-value, the child order the DTD requires.
     */
    private Element createInitParam(String iParamName, String iParamValue) {
        Element initParam = new Element("init-param");

        Element paramName = new Element("param-name");
        initParam.addContent(paramName);
        paramName.setText(iParamName);

        Element paramValue = new Element("param-value");
        initParam.addContent(paramValue);
        paramValue.setText(iParamValue);

        return initParam;
    }


    /**
     * url-pattern is the prefix followed directly by servletName, so the prefix must end in "/".
     */
    private Element createServletMapping(String iURLPrefix) {
        Element mapping = new Element("servlet-mapping");
        mapping.addContent(new Element("servlet-name").setText(servletName));
        mapping.addContent(new Element("url-pattern").setText(iURLPrefix + servletName));
        return mapping;
    }


    private Element createTaglib(String iTagLibURI, String iTagLibLocation) {
        Element taglib = new Element("taglib");

        Element uriElem = new Element("taglib-uri");
        taglib.addContent(uriElem);
        uriElem.setText(iTagLibURI);

        Element locationElem = new Element("taglib-location");
        taglib.addContent(locationElem);
        locationElem.setText(iTagLibLocation);

        return taglib;
    }


    /*
     *   P u b l i c   I / O   M e t h o d s
     */

    public Element writeData() throws JDOMException {
        // Serializes webApp rather than the server-side fields: most optional strings become "" so
        // that the attribute is always present, booleans become "true" or "false", and timeout
        // becomes decimal text.
        Element dataElem = new Element("data");

        Element wAppElem = new Element(WEB_APP_ELEMENT);
        wAppElem.setAttribute(TITLE_ATTRIBUTE, webApp.getTitle());
        wAppElem.setAttribute(DESCRIPTION_ATTRIBUTE, webApp.getDescription() == null ? "" : webApp.getDescription());
        wAppElem.setAttribute(WAR_NAME_ATTRIBUTE, webApp.getWARFile());
        wAppElem.setAttribute(JSP_NAME_ATTRIBUTE, webApp.getJSPFile());
        wAppElem.setAttribute(DIRECTORY_ATTRIBUTE, webApp.getDirectory());
        wAppElem.setAttribute(USE_FORWARDING_ATTRIBUTE, webApp.isUseForwarding() ? "true" : "false");
        wAppElem.setAttribute(FORWARDING_CONTEXT_ATTRIBUTE, webApp.getForwardingContext() == null ? "" : webApp.getForwardingContext());
        wAppElem.setAttribute(FORWARDING_ALIAS_ATTRIBUTE, webApp.getForwardingAlias() == null ? "" : webApp.getForwardingAlias());
        wAppElem.setAttribute(CUSTOM_LOCATION_ATTRIBUTE, webApp.isCustomLocation() ? "true" : "false");
        wAppElem.setAttribute(TIMEOUT_ATTRIBUTE, new Integer(webApp.getTimeout()).toString());
        wAppElem.setAttribute(DEFAULT_MAP_ATTRIBUTE, webApp.getDefaultMapFile() == null ? "" : webApp.getDefaultMapFile());
        wAppElem.setAttribute(EMS_DIRECTORY_ATTRIBUTE, webApp.getEMSDirectory() == null ? "" : webApp.getEMSDirectory());
        wAppElem.setAttribute(MAPXTREME_URL_ATTRIBUTE, webApp.getMapXtremeURL() == null ? "" : webApp.getMapXtremeURL());
        // Marker and routing URLs are left out when null rather than written as empty.
        if (webApp.getMapMarkerURL() != null) {
            wAppElem.setAttribute(MAPMARKER_URL_ATTRIBUTE, webApp.getMapMarkerURL());
        }
        if (webApp.getRoutingURL() != null) {
            wAppElem.setAttribute(ROUTING_URL_ATTRIBUTE, webApp.getRoutingURL());
        }
        wAppElem.setAttribute(SERVER_ENCODING_ATTRIBUTE, webApp.getServerEncoding() == null ? "" : webApp.getServerEncoding());
        
        CustomTagWidget widget;
        Element widgetElem;
        // Each widget becomes a widget element carrying its tag class, its required-services bit
        // set in decimal, and its tag library's prefix and tld path.
        for (Iterator iter = webApp.getWidgets().iterator(); iter.hasNext();) {
            widget = (CustomTagWidget) iter.next();
            widgetElem = new Element(WIDGET_ELEMENT);
            widgetElem.setAttribute(CLASS_ATTRIBUTE, widget.getTagClassName());
            widgetElem.setAttribute(REQ_SERVICES_ATTRIBUTE, new Integer(widget.getRequiredServices()).toString());
            widgetElem.setAttribute(WIDGET_PREFIX_ATTRIBUTE, widget.getTagLib().getPrefix());
            widgetElem.setAttribute(WIDGET_TLD_FILE_ATTRIBUTE, widget.getTagLib().getFilePath());
            wAppElem.addContent(widgetElem);
        }

        dataElem.addContent(wAppElem);
        // The JSP element is cloned because a JDOM element can have only one parent, and adding
        // webApp's own element would throw if it is already attached elsewhere.
        dataElem.addContent((Element)webApp.getJSPElement().clone());

        return dataElem;
    }


    public void readData(Element iData) throws JDOMException {
    }


    /**
     * Accepts a name whose lowercase form ends with any given extension; extensions are matched as
     * bare suffixes without a dot, so only lowercase extensions can match.
     */
    class StandardFilesFilter implements FilenameFilter {
      String[] extensions=null;
      public StandardFilesFilter(String[] extensions) {
        this.extensions = extensions;
      }
      public boolean accept(File dir, String name) {
         for (int i=0;i<extensions.length;i++){  
           if (name.toLowerCase().endsWith(extensions[i])){
             return true;
           }
         }
         return false;
      }
    }  
}
