// 微信 SDK 的替身：微信视为已安装；分享请求记下，并以 ERR_OK 回应给 handleIntent 传入的 handler
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static BaseReq sLastReq; // 最近一次分享，供测试查看

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			IWXAPIEventHandler mHandler;

			// 传入的 Intent 不是微信发来的，只记下 handler 以便回应
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				mHandler = handler;
				return false;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sLastReq = req;
				BaseResp resp = new BaseResp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				// Replies synchronously inside sendReq, unlike the SDK, whose response arrives
				// later through an Intent sent by WeChat.
				mHandler.onResp(resp);
				return true;
			}
		};
	}
}
