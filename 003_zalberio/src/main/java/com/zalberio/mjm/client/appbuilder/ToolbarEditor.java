package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.util.NumericDocument;
import com.zalberio.beans.util.ValuesToIncludeChooserPanel;
import com.zalberio.mjm.util.CustomTagEditor;
import com.zalberio.mjm.util.CustomTagWidget;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * This class provides a ToolbarEditor for any type of Toolbar tag.
 *
 * A Toolbar tag holds other tags.  These tags are contained in a table and are
 * arranged either horizontally or vertically.
 */
public class ToolbarEditor extends CustomTagEditor
{
	// Get the resource bundle
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

	// Constants for use within this editor
	private static final String CAPTION = m_rb.getString("tags.editor.toolbar.title");

	// The spacing in pixels used by default
	private static final int DEFAULT_TOOL_SPACING = 2;

	/**
	* The components in the toolbar can be arranged horziontally or vertically
	*/
	private boolean m_bHorizontal = true;	// are the components layed out horizontally or vertically

	/**
	* The space around the tools.  This is set in the CELLPADDING tag and is
	* divided by two since the space is placed around each tool.
	*/
	private int m_toolSpacing = DEFAULT_TOOL_SPACING;

	/**
	* All the available tools for this control in a ListModel
	*/
	private DefaultListModel m_allTools;

	/**
	* The tools availible for this toolbar in a ListModel
	*/
	private DefaultListModel m_availTools;

	/**
	* The tools that are included for this toolbar in a ListModel
	*/
	private DefaultListModel m_includeTools;

	private JRadioButton m_horizontalRadio = new JRadioButton (m_rb.getString("tags.editor.toolbar.radio.horizontal"), true);
	private JRadioButton m_verticalRadio = new JRadioButton (m_rb.getString("tags.editor.toolbar.radio.vertical"));
	/**
	 * The field only accepts integer input through NumericDocument; its three constructor flags
	 * come from that class.
	 */
	private JTextField m_spacingText = new JTextField (new NumericDocument(false, false, true), "", 3);
	private ValuesToIncludeChooserPanel m_panel;

	public ToolbarEditor()
	{
		super();

		m_panel = new ValuesToIncludeChooserPanel (
			m_rb.getString("tags.editor.toolbar.available_tools.caption"),
			m_rb.getString("tags.editor.toolbar.include_tools.caption"),
			true);

		// Set up the overall panel
		setLayout (new BorderLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets (3, 3, 3, 3);

		// Set up the radio buttons and group
		ButtonGroup bg = new ButtonGroup();
		bg.add (m_horizontalRadio);
		bg.add (m_verticalRadio);

		// Create the horizontal/vertical panel
		JPanel p = new JPanel (new GridBagLayout());
		gbc.gridwidth = 1;
		p.add (m_horizontalRadio, gbc);
		// The strut has no constraints, so the GridBagLayout places it with default constraints.
		p.add (Box.createHorizontalStrut (10));

		JLabel l = new JLabel (m_rb.getString("tags.editor.toolbar.label.spacing"));
		p.add (l, gbc);
		p.add (m_spacingText, gbc);
		// REMAINDER ends the first row after the "pixels" label, so the vertical radio starts a
		// second row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		l = new JLabel (m_rb.getString("tags.editor.toolbar.label.pixels"));
		p.add (l, gbc);

		gbc.gridwidth = 1;
		p.add (m_verticalRadio, gbc);
		add (p, BorderLayout.NORTH);

		add (m_panel, BorderLayout.CENTER);
	}

	/**
	 * The models are kept by reference, not copied, so changes here are visible to the caller's
	 * lists and back.
	 */
	public void setTools (DefaultListModel all, DefaultListModel avail, DefaultListModel include)
	{
		m_allTools = all;
		m_availTools = avail;
		m_includeTools = include;
	}

	/**
	* Returns a list of tags that are selected so that they can be rendered by
	* the application builder
	*/
	public List getChildTags()
	{
		// Returns the included widgets in their display order; it fails if setTools has not been
		// called yet.
		List childTags = new ArrayList();

		// Iterate through the include list
		Enumeration en = m_includeTools.elements();
		while (en.hasMoreElements())
		{
			childTags.add (en.nextElement());
		}

		return childTags;
	}

	/**
	 * Returns the caption of this widget.
	 * A caption is a short text description of this widget.
	 *
	 * @return the caption of this widget.
	 */
	public String getCaption()
	{
		return CAPTION;
	}

	/**
	* This method updates the view with data available from the model
	*/
	public void updateViewFromModel()
	{
		// Select the layout
		if (m_bHorizontal)
		{
			// doClick is used so the button group and any listeners react as they would to a user
			// click.
			m_horizontalRadio.doClick();
		}
		else
		{
			m_verticalRadio.doClick();
		}

		// Set the spacing
		NumericDocument doc = (NumericDocument)m_spacingText.getDocument();
		doc.setSilent (false);
		m_spacingText.setText (String.valueOf (m_toolSpacing));

		// Update the panel with the contents of the lists
		copyList (m_availTools, m_panel.getAvailableModel());
		copyList (m_includeTools, m_panel.getIncludeModel());
	}

	/**
	* This method updates the model with data from the view
	*/
	public void updateModelFromView()
	{
		// Store the layout for this toolbar
		m_bHorizontal = m_horizontalRadio.isSelected();

		try
		{
			// An empty or non-numeric field falls back to the default spacing of 2.
			m_toolSpacing = Integer.parseInt (m_spacingText.getText());
		}
		catch (NumberFormatException nfe)
		{
			m_toolSpacing = DEFAULT_TOOL_SPACING;
		}

		copyList (m_panel.getAvailableModel(), m_availTools);
		copyList (m_panel.getIncludeModel(), m_includeTools);
	}

	/**
	* Returns the custome tag without the surrounding body tags.
	* <br><br>
	* <b>Note:</b> - This method will add custom tags to support the list box
	* and table if necessary.
	*/
	public Element getCustomTag()
	{
		// Create the outter object
		Element tag = new Element (getLibraryPrefix() + ".." + getTagName());
		if (m_includeTools.size() != 0)
		{
			// Create the table element and add it to the toolbar
			Element table = new Element ("TABLE");
			tag.addContent (table);
			// Integer division halves the spacing, because the padding is applied around each
			// tool; an odd value loses one, so 5 writes 2 and reads back as 4.
			table.setAttribute ("CELLPADDING", String.valueOf (m_toolSpacing / 2));

			// Add each element within the toolbar to a table cell
			Enumeration en = m_includeTools.elements();

			// Add a row for the first element.  Note that all following elements must
			// have a new row if layed out vertically
			Element tr = new Element ("TR");
			table.addContent (tr);

			// Add the first element
			CustomTagWidget widget = (CustomTagWidget)en.nextElement();
			Element td = new Element ("TD");
			tr.addContent (td);
			td.addContent (widget.getCustomTag());

			// For the remaining elements, place them directly into the TR if
			// layed out horizontally, or put them in their own TR if vertical
			while (en.hasMoreElements())
			{
				// Create a new cell and copy the tag
				widget = (CustomTagWidget)en.nextElement();
				td = new Element ("TD");
				td.addContent (widget.getCustomTag());

				// When vertical, each later tool starts its own row, which is how setCustomTag
				// detects the vertical layout.
				if (!m_bHorizontal)
				{
					// Create a new row
					tr = new Element ("TR");
					table.addContent (tr);
				}

				// Add the element to the current row
				tr.addContent (td);
			}
		}

		return tag;
	}

	public void setCustomTag(Element tag)
		throws Exception
	{
		// Get the tools for this bar
		List tools = new ArrayList();

		// Get the table
		Element table = tag.getChild ("TABLE");
		if (table != null)
		{
			// Get the spacing attribute
			m_toolSpacing = table.getAttribute ("CELLPADDING").getIntValue() * 2;

			// Get the rows
			List rows = table.getChildren();
			if (rows.size() > 1)
			{
				// More than one row means the tools are layed out vertically
				m_bHorizontal = false;
			}
			else
			{
				m_bHorizontal = true;
			}

			Iterator itRows = rows.iterator();
			while (itRows.hasNext())
			{
				// The TR nodes are children of the TABLE node
				Element row = (Element)itRows.next();

				// Get all the columns for this row
				Iterator itCols = row.getChildren().iterator();
				while (itCols.hasNext())
				{
					Element col = (Element)itCols.next();
					// Each cell is expected to hold one child element; an empty cell makes next()
					// throw.
					Element colTag = (Element)col.getChildren().iterator().next();

					// Remove the library prefix from the tag name
					String name = colTag.getQualifiedName();
					name = name.substring (name.indexOf ("..") + 2);

					tools.add (name);
				}
			}

			// Move the selected items from the available list to the include list
			m_includeTools.clear();
			// The available list is rebuilt from all tools first, so each tool found below can be
			// moved out of it exactly once.
			copyList (m_allTools, m_availTools);
			Iterator it = tools.iterator();
			while (it.hasNext())
			{
				String name = (String)it.next();
				CustomTagWidget widget = findToolWithName (m_availTools, name);
				// Names that are unknown, or repeated after their first use, return null and are
				// dropped.
				if (widget != null)
				{
					m_includeTools.addElement (widget);
				}
			}
		}
	}

	private void copyList (DefaultListModel source, DefaultListModel dest)
	{
		// The destination is cleared first; passing the same model as source and destination would
		// empty it.
		dest.clear();

		Enumeration en = source.elements();
		while (en.hasMoreElements())
		{
			dest.addElement (en.nextElement());
		}
	}

	/**
	* Finds the tag specified by 'name' from the specified source list.  Once
	* it as been found, it is removed (needs to be added again if necessary) .
	*/
	private CustomTagWidget findToolWithName (DefaultListModel source, String name)
	{
		Enumeration en = source.elements();
		while (en.hasMoreElements())
		{
			CustomTagWidget widget = (CustomTagWidget)en.nextElement();
			if (widget.getName().equals (name))
			{
				// Removing the widget inside the loop is only safe because the method returns at
				// once.
				source.removeElement (widget);
				return widget;
			}
		}

		return null;
	}
}
