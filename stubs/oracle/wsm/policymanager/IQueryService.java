// Stand-in for Oracle's oracle.wsm.policymanager.IQueryService: reads the Policy Manager's repository.
// The first argument of the queries (filter) is not used: every caller passes null.
package oracle.wsm.policymanager;

import java.util.List;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;

public interface IQueryService {
    List<IPolicy> getPolicies(Object filter) throws PolicyManagerException;

    List<IAssertionTemplate> getAssertionTemplates(Object filter) throws PolicyManagerException;

    IPolicy getPolicy(String name) throws PolicyManagerException;

    IAssertionTemplate getAssertionTemplate(String name) throws PolicyManagerException;

    IPolicy getPolicyVersion(String name, long version) throws PolicyManagerException;

    List<IPolicy> getPolicyVersionHistory(String name) throws PolicyManagerException;

    List<IAssertionTemplate> getAssertionTemplateVersionHistory(String name) throws PolicyManagerException;

    List<IPolicy> getPoliciesByCategory(Object filter, String category) throws PolicyManagerException;

    List<IPolicy> getPoliciesByAttachTo(Object filter, List<String> attachTo) throws PolicyManagerException;

    List<IPolicy> getPoliciesByCategoryAndAttachTo(Object filter, String category, List<String> attachTo) throws PolicyManagerException;

    List<IPolicy> getPoliciesByID(Object filter, String id) throws PolicyManagerException;

    List<IPolicy> getPoliciesByPolicyStatus(Object filter, IPolicy.STATUS status) throws PolicyManagerException;
}
