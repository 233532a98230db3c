// Stand-in for Oracle's oracle.wsm.policyaccess.IPolicyAccessSubject: an element of a composite that policies attach to.
package oracle.wsm.policyaccess;

import org.w3c.dom.Element;

public interface IPolicyAccessSubject {
    Element getElement();
}
