// Stand-in for Oracle's policy reader and writer: reads a wsp:Policy or AssertionTemplate document and
// writes back the document that the item was read from.
package oracle.wsm.policy.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import oracle.wsm.policy.model.IAssertionTemplate;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.impl.AssertionTemplate;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.VersionedItem;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class PolicyXmlSerializer implements IPolicyReader, IPolicyWriter {
    private static final String WSP = "http://schemas.xmlsoap.org/ws/2004/09/policy";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    public IPolicy parsePolicy(InputStream in) throws PolicyParseFailedException {
        byte[] document = read(in);
        Element root = parse(document, WSP, "Policy");
        String status = root.getAttribute("status");
        IPolicy.STATUS statusEnum;
        try {
            statusEnum = (status.length() == 0) ? IPolicy.STATUS.enabled : IPolicy.STATUS.valueOf(status);
        } catch (IllegalArgumentException iae) {
            throw new PolicyParseFailedException("Unknown policy status " + status, iae);
        }
        int assertionCount = 0;
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                assertionCount++;
            }
        }
        return new Policy(root.getAttribute("Name"), attribute(root, WSU, "Id"), new String(document, StandardCharsets.UTF_8), statusEnum,
                attribute(root, null, "category"), attribute(root, null, "attachTo"), assertionCount);
    }

    public IAssertionTemplate parseAssertionTemplate(InputStream in) throws PolicyParseFailedException {
        byte[] document = read(in);
        Element root = parse(document, null, "AssertionTemplate");
        return new AssertionTemplate(root.getAttribute("Name"), attribute(root, WSU, "Id"), new String(document, StandardCharsets.UTF_8));
    }

    public void writePolicy(IPolicy policy, Writer writer) throws PolicySerializationFailedException {
        write((VersionedItem) policy, writer);
    }

    public void writeAssertionTemplate(IAssertionTemplate template, Writer writer) throws PolicySerializationFailedException {
        write((VersionedItem) template, writer);
    }

    private static byte[] read(InputStream in) throws PolicyParseFailedException {
        try {
            return in.readAllBytes();
        } catch (IOException ioe) {
            throw new PolicyParseFailedException("Unable to read the document", ioe);
        }
    }

    /** Parses the document, checks its root element and that the root has a Name. */
    private static Element parse(byte[] document, String namespaceURI, String localName) throws PolicyParseFailedException {
        Element root;
        try {
            root = XMLUtils.parseXMLDocument(new ByteArrayInputStream(document)).getDocumentElement();
        } catch (Exception e) {
            throw new PolicyParseFailedException("Not an XML document", e);
        }
        if (!localName.equals(root.getLocalName()) || !Objects.equals(namespaceURI, root.getNamespaceURI())) {
            throw new PolicyParseFailedException("The root element is not " + localName, null);
        }
        if (root.getAttribute("Name").length() == 0) {
            throw new PolicyParseFailedException(localName + " has no Name", null);
        }
        return root;
    }

    private static String attribute(Element element, String namespaceURI, String localName) {
        String value = element.getAttributeNS(namespaceURI, localName);
        return (value.length() == 0) ? null : value;
    }

    private static void write(VersionedItem item, Writer writer) throws PolicySerializationFailedException {
        try {
            writer.write(item.getXml());
        } catch (IOException ioe) {
            throw new PolicySerializationFailedException("Unable to write " + item.getName(), ioe);
        }
    }
}
