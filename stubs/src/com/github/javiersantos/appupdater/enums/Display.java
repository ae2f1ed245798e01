// Stand-in for the AppUpdater library's Display (no registry serves the library): how AppUpdater
// tells of an update.
package com.github.javiersantos.appupdater.enums;

/**
 * Only the dialog value exists here; the library also offers snackbar and notification display.
 */
public enum Display {
    DIALOG
}
