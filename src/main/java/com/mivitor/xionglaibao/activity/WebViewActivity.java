/*
 * Shows a web page in a full-screen WebView, taking the page address and header text from the
 * Intent extras "url" and "title". onCreate binds the views, configures the WebView, starts
 * loading and wires the back icon. It then lets the layout draw behind a transparent status bar
 * and sizes a placeholder view to the bar's height. Back presses walk the WebView's history before
 * closing the activity, and onDestroy blanks and destroys the WebView. bindViews must run first,
 * since every later step reads the fields it fills.
 */
package com.mivitor.xionglaibao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitor.xionglaibao.R;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Makes the placeholder exactly as tall as the status bar so page content starts below it,
     * because the layout is drawn behind the bar. For example, a reported height of 72 px makes
     * the placeholder 72 px. A result of 0 means the lookup failed, and the placeholder is then
     * removed from layout entirely.
     */
    private void adjustStatusBarPadding() {
        // 动态获取状态栏占位View
        View statusBarPlaceholder = findViewById(R.id.statusBarPlaceholder);

        // 获取状态栏高度
        int statusBarHeight = getStatusBarHeight();

        // 动态设置占位View的高度
        if (statusBarHeight > 0) {
            ViewGroup.LayoutParams params = statusBarPlaceholder.getLayoutParams();
            params.height = statusBarHeight;
            statusBarPlaceholder.setLayoutParams(params);
        } else {
            // 状态栏高度获取失败时隐藏占位View
            statusBarPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when no such resource exists, so the method then returns 0, which adjustStatusBarPadding
        // treats as unknown.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Must run after setContentView; before that findViewById returns null, and the later setup
     * steps would dereference null fields.
     */
    private void bindViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.ivBack);
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled so that script-driven pages and pages using web
        // storage can work. LOAD_DEFAULT lets normal cache headers decide between cache and
        // network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView rather than handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Mirrors load progress (0 to 100) onto the bar. The bar hides once progress reaches 100
        // and shows again when a new load reports less.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Steps back one page while the WebView has history; only with no history left does the
        // activity close as usual.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        bindViews();

        // 从Intent中获取URL和标题数据
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // 设置标题（如果有）
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }

        setupWebView();

        // 加载URL
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon reuses onBackPressed, so it follows the same history-first rule as
                // the system back key.
                onBackPressed();
            }
        });

        // 设置状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE draws content under the transparent status bar,
        // which is why adjustStatusBarPadding has to follow.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // 动态调整布局适配状态栏
        adjustStatusBarPadding();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Swaps in an empty document and drops the history before destroying the WebView, then
            // clears the field so the destroyed instance is no longer referenced.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        }
        super.onDestroy();
    }
}
