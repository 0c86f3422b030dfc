package com.zalberio.mjm.io;

import com.zalberio.mjm.client.appbuilder.AppTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The response-handler for a MJMRequest class FetchAppTemplatesRequest message.
 * This is prepared and returned from server-side processing of the request when the
 * latter is received.
 */
public class FetchAppTemplatesResponse extends MJMResponseImpl implements MJMDataIO {

    private List appTemplates = new ArrayList();

    public FetchAppTemplatesResponse() { //Required no-argument constructor
    }

    public FetchAppTemplatesResponse(List appTemplates) {
        this.appTemplates = appTemplates;
    }

    public List getAppTemplates() {
        return this.appTemplates;
    }

    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Iterator iter = this.appTemplates.iterator();
        while (iter.hasNext()) {
            AppTemplate template = (AppTemplate)iter.next();
            // Each template writes its own element as a direct child of data.
            root.addContent(template.toXML());
        }
        return root;
    }

    public void readData(Element root) throws JDOMException {
        // Every child is read as a template, whatever its name, and appended to the current list.
        List list = root.getChildren();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            AppTemplate template = new AppTemplate();
            template.set((Element)iter.next());
            this.appTemplates.add(template);
        }
    }
}
