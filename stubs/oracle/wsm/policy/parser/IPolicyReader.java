// Stand-in for Oracle's oracle.wsm.policy.parser.IPolicyReader.
package oracle.wsm.policy.parser;

import java.io.InputStream;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;

public interface IPolicyReader {
    IPolicy parsePolicy(InputStream in) throws PolicyParseFailedException;

    IAssertionTemplate parseAssertionTemplate(InputStream in) throws PolicyParseFailedException;
}
