// Stand-in for Oracle's oracle.wsm.policyaccess.PolicyAccessException.
package oracle.wsm.policyaccess;

public class PolicyAccessException extends Exception {
    public PolicyAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
