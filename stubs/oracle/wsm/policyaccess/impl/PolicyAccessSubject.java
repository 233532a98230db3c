// Stand-in for Oracle's oracle.wsm.policyaccess.impl.PolicyAccessSubject.
package oracle.wsm.policyaccess.impl;

import oracle.wsm.policy.model.IPolicySubject;
import oracle.wsm.policyaccess.IPolicyAccessSubject;

import org.w3c.dom.Element;

public class PolicyAccessSubject implements IPolicyAccessSubject {
    private final Element element;
    private final IPolicySubject policySubject;

    public PolicyAccessSubject(Element element, IPolicySubject policySubject) {
        this.element = element;
        this.policySubject = policySubject;
    }

    public Element getElement() {
        return element;
    }
}
