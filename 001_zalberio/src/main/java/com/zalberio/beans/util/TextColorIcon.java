package com.zalberio.beans.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;

/** 
 *
 * An icon that draws a black outline and fills 
 * it with a given color.  It can also draw 
 * text  centered in the box.  Useful in Swing components that 
 * make use of icons, e.g. JComboBox.
 */
public class TextColorIcon implements Icon, Serializable {
   protected Color fillColor;
   protected String text;
   protected int width;
   protected int height;

   public TextColorIcon(Color fillColor, 
                              String  text, 
                              int       width, 
                              int       height) {
      this.fillColor = fillColor;
      this.text = text;          
      this.width = width;      
      this.height = height;
   }
   
   /**
    * Implements the paintIcon method of the Icon interface.
    */    
   public void paintIcon(Component c, Graphics g, int x, int y) {
      // draw black outline
      g.setColor(Color.black);
      // The outline spans width-1 by height-1 because drawRect covers one pixel beyond its size; a
      // 16 by 16 icon draws from x to x+15.
      g.drawRect(x, y, width-1, height-1);
      
      // draw inner fill
      g.setColor(fillColor);
      // leave 1 pixel margin around
      g.fillRect(x+1, y+1, width-2, height-2);
  
      // draw text, if supplied
      if (text != null) {
         // Font metrics come from the Graphics passed in, so text placement follows whatever font
         // the caller set.
         FontMetrics fm = g.getFontMetrics();
         g.setColor(Color.black);
         // center horizontally
         int tx = x + (width - fm.stringWidth(text))/2;
         // vertical text position
         int ty = y + 1 + (height-fm.getAscent()/2);
         // With a 16-pixel height and an ascent of 12, ty is y + 1 + (16 - 6), which is y + 11,
         // placing the baseline near the bottom.
         g.drawString(text, tx, ty);
      }
   }

   /**
    * Implements the getIconWidth method of the Icon interface.
    */     
   public int getIconWidth() {
      return width;
   }

   /**
    * Implements the getIconHeight method of the Icon interface.
    */      
   public int getIconHeight() {
      return height;
   }

}
