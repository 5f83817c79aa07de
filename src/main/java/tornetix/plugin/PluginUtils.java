/*
 * Reads the version of a plug-in archive from its JAR manifest, and returns null when the archive
 * has no manifest entry at all.
 */
package tornetix.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginUtils
{
	private PluginUtils()
		{ return; }

	/**
	 * The jar manifest's Implementation-Version, or null where there is none.
	 */
	public static String getVersion(ZipFile pluginZipFile)
	{
		ZipEntry entry = pluginZipFile.getEntry(JarFile.MANIFEST_NAME);
		if (entry == null) return null;
		// Try-with-resources closes only the entry stream; the zip file stays open for the caller,
		// and an IOException is rethrown unchecked.
		try (InputStream in = pluginZipFile.getInputStream(entry)) {
		return new Manifest(in).getMainAttributes().getValue("Implementation-Version");
			}
		catch (IOException e) {
		throw new UncheckedIOException(e);
			}
	}
}
