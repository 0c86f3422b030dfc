/*
 * Lists the web applications found in the server's deployment directory, and lets the user build
 * and deploy a new one through AppBuilderWizard. The constructor fetches container info, which
 * supplies that directory, and then fills the list. The New button shows the wizard; when
 * showWizard returns true, deploy sends the wizard's properties to the server, reports the outcome
 * and refreshes the list. In standalone mode only a placeholder message is shown and none of this
 * is built.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.MJMPanel;
import com.zalberio.mjm.io.ContainerInfoRequest;
import com.zalberio.mjm.io.ContainerInfoResponse;
import com.zalberio.mjm.io.DeployAppRequest;
import com.zalberio.mjm.io.DeployAppResponse;
import com.zalberio.mjm.io.ExistingAppsRequest;
import com.zalberio.mjm.io.ExistingAppsResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.util.WebArchive;
import com.zalberio.util.ControlsUtil;
import com.zalberio.util.VMInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * MJM web application deployment tool.  This panel provides a converient way
 * to create and deploy web applications for use with
 * MapInfo Map Publisher.
 *
 */
public class AppBuilderPanel  extends MJMPanel
{
  private static final ResourceBundle m_rb = 
    ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings"); 

  private AppBuilderWizard m_wizard;
  private ExistingAppsResponse m_eaResp = null;
  private ContainerInfoResponse m_ciResp = null;
  private MJMRequestDispatcher m_rd = null;
  private DefaultListModel m_listModel = new DefaultListModel();
  private JList m_appsList = new JList(m_listModel);
  private String CMP_NEW_APP="Create New Web Application...";
  private Frame m_parent = null;

  public AppBuilderPanel()
  {
    // The mnemonic entry must hold an Integer in the bundle, because getObject's result is cast to
    // one.
    super(m_rb.getString("panel.appbuilder.title"), MJMServiceType.NONE,
      ((Integer)m_rb.getObject("panel.appbuilder.title.mnemonic")).intValue());
    // In the MJMClient flow, connect or startLocally has already obtained a dispatcher before any
    // panel is instantiated.
    m_rd = MJMRequestDispatcher.getDispatcher();
    if (m_rd.isStandAlone())
    {
      displayPlaceHolder(m_rb.getString("client.msg.requires_server_mode"));
    }
    else
    {
      setLayout(new GridBagLayout());
      JPanel northPanel = new JPanel();
      try
      {
        // If this request fails, m_ciResp stays null and getWebAppsDirectory falls back to the
        // user's home directory.
        m_ciResp = (ContainerInfoResponse)
          m_rd.sendRequest(new ContainerInfoRequest());
      }
      catch (Exception err)
      {
        err.printStackTrace();
      }
      northPanel.setLayout(new BoxLayout(northPanel,  BoxLayout.Y_AXIS));
      northPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      JLabel deployLabel = new JLabel(
        m_rb.getString("wizard.appbuilder.label.deployment_directory"));
      northPanel.add(deployLabel);
      // Must come after the container-info request, because both this label and populateAppList
      // read the directory from m_ciResp.
      JLabel actualDirLabel = new JLabel(this.getWebAppsDirectory());
      northPanel.add(actualDirLabel);

      // Eight rows of 20 pixels at 160 pixels wide fix the list's preferred size.
      m_appsList.setVisibleRowCount(8);
      m_appsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_appsList.setFixedCellWidth(160);
      m_appsList.setFixedCellHeight(20);

      populateAppList();

      JScrollPane sp = new JScrollPane(m_appsList);
      sp.setMaximumSize(sp.getPreferredSize());
      sp.setAlignmentX(Component.LEFT_ALIGNMENT);

      JPanel listPanel = new JPanel(new GridLayout());
      listPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
      listPanel.add(sp);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel,  BoxLayout.Y_AXIS));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));


      JPanel existingPanel = new JPanel(new BorderLayout());

      existingPanel.add("North", northPanel);
      existingPanel.add("Center", listPanel);
      // The default GridLayout lays its components out in one row, so the button column sits
      // beside the list in an equal-width cell.
      listPanel.add(buttonPanel);

      existingPanel.setBorder(BorderFactory.createTitledBorder(
        m_rb.getString("wizard.appbuilder.label.existing_web_applications")));

      add(existingPanel);
      JButton b = new JButton(m_rb.getString("panel.appbuilder.button.newapp"));
      // The component name gives the button an identifier that does not depend on the localized
      // label.
      b.setName(CMP_NEW_APP);
      buttonPanel.add(b);
      b.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The wizard is built on the first click and reused afterwards, so it gets whatever
          // m_parent holds at that moment, which is null inside an applet.
          if (m_wizard == null)
          {
            m_wizard = new AppBuilderWizard(m_parent);
          }
          if (m_wizard.showWizard())
          {
            deploy();
          }
        }
      });
    }
  }
  public void finishInitializing()
  {
    // MJMClient calls this after adding the panel to its tabbed pane, so the window ancestor
    // exists by then. Outside an applet that ancestor is the client's JFrame, hence the Frame
    // cast; inside an applet m_parent stays null.
    if (!VMInfo.isInsideApplet())
    {
      m_parent = (Frame)ControlsUtil.getWindowAncestor(this);
    }
  }

  void deploy()
  {
    // AppBuilderStep1 stores these properties on the wizard when its page validates.
    WebAppProperties props = m_wizard.getAppProperties();
    DeployAppResponse resp = null;
    try
    {
      resp = (DeployAppResponse)
        m_rd.sendRequest(new DeployAppRequest(props));
      // A failure reported in the response and a thrown exception both show the
      // could-not-create-war error; only the exception case appends the error text.
      if (resp.wasSuccessful())
      {
        this.successDialog(props);
      }
      else
      {
        JOptionPane.showMessageDialog(
          this,
          m_rb.getString("wizard.appbuilder.error.could_not_create_war"),
          m_rb.getString("wizard.appbuilder.error.title"),
          JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (Exception err)
    {
      err.printStackTrace();
      JOptionPane.showMessageDialog(
        this,
        m_rb.getString("wizard.appbuilder.error.could_not_create_war") + "\n" + err.toString(),
        m_rb.getString("wizard.appbuilder.error.title"),
        JOptionPane.ERROR_MESSAGE);
    }
    // The list is refreshed whether or not the deployment succeeded.
    populateAppList();
  }

  void successDialog(WebAppProperties props)
  {
    String dialogTitle;
    Font genFont = UIManager.getFont("Label.font");
    Font pathFont = new Font("Courier", Font.PLAIN, 12);
    String fileSeparator;

    Panel p = new Panel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

    Label label1 = new Label(m_rb.getString("wizard.appbuilder.step3.msg.war_has_been_created"));
    label1.setFont(genFont);
    p.add(label1);

    // The separator follows the style of the directory itself. With a WAR file name of shop, a
    // directory of C:\apps gives C:\apps\shop.war, while /srv/apps gives /srv/apps/shop.war.
    if (props.getDirectory().indexOf("/") != -1)
      fileSeparator = "/";
    else
      fileSeparator = "\\";

    Label warPathLabel = new Label(props.getDirectory() + fileSeparator + props.getWARFile() + ".war");
    warPathLabel.setFont(pathFont);
    p.add(warPathLabel);

  
    JTextArea textArea;
    textArea = new JTextArea(m_rb.getString("wizard.appbuilder.step3.msg.restart_server"));
    textArea.setSize(510,95);
    textArea.setFont(genFont);
    textArea.setForeground(Color.black);
    textArea.setDisabledTextColor(Color.black);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setOpaque(false);
    // Disabled and transparent, with black disabled text, the text area reads as a wrapped label
    // rather than an editable field.
    textArea.setEnabled(false);

    p.add(textArea);

    // The deployed URL is shown only for the default location; a custom location gets no address
    // line.
    if (!props.isCustomLocation())
    {
      textArea = new JTextArea(
        m_rb.getString("wizard.appbuilder.step3.msg.once_application_is_deployed"));
      textArea.setSize(510,95);
      textArea.setFont(genFont);
      textArea.setForeground(Color.black);
      textArea.setDisabledTextColor(Color.black);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setOpaque(false);
      textArea.setEnabled(false);    

      
      p.add(textArea);
      TextField urlLabel = new TextField(props.getURL());
      urlLabel.setEditable(false);
      urlLabel.setFont(pathFont);

      p.add(urlLabel);
    }

    int opt = JOptionPane.INFORMATION_MESSAGE;
    dialogTitle = m_rb.getString("wizard.appbuilder.step3.title.application_deployed");
    JPanel main = new JPanel();
    main.setPreferredSize(new java.awt.Dimension(540,200));
    main.add(p);
    JOptionPane.showMessageDialog(this, main, dialogTitle, opt);

  }

  void populateAppList()
  {

    try
    {
      m_eaResp = (ExistingAppsResponse)m_rd.sendRequest(
        new ExistingAppsRequest(this.getWebAppsDirectory(), false));
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }

    // If the request threw, m_eaResp still holds the previous call's response, so the list is
    // rebuilt from that older result. Clearing first keeps entries from piling up across
    // refreshes.
    m_listModel.clear();
    if (m_eaResp != null)
    {
      List listArray = m_eaResp.getApps();
      for (Iterator itr = listArray.iterator(); itr.hasNext();)
      {
        WebArchive archive = (WebArchive)itr.next();
        // The WebArchive objects themselves are the list items, so the default renderer shows each
        // one's toString.
        m_listModel.addElement(archive) ;
      }
    }
  }

  private String getWebAppsDirectory()
  {
    String deploymentDir = null;
    if (m_ciResp != null)
    {
       deploymentDir = m_ciResp.getWebAppsDirectory();
    }
    // Used when no container info arrived, or when it named no directory.
    if (deploymentDir == null)
    {
      deploymentDir = System.getProperty("user.home");
    }
    return deploymentDir;    
  }


}
