package com.zalmebex.schoolcar.api;

/*
 * Stand-in for the backend's web pages: those the app opens in its WebView (the agreement, fee rules,
 * voucher rules, car types, the ad and each promotion), plain HTML from resources/web with their facts
 * taken from the seed, and the share link's page, on which a friend registers as a passenger under the
 * replacement's own rules (SMS code included); each such registration counts for the inviter. Also the
 * share link's QR code.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import com.zalmebex.schoolcar.api.ApiServer.Fail;
import com.zalmebex.schoolcar.api.State.Account;

class Web {

	/** The HTML of the page at this path (form: the fields posted to it), or null if there is none. */
	static String page(ApiServer api, String path, Map<String, String> query, Map<String, String> form) {
		State s = api.state;
		StringBuilder b = new StringBuilder();
		switch (path) {
			case "/xy-app.shtml":
				return html("协议详情", fill(resource("agreement.html"), "yajin", State.str(s.seed, "yajin")));
			case "/Web-sfbz_app.shtml":
				for (JsonElement t : s.array("times")) {
					b.append("<h4>").append(State.str(t.getAsJsonObject(), "name")).append("</h4>")
							.append(names(t.getAsJsonObject().getAsJsonArray("options")));
				}
				b.append("<p>超出所租时长后，每超出1小时（不足1小时按1小时计）加收").append(State.str(s.seed, "overtime_hour_price"))
						.append("元。</p><p>未实名认证的租客须缴纳押金").append(State.str(s.seed, "yajin")).append("元。</p>");
				return html("计费标准", b.toString());
			case "/web-voucher_gz_app.shtml":
				b.append("<p>新用户注册即送：</p><ul>");
				for (JsonElement e : s.array("welcome_vouchers")) {
					JsonObject v = e.getAsJsonObject();
					b.append("<li>").append(State.str(v, "name")).append(" ").append(State.str(v, "money")).append("元，")
							.append(State.str(v, "days")).append("天内有效</li>");
				}
				b.append("</ul><p>支付租金时每笔订单可用一张代金券抵扣，超出租金的部分不退；已使用或已过期的代金券不能再用。</p>");
				return html("代金券使用规则", b.toString());
			case "/web-cxjs_app.shtml":
				b.append(names(s.array("car_types"))).append("<p>各车型按同一<a href=\"/Web-sfbz_app.shtml\">计费标准</a>计费。</p>");
				return html("车型介绍", b.toString());
			case "/share":
				return share(api, query.get("phone"), form);
			default:
				for (JsonElement e : s.array("activities")) {
					JsonObject a = e.getAsJsonObject();
					if (path.equals(URI.create(State.str(a, "url")).getPath())) {
						return html(State.str(a, "title"), "<p><img src=\"" + api.url(State.str(a, "pic")) + "\" width=\"100%\"></p>");
					}
				}
				return null;
		}
	}

	/** The share link's page: a friend asks for the SMS code, then registers as a passenger at a school. */
	private static String share(ApiServer api, String inviterPhone, Map<String, String> form) {
		Account inviter = inviterPhone == null ? null : api.state.userByPhone(inviterPhone);
		if (inviter == null) {
			return html("邀请注册", "<p>邀请链接无效</p>");
		}
		String note = "";
		if (form.containsKey("a")) {
			ApiServer.Req r = new ApiServer.Req();
			r.data.putAll(form);
			r.data.put("type", "reg");
			r.data.put("typeid", "2");
			try {
				if ("code".equals(form.get("a"))) {
					api.action("Sms.GetCode").run(r);
					note = "验证码已发送";
				} else {
					api.action("User.reg").run(r);
					inviter.invited++;
					return html("邀请注册", "<p>注册成功！下载校园租车App，用手机号和密码登录即可租车。</p>");
				}
			} catch (Fail f) {
				note = f.getMessage();
			}
		}
		StringBuilder schools = new StringBuilder();
		for (JsonElement e : api.state.array("schools")) {
			schools.append("<option value=\"").append(State.str(e.getAsJsonObject(), "id")).append("\">")
					.append(State.str(e.getAsJsonObject(), "name")).append("</option>");
		}
		return html("邀请注册", fill(resource("share.html"), "inviter", esc(inviter.name != null ? inviter.name : inviter.phone),
				"inviterPhone", inviter.phone, "note", esc(note), "phone", esc(form.get("phone")), "schools", schools.toString()));
	}

	/** The share link as a QR code (PNG). */
	static byte[] qr(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					img.setRGB(x, y, m.get(x, y) ? 0x212121 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A list of the items' names. */
	private static String names(Iterable<JsonElement> items) {
		StringBuilder b = new StringBuilder("<ul>");
		for (JsonElement e : items) {
			b.append("<li>").append(State.str(e.getAsJsonObject(), "name")).append("</li>");
		}
		return b.append("</ul>").toString();
	}

	private static String html(String title, String body) {
		return fill(resource("page.html"), "title", title, "body", body);
	}

	/** The template with each {key} replaced by its value. */
	private static String fill(String template, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			template = template.replace("{" + pairs[i] + "}", pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return template;
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String resource(String name) {
		try (InputStream in = Web.class.getResourceAsStream("/web/" + name)) {
			return new String(ApiServer.readAll(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
