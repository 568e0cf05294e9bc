// Part of the backend stand-in: user cards, search, places and likes (/index/*, /local/*, /user/actuserdigg*).
package shou65.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IndexApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		backend.on("/user/actuserdigg", request -> {
			Store.User user = request.user(), liked = store.user(request.get("user_id"));
			if (!Store.has(store.diggs, user.id, liked.id)) store.diggs.add(new Store.Relation(user.id, liked.id));
			return Reply.ok(new JSONObject().put("count", store.countDigg(liked)).put("message", "喜欢成功"));
		});

		backend.on("/user/actuserdiggdel", request -> {
			Store.User user = request.user(), liked = store.user(request.get("user_id"));
			Store.remove(store.diggs, user.id, liked.id);
			return Reply.ok(new JSONObject().put("count", store.countDigg(liked)).put("message", "已取消喜欢"));
		});

		// 首页名片：该城市（0 为全部）的用户，不含自己；第 1 页就没有或过了最后一页答 5202
		backend.on("/index/list", request -> {
			Store.User viewer = request.viewer();
			return Reply.page(members(store, request.getInt("local_id"), viewer), request.page(), 10, 5202,
					user -> store.card(user, viewer));
		});

		backend.on("/index/memberincity", request -> {
			Store.User viewer = request.viewer();
			return Reply.page(members(store, request.getInt("local_id"), null), request.page(), 10, 0,
					user -> store.card(user, viewer));
		});

		// 昵称含关键字的用户；名称含关键字的城市随第 1 页给出
		backend.on("/index/search", request -> {
			String keyword = request.get("keyword");
			Store.User viewer = request.viewer();
			List<Store.User> users = new ArrayList<Store.User>();
			for (Store.User user : store.users.values()) if (user.name.contains(keyword)) users.add(user);
			JSONArray city = new JSONArray();
			if (request.page() == 1) for (Store.Place place : spots(store)) if (place.name.contains(keyword)) city.put(area(place));
			JSONObject reply = Reply.page(users, request.page(), 10, 0, user -> store.card(user, viewer));
			reply.getJSONObject("data").put("city", city);
			return reply;
		});

		backend.on("/local/internal", request -> areas(store.cities, "city_list"));

		backend.on("/local/abroad", request -> areas(store.countries, "country_list"));

		backend.on("/local/abroadcity", request -> {
			Store.Place country = store.places.get(request.getInt("local_id"));
			if (country == null || country.cities == null) throw new Reply.Fail(3005);
			JSONArray list = new JSONArray();
			for (Store.Place city : country.cities) list.put(area(city));
			return Reply.ok(new JSONObject().put("local_id", country.id).put("name_chn", country.name).put("list", list));
		});

		// 离该经纬度最近的地方（800 公里内）；定位失败时 app 发来 0,0，那里没有地方
		backend.on("/local/geo", request -> {
			double lng = Double.parseDouble(request.get("lng")), lat = Double.parseDouble(request.get("lat"));
			Store.Place near = null;
			double nearest = 800;
			for (Store.Place place : spots(store)) {
				double r = Math.PI / 180, a = Math.sin((place.lat - lat) * r / 2), b = Math.sin((place.lng - lng) * r / 2);
				double km = 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat * r) * Math.cos(place.lat * r) * b * b));
				if (km < nearest) {
					nearest = km;
					near = place;
				}
			}
			if (near == null) throw new Reply.Fail(5201);
			return Reply.ok(new JSONArray().put(new JSONObject().put("local_id", near.id).put("name_chn", near.name)));
		});
	}

	static List<Store.User> members(Store store, int localId, Store.User viewer) {
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User user : store.users.values()) {
			if ((localId == 0 || user.localId == localId) && user != viewer) users.add(user);
		}
		return users;
	}

	/** 可以选作所在地的地方：城市，和不分城市的国家。 */
	static List<Store.Place> spots(Store store) {
		List<Store.Place> spots = new ArrayList<Store.Place>();
		for (Store.Place place : store.places.values()) if (place.cities == null) spots.add(place);
		return spots;
	}

	static JSONObject area(Store.Place place) throws JSONException {
		return new JSONObject().put("local_id", place.id).put("name_chn", place.name).put("name_pinyin", place.pinyin)
				.put("is_contain_city", place.cities == null ? 0 : 1);
	}

	/** 热门列表，和按拼音首字母分组的列表。 */
	static JSONObject areas(List<Store.Place> places, String key) throws JSONException {
		JSONArray hot = new JSONArray();
		for (Store.Place place : places) if (place.hot) hot.put(area(place));
		List<Store.Place> sorted = new ArrayList<Store.Place>(places);
		sorted.sort(Comparator.comparing(place -> place.pinyin));
		JSONObject letters = new JSONObject();
		for (Store.Place place : sorted) {
			String letter = place.pinyin.substring(0, 1).toUpperCase();
			if (!letters.has(letter)) letters.put(letter, new JSONArray());
			letters.getJSONArray(letter).put(area(place));
		}
		return Reply.ok(new JSONObject().put("hot_list", hot).put(key, letters));
	}

	private IndexApi() {
	}
}
