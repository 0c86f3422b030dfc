package com.zalberio.beans.wizard;

import java.util.EventObject;

/**
 * Event sent to a WizardListener; the source is the Wizard.
 */
public class WizardEvent extends EventObject {

  /**
   * Captured when the event is built, so it stays the page that was pressed on even if a listener
   * moves the wizard.
   */
  private WizardPage m_currentPage;

  public WizardEvent(Wizard source, WizardPage currentPage) {
    super(source);
    m_currentPage = currentPage;
  }

  /**
   * Returns the page that was showing when the button was pressed.
   */
  public WizardPage getCurrentPage() {
    return m_currentPage;
  }
}
