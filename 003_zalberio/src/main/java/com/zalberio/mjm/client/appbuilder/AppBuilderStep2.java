package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.util.DoubleClickListener;
import com.zalberio.beans.wizard.WizardPage;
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
 * The second page of the AppBuilderWizard.
 * <p>
 * On this page, a user selects or saves an application template and
 * places building blocks (widgets) into the containers of the application
 * layout. The containers can be split and unsplit.
 * <p>
 * The building blocks that can be chosen are the components of each of
 * the available tag libraries.
 * <p>
 * A warning is displayed when the application contains no building block.
 */
public class AppBuilderStep2 extends AppBuilderPage implements PropertyChangeListener {
  /**
   * Strings for every label, button and message on this page are read once per class load from
   * this bundle; a missing key fails class initialization.
   */
  private static final ResourceBundle  m_rb                = 
      ResourceBundle.getBundle ("com.zalberio.mjm.MJMStrings");
  private static final String          TEMPLATES_DIR        = "templates";
  private static final String          ROOT_TAG_CLASS       = "com.zalberio.jsptags.RootTag";
  private static final String          TOOLBAR_TAG_CLASS    = "com.zalberio.jsptags.ToolbarTag";
  private static final String          TOOL_TAG_CLASS       = "com.zalberio.jsptags.ToolTag";
  private static final String          LAYER_CONTROL_TAG_CLASS  = 
      "com.zalberio.jsptags.mapxtreme.LayerControlTag";            
  private static final String          LAYER_CONTROL_LAYERLIST_TAG_CLASS  = 
      "com.zalberio.jsptags.mapxtreme.LayerControlLayerListTag";
  private static final String          LEGEND_LIST_TAG_CLASS    = 
      "com.zalberio.jsptags.mapxtreme.LegendListTag";  
  private static final String          NO_WIDGETS_TITLE    =
      m_rb.getString("wizard.appbuilder.step2.label.no_widgets");  
  private static final String          NO_WIDGETS_MSG      = 
      m_rb.getString("wizard.appbuilder.step2.label.need_widget");  
  private static final String          TEMPLATE_NAME_TITLE =
      m_rb.getString("wizard.appbuilder.step2.template_name.title");
  private static final String          TEMPLATE_NAME_MSG =
      m_rb.getString("wizard.appbuilder.step2.template_name.msg");
  private static final String          RESERVED_NAME_TITLE =
      m_rb.getString("wizard.appbuilder.step2.reserved_name.title");
  private static final String          RESERVED_NAME_MSG = 
      new StringBuffer(m_rb.getString("wizard.appbuilder.step2.reserved_name.msg_1"))
      .append("\n").append(m_rb.getString("wizard.appbuilder.step2.reserved_name.msg_2"))
      .toString();
  private static final String          TEMPLATE_EXISTS_TITLE =
      m_rb.getString("wizard.appbuilder.step2.template_exists.title");
  private static final String          TEMPLATE_EXISTS_MSG = 
      new StringBuffer(m_rb.getString("wizard.appbuilder.step2.template_exists.msg_1"))
      .append("\n").append(m_rb.getString("wizard.appbuilder.step2.template_exists.msg_2"))
      .toString();                                                                      
  private static final String          CUSTOM_TEMPLATE_NAME = 
      m_rb.getString("wizard.appbuilder.step2.template.custom");
  
  private WebAppContainer m_appContainer = new WebAppContainer();
  private WidgetContainer m_selectedWidgetContainer;
  private WidgetContainerSplitterDialog m_splitterDialog;
  
  // Templates.
  private DefaultComboBoxModel m_templatesModel  = new DefaultComboBoxModel();
  private JComboBox            m_templatesCombo  = new JComboBox(m_templatesModel);
  private JButton              m_saveTemplateButton = 
      new JButton(m_rb.getString("wizard.appbuilder.step2.button.save_template"));

  // Available building blocks.
  private DefaultListModel m_widgetsModel  = new DefaultListModel();
  private JList            m_widgetsList   = new JList(m_widgetsModel);
  JButton                  m_addButton     =
      new JButton(m_rb.getString("wizard.appbuilder.step2.button.add"));
  private JButton          m_editButton    =
      new JButton(m_rb.getString("wizard.appbuilder.step2.button.edit"));
  private JButton          m_removeButton  =
      new JButton(m_rb.getString("wizard.appbuilder.step2.button.remove"));
  private JButton          m_splitButton   = 
      new JButton(m_rb.getString("wizard.appbuilder.step2.button.split"));
  private JButton          m_undoSplitButton = 
      new JButton(m_rb.getString("wizard.appbuilder.step2.button.undo_split"));
  
  private MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();
  
  // The directory where the application templates reside.
  private File m_templatesDir;
  
  // False while a template is being saved, so that selecting it doesn't reapply it.
  private boolean m_bUserSelectedTemplate = true;
  
  /** 
   * Constructs a new AppBuilderStep2 object. 
   */
  public AppBuilderStep2() {
    // Page id "step2", next page "step3", previous page "step1".
    super("step2", m_rb.getString("wizard.appbuilder.step2.title"), WizardPage.NEXT | WizardPage.BACK,
        "step3", "step1");

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // Fetch the custom tags for each tag library.
    fetchWidgets(); 
    // Must run before fetchTemplates, which reads m_templatesDir; if the container request fails
    // the directory stays null and templates are fetched and saved against null.
    getTemplatesDirectory();
    fetchTemplates();

    // Add the templates and building blocks groups to the left panel.
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
    
    // Setup the panel used to select a template and save a custom template.
    JPanel templates_panel = new JPanel();
    templates_panel.setLayout(new BoxLayout(templates_panel, BoxLayout.Y_AXIS));
    templates_panel.setBorder(BorderFactory.createTitledBorder(
         m_rb.getString("wizard.appbuilder.step2.panel.templates")));    
    templates_panel.add(Box.createVerticalStrut(5));

    JPanel row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(Box.createHorizontalStrut(5));
    row.add(new JLabel(m_rb.getString("wizard.appbuilder.step2.label.template")));
    row.add(Box.createHorizontalStrut(5));
    // The listener fires for both the deselected and the selected item, so a change of selection
    // applies the template twice.
    m_templatesCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) { 
        if (m_bUserSelectedTemplate) {
          changeTemplate(); 
        }
      }
    });
    row.add(m_templatesCombo);
    row.add(Box.createHorizontalStrut(5));  
    templates_panel.add(row);

    templates_panel.add(Box.createVerticalStrut(10));
    m_saveTemplateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { saveTemplate(); }
    });
    templates_panel.add(m_saveTemplateButton);
    templates_panel.add(Box.createVerticalStrut(5));
     
    leftPanel.add(templates_panel);
    leftPanel.add(Box.createVerticalGlue());
    
    // Setup the panel that lists the components that can be added   
    // to the application.
    row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(Box.createHorizontalStrut(5));
    
    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
    listPanel.add(Box.createVerticalGlue());
    listPanel.add(new JLabel(m_rb.getString("wizard.appbuilder.step2.label.widgets")));
    
    m_widgetsList.setFixedCellWidth(120);
    m_widgetsList.setFixedCellHeight(20);
    m_widgetsList.setVisibleRowCount(11);
    m_widgetsList.addListSelectionListener(new ListSelectionListener() { 
      public void valueChanged(ListSelectionEvent e) {
        // Add is allowed only with a list selection, a selected container and a widget not yet
        // placed in the application; each widget may appear at most once.
        m_addButton.setEnabled(
            (m_widgetsList.getSelectedIndex() != -1) && 
            (m_selectedWidgetContainer != null) &&
            (!widgetAlreadyUsed((CustomTagWidget) m_widgetsList.getSelectedValue()))
        );
      }
    });
    // A double click acts like Add, and only when Add is enabled, so the same rules apply.
    m_widgetsList.addMouseListener(new DoubleClickListener() {
      public void mouseDoubleClicked(MouseEvent e) { 
        if (m_addButton.isEnabled()) {
          m_addButton.doClick();
        }
      }
    });
    
    JScrollPane scroll_pane = new JScrollPane(m_widgetsList);
    // Capping the scroll pane at its preferred size keeps BoxLayout from stretching the list to
    // fill the row.
    scroll_pane.setMaximumSize(scroll_pane.getPreferredSize());
    scroll_pane.setAlignmentX(Component.LEFT_ALIGNMENT);
    listPanel.add(scroll_pane);
        
    row.add(listPanel);
    row.add(Box.createHorizontalStrut(10)); 
        
    // Setup the buttons that let you act on the selected widget container.         
    JPanel buttons_panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
        
    m_addButton.setEnabled(false);
    m_addButton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) {
        CustomTagWidget widget = (CustomTagWidget) m_widgetsList.getSelectedValue();
        // Clicking the container again after the change fires its property change, so the buttons
        // are recomputed from its new state.
        m_selectedWidgetContainer.setWidget(widget);
        m_selectedWidgetContainer.doClick();
      }
    });
        
    buttons_panel.add(m_addButton, gbc);
    buttons_panel.add(Box.createVerticalStrut(5), gbc);
        
    m_removeButton.setEnabled(false);
    m_removeButton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        // The click after clearing refreshes the button states the same way Add does.
        m_selectedWidgetContainer.clearWidget(); 
        m_selectedWidgetContainer.doClick();
        m_removeButton.setEnabled(false);
      }
    });
    buttons_panel.add(m_removeButton, gbc);
    buttons_panel.add(Box.createVerticalStrut(15), gbc);  
        
    m_editButton.setEnabled(false);
    m_editButton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { m_selectedWidgetContainer.editWidget(); }
    });      
    buttons_panel.add(m_editButton, gbc);
    buttons_panel.add(Box.createVerticalStrut(5), gbc); 
         
    m_splitButton.setEnabled(false);
    m_splitButton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { 
        // The dialog is created lazily on first split and reused afterwards.
        if (m_splitterDialog == null) {
          m_splitterDialog = new WidgetContainerSplitterDialog(getWizard());
        }
        // The container is split only when the user confirms the dialog.
        if (m_splitterDialog.showDialog(m_selectedWidgetContainer.getAllowedSplitOrientations())) {
          m_selectedWidgetContainer.split(m_splitterDialog.getOrientation());
        }
      }
    });      
    buttons_panel.add(m_splitButton, gbc);
    buttons_panel.add(Box.createVerticalStrut(5), gbc); 
    
    m_undoSplitButton.setEnabled(false);
    m_undoSplitButton.addActionListener(new ActionListener() { 
      public void actionPerformed(ActionEvent e) { m_selectedWidgetContainer.unSplit(); }
    });      
    buttons_panel.add(m_undoSplitButton, gbc);
             
    row.add(buttons_panel);
    leftPanel.add(row);
    
    // Add the group containing all the components
    // to the wizard page.
    add(leftPanel);
    add(Box.createHorizontalStrut(10));

    // Setup the application viewer.
    m_appContainer.addPropertyChangeListener(this);
    add(m_appContainer);
  }

  /**
   * Gets the templates directory (&lt;context_path&gt;/templates).
   */
  private void getTemplatesDirectory() {
    try {
      ContainerInfoRequest cir = new ContainerInfoRequest();
      ContainerInfoResponse container_info_resp = (ContainerInfoResponse) m_rd.sendRequest(cir);
      // The result is the context path from the container info request with "templates" appended.
      m_templatesDir = new File(container_info_resp.getContextPath(), TEMPLATES_DIR);
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Applies the selected template to the application layout.
   */
  private void changeTemplate() {
    try { 
      m_appContainer.setTemplate((AppTemplate) m_templatesModel.getSelectedItem(), m_widgetsModel);
    } catch (Exception e) { 
      System.out.println("An error occurred while trying to update the " + 
          "application layout from the selected template.");
      e.printStackTrace();
    }    
  }
    
  /** 
   * Saves a new template. 
   */
  private void saveTemplate() {
    // Suppresses the combo listener so that removing, adding and selecting the saved template does
    // not reapply it to the layout.
    m_bUserSelectedTemplate = false;
    String name = ((AppTemplate)m_templatesModel.getSelectedItem()).getName();
    
    boolean bColl = true;
    
    // Keeps asking until the user cancels or a template is saved; an empty name or the reserved
    // custom name asks again.
    while (bColl) {
      // The reserved custom name is never offered as the default, so the prompt starts empty for
      // it.
      if (name.equals(CUSTOM_TEMPLATE_NAME)) {
        name = "";
      }
      name = (String) JOptionPane.showInputDialog(this, TEMPLATE_NAME_MSG, 
          TEMPLATE_NAME_TITLE, 
          JOptionPane.QUESTION_MESSAGE, null, null, name);
      if (name == null || name.length() == 0 || name.equals(CUSTOM_TEMPLATE_NAME)) {
        if (name == null) {
          bColl = false;
          continue;
        } else if (name.equals(CUSTOM_TEMPLATE_NAME)) {
          JOptionPane.showMessageDialog(this, RESERVED_NAME_MSG, 
                RESERVED_NAME_TITLE,                                                       
                JOptionPane.WARNING_MESSAGE);
        }
        continue;
      }
      // The template holds a copy of the current JSP layout.
      AppTemplate template = new AppTemplate(name, m_appContainer.getJSP(true));
  
      boolean bSave = true;
      
      // Templates are equal when their names are, so this finds an existing template with the
      // same name.
      int index_of_old_template = m_templatesModel.getIndexOf(template);
      if (index_of_old_template != -1) {
        int option = JOptionPane.showConfirmDialog(this, TEMPLATE_EXISTS_MSG, 
            TEMPLATE_EXISTS_TITLE,                       
            JOptionPane.YES_NO_OPTION);
        // Answering No or closing the dialog prompts again for another name; Yes lets the new
        // template replace the old entry once it is saved.
        if (option != JOptionPane.YES_OPTION) {
          bSave = false;
        }
      } 
  
      if (bSave) {
        bColl = false;
        try { 
          m_rd.sendRequest(new SaveAppTemplateRequest(template, m_templatesDir)); 
          // The model entries change only if the save request did not throw; on failure the loop
          // still ends, the user is told and the old entry, if any, stays.
          if (index_of_old_template != -1) {
            m_templatesModel.removeElementAt(index_of_old_template);
          }
          m_templatesModel.addElement(template);
          m_templatesModel.setSelectedItem(template);
        } catch (Exception e) { 
          e.printStackTrace(); 
          JOptionPane.showMessageDialog(this, e.toString(), 
              m_rb.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    // Listener suppression ends only here, after the loop, whether the user saved or cancelled.
    m_bUserSelectedTemplate = true;
  }
    
  /** 
   * Fetches the templates. 
   */
  private void fetchTemplates() {
    try { 
      FetchAppTemplatesResponse available_tpl_resp = (FetchAppTemplatesResponse) 
        m_rd.sendRequest(new FetchAppTemplatesRequest(m_templatesDir)); 
      Iterator templates = available_tpl_resp.getAppTemplates().iterator(); 
      while (templates.hasNext()) {
        m_templatesModel.addElement(templates.next());
      }
    } catch (Exception e) { e.printStackTrace(); }
    
    // The custom template is added last and selected, even when fetching fails; it clones the root
    // element set by fetchWidgets, so without a root tag from the server there is none, and no
    // layout to save either.
    if (m_appContainer.getRootElement() == null) {
      m_saveTemplateButton.setEnabled(false);
      return;
    }
    AppTemplate template = new AppTemplate(CUSTOM_TEMPLATE_NAME, 
        (Element) m_appContainer.getRootElement().clone());
    m_templatesModel.addElement(template);
    m_templatesModel.setSelectedItem(template);
  }
  
  /** 
   * Fetches the building blocks of all tag libraries, then sorts them according to
   * their allowed context.
   */
  private void fetchWidgets() {
    try {
      FetchTagLibrariesResponse tag_libraries_resp = (FetchTagLibrariesResponse) 
        m_rd.sendRequest(new FetchTagLibrariesRequest()); 
      List tag_libraries = tag_libraries_resp.getCustomTagLibraries();
      if (tag_libraries == null || tag_libraries.size() == 0) {
        return;
      }
      Iterator libraries_iter = tag_libraries.iterator();
      
      DefaultListModel tools_model = new DefaultListModel();
      DefaultListModel included_tools_model = new DefaultListModel();
      DefaultListModel available_tools_model = new DefaultListModel();
      
      List layer_control_tags     = new ArrayList();
      List layer_list_tags        = new ArrayList();
      List legend_tags            = new ArrayList();
      List tag_libraries_editors     = new ArrayList();
      
      while (libraries_iter.hasNext()) {
        CustomTagLibrary tag_library = (CustomTagLibrary) libraries_iter.next();
        List custom_tags = tag_library.getCustomTagWidgets();
        
        if (custom_tags == null || custom_tags.size() == 0) {
          continue;
        }

        Iterator widgets_iter = custom_tags.iterator();
        
        while (widgets_iter.hasNext()) {
          CustomTagWidget widget = (CustomTagWidget) widgets_iter.next();
          String class_name = widget.getTagClassName();

          // Tags are matched by tag class name; each matching widget also goes through the context
          // sorting below.
          if (class_name.equals(ROOT_TAG_CLASS)) {
            // The root tag is the one that will form the application, 
            // so it can't be added like a normal tag.
            // Its attributes are cleared before it is used as the root element.
            Element root_elem = widget.getCustomTag();
            root_elem.setAttributes(new ArrayList());
            m_appContainer.setRootElement(root_elem);
          } else if (class_name.equals(TOOLBAR_TAG_CLASS)) {
            ToolbarEditor toolbar_editor = (ToolbarEditor) widget.getEditor();
            // The toolbar editor gets the three tool models now; they are filled during the rest
            // of this loop, since the models are shared, not copied here.
            toolbar_editor.setTools(tools_model, available_tools_model, included_tools_model);
          } else if (class_name.equals(LAYER_CONTROL_TAG_CLASS)) {
           tag_libraries_editors.add((LayerControlEditor)widget.getEditor());
          } else if (class_name.equals(LAYER_CONTROL_LAYERLIST_TAG_CLASS)) {
           tag_libraries_editors.add((LayerControlLayerListEditor)widget.getEditor());
          } else if (class_name.equals(LEGEND_LIST_TAG_CLASS)) {
            tag_libraries_editors.add((LegendListEditor)widget.getEditor()); 
          }     

          // The context is a bit mask checked in order, so a widget lands in the first group whose
          // bit it has.
          int allowed_destinations = widget.getAllowedContext();
          
          // Building blocks placed directly in containers.
          if ((allowed_destinations & TagHandler.CONTEXT_PAGE) == TagHandler.CONTEXT_PAGE) {
            m_widgetsModel.addElement(widget);
          } else if ((allowed_destinations & TagHandler.CONTEXT_TOOLBAR) == TagHandler.CONTEXT_TOOLBAR) {
            if (!class_name.equals(TOOL_TAG_CLASS)) {
              tools_model.addElement(widget);
              if ((allowed_destinations & TagHandler.INCLUDE_BY_DEFAULT) == TagHandler.INCLUDE_BY_DEFAULT) {
                included_tools_model.addElement(widget);
              } else {
                available_tools_model.addElement(widget);
              }
            }
          } else if ((allowed_destinations & TagHandler.CONTEXT_LAYERCONTROL) == TagHandler.CONTEXT_LAYERCONTROL) {             
            layer_control_tags.add(widget);
          } else if ((allowed_destinations & TagHandler.CONTEXT_LAYERLIST) == TagHandler.CONTEXT_LAYERLIST) {             
            layer_list_tags.add(widget);
          } else if ((allowed_destinations & TagHandler.CONTEXT_LEGEND) == TagHandler.CONTEXT_LEGEND
                  && !(widget.getName().equalsIgnoreCase("legend"))) {             
            // The widget named "legend" is left out of the legend tags.
            legend_tags.add(widget);
          } 
        }
      }

      // Editors get their tag lists only after every library is read, so tags from any library
      // reach editors from any other.
      Iterator editors_iter = tag_libraries_editors.iterator();
      while (editors_iter.hasNext()) {
        CustomTagEditor tag_editor = (CustomTagEditor) editors_iter.next();
        if (tag_editor instanceof LayerControlEditor) {
          ((LayerControlEditor)tag_editor).setTags(layer_control_tags);
        } else if (tag_editor instanceof LayerControlLayerListEditor) {
          ((LayerControlLayerListEditor)tag_editor).setTags(layer_list_tags);
        } else if (tag_editor instanceof LegendListEditor) {
          ((LegendListEditor)tag_editor).setTags(legend_tags);
        }
      } 
      
    } catch (Exception e) { 
      e.printStackTrace(); 
      JOptionPane.showMessageDialog(this, e.toString(), 
          m_rb.getString("wizard.appbuilder.error.title"), JOptionPane.ERROR_MESSAGE);
    }
  }
 
  /**
   * Second part of initialization. It sets the title of the web application from the
   * wizard's application properties. 
   */
  public void finishInitializing() {
    WebAppProperties app_props = getWizard().getAppProperties();
    m_appContainer.setTitle(app_props.getTitle());   

    // Set an arbitrary name on the root element. Use the 
    // current time in milliseconds so that it remains unique.
    Element root = m_appContainer.getRootElement();
    // Millisecond time keeps the name unique across separate runs but not for two calls in the
    // same millisecond. There is no root when the server delivered no root tag.
    if (root != null) {
      root.setAttribute("name", "app" + System.currentTimeMillis());
    }
  }
  
  /** 
   * Validates the application setup. Checks to make sure that the application contains at least 
   * one building block.
   * 
   * @return TRUE if the validation was successful.
   */
  public boolean validatePage() {
    String error_title = null;
    String error_msg = null;
    
    List widgets = m_appContainer.getWidgets();
    // Only an empty application fails; on success the widgets and JSP are stored in the shared
    // wizard properties.
    if (widgets.size() == 0) {
      error_title = NO_WIDGETS_TITLE;
      error_msg = NO_WIDGETS_MSG;
    }

    if (error_msg == null) {
      WebAppProperties app_props = getWizard().getAppProperties();
      
      app_props.setWidgets(widgets);
      app_props.setJSPElement(m_appContainer.getJSP());
      
      return true;
    } else {
      JOptionPane.showMessageDialog(this, error_msg, error_title, JOptionPane.WARNING_MESSAGE);
      return false;
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // The new value is the newly selected container; the null check below comes after hasWidget is
    // already called on it.
    m_selectedWidgetContainer = (WidgetContainer) evt.getNewValue();

    boolean bHasWidget = m_selectedWidgetContainer.hasWidget();

    m_addButton.setEnabled(
        (m_widgetsList.getSelectedIndex() != -1) && 
        (m_selectedWidgetContainer != null) && 
        (!widgetAlreadyUsed((CustomTagWidget)m_widgetsList.getSelectedValue())));
    
    m_editButton.setEnabled(bHasWidget);
    m_removeButton.setEnabled(bHasWidget);

    int allowed_orientations = m_selectedWidgetContainer.getAllowedSplitOrientations();
    m_splitButton.setEnabled(allowed_orientations != WidgetContainer.ORIENTATION_NONE);

    // Undo split is offered only for a container that has a sibling from an earlier split.
    m_undoSplitButton.setEnabled(m_selectedWidgetContainer.hasSibling());
  }
  
  /**
   * Tells whether the widget is already placed anywhere in the application, using the widget's own
   * equals; null counts as not used.
   */
  private boolean widgetAlreadyUsed(CustomTagWidget widget) {
    if (widget == null) {
      return false;
    }
    List all_widgets = m_appContainer.getWidgets();
    if (all_widgets.size() > 0) {
      Iterator widgets_iter = all_widgets.iterator();
      while (widgets_iter.hasNext()) {
        if (widget.equals(widgets_iter.next())) {
          return true;
        }
      }
    }
    return false;
  }
}
