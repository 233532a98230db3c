// Stand-in for Oracle's oracle.wsm.policymanager.PolicyManagerException.
package oracle.wsm.policymanager;

public class PolicyManagerException extends Exception {
    public PolicyManagerException(String message) {
        super(message);
    }

    public PolicyManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
