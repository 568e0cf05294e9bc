// Part of the backend stand-in: other users: profile, follows, album likes, reviews, bookings (/user/*, /center/*trade*, /center/actjudge).
package shou65.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserApi {
	static final int PAGE_SIZE = 10;

	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		backend.on("/user/actuserfriendadd", request -> {
			Store.User user = request.user(), followed = store.user(request.get("user_id"));
			if (!Store.has(store.follows, user.id, followed.id)) store.follows.add(new Store.Relation(user.id, followed.id));
			return Reply.ok();
		});

		backend.on("/user/actuserfrienddel", request -> {
			Store.User user = request.user(), followed = store.user(request.get("user_id"));
			Store.remove(store.follows, user.id, followed.id);
			return Reply.ok();
		});

		backend.on("/user/gethome", request -> {
			Store.User user = store.user(request.get("user_id")), viewer = request.viewer();
			JSONArray pictures = new JSONArray();
			for (Store.Picture p : store.pictures) {
				if (p.owner.equals(user.id)) {
					pictures.put(new JSONObject().put("pic_id", p.id).put("image_url", p.url).put("count_digg", p.likes.size()));
				}
			}
			JSONObject info = store.card(user, viewer).put("is_self", user == viewer ? 1 : 0).put("huanxin_id", user.hxId)
					.put("user_const", Store.constellation(user)).put("local_id", user.localId).put("user_want", user.want)
					.put("is_friend_relation", viewer != null && Store.has(store.follows, viewer.id, user.id) ? 1 : 0)
					.put("count_judge", store.countJudge(user));
			return Reply.ok(new JSONObject().put("user_info", info)
					.put("user_digg", firstPage(Reply.page(likers(store, user), 1, PAGE_SIZE, 0, store::brief)))
					.put("user_pic", pictures)
					.put("user_bar", firstPage(Reply.page(posts(store, user), 1, PAGE_SIZE, 0, store::post)))
					.put("user_price", new JSONObject().put("price", user.price)));
		});

		backend.on("/user/getbar", request -> Reply.page(posts(store, store.user(request.get("user_id"))), request.page(),
				PAGE_SIZE, 3212, store::post));

		backend.on("/user/getdigg", request -> Reply.page(likers(store, store.user(request.get("user_id"))), request.page(),
				PAGE_SIZE, 3214, store::brief));

		backend.on("/user/getjudge", request -> Reply.page(store.judgesOf(store.user(request.get("user_id"))),
				request.page(), PAGE_SIZE, 3213, store::judge));

		backend.on("/user/actpicdigg", request -> {
			Store.User user = request.user();
			for (Store.Picture p : store.pictures) {
				if (p.id.equals(request.get("pic_id"))) {
					if (!p.likes.contains(user.id)) p.likes.add(user.id);
					return Reply.ok(new JSONObject().put("count", p.likes.size()).put("message", "赞了这张照片"));
				}
			}
			throw new Reply.Fail(3001);
		});

		// the host's price and the caller's own unused coupons (not those received through trades)
		backend.on("/user/getusertrade", request -> {
			Store.User user = request.user(), host = store.user(request.get("user_id"));
			JSONArray coupons = new JSONArray();
			for (Store.Coupon c : store.coupons) {
				if (c.owner.equals(user.id) && !c.used && c.fromUser == null) {
					coupons.put(ListsApi.coupon(c));
				}
			}
			return Reply.ok(new JSONObject().put("price", host.price).put("coupon", coupons));
		});

		backend.on("/user/actusertrade", request -> {
			Store.User user = request.user(), host = store.user(request.get("user_id"));
			for (Store.Trade t : store.trades) {
				if (t.guest.equals(user.id) && t.host.equals(host.id) && t.status == Store.Trade.WAIT) throw new Reply.Fail(3106);
			}
			Store.Trade trade = new Store.Trade();
			trade.couponId = request.get("coupon_id");
			if (!trade.couponId.isEmpty()) {
				Store.Coupon coupon = coupon(store, trade.couponId);
				if (coupon == null || !coupon.owner.equals(user.id) || coupon.used) throw new Reply.Fail(3104);
				coupon.used = true;
			}
			trade.id = Store.newId();
			trade.guest = user.id;
			trade.host = host.id;
			trade.price = Double.parseDouble(request.get("price"));
			trade.start = request.get("start_time");
			trade.end = request.get("end_time");
			trade.desc = request.get("desc");
			store.trades.add(trade);
			return Reply.message("预约已发送，请等待对方确认");
		});

		backend.on("/center/gettradereceivelist", request -> {
			Store.User user = request.user();
			return Reply.page(trades(store, t -> t.host.equals(user.id) && t.status == Store.Trade.WAIT), request.page(),
					PAGE_SIZE, 3205, t -> book(store, t, user));
		});

		backend.on("/center/gettradesendlist", request -> {
			Store.User user = request.user();
			return Reply.page(trades(store, t -> t.guest.equals(user.id)), request.page(), PAGE_SIZE, 3204,
					t -> book(store, t, user).put("trade_status", String.valueOf(t.status)).put("trade_message", t.message));
		});

		backend.on("/center/gettradeacceptlist", request -> {
			Store.User user = request.user();
			return Reply.page(trades(store, t -> t.status == Store.Trade.ACCEPTED && (t.host.equals(user.id)
					|| t.guest.equals(user.id))), request.page(), PAGE_SIZE, 3203,
					t -> book(store, t, user).put("is_show_judge", t.judgedBy.contains(user.id) ? 0 : 1));
		});

		// a host accepting a booking paid with a coupon receives that coupon's worth (listed in "coupons received")
		backend.on("/center/acttradeaccept", request -> {
			Store.Trade trade = waiting(store, request);
			trade.status = Store.Trade.ACCEPTED;
			trade.message = "对方已接受";
			if (!trade.couponId.isEmpty()) {
				Store.Coupon used = coupon(store, trade.couponId), received = new Store.Coupon();
				received.id = Store.newId();
				received.owner = trade.host;
				received.fromUser = trade.guest;
				received.name = used.name;
				received.price = used.price;
				received.start = used.start;
				received.end = used.end;
				store.coupons.add(received);
			}
			return Reply.ok();
		});

		backend.on("/center/acttraderefuse", request -> {
			Store.Trade trade = waiting(store, request);
			trade.status = Store.Trade.REFUSED;
			trade.message = "对方拒绝了预约：" + request.get("message");
			return Reply.ok();
		});

		backend.on("/center/acttradeignore", request -> {
			Store.Trade trade = waiting(store, request);
			trade.status = Store.Trade.IGNORED;
			trade.message = "对方没有回应";
			return Reply.ok();
		});

		// each party of an accepted trade reviews the other once; otherwise 3107
		backend.on("/center/actjudge", request -> {
			Store.User user = request.user();
			for (Store.Trade t : store.trades) {
				if (t.id.equals(request.get("trade_id")) && t.status == Store.Trade.ACCEPTED && !t.judgedBy.contains(user.id)
						&& (t.host.equals(user.id) && t.guest.equals(request.get("user_id"))
						|| t.guest.equals(user.id) && t.host.equals(request.get("user_id")))) {
					Store.Judge judge = new Store.Judge();
					judge.author = user.id;
					judge.target = request.get("user_id");
					judge.tradeId = t.id;
					judge.message = request.get("message");
					store.judges.add(judge);
					t.judgedBy.add(user.id);
					return Reply.message("评价成功");
				}
			}
			throw new Reply.Fail(3107);
		});
	}

	static JSONArray firstPage(JSONObject page) throws Exception {
		return page.getJSONObject("data").getJSONArray("list");
	}

	/** Who liked the user, the latest first. */
	static List<Store.User> likers(Store store, Store.User user) {
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.Relation r : store.diggs) if (r.to.equals(user.id)) users.add(0, store.users.get(r.from));
		return users;
	}

	static List<Store.Post> posts(Store store, Store.User user) {
		List<Store.Post> posts = new ArrayList<Store.Post>();
		for (Store.Post p : store.posts.values()) if (p.userId.equals(user.id)) posts.add(0, p);
		return posts;
	}

	static List<Store.Trade> trades(Store store, Predicate<Store.Trade> which) {
		List<Store.Trade> trades = new ArrayList<Store.Trade>();
		for (Store.Trade t : store.trades) if (which.test(t)) trades.add(0, t);
		return trades;
	}

	/** A booking as the lists show it, with the other party as its user. */
	static JSONObject book(Store store, Store.Trade trade, Store.User user) throws org.json.JSONException {
		return store.brief(store.users.get(trade.host.equals(user.id) ? trade.guest : trade.host))
				.put("trade_id", trade.id).put("performance_starttime", trade.start).put("performance_endtime", trade.end)
				.put("performance_price", trade.price).put("performance_desc", trade.desc).put("add_time", Store.time(trade.time));
	}

	/** The caller's waiting booking of trade_id, as its host; otherwise 3105. */
	static Store.Trade waiting(Store store, Backend.Request request) throws Reply.Fail {
		Store.User user = request.user();
		for (Store.Trade t : store.trades) {
			if (t.id.equals(request.get("trade_id")) && t.host.equals(user.id) && t.status == Store.Trade.WAIT) return t;
		}
		throw new Reply.Fail(3105);
	}

	static Store.Coupon coupon(Store store, String id) {
		for (Store.Coupon c : store.coupons) if (c.id.equals(id)) return c;
		return null;
	}

	private UserApi() {
	}
}
