/*
 * Fills in default temp, sources and projects directories for any of them that are still null, and
 * leaves values set by other loaders untouched.
 */
package com.sylevia.squore.configuration.loader;

import com.sylevia.squore.configuration.ConfigurationException;
import com.sylevia.squore.configuration.ServerConfiguration;
import com.sylevia.squore.core.util.PathUtils;

public class DefaultsLoader extends ConfigurationLoader {
	protected final boolean server;

	public DefaultsLoader(boolean server, boolean needTools) {
		super(needTools);
		this.server = server;
	}

	@Override
	public void load(ServerConfiguration config) throws ConfigurationException {
		// default tmp dir
		if (config.getTempDir() == null) {
			// A server uses one folder shared under java.io.tmpdir. Other processes get a per-user
			// folder named squore-<user.name>.
			String ioTmp = System.getProperty("java.io.tmpdir");
			if (server) {
				String serverTempDir = PathUtils.get(ioTmp, "squore"); // shared between all instances
				config.setTempDir(serverTempDir);
			} else {
				String tempDir = PathUtils.get(ioTmp, "squore-" + System.getProperty("user.name"));
				config.setTempDir(tempDir);
			}
		}

		// default source dir
		if (config.getSourcesDir() == null) {
			// This runs after the temp step, so on a server the default sources folder becomes
			// <tmpdir>/squore/sources.
			String sourcesDir = PathUtils.get(config.getTempDir(), "sources");
			config.setSourcesDir(sourcesDir);
		}

		// default project dir
		if (config.getProjectsDir() == null) {
			String userHome = System.getProperty("user.home");
			String projectsDir = PathUtils.get(userHome, ".squore", "projects");
			config.setProjectsDir(projectsDir);
		}
	}
}
