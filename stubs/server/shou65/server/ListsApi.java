// Part of the backend stand-in: your lists and settings: friends, likes, reviews, posts, points, coupons, password, feedback.
package shou65.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ListsApi {
	static final int SIZE = 10;

	static void register(Backend backend) throws Exception {
		final Store store = backend.store;

		// 互相关注、我关注的、关注我的，新的在前
		backend.on("/center/getfriendeachlist", request -> {
			Store.User me = request.user();
			return page(friends(store, r -> r.from.equals(me.id) && Store.has(store.follows, r.to, me.id), false),
					request, 3209, store::brief);
		});

		backend.on("/center/getfriendsendlist", request -> {
			Store.User me = request.user();
			return page(friends(store, r -> r.from.equals(me.id), false), request, 3210, store::brief);
		});

		backend.on("/center/getfriendreceivelist", request -> {
			Store.User me = request.user();
			return page(friends(store, r -> r.to.equals(me.id), true), request, 3211, store::brief);
		});

		backend.on("/center/getdigglist", request -> {
			Store.User me = request.user();
			List<Store.Relation> diggs = new ArrayList<Store.Relation>();
			for (Store.Relation r : store.diggs) if (r.to.equals(me.id)) diggs.add(0, r);
			return page(diggs, request, 3206,
					r -> store.brief(store.users.get(r.from)).put("add_time", Store.time(r.time)));
		});

		// 别人对我的评价，作者是每条的 user
		backend.on("/center/getjudgelist", request -> page(store.judgesOf(request.user()), request, 3206, store::judge));

		backend.on("/center/getbarlist", request -> {
			return page(UserApi.posts(store, request.user()), request, 3208, store::post);
		});

		// 积分：按做过的事计算，每件固定分数
		backend.on("/center/getcreditlist", request -> {
			Store.User me = request.user();
			JSONArray detail = new JSONArray();
			int total = points(store, me, detail);
			return Reply.ok(new JSONObject().put("total", total).put("is_apply", me.pointApplied ? 1 : 0).put("detail", detail));
		});

		// 申请管培生：花掉 2000 积分，只能申请一次
		backend.on("/center/actapply", request -> {
			Store.User me = request.user();
			if (me.pointApplied || points(store, me, new JSONArray()) < 2000) throw new Reply.Fail(3110);
			me.pointApplied = true;
			return Reply.message("申请已提交");
		});

		backend.on("/center/getcouponmyself", request -> {
			Store.User me = request.user();
			return page(coupons(store, me, false), request, 3217, c -> coupon(c)
					.put("used_start_time", c.start).put("used_end_time", c.end).put("is_used", c.used ? 1 : 0));
		});

		backend.on("/center/getcouponreceived", request -> {
			Store.User me = request.user();
			return page(coupons(store, me, true), request, 3218, c -> coupon(c)
					.put("from_user_id", c.fromUser).put("from_user_name", store.users.get(c.fromUser).name)
					.put("is_draw", c.drawn ? 1 : 0));
		});

		// 提现申请：一次只能有一个待处理的申请，提走全部未提现的收到的红包
		backend.on("/center/actdraw", request -> {
			Store.User me = request.user();
			if (store.draws.containsKey(me.id)) throw new Reply.Fail(3108);
			List<Store.Coupon> undrawn = coupons(store, me, true);
			undrawn.removeIf(c -> c.drawn);
			if (undrawn.isEmpty()) throw new Reply.Fail(3109);
			for (Store.Coupon c : undrawn) c.drawn = true;
			store.draws.put(me.id, new JSONObject().put("draw_type", request.get("draw_type"))
					.put("account", request.get("account")).put("true_name", request.get("true_name"))
					.put("phone", request.get("phone")));
			return Reply.ok();
		});

		backend.on("/center/actpassword", request -> {
			Store.User me = request.user();
			if (!me.password.equals(request.get("old_password"))) throw new Reply.Fail(3008);
			me.password = request.get("new_password");
			return Reply.ok();
		});

		backend.on("/about/actfeedback", request -> {
			store.feedback.add(request.get("message"));
			return Reply.ok();
		});
	}

	/** A page of a list; the first page is an empty list rather than the no-more code when there is nothing. */
	static <T> JSONObject page(List<T> all, Backend.Request request, int noMore, Reply.Item<T> item) throws Exception {
		return Reply.page(all, request.page(), SIZE, request.page() == 1 ? 0 : noMore, item);
	}

	/** The users of the follows that match, newest first: the followed ones, or the followers (fans). */
	static List<Store.User> friends(Store store, Predicate<Store.Relation> match, boolean fans) {
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.Relation r : store.follows) if (match.test(r)) users.add(0, store.users.get(fans ? r.from : r.to));
		return users;
	}

	/** The user's points: each kind earned (and the 2000 an application spent) added to detail; the total. */
	static int points(Store store, Store.User me, JSONArray detail) throws JSONException {
		int[][] rows = {{UserApi.posts(store, me).size(), 10}, {store.countTrade(me), 100}, {store.countJudge(me), 20},
				{store.countDigg(me), 5}, {me.pointApplied ? 1 : 0, -2000}};
		String[] titles = {"发布帖子", "完成交易", "收到评价", "收到喜欢", "申请管培生"};
		int total = 0;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][0] == 0) continue;
			detail.put(new JSONObject().put("title", titles[i]).put("count", rows[i][0] * rows[i][1]));
			total += rows[i][0] * rows[i][1];
		}
		return total;
	}

	/** The user's own coupons, or those received through bookings (fromUser set). */
	static List<Store.Coupon> coupons(Store store, Store.User user, boolean received) {
		List<Store.Coupon> coupons = new ArrayList<Store.Coupon>();
		for (Store.Coupon c : store.coupons) if (user.id.equals(c.owner) && received == (c.fromUser != null)) coupons.add(c);
		return coupons;
	}

	static JSONObject coupon(Store.Coupon c) throws JSONException {
		return new JSONObject().put("coupon_id", c.id).put("coupon_name", c.name).put("coupon_price", c.price);
	}

	private ListsApi() {
	}
}
