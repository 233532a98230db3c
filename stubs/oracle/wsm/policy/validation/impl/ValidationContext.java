// Stand-in for Oracle's oracle.wsm.policy.validation.impl.ValidationContext: gathers the errors of a validation.
package oracle.wsm.policy.validation.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.validation.IValidationError;

public class ValidationContext {
    private final List<IValidationError> validationErrors = new ArrayList<IValidationError>();

    public ValidationContext(Map<String, Object> config) {
    }

    public List<IValidationError> getValidationErrors() {
        return validationErrors;
    }

    public void addValidationError(final String code, final String message) {
        validationErrors.add(new IValidationError() {
            public String getErrorCode() {
                return code;
            }

            public String getErrorMessage() {
                return message;
            }
        });
    }
}
