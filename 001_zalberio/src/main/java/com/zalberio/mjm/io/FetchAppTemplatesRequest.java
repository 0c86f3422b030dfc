package com.zalberio.mjm.io;

import com.zalberio.mjm.client.appbuilder.AppTemplate;
import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.xmlprot.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * FETCH request for 'application templates'.
 *
 * These templates are represented in this implementation by files with an XML
 * format; so this request is used to provide a way for the client to access them
 * transparently using XML-coded transfers. This request thus simply specifies the
 * directory that contains the XML template files.
 */
public class FetchAppTemplatesRequest extends MJMRequestImpl implements MJMDataIO {

    private static final String xmlTag = "xml";
    private static final String templatesDirTag = "templates_dir";

    private File directory;

    public FetchAppTemplatesRequest() {
    }

    public FetchAppTemplatesRequest(File dir) {
        this.directory = dir;
    }

    public File getDirectory() {
        return this.directory;
    }

    /**
     * super.equals must reject other classes before the cast. The directory must not be null.
     */
    public boolean equals(Object o) {
        boolean eq = super.equals(o);
        if (eq) {
            FetchAppTemplatesRequest req = (FetchAppTemplatesRequest) o;
            eq = this.getDirectory().equals(req.getDirectory());
        }
        return eq;
    }

    // Returns a hash code value for this object.
    public int hashCode() {
        // Matches equals, so equal requests give equal hashes.
        return super.hashCode() + this.getDirectory().hashCode();
    }

    public MJMResponse process() throws Exception {
        List appTemplates = new ArrayList();
        // A missing templates directory gives an empty list rather than an error.
        if (this.directory.exists() == true) {
            // Only want to grab `.xml' files in the templates directory.
            MJMFileFilter filter = new MJMFileFilter(new String[] {xmlTag}, null, false);
            File[] templateFiles = this.directory.listFiles(filter); // collect all files...
            int templateCount = templateFiles.length;
            // Iterate over them and create AppTemplate objects to send back.
            SAXBuilder builder = XMLUtils.createSAXBuilder(false /* non-validating */);
            for (int i = 0; i < templateCount; ++i) {
                // A template that fails to parse throws out of process, so no partial list is
                // returned.
                Document doc = builder.build(templateFiles[i]);
                AppTemplate template = new AppTemplate();
                template.set(doc.getRootElement());
                appTemplates.add(template);
            }
        }
        return new FetchAppTemplatesResponse(appTemplates);
    }

    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element directory = new Element(this.templatesDirTag);
        // Sent as the plain path, without MJMFile.getServerPath.
        directory.setText(this.directory.getPath());
        root.addContent(directory);
        return root;
    }

    public void readData(Element root) throws JDOMException {
        // The templates_dir element must be present; a missing one leaves getChildText returning
        // null.
        this.directory = new File(root.getChildText(this.templatesDirTag));
    }
}
