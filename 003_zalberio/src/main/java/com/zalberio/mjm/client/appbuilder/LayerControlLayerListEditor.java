package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.mjm.util.DefaultNestedTagEditor;
import com.zalberio.mjm.util.NestedTagPanel;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;

/**
* This class provides a Content Tag Editor user interface for a LayerList within the LayerControl Tag.
*/
public class LayerControlLayerListEditor extends DefaultNestedTagEditor
{
	// Get the resource bundle
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    // Constants for use within this class
	// Editor parameters
	private static final String CAPTION = m_rb.getString("tags.editor.layercontrollayerlist.title");

    /**
    * Returns the caption of this widget.
    * A caption is a short text description of this widget.
    */
	public String getCaption()
	{
		return CAPTION;
	}

	/**
	* Returns the custom tag as a JDOM element
	*/
	public Element getCustomTag()
	{
		// Call the super class and then add the contents
		Element tag = super.getCustomTag();

		// With no panels the super class tag is returned unchanged; with panels but none selected,
		// an empty row is still added.
		if (getTagPanels().size() > 0)
		{
			// Create a new row
			Element tr = new Element ("tr");
			tag.addContent (tr);

			Iterator it = getTagPanels().iterator(); // iterater through the list
			while (it.hasNext()) // while there are more elements in the list
		 	{
				NestedTagPanel panel = (NestedTagPanel)it.next();
				if (panel.isSelected())
				{
					// Add a single tag to the element
					CustomTagWidget widget = panel.getTag();

					// Add the column to the row
					Element col = new Element ("td");
					tr.addContent (col);

					// A widget whose editor has no attributes is written as a bare element named
					// prefix..name rather than asking its editor for a tag.
					if (widget.getEditor().getTagAttributes().size() > 0)
					{
						col.addContent (widget.getEditor().getCustomTag());
					}
					else
					{
						col.addContent (new Element (getLibraryPrefix() + ".." + widget.getName()));
					}
				}
			}
		}

		return tag;
	}

	public void setCustomTag(Element tag) throws Exception
	{
		super.setCustomTag (tag);

		// Get the rows
		Iterator itRows = tag.getChildren().iterator();
		while (itRows.hasNext())
		{
			// The TR nodes are children of the layer list node
			Element row = (Element)itRows.next();

			// Get all the columns for this row
			Iterator itCols = row.getChildren().iterator();
			while (itCols.hasNext())
			{
				Element col = (Element)itCols.next();
				// Each cell is expected to hold at least one child element; an empty cell makes
				// next() throw.
				Element colTag = (Element)col.getChildren().iterator().next();

				// Match the tags up with the ones we have
				String name = colTag.getQualifiedName();
				// Strips the library prefix, for example "mapxtreme..visible" gives "visible"; a
				// name without ".." stays whole, because indexOf returns -1 and the substring
				// starts at 1.
				name = name.substring (name.indexOf ("..") + 2);

				NestedTagPanel panel = findPanelWithName (name);
				if (panel != null)
				{
					// Panels named in the tag are selected, but panels that are absent are not
					// cleared here.
					panel.setSelected (true);
					CustomTagWidget widget = panel.getTag();
					widget.setCustomTag (colTag);
				}
			}
		}
	}

	public void setTags (List tags)
	{
		super.setTags (tags);
	}

	public NestedTagPanel findPanelWithName (String name)
	{
		Iterator it = getTagPanels().iterator();
		while (it.hasNext())
		{
			NestedTagPanel panel = (NestedTagPanel)it.next();
			// The match is case sensitive, unlike the lookup in LayerControlEditor.setTags; the
			// first match wins and null means no panel has that name.
			if (panel.getTag().getName().equals (name))
			{
				return panel;
			}
		}

		return null;
	}
}
