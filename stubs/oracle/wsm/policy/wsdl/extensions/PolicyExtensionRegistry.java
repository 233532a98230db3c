// Stand-in for Oracle's oracle.wsm.policy.wsdl.extensions.PolicyExtensionRegistry: wsdl4j's registry, which reads
// SOAP elements and keeps WS-Policy elements (wsp:Policy, wsp:PolicyReference) as they are.
package oracle.wsm.policy.wsdl.extensions;

import com.ibm.wsdl.extensions.PopulatedExtensionRegistry;

public class PolicyExtensionRegistry extends PopulatedExtensionRegistry {
}
