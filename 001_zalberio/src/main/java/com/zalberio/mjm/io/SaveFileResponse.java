package com.zalberio.mjm.io;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
The response to a SaveFileRequest.  Simple boolean true/false return if file saved
*/
public class SaveFileResponse extends MJMResponseImpl implements MJMDataIO {
  private static final String RESULT_TAG = "result";
  private static final String STATUS_ATTRIBUTE = "status";

  /**
   * False until set by the constructor or readData.
   */
  boolean success;
  
  /** 
  Default constructor
  */
  public SaveFileResponse() {
    super();
  }
  
  /** 
  Constructor with boolean
  @param success status of save operation (true = success, false == failure)
  */
  public SaveFileResponse(boolean success) {
    super();
    this.success = success;
  }

  /**
  Write response output to and element.
  @return data to put into response element
  @throws JDOMException if any errors occur during production
  */
  public Element writeData() throws JDOMException {
    Element data= new Element("data");
    Element resultElement = new Element(RESULT_TAG);
    resultElement.setAttribute(STATUS_ATTRIBUTE, ((success) ? "true" : "false"));
    data.addContent(resultElement);
    return data;
  }

  /**
  Read response output from the element.
  @param e element to read from
  @throws JDOMException if any errors occur during production
  */
  public void readData(Element e) throws JDOMException {
    Element resultElement = e.getChild(RESULT_TAG);
    // Needs a "result" child with a "status" attribute. Only the exact string "true" counts as
    // success.
    success = resultElement.getAttributeValue(STATUS_ATTRIBUTE).equals("true");
  }
}
