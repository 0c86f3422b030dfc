/*
 * Name dialog whose chooser is a SaveChooser built on the inherited context. It also carries a
 * save name that callers set and read through its accessors.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.MapChooser;
import com.zalberio.beans.util.MapNameDialog;

import java.awt.Dialog;
import java.awt.Frame;

public class MapSaveDialog extends MapNameDialog {

  private String saveName = null;

  public MapSaveDialog(Dialog owner, String title) {
    super( owner, title );
  }

  public MapSaveDialog(Frame owner, String title) {
    super(owner,title);
  }

  protected MapChooser createChooser() {
    return new SaveChooser(this, super.context);
  }

  public void setSaveName( String p_saveName ) {
    saveName = p_saveName;
  }

  public String getSaveName() {
    return saveName;
  }
}
