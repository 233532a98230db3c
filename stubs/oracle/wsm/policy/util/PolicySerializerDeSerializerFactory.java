// Stand-in for Oracle's oracle.wsm.policy.util.PolicySerializerDeSerializerFactory: every version number
// gives the same reader and writer of the policy file format that README.md describes.
package oracle.wsm.policy.util;

import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;

public class PolicySerializerDeSerializerFactory {
    public static IPolicyReader getPolicyReader(int version) {
        return new PolicyXmlSerializer();
    }

    public static IPolicyWriter getPolicyWriter(int version) {
        return new PolicyXmlSerializer();
    }
}
