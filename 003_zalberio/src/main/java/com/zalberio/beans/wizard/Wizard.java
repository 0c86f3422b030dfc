package com.zalberio.beans.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog that shows one WizardPage at a time, with Back, Next, Finish and
 * Cancel buttons enabled by the current page's type bits
 * (WizardPage.FINISH, NEXT, BACK).
 * <p>
 * Without listeners the buttons move the wizard themselves. When a
 * WizardListener is registered the buttons only notify it, and the listener
 * calls next(), previous(), cancel() or finish().
 */
public class Wizard extends JDialog implements ActionListener {

  /**
   * Pages in the order they were added. The card name of each page is its index here, as a string.
   */
  private Vector m_pages = new Vector();
  /**
   * Lookup used by next and previous. A page without a name can never be the target of a move.
   */
  private Hashtable m_pagesByName = new Hashtable();
  private Vector m_listeners = new Vector();
  private WizardPage m_currentPage;
  /**
   * Set by finish and cleared by cancel and showWizard. showWizard returns it.
   */
  private boolean m_finished;

  private CardLayout m_cards = new CardLayout();
  private JPanel m_pagePanel = new JPanel(m_cards);
  private JLabel m_titleLabel = new JLabel(" ");
  private JButton m_backButton = new JButton("< Back");
  private JButton m_nextButton = new JButton("Next >");
  private JButton m_finishButton = new JButton("Finish");
  private JButton m_cancelButton = new JButton("Cancel");

  public Wizard(Window owner, String title, boolean modal) {
    // A modeless wizard returns from showWizard at once, so the result it returns then is false.
    super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

    m_titleLabel.setFont(m_titleLabel.getFont().deriveFont(Font.BOLD));
    m_titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton all[] = { m_backButton, m_nextButton, m_finishButton, m_cancelButton };
    for (int i = 0; i < all.length; i++) {
      all[i].addActionListener(this);
      buttons.add(all[i]);
    }

    JPanel content = new JPanel(new BorderLayout());
    content.add(m_titleLabel, BorderLayout.NORTH);
    content.add(m_pagePanel, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    setContentPane(content);

    // Closing the window counts as Cancel.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // doClick goes through actionPerformed, so a registered listener gets onCancel instead of
        // the wizard closing by itself.
        m_cancelButton.doClick();
      }
    });
    // There is no page yet, so Finish, Next and Back all start disabled.
    updateButtons();
  }

  public void addWizardListener(WizardListener listener) {
    m_listeners.addElement(listener);
  }

  /**
   * Adds a page; the first page added is the one the wizard starts on.
   */
  public void addPage(WizardPage page) {
    m_pages.addElement(page);
    if (page.getPageName() != null) {
      // A later page with the same name replaces the earlier one in name lookups.
      m_pagesByName.put(page.getPageName(), page);
    }
    // The card name is the page's index, which setCurrentPage finds again with indexOf.
    m_pagePanel.add(page, String.valueOf(m_pages.size() - 1));
    if (m_currentPage == null) {
      setCurrentPage(page);
    }
  }

  public WizardPage getCurrentPage() {
    return m_currentPage;
  }

  /**
   * Shows the wizard from its first page. For a modal wizard this returns
   * when the wizard is closed: true when it was finished, false when it was
   * cancelled.
   */
  public boolean showWizard() {
    m_finished = false;
    if (m_pages.size() > 0) {
      // Every show restarts from the first page, not from the page last shown.
      setCurrentPage((WizardPage) m_pages.firstElement());
    }
    pack();
    setLocationRelativeTo(getOwner());
    setVisible(true);
    return m_finished;
  }

  /** Moves to the current page's next page, if it names one that exists. */
  public void next() {
    if (m_currentPage != null) {
      goTo(m_currentPage.getNextPageName());
    }
  }

  /** Moves to the current page's previous page, if it names one that exists. */
  public void previous() {
    if (m_currentPage != null) {
      goTo(m_currentPage.getPreviousPageName());
    }
  }

  public void cancel() {
    m_finished = false;
    setVisible(false);
  }

  public void finish() {
    m_finished = true;
    setVisible(false);
  }

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    // With no listeners the buttons act directly. With any listener they only notify.
    if (m_listeners.isEmpty()) {
      if (src == m_nextButton) next();
      else if (src == m_backButton) previous();
      else if (src == m_finishButton) finish();
      else if (src == m_cancelButton) cancel();
      return;
    }
    // One event is shared by all listeners and holds the page shown at the press.
    WizardEvent ev = new WizardEvent(this, m_currentPage);
    // Copy, so a listener may add or remove listeners.
    Vector listeners = (Vector) m_listeners.clone();
    for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
      WizardListener l = (WizardListener) en.nextElement();
      if (src == m_nextButton) l.onNext(ev);
      else if (src == m_backButton) l.onPrevious(ev);
      else if (src == m_finishButton) l.onFinish(ev);
      else if (src == m_cancelButton) l.onCancel(ev);
    }
  }

  private void goTo(String pageName) {
    // A null or unknown name leaves the current page showing.
    WizardPage page = (pageName == null) ? null : (WizardPage) m_pagesByName.get(pageName);
    if (page != null) {
      setCurrentPage(page);
    }
  }

  private void setCurrentPage(WizardPage page) {
    m_currentPage = page;
    m_cards.show(m_pagePanel, String.valueOf(m_pages.indexOf(page)));
    String title = page.getTitle();
    // A single space keeps the title label's height when the page has no title.
    m_titleLabel.setText(title == null || title.length() == 0 ? " " : title);
    updateButtons();
  }

  private void updateButtons() {
    int type = (m_currentPage == null) ? 0 : m_currentPage.getType();
    // Example: type 6 (NEXT + BACK) enables Next and Back but not Finish.
    m_finishButton.setEnabled((type & WizardPage.FINISH) != 0);
    m_nextButton.setEnabled((type & WizardPage.NEXT) != 0);
    m_backButton.setEnabled((type & WizardPage.BACK) != 0);
    // Enter triggers Next when it is enabled, else Finish. If neither is enabled, the earlier
    // default button stays.
    if (m_nextButton.isEnabled()) {
      getRootPane().setDefaultButton(m_nextButton);
    } else if (m_finishButton.isEnabled()) {
      getRootPane().setDefaultButton(m_finishButton);
    }
  }
}
