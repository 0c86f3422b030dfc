package com.zalberio.mjm.io;

/**
 * This interface defines CONSTANTS for mapping to XML-tag names
 * used in *DataIO.java implementations
 */
public interface IOTags {

    // Constants represent XML element & attribute names.
    public static final String CONTAINER = "container";
    /**
     * Shared element and attribute names. Changing one changes the XML that each writer and reader
     * of it expects.
     */
    public static final String DIRECTORY = "directory";
    public static final String RECENT_MAP = "recent-map";
    public static final String RECENT_MAPS = "recent-maps";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String FILE = "file";
}
