// Part of the backend stand-in: the bar: posts, replies, search, publishing (/bar/*).
package shou65.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BarApi {
	static final int PAGE_SIZE = 10;

	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		// Banners from data/config.json, their images kept as uploads; a banner's "seed" is made at start, and its
		// value becomes the id of that seed: the user of that name, or the post that user wrote
		final JSONArray banners = store.config.getJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject banner = banners.getJSONObject(i), seed = banner.optJSONObject("seed");
			banner.put("image_url", store.saveImage(Store.file(banner.getString("image"))));
			if (seed == null) continue;
			Store.User user = null;
			for (Store.User u : store.users.values()) if (u.name.equals(seed.getString("user"))) user = u;
			if (user == null) {
				user = store.newUser();
				user.name = seed.getString("user");
			}
			banner.put("value", seed.has("message") ? newPost(store, user, seed.getInt("local_id"), seed.getInt("type_id"),
					seed.getString("message"), "").id : user.id);
		}

		backend.on("/bar/banner", request -> Reply.ok(banners));

		backend.on("/bar/list", request -> {
			int localId = request.getInt("local_id");
			List<Store.Post> posts = new ArrayList<Store.Post>();
			for (Store.Post p : store.posts.values()) if (localId == 0 || p.localId == localId) posts.add(0, p);
			return Reply.page(posts, request.page(), PAGE_SIZE, 5204, p -> item(store, p));
		});

		backend.on("/bar/search", request -> {
			List<Store.Post> posts = new ArrayList<Store.Post>();
			for (Store.Post p : store.posts.values()) if (p.message.contains(request.get("keyword"))) posts.add(0, p);
			return Reply.page(posts, request.page(), PAGE_SIZE, 0, p -> item(store, p));
		});

		backend.on("/bar/getthread", request -> {
			Store.Post post = post(store, request.get("thread_id"));
			Store.User viewer = request.viewer();
			JSONArray images = new JSONArray();
			for (String id : post.attaches) images.put(new JSONObject().put("atta_id", id).put("image_url", store.attaches.get(id)));
			List<Store.PostReply> replies = replies(store, post);
			JSONArray firstPage = Reply.page(replies, 1, PAGE_SIZE, 0, r -> reply(store, r, viewer))
					.getJSONObject("data").getJSONArray("list");
			return Reply.ok(item(store, post).put("is_myself", mine(post.userId, viewer)).put("count_replie", replies.size())
					.put("message", post.message).put("share_url", "http://m.bookapp.example/bar/" + post.id)
					.put("image_list", images).put("replie_list", firstPage));
		});

		backend.on("/bar/getreplie", request -> {
			Store.User viewer = request.viewer();
			return Reply.page(replies(store, post(store, request.get("thread_id"))), request.page(), PAGE_SIZE, 5205,
					r -> reply(store, r, viewer));
		});

		backend.on("/bar/actreplie", request -> {
			Store.User user = request.user();
			Store.PostReply reply = new Store.PostReply();
			reply.id = Store.newId();
			reply.postId = post(store, request.get("thread_id")).id;
			reply.userId = user.id;
			reply.message = request.get("message");
			for (Store.PostReply r : store.replies) {
				if (r.id.equals(request.get("replie_id"))) {
					// 回复某条回复时，如客户端所示以 "@昵称 " 开头
					reply.toReplyId = r.id;
					reply.message = "@" + store.users.get(r.userId).name + " " + reply.message;
				}
			}
			store.replies.add(reply);
			return Reply.ok(new JSONObject().put("thread_id", reply.postId).put("replie_id", reply.id).put("message", "回复成功"));
		});

		backend.on("/bar/delthread", request -> {
			Store.Post post = post(store, request.get("thread_id"));
			if (mine(post.userId, request.user()) == 0) throw new Reply.Fail(5201);
			store.posts.remove(post.id);
			store.replies.removeIf(r -> r.postId.equals(post.id));
			return Reply.message("帖子已删除");
		});

		backend.on("/bar/delreplie", request -> {
			Store.User user = request.user();
			if (!store.replies.removeIf(r -> r.id.equals(request.get("replie_id")) && r.userId.equals(user.id))) {
				throw new Reply.Fail(5201);
			}
			return Reply.message("回复已删除");
		});

		backend.on("/bar/uploadpic", request -> {
			request.user();
			String id = Store.newId();
			store.attaches.put(id, store.saveImage(request.files.get("image")));
			return Reply.ok(new JSONObject().put("atta_id", id));
		});

		backend.on("/bar/actthread", request -> {
			Store.Post post = newPost(store, request.user(), request.getInt("local_id"), request.getInt("type_id"),
					request.get("message"), request.get("atta_id_string"));
			return Reply.ok(new JSONObject().put("thread_id", post.id).put("message", "发布成功"));
		});
	}

	/** A new post; attaches are the atta_ids of uploaded pictures, comma-separated. */
	static Store.Post newPost(Store store, Store.User user, int localId, int type, String message, String attaches) {
		Store.Post post = new Store.Post();
		post.id = Store.newId();
		post.userId = user.id;
		post.localId = localId;
		post.type = type;
		post.message = message;
		for (String id : attaches.split(",")) if (store.attaches.containsKey(id)) post.attaches.add(id);
		store.posts.put(post.id, post);
		return post;
	}

	/** The post of that id; an unknown one fails with 5201 (so does one not yours to delete). */
	static Store.Post post(Store store, String id) throws Reply.Fail {
		Store.Post post = store.posts.get(id);
		if (post == null) throw new Reply.Fail(5201);
		return post;
	}

	/** Its replies, newest first. */
	static List<Store.PostReply> replies(Store store, Store.Post post) {
		List<Store.PostReply> replies = new ArrayList<Store.PostReply>();
		for (Store.PostReply r : store.replies) if (r.postId.equals(post.id)) replies.add(0, r);
		return replies;
	}

	static int mine(String userId, Store.User viewer) {
		return viewer != null && viewer.id.equals(userId) ? 1 : 0;
	}

	static JSONObject item(Store store, Store.Post post) throws JSONException {
		Store.User user = store.users.get(post.userId);
		return store.post(post).put("user_id", user.id).put("user_name", user.name).put("user_avatar", user.avatar)
				.put("local_name", store.placeName(post.localId)).put("add_time", Store.time(post.time));
	}

	static JSONObject reply(Store store, Store.PostReply reply, Store.User viewer) throws JSONException {
		Store.User user = store.users.get(reply.userId);
		return store.brief(user).put("replie_id", reply.id).put("local_name", store.placeName(user.localId))
				.put("message", reply.message).put("add_time", Store.time(reply.time)).put("is_myself", mine(user.id, viewer));
	}

	private BarApi() {
	}
}
