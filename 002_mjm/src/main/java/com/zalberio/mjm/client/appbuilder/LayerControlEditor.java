/*
 * Edits a layer-control custom tag and turns it into a JDOM element: an outer tag holding an HTML
 * table. The table's header row has an icon cell for each of the visible, label and select columns
 * selected in the embedded layer-list editor, plus a name header. The layer list's own tag follows
 * inside the table, and a refresh submit button comes after it. The layer-list editor comes from
 * setTags, which must run before the update methods or setCustomTag, because they use the editor
 * without a null check. Markup inside attribute values is spelled with tokens such as
 * _LESSTHANBRACKET_ instead of raw characters.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.mjm.util.ModelViewPanel;
import com.zalberio.mjm.util.TagEntryPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;

public class LayerControlEditor extends ModelViewPanel {

    private static final ResourceBundle strings = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    /**
     * Holds the widget list given to setTags, which replaces it as a whole.
     */
    private List tags = new ArrayList();

    /**
     * Null until setTags finds a widget named layerlist; getCustomTag checks for null, but the
     * update methods and setCustomTag do not.
     */
    private LayerControlLayerListEditor layerListEditor;

    private static final String caption = strings.getString("tags.editor.layercontrol.title");
    public String getCaption() {
        return caption;
    }

    public void updateViewFromModel() {
        layerListEditor.updateViewFromModel();
    }

    public void updateModelFromView() {
        layerListEditor.updateModelFromView();
    }

    public Element getCustomTag() {
        // The name joins prefix and tag name with two dots, so prefix "lib" and name "tag" give
        // "lib..tag".
        Element tag = new Element(getLibraryPrefix() + ".." + getTagName());

        // Without a layer-list editor, the element is returned with no content.
        if (layerListEditor != null) {
            // wrap the layer list in a table with a header row
            Element table = new Element("table");
            table.setAttribute("border", "0");
            table.setAttribute("cellspacing", "0");
            table.setAttribute("cellpadding", "2");
            tag.addContent(table);

            Element tr = new Element("tr");
            tr.setAttribute("bgcolor", headerBgColor);
            table.addContent(tr);

            // Cells are appended in this fixed order, each only when its panel is selected; if
            // only label and select are selected, the header gets two icon cells.
            addStatusIcon("visible", visibleIconPath, visibleLabelKey, tr);
            addStatusIcon("label", autoLabelIconPath, autoLabelKey, tr);
            addStatusIcon("select", selectableIconPath, selectKey, tr);

            TagEntryPanel tep = layerListEditor.findPanelWithName("layername");

            // The name header is added only when the layername panel is selected, and it always
            // comes after the icon cells.
            if ((tep != null) && tep.isSelected()) {
                Element localstr = new Element("mapinfo..localString");
                localstr.setAttribute("string", nameKey);

                Element b = new Element("b");
                b.addContent(localstr);

                Element td = new Element("td");
                td.setAttribute("colspan", "5");
                td.addContent(b);
                tr.addContent(td);
            }

            // The layer list's own tag goes inside the table, after the header row.
            table.addContent(layerListEditor.getCustomTag());

            Element refreshButton = new Element("input");
            refreshButton.setAttribute("type", "submit");
            refreshButton.setAttribute("value",
                                       "_LESSTHANBRACKET_mapinfo:localString string=_DOUBLEQOUTE_" + refreshKey + "_DOUBLEQOUTE_/"
                                       + "_GREATERTHANBRACKET_");

            // outside of table
            tag.addContent(refreshButton);
        }
        return tag;
    }

    /**
     * Requires setTags to have run first. The tag must have a table child that in turn holds a
     * mapxtreme..layerlist child; getChild returns null when a child is absent, so a missing child
     * makes this throw NullPointerException.
     */
    public void setCustomTag(Element tag) throws Exception {
        super.setCustomTag(tag);
        // The base class takes the tag first, then the layer-list view refreshes before the nested
        // tag is applied to it.
        layerListEditor.updateViewFromModel();

        Element tableTag = tag.getChild("table");

        Element layerListTag = tableTag.getChild("mapxtreme..layerlist");

        layerListEditor.setCustomTag(layerListTag);
    }

    private static final String headerBgColor = "#C1C1C1";

    private static final String visibleIconPath = "images/visible.gif";
    private static final String visibleLabelKey = "dialog_visible";

    private static final String autoLabelIconPath = "images/autolabel.gif";
    private static final String autoLabelKey = "dialog_label";

    private static final String selectableIconPath = "images/selectable.gif";
    private static final String selectKey = "dialog_select";

    private static final String nameKey = "dialog_name";
    private static final String refreshKey = "dialog_refresh";

    public LayerControlEditor() {

    }

    /**
     * Stops at the first widget whose name is layerlist, ignoring case; its editor must be a
     * LayerControlLayerListEditor, or the cast throws. A list with no such widget leaves the
     * previous editor in place.
     */
    public void setTags(List tags) {
        this.tags = tags;
        Iterator iter = this.tags.iterator();
        while (iter.hasNext()) {
            CustomTagWidget w = (CustomTagWidget) iter.next();
            if (w.getName().equalsIgnoreCase("layerlist")) {
                layerListEditor = (LayerControlLayerListEditor) w.getEditor();
                this.add(layerListEditor);
                break;
            }
        }
    }

    /**
     * Adds one header cell with the icon and a localized alt-text key, but only when the named
     * panel exists and is selected; otherwise the row is unchanged.
     */
    private void addStatusIcon(String panelName, String iconPath, String labelKey, Element tr) {
        TagEntryPanel tep = layerListEditor.findPanelWithName(panelName);

        if ((tep != null) && tep.isSelected()) {
            Element nestedElem = new Element("img");
            nestedElem.setAttribute("src", iconPath);
            nestedElem.setAttribute(
                  "alt",
                  "_LESSTHANBRACKET_mapinfo:localString string=_DOUBLEQOUTE_"
                  + labelKey
                  + "_DOUBLEQOUTE_/"
                  + "_GREATERTHANBRACKET_");

            Element td = new Element("td");
            td.addContent(nestedElem);
            tr.addContent(td);
        }
    }

}
