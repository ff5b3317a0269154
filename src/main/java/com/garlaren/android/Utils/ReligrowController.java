package com.garlaren.android.Utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application, named in the manifest. It holds the one Volley queue that every
 * NetworkManager request goes through.
 */
public class ReligrowController extends Application {

    private static ReligrowController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static ReligrowController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Made on first use from the application context, then shared by every request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }
}
