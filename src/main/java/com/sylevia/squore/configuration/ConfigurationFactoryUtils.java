package com.sylevia.squore.configuration;

import com.sylevia.squore.core.io.IOUtils;
import com.sylevia.squore.core.util.PathUtils;
import com.sylevia.squore.core.xml.DraconianErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Static helpers for reading, locating and checking the server configuration files and
 * directories.
 */
public class ConfigurationFactoryUtils {

    /**
     * Creates a <b>path</b> from a root and other sub paths, each element
     * properly separated by {@code File.separatorChar}.
     *
     * @param root first element of the path.
     * @param elts other elements of the path.
     * @return the <b>path</b> formatted with all these elements.
     */
    public static String buildPath(String root, String... elts) {
        return PathUtils.get(root, elts);
    }

    /**
     * Parses the file {@code file} and validate it using the XSD pattern {@code xsdPattern} if this pattern is not null.
     *
     * @param file file to parse.
     * @param xsdPattern XSD pattern to validate.
     * @return the parsed {@link Document}.
     * @throws ConfigurationException on syntax error or parsing error issues.
     */
    public static Document parse(String file, String xsdPattern, boolean handleClientConfig) throws ConfigurationException {
        try {
            // The stream is closed here whether parsing succeeds or throws, and I/O failures are
            // rethrown as ConfigurationException.
            InputStream xmlStream = new FileInputStream(file);
            try {
                return parse(xmlStream, xsdPattern, handleClientConfig);
            } finally {
                xmlStream.close();
            }
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Parses the stream {@code xmlStream} and validate it using the XSD pattern {@code xsdPattern} if this pattern is not null.
     *
     * @param xmlStream flux to parse.
     * @param xsdPattern XSD pattern to validate.
     * @return the parsed {@link Document}.
     * @throws ConfigurationException on syntax error or parsing error issues.
     */
    public static Document parse(InputStream xmlStream, String xsdPattern, boolean handleClientConfig)
            throws ConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            // Do not resolve external entities or external DTDs
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docFactory.setExpandEntityReferences(false);
            if (xsdPattern != null) {
                InputStream streamCopy;
                try {
                    // With a pattern the document is parsed twice: once to read its version and
                    // once for real. The copy is therefore reread from the start by reset(). The
                    // caller's stream is closed in this branch only.
                    streamCopy = IOUtils.copyOf(xmlStream);
                } finally {
                    xmlStream.close();
                }
                xmlStream = streamCopy;
                // This first parse has no schema; it only reads the root "version" attribute that
                // selects the XSD.
                DocumentBuilder tmpBuilder = docFactory.newDocumentBuilder();
                Document doc = tmpBuilder.parse(xmlStream);
                Element root = doc.getDocumentElement();
                String version = root.getAttribute("version");
                String xsdResource;
                // getAttribute returns "" when the attribute is absent, so a document without a
                // version is parsed unvalidated.
                if (version.isEmpty()) {
                    xsdResource = null;
                } else {
                    // For example, the pattern "/xsd/config-%v.xsd" with version "2.0" gives
                    // "/xsd/config-2.0.xsd". For a client config the prefix makes it
                    // "/client/xsd/config-2.0.xsd".
                    xsdResource = xsdPattern.replace("%v", version);
                    xsdResource = handleClientConfig ? clientXsdPath(root, version) + xsdResource : xsdResource;
                }
                // This rewinds the copy so that the final parse starts at the first byte again.
                xmlStream.reset();
                if (xsdResource != null) {
                    SchemaFactory xsdFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                    StreamSource stream = null;
                    Class<ConfigurationFactoryUtils> currentClass = ConfigurationFactoryUtils.class;
                    // Class.getResource resolves a name without a leading "/" relative to this
                    // class's package. The class loader is tried next, for names that only resolve
                    // from the classpath root.
                    URL xsdResourceUrl = currentClass.getResource(xsdResource);
                    if (xsdResourceUrl != null) {
                        stream = new StreamSource(currentClass.getResourceAsStream(xsdResource));
                    } else {
                        ClassLoader currentClassLoader = currentClass.getClassLoader();
                        stream = new StreamSource(currentClassLoader.getResourceAsStream(xsdResource));
                    }
                    Schema xsd = xsdFactory.newSchema(stream);
                    // The schema must be set before the builder below is created, because only
                    // builders made afterwards validate against it.
                    docFactory.setSchema(xsd);
                }
            }
            // When no schema was set, this parse only checks that the document is well formed.
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            docBuilder.setErrorHandler(new DraconianErrorHandler());
            return docBuilder.parse(xmlStream);
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Give the xsd folder for client config if "type" attribute is equal to "client"
     *
     * @return /client or a empty String
     */
    private static String clientXsdPath(Element root, String version) {
        boolean isClient = false;
        String xsdPath = "";
        if (root.hasAttribute("type") && "2.0".equals(version)) {
            isClient = "client".equalsIgnoreCase(root.getAttribute("type"));
        }
        if (isClient) {
            xsdPath = "/client";
        }
        return xsdPath;
    }

    /**
     * Gets the configuration file from {@code squore.configuration}, {@code $SQUORE_CONFIG} or
     * {@code <squore home>/config.xml}.
     *
     * @return the path of the configuration file or {@code null} if none can be determined.
     */
    public static String getSquoreFile() {
        // The order of precedence is the system property, then the environment variable, then
        // config.xml under the home directory. The result is null when none of them is set.
        String config = System.getProperty(ConfigurationProperties.SYSTEM_SQUORE_CONFIG);
        if (config == null) {
            config = System.getenv("SQUORE_CONFIG");
        }
        if (config == null) {
            config = getSquoreHome();
            if (config != null) {
                config = config + File.separatorChar + "config.xml";
            }
        }
        return config;
    }

    /**
     * Gets the SQuORE directory from {@code squore.home.dir}, {@code $SQUORE_HOME} or the parent of
     * {@code jboss.home.dir}.
     *
     * @return SQuORE directory.
     */
    public static String getSquoreHome() {
        String config = System.getProperty(ConfigurationProperties.SYSTEM_SQUORE_HOME);
        if (config == null) {
            config = System.getenv("SQUORE_HOME");
        }
        if (config == null) {
            String jboss = System.getProperty(ConfigurationProperties.SYSTEM_JBOSS_HOME);
            if (jboss != null) {
                // The parent of the JBoss home is used, e.g. "/opt/squore/server" gives
                // "/opt/squore".
                config = java.nio.file.Paths.get(jboss).getParent().normalize().toString();
            }
        }
        return config;
    }

    /**
     * Validates the configuration checking directories and WildFly settings.
     *
     * @param config configuration to validate.
     * @throws ConfigurationException if a directory doesn't exist or a required WildFly setting is missing.
     */
    static void validate(ServerConfiguration config) throws ConfigurationException {
        try {
            for (String path : config.getPaths().values()) {
                checkDirectory(path);
            }
            checkDirectories(config.getConfigDirs());
            checkDirectories(config.getAddonDirs());
            checkDirectory(config.getBackupDir());
            checkDirectory(config.getProjectsDir());
            ServerConfiguration.PostgreSQL pg = config.getPostgreSQL();
            checkDirectoryIfSet(pg.getDirectory());
            checkDirectoryIfSet(pg.getData());
            ServerConfiguration.WildFly wildfly = config.getWildfly();
            checkIfEmpty("datasource/connection-url", wildfly.getJdbcUrl());
            checkIfEmpty("datasource/user-name", wildfly.getJdbcUser());
            checkIfEmpty("management-native", wildfly.getManagementHost());
            checkIfUnset("management-port", wildfly.getManagementPort());
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * The message is the name of the missing setting, used as the exception text.
     */
    private static void checkIfEmpty(String message, String value) throws ConfigurationException {
        if (value == null || value.isEmpty()) {
            throw new ConfigurationException(message);
        }
    }

    private static void checkIfUnset(String message, int value) throws ConfigurationException {
        // 0 means unset, so a management port of 0 is always rejected.
        if (value == 0) {
            throw new ConfigurationException(message);
        }
    }

    public static void checkDirectories(Collection<String> dirs) throws IOException {
        for (String dir : dirs) {
            checkDirectory(dir);
        }
    }

    /**
     * dir must not be null; optional entries go through checkDirectoryIfSet. A missing path
     * reports its absolute form, and an existing plain file is rejected as not a directory.
     */
    private static void checkDirectory(String dir) throws IOException {
        File directory = new File(dir);
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException(directory + ": not a directory");
            }
        } else {
            throw new FileNotFoundException(directory.getAbsolutePath());
        }
    }

    // Checks the directory only when one is configured.
    private static void checkDirectoryIfSet(String dir) throws IOException {
        if (dir != null) {
            checkDirectory(dir);
        }
    }

    /**
     * Checks if all paths exist.
     *
     * @param paths the paths.
     * @throws IOException if one of them doesn't exist.
     */
    public static void checkPathsExists(Collection<String> paths) throws IOException, ConfigurationException {
        // The loop stops at the first missing path, which becomes the exception message.
        for (String path : paths) {
            if (!exists(path)) {
                throw new FileNotFoundException(path);
            }
        }
    }

    /**
     * Tests if a path exists.
     *
     * @param path the path to test.
     * @return {@code true} if it exists, else {@code false}.
     */
    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
