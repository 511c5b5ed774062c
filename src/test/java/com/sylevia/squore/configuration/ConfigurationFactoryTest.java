/*
 * Checks how ConfigurationFactory reads a server file together with its WildFly standalone file, a
 * client file, system properties alone, and files it must refuse. serverHome builds every folder
 * that SERVER_CONFIG names under the temp home, so a validating factory finds them all. Tests set
 * system properties that override or complete the file, and clearProperties removes them after
 * each test so that none leaks into the next.
 */
package com.sylevia.squore.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationFactoryTest {

    /**
     * Mixes paths based on ${squore.dir} with relative ones, and the tests expect both to resolve
     * under the home that holds config.xml; serverHome fills in WILDFLY_HOME.
     */
    private static final String SERVER_CONFIG = "<squore version=\"2.0\">\n"
            + "  <paths><path name=\"perl.dir\" path=\"${squore.dir}/tools/perl\"/></paths>\n"
            + "  <configuration><path directory=\"configuration\"/></configuration>\n"
            + "  <addons><path directory=\"${squore.dir}/addons\"/></addons>\n"
            + "  <workspace directory=\"${squore.dir}/data/workspace\"/>\n"
            + "  <archive directory=\"data/archive\"/>\n"
            + "  <file-repository directory=\"data/files\"/>\n"
            + "  <tmp directory=\"/tmp/squore-test\"/>\n"
            + "  <projects directory=\"data/projects\"><data-providers keep-data-files=\"true\"/></projects>\n"
            + "  <sources directory=\"data/sources\"/>\n"
            + "  <database>\n"
            + "    <postgresql directory=\"${squore.dir}/tools/postgresql\"/>\n"
            + "    <cluster directory=\"data/cluster\"/>\n"
            + "    <backup directory=\"data/backup\"/>\n"
            + "    <security><user-name>postgres</user-name></security>\n"
            + "  </database>\n"
            + "  <phantomjs><socket-binding address=\"127.0.0.1\" port=\"12399\" squore-url=\"http://127.0.0.1:8080\"/></phantomjs>\n"
            + "  <wildfly wildfly-home=\"WILDFLY_HOME\" configuration=\"standalone-squore.xml\"/>\n"
            + "</squore>\n";

    /**
     * Values written as ${name:default} take the default unless the property is set, e.g. the
     * management port 9990 plus a port offset of 100 gives 10090.
     */
    private static final String STANDALONE = "<server>\n"
            + "  <profile><subsystem xmlns=\"urn:jboss:domain:datasources:7.0\"><datasources>\n"
            + "    <datasource pool-name=\"squore\"><connection-url>jdbc:postgresql://localhost/squore</connection-url>\n"
            + "      <security><user-name>squore</user-name><password>pw</password></security></datasource>\n"
            + "  </datasources></subsystem></profile>\n"
            + "  <interfaces><interface name=\"management\"><inet-address value=\"${jboss.bind.address.management:127.0.0.1}\"/></interface></interfaces>\n"
            + "  <socket-binding-group default-interface=\"public\" port-offset=\"${jboss.socket.binding.port-offset:0}\">\n"
            + "    <socket-binding name=\"management-http\" interface=\"management\" port=\"${jboss.management.http.port:9990}\"/>\n"
            + "    <outbound-socket-binding name=\"remote-ejb\"><remote-destination host=\"licence.local\" port=\"8080\"/></outbound-socket-binding>\n"
            + "  </socket-binding-group>\n"
            + "</server>\n";

    @TempDir
    Path home;

    @AfterEach
    void clearProperties() {
        // Every property any test sets must be in this list, or its value carries over to the
        // tests that run later.
        for (String name : List.of("squore.home.dir", "squore.projects.dir", "squore.path.perl.dir", "squore.backup.dir",
                "jboss.socket.binding.port-offset")) {
            System.clearProperty(name);
        }
    }

    private File serverHome(String config) throws IOException {
        // A validating factory refuses a configuration whose folders are missing, so all of them
        // are created.
        for (String dir : List.of("tools/perl", "tools/postgresql", "configuration", "addons", "data/workspace", "data/archive",
                "data/files", "data/projects", "data/cluster", "data/backup", "server/standalone/configuration")) {
            Files.createDirectories(home.resolve(dir));
        }
        // wildfly-home set to the server folder plus the configuration attribute
        // standalone-squore.xml gives this path.
        Files.writeString(home.resolve("server/standalone/configuration/standalone-squore.xml"), STANDALONE);
        // wildfly-home is taken as written, not resolved against the home
        return Files.writeString(home.resolve("config.xml"), config.replace("WILDFLY_HOME", at("server"))).toFile();
    }

    /**
     * Gives the absolute string form of a path under home, for comparing with the getters.
     */
    private String at(String relative) {
        return home.resolve(relative).toString();
    }

    @Test
    void readsAServerConfigurationAndItsWildFlyStandaloneFile() throws Exception {
        ConfigurationFactory factory = new ConfigurationFactory();
        factory.setValidate(true);
        System.setProperty("jboss.socket.binding.port-offset", "100");

        ServerConfiguration config = factory.create(serverHome(SERVER_CONFIG));

        assertFalse(config.isClient());
        assertTrue(config.hasSeveralConfigs());
        assertTrue(config.isKeepData());
        assertEquals(Map.of("perl.dir", at("tools/perl")), config.getPaths());
        // The workspace folder comes before the configuration folder in the config dirs.
        assertEquals(List.of(at("data/workspace"), at("configuration")), config.getConfigDirs());
        assertEquals(List.of(at("addons")), config.getAddonDirs());
        assertEquals(at("data/archive"), config.getArchiveDir());
        assertEquals(at("data/files"), config.getFileRepositoryDir());
        // An absolute tmp directory is kept as written and not put under the home.
        assertEquals("/tmp/squore-test", config.getTempDir());
        assertEquals(at("data/projects"), config.getProjectsDir());
        assertEquals(at("data/sources"), config.getSourcesDir());
        assertEquals(at("data/backup"), config.getBackupDir());
        assertEquals(at("tools/postgresql"), config.getPostgreSQL().getDirectory());
        assertEquals(at("data/cluster"), config.getPostgreSQL().getData());
        // phantomjs gives no directory in the file, so it defaults to tools/phantomjs under the
        // home.
        assertEquals(at("tools/phantomjs"), config.getPhantomJS().getDirectory());
        assertEquals(12399, config.getPhantomJS().getPort());
        assertEquals("http://127.0.0.1:8080", config.getPhantomJS().getSquoreUrl());

        ServerConfiguration.WildFly wildfly = config.getWildfly();
        // The system user comes from database/security, while the JDBC user and password come from
        // the standalone datasource.
        assertEquals("postgres", wildfly.getJdbcSys());
        assertEquals("jdbc:postgresql://localhost/squore", wildfly.getJdbcUrl());
        assertEquals("squore", wildfly.getJdbcUser());
        assertEquals("pw", wildfly.getJdbcPassword());
        // The bind address property is unset, so the default after the colon is used.
        assertEquals("127.0.0.1", wildfly.getManagementHost());
        // 9990 + the offset 100 set above = 10090.
        assertEquals(10090, wildfly.getManagementPort());
        // Taken from the remote-ejb outbound socket binding.
        assertEquals("licence.local", wildfly.getRemoteLicenseHost());
        assertEquals(home.resolve("config.xml").toString(), config.getFile());
    }

    @Test
    void validationRefusesAMissingDirectory() throws Exception {
        File configXml = serverHome(SERVER_CONFIG);
        // The property overrides the backup directory of the file with a folder that does not
        // exist.
        System.setProperty("squore.backup.dir", at("missing"));

        // Without validation the missing folder is accepted and returned as set.
        assertEquals(at("missing"), new ConfigurationFactory().create(configXml).getBackupDir());
        ConfigurationFactory validating = new ConfigurationFactory();
        validating.setValidate(true);
        assertThrows(ConfigurationException.class, () -> validating.create(configXml));
    }

    @Test
    void readsAClientConfigurationThenTheClientDefaults() throws Exception {
        File configXml = Files.writeString(home.resolve("client.xml"), "<squore type=\"client\" version=\"2.0\">"
                + "<paths><path name=\"tclsh.dir\" path=\"/usr/bin\"/></paths><tmp directory=\"/tmp/client\"/></squore>").toFile();
        // The client defaults are resolved under this home.
        System.setProperty("squore.home.dir", home.toString());

        ServerConfiguration config = new ConfigurationFactory(false).create(configXml);

        assertTrue(config.isClient());
        assertEquals(Map.of("tclsh.dir", "/usr/bin"), config.getPaths());
        assertEquals("/tmp/client", config.getTempDir());
        // With no configuration element in the file, the client default is the configuration
        // folder under the home.
        assertEquals(List.of(at("configuration")), config.getConfigDirs());
        assertEquals(at("data/projects"), config.getProjectsDir());
    }

    @Test
    void buildsAClientConfigurationFromSystemProperties() throws Exception {
        System.setProperty("squore.home.dir", home.toString());
        System.setProperty("squore.projects.dir", "/srv/projects");
        System.setProperty("squore.path.perl.dir", "/opt/perl");

        // No file is given, so the property squore.path.perl.dir becomes the path perl.dir and the
        // temp dir defaults to data/temp under the home.
        ServerConfiguration config = new ConfigurationFactory(false).create(home.toString(), null, true);

        assertTrue(config.isClient());
        assertEquals("/opt/perl", config.getPath("perl.dir"));
        assertEquals("/srv/projects", config.getProjectsDir());
        assertEquals(at("data/temp"), config.getTempDir());
        assertEquals(List.of(at("addons")), config.getAddonDirs());
    }

    @Test
    void defaultsFillWhatNothingSet() throws Exception {
        ServerConfiguration config = new ConfigurationFactory(false).create(Files.writeString(home.resolve("c.xml"),
                "<squore version=\"2.0\"><paths/></squore>").toFile());

        // A file that sets no tmp gets java.io.tmpdir/squore-<user name>, and sources defaults to
        // a folder under it.
        assertEquals(System.getProperty("java.io.tmpdir") + File.separator + "squore-" + System.getProperty("user.name"), config.getTempDir());
        assertEquals(config.getTempDir() + File.separator + "sources", config.getSourcesDir());
        // The factory built with no argument refuses this minimal file, which the one built with
        // false accepts.
        assertThrows(ConfigurationException.class, () -> new ConfigurationFactory().create(home.resolve("c.xml").toFile()));
    }

    @Test
    void refusesAFileThatBreaksItsSchemaOrRepeatsAPathName() throws Exception {
        // An unknown element placed before sources breaks the schema.
        File unknown = serverHome(SERVER_CONFIG.replace("<sources", "<unknown directory=\"x\"/><sources"));
        assertThrows(ConfigurationException.class, () -> new ConfigurationFactory().create(unknown));
        // ConfigurationFactoryUtils.parse refuses the same file, so the schema check happens while
        // parsing.
        assertThrows(ConfigurationException.class, () -> ConfigurationFactoryUtils.parse(unknown.getPath(), "/config-%v.xsd", true));

        File repeated = serverHome(SERVER_CONFIG.replace("</paths>", "<path name=\"perl.dir\" path=\"/usr\"/></paths>"));
        ConfigurationException error = assertThrows(ConfigurationException.class, () -> new ConfigurationFactory().create(repeated));
        // A path name given twice is refused with this exact message.
        assertEquals("perl.dir name is not unique in paths", error.getMessage());

        // The perl path now points to a folder that does not exist.
        File missingPath = serverHome(SERVER_CONFIG.replace("tools/perl\"", "tools/none\""));
        assertThrows(ConfigurationException.class, () -> new ConfigurationFactory().create(missingPath));
    }
}
