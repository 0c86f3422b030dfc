package com.zalberio.mjm.client;

import com.zalberio.beans.util.MessageArea;
import com.zalberio.mapj.Logging;
import com.zalberio.mjm.client.user.NamedResUser;
import com.zalberio.mjm.client.user.LoginDialog;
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

/**
 * Runs in a browser as an applet or on its own through main, which wraps it in a frame. Its tabs
 * are built from the panel class names the dispatcher reports as allowed.
 */
public class MJMClient extends JApplet {
    protected MJMRequestDispatcher dispatcher;

    private String tabbedPaneName = "emclient.tabbed_pane";
    private JFrame frame = null;
    private ArrayList panels = new ArrayList();
    private JTextArea messageArea = null;

    public MJMClient() {
    }

    /**
     * Constructs a client to interact with an MJMServlet.
     * If possible, connects to the URL specified on the command line.
     * If not specified or unsuccessful, prompts the user.
     * Sets up the UI.
     * Authenticates the user.
     *
     * @param args URL of the servlet to connect to, or "standalone"
     */
    public MJMClient(String[] args) {
        // if we get a servlet URL on the command line, try to connect to it
        String cmdLineURL = null;
        boolean standalone = false;
        // Only a single argument is looked at. With none or several, the user is prompted for a
        // URL. The word standalone is matched ignoring case.
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase(standaloneArg)) {
                startStandalone();
                standalone = true;
            } else {
                cmdLineURL = args[0]; // else assume that it's the servlet URL
            }
        }

        // loop until connected (or null URL == quit)
        String servletURL = cmdLineURL;
        String failedURL = null;
        // The loop flag also means "ready to build the UI", so a successful connect sets it too.
        // The loop ends on a connect, on blank input, or when exit() stops the VM.
        while (!standalone) {
            if (servletURL == null) {// no URL yet, so prompt the user
                StringBuffer msg = new StringBuffer();
                // The first prompt has no failed URL, so it shows only the request for a URL.
                if (failedURL != null && failedURL.length() > 0) {
                    msg.append(strings.getString("client.msg.cant_connect")).append("\n\n")
                       .append(failedURL).append("\n\n");
                }
                msg.append(strings.getString("client.prompt.servlet_url"));
                servletURL = JOptionPane.showInputDialog(null, showMessage(msg.toString()));
                failedURL = servletURL;
            }
            if (servletURL != null) {
                // Input that is blank or only whitespace selects local mode rather than a
                // connection attempt.
                if (servletURL.trim().length() == 0) {
                    startStandalone(); // empty URL means standalone
                    standalone = true;
                } else {
                    if (connect(servletURL)) {
                        standalone = true;
                    } else {
                        failedURL = servletURL;
                        servletURL = null; // null it so we get prompted again
                    }
                }
            } else {
                // The input dialog returns null when the user cancels.
                exit();  // null URL means the user clicked cancel, so quit
            }
        }

        // bring up the UI once connected or running locally
        if (standalone) {
            frame = new JFrame(strings.getString("client.title"));

            // take care of saving unsaved changes on exit
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    try {
                        boolean exit = true;
                        int i = 0;
                        Iterator iter = panels.iterator();

                        // The tabbed pane is expected to be the first child of the content pane,
                        // as loadPanels adds it. The index i matches the tab index because panels
                        // and tabs are added in the same order.
                        JTabbedPane tabbedPane = (JTabbedPane)
                              MJMClient.this.getContentPane().getComponent(0);

                        while (exit && iter.hasNext()) {
                            ClientPanel panel = (ClientPanel) iter.next();

                            if (panel.hasUnsavedChanges()) {
                                // The tab is brought to the front so the user can see which panel
                                // the prompt is about.
                                tabbedPane.setSelectedIndex(i);

                                String title = strings.getString("client.save_dialog.title");
                                String msg = panel.getSavePrompt();

                                int response = JOptionPane.showConfirmDialog(
                                            frame, msg, title, JOptionPane.YES_NO_CANCEL_OPTION,
                                            JOptionPane.WARNING_MESSAGE);

                                // deal with the results of the dialog; a save that is cancelled
                                // or fails, Cancel or a closed prompt keeps the frame open
                                switch (response) {
                                    case JOptionPane.YES_OPTION :
                                        exit = panel.processUnsavedChanges();
                                        break;
                                    case JOptionPane.NO_OPTION :
                                        break;
                                    case JOptionPane.CLOSED_OPTION :
                                    case JOptionPane.CANCEL_OPTION :
                                        exit = false;
                                }
                            }
                            i++;
                        }

                        if (exit) {
                            frame.dispose();
                            MJMClient.this.exit();
                        }
                        return;
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });

            // The frame's content pane is set before init() so the login dialog has a parent to
            // centre on. setSize after pack overrides the packed size with 640x480.
            frame.setContentPane(this);
            frame.pack();
            frame.setSize(640, 480);
            // Without this, the window could close even when the user chooses Cancel in the save
            // prompt.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            init();
            frame.show();
        }
    }

    /**
     * One MessageArea, created on first use at 420x120, is reused for every prompt.
     */
    private JTextArea showMessage(final String msge) {
        if (messageArea == null) {
            messageArea = new MessageArea(true);
            messageArea.setSize(420, 120);
        }
        messageArea.setText(msge);
        return messageArea;
    }

    public void init() {
        // get the connection settings out of the applet tag if running inside a browser
        if (VMInfo.isInsideApplet()) {
            // Inside a browser the connection comes from the "ems" applet parameter. In a frame,
            // the constructor has already set the dispatcher.
            connect(getParameter("ems"));
        }

        boolean login = false;
        try {
            UIPreferencesResponse response =
                (UIPreferencesResponse) dispatcher.sendRequest(new UIPreferencesRequest());
            login = response.isShowLogin();
        } catch (Exception e) {
            if (Logging.getLog().isDebugEnabled()) {
                Logging.getLog().debug("Cannot get the UI preferences:" + e.getMessage());
                e.printStackTrace();
            }

        }

        boolean authenticated = true;
        if (login) {
            LoginDialog l = new LoginDialog();
            l.setLocationRelativeTo(getContentPane());
            l.show();
            authenticated = NamedResUser.getUser().isValid();
        }

        if (authenticated) {
            loadPanels();
        } else {
            exit();
        }
    }

    /**
     * Each allowed name must be a ClientPanel subclass with a public no-argument constructor. Any
     * failure or an empty list ends the client through exit().
     */
    protected void loadPanels() {
        boolean success = false;

        try {
            // get the names of the classes we're allowed to load
            AllowedPanelsResponse response =
                (AllowedPanelsResponse) dispatcher.sendRequest(new AllowedPanelsRequest()) ;
            List allowed = response.getPanels();

            if (allowed.size() != 0) {
                // create a tabbed pane
                JTabbedPane tabbedPane = new JTabbedPane();
                this.getContentPane().add(tabbedPane);
                tabbedPane.setName(tabbedPaneName);

                tabbedPane.setBorder(BorderFactory.createEtchedBorder());

                // put the tabs in
                Iterator iter = allowed.iterator();
                int i = 0;
                while (iter.hasNext()) {
                    String className = (String) iter.next();
                    ClientPanel cp = (ClientPanel) Class.forName(className).newInstance();
                    tabbedPane.addTab(cp.getName(), cp);
                    // A mnemonic of 0 means none. Index i is the tab just added.
                    if (cp.getMnemonic() != 0) {
                        tabbedPane.setMnemonicAt(i, cp.getMnemonic());
                    }
                    // This is called after addTab, so the panel already sits in the window
                    // hierarchy, which AppBuilderPanel relies on to find its frame.
                    cp.finishInitializing();
                    panels.add(cp);
                    i++;
                }
                success = true;
            } else {
                System.out.println(strings.getString("client.msg.no_panels"));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (!success) {
            exit();
        }
    }

    /**
     * Connects to the servlet at the given URL.
     *
     * @param servletURL
     * @return  true if connected successfully, else false
     */
    private boolean connect(String servletURL) {
        // Success depends only on getting a dispatcher back. No request is sent here.
        boolean success = false;
        dispatcher = MJMRequestDispatcher.getDispatcher(servletURL);
        if (dispatcher != null) {
            if (servletURL != null && servletURL.length() > 0) {
                System.out.println(strings.getString("client.msg.connected") + servletURL);
            }
            success = true;
        }
        return success;
    }

    /**
     * Configures the application to run locally instead of on a server.
     */
    private void startStandalone() {
        // The empty URL is the local-mode dispatcher key. The prompt never passes blank input to
        // connect.
        dispatcher = MJMRequestDispatcher.getDispatcher("");
        System.out.println(strings.getString("client.msg.started_locally"));
    }

    protected void exit() {
        // The config is saved before anything else. Inside an applet, exit only saves and returns.
        System.out.println(strings.getString("client.msg.exiting"));
        saveConfig();
        if (!VMInfo.isInsideApplet()) {
            System.exit(0);
        }
    }

    /**
     * Save all the settings to the config file, if there is one.
     */
    protected void saveConfig() {
        // Nothing is written unless the dispatcher has a config file. If any of the three requests
        // fails, the whole write is skipped and only a debug message is logged.
        if (dispatcher != null) {
            MJMConfigFile configFile = dispatcher.getConfigFile();
            if (configFile != null) {
                try {
                    MapPreferencesRequest mpReq = new MapPreferencesRequest();
                    MapPreferencesResponse mpResp = (MapPreferencesResponse) dispatcher.sendRequest(mpReq);

                    RecentMapsRequest rmReq = new RecentMapsRequest();
                    RecentMapsResponse rmResp = (RecentMapsResponse) dispatcher.sendRequest(rmReq);

                    UIPreferencesRequest uipReq = new UIPreferencesRequest();
                    UIPreferencesResponse uipResp = (UIPreferencesResponse) dispatcher.sendRequest(uipReq);

                    configFile.writeConfigFile(null, null, mpResp, rmResp, uipResp);
                } catch (Exception e) {
                    if (Logging.getLog().isDebugEnabled()) {
                        Logging.getLog().debug("(MJMClient)  " + "error updating config file.");
                    }
                }
            }
        }
    }

    public static void main(java.lang.String[] args) {
        new MJMClient(args);
    }

    /**
     * Static fields are initialised when the class loads, before any constructor runs, so they can
     * be used in the constructor even though they are declared last.
     */
    private static final ResourceBundle strings = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
    private static final String logPrefix = "(MJMClient) ";
    private static final String standaloneArg = "standalone";
}
