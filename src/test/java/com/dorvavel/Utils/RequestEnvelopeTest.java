/*
 * Checks the request envelopes PublciMethod builds and the HTTP posts PublicUtils sends, under
 * Robolectric. setUp clears BleManager.mInstance and gives the new manager the app id and secret
 * that every envelope and sign depend on. open checks an envelope the way the server would: it
 * decrypts the body with the check code and recomputes the MD5 sign over the plain fields. A local
 * HttpServer receives sendRequest's posts, and waitFor idles the main looper so the callbacks can
 * be delivered there.
 */
package com.dorvavel.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpRequestResult;
import com.dorvavel.service.BleManager;
import com.dorvavel.service.QueryListIm;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The key platform's request envelopes as PublciMethod builds them for BleManager: the body opens
 * again with the user's checkCode, the sign is MD5 over the sorted plain fields plus the app
 * secret, the phone lands in the phone slot; and sendRequest posts that JSON and answers on the
 * main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestEnvelopeTest {
    /**
     * The code the body is encrypted with; open decrypts with it, and the fresh-ids test shows
     * another code gives different text.
     */
    private static final String CHECK_CODE = "ck-8841";
    /**
     * Appended last as key= in the signed string, so a different secret gives a different sign.
     */
    private static final String SECRET = "secret-77";
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() {
        // Clearing mInstance makes getInstance build a new manager, so app id and secret set by
        // another test cannot carry over.
        BleManager.mInstance = null;
        BleManager.getInstance().setAppid("app-01");
        BleManager.getInstance().setSecretkey(SECRET);
    }

    @After
    public void tearDown() {
        // Cleared again so later test classes do not inherit this manager.
        BleManager.mInstance = null;
    }

    /** Opens the envelope as the server does and checks appId, phone, body and sign. */
    private static JSONObject open(JSONObject env, String phone) throws Exception {
        assertEquals("app-01", env.getString("appId"));
        assertEquals(phone, env.getString("phone"));
        String plain = AESUtils.appAesDecode(CHECK_CODE, env.getString("body"));
        // If the body equalled its decryption, it would have been sent in plain text.
        assertNotEquals(plain, env.getString("body"));
        // Fields in alphabetical order by name, the body in decrypted form, then the secret as
        // key; any change to a field or its order changes the MD5.
        String signed = "appId=" + env.getString("appId") + "&body=" + plain + "&phone=" + env.getString("phone")
                + "&randomstr=" + env.getString("randomstr") + "&timestamp=" + env.getString("timestamp")
                + "&transationid=" + env.getString("transationid") + "&key=" + SECRET;
        assertEquals(md5(signed), env.getString("sign"));
        // Returns the decrypted body so callers can check its fields.
        return JSON.parseObject(plain);
    }

    /**
     * Uppercase two-digit hex for each byte, so the 16-byte MD5 gives 32 characters in the same
     * case as the sign field.
     */
    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void keyAndListEnvelopesCarryTheirBodiesAndSigns() throws Exception {
        // genKey: BleManager.requestKey(int) passes phone, checkCode, token, bindNo, authCode
        JSONObject genKey = open(PublciMethod.getJSONObject(PHONE, CHECK_CODE, "tok-1", "BN-9", "AC-3"), PHONE);
        // The five-argument form puts the passed bindNo, authCode and token into the body.
        assertEquals("BN-9", genKey.getString("bindNo"));
        assertEquals("AC-3", genKey.getString("authCode"));
        assertEquals("tok-1", genKey.getString("token"));

        // queryBindList: phone, token, checkCode
        JSONObject list = open(PublciMethod.getJSONObject(PHONE, "tok-1", CHECK_CODE), PHONE);
        // The three-argument form also repeats the phone inside the body, not only in the
        // envelope.
        assertEquals(PHONE, list.getString("phone"));
        assertEquals("tok-1", list.getString("token"));

        // sdkLogin: phone, phoneSn, checkCode
        JSONObject login = open(PublciMethod.getLogJSONObject(PHONE, "123456789012345", CHECK_CODE), PHONE);
        // The login body carries the device serial as phoneSn.
        assertEquals("123456789012345", login.getString("phoneSn"));
    }

    @Test
    public void grantEnvelopesPutTheOwnersPhoneInThePhoneSlot() throws Exception {
        // sdkAuthBLE: token, ownerPhone, vin, userPhone, userType, nickName, start, end, phone, checkCode
        JSONObject grant = open(PublciMethod.getAuthVehicleJSONObject("tok-1", PHONE, "LNVGB2A3C1N456789",
                "13900000002", "1", "Li", 1000L, 2000L, PHONE, CHECK_CODE), PHONE);
        // open checks that the envelope's phone slot holds PHONE, the owner's phone; the other
        // user's phone appears only in the body as userPhone.
        assertEquals("LNVGB2A3C1N456789", grant.getString("vin"));
        assertEquals("13900000002", grant.getString("userPhone"));
        // Start and end are passed as 1000 and 2000; the end comes back as a long under endTime.
        assertEquals(2000L, grant.getLongValue("endTime"));

        // SDKRealseAuthVehicle: token, bindNo, authCode, vin, phone, checkCode
        JSONObject revoke = open(PublciMethod.getRealseAuthJSONObject("tok-1", "BN-9", "AC-3",
                "LNVGB2A3C1N456789", PHONE, CHECK_CODE), PHONE);
        // The revoke body carries the binding number and the VIN it names.
        assertEquals("BN-9", revoke.getString("bindNo"));
        assertEquals("LNVGB2A3C1N456789", revoke.getString("vin"));

        // SDKAuthList: bindNo, authCode, token, phone, checkCode
        JSONObject grants = open(PublciMethod.getAuthListJSONObject("BN-9", "AC-3", "tok-1", PHONE, CHECK_CODE), PHONE);
        // The list-of-grants body carries the authCode it was given.
        assertEquals("AC-3", grants.getString("authCode"));

        // updataAuthTime: token, bindNo, authCode, vin, start, end, phone, checkCode, nickName
        JSONObject update = open(PublciMethod.updateAuthVehicleJSONObject("tok-1", "BN-9", "AC-3",
                "LNVGB2A3C1N456789", 3000L, 4000L, PHONE, CHECK_CODE, "Li"), PHONE);
        // updateAuthVehicleJSONObject takes start and end before the phone; 3000 lands in
        // startTime.
        assertEquals(3000L, update.getLongValue("startTime"));
        assertEquals("Li", update.getString("nickName"));
    }

    @Test
    public void everyEnvelopeHasFreshIdsAndOnlyItsKeyOpensIt() {
        // Two envelopes built back to back from identical inputs.
        JSONObject a = PublciMethod.getJSONObject(PHONE, "tok-1", CHECK_CODE);
        JSONObject b = PublciMethod.getJSONObject(PHONE, "tok-1", CHECK_CODE);
        // Each build gets its own transationid and randomstr, so the signs differ even though the
        // body is the same.
        assertNotEquals(a.getString("transationid") + a.getString("randomstr"),
                b.getString("transationid") + b.getString("randomstr"));
        assertEquals(32, a.getString("randomstr").length());
        assertNotEquals(a.getString("sign"), b.getString("sign"));
        // A different check code does not decrypt to the same text. The QueryListIm check after
        // this relies on b being the last envelope built.
        assertNotEquals(AESUtils.appAesDecode(CHECK_CODE, a.getString("body")),
                AESUtils.appAesDecode("other-code", a.getString("body")));
        // QueryListIm signs the map of the ids the last envelope was built with
        assertEquals(b.getString("sign"), QueryListIm.getInstance().getSign(PHONE, "tok-1"));
    }

    @Test
    public void sendRequestPostsTheJsonAndAnswersOnTheMainThread() throws Exception {
        // The handler runs on the server's thread, so what it saw is passed back through
        // AtomicReferences.
        AtomicReference<String> posted = new AtomicReference<>();
        AtomicReference<String> type = new AtomicReference<>();
        // Port 0 lets the system choose a free port; it is read back from getAddress to build the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bt/", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            type.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            // Paths ending in fail get status 500 and no body; the length -1 tells HttpServer that
            // no body follows.
            byte[] reply = exchange.getRequestURI().getPath().endsWith("fail")
                    ? new byte[0] : "{\"errorCode\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.length == 0 ? 500 : 200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AtomicReference<Object> answer = new AtomicReference<>();
            AtomicReference<Thread> thread = new AtomicReference<>();
            // Both callbacks record the thread they ran on and what they got, so the test can
            // check that delivery happens on the main thread.
            HttpRequestResult cb = new HttpRequestResult() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    thread.set(Thread.currentThread());
                    answer.set(info.result);
                }

                @Override
                public void onFailed(HttpException e, String s) {
                    thread.set(Thread.currentThread());
                    answer.set(e);
                }
            };
            PublicUtils.sendRequest("{\"a\":1}", base + "/bt/key/genKey", cb);
            waitFor(answer);
            assertEquals("{\"errorCode\":\"200\"}", answer.get());
            // The callback must run on the main looper's thread, not on the thread that did the
            // HTTP call.
            assertEquals(Looper.getMainLooper().getThread(), thread.get());
            assertEquals("{\"a\":1}", posted.get());
            assertTrue(type.get().startsWith("application/json"));

            // Cleared so waitFor waits for the second callback instead of returning at once on the
            // first answer.
            answer.set(null);
            PublicUtils.sendRequest("{}", base + "/bt/fail", cb);
            waitFor(answer);
            // The 500 status reaches onFailed as the exception code.
            assertEquals(500, ((HttpException) answer.get()).getExceptionCode());
        } finally {
            // Stopped with no delay even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Idles the main looper and sleeps 10 ms, up to 200 rounds or about 2 s, until a callback has
     * stored something; idling lets callbacks posted to the main looper run.
     */
    private static void waitFor(AtomicReference<Object> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", ref.get());
    }
}
