/*
 * Swing action that opens an about dialog for a given owner window, title and message each time it
 * fires. The constructor sets the tooltip from the message bundle and the small icon from a
 * classpath image. The one-argument constructor uses the bundle's about title as the title and the
 * application title as the message.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.graphics.image.ImageUtil;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
   This class is a simple Action class for
   the 'about' dialog.
*/

public class AboutAction extends AbstractAction {

  /**
   * Loaded during class initialisation, so a missing bundle or key makes the class fail to load
   * rather than fail later when the action fires.
   */
  private static final ResourceBundle messages = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private static final String aboutLabel      = messages.getString("About");
  private static final String aboutTitle      = messages.getString("client.title.about");
  private static final String appTitle        = messages.getString("client.title");


  String title   = null;
  String message = null;
  Window owner;

  public AboutAction(Window owner, String title, String message) {

    this.owner   = owner;
    this.title   = title;
    this.message = message;

    this.putValue(AbstractAction.SHORT_DESCRIPTION, aboutLabel);
    Image img = ImageUtil.getImage("/images/about.gif", this.getClass() );
    this.putValue(AbstractAction.SMALL_ICON, new ImageIcon(img));
  }

  public AboutAction( Window owner ) {
    this( owner, aboutTitle, appTitle );
  }

  public void actionPerformed(ActionEvent e) {
    new AboutDialog(owner, title, message);
  }
}
