package com.zalberio.beans.tools;

import com.zalberio.beans.util.TextColorIcon;
import com.zalberio.graphics.image.ImageUtil;

import java.awt.Color;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** 
 *
 * Factory for Icons -- encapsulates details of retrieving
 * and using icons.
 */
public class IconFactory {

   // default icon, used when the resource can not be loaded
   protected static final TextColorIcon defaultIcon =
      new TextColorIcon(Color.lightGray, "?", 16, 16);

   /**
    * Create an icon from given resource.
    * @param resourceName - name of the resource
    * @param baseClass - a class in the same package as the resource
    */
   public static Icon create(String resourceName, Class baseClass) {
      Icon result;
      // Falls back to the shared default icon whenever ImageUtil returns null, so callers never
      // receive a null Icon.
      Image img = ImageUtil.getImage(resourceName, baseClass);
      if (img != null)
         result = new ImageIcon(img);
      else
         result = defaultIcon;

      // The default icon is one shared static instance, so every failed lookup returns the same
      // object.
      return result;
   }
}
