// Stand-in for Oracle's oracle.wsm.policy.parser.PolicySerializationFailedException.
package oracle.wsm.policy.parser;

public class PolicySerializationFailedException extends Exception {
    public PolicySerializationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
