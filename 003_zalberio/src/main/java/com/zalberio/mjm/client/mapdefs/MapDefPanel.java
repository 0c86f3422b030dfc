package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.theme.AddTheme;
import com.zalberio.beans.tools.BoundarySelectionMapTool;
import com.zalberio.beans.tools.InfoMapTool;
import com.zalberio.beans.tools.MapToolBar;
import com.zalberio.beans.tools.ObjectSelectionMapTool;
import com.zalberio.beans.tools.PanMapTool;
import com.zalberio.beans.tools.PolygonSelectionMapTool;
import com.zalberio.beans.tools.RadiusSelectionMapTool;
import com.zalberio.beans.tools.RectangleSelectionMapTool;
import com.zalberio.beans.tools.RulerMapTool;
import com.zalberio.beans.tools.ViewEntireLayer;
import com.zalberio.beans.tools.ZoomInMapTool2;
import com.zalberio.beans.tools.ZoomOutMapTool;
import com.zalberio.beans.vmapj.MapPrinter;
import com.zalberio.beans.vmapj.RendererParams;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mapj.Layers;
import com.zalberio.mapj.LayersChangeEvent;
import com.zalberio.mapj.LayersChangeListener;
import com.zalberio.mapj.MapJ;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.MJMPanel;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.MJMPopupMenu;
import com.zalberio.util.ControlsUtil;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.VMInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * <code>MapDefPanel</code> displays the map defn data with map rendering.
 */

public class MapDefPanel
    extends MJMPanel
    implements LayersChangeListener
{

    // resource bundle
    private static final ResourceBundle MJM_BUNDLE = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    // map renderer
    VisualMapJ m_vMapJ = new VisualMapJ();

    // status panel
    private CoordinatePanel m_statusBar = null;

    // map preference response from server (remote and mime)
    private MapPreferencesResponse m_resp = null;

    // map rendering action
    private NewMapAction m_newMapAction;
    private MapPrinter m_printAction;
    private SaveMapAction m_saveAction;
    private boolean m_bMapLoaded = false;

    // the popup menu
    MJMPopupMenu m_popup = new MJMPopupMenu();

    // These are the standard mapping actions.
    ZoomInMapTool2 m_zoomInAction;
    ZoomOutMapTool m_zoomOutAction;
    PanMapTool m_panAction;
    RulerMapTool m_rulerAction;
    InfoMapTool m_infoAction;

    ObjectSelectionMapTool m_objectSelectionAction;
    RectangleSelectionMapTool m_rectangleSelectionAction;
    RadiusSelectionMapTool m_radiusSelectionAction;
    PolygonSelectionMapTool m_polygonSelectionAction;
    BoundarySelectionMapTool m_boundarySelectionAction;

    // view entire layer
    ViewEntireLayer m_viewEntire;

    // layer control dialog
    MJMLayerControl m_mjmLayerControl;

    // map options dialog
    MapOptionsAction m_mapOptionsAction;


    /** Construct the controls panel. */
    public MapDefPanel()
    {
        // The mnemonic entry must be stored as an Integer in the bundle, or this cast throws
        // ClassCastException.
        super(MJM_BUNDLE.getString("panel.mapdefs.title"), 
                MJMServiceType.MAPXTREME,
                ((Integer)MJM_BUNDLE.getObject("panel.mapdefs.title.mnemonic")).intValue()
        );
        setLayout(new BorderLayout());

        MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();

        m_vMapJ.setBorder(BorderFactory.createEtchedBorder());
        m_vMapJ.setBackground(Color.white);
        m_vMapJ.setName("map");
        try
        {
            // get mime and remote parameters
            m_resp = (MapPreferencesResponse) dispatcher.sendRequest
                (new MapPreferencesRequest());

            // If the request returns null this throws, the exception is caught below and the map
            // keeps its default renderer.
            String mimeType = m_resp.getMime();
            boolean bRemote = m_resp.isRemote();
            String service = null;

            // The map service is fetched only for remote rendering; without it the map renders with
            // the default parameters.
            if (bRemote)
            {
                FetchServiceRequest req = new FetchServiceRequest(MJMServiceType.MAPXTREME);

                FetchServiceResponse resp =
                    (FetchServiceResponse) dispatcher.sendRequest(req);

                service = resp.getService().getURL();
            }

            // remote rendering requires valid service name
            if (service != null)
            {
                RendererParams rp =
                    new RendererParams(service, mimeType);

                m_vMapJ.setRendererParams(rp);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        add(m_vMapJ, BorderLayout.CENTER);

        m_statusBar = new CoordinatePanel(m_vMapJ);
        m_vMapJ.addPropertyChangeListener(m_statusBar);
        add(m_statusBar, BorderLayout.SOUTH);
        // Registered last so layer events can reach layersChange only after the status bar exists.
        m_vMapJ.getMapJ().addLayersChangeListener(this);
    }


    /**
     * Once we know who our frame is, then we can do real initialization.
     */
    public void finishInitializing()
    {
        Frame owner = null;

        // Inside an applet there is no owning Frame, so the dialogs are created with a null owner.
        if (!VMInfo.isInsideApplet())
        {
           // ask the frame for the window parent
           owner = (Frame)ControlsUtil.getWindowAncestor(this);
        }

        MJMMapChooser mc = new MJMMapChooser(owner, null);
        // Receives the response from construction time; the dialog reads fresh preferences each
        // time it is shown.
        MJMMapPreferences mp = new MJMMapPreferences(owner, m_resp);

        // These are the standard mapping actions.
        m_newMapAction = new NewMapAction(owner, mc, m_vMapJ, m_statusBar);
        m_printAction = new MapPrinter(owner, m_vMapJ);
        m_vMapJ.setShowToolTips(true);
        m_zoomInAction = new ZoomInMapTool2();
        m_zoomOutAction = new ZoomOutMapTool();
        m_panAction = new PanMapTool();
        m_rulerAction = new RulerMapTool();
        m_infoAction = new InfoMapTool();

        m_objectSelectionAction = new ObjectSelectionMapTool();
        m_rectangleSelectionAction = new RectangleSelectionMapTool();
        m_radiusSelectionAction = new RadiusSelectionMapTool();
        m_polygonSelectionAction = new PolygonSelectionMapTool();
        m_boundarySelectionAction = new BoundarySelectionMapTool();

        // view entire layer
        m_viewEntire = new ViewEntireLayer();

        // layer control dialog
        m_mjmLayerControl = new MJMLayerControl(this);

        // map options dialog
        m_mapOptionsAction = new MapOptionsAction(owner, m_vMapJ);

        // panel toolbar
        MapToolBar tb = new MapToolBar(new ArrayList());
        tb.setFloatable(false);
        tb.add(m_newMapAction).setName("New");
        tb.add(new LoadMapAction(mc, m_vMapJ)).setName("Open...");
        m_saveAction = new SaveMapAction(mc, m_vMapJ, SaveMapAction.SAVE_TYPE_PROMPT_ONCE);
        tb.add(m_saveAction).setName("Save...");
        SaveMapAction saveAs = new SaveMapAction(mc, m_vMapJ,
            SaveMapAction.SAVE_TYPE_PROMPT_ALWAYS);
        saveAs.setSaveAction(m_saveAction);
        tb.add(saveAs).setName("Save As...");
        tb.add(m_printAction).setName("Print...");
        tb.addSeparator();
        tb.add(m_zoomInAction).setName("zoom In");
        tb.add(m_zoomOutAction).setName("zoom Out");
        tb.add(m_panAction).setName("Pan");
        tb.add(m_rulerAction).setName("Ruler");
        tb.add(m_infoAction).setName("Info");

        tb.addSeparator();

        tb.add(m_objectSelectionAction).setName("Select");
        tb.add(m_rectangleSelectionAction).setName("Select Within Rectangle");
        tb.add(m_radiusSelectionAction).setName("Select Within Radius");
        tb.add(m_polygonSelectionAction).setName("Select Within Polygon");
        tb.add(m_boundarySelectionAction).setName("Select Within Boundary");

        tb.addSeparator();
        tb.add(m_mapOptionsAction).setName("Map Options...");
        tb.add(new PreferencesAction(mp, m_vMapJ)).setName("Preferences...");
        tb.addSeparator();

        AddTheme addTheme;
        addTheme = new AddTheme(owner);
        try
        { 
            addTheme.setVisualMapJ(m_vMapJ);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        tb.add(addTheme).setName("Add Theme...");
        tb.addSeparator();
	  
        // The ViewEntireLayer made earlier is replaced here, so the popup menu gets the instance
        // bound to the map.
        try
        { 
	    m_viewEntire = new ViewEntireLayer();
            m_viewEntire.setVisualMapJ(m_vMapJ);
	    tb.add(m_viewEntire).setName("View Entire Layer...");
        } 
        catch (Exception e) 
        { 
            e.printStackTrace();
        }

        // layer control menu item
        tb.add(m_mjmLayerControl).setName("Layer Control");
        tb.addSeparator();
        tb.add(new AboutAction(owner,
                               MJM_BUNDLE.getString("client.title.about"),
                               MJM_BUNDLE.getString("client.title")
        )).setName("About...");
        tb.setName("toolbar");

        add(tb, BorderLayout.NORTH);


        // set up popup menu and make a MouseListener for the map
        m_popup.add(m_zoomInAction).setName("zoom In");
        m_popup.add(m_zoomOutAction).setName("zoom Out");
        m_popup.add(m_panAction).setName("Pan");
        m_popup.add(m_rulerAction).setName("Ruler");
        m_popup.add(m_infoAction).setName("Info");

        m_popup.add(m_objectSelectionAction).setName("Select");
        m_popup.add(m_rectangleSelectionAction).setName("Select Within Rectangle");
        m_popup.add(m_radiusSelectionAction).setName("Select Within Radius");
        m_popup.add(m_polygonSelectionAction).setName("Select Within Polygon");
        m_popup.add(m_boundarySelectionAction).setName("Select Within Boundary");

        m_popup.addSeparator();

        m_popup.add(m_viewEntire).setName("View Entire Layer...");
        m_popup.add(m_mjmLayerControl).setName("Layer Control");
        m_popup.add(m_mapOptionsAction).setName("Map Options...");

        // The popup check runs on press, click and release because platforms report the popup
        // trigger on different events.
        m_vMapJ.addMouseListener(
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    showPopup(m_vMapJ, e);
                }

                public void mouseClicked(MouseEvent e)
                {
                    showPopup(m_vMapJ, e);
                }

                public void mouseReleased(MouseEvent e)
                {
                    showPopup(m_vMapJ, e);
                }
            });
    }


    /** Show the popup menu on the component parameter. */
    void showPopup(Component c, MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            m_popup.show(c, e.getX(), e.getY());
        }
    }


    /**
     * @return true if this panel has unsaved changes that should be dealt with
     * before allowing the user to exit.
     */
    public boolean hasUnsavedChanges()
    {
        // The Save action being enabled is what marks the map as having unsaved changes; this
        // throws if finishInitializing has not run yet.
        return m_saveAction.isEnabled();
    }


    /**
     * @return a prompt to save unsaved changes
     */
    public String getSavePrompt()
    {
        StringBuffer sbPrompt = new StringBuffer();

        sbPrompt.append(
            MJM_BUNDLE.getString("map_definition_contains_unsaved_changes")
        );
        sbPrompt.append("\n");
        sbPrompt.append(MJM_BUNDLE.getString("save_it_now"));
        sbPrompt.append("\n");

        return sbPrompt.toString();
    }


    /**
     * Save the pending changes.
     * @return true if it's ok to proceed with the exit (i.e. no problem)
     */
    public boolean processUnsavedChanges()
    {
        // The save action is invoked with no event, so it must accept a null ActionEvent. It stays
        // enabled when the save is cancelled or fails, so the changes are still unsaved.
        m_saveAction.actionPerformed(null);
        return !m_saveAction.isEnabled();
    }


    /**
     * Track whether a map is loaded, and compute the map bounds when the
     * first layers appear.
     */
    public void layersChange(final LayersChangeEvent ev)
    {
        MapJ rMap = (MapJ) ev.getSource();
        int nSize = rMap.getLayers().size();

        String evName = ev.getEventName();

        // Map definitions carry their own bounds, so loading one only marks the map as loaded.
        if (evName.equals("MapDefAdded") || evName.equals("MapDefLoaded"))
        {
            m_bMapLoaded = true;
        }
        else if (!m_bMapLoaded && nSize != 0)
        {
            computeMapBounds(rMap);
            m_bMapLoaded = true;
        }
        else if (m_bMapLoaded  && nSize == 0)
        {
            m_bMapLoaded = false;
        }
    }


    /**
     * Compute the bounds of the map from the currently displaying layers.
     */
    private boolean computeMapBounds(MapJ map)
    {
        Layers layers = map.getLayers();

        // get data layer with bounds
        DataLayer dl = (DataLayer) layers.get(layers.size() - 1);

        DoubleRect bounds = null;

        boolean bLayerValid = false;

        try
        {
            bounds = dl.getBounds();
            bLayerValid = (bounds != null);

            if (bLayerValid)
            {
                map.setBounds(bounds);
            }
            else
            {
                // need to refresh map
                double zoom = map.getZoom();
                // Halving the zoom and then restoring it forces a redraw without changing the
                // final zoom.
                map.setZoom(zoom/2);
                map.setZoom(zoom);
            }
        }
        catch (Exception ex)
        {
            // Any failure in reading bounds or zooming is reported only through the false return
            // value.
            bLayerValid = false;
        }

        return bLayerValid;
    }
}
