// Stand-in for Oracle's oracle.wsm.policy.parser.PolicyParseFailedException.
package oracle.wsm.policy.parser;

public class PolicyParseFailedException extends Exception {
    public PolicyParseFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
