package com.zalberio.mjm.client.appbuilder;

import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.util.FontUtil;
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
 * Component containing a tab for visually editing the application layout and
 * another displaying the current layout as a jsp.
 */
public class LayoutAndJspTabs extends JTabbedPane implements ItemListener
{
    /**
     * Resource bundle encapsulating localization strings.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
    
    /**
     * Border which acts sort of like a visual frame.
     */
    private static final Border BEVEL_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
   
    /**
     * Preferred size of the layout pane.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension(300, 360);
           
    /**
     * Utility for formatting the jsp in a user-friendly manner.
     */    
    private static final XMLOutputter XML_OUTPUTTER = new XMLOutputter ("  ", true);
    
    /**
     * Border displayed around the layout area. Provides the user with a visual frame.
     */
    private TitledBorder titledBorder = BorderFactory.createTitledBorder(BEVEL_BORDER,
                                                                        "XXX", 
                                                                        TitledBorder.LEFT, 
                                                                        TitledBorder.BELOW_TOP, 
                                                                        FontUtil.getFont(Font.BOLD, 14.0F),
                                                                        Color.black);
        
    /**
     * Group of buttons which represent the LayoutContainer objects within this GUI.
     */
    private ButtonGroup buttonGroup;
    
    /**
     * Utility for firing events.
     */    
    private PropertyChangeSupport changeSupport;
    
    /**
     * The root layout container.
     */
    private LayoutContainer rootContainer;
    
    /**
     * Area where the jsp is displayed.
     */
    private JTextArea jspTextArea = new JTextArea();
    
    /**
     * The JDOM element to which the custom tags representing the layout are added.
     */
    private Element rootElement;
    
    /**
     * The AppTemplate chosen by the user, controlling the initial layout.
     */
    private AppTemplate template;
    
    /**
     * Constructs a new <code>LayoutAndJspTabs</code> instance.
     */    
    public LayoutAndJspTabs()
    {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBorder(titledBorder);        
        buttonsPanel.setBackground(Color.white);
        buttonsPanel.setPreferredSize(PREFERRED_SIZE);
        
        /* Override the standard add(AbstractButton) in order to add the current instance to the newly added cell. */
        buttonGroup = new ButtonGroup()
        {
            public void add(AbstractButton button)
            {
                super.add(button);
                button.addItemListener(LayoutAndJspTabs.this);
            }
        };
        // The root cell registers itself and later cells through the group passed in here.
        rootContainer = new LayoutContainer(buttonsPanel, buttonGroup);          
        rootContainer.setMaximumSize(PREFERRED_SIZE);
        buttonsPanel.add(rootContainer);
        
        addTab(bundle.getString("wizard.appbuilder.step2.panel.layout"), buttonsPanel);
        
        jspTextArea.setBorder(BEVEL_BORDER);      
        jspTextArea.setFont(new Font("Courier", Font.PLAIN, 10));     
        jspTextArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(jspTextArea);
        addTab(bundle.getString("wizard.appbuilder.step2.panel.jsp"), scrollPane);
        
        // This fixes the preferred size once, at its value after both tabs have been added.
        this.setPreferredSize(getPreferredSize());
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                // The JSP text is rebuilt only when the JSP tab at index 1 is shown, so it always
                // reflects the current layout.
                if (getSelectedIndex() == 1)
                {
                    jspTextArea.setText(getJSPText());   
                }
            }            
        });
    }
    
    
    /**
     * Returns the tools for firing events of type PropertyChangeEvent. 
     * @return A PropertyChangeSupport instance for managing listener collections.
     */    
    private PropertyChangeSupport getChangeSupport()
    {
        // The support object is created lazily because JTabbedPane's constructor can call
        // addPropertyChangeListener before this class's fields are initialized.
        if (changeSupport == null)
        {
            changeSupport = new PropertyChangeSupport(this);
        }
        
        return changeSupport;
    }
    
    /**
     * Adds a PropertyChangeListener to the collection of listeners that will be
     * notified of property change events.
     * @param c The PropertyChangeListener to add to the collection.
     */    
    public void addPropertyChangeListener(PropertyChangeListener c)
    {
        getChangeSupport().addPropertyChangeListener(c);
    }

    /**
     * Removes a PropertyChangeListener from the collection of listeners.
     * @param c The PropertyChangeListener to remove from the collection.
     */    
    public void removePropertyChangeListener(PropertyChangeListener c)
    {
        getChangeSupport().removePropertyChangeListener(c);
    }    
    
    /**
     * Sets the title of the border containing all the layout cells.
     */
    public void setTitle(String title)
    {
        titledBorder.setTitle(title);
        repaint();
    }
    
    public LayoutContainer getRootContainer()
    {
        return rootContainer;
    }
    
    public void setRootElement(Element element)
    {
        rootElement = element;
    }
    
    public Element getRootElement()
    {
        return rootElement;
    }
    
    public Element getJSP(boolean includeAll)
    {
        // The shared root element is emptied and filled again on each call. The element returned
        // is always that same instance, so callers that keep it see later changes.
        rootElement.getChildren().clear();
        Element jsp = rootContainer.getJSP(includeAll);
        if (jsp != null)
        {
            rootElement.addContent(jsp);
        }
        return rootElement;
    }
    
    public Element getJSP()
    {
        return getJSP(false);
    }
    
    /**
     * Sets the template to be displayed in the layout area.
     * @param template The template whose layout is shown.
     * @param widgetModel Used to determine which widget definition to use in a layout cell.
     */    
    public void setTemplate(AppTemplate template, DefaultListModel widgetModel) throws Exception
    {        
        this.template = template;
        rootContainer.clear();
        List children = template.getTemplate().getChildren();
        // A template is applied only when it has exactly one child; any other count leaves the
        // layout cleared.
        if (children.size() == 1)
        {
            rootContainer.setFromJSP((Element)children.get(0), widgetModel);
        }        
    }
    
    /**
     * Invoked whenever the selection state of a layout cell changes. Fires a
     * "CellClicked" property change to all the registered listeners, with the
     * cell as the new value.
     * 
     * @param event the event that describes the state change.
     */        
    public void itemStateChanged(ItemEvent event)
    {
        // The old value is null, so PropertyChangeSupport fires even when the same cell is
        // reported again. Each selection change fires, including the deselection of the previously
        // selected cell.
        getChangeSupport().firePropertyChange("CellClicked", null, event.getItemSelectable());
    }
    
    public String getJSPText()
    {
        StringWriter writer = new StringWriter();
        try
        {
            XML_OUTPUTTER.output(getJSP(), writer);
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
            // If output fails, the JSP tab shows empty text.
            return "";
        }
        // Placeholders that are not legal in XML are turned back into JSP syntax: ".." becomes
        // ":", and the quote and angle-bracket markers become literal characters.
        String verifyXML = StringUtil.replace(writer.toString(),"..", ":", true);
        
        /* Make the XML comply with JSP requirements. */
        verifyXML = StringUtil.replace(verifyXML, "_DOUBLEQOUTE_", "\"", true);
        verifyXML = StringUtil.replace(verifyXML, "_LESSTHANBRACKET_", "<", true);
        verifyXML = StringUtil.replace(verifyXML, "_GREATERTHANBRACKET_", ">", true);
        
        return verifyXML;
    }
    
    /**
     * Returns a List of CustomTagWidget constructs whose Elements define the
     * JSP needed to render the layout.
     * @return A List of 0 or more CustomTagWidget instances.
     */
    public List getWidgets()
    {
        List widgets = new ArrayList();      
        
        // The group holds every layout cell, so walking it covers the whole layout.
        for (Enumeration enumeration = buttonGroup.getElements(); enumeration.hasMoreElements();)
        {
            LayoutContainer container = (LayoutContainer)enumeration.nextElement();            
            if (container.hasWidget())
            {
                CustomTagWidget widget = container.getWidget();
                // Duplicates are skipped: a widget placed in several cells is listed once, and its
                // child tags are listed once each. Child tags are not expanded further than one
                // level.
                if (!widgets.contains(widget))
                {
                    widgets.add(widget);
                    List subWidgets = widget.getChildTags();
                    Iterator iterator = subWidgets.iterator();
                    while (iterator.hasNext())
                    {
                        widget = (CustomTagWidget)iterator.next();
                        if (!widgets.contains(widget)) 
                        {
                            widgets.add(widget);
                        }
                    }
                }
            }
        }   
        
        return widgets;        
    }  
}
