package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.wizard.WizardPage;

public abstract class AppBuilderPage extends WizardPage {

  public AppBuilderPage(String name, String title, int type,
			String nextPage, String prevPage) {

    // WizardPage(String name, String title, int type)
    super(name,title,type);

    setNextPageName(nextPage);
    setPreviousPageName(prevPage);
  }

  public boolean validatePage() {
    return true;
  }

  /**
   * Performs last-minute set-up work when the page becomes current.
   * The default does nothing.
   */
  public void finishInitializing() { }

  /**
   * Get the containing, top-level wizard Window, or null if none.
   * @see com.zalberio.beans.wizard.WizardPage 
   */
  public AppBuilderWizard getWizard() {
    // Assumes the page sits in an AppBuilderWizard window. Any other top-level ancestor causes a
    // ClassCastException, and no ancestor returns null.
    return (AppBuilderWizard)getTopLevelAncestor();
  }
}
