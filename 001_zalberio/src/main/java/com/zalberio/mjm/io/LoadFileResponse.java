/*
 * Carries a file's raw bytes in a response: writeData puts them as Base64 text in a "data"
 * element, readData decodes that element's text back, and getInputStream then streams them from
 * memory.
 */
package com.zalberio.mjm.io;

import com.zalberio.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jdom.Element;
import org.jdom.JDOMException;

public class LoadFileResponse extends MJMResponseImpl implements MJMDataIO {
  private byte[] data = null;

  public LoadFileResponse() {
  }

  public LoadFileResponse(byte[] data) {
    this.data = data;
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(data);
  }

  public Element writeData() throws JDOMException {
    Element dataElement = new Element("data");
    dataElement.addContent(Base64.encode(data));
    return dataElement;
  }

  public void readData(Element e) throws JDOMException {
    data = Base64.decode(e.getText());
  }
}
