/*
 * Provides a tab for building web applications against a server: it lists the applications found
 * in a deployment directory and runs a wizard to create a new one. The constructor asks the server
 * for container info first, because getDefaultDirectory reads it to pick the directory that is
 * both shown in the label and scanned by refreshApps. Pressing the new-app button shows
 * NewAppWizard; when it completes, deployApp sends the wizard's properties in a DeployAppRequest,
 * reports the outcome and refreshes the list. In standalone mode the panel shows only a
 * placeholder message and builds neither the list nor the button.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.ClientPanel;
import com.zalberio.mjm.io.ContainerInfoRequest;
import com.zalberio.mjm.io.ContainerInfoResponse;
import com.zalberio.mjm.io.DeployAppRequest;
import com.zalberio.mjm.io.DeployAppResponse;
import com.zalberio.mjm.io.ExistingAppsRequest;
import com.zalberio.mjm.io.ExistingAppsResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.util.ExistingApp;
import com.zalberio.util.VMInfo;
import com.zalberio.util.SwingUtil;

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

public class AppBuilderPanel extends ClientPanel {

    private static final ResourceBundle strings = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    /**
     * Last list returned by the server; if a refresh request throws, the field keeps its previous
     * value, which starts as null.
     */
    private ExistingAppsResponse existingApps = null;
    /**
     * Stays null when the container-info request fails, and the default directory then falls back
     * to the home directory.
     */
    private ContainerInfoResponse containerInfo = null;
    private MJMRequestDispatcher dispatcher = null;

    private DefaultListModel appListModel = new DefaultListModel();
    private JList appList = new JList(appListModel);

    /**
     * Created on the first button press and reused on later presses.
     */
    private NewAppWizard appWizard;
    /**
     * Used only as the component name of the new-app button, not as its label text.
     */
    private String newAppItem = "Create New Web Application...";

    /**
     * Set by finishInitializing from the enclosing window; it stays null inside an applet, so the
     * wizard is then built with a null owner.
     */
    private Frame ownerFrame = null;

    public AppBuilderPanel() {
        // The mnemonic resource must be stored as an Integer, since the cast throws
        // ClassCastException for any other type.
        super(strings.getString("panel.appbuilder.title"), MJMServiceType.NONE,
                 ((Integer) strings.getObject("panel.appbuilder.title.mnemonic")).intValue());
        dispatcher = MJMRequestDispatcher.getDispatcher();
        // In standalone mode the method returns before any server request, leaving appList empty
        // and adding no button.
        if (dispatcher.isStandAlone()) {
            this.displayPlaceHolder(strings.getString("client.msg.requires_server_mode"));
            return ;
        }

        this.setLayout(new GridBagLayout());

        // A failed request is only printed; containerInfo stays null and getDefaultDirectory falls
        // back to user.home.
        try {
            containerInfo = (ContainerInfoResponse) dispatcher.sendRequest(new ContainerInfoRequest()) ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        JPanel deploymentPanel = new JPanel();
        deploymentPanel.setLayout(new BoxLayout(deploymentPanel, BoxLayout.Y_AXIS));
        deploymentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel directoryLabel = new JLabel(
              strings.getString("wizard.appbuilder.label.deployment_directory"));
        deploymentPanel.add(directoryLabel);

        // Read after containerInfo is set, so the label shows the same directory that refreshApps
        // scans.
        String directory = getDefaultDirectory();
        JLabel directoryName = new JLabel(directory);
        deploymentPanel.add(directoryName);

        // Eight visible rows of 20 pixels at a fixed width of 160 give the list a viewport of
        // about 160 by 160 pixels.
        appList.setVisibleRowCount(8);
        appList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        appList.setFixedCellWidth(160);
        appList.setFixedCellHeight(20);
        refreshApps();

        JScrollPane listScrollPane = new JScrollPane(appList);
        listScrollPane.setMaximumSize(listScrollPane.getPreferredSize());
        listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The no-argument GridLayout gives one row with equal-width cells, so the list and the
        // button column added to this panel sit side by side.
        JPanel listPane = new JPanel(new GridLayout());
        listPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        listPane.add(listScrollPane);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel appWinTitlePane = new JPanel(new BorderLayout());
        appWinTitlePane.add(deploymentPanel, BorderLayout.NORTH);
        appWinTitlePane.add(listPane, BorderLayout.CENTER);

        listPane.add(buttonPane);
        appWinTitlePane.setBorder( BorderFactory.createTitledBorder(
                 strings.getString("wizard.appbuilder.label.existing_web_applications")));

        this.add(appWinTitlePane);

        JButton newAppButton = new JButton(strings.getString("panel.appbuilder.button.newapp"));
        newAppButton.setName(newAppItem);
        buttonPane.add(newAppButton);
        newAppButton.addActionListener(new ActionListener() {

            // Only a completed run triggers deployApp, so cancelling the wizard sends nothing to
            // the server.
            public void actionPerformed(ActionEvent evt) {
                // starts the wizard
                if (appWizard == null)
                    appWizard = new NewAppWizard(ownerFrame);

                boolean completed = appWizard.showWizard();
                if (completed)
                    deployApp();
            }
        });
    }

    /**
     * Looks up the window ancestor, so it has to run after the panel has been added to its window;
     * MJMClient calls it right after adding the tab.
     */
    public void finishInitializing() {
        if (!VMInfo.isInsideApplet())
            ownerFrame = (Frame) SwingUtil.getWindowAncestor(this);
    }

    /**
     *  Asks the server to create and deploy the war, then refreshes the list.
     */
    void deployApp() {
        // Reads the properties the user entered in the wizard; the button handler calls this only
        // after showWizard returns true.
        AppProperties props = appWizard.getAppProperties();

        String url = null;
        try {
            DeployAppRequest req = new DeployAppRequest(props);
            DeployAppResponse response = (DeployAppResponse) dispatcher.sendRequest(req) ;

            // Failure arrives either as an unsuccessful response or as an exception; both show the
            // same error, and the exception case appends the exception's text.
            if (response.wasSuccessful()) {
                showDeployResult(props);
            } else {
                JOptionPane.showMessageDialog(this,
                      strings.getString("wizard.appbuilder.error.could_not_create_war"),
                      strings.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                  strings.getString("wizard.appbuilder.error.could_not_create_war") + "\n" + e.toString(),
                  strings.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
        }
        // Runs after both success and failure, so the list is reloaded after every deployment
        // attempt.
        refreshApps();
    }

    void showDeployResult(AppProperties props) {
        Font labelFont = UIManager.getFont("Label.font");
        Font fileFont = new Font("Courier", Font.PLAIN, 12);

        Panel estMsg = new Panel();
        estMsg.setLayout(new BoxLayout(estMsg, BoxLayout.Y_AXIS));

        Label warCreated = new Label(strings.getString("wizard.appbuilder.step3.msg.war_has_been_created"));
        warCreated.setFont(labelFont);
        estMsg.add(warCreated);
        // The separator comes from the directory string, not from the local platform: any forward
        // slash selects '/', so "/opt/apps" with WAR name "demo" gives "/opt/apps/demo.war", while
        // "C:\apps" gives "C:\apps\demo.war".
        char fileSeparator = '\\';  // assume it's a windows path
        if (props.getDirectory().indexOf("/") != -1) {  // it's a unix path
            fileSeparator = '/';
        }
        String appDirPath = props.getDirectory() + fileSeparator + props.getWARFile() + ".war";

        Label destinationLocation = new Label(appDirPath);
        destinationLocation.setFont(fileFont);

        estMsg.add(destinationLocation);

        JTextArea restartInfo = new JTextArea(strings.getString("wizard.appbuilder.step3.msg.restart_server"));
        restartInfo.setSize(510, 95);
        restartInfo.setFont(labelFont);
        restartInfo.setForeground(Color.black);
        restartInfo.setDisabledTextColor(Color.black);
        restartInfo.setLineWrap(true);
        restartInfo.setWrapStyleWord(true);
        restartInfo.setOpaque(false);
        restartInfo.setEnabled(false);
        estMsg.add(restartInfo);

        // The URL text field is shown only when the location is not custom; a custom location gets
        // only the war path and the restart notice.
        if (!props.isCustomLocation()) {
            JTextArea deployInfo = new JTextArea(strings.getString(
                  "wizard.appbuilder.step3.msg.once_application_is_deployed"));
            deployInfo.setSize(510, 95);
            deployInfo.setFont(labelFont);
            deployInfo.setForeground(Color.black);
            deployInfo.setDisabledTextColor(Color.black);
            deployInfo.setLineWrap(true);
            deployInfo.setWrapStyleWord(true);
            deployInfo.setOpaque(false);
            deployInfo.setEnabled(false);

            estMsg.add(deployInfo);

            TextField url = new TextField(props.getURL());
            url.setEditable(false);
            url.setFont(fileFont);
            estMsg.add(url);
        }

        String dialogTitle = strings.getString("wizard.appbuilder.step3.title.application_deployed");

        JPanel wrapper = new JPanel();
        // The wrapper's preferred size of 540 by 200 sets the size of the dialog content, leaving
        // room for the 510-wide text areas.
        wrapper.setPreferredSize(new Dimension(540, 200));
        wrapper.add(estMsg);

        JOptionPane.showMessageDialog(this, wrapper, dialogTitle, JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     *  Fetches the existing apps and updates the "existing apps" list
     */
    void refreshApps() {
        try {
            ExistingAppsRequest req = new ExistingAppsRequest(getDefaultDirectory(), false);
            existingApps = (ExistingAppsResponse) dispatcher.sendRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The model is cleared even when the request fails and is then refilled from the last good
        // response, so a failed refresh shows the previous entries again.
        appListModel.clear();
        if (existingApps != null) {
            List apps = existingApps.getApps();
            Iterator iter = apps.iterator();

            while (iter.hasNext()) {
                appListModel.addElement((ExistingApp) iter.next());
            }
        }
    }

    /**
     * Prefers the container's web-apps directory and falls back to user.home when container info
     * is missing or gives no directory.
     */
    private String getDefaultDirectory() {
        String defaultDir = null;
        if (containerInfo != null) {
            defaultDir = containerInfo.getWebAppsDirectory();
        }

        if (defaultDir == null) {  // fall back to the user's home directory
            defaultDir = System.getProperty("user.home");
        }
        return defaultDir;
    }

}
