/*
 * Swing panel that lists recently used map definitions in a three-column table and offers Remove,
 * Cancel and an approve button that reads Load or Save depending on setup. The table model keeps
 * no rows of its own: every count and cell is read from RecentMapsManager on each call, so the
 * view follows that shared list. Approve, double-click and Remove first pass validateAction, which
 * warns when the list is empty or no row is selected. Approve and Cancel are forwarded as an
 * ActionEvent with "approve" or "cancel" to the single registered listener, which can then call
 * getSelectedMap.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.DoubleClickListener;
import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.util.ControlsUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel listing the recently used maps, used for both saving and loading
 */

public class RecentMapsPanel extends JPanel
{
  /**
   * Both bundles and every caption and message constant below are resolved when the class is
   * initialized, so a missing bundle or key fails class loading rather than the first display.
   */
  private static final ResourceBundle EM_BUNDLE =
      ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
  private static final ResourceBundle NR_BUNDLE =
      ResourceBundle.getBundle("com.zalberio.jndi.namedres.NamedResourceStrings");

  // Action commands sent to the listener
  public static final String APPROVE_ACTION = "approve";
  public static final String CANCEL_ACTION = "cancel";

  public static final String LOAD_CAPTION =
      NR_BUNDLE.getString("explorer.button.load");
  public static final String SAVE_CAPTION =
      NR_BUNDLE.getString("explorer.button.save");

  /**
   * Shown in the type column only for rows whose container is a FileMapDefContainer.
   */
  public static final String TYPE_FILE =
      EM_BUNDLE.getString("mapchooser.tab.recent.type.file");

  public static final String NO_MAP_TITLE =
      EM_BUNDLE.getString("mapchooser.tab.recent.title.no_map_selected");
  public static final String NO_MAP_MSG =
      EM_BUNDLE.getString("mapchooser.tab.recent.msg.no_map_selected");

  public static final String NO_MAPS_TITLE =
      EM_BUNDLE.getString("mapchooser.tab.recent.title.no_maps");
  public static final String NO_MAPS_MSG =
      EM_BUNDLE.getString("mapchooser.tab.recent.msg.no_maps");

  /**
   * The model reads RecentMapsManager on every call, so rows removed or added elsewhere appear
   * after a table data-change event.
   */
  private MapTableModel m_model = new MapTableModel(this);
  private JTable m_table = new JTable(m_model);
  /**
   * Created without text; setup must run before display to give it the Load or Save caption.
   */
  JButton m_approveButton = new JButton();
  /**
   * Holds at most one listener; addActionListener replaces any earlier one.
   */
  private ActionListener m_listener;

  /**
   * Constructs a basic Load/Save panel
   */
  public RecentMapsPanel()
  {
      // Initialize Container with BorderLayout
      super(new BorderLayout());

      // Add the label at the top of the Container
      final JLabel label = new JLabel(EM_BUNDLE.getString(
              "mapchooser.tab.recent.label.recent_maps"));
      label.setBorder(BorderFactory.createEmptyBorder(5, 10, 20, 10));
      add(label, BorderLayout.NORTH);

      // Set up the JTable and add to the Container center
      m_table.setShowVerticalLines(false);
      m_table.setRowHeight(20);
      m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_table.setColumnSelectionAllowed(false);
      // The model reports String for every column, so this renderer draws every cell of the table.
      m_table.setDefaultRenderer(
          String.class,
          new MapCellRenderer());
      m_table.addMouseListener(new DoubleClickListener()
      {
          // Delegating through doClick makes a double-click run the same validation and approve
          // event as pressing the button.
          public void mouseDoubleClicked(MouseEvent e)
          {
              // Double-clicking a row is like clicking the load button
              m_approveButton.doClick();
          }
      });

      // Widths are assigned to the columns the model already created: 100 + 340 + 50 = 490,
      // matching the viewport width set next.
      setupTableColumns();
      m_table.setPreferredScrollableViewportSize(new Dimension(490, 270));
      JScrollPane scrollPane = new JScrollPane(m_table);
      // A FlowLayout wrapper keeps the scroll pane at its preferred 490x270 size instead of
      // stretching it to fill the CENTER region.
      JPanel p = new JPanel();
      p.add(scrollPane);
      add(p, BorderLayout.CENTER);

      JPanel south = new JPanel(new BorderLayout());
      south.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      JPanel innerSouthPanel = new JPanel(new FlowLayout());

      // Approve button handler

      m_approveButton.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              // When no row is selected or the list is empty, validateAction has already shown a
              // warning, so the listener is never told to approve.
              if (validateAction())
              {
                  propogateActionEvent(APPROVE_ACTION);
              }
          }
      });
      // The inner panel uses FlowLayout, which takes no constraints, so the buttons appear in the
      // order they are added: approve first, then Cancel.
      innerSouthPanel.add(m_approveButton, BorderLayout.WEST);

      // Cancel button handler
      JButton cancel = new JButton(NR_BUNDLE.getString("explorer.button.cancel"));
      cancel.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              propogateActionEvent(CANCEL_ACTION);
          }
      });
      innerSouthPanel.add(cancel, BorderLayout.CENTER);
      south.add(innerSouthPanel, BorderLayout.EAST);

      // The remove button removes the selected map from the recent list
      JPanel p2 = new JPanel();
      JButton remove = new JButton(EM_BUNDLE.getString(
                    "mapchooser.tab.recent.button.remove"));
      remove.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              if (validateAction())
              {
                  // Removal goes through the model so the manager's list and the table's row count
                  // change together.
                  int selectedIndex = m_table.getSelectedRow();
                  m_model.removeMapAt(selectedIndex);
                  int ct = m_model.getRowCount();
                  if (ct != 0)
                  {
                      // The selection is kept at the same index and clamped to the new last row.
                      // Removing index 4 of 5 rows leaves 4 rows, so index 3 is selected; removing
                      // index 1 selects the row that moved up into index 1. An emptied list leaves
                      // no selection.
                      selectedIndex = Math.min(selectedIndex, ct - 1);
                      m_table.setRowSelectionInterval(selectedIndex, selectedIndex);
                  }
              }
          }
      });
      p2.add(remove);
      p2.add(Box.createRigidArea(new Dimension(10,10)));
      south.add(p2, BorderLayout.WEST);

      // Add south panel to Container
      add(south, BorderLayout.SOUTH);

     // Set component names
     m_table.setName("Recent Maps:");
     // Component names are fixed, so they stay "Load" even when setup captions the button Save.
     m_approveButton.setName("Load");
     cancel.setName("Cancel");
     remove.setName("Remove");
     setName("Recent");
   }

  /**
   * Adds a listener for when the map is selected and approved.
   * Only one listener supported by this panel.
   *
   * @param listener
   */
  public void addActionListener(ActionListener listener)
  {
    m_listener = listener;
  }

  /**
   * Remove the current listener if it is the same as the parameter.
   *
   * @param listener
   */
  public void removeActionListener(ActionListener listener)
  {
    // Compares by identity, so only the exact listener object passed to addActionListener clears
    // it.
    if (m_listener == listener) {
      m_listener = null;
    }
  }

  /**
   * Checks if there are any maps in the list and if so whether one is selected
   *
   * @return
   *    true if above are OK and action can be propogated or
   *    false will have shown a warning dialog
   */
  private boolean validateAction()
  {
      String title = null;
      String msg = null;
      // The empty check comes first so an empty list gets the "no maps" warning rather than "no
      // map selected".
      if (!m_model.isEmpty())
      {
          if (m_table.getSelectedRow() != -1)
          {
              return true;
          }
          else
          {
              title = NO_MAP_TITLE;
              msg = NO_MAP_MSG;
          }
      }
      else
      {
          title = NO_MAPS_TITLE;
          msg = NO_MAPS_MSG;
      }
      JOptionPane.showMessageDialog(this, msg, title,
                JOptionPane.WARNING_MESSAGE);
      return false;
  }

  /**
   * Sends out the event based on name
   *
   * @param eventName
   */
  private void propogateActionEvent(final String eventName)
  {
    if (m_listener != null) {
      // The source is this panel and the id is 0; only the command string tells approve from
      // cancel.
      m_listener.actionPerformed(new ActionEvent(this, 0, eventName));
    }
  }

  public MapDefParams getSelectedMap()
  {
      MapDefParams selectedMap = null;
      int selectedIndex = m_table.getSelectedRow();
      // Returns null when no row is selected; the row index is passed straight to the manager's
      // list.
      if (selectedIndex != -1)
      {
          selectedMap = m_model.getMapAt(selectedIndex);
      }
      return selectedMap;
  }

  public void setup(boolean isLoad)
  {
      m_approveButton.setText(isLoad ? LOAD_CAPTION : SAVE_CAPTION);

      // Forces the table to re-read the manager's list, which may have changed since the panel was
      // last shown.
      m_model.fireTableDataChanged();

  }

  public void setupTableColumns()
  {
      TableColumnModel tcm = m_table.getColumnModel();
      for (int i=0; i<tcm.getColumnCount(); i++)
      {
          TableColumn column = tcm.getColumn(i);
          int width = 50;
          if (i==0)
          {
              width = 100;
          }
          else if (i== 1)
          {
              width = 340;
          }
          column.setPreferredWidth(width);
      }
  }

  class MapCellRenderer implements TableCellRenderer
  {
      /**
       * Both fonts are fetched once per renderer, not on each cell paint.
       */
      private final Font NORMAL_FONT = ControlsUtil.getFont(Font.PLAIN);
      private final Font BOLD_FONT = ControlsUtil.getFont(Font.BOLD);

      /**
       * A single label is reused for every cell, so each call must set every property it depends
       * on, or state from the previous cell would remain.
       */
      private JLabel m_label = new JLabel();

      MapCellRenderer()
      {
          m_label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
          m_label.setOpaque(true);
      }

      /*
      * Return renderer for the specified cell.
      */
      public java.awt.Component getTableCellRendererComponent(JTable table,
                                Object value, boolean isSelected, boolean hasFocus,
                                int row, int column)
      {
          // Name and container columns (0 and 1) are left-aligned, the type column is centered,
          // and only the name is bold.
          m_label.setHorizontalAlignment(column < 2 ? SwingConstants.LEFT : SwingConstants.CENTER);
          m_label.setFont(column == 0 ? BOLD_FONT : NORMAL_FONT);
          // A null value, such as the type of a non-file container, leaves the cell blank.
          m_label.setText((String) value);
          m_label.setForeground(isSelected ? Color.white : Color.black);
          // Fixed white-on-blue selection colors are used instead of the table's own selection
          // colors.
          m_label.setBackground(isSelected ? Color.blue : Color.white);
          return m_label;
      }

  } // End of class MapCellRenderer

  // Used to show the list of recent maps
  static class MapTableModel extends AbstractTableModel
  {
      private final String[] COLUMNS;

      private final RecentMapsPanel owner;

      MapTableModel(RecentMapsPanel owner)
      {
          this.owner = owner;
          // The header order must match the cases in getValueAt: 0 name, 1 container, 2 type.
          COLUMNS = new String[]
              {
                  EM_BUNDLE.getString("mapchooser.tab.recent.label.name"),
                  EM_BUNDLE.getString("mapchooser.tab.recent.label.container"),
                  EM_BUNDLE.getString("mapchooser.tab.recent.label.type"),
              };
      }

      public MapDefParams getMapAt(int rowIndex)
      {
          return RecentMapsManager.getMap(rowIndex);
      }

      public void removeMapAt(int rowIndex)
      {
          RecentMapsManager.removeMap(rowIndex);
          // Firing the deletion event after the manager update lets the JTable adjust its row
          // count and selection to the shortened list.
          fireTableRowsDeleted(rowIndex, rowIndex);
      }

      public Class getColumnClass(int columnIndex)
      {
          return String.class;
      }

      public int getColumnCount()
      {
          return COLUMNS.length;
      }

      public String getColumnName(int columnIndex)
      {
          return COLUMNS[columnIndex];
      }

      public int getRowCount()
      {
          // Counted from the manager on each call, so this always reflects the current shared
          // list.
          return RecentMapsManager.getMaps().size();
      }

      public boolean isEmpty()
      {
          return RecentMapsManager.getMaps().isEmpty();
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
          String retVal = null;
          MapDefParams mapDefParams = getMapAt(rowIndex);
          MapDefContainer contr = mapDefParams.getMapDefContainer();

          switch (columnIndex)
          {
              case 0:
              {
                  retVal = mapDefParams.getMapName();
                  break;
              }
              case 1:
              {
                  // The container column shows the container's toString text.
                  retVal = contr.toString();
                  break;
              }
              case 2:
              {
                  // Only file containers get a type label; any other container kind leaves retVal
                  // null.
                  if (contr instanceof FileMapDefContainer)
                  {
                      retVal = TYPE_FILE;
                  }
                  break;
              }
              default:
              {
                  break;
              }
          }
          return retVal;
      }
  } // End of class MapTableModel
} // End of class RecentMapsPanel
