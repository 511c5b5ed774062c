package com.sylevia.squore.configuration;

/**
 * This class lists well-known configuration properties.
 */
public class ConfigurationProperties {

    /**
     * The system Squore configuration property. This property may be used to retrieve the complete path to the Squore
     * configuration file (ie. "${SQUORE_HOME}/config.xml").
     */
    public static final String SYSTEM_SQUORE_CONFIG = "squore.configuration";

    /**
     * The system Squore home directory property. This property may be used to retrieve the Squore home directory.
     */
    public static final String SYSTEM_SQUORE_HOME = "squore.home.dir";

    /**
     * The system JBoss (or WildFly) home directory property. This property may be used to retrieve the JBoss home
     * directory.
     */
    public static final String SYSTEM_JBOSS_HOME = "jboss.home.dir";

}
