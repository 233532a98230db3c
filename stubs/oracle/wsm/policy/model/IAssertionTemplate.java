// Stand-in for Oracle's oracle.wsm.policy.model.IAssertionTemplate: an assertion template read from its XML document.
package oracle.wsm.policy.model;

public interface IAssertionTemplate {
    String getName();

    String getTemplateId();

    VersionInfo getVersionInfo();
}
