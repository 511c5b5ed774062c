/*
 * Fills a ServerConfiguration for client use. It marks the configuration as a non-embedded client
 * with a single configuration, optionally registers bundled tool directories, copies squore.path.*
 * system properties into the path map, and adds the addons and configuration folders under the
 * home directory. For projects, sources and temp, a system property wins, then any value already
 * set, then a folder under the home's data directory.
 */
package com.sylevia.squore.configuration.loader;

import com.sylevia.squore.configuration.ConfigurationException;
import com.sylevia.squore.configuration.ConfigurationUtils;
import com.sylevia.squore.configuration.ServerConfiguration;
import com.sylevia.squore.core.util.OS;
import com.sylevia.squore.core.util.PathUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class ClientLoader extends ConfigurationLoader {

	public ClientLoader(boolean needTools) {
		super(needTools);
	}

	@Override
	public void load(ServerConfiguration config) throws ConfigurationException {
		config.setSeveralConfigs(false);
		config.setEmbedded(false);

		String squoreHome = ConfigurationUtils.getSquoreHome();
		Map<String, String> paths = config.getPaths();
		// Paths loaded earlier are kept only if the configuration was already a client, so this
		// test must come before setClient(true).
		if (! config.isClient()) {
			paths.clear();
		}
		config.setClient(true);

		if (needTools) {
			initTools(squoreHome, paths);
		}
		// This runs after initTools, so a property such as squore.path.perl.dir is stored under
		// perl.dir and overrides the bundled tool path.
		for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
			String key = (String) entry.getKey();
			if (key.startsWith("squore.path.")) {
				paths.put(key.replaceFirst("squore.path.", ""), (String) entry.getValue());
			}
		}

		String addons = PathUtils.get(squoreHome, "addons");
		config.addAddons(addons);

		String configuration = PathUtils.get(squoreHome, "configuration");
		config.addConfig(configuration);

		if (System.getProperty("squore.projects.dir") != null) {
			config.setProjectsDir(System.getProperty("squore.projects.dir"));
		} else if (config.getProjectsDir() == null) {
			String projectsDir = PathUtils.get(squoreHome, "data", "projects");
			config.setProjectsDir(projectsDir);
		}

		if (System.getProperty("squore.sources.dir") != null) {
			config.setSourcesDir(System.getProperty("squore.sources.dir"));
		} else if (config.getSourcesDir() == null) {
			String sourcesDir = PathUtils.get(squoreHome, "data", "sources");
			config.setSourcesDir(sourcesDir);
		}

		if (System.getProperty("squore.temp.dir") != null) {
			config.setTempDir(System.getProperty("squore.temp.dir"));
		} else if (config.getTempDir() == null) {
			String tempDir = PathUtils.get(squoreHome, "data", "temp");
			config.setTempDir(tempDir);
		}
	}

	private void initTools(String squoreHome, Map<String, String> paths) {
		// Bundled Perl and Tcl folders are added only on Windows, only when that key is not
		// already set, and only when the folder exists.
		if (OS.isWindows()) {
			if (! paths.containsKey("perl.dir")) {
				String perlDir = PathUtils.get(squoreHome, "tools", "perl", "perl");
				if (Files.exists(Paths.get(perlDir))) {
					paths.put("perl.dir", perlDir);
				}
			}
			if (! paths.containsKey("tclsh.dir")) {
				String tclDir = PathUtils.get(squoreHome, "tools", "tclsh");
				if (Files.exists(Paths.get(tclDir))) {
					paths.put("tclsh.dir", tclDir);
				}
			}
		}
	}
}
