package com.zalberio.mjm.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Response carrying a list of panel class names, each sent as a panel element with a class
 * attribute.
 */
public class AllowedPanelsResponse extends MJMResponseImpl implements MJMDataIO {

    private static final String PANEL_ELEMENT = "panel";
    private static final String CLASS_ATTRIBUTE = "class";

    private List panels;


    /*
     *   C O N S T R U C T O R S
     */

    public AllowedPanelsResponse() {
        panels = new ArrayList();
    }

    public AllowedPanelsResponse(List iPanels) {
        // Kept by reference, and readData appends into this same list, so the list must be
        // modifiable.
        panels = iPanels;
    }


    /*
     *   P U B L I C   M E T H O D S
     */

    public List getPanels() {
        return panels;
    }


    public Element writeData() throws JDOMException {
        Element data = new Element("data");

        for (Iterator iter = panels.iterator(); iter.hasNext();) {
            Element panel = new Element(PANEL_ELEMENT);
            // Every list element must be a String, or this cast throws ClassCastException.
            panel.setAttribute(CLASS_ATTRIBUTE, (String)iter.next());
            data.addContent(panel);
        }

        return data;
    }


    public void readData(Element iData) throws JDOMException {
        for (Iterator iter = iData.getChildren(PANEL_ELEMENT).iterator();
            iter.hasNext();) {
            Element panel = (Element)iter.next();
            // Appends without clearing, so a second readData duplicates entries. A panel without a
            // class attribute adds null.
            panels.add(panel.getAttributeValue(CLASS_ATTRIBUTE));
        }
    }

}
