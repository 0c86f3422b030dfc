/*
 * Builds a generic form for a tag's attributes and moves values between the form and the
 * TagAttribute objects. setTagAttributes creates one control per attribute and records the
 * controls in attribute order, and the two update methods then pair controls and attributes by
 * position. getCustomTag reads the attribute values, not the controls, so edits reach it only
 * after updateModelFromView; likewise setCustomTag changes only the attributes, and the form shows
 * them after updateViewFromModel.
 */
package com.zalberio.mjm.util;

import com.zalberio.beans.util.NumericDocument;
import com.zalberio.beans.util.NumberFormatDocument;
import com.zalberio.beans.util.PropertyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An editor for custom tag attributes
 */

public class DefaultCustomTagEditor extends CustomTagEditor {

    private static final ResourceBundle m_rb =
        ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    private static final String COLON = m_rb.getString("general.colon");

    private static final String CAPTION = m_rb.getString("tags.editor.title");

    private static final String ATTRIBUTES_CAPTION = m_rb.getString("tags.editor.attributes_caption");

    /**
     * Dark red used both for labels of optional attributes and for the optional-fields notice.
     */
    private static final Color OPTIONAL_FIELD_COLOR = new Color(80, 0, 0);

    /**
     * One per editor, since Swing lets a component have only one parent.
     */
    private JLabel m_optionalLabel =
        new JLabel(m_rb.getString("wizard.appbuilder.step1.label.fields_optional"));

    /**
     * Stays null until setTagAttributes receives a non-empty list; the update methods then do
     * nothing and getCustomTag returns a bare element.
     */
    private List m_controls;

    public DefaultCustomTagEditor() {
        super();
        m_optionalLabel.setForeground(OPTIONAL_FIELD_COLOR);
    }

    public void setTagAttributes(List attrs) {

        super.setTagAttributes(attrs);

        List allAttrs = getTagAttributes();
        int attrCount = allAttrs.size();
        // With no attributes, no layout or controls are made and the panel stays empty.
        if (attrCount != 0) {
            setLayout(new BorderLayout());
            JPanel attrsPanel = new JPanel(new BorderLayout());
            TitledBorder titledBorder =
                BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    ATTRIBUTES_CAPTION);
            attrsPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder,
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            boolean madeOptionalNotice = false;
            m_controls = new ArrayList();
            PropertyPanel propsPanel = new PropertyPanel(attrCount);
            for (Iterator it = allAttrs.iterator(); it.hasNext();) {
                TagAttribute attr = (TagAttribute) it.next();
                JLabel label = new JLabel(attr.getName() + COLON);
                // One optional attribute is enough to show the notice above the rows.
                if (!attr.isRequired()) { // mark the label as optional
                    label.setForeground(OPTIONAL_FIELD_COLOR);
                    madeOptionalNotice = true;
                }
                propsPanel.addRow(label, getControlForAttribute(attr));
            }
            attrsPanel.add(propsPanel, BorderLayout.CENTER);
            if (madeOptionalNotice) {
                attrsPanel.add(m_optionalLabel, BorderLayout.NORTH);
            }
            add(attrsPanel, BorderLayout.NORTH);
        }
    }

    /**
     * For example, a tag named "x" gives "x" followed directly by the tags.editor.title text, with
     * no separator added here.
     */
    public String getCaption() {
        return getTagName() + CAPTION;
    }

    public void updateViewFromModel() {

        if (m_controls != null) {
            Iterator controlsIt = m_controls.iterator();
            Iterator attrsIt = getTagAttributes().iterator();
            // The loop runs by the count of controls, so the attribute list must still hold at
            // least that many entries in the order used when the controls were built.
            while (controlsIt.hasNext()) {
                setControlFromAttribute((JComponent) controlsIt.next(),
                    (TagAttribute) attrsIt.next());
            }
        }
    }

    public void updateModelFromView() {

        if (m_controls != null) {
            Iterator controlsIt = m_controls.iterator();
            Iterator attrsIt = getTagAttributes().iterator();
            while (controlsIt.hasNext()) {
                setAttributeFromControl((TagAttribute) attrsIt.next(),
                    (JComponent) controlsIt.next());
            }
        }
    }

    public Element getCustomTag() {
        // The colon between prefix and tag name is written as COLON_REPLACEMENT, so prefix "a" and
        // tag "b" give the element name "a..b".
        Element result =
            new Element(getLibraryPrefix() + COLON_REPLACEMENT + getTagName());
        if (m_controls != null) {
            for (Iterator it = getTagAttributes().iterator(); it.hasNext();) {
                TagAttribute curAttr = (TagAttribute) it.next();
                // Attributes whose string form is empty are omitted from the element.
                if (!curAttr.toString().equals("")) {
                    result.setAttribute(curAttr.getName(), curAttr.toString());
                }
            }
            return result;
        }
        else {
            return result;
        }
    }

    public void setCustomTag(Element tag) throws Exception {
        // Attributes the tag leaves out have no value, not the value of an earlier tag.
        for (Iterator it = getTagAttributes().iterator(); it.hasNext();) {
            ((TagAttribute) it.next()).setValue(null);
        }
        // Names are matched exactly; the first attribute with no matching TagAttribute throws,
        // after the attributes before it have already been updated.
        for (Iterator attrsIt = tag.getAttributes().iterator(); attrsIt.hasNext();) {
            updateTagAttributeFromAttribute((Attribute) attrsIt.next());
        }
    }

    private void updateTagAttributeFromAttribute(Attribute attr) throws Exception {

        TagAttribute tagAttr;
        for (Iterator it = getTagAttributes().iterator(); it.hasNext();) {
            tagAttr = (TagAttribute) it.next();
            if (tagAttr.getName().equals(attr.getName())) {
                tagAttr.setValueFromString(attr.getValue());
                return;
            }
        }
        throw new Exception("Can't find TagAttribute for attr: " + attr);
    }

    private JComponent getControlForAttribute(TagAttribute attr) {

        JComponent result;
        Class attrClass = attr.getType();
        // The declared class picks the control: Boolean and boolean get a checkbox, integral types
        // a NumericDocument, floating types a NumberFormatDocument, and any other class a plain
        // 12-column text field.
        if (attrClass == Boolean.class
            || attrClass == boolean.class) {
            result = new JCheckBox();
            boolean selected = false;
            // A null value shows as unchecked.
            if (attr.getValue() != null) {
                selected = ((Boolean) attr.getValue()).booleanValue();
            }
            ((JCheckBox) result).setSelected(selected);
        }
        else {
            String text = attr.toString();
            result = new JTextField(text, 12);
            if (attrClass == Integer.class
                || attrClass == int.class
                || attrClass == Short.class
                || attrClass == short.class
                || attrClass == Byte.class
                || attrClass == byte.class) {
                ((JTextField) result).setDocument(new NumericDocument());
            }
            else if (attrClass == Double.class
                || attrClass == double.class
                || attrClass == Float.class
                || attrClass == float.class) {
                ((JTextField) result).setDocument(new NumberFormatDocument());
            }
        }
        // Adding here keeps m_controls in attribute order, which the positional pairing in both
        // update methods relies on.
        m_controls.add(result);
        return result;
    }

    private void setControlFromAttribute(JComponent control, TagAttribute attr) {

        // A null value clears the control, so no value of an earlier tag stays visible.
        if (control instanceof JCheckBox) {
            // The cast relies on a checkbox always pairing with a Boolean-typed attribute, as
            // getControlForAttribute arranges.
            boolean selected = attr.getValue() != null && ((Boolean) attr.getValue()).booleanValue();
            ((JCheckBox) control).setSelected(selected);
        }
        else {
            ((JTextField) control).setText(attr.toString());
        }
    }

    private void setAttributeFromControl(TagAttribute attr, JComponent control) {

        if (control instanceof JCheckBox) {
            // A checkbox always yields a value, false when unchecked, so this path never leaves
            // the attribute null.
            attr.setValue(new Boolean(((JCheckBox) control).isSelected()));
        }
        else {
            String text = ((JTextField) control).getText();
            try {
                attr.setValueFromString(text);
            }
            catch (Exception e) {
                // A parse failure is printed and not passed on, so updateModelFromView goes on
                // with the remaining attributes.
                e.printStackTrace();
            }
        }
    }

}
