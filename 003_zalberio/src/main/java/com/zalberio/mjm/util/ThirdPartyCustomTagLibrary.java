package com.zalberio.mjm.util;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Defines a custom tag library loaded from JSP Tag library descriptor (TLD) and Mapinfo Tag library config files.
 */
public class ThirdPartyCustomTagLibrary extends CustomTagLibrary {

	/* Private consts */
    private static final String NAME_ATTR = "name";
    /**
     * Creates a <tt>CustomTagLibrary</tt> from a JSP Tag Library XML file.
     * Filters for compatibility, so invalid widgets will not be returned.
     * This version also uses a Mapinfo tag config file to provide extra information
     * @param inFilePath the local file of the tag library.
     * @param inConfig  Element containing the tag library's configuration.
     * @param inServices the available services; tags requiring others are skipped.
     */
    public ThirdPartyCustomTagLibrary(File inFilePath, Element inConfig, int inServices) throws Exception {
        super(inFilePath);
        Element tmp;
        Iterator configIterator = inConfig.getChildren("tag").iterator();
        // Each config tag is looked up among all TLD tags, so config tags may come in any order.
        List tldTags = m_rootElement.getChildren("tag", m_rootElement.getNamespace());
        while (configIterator.hasNext()) {
            Element config;
            config = (Element)configIterator.next();
            int reqServ = 0;
            Attribute reqServAttr;
            if ( (reqServAttr = config.getAttribute("required_services")) != null)
                reqServ = reqServAttr.getIntValue();

            // A tag is kept only if every bit it requires is set in inServices; for example,
            // required 5 and available 7 is kept, available 3 is skipped. A reqServ of 0 is always
            // kept.
            if ( (inServices & reqServ) == reqServ) {
                tmp = findTLDTag(tldTags.iterator(), config.getAttributeValue(NAME_ATTR));
                m_tagWidgets.add(new ThirdPartyCustomTagWidget(tmp, config, this));
            }
        }
    }

    private Element findTLDTag(Iterator inIterator,
                                        String inName) throws Exception {
        Element tmp;
        while (inIterator.hasNext()) {
            tmp = (Element)inIterator.next();
            if ( tmp.getChildText(NAME_ATTR, tmp.getNamespace()).equalsIgnoreCase(inName))
                return tmp;
        }
        // A config tag with no match in the TLD aborts the whole library load.
        throw new Exception("Can't find tag '" + inName + "' in " + m_filePath);
    }
}
