/*
 * Tests NetworkManager under Robolectric against a local WebServicesStub. Each test registers one
 * or two Recorder listeners and sends a request. It then calls await, which idles the main looper
 * until every recorder has a callback. Assertions read the JSON the stub builds from what it
 * received: service name, method, Content-Type and body. tearDown deregisters both recorders and
 * stops the stub, so no recorder stays registered with the manager after its test.
 */
package com.garlaren.android.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.garlaren.android.Utils.ReligrowController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webservices.WebServicesStub;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private final NetworkManager mManager = NetworkManager.getInstance();
    private final Recorder mFirst = new Recorder();
    private final Recorder mSecond = new Recorder();
    /**
     * A new stub is made for each test on a free port; onStub and the direct URLs use its base
     * URL.
     */
    private WebServicesStub mStub;

    @Before
    public void setUp() throws Exception {
        mStub = new WebServicesStub(0);
    }

    /**
     * JUnit runs this after each test, including one that failed, so the stub's port is always
     * released.
     */
    @After
    public void tearDown() {
        mManager.deRegisterListener(mFirst);
        mManager.deRegisterListener(mSecond);
        mStub.stop();
    }

    @Test
    public void appStartsAsTheControllerNamedInTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReligrowController);
        // ReligrowController.onCreate stores itself, so getInstance must return the very object
        // Robolectric created from the manifest.
        assertSame(RuntimeEnvironment.getApplication(), ReligrowController.getInstance());
    }

    @Test
    public void postReachesEveryListenerWithItsType() throws Exception {
        mManager.registerListener(mFirst);
        mManager.registerListener(mSecond);
        mManager.sendJsonObjectRequest(RuntimeEnvironment.getApplication(), Request.Method.POST,
                onStub(mManager.getLoginRequest()), new JSONObject().put("user", "a").put("password", "secret"), NetworkManager.RequestType.LOGIN);
        await(mFirst, mSecond);
        // The stand-in echoes the body back, so only the logged answer may hold the password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret") && !item.msg.equals(mFirst.mResponses.get(0)));
        }

        for (Recorder recorder : Arrays.asList(mFirst, mSecond)) {
            // Both recorders got exactly one callback, and it carried the type passed to
            // sendJsonObjectRequest.
            assertEquals(Arrays.asList(NetworkManager.RequestType.LOGIN), recorder.mTypes);
            JSONObject answer = new JSONObject(recorder.mResponses.get(0));
            assertEquals("Login", answer.getString("service"));
            assertEquals("POST", answer.getString("method"));
            // The stub echoes the Content-Type header it saw, so this checks the header
            // NetworkManager sends with a JSON body.
            assertEquals("application/json; charset=utf-8", answer.getString("contentType"));
            assertEquals("a", answer.getJSONObject("body").getString("user"));
        }
    }

    @Test
    public void nullPayloadSendsNoBodyAndPathIsEncoded() throws Exception {
        mManager.registerListener(mFirst);
        mManager.sendJsonObjectRequest(RuntimeEnvironment.getApplication(), Request.Method.GET,
                mStub.getBaseUrl() + "/App/IBD/WebServices/News Events.php", null, NetworkManager.RequestType.NEWS);
        await(mFirst);

        JSONObject answer = new JSONObject(mFirst.mResponses.get(0));
        assertEquals("News Events", answer.getString("service"));
        assertEquals("GET", answer.getString("method"));
        // The stub writes JSONObject.NULL only when the request body was empty, so a null payload
        // sent no body.
        assertTrue(answer.isNull("body"));
    }

    @Test
    public void errorAnswerShowsToastAndFailsEveryListener() throws Exception {
        mManager.registerListener(mFirst);
        mManager.registerListener(mSecond);
        mManager.sendJsonObjectRequest(RuntimeEnvironment.getApplication(), Request.Method.GET,
                mStub.getBaseUrl() + "/missing", null, NetworkManager.RequestType.FAQ);
        await(mFirst, mSecond);

        // The toast text is compared character for character, leading space included.
        assertEquals(" your are in network error responce", ShadowToast.getTextOfLatestToast());
        for (Recorder recorder : Arrays.asList(mFirst, mSecond)) {
            assertEquals(Arrays.asList(NetworkManager.RequestType.FAQ), recorder.mFailures);
            // On failure only onNetworkResponseFailed is called; no recorder saw a response.
            assertTrue(recorder.mTypes.isEmpty());
        }
    }

    @Test
    public void listenerRegisteredTwiceHearsOnceAndDeregisteredHearsNothing() throws Exception {
        mManager.registerListener(mFirst);
        // Registering the same listener twice must still give one callback, as asserted below.
        mManager.registerListener(mFirst);
        mManager.registerListener(mSecond);
        mManager.deRegisterListener(mSecond);
        mManager.sendJsonObjectRequest(RuntimeEnvironment.getApplication(), Request.Method.GET,
                onStub(mManager.getFAQRequest()), null, NetworkManager.RequestType.FAQ);
        await(mFirst);

        assertEquals(1, mFirst.mTypes.size());
        // mSecond was removed before the send, so it must hear neither an answer nor a failure.
        assertEquals(0, mSecond.mTypes.size() + mSecond.mFailures.size());
    }

    @Test
    public void endpointGettersGiveTheirUrlsUnchanged() {
        // These asserts pin the services.example origin that onStub replaces; if the getters
        // change it, onStub stops reaching the stub.
        assertEquals("https://services.example/App/IBD/WebServices/Login.php", mManager.getLoginRequest());
        assertEquals("https://services.example/App/IBD/WebServices/AllCode.php", NetworkManager.getFran_Code_URL());
        assertEquals("https://services.example/App/IBD/WebServices/Agreement.php", NetworkManager.getAgreementCheckUrl());
        assertEquals("NetworkManager", NetworkManager.getTAG());
    }

    private String onStub(String url) {
        // Only the origin is swapped, so the stub still sees the same service path.
        return url.replace("https://services.example", mStub.getBaseUrl());
    }

    /** Idles the main looper, where Volley answers, until each recorder has heard something. */
    private static void await(Recorder... recorders) throws InterruptedException {
        // A single ten-second deadline covers all recorders together, not each one.
        long deadline = System.currentTimeMillis() + 10000;
        for (Recorder recorder : recorders) {
            while (recorder.mTypes.isEmpty() && recorder.mFailures.isEmpty()) {
                // This fails the test instead of looping forever when a callback never comes.
                assertTrue("no answer in time", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    /**
     * Keeps every callback in call order. A success adds to mResponses and mTypes together, and a
     * failure adds only to mFailures. So mResponses.get(0) belongs to mTypes.get(0).
     */
    private static class Recorder implements NetworkManagerListener {
        final List<String> mResponses = new ArrayList<>();
        final List<NetworkManager.RequestType> mTypes = new ArrayList<>();
        final List<NetworkManager.RequestType> mFailures = new ArrayList<>();

        @Override
        public void onNetworkResponseReceived(String response, NetworkManager.RequestType requestType) {
            mResponses.add(response);
            mTypes.add(requestType);
        }

        @Override
        public void onNetworkResponseFailed(NetworkManager.RequestType requestType) {
            mFailures.add(requestType);
        }
    }
}
