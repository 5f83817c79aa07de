/*
 * Keeps the request dispatcher in step with the plug-in configuration named in the server config:
 * each update clears the dispatcher, then registers every entry's prototype under its plug-in
 * name.
 */
package tornetix.net.httpd;

import java.util.List;
import java.util.zip.ZipFile;

import tornetix.plugin.PluginUtils;
import tornetix.plugin.PluginsConfig;

public class HttpPluginsConfig extends PluginsConfig<HttpResponse> {
    private final HttpServer httpServer_;
	public HttpPluginsConfig( HttpServer httpd ) {
		super( HttpResponse.class, httpd.getConfig().pluginConfigFile, httpd.getConfig().pluginFile );
		httpServer_ = httpd;
	}
	@Override
	protected void update( ZipFile pluginZipFile, List<PluginConfigEntry<HttpResponse>> entries ) {
		httpServer_.requestDispatcher().clear();
		for ( PluginConfigEntry<HttpResponse> entry : entries ) {
			httpServer_.requestDispatcher().register( entry.pluginName, entry.prototype );
		}
		// The version is logged only when a plug-in archive is present.
		if ( pluginZipFile != null ) {
			httpServer_.log( "plug-in updated.\t" + PluginUtils.getVersion( pluginZipFile ) );
		}
	}
}
