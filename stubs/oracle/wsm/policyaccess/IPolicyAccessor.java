// Stand-in for Oracle's oracle.wsm.policyaccess.IPolicyAccessor: the policy access point (PAP).
package oracle.wsm.policyaccess;

public interface IPolicyAccessor {
    String REMOTE_PROTOCOL_NAME = "remote";
}
