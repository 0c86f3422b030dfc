/*
 * Supplies the client's Swing components: file choosers built as ClientFileChooser instances,
 * optionally preset with an extension filter, and DataAccessWizard instances for adding or editing
 * a layer, so callers holding a ComponentFactory get these client-side versions.
 */
package com.zalberio.mjm.client;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mjm.client.filechooser.ClientFileChooser;
import com.zalberio.mjm.client.mapdefs.DataAccessWizard;
import com.zalberio.mjm.util.ExtensionFileFilter;
import com.zalberio.util.ComponentFactory;

import java.awt.Window;

import javax.swing.JFileChooser;

public class ClientComponentFactory extends ComponentFactory {
    public ClientComponentFactory() {
    }

    public JFileChooser createFileChooser() {
        return new ClientFileChooser();
    }

    public JFileChooser createFileChooser(String[] aFilterArray, String aDescription) {
        JFileChooser fc = new ClientFileChooser();

        ExtensionFileFilter filter = new ExtensionFileFilter(aFilterArray, aDescription);
        fc.addChoosableFileFilter(filter);
        // Adding the filter puts it in the chooser's list; setting it also makes it the active
        // one, so the chooser opens already restricted to the given extensions.
        fc.setFileFilter(filter);

        return fc;
    }

    public AddLayerWizard createAddLayerWizard(Window parent) throws Exception {
        return new DataAccessWizard(parent);
    }


    public AddLayerWizard createEditLayerWizard(Window parent, DataLayer dl) throws Exception {
        return new DataAccessWizard(parent, dl);
    }

}
