/*
 * Holds the saved credentials as a JAXB-mapped list of servers, each owning user credentials, and
 * works out which server entry a lookup refers to. Reads go through findToken or findPassword,
 * which match server ids loosely: a URL under a saved id, or a saved id carrying the legacy path,
 * still finds the entry, and the longest matching saved id wins. Writes go through
 * updateOrAddCredential, which matches exactly and creates a server entry when none exists.
 * fromXml and toXml load and save the whole tree with schema validation.
 */
package com.sylevia.squore.credentials.xml;

import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.CredentialException;
import com.sylevia.squore.credentials.util.UrlUtils;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "credentials")
@XmlAccessorType(XmlAccessType.FIELD)
public class CredentialsXml {

    private static final String SEPARATOR = "/";
    private static final String XSD_FILE = "credentials.xsd";
    public static final String VERSION_1 = "1.0";

    @XmlAttribute(name = "version")
    private String version;

    @XmlElement(name = "server")
    private List<ServerXml> servers;

    /**
     * JAXB uses this constructor, so the list starts empty and add operations work on a fresh
     * object.
     */
    public CredentialsXml() {
        this.servers = new ArrayList<>();
    }

    public CredentialsXml(final List<ServerXml> servers) {
        this.servers = servers;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public List<ServerXml> getServers() {
        return servers;
    }

    public void setServers(final List<ServerXml> servers) {
        this.servers = servers;
    }

    /**
     * A blank version is set to 1.0 on this object before marshalling, so the written file carries
     * a version attribute.
     */
    public void toXml(final Path xmlToWrite) throws CredentialException {
        if (Strings.nullOrBlank(version)) {
            version = VERSION_1;
        }
        Utils.toXml(xmlToWrite, this, CredentialsXml.class, XSD_FILE);
    }

    public static CredentialsXml fromXml(final Path xmlToRead) throws CredentialException {
        return (CredentialsXml) Utils.fromXml(xmlToRead, CredentialsXml.class, XSD_FILE);
    }

    /**
     * Returns null when no server loosely matches or that server holds no credential for this
     * login; a null login matches only a credential saved without a login.
     */
    public String findToken(final String serverId, final String login) throws CredentialException {
        String token = null;

        final UserCredentialXml credential = findUserCredential(serverId, login);
        if (credential != null) {
            token = credential.getToken();
        }

        return token;
    }

    public String findPassword(final String serverId, final String login) throws CredentialException {
        String password = null;

        final UserCredentialXml credential = findUserCredential(serverId, login);
        if (credential != null) {
            password = credential.getPassword();
        }

        return password;
    }

    private UserCredentialXml findUserCredential(final String serverId, final String login) throws CredentialException {
        UserCredentialXml credential = null;

        final ServerXml serverXml = findServer(serverId, false);
        if (serverXml != null) {
            credential = serverXml.findUserCredential(login);
        }

        return credential;
    }

    public void updateOrAddCredential(final String serverId, final String login, final String token, final String password)
            throws CredentialException {
        ServerXml server = findServer(serverId, true);
        if (server == null) {
            server = new ServerXml(serverId, new ArrayList<>());
            servers.add(server);
        }
        server.updateOrAddUserCredential(login, token, password);
    }


    private ServerXml findServer(final String serverId, final boolean exactId) throws CredentialException {
        ServerXml result = null;
        for (final ServerXml serverXml : servers) {
            final String savedId = serverXml.getId();
            final boolean duplicateId = result != null && serverIdsStrictlyMatches(savedId, result.getId());

            if (duplicateId) {
                final String errorMsg = "Duplicate server id found : " + savedId;
                throw new CredentialException(errorMsg);
            }

            if (serverIdsMatches(serverId, savedId, exactId)) {
                // When two saved ids have equal length, the earlier entry is kept.
                final boolean closerMatch = result == null || result.getId().length() < savedId.length();
                result = closerMatch ? serverXml : result;
            }
        }

        return result;
    }

    private boolean serverIdsMatches(final String searchId, final String savedId, final boolean strict) {
        final boolean matches;

        if (strict) {
            matches = serverIdsStrictlyMatches(searchId, savedId);
        } else {
            final String savedIdWithoutLegacyPath = UrlUtils.stripLegacyURLPath(savedId);
            matches = serverIdsLooselyMatches(searchId, savedId) || serverIdsLooselyMatches(searchId, savedIdWithoutLegacyPath);
        }

        return matches;
    }

    private boolean serverIdsStrictlyMatches(final String searchId, final String savedId) {
        return removeSeparatorAtTheEnd(searchId).equals(removeSeparatorAtTheEnd(savedId));
    }

    private boolean serverIdsLooselyMatches(final String searchId, final String savedId) {
        boolean matches = false;

        final String savedIdStripped = removeSeparatorAtTheEnd(savedId);

        if (searchId != null && searchId.startsWith(savedIdStripped)) {
            final String searchIdSuffix = searchId.substring(savedIdStripped.length());
            matches = searchIdSuffix.isEmpty() || searchIdSuffix.startsWith(SEPARATOR);
        }

        return matches;
    }

    private String removeSeparatorAtTheEnd(final String input) {
        String result = input;
        if (input != null && input.endsWith(SEPARATOR)) {
            result = input.substring(0, input.length() - 1);
        }
        return result;
    }
}
