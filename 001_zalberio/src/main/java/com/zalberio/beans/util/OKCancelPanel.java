package com.zalberio.beans.util;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A right-aligned row holding an OK and a Cancel button. One listener is
 * told of either press: OK fires the command "ok", Cancel the command
 * "cancel".
 */
public class OKCancelPanel extends JPanel implements ActionListener {

  /**
   * Button texts come from the look and feel, so they follow its locale.
   */
  private JButton m_okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
  private JButton m_cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
  private ActionListener m_listener;

  public OKCancelPanel() {
    super(new FlowLayout(FlowLayout.RIGHT));
    // GridLayout gives both buttons the same width.
    JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 0));
    buttons.add(m_okButton);
    buttons.add(m_cancelButton);
    add(buttons);
    m_okButton.addActionListener(this);
    m_cancelButton.addActionListener(this);
  }

  /**
   * Sets the one listener of this panel.
   * @throws TooManyListenersException if a listener is already set
   */
  public void addActionListener(ActionListener listener) throws TooManyListenersException {
    // Only one listener is allowed; a second call throws, even with the same listener.
    if (m_listener != null) {
      throw new TooManyListenersException();
    }
    m_listener = listener;
  }

  public JButton getOKButton() {
    return m_okButton;
  }

  public JButton getCancelButton() {
    return m_cancelButton;
  }

  public void actionPerformed(ActionEvent e) {
    // Presses before a listener is set are dropped.
    if (m_listener != null) {
      // callers compare the command with the literal "ok" by reference
      String command = (e.getSource() == m_okButton) ? "ok" : "cancel";
      // The event source is this panel, not the button pressed.
      m_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    }
  }
}
