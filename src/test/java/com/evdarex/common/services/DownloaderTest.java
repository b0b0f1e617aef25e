/*
 * Tests IDownloader against a local HTTP server. The server returns a fixed byte array for one
 * path, answers 404 for every other path, and counts requests. Each Result collects the completion
 * and progress callbacks. await idles the main looper and polls until every Result has a path or
 * an error, so the tests can assert on joined and cached downloads, the stored file contents,
 * removal, and three kinds of failure.
 */
package com.evdarex.common.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.IDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** IDownloader fetches a file from a server on 127.0.0.1 and gives its local path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {
    /**
     * Filled in setUp with (byte) i, so the values wrap every 256. A truncated or reordered file
     * then fails assertArrayEquals.
     */
    private static final byte[] CONTENT = new byte[20000];

    private HttpServer server;
    private String baseUrl;
    /**
     * Counts every request that reaches the server. This shows that a joined or cached download
     * does not fetch the file again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private IDownloader downloader;

    /** What the listeners heard; the path on success, the error otherwise. */
    private static class Result implements IDownloader.CompletionListener, IDownloader.ProgressListener {
        String path;
        Throwable error;
        /**
         * Completed byte counts in arrival order; the last one should equal the full length.
         */
        final List<Long> progress = new ArrayList<>();

        @Override
        public void onSuccess(IDownloader downloader, String path) {
            this.path = path;
        }

        @Override
        public void onError(IDownloader downloader, Throwable e) {
            error = e;
        }

        @Override
        public void onResponseProgress(IDownloader downloader, long completed, long total) {
            progress.add(completed);
            // The server sends the length in its headers, so every progress report must carry the
            // full total.
            assertEquals(CONTENT.length, total);
        }

        boolean done() {
            // A download counts as ended once either callback has fired.
            return path != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/sounds/voice.mp3");
            // For HttpServer, a length of -1 means no body, so a 404 is sent empty.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? CONTENT.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(CONTENT);
                }
            }
        });
        server.start();
        // The real port can only be read once the server is bound.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        // init registers the default IDownloader that is looked up next.
        Common.getInstance().init();
        downloader = CentralHub.getService(IDownloader.class);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
     * before failing. Idling lets callbacks posted to the main thread run.
     */
    private void await(Result... results) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (Result result : results) {
                // The &= makes the wait last until every given Result has ended.
                done &= result.done();
            }
            if (done) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("download did not end");
    }

    @Test
    public void downloadsOnceAndGivesTheLocalPath() throws Exception {
        String url = baseUrl + "/sounds/voice.mp3";
        Result first = new Result();
        Result joined = new Result();
        // The first request passes its Result for both listener arguments. Later calls pass null
        // in the fourth slot, and only first's progress list is checked.
        downloader.download(url, IDownloader.CONTENT_TYPE_AUDIO, false, first, first);
        // A second request for the same file while it is loading joins the first.
        downloader.download(url, IDownloader.CONTENT_TYPE_AUDIO, false, null, joined);
        await(first, joined);

        assertNull(first.error);
        assertEquals(first.path, joined.path);
        // The stored file is named after the last path segment of the URL and placed in the audio
        // download directory.
        assertEquals(new File(downloader.getDownloadDirPath(IDownloader.CONTENT_TYPE_AUDIO), "voice.mp3").getPath(), first.path);
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(first.path).toPath()));
        // The final progress report equals the 20000 bytes served.
        assertEquals(CONTENT.length, (long) first.progress.get(first.progress.size() - 1));
        assertEquals(first.path, downloader.getPathIfDownloadedQuickly(url, IDownloader.CONTENT_TYPE_AUDIO, null));

        // Kept files are given back without asking the server again.
        Result again = new Result();
        downloader.download(url, IDownloader.CONTENT_TYPE_AUDIO, false, null, again);
        await(again);
        assertEquals(first.path, again.path);
        // Three downloads of the same URL reached the server once: the joined request and the kept
        // file were both answered locally.
        assertEquals(1, requests.get());

        // Removing by URL deletes the file.
        assertTrue(downloader.removeDownloadByUrl(url).blockingGet());
        // After removal the quick lookup finds nothing.
        assertNull(downloader.getPathIfDownloadedQuickly(url, IDownloader.CONTENT_TYPE_AUDIO, null));
    }

    @Test
    public void displayNameIsTheSubDirectoryOfTheFile() throws Exception {
        String url = baseUrl + "/sounds/voice.mp3";
        Result result = new Result();
        downloader.download(url, IDownloader.CONTENT_TYPE_SYSTEM, "sounds/", true, null, result);
        await(result);

        // The sub-directory argument is placed between the download directory and the file name.
        assertEquals(new File(downloader.getDownloadDirPath(IDownloader.CONTENT_TYPE_SYSTEM), "sounds/voice.mp3").getPath(), result.path);
        assertNull(downloader.getPathIfDownloadedQuickly(url, IDownloader.CONTENT_TYPE_SYSTEM, null));
    }

    @Test
    public void failedDownloadsLeaveNoFile() throws Exception {
        String url = baseUrl + "/sounds/missing.mp3";
        Result missing = new Result();
        downloader.download(url, IDownloader.CONTENT_TYPE_AUDIO, false, null, missing);
        await(missing);
        // The failure message carries the 404 status.
        assertTrue(missing.error.getMessage().contains("404"));
        assertNull(downloader.getPathIfDownloadedQuickly(url, IDownloader.CONTENT_TYPE_AUDIO, null));
        // A failed download leaves no partial .tmp file behind.
        assertFalse(new File(downloader.getDownloadDirPath(IDownloader.CONTENT_TYPE_AUDIO), "missing.mp3.tmp").exists());

        // A path that was never made a URL (no server address known) fails the same way.
        Result relative = new Result();
        downloader.download("sounds/voice.mp3", IDownloader.CONTENT_TYPE_AUDIO, false, null, relative);
        await(relative);
        // A bare path with no scheme or host fails with IllegalArgumentException instead of a
        // network error.
        assertTrue(relative.error instanceof IllegalArgumentException);

        // Nothing listens on a port just freed.
        int freePort;
        // Binding to port 0 on loopback picks a free port. Closing the socket at the end of the
        // try leaves nothing listening, so the later connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            freePort = socket.getLocalPort();
        }
        Result refused = new Result();
        downloader.download("http://127.0.0.1:" + freePort + "/sounds/voice.mp3", IDownloader.CONTENT_TYPE_AUDIO, true, null, refused);
        await(refused);
        // The refused connection reaches the listener as an IOException.
        assertTrue(refused.error instanceof java.io.IOException);
    }
}
