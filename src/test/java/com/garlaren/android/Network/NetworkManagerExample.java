/*
 * Runs NetworkManager end to end against a local WebServicesStub. A listener appends one line per
 * callback to a list. Three requests go out: a login POST with a JSON body, a news GET, and a GET
 * to a path the stub rejects. The main looper is then pumped until three lines arrive or ten
 * seconds pass. The lines and the latest toast are printed, and deregistering the listener keeps
 * it from hearing later requests.
 */
package com.garlaren.android.Network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import webservices.WebServicesStub;

/**
 * Does a screen's part: Robolectric starts the app from the manifest, and this registers a
 * listener, sends three requests to the stand-in in stubs/ and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which getBaseUrl then reports.
        WebServicesStub stub = new WebServicesStub(0);
        final List<String> results = new ArrayList<>();
        NetworkManagerListener listener = new NetworkManagerListener() {
            @Override
            public void onNetworkResponseReceived(String response, NetworkManager.RequestType requestType) {
                results.add(requestType + " received " + response);
            }

            @Override
            public void onNetworkResponseFailed(NetworkManager.RequestType requestType) {
                results.add(requestType + " failed");
            }
        };
        NetworkManager manager = NetworkManager.getInstance();
        manager.registerListener(listener);
        Context context = RuntimeEnvironment.getApplication();
        // The endpoint getters build their URLs on this origin, so replacing it points the same
        // path at the local server.
        String origin = "https://services.example";

        manager.sendJsonObjectRequest(context, Request.Method.POST, manager.getLoginRequest().replace(origin, stub.getBaseUrl()),
                new JSONObject().put("username", "demo").put("password", "secret"), NetworkManager.RequestType.LOGIN);
        manager.sendJsonObjectRequest(context, Request.Method.GET, manager.getNewsRequest().replace(origin, stub.getBaseUrl()),
                null, NetworkManager.RequestType.NEWS);
        // This path does not match /App/IBD/WebServices/<Name>.php, so the stub answers 404 and
        // the FAQ type comes back through onNetworkResponseFailed.
        manager.sendJsonObjectRequest(context, Request.Method.GET, stub.getBaseUrl() + "/App/Unknown",
                null, NetworkManager.RequestType.FAQ);

        // Volley delivers callbacks on the main looper, which Robolectric runs only when idled;
        // the ten-second cap keeps a lost answer from hanging the run.
        long deadline = System.currentTimeMillis() + 10000;
        while (results.size() < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (String result : results) {
            System.out.println(result);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        manager.deRegisterListener(listener);
        stub.stop();
    }
}
