// Stand-in for Oracle's policy implementation: validates that the policy has an id, a category and an assertion.
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.validation.impl.ValidationContext;

public class Policy extends VersionedItem implements IPolicy {
    private final STATUS status;
    private final String category;
    private final String attachTo;
    private final int assertionCount;

    public Policy(String name, String id, String xml, STATUS status, String category, String attachTo, int assertionCount) {
        super(name, id, xml);
        this.status = status;
        this.category = category;
        this.attachTo = attachTo;
        this.assertionCount = assertionCount;
    }

    public String getPolicyName() {
        return name;
    }

    public String getPolicyId() {
        return id;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public String getAttachTo() {
        return attachTo;
    }

    public void validate(ValidationContext context) {
        if (id == null) {
            context.addValidationError("NO_ID", "Policy " + name + " has no wsu:Id");
        }
        if (category == null) {
            context.addValidationError("NO_CATEGORY", "Policy " + name + " has no category");
        }
        if (assertionCount == 0) {
            context.addValidationError("NO_ASSERTION", "Policy " + name + " has no assertion");
        }
    }
}
