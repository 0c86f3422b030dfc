/*
 * Writes bytes to a file path on the side that processes the request. process writes the whole
 * array through a buffered stream and answers with a SaveFileResponse of true; a write failure
 * propagates as an exception. On the wire, a "file" element inside "data" holds the path,
 * converted by MJMFile.getServerPath, as an attribute and the bytes as Base64 text. requiresRead
 * returns true.
 */
package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFile;
import com.zalberio.util.Base64;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SaveFileRequest extends MJMRequestImpl implements MJMDataIO {
  private String filePath;
  private byte[] data;

  private static final String FILE_TAG = "file";
  private static final String PATH_ATTRIBUTE = "path";

  public SaveFileRequest() {
    super();
  }

  public SaveFileRequest(String filePath, byte[] data) {
    this();
    this.filePath = filePath;
    this.data = data;
  }

  public String getFilePath() {
    return filePath;
  }

  public byte[] getData() {
    return data;
  }

  public MJMResponse process() throws Exception {
    OutputStream os = new BufferedOutputStream(new FileOutputStream(filePath));
    try {
      os.write(data);
      // closing writes the buffered bytes: a failure here is the request's failure
      os.close();
    }
    finally {
      // This close releases the file when write throws. On success it repeats the earlier close,
      // and any exception it raises is dropped.
      try {
        os.close();
      }
      catch (Exception e) {}
    }
    return new SaveFileResponse(true);
  }

  public Element writeData() throws JDOMException {
    Element saveFileElement = new Element(FILE_TAG);
    String serverPath = MJMFile.getServerPath(filePath);
    saveFileElement.setAttribute(PATH_ATTRIBUTE, serverPath);
    saveFileElement.addContent(Base64.encode(data));

    Element dataElement = new Element("data");
    dataElement.addContent(saveFileElement);
    return dataElement;
  }

  public void readData(Element e) throws JDOMException {
    Element saveFileElement = e.getChild(FILE_TAG);
    filePath = saveFileElement.getAttributeValue(PATH_ATTRIBUTE);
    data = Base64.decode(saveFileElement.getText());
  }

  public boolean requiresRead() {
    return true;
  }
}
