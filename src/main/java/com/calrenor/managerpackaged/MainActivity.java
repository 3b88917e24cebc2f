/*
 * Shows a full-screen WebView on a fixed portal address, with a page-script bridge named androidJs
 * whose adjustEvent calls log analytics events through AppsFlyer. Links with app schemes are
 * handed to other apps, and links containing "/page-loading" open in extra WebViews stacked in the
 * frame layout; all others load in place. The back key unwinds in a fixed order: first the top
 * stacked WebView, then the main history, then a two-press exit. A file input on the page opens an
 * image picker, and onActivityResult passes the chosen files back to the waiting callback.
 */
package com.calrenor.managerpackaged;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements ScriptInter.JSInterface {

    public final static int REQUEST_READ_PHONE_STATE = 1;
    private FrameLayout framelayout;
    private ValueCallback<Uri> mUploadMessage;
    private WebView webView;
    /**
     * Holds the page's pending file-input callback, set by onShowFileChooser; it must be answered
     * once and then cleared in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private String url;
    private final static int FILECHOOSER_RESULTCODE = 101;
    /**
     * Set when navigation goes to an address that does not contain the base url; onPageStarted
     * uses it to reload the base page and drop history on return.
     */
    private boolean isRefresh = false;
    private TextView loading;
    private ProgressBar progress_bar;
    /**
     * True during the two-second window after the first back press at the root; a second press
     * within that window finishes the activity.
     */
    private boolean isExit = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        framelayout = findViewById(R.id.framelayout);
        progress_bar = findViewById(R.id.progress_bar);
        loading = findViewById(R.id.loading);

        init();
        setting();
    }

    private void init() {
        url = "https://www.portal.example/?a=AFFILIATE_ID&fbPixelId=YOUR_PIXEL_ID";
        webView.loadUrl(url);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setting() {
        WebSettings settings = webView.getSettings();
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        // Network images stay blocked until onProgressChanged reports 100, so text and layout
        // render first.
        settings.setBlockNetworkImage(true);

        // The bridge is exposed to page scripts as androidJs, and setJSInterface registers this
        // activity as the listener whose adjustEvent overloads appear below.
        webView.addJavascriptInterface(new ScriptInter(this).setJSInterface(this), "androidJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                webView.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView webView, String pageUrl, Bitmap bitmap) {
                super.onPageStarted(webView, pageUrl, bitmap);
                loading.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.VISIBLE);
                // For example, after an outside link has set isRefresh, starting a page whose
                // address contains url with no back history reloads the base url; history is
                // cleared 1000 ms later, after the reload has begun, and the flag resets.
                if (isRefresh && pageUrl.contains(url) && !webView.canGoBack()) {
                    webView.loadUrl(url);
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    }, 1000);
                    isRefresh = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                if(!urls.contains(url)){
                    isRefresh = true;
                }
                progress_bar.setVisibility(View.GONE);
                try {
                    // App and mail schemes are passed to the system, and returning true stops the
                    // WebView from trying to load them itself.
                    if (urls.startsWith("tg:") || urls.startsWith("weixin://") || urls.startsWith("alipays://") || urls.startsWith("intent://") || urls.startsWith("mqqapi://") || urls.startsWith("zalo://") || urls.startsWith("mailto:")) {
                        if (urls.startsWith("mailto:")) {
                            Uri uri = Uri.parse(urls);
                            // For example, "mailto:name@host" gives the recipient "name@host";
                            // replace removes every "mailto:" it finds, not only the prefix.
                            String mail = urls.replace("mailto:", "");
                            String [] email={mail};
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra(Intent.EXTRA_EMAIL, email);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(intent);
                        } else if (urls.startsWith("intent://")) {
                            Intent intent = Intent.parseUri(urls, Intent.URI_INTENT_SCHEME);
                            // With component and selector cleared, the parsed intent resolves only
                            // by its action, data and categories, so the page cannot aim it at a
                            // named component.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(urls));
                            startActivity(intent);
                        }
                        return true;
                    } else if (urls.contains("/page-loading")) {
                        Log.e("TAG", "shouldOverrideUrlLoading->origin 加载新webview");
                        addWeb(urls);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ignore) {
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    loading.setVisibility(View.GONE);
                    // Images are unblocked the first time progress hits 100, and later loads keep
                    // them unblocked.
                    settings.setBlockNetworkImage(false);
                } else {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                mUploadCallbackAboveL = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("image/*");

                // Only openable images are offered; the pick returns to onActivityResult under
                // FILECHOOSER_RESULTCODE, and returning true means this activity owns the
                // callback.
                startActivityForResult(Intent.createChooser(i, "File Browser"),FILECHOOSER_RESULTCODE);

                return true;
                
            }

        });

    }

    /**
     * Each new WebView fills the frame and sits above earlier ones; its plain client keeps links
     * inside it, and onBackPressed removes and destroys it.
     */
    private void addWeb(String urls) {
        WebView mWeb = new WebView(this);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new MyWebViewClient());
        mWeb.loadUrl(urls);
        framelayout.addView(mWeb);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWeb.setLayoutParams(params);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在当前WebView中加载新的页面
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void adjustEvent(String eventname, String detail) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("detail", detail);
        // The listener only logs the outcome; the one-argument overload below sends the same event
        // with an empty value map.
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), eventname, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Cuslogs.log("event success");
            }

            @Override
            public void onError(int code, String error) {
                Cuslogs.log("event failure:" + error);
            }
        });
    }

    @Override
    public void adjustEvent(String eventname) {
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), eventname, new HashMap<>(), new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Cuslogs.log("event success");
            }

            @Override
            public void onError(int code, String error) {
                Cuslogs.log("event failure:" + error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Stacked WebViews are removed newest first and destroyed before the main WebView's back
        // history is considered.
        int childCount = framelayout.getChildCount();
        if (childCount >= 1) {
            WebView child = (WebView) framelayout.getChildAt(childCount - 1);
            framelayout.removeViewAt(childCount - 1);
            child.destroy();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (!isExit) {
            isExit = true;
            Cuslogs.toast(this, "press again to exit!");
            // exit clears the flag after 2000 ms, so presses 1.5 s apart finish the activity,
            // while presses 3 s apart show the toast again.
            webView.postDelayed(this::exit, 2000);
        } else {
            finish();
        }
    }

    private void exit() {
        isExit = false;
    }

    /**
     * android L以下系统返回结果回调，和onActivityResultAboveL相同
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {

            // Returns when no callback is waiting, for example when the page has already been
            // answered.
            if (null == this.mUploadMessage && null == mUploadCallbackAboveL) return;

            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            // The array callback takes priority, and the single result computed above is used only
            // by the one-Uri callback.
            if (null != mUploadCallbackAboveL) {

                onActivityResultAboveL(requestCode, resultCode, data);

            } else if (null != mUploadMessage) {

                mUploadMessage.onReceiveValue(result);

                mUploadMessage = null;

            }

        }

    }

    /**
     * 文件选择结果回调，将选中的文件交给网页
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                        Log.e("TAG", "onActivityResultAboveL: " + results[i].getPath());
                    }
                }
                // When both are present, the data string replaces the clip list, so a pick that
                // returns two clip items and a data string ends with one Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                Log.e("TAG", "onActivityResultAboveL: " + (results == null ? 0 : results.length));
            }
        }


        // A null array, from a cancel or missing data, tells the page no file was chosen; clearing
        // afterwards ensures the callback is answered only once.
        mUploadCallbackAboveL.onReceiveValue(results);

        mUploadCallbackAboveL = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the main WebView after the activity's own teardown.
        webView.destroy();
    }
}
