/*
 * Reads a WildFly standalone document into the configuration's WildFly settings in one pass over
 * the root's children, in document order. From profile it takes the JDBC URL, user and password of
 * the datasource whose pool-name is squore. From interfaces it records each interface's
 * inet-address. From socket-binding-group it sets the management host and port and the remote-ejb
 * host and port. Hosts are looked up as bindings are read, so interfaces must come before
 * socket-binding-group for a host to resolve.
 */
package com.sylevia.squore.configuration.loader;

import com.sylevia.squore.configuration.ServerConfiguration;
import com.sylevia.squore.core.xml.XMLUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StandaloneLoader extends ConfigurationLoader {
	private final Document doc;

	public StandaloneLoader(Document doc) {
		super(true);
		this.doc = doc;
	}

	@Override
	public void load(ServerConfiguration config) {
		ServerConfiguration.WildFly wildfly = config.getWildfly();
		Element root = doc.getDocumentElement();
		Map<String, String> inets = new HashMap<>();

		for(Element node : XMLUtils.getChildren(root)) {
			String nodeName = node.getNodeName();

			if("profile".equals(nodeName)) {
				for(Element system : XMLUtils.getChildren(node, "subsystem")) {
					String ns = system.getAttribute("xmlns");

					//datasource
					if(ns.startsWith("urn:jboss:domain:datasources:")) {
						Element allDs = XMLUtils.getChild(system, "datasources");
						for(Element	ds : XMLUtils.getChildren(allDs, "datasource")) {
							String pool = ds.getAttribute("pool-name");
							if("squore".equals(pool)) {
								Element security = XMLUtils.getChild(ds, "security");
								wildfly.setJdbcUrl(getChildString(ds, "connection-url"));
								wildfly.setJdbcUser(getChildString(security, "user-name"));
								wildfly.setJdbcPassword(getChildString(security, "password"));
							}
						}
					}
				}

			} else if("interfaces".equals(nodeName)) {
				//interfaces
				for(Element inet : XMLUtils.getChildren(node)) {
					String name = inet.getAttribute("name");
					// An interface without an inet-address value is stored as null, so a binding
					// to it gets a null host.
					String value = getChildString(inet, "inet-address", "value", null);
					inets.put(name, value);
				}

			} else if("socket-binding-group".equals(nodeName)) {
				String defaultInet = getString(node, "default-interface", null);
				int offset = getInteger(node, "port-offset", 0);
				for(Element binding : XMLUtils.getChildren(node, "socket-binding")) {
					String name = binding.getAttribute("name");
					if("management-http".equals(name)) {
						//management console
						String inet = getString(binding, "interface", defaultInet);
						String port = getString(binding, "port", null);

						wildfly.setManagementHost(inets.get(inet));
						// The port is the binding's port plus the group's port-offset, for example
						// 9990 with offset 100 gives 10090. A missing port attribute makes
						// parseInt fail.
						wildfly.setManagementPort(Integer.parseInt(port) + offset);
					}
				}

				for(Element outboundBinding : XMLUtils.getChildren(node, "outbound-socket-binding")) {
					String name = outboundBinding.getAttribute("name");
					if("remote-ejb".equals(name)) {
						//license server
						Element remoteDestination = XMLUtils.getChild(outboundBinding, "remote-destination");
						String host = remoteDestination.getAttribute("host");
						String port = remoteDestination.getAttribute("port");

						wildfly.setRemoteLicenseHost(host);
						// This port is stored as text, unlike the management port.
						wildfly.setRemoteLicensePort(port);
					}
				}

			}
		}
	}
}
