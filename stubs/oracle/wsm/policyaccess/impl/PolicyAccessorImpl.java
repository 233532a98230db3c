// Stand-in for Oracle's oracle.wsm.policyaccess.impl.PolicyAccessorImpl: finds the policies that a subject's
// wsp:PolicyReference elements name (URI="POLICY NAME") in the Policy Manager, remote when the configuration's
// active.protocol is REMOTE_PROTOCOL_NAME (at its java.naming.provider.url), else local (at its mds.module.home).
package oracle.wsm.policyaccess.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.common.util.Configuration;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policyaccess.IPolicyAccessSubject;
import oracle.wsm.policyaccess.IPolicyAccessSubjectResult;
import oracle.wsm.policyaccess.IPolicyAccessor;
import oracle.wsm.policyaccess.PolicyAccessException;
import oracle.wsm.policymanager.IQueryService;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PolicyAccessorImpl implements IPolicyAccessor {
    private IQueryService queryService = null;

    public void init(Configuration config) {
        queryService = PolicyManagerFactory.createQueryService(REMOTE_PROTOCOL_NAME.equals(config.getProperty("active.protocol"))
                ? PolicyManagerFactory.PM_MODE_ENUM.remote : PolicyManagerFactory.PM_MODE_ENUM.local, config);
    }

    /** The policies of each subject; the flag is not used here. */
    public Map<IPolicyAccessSubject, IPolicyAccessSubjectResult> getPolicySetMap(List<IPolicyAccessSubject> subjects, boolean flag)
            throws PolicyAccessException {
        Map<IPolicyAccessSubject, IPolicyAccessSubjectResult> resultMap = new LinkedHashMap<IPolicyAccessSubject, IPolicyAccessSubjectResult>();
        for (IPolicyAccessSubject subject : subjects) {
            final List<IPolicy> policies = new ArrayList<IPolicy>();
            NodeList references = subject.getElement().getElementsByTagNameNS("http://schemas.xmlsoap.org/ws/2004/09/policy", "PolicyReference");
            for (int i = 0; i < references.getLength(); i++) {
                String policyName = ((Element) references.item(i)).getAttribute("URI");
                try {
                    policies.add(queryService.getPolicy(policyName));
                } catch (PolicyManagerException pme) {
                    throw new PolicyAccessException("Unable to get the policy " + policyName, pme);
                }
            }
            resultMap.put(subject, new IPolicyAccessSubjectResult() {
                public List<IPolicy> getPolicies() {
                    return policies;
                }
            });
        }
        return resultMap;
    }
}
