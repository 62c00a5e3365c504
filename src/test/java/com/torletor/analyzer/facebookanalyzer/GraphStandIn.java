package com.torletor.analyzer.facebookanalyzer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and StartApp: starts the Graph API stand-in (stubs/graph) as its own process,
 * sends https through android-all's own okhttp as a device does, and idles the main looper until a
 * condition holds.
 */
public class GraphStandIn {
    private static Process server;
    private static String serving;

    /** Robolectric lacks Android's wiring of java.net.URL; done once per JVM. */
    public static void useAndroidUrlHandler() {
        if (System.getProperty("graph.urlHandler") == null) {
            System.setProperty("graph.urlHandler", "okhttp");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        }
    }

    /** Serves dataFile, restarting the stand-in when it served another file. */
    public static void start(String dataFile) throws Exception {
        useAndroidUrlHandler();
        if (dataFile.equals(serving)) {
            return;
        }
        stop();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "-cp", System.getProperty("graph.classpath"),
                "stubs/graph/GraphServer.java", dataFile).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("Graph API stand-in")) {
            stop();
            throw new IllegalStateException("Graph API stand-in did not start: " + line);
        }
        serving = dataFile;
    }

    public static void stop() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
        server = null;
        serving = null;
    }

    public interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds, for 20 s at most. */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
