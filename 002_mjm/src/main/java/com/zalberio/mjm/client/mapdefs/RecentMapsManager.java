package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.RecentMapsRequest;
import com.zalberio.mjm.io.RecentMapsResponse;

import java.util.List;

/**
 * Static cache of the recently used maps. It is read from the server on first use and the whole
 * list is sent back after each change.
 */
public final class RecentMapsManager
{
  private static final MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
  private static List maps;

  /**
   * Gets the list of most recently used maps
   * @return a list of MapDefParams objects for each recent map
   */
  public static final List getMaps()
  {
    // The list is loaded lazily and without locking. A failed request leaves maps null, so the
    // next call tries again.
    if (RecentMapsManager.maps == null)
    {
      try
      {
        RecentMapsManager.maps = ((RecentMapsResponse) dispatcher.sendRequest(new RecentMapsRequest()))
            .getMaps();
      } catch (Exception e)
      {
        throw new RuntimeException("Error retrieving list of recent maps: ", e);
      }
    }
    return maps;
  }

  /**
   * Adds the map to the front of the list of recent maps
   * @param map the map to add
   */
  public static final void addMap(MapDefParams map)
  {
    // Only maps from file containers are recorded. Other maps are ignored.
    if (map.getMapDefContainer() instanceof FileMapDefContainer)
    {
      // Matching uses MapDefParams.indexOf equality. Index 0 is already at the front, so nothing
      // changes and the server is not updated. Adding C to [A, B, C] gives [C, A, B]. A map not in
      // the list (-1) is just inserted at the front.
      int index = RecentMapsManager.getMaps().indexOf(map);
      if (index > 0)
      {
        RecentMapsManager.getMaps().remove(index);
      }
      if (index != 0)
      {
        RecentMapsManager.getMaps().add(0, map);
        updateServer();
      }
    }
  }

  /**
   * Gets a map from the list of recent maps
   * @param index of map to get
   * @return the map at the index, or null if the index is out of range
   */
  public static final MapDefParams getMap(int index)
  {
    MapDefParams p = null;
    // Out-of-range indexes return null instead of throwing.
    if (index < RecentMapsManager.getMaps().size() && index >= 0)
    {
      p = (MapDefParams) RecentMapsManager.getMaps().get(index);
    }
    return p;
  }
  
  /**
   * Removes a map from the list of recent maps
   * @param index of map to remove
   * @return the removed map
   */
  public static final MapDefParams removeMap(int index)
  {
    MapDefParams p = null;
    if (index < RecentMapsManager.getMaps().size() && index >= 0)
    {
      p = (MapDefParams) RecentMapsManager.getMaps().remove(index);
      updateServer();
    }
    return p;
  }

  /**
   * Sends the entire list. A failure surfaces as a RuntimeException to the caller.
   */
  public static final void updateServer()
  {
    try
    {
      dispatcher.sendRequest(new RecentMapsRequest(RecentMapsManager.getMaps()));
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error saving list of recent maps: ", e);
    }
  }
}
