// Stand-in for the networkmanager library's Monitor (no registry serves the library): only the
// listener type the app implements.
package com.androidstudy.networkmanager;

public interface Monitor {

    interface ConnectivityListener {
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean canReachInternet);
    }
}
