package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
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
 * The backend stand-in's web pages (help, feedback, recommendation detail, my works, points, QR,
 * renderings, measuring view, cloud match results and the brand pages) and the recommendation pictures, computed from the Store.
 */
final class Pages {

	static String page(Main m, String name, Map<String, String> q) {
		Store s = m.store;
		String n = Main.str(q.get("n"));
		Element u = s.find("user", "cid", n);
		StringBuilder b = new StringBuilder();
		String title;
		switch (name) {
		case "key_url_help":
			title = "使用帮助";
			b.append(p("品牌 " + Main.str(q.get("brand")) + "，版本 " + Main.str(q.get("ver"))));
			b.append(p("客户管理：按阶段查看客户，点开客户进入房间。")).append(p("房间：画户型、拍照、标注，连接蓝牙测距仪量尺。"));
			b.append(p("同步与上传：在设置中同步客户数据，照片在WiFi下自动上传。"));
			break;
		case "key_url_feedback":
			title = "意见反馈";
			if (q.containsKey("text") && !q.get("text").trim().isEmpty()) {
				s.add(null, "feedback", "user", n, "time", Main.now()).setTextContent(q.get("text"));
				b.append(p("谢谢您的反馈！"));
			}
			b.append("<form method=\"post\"><textarea name=\"text\"></textarea><br><input type=\"submit\" value=\"提交\"></form>");
			for (Element f : s.all(null, "feedback", "user", n)) {
				b.append(p(f.getAttribute("time") + " " + f.getTextContent()));
			}
			break;
		case "key_url_recommend_detail":
		case "key_url_xiaoguo":
			title = "key_url_xiaoguo".equals(name) ? "效果图" : "推荐详情";
			for (Element r : s.all(null, "recommend")) {
				String id = r.getAttribute("CloudID");
				if (id.equals(q.get("id")) || !q.containsKey("id") && r.getAttribute("brand").equals(q.get("brand"))) {
					b.append(p(r.getAttribute("mark"))).append("<img src=\"").append(m.base).append("img/").append(id).append(".png\">");
				}
			}
			break;
		case "key_url_wdzp":
			title = "我的作品";
			for (Element c : s.all(null, "customer", "user", n)) {
				for (Element f : s.all(null, "file", "cid", c.getAttribute("cid"))) {
					b.append(p(c.getAttribute("cname") + " " + f.getAttribute("name") + " " + f.getAttribute("update_time")));
				}
			}
			break;
		case "key_url_jifen":
			int files = 0;
			for (Element c : s.all(null, "customer", "user", n)) {
				files += s.all(null, "file", "cid", c.getAttribute("cid")).size();
			}
			title = "我的积分";
			b.append(p("客户 " + s.all(null, "customer", "user", n).size() + " 位")).append(p("已上传 " + files + " 个文件"));
			b.append(p("订单 " + s.all(null, "order", "user", n).size() + " 个"));
			break;
		case "key_url_qrcode":
			title = "我的二维码";
			b.append(p(u == null ? n : u.getAttribute("nm") + " (" + n + ")")).append(p("品牌 " + Main.str(q.get("brand"))));
			break;
		case "key_url_lcck":
			title = "量尺查看";
			Element c = s.find("customer", "cid", Main.str(q.get("cid")), "user", n);
			if (c != null) {
				b.append(p(c.getAttribute("cname") + " " + c.getAttribute("caddr") + " " + c.getAttribute("loupan")));
				b.append(p("量尺时间 " + c.getAttribute("lctime") + "，面积 " + c.getAttribute("area") + "，户型 " + c.getAttribute("hx")));
			}
			break;
		case "key_url_match":
		case "key_url_arrange":
			title = "key_url_match".equals(name) ? "云匹配" : "出效果图";
			Element plan = s.find("plan", "id", Main.str(q.get("plan")));
			try {
				// what the posted drawing holds: each element name with its count
				Document doc = parse(plan.getTextContent());
				NodeList all = doc.getElementsByTagName("*");
				Map<String, Integer> counts = new TreeMap<String, Integer>();
				for (int i = 0; i < all.getLength(); i++) {
					String tag = all.item(i).getNodeName();
					counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
				}
				b.append(p("方案 " + plan.getAttribute("id") + "，" + plan.getAttribute("time")));
				for (Map.Entry<String, Integer> e : counts.entrySet()) {
					b.append(p(e.getKey() + " × " + e.getValue()));
				}
				b.append("<p><a href=\"wb:xform?download:").append(Main.esc(matched(m, name, plan.getAttribute("id"), doc))).append("\">下载方案</a></p>");
			} catch (Exception e) {
				b.append(p("方案无法读取"));
			}
			break;
		case "key_url_home_tribe_activity":
			title = "部落活动";
			break;
		case "key_url_sjsxy":
			title = "设计师协议";
			break;
		case "key_url_good":
			title = "好评";
			break;
		default:
			return null;
		}
		if (b.length() == 0) {
			b.append(p("暂无内容"));
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + b
				+ "</body></html>";
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The posted drawing with an entry for this plan added to its match data (MatchData > Match<i>, as the app
	 * reads it); an arranged plan also names its rendering, which render/<id>.png serves.
	 */
	private static String matched(Main m, String name, String id, Document doc) throws Exception {
		Element root = doc.getDocumentElement();
		NodeList found = root.getElementsByTagName("MatchData");
		Element data = found.getLength() > 0 ? (Element) found.item(0) : (Element) root.appendChild(doc.createElement("MatchData"));
		int count = 0;
		for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
			count += n instanceof Element ? 1 : 0;
		}
		boolean arrange = "key_url_arrange".equals(name);
		Element match = (Element) data.appendChild(doc.createElement("Match" + count));
		match.setAttribute("mId", id);
		match.setAttribute("Requested", "1");
		match.setAttribute("RotateAngle", "0");
		match.setAttribute("CurShowIndex", "0");
		match.setAttribute("RenderId", arrange ? id : "0");
		match.setAttribute("RenderPicNum", arrange ? "1" : "0");
		if (arrange) {
			((Element) match.appendChild(doc.createElement("RenderPic0"))).setAttribute("Pic", m.base + "render/" + id + ".png");
		}
		data.setAttribute("CurIndex", String.valueOf(count));
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	/** The rendering of a plan: its walls (EWall spt to ept) drawn dark on white, fitted to the picture. */
	static byte[] rendering(Store s, String id) throws Exception {
		Element plan = s.find("plan", "id", id);
		if (plan == null) {
			return null;
		}
		NodeList walls = parse(plan.getTextContent()).getElementsByTagName("EWall");
		double[][] lines = new double[walls.getLength()][];
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < lines.length; i++) {
			Element w = (Element) walls.item(i);
			Element a = (Element) w.getElementsByTagName("spt").item(0), b = (Element) w.getElementsByTagName("ept").item(0);
			lines[i] = new double[] { Double.parseDouble(a.getAttribute("x")), Double.parseDouble(a.getAttribute("y")),
					Double.parseDouble(b.getAttribute("x")), Double.parseDouble(b.getAttribute("y")) };
			minX = Math.min(minX, Math.min(lines[i][0], lines[i][2]));
			maxX = Math.max(maxX, Math.max(lines[i][0], lines[i][2]));
			minY = Math.min(minY, Math.min(lines[i][1], lines[i][3]));
			maxY = Math.max(maxY, Math.max(lines[i][1], lines[i][3]));
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(4));
		double scale = 200 / Math.max(1, Math.max(maxX - minX, maxY - minY));
		for (double[] l : lines) {
			g.drawLine((int) (60 + (l[0] - minX) * scale), (int) (220 - (l[1] - minY) * scale), (int) (60 + (l[2] - minX) * scale),
					(int) (220 - (l[3] - minY) * scale));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String p(String text) {
		return "<p>" + Main.esc(text) + "</p>";
	}

	/** A small picture of one colour (the recommendation's colour attribute, RRGGBB). */
	static byte[] png(Store s, String cloudId) throws IOException {
		Element r = s.find("recommend", "CloudID", cloudId);
		if (r == null) {
			return null;
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(r.getAttribute("color"), 16);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
