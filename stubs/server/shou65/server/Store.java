// Part of the backend stand-in: its whole state, in memory, and the JSON views several endpoints share.
// Reference data (places, area codes, splash, banners, version, seed users and posts) is read from data/.
package shou65.server;

import com.easemob.chat.EMChatManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public static class User {
		public String id, name = "", password = "", areaCode = "", phone = "", email = "";
		public String qqOpenid, weiboUid, hxId, hxPwd;
		public int gender, birthYear, birthMonth, birthDay, localId;
		public String sign = "", want = "", avatar = "", background = "", type = "", qrCode = "";
		public List<Integer> tags = new ArrayList<Integer>();
		public boolean founder, pointApplied;
		public double price;
		/** 0 not verified, 1 verified, 2 pending, 3 rejected. */
		public int indent;
		public String identName, identCode, identImage;
		public int identType;
	}

	/** A follow or a like ("digg") of one user by another. */
	public static class Relation {
		public String from, to;
		public long time = System.currentTimeMillis();

		public Relation(String from, String to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class Picture {
		public String id, owner, url;
		public List<String> likes = new ArrayList<String>();
	}

	public static class Post {
		public String id, userId, message;
		public int localId, type;
		public List<String> attaches = new ArrayList<String>();
		public long time = System.currentTimeMillis();
	}

	public static class PostReply {
		public String id, postId, userId, message, toReplyId;
		public long time = System.currentTimeMillis();
	}

	public static class Trade {
		public static final int WAIT = 0, ACCEPTED = 1, REFUSED = 2, IGNORED = 3;
		public String id, guest, host, start, end, desc, couponId, message = "";
		public double price;
		public int status = WAIT;
		public List<String> judgedBy = new ArrayList<String>();
		public long time = System.currentTimeMillis();
	}

	public static class Judge {
		public String author, target, tradeId, message;
		public long time = System.currentTimeMillis();
	}

	public static class Coupon {
		public String id, owner, name, start, end, fromUser;
		public double price;
		public boolean used, drawn;
	}

	public static class Place {
		public int id;
		public String name, pinyin;
		public double lng, lat;
		public boolean hot;
		/** A country's cities; null for a city. */
		public List<Place> cities;
	}

	final Backend backend;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** shou_token to user id. */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** Where a captcha was "sent" (area code + phone, or e-mail) to the code. */
	public final Map<String, String> captchas = new HashMap<String, String>();
	public final List<Relation> follows = new ArrayList<Relation>();
	public final List<Relation> diggs = new ArrayList<Relation>();
	public final List<Picture> pictures = new ArrayList<Picture>();
	/** Post attachments: atta_id to the image's base url. */
	public final Map<String, String> attaches = new HashMap<String, String>();
	public final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	public final List<PostReply> replies = new ArrayList<PostReply>();
	public final List<Trade> trades = new ArrayList<Trade>();
	public final List<Judge> judges = new ArrayList<Judge>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final List<String> feedback = new ArrayList<String>();
	/** Pending withdrawal requests (/center/actdraw): user id to the request's fields. */
	public final Map<String, JSONObject> draws = new HashMap<String, JSONObject>();
	/** Uploaded image bytes by image id (the last part of its base url). */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Domestic cities, countries (with their cities), all places by id. */
	public final List<Place> cities = new ArrayList<Place>(), countries = new ArrayList<Place>();
	public final Map<Integer, Place> places = new HashMap<Integer, Place>();
	/** Reference data read from data/: splash, banners, version, area codes, seed. */
	public final JSONObject config;

	Store(Backend backend) {
		this.backend = backend;
		try {
			config = new JSONObject(data("config.json"));
			JSONObject local = new JSONObject(data("places.json"));
			readPlaces(local.getJSONArray("internal"), cities);
			readPlaces(local.getJSONArray("abroad"), countries);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A data file of the stand-in, read from stubs/server/data. */
	public static byte[] file(String name) throws java.io.IOException {
		return Files.readAllBytes(new File("stubs/server/data", name).toPath());
	}

	public static String data(String name) throws java.io.IOException {
		return new String(file(name), StandardCharsets.UTF_8);
	}

	private void readPlaces(JSONArray array, List<Place> into) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Place place = new Place();
			place.id = o.getInt("id");
			place.name = o.getString("name");
			place.pinyin = o.getString("pinyin");
			place.lng = o.optDouble("lng");
			place.lat = o.optDouble("lat");
			place.hot = o.optBoolean("hot");
			if (o.has("cities")) {
				place.cities = new ArrayList<Place>();
				readPlaces(o.getJSONArray("cities"), place.cities);
			}
			places.put(place.id, place);
			into.add(place);
		}
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
	}

	/** A new user with its EaseMob account registered on the chat stand-in. */
	public User newUser() {
		User user = new User();
		user.id = newId();
		user.hxId = "hx" + user.id;
		user.hxPwd = newId();
		user.qrCode = backend.url + "/img/qr" + user.id;
		images.put("qr" + user.id, PersonApi.qr(shareUrl(user)));
		EMChatManager.getInstance().createAccountOnServer(user.hxId, user.hxPwd);
		users.put(user.id, user);
		return user;
	}

	/** "Sends" a new 6-digit captcha to a phone (area code + number) or an e-mail. */
	public void sendCaptcha(String to) {
		captchas.put(to, String.valueOf(100000 + new Random().nextInt(900000)));
	}

	/** The reviews of a user, the latest first. */
	public List<Judge> judgesOf(User user) {
		List<Judge> list = new ArrayList<Judge>();
		for (Judge j : judges) if (j.target.equals(user.id)) list.add(0, j);
		return list;
	}

	/** A review as the lists show it, with its author as the user. */
	public JSONObject judge(Judge judge) throws JSONException {
		User author = users.get(judge.author);
		return brief(author).put("local_id", author.localId).put("local_name", placeName(author.localId))
				.put("message", judge.message).put("add_time", time(judge.time));
	}

	/** Issues a token for the user: the reply of every login, data{shou_token, huanxin_id, huanxin_pwd}. */
	public JSONObject login(User user) throws JSONException {
		String token = newId() + newId();
		tokens.put(token, user.id);
		return Reply.ok(new JSONObject().put("shou_token", token).put("huanxin_id", user.hxId)
				.put("huanxin_pwd", user.hxPwd));
	}

	/** Keeps an uploaded image and gives its base url. */
	public String saveImage(byte[] data) {
		String id = newId();
		images.put(id, data);
		return backend.url + "/img/" + id;
	}

	public static String time(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	public String placeName(int localId) {
		Place place = places.get(localId);
		return place == null ? "" : place.name;
	}

	public int countDigg(User user) {
		int count = 0;
		for (Relation r : diggs) if (r.to.equals(user.id)) count++;
		return count;
	}

	public int countTrade(User user) {
		int count = 0;
		for (Trade t : trades) {
			if (t.status == Trade.ACCEPTED && (t.host.equals(user.id) || t.guest.equals(user.id))) count++;
		}
		return count;
	}

	public int countJudge(User user) {
		int count = 0;
		for (Judge j : judges) if (j.target.equals(user.id)) count++;
		return count;
	}

	/** A nickname that a user other than self has fails with 3102. */
	public void checkName(String name, User self) throws Reply.Fail {
		for (User u : users.values()) {
			if (u != self && u.name.equals(name)) throw new Reply.Fail(3102);
		}
	}

	/** The user of that id; an unknown one fails with 3001. */
	public User user(String id) throws Reply.Fail {
		User user = users.get(id);
		if (user == null) throw new Reply.Fail(3001);
		return user;
	}

	public static void remove(List<Relation> relations, String from, String to) {
		relations.removeIf(r -> r.from.equals(from) && r.to.equals(to));
	}

	public static boolean has(List<Relation> relations, String from, String to) {
		for (Relation r : relations) if (r.from.equals(from) && r.to.equals(to)) return true;
		return false;
	}

	/** The age shown for a birthday, "" when unset. */
	public static String birth(User user) {
		if (user.birthYear == 0) return "";
		return (Calendar.getInstance().get(Calendar.YEAR) - user.birthYear) + "岁";
	}

	private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
	private static final int[] CONSTELLATION_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	public static String constellation(User user) {
		if (user.birthMonth == 0) return "";
		int m = user.birthMonth - 1;
		return CONSTELLATIONS[user.birthDay < CONSTELLATION_DAYS[m] ? m : m + 1];
	}

	/** How much of the profile is filled in, in percent. */
	public int complete(User user) {
		boolean hasPicture = false;
		for (Picture p : pictures) hasPicture |= p.owner.equals(user.id);
		boolean[] filled = {!user.avatar.isEmpty(), !user.name.isEmpty(), user.gender != 0, user.birthYear != 0,
				user.localId != 0, !user.sign.isEmpty(), !user.want.isEmpty(), !user.tags.isEmpty(), hasPicture,
				!user.phone.isEmpty() || !user.email.isEmpty()};
		int count = 0;
		for (boolean b : filled) if (b) count++;
		return count * 100 / filled.length;
	}

	public JSONArray tags(User user) throws JSONException {
		JSONArray array = new JSONArray();
		for (int tag : user.tags) array.put(new JSONObject().put("tag_id", tag));
		return array;
	}

	/** user_id, user_name, user_avatar. */
	public JSONObject brief(User user) throws JSONException {
		return new JSONObject().put("user_id", user.id).put("user_name", user.name).put("user_avatar", user.avatar);
	}

	/** A user card as the index, the search and the city lists show it, seen by viewer (null: a visitor). */
	public JSONObject card(User user, User viewer) throws JSONException {
		return brief(user).put("user_gender", user.gender).put("user_sign", user.sign)
				.put("count_digg", countDigg(user)).put("count_trade", countTrade(user))
				.put("share_url", shareUrl(user)).put("user_tag", tags(user))
				.put("user_background", user.background).put("user_founder", user.founder ? 1 : 0)
				.put("is_digg", viewer != null && has(diggs, viewer.id, user.id) ? 1 : 0)
				.put("user_type", user.type).put("user_birth", birth(user)).put("local_name", placeName(user.localId));
	}

	public static String shareUrl(User user) {
		return "http://m.bookapp.example/u/" + user.id;
	}

	/** A post as the lists show it: subject is the start of its message, bar_background its first picture or "". */
	public JSONObject post(Post post) throws JSONException {
		String subject = post.message.length() > 30 ? post.message.substring(0, 30) + "…" : post.message;
		return new JSONObject().put("thread_id", post.id).put("type_id", post.type).put("subject", subject)
				.put("bar_background", post.attaches.isEmpty() ? "" : attaches.get(post.attaches.get(0)));
	}
}
