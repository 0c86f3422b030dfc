package com.zalberio.beans.util;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** 
 *
 * Build a table-like layout of "property" components and prompt labels.
 * <PRE>
 *   PropertyPanel propPanel = new PropertyPanel(2); // 2 properties
 *   propPanel.addProperty("Font Size:", largeRadio);
 *   propPanel.addProperty("Threshold:", thresholdSpinner);
 * </PRE>
 * assumes that all property components are the same height
 */
public class PropertyPanel extends JPanel {
   private static final int DEFAULT_GAP = 2;
   private static final int DEFAULT_VGAP = 3;
   
   JPanel labelPanel;
   JPanel componentPanel ;
   
   /**
    * Construct a panel with default horizontal gap of 2 pixels.
    * @param rows - the number of rows to be defined in this panel
    */
   public PropertyPanel(int rows) {
      this(rows, DEFAULT_GAP, DEFAULT_VGAP);
   }
   
   /**
    * Construct a panel.
    * @param rows - the number of rows to be defined in this panel
    * @param hgap - the horizontal gap between components in pixels
    * @param vgap - the vertical gap between components in pixels
    */
   public PropertyPanel(int rows, int hgap, int vgap) {
      super();
      
      // Labels and components sit in two parallel single-column grids, so row alignment depends on
      // both grids getting rows added in the same order.
      labelPanel = new JPanel(new GridLayout(rows, 1, 5, vgap));
      add(labelPanel);
      
      // The strut supplies the horizontal gap between the label column and the component column.
      add(Box.createHorizontalStrut(hgap));
  
      componentPanel = new JPanel(new GridLayout(rows, 1, 5, vgap));
      add(componentPanel);
   }
   
   /**
    * Add a row to the panel
    * @param label - the Label instance 
    * @param component - the component instance 
    */
   public void addRow(JLabel label, JComponent component) {
      // The label's preferred height is forced to the component's height so both columns keep the
      // same row heights.
      Dimension prefSize = component.getPreferredSize();
      Dimension prefLabelSize = label.getPreferredSize();
      prefLabelSize.height = prefSize.height;
      label.setPreferredSize(prefLabelSize);
      // Right alignment keeps the prompts flush against the component column.
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      labelPanel.add(label);
      componentPanel.add(component);
   }
   
   /**
    * Add a row to the panel
    * @param prompt - the String prompt for the property
    * @param component - the component instance 
    */
   public void addRow(String prompt, JComponent component) {
      addRow(new JLabel(prompt), component);
   }
   
   /**
    * Add a row to the panel -- same as addRow
    * @param label - the Label instance 
    * @param component - the component instance 
    */
   public void addProperty(JLabel label, JComponent component) {
      addRow(label, component);
   }
   
   /**
    * Add a row to the panel -- same as addRow
    * @param prompt - the String prompt for the property
    * @param component - the component instance 
    */
   public void addProperty(String prompt, JComponent component) {
      // Same as addRow(String, JComponent); the label is created here instead of delegating
      // through addRow(String, ...).
      addRow(new JLabel(prompt), component);
   }
}
