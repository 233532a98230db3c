// Stand-in for Oracle's oracle.wsm.policy.model.IPolicy: a WS-Policy read from its XML document.
package oracle.wsm.policy.model;

import oracle.wsm.policy.validation.impl.ValidationContext;

public interface IPolicy {
    enum STATUS { enabled, disabled }

    String getPolicyName();

    String getPolicyId();

    STATUS getStatus();

    String getCategory();

    String getAttachTo();

    VersionInfo getVersionInfo();

    void validate(ValidationContext context);
}
