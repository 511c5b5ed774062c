/*
 * Reads the Class-Path attribute from a jar's main manifest attributes and returns it split on
 * spaces, so "a.jar lib/b.jar" gives [a.jar, lib/b.jar].
 */
package com.sylevia.squore.core.util.jar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ManifestParser {
	public static List<String> getClassPath(String fileName) throws IOException {
		// read the jar manifest and split its Class-Path entries
		List<String> result = new ArrayList<>();
		JarFile jarFile = new JarFile(fileName);
		try {
			Manifest manifest = jarFile.getManifest();
			// A jar with no manifest, or no Class-Path attribute, yields an empty list, and the
			// finally block still closes the jar on both early returns.
			if (manifest == null) {
				return result;
			}
			Attributes attributes = manifest.getMainAttributes();
			String dependencies = attributes.getValue("Class-Path");
			if (dependencies == null) {
				return result;
			}
			for(String e : dependencies.split(" ")) {
				result.add(e);
			}
		} finally {
			jarFile.close();
		}
		return result;
	}
}
