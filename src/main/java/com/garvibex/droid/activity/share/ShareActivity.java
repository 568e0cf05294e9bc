/*
 * Shares one title, text, link and image to Weibo, QQ, Qzone, WeChat chat or Moments, and SMS, all
 * read from the starting intent. onCreate prepares an 80x80 center-clipped image: from the
 * launcher icon when no image URL is given, otherwise through the image loader. A late loader
 * result is stored by ShareHandler into mImage and isLoading. Every target except SMS first calls
 * checkBitmap, which blocks the share with a toast until mImage exists. WeChat requests are built
 * in doSendWechat, and this class also serves as the WeChat event handler.
 */
package com.garvibex.droid.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.application.Shou65Application;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.ym.android.component.ImageFactory;

public class ShareActivity extends BaseActivity implements OnClickListener, IWXAPIEventHandler {

    // params
    String mTitle;

    String mWord;

    String mUrl;

    String mImageUrl;

    Bitmap mImage;

    /**
     * True while an image load has started and its result has not arrived. ShareHandler clears it,
     * and checkBitmap uses it to avoid starting a second load.
     */
    boolean isLoading;

    // logic
    final ShareHandler handler = new ShareHandler(this);

    public ShareActivity() {
        super(R.layout.activity_share);
    }

    @Override
    protected void onInitData(Intent intent) {
        // Any of these extras is null when the caller did not supply it.
        mTitle = intent.getStringExtra("title");
        mWord = intent.getStringExtra("word");
        mUrl = intent.getStringExtra("url");
        mImageUrl = intent.getStringExtra("image_url");
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.vi_back).setOnClickListener(this);

        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_moment).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_qzone).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
    }

    @Override
    protected void onRestoreState(Bundle state) {

    }

    @Override
    protected void onCreate() {
        // A null or blank image URL uses the app icon at once, so no load is ever pending in that
        // case.
        if (mImageUrl == null || mImageUrl.trim().equals("")) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            mImage = ImageFactory.getCenterClipImage(bitmap, 80, 80);

        } else {
            // A non-null return is a bitmap available now. Null means the result will come later
            // through handler, which is why isLoading is set.
            Bitmap bitmap = Shou65Application.getImageLoader().getAd(mImageUrl, handler);
            if (bitmap != null) {
                mImage = ImageFactory.getCenterClipImage(bitmap, 80, 80);

            } else {
                isLoading = true;
            }
        }
    }

    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    protected void onForeground() {

    }

    @Override
    protected void onBackground() {

    }

    @Override
    protected void onReceiveBroadcast(int what, Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs backUp, so it uses the same fade-out transition as the on-screen back view.
        // The key is then reported with false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backUp();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    //
    // Go
    //

    void backUp() {
        finish();
        // Called right after finish so this animation pair replaces the default closing one.
        overridePendingTransition(R.anim.transitions_stay, R.anim.transitions_fade_out);
    }

    //
    // Do
    //

    void doSendWechat(int scene) {
        // A client is created for each share. handleIntent is given this activity's launch intent
        // with this object as the handler for onReq and onResp.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Nothing is sent if WeChat is not installed or does not support the API; each case shows
        // its own toast.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();

        } else {
            // The thumbnail is the stored 80x80 image scaled to 100x100.
            Bitmap bitmap = ImageFactory.getZoomImage(mImage, 100, 100);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = mTitle;
            message.description = mWord;
            message.setThumbImage(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request a distinct transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // The caller picks the scene: WXSceneTimeline for the Moments button, WXSceneSession
            // for the chat button.
            req.scene = scene;

            if (!api.isWXAppSupportAPI()) {
                Toast.makeText(this, "安装的微信版本不支持分享", Toast.LENGTH_SHORT).show();

            } else {
                api.sendReq(req);
            }
        }
    }

    //
    // Listener
    //

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.vi_back:
            backUp();
            break;

        case R.id.iv_weibo:
            // checkBitmap returns true while there is still no image, so the share runs only once
            // mImage is set.
            if (!checkBitmap()) {

                IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
                api.registerApp();

                WeiboMultiMessage message = new WeiboMultiMessage(); // 初始化微博的分享消息
                TextObject textObject = new TextObject();
                // Weibo gets one text made of the word and link joined by " - ", plus the 80x80
                // bitmap as the image.
                textObject.text = mWord + " - " + mUrl;

                message.textObject = textObject;

                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(mImage);

                message.imageObject = imageObject;

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = message;
                api.sendRequest(request);
            }
            break;

        case R.id.iv_qq:
            if (!checkBitmap()) {

                // QQ receives the image by its URL rather than mImage, yet is still gated on
                // checkBitmap like the other targets.
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", mTitle);
                params.putString("summary", mWord);
                params.putString("targetUrl", mUrl);
                params.putString("imageUrl", mImageUrl);
                params.putString("appName", "收留我");
                tencent.shareToQQ(this, params, null);
            }
            break;

        case R.id.iv_qzone:
            if (!checkBitmap()) {

                // Qzone takes image URLs as a list, which here holds only mImageUrl.
                ArrayList<String> strs = new ArrayList<String>();
                strs.add(mImageUrl);

                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", mTitle);
                params.putString("summary", mWord);
                params.putString("targetUrl", mUrl);
                params.putStringArrayList("imageUrl", strs);
                tencent.shareToQzone(this, params, null);
            }
            break;

        case R.id.iv_moment:
            if (!checkBitmap()) {
                doSendWechat(SendMessageToWX.Req.WXSceneTimeline);
            }
            break;

        case R.id.iv_wechat:
            if (!checkBitmap()) {
                doSendWechat(SendMessageToWX.Req.WXSceneSession);
            }
            break;

        case R.id.iv_message:
            // SMS needs no image, so this case skips checkBitmap. The smsto: URI has no address,
            // leaving the recipient to the user, and sms_body prefills the word and link separated
            // by a space.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", mWord + " " + mUrl);
            startActivity(intent);
            break;
        }
    }

    /**
     * Returns true when no image is ready (the caller must not share) and false when mImage is
     * set. With no image it shows a toast, and if no load is pending it asks the loader again. A
     * bitmap returned at once is clipped into mImage but true is still returned, so it is used on
     * the next tap. Otherwise isLoading stays set until ShareHandler delivers.
     */
    private boolean checkBitmap() {
        boolean noImage = true;

        if (mImage == null) {
            Toast.makeText(this, "载入分享图中，请稍后", Toast.LENGTH_SHORT).show();

            if (!isLoading) {
                Bitmap bitmap = Shou65Application.getImageLoader().getAd(mImageUrl, handler);
                if (bitmap != null) {
                    mImage = ImageFactory.getCenterClipImage(bitmap, 80, 80);

                } else {
                    isLoading = true;
                }
            }

        } else {
            noImage = false;
        }

        return noImage;
    }

    //
    // Wechat
    //

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {

        case BaseResp.ErrCode.ERR_COMM:
            break;

        case BaseResp.ErrCode.ERR_OK:
            break;

        case BaseResp.ErrCode.ERR_SENT_FAILED:
            break;

        case BaseResp.ErrCode.ERR_UNSUPPORT:
            break;

        case BaseResp.ErrCode.ERR_USER_CANCEL:
            break;

        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            break;
        }
    }

}
