/*
 * Returns recently used maps to the caller as a list of MapDefParams, exposed through getMaps.
 * writeData and readData use the same "recent-maps"/"recent-map" layout as RecentMapsRequest, with
 * IOUtils converting each entry.
 */
package com.zalberio.mjm.io;

import com.zalberio.beans.vmapj.MapDefParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class RecentMapsResponse extends MJMResponseImpl implements MJMDataIO {
  private List maps = new ArrayList();

  public RecentMapsResponse() {
    super();
  }

  public RecentMapsResponse(List aList) {
    super();
    maps = aList;
  }

  public List getMaps() {
    return maps;
  }

  public Element writeData() throws JDOMException {
    Element data = new Element("data");
    Element mapsTag = new Element("recent-maps");
    // A null list still writes an empty "recent-maps" element rather than leaving it out.
    if (maps != null) {
      Iterator iter = maps.iterator();
      while (iter.hasNext()) {
        mapsTag.addContent(IOUtils.composeRecentMap((MapDefParams)iter.next()));
      }
    }
    data.addContent(mapsTag);
    return data;
  }

  public void readData(Element e) throws JDOMException {
    Element mapsTag = e.getChild("recent-maps");
    // Parsed entries are added after any already in the list; with no "recent-maps" tag the list
    // stays as it was.
    if (mapsTag != null) {
      List recentMapsElements = mapsTag.getChildren("recent-map");
      Iterator iter = recentMapsElements.iterator();
      while (iter.hasNext()) {
        Element recentMapElement = (Element)iter.next();
        MapDefParams mdParams = IOUtils.resolveRecentMap(recentMapElement);
        maps.add(mdParams);
      }
    }
  }
}
