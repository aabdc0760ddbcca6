/*
 * Builds and saves an IDataContext tree held in an XML DOM. newXmlDomDC parses a stream and wraps
 * the root element. Each wrapper hands out new wrappers over child elements, so every context from
 * one parse reads and edits the same document. Named values map to attributes, and a null name
 * maps to the element's text. saveXmlDomDC writes a wrapper's element back out as XML.
 */
package com.renlalio.common;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 建立和保存以XML DOM为存储的 {@link IDataContext}：元素是节点，属性是值
 */
public class DataContextBuilder {

	/**
	 * 读入XML，返回根元素的上下文；不能解析时抛出RuntimeException
	 */
	public static IDataContext newXmlDomDC(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Android's parser knows only the namespaces and validation features and throws for
			// these; it resolves no external entities anyway.
			trySetFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new XmlDomDC(factory.newDocumentBuilder()
					.parse(in).getDocumentElement());
		} catch (Exception e) {
			throw new RuntimeException("cannot parse xml", e);
		}
	}

	/**
	 * Sets one parser feature and ignores a parser that lacks it, so the same setup runs on
	 * parsers with different feature sets.
	 */
	private static void trySetFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			// this parser does not have the feature
		}
	}

	/**
	 * Serialises the context's element with a default identity transformer, so saving a child
	 * context writes only that subtree. A context not made by this class fails the cast with
	 * ClassCastException.
	 */
	public static void saveXmlDomDC(IDataContext dc, OutputStream out) throws TransformerException {
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(((XmlDomDC) dc).element), new StreamResult(out));
	}

	private static class XmlDomDC implements IDataContext {
		private final Element element;

		XmlDomDC(Element element) {
			this.element = element;
		}

		public String getName() {
			return element.getTagName();
		}

		public String getValue(String name) {
			return name == null ? element.getTextContent() : element.getAttribute(name);
		}

		public void setValue(String name, String value) {
			if (name == null) {
				element.setTextContent(value);
			} else {
				element.setAttribute(name, value);
			}
		}

		/**
		 * Finds the index-th child element, counting only element nodes and, when name is given,
		 * only those with that tag; null past the end. For children a, b, a, childAt(1, "a") works
		 * like this: the first a fails 1 == 0 and drops index to 0, b is skipped without a
		 * decrement, and the second a matches.
		 */
		private Element childAt(int index, String name) {
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& (name == null || name.equals(node.getNodeName())) && index-- == 0) {
					return (Element) node;
				}
			}
			return null;
		}

		public int getChildCount() {
			int count = 0;
			while (childAt(count, null) != null) {
				count++;
			}
			return count;
		}

		public IDataContext getChild(int index) {
			Element child = childAt(index, null);
			return child == null ? null : new XmlDomDC(child);
		}

		public IDataContext getChild(String name) {
			Element child = childAt(0, name);
			return child == null ? null : new XmlDomDC(child);
		}

		/**
		 * With alwaysNew false, an existing first child of that name is returned. With true, a
		 * same-named sibling is always appended at the end.
		 */
		public IDataContext addChild(String name, boolean alwaysNew) {
			if (!alwaysNew) {
				IDataContext old = getChild(name);
				if (old != null) {
					return old;
				}
			}
			Element child = element.getOwnerDocument().createElement(name);
			element.appendChild(child);
			return new XmlDomDC(child);
		}

		/**
		 * Evaluates path as XPath with this element as the context node. A bad expression becomes
		 * IllegalArgumentException carrying the path.
		 */
		public IDataContext search(String path) {
			NodeList found;
			try {
				found = (NodeList) XPathFactory.newInstance().newXPath()
						.evaluate(path, element, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException(path, e);
			}
			if (found.getLength() == 0) {
				return null;
			}
			// the matches are copied under a detached element of the same name
			Element result = element.getOwnerDocument().createElement(element.getTagName());
			for (int i = 0; i < found.getLength(); i++) {
				// Deep clones, so edits made through the result do not reach the matched nodes in
				// the source tree.
				result.appendChild(found.item(i).cloneNode(true));
			}
			return new XmlDomDC(result);
		}
	}
}
