// Part of the backend stand-in: your own profile: editing, album, bindings, verification, price (/center/*).
package shou65.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class PersonApi {

	static void register(Backend backend) throws Exception {
		final Store store = backend.store;

		backend.on("/center/geteditcenter", request -> {
			Store.User user = request.user();
			return Reply.ok(new JSONObject().put("phone", user.phone).put("email", user.email)
					.put("user_name", user.name).put("user_avatar", user.avatar).put("user_sign", user.sign)
					.put("user_want", user.want).put("birth_year", user.birthYear).put("birth_month", user.birthMonth)
					.put("birth_day", user.birthDay).put("local_id", user.localId)
					.put("local_name", store.placeName(user.localId))
					.put("is_bind_weibo", user.weiboUid != null ? 1 : 0).put("is_bind_qq", user.qqOpenid != null ? 1 : 0));
		});

		backend.on("/center/actusername", request -> {
			Store.User user = request.user();
			String name = request.get("user_name");
			store.checkName(name, user);
			user.name = name;
			return Reply.ok();
		});

		backend.on("/center/actsign", request -> {
			request.user().sign = request.get("user_sign");
			return Reply.ok();
		});

		// 清空时应用发来一个空格
		backend.on("/center/actwant", request -> {
			request.user().want = request.get("user_want").trim();
			return Reply.ok();
		});

		backend.on("/center/actbirth", request -> {
			Store.User user = request.user();
			user.birthYear = request.getInt("birth_year");
			user.birthMonth = request.getInt("birth_month");
			user.birthDay = request.getInt("birth_day");
			return Reply.ok();
		});

		backend.on("/center/actgender", request -> {
			request.user().gender = request.getInt("gender");
			return Reply.ok();
		});

		backend.on("/center/actlocal", request -> {
			request.user().localId = request.getInt("local_id");
			return Reply.ok();
		});

		// 新头像有新的地址（应用按地址缓存图片）
		backend.on("/center/actavatar", request -> {
			Store.User user = request.user();
			user.avatar = store.saveImage(request.files.get("avatar_image"));
			return Reply.ok();
		});

		backend.on("/center/geteditpic", request -> {
			Store.User user = request.user();
			JSONArray album = new JSONArray();
			for (Store.Picture p : store.pictures) {
				if (p.owner.equals(user.id)) album.put(new JSONObject().put("pic_id", p.id).put("image_url", p.url));
			}
			return Reply.ok(album);
		});

		backend.on("/center/uploadpic", request -> {
			Store.Picture picture = new Store.Picture();
			picture.id = Store.newId();
			picture.owner = request.user().id;
			picture.url = store.saveImage(request.files.get("image"));
			store.pictures.add(picture);
			return Reply.ok(new JSONObject().put("pic_id", picture.id));
		});

		// 相册的全部相片，按顺序；没列出的删去
		backend.on("/center/actpic", request -> {
			Store.User user = request.user();
			List<Store.Picture> album = new ArrayList<Store.Picture>();
			for (int i = 0; request.fields.containsKey("pic_id_array[" + i + "]"); i++) {
				for (Store.Picture p : store.pictures) {
					if (p.owner.equals(user.id) && p.id.equals(request.get("pic_id_array[" + i + "]"))) album.add(p);
				}
			}
			store.pictures.removeIf(p -> p.owner.equals(user.id));
			store.pictures.addAll(album);
			return Reply.ok();
		});

		backend.on("/center/actbindsn", request -> {
			Store.User user = request.user();
			String uid = request.get("openid");
			for (Store.User u : store.users.values()) {
				if (u != user && uid.equals(u.weiboUid)) return Reply.message("该微博已绑定其他账号");
			}
			user.weiboUid = uid;
			return Reply.message("微博绑定成功");
		});

		backend.on("/center/actbindqq", request -> {
			Store.User user = request.user();
			String openid = request.get("openid");
			for (Store.User u : store.users.values()) {
				if (u != user && openid.equals(u.qqOpenid)) return Reply.message("该QQ已绑定其他账号");
			}
			user.qqOpenid = openid;
			return Reply.message("QQ绑定成功");
		});

		backend.on("/center/sendemailcode", request -> {
			request.user();
			store.sendCaptcha(request.get("email"));
			return Reply.ok();
		});

		backend.on("/center/actemail", request -> {
			Store.User user = request.user();
			String email = request.get("email");
			if (!request.get("captcha").equals(store.captchas.get(email))) throw new Reply.Fail(2103);
			for (Store.User u : store.users.values()) {
				if (u != user && u.email.equals(email)) throw new Reply.Fail(2104);
			}
			store.captchas.remove(email);
			user.email = email;
			return Reply.ok();
		});

		backend.on("/center/sendphonecode", request -> {
			request.user();
			store.sendCaptcha(request.get("area_code") + request.get("phone"));
			return Reply.ok();
		});

		backend.on("/center/actphone", request -> {
			Store.User user = request.user();
			String areaCode = request.get("area_code"), phone = request.get("phone");
			if (!request.get("captcha").equals(store.captchas.get(areaCode + phone))) throw new Reply.Fail(2103);
			for (Store.User u : store.users.values()) {
				if (u != user && u.areaCode.equals(areaCode) && u.phone.equals(phone)) throw new Reply.Fail(2104);
			}
			store.captchas.remove(areaCode + phone);
			user.areaCode = areaCode;
			user.phone = phone;
			return Reply.ok();
		});

		// 认证中或已认证时不能再提交
		backend.on("/center/actident", request -> {
			Store.User user = request.user();
			if (user.indent == 1 || user.indent == 2) throw new Reply.Fail(3113);
			user.identName = request.get("true_name");
			user.identType = request.getInt("ident_type");
			user.identCode = request.get("ident_code");
			user.identImage = store.saveImage(request.files.get("image"));
			user.indent = 2;
			return Reply.ok();
		});

		backend.on("/center/actprice", request -> {
			request.user().price = Double.parseDouble(request.get("price"));
			return Reply.ok();
		});
	}

	/** A PNG of the QR code of text (the user's share url). */
	static byte[] qr(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 300; y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private PersonApi() {
	}
}
