package com.zalberio.beans.wizard;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * One page of a Wizard. The type is a sum of the buttons the page enables:
 * FINISH (1), NEXT (2) and BACK (4). The wizard moves between pages by the
 * names given in setNextPageName and setPreviousPageName.
 */
public class WizardPage extends JPanel {

  /**
   * Bit flags, combined by sum or OR. For example, 5 (FINISH + BACK) enables Finish and Back only.
   */
  public static final int FINISH = 1;
  public static final int NEXT = 2;
  public static final int BACK = 4;

  /** Colour of the labels of optional fields. */
  public static final Color OPTIONAL_FIELD_COLOR = new Color(80, 0, 0);

  private String m_pageName;
  private String m_title;
  private int m_type;
  /**
   * A null name, or the name of a page not added to the wizard, makes the matching button do
   * nothing.
   */
  private String m_nextPageName;
  private String m_previousPageName;

  public WizardPage(String name, String title, int type) {
    m_pageName = name;
    m_title = title;
    m_type = type;
  }

  public String getPageName() {
    return m_pageName;
  }

  public String getTitle() {
    return m_title;
  }

  public int getType() {
    return m_type;
  }

  public void setNextPageName(String name) {
    m_nextPageName = name;
  }

  public String getNextPageName() {
    return m_nextPageName;
  }

  public void setPreviousPageName(String name) {
    m_previousPageName = name;
  }

  public String getPreviousPageName() {
    return m_previousPageName;
  }
}
