/*
 * Holds three path strings for one configuration file: its relative path, its relative parent path
 * and its absolute path. All three start null and are set separately through the setters, and
 * nothing checks that they agree.
 */
package com.sylevia.squore.configuration.config.files;

public class ConfigFile {

    private String relativeFilePath;
    private String relativeParentPath;
    private String absoluteFilePath;

    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    public void setRelativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
    }

    public String getRelativeParentPath() {
        return relativeParentPath;
    }

    public void setRelativeParentPath(String relativeParentPath) {
        this.relativeParentPath = relativeParentPath;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

}
