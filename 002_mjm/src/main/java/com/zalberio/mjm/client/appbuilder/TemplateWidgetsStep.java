package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.util.MouseDoubleClickAdapter;
import com.zalberio.jsptags.TagHandler;
import com.zalberio.mjm.io.ContainerInfoRequest;
import com.zalberio.mjm.io.ContainerInfoResponse;
import com.zalberio.mjm.io.FetchAppTemplatesRequest;
import com.zalberio.mjm.io.FetchAppTemplatesResponse;
import com.zalberio.mjm.io.FetchTagLibrariesRequest;
import com.zalberio.mjm.io.FetchTagLibrariesResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.SaveAppTemplateRequest;
import com.zalberio.mjm.util.CustomTagEditor;
import com.zalberio.mjm.util.CustomTagLibrary;
import com.zalberio.mjm.util.CustomTagWidget;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * Second step in the application building process, where the user selects the
 * layout of the application.
 */
public class TemplateWidgetsStep extends WizardStep implements PropertyChangeListener
{    
    /**
     * Resource bundle encapsulating localization strings.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
    
    /**
     * Name of the directory where the templates are stored on the server.
     */
    private static final String TEMPLATES_DIR_NAME = "templates";
    
    /**
     * Class name of the jspTag that represents the root of the tag hierarchy.
     */
    private static final String ROOT_TAG_CLASS = "com.zalberio.jsptags.RootTag";
    /**
	 * Class name for tag which associates a toolbar with a map.
	 */	
	private static final String TOOLBAR_TAG_CLASS = 
	                                "com.zalberio.jsptags.ToolbarTag";

    /**
	 * Class name for tool tags.
	 */	
	private static final String TOOL_TAG_CLASS = "com.zalberio.jsptags.ToolTag";


	/**
	 * Class name for the LayerControlTag.
	 */
    private static final String LAYER_CONTROL_TAG_CLASS =
                                "com.zalberio.jsptags.mapxtreme.LayerControlTag";
                                
	/**
	 * Class name for the LayerListTag.
	 */
    private static final String LAYER_CONTROL_LAYER_LIST_TAG_CLASS =
                "com.zalberio.jsptags.mapxtreme.LayerControlLayerListTag";
                
	/**
	 * Class name for the LegendTag.
	 */
    private static final String LEGEND_LIST_TAG_CLASS =
                                "com.zalberio.jsptags.mapxtreme.LegendListTag";

    
    /*UI messages*/
    
    /**
     * Title of a message to display to the user when the layout does not
     * contain any widgets.
     */    
    private static final String NO_WIDGETS_MSG = bundle.getString("wizard.appbuilder.step2.label.no_widgets");
    
    /**
     * A message to display to the user when the application is invalid because it doesn't
     * contain any widgets.
     */    
    private static final String NEED_WIDGET_MSG = bundle.getString("wizard.appbuilder.step2.label.need_widget");
    
    /**
     * Title of a dialog to display when a user tries to save a template. Prompts the user for
     * the name of the template to save.
     */    
    private static final String TEMPLATE_NAME_TITLE = bundle.getString("wizard.appbuilder.step2.template_name.title");
        
    /**
     * A message to display when a user tries to save a template. Prompts the user for
     * the name of the template to save.
     */    
    private static final String TEMPLATE_NAME_MSG = bundle.getString("wizard.appbuilder.step2.template_name.msg");
    
        /**
     * Title of a warning message to display when a user provides a template name which is
     * a reserved keyword.
     */    
    private static final String RESERVED_NAME_TITLE = bundle.getString("wizard.appbuilder.step2.reserved_name.title");
        
    /**
     * A warning message to display when a user provides a template name which is
     * a reserved keyword.
     */    
    private static final String RESERVED_NAME_MSG = new StringBuffer().append(
                                            bundle.getString("wizard.appbuilder.step2.reserved_name.msg_1")).append(
                                            "\n").append(
                                            bundle.getString("wizard.appbuilder.step2.reserved_name.msg_2")).toString();
    
    /**
     * Title of a warning message to display when a user provides a template name which already
     * exists.
     */    
    private static final String TEMPLATE_EXISTS_TITLE = bundle.getString(
                                        "wizard.appbuilder.step2.template_exists.title");
    
    /**
     * A warning message to display when the user provides a template name which already exists.
     */    
    private static final String TEMPLATE_EXISTS_MSG = new StringBuffer().append(
                                            bundle.getString("wizard.appbuilder.step2.template_exists.msg_1")).append(
                                            "\n").append(
                                            bundle.getString("wizard.appbuilder.step2.template_exists.msg_2")).toString();
    
/*
string to display as the name of the template when a user changes a template.
*/    
    private static final String CUSTOM_TEMPLATE_NAME = bundle.getString("wizard.appbuilder.step2.template.custom");
        
    
    /**
     * A component containing a tab for visually editing the application layout and
     * another displaying the current layout as a jsp.
     */
    private LayoutAndJspTabs layoutPane = new LayoutAndJspTabs();
    
    /**
     * The container this wizard step listens for and reacts to selection from.
     */
    private LayoutContainer selectedContainer;
    
    /**
     * The dialog used to show the user possible split orientations.
     */
    private SplitDialog splitDialog;
    
    /**
     * A ComboBoxModel encapsulating AppTemplate instances, so a user can choose from any of
     * the templates found on the server.
     */ 
    private DefaultComboBoxModel templateModel = new DefaultComboBoxModel();
        
    /**
     * A ComboBox where the user gets to choose which template to apply to the 
     * layout.
     */
    private JComboBox templateCombo = new JComboBox(templateModel);
    
    /**
     * A button to click on to obtain a dialog to save the contents of the layout
     * as a template.  The dialog prompts for a name.
     */
     private JButton saveTemplateButton = new JButton(bundle.getString("wizard.appbuilder.step2.button.save_template"));
        
    /**
     * A model for the list of widgets the user can choose to replace the generic
     * content in the application layout.  An entry of type CustomTagWidget
     * exists for each top-level custom tag widget.
     */    
    private DefaultListModel widgetModel = new DefaultListModel();
            
    /**
     * A list for the user to select from.
     */    
    private JList widgetList = new JList(widgetModel);
    
    /**
     * Button to select when the user is ready to add a widget to the currently selected
     * layout container.
     */    
    private JButton addButton = new JButton(bundle.getString("wizard.appbuilder.step2.button.add"));
    
    /**
     * Button to select when the user is ready to edit the properties for the widget
     * contained in the currently selected layout container.
     */
    private JButton editButton = new JButton(bundle.getString("wizard.appbuilder.step2.button.edit"));    
    
    /**
     * Button to select when the user is ready to remove the specified widget from a component.
     */
    private JButton removeButton = new JButton(bundle.getString("wizard.appbuilder.step2.button.remove"));
    
    /**
     * Button to select when the user wants to split the screen area represented by the currently
     * selected cell.
     */
    private JButton splitButton = new JButton(bundle.getString("wizard.appbuilder.step2.button.split"));       
    
    /**
     * Button to select when the user wants to undo the last split operation.
     */
    private JButton undoSplitButton = new JButton(bundle.getString("wizard.appbuilder.step2.button.undo_split"));       
                
    /**
     * Reference to the singleton dispatcher.
     */    
    private MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
    
    
    /**
     * File pointing at the directory on the server containing the application templates.
     */
    private File templatesDir;
    
    /**
     * Flag controlling whether a change of the template combo box selection applies the
     * selected template. It is off while a template is being saved.
     */    
    private boolean templateChangeEnabled = true;
    
    
    /**
     * Constructs a new <code>TemplateWidgetsStep</code> instance.
     */    
    public TemplateWidgetsStep()
    {
        // The step is registered as "step2", with "step3" as the next step and "step1" as the
        // previous one.
        super("step2",
                bundle.getString("wizard.appbuilder.step2.title"),
                6,
                "step3",
                "step1");
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                
        // Tag libraries load before the templates, because the root-tag widget supplies the root
        // element that loadTemplates clones for the custom template.
        loadCustomTagLibraries();  
        
        // The templates directory must be known before loadTemplates, which passes it in the fetch
        // request; if that lookup fails, templatesDir stays null.
        loadTemplatesDir();      
        loadTemplates();
                     
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        JPanel topLeftPanel = new JPanel();        
        topLeftPanel.setLayout(new BoxLayout(topLeftPanel, BoxLayout.Y_AXIS));
        topLeftPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("wizard.appbuilder.step2.panel.templates")));
        topLeftPanel.add(Box.createVerticalStrut(5));
        
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
        comboPanel.add(Box.createHorizontalStrut(5));
        comboPanel.add(new JLabel(bundle.getString("wizard.appbuilder.step2.label.template")));
        comboPanel.add(Box.createHorizontalStrut(5));
        // Each selection change in the combo replaces the whole layout with the selected template,
        // unless saveTemplate has switched this off.
        templateCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                if (TemplateWidgetsStep.this.templateChangeEnabled)
                {
                    applyTemplate();
                }
            } 
        });
        comboPanel.add(templateCombo);
        comboPanel.add(Box.createHorizontalStrut(5));
        topLeftPanel.add(comboPanel);
        
        topLeftPanel.add(Box.createVerticalStrut(10));
        saveTemplateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                saveTemplate();
            } 
        });
        topLeftPanel.add(saveTemplateButton);
        topLeftPanel.add(Box.createVerticalStrut(5));
        
        leftPanel.add(topLeftPanel);
        leftPanel.add(Box.createVerticalGlue());
        
        JPanel bottomLeftPanel = new JPanel();        
        bottomLeftPanel.setLayout(new BoxLayout(bottomLeftPanel, BoxLayout.X_AXIS));
        bottomLeftPanel.add(Box.createHorizontalStrut(5));
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.add(Box.createVerticalGlue());
        listPanel.add(new JLabel(bundle.getString("wizard.appbuilder.step2.label.widgets")));
        widgetList.setFixedCellWidth(120);
        widgetList.setFixedCellHeight(20);
        widgetList.setVisibleRowCount(11);
        widgetList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                // Add is enabled only when a widget is selected, a layout cell is selected, and
                // that widget is not already somewhere in the layout, so each widget can be placed
                // only once.
                addButton.setEnabled((widgetList.getSelectedIndex() != -1) &&  
                                    (selectedContainer != null) &&
                                     (!isWidgetInLayout((CustomTagWidget)widgetList.getSelectedValue())));
            }
                    
        });
        widgetList.addMouseListener(new MouseDoubleClickAdapter()
        {
            public void mouseDoubleClicked(MouseEvent event)
            {
                // A double-click adds the widget only under the same conditions as the Add button.
                if (addButton.isEnabled()) addButton.doClick();
            }
        });
        JScrollPane listScroller = new JScrollPane(widgetList);
        // Capping the maximum size at the preferred size stops the box layout from stretching the
        // list beyond 11 rows.
        listScroller.setMaximumSize(listScroller.getPreferredSize());
        listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
        listPanel.add(listScroller);
        
        bottomLeftPanel.add(listPanel);
        bottomLeftPanel.add(Box.createHorizontalStrut(10));
        
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addButton.setEnabled(false);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                CustomTagWidget selectedWidgetPrototype = (CustomTagWidget)widgetList.getSelectedValue();
                // The list entry is passed as a prototype; what the container does with it is up
                // to LayoutContainer.
                selectedContainer.setWidget(selectedWidgetPrototype);
                // Re-clicking the container fires a fresh "CellClicked" event, so the button
                // states are recomputed for the changed cell.
                selectedContainer.doClick();
            }
        });
        buttonPanel.add(addButton, constraints);
        buttonPanel.add(Box.createVerticalStrut(5), constraints);
        
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                selectedContainer.clearWidget();
                // The click refreshes the button states after the widget is gone. Remove is then
                // disabled explicitly as well.
                selectedContainer.doClick();
                removeButton.setEnabled(false);
            }
        });
        buttonPanel.add(removeButton, constraints);
        buttonPanel.add(Box.createVerticalStrut(15), constraints);
        
        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                selectedContainer.editWidget();
            }
        });
        buttonPanel.add(editButton, constraints);
        buttonPanel.add(Box.createVerticalStrut(5), constraints);
        splitButton.setEnabled(false);
        splitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The split dialog is created lazily on first use and reused after that, because
                // the owning wizard is only reachable through getWizard().
                if (splitDialog == null) splitDialog = new SplitDialog(getWizard());
                // The split happens only if the dialog is confirmed, and only with an orientation
                // the selected cell allows.
                if (splitDialog.showDialog(selectedContainer.getAllowedSplitOrientations()))
                {
                    selectedContainer.split(splitDialog.getOrientation());
                }
            }
        });
        buttonPanel.add(splitButton, constraints);
        buttonPanel.add(Box.createVerticalStrut(5), constraints);        
        undoSplitButton.setEnabled(false);
        undoSplitButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                selectedContainer.unSplit();
            }
        });
        buttonPanel.add(undoSplitButton, constraints);
        
        bottomLeftPanel.add(buttonPanel);
        
        leftPanel.add(bottomLeftPanel);
        this.add(leftPanel);
        this.add(Box.createHorizontalStrut(10));
        // The listener is registered before the pane is added, so every cell click reaches
        // propertyChange.
        layoutPane.addPropertyChangeListener(this);
        this.add(layoutPane);
    }
    
  
    private void loadTemplatesDir()
    {
        try
        {
            ContainerInfoResponse response = (ContainerInfoResponse)dispatcher.sendRequest(new ContainerInfoRequest());
            String webappPathString = response.getContextPath();                
            // Templates live in a "templates" folder under the server web application's context
            // path.
            templatesDir = new File(webappPathString, TEMPLATES_DIR_NAME);
        }
        catch (Exception exception)
        {                       
                // On failure the error is only printed, and templatesDir stays null for the later
                // template requests.
                exception.printStackTrace();  
        }
    }
    
    
    private void applyTemplate()
    {
        try
        {
            // The widget list model lets the layout map tags in the template back to the available
            // widget definitions.
            layoutPane.setTemplate((AppTemplate)templateModel.getSelectedItem(), widgetModel);
        }
        catch (Exception exception)
        {   
            System.out.println("An error occurred while trying to update the application layout from the selected template.");
            exception.printStackTrace();
        }
    }
    
    private void saveTemplate()
    {
        // Item events are suppressed while saving, because adding, removing and selecting entries
        // in the model would otherwise reapply a template over the current layout.
        templateChangeEnabled = false;

        boolean finished = false;
        boolean save = true;
        // The prompt is pre-filled with the current template's name; the reserved custom name is
        // blanked in the loop instead.
        String initValue = ((AppTemplate)templateModel.getSelectedItem()).getName();
        while (!finished)
        {
            // The reserved custom name is never offered as the default, because it cannot be
            // saved.
            if (initValue.equals(CUSTOM_TEMPLATE_NAME)) initValue = "";
            String name = (String)JOptionPane.showInputDialog(this, 
                                        TEMPLATE_NAME_MSG,
                                        TEMPLATE_NAME_TITLE,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        null,
                                        initValue);
            /* The next prompt starts from the name last entered. */
            initValue = name;
            // Null means the user cancelled the prompt, which ends the loop without saving.
            if (name == null)
            {
                finished = true;
                save = false;
            }
            else if (name.equals(CUSTOM_TEMPLATE_NAME))
            {
                // The reserved name is rejected and the user is asked again. An empty name also
                // loops back with no message.
                JOptionPane.showMessageDialog(this, RESERVED_NAME_MSG, RESERVED_NAME_TITLE, JOptionPane.WARNING_MESSAGE);
            }
            else if (name.length() > 0)
            {
                // getJSP(true) serializes the full layout, including everything in it, as the
                // template content.
                AppTemplate tmpl = new AppTemplate(name, layoutPane.getJSP(true));
                // A match here depends on AppTemplate equality; an index other than -1 means a
                // template with this name is already listed.
                int index = templateModel.getIndexOf(tmpl);
                save = true;
                if (index != -1)
                {
                    int result = JOptionPane.showConfirmDialog(this,
                                                    TEMPLATE_EXISTS_MSG,
                                                    TEMPLATE_EXISTS_TITLE,
                                                    JOptionPane.YES_NO_OPTION);
                    // Answering No or closing the dialog loops back so the user can pick another
                    // name. Answering Yes lets the new template replace the old entry.
                    if (result != JOptionPane.YES_OPTION)
                    {
                        save = false;
                    }
                }
                if (save)
                {
                    finished = true;
                    try
                    {
                        // The list changes only after the server request returns without an
                        // exception, so a failed save leaves the old entry in place.
                        dispatcher.sendRequest(new SaveAppTemplateRequest(tmpl, templatesDir));
                        if (index != -1)
                        {
                            templateModel.removeElementAt(index);
                        }
                        templateModel.addElement(tmpl);
                        templateModel.setSelectedItem(tmpl);                    
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                        JOptionPane.showMessageDialog(this, exception.toString(),
                                bundle.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }                            
        }
        // Re-enabled on every exit from the loop, including cancel. An unchecked exception thrown
        // before this point would leave template changes switched off.
        templateChangeEnabled = true;
    }
     
    private void loadTemplates()
    {
        try
        {
            // A failed fetch is only printed, and the list then holds just the custom entry.
            FetchAppTemplatesResponse response = (FetchAppTemplatesResponse)dispatcher.sendRequest(new FetchAppTemplatesRequest(templatesDir));
            List templates = response.getAppTemplates();
            Iterator iterator = templates.iterator();
            while (iterator.hasNext())
            {
                templateModel.addElement((AppTemplate)iterator.next());
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        
        // The custom entry holds a clone of the root element taken at startup, so later edits to
        // the live root element do not alter it. If no root-tag widget was loaded, there is no
        // root element, so no custom entry and no layout to save.
        if (layoutPane.getRootElement() == null)
        {
            saveTemplateButton.setEnabled(false);
            return;
        }
        AppTemplate tmpl = new AppTemplate(CUSTOM_TEMPLATE_NAME, (Element)(layoutPane.getRootElement().clone()));
        templateModel.addElement(tmpl);
        // The custom entry is added last and selected, so the layout starts from it.
        templateModel.setSelectedItem(tmpl);
    }
    
    private void loadCustomTagLibraries()
    {
        try
        {
            FetchTagLibrariesResponse response = 
                    (FetchTagLibrariesResponse)dispatcher.sendRequest(new FetchTagLibrariesRequest());
            List libraries = response.getCustomTagLibraries();
            // A null or empty library list leaves the widget list empty and the root element
            // unset.
            if (libraries != null && libraries.size() != 0)
            {                
                Iterator iterator = libraries.iterator();                
                DefaultListModel allToolsModel = new DefaultListModel();
                DefaultListModel flaggedToolsModel = new DefaultListModel();
                DefaultListModel unflaggedToolsModel = new DefaultListModel();
                List layerControls = new ArrayList();
                List layerLists = new ArrayList();
                List legends = new ArrayList();
                List customEditors = new ArrayList();
                CustomTagLibrary taglib;
                while (iterator.hasNext())
                {                   
                    taglib = (CustomTagLibrary)iterator.next();
                    List tagWidgets = taglib.getCustomTagWidgets();
                    if (tagWidgets != null && tagWidgets.size() != 0)
                    {
                        Iterator tagWidgetIterator = tagWidgets.iterator();
                        while (tagWidgetIterator.hasNext())
                        {
                            CustomTagWidget widget = (CustomTagWidget)tagWidgetIterator.next();
                            String tagClassName = widget.getTagClassName();
                            if (tagClassName.equals(ROOT_TAG_CLASS))
                            {
                                Element rootElement = widget.getCustomTag();
                                // The root tag's attributes are cleared before it becomes the
                                // layout root, so only attributes set later, such as the generated
                                // name, appear on it.
                                rootElement.setAttributes(new ArrayList());
                                layoutPane.setRootElement(rootElement);
                            }
                            else if (tagClassName.equals(TOOLBAR_TAG_CLASS))
                            {                               
                                ((ToolbarEditor)widget.getEditor()).setTools(
                                                            allToolsModel,
                                                            unflaggedToolsModel,
                                                            flaggedToolsModel);
                            }
                            else if (tagClassName.equals(LAYER_CONTROL_TAG_CLASS))
                            {
                                // The LayerControl, LayerControlLayerList and LegendList editors
                                // are collected now and given their tag lists after every library
                                // has been read, because the matching tags may come later or from
                                // another library.
                                customEditors.add((LayerControlEditor)widget.getEditor());
                            }
                            else if (tagClassName.equals(LAYER_CONTROL_LAYER_LIST_TAG_CLASS))
                            {
                                customEditors.add((LayerControlLayerListEditor)widget.getEditor());
                            }
                            else if (tagClassName.equals(LEGEND_LIST_TAG_CLASS))
                            {
                                customEditors.add((LegendListEditor)widget.getEditor());
                            }
                            
                            /* Sort the widget by the contexts it is allowed in. */
                            int tagType = widget.getAllowedContext();
                            // Only the first matching bit is used, so a widget is put into one
                            // category only. CONTEXT_PAGE means the widget can be placed in the
                            // top-level widget list.
                            if ((tagType & TagHandler.CONTEXT_PAGE) == TagHandler.CONTEXT_PAGE)
                            {
                                widgetModel.addElement(widget);
                            }
                            else if ((tagType & TagHandler.CONTEXT_TOOLBAR) == TagHandler.CONTEXT_TOOLBAR)
                            {
                                // ToolTag widgets are left out of the tool lists.
                                if (!tagClassName.equals(TOOL_TAG_CLASS))
                                {
                                    allToolsModel.addElement(widget);
                                    
                                    // Within the tool lists, INCLUDE_BY_DEFAULT sends a widget to the
                                    // flagged model and all others go to the unflagged model.
                                    // Every tool also goes into the all-tools model.
                                    if ((tagType & TagHandler.INCLUDE_BY_DEFAULT) == TagHandler.INCLUDE_BY_DEFAULT)
                                    {
                                        flaggedToolsModel.addElement(widget);
                                    }
                                    else
                                    {
                                        unflaggedToolsModel.addElement(widget);
                                    }
                                }
                            }
                            else if ((tagType & TagHandler.CONTEXT_LAYERCONTROL) == TagHandler.CONTEXT_LAYERCONTROL)
                            {
                                layerControls.add(widget);
                            }
                            else if ((tagType & TagHandler.CONTEXT_LAYERLIST) == TagHandler.CONTEXT_LAYERLIST)
                            {
                                layerLists.add(widget);
                            }
                            else if ((tagType & TagHandler.CONTEXT_LEGEND) == TagHandler.CONTEXT_LEGEND && 
                                    !widget.getName().equalsIgnoreCase("legend"))
                            {
                                legends.add(widget);
                            }
                        }
                    }
                } 
                // This runs after all libraries are read, so each editor receives the complete
                // lists.
                for (int i = 0; i < customEditors.size(); i++)
                {
                    CustomTagEditor editor = (CustomTagEditor)customEditors.get(i);
                    if (editor instanceof LayerControlEditor)
                    {
                        ((LayerControlEditor)editor).setTags(layerControls);
                    }
                    else if (editor instanceof LayerControlLayerListEditor)
                    {
                        ((LayerControlLayerListEditor)editor).setTags(layerLists);
                    }
                    else if (editor instanceof LegendListEditor)
                    {
                        ((LegendListEditor)editor).setTags(legends);
                    }
                }              
            }         
            
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            JOptionPane.showMessageDialog(this, exception.toString(),
                    bundle.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
        
    public void finishInitializing()
    {
        AppProperties ap = getWizard().getAppProperties();
        layoutPane.setTitle(ap.getTitle());
        
        /* Create a unique name for the application, if the server delivered a root tag. */
        if (layoutPane.getRootElement() != null)
            layoutPane.getRootElement().setAttribute("name", new StringBuffer("app").append(System.currentTimeMillis()).toString());
    }
    
    public boolean validatePage()
    {
        String messageTitle = null;
        String message = null;
        List widgets = layoutPane.getWidgets();            
        // At least one widget must be in the layout before the wizard can move on.
        if (widgets.size() == 0)
        {
            messageTitle = NO_WIDGETS_MSG;
            message = NEED_WIDGET_MSG;
        }
        if (message != null)
        {
            JOptionPane.showMessageDialog(this, message, messageTitle, JOptionPane.WARNING_MESSAGE);
            return false;
        }
        else
        {
            AppProperties ap = getWizard().getAppProperties();
            ap.setWidgets(widgets);
            // The plain getJSP() form, which passes false, is what is handed on to the application
            // properties.
            ap.setJSPElement(layoutPane.getJSP());                      
        }
        
        return true;
    }    

    public void propertyChange(PropertyChangeEvent event)
    {
        // The new value is the clicked cell; the code assumes it is never null, because
        // hasWidget() is called on it next.
        selectedContainer = (LayoutContainer)(event.getNewValue());
        boolean hasWidget = selectedContainer.hasWidget();
        addButton.setEnabled((widgetList.getSelectedIndex() != -1) &&  
                                (selectedContainer != null) &&
                                 (!isWidgetInLayout((CustomTagWidget)widgetList.getSelectedValue())));
        editButton.setEnabled(hasWidget);
        removeButton.setEnabled(hasWidget);
        int orientations = selectedContainer.getAllowedSplitOrientations();
        // The split button is enabled whenever getAllowedSplitOrientations() returns anything
        // other than -1.
        splitButton.setEnabled(orientations != -1);
        undoSplitButton.setEnabled(selectedContainer.hasSibling());
    }
    

    private boolean isWidgetInLayout(CustomTagWidget widget)
    {
        if (widget == null) return false;
        
        List widgets = layoutPane.getWidgets();
        // Widget equality decides whether a widget counts as already placed; child tags of placed
        // widgets count too.
        if (widgets.size() > 0)
        {
            Iterator iterator = widgets.iterator();
            while (iterator.hasNext())
            {
                CustomTagWidget widgetInPane = (CustomTagWidget)iterator.next();
                if (widget.equals(widgetInPane))
                {
                    return true;
                }
            }
        }
        
        return false;        
    }
}
