// Stand-in for Oracle's oracle.wsm.xml.XPathHelper: compiles an XPath expression under the given prefixes.
package oracle.wsm.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class XPathHelper {
    public static XPathExpression getXpath(String expression, NamespaceContext namespaceContext) throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(namespaceContext);
        return xpath.compile(expression);
    }
}
