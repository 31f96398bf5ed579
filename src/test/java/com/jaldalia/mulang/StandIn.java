/*
 * Starts a translation server in a separate JVM and reads the port it reports. It then writes
 * translate and media URL templates for that port into Config's settings. The process and port are
 * static, so every test in the JVM shares them. start reuses a live process, and stop destroys it
 * so the next start launches a new one.
 */
package com.jaldalia.mulang;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;

import app.util.Config;
import s4.Constants;

/**
 * Runs the translation and speech-audio stand-in (stubs/) in its own JVM on a free port, and points
 * the app's engine at it the way a run does: plain "*****" templates in Config's settings.
 */
public class StandIn {
    private static Process server;
    private static int port;

    /**
     * Launches only when there is no process or it has died; otherwise the existing port is
     * reused.
     */
    public static synchronized int start() throws Exception {
        if (server == null || !server.isAlive()) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            server = new ProcessBuilder(java, "-cp", new File("target/classes").getAbsolutePath(),
                    "standin.TranslationServer", "0", "stubs/words.txt").redirectErrorStream(true).start();
            // The first output line must end in ":" and the port, for example "...:41234" gives
            // 41234.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
            // Reading the rest of the output keeps the child from blocking on a full pipe, and the
            // daemon flag keeps this thread from holding the JVM open.
            Thread drain = new Thread(() -> { try { server.getInputStream().transferTo(OutputStream.nullOutputStream()); } catch (Exception e) { } });
            drain.setDaemon(true);
            drain.start();
            // Destroys the server when the test JVM exits, even if stop is never called.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        // Runs on every start, including reuse, so the settings always hold the current port.
        pointAppAt(port);
        return port;
    }

    public static void pointAppAt(int port) {
        String base = "*****http://127.0.0.1:" + port;
        Config.getSettings().put(Constants.translate, base + "/translate?sl=x1x&tl=x2x&q=x3x");
        Config.getSettings().put(Constants.media, base + "/media?q=x1x&tl=x2x&total=x3x");
    }

    public static void stop() {
        // Clearing the field makes the next start launch a fresh process.
        if (server != null) server.destroy();
        server = null;
    }
}
