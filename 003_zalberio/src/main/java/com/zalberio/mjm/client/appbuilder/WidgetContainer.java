package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.util.DoubleClickListener;
import com.zalberio.mjm.util.CustomTagEditor;
import com.zalberio.mjm.util.CustomTagEditorDialog;
import com.zalberio.mjm.util.CustomTagWidget;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

import org.jdom.Element;

/** A WidgetContainer is a JToggleButton that fills the client area of its parent
 * if the parent is not a WidgetContainer. When a split is performed the WidgetContainer
 * creates a new JSplitPane with the requested orientation, holding two new
 * WidgetContainers that occupy the two sides of the JSplitPane.
 * <p>
 * A container either holds a widget or is split. Splitting a container that holds
 * a widget moves the widget into the first of the new child containers. Unsplitting
 * collapses the two siblings back into their parent, which keeps the widget of
 * the first sibling that has one.
 */
public class WidgetContainer extends JToggleButton implements MouseListener
{
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	/**
	 * ORIENTATION_BOTH and ORIENTATION_NONE are negative so they cannot clash with the JSplitPane
	 * orientation constants.
	 */
	public static final int ORIENTATION_BOTH = -2;
	/////////////////////////////////////////////////////////////
	// Constants
	/////////////////////////////////////////////////////////////
	public static final int ORIENTATION_NONE = -1;
	private static final Color NORMAL_BORDER_COLOR = Color.lightGray;
	private static final Color SELECTED_BORDER_COLOR = Color.red.darker();
	private static final Insets NORMAL_BORDER_INSETS = new Insets (1,1,1,1);
	private static final Insets SELECTED_BORDER_INSETS = new Insets (2,2,2,2);
	private static final int SPLITTER_DIVIDER_WIDTH = 2;
	private static final int MINIMUM_CELL_DIMENSION = 10;
	/**
	 * 2*10+2 = 22 pixels: room for two minimum cells and the divider.
	 */
	private static final int MINIMUM_SPLIT_DIMENSION = 2*MINIMUM_CELL_DIMENSION+SPLITTER_DIVIDER_WIDTH;
	/////////////////////////////////////////////////////////////
	// Variables
	/////////////////////////////////////////////////////////////
	private final static String NO_EDITOR_TITLE = m_rb.getString("tags.no_editor.title");
	private final static String NO_EDITOR_MSG = m_rb.getString("tags.no_editor.msg");
	private CustomTagWidget m_widget;
	private JSplitPane m_splitter;
	private JComponent m_parent;
	private ButtonGroup m_buttonGroup;
	/////////////////////////////////////////////////////////////
	// Methods
	/////////////////////////////////////////////////////////////
	//////////////////////////////////////////////
	////construction
	//////////////////////////////////////////////
	/** Construct a new WidgetContainer*/
	public WidgetContainer(JComponent parent, ButtonGroup group)
	{
		m_parent = parent;
		m_buttonGroup = group;
		setBackground(Color.white);
		setContentAreaFilled(false);
		// Only enabled cells open their editor on a double click.
		this.addMouseListener(new DoubleClickListener()
		{
			/** Double click on a cell as a shortcut to edit its widget*/
			public void mouseDoubleClicked(MouseEvent mevt)
			{
				if(isEnabled())editWidget();
			}
		});
		// Every cell joins the shared group on creation, so only one cell is selected at a time
		// and the outer container hears its clicks.
		m_buttonGroup.add(this);
	}
	//////////////////////////////////////////////////////
	///overrides
	//////////////////////////////////////////////////////
	public Dimension getMinimumSize()
	{
		Dimension size;
		if (m_parent instanceof WidgetContainer)
		{
			// The limits of a child cell come from the parent's maximum size less the parent's
			// insets, not from the child's own content.
			size = getClientAreaOfContainer(m_parent, m_parent.getMaximumSize());
			if(((WidgetContainer)m_parent).getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			{
				// Along the split axis a child may shrink to 10 pixels; across it, it keeps the
				// parent's full extent.
				size = new Dimension(MINIMUM_CELL_DIMENSION, size.height);
			}
			else
			{
				size = new Dimension(size.width, MINIMUM_CELL_DIMENSION);
			}
		}
		else
		{
			size = super.getMinimumSize();
		}
		return size;
	}
	//==============================================================================
	public Dimension getMaximumSize()
	{
		Dimension size;
		if (m_parent instanceof WidgetContainer)
		{
			size = getClientAreaOfContainer(m_parent, m_parent.getMaximumSize());
			if(((WidgetContainer)m_parent).getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			{
				// Along the split axis a child may grow only until the other side is left with 10
				// pixels plus the 2-pixel divider, e.g. 300-10-2 = 288.
				size = new Dimension(size.width-MINIMUM_CELL_DIMENSION-SPLITTER_DIVIDER_WIDTH, size.height);
			}
			else
			{
				size = new Dimension(size.width, size.height-MINIMUM_CELL_DIMENSION-SPLITTER_DIVIDER_WIDTH);
			}
		}
		else
		{
			size = super.getMaximumSize();
		}
		return size;
	}
	//==============================================================================
	/** get the preferred size of a container to be its client area size if its parent is not another container,
	 * otherwise its size is unchanged
	 */
	public Dimension getPreferredSize()
	{
		Dimension size;
		if (m_parent instanceof WidgetContainer)
		{
			//this is a container so we use the normal preferred size
			size = super.getPreferredSize();
		}
		else
		{
			//the parent is not a container so we take its preferred size and return its client area
			size = getClientAreaOfContainer(m_parent, m_parent.getPreferredSize());
		}
		return size;
	}
	//==============================================================================
	public Insets getInsets()
	{
		// Selected cells report 2-pixel insets to match the double rectangle drawn in paintBorder;
		// unselected cells report 1 pixel.
		return isSelected() ? SELECTED_BORDER_INSETS : NORMAL_BORDER_INSETS;
	}
	//==============================================================================
	protected void paintBorder(Graphics g)
	{
		Color oldColor = g.getColor();
		g.setColor(isSelected()?SELECTED_BORDER_COLOR:NORMAL_BORDER_COLOR);
		Dimension size = getSize();
		// Drawn at width-1 and height-1 so the outline stays inside the component bounds.
		g.drawRect(0,0,size.width-1,size.height-1);
		if(this.isSelected())
			g.drawRect(1,1,size.width-3,size.height-3);
		g.setColor(oldColor);
	}
	//==============================================================================
	public int getAllowedSplitOrientations()
	{
		int allowedOrientations = ORIENTATION_NONE;
		//a split is only allowed if both resulting cells keep at least the minimum cell size
		Dimension size = getSize();
		// Compares the current size, so a cell not yet laid out (size 0x0) allows no split at all.
		if(size.width>=MINIMUM_SPLIT_DIMENSION && size.height>=MINIMUM_CELL_DIMENSION)
			allowedOrientations = JSplitPane.HORIZONTAL_SPLIT;
		if(size.height>=MINIMUM_SPLIT_DIMENSION && size.width>=MINIMUM_CELL_DIMENSION)
			allowedOrientations = ((allowedOrientations==JSplitPane.HORIZONTAL_SPLIT)?ORIENTATION_BOTH:JSplitPane.VERTICAL_SPLIT);
		return allowedOrientations;
	}
	//==============================================================================
	/** Public method to split a container. Note that no checks are made on the lower size limit.
	 * It is up to the caller to ensure that the orientation is allowed.
	 */
	public void split(int orientation)
	{
		// The first child is kept so the widget can be moved into it and it can be selected after
		// the split.
		WidgetContainer refCell = new WidgetContainer(this, m_buttonGroup);
		m_splitter = new JSplitPane(orientation,
				true,
				refCell,
				new WidgetContainer(this,m_buttonGroup));
		add(m_splitter);
		m_splitter.setDividerSize(SPLITTER_DIVIDER_WIDTH);
		// Validated before the widget moves so the new children are laid out.
		this.validate();
		this.repaint();
		if(hasWidget())
		{
			//the split is initiated with a widget in it.
			//move the widget to the new child
			refCell.setWidget(getWidget());
			// The widget is cleared from this cell so a split cell never holds a widget itself;
			// getJSP depends on this.
			clearWidget();
		}
		// Selects the first child, so the split cell itself stops being the selected cell.
		refCell.doClick();

		//by default each split has 50% of the space in each area
		m_splitter.setDividerLocation(0.5);
		// A split cell now routes its own clicks to the child under the pointer; unSplit and clear
		// take this listener off again.
		this.addMouseListener(this);   //so we can find child cells
	}
	//==============================================================================
	/** Public method to unsplit a container: the container and its sibling are
	 * removed and the parent container takes their place.
	 */
	public void unSplit()
	{
		// A top-level cell has no sibling, so calling this on it does nothing.
		if(hasSibling())
		{
			JSplitPane parentSplitter = ((WidgetContainer)m_parent).getSplitter();
			WidgetContainer siblingLeft = ((WidgetContainer)parentSplitter.getLeftComponent());
			WidgetContainer siblingRight = ((WidgetContainer)parentSplitter.getRightComponent());
			CustomTagWidget clsWdgt = null;
			//take the widget from the first sibling that has one
			if(siblingLeft.hasWidget())
			{
				clsWdgt = siblingLeft.getWidget();
			}
			else if(siblingRight.hasWidget())
			{
				clsWdgt = siblingRight.getWidget();
			}
			// Both siblings leave the group before the splitter goes, so getWidgets and selection
			// no longer see them.
			m_buttonGroup.remove(siblingLeft);
			m_buttonGroup.remove(siblingRight);
			((WidgetContainer)m_parent).removeSplitter();
			if(clsWdgt != null)
			{
				((WidgetContainer)m_parent).setWidget(clsWdgt);
			}
			m_parent.removeMouseListener(((WidgetContainer)m_parent));//we aren't going to be using this anymore.
			((WidgetContainer)m_parent).doClick();
		}
	}
	//==============================================================================
	//////////////////////////////////////////////
	////mouse listener methods
	//////////////////////////////////////////////
	public void mouseClicked(MouseEvent mevt)
	{
		// Assumes this cell is split; clicking an unsplit cell with this listener on it would
		// throw NullPointerException.
		WidgetContainer leftChild = (WidgetContainer) m_splitter.getLeftComponent();
		WidgetContainer rightChild = (WidgetContainer) m_splitter.getRightComponent();
		Rectangle rightBds = rightChild.getBounds();
		int orientation = getOrientation();
		WidgetContainer child = leftChild;
		if(orientation==JSplitPane.HORIZONTAL_SPLIT)
		{
			// The click goes to the second child only when strictly past its left or top edge;
			// clicks on the divider line go to the first.
			if(mevt.getX()>rightBds.x)
			{
				child = rightChild;
			}
		}
		else
		{
			if(mevt.getY()>rightBds.y)
			{
				child = rightChild;
			}
		}
		child.doClick();
	}
	public void mouseEntered(MouseEvent mevt){}
	public void mouseExited(MouseEvent mevt){}
	public void mousePressed(MouseEvent mevt) {}
	public void mouseReleased(MouseEvent mevt) {}

	//////////////////////////////////////////////
	////accessors
	//////////////////////////////////////////////
	public int getOrientation()
	{
		// Returns a JSplitPane orientation when split, otherwise ORIENTATION_NONE.
		return this.isSplit() ? m_splitter.getOrientation() : ORIENTATION_NONE;
	}
	//==============================================================================
	public boolean hasWidget()
	{
		return getWidget() != null;
	}
	//==============================================================================
	public JSplitPane getSplitter()
	{
		return m_splitter;
	}
	//==============================================================================
	public void removeSplitter()
	{
		if(m_splitter != null)
		{
			remove(m_splitter);
			m_splitter = null;
		}
	}
	//==============================================================================
	public boolean isSplit()
	{
		return getSplitter()!=null;
	}
	//==============================================================================
	public boolean hasSibling()
	{
		return m_parent instanceof WidgetContainer;
	}
	//==============================================================================
	public void setWidget(CustomTagWidget classifiedWidget)
	{
		m_widget = classifiedWidget;
		if (m_widget != null)
			this.setText(m_widget.getName());
		else this.setText("");
		repaint();
	}
	//==============================================================================
	public CustomTagWidget getWidget()
	{
		return m_widget;
	}
	//==============================================================================
	public void clearWidget()
	{
		setWidget(null);
	}
	//==============================================================================
	public void clear()
	{
		clearWidget();
		removeAll();
		if(isSplit())
		{
			// removeAll has already taken the splitter out of this component; the field is reset
			// so isSplit becomes false.
			m_splitter = null;
			removeMouseListener(this);

		}

		// Enumerates a copy of the group, since removing from the group while enumerating it
		// skips entries.
		for (Enumeration elements = new Vector(Collections.list(m_buttonGroup.getElements())).elements(); elements.hasMoreElements();)
		{
			WidgetContainer container = (WidgetContainer) elements.nextElement();
			// This cell stays in the group so it can still be selected after clearing.
			if(container != this)
				m_buttonGroup.remove(container);
		}
	}
	//==============================================================================
	public void editWidget()
	{
		if(hasWidget())
		{
			CustomTagEditor editor = getWidget().getEditor();
			if(editor != null)
			{
				// The top-level ancestor is cast to Dialog, so this cell must be shown inside a
				// dialog.
				CustomTagEditorDialog dialog = CustomTagEditorDialog.getDialog((Dialog)getTopLevelAncestor());
				// The editor is filled from the widget before showing, and the model is changed
				// only if the dialog returns true.
				editor.updateViewFromModel();

				if(dialog.showEditor(editor))
				{
					editor.updateModelFromView();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, NO_EDITOR_MSG, NO_EDITOR_TITLE, JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	//==============================================================================
	//////////////////////////////////////////////
	////JSP generation methods
	//////////////////////////////////////////////
	/** Get a jdom element from a cell's configuration: the widget's custom tag for a cell
	 * holding a widget, a TABLE element for a split cell, or null for an empty cell.*/
	public Element getJSP(boolean persist)
	{
		Element ret = null;
		if(this.hasWidget())
		{
			// A widget cell returns its custom tag; since a split cell never holds a widget, the
			// two branches do not overlap.
			ret = getWidget().getCustomTag();
		}
		else if(isSplit())
		{
			Element cellList = new Element("TABLE");
			if(persist)
			{
				// The divider is saved in pixels only when persisting, so the plain JSP preview
				// leaves it out.
				cellList.setAttribute("DIVIDER",m_splitter.getDividerLocation()+"");
			}
			Element splitter = new Element("TR");
			cellList.addContent(splitter);
			WidgetContainer leftChild = (WidgetContainer) m_splitter.getLeftComponent();
			WidgetContainer rightChild = (WidgetContainer) m_splitter.getRightComponent();
			Element leftCell = new Element("TD");
			leftCell.setAttribute("VALIGN", "top");
			Element jspCell = leftChild.getJSP(persist);
			if (jspCell != null)
			{
				leftCell.addContent(jspCell);
			}
			else
			{
				// An empty cell still gets a text child so the TD has content and setFromJSP finds
				// no element inside it.
				leftCell.setText(" ");
			}
			splitter.addContent(leftCell);

			Element rightCell = new Element("TD");
			rightCell.setAttribute("VALIGN", "top");
			jspCell = rightChild.getJSP(persist);
			if (jspCell != null)
			{
				rightCell.addContent(jspCell);
			}
			else
			{
				rightCell.setText(" ");
			}
			// Horizontal splits put both TDs in one TR; vertical splits use two TRs with one TD
			// each, and setFromJSP reads the orientation back from this row count.
			if(getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			{
				splitter.addContent(rightCell);
			}
			else
			{
				Element rightSplitter = new Element("TR");
				cellList.addContent(rightSplitter);
				rightSplitter.addContent(rightCell);
			}
			ret = cellList;
		}
		return ret;
	}
	public Element getJSP()
	{
		return getJSP(false);
	}
	//==============================================================================
	public void setFromJSP(Element cell, DefaultListModel model) throws Exception
	{
		if(cell.getName().equals("TD"))
		{
			List contents = cell.getChildren();
			// An empty TD, such as one holding only the space text, leaves this cell empty.
			if(contents.size() != 1)
			{
				//no kids for this cell, a leaf - something other than one child is bad
				return;
			}
			cell = (Element)contents.get(0);
		}
		if(cell.getName().equals("TABLE"))
		{
			//split cell - a single row means a horizontal split, otherwise it is a vertical split
			List children = cell.getChildren();
			// This is the reverse of getJSP: one TR means horizontal, any other count means
			// vertical.
			int orientation = children.size() == 1 ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
			this.split(orientation);
			String str = cell.getAttributeValue("DIVIDER");
			if(str != null)
			{
				// The saved pixel value replaces the 50% set in split; a value that is not a
				// number throws NumberFormatException.
				m_splitter.setDividerLocation(Integer.parseInt(str));
			}
			WidgetContainer leftChild = (WidgetContainer) m_splitter.getLeftComponent();
			WidgetContainer rightChild = (WidgetContainer) m_splitter.getRightComponent();

			//get the next two tds:
			//for a horizontal split they are:
			//	in children.get(0).getChildren in 0 and 1 respectively
			//for a vertical split they are:
			//	the first child of children 0 and 1 respectively
			List leftRightChildren = ((Element)children.get(0)).getChildren();
			leftChild.setFromJSP((Element)leftRightChildren.get(0), model);
			if(orientation == JSplitPane.HORIZONTAL_SPLIT)
			{
				rightChild.setFromJSP((Element)leftRightChildren.get(1), model);
			}
			else
			{
				rightChild.setFromJSP(((Element)((Element)children.get(1)).getChildren().get(0)), model);
			}
		}
		else
		{
			//get the widget to match up with the tag facade
			CustomTagWidget classWidget = findWidgetInList(model.elements(), cell);
			// The widget found in the model is shared, so the parsed tag is set on that same
			// instance.
			classWidget.setCustomTag(cell);
			this.setWidget(classWidget);
		}
	}

	private CustomTagWidget findWidgetInList(Enumeration widgets, Element tag) throws Exception
	{
		CustomTagWidget classWidget;
		String tagname = tag.getQualifiedName();
		// If there is no "..", indexOf gives -1, so index is 1 and just the first character is
		// dropped.
		int index = tagname.indexOf("..")+2;//find first .. after the prefix, skip past the ..
		tagname = tagname.substring(index);//now we have the class name only.
		while(true)
		{
			if(widgets.hasMoreElements())
			{
				classWidget = (CustomTagWidget)widgets.nextElement();
				// Names are matched without regard to case; the first match wins.
				if(classWidget.getName().equalsIgnoreCase(tagname))
				{
					return classWidget;
				}
			}
			else
			{
				break;
			}
		}
		// A tag with no matching widget stops the whole load; setTemplate passes the exception to
		// its caller.
		throw new Exception("Unable to find CustomTagWidget: "+tagname);
	}
	//-----------------------------------------------------------------------------------------------------
	private Dimension getClientAreaOfContainer(Container container, Dimension size)
	{
		Insets insets = container.getInsets();
		return new Dimension(size.width - insets.left - insets.right,
				size.height - insets.top - insets.bottom);
	}
	//-----------------------------------------------------------------------------------------------------
}
