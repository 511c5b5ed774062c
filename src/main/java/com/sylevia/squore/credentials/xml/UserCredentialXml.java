package com.sylevia.squore.credentials.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * One credential of a server: a login with its token and/or password. A server token has no
 * login.
 */
@XmlRootElement(name = "credential")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserCredentialXml {

    private String login;

    private String token;

    private String password;

    public UserCredentialXml() {
        // Zero-arg constructor allows automatic instantiation by JAXB
    }

    public UserCredentialXml(final String login, final String token, final String password) {
        this.login = login;
        this.token = token;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
