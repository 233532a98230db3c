// Stand-in for the version info of Oracle's policies and assertion templates: the repository's version number.
package oracle.wsm.policy.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private final long version;

    public VersionInfo(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }
}
