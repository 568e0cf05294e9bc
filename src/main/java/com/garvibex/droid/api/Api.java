/*
 * Base for API calls: a subclass fills query, form or multipart fields, then post sends the
 * request on a new daemon thread. The worker builds the URL from the query fields, sends parts if
 * any exist and otherwise form fields, and reads a JSON body whose ret field decides the outcome.
 * On ret 0 the subclass's onComplete parses the result before a message with arg1 0 is posted; any
 * failure posts its error code instead. Both messages carry the what code and the Api itself as
 * obj, so the handler can cast it back and read parsed fields.
 */
package com.garvibex.droid.api;

import android.os.Handler;

import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.model.TokenModel;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ym.java.transfer.http.HttpException;
import org.ym.java.transfer.http.HttpTransfer;
import org.ym.java.transfer.http.HttpUrl;

/**
 * 用于支持进行API调用操作的抽象类，进行API调用时应该继承本类<p />
 * post时可选择带上TOKEN
 */
public abstract class Api {
    static final boolean DEBUG = false;
    static final String TAG = "Shou65Api";

    /**
     * Uses the built-in server unless the shou65.server system property is set.
     */
    protected static final String SERVER = System.getProperty("shou65.server", "https://api.bookapp.example/aos");

    /**
     * 组装完整的API地址
     */
    protected static String u(String url) {
        // For example u("/user") yields SERVER followed by "/user?ver=2.2.0"; VERSION is a
        // compile-time constant, so its later declaration does not matter.
        return SERVER + url + VERSION;
    }

    /**
     * HTTP API的版本
     */
    protected static final String VERSION = "?ver=2.2.0";

    private final Handler handler;
    private final int what;
    /**
     * Each map is created on first put; a repeated key overwrites the earlier value.
     */
    private Map<Object, Object> gets = null;
    private Map<Object, Object> forms = null;
    private Map<Object, Object> parts = null;

    protected Api(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public final void putGet(Object key, Object value) {
        if (gets == null) {
            gets = new HashMap<Object, Object>();
        }

        gets.put(key, value);
    }

    public final void putForm(Object key, Object value) {
        if (forms == null) {
            forms = new HashMap<Object, Object>();
        }

        forms.put(key, value);
    }

    public final void putPart(Object key, Object value) {
        if (parts == null) {
            parts = new HashMap<Object, Object>();
        }

        parts.put(key, value);
    }

    protected Api post(String url, boolean hasToken) {
        if (hasToken) {
            TokenModel model = Shou65Application.getToken();
            // The token is added only when not in the visit state; since parts take precedence, it
            // is not sent with multipart requests.
            if (model.state != TokenModel.STATE_VISIT) {
                putForm("shou_token", model.token);
            }
        }

        ApiThread thread = new ApiThread("POST", url, this);
        thread.setDaemon(true);
        thread.start();

        return this;
    }

    private class ApiThread extends Thread {
        private final String method;
        private final String url;
        private final Api api;

        private ApiThread(String method, String url, Api api) {
            this.method = method;
            this.url = url;
            this.api = api;
        }

        @Override
        public void run() {
            try {
                String url = HttpUrl.buildUp(this.url, api.gets, true);
                HttpTransfer transfer = new HttpTransfer(method, url);

                // When any part is set, form fields are ignored; files and streams are sent as
                // such, other values as their toString.
                if (api.parts != null) {
                    for (Map.Entry<?, ?> entry : api.parts.entrySet()) {
                        String key = entry.getKey().toString();
                        Object value = entry.getValue();
                        if (value instanceof File) {
                            transfer.sendPart(key, (File) value);
                        } else if (value instanceof InputStream) {
                            transfer.sendPart(key, (InputStream) value);
                        } else {
                            transfer.sendPart(key, value.toString());
                        }
                    }
                } else if (api.forms != null) {
                    transfer.sendForm(api.forms);
                }

                int code = transfer.getCode();
                // Codes below 400 are read as JSON; a missing or non-integer ret, an unparsable
                // body, or a JSONException from onComplete all become error 600.
                if (code < 400) {
                    try {
                        String body = transfer.getBody();
                        JSONObject json = new JSONObject(body);
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            // onComplete runs on this worker thread before the message is posted,
                            // so fields it sets are ready when the handler reads them.
                            api.onComplete(json);
                            sendToHandler();
                        } else {
                            api.onError(ret, url, method);
                        }
                    } catch (JSONException e) {
                        api.onError(600, url, method);
                    }
                } else {
                    api.onError(code, url, method);
                }
            } catch (HttpException e) {
                // 网络异常按类型映射为7xx错误码
                api.onError(700 + e.getType().ordinal(), this.url, method);
            }
        }


    }

    protected abstract void onComplete(JSONObject result) throws JSONException;

    /**
     * url and method go unused; only the error code reaches the handler, as arg1.
     */
    protected final void onError(int error, String url, String method) {
        if (handler != null) {
            handler.obtainMessage(what, error, 0, this).sendToTarget();
        }
    }

    protected final void sendToHandler() {
        if (handler != null) {
            handler.obtainMessage(what, 0, 0, this).sendToTarget();
        }
    }
}
