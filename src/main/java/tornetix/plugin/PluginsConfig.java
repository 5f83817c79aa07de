package tornetix.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Watches a config file of "name=fully.qualified.ClassName" lines, and optionally a jar that holds
 * the classes, and hands the loaded entries to update() whenever either file changes.
 */
public abstract class PluginsConfig<T>
{
	public static class PluginConfigEntry<T>
	{
		public final String pluginName;
		public final Class<? extends T> prototype;

		PluginConfigEntry(String pluginName, Class<? extends T> prototype)
		{
			this.pluginName = pluginName;
			this.prototype = prototype;
		}
	}

	private final Class<T> type_;
	private final File configFile_;
	private final File pluginFile_;

	/**
	 * update() is never called from here, but from the watcher thread, so a subclass can finish
	 * its own construction first. The first look comes a second after start, then one every few
	 * seconds.
	 */
	public PluginsConfig(Class<T> type, File configFile, File pluginFile)
	{
		type_ = type;
		configFile_ = configFile;
		pluginFile_ = pluginFile;

		Thread watcher = new Thread() {
		public void run() {
		long configModified = -1;
		long pluginModified = -1;
		long checkPeriod = 1000;
		while (true) {
			try {
			Thread.sleep(checkPeriod);
			checkPeriod = 3000;
			long newConfigModified = configFile_.lastModified();
			long newPluginModified = (pluginFile_ == null) ? 0 : pluginFile_.lastModified();
			if (newConfigModified == configModified && newPluginModified == pluginModified) continue;
			// A failed load is not tried again until one of the files changes.
			configModified = newConfigModified;
			pluginModified = newPluginModified;
			load();
			}
			catch (Throwable t) {
			t.printStackTrace();
			}
		}
		}};
		watcher.start();
	}

	private void load()
		throws IOException, ClassNotFoundException
	{
		ZipFile pluginZipFile = (pluginFile_ == null) ? null : new ZipFile(pluginFile_);
		try {
		ClassLoader loader = (pluginFile_ == null)
			? PluginsConfig.class.getClassLoader()
			: new URLClassLoader(new URL[] { pluginFile_.toURI().toURL() }, PluginsConfig.class.getClassLoader());
		List<PluginConfigEntry<T>> entries = new ArrayList<PluginConfigEntry<T>>();
		for (String line : Files.readAllLines(configFile_.toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int equalIndex = line.indexOf('=');
			if (equalIndex < 0) throw new IOException("invalid plug-in config line: " + line);
			String className = line.substring(equalIndex + 1).trim();
			entries.add(new PluginConfigEntry<T>(
				line.substring(0, equalIndex).trim(),
				Class.forName(className, true, loader).asSubclass(type_)
				));
			}
		update(pluginZipFile, entries);
			}
		finally {
		if (pluginZipFile != null) pluginZipFile.close();
			}
	}

	protected abstract void update(ZipFile pluginZipFile, List<PluginConfigEntry<T>> entries);
}
