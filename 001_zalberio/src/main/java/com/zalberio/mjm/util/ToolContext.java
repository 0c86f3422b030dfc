/*
 * Pairs a name with a context flag kept as text. Identity rests on the name alone, compared
 * ignoring case, so two contexts with the same name but different flags are equal.
 */
package com.zalberio.mjm.util;

public class ToolContext {

    private String name = null;
    private String context = null;

    public ToolContext() {
    }

    public ToolContext(String name, String isContext) {
        this.name = name;
        this.context = isContext;
    }

    public ToolContext(String name, boolean isContext) {
        this.name = name;
        // Stores the flag as "true" or "false", the same text form the String constructor takes.
        this.context = (isContext) ? "true" : "false";
    }

    public String getName() {
        return name;
    }

    public String isContext() {
        return context;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object toolContext) {
        if ((toolContext instanceof ToolContext) && name.equalsIgnoreCase(((ToolContext) toolContext).getName())) {
            return true;
        }
        return false;
    }

    /**
     * Lowercasing in a fixed locale makes names that are equal ignoring case, such as "Pan" and
     * "PAN", hash alike.
     */
    public int hashCode() {
        return name.toLowerCase(java.util.Locale.ENGLISH).hashCode();
    }
}
