/*
 * Reads a document's root element into a ServerConfiguration. load stores the target in a field
 * and then handles the root's settings, then the database, phantomjs and wildfly sections. Each
 * directory is resolved against the home directory through computePath, and many of them can be
 * overridden by a system property. The root's type and version decide whether the configuration is
 * embedded, a client or a full configuration, and that decides which directories are read. load
 * must run before any other method, including the public computePath.
 */
package com.sylevia.squore.configuration.loader;

import com.sylevia.squore.configuration.ConfigurationException;
import com.sylevia.squore.configuration.ConfigurationUtils;
import com.sylevia.squore.configuration.ServerConfiguration;
import com.sylevia.squore.core.util.PathUtils;
import com.sylevia.squore.core.xml.XMLUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SquoreLoader extends DefaultsLoader {
	private final Document doc;
	private ServerConfiguration config;

	public SquoreLoader(Document doc, boolean server, boolean needTools) {
		super(server, needTools);
		this.doc = doc;
	}

	@Override
	public void load(ServerConfiguration config) throws ConfigurationException {
		this.config = config;

		Element root = doc.getDocumentElement();

		readServer(root);
	}

	private void readServer(Element root) throws ConfigurationException {
		// <squore>
		readSquore(root);

		// <database>
		Element dbNode = XMLUtils.getChild(root, "database");
		if(dbNode != null) {
			readDb(dbNode);
		}

		// <phantomjs>
		Element phantomNode = XMLUtils.getChild(root, "phantomjs");
		if (phantomNode != null) {
			readPhantomJS(phantomNode);
		}

		// <wildfly>
		Element jbossNode = XMLUtils.getChild(root, "wildfly");

		if(dbNode != null) {
			readJboss(jbossNode);
		}
	}

	private void readDb(Element node) {
		// The postgresql and cluster folders come only from the XML, while the squore.backup.dir
		// property can override the backup folder.
		ServerConfiguration.PostgreSQL pg = config.getPostgreSQL();

		// <postgresql directory="${squore.dir}/tools/postgresql" />
		String pgBin = getDirectory(node, "postgresql");

		// <cluster directory="${squore.dir}/data/cluster" />
		String pgData = getDirectory(node, "cluster");

		// <backup directory="${squore.dir}/data/backup"/>
		String backupDir = getDirectory(node, "backup", "squore.backup.dir");

		pg.setDirectory(pgBin);
		pg.setData(pgData);
		config.setBackupDir(backupDir);

		Element security = XMLUtils.getChild(node, "security");
		//<user-name>${squore.db.user}</user-name>
		if(security != null) {
			Element user = XMLUtils.getChild(security, "user-name");
			config.getWildfly().setJdbcSys(user.getTextContent());
		}
	}

	private void readPhantomJS(Element node) {
		// <phantomjs>
		String dir = PathUtils.get(config.getHomeDir(), "tools", "phantomjs");
		ServerConfiguration.PhantomJS js = config.getPhantomJS();
		js.setDirectory(dir);

		// <socket-binding address="127.0.0.1" port="12399" squore-url="http://127.0.0.1:8080" />
		Element socket = XMLUtils.getChild(node, "socket-binding");
		if(socket != null) {
			Attr host  = socket.getAttributeNode("address");
			Attr port  = socket.getAttributeNode("port");
			Attr squoreUrl = socket.getAttributeNode("squore-url");

			// isSet treats an absent or empty attribute as unset, so the current value stays. A
			// port that is not a number makes parseInt throw.
			if (isSet(host))  { js.setAddress(host.getValue()); }
			if (isSet(port))  { js.setPort(Integer.parseInt(port.getValue())); }
			if (isSet(squoreUrl)) {js.setSquoreUrl(squoreUrl.getValue());}
		}
	}

	private void readJboss(Element node) {
		ServerConfiguration.WildFly wildfly = config.getWildfly();
		String wildflyHome = null;
		String standaloneXml = null;

		// Without a wildfly element, the loader uses the server folder under home and
		// standalone.xml. With one, wildfly-home has no default and stays null when the attribute
		// is absent.
		if(node == null) {
			wildflyHome = PathUtils.get(config.getHomeDir(), "server");
			standaloneXml = "standalone.xml";
		} else {
			wildflyHome = getString(node, "wildfly-home", null);

			standaloneXml = getString(node, "configuration", "standalone.xml");
		}

		wildfly.setDirectory(wildflyHome);
		wildfly.setConfiguration(standaloneXml);
	}

	private void readSquore(Element root) throws ConfigurationException {
		Element node = root;

		// All three flags are reset first, so values left by an earlier loader do not carry over.
		config.setEmbedded(false);
		config.setClient(false);
		config.setKeepData(false);

		if (!server) {
			config.setEmbedded("server".equals(node.getAttribute("type")));
		}

		if (!config.isEmbedded()) {
			// Client mode needs type "client" in any case together with version exactly "2.0". For
			// example, "client" with version "1.0" loads as a full configuration.
			boolean isClient = "client".equalsIgnoreCase(node.getAttribute("type")) && "2.0".equals(node.getAttribute("version"));
			config.setClient(isClient);
		}

		if (XMLUtils.getChild(node, "paths") != null) {
			addPaths(node, "paths", config.getPaths());
		}

		addDirectories(node, "addons", config.getAddonDirs());

		// A full configuration reads the workspace, dependencies, archive and file-repository
		// folders, each of which its squore.*.dir property can override, and it allows several
		// configuration folders.
		if (! config.isClient()) {
			String workspace = getDirectory(node, "workspace", "squore.workspace.dir");
			String dependencies = getDirectory(node, "dependencies", "squore.dependencies.dir");
			String archive = getDirectory(node, "archive", "squore.archive.dir");
			String fileRepository = getDirectory(node, "file-repository", "squore.file-repository.dir");

			config.setWorkspaceDir(workspace);
			config.setDependenciesDir(dependencies);
			config.setArchiveDir(archive);
			config.setFileRepositoryDir(fileRepository);

			config.setSeveralConfigs(true);
			addDirectories(node, "configuration", config.getConfigDirs());
			// An existing workspace is inserted at index 0, ahead of the configured directories.
			if (workspace != null && ConfigurationUtils.exists(workspace)) {
				config.getConfigDirs().add(0, workspace);
			}

			if (node != null) {
				basicConfig(node);
				Element projectsElmt = XMLUtils.getChild(root, "projects");
				if (projectsElmt != null) {
					// Only an exact "true" in projects/data-providers keep-data-files turns this
					// on, and an absent attribute means false.
					boolean keepData = getChildBoolean(projectsElmt, "data-providers", "keep-data-files", false);
					config.setKeepData(keepData);
				}
			}
		} else {
			basicConfig(node);
		}
	}

	/*
     * Add paths from the given child tag
     */
    private void addPaths(Element node, String name, Map<String, String> map) throws ConfigurationException {
		addPaths(XMLUtils.getChild(node, name), map);
	}

	/*
	 * Add all path into a Map
	 */
	private void addPaths(Element node, Map<String, String> map) throws ConfigurationException {
		List<Element> children = XMLUtils.getChildren(node, "path");
		for (Element elt: children) {
			String key = elt.getAttribute("name");
			String value = computePath(elt.getAttribute("path"));
			// Duplicate names are rejected, including a name that was already in the map before
			// this call.
			if (map.containsKey(key)) {
				throw new ConfigurationException(key + " name is not unique in paths");
			}
			map.put(key, value);
		}
	}

	private void addDirectories(Element node, String name, Collection<String> col) {
		addDirectories(XMLUtils.getChild(node, name), col);
	}

	/*
	 * Add all directories into a collection
	 */
	private void addDirectories(Element node, Collection<String> col) {
		if (node != null) {
			List<Element> children = XMLUtils.getChildren(node, "path");
			for (Element e : children) {
				// Each path child adds its directory attribute resolved against home, and a
				// missing section adds nothing.
				col.add(computePath(e.getAttribute("directory")));
			}
		}
	}

	private static boolean isSet(Attr v) {
		return v != null && ! v.getValue().isEmpty();
	}

	private String getDirectory(Element node, String eltName) {
		return computePath(getChildString(node, eltName, "directory", null));
	}

	private String getDirectory(Element node, String eltName, String propertyName) {
		// property name cannot be set to null.
		return computePath(getPropertyString(node, eltName, "directory", propertyName));
	}

	private static String getPropertyString(Element node, String eltName, String attrName, String propertyName) {
		// A system property that is set wins and is used unexpanded, whereas the XML attribute
		// goes through Strings.expand.
		String result = System.getProperty(propertyName);

		if(result == null) {
			result = getChildString(node, eltName, attrName, null);
		}

		return result;
	}


	public String computePath(String raw) {
        return PathUtils.computeConfigPath(raw, config.getHomeDir());
    }

	private void basicConfig(Element node) {
		// All three are assigned every time, so each replaces any value set earlier.
		String temp = getDirectory(node, "tmp", "squore.temp.dir");
		config.setTempDir(temp);

		String projects = getDirectory(node, "projects", "squore.projects.dir");
		config.setProjectsDir(projects);

		String sources = getDirectory(node, "sources", "squore.sources.dir");
		config.setSourcesDir(sources);
	}
}
