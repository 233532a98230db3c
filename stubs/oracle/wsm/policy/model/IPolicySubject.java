// Stand-in for Oracle's oracle.wsm.policy.model.IPolicySubject: the resource that policies attach to.
package oracle.wsm.policy.model;

public interface IPolicySubject {
}
