// Stand-in for the AppUpdater library's Update (no registry serves the library): what the update
// JSON gave.
package com.github.javiersantos.appupdater.objects;

public class Update {

    private final String latestVersion;
    private final Integer latestVersionCode;
    private final String releaseNotes;
    /**
     * The download address is held as a String in this stub, while the library's Update holds a
     * java.net.URL.
     */
    private final String urlToDownload;

    public Update(String latestVersion, Integer latestVersionCode, String releaseNotes, String urlToDownload) {
        this.latestVersion = latestVersion;
        this.latestVersionCode = latestVersionCode;
        this.releaseNotes = releaseNotes;
        this.urlToDownload = urlToDownload;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public Integer getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public String getUrlToDownload() {
        return urlToDownload;
    }
}
