package com.zalberio.mjm.client;

import com.zalberio.beans.util.MultilineLabel;
import com.zalberio.mapj.MXJLog;
import com.zalberio.mjm.client.user.NamedResUser;
import com.zalberio.mjm.client.user.UserLoginDialog;
import com.zalberio.mjm.io.AllowedPanelsRequest;
import com.zalberio.mjm.io.AllowedPanelsResponse;
import com.zalberio.mjm.io.MJMConfigFile;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.io.RecentMapsRequest;
import com.zalberio.mjm.io.RecentMapsResponse;
import com.zalberio.mjm.io.UIPreferencesRequest;
import com.zalberio.mjm.io.UIPreferencesResponse;
import com.zalberio.util.VMInfo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
* MJMClient is the MJM application. It runs as a JApplet or, when started
* from main, inside a JFrame whose ContentPane is set to an instance of
* MJMClient.
*/

public  class  MJMClient  extends JApplet  {
  
  static final ResourceBundle MJM_BUNDLE = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings"); 
  protected MJMRequestDispatcher m_rd; 
  private String CMP_TABBED_PANE = "emclient.tabbed_pane";


  JFrame m_frame = null;
  List m_panelList = new ArrayList();
  private JTextArea m_label = null;
  private static final String LOGGER_PREFIX = "(MJMClient) ";
  private static final String STANDALONE = "standalone";

  public MJMClient()
  {
  }
  /**
   * With one argument "standalone" the client starts locally; any other single argument is taken
   * as the servlet URL. With zero or several arguments the user is prompted instead.
   */
  public MJMClient(String args[])
  {
    String urlStr = null;
    String lastURLStr = null;
    boolean connected = false;
    if (args.length == 1)
    {
      if (args[0].equalsIgnoreCase(STANDALONE))
      {      
        // use the standalone mode
        connected = true;
        startLocally();
      }
      else
      {
        urlStr = args[0];
      }
    }
    // get the URL if necessary
    while (!connected)
    {
      if (urlStr == null)
      {
        // prompt the user for the mjm servlet url
        StringBuffer promptBuffer = new StringBuffer();
        // After a failed attempt the prompt repeats the URL that could not be reached, so the user
        // can correct it rather than retype it.
        if (lastURLStr != null && lastURLStr.length() > 0)
        {
          promptBuffer.append(MJM_BUNDLE.getString("client.msg.cant_connect")).append(
            "\n\n").append(lastURLStr).append( "\n\n");
        }
        promptBuffer.append(MJM_BUNDLE.getString("client.prompt.servlet_url"));
        urlStr = JOptionPane.showInputDialog(
          null, getMultilineLabel(promptBuffer.toString()));
        lastURLStr = urlStr;
      }
      if (urlStr == null)
      {
        // user pressed cancel
        exit();
      }
      else
      {
        // user did not press cancel   
        if (urlStr.trim().length() == 0 )
        {
          // blank url, start the client standalone
          startLocally();
          connected = true;          
        }
        else
        {
          connected = connect(urlStr);
          if (!connected)
          {
            // Clearing urlStr forces a new prompt on the next pass, while lastURLStr keeps the
            // failed value for that prompt's message.
            lastURLStr = urlStr;
            urlStr = null;
          }
        }
      }
    }
    // initialize the client
    if (connected)
    {
      m_frame = new JFrame(MJM_BUNDLE.getString("client.title"));
      m_frame.addWindowListener(new WindowAdapter () {
        public void windowClosing(WindowEvent e)
        {
          try
          {
            boolean closeWindow = true;

            // Relies on initPanels having added the tabbed pane as the first content-pane
            // component. Panel indexes in m_panelList match tab indexes because both are filled in
            // the same loop.
            JTabbedPane tabbedPane = (JTabbedPane)
              getContentPane().getComponent(0);
            int panelIndex = 0;
            Iterator itr = m_panelList.iterator();
            while( closeWindow && itr.hasNext())
            {
              MJMPanel panel = (MJMPanel)itr.next();
              if (panel.hasUnsavedChanges())
              {
                // Brings the panel with unsaved changes to the front, so the save prompt refers to
                // what the user sees.
                tabbedPane.setSelectedIndex(panelIndex);
                String title =
                  MJM_BUNDLE.getString("client.save_dialog.title");
                String message = panel.getSavePrompt();
                int choice = JOptionPane.showConfirmDialog(
                  m_frame, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE);
                switch (choice)
                {
                  // There is no break here, so YES falls through to NO after saving. A save that
                  // is cancelled or fails keeps the frame open and stops the loop, as Cancel does.
                  case JOptionPane.YES_OPTION:
                    // user selected yes
                    closeWindow = panel.processUnsavedChanges();
                  case JOptionPane.NO_OPTION:
                    //user selected no
                    break;
                  case JOptionPane.CLOSED_OPTION:
                  case JOptionPane.CANCEL_OPTION:
                    // the user cancelled or closed the prompt, so the frame is not closed
                    closeWindow = false;
                    break;
                  default:
                    break;
                }
              }
              panelIndex++;
            }
            if (closeWindow)
            {
              // exit() runs only after every panel has been asked, and it writes the config file
              // before the VM stops.
              m_frame.dispose();
              exit();
            }
          }
          catch (Exception err)
          {
            err.printStackTrace();            
          }
        }
      });
      //initalize the frame
      m_frame.setContentPane(this);
      m_frame.pack();
      //set the size
      m_frame.setSize(640,480);
      // The window listener alone decides whether to close, so the frame must not close itself
      // before the unsaved-changes prompts run.
      m_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

      // init() is called directly here because no applet container runs it. The frame is shown
      // only after the panels exist.
      init();
      
      //show the display
      m_frame.setVisible(true);
    }
  }

  /**
   * Reuses one label across repeated prompts, so the connection retry loop does not build a new
   * component each time.
   */
  private JTextArea getMultilineLabel(String text)
  {
    if (m_label == null)
    {
      m_label = new MultilineLabel(true);
      m_label.setSize(420, 120);
    }
    m_label.setText(text);
    return m_label;
  }


  /**
  * Initializes the MJMClient applet. Inside an applet it connects
  * to the servlet url parameter. It then shows the login dialog
  * if the UI preferences ask for it and instantiates the allowed
  * panels.
  */
  public void init()
  {
    
    // if this is an applet,
    // attempt to connect the servlet URL specified in the applet declaration
    if (VMInfo.isInsideApplet())
    {
      // In the applet the dispatcher comes from the "ems" parameter. The result is not checked, so
      // a failed connection shows up later as an exception from sendRequest.
      connect(getParameter("ems"));
    }
    boolean initPanels = false;
    boolean showLogin = false;
    try
    {
      UIPreferencesResponse uiPrefsResp = (UIPreferencesResponse)
        m_rd.sendRequest(new UIPreferencesRequest());         
      showLogin = uiPrefsResp.isShowLogin();
    }
    catch (Exception err)
    {
      if (MXJLog.getLog().isDebugEnabled())
      {
        MXJLog.getLog().debug("Cannot get the UI preferences:"
          + err.getMessage());
        err.printStackTrace();
      }
    }
    if (showLogin)
    {
      // if the UIPrefs is set to start the login dialog, then start it.
      UserLoginDialog userLoginDialog = new UserLoginDialog();
      userLoginDialog.setLocationRelativeTo(getContentPane());
      userLoginDialog.show();
      // The dialog is expected to be modal, so the user's validity is checked only after the
      // dialog has closed.
      initPanels = NamedResUser.getUser().isValid();
    }
    else
    {
      initPanels = true;
    }
    if (initPanels)
    {
      initPanels();
    }
    else
    {      
      // the login dialog was cancelled, or no resource user is defined.
      exit();
    }

  }
  /**
   * Instantiates the panels allowed by the server and adds them
   * as tabs. Exits if no panel could be added.
   */
  protected void initPanels()
  {
    boolean success = false;

    try
    {
      // get the set of panels we are allowed to instantiate
      AllowedPanelsResponse apresp =(AllowedPanelsResponse)
        m_rd.sendRequest(new AllowedPanelsRequest());
      // The server returns the class names of the panels this client may build, in tab order.
      List panelClassNames = apresp.getPanels();

      // initialize the interface, or quit if no panels are allowed

      if (panelClassNames.size() != 0)
      {
        JTabbedPane tabbedPane = new JTabbedPane();

        getContentPane().add(tabbedPane);
        tabbedPane.setName(CMP_TABBED_PANE);
        tabbedPane.setBorder(BorderFactory.createEtchedBorder());

        Iterator panelClassNamesItr = panelClassNames.iterator();
        
        int tabIndex = 0;
        while (panelClassNamesItr.hasNext())
        {
          String panelClassName =(String)panelClassNamesItr.next();

          // instantiate the panel.
          MJMPanel panel = (MJMPanel)Class.forName(
            panelClassName).newInstance();

          tabbedPane.addTab(panel.getName(), panel);
          if (panel.getMnemonic() != 0)
          {
            tabbedPane.setMnemonicAt(tabIndex, panel.getMnemonic());
          }
          // finishInitializing runs after addTab, so the panel already has a window ancestor (see
          // AppBuilderPanel).
          panel.finishInitializing();
          m_panelList.add(panel);
          tabIndex++;
        }
        success = true;
      }
      else
      {
        System.out.println(MJM_BUNDLE.getString("client.msg.no_panels"));
      }
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }
    // Exits both when the server allows no panels and when any step above throws.
    if (!success)
    {
      // we couldn't add any panels.
      exit();
    }    
  }
  private boolean connect(String urlStr)
  {
    boolean connected = false;
    // A null dispatcher means failure. An empty URL is treated as local mode and is not reported
    // as connected.
    m_rd = MJMRequestDispatcher.getDispatcher(urlStr);
    if (m_rd != null)
    {
      if (urlStr != null && urlStr.length() >0)
      {
        System.out.println(
          MJM_BUNDLE.getString("client.msg.connected") + urlStr);
      }
      connected = true;
    }

    return connected;
  }
  private void startLocally()
  {
    m_rd = MJMRequestDispatcher.getDispatcher("");//start locally
    System.out.println(MJM_BUNDLE.getString("client.msg.started_locally"));
  }
  
  /**
* Exits the application after updating the config file. The VM is
* only terminated when not running inside an applet.
*/
  protected void exit()
  {
    System.out.println(MJM_BUNDLE.getString("client.msg.exiting"));
    updateConfigFile();
    if (!VMInfo.isInsideApplet())
    {
      System.exit(0);
    }
  }
  /**
   * Stores the current map, recent-map and UI preferences. Does nothing when there is no
   * dispatcher or config file, and failures are logged only at debug level.
   */
  protected void updateConfigFile()
  {
    if (m_rd != null)
    {
      MJMConfigFile configFile = m_rd.getConfigFile();
      if (configFile != null)
      {
        try
        {
          configFile.writeConfigFile(null, null,
            (MapPreferencesResponse)m_rd.sendRequest(
            new MapPreferencesRequest()),
            (RecentMapsResponse)m_rd.sendRequest(
            new RecentMapsRequest()),
            (UIPreferencesResponse)m_rd.sendRequest(
            new UIPreferencesRequest()));
        }
        catch (Exception err)
        {
          if (MXJLog.getLog().isDebugEnabled())
          {
            MXJLog.getLog().debug(LOGGER_PREFIX +" error updating config file.");
          }
        }
      }
    }
  }
  /**
  * Application entry point.
  * @param  args command-line arguments: "standalone" or the servlet url
 */
  public  static void  main (String[] args) {
    new MJMClient(args);
  }

}
