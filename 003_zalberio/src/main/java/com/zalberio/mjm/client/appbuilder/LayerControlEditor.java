package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.mjm.util.DefaultCustomTagEditor;
import com.zalberio.mjm.util.NestedTagPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;

/**
* This class provides a Content Tag Editor user interface for a LayerControl Tag
*/
public class LayerControlEditor extends DefaultCustomTagEditor
{
	// Get the resource bundle
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    // Constants for use within this class
	// Editor parameters
	private static final String	CAPTION = m_rb.getString("tags.editor.layercontrol.title");

	// Variables for this class
	private List m_list = new ArrayList(); // All the available tags
	/**
	 * Set by setTags only when a "layerlist" widget is present; the update and setCustomTag
	 * methods dereference it without a null check, so they fail if setTags found none.
	 */
	private LayerControlLayerListEditor m_layerListEditor;

	// Constants used for column headers
	private static final String HEADER_BG_COLOR = "#C1C1C1";
	private static final String HEADER_VISIBLE_GIF = "images/visible.gif";
	private static final String HEADER_VISIBLE_CAPTION = "dialog_visible";
	private static final String HEADER_LABEL_GIF = "images/autolabel.gif";
	private static final String HEADER_LABEL_CAPTION = "dialog_label";
	private static final String HEADER_SELECTABLE_GIF = "images/selectable.gif";
	private static final String HEADER_SELECTABLE_CAPTION = "dialog_select";
	private static final String HEADER_NAME_CAPTION = "dialog_name";
	private static final String REFRESH_CAPTION = "dialog_refresh";

	/**
	* Returns the caption of this widget.
	* A caption is a short text description of this widget.
	*/
	public String getCaption()
	{
		return CAPTION;
	}

	public void updateViewFromModel ()
	{
		m_layerListEditor.updateViewFromModel( );
	}

	public void updateModelFromView()
	{
		m_layerListEditor.updateModelFromView();
	}

	public Element getCustomTag()
	{
		// The tag name is built as prefix, "..", then the tag name; the readers elsewhere strip
		// everything up to and including ".." to recover the short name.
		Element tag = new Element (getLibraryPrefix() + ".." + getTagName());
		if (m_layerListEditor != null)
		{
			// The header
			Element headerTable = new Element ("table");
			// The header row, the name column and the layer list all go into this one table, and
			// setCustomTag later looks the layer list up as a child of this table.
			headerTable.setAttribute ("border", "0");
			headerTable.setAttribute ("cellspacing", "0");
			headerTable.setAttribute ("cellpadding", "2");
			tag.addContent (headerTable);

			Element headerTr = new Element ("tr");
			headerTr.setAttribute ("bgcolor", HEADER_BG_COLOR);
			headerTable.addContent (headerTr);

			// Add the images for the headers
			addHeaderLine ("visible", HEADER_VISIBLE_GIF,
				HEADER_VISIBLE_CAPTION, headerTr);
			addHeaderLine ("label", HEADER_LABEL_GIF,
				HEADER_LABEL_CAPTION, headerTr);
			addHeaderLine ("select", HEADER_SELECTABLE_GIF,
				HEADER_SELECTABLE_CAPTION, headerTr);

			// Add the layer name column if necessary
			NestedTagPanel panel = m_layerListEditor.findPanelWithName ("layername");
			if (panel != null && panel.isSelected())
			{
				Element element = new Element ("mapinfo..localString");
				element.setAttribute ("string", HEADER_NAME_CAPTION);
				Element bElement = new Element ("b");
				bElement.addContent (element);

				Element thElement = new Element ("td");
				// Only emitted when the "layername" panel is selected, after the image cells, so
				// this cell always comes last in the header row.
				thElement.setAttribute ("colspan", "5");
				thElement.addContent (bElement);
				headerTr.addContent (thElement);
			}

			// Add the layer control itself
			headerTable.addContent (m_layerListEditor.getCustomTag());

			// Create the refresh button
			Element submit = new Element ("input");
			submit.setAttribute ("type", "submit");
			// The placeholders in this value stand for the angle brackets and quotes of a
			// localString tag, which cannot appear literally inside an attribute value.
			submit.setAttribute ("value", "_LESSTHANBRACKET_" +
				"mapinfo:localString string=" +
				"_DOUBLEQOUTE_" + REFRESH_CAPTION + "_DOUBLEQOUTE_" +
				"/" + "_GREATERTHANBRACKET_");
			tag.addContent (submit);
		}

		return tag;
	}

	public void setCustomTag(Element tag) throws Exception
	{
		super.setCustomTag (tag);
		// The view is refreshed before the layer list is parsed, so the panel selection made from
		// the tag below is not overwritten by that refresh.
		m_layerListEditor.updateViewFromModel ();

		// Assumes the tag holds a table with a "mapxtreme..layerlist" child; if either is missing,
		// a null reaches the next call.
		Element table = tag.getChild ("table");
		Element layerList = table.getChild ("mapxtreme..layerlist");
		m_layerListEditor.setCustomTag (layerList);
	}

	public void setTags (List tags)
	{
		m_list = tags;
		Iterator it = m_list.iterator(); // iterater through the list
		while (it.hasNext()) // while there are more elements in the list
	 	{
			CustomTagWidget widget = (CustomTagWidget)it.next();
			// The match ignores case, and only the first matching widget is used; it is also added
			// to this panel.
			if (widget.getName().equalsIgnoreCase ("layerlist"))
			{
				m_layerListEditor = (LayerControlLayerListEditor)widget.getEditor();
				add (m_layerListEditor);
				break;
            }
		}
	}

	/**
	 * Adds a header image for the given tag name and puts it in the headerTR
	 * element only if the named tag is selected within the layer list
	 */
	private void addHeaderLine (String tagName, String imageSrc,
		String imageCaption, Element headerTR)
	{
		// An image cell is only added when the matching panel is selected, so the header cells
		// stay in step with the columns the layer list writes.
		NestedTagPanel panel = m_layerListEditor.findPanelWithName (tagName);
		if (panel != null && panel.isSelected())
		{
			// Create the image tag
			Element image = new Element ("img");
			image.setAttribute ("src", imageSrc);
			// The alt text uses the same bracket and quote placeholders as the refresh button.
			image.setAttribute ("alt",	"_LESSTHANBRACKET_" +
				"mapinfo:localString string=" + "_DOUBLEQOUTE_" + imageCaption + "_DOUBLEQOUTE_" +
				"/" + "_GREATERTHANBRACKET_");

			// Add the image to the column and column to the row
			Element column = new Element ("td");
			column.addContent (image);
			headerTR.addContent (column);
		}
	}
}
