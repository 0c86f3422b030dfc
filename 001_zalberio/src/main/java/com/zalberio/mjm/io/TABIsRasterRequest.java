package com.zalberio.mjm.io;

import com.zalberio.dp.util.TABFileUtil;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
Dispatched to establish if a file references raster data.
*/
public class TABIsRasterRequest extends MJMRequestImpl implements MJMDataIO {
  private static final String FILE_TAG = "file";
  private static final String FILENAME_ATTRIBUTE = "filename";

  private String filePath;

  /** Constructor */
  public TABIsRasterRequest() {
    super();
  }

  /**
  Constructor
  @param file the file to establish raster status on
  */
  public TABIsRasterRequest(String file) {
    // The implicit super() gives the default caching mode 3 and the class name as type.
    this.filePath = file;
  }

  /**
  Return the file
  @return the file
  */
  public String getFilePath() {
    return filePath;
  }

  /**
  Indicate quality against another TABIsRasterRequest
  @param o an object to test
  @return true if both querys are querying for the related file
  */
  public boolean equals(Object o) {
    // Equal only for the same class and the same file path string.
    boolean equal = super.equals(o);
    if (equal) {
      TABIsRasterRequest tirr = (TABIsRasterRequest)o;
      equal = getFilePath().equals(tirr.getFilePath());
    }
    return equal;
  }

  /**
  Return hashcode for the object
  @return hashcode
  */
  public int hashCode() {
    int hash = super.hashCode();
    // Built from the same parts as equals.
    hash += getFilePath().hashCode();
    return hash;
  }

  /**
  Process the request
  @return a TABIsRasterResponse with appropriate data
  @throws Exception if any errors occur
  */
  public MJMResponse process() throws Exception {
    // The raster check runs on the file path as received.
    return new TABIsRasterResponse(TABFileUtil.tabReferencesRaster(filePath));
  }

  /**
  Write data to an element.  This element will "become" data in the request or response.
  @return the written data
  @throws JDOMException if any errors occur
  */
  public Element writeData() throws JDOMException {
    Element appData = new Element("data");
    Element fileElement = new Element(FILE_TAG);
    // The path is sent as given, without conversion to server form.
    fileElement.setAttribute(FILENAME_ATTRIBUTE, filePath);
    appData.addContent(fileElement);
    return appData;
  }

  /**
  Resolve data from an element.
  @param e element to read data from
  @throws JDOMException thrown if any errors occur
  */
  public void readData(Element e) throws JDOMException {
    Element fileElement = e.getChild(FILE_TAG);
    filePath = fileElement.getAttributeValue(FILENAME_ATTRIBUTE);
  }
}
