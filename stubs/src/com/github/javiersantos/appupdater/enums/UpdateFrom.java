// Stand-in for the AppUpdater library's UpdateFrom (no registry serves the library): the update
// source the app uses.
package com.github.javiersantos.appupdater.enums;

/**
 * Only JSON exists here; the library's enum lists other update sources as well.
 */
public enum UpdateFrom {
    JSON
}
