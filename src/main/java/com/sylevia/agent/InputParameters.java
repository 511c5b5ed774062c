package com.sylevia.agent;

import com.sylevia.agent.exceptions.AuthorizationException;
import com.sylevia.agent.exceptions.SquoreCLIException;
import com.sylevia.agent.xml.ConfigXml;
import com.sylevia.agent.xml.XmlValidationEvent;
import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.CredentialsManager;
import com.sylevia.squore.credentials.CredentialsManagerFactory;
import com.sylevia.squore.credentials.parameters.CredentialParameters;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.cli.CommandLine;

/**
 * What one run of the agent works with, read from its command line: the server and the token to
 * use there, the workspace, the configuration file and the engine commands.
 */
public class InputParameters {

    private final String url;
    private final List<String> engineCommands;
    private final String[] arguments;
    private final File currentJarFile;
    private final File outputDir;
    private final File configFile;
    private final ConfigXml config;
    private final String agentTmpDir;
    private final boolean forceToRefresh;
    private final boolean postUpdate;
    private final String token;

    /**
     * @param cli       the parsed command line
     * @param arguments the command line as given, to run the agent again after an update
     */
    public InputParameters(CommandLine cli, String[] arguments) throws Exception {
        final List<String> args = cli.getArgList();
        if (args.isEmpty()) {
            throw new SquoreCLIException("The server url is missing. " + ApiUtils.MSG_INCORRECT_URL);
        }
        this.url = checkUrl(args.get(0).trim());
        // The positional arguments after the url are the engine commands.
        this.engineCommands = args.subList(1, args.size());
        this.arguments = arguments;
        this.currentJarFile = AgentUtils.getAgentFile();

        final String workspace = retrieveOptionValue(cli, AgentParameters.WORKSPACE_ARG_SHORT);
        this.outputDir = (workspace == null ? currentJarFile.getParentFile() : new File(workspace)).getAbsoluteFile();
        final String configPath = retrieveOptionValue(cli, AgentParameters.CONFIG_ID_ARG_SHORT);
        this.configFile = configPath == null ? null : new File(configPath).getAbsoluteFile();
        this.config = configFile == null ? null : readConfig(configFile);
        this.agentTmpDir = config != null && config.hasTmp() ? config.getTmp().getDirectory() : new File(outputDir, "tmp").getPath();
        Files.createDirectories(outputDir.toPath());
        Files.createDirectories(new File(agentTmpDir).toPath());

        this.forceToRefresh = cli.hasOption(AgentParameters.FORCE_ID_ARG_SHORT);
        this.postUpdate = cli.hasOption(AgentParameters.POST_UPDATE);
        this.token = retrieveToken(cli);
    }

    /**
     * Returns the url ending with "/", or throws when it is no valid url.
     */
    private static String checkUrl(String url) throws SquoreCLIException {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            throw new SquoreCLIException(ApiUtils.MSG_INCORRECT_URL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static ConfigXml readConfig(File file) throws Exception {
        final Unmarshaller unmarshaller = JAXBContext.newInstance(ConfigXml.class).createUnmarshaller();
        unmarshaller.setEventHandler(new XmlValidationEvent());
        return (ConfigXml) unmarshaller.unmarshal(file);
    }

    /**
     * The token given with -t; else one the server gives for the login and password given with -u
     * and -P; else what the credentials store holds for this server: the login's token, else its
     * password, else the server token. Without -u the login is the user of the OS.
     */
    private String retrieveToken(CommandLine cli) throws Exception {
        String result = retrieveOptionValue(cli, CredentialParameters.TOKEN_ARG_SHORT);
        if (result != null) {
            return result;
        }
        String login = retrieveOptionValue(cli, CredentialParameters.USERNAME_ARG_SHORT);
        if (login == null) {
            login = System.getProperty("user.name");
        }
        String password = retrieveOptionValue(cli, CredentialParameters.PASSWORD_ARG_SHORT);
        if (password == null) {
            CredentialsManager credentials = CredentialsManagerFactory.getCredentialsManager(retrieveCredentialsDir(cli));
            result = credentials.getToken(url, login);
            if (result == null) {
                password = credentials.getPassword(url, login);
            }
            if (result == null && password == null) {
                result = credentials.getToken(url);
            }
            if (result == null && password == null) {
                throw new AuthorizationException("No credentials for " + url + " and login " + login
                        + ": give a token (-t) or a password (-P), or save them (-s).");
            }
        }
        if (result == null) {
            try {
                result = ApiUtils.getToken(url + "api/", login, password);
            } catch (AuthorizationException e) {
                throw new AuthorizationException("Cannot log in to " + url + " as " + login + ": " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * The credentials directory: -d, else the default one of the agent's branding.
     */
    static String retrieveCredentialsDir(CommandLine cli) {
        final String credentialsDir = retrieveOptionValue(cli, CredentialParameters.CREDENTIALS_DIR_SHORT);
        return credentialsDir == null ? AgentUtils.getDefaultCredentialsDir().toString() : credentialsDir;
    }

    /**
     * Returns the value of the option, or null when it is absent or blank.
     */
    public static String retrieveOptionValue(CommandLine cli, String name) {
        return Strings.nullIfBlank(cli.getOptionValue(name));
    }

    /**
     * The server url, ending with "/".
     */
    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    /**
     * The workspace: -w, else the folder of the agent jar.
     */
    public File getOutputDir() {
        return outputDir;
    }

    /**
     * Where the downloaded zips and their ETags are kept: the tmp directory of the configuration
     * file, else "tmp" in the workspace.
     */
    public String getAgentTmpDir() {
        return agentTmpDir;
    }

    public boolean isForceToRefresh() {
        return forceToRefresh;
    }

    public boolean isPostUpdate() {
        return postUpdate;
    }

    /**
     * False when the configuration file brings its own configuration (type "server").
     */
    public boolean syncConfiguration() {
        return config == null || !"server".equals(config.type);
    }

    public boolean hasEngineCommands() {
        return !engineCommands.isEmpty();
    }

    public List<String> getEngineCommands() {
        return engineCommands;
    }

    public String[] getArguments() {
        return arguments;
    }

    public File getCurrentJarFile() {
        return currentJarFile;
    }

    /**
     * The configuration file given with -c, or null.
     */
    public File getConfigFile() {
        return configFile;
    }

    public ConfigXml getConfig() {
        return config;
    }
}
