package com.zalberio.mjm.util;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class MICustomTagLibrary extends CustomTagLibrary {

    /**
     * Creates a new custom tag library loader that adds a widget for each tag
     * of the library
     */
    public MICustomTagLibrary(File file) throws Exception {

        super(file);

        // Only tag elements in the root's own namespace become widgets.
        List children = m_rootElement.getChildren(TAG_TAG, m_rootElement.getNamespace());
        Iterator it = children.iterator();
        while (it.hasNext()) {
            // A tag whose class cannot be loaded or created throws and fails the whole library.
            m_tagWidgets.add(new MICustomTagWidget((Element) it.next(), this));
        }
    }
}
