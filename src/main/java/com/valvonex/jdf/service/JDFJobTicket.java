/*
 * Wraps a parsed DOM document and gives access to its root element and to the ResourcePool that is
 * a direct child of the root; pools in nested nodes are never searched.
 */
package com.valvonex.jdf.service;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A JDF job ticket held as a parsed DOM document.
 */
public class JDFJobTicket {

    private final Document document;

    public JDFJobTicket(final Document document) {
        this.document = document;
    }

    /**
     * The root JDF node.
     */
    public Element getRoot() {
        return document.getDocumentElement();
    }

    /**
     * The root's own ResourcePool, or an empty detached one when the root has none.
     */
    public Element getResourcePool() {
        for (Node node = getRoot().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && "ResourcePool".equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        // The fallback is created by the document but never appended, so the tree stays unchanged
        // and callers searching it find nothing.
        return document.createElement("ResourcePool");
    }
}
