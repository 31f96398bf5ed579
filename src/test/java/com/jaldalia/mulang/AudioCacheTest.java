/*
 * Tests of FileCache against a local server that answers every request with a chunked body cut off
 * after one chunk. requests counts the connections, so each test can tell whether a load reached
 * the network.
 */
package com.jaldalia.mulang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.util.FileCache;

/** The download cache that the speaker's online audio goes through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioCacheTest {
    /**
     * Incremented on the server thread and read by the test thread, hence atomic.
     */
    final AtomicInteger requests = new AtomicInteger();
    String url;

    /** A server whose answers break off after their first bytes, as a dropped connection does. */
    @Before
    public void startBreakingServer() throws IOException {
        // Port 0 takes any free port, bound to loopback only; the url below carries the chosen
        // port.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                // The socket closes after one reply, before the zero-length chunk that would end
                // the body, so the client sees the stream break.
                while (true) try (Socket socket = server.accept()) {
                    requests.incrementAndGet();
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nRIFF\r\n".getBytes("US-ASCII"));
                }
            } catch (IOException e) {
            }
        });
        // Daemon, so the accept loop never keeps the JVM alive; the server socket itself is not
        // closed.
        thread.setDaemon(true);
        thread.start();
        url = "http://127.0.0.1:" + server.getLocalPort() + "/media?q=Hund&tl=de&total=1";
    }

    @Test
    public void aDownloadThatBreaksOffKeepsTheCachedAudio() throws Exception {
        File cached = FileCache.getFile("lang=de text=Hund");
        Files.write(cached.toPath(), "complete audio".getBytes("UTF-8"));
        // A load in "net" mode goes to the server once, and the broken reply must leave the file
        // written above intact.
        FileCache.load(url, "lang=de text=Hund", "net", "media", "");
        assertEquals(1, requests.get());
        assertEquals("complete audio", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
    }

    @Test
    public void aCachedBitmapIsNotDownloadedAgain() throws Exception {
        try (FileOutputStream out = new FileOutputStream(FileCache.getFile("flag de"))) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With "load|else|net" the file written above is found, so no request is made.
        assertNotNull(FileCache.load(url, "flag de", "load|else|net", "bitmap", ""));
        assertEquals(0, requests.get());
    }
}
