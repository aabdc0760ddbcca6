package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The backend stand-in's data: one XML document (users, customers, rooms, files, labels, orders,
 * recommendations, messages, feedback, crash logs) kept in <dataDir>/store.xml, first copied from the
 * seed file, the uploaded files under <dataDir>/uploads/<cid>/<room_id>/ and the orders' attachment files under
 * <dataDir>/attachments/<order code>/ (first copied from the attachments folder beside the seed file).
 */
final class Store {
	final File dir;
	private final File file;
	private final Document doc;

	Store(File dir, File seed) throws Exception {
		this.dir = dir;
		dir.mkdirs();
		file = new File(dir, "store.xml");
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.exists() ? file : seed);
		if (!file.exists()) {
			copy(new File(seed.getAbsoluteFile().getParentFile(), "attachments"), new File(dir, "attachments"));
			save();
		}
	}

	private static void copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				copy(files[i], new File(to, files[i].getName()));
			} else {
				to.mkdirs();
				Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath());
			}
		}
	}

	/** Writes the document to a temporary file and moves it over store.xml. */
	void save() throws Exception {
		File tmp = new File(dir, "store.xml.tmp");
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		t.transform(new DOMSource(doc), new StreamResult(tmp));
		if (!tmp.renameTo(file)) {
			file.delete();
			tmp.renameTo(file);
		}
	}

	/** The elements named tag (under parent, or anywhere when parent is null) whose attributes match the name/value pairs. */
	List<Element> all(Element parent, String tag, String... match) {
		NodeList nl = parent == null ? doc.getDocumentElement().getChildNodes() : parent.getChildNodes();
		List<Element> list = new ArrayList<Element>();
		outer: for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE || !tag.equals(n.getNodeName())) {
				continue;
			}
			for (int j = 0; j + 1 < match.length; j += 2) {
				if (!match[j + 1].equals(((Element) n).getAttribute(match[j]))) {
					continue outer;
				}
			}
			list.add((Element) n);
		}
		return list;
	}

	Element find(String tag, String... match) {
		List<Element> list = all(null, tag, match);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Adds an element named tag with the given attributes under parent (or the root). */
	Element add(Element parent, String tag, String... attrs) {
		Element e = doc.createElement(tag);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			e.setAttribute(attrs[i], attrs[i + 1] == null ? "" : attrs[i + 1]);
		}
		(parent == null ? doc.getDocumentElement() : parent).appendChild(e);
		return e;
	}

	void remove(Element e) {
		e.getParentNode().removeChild(e);
	}

	/** A word of the seed's <words> element: texts that the app compares with replies. */
	String word(String name) {
		Element w = find("words");
		return w == null ? "" : w.getAttribute(name);
	}

	/** One more than the largest numeric value of attr among the elements named tag. */
	long nextId(String tag, String attr, long first) {
		long next = first;
		for (Element e : all(null, tag)) {
			try {
				next = Math.max(next, Long.parseLong(e.getAttribute(attr)) + 1);
			} catch (NumberFormatException ignored) {
			}
		}
		return next;
	}

	File roomDir(String cid, String roomId) {
		return new File(dir, "uploads/" + cid + "/" + roomId);
	}

	File attachment(String orderCode, String file) {
		return new File(dir, "attachments/" + orderCode + "/" + file);
	}
}
