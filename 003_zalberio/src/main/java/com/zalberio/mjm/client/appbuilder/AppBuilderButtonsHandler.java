/*
 * Handles the app-builder wizard's buttons. Next and Finish act only when the current
 * AppBuilderPage's validatePage returns true.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.wizard.WizardEvent;
import com.zalberio.beans.wizard.WizardListener;

public class AppBuilderButtonsHandler implements WizardListener 
{
  public void onNext(WizardEvent ev)
  {
    AppBuilderPage   cur = (AppBuilderPage)   ev.getCurrentPage();
    AppBuilderWizard wiz = (AppBuilderWizard) ev.getSource();

    if (cur.validatePage()) 
    {
      wiz.next();
      AppBuilderPage nxt = (AppBuilderPage) wiz.getCurrentPage();
      // Runs the newly current page's set-up hook just after it is shown.
      nxt.finishInitializing();
    }
  }

  public void onPrevious(WizardEvent ev) 
  {
    AppBuilderWizard wiz = (AppBuilderWizard) ev.getSource();
    wiz.previous();
  }

  public void onCancel(WizardEvent ev) 
  {
    AppBuilderWizard wiz = (AppBuilderWizard) ev.getSource();
    // Clearing the stored properties first means a cancelled run leaves nothing for
    // AppBuilderPanel to deploy.
    wiz.setAppProperties(null);
    wiz.cancel();
  }

  public void onFinish(WizardEvent ev) 
  {
    AppBuilderPage   cur = (AppBuilderPage)   ev.getCurrentPage();
    AppBuilderWizard wiz = (AppBuilderWizard) ev.getSource();

    if (cur.validatePage()) 
    {    
      wiz.finish();
    }
  }
}
