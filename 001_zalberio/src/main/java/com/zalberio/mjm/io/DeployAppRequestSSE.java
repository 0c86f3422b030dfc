package com.zalberio.mjm.io;

import com.zalberio.jsptags.MITag;
import com.zalberio.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * Input/Output transfer object for MJM DeployAppRequestSSE instances.
 */
public class DeployAppRequestSSE extends DeployAppRequest implements MJMDataIO {

    /**
     * Gives the bean names of a tag class. It returns null for a null name or for a class that is
     * not an MITag. It also returns null when loading or creating the class fails; that failure is
     * printed and not thrown.
     */
    private String[] getTagBeans(String bean) {
        if (bean == null) {
            return null;
        }
        String[] beans = null;
        try {
            // only a tag class is initialised and made
            Class tagClass = Class.forName(bean, false, MITag.class.getClassLoader());
            if (MITag.class.isAssignableFrom(tagClass)) {
                MITag tag = (MITag)tagClass.newInstance();
                beans = tag.getBeans();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return beans;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {

        Element web_app = root.getChild("web_app");
        title = web_app.getAttributeValue("title");
        description = web_app.getAttributeValue("description");
        
        Element genAttrs = root.getChild("mapinfo..mapapp");
        if (genAttrs != null) {
            StringWriter sw = new StringWriter();
            XMLOutputter outputter = new XMLOutputter();
            try {
                outputter.output(genAttrs, sw);
                // restore the escaped markup characters
                bodyHtml = sw.toString();
                // Every ".." in the serialised text becomes ":", not only the one in the element
                // name, so the markup comes back as mapinfo:mapapp.
                bodyHtml = StringUtil.replace(bodyHtml, "..", ":", true);
                bodyHtml = StringUtil.replace(bodyHtml, "_DOUBLEQOUTE_", "\"", true);
                bodyHtml = StringUtil.replace(bodyHtml, "_LESSTHANBRACKET_", "<", true);
                bodyHtml = StringUtil.replace(bodyHtml, "_GREATERTHANBRACKET_", ">", true);

            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        // If the mapinfo..mapapp element is absent, bodyHtml keeps its earlier value, and the
        // servlet name is still taken from it when it is set.
        if (bodyHtml != null) {
            // Example: for <mapinfo:mapapp name="demo" ...>, idx points just past the opening
            // quote and servletName becomes "demo".
            int idx = bodyHtml.indexOf("mapinfo:mapapp name=\"") + "mapinfo:mapapp name=\"".length();
            servletName = bodyHtml.substring(idx, bodyHtml.indexOf("\"", idx));
        }
        warBaseName = web_app.getAttributeValue("war_name");
        jspBaseName = web_app.getAttributeValue("jsp_name");
        warDirectory = web_app.getAttributeValue("directory");
        // The use_forwarding and custom_location attributes must be present. Only the exact text
        // "true" sets either flag.
        useForwarding = web_app.getAttributeValue("use_forwarding").equals("true");
        forwardingContext = web_app.getAttributeValue("forwarding_context");
        forwardingAlias = web_app.getAttributeValue("forwarding_alias");
        customLocation = web_app.getAttributeValue("custom_location").equals("true");
        // The timeout attribute must hold a decimal integer, or a NumberFormatException leaves
        // readData.
        timeout = Integer.parseInt(web_app.getAttributeValue("timeout"));
        mapFile = web_app.getAttributeValue("default_map");
        appDirectory = web_app.getAttributeValue("ems_directory");
        mapXtremeUrl = web_app.getAttributeValue("mapxtreme_url");
        mapMarkerUrl = web_app.getAttributeValue("mapmarker_url");
        routingUrl = web_app.getAttributeValue("routing_url");
        serverEncoding = web_app.getAttributeValue("server_encoding");
        Iterator iter = web_app.getChildren("widget").iterator();
        // Flags from all widgets are ORed together. Example: req_services 1 and 4 give 5. Zero and
        // negative values add nothing.
        serviceFlags = 0;
        // Keyed by bean name, so a bean shared by several widgets is listed once. The final list
        // follows map order, not widget order.
        HashMap beansMap = new HashMap();
        while (iter.hasNext()) {
            Element widget = (Element)iter.next();
            int reqServices = 0;
            try {
                reqServices = Integer.parseInt(widget.getAttributeValue("req_services"));
            } catch (NumberFormatException e) {
                // a missing or bad value requires no service; the widget's beans and taglib still count
            }
            try {
                if (reqServices > 0) {
                    serviceFlags |= reqServices;
                }
                String[] classes = getTagBeans(widget.getAttributeValue("class"));
                if (classes != null) {
                    for (int i = classes.length; i > 0; i--) {
                        beansMap.put(classes[i-1], classes[i-1]);
                    }
                }
                String prefix = widget.getAttributeValue("widget_prefix");
                String uri = widget.getAttributeValue("widget_tld_file");
                // Keyed by prefix. A later widget with the same prefix replaces the earlier URI.
                taglibs.put(prefix, uri);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Builds a comma-separated list such as "a, b" from the collected bean names.
        beans = "";
        boolean first = true;
        Collection beanItems = beansMap.values();
        Iterator it = beanItems.iterator();
        while (it.hasNext()) {
            String bean = (String)it.next();
            if (bean != null) {
                if (!first) {
                    beans = beans + ", ";
                }
                beans = beans + bean;
            }
            first = false;
        }
    }
}
