package com.ralnoro.framework.webapp.actions;

import com.ralnoro.framework.webapp.forms.LogonForm;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base <code>LoginAction</code> that logs the user on from a <code>LogonForm</code>.
 */
public abstract class AbstractLogonAction extends Action
{    
    private static final String      REDIRECT        = "redirect";

    /**
     * Default <code>LoginAction</code> constructor
     */
    public AbstractLogonAction() 
    {
        super();
    }

    /**
     * @return
     *      <code>true</code> if the login is quiesced
     * @param request
     *      The request
     */
    protected boolean isQuiesced(HttpServletRequest request)
    {
        return false;
    }
    
    /**
     * Logs the user on, then forwards to the application content or redirects
     * when the "redirect" request parameter is "true".
     */
    @Override
    public ActionForward execute( ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response ) throws Exception 
    {
        boolean loginUnavailable = isQuiesced(request);
        
        if ( loginUnavailable )
        {
            return StrutsHelper.forward(mapping, "quiesced");
        }

        LogonForm logonForm = (LogonForm)form;
        String user = logonForm.getUsername();
        String password = logonForm.getPassword();
        String domain = logonForm.getDomain();
        if ( null == domain || domain.equals( "" ) )
        {
            domain = getDefaultDomain( request );
        }
        Messages messages = login( request, user, password, domain );
        if ( messages.getErrorCount() > 0 )
        {
            return new ActionForward( mapping.getInput() );
        }

        String redirect = request.getParameter( REDIRECT );
        if ( "true".equals( redirect ) )
        {
            redirect( request, response );
            return null;
        }
        else
        {
            return StrutsHelper.forward( mapping, "appcontent" );
        }
        
    }
    
    /**
     * The implementation of the login call
     * @param request
     *      The servlet request
     * @param user
     *      The username
     * @param password
     *      The password
     * @param domain
     *      The domain
     * @return
     *      The messages
     */
    protected abstract Messages login( HttpServletRequest request,
                                       String user,
                                       String password,
                                       String domain );

    /**
     * The implementation to get the default domain
     * @param request
     *      The servlet request
     * @return
     *      The default domain
     */
    protected abstract String getDefaultDomain( HttpServletRequest request );

    /**
     * Redirect to an action
     * @param request
     *      The servlet request
     * @param response
     *      The servlet response
     * @throws IOException
     *      If the redirect fails
     */
    protected void redirect( HttpServletRequest request,
                             HttpServletResponse response ) throws IOException
    {
        String url = "Director.do?";
        Map parmMap = request.getParameterMap();
        List invalidList = new ArrayList();
        invalidList.add( "username" );
        invalidList.add( "password" );
        invalidList.add( "Submit" );
        url = url + FrameworkHelper.appendParms( parmMap, invalidList );
        response.sendRedirect( response.encodeRedirectURL( url ) );
    }
    
    
}
