/*
 * Asks for map preferences and answers with the same preferences: process wraps the held
 * PreferencesElement in a MapPreferencesResponse. writeData and readData carry it as a
 * "preferences" child of a "data" element, and writeData sends an empty "preferences" element when
 * none is held.
 */
package com.zalberio.mjm.io;

import com.zalberio.mjm.util.PreferencesElement;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MapPreferencesRequest extends MJMRequestImpl implements MJMDataIO {
  /**
   * Shadows the inherited caching mode. The no-argument constructor leaves it at 1, the
   * constructors given preferences set it to 2, and getResponseCaching reports this field.
   */
  private int responseCaching = 1;
  private PreferencesElement preferences = null;

  public MapPreferencesRequest() {
    super();
    responseCaching = 1;
  }

  public MapPreferencesRequest(String definedDir, String preserveDirCaseSensitivity, String useMime, String returnHumanReadable) {
    super();
    responseCaching = 2;
    preferences = new PreferencesElement(definedDir, preserveDirCaseSensitivity, useMime, returnHumanReadable);
  }

  public MapPreferencesRequest(PreferencesElement prefs) {
    super();
    responseCaching = 2;
    preferences = prefs;
  }

  public int getResponseCaching() {
    return responseCaching;
  }

  public MJMResponse process() throws Exception {
    return new MapPreferencesResponse(preferences);
  }

  public Element writeData() throws JDOMException {
    Element data = new Element("data");
    if (preferences != null) {
      data.addContent(new PreferencesElement(preferences));
    }
    else {
      data.addContent(new Element("preferences"));
    }
    return data;
  }

  public void readData(Element e) throws JDOMException {
    Element preferencesTag = e.getChild("preferences");
    preferences = new PreferencesElement(preferencesTag);
  }
}
