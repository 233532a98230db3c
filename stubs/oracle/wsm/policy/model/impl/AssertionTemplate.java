// Stand-in for Oracle's assertion template implementation.
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IAssertionTemplate;

public class AssertionTemplate extends VersionedItem implements IAssertionTemplate {
    public AssertionTemplate(String name, String id, String xml) {
        super(name, id, xml);
    }

    public String getTemplateId() {
        return id;
    }
}
