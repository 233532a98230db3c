// Stand-in for Oracle's oracle.wsm.common.xml.DefaultNamespaceContext: prefixes bound by addEntry.
package oracle.wsm.common.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class DefaultNamespaceContext implements NamespaceContext {
    private final Map<String, String> namespaces = new HashMap<String, String>();

    public void addEntry(String prefix, String namespaceURI) {
        namespaces.put(prefix, namespaceURI);
    }

    /**
     * Here the xml, xmlns and null prefixes just give the empty URI; the NamespaceContext contract
     * binds the first two and rejects null.
     */
    public String getNamespaceURI(String prefix) {
        String namespaceURI = namespaces.get(prefix);
        return (namespaceURI == null) ? XMLConstants.NULL_NS_URI : namespaceURI;
    }

    public String getPrefix(String namespaceURI) {
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
            if (entry.getValue().equals(namespaceURI)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        return (prefix == null) ? Collections.<String>emptyIterator() : Collections.singleton(prefix).iterator();
    }
}
