/*
 * Holds the user name, password and domain of a logon request as a Struts ActionForm bean. Struts
 * fills it through the setters and the logon action reads it through the getters. A field stays
 * null until its setter is called.
 */
package com.ralnoro.framework.webapp.forms;

import org.apache.struts.action.ActionForm;

/**
 * The form submitted to log on: user name, password and authentication domain.
 */
public class LogonForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String domain;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
