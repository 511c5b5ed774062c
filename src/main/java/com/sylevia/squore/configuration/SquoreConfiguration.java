package com.sylevia.squore.configuration;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the Squore configuration. Configuration contains global settings of the Squore installation
 * (e.g. paths, directories...).
 */
public class SquoreConfiguration {

    /**
     * indicates if the analyser runs embedded or not.
     */
    private boolean embedded;

    /**
     * indicates if the analyser is run in client mode or not.
     */
    private boolean client;

    /**
     * indicates if this configuration has several configurations.
     */
    private boolean severalConfigs;

    /**
     * Squore home.
     */
    private final String home;

    /**
     * Squore configuration file (config.xml).
     */
    private String file;

    /**
     * Stores set of paths from configuration file. Paths are stored exactly as defined into configuration file. For
     * example Perl path may be "perl.dir=/opt/bin/perl". No resolved path is stored in this map.
     */
    private final Map<String, String> paths;

    /**
     * List of directories containing Squore XML and/or XFL configurations files.
     */
    private final List<String> configs;

    /**
     * List of directories containing Squore update to add on existing Squore XML and/or XFL configurations files.
     */
    private final List<String> addons;

    /**
     * The temporary directory used to store temporary generated artifacts.
     */
    private String temp;

    /**
     * The projects directory used to host project descriptors and baselines (generated session files).
     */
    private String projects;

    /**
     * The sources directory.
     */
    private String sources;

    /**
     * A flag used to determine if the temporary directory must be kept during engine execution.
     */
    private boolean keepData;

    /**
     * The workspace directory used by Squore to store non DB files.
     */
    private String workspace;

    /**
     * The version history directory.
     */
    private String archive;

    /**
     * The file repository directory.
     */
    private String fileRepository;

    /**
     * The directory where all dependencies must be uploaded.
     */
    private String dependencies;

    /**
     * Backup directory. It stays null until set, and validate requires it to be an existing
     * directory.
     */
    private String backup;

    /**
     * Creates an new instance of the configuration.
     *
     * @param homeDir the Squore home directory
     */
    public SquoreConfiguration(String homeDir) {
        // The home directory may be null. The collections start empty and stay the same instances
        // for the object's lifetime.
        this.home = homeDir;
        // HashMap gives no iteration order, so checks over the paths run in no fixed order.
        this.paths = new HashMap<>();
        // Linked lists keep insertion order and do not drop duplicates; the addons list behaves
        // the same way.
        this.configs = new LinkedList<>();
        this.addons = new LinkedList<>();
    }

    /**
     * Null unless a file path has been set.
     */
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean hasSeveralConfigs() {
        return severalConfigs;
    }

    public void setSeveralConfigs(boolean severalConfigs) {
        this.severalConfigs = severalConfigs;
    }

    /**
     * Gets the Squore home directory.
     *
     * @return the Squore home path
     */
    public String getHomeDir() {
        return this.home;
    }

    /**
     * Gets the unresolved path associated with given name.
     *
     * @param name the path name
     * @return the unresolved path associated with given ID or {@code null} if this key is not configured
     */
    public String getPath(String name) {
        // Returns the value exactly as configured, with no resolution against the home directory.
        return this.paths.get(name);
    }

    /**
     * Gets the map of all configured paths (key: path name; value: unresolved path).
     *
     * @return the map of all configured paths
     */
    public Map<String, String> getPaths() {
        // Returns the live map, so changes made by the caller alter this configuration.
        return this.paths;
    }

    /**
     * Gets the list of configured configuration directories that may contain Squore XML and/or XFL configurations
     * files.
     *
     * @return the list of configured configuration directories
     */
    public List<String> getConfigDirs() {
        // Returns the live list, so changes made by the caller alter this configuration.
        return this.configs;
    }

    /**
     * Adds a new configuration directory.
     *
     * @param config the new configuration directory
     */
    public void addConfig(String config) {
        // Null and duplicate entries are accepted without any check.
        this.configs.add(config);
    }

    /**
     * Gets the list of configured addons directories that contain Squore XML and/or XFL configurations files.
     *
     * @return the list of configured addons directories
     */
    public List<String> getAddonDirs() {
        // Returns the live list, so changes made by the caller alter this configuration.
        return this.addons;
    }

    /**
     * Adds a new addons directory.
     *
     * @param addon the new addons directory
     */
    public void addAddons(String addon) {
        // Null and duplicate entries are accepted without any check.
        this.addons.add(addon);
    }

    /**
     * Gets the temporary directory.
     *
     * @return the temporary directory or {@code null} if none has been found
     */
    public String getTempDir() {
        // Null until set; nothing in this class checks that the directory exists.
        return this.temp;
    }

    /**
     * Sets the temporary directory.
     *
     * @param temp the temporary directory
     */
    public void setTempDir(String temp) {
        this.temp = temp;
    }

    /**
     * Gets the projects directory. This directory is used to store all session files (e.g. baseline...).
     *
     * @return the projects directory or {@code null} if none has been found
     */
    public String getProjectsDir() {
        // Null until set; this class itself does not enforce it as mandatory.
        return this.projects;
    }

    /**
     * Sets the projects directory.
     *
     * @param projects the projects directory
     */
    public void setProjectsDir(String projects) {
        this.projects = projects;
    }

    /**
     * Gets the workspace directory. This directory is used to store every files that are not in database.
     *
     * @return the workspace directory or {@code null} if none has been found
     */
    public String getWorkspaceDir() {
        return this.workspace;
    }

    /**
     * Sets the workspace directory.
     *
     * @param workspace the workspace directory
     */
    public void setWorkspaceDir(String workspace) {
        this.workspace = workspace;
    }

    /**
     * Gets the archive directory. This directory is used to store archives.
     *
     * @return the archive directory or {@code null} if none has been found
     */
    public String getArchiveDir() {
        return this.archive;
    }

    /**
     * Sets the archive directory.
     *
     * @param archive the archive directory
     */
    public void setArchiveDir(String archive) {
        this.archive = archive;
    }

    /**
     * Gets the file repository directory.
     *
     * @return the file repository directory or {@code null} if none has been found
     */
    public String getFileRepositoryDir() {
        return this.fileRepository;
    }

    /**
     * Sets the file repository directory.
     *
     * @param fileRepository the file repository directory
     */
    public void setFileRepositoryDir(String fileRepository) {
        this.fileRepository = fileRepository;
    }

    /**
     * Gets the dependencies directory.
     *
     * @return the dependencies directory or {@code null} if none has been found
     */
    public String getDependenciesDir() {
        return this.dependencies;
    }

    /**
     * Sets the dependencies directory.
     *
     * @param dependencies the dependencies directory
     */
    public void setDependenciesDir(String dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Gets the sources directory.
     *
     * @return the sources directory or {@code null} if none has been found
     */
    public String getSourcesDir() {
        return this.sources;
    }

    /**
     * Sets the sources directory.
     *
     * @param sources the sources directory
     */
    public void setSourcesDir(String sources) {
        this.sources = sources;
    }

    /**
     * Indicates whether the temporary data must be kept during engine execution.
     *
     * @return {@code true} if temporary data must be kept; {@code false} otherwise
     */
    public boolean isKeepData() {
        return this.keepData;
    }

    /**
     * Sets whether the temporary data must be kept.
     *
     * @param keepData {@code true} if the temporary data must be kept; {@code false} otherwise
     */
    public void setKeepData(boolean keepData) {
        this.keepData = keepData;
    }

    /**
     * Gets the backup directory.
     *
     * @return the backup directory or {@code null} if none has been found
     */
    public String getBackupDir() {
        return this.backup;
    }

    /**
     * Sets the backup directory.
     *
     * @param backup the backup directory
     */
    public void setBackupDir(String backup) {
        this.backup = backup;
    }

}
