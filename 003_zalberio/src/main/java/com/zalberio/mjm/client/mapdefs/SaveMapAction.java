package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.mapj.GeosetComposer;
import com.zalberio.mapj.LayersChangeEvent;
import com.zalberio.mapj.LayersChangeListener;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.io.SaveFileRequest;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.xmlprot.mxtj.MapPersistenceComposer;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/** Provides menu items to allow for Saving or Save As.  Checks to see if user has
  * specified a default directory.
  */
public class SaveMapAction extends AbstractAction implements LayersChangeListener, PropertyChangeListener {
    /** Create a new SaveMapAction prompting only to begin with
      */
    public static final int SAVE_TYPE_PROMPT_ONCE   = 0;

    /** Create a new SaveMapAction prompting always
      */
    public static final int SAVE_TYPE_PROMPT_ALWAYS = 1;

    private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
    private MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();
    private MJMMapChooser m_chooser;
    private VisualMapJ m_vMapJ;
    private String m_encoding;
    private int m_saveType;
    /**
     * Map preferences are requested from the server only on the first save; later saves reuse
     * m_bHumanReadable.
     */
    boolean m_bGotDefaultMapsDirectory = false;
    boolean m_bHumanReadable = false;

    private SaveMapAction m_saveAction;

    /** Required when disabling the "Save" action after saving with name
    */
    public void setSaveAction(SaveMapAction saveAction)
    {
        m_saveAction = saveAction;
    }

    /** Establishes a new SaveMapAction
     *  @param chooser MJMMapChooser object on which to make save to
     *  @param vMapj VisualMapJ object of current map
     */
    public SaveMapAction(MJMMapChooser chooser, VisualMapJ vMapj,
        int saveType)
    {
        m_chooser = chooser;
        m_vMapJ = vMapj;
        m_saveType = saveType;

        String image = null;
        String description = null;
        // SAVE_TYPE_PROMPT_ONCE selects the Save icon and text; any other value is treated as Save
        // As.
        if (saveType == SAVE_TYPE_PROMPT_ONCE)
        {
            image = "/images/save.gif";
            description = m_rb.getString("panel.mapdefs.save.description");
        }
        else
        {
            image = "/images/saveas.gif";
            description = m_rb.getString("panel.mapdefs.saveas.description");
        }

        //set the button's icon, and description (for tooltip help)
        putValue(Action.SMALL_ICON, IconFactory.create(image, getClass()));
        putValue(Action.SHORT_DESCRIPTION, description);
        try
        {
            // If the request fails, m_encoding stays null and is still passed to the container and
            // composer on save.
            ServerInfoResponse r = (ServerInfoResponse)m_rd.sendRequest(new ServerInfoRequest());
            m_encoding = r.getPreferredEncoding();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        //default to not being enabled
        setEnabled(false);
    }

    /** Called when action is performed
     *  @param e ActionEvent which triggers action
     */
    public void actionPerformed(ActionEvent e)
    {
        MapDefContainer mapDefContainer = null;

        //user has never saved, check to see if a default map for saving is set
        if (!m_bGotDefaultMapsDirectory)
        {
            String dir = null;
            //check to see if a default Maps directory is set
            try
            {
                // try to get map preferences from server
                MapPreferencesResponse mpr =
                    (MapPreferencesResponse)m_rd.sendRequest(
                        new MapPreferencesRequest());
                dir = mpr.getDirectory();
                m_bHumanReadable = mpr.isHumanReadable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // If we got a directory, use it for the container
            if (dir != null)
            {
                // This default container is only a starting point for the chooser; on later calls
                // it stays null.
                mapDefContainer = new FileMapDefContainer(dir);
                mapDefContainer.setHumanReadable(m_bHumanReadable);
            }

            //only need to get this once
            m_bGotDefaultMapsDirectory = true;
        }

        String mapName = null;

        if (m_saveType == SAVE_TYPE_PROMPT_ALWAYS)
        {
            // Prompt for the name and location
            boolean bSave = m_chooser.showSave("", mapDefContainer);
            if (!bSave)
            {
                return;
            }
            //disable "Save" action so that Save only prompts for save name
            m_saveAction.setEnabled(false);

            mapName = m_chooser.getMapName();
        }
        else // Just do saveMapDefinition or ask for the name if we don't have one
        {
            //get the (possibly) set save name
            mapName = m_chooser.getSaveName();
            if (mapName == null || mapName.equals("")) //never been saved include selection of directory
            {
                boolean saved = m_chooser.showSave("", mapDefContainer);
                if (!saved)
                {
                    return;
                }
                // The prompt is skipped once a save name exists, so later saves reuse that name
                // and the chooser's container.
                mapName = m_chooser.getMapName();
            }

            //disable this action if currently enabled
            setEnabled(false);
        }

        // Use the container selected in the chooser
        mapDefContainer = m_chooser.getMapDefContainer();

        // regardless of where we got the container from before...
        mapDefContainer.setEncoding(m_encoding);
        mapDefContainer.setHumanReadable(m_bHumanReadable);

        try
        {
            if (mapDefContainer instanceof FileMapDefContainer)
            {
                // compose the map into a buffer and have the server write it
                FileMapDefContainer fmdc = (FileMapDefContainer)mapDefContainer;
                // The server writes the file; the client only builds the bytes in memory.
                String path = new File(fmdc.getDirectory(), mapName).getPath();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // A name ending in .gst, in any case, is written as a geoset; anything else is
                // written in map persistence format.
                if (mapName.toLowerCase().endsWith(".gst"))
                {
                    GeosetComposer gc = new GeosetComposer(m_vMapJ.getMapJ(), bos);
                    gc.writeGeoset();
                }
                else
                {
                    MapPersistenceComposer composer;
                    // With relative paths on, the composer gets the target directory, so paths can
                    // be written relative to it.
                    if (m_chooser.isRelativePath())
                    {
                         composer = new MapPersistenceComposer(m_vMapJ.getMapJ(),
                                                                 fmdc.getDirectory());
                    }
                    else
                    {
                        composer = new MapPersistenceComposer(m_vMapJ.getMapJ());
                    }
                    composer.toStream(bos, m_encoding, m_bHumanReadable);
                }
                m_rd.sendRequest(new SaveFileRequest(path, bos.toByteArray()));

            }
            else // Other containers save the map definition directly
            {
                m_vMapJ.getMapJ().saveMapDefinition(mapDefContainer, mapName);
            }
            // The name and recent list are updated only after the write succeeded; a failure skips
            // both.
            m_chooser.setSaveName(mapName);
            MapDefParams mapDefParams = new MapDefParams(mapDefContainer, mapName);
            RecentMapsManager.addMap(mapDefParams);
          }
          catch(Exception ex)
          {
              // Construct the error message
              String error = m_rb.getString("panel.mapdefs.save.error.namedres");
              String title = m_rb.getString("wizard.appbuilder.error.title");
              JOptionPane.showMessageDialog(null,
                                new StringBuffer().append(error)
                                                  .append("\n")
                                                  .append(ex.getMessage())
                                                  .toString(),
                                title,
                                JOptionPane.ERROR_MESSAGE);
              ex.printStackTrace();
              // the map is still unsaved, so Save is enabled again
              (m_saveType == SAVE_TYPE_PROMPT_ALWAYS ? m_saveAction : this).setEnabled(true);
        }
    }

    public void layersChange(LayersChangeEvent e)
    {
        // Saving is possible only while the map has at least one layer.
        setEnabled(m_vMapJ.getMapJ().getLayers().size() > 0);
    }

    //PropertyChangeListener
    public void propertyChange(PropertyChangeEvent e)
    {
        setEnabled(m_vMapJ.getMapJ().getLayers().size() > 0);
    }
}
