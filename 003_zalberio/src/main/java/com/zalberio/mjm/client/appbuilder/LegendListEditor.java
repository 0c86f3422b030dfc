package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.mjm.util.DefaultNestedTagEditor;
import com.zalberio.mjm.util.NestedTagPanel;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;

/**
* This class provides a Content Tag Editor user interface for a LegendList Tag
*/
public class LegendListEditor extends DefaultNestedTagEditor
{
	// Get the resource bundle
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    // Constants for use within this class
	// Editor parameters
	private static final String CAPTION = m_rb.getString("tags.editor.legendlist.title");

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

		if (getTagPanels().size() > 0)
		{
			Iterator it = getTagPanels().iterator(); // iterater through the list
			while (it.hasNext()) // while there are more elements in the list
		 	{
				NestedTagPanel panel = (NestedTagPanel)it.next();
				if (panel.isSelected())
				{
					// Add a single tag to the element
					CustomTagWidget widget = panel.getTag();

					// Add the paragraph to the custom tag
					Element p = new Element ("p");
					// Each selected tag gets its own paragraph, so the entries come out one per
					// block.
					tag.addContent (p);

					// Same rule as the layer list: a widget with no attributes is written as a
					// bare element named prefix..name.
					if (widget.getEditor().getTagAttributes().size() > 0)
					{
						p.addContent (widget.getEditor().getCustomTag());
					}
					else
					{
						p.addContent (new Element (getLibraryPrefix() + ".." + widget.getName()));
					}
				}
			}
		}

		return tag;
	}

	public void setCustomTag(Element tag) throws Exception
	{
		super.setCustomTag (tag);
	}

	public void setTags (List tags)
	{
		super.setTags (tags);
	}
}
