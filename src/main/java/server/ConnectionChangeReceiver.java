/*
 * Turns each broadcast it receives into one yes/no for a single listener, asking
 * ConnectivityManager for the active network on every receipt.
 */
package server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听：收到 CONNECTIVITY_ACTION 时把当前是否联网告诉监听者
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Only one listener is held; setting another replaces it, and null silences the reports.
     */
    private NetworkChangeListener networkChangeListener;

    public interface NetworkChangeListener {
        void onNetworkChange(boolean networkState);
    }

    public void setNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        this.networkChangeListener = networkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (networkChangeListener != null) {
            // No active network (info null) counts as offline, so the listener gets false.
            networkChangeListener.onNetworkChange(info != null && info.isConnected());
        }
    }
}
