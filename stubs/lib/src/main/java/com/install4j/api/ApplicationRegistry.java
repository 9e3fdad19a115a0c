/*
 * Stand-in for the installer runtime's application registry (not served by any registry).
 * Only what the client calls: the version of the installation recorded in a folder, read from
 * <dir>/.install4j/installation.properties (key "version"), written by the install stand-in.
 */
package com.install4j.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

public final class ApplicationRegistry {

	private ApplicationRegistry() {
	}

	/**
	 * @return the installation recorded in dir, or null when there is none (no file, no version)
	 */
	public static ApplicationInfo getApplicationInfoByDir(File dir) {
		File file = new File(new File(dir, ".install4j"), "installation.properties");
		if (!file.isFile()) {
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			props.load(in);
		} catch (IOException e) {
			return null;
		}
		String version = props.getProperty("version");
		if (version == null || version.isBlank()) {
			return null;
		}
		return new ApplicationInfo(version.trim());
	}

	public static final class ApplicationInfo {

		private final String version;

		ApplicationInfo(String version) {
			this.version = version;
		}

		public String getVersion() {
			return version;
		}
	}
}
