/*
 * Shows a web page, whose address comes in the "url" intent extra, in a WebView, and fetches the
 * same page's HTML separately to set up sharing. onCreate configures the WebView and loads the
 * address. It also asks App.current.httpHelper for the HTML, and the Handler callback stores the
 * result in contentHtml and calls PrepareShare. PrepareShare pulls the title and meta description
 * out with regexes. Only when a description is found does it show the share button and register
 * content and platform handlers. Those handlers read curTitle and viewUrl, so both must be set
 * before addWXPlatform and addQQQZonePlatform run.
 */
package info.mivirel.kcdhrss.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.helpers.ReHelper;

public class ViewPageActivity extends BaseActivity {
	private ImageButton btnBack, btnShare;
	private TextView txtTitle;
	private WebView webview;
	/**
	 * One share service per activity, used both by PrepareShare to register content and by the
	 * share button to open the share panel.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Empty defaults keep these non-null until the intent and the HTML fetch fill them in.
	 */
	private String curTitle = "", contentHtml = "", viewUrl = "";

	/**
	 * Appended to the app's files directory, and used as both the WebView database path and the
	 * app cache path.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	/**
	 * Registers two UMWXHandler instances with the current title and target URL. The second
	 * differs only by setToCircle(true).
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(ViewPageActivity.this, appId, appSecret);
		wxHandler.setTitle(curTitle);
		wxHandler.setTargetUrl(viewUrl);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(ViewPageActivity.this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTitle(curTitle);
		wxCircleHandler.setTargetUrl(viewUrl);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * The UMQQSsoHandler receives the title and target URL, but the QZoneSsoHandler receives only
	 * the target URL.
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ViewPageActivity.this, appId, appKey);
		qqSsoHandler.setTitle(curTitle);
		qqSsoHandler.setTargetUrl(viewUrl);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ViewPageActivity.this, appId, appKey);
		qZoneSsoHandler.setTargetUrl(viewUrl);
		qZoneSsoHandler.addToSocialSDK();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_page);
		// getStringExtra returns null when the extra is absent, and that null replaces the empty
		// default.
		viewUrl = getIntent().getStringExtra("url");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setRenderPriority(RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		webview.getSettings().setDatabasePath(cacheDirPath);
		webview.getSettings().setAppCachePath(cacheDirPath);
		webview.getSettings().setAppCacheEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				// Every link opens in this same WebView, and returning true stops the system from
				// handling it elsewhere.
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This sets the title shown in the bar. PrepareShare also sets txtTitle from the
				// regex match, so whichever of the two finishes last decides the text.
				String title = view.getTitle();
				txtTitle.setText(title);
				txtTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts appear as short toasts. confirm() releases the page's script, and
				// returning true tells the WebView that no dialog is needed.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		webview.loadUrl(viewUrl);

		btnShare = (ImageButton) findViewById(R.id.btnShare);

		// The Handler is created on the thread running onCreate, which is the UI thread, so
		// handleMessage can touch views in PrepareShare.
		App.current.httpHelper.getHtmlByThread(viewUrl, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Concatenating with "" turns a null msg.obj into the text "null" instead of
				// throwing an error.
				contentHtml = "" + msg.obj;
				PrepareShare();
				super.handleMessage(msg);
			}
		}, 1);
	}

	private void PrepareShare() {
		curTitle = ReHelper.Match(contentHtml, "<title>(.*?)</title>", 1);
		txtTitle.setText(curTitle);

		String content = ReHelper.Match(contentHtml, "<meta name=\"description\" content=\"(.*?)\"", 1);
		// TextUtils.isEmpty is true for both null and "", so sharing is switched on only when a
		// description was actually matched.
		if (!TextUtils.isEmpty(content)) {
			btnShare.setVisibility(View.VISIBLE);
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The platform list is set at click time, just before the share panel opens.
					mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
					mController.openShare(ViewPageActivity.this, false);
				}
			});

			// These SSO handlers and the content are registered each time PrepareShare runs with a
			// description.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			mController.setShareContent(content);
			mController.setShareImage(new UMImage(getBaseContext(), R.drawable.logo_share));

			addWXPlatform();
			addQQQZonePlatform();
		} else {
			btnShare.setVisibility(View.GONE);
		}
	}

}
