package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.wizard.Wizard;

import java.awt.Cursor;
import java.awt.Window;
import java.util.ResourceBundle;

/**
 * AppBuilderWizard
 * <p>
 * This wizard gathers information from a user in order 
 * to create a web application.
 * <p>
 * The pages are: 
 * <ol>
 * <li> AppBuilderStep1 
 * <li> AppBuilderStep2
 * <li> AppBuilderStep3
 * </ol>
 * <p>
 * The pages share a WebAppProperties object held by the wizard.
 */

public class AppBuilderWizard extends Wizard {

  private static final ResourceBundle m_rb = 
    ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  
  /**
   * Shared by all pages; stays null until setAppProperties is called.
   */
  private WebAppProperties m_appProperties;
  
/**
 * Creates the wizard and adds its pages. A wait cursor is shown on the
 * calling window while the pages are built.
 * 
 * @param window the calling window
 * 
 */
  public AppBuilderWizard(Window window) {
    super(window, m_rb.getString("wizard.appbuilder.title"), true);
    try {
      // A null window is allowed; the cursor is then left alone.
      if (window != null) window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      addWizardListener(new AppBuilderButtonsHandler());
      addPage(new AppBuilderStep1());
      // Pages are added in step order; the cursor is reset in finally even if building a page
      // fails, and the error is only printed.
      addPage(new AppBuilderStep2());
      addPage(new AppBuilderStep3());

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (window != null) window.setCursor(Cursor.getDefaultCursor());
    }
  }

  /** 
   * Sets this wizard's AppProperties object.
   * @param appProperties WebAppProperties instance
   */ 
  public void setAppProperties(WebAppProperties appProperties) {
    m_appProperties = appProperties;
  }
  
  /** 
   * Returns this wizard's AppProperties object.
   * @return WebAppProperties instance
   */ 
  public WebAppProperties getAppProperties() {
    return m_appProperties;
  }
}
