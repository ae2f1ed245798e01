// Stand-in for the networkmanager library's Tovuti (no registry serves the library): the app's one
// connectivity monitor. monitor() reports the current state at once and again on every change of
// the system's connectivity, read from ConnectivityManager, until stop().
package com.androidstudy.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class Tovuti {

    private static Tovuti instance;

    private final Context context;
    private final List<Monitor.ConnectivityListener> listeners = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Monitor.ConnectivityListener listener : new ArrayList<>(listeners)) {
                report(listener);
            }
        }
    };

    private Tovuti(Context context) {
        this.context = context;
    }

    public static synchronized Tovuti from(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Tovuti(context.getApplicationContext());
        }
        return instance;
    }

    public Tovuti monitor(Monitor.ConnectivityListener listener) {
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
        report(listener);
        return this;
    }

    public void stop() {
        if (!listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
            listeners.clear();
        }
    }

    private void report(Monitor.ConnectivityListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        boolean connected = info != null && info.isConnected();
        // The third argument here is whether the active network has the internet capability;
        // Tovuti passes whether the connection is fast.
        boolean internet = connected && capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        listener.onConnectivityChanged(info == null ? -1 : info.getType(), connected, internet);
    }
}
