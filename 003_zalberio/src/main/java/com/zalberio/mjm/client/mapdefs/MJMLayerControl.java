package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.layercontrol.AnalysisLayerNode;
import com.zalberio.beans.layercontrol.FeatureLayerNode;
import com.zalberio.beans.layercontrol.LayerControl;
import com.zalberio.beans.layercontrol.LayerControlNode;
import com.zalberio.beans.vmapj.RendererParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.jndi.namedres.NamedResource;
import com.zalberio.jndi.namedres.explorer.NamedResourcesExplorerPanel;
import com.zalberio.jndi.namedres.explorer.ResourceTypeFilter;
import com.zalberio.mapj.AbstractLayer;
import com.zalberio.mapj.MXJLog;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.MJMControlsFactory;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.PreferencesElement;
import com.zalberio.util.ControlsFactory;
import com.zalberio.util.ControlsUtil;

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

/**
 * An adapter class for the LayerControl bean.
 * <p>Derived from com.zalberio.beans.layercontrol.LayerControl
 */
public class MJMLayerControl extends LayerControl {

  /**
   * Bundle of UI string resources.
   **/
  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  
  private static final int NUM_VISIBLE_LAYERS = 9;
  
  private ControlsFactory m_factory = null;

  /**
   * Save layers to the named resources repository.
   */
  private JButton m_saveButton = new JButton(m_rb.getString("panel.mapdefs.save.description"));
  
  /**
   * Dialog for saving the selected map layer to the named resources repository.
   */
  private NamedLayerDialog m_namedLayerDialog;

  /**
   * Default constructor.
   */
  public MJMLayerControl() {
    super();
  }

  /**
   * Construct an instance of this bean with a parent container.
   *
   * @param parent The class that is acting as parent to this component.
   */
  public MJMLayerControl(Container parent) {
    super(parent);
  }
  
  /**
   * Builds the standard dialog interface for this object and adds a save button
   * to save the selected layer to the named resource's repository.
   */
  protected void buildDialog() {
    
    super.buildDialog();
    
    //
    //  add Save layers button
    //
    GridBagConstraints cons = new GridBagConstraints();
    // Column 3 of row 0 places the save button beside the add and remove buttons that the base
    // dialog lays out.
    cons.gridx = 3;
    cons.gridy = 0;
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.anchor = GridBagConstraints.WEST;
    cons.fill = GridBagConstraints.BOTH;
    cons.insets = new Insets(2,5,2,5);
    m_saveButton.addActionListener( 
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // The dialog is built lazily on the first click and reused afterwards, so its explorer
          // panel is created once per control.
          if(m_namedLayerDialog==null) {
            m_namedLayerDialog = new NamedLayerDialog(MJMLayerControl.this, getFrame());
          }
          m_namedLayerDialog.showSave();
        }
      }
    );
    // The button starts disabled and is only enabled by setButtonVisibility once a feature or
    // analysis layer node is selected.
    m_saveButton.setEnabled(false);
    getAddRemovePanel().add(m_saveButton, cons);
    
  }
  
  protected void setButtonVisibility(boolean visible, LayerControlNode lcn) {
    
    super.setButtonVisibility(visible, lcn);
    
    // Only feature and analysis layer nodes can be saved as named layers; any other node, or
    // hiding the buttons, disables save.
    if(visible && (lcn instanceof FeatureLayerNode || lcn instanceof AnalysisLayerNode))
      m_saveButton.setEnabled(true);
    else
      m_saveButton.setEnabled(false);
    
  }

  protected int getNumVisibleLayers() {
    return NUM_VISIBLE_LAYERS;
  }
  
  protected ControlsFactory getControlsFactory() {
    // The factory is created once and cached; stand-alone mode uses the plain factory, otherwise
    // the MJM one.
    if ( m_factory == null ) {
      if ( MJMRequestDispatcher.getDispatcher().isStandAlone() ) {
        m_factory = new ControlsFactory();
      } else {
        m_factory = new MJMControlsFactory();
      }
    }
    return m_factory;
  }
  
  /**
   * Sets the default rendering on the map to remote if the wizard is going
   * to add a non-local raster layer.
   */
  protected void setDefaultRendering(AddLayerWizard wizard, VisualMapJ visualMapJ) {
    
    if(wizard.isRasterReference()) {  // add remote raster
      try {
        // only attempt to set renderer if it has not been set
        if(visualMapJ.getRendererParams().getURL() == null) {
          MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
          // get the current preferences
          MapPreferencesResponse mpResponse = (MapPreferencesResponse)
              dispatcher.sendRequest(new MapPreferencesRequest());
          // get the map rendering service's context path
          FetchServiceResponse fsResponse = (FetchServiceResponse)
              dispatcher.sendRequest(new FetchServiceRequest(MJMServiceType.MAPXTREME));
          // If the rendering service has no URL, nothing is changed and the map keeps its current
          // rendering.
          String servURL = fsResponse.getService().getURL();
          // only change rendering if this services is accessible
          if(servURL != null) {
            // create new preferences for remote rendering
            PreferencesElement prefEl = new PreferencesElement(
                mpResponse.getDirectory(),
                "true",
                mpResponse.getMime(),
                mpResponse.isHumanReadable() ? "true" : "false");
            RendererParams remoteRenderer = new RendererParams(
                servURL,
                mpResponse.getMime());
            // set the new rendering preferences and set remote rendering
            MXJLog.getLog().warn(
                "Setting Rendering preference to remote to accommodate adding of raster layer.");
            // Preferences are stored on the server before the map switches renderer, so both agree
            // on remote rendering.
            mpResponse = (MapPreferencesResponse)dispatcher.sendRequest(
                new MapPreferencesRequest(prefEl));
            visualMapJ.setRendererParams(remoteRenderer);
          }
        }
      } catch(Exception e) {
        // Any failure while switching to remote rendering is only logged; the layer is still added
        // with the existing renderer.
        e.printStackTrace();
      }
    }

  }

  
  /**
   * Dialog that appears when the user presses the save layer button
   * that prompts for a named resources path and name for which to save the layer.
   */
  private static class NamedLayerDialog extends JDialog implements ActionListener {
    

    private Frame m_owner;
    private NamedResourcesExplorerPanel m_namedResPanel;
    private final MJMLayerControl layerControl;

    /**
     * Creates the dialog for the given layer control and owner frame.
     */
    private NamedLayerDialog(MJMLayerControl layerControl, Frame owner) {

      super(owner, m_rb.getString("dialog.save_named_layer.title"), true);
      this.layerControl = layerControl;
      m_owner = owner;
      // The wait cursor covers building the explorer panel and is reset once packing is done.
      owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      m_namedResPanel = new NamedResourcesExplorerPanel(false);
      // Only resources of type MapDefinitionLayer are listed, so the user saves into layer
      // locations.
      m_namedResPanel.setFilter(new ResourceTypeFilter("MapDefinitionLayer"));
      m_namedResPanel.addActionListener(this);
      getContentPane().add(m_namedResPanel);
      pack();
      setResizable(false);
      owner.setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Callback for actions performed by the named resources explorer panel.
     */
    public void actionPerformed(ActionEvent ae) {

      if(ae.getActionCommand().equals("approve")) {
        // Saves the layer at the selected index from a clone of the layer list, binding it under
        // the typed name in the chosen context.
        AbstractLayer layerToSave = layerControl.getLayersClone().get(
            layerControl.getSelectedLayerIndex());
        Context context = m_namedResPanel.getSelectedContext();
        String path = m_namedResPanel.getNameText();
        try {
          // rebind replaces any existing resource of the same name instead of failing on a
          // duplicate.
          context.rebind(path, new NamedResource(layerToSave));
        }
        catch(NamingException ne) {
          String message = m_rb.getString("panel.mapdefs.save.error.namedres");
          String title = m_rb.getString("wizard.appbuilder.error.title");
          JOptionPane.showMessageDialog(this, 
              message + "\n" + ne.toString(),
              title,
              JOptionPane.ERROR_MESSAGE);
          ne.printStackTrace();
        }

      }
      // The dialog closes on every action, including cancel and a failed save after the error
      // message.
      hide();

    }

    /**
     * Sets the dialog to a state that expedites a save map definition as behavior.
     */
    public void showSave() {
      // false puts the explorer panel into save mode rather than load mode.
      m_namedResPanel.setup(false);
      ControlsUtil.centerComponentOnOwner(m_owner, this);
      show();
    }
    
  }
  
}
