package com.zalberio.mjm.client.mapdefs;

import com.zalberio.mapj.VersionInfo;
import com.zalberio.util.ControlsUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutMJM extends JDialog
{
  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	private static final String OK_BUTTON = m_rb.getString("OK");
	/**
	 * The localized "Version" text is joined directly to the full version string, with no
	 * separator added here.
	 */
	private static final String VERSION = m_rb.getString("Version") + VersionInfo.getFullVersion();
	private static final String COPYRIGHT = m_rb.getString("Copyright_MapInfo");

	JButton m_ok = new JButton(OK_BUTTON);
	Window m_owner;
	
	boolean frameSizeAdjusted = false;
	
	public AboutMJM(Window owner, String dialogTitle, String appName)
	{
		// The owner must be a Frame or this cast throws ClassCastException; the final true makes
		// the dialog modal.
		super((Frame)owner, dialogTitle, true);
		
		m_owner = owner;
		
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 15, 5, 0);
		gbc.gridwidth = 1;
		container.add(new JLabel(appName), gbc);
		container.add(Box.createHorizontalStrut(5), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(10, 0, 5, 15);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		
		container.add(m_ok, gbc);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 15, 10, 15);
		container.add(new JLabel(VERSION), gbc);

		gbc.insets = new Insets(5, 15, 12, 15);
		container.add(new JLabel(COPYRIGHT), gbc);
		
		// hide the dialog when the ok button is pushed
		m_ok.addActionListener(new OkListener());

		// pack runs before recenter so centring uses the final size. setVisible comes last
		// because, for a modal dialog, it does not return until the dialog is hidden.
		pack();
		recenter();
		
		setVisible(true);
	}
	
	// hack to force component size to be same as before packing
	public void addNotify()
	{
		// The size is read before super.addNotify creates the native peer, because the insets are
		// only known afterwards. The frameSizeAdjusted flag makes the growth happen once. For
		// example, 200x100 with insets of 8 left, 8 right, 30 top and 8 bottom becomes 216x138.
		Dimension d = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
			return;
		
		frameSizeAdjusted = true;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	}

	private void recenter()
	{
		ControlsUtil.centerComponentOnOwner(m_owner, this);
	}
	
	class OkListener implements ActionListener
	{		
		public void actionPerformed(ActionEvent actionEvent)
		{
			// The dialog is only hidden here; AboutAction disposes it.
			setVisible(false);
		}
	}

}
