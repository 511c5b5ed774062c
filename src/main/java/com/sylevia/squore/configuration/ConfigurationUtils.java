package com.sylevia.squore.configuration;

import com.sylevia.squore.core.io.FileUtils;
import com.sylevia.squore.core.io.IOUtils;
import com.sylevia.squore.core.xml.DraconianErrorHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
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
 * This utility class is used to parse Squore configuration file. It checks that file points to a valid XML file and
 * then returns the loaded {@link Document}.
 *
 */
public class ConfigurationUtils {

    /**
     * Parses XML file using DOM and resolving XSD schema from given pattern, replacing "%v" by the version attribute
     * found in XML file being parsed. For example, calling this method with a XML file whose version is "1.2" and a
     * XSD pattern "/config-%v.xsd" will automatically resolve XSD schema to "/config-1.2.xsd" and validate parsed file
     * against this schema.
     *
     * @param file             the configuration file to parse
     * @param xsdPattern       the XSD schema resource (with "%v" placeholder to be replaced by file version attribute -
     *                         may be {@code null} to not validate using schema, which is not recommended)
     * @param handleClientConfig ignored when xsdPattern is null ; if true, the client XSD is used for client
     *                         configurations of version 2.0
     * @return the XML document being parsed
     * @throws ConfigurationException when error occurred during parsing
     */
    public static Document parse(final String file, final String xsdPattern, final boolean handleClientConfig) throws ConfigurationException {
        final File fileToParse = new File(file);

        // The stream is closed here after parsing, whatever the outcome.
        try (InputStream xmlStream = FileUtils.getFileInputStream(fileToParse)) {
            return parse(xmlStream, xsdPattern, handleClientConfig);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Parses XML file using DOM and resolving XSD schema from given pattern, replacing "%v" by the version attribute
     * found in XML file being parsed. For example, calling this method with a XML file whose version is "1.2" and a
     * XSD pattern "/config-%v.xsd" will automatically resolve XSD schema to "/config-1.2.xsd" and validate parsed file
     * against this schema.
     *
     * @param xmlStream  the configuration file to parse
     * @param xsdPattern the XSD schema resource (with "%v" placeholder to be replaced by file version attribute - may be
     *                   {@code null} to not validate using schema)
     * @return the XML document being parsed
     * @throws ConfigurationException when error occurred during parsing
     */
    public static Document parse(InputStream xmlStream, final String xsdPattern, final boolean handleClientConfig) throws ConfigurationException {
        final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

        try {
            // do not resolve external entities
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setXIncludeAware(false);
            docFactory.setExpandEntityReferences(false);

            // Schema validation needs two parses, one to read the version and one to validate. The
            // stream is copied so it can be rewound, and the original is closed once copied.
            if (xsdPattern != null) {
                InputStream streamCopy;
                try {
                    streamCopy = IOUtils.copyOf(xmlStream);
                } finally {
                    xmlStream.close();
                }
                xmlStream = streamCopy;

                // parse file as simple DOM document first, without any schema
                final DocumentBuilder tmpBuilder = docFactory.newDocumentBuilder();
                // The first builder is made before any schema is set on the factory, so this parse
                // is not validated.
                final Document doc = tmpBuilder.parse(xmlStream);

                // retrieve version attribute used to resolve proper XSD schema
                final Element root = doc.getDocumentElement();
				// A missing version attribute gives no schema at all, so the document is parsed
				// without validation.
				final String version = root.getAttribute("version");
				String xsdResource;
				if (version.isEmpty()) {
					xsdResource = null;
				} else {
					xsdResource = xsdPattern.replace("%v", version);
					// With pattern "/config-%v.xsd", version "2.0" and type "client", this gives
					// "/client/config-2.0.xsd".
					xsdResource = handleClientConfig ? clientXsdPath(root, version) + xsdResource : xsdResource;
				}

                // reset the stream so that it can be parsed again
                xmlStream.reset();

                if (xsdResource != null) {
                    final SchemaFactory xsdFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

                    final Class<ConfigurationUtils> currentClass = ConfigurationUtils.class;
                    StreamSource stream;

                    // The schema is looked up relative to this class first, then through its class
                    // loader, and last through the thread context class loader.
                    URL xsdResourceUrl = currentClass.getResource(xsdResource);
                    if (xsdResourceUrl != null) {
                        stream = new StreamSource(currentClass.getResourceAsStream(xsdResource));
                    } else {
                        ClassLoader currentClassLoader = currentClass.getClassLoader();
                        xsdResourceUrl = currentClassLoader.getResource(xsdResource);
                        if (xsdResourceUrl == null) {
                            currentClassLoader = Thread.currentThread().getContextClassLoader();
                        }
                        stream = new StreamSource(currentClassLoader.getResourceAsStream(xsdResource));
                    }

                    final Schema xsd = xsdFactory.newSchema(stream);
                    // The schema set on the factory applies only to builders created after this
                    // point.
                    docFactory.setSchema(xsd);
                }
            }

            // final parse, validated against the schema if one was resolved
            final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // Validation errors are not fatal to the parser by default, so this handler decides
            // whether they stop the parse.
            docBuilder.setErrorHandler(new DraconianErrorHandler());

            return docBuilder.parse(xmlStream);
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Returns "/client" only for version "2.0" with a type of "client" in any case; otherwise
     * returns an empty prefix.
     */
    private static String clientXsdPath(Element root, String version){
		boolean isClient = false;
		String xsdPath = "";

		if (root.hasAttribute("type") && "2.0".equals(version)){
			isClient = "client".equalsIgnoreCase(root.getAttribute("type"));
		}

		if (isClient){
			xsdPath = "/client";
		}

		return xsdPath;
	}

    /**
     * Gets Squore configuration file. The configuration file is, in order of preference:
     * <ul>
     * <li>{@code squore.configuration} system property</li>
     * <li>{@code SQUORE_CONFIG} environment variable</li>
     * <li>{@code config.xml} in the Squore home directory</li>
     * </ul>
     *
     * @return a path to Squore configuration file, or {@code null} if none configuration file can be retrieved
     */
    public static String getSquoreFile() {
        String config = System.getProperty(ConfigurationProperties.SYSTEM_SQUORE_CONFIG);
        if (config == null) {
            config = System.getenv("SQUORE_CONFIG");
        }
        if (config == null) {
            config = getSquoreHome();
            if (config != null) {
                // A home of "/opt/squore" gives "/opt/squore/config.xml" on Unix. Whether the file
                // exists is not checked.
                config += File.separatorChar + "config.xml";
            }
        }
        return config;
    }

    /**
     * Gets Squore home directory. The home directory is, in order of preference:
     * <ul>
     * <li>{@code squore.home.dir system property}</li>
     * <li>{@code SQUORE_HOME} environment variable</li>
     * <li>{@code jboss.home.dir} system property (ie. {@code $JBOSS_HOME} parent path)</li>
     * </ul>
     *
     * @return a path to Squore home, or {@code null} if none home directory can be retrieved
     */
    public static String getSquoreHome() {
        String config = System.getProperty(ConfigurationProperties.SYSTEM_SQUORE_HOME);
        if (config == null) {
            config = System.getenv("SQUORE_HOME");
        }
        if (config == null) {
            final String jboss = System.getProperty(ConfigurationProperties.SYSTEM_JBOSS_HOME);
            if (jboss != null) {
                // A jboss.home.dir of "/opt/squore/wildfly" gives "/opt/squore".
                config = Paths.get(jboss).getParent().normalize().toString();
            }
        }
        return config;
    }

    /**
     * Validates the given configuration checking all paths exist and values are not empty.
     *
     * @param config the configuration to validate - must not be {@code null}
     * @throws ConfigurationException if config values are erroneous
     */
    static void validate(ServerConfiguration config) throws ConfigurationException {
        // Stricter than the check at creation: every configured path must be an existing
        // directory. PostgreSQL directories are checked only when set, and a management port of 0
        // counts as unset.
        try {
            for (String e : config.getPaths().values()) {
                checkDirectory(e);
            }

            checkDirectories(config.getConfigDirs());
            checkDirectories(config.getAddonDirs());

            checkDirectory(config.getBackupDir());
            checkDirectory(config.getProjectsDir());
            checkDirectory(config.getArchiveDir());
            checkDirectory(config.getFileRepositoryDir());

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
     * Null and empty values are rejected, but whitespace-only values pass.
     */
    private static void checkIfEmpty(String message, String value) throws ConfigurationException {
        if (value == null || value.isEmpty()) {
            throw new ConfigurationException(message);
        }
    }

    private static void checkIfUnset(String message, int value) throws ConfigurationException {
        if (value == 0) {
            throw new ConfigurationException(message);
        }
    }

    /**
     * Checks given directories exist.
     *
     * @param dirs directories to check
     * @throws IOException if a collection item is not a directory or doesn't exist
     */
    public static void checkDirectories(final Collection<String> dirs) throws IOException {
        for (String dir : dirs) {
            checkDirectory(dir);
        }
    }

    /**
     * A missing path raises FileNotFoundException with the absolute path; an existing
     * non-directory raises a plain IOException.
     */
    private static void checkDirectory(String dir) throws IOException {
        final File directory = new File(dir);
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException(directory + ": not a directory");
            }
        } else {
            throw new FileNotFoundException(directory.getAbsolutePath());
        }
    }

    private static void checkDirectoryIfSet(final String dir) throws IOException {
        if (dir != null) {
            checkDirectory(dir);
        }
    }

    /**
     * Checks given collection of paths exist.
     *
     * @param paths paths to check
     * @throws IOException if a collection item doesn't exist
     */
    public static void checkPathsExists(Collection<String> paths) throws IOException {
        // Stops at the first missing path; both files and directories are accepted.
        for (String path : paths) {
            if (!exists(path)) {
                throw new FileNotFoundException(path);
            }
        }
    }

    /**
     * Checks if given path exists.
     *
     * @param path path to check
     * @return true if the given path exists; false otherwise
     */
    public static boolean exists(String path) {
        // A relative path resolves against the current working directory.
        return new File(path).exists();
    }
}
