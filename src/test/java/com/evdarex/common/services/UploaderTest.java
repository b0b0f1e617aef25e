/*
 * Tests run IUploader against a loopback HttpServer on a free port, which plays both the API and
 * the storage host. The uploadUrl handler parses the form body, records the contentType and
 * answers with a PUT address under /oss/ plus a /files/ path, or with an error code for names that
 * start with "bad". The /oss/ handler stores each PUT body by name. setUp points HttpMethods at
 * the server before Common.init and the lookup of the uploader. The tests then check a single
 * upload with its progress, and a list upload's order and first failure.
 */
package com.evdarex.common.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.evdarex.datacenter.http.HttpMethods;
import com.evdarex.datacenter.http.exceptions.ApiException;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IUploader asks the API for an upload address, PUTs the file there and gives the path the
 * file is known by, against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploaderTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown.
     */
    private HttpServer server;
    private String baseUrl;
    /** The bytes PUT, by file name. */
    private final Map<String, byte[]> stored = new HashMap<>();
    /**
     * The contentType parameter of each upload-address request, in arrival order.
     */
    private final List<String> contentTypes = new ArrayList<>();
    private IUploader uploader;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/base/uploadUrl", exchange -> {
            Map<String, String> params = new HashMap<>();
            // The body is parsed as a URL-encoded form: pairs split on "&", and each pair split on
            // its first "=" only, so an "=" inside a value is kept.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String file = params.get("file");
            contentTypes.add(params.get("contentType"));
            // For "tone.mp3" the data is url baseUrl/oss/tone.mp3 and path /files/tone.mp3; for
            // "bad.png" it is code 1 with message "refused".
            String body = file.startsWith("bad")
                    ? "{\"code\":1,\"message\":\"refused\"}"
                    : "{\"code\":0,\"message\":\"ok\",\"data\":{\"url\":\"" + baseUrl + "/oss/" + file + "\",\"path\":\"/files/" + file + "\"}}";
            reply(exchange, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/oss/", exchange -> {
            assertEquals("PUT", exchange.getRequestMethod());
            // "/oss/tone.mp3" gives "tone.mp3", the key the test reads back.
            String name = exchange.getRequestURI().getPath().substring("/oss/".length());
            // Handler threads write to this map, so each write is done under its lock.
            synchronized (stored) {
                stored.put(name, exchange.getRequestBody().readAllBytes());
            }
            reply(exchange, new byte[0]);
        });
        server.start();
        // baseUrl is set only after start, but the handler reads it at request time, and no
        // request comes before this line.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // API calls made from here on go to the local server.
        HttpMethods.getInstance().setBaseUrl(baseUrl);
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        Common.getInstance().init();
        uploader = CentralHub.getService(IUploader.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // For the JDK server a length of -1 means no body, while 0 would mean a chunked body of
        // open length.
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Writes a file of size bytes into the cache directory, each byte equal to the name's length;
     * "tone.mp3" gives 30000 bytes of value 8.
     */
    private String file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) name.length());
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    @Test
    public void uploadsTheFileAndGivesItsServerPath() throws Exception {
        String local = file("tone.mp3", 30000);
        List<Long> progress = new ArrayList<>();

        // Each progress report carries the total, 30000 here, and the bytes sent so far, which are
        // collected.
        String path = uploader.upload(new UploadInfoBean(local, "my tone"), (u, bytes, total) -> {
            assertEquals(30000, total);
            progress.add(bytes);
        }).blockingGet();
        // Runs any callbacks still queued on the main looper before the progress list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/files/tone.mp3", path);
        assertArrayEquals(Files.readAllBytes(new File(local).toPath()), stored.get("tone.mp3"));
        // The content type reported for a .mp3 file is audio/mpeg.
        assertEquals("audio/mpeg", contentTypes.get(0));
        // The last progress report equals the whole file size.
        assertEquals(30000L, (long) progress.get(progress.size() - 1));
    }

    @Test
    public void aListKeepsItsOrderAndFailsWithItsFirstFailure() throws Exception {
        List<UploadInfoBean> images = Arrays.asList(
                new UploadInfoBean(file("a.png", 10), null),
                new UploadInfoBean(file("b.jpg", 20), null));
        // A null listener is accepted, and the paths come back in the input order, not in
        // completion order.
        assertEquals(Arrays.asList("/files/a.png", "/files/b.jpg"), uploader.upload(images, null).blockingGet());

        List<UploadInfoBean> withBad = Arrays.asList(
                new UploadInfoBean(file("c.png", 10), null),
                new UploadInfoBean(file("bad.png", 10), null));
        // Waits up to 10 seconds for the list to end, then takes its first error, the one caused
        // by "bad.png".
        Throwable error = uploader.upload(withBad, null).test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).errors().get(0);
        assertTrue(error instanceof ApiException);
        // The server's message "refused" becomes the exception's message.
        assertEquals("refused", error.getMessage());
    }
}
