// Stand-in for Oracle's oracle.wsm.policy.parser.IPolicyWriter.
package oracle.wsm.policy.parser;

import java.io.Writer;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;

public interface IPolicyWriter {
    void writePolicy(IPolicy policy, Writer writer) throws PolicySerializationFailedException;

    void writeAssertionTemplate(IAssertionTemplate template, Writer writer) throws PolicySerializationFailedException;
}
