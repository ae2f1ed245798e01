// Stand-in for the AppUpdater library's AppUpdaterError (no registry serves the library): why a
// check failed.
package com.github.javiersantos.appupdater.enums;

/**
 * Only two of the library's error values exist in this stub; the real enum has more.
 */
public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    JSON_ERROR
}
