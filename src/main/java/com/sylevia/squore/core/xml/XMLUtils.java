/*
 * Static helpers that walk only the direct children of a DOM element. They keep element nodes
 * alone, can filter them by node name, and can read one attribute from the first child that
 * matches.
 */
package com.sylevia.squore.core.xml;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {
	
	private XMLUtils() {
		
	}
	
	public static Element getChild(Element element) {
		return getChild(element, null);
	}
	
	public static Element getChild(Element element, String name) {
		Element result = null;
		NodeList nl = element.getChildNodes();
		int length = nl.getLength();
		// The loop ends at the first matching element child, so later siblings with the same name
		// are ignored; text and comment nodes are skipped.
		for(int i=0; result == null && i<length; i++) {
			Node e = nl.item(i);
			if (e.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (name == null || name.equals(e.getNodeName())) {
				result = (Element)e;
			}
		}
		return result;
	}
	
	public static List<Element> getChildren(Element element) {
		return getChildren(element, null);
	}
	
	public static List<Element> getChildren(Element element, String name) {
		List<Element> result = new LinkedList<>();
		NodeList nl = element.getChildNodes();
		int length = nl.getLength();
		for(int i=0; i<length; i++) {
			Node e = nl.item(i);
			if (e.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (name == null || name.equals(e.getNodeName())) {
				result.add((Element)e);
			}
		}
		return result;
	}
	
	public static String getAttributeValue(Element parent, String elementName, String attributeName) {
		Element e = getChild(parent, elementName);
		String attributeValue = null;
		if (e != null) {
			// The result is null when no child matches; a matching child that lacks the attribute
			// gives whatever the DOM getAttribute returns for it.
			attributeValue = e.getAttribute(attributeName);
		}
		return attributeValue;
	}
}
