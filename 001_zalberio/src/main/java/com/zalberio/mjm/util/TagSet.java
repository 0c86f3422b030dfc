package com.zalberio.mjm.util;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A TagLibrary holding the tools of a tag set whose required services are available.
 */
public class TagSet extends TagLibrary {
    private static final String NAME_KEY = "name";

    /**
     * Keeps a tag only when flags contain every bit of its required_services mask. For example,
     * flags 6 keep a tag needing 2 but drop one needing 9. With no mask the tag is always kept.
     */
    public TagSet(File toolLibraryFile, Element tagSet, int flags) throws Exception {
        super(toolLibraryFile);

        Iterator children = tagSet.getChildren("tag").iterator();
        // Each tag is looked up among all library tags, so tags in the set may come in any order.
        List tagChildren = libraryRoot.getChildren("tag", libraryRoot.getNamespace());

        while (children.hasNext()) {
            Element tag = (Element) children.next();
            int tag_flag = 0; // nothing required
            Attribute required = tag.getAttribute("required_services");
            if (required != null) {
                tag_flag = required.getIntValue();
            }

            // only add the tag if all of its required services are among the flags
            if ((flags & tag_flag) == tag_flag) {
                Element tag_set_item = findNamedElement(tagChildren.iterator(), tag.getAttributeValue(NAME_KEY));
                tools.add(new Tool(tag_set_item, tag, this));
            }
        }
    }

    /**
     * Matches the name child case-insensitively, consumes the iterator up to the match, and throws
     * if none is found.
     */
    private Element findNamedElement(Iterator children, String name) throws Exception {

        Element next;

        while (children.hasNext()) {
            next = (Element) children.next();
            if (next.getChildText(NAME_KEY, next.getNamespace()).equalsIgnoreCase(name)) {
                return next;
            }
        }

        throw new Exception("Can't find tag '" + name + "' in " + libraryFile);
    }

}
