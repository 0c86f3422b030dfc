package com.zalberio.jsptags.util;

import java.util.ListResourceBundle;

/** Message strings of the custom tag library; RootTag exposes the bundle to the tags */
public class TaglibStrings extends ListResourceBundle {
    /**
     * Empty table, so every key lookup falls through to a parent bundle or throws
     * MissingResourceException.
     */
    static final Object[][] CONTENTS = {};

    public Object[][] getContents() {
        return CONTENTS;
    }
}
