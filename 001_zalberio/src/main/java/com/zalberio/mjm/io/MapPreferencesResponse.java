/*
 * Holds map preferences returned to the caller and reads single settings out of them. The
 * PreferencesElement starts as an empty one and is replaced by constructor arguments or by
 * readData. writeData sends it as a "preferences" child of "data".
 */
package com.zalberio.mjm.io;

import com.zalberio.mjm.util.PreferencesElement;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MapPreferencesResponse extends MJMResponseImpl implements MJMDataIO {
  private PreferencesElement preferences = new PreferencesElement();

  public MapPreferencesResponse() {
    super();
  }
  
  public MapPreferencesResponse(PreferencesElement prefs) {
    super();
    preferences = prefs;
  }

  public MapPreferencesResponse(String definedDir, String preserveDirCaseSensitivity, String useMime, String returnHumanReadable) {
    super();
    preferences = new PreferencesElement(definedDir, preserveDirCaseSensitivity, useMime, returnHumanReadable);
  }

  public String getDirectory() {
    return preferences.getDirectory();
  }

  /**
   * Gives true only when the stored flag is exactly "true"; any other text gives false.
   */
  public boolean isRemote() {
    return preferences.isRemote().equals("true") ? true : false;
  }

  public String getMime() {
    return preferences.getMime();
  }

  /**
   * A missing attribute counts as human readable. Otherwise Boolean.valueOf gives true only for
   * "true" in any letter case, so "yes" gives false.
   */
  public boolean isHumanReadable() {
    String attr = preferences.isHumanReadable();
    return (attr == null) ? true : Boolean.valueOf(attr).booleanValue();
  }
  
  public PreferencesElement getPreferencesElement() {
    return preferences;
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
