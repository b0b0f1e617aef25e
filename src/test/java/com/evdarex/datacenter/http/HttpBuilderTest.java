/*
 * Runs the app's HTTP layer end to end against a JDK HttpServer on a free loopback port. setUp
 * points HttpMethods at that server and registers a Recorder on HttpConverter's event bus. Each
 * test stores canned Replys by path, calls a real Api method and blocks on its Single. It then
 * checks the Request the server logged and the bean, ApiException or bus events that resulted.
 * Requests and events arrive on other threads, so both lists are read under locks.
 */
package com.evdarex.datacenter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.NotEnoughMoneyEvent;
import com.evdarex.datacenter.event.ReportSecurityTokenEvent;
import com.evdarex.datacenter.event.TokenInvalidEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.Api;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Requests built by the Api classes go through HttpBuilder/HttpMethods to a server on the loopback
 * address; HttpConverter turns the envelope into the bean, or into the exception and bus event of
 * its code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpBuilderTest {
    private HttpServer server;
    private String baseUrl;
    /** What the server answers, by path: status, body and extra headers. */
    private final Map<String, Reply> replies = new HashMap<>();
    /**
     * The server's handler thread fills this list and the test thread reads it, so every access
     * synchronizes on the list.
     */
    private final List<Request> requests = new ArrayList<>();
    /**
     * Registered on HttpConverter.EVENT_BUS for the length of each test and unregistered in
     * tearDown.
     */
    private final Recorder recorder = new Recorder();

    /**
     * A canned answer. When reached is set, the handler counts it down and then waits on release
     * for up to 10 s, which lets a test hold a request open while it acts.
     */
    private static class Reply {
        int status = 200;
        String body;
        Map<String, String> headers = new HashMap<>();
        CountDownLatch reached;
        CountDownLatch release;
    }

    /**
     * What the handler saw of one request. token and machineCode hold the session headers and are
     * null when the header is absent.
     */
    private static class Request {
        String method;
        String path;
        String query;
        String contentType;
        String token;
        String machineCode;
        String body;
    }

    /**
     * Collects every event the bus delivers to it. The list is locked because posts may come from
     * request threads rather than the test thread.
     */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            synchronized (events) {
                events.add(event);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port. The real address is read back after start to
        // build baseUrl.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler serves all paths. It logs the request and answers with the Reply stored for
        // that path, so every path a test calls needs a Reply registered first.
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getRawQuery();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.token = exchange.getRequestHeaders().getFirst("token");
            request.machineCode = exchange.getRequestHeaders().getFirst("machineCode");
            // The body is read in full before answering, so form and JSON bodies can be compared
            // as text.
            request.body = read(exchange.getRequestBody());
            synchronized (requests) {
                requests.add(request);
            }
            Reply reply = replies.get(request.path);
            if (reply.reached != null) {
                reply.reached.countDown();
                try {
                    reply.release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // The content length is the UTF-8 byte count, not the character count. An empty body
            // gives length 0, which the JDK server sends as a chunked response with no data.
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // Every later Api call resolves its paths against this loopback URL.
        HttpMethods.getInstance().setBaseUrl(baseUrl);
        HttpConverter.EVENT_BUS.register(recorder);
    }

    @After
    public void tearDown() {
        HttpConverter.EVENT_BUS.unregister(recorder);
        // Resets SelfInfoProxy, where a test may have stored a token, so the next test starts
        // without it.
        SelfInfoProxy.getInstance().clear();
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Copies the stream to its end in 4 KB chunks and decodes the result as UTF-8. An empty body
     * gives an empty string.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Registers or replaces the answer for a path. The handler reads the Reply only when a request
     * arrives, so the returned object can still get a status, headers or latches before the call.
     */
    private Reply reply(String path, String body) {
        Reply reply = new Reply();
        reply.body = body;
        replies.put(path, reply);
        return reply;
    }

    /**
     * Returns the most recent request and throws if no request was made.
     */
    private Request lastRequest() {
        synchronized (requests) {
            return requests.get(requests.size() - 1);
        }
    }

    /**
     * Returns a copy, so asserts work on a fixed snapshot while later posts may still arrive.
     */
    private List<Object> events() {
        synchronized (recorder.events) {
            return new ArrayList<>(recorder.events);
        }
    }

    /**
     * Blocks on the Single and returns the ApiException that arrives as the cause of the
     * RuntimeException thrown by blockingGet. Any other failure is rethrown, and a success fails
     * the test. The return after fail is never reached, since fail throws.
     */
    private static ApiException apiError(Single<?> single) {
        try {
            single.blockingGet();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof ApiException) {
                return (ApiException) e.getCause();
            }
            throw e;
        }
        fail("no error");
        return null;
    }

    /**
     * Resolves a string resource of the app, so expected messages match whatever text the
     * resources hold.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void apiCallPostsItsParamsWithTheSessionHeadersAndGivesTheData() {
        // machineCode is set as a header on DataCenter and the token comes from SelfInfoProxy. The
        // asserts below expect both on the request.
        DataCenter.getInstance().putHttpHeader("machineCode", "device-1");
        SelfInfoProxy.getInstance().setToken("tok-42");
        reply("/api/base/banners", "{\"code\":0,\"message\":\"ok\",\"data\":{\"banners\":["
                + "{\"image\":\"a.png\",\"linkType\":1,\"url\":\"https://example.com/a\"}]}}");

        BannersBean bean = com.evdarex.datacenter.http.modules.base.base.common.Api
                .banners(com.evdarex.datacenter.http.modules.base.base.common.Api.BANNER_TYPE_MSG)
                .blockingGet();

        assertEquals(1, bean.getBanners().length);
        assertEquals("a.png", bean.getBanners()[0].getImage());
        // linkType 1 in the JSON must map to LINK_TYPE_URL.
        assertEquals(BannersBean.BannerBean.LINK_TYPE_URL, bean.getBanners()[0].getLinkType());
        Request request = lastRequest();
        assertEquals("POST", request.method);
        // BANNER_TYPE_MSG is sent as the form field type=3 in a form-encoded POST body.
        assertEquals("type=3", request.body);
        assertTrue(request.contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("tok-42", request.token);
        assertEquals("device-1", request.machineCode);
    }

    @Test
    public void listParamsGoAsJsonText() throws Exception {
        reply("/api/user/info/intimacy", "{\"code\":0,\"data\":{\"users\":[]}}");

        com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api
                .intimacy(java.util.Arrays.asList(3L, 4L)).blockingGet();

        // A List parameter goes as its JSON text in a single form field. The body is URL-decoded
        // first because the brackets and comma arrive percent-encoded.
        assertEquals("userIds=[3,4]", java.net.URLDecoder.decode(lastRequest().body, "UTF-8"));
    }

    @Test
    public void serverConfigIsFetchedByGetFromTheConfiguredUrlAndParsedWhole() {
        LocalConfigBean local = new Gson().fromJson(
                "{\"serverConfigUrl\":\"" + baseUrl + "/config/server.json\"}", LocalConfigBean.class);
        // The provider answers only getLocalConfig, whose serverConfigUrl points at the loopback
        // server. Its other methods return null.
        IConfigProvider provider = new IConfigProvider() {
            @Override
            public LocalConfigBean getLocalConfig() {
                return local;
            }

            @Override
            public String getAlbumName() {
                return null;
            }

            @Override
            public String getAppName() {
                return null;
            }

            @Override
            public DefaultToneBean getDefaultTone() {
                return null;
            }
        };
        reply("/config/server.json", "{\"data\":{\"apiServer\":\"" + baseUrl + "\",\"helpUrl\":\"h\"}}");

        // This request goes to the full URL from the local config, not to a path under the base
        // URL. It is sent as a GET with an empty body, and the whole data object is parsed.
        ServerConfigBean bean = Api.getServerConfig(provider).blockingGet();

        assertEquals(baseUrl, bean.getData().getApiServer());
        assertEquals("GET", lastRequest().method);
        assertEquals("", lastRequest().body);
    }

    @Test
    public void notEnoughMoneyNamesTheCalledUserFromTheJsonBodyOrTheParams() throws Exception {
        // The same failure envelope answers both call endpoints.
        String failure = "{\"code\":9,\"message\":\"no coins\"}";
        reply("/api/chat/call/apply/video", failure);
        reply("/api/chat/call/apply", failure);

        // applyVideo(7, 1001) sends a JSON body. As the asserts show, the first argument becomes
        // notifyId and the second becomes userId.
        ApiException e = apiError(com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.applyVideo(7L, 1001L));
        JSONObject json = new JSONObject(lastRequest().body);
        assertEquals(1001L, json.getLong("userId"));
        assertEquals(7L, json.getLong("notifyId"));
        assertTrue(lastRequest().contentType.startsWith("application/json"));
        assertEquals(9, e.getCode());
        // The exception keeps the server's code 9, but its message is the local not-enough-money
        // text rather than the server's "no coins".
        assertEquals(text(com.evdarex.datacenter.R.string.datacenter_http_code_not_enough_money), e.getMessage());

        // apply sends a form, and its null third argument adds no field. The pairs are sorted
        // before comparing, so the check does not depend on field order.
        apiError(com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.apply(1002L, 1, null));
        assertEquals("type=1&userId=1002", sorted(lastRequest().body));

        // Each failure posts one NotEnoughMoneyEvent naming the called user. The first takes it
        // from the JSON body, the second from the form params.
        List<Object> events = events();
        assertEquals(2, events.size());
        assertEquals(Long.valueOf(1001L), ((NotEnoughMoneyEvent) events.get(0)).getUserId());
        assertEquals(Long.valueOf(1002L), ((NotEnoughMoneyEvent) events.get(1)).getUserId());
    }

    /**
     * Sorts the &-separated pairs, so two form bodies compare equal whatever their field order.
     */
    private static String sorted(String form) {
        String[] parts = form.split("&");
        java.util.Arrays.sort(parts);
        return String.join("&", parts);
    }

    @Test
    public void failureCodesPostTheirEventAndFailWithTheLocalOrServerText() {
        // Code 700 fails with the local token-expired text and posts a TokenInvalidEvent.
        reply("/api/base/captcha", "{\"code\":700,\"message\":\"expired\"}");
        ApiException tokenExpired = apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha());
        assertEquals(700, tokenExpired.getCode());
        assertEquals(text(com.evdarex.datacenter.R.string.datacenter_http_code_token_expired), tokenExpired.getMessage());

        // code 1 is the only one whose server message is shown as it is
        reply("/api/base/captcha", "{\"code\":1,\"message\":\"Try later\"}");
        assertEquals("Try later", apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha()).getMessage());

        // a code without a text of its own gets the generic one
        reply("/api/base/captcha", "{\"code\":11,\"message\":\"upgrade\"}");
        assertEquals(text(com.evdarex.datacenter.R.string.datacenter_http_code_failed),
                apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha()).getMessage());

        // Three failures give only two events: code 1 posts none, and code 11 posts a
        // NeedUpgradeEvent.
        List<Object> events = events();
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof TokenInvalidEvent);
        assertTrue(events.get(1) instanceof NeedUpgradeEvent);
    }

    @Test
    public void loginForbiddenCarriesTheBanOfTheEnvelope() {
        // Code 18 carries a data object. The exception must be the LoginForbiddenException subtype
        // holding its endTime and reason.
        reply("/api/base/captcha", "{\"code\":18,\"message\":\"banned\",\"data\":{\"endTime\":1700000000000,\"reason\":\"spam\"}}");

        ApiException e = apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha());

        assertTrue(e instanceof LoginForbiddenException);
        assertEquals(HttpResponseBaseBean.RESPONSE_CODE_LOGIN_FORBIDDEN, e.getCode());
        LoginForbiddenException.Data data = ((LoginForbiddenException) e).getData();
        assertEquals(1700000000000L, data.getEndTime());
        assertEquals("spam", data.getReason());
    }

    @Test
    public void bizIdHeaderIsReportedEvenWhenTheCallSucceeds() {
        // The bizId response header becomes a ReportSecurityTokenEvent even though code 0 means
        // success.
        Reply reply = reply("/api/chat/call/cancel", "{\"code\":0}");
        reply.headers.put("bizId", "biz-9");

        // a success without data is an empty Optional
        assertFalse(com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.cancel(5L).blockingGet().isPresent());

        List<Object> events = events();
        assertEquals(1, events.size());
        assertEquals("biz-9", ((ReportSecurityTokenEvent) events.get(0)).getBizId());
    }

    @Test
    public void unreadableBodiesAndHttpErrorsFail() {
        // A body that is not JSON fails with RESPONSE_CODE_HTTP_EXCEPTION and the format-error
        // text.
        reply("/api/base/captcha", "<html>oops</html>");
        ApiException format = apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha());
        assertEquals(HttpResponseBaseBean.RESPONSE_CODE_HTTP_EXCEPTION, format.getCode());
        assertEquals(text(com.evdarex.datacenter.R.string.datacenter_http_response_format_error), format.getMessage());

        // a bean that must be there but is not
        reply("/api/base/captcha", "{\"code\":0}");
        assertEquals(HttpResponseBaseBean.RESPONSE_CODE_HTTP_EXCEPTION,
                apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha()).getCode());

        // A 500 status becomes code 500 with the server-error text. None of the three failures in
        // this test posts an event.
        Reply serverError = reply("/api/base/captcha", "");
        serverError.status = 500;
        ApiException status = apiError(com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha());
        assertEquals(500, status.getCode());
        assertEquals(text(com.evdarex.datacenter.R.string.datacenter_http_code_server_error), status.getMessage());
        assertTrue(events().isEmpty());
    }

    @Test
    public void logoutCancelsTheRequestsInFlight() throws Exception {
        // The latches hold this request on the server, so cancelAll runs while the call is still
        // in flight.
        Reply slow = reply("/api/base/captcha", "{\"code\":0,\"data\":{}}");
        slow.reached = new CountDownLatch(1);
        slow.release = new CountDownLatch(1);
        List<Throwable> errors = new ArrayList<>();
        CountDownLatch failed = new CountDownLatch(1);

        // Subscribes instead of blocking, which keeps the test thread free to cancel. The error
        // callback records the error and releases failed.
        Disposable d = com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha()
                .subscribe(bean -> fail("not cancelled"), e -> {
                    errors.add(e);
                    failed.countDown();
                });
        // Waits until the server holds the request, so the cancel cannot happen before the call is
        // sent.
        assertTrue(slow.reached.await(10, TimeUnit.SECONDS));
        HttpWrapper.cancelAll();
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // Frees the server's handler thread, which would otherwise wait up to 10 s on release.
        slow.release.countDown();

        // The test expects cancellation to fail the Single with an ApiException whose code is
        // RESPONSE_CODE_CANCEL.
        assertEquals(HttpResponseBaseBean.RESPONSE_CODE_CANCEL, ((ApiException) errors.get(0)).getCode());
        d.dispose();
    }
}
