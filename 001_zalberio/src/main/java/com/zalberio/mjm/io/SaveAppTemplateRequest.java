package com.zalberio.mjm.io;

import com.zalberio.mjm.client.appbuilder.AppTemplate;
import com.zalberio.mjm.util.MJMFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
Used for saving an app template on the server
*/
public class SaveAppTemplateRequest extends MJMRequestImpl implements MJMDataIO {
  private static final String EXTENSION = "xml";
  private static final String TEMPLATES_DIR_TAG = "templates_dir";

  private AppTemplate appTemplate;
  private File templatesDir;
  
  /**
  Constructor
  */
  public SaveAppTemplateRequest() {
    super();
  }
  
  /**
  Constructo
  @param appTemplate to save
  @param templatesDir directory to save to
  */
  public SaveAppTemplateRequest(AppTemplate appTemplate, File templatesDir) {
    // The implicit super() call gives the default caching mode 3.
    this.appTemplate = appTemplate;
    this.templatesDir = templatesDir;
  }

  /**
  Return the template to be saved
  @return the template object
  */
  public AppTemplate getAppTemplate() {
    return appTemplate;
  }
  
  /**
  Return the dir to be saved to
  @return the dir
  */
  public File getTemplatesDir() {
    return templatesDir;
  }
  
  /**
  Does this equal other.
  @param o to check equality of
  @return true for equality
  */
  public boolean equals(Object o) {
    // Requires the same class and equal templates; the templates directory is not compared.
    boolean equal = super.equals(o);
    if (equal) {
      SaveAppTemplateRequest satr = (SaveAppTemplateRequest)o;
      equal = getAppTemplate().equals(satr.getAppTemplate());
    }
    return equal;
  }

  /**
  Return suitable hashcode
  @return hashcode
  */
  public int hashCode() {
    // Built from the same parts as equals.
    int hash = super.hashCode();
    hash += getAppTemplate().hashCode();
    return hash;
  }

  /**
  Save the template to disk
  @throws Exception if any errors occur during production it will be thrown
  @return an empty, status 200 response
  */
  public MJMResponse process() throws Exception {
    if (!templatesDir.exists()) {
      // mkdir creates only the last directory of the path, and its result is not checked.
      templatesDir.mkdir();
    }
    // The file name is the template hash code plus ".xml". For example, a hash of 1234 gives
    // "1234.xml" and -57 gives "-57.xml". Templates with the same hash write to the same file.
    String fileName = (new StringBuffer()).append(appTemplate.hashCode()).append('.').append(EXTENSION).toString();
    FileWriter writer = null;
    Exception processEx = null;
    try {
      File templateFile = new File(templatesDir, fileName);
      writer = new FileWriter(templateFile);
      // Output is indented by two spaces with new lines.
      XMLOutputter outputter = new XMLOutputter("  ", true);
      Document doc = new Document(appTemplate.toXML());
      outputter.output(doc, writer);
    }
    catch (Exception ioe) {
      // Held back so the writer is closed in finally before the exception is rethrown. A failure
      // while closing is ignored.
      processEx = ioe;
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
        }
        catch (IOException ioe) {
        }
        writer = null;
      }
      if (processEx != null) {
        throw processEx;
      }
    }
    // Status 200 with an empty reason; the null type is ignored by that constructor.
    return new MJMResponseImpl(null, HttpURLConnection.HTTP_OK, "");
  }

  /**
  Write data to an element.  This element will "become" data in the request or response.
  @return the written data
  @throws JDOMException if any errors occur
  */
  public Element writeData() throws JDOMException {
    Element appData = new Element("data");
    Element templateDirElement = new Element(TEMPLATES_DIR_TAG);
    // The directory is sent in server path form.
    String path = MJMFile.getServerPath(templatesDir.getPath());
    templateDirElement.setText(path);
    appData.addContent(templateDirElement);
        
    Element templateElement = appTemplate.toXML();
    appData.addContent(templateElement);
    return appData;
  }

  /**
  Resolve data from an element.
  @param e element to read data from
  @throws JDOMException thrown if any errors occur
  */
  public void readData(Element e) throws JDOMException {
    // The template is read from a child named "app_template".
    templatesDir = new File(e.getChildText(TEMPLATES_DIR_TAG));
    appTemplate = new AppTemplate();
    Element templateElement = e.getChild("app_template");
    appTemplate.set(templateElement);
  }
}
