package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
The reply from the TABIsRasterRequest cmd.  A simple boolean return indicating if raster references found
*/
public class TABIsRasterResponse extends MJMResponseImpl implements MJMDataIO {
  private static final String IS_RASTER_TAG = "is-raster";

  private boolean raster;

  /**
  Constructor
  */
  public TABIsRasterResponse() {
    super();
  }
  
  /**
  Constructor
  @param rasterStatus boolean indicating if the file contains raster references
  */
  public TABIsRasterResponse(boolean rasterStatus) {
    // The implicit super() still sets the type to the class name.
    this.raster = rasterStatus;
  }
  
  /**
  Return status indicating if the file contains raster references
  @return rasterStatus boolean indicating if the file contains raster references
  */
  public boolean isRaster() {
    return raster;
  }
  
  /**
  Write data to an element.  This element will "become" data in the request or response.
  @return the written data
  @throws JDOMException if any errors occur
  */
  public Element writeData() throws JDOMException {
    Element appData = new Element("data");
    Element resultElement = new Element(IS_RASTER_TAG);
    // The result travels as the text "true" or "false".
    resultElement.setText(((raster) ? "true" : "false"));
    appData.addContent(resultElement);
    return appData;
  }

  /**
  Resolve data from an element.
  @param e element to read data from
  @throws JDOMException thrown if any errors occur
  */
  public void readData(Element e) throws JDOMException {
    // Needs an "is-raster" child. Only the exact text "true" counts as raster.
    raster = e.getChildText(IS_RASTER_TAG).equals("true");
  }
}
