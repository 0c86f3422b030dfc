// Stand-in for the map engine's map definition container: where map definitions are kept, and how they are written.
package com.zalberio.mapdefcontainer;

/**
 * A place that holds map definitions, with the encoding and layout used to write them.
 */
public abstract class MapDefContainer {

    private String encoding;
    private boolean humanReadable;

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setHumanReadable(boolean humanReadable) {
        this.humanReadable = humanReadable;
    }

    public boolean isHumanReadable() {
        return humanReadable;
    }
}
