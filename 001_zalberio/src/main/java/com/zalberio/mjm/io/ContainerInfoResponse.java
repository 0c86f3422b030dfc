/*
 * Carries four pieces of text about the server container (API version, container, web apps folder
 * and context path) and converts them to and from XML. writeData puts them as attributes of one
 * info element inside a new data element. readData reads the same four attributes back from the
 * info child of the element it is given, so the two methods must keep the same attribute names.
 */
package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ContainerInfoResponse extends MJMResponseImpl implements MJMDataIO {

    private static final String INFO_ELEMENT = "info";
    private static final String API_ATTRIBUTE = "api";
    private static final String CONTAINER_ATTRIBUTE = "container";
    private static final String APPS_DIR_ATTRIBUTE = "apps_dir";
    private static final String CONTEXT_ATTRIBUTE = "context";

    /**
     * Each field maps to one attribute of the info element; the no-argument constructor leaves all
     * four null until readData fills them.
     */
    private String apiVersion;
    private String container;
    private String webAppsDirectory;
    private String contextPath;


    /*
     *   C O N S T R U C T O R S
     */

    public ContainerInfoResponse() {
    }
    
    public ContainerInfoResponse(String iAPIVersion, String iContainer,
        String iAppsDirectory, String iContext) {
        apiVersion = iAPIVersion;
        container = iContainer;
        webAppsDirectory = iAppsDirectory;
        contextPath = iContext;
    }


    /*
     *   P U B L I C   M E T H O D S
     */
    
    public String getAPIVersion() {
        return apiVersion;
    }

    public String getContainer() {
        return container;
    }

    public String getWebAppsDirectory() {
        return webAppsDirectory;
    }

    public String getContextPath() {
        return contextPath;
    }

    public Element writeData() throws JDOMException {
        Element data = new Element("data");

        Element info = new Element(INFO_ELEMENT);
        info.setAttribute(API_ATTRIBUTE, apiVersion);
        info.setAttribute(CONTAINER_ATTRIBUTE, container);
        info.setAttribute(APPS_DIR_ATTRIBUTE, webAppsDirectory);
        info.setAttribute(CONTEXT_ATTRIBUTE, contextPath);

        data.addContent(info);

        return data;
    }


    /**
     * Expects an info child; without one, getChild returns null and the first attribute read
     * throws NullPointerException. A missing attribute just leaves its field null.
     */
    public void readData(Element iData) throws JDOMException {
        Element info = iData.getChild(INFO_ELEMENT);
        apiVersion = info.getAttributeValue(API_ATTRIBUTE);
        container = info.getAttributeValue(CONTAINER_ATTRIBUTE);
        webAppsDirectory = info.getAttributeValue(APPS_DIR_ATTRIBUTE);
        contextPath = info.getAttributeValue(CONTEXT_ATTRIBUTE);
    }
}
