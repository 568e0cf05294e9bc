// Part of the backend stand-in: the reply shapes of the app's API ({"ret":..,"data":..}).
package shou65.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {
	/** A non-zero ret code, thrown by an endpoint. */
	public static class Fail extends Exception {
		public final int ret;

		public Fail(int ret) {
			super("ret " + ret);
			this.ret = ret;
		}
	}

	public interface Item<T> {
		JSONObject json(T item) throws JSONException;
	}

	public static JSONObject ret(int ret) {
		try {
			return new JSONObject().put("ret", ret);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject ok() {
		return ret(0);
	}

	public static JSONObject ok(Object data) throws JSONException {
		return ok().put("data", data);
	}

	/** An action's reply that the app toasts: data{message}. */
	public static JSONObject message(String message) throws JSONException {
		return ok(new JSONObject().put("message", message));
	}

	/**
	 * One page of items, data{page, page_size, pages, count, list}. A page past the last one fails with
	 * {@code noMore}; with noMore 0 it answers an empty list that echoes the page asked for.
	 */
	public static <T> JSONObject page(List<T> all, int page, int size, int noMore, Item<T> item) throws Exception {
		int pages = (all.size() + size - 1) / size;
		if (page > pages && noMore != 0) throw new Fail(noMore);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.put(item.json(all.get(i)));
		}
		return ok(new JSONObject().put("page", page).put("page_size", size).put("pages", pages)
				.put("count", all.size()).put("list", list));
	}

	private Reply() {
	}
}
