/*
 * Supplies the English text of the named resources explorer (button captions, labels, prompts and
 * status messages) under dotted keys that the explorer panels look up through ResourceBundle.
 */
package com.zalberio.jndi.namedres;

import java.util.ListResourceBundle;

/**
 * English UI strings of the named resources explorer, looked up by key through ResourceBundle.
 */
public class NamedResourceStrings extends ListResourceBundle {

    /**
     * Each row pairs a key with its text; the "explorer.msg.confirm_remove" text holds a {0}
     * placeholder that MessageFormat fills with the name about to be removed.
     */
    private static final Object[][] contents = {
        {"explorer.button.load", "Load"},
        {"explorer.button.save", "Save"},
        {"explorer.button.cancel", "Cancel"},
        {"explorer.label.url", "URL:"},
        {"explorer.button.open", "Open"},
        {"explorer.label.context", "Context:"},
        {"explorer.button.up", "Up"},
        {"explorer.label.contexts", "Contexts"},
        {"explorer.label.resources", "Resources"},
        {"explorer.label.name", "Name:"},
        {"explorer.button.new_context", "New Context..."},
        {"explorer.button.remove_context", "Remove Context"},
        {"explorer.button.add_resource", "Add Resource..."},
        {"explorer.button.remove_resource", "Remove Resource"},
        {"explorer.msg.context_name", "Name of the new context:"},
        {"explorer.msg.confirm_remove", "Remove {0}?"},
        {"explorer.title.confirm_remove", "Remove"},
        {"explorer.msg.no_url", "Enter the named resource servlet URL or a resources directory, then press Open."},
    };

    /**
     * ListResourceBundle calls this to build its key table, and the same array is returned on
     * every call.
     */
    public Object[][] getContents() {
        return contents;
    }
}
