/*
 * Callback contract through which NetworkManager reports each request's outcome, tagged by type.
 */
package com.garlaren.android.Network;

public interface NetworkManagerListener {

    void onNetworkResponseReceived(String response, NetworkManager.RequestType requestType);

    void onNetworkResponseFailed(NetworkManager.RequestType requestType);
}
