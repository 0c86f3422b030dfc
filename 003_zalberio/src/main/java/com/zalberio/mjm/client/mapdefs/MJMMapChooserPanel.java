package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.MapDefChooserPanel;
import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.jndi.namedres.explorer.NamedResourcesExplorerPanel;
import com.zalberio.jndi.namedres.explorer.NamedResourcesPropertiesManager;
import com.zalberio.jndi.namedres.explorer.ResourceTypeFilter;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.mapdefcontainer.NamedMapDefContainer;
import com.zalberio.mapxtreme.client.ServerCapability;
import com.zalberio.mjm.client.MJMControlsFactory;
import com.zalberio.mjm.client.user.NamedResUser;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.mjm.util.MJMFileMapDefContainer;
import com.zalberio.mjm.util.NotAvailablePanel;
import com.zalberio.mjm.util.UIPreferencesUtils;
import com.zalberio.util.ControlsFactory;
import com.zalberio.util.VMInfo;
import com.zalberio.xmlprot.XMLUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.swing.JFileChooser;

/**
 * An adapter class for the MapDefChooserPanel bean.
 * <p>Derived from com.zalberio.beans.util.MapDefChooserPanel
 */
public class MJMMapChooserPanel extends MapDefChooserPanel 
  implements ActionListener, PropertyChangeListener {

  /**
   * <code>ResourceBundle</code> containing all the strings displayed on the screen
   */
  private static final ResourceBundle m_rb =
      ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    /**
     * Filters are shared static instances, so every chooser in the VM offers the same mdf and gst
     * filters.
     */
    private static final MJMFileFilter MDF_FILTER = new MJMFileFilter(new String[]{"mdf"},
    m_rb.getString("panel.mapdefs.chooser.mdf_files"));
    
    private static final MJMFileFilter GST_FILTER = new MJMFileFilter(new String[]{"gst"},
    m_rb.getString("panel.mapdefs.chooser.gst_files"));

  private String m_xmlEncoding = null;
  
  /**
   * Records that the mdf filter was applied on the first load, so later loads keep whatever filter
   * the user picked.
   */
  private boolean bFilterSet = false;

  /**
   * Named resources explorer panel shown in the tabbed pane.
   */
  private NamedResourcesExplorerPanel m_namedResPanel;
  private RecentMapsPanel m_recentMapsPanel = new RecentMapsPanel();

  /**
   * Creates the chooser panel with the given owner and dialog name.
   */
  public MJMMapChooserPanel(Window owner, String sDialogName) {

  	super(owner, sDialogName);

    /*
    * Create the Recent Maps tab if we are not in envinsa mode.
    */
    boolean isEnvinsaMode = UIPreferencesUtils.isUseEnvinsaUI();
    // In Envinsa mode inside an applet, non-admin users see placeholder panels in the file system
    // and recent maps tabs.
    if (isEnvinsaMode) {
        boolean isInAppletMode = VMInfo.isInsideApplet();
        //-- If we are in the applet and the user is not an Admin, then remove
        //   the file system tab and display an admin only tab. And show an admin only tab on 
        //   the Recently used maps tab.
        if (isInAppletMode && !NamedResUser.getUser().isAdmin()) {
            //-- remove the file system tab and put up the non admin tab
            String oldTabName = getTabbedPane().getTitleAt(0);
            // Tab 0 is replaced at the same index with its original title, so later tabs keep
            // their positions.
            getTabbedPane().remove(0);
            getTabbedPane().add(new  NotAvailablePanel(), oldTabName, 0);
            
            // add the recently used maps tab but add the not available panel
            getTabbedPane().add(new NotAvailablePanel(), m_rb.getString("mapchooser.tab.recent.title"), 1);
        }else {
            // Non-applet or admin users fall through to the normal recent maps tab below.
            isEnvinsaMode = false;  // revert back to the old way of doing things since this is either not an applet or the Admin
        }
    }
                
    if (!isEnvinsaMode) {   // if not envinsa mode, then set up the Recently used tab
        m_recentMapsPanel.addActionListener(this);
        // The recent maps tab sits at index 1, ahead of the named resources tab at index 2.
        getTabbedPane().add(m_recentMapsPanel, m_rb.getString("mapchooser.tab.recent.title"), 1);
    }

    /*
     * Create the named resources tab.
     */
    m_namedResPanel = new NamedResourcesExplorerPanel(false);
    // Only MapDefinition resources are listed in the named resources tab.
    m_namedResPanel.setFilter(new ResourceTypeFilter("MapDefinition"));
    m_namedResPanel.addActionListener(this);
    m_namedResPanel.setName("Named");
    getTabbedPane().add(m_namedResPanel,
        m_rb.getString("panel.mapdefs.chooser.named_res_tab"), 2);
    /**
     * Set up a propertyChangeListener to observe the explorer panel's url property,
     * so that we can update our local XML encoding variable.
     */
    NamedResourcesPropertiesManager.getManager().addPropertyChangeListener("url", this);

  }
  
  public void propertyChange(PropertyChangeEvent pce) {
    String sURL = (String)pce.getNewValue();
    // Http URLs ask the server for its XML encoding; any other URL is treated as file based and
    // uses the local encoding.
    if (sURL != null && sURL.toLowerCase().startsWith("http")) {

        try {
            m_xmlEncoding = ServerCapability.getXMLEncoding(sURL);
        } catch (Exception e) {      	
          // A failure to read the server encoding is rethrown unchecked, dropping the original
          // cause.
          throw new RuntimeException("Unable to get the named resource servlet's XML encoding.");
        } 

    } else {
      //file
      m_xmlEncoding = XMLUtils.getXmlEncoding();
    }
  }

  /**
   * @see com.zalberio.beans.util.MapDefChooserPanel#getControlsFactory()
   */
  protected ControlsFactory getControlsFactory() {
    // A new factory is created on each call; stand-alone mode uses the plain factory, otherwise
    // the MJM one.
    if ( MJMRequestDispatcher.getDispatcher().isStandAlone() ) {
      return new ControlsFactory();
    } else {
  	  return new MJMControlsFactory();
    }
  }

  /**
   * @see com.zalberio.beans.util.MapDefChooserPanel#getFileChooser()
   */
  protected JFileChooser getFileChooser() {

      JFileChooser jfc = getControlsFactory().createFileChooser();
      jfc.addChoosableFileFilter(MDF_FILTER);
      jfc.addChoosableFileFilter(GST_FILTER);
      return jfc;

  }

  /**
   * @see com.zalberio.beans.util.MapDefChooserPanel#getFileMapDefContainer(java.lang.String)
   */
  protected FileMapDefContainer getFileMapDefContainer(String sDirectory) {
    return new MJMFileMapDefContainer(sDirectory);
  }

  /**
   * @see com.zalberio.beans.util.MapDefChooserPanel#getMapDefsFilter()
   */
  protected javax.swing.filechooser.FileFilter getMapDefsFilter() {
    return MDF_FILTER;
  }

  /**
   * @see com.zalberio.beans.util.MapDefChooserPanel#setupChooser(boolean)
   */
  protected void setupChooser(boolean isLoad) {

    super.setupChooser(isLoad);
    // Both added tabs must be switched into the same load or save mode as the base panel.
    m_namedResPanel.setup(isLoad);
    m_recentMapsPanel.setup(isLoad);

  }

  /**
   * Sets up the map defs chooser panel to load a map definition, using a
   * default instance of a container.
   */
  public void setupLoad() {
    setupLoad(null);
  }

  /**
   * Sets up the map defs chooser panel to load a map definition from the
   * specified container.
   *
   * @param mapDefCont	The <code>FileMapDefContainer</code> to use for loading
   * 										a map definition.
   */
  public void setupLoad(FileMapDefContainer mapDefCont) {
      if (!bFilterSet) {        
          // The mdf filter is forced on each save, but on load only the first time.
          setChooserFileFilter(MDF_FILTER);
          bFilterSet = true;
      }
      super.setupLoad(mapDefCont);
  }
  
  /**
   * Sets up the map defs chooser panel to save a map definition, using a
   * default instance of a container.
   */
  public void setupSave(String sDefaultFilename) {
    setupSave(sDefaultFilename, null);
  }

  /**
   * Sets up map defs chooser panel to save a map definition to the specified
   * container.
   *
   * @param sDefaultFilename  The default filename to use, if any.
   * @param mapDefCont        The <code>FileMapDefContainer</code> to use for
   *                          saving a map definition
   */
  public void setupSave(String sDefaultFilename, FileMapDefContainer mapDefCont) {
    setChooserFileFilter(MDF_FILTER);
    super.setupSave(sDefaultFilename, mapDefCont);
  }

  /**
   * Handle <code>ActionEvent</code>s from super and subcomponents
   */
  public void actionPerformed(ActionEvent evt) {
    super.actionPerformed(evt);
    Object oSrc = evt.getSource();
    /* named resource panel events */
    if (oSrc instanceof NamedResourcesExplorerPanel) {
      String sCmd = evt.getActionCommand();
      // Approve builds a named container for the chosen context, tagged with the last known XML
      // encoding, and sets the map name and parameters from it.
      if(sCmd.equals("approve")) {
        // A URL set before this panel was built sent no change event, so its encoding is read now.
        if (m_xmlEncoding == null)
          propertyChange(new PropertyChangeEvent(this, "url", null,
              NamedResourcesPropertiesManager.getManager().getURL()));
        Context context = m_namedResPanel.getSelectedContext();
        MapDefContainer namedmdfcont = new NamedMapDefContainer(context);
        namedmdfcont.setEncoding(this.m_xmlEncoding);
        setMapDefContainer(namedmdfcont);
        setMapName(m_namedResPanel.getNameText());
        setMapDefParams(new MapDefParams(getMapDefContainer(), getMapName()));
                
        // After a save the resource list is refreshed so the new entry shows up.
        if (!isLoadMode()) m_namedResPanel.refreshResources();
        dismissPanel(true);

      } else if(sCmd.equals("cancel")) {        
        // Cancel clears name, container and parameters so callers see no selection.
        setMapName(null);
        setMapDefContainer(null);
        setMapDefParams(null);
        dismissPanel(false);
      }
    /* recent maps panel events */
    } else if (oSrc instanceof RecentMapsPanel) {
        if (evt.getActionCommand().equals("approve")) {
            MapDefParams paramsSelected = m_recentMapsPanel.getSelectedMap();
            // Approve with no recent map selected closes the panel as cancelled.
            if (paramsSelected != null) {
                setMapDefParams(paramsSelected);
                setMapName(paramsSelected.getMapName());
                setMapDefContainer(paramsSelected.getMapDefContainer());
                dismissPanel(true);         
            } else {
                dismissPanel(false);
            }
        } else {
            // Any non-approve command from the recent maps tab is treated as cancel.
            setMapName(null);
            setMapDefContainer(null);
            setMapDefParams(null);
            dismissPanel(false);   
        }
    }
  }
}
