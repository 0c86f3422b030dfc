/*
 * Lets the user pick whether a widget container is split side by side or top and bottom, and shows
 * the choice as a small split preview. Each radio button's listener sets the orientation of the
 * preview split pane, and that orientation is the dialog's result. The OK/Cancel listener records
 * whether OK was pressed and hides the dialog. Callers call showDialog, which enables only the
 * allowed choices and blocks until the dialog is hidden, then read getOrientation.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.util.OKCancelPanel;
import com.zalberio.util.ControlsUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;

/**
 * The WidgetContainerSplitterDialog lets the user choose the orientation
 * in which a widget container is split into two cells.
 * 
 */
public class WidgetContainerSplitterDialog extends JDialog
{
    private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
    private static final Dimension PREVIEW_SIZE = new Dimension (80, 80);
    /**
     * Each cell is (80 / 2) - 2 = 38 pixels square, so two cells plus the 1-pixel divider fit
     * inside the 80-pixel preview.
     */
    private static final Dimension CELL_SIZE = new Dimension((PREVIEW_SIZE.width / 2) - 2, (PREVIEW_SIZE.height / 2) - 2);

    private JRadioButton m_horizontalButton = new JRadioButton(m_rb.getString("dialog.container_splitter.button.horizontal"));
    private JRadioButton m_verticalButton = new JRadioButton(m_rb.getString("dialog.container_splitter.button.vertical"));
    private JLabel m_leftCell = new JLabel();
    private JLabel m_rightCell = new JLabel();
    /**
     * The orientation of this preview is what getOrientation returns.
     */
    private JSplitPane m_previewSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_leftCell, m_rightCell);
    private OKCancelPanel m_okCancelPanel = new OKCancelPanel();

    /**
     * Set only by the OK/Cancel listener; if the dialog is closed another way, it keeps its
     * previous value.
     */
    private boolean m_bApproved = false;

    /**
     * Constructor
     */
    public WidgetContainerSplitterDialog(JDialog parentDialog)
    {
        // The dialog is modal, so show() in showDialog blocks until hide() is called.
        super(parentDialog, m_rb.getString("dialog.container_splitter.title"), true);
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        m_previewSplitter.setBackground(Color.white);
        m_previewSplitter.setPreferredSize(PREVIEW_SIZE);
        m_previewSplitter.setDividerSize(1);
        m_leftCell.setPreferredSize(CELL_SIZE);
        m_rightCell.setPreferredSize(CELL_SIZE);

        JPanel orientationButtonPanel = new JPanel(new GridLayout(2, 1));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(m_horizontalButton);
        m_horizontalButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_previewSplitter.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            }
        });
        orientationButtonPanel.add(m_horizontalButton);
        // Clicking selects the button in the group and runs its listener, so the preview starts
        // horizontal.
        m_horizontalButton.doClick();

        buttonGroup.add(m_verticalButton);
        m_verticalButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_previewSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
            }
        });
        orientationButtonPanel.add(m_verticalButton);

        contentPanel.add(orientationButtonPanel, BorderLayout.WEST);
        contentPanel.add(m_previewSplitter, BorderLayout.EAST);

        try
        {
            m_okCancelPanel.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                  // Only the "ok" command approves; any other command, such as cancel, gives
                  // false.
                  m_bApproved = e.getActionCommand().equals("ok");
                  hide();
              }
            });
        }
        catch (TooManyListenersException e)
        {
        }
        contentPanel.add(m_okCancelPanel, BorderLayout.SOUTH);

        setContentPane(contentPanel);
        pack();
        // Centering runs after pack() so the final dialog size is used.
        ControlsUtil.centerComponentOnOwner(parentDialog, this);
    }


    /**
     * Display the dialog and return the user's response.
     * 
     * @param defaultOrientation indicates the orientation in which the two cells are 
     *        to be separated -- 1 for left/right, 0 for top/bottom -- 
     *        or -1 if no orientation is available. In this case, only the "Cancel" 
     *        button is available.
     */
    public boolean showDialog(int defaultOrientation)
    {
        // Both default to true, so a value matching none of the three cases below enables both
        // orientations.
        boolean bCanDoHorizontal = true;
        boolean bCanDoVertical = true;

        if (defaultOrientation == JSplitPane.HORIZONTAL_SPLIT)
        {
            bCanDoHorizontal = true;
            bCanDoVertical = false;
        }
        else if (defaultOrientation == JSplitPane.VERTICAL_SPLIT)
        {
            bCanDoHorizontal = false;
            bCanDoVertical = true;
        }
        else if (defaultOrientation == WidgetContainer.ORIENTATION_NONE)
        {
          bCanDoHorizontal = false;
          bCanDoVertical = false;
        }

        m_horizontalButton.setEnabled(bCanDoHorizontal);
        m_verticalButton.setEnabled(bCanDoVertical);
        // OK is enabled only when at least one orientation is allowed; otherwise only Cancel can
        // close the dialog.
        m_okCancelPanel.getOKButton().setEnabled(bCanDoVertical || bCanDoHorizontal);

        // Clicking the allowed button updates the preview to match. For example, with
        // JSplitPane.VERTICAL_SPLIT (0), only the vertical button is clicked, so getOrientation
        // then returns 0. If neither is allowed, the preview keeps its earlier orientation.
        if (bCanDoHorizontal)
          m_horizontalButton.doClick();
        else if (bCanDoVertical)
          m_verticalButton.doClick();

        show();
        // This runs after the modal show() returns, once the OK/Cancel listener has hidden the
        // dialog.
        return m_bApproved;
    }


    /**
     * Return the orientation chosen by the user.
     */
    public int getOrientation()
    {
        return m_previewSplitter.getOrientation();
    }
}
