// Stand-in for Oracle's oracle.wsm.policy.model.impl.PolicySubject: a subject named by its resource pattern.
package oracle.wsm.policy.model.impl;

import oracle.wsm.policy.model.IPolicySubject;

public class PolicySubject implements IPolicySubject {
    private final String resourcePattern;

    public PolicySubject(String resourcePattern) {
        this.resourcePattern = resourcePattern;
    }
}
