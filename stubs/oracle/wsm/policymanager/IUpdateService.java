// Stand-in for Oracle's oracle.wsm.policymanager.IUpdateService: changes the Policy Manager's repository.
package oracle.wsm.policymanager;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;

public interface IUpdateService {
    void createPolicy(IPolicy policy) throws PolicyManagerException;

    void createAssertionTemplate(IAssertionTemplate template) throws PolicyManagerException;

    IPolicy updatePolicy(IPolicy policy) throws PolicyManagerException;

    IAssertionTemplate updateAssertionTemplate(IAssertionTemplate template) throws PolicyManagerException;

    void deletePolicy(IPolicy policy) throws PolicyManagerException;

    void deletePolicy(String name) throws PolicyManagerException;

    void deleteAssertionTemplate(IAssertionTemplate template) throws PolicyManagerException;

    void deleteAssertionTemplate(String name) throws PolicyManagerException;
}
