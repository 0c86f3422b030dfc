package com.zalberio.beans.wizard;

import java.util.EventListener;

/**
 * Receives the wizard's button presses. Once a listener is registered the
 * wizard no longer moves by itself: the listener calls next(), previous(),
 * cancel() or finish() on the wizard.
 */
public interface WizardListener extends EventListener {

  /**
   * Called on each listener in turn for a Next press. The wizard moves only if a listener calls
   * next().
   */
  public void onNext(WizardEvent ev);

  public void onPrevious(WizardEvent ev);

  public void onCancel(WizardEvent ev);

  public void onFinish(WizardEvent ev);
}
