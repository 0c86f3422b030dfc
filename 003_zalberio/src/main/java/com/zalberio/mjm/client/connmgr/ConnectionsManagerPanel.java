package com.zalberio.mjm.client.connmgr;

import com.zalberio.beans.util.ConnectionsPanel;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.MJMPanel;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.util.FileUtilities;
import com.zalberio.util.VMInfo;

import java.net.InetAddress;
import java.net.URL;
import java.util.ResourceBundle;

/**
 * A panel that holds connection data and allows the user to create new
 * connections, or edit or delete existing connections.
 * 
 */
public class ConnectionsManagerPanel extends MJMPanel
{
  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private MJMRequestDispatcher m_rd = null;
  private boolean m_bIsDirty = false;
  private ConnectionsPanel m_cp = null;

  /**
   * Constructor. Shows a placeholder instead of the connections when the
   * server is remote.
   */
  public ConnectionsManagerPanel()
  {
    // The mnemonic resource must be stored as an Integer object, not a string, or this cast fails.
    super(m_rb.getString("panel.connmgr.title"), MJMServiceType.MAPXTREME | MJMServiceType.NAMED_RESOURCE,
          ((Integer)m_rb.getObject("panel.connmgr.title.mnemonic")).intValue());
    m_rd = MJMRequestDispatcher.getDispatcher();
    // A standalone dispatcher, or a server URL that resolves to this host, counts as local;
    // anything else shows the placeholder.
    if (!m_rd.isStandAlone() &&
        !urlRepresentsLocalMachine(m_rd.getURL()))
    {
      displayPlaceHolder(m_rb.getString("client.msg.not_available_if_remote"));
      // Returning early leaves m_cp null, which the unsaved-change methods below treat as "nothing
      // to save".
      return;
    }
    String rootDir = FileUtilities.findRootDirectory();
    m_cp = new ConnectionsPanel(null, rootDir, true, true, true, true);
    m_cp.refreshConnections();
    add(m_cp);
  }

    /**
     * Indicates whether there are unsaved changes in the panel.
     * 
     * @return <code>true</code> if there are unsaved changes in the panel; <code>false</code> otherwise.
     */
  public boolean hasUnsavedChanges()
  {
    return m_cp == null ? false : m_cp.hasUnsavedChanges();
  }

    /**
     * Returns a prompt for saving unsaved changes in the panel.
     * 
     * @return The prompt for saving changes in this panel. null if the panel does not maintain unsaved changes.
     */
  public String getSavePrompt()
  {
    return m_cp == null ? null : m_cp.getSavePrompt();
  }

    /**
     * Save unsaved changes in the panel.
     * 
     * @return always <code>true</code>.
     * 
     * @see #hasUnsavedChanges()
     */
  public boolean processUnsavedChanges()
  {
    // Only reached when hasUnsavedChanges is true, which needs a non-null m_cp.
    m_cp.saveConnections(false);
    return true;
  }

    /**
     * Nothing is left to initialize for this panel.
     */
  public void finishInitializing()
  {
  }

  /**
   * Returns true only if the MJM Server is running on the
   * local machine. If executing inside an applet,
   * will always return false.
   */
  private static boolean urlRepresentsLocalMachine(String url)
  {
    // A null URL or any applet context counts as remote.
    if (!VMInfo.isInsideApplet() && url != null)
    {
      try
      {
        InetAddress local = InetAddress.getLocalHost();
        if (local == null)
          return false;
        InetAddress serverHost = InetAddress.getByName((new URL(url)).getHost());
        // Compares resolved addresses, so a host name and an IP for this machine both match; a
        // loopback URL such as localhost may not equal getLocalHost().
        return serverHost.equals(local);
      }
      catch (Exception ex)
      {
        // Malformed URLs or unresolvable hosts are treated as remote rather than failing
        // construction.
        return false;
      }
    }
    return false;
  }
}
