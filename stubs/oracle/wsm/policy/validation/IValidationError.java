// Stand-in for Oracle's oracle.wsm.policy.validation.IValidationError.
package oracle.wsm.policy.validation;

public interface IValidationError {
    String getErrorCode();

    String getErrorMessage();
}
