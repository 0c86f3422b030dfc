/*
 * Shows a two-tab editor for a web application's layout. The first tab holds a white titled panel
 * with the root WidgetContainer, the top of a tree of cells that can be split. The second tab is a
 * read-only text view of the generated markup. Every cell joins the shared WebAppButtonGroup,
 * which registers this container as an item listener, so cell selection is passed on to property
 * change listeners as "CellClicked". Showing the text tab calls getJSPText. That calls getJSP,
 * which fills the caller-supplied root element from the cell tree, serializes it and turns
 * placeholder tokens back into characters. setTemplate rebuilds the cell tree from a template.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.util.ControlsUtil;
import com.zalberio.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The user can switch between a Layout view and a JSP view of the application.
 */
public class WebAppContainer extends JTabbedPane implements ItemListener
{
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	private static final Border BEVEL_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
	private static final Dimension APP_SIZE = new Dimension(300,360);
	/**
	 * Shared by every instance. It indents nested elements by two spaces and starts each one on a
	 * new line, which is the layout seen in the text tab.
	 */
	private static final XMLOutputter m_xmlWriter = new XMLOutputter("  ", true);

	///////////////////////////////////////////////////////////
	///inner classes
	///////////////////////////////////////////////////////////
	static class WebAppButtonGroup extends ButtonGroup
	{
	  WebAppContainer m_appContainer;
	  /** construct a new table cell button group*/
	  WebAppButtonGroup(WebAppContainer appContainer)
	  {
	    m_appContainer = appContainer;
	  }
	  /**
	   * Each button added gets this container as an item listener, including every WidgetContainer
	   * as its constructor joins the group. This is how a cell's selection reaches
	   * itemStateChanged.
	   */
	  public void add(AbstractButton b)
	  {
	    super.add(b);
	    b.addItemListener(m_appContainer);
	  }
	}
	///////////////////////////////////////////////////////////
	///members
	///////////////////////////////////////////////////////////
	private TitledBorder m_titledBorder;
	private WebAppButtonGroup m_selectables;
	private PropertyChangeSupport m_propChangeSupport;
	private WidgetContainer m_childContainer;
	private JTextArea m_jspText;
	/**
	 * Supplied from outside through setRootElement and rewritten in place by getJSP. It must be
	 * set before the text tab is shown or any markup is requested.
	 */
	private Element m_rootElement;
	private AppTemplate m_template;

	//====================================================================
	public WebAppContainer()
	{
		m_jspText = new JTextArea();
		m_titledBorder = BorderFactory.createTitledBorder(BEVEL_BORDER,"XXX",TitledBorder.LEFT, TitledBorder.BELOW_TOP,ControlsUtil.getFont(Font.BOLD, 14.0F),Color.black);


		JPanel panel = new JPanel();
		panel.setBorder(m_titledBorder);
		panel.setBackground(Color.white);
		panel.setPreferredSize(APP_SIZE);
		m_selectables = new WebAppButtonGroup(this);
		// The root cell's parent is the panel, not a cell. So it takes the panel's preferred size
		// minus the border insets, and hasSibling is false, so unSplit on it does nothing.
		m_childContainer = new WidgetContainer(panel, m_selectables);
		m_childContainer.setMaximumSize(APP_SIZE);
		panel.add(m_childContainer);
		addTab(m_rb.getString("wizard.appbuilder.step2.panel.layout"),panel);

		m_jspText.setBorder(BEVEL_BORDER);
		m_jspText.setFont(new Font("Courier", Font.PLAIN, 10));
		m_jspText.setEditable(false);
		JScrollPane scroller = new JScrollPane(m_jspText);
		addTab(m_rb.getString("wizard.appbuilder.step2.panel.jsp"),scroller);
		setPreferredSize(getPreferredSize());

		this.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				// Index 1 is the text tab, added second. Its text is rebuilt each time the tab is
				// selected, so it follows edits made in the layout tab.
				if(getSelectedIndex()==1)
				  m_jspText.setText(getJSPText());
			}
		});
	}
	//====================================================================
	private PropertyChangeSupport getPropertyChangeSupport()
	{
		if (m_propChangeSupport == null)
		{
			m_propChangeSupport = new PropertyChangeSupport(this);
		}
		return m_propChangeSupport;
	}
	//====================================================================
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		getPropertyChangeSupport().addPropertyChangeListener(l);
	}
	//====================================================================
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		getPropertyChangeSupport().removePropertyChangeListener(l);
	}
	//====================================================================
	public void setTitle(String title)
	{
		m_titledBorder.setTitle(title);
		this.repaint();
	}
	//====================================================================
	public WidgetContainer getRootContainer()
	{
		return m_childContainer;
	}
	//====================================================================
	public void setRootElement(Element jspRoot)
	{
	  m_rootElement = jspRoot;
	}
	//====================================================================
	public Element getRootElement()
	{
	  return m_rootElement;
	}

	//====================================================================
	public Element getJSP(boolean persist)
	{
	  // Clearing first keeps repeated calls from stacking up old tables, but it also drops any
	  // children the caller placed on the root element.
	  m_rootElement.getChildren().clear();//find any children and remove them
	  Element cellList = m_childContainer.getJSP(persist);
	  if(cellList != null)
	  {
	    m_rootElement.addContent(cellList);
	  }
	  return m_rootElement;
	}
	//====================================================================
	public Element getJSP()
	{
		return getJSP(false);
	}
	//====================================================================
	public void setTemplate(AppTemplate template, DefaultListModel model) throws Exception
	{
		m_template = template;

		m_childContainer.clear();//wipe out everything

		//now load in the new elements
		List children = m_template.getTemplate().getChildren();
		// Only a template with exactly one child element is loaded; otherwise the layout stays
		// empty. If a tag has no matching widget in the model, setFromJSP throws, and the cells
		// built so far stay in place.
		if(children.size() == 1)
		{
			m_childContainer.setFromJSP((Element)children.get(0), model);
		}
	}
	//==========================================================================
	public void itemStateChanged(ItemEvent evt)
	{
		// With a null old value the event is always delivered. A selection change in the group
		// gives one event for the cell being deselected and one for the newly selected cell, each
		// carrying that cell as the new value.
		getPropertyChangeSupport().firePropertyChange("CellClicked", null, evt.getItemSelectable());
	}
	//==========================================================================
	public String getJSPText()
	{

		StringWriter buffer = new StringWriter();
		try
    {
      m_xmlWriter.output(getJSP(),buffer);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return "";//this shouldn't happen
    }

		String html = buffer.toString();
		// Tag names carry ".." where the prefixed name has ":", and findWidgetInList splits them
		// at the first "..". So a tag named pre..Map is shown as pre:Map. The three tokens below
		// likewise become a double quote, "<" and ">".
		html = StringUtil.replace(html, "..", ":", true);
		html = StringUtil.replace(html, "_DOUBLEQOUTE_", "\"", true);
		html = StringUtil.replace(html, "_LESSTHANBRACKET_", "<", true);
		html = StringUtil.replace(html, "_GREATERTHANBRACKET_", ">", true);
		return html;
  }
	/**
   * Method to return a List of unique model widgets contained in the current App container.
   * @see com.zalberio.mjm.util.CustomTagWidget#getChildTags()
   */
	public List getWidgets()
  {
    CustomTagWidget widget;
    List widgets = new ArrayList();
    for(Enumeration elements = m_selectables.getElements(); elements.hasMoreElements();)
    {
      WidgetContainer container = (WidgetContainer)elements.nextElement();
      if(container.hasWidget())
      {
        widget = container.getWidget();
        // A widget placed in several cells is listed once, at the position of its first cell in
        // the group's order.
        if(!widgets.contains(widget))
        {
          widgets.add(widget);
          //there may be additional widgets that are not directly associated with
          //a widget container - if so add these too
          List childTags = widget.getChildTags();
          CustomTagWidget childTag;
          // Child tags are gathered only when their parent widget is first seen. Each one is
          // skipped if it is already listed, for example because it is the widget of another cell.
          for(Iterator it = childTags.iterator(); it.hasNext();)
          {
            childTag = (CustomTagWidget)it.next();
            if(!widgets.contains(childTag))
            {
              widgets.add(childTag);
            }
          }
        }
      }
    }
    return widgets;
  }
}
