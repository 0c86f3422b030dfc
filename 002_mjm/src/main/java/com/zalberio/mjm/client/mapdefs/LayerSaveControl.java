/*
 * Layer control that adds a button for saving the selected layer as a named resource in a naming
 * context. The button is enabled only while the map is committed and the selected entry is a row
 * or raster entry. Pressing it builds a modal resource explorer once and reuses it. Approving
 * there rebinds the selected layer under the typed name. getLayerSaver picks a local or remote
 * saver from the dispatcher's stand-alone mode. ensureRemoteRendering switches the server
 * preferences and the map to remote rendering before a raster reference is added.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.layercontrol.LayerControl;
import com.zalberio.beans.layercontrol.LayerEntry;
import com.zalberio.beans.layercontrol.RasterLayerEntry;
import com.zalberio.beans.layercontrol.RowLayerEntry;
import com.zalberio.beans.vmapj.RendererParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.jndi.namedres.NamedResource;
import com.zalberio.jndi.namedres.explorer.NamedResourceExplorer;
import com.zalberio.jndi.namedres.explorer.ResourceTypeFilter;
import com.zalberio.mapj.AbstractLayer;
import com.zalberio.mapj.MapJLogging;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.RemoteLayerSaver;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.MapPreferences;
import com.zalberio.util.ComponentUtils;
import com.zalberio.util.LayerSaver;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class LayerSaveControl
    extends LayerControl {

  private static final ResourceBundle messages = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private static final int layerType = 9;
  /**
   * Created on the first getLayerSaver call and reused afterwards.
   */
  private LayerSaver layerSaver = null;
  private JButton saveButton;
  /**
   * Built on the first save click and reused by later clicks; showSave redoes the explorer setup
   * each time.
   */
  private SaveLayerDialog saveDialog;

  public LayerSaveControl() {
      this.saveButton = new JButton(messages.getString("panel.mapdefs.save.description"));
  }

  public LayerSaveControl(Container parent) {

      super(parent);
      this.saveButton = new JButton(messages.getString("panel.mapdefs.save.description"));
  }

  /**
   * Puts the save button in column 3, row 0 of the inherited button panel's grid bag. The button
   * starts disabled until onSelectionChanged sees a savable selection.
   */
  protected void initControls() {

    super.initControls();
    GridBagConstraints con = new GridBagConstraints();
    con.gridx = 3;
    con.gridy = 0;
    con.gridwidth = 1;
    con.gridheight = 1;
    con.anchor = GridBagConstraints.WEST;
    con.fill = GridBagConstraints.BOTH;
    con.insets = new Insets(2, 5, 2, 5);
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if  ( saveDialog == null )
          saveDialog = new SaveLayerDialog( getOwnerFrame() );
        saveDialog.showSave();
      }
    });
    saveButton.setEnabled(false);
    this.getButtonPanel().add(saveButton, con);
  }

  /**
   * Superclass handling runs first. The button state is then recomputed on every change, and a
   * null row fails both instanceof tests, so it disables the button.
   */
  protected void onSelectionChanged(boolean mapCommitted,LayerEntry currentRow) {

    super.onSelectionChanged(mapCommitted,currentRow);

    //the save button is only available for these two kinds of layer entries
    //once the map is committed
    if (mapCommitted && ((currentRow instanceof RowLayerEntry) || (currentRow instanceof RasterLayerEntry)))
        saveButton.setEnabled(true);
    else
        saveButton.setEnabled(false);
  }

  /**
   * Layer type used when saving named layers.
   * @return int
   */
  protected int getLayerType() {
      return layerType;
  }

  /**
   * Chooses the saver once: a local LayerSaver when the dispatcher is stand-alone, otherwise a
   * RemoteLayerSaver. Later calls return the cached one.
   */
  protected LayerSaver getLayerSaver() {
      if (this.layerSaver == null) {
          if (MJMRequestDispatcher.getDispatcher().isStandAlone()) {
              this.layerSaver = new LayerSaver();
          }
          else {
              this.layerSaver = new RemoteLayerSaver();
          }
        }
        return this.layerSaver;
    }

  /**
   * Acts only for raster references, and only when the map has no renderer URL. A null URL is also
   * what PreferencesAction sets for local rendering.
   */
  protected void ensureRemoteRendering(AddLayerWizard al, VisualMapJ map) {

    if (al.isRasterReference()) {
      try {
	if (map.getRendererParams().getURL() == null) {
	  MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
	  MapPreferencesRequest prefsRequest = new MapPreferencesRequest();

	  // The current preferences are fetched first, so the rebuilt ones keep the server's
	  // directory, MIME type and human-readable flag and set only the remote flag to true.
	  MapPreferencesResponse response = (MapPreferencesResponse)dispatcher.sendRequest(prefsRequest);
	  FetchServiceRequest fetchService = new FetchServiceRequest(MJMServiceType.MAPXTREME);
	  FetchServiceResponse fetchResponse = (FetchServiceResponse)dispatcher.sendRequest(fetchService);

	  String url = fetchResponse.getService().getURL();

	  if (url != null) {
	    MapPreferences newPrefs = new MapPreferences(response.getDirectory(), "true",
							 response.getMime(),
							 (response.isHumanReadable())?"true":"false");

	    RendererParams params = new RendererParams(url, response.getMime());
	    MapJLogging.getLog().warn("Setting Rendering preference to remote to accommodate adding of raster layer.");
	    // The server preferences are sent before the map's renderer params are replaced, so a
	    // failing request leaves the map's renderer unchanged. Any exception is printed and
	    // swallowed.
	    MapPreferencesResponse newResponse = (MapPreferencesResponse)dispatcher.sendRequest(new MapPreferencesRequest(newPrefs));
	    map.setRendererParams(params);
	  }
	}
      } catch (Exception ex) {
	ex.printStackTrace();
      }
    }
  }

  private class SaveLayerDialog
      extends JDialog
      implements ActionListener {

    private Frame owner;
    private NamedResourceExplorer browser;

    /**
     * The owner shows a wait cursor while the explorer is built and filtered to map definition
     * layers, then the default cursor is restored.
     */
    private SaveLayerDialog(Frame frame) {
      super(frame, messages.getString("dialog.save_named_layer.title"), true);
      this.owner = frame;
      this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      browser = new NamedResourceExplorer(false);
      browser.setFilter(new ResourceTypeFilter("MapDefinitionLayer"));
      browser.addActionListener(this);
      this.getContentPane().add(browser);
      this.pack();
      this.setResizable(false);
      this.owner.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Any action from the explorer hides the dialog; only the approve command saves.
     */
    public void actionPerformed(ActionEvent evt) {
      if (evt.getActionCommand().equals("approve")) {
        //retrieve current layer from table
        AbstractLayer gridLayer = LayerSaveControl.this.getLayers().get(LayerSaveControl.this.getSelectedLayerIndex());

        //bind the layer in the selected naming context
        Context jndiContext = this.browser.getSelectedContext();
        String mapName = this.browser.getNameText();
        try {
          // rebind replaces an existing binding of the same name, so saving under a name that is
          // already used overwrites that entry.
          jndiContext.rebind(mapName, new NamedResource(gridLayer));
        } catch (NamingException e) {
          String message = messages.getString("panel.mapdefs.save.error.namedres");
          String title = messages.getString("wizard.appbuilder.error.title");
          JOptionPane.showMessageDialog(this, message + "\n" + e.toString(), title, JOptionPane.ERROR_MESSAGE);
          e.printStackTrace();
        }
      }
      this.hide();
    }

    /**
     * Explorer setup is redone before every showing, then the dialog is centred on its owner.
     * Being modal, show blocks until actionPerformed hides it.
     */
    public void showSave() {
      this.browser.setup(false);
      ComponentUtils.centerComponentOnOwner(this.owner, this);
      this.show();
    }
  }
}
