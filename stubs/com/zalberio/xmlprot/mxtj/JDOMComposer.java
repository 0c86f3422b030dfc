// Stand-in for the map engine's XML composer base: a Document built lazily from build() and written to a stream.
package com.zalberio.xmlprot.mxtj;

import java.io.OutputStream;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A document whose root is made by build() when it is written.
 */
public abstract class JDOMComposer extends Document {

    public abstract Element build() throws Exception;

    /** No DOCTYPE unless a subclass gives one. */
    public DocType getDocType() {
        return null;
    }

    public void toStream(OutputStream os, String enc) throws Exception {
        toStream(os, enc, false, false);
    }

    public void toStream(OutputStream os, String enc, boolean humanReadable) throws Exception {
        toStream(os, enc, humanReadable, false);
    }

    /**
     * @param humanReadable indent and break lines
     * @param omitDeclaration leave out the XML declaration
     */
    public void toStream(OutputStream os, String enc, boolean humanReadable, boolean omitDeclaration) throws Exception {
        Document doc = new Document(build());
        DocType docType = getDocType();
        if (docType != null && docType.getSystemID() != null) {
            doc.setDocType(docType);
        }
        XMLOutputter outputter = humanReadable ? new XMLOutputter("  ", true, enc) : new XMLOutputter("", false, enc);
        outputter.setOmitDeclaration(omitDeclaration);
        outputter.setTrimAllWhite(humanReadable);
        outputter.output(doc, os);
        os.flush();
    }
}
