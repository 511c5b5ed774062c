/*
 * Maps the JAXB root element "squore" of an agent configuration document. It holds type and
 * version attributes, optional tmp, projects and sources elements that each carry a directory
 * attribute, and a "paths" wrapper of "path" entries. Helper predicates tell callers whether a
 * named path or a non-blank directory setting is present.
 */
package com.sylevia.agent.xml;

import com.sylevia.agent.synchronisation.AgentPart;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "squore")
public class ConfigXml {

    @XmlAttribute
    public String type;
    @XmlAttribute
    private String version;
    private TmpXml tmp;
    private ProjectsXml projects;
    private SourcesXml sources;
    private List<PathXml> paths;

    public ConfigXml() {
        // do nothing
    }

    public ConfigXml(String type, String version, List<PathXml> paths) {
        this.type = type;
        this.version = version;
        this.paths = paths;
    }

    /**
     * Maps a "paths" wrapper element around repeated "path" children, and unmarshalling fills the
     * list through this getter and setter pair.
     */
    @XmlElementWrapper(name = "paths", nillable = true)
    @XmlElement(name = "path", nillable = true)
    public List<PathXml> getPaths() {
        return this.paths;
    }

    @XmlElement(name = "tmp", nillable = true)
    public TmpXml getTmp() {
        return tmp;
    }

    @XmlElement(name = "sources", nillable = true)
    public SourcesXml getSources() {
        return this.sources;
    }

    @XmlElement(name = "projects", nillable = true)
    public ProjectsXml getProjects() {
        return projects;
    }

    public boolean hasXmlPath(AgentPart part) {
        // Matches entries named after the part plus ".dir", so a part whose name is X matches an
        // entry named "X.dir". A null or empty list gives false.
        return paths != null && !paths.isEmpty() && paths.stream().anyMatch(p -> p.getName().equals(part.getName() + ".dir"));
    }

    public boolean hasPerlPath() {
        return hasPath("perl.dir");
    }

    public boolean hasTclPath() {
        return hasPath("tclsh.dir");
    }

    public boolean hasTmp() {
        // A null or whitespace-only directory counts as absent, so a directory of "  " gives
        // false. The same rule holds for projects and sources.
        return tmp != null && tmp.getDirectory() != null && !tmp.getDirectory().trim().isEmpty();
    }

    public boolean hasProjects() {
        return projects != null && projects.getDirectory() != null && !projects.getDirectory().trim().isEmpty();
    }

    public boolean hasSources() {
        return sources != null && sources.getDirectory() != null && !sources.getDirectory().trim().isEmpty();
    }

    /**
     * Uses an exact, case-sensitive match on the entry name.
     */
    private boolean hasPath(String key) {
        return paths != null && !paths.isEmpty() && paths.stream().anyMatch(p -> p.getName().equals(key));
    }

    public void setTmp(TmpXml tmp) {
        this.tmp = tmp;
    }

    public void setProjects(ProjectsXml projects) {
        this.projects = projects;
    }

    public void setSources(SourcesXml sources) {
        this.sources = sources;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPaths(List<PathXml> paths) {
        this.paths = paths;
    }
}
