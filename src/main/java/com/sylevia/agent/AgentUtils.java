package com.sylevia.agent;

import com.sylevia.squore.configuration.Branding;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Path;

/**
 * Agent specific utility methods.
 */
public final class AgentUtils {

    // Singleton instance.
    private static AgentUtils agentUtils;

    private String agentFilename = null;
    private Branding branding = null;

    /**
     * The jar name must be resolved first because initBranding reads agentFilename.
     */
    private AgentUtils() {
        initRunningJarName();
        initBranding(agentFilename);
    }

    /**
     * The file name must contain a dash, otherwise substring gets -1 and throws. For example,
     * "squore-agent.jar" gives "squore".
     */
    private void initBranding(final String filename) {
        // The branding is the part of the jar name before the first dash
        final String brandingStr = filename.substring(0, filename.indexOf("-"));
        branding = Branding.from(brandingStr);
    }

    private void initRunningJarName() {
        try {
            final File agentJarFile = getAgentFile();
            String name = "squore-agent.jar";

            // When the code source is not a regular file, the default "squore-agent.jar" is kept,
            // so its branding prefix is "squore".
            if (agentJarFile.exists() && agentJarFile.isFile()) {
                name = agentJarFile.getName();
            }

            this.agentFilename = name;
        } catch (final URISyntaxException e) {
            throw new IllegalStateException("Cannot get the agent file name", e);
        }
    }

    static File getAgentFile() throws URISyntaxException {
        return new File(InputParameters.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Returns the unique instance of agent utils.
     */
    public static AgentUtils getInstance() {
        // Built once on first use, and later calls reuse the same name and branding.
        if (agentUtils == null) {
            agentUtils = new AgentUtils();
        }
        return agentUtils;
    }

    /**
     * Returns the default directory for storing credentials (depending on branding)
     * 
     */
    public static Path getDefaultCredentialsDir() {
        return getInstance().branding.getCredentialsDir();
    }

    /**
     * Returns the branding of the agent.
     */
    public static Branding getBranding() {
        return getInstance().branding;
    }

    /**
     * Returns the file name of this agent jar.
     * 
     * @param withExtension
     *            If the agent jar name should end with ".jar"
     * @return agent jar name
     */
    public static String getAgentFileName(final boolean withExtension) {
        // For example, "squore-agent.jar" becomes "squore-agent".
        return withExtension ? getAgentFileName() : getAgentFileName().replace(".jar", "");
    }

    public static String getAgentFileName() {
        return getInstance().agentFilename;
    }
}
