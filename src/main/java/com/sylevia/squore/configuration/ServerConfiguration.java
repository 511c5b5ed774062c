/*
 * Extends SquoreConfiguration with three groups of server settings, each a nested holder of plain
 * getters and setters. The three holders are final fields created with the configuration, so their
 * getters never return null and always hand back the same mutable instance. Code that fills the
 * configuration sets values through those instances, and every reader sees the change. Fields not
 * yet set read null, and the int ports read 0.
 */
package com.sylevia.squore.configuration;

/**
 * The configuration of a Squore server: the {@link SquoreConfiguration} plus the PostgreSQL,
 * WildFly and PhantomJS settings read from config.xml and the WildFly standalone file.
 */
public class ServerConfiguration extends SquoreConfiguration {

    /**
     * Created once per configuration and never replaced; its directory and data stay null until
     * set.
     */
    private final PostgreSQL postgreSQL = new PostgreSQL();

    private final WildFly wildfly = new WildFly();

    private final PhantomJS phantomJS = new PhantomJS();

    /**
     * Creates an new instance of the configuration.
     *
     * @param homeDir the Squore home directory
     */
    public ServerConfiguration(String homeDir) {
        // The home directory goes to SquoreConfiguration unchanged; the three holders are filled
        // separately through their setters.
        super(homeDir);
    }

    /**
     * Returns the held instance itself, not a copy, so setting its fields changes this
     * configuration.
     */
    public PostgreSQL getPostgreSQL() {
        return postgreSQL;
    }

    public WildFly getWildfly() {
        return wildfly;
    }

    public PhantomJS getPhantomJS() {
        return phantomJS;
    }

    /**
     * The PostgreSQL binaries and cluster data directories.
     */
    public static class PostgreSQL {
        /**
         * Each PostgreSQL path is stored as given; no resolution against the home directory
         * happens in this class.
         */
        private String directory;
        private String data;

        public String getDirectory() {
            return directory;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * The WildFly home and standalone file, with the datasource, management endpoint and remote
     * license server read from that file.
     */
    public static class WildFly {
        /**
         * Stored as given; nothing here resolves it against the home directory or expands
         * placeholders.
         */
        private String directory;
        private String configuration;
        private String jdbcUrl;
        private String jdbcUser;
        private String jdbcPassword;
        private String jdbcSys;
        private String managementHost;
        /**
         * An int, so an unset management port reads 0 rather than null; remoteLicensePort, by
         * contrast, is kept as a String.
         */
        private int managementPort;
        private String remoteLicenseHost;
        private String remoteLicensePort;

        public String getDirectory() {
            return directory;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public String getConfiguration() {
            return configuration;
        }

        public void setConfiguration(String configuration) {
            this.configuration = configuration;
        }

        public String getJdbcUrl() {
            return jdbcUrl;
        }

        public void setJdbcUrl(String jdbcUrl) {
            this.jdbcUrl = jdbcUrl;
        }

        public String getJdbcUser() {
            return jdbcUser;
        }

        public void setJdbcUser(String jdbcUser) {
            this.jdbcUser = jdbcUser;
        }

        public String getJdbcPassword() {
            return jdbcPassword;
        }

        public void setJdbcPassword(String jdbcPassword) {
            this.jdbcPassword = jdbcPassword;
        }

        public String getJdbcSys() {
            return jdbcSys;
        }

        public void setJdbcSys(String jdbcSys) {
            this.jdbcSys = jdbcSys;
        }

        public String getManagementHost() {
            return managementHost;
        }

        public void setManagementHost(String managementHost) {
            this.managementHost = managementHost;
        }

        public int getManagementPort() {
            return managementPort;
        }

        /**
         * Stores the value as given, with no range check; the other setters likewise store null or
         * empty values without checks.
         */
        public void setManagementPort(int managementPort) {
            this.managementPort = managementPort;
        }

        public String getRemoteLicenseHost() {
            return remoteLicenseHost;
        }

        public void setRemoteLicenseHost(String remoteLicenseHost) {
            this.remoteLicenseHost = remoteLicenseHost;
        }

        public String getRemoteLicensePort() {
            return remoteLicensePort;
        }

        /**
         * The port arrives as text and is not parsed here, so a non-numeric value is kept as it
         * is.
         */
        public void setRemoteLicensePort(String remoteLicensePort) {
            this.remoteLicensePort = remoteLicensePort;
        }
    }

    /**
     * The PhantomJS directory and the socket it listens on.
     */
    public static class PhantomJS {
        private String directory;
        private String address;
        /**
         * Reads 0 until setPort is called, like the WildFly management port.
         */
        private int port;
        private String squoreUrl;

        public String getDirectory() {
            return directory;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getSquoreUrl() {
            return squoreUrl;
        }

        public void setSquoreUrl(String squoreUrl) {
            this.squoreUrl = squoreUrl;
        }
    }
}
