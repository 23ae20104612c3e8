/*
 * Read-only holder for an Android release record: version, display version, download URL, size,
 * update time and change notes. The fields are private and nothing here sets them, so they can
 * only be filled by reflection-based deserialization.
 */
package updata;

public class App {

    private String androidVersion;
    private String androidDownloadUrl;
    private String androidViewVersion;
    private String androidSize;
    private String androidUpdateTime;
    private String androidUpdateContent;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }

    public String getAndroidViewVersion() {
        return androidViewVersion;
    }

    public String getAndroidSize() {
        return androidSize;
    }

    public String getAndroidUpdateTime() {
        return androidUpdateTime;
    }

    public String getAndroidUpdateContent() {
        return androidUpdateContent;
    }
}
