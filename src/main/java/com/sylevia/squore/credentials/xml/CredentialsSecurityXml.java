/*
 * JAXB-mapped holder for the master key, written to and read from an XML file through the shared
 * Utils helpers. No accessor type is declared, so JAXB maps masterKey through its public getter
 * and setter.
 */
package com.sylevia.squore.credentials.xml;

import com.sylevia.squore.credentials.CredentialException;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.nio.file.Path;

@XmlRootElement(name = "credentialsSecurity")
public class CredentialsSecurityXml {

    /**
     * Read from the classpath on each read or write; a file that does not match this schema
     * surfaces as a CredentialException.
     */
    private static final String XSD_FILE = "credentialsSecurity.xsd";

    private String masterKey;

    public CredentialsSecurityXml() {
        // Zero-arg constructor allows automatic instantiation by JAXB
    }

    public CredentialsSecurityXml(final String masterKey) {
        this.masterKey = masterKey;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(final String masterKey) {
        this.masterKey = masterKey;
    }

    public void toXml(final Path xmlToWrite) throws CredentialException {
        Utils.toXml(xmlToWrite, this, CredentialsSecurityXml.class, XSD_FILE);
    }

    public static CredentialsSecurityXml fromXml(final Path xmlToRead) throws CredentialException {
        return (CredentialsSecurityXml) Utils.fromXml(xmlToRead, CredentialsSecurityXml.class, XSD_FILE);
    }
}
