/*
 * Tests cover the dynamic-resource helper and the two resource path providers. A loopback server
 * answers any /dy/ path with the bytes of that path, so each downloaded file shows which URL it
 * came from. setUp points the server config's dyResource at that server after Common.init, then
 * looks up the helper. pump polls the main looper with short sleeps until a condition holds, since
 * downloads finish off the test thread. The first test covers one download, downloadIfNot and
 * downloadAll with voice-call readiness; the second covers how base addresses and paths are
 * joined.
 */
package com.evdarex.common.services.resource;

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
import com.evdarex.centralhub.services.IDownloader;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.DataBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.centralhub.services.resource.DyResources;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.centralhub.services.resource.IDyResourcePathProvider;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.proxy.ApiConfigProxy;
import com.evdarex.datacenter.proxy.ServerConfigProxy;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.observers.TestObserver;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The dynamic resources come from the dyResource address of the server config (a server
 * on 127.0.0.1 here) into the download directory, and readiness follows the files present.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DyResourceTest {
    private HttpServer server;
    private String baseUrl;
    private IDyResourceHelper helper;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every resource under /dy/ exists; its content is its own path.
        server.createContext("/dy/", exchange -> {
            // "/dy/a/b" answers with the bytes of "/dy/a/b"; the length is known, so it is sent as
            // a fixed length.
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        Common.getInstance().init();
        // Set after Common.init; the helper's downloads are expected to use this address from here
        // on.
        setDyResource(baseUrl + "/dy");
        helper = CentralHub.getService(IDyResourceHelper.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds a server config whose only data is the dyResource address, then idles the main looper
     * so work queued by setData runs.
     */
    private static void setDyResource(String url) {
        DataBean data = new DataBean();
        data.setDyResource(url);
        ServerConfigBean config = new ServerConfigBean();
        config.setData(data);
        ServerConfigProxy.getInstance().setData(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 1000 rounds of idling the looper and sleeping 10 ms, so about 10 seconds, before
     * failing with "timed out".
     */
    private static void pump(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void resourcesAreDownloadedAndCallsAreReadyOnceTheLibrariesArePresent() throws Exception {
        String path = DyResources.SOUND_HEARTBEAT;
        // downloadIfNot gives null while the file is not yet present.
        assertNull(helper.downloadIfNot(path));
        // One-element arrays let the anonymous listener store its results in locals that are
        // effectively final.
        String[] result = new String[1];
        Throwable[] error = new Throwable[1];
        helper.download(path, null, new IDyResourceHelper.CompletionListener<String>() {
            @Override
            public void onSuccess(String filePath) {
                result[0] = filePath;
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
            }
        });
        // Ends on either callback, so a failure is reported by the null check on error rather than
        // by a time-out.
        pump(() -> result[0] != null || error[0] != null);

        assertNull(error[0]);
        assertEquals(helper.getDownloadFilePath(path), result[0]);
        // The file holds "/dy/" plus the resource path, which proves it was fetched from
        // baseUrl/dy/<path>.
        assertArrayEquals(("/dy/" + path).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(result[0]).toPath()));
        // Once the file is present, downloadIfNot returns its local path.
        assertEquals(result[0], helper.downloadIfNot(path));

        // Voice calls wait for the engine libraries, which downloadAll fetches with the rest.
        assertFalse(helper.checkVoiceCallReady());
        TestObserver<Boolean> all = helper.downloadAll().test();
        // Stops once the Single has emitted a value or an error.
        pump(() -> all.valueCount() + all.errorCount() > 0);
        all.assertValue(true);
        assertTrue(helper.isAgoraLibsDownloaded());
        assertTrue(helper.checkVoiceCallReady());
        // The engine libraries are stored as a directory.
        assertTrue(new File(helper.getDownloadAgoraLibsPath()).isDirectory());
        // Each animation listed in DyResources is now a regular file at its download path.
        for (String animation : DyResources.getInstance().getAnimations()) {
            assertTrue(new File(helper.getDownloadFilePath(animation)).isFile());
        }
    }

    @Test
    public void resourcePathsFollowTheServerAddressesOfTheConfigs() {
        IDyResourcePathProvider dy = CentralHub.getService(IDyResourcePathProvider.class);
        // Base baseUrl/dy and path "animations/a.svga" are joined with one "/".
        assertEquals(baseUrl + "/dy/animations/a.svga", dy.buildFileFullUrl("animations/a.svga"));
        setDyResource("http://cdn.example/res/");
        assertEquals("http://cdn.example/res/animations/a.svga", dy.buildFileFullUrl("animations/a.svga"));
        // A trailing slash on the base and a leading slash on the path still give a single "/".
        assertEquals("http://cdn.example/res/animations/a.svga", dy.buildFileFullUrl("/animations/a.svga"));

        ConfigBean api = new ConfigBean();
        api.setFileServerUrl("http://files.example");
        // The file-server address comes from the API config, not the server config; the idle runs
        // work queued by setData.
        ApiConfigProxy.getInstance().setData(api);
        shadowOf(Looper.getMainLooper()).idle();
        IResourcePathProvider files = CentralHub.getService(IResourcePathProvider.class);
        assertEquals("http://files.example/voice/1.mp3", files.buildFileFullUrl("voice/1.mp3"));
        assertEquals("http://files.example/video/1.mp4", files.buildVideoFullUrl("/video/1.mp4"));
        // The snapshot URL is the video URL plus a query string; only the prefix is checked.
        assertTrue(files.buildVideoSnapshotFullUrl("/video/1.mp4").startsWith("http://files.example/video/1.mp4?"));
        // A path that already is a URL stays as it is.
        assertEquals("https://other.example/v.mp4", files.buildVideoFullUrl("https://other.example/v.mp4"));
    }
}
