// Stand-in for Oracle's oracle.wsm.policyaccess.IPolicyAccessSubjectResult: the policy set of a subject.
package oracle.wsm.policyaccess;

import java.util.List;

import oracle.wsm.policy.model.IPolicy;

public interface IPolicyAccessSubjectResult {
    List<IPolicy> getPolicies();
}
