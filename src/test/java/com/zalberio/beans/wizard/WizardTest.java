/*
 * Builds a three-page Wizard, a, b and c, on the event thread before each test, with pages linked
 * by next and previous page names. The tests press its buttons by label. They check which buttons
 * each page type enables and that moves follow the page names. With a listener, buttons only send
 * events. A modal showWizard is driven through DialogDriver to check its result for Finish and
 * Cancel.
 */
package com.zalberio.beans.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalberio.DialogDriver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class WizardTest {

  // a wizard no driver closes fails its test instead of blocking the run
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  private Wizard wizard;
  private WizardPage a, b, c;

  @Before
  public void setUp() throws Exception {
    // invokeAndWait blocks setUp until the wizard and its pages are fully built on the event
    // thread.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        wizard = new Wizard(null, "test", true);
        // The assertions below pair type 2 with Next only, 6 with Back and Next, and 5 with Back
        // and Finish.
        a = new WizardPage("a", "A", 2);
        a.setNextPageName("b");
        b = new WizardPage("b", "B", 6);
        b.setNextPageName("c");
        b.setPreviousPageName("a");
        c = new WizardPage("c", "C", 5);
        c.setPreviousPageName("b");
        wizard.addPage(a);
        wizard.addPage(b);
        wizard.addPage(c);
      }
    });
  }

  @After
  public void tearDown() {
    wizard.dispose();
  }

  private AbstractButton button(String text) {
    // Finds buttons by exact label anywhere in the content pane, so the labels asserted below must
    // match the wizard's text exactly.
    return DialogDriver.button(wizard.getContentPane(), text);
  }

  private void assertButtons(boolean back, boolean next, boolean finish) {
    assertEquals(back, button("< Back").isEnabled());
    assertEquals(next, button("Next >").isEnabled());
    assertEquals(finish, button("Finish").isEnabled());
  }

  @Test
  public void buttonsFollowTypeBitsAndMoveByPageName() {
    assertSame(a, wizard.getCurrentPage());
    assertButtons(false, true, false);
    button("Next >").doClick();
    assertSame(b, wizard.getCurrentPage());
    assertButtons(true, true, false);
    button("Next >").doClick();
    assertSame(c, wizard.getCurrentPage());
    assertButtons(true, false, true);
    button("< Back").doClick();
    assertSame(b, wizard.getCurrentPage());
  }

  @Test
  public void withListenerButtonsOnlyNotify() {
    final List events = new ArrayList();
    wizard.addWizardListener(new WizardListener() {
      public void onNext(WizardEvent ev) { events.add(ev); }
      public void onPrevious(WizardEvent ev) { events.add(ev); }
      public void onCancel(WizardEvent ev) { events.add(ev); }
      public void onFinish(WizardEvent ev) { events.add(ev); }
    });
    button("Next >").doClick();
    assertSame(a, wizard.getCurrentPage());
    assertEquals(1, events.size());
    WizardEvent ev = (WizardEvent) events.get(0);
    assertSame(wizard, ev.getSource());
    assertSame(a, ev.getCurrentPage());
  }

  @Test
  public void showWizardTellsFinishFromCancelAndRestartsOnFirstPage() throws Exception {
    // Finish is expected to make showWizard return true and Cancel false; the second call must
    // start again on page a, which the answer asserts.
    assertTrue(show("Finish"));
    assertFalse(show("Cancel"));
  }

  /** Shows the modal wizard; the driver moves to the last page and presses the button. */
  private boolean show(final String buttonText) throws Exception {
    // The driver must exist before showWizard blocks this thread, because its constructor
    // snapshots the dialogs already showing.
    DialogDriver driver = new DialogDriver(new DialogDriver.Answer() {
      public void answer(JDialog d) {
        // Runs on the event thread; a failed assertion here is kept by the driver and rethrown by
        // check.
        assertSame(a, wizard.getCurrentPage());
        wizard.next();
        wizard.next();
        button(buttonText).doClick();
      }
    });
    // Returns only after the answer presses a button or the driver hides the dialog on failure.
    boolean result = wizard.showWizard();
    driver.check();
    return result;
  }
}
