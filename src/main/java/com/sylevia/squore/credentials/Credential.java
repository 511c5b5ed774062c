/*
 * Holds an optional server id, login, token and password for one credential. Every setter and the
 * four-argument constructor pass their input through Strings.nullIfBlank, and the has methods test
 * only for null. The parameters constructor reads the four values by key and sends them down the
 * same path.
 */
package com.sylevia.squore.credentials;

import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.parameters.CredentialParameters;

public class Credential {

    /**
     * The fields start null, and null is the only absent marker that the has methods check.
     */
    private String serverId = null;
    private String login = null;
    private String token = null;
    private String password = null;

    public Credential() {
    }

    public Credential(String serverId, String login, String token, String password) {
        this();
        this.serverId = Strings.nullIfBlank(serverId);
        this.login = Strings.nullIfBlank(login);
        this.token = Strings.nullIfBlank(token);
        this.password = Strings.nullIfBlank(password);
    }

    /**
     * Values are passed in server id, username, token, password order to match the four-argument
     * constructor.
     */
    public Credential(CredentialParameters parameters) {
        this(parameters.getParameterValue(CredentialParameters.SERVER_ID_ARG),
                parameters.getParameterValue(CredentialParameters.USERNAME_ARG),
                parameters.getParameterValue(CredentialParameters.TOKEN_ARG),
                parameters.getParameterValue(CredentialParameters.PASSWORD_ARG));
    }

    public boolean hasServerId() {
        return serverId != null;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = Strings.nullIfBlank(serverId);
    }

    public boolean hasLogin() {
        return login != null;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = Strings.nullIfBlank(login);
    }

    public boolean hasToken() {
        return token != null;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = Strings.nullIfBlank(token);
    }

    public boolean hasPassword() {
        return password != null;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = Strings.nullIfBlank(password);
    }

}
