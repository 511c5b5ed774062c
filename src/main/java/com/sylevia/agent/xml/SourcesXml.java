/*
 * Maps the "sources" element. Its directory attribute stays null when absent and is checked by
 * ConfigXml.hasSources.
 */
package com.sylevia.agent.xml;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sources")
public class SourcesXml {

    @XmlAttribute
    private String directory;

    public String getDirectory() {
        return directory;
    }
}
