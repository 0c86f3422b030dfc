/*
 * Carries a list of MapDefParams for recently used maps, and process returns them unchanged in a
 * RecentMapsResponse. On the wire each entry becomes a "recent-map" element, built and parsed by
 * IOUtils, inside "recent-maps" within "data".
 */
package com.zalberio.mjm.io;

import com.zalberio.beans.vmapj.MapDefParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class RecentMapsRequest extends MJMRequestImpl implements MJMDataIO {
  /**
   * Kept apart from the inherited caching mode: it is 1 for the empty request and 2 when a list is
   * supplied, as getResponseCaching reports.
   */
  private int responseCaching = 1;
  private List maps = new ArrayList();

  public RecentMapsRequest() {
    super();
    responseCaching = 1;
  }

  public RecentMapsRequest(List aList) {
    super();
    responseCaching = 2;
    maps = aList;
  }

  public int getResponseCaching() {
    return responseCaching;
  }

  public MJMResponse process() throws Exception {
    return new RecentMapsResponse(maps);
  }

  public Element writeData() throws JDOMException {
    Element data = new Element("data");
    Element mapsTag = new Element("recent-maps");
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
    // Parsed entries are appended to the current list, so a request built empty ends up holding
    // just the parsed maps. With no "recent-maps" element the list is left unchanged.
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
