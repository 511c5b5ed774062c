package com.sylevia.squore.configuration.config.files;

import com.sylevia.squore.core.xml.XMLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * This parser reads the list of configuration files from an XML element.
 */
public class ConfigFileParser {

    public static final String CONFIG_FILES_ATTR = "config-files";
    public static final String FILE_ATTR = "file";
    public static final String RELATIVE_PATH_ATTR = "relative-path";
    public static final String RELATIVE_PARENT_PATH_ATTR = "relative-parent-path";
    public static final String ABSOLUTE_PATH_ATTR = "absolute-path";
    
    /**
     * Represents all configuration files
     */
    private final List<ConfigFile> allConfigFiles;
    
    /**
     * Constructor
     * @param root Represents here the document element
     */
    public ConfigFileParser(Element root) {
        allConfigFiles = new ArrayList<>();
        Element configFiles = XMLUtils.getChild(root, CONFIG_FILES_ATTR);
        List<Element> files = XMLUtils.getChildren(configFiles, FILE_ATTR);
        for (Element e : files) {
            ConfigFile configFile = new ConfigFile();
            // DOM getAttribute returns an empty string for a missing attribute, so parsed entries
            // never hold null paths.
            configFile.setRelativeFilePath(e.getAttribute(RELATIVE_PATH_ATTR));
            configFile.setRelativeParentPath(e.getAttribute(RELATIVE_PARENT_PATH_ATTR));
            configFile.setAbsoluteFilePath(e.getAttribute(ABSOLUTE_PATH_ATTR));
            allConfigFiles.add(configFile);
        }
    }

    /**
     * Returns the live list; changes made through it are seen by the lookups below.
     */
    public List<ConfigFile> getAllConfigFiles() {
        return allConfigFiles;
    }
    
    /**
     * Gets all configuration files for the given {@code relativeParentPath}
     * @param relativeParentPath the relative parent path
     * @return a sub list of {@link #allConfigFiles}
     */
    public List<ConfigFile> byParent(String relativeParentPath) {
        // Builds a new list on each call, in document order; empty when nothing matches or the
        // argument is null.
        return allConfigFiles.stream().filter(it -> it.getRelativeParentPath().equals(relativeParentPath)).collect(Collectors.toList());
    }
    
    /**
     * Gets a config file that matches the {@code relativeFilePath}
     * @param relativeFilePath the relative file path
     * @return a config file that matches, or null
     */
    public ConfigFile byRelativeFilePath(String relativeFilePath) {
        // With duplicate paths, which matching entry is returned is not specified by findAny.
        return allConfigFiles.stream().filter(it -> it.getRelativeFilePath().equals(relativeFilePath)).findAny().orElse(null);
    }
    
    /**
     * Gets a config file that matches the {@code absoluteFilePath}
     * @param absoluteFilePath the absolute file path
     * @return a config file that matches, or null
     */
    public ConfigFile byAbsoluteFilePath(String absoluteFilePath) {
        return allConfigFiles.stream().filter(it -> it.getAbsoluteFilePath().equals(absoluteFilePath)).findAny().orElse(null);
    }
    
}
