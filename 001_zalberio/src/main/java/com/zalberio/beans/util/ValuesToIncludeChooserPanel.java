/*
 * Shares two list models between the lists on screen and the caller. The caller fills the
 * available model and reads the include model through the getters. Each button press reaches
 * actionPerformed, which moves selected values between the models or swaps an include entry with
 * its neighbour; the lists show the changes through their models.
 */
package com.zalberio.beans.util;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists side by side: the values available and the values to include.
 * Add moves the selected available values to the include list, Remove moves
 * them back. Up and Down, when shown, reorder the include list.
 */
public class ValuesToIncludeChooserPanel extends JPanel implements ActionListener {

  /**
   * Button texts come from BeansUtilStrings, loaded once when the class is first used.
   */
  private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.beans.util.BeansUtilStrings");

  private DefaultListModel m_availableModel = new DefaultListModel();
  private DefaultListModel m_includeModel = new DefaultListModel();
  private JList m_availableList = new JList(m_availableModel);
  private JList m_includeList = new JList(m_includeModel);
  private JButton m_addButton = new JButton(resources.getString("chooser.button.add"));
  private JButton m_removeButton = new JButton(resources.getString("chooser.button.remove"));
  private JButton m_upButton = new JButton(resources.getString("chooser.button.up"));
  private JButton m_downButton = new JButton(resources.getString("chooser.button.down"));

  /**
   * @param availableCaption caption over the available list
   * @param includeCaption caption over the include list
   * @param showUpDown whether the Up and Down buttons are shown
   */
  public ValuesToIncludeChooserPanel(String availableCaption, String includeCaption, boolean showUpDown) {
    // Components go left to right in one row; the two list panels take all extra width while the
    // button columns keep their preferred size.
    super(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    add(createListPanel(availableCaption, m_availableList), gbc);

    JPanel moveButtons = new JPanel(new GridLayout(0, 1, 0, 5));
    moveButtons.add(m_addButton);
    moveButtons.add(m_removeButton);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    add(moveButtons, gbc);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    add(createListPanel(includeCaption, m_includeList), gbc);

    // Without Up and Down the row holds three columns; those buttons still get listeners below but
    // are never added to the panel.
    if (showUpDown) {
      JPanel orderButtons = new JPanel(new GridLayout(0, 1, 0, 5));
      orderButtons.add(m_upButton);
      orderButtons.add(m_downButton);
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0;
      add(orderButtons, gbc);
    }

    m_addButton.addActionListener(this);
    m_removeButton.addActionListener(this);
    m_upButton.addActionListener(this);
    m_downButton.addActionListener(this);
  }

  public DefaultListModel getAvailableModel() {
    return m_availableModel;
  }

  public DefaultListModel getIncludeModel() {
    return m_includeModel;
  }

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (src == m_addButton) {
      move(m_availableList, m_availableModel, m_includeModel);
    }
    else if (src == m_removeButton) {
      move(m_includeList, m_includeModel, m_availableModel);
    }
    else if (src == m_upButton || src == m_downButton) {
      int index = m_includeList.getSelectedIndex();
      int to = (src == m_upButton) ? index - 1 : index + 1;
      // The move happens only with a selection and a target inside the list: with three entries,
      // Down on index 1 removes it and reinserts it at 2, while Up on index 0 gives -1 and does
      // nothing.
      if (index >= 0 && to >= 0 && to < m_includeModel.size()) {
        Object value = m_includeModel.remove(index);
        m_includeModel.add(to, value);
        // Reselecting the moved entry lets repeated presses keep moving the same value.
        m_includeList.setSelectedIndex(to);
      }
    }
  }

  private void move(JList fromList, DefaultListModel from, DefaultListModel to) {
    // Values move by value, not by index: removeElement drops the first equal entry in the source,
    // and the values are appended to the end of the target in selection order.
    Object values[] = fromList.getSelectedValues();
    for (int i = 0; i < values.length; i++) {
      from.removeElement(values[i]);
      to.addElement(values[i]);
    }
  }

  private JPanel createListPanel(String caption, JList list) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(new JLabel(caption), BorderLayout.NORTH);
    p.add(new JScrollPane(list), BorderLayout.CENTER);
    p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    return p;
  }
}
