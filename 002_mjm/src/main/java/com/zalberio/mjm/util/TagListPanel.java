package com.zalberio.mjm.util;

import com.zalberio.jsptags.TagHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

  public class TagListPanel extends ModelViewPanel
      {
        // TagEntryPanels corresponding to List of Tags that may be edited
        private List tagPanels = new ArrayList();
        private List tags;
        
        /**
         * Refreshes the base panel first, then resets every tag check box from its stored
         * selection.
         */
        public void updateViewFromModel()
        {
          super.updateViewFromModel();
          
          for (Iterator i = tagPanels.iterator(); i.hasNext();)
            ((TagEntryPanel)i.next()).updateView();
        }
        
        /**
         * Copies every check box state back into its panel's selection after the base model is
         * updated.
         */
        public void updateModelFromView()
        {
          super.updateModelFromView();
          
          for (Iterator i = tagPanels.iterator(); i.hasNext();)
            ((TagEntryPanel)i.next()).updateModel();
        }
        
        /**
         * Each call appends a new check panel and adds to tagPanels without clearing earlier
         * entries, so calling it twice leaves two sets of panels.
         */
        public void setTags(List tags)
        {
          // Assign this new list of tags and create panels with editor "Check"
          // buttons for each one.
          this.tags = tags;
          JPanel checkPanel = new JPanel();

          checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));

          // Every element of tags must be a CustomTagWidget or the cast throws ClassCastException.
          for (Iterator i = this.tags.iterator(); i.hasNext();)
          {
            CustomTagWidget tag = (CustomTagWidget)i.next();
            // Tags allowed in the selectable nested tag context get a check box
            boolean checkable =
                ((tag.getAllowedContext() & TagHandler.CONTEXT_SELECTABLE_NESTEDTAG) == TagHandler.CONTEXT_SELECTABLE_NESTEDTAG);
            TagEntryPanel tagEntryPanel = new TagEntryPanel(tag, checkable);
            tagPanels.add(tagEntryPanel);
            checkPanel.add(tagEntryPanel);

            // A vertical strut, since this is a Y_AXIS box: a gap between the entries.
            checkPanel.add(Box.createVerticalStrut(10));
          }

          add(checkPanel, BorderLayout.SOUTH);
        }

        public List getTagPanels()
        {
          return tagPanels;
        }

      }
