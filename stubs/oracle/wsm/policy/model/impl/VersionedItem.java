// Stand-in support for Oracle's policy model: what a policy and an assertion template share, a name, an id,
// the XML document they were read from and the version the repository gave them (null until stored).
package oracle.wsm.policy.model.impl;

import java.io.Serializable;

import oracle.wsm.policy.model.VersionInfo;

public abstract class VersionedItem implements Serializable {
    protected final String name;
    protected final String id;
    private final String xml;
    private VersionInfo versionInfo = null;

    protected VersionedItem(String name, String id, String xml) {
        this.name = name;
        this.id = id;
        this.xml = xml;
    }

    public String getName() {
        return name;
    }

    public String getXml() {
        return xml;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersion(long version) {
        versionInfo = new VersionInfo(version);
    }
}
