/*
 * JAXB-mapped server entry, made of an id element plus repeated credential elements.
 * CredentialsXml calls the package-private updateOrAddUserCredential and findUserCredential, which
 * treat the login as the key within one server and report duplicates as CredentialException
 * instead of choosing between them.
 */
package com.sylevia.squore.credentials.xml;

import com.sylevia.squore.credentials.CredentialException;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@XmlRootElement(name = "server")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerXml {

    private String id;

    @XmlElement(name = "credential")
    private List<UserCredentialXml> credentials;

    /**
     * JAXB uses this constructor, so the list starts empty and credentials can be appended.
     */
    public ServerXml() {
        this.credentials = new ArrayList<>();
    }

    public ServerXml(final String id, final List<UserCredentialXml> credentials) {
        this.id = id;
        this.credentials = credentials;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public List<UserCredentialXml> getCredentials() {
        return credentials;
    }

    public void setCredentials(final List<UserCredentialXml> credentials) {
        this.credentials = credentials;
    }

    /**
     * An existing entry is updated field by field: a null token or password keeps the stored
     * value, so a call giving only a new token leaves the password unchanged. A new entry stores
     * the values exactly as given, nulls included.
     */
    void updateOrAddUserCredential(final String login, final String token, final String password) throws CredentialException {
        UserCredentialXml credential = findUserCredential(login);
        if (credential == null) {
            credential = new UserCredentialXml(login, token, password);
            credentials.add(credential);
        } else {
            if (token != null) {
                credential.setToken(token);
            }
            if (password != null) {
                credential.setPassword(password);
            }
        }
    }

    /**
     * Logins are compared with Objects.equals, so a null login matches credentials saved without
     * one. Zero matches return null and one match returns that entry. Two or more throw, with a
     * token-specific message when the login is null.
     */
    UserCredentialXml findUserCredential(final String login) throws CredentialException {
        final List<UserCredentialXml> matchingCredentials = credentials.stream()
                .filter(cred -> Objects.equals(login, cred.getLogin()))
                .collect(Collectors.toList());

        final UserCredentialXml credential;
        switch (matchingCredentials.size()) {
            case 0:
                credential = null;
                break;
            case 1:
                credential = matchingCredentials.get(0);
                break;
            default:
                final String errorMsgToken = "Duplicate tokens on server " + id;
                final String errorMsgCreds = "Duplicate credentials for user " + login + " on server " + id;
                final String error = login != null ? errorMsgCreds : errorMsgToken;
                throw new CredentialException(error);
        }
        return credential;
    }
}
