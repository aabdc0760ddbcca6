package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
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
				NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(plan.getTextContent().getBytes(StandardCharsets.UTF_8))).getElementsByTagName("*");
				Map<String, Integer> counts = new TreeMap<String, Integer>();
				for (int i = 0; i < all.getLength(); i++) {
					String tag = all.item(i).getNodeName();
					counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
				}
				b.append(p("方案 " + plan.getAttribute("id") + "，" + plan.getAttribute("time")));
				for (Map.Entry<String, Integer> e : counts.entrySet()) {
					b.append(p(e.getKey() + " × " + e.getValue()));
				}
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
