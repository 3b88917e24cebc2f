/*
 * Shows the pages a launch Intent names in a WebView with a row of buttons, or hands the main url
 * straight to a browser. onCreate reads every value from String extras. When goweb is "1" it opens
 * url outside the app and finishes before any layout is set. Otherwise it loads url (or url1 when
 * url is blank), switches to url1 when the main frame fails, gives each button its own link, and
 * may show a notice dialog and an update dialog. The webView field is shared by the button
 * listeners and back handling, so these depend on the non-goweb path having run.
 */
package com.calrenor.managerpackaged;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * content页面: 显示配置接口给出的 url，url1 为备用线路
 */
public class PackActivity extends AppCompatActivity {

    /**
     * Assigned only on the non-goweb path of onCreate; onBackPressed and the load buttons read it.
     */
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String url1 = intent.getStringExtra("url1");
        String downloadUrl = intent.getStringExtra("download_url");
        // "1".equals keeps a missing goweb extra (null) on the in-app path. The return after
        // finish() stops the rest of onCreate from looking up views that were never inflated.
        if ("1".equals(intent.getStringExtra("goweb"))) {
            openBrowser(url);
            finish();
            return;
        }
        setContentView(R.layout.activity_pack);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Only main-frame errors count, so a failing sub-resource such as an image leaves the
            // page alone. Skipping when the WebView already shows url1 keeps a failing backup from
            // reloading itself, and a blank url1 means there is no backup.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 主页面加载失败时切换到备用线路
                if (request.isForMainFrame() && !Cuslogs.isBlank(url1) && !url1.equals(view.getUrl())) {
                    view.loadUrl(url1);
                }
            }
        });
        webView.loadUrl(Cuslogs.isBlank(url) ? url1 : url);

        loadOnClick(R.id.home, url);
        loadOnClick(R.id.offers, intent.getStringExtra("discount_url"));
        loadOnClick(R.id.bonus, intent.getStringExtra("handsel_url"));
        loadOnClick(R.id.safety, intent.getStringExtra("safety_url"));
        // Download goes to a browser, not the WebView; the update dialog's button uses the same
        // link.
        findViewById(R.id.download).setOnClickListener(v -> openBrowser(downloadUrl));
        String share = intent.getStringExtra("share");
        findViewById(R.id.share).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share), null)));

        String content = intent.getStringExtra("content");
        if (!Cuslogs.isBlank(content)) {
            // Both dialogs can appear; the update dialog is shown second, so it is the latest one.
            new AlertDialog.Builder(this).setMessage(content).setPositiveButton(android.R.string.ok, null).show();
        }
        String version = intent.getStringExtra("version");
        // Any version string that differs from the build's version name prompts, whether higher or
        // lower: "9.9.9" prompts, the build's own name does not, and a blank or missing version
        // skips the check.
        if (!Cuslogs.isBlank(version) && !version.equals(BuildConfig.VERSION_NAME)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.update_message, version))
                    .setPositiveButton(R.string.update, (dialog, which) -> openBrowser(downloadUrl))
                    .show();
        }
    }

    private void loadOnClick(int id, String link) {
        // The link is captured when the listener is set, so each button keeps the extra it was
        // given at creation.
        findViewById(id).setOnClickListener(v -> webView.loadUrl(link));
    }

    private void openBrowser(String link) {
        // Used for goweb, download and the update button; these links always open outside the app.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and closes the screen only when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
