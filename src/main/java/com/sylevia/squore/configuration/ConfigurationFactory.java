package com.sylevia.squore.configuration;

import com.sylevia.squore.configuration.loader.ClientLoader;
import com.sylevia.squore.configuration.loader.ConfigurationLoader;
import com.sylevia.squore.configuration.loader.DefaultsLoader;
import com.sylevia.squore.configuration.loader.SquoreLoader;
import com.sylevia.squore.configuration.loader.StandaloneLoader;
import com.sylevia.squore.core.io.FileUtils;
import com.sylevia.squore.core.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * This class is used to create {@linkplain ServerConfiguration configuration} object. To create a new instance, simply
 * create this factory instance and invoke {@link #create()} method.
 * <p>
 * Note that this factory is not thread-safe. It uses {@link ConfigurationUtils#getSquoreFile()} to retrieve a file
 * containing the Squore configuration and {@link ConfigurationUtils#getSquoreHome()} to retrieve the Squore home
 * directory.
 * </p>
 */
public class ConfigurationFactory {

    /**
     * Indicates if the factory creates whole configuration (server mode) or read and update existing configuration
     * (client mode).
     */
    private boolean server;

    /**
     * Indicates if the factory should validate configuration at the end.
     */
    private boolean validate;

    /**
     * Creates a new server instance of the factory.
     */
    public ConfigurationFactory() {
        // Server mode by default; validation stays off until setValidate(true) is called.
        this.server = true;
    }

    /**
     * Creates a new instance of the factory.
     *
     * @param server {@code false} to create client instance of the factory, {@code true} to create server instance of
     *               the factory
     */
    public ConfigurationFactory(final boolean server) {
        this.server = server;
    }

    /**
     * Sets whether this factory creates whole configuration (server mode) or read and update existing configuration
     * (client mode).
     *
     * @param server {@code true} to create whole configuration instance, {@code false} to create configuration instance
     *               based on existing configuration
     */
    public void setServer(final boolean server) {
        this.server = server;
    }

    /**
     * Sets whether the created configuration object should be validated. Validation may failed (missing configurations,
     * directories, etc.).
     *
     * @param validate {@code true} whether the created configuration object should be validated, {@code false}
     *                 otherwise
     */
    public void setValidate(final boolean validate) {
        this.validate = validate;
    }

    /**
     * Creates the {@linkplain ServerConfiguration configuration} object. The configuration file is taken from
     * {@link ConfigurationUtils#getSquoreFile()} value.
     *
     * @return the {@linkplain ServerConfiguration configuration} object
     * @throws ConfigurationException when the Squore configuration file is not found or cannot be processed
     */
    public ServerConfiguration create() throws ConfigurationException {
        final String config = ConfigurationUtils.getSquoreFile();
        if (config == null) {
            throw new ConfigurationException("No configuration file found");
        }
        return create(new File(config));
    }

    /**
     * Creates the {@linkplain ServerConfiguration configuration} object from given file. Method
     * {@link #create(String, InputStream, boolean)} is called to create the configuration.
     *
     * @param configXml the configuration file
     * @return the {@linkplain ServerConfiguration configuration} object
     * @throws ConfigurationException when the Squore configuration file is not found or cannot be processed
     */
    public ServerConfiguration create(final File configXml) throws ConfigurationException {
        // The stream is closed by try-with-resources once the configuration has been built.
        try (InputStream configStream = FileUtils.getFileInputStream(configXml)) {
            String homeDir = ConfigurationUtils.getSquoreHome();
            // Falls back to the directory holding the file, canonicalised so that relative paths
            // and links resolve; "/opt/squore/config.xml" gives "/opt/squore".
            if (homeDir == null) {
                homeDir = configXml.getCanonicalFile().getParent();
            }
            // Tools are always required when loading from a file.
            final ServerConfiguration result = create(homeDir, configStream, true);
            // The recorded file path is absolute but not canonical.
            result.setFile(configXml.getAbsolutePath());
            return result;
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Creates the {@linkplain ServerConfiguration configuration} object from given stream.
     *
     * @param homeDir   the Squore home directory (may be {@code null})
     * @param configXml the configuration file stream (may be {@code null} when running in client mode)
     * @param needTools whether the configuration loaders need the tools
     * @return the Squore {@linkplain ServerConfiguration configuration} object
     * @throws ConfigurationException when the Squore configuration file is not found or cannot be processed
     */
    public ServerConfiguration create(final String homeDir, final InputStream configXml, final boolean needTools) throws ConfigurationException {
        // The loaders run in a fixed order: file, client (if needed), defaults, then WildFly
        // standalone.
        final ServerConfiguration config = new ServerConfiguration(homeDir);

        if (configXml != null) {
            // Validated against the versioned schema; a version 2.0 file of client type uses the
            // client schema.
            final Document doc = ConfigurationUtils.parse(configXml, "/config-%v.xsd", true);

            ConfigurationLoader loader = new SquoreLoader(doc, this.server, needTools);
            loader.load(config);

            // Existence checks on paths and directories run only when the file did not declare
            // client mode.
            if (!config.isClient()) {
                try {
                    ConfigurationUtils.checkPathsExists(config.getPaths().values());
                    ConfigurationUtils.checkDirectories(config.getConfigDirs());
                    ConfigurationUtils.checkDirectories(config.getAddonDirs());
                } catch (IOException e) {
                    throw new ConfigurationException(e);
                }
            }
        }

        // The client loader runs when no stream is given or when the file declared client mode.
        if (configXml == null || config.isClient()) {
            ConfigurationLoader loader = new ClientLoader(needTools);
            loader.load(config);
        }

        // Checked before defaults are applied, so in server mode only the file or client loader
        // can satisfy it.
        if (this.server && config.getProjectsDir() == null) {
            throw new ConfigurationException("projects element is mandatory");
        }

        ConfigurationLoader loader = new DefaultsLoader(this.server, true);
        loader.load(config);

        // The WildFly standalone file is read only if "<wildfly
        // dir>/standalone/configuration/<configuration>" exists; otherwise this step is skipped
        // without error.
        String wildflyHome = config.getWildfly().getDirectory();
        String wildflyConfigDir = PathUtils.get(wildflyHome, "standalone", "configuration");
        String standaloneXml = PathUtils.get(wildflyConfigDir, config.getWildfly().getConfiguration());
        if (ConfigurationUtils.exists(standaloneXml)) {
            // Parsed without schema validation.
            final Document doc = ConfigurationUtils.parse(standaloneXml, null, false);

            loader = new StandaloneLoader(doc);
            loader.load(config);
        }

        if (this.validate) {
            ConfigurationUtils.validate(config);
        }

        return config;
    }

}
