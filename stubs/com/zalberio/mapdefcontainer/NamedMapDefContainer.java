// Stand-in for the map engine's named-resource container: map definitions kept in a JNDI context.
package com.zalberio.mapdefcontainer;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Map definitions kept as named resources in a naming context. Equal when the contexts are equal.
 */
public class NamedMapDefContainer extends MapDefContainer {

    private Context context;

    public NamedMapDefContainer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String toString() {
        try {
            return context.getNameInNamespace();
        }
        catch (NamingException e) {
            return String.valueOf(context);
        }
    }

    public boolean equals(Object o) {
        return (o instanceof NamedMapDefContainer) && context.equals(((NamedMapDefContainer)o).context);
    }

    public int hashCode() {
        return context.hashCode();
    }
}
