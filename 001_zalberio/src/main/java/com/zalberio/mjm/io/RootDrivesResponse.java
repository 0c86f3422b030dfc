/*
 * Reports file system roots. writeData lists each root's path as the text of a "root" element
 * under "data", and readData rebuilds the array as MJMFile objects from those paths. requiresRead
 * is overridden to return true.
 */
package com.zalberio.mjm.io;

import com.zalberio.mjm.util.MJMFile;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class RootDrivesResponse extends MJMResponseImpl implements MJMDataIO {
  private static final String ROOT_TAG = "root";
  private File[] roots;
  
  public RootDrivesResponse() {
    super();
  }
  
  public RootDrivesResponse(File[] roots) {
    super();
    this.roots = roots;
  }

  public File[] getRoots() {
    return roots;
  }

  public Element writeData() throws JDOMException {
    Element rootsElement = new Element("data");
    // A null or empty array gives a "data" element with no children.
    if (roots != null && roots.length != 0) { 
      for (int i = 0; i < roots.length; ++i) {
        Element rootElement = new Element(ROOT_TAG);
        rootElement.setText(roots[i].getPath());
        rootsElement.addContent(rootElement);
      }
    }
    return rootsElement;
  }

  public void readData(Element e) throws JDOMException {
    List rootElements = e.getChildren(ROOT_TAG);
    int numRoots = rootElements.size();
    // With no "root" children the array keeps its prior value, which is null after the no-argument
    // constructor. Two roots, for example, give an MJMFile array of length 2 in document order.
    if (numRoots > 0) {
      roots = new MJMFile[numRoots];
      int index = 0;
      for (Iterator iter = rootElements.iterator(); iter.hasNext(); ) {
        Element rootElement = (Element)iter.next();
        roots[index++] = new MJMFile(rootElement.getText(), true);
      }
    }
  }
  
  public boolean requiresRead() {
    return true;    
  }  
}
