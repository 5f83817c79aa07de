/*
 * Tests that plug-in loading registers pages from a watched config file, replaces them when the
 * file changes, and loads a page class from a JAR built during the test. Loading runs on a
 * background watcher thread, so waitFor polls a path every 100 ms, up to 100 times, until the
 * reply starts with the expected status line.
 */
package tornetix.net.httpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginsConfigTest {
    public static class First extends HttpResponse {
        @Override
        public HttpResponseContents getContents() {
            PlainText text = new PlainText(UTF8);
            text.print("first");
            return text;
        }
    }

    public static class Second extends First { }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void waitFor(TestServer server, String path, String prefix) throws Exception {
        String reply = "";
        for (int i = 0; i < 100 && !reply.startsWith(prefix); i++) {
            Thread.sleep(100);
            reply = server.get(path);
        }
        assertTrue(reply, reply.startsWith(prefix));
    }

    @Test
    public void registersAndReloadsConfigFile() throws Exception {
        File config = folder.newFile("plugins.cfg");
        // Comment and blank lines are skipped and the spaces around = are trimmed, so this file
        // maps first to the First class.
        Files.writeString(config.toPath(), "# pages\n\nfirst = " + First.class.getName() + "\n");
        TestServer server = new TestServer(new HttpServer.Config(0, null, config, null));
        server.start();
        waitFor(server, "/first", "HTTP/1.1 200");
        assertEquals("first", TestServer.body(server.get("/first")));

        Files.writeString(config.toPath(), "second=" + Second.class.getName() + "\n");
        // Moving the modification time forward makes sure the watcher sees a change even if the
        // rewrite falls within the file system's timestamp resolution.
        config.setLastModified(config.lastModified() + 5000);
        waitFor(server, "/second", "HTTP/1.1 200");
        // The new config replaces the old entries, so first is no longer registered.
        assertTrue(server.get("/first").startsWith("HTTP/1.1 404"));
    }

    @Test
    public void loadsClassesFromJar() throws Exception {
        File source = new File(folder.newFolder("jarplugin"), "Page.java");
        Files.writeString(source.toPath(), "package jarplugin;\n"
                + "public class Page extends tornetix.net.httpd.HttpResponse {\n"
                + "  public tornetix.net.httpd.HttpResponseContents getContents() {\n"
                + "    tornetix.net.httpd.PlainText text = new tornetix.net.httpd.PlainText(UTF8);\n"
                + "    text.print(\"from jar\");\n"
                + "    return text;\n"
                + "  }\n"
                + "}\n");
        // The source is compiled against the test class path so it can extend HttpResponse; a
        // result of 0 means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), source.getPath()));

        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // This version is the one the log check at the end expects.
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "7.7");
        File jar = folder.newFile("plugin.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("jarplugin/Page.class"));
            // javac writes Page.class next to its source, and the class is stored under its
            // package path so that jarplugin.Page can be found in the jar.
            out.write(Files.readAllBytes(new File(source.getParentFile(), "Page.class").toPath()));
        }
        File config = folder.newFile("plugins.cfg");
        Files.writeString(config.toPath(), "page=jarplugin.Page\n");

        // This Config also names the jar as the plug-in file, which the config loader reads
        // classes from.
        TestServer server = new TestServer(new HttpServer.Config(0, null, config, jar, null));
        server.start();
        waitFor(server, "/page", "HTTP/1.1 200");
        assertEquals("from jar", TestServer.body(server.get("/page")));
        // The update log line separates the message from the manifest version with a tab.
        assertTrue(server.log(), server.log().contains("plug-in updated.\t7.7"));
    }
}
