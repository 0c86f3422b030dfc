package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagEditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdom.Attribute;
import org.jdom.Element;

/**
* This class provides a Tag Editor user interface for the NumericText Tag
*/
public class NumericTextEditor extends CustomTagEditor
{
	// Get the resource bundle
	protected static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    // Constants for use within this class
	// Editor parameters
	private static final String CAPTION = m_rb.getString("tags.editor.numerictext.title");
	/**
	 * The "no rounding" choice is added first and sits at combo index 0, so every rounding value
	 * is offset by one in the combo.
	 */
	private static final String NO_ROUNDING = m_rb.getString("tags.editor.numerictext.label.no_rounding");
	private static final String ATTRIBUTES_CAPTION = m_rb.getString("tags.editor.numerictext.caption");

	// Attributes for this element
	protected static final String READ_ONLY_ATTR = "readOnly";
	protected static final String ROUND_ATTR = "round";

	// Variables for this class
	// The controls
	protected JComboBox m_cbRound = new JComboBox();

	protected JLabel m_lblRound = new JLabel(m_rb.getString("tags.editor.numerictext.label.round_to_nearest"));

	// The indices
	protected int m_roundIndex = 0;

	// The value
	private double SMALLEST_ROUNDING_VALUE = 0.001;
	/**
	 * The values run from 0.001 up by tens, giving 0.001, 0.01, 0.1, 1, 10, 100 and 1000.
	 */
	private int NUMBER_OF_ROUNDING_VALUES = 7;

	/**
	 * The English strings are what get written to and matched from the tag, so the saved value
	 * does not depend on the user's locale.
	 */
	private String [] m_numbersEnglish = new String [NUMBER_OF_ROUNDING_VALUES];
	/**
	 * The locale strings are only for display in the combo, for example "0,001" under a German
	 * locale.
	 */
	private String [] m_numbersLocal = new String [NUMBER_OF_ROUNDING_VALUES];

	public NumericTextEditor()
	{
	    super();

	    setLayout (new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets (4,4,4,4);

	    // Create the attributes
		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		// Set up the beveled attributes
		this.setBorder (BorderFactory.createCompoundBorder (
			BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(), ATTRIBUTES_CAPTION),
			BorderFactory.createEmptyBorder (5, 5, 5, 5)));

		// Add the drop down items for rounding
		m_cbRound.addItem (NO_ROUNDING);
		NumberFormat nf = NumberFormat.getNumberInstance();
		NumberFormat en = NumberFormat.getNumberInstance (Locale.ENGLISH);
		// Grouping is turned off so that 1000 is written as "1000" and not "1,000".
		en.setGroupingUsed (false); // we don't want commas in the value

		double nextItem = SMALLEST_ROUNDING_VALUE;
		for (int i = 0; i < NUMBER_OF_ROUNDING_VALUES; i ++)
		{
			// Create the lists and combos
			m_numbersLocal [i] = nf.format (nextItem);
			m_numbersEnglish [i] = en.format (nextItem);
			m_cbRound.addItem (m_numbersLocal [i]);
			// Repeated multiplication by 0.1-based doubles can carry tiny errors, but the format
			// calls round them away for display.
			nextItem *= 10;
		}

		// Add the round controls
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		add (m_lblRound, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add (m_cbRound, gbc);
	}

	/**
	* Returns the caption of this widget.
	* A caption is a short text description of this widget.
	*/
	public String getCaption()
	{
		return CAPTION;
	}

	/**
	* The controls within the dialog need to be updated from the model.  The
	* model was update either from updateModelFromView() or from setCustomTag()
	*/
	public void updateViewFromModel ()
	{
		m_cbRound.setSelectedIndex (m_roundIndex);
	}

	/**
	* The model within the editor (not the tag) needs to be updated from the
	* view.
	*/
	public void updateModelFromView()
	{
		m_roundIndex = m_cbRound.getSelectedIndex();
	}

	/**
	* Returns the custom tag as a JDOM element
	*/
	public Element getCustomTag()
	{
		Element tag = new Element (getLibraryPrefix() + ".." + getTagName());

		// Add in the attributes
		if (m_roundIndex > 0) // index 0 is "None", so the values start at index 1
		{
			// Combo index 1 maps to array slot 0, so for example index 4 writes "1".
			tag.setAttribute (ROUND_ATTR, m_numbersEnglish [m_roundIndex - 1]);
		}

		// The readOnly attribute is always written as "true", whatever the editor shows.
		tag.setAttribute (READ_ONLY_ATTR, "true");

		return tag;
	}

	public void setCustomTag (Element tag) throws Exception
	{
	    // The index is reset first, so an absent or unrecognised round value falls back to "no
	    // rounding".
	    m_roundIndex = 0;

		// Find the round attribute
		Attribute attr = tag.getAttribute (ROUND_ATTR);
		if (attr != null)
		{
			for (int i = 0; i < NUMBER_OF_ROUNDING_VALUES; i ++)
			{
				String value = m_numbersEnglish [i];
				// The match is an exact string comparison against the English form, so "1.0" or
				// "1,000" will not be recognised.
				if (value.equals (attr.getValue()))
				{
					m_roundIndex = i + 1; // add one for the "None" case
					break;
				}
			}
		}

		// Update the view from the model we just created
		m_cbRound.setSelectedIndex (m_roundIndex);
	}
}
