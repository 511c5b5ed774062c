/*
 * Base for the loaders that fill a ServerConfiguration. Each subclass implements load, and the
 * static helpers read values from DOM elements. The attribute helpers pass the raw value through
 * Strings.expand and return the given default when the attribute or child element is absent. An
 * attribute that is present but empty still replaces the default.
 */
package com.sylevia.squore.configuration.loader;

import com.sylevia.squore.configuration.ConfigurationException;
import com.sylevia.squore.configuration.ServerConfiguration;
import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.core.xml.XMLUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public abstract class ConfigurationLoader {
	protected final boolean needTools;

	public abstract void load(ServerConfiguration config) throws ConfigurationException;

	public ConfigurationLoader(boolean needTools) {
		this.needTools = needTools;
	}

	/**
	 * Returns the child's raw text content without expansion, or null when there is no such child.
	 */
	public static String getChildString(Element node, String name) {
		String result = null;
		Element child = XMLUtils.getChild(node, name);
		if(child != null) {
			result = child.getTextContent();
		}

		return result;
	}

	public static String getString(Element node, String name, String defaultValue) {
		String result = defaultValue;
		Attr attr = node.getAttributeNode(name);
		if(attr != null) {
			result = Strings.expand(attr.getValue());
		}

		return result;
	}

	public static int getInteger(Element node, String name, int defaultValue) {
		int result = defaultValue;
		Attr attr = node.getAttributeNode(name);
		if(attr != null) {
			// If the attribute is present but its expanded value is not an integer, parseInt
			// throws NumberFormatException instead of returning the default.
			result = Integer.parseInt(Strings.expand(attr.getValue()));
		}

		return result;
	}

	public static Attr getChildAttribute(Element node, String eltName, String attrName) {
		Attr attr = null;
		Element child = XMLUtils.getChild(node, eltName);
		if(child != null) {
			attr = child.getAttributeNode(attrName);
		}

		return attr;
	}

	public static String getChildString(Element node, String eltName, String attrName, String defaultValue) {
		String result = defaultValue;
		Attr attr = getChildAttribute(node, eltName, attrName);
		if(attr != null) {
			result = Strings.expand(attr.getValue());
		}

		return result;
	}

	public static boolean getChildBoolean(Element node, String eltName, String attrName, boolean defaultValue) {
		boolean result = defaultValue;
		Attr attr = getChildAttribute(node, eltName, attrName);
		if(attr != null) {
			// Only the exact lowercase "true" gives true. "TRUE" or "yes" give false, not the
			// default.
			result = "true".equals(Strings.expand(attr.getValue()));
		}

		return result;
	}


}
