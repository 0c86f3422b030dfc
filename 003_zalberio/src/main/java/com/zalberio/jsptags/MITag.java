package com.zalberio.jsptags;

import com.zalberio.jsptags.util.MappingSession;
import com.zalberio.jsptags.util.ServerProperties;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class of the tags nested in the root tag. It reaches the application's MappingSession
 * through the enclosing RootTag and writes the fields every request to the RequestHandler needs.
 */
public abstract class MITag extends TagSupport implements TagHandler
{
    /**
     * Returns the MappingSession of the enclosing RootTag, or null outside one.
     */
    public MappingSession getMappingSession()
    {
        RootTag root = getRootTag();
        // Null when the tag is not nested in a RootTag.
        return root == null ? null : root.getMappingSession();
    }

    private RootTag getRootTag()
    {
        return (RootTag)findAncestorWithClass(this, RootTag.class);
    }

    public PageContext getPageContext()
    {
        return pageContext;
    }

    public JspWriter getJspWriter() throws IOException
    {
        return pageContext.getOut();
    }

    /**
     * Returns the RequestHandler's URL, encoded for the session.
     */
    public String getEncodedHandlerURL()
    {
        // ServerProperties is stored in the servlet context. encodeURL adds the session id when
        // the client does not keep the session cookie.
        ServerProperties sp = (ServerProperties)pageContext.getServletContext().getAttribute(RequestHandler.SERVER_PROPERTIES_ATTRIBUTE);
        return ((HttpServletResponse)pageContext.getResponse()).encodeURL(sp.getRequestHandlerServlet());
    }

    /**
     * Returns the hidden form fields naming the bean that processes the form and the application.
     * @param beanKey	the parameter key of the TagBean
     */
    public String getRequiredFieldsAsHTML(String beanKey)
    {
        // Needs an enclosing RootTag, because the mapping session is used here without a null
        // check.
        return "<input type='hidden' name='" + TagBean.PARAMETER_KEY_NAME + "' value='" + beanKey + "'>" +
            "<input type='hidden' name='appname' value='" + getMappingSession().getAppName() + "'>";
    }

    /**
     * Writes a script that reloads the window which opened this dialog and closes the dialog.
     */
    public void closeDialog() throws IOException
    {
        // The opener is reloaded only when another window opened this one. The window is closed
        // either way.
        getJspWriter().print("<script language='JavaScript'>if (window.opener != null) window.opener.location.reload(); window.close();</script>");
    }

    /**
     * Returns the full class names of the TagBeans this tag depends on.
     */
    public abstract String[] getBeans();

    /** not used */
    public String getIcon()
    {
        return null;
    }

    /** not used */
    public String getEditor()
    {
        return null;
    }
}
