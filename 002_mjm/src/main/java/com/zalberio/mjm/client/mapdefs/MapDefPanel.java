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
import com.zalberio.mjm.client.ClientPanel;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.ActionPopupMenu;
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
 * Map view panel with a toolbar, a right-click tool menu and a coordinate status bar. It listens
 * to its own MapJ so the view is fitted to the first layer added to an empty map.
 */
public class MapDefPanel extends ClientPanel
  implements LayersChangeListener
{
  private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private VisualMapJ mapView = new VisualMapJ();
  private CoordinatePanel statusBar = null;
  private MapPreferencesResponse preferences = null;
  private NewMapAction newAction;
  private MapPrinter printer;
  private SaveMapAction saveAction;
  private boolean layersLoaded = false;

  ActionPopupMenu popupMenu = new ActionPopupMenu();
  ZoomInMapTool2 zoomInTool;
  ZoomOutMapTool zoomOutTool;
  PanMapTool panTool;
  RulerMapTool rulerTool;
  InfoMapTool infoTool;
  ObjectSelectionMapTool selectTool;
  RectangleSelectionMapTool rectangleSelectTool;
  RadiusSelectionMapTool radiusSelectTool;
  PolygonSelectionMapTool polygonSelectTool;
  BoundarySelectionMapTool boundarySelectTool;
  ViewEntireLayer viewEntireLayerTool;
  LayerSaveControl layerControlAction;
  MapOptionsAction mapOptionsAction;


  /**
   * Creates a map view panel for viewing existing maps
   */
  public MapDefPanel()
  {
    // create the GUI
    super(resources.getString("panel.mapdefs.title"), MJMServiceType.MAPXTREME,
          ((Integer)resources.getObject("panel.mapdefs.title.mnemonic")).intValue());
    setLayout(new BorderLayout());

    MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();

    mapView.setBorder(BorderFactory.createEtchedBorder());

    mapView.setBackground(Color.white);

    mapView.setName("map");

    // get map renderer from server properties
    try
    {
      // Preferences are fetched once here and later handed to PreferencesDialog. If this request
      // fails, preferences stays null and that null is what the dialog receives.
      preferences = (MapPreferencesResponse)dispatcher.sendRequest(new MapPreferencesRequest());
      String mime = preferences.getMime();
      String url = null;

      // A server URL is requested only for remote rendering. Otherwise url stays null and the map
      // view keeps its default renderer params.
      if (preferences.isRemote() == true)
      {
        url = ((FetchServiceResponse)dispatcher.sendRequest(new FetchServiceRequest(MJMServiceType.MAPXTREME)))
          .getService().getURL();
      }

      if (url != null)
      {
        RendererParams renderer = new RendererParams(url, mime);
        mapView.setRendererParams(renderer);
      }
    }
    catch (Exception e)
    {
      // Any failure is only printed, so the panel is still built, using the default renderer.
      e.printStackTrace();
    }


    // Layout the component
    add(mapView, BorderLayout.CENTER);
    statusBar = new CoordinatePanel(mapView);
    // The status bar listens to the map view's property changes so it can follow the map.
    mapView.addPropertyChangeListener(statusBar);
    add(statusBar, BorderLayout.SOUTH);

    // register with the mapJ level to gain access to
    // the layers changed event, so we know when the
    // map is not empty
    mapView.getMapJ().addLayersChangeListener(this);
  }

  /**
   * Set up the GUI. We need to be sure that all the components
   * in the Panel have been instantiated and added before we
   * finish setting everything up.
   */
  public void finishInitializing()
  {
    // Inside an applet there is no Frame ancestor, so f stays null and every dialog and action
    // below gets a null owner. Outside an applet, the panel must already be in a window for the
    // ancestor lookup to return one.
    Frame f = null;
    if (!VMInfo.isInsideApplet())
    {
      f = (Frame)ControlsUtil.getWindowAncestor(this);
    }

    MapSaveDialog mapSaveDialog = new MapSaveDialog(f, null);
    PreferencesDialog preferencesDialog = new PreferencesDialog(f,preferences);

    newAction = new NewMapAction(f, mapSaveDialog, mapView, statusBar);
    printer = new MapPrinter(f,mapView);

    mapView.setShowToolTips(true);

    zoomInTool = new ZoomInMapTool2();
    zoomOutTool = new ZoomOutMapTool();
    panTool = new PanMapTool();
    rulerTool = new RulerMapTool();
    infoTool = new InfoMapTool();
    selectTool = new ObjectSelectionMapTool();
    rectangleSelectTool = new RectangleSelectionMapTool();
    radiusSelectTool = new RadiusSelectionMapTool();
    polygonSelectTool = new PolygonSelectionMapTool();
    boundarySelectTool = new BoundarySelectionMapTool();
    viewEntireLayerTool = new ViewEntireLayer();
    layerControlAction = new LayerSaveControl(this);
    mapOptionsAction = new MapOptionsAction(f, mapView);

    MapToolBar toolBar = new MapToolBar(new ArrayList());
    toolBar.setFloatable(false);

    toolBar.add(newAction).setName("New");
    toolBar.add(new OpenMapAction(mapSaveDialog, mapView)).setName("Open...");
    // Save prompts only when no save name is known. Save As always prompts and holds Save so it
    // can disable Save after a successful dialog.
    saveAction = new SaveMapAction(mapSaveDialog, mapView, SaveMapAction.SAVE_TYPE_PROMPT_ONCE);
    toolBar.add(saveAction).setName("Save...");
    SaveMapAction saveAsAction = new SaveMapAction(mapSaveDialog, mapView, SaveMapAction.SAVE_TYPE_PROMPT_ALWAYS);
    saveAsAction.setSaveAction(saveAction);
    toolBar.add(saveAsAction).setName("Save As...");
    toolBar.add(printer).setName("Print...");
    toolBar.addSeparator();
    toolBar.add(zoomInTool).setName("zoom In");
    toolBar.add(zoomOutTool).setName("zoom Out");
    toolBar.add(panTool).setName("Pan");
    toolBar.add(rulerTool).setName("Ruler");
    toolBar.add(infoTool).setName("Info");
    toolBar.addSeparator();
    toolBar.add(selectTool).setName("Select");
    toolBar.add(rectangleSelectTool).setName("Select Within Rectangle");
    toolBar.add(radiusSelectTool).setName("Select Within Radius");
    toolBar.add(polygonSelectTool).setName("Select Within Polygon");
    toolBar.add(boundarySelectTool).setName("Select Within Boundary");
    toolBar.addSeparator();    
    toolBar.add(mapOptionsAction).setName("Map Options...");
    toolBar.add(new PreferencesAction(preferencesDialog, mapView)).setName("Preferences...");
    toolBar.addSeparator();

    AddTheme addThemeTool = new AddTheme(f);
    try
    {
      // If the theme tool cannot attach to the map view, the error is only printed and the button
      // is still added.
      addThemeTool.setVisualMapJ(mapView);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    toolBar.add(addThemeTool).setName("Add Theme...");
    toolBar.addSeparator();

    try
    {
      viewEntireLayerTool = new ViewEntireLayer();
      viewEntireLayerTool.setVisualMapJ(mapView);
      toolBar.add(viewEntireLayerTool).setName("View Entire Layer...");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    toolBar.add(layerControlAction).setName("Layer Control");
    toolBar.addSeparator();
    toolBar.add(new AboutAction(f, resources.getString("client.title.about"),
                                resources.getString("client.title"))).setName("About...");
    toolBar.setName("toolbar");

    // Add the toolbar to the component
    add(toolBar, BorderLayout.NORTH);

    // Add the map tools from the toolBar to the popup menu
    popupMenu.add(zoomInTool).setName("zoom In");
    popupMenu.add(zoomOutTool).setName("zoom Out");
    popupMenu.add(panTool).setName("Pan");
    popupMenu.add(rulerTool).setName("Ruler");
    popupMenu.add(infoTool).setName("Info");
    popupMenu.add(selectTool).setName("Select");
    popupMenu.add(rectangleSelectTool).setName("Select Within Rectangle");
    popupMenu.add(radiusSelectTool).setName("Select Within Radius");
    popupMenu.add(polygonSelectTool).setName("Select Within Polygon");
    popupMenu.add(boundarySelectTool).setName("Select Within Boundary");
    popupMenu.addSeparator();
    popupMenu.add(viewEntireLayerTool).setName("View Entire Layer...");
    popupMenu.add(layerControlAction).setName("Layer Control");
    popupMenu.add(mapOptionsAction).setName("Map Options...");

    // All three mouse events are checked because platforms differ in which one reports
    // isPopupTrigger.
    mapView.addMouseListener(new MouseAdapter()
                             {
                               public void mousePressed(MouseEvent event)
                               {
                                 showPopup(mapView, event);
                               }

                               public void mouseClicked(MouseEvent event)
                               {
                                 showPopup(mapView, event);
                               }

                               public void mouseReleased(MouseEvent event)
                               {
                                 showPopup(mapView, event);
                               }
                             }
    );
  }

  /**
   * Displays the popup menu if it is triggered
   * @param comp component on which the menu is shown
   * @param event MouseEvent to be handled
   */
  void showPopup(Component comp, MouseEvent event)
  {
    if (event.isPopupTrigger())
    {
      popupMenu.show(comp, event.getX(), event.getY());
    }
  }

  /**
   * Checks whether the map definition has unsaved changes
   * @return true if there are unsaved changes
   */
  public boolean hasUnsavedChanges()
  {
    // Unsaved changes are tracked by Save's enabled state. Saving disables it, and a layer or
    // property change with at least one layer enables it again. saveAction is null until
    // finishInitializing has run.
    return saveAction.isEnabled();
  }

  /**
   * method of prompting the user to save
   * @return the prompt to be used when prompting the user to save
   */
  public String getSavePrompt()
  {
    // The prompt has two lines and ends with a newline.
    return resources.getString("map_definition_contains_unsaved_changes") +
      "\n" + resources.getString("save_it_now") + "\n";
  }

  /**
   * Process the action for unsaved changes by saving the map
   * @return true if the map was saved
   */
  public boolean processUnsavedChanges()
  {
    // The null event is never read by SaveMapAction. Save stays enabled when the user cancels the
    // dialog or the save fails, so the changes are still unsaved.
    saveAction.actionPerformed(null);
    return !saveAction.isEnabled();
  }

  /**
   * When the first layer is added to an empty map, fit the map
   * to that layer
   * @param evt the LayersChangeEvent
   */
  public void layersChange(LayersChangeEvent evt)
  {
    // layersLoaded is true while the map has content. A loaded or added map definition sets it
    // without zooming. The first layer in an empty map sets it after a fit. Dropping to zero
    // layers clears it, so the next layer is fitted again.
    MapJ mapJ = (MapJ)evt.getSource();

    int layerCount = mapJ.getLayers().size();

    // a loaded or added map definition brings its own view,
    // so no zoom is done
    String name = evt.getEventName();
    if (name.equals("MapDefAdded") || name.equals("MapDefLoaded"))
    {
      layersLoaded = true;
    }
    // zoom on first layer
    else if (!layersLoaded && (layerCount != 0))
    {
      fitToLayer(mapJ);
      layersLoaded = true;
    }
    // all layers have been removed
    else if (layersLoaded && (layerCount == 0))
    {
      layersLoaded = false;
    }

  }

/**
 * Fit the newly added layer into the Map window
 * The last layer in Layers is the one just loaded.
 */
  private boolean fitToLayer(MapJ map)
  {
    Layers layers = map.getLayers();
    // This is reached only with a non-zero layer count, so the index is at least 0. The cast is
    // outside the try, so a last layer that is not a DataLayer throws to the caller.
    DataLayer dLayer = (DataLayer)layers.get(layers.size()-1);
    boolean isLayerBounds = false;
    try
    {
      DoubleRect bounds = dLayer.getBounds();
      isLayerBounds = bounds != null;
      if (isLayerBounds)
      {
        map.setBounds(bounds);
      }
      else
      {
        // Halving then restoring leaves the zoom where it was, e.g. 1000 to 500 and back to 1000,
        // through two setZoom calls.
        double zoom = map.getZoom();
        map.setZoom(zoom / 2.0);
        map.setZoom(zoom);
      }
    }
    catch (Exception e)
    {
      // The result is only reported. layersChange marks the layers loaded whether or not the fit
      // worked.
      isLayerBounds = false;
    }
    return isLayerBounds;
  }
}
