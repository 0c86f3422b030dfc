/*
 * First app-builder wizard page, named step1, with step2 as next and no previous page; it collects
 * an application title and an optional description. On Next, AppBuilderButtonsHandler calls
 * validatePage. That call either stores a WebAppProperties built from both fields on the enclosing
 * AppBuilderWizard, or shows a warning and refocuses the title field.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.util.PropertyPanel;
import com.zalberio.beans.wizard.WizardPage;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class AppBuilderStep1 extends AppBuilderPage 
{      
  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings"); 
  private static final String SETTING_REQUIRED = m_rb.getString("wizard.appbuilder.step1.label.setting_required");
  private static final String NO_TITLE = m_rb.getString("wizard.appbuilder.step1.label.no_title");

  private JTextField m_titleText = new JTextField(20);    
  private JTextField m_descText  = new JTextField(20);    

  public AppBuilderStep1() 
  {
    // AppBuilderPage(String name, String title, int pageParts, String nextPage, String prevPage)
    super("step1", m_rb.getString("wizard.appbuilder.step1.title"), WizardPage.NEXT,"step2", null);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(Box.createVerticalStrut(20));


    JLabel lab = new JLabel(m_rb.getString("wizard.appbuilder.step1.label.fields_optional"));
    lab.setForeground(WizardPage.OPTIONAL_FIELD_COLOR);
    lab.setAlignmentX(Component.CENTER_ALIGNMENT);
    add(lab);

    PropertyPanel props = new PropertyPanel(2);
    props.addRow(new JLabel(m_rb.getString("wizard.appbuilder.step1.label.title")), m_titleText);
    m_titleText.setName("Title:");
    lab = new JLabel(m_rb.getString("wizard.appbuilder.step1.label.description"));
    lab.setForeground(WizardPage.OPTIONAL_FIELD_COLOR);
    props.addRow(lab ,m_descText);
    m_descText.setName("Description:");    

    add(Box.createVerticalStrut(10));
    add(props);
  }

  public boolean validatePage() 
  {
    String errormsg = null;
    JComponent field = null;
        
    String title = m_titleText.getText();
    String desc  = m_descText.getText();

    // Only the title is checked, and only for being empty. A title made of spaces passes, and the
    // description may be blank.
    if (title.length() == 0) 
    {
      errormsg = NO_TITLE;
      field = m_titleText;
    }

    if (errormsg == null) 
    {
      // Each successful validation stores a fresh object, replacing any properties saved by an
      // earlier pass through this page.
      getWizard().setAppProperties(new WebAppProperties(title, desc));
      return true;
    } 
    else 
    {
      JOptionPane.showMessageDialog(this, errormsg, SETTING_REQUIRED, JOptionPane.WARNING_MESSAGE);
      // Focus moves to the field that failed so the user can correct it straight away.
      field.requestFocus();
      return false;
    }
  }
}
