/*
 * Answers the next JDialog that begins showing after the driver is built. It polls on a Swing
 * Timer that fires every 50 ms on the event dispatch thread. Dialogs already showing at
 * construction are ignored, and polling stops after one answer or ten seconds with none. A
 * Throwable from the answer is kept and its dialog hidden, so the modal call on the test thread
 * returns; check, called after that call, reports the outcome. The static helpers search a
 * container tree depth-first by class, by name or by button text.
 */
package com.zalberio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Answers the next dialog that shows, on the event thread, so that code which
 * opens a modal dialog can be driven from a test without blocking it.
 */
public class DialogDriver
{
    /**
     * Runs on the event thread with the newly shown dialog; whatever it throws is stored and
     * rethrown by check instead of escaping the timer.
     */
    public interface Answer
    {
        void answer(JDialog dialog) throws Exception;
    }

    private final Timer m_timer = new Timer(50, null);
    private final List m_showing;
    /**
     * Fixed at construction: if no new dialog shows within ten seconds the timer stops and check
     * reports that none was shown.
     */
    private final long m_deadline = System.currentTimeMillis() + 10000;
    private Throwable m_failure;
    private boolean m_answered;

    /**
     * Starts watching for a dialog that is not showing yet.
     */
    public DialogDriver(final Answer answer)
    {
        // Taken before the timer starts, so a dialog already open is never handed to the answer.
        m_showing = Arrays.asList(showingDialogs());
        m_timer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JDialog[] dialogs = showingDialogs();
                for (int i = 0; i < dialogs.length; i++)
                {
                    if (!m_showing.contains(dialogs[i]))
                    {
                        // Stopped before the answer runs, since an answer that opens a modal loop
                        // would let later ticks fire and hand the same dialog over again.
                        m_timer.stop();
                        m_answered = true;
                        try
                        {
                            answer.answer(dialogs[i]);
                        }
                        catch (Throwable t)
                        {
                            // Hiding the dialog ends its modal show, so the test thread returns
                            // and check can rethrow this failure.
                            m_failure = t;
                            dialogs[i].setVisible(false);
                        }
                        return;
                    }
                }
                // Reached only on ticks that found no new dialog; once past the deadline, polling
                // ends with m_answered still false.
                if (System.currentTimeMillis() > m_deadline)
                {
                    m_timer.stop();
                }
            }
        });
        m_timer.start();
    }

    /**
     * Fails unless the dialog was shown and answered without error.
     */
    public void check() throws Exception
    {
        m_timer.stop();
        // Exceptions are rethrown as they are; Errors, such as a failed assertion inside the
        // answer, come back wrapped in an AssertionError.
        if (m_failure instanceof Exception)
            throw (Exception) m_failure;
        if (m_failure != null)
            throw new AssertionError(m_failure);
        if (!m_answered)
            throw new AssertionError("no dialog was shown");
    }

    private static JDialog[] showingDialogs()
    {
        Window[] windows = Window.getWindows();
        List dialogs = new ArrayList();
        for (int i = 0; i < windows.length; i++)
        {
            if (windows[i] instanceof JDialog && windows[i].isShowing())
                dialogs.add(windows[i]);
        }
        return (JDialog[]) dialogs.toArray(new JDialog[dialogs.size()]);
    }

    /**
     * @return the first component of the given class inside the container, or null
     */
    public static Component find(Container c, Class type)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            // A child is matched before its own children are searched, so the first hit in
            // pre-order wins.
            if (type.isInstance(children[i]))
                return children[i];
            if (children[i] instanceof Container)
            {
                Component found = find((Container) children[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * @return the first component with the given name inside the container, or null
     */
    public static Component find(Container c, String name)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (name.equals(children[i].getName()))
                return children[i];
            if (children[i] instanceof Container)
            {
                Component found = find((Container) children[i], name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * @return the first button with the given text inside the container, or null
     */
    public static AbstractButton button(Container c, String text)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()))
                return (AbstractButton) children[i];
            if (children[i] instanceof Container)
            {
                AbstractButton b = button((Container) children[i], text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
