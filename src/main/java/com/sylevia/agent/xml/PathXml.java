/*
 * Maps one "path" element whose name and path attributes are read through getters. ConfigXml picks
 * entries by name.
 */
package com.sylevia.agent.xml;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "path")
public class PathXml {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
