/*
 * Hosts an in-app browser screen built entirely in code: a colored title bar with a close button,
 * a thin progress bar and a WebView that loads the URL from the "data" intent extra. The
 * WebChromeClient drives the progress bar and sends page file pickers through
 * startActivityForResult, keeping the pending callback in a field until onActivityResult hands
 * back the picked image. The WebViewClient keeps http and https links in the WebView, closes the
 * screen on the india_objc scheme and passes other schemes to the system. Page script reaches
 * shareWeb and exit through the JavaScript object "share", and sharing drops file names that fail
 * isInsideCacheDir before building a system share.
 */
package com.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.app.utils.AppInitializer;
import com.app.utils.FileUtils;
import com.app.utils.SystemShare;
import com.lantenor.ifrfu.AppInstallChecker;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 应用内打开浏览器
 *
 */
public class WebBrowserActivity extends Activity {
    /**
     * Pending callback for the single-Uri openFileChooser path. openFileChooserImpl sets it, and
     * onActivityResult clears it after delivering a value, so each callback is answered at most
     * once.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser. onActivityResult answers it for request code 2, then
     * clears it.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes for startActivityForResult, so onActivityResult can tell which pending
     * callback the picked file belongs to.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;// 表单的结果回调
    public final static int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    /**
     * Lets inner classes reach the activity, such as the SSL dialog builder and JSInterface, where
     * "this" would mean the anonymous class.
     */
    public final WebBrowserActivity webContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // No layout resource is inflated for this screen; initView creates every view.
        initView();

    }

    private void initView() {
        RelativeLayout mLayout = new RelativeLayout(this);
        // Root layout that fills the window. The title bar, progress bar and WebView are all its
        // children.
        LayoutParams rllp = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // 设置布局参数
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLayout.setLayoutParams(rllp);
        setContentView(mLayout);

        // title
        RelativeLayout tLayout = new RelativeLayout(this);
        // Id 12 lets the progress bar be placed with RelativeLayout.BELOW, 12.
        tLayout.setId(12);
        LayoutParams rltlp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
        int titleHeight = 50;
        // Converts 50 dp to pixels for the current density; for example, 50 dp at density 3.0
        // gives 150 px. This replaces the 50 px passed to the constructor.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleHeight, getResources().getDisplayMetrics());
        rltlp.height = titleHeight;
        tLayout.setLayoutParams(rltlp);
        // Default bar color. It is replaced only when the "color" extra is a non-empty string such
        // as "#RRGGBB".
        tLayout.setBackgroundColor(Color.parseColor("#385cc2"));
        mLayout.addView(tLayout);
        String color = getIntent().getStringExtra("color");
        if (color != null && color.length() > 0) {
            tLayout.setBackgroundColor(Color.parseColor(color));
        }

        TextView title = new TextView(this);
        LayoutParams rtlp_text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置布局参数
        rtlp_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        rtlp_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rtlp_text.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(rtlp_text);
        title.setTextSize(22);
        title.setTextColor(Color.WHITE);
        try {
            // If there is no "title" extra, toString throws; the catch leaves the title blank and
            // the screen still builds.
            String titleStr = getIntent().getStringExtra("title").toString();
            if (titleStr != null && titleStr.length() > 0) {
                title.setText(titleStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tLayout.addView(title);

        Button close = new Button(this);
        int buttonSize = 32;
        // The close button is 32 dp square, or 96 px at density 3.0, replacing the 50 given to the
        // constructor.
        buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonSize, getResources().getDisplayMetrics());
        LayoutParams button_lp = new LayoutParams(50, 50);
        button_lp.width = buttonSize;
        button_lp.height = buttonSize;
        button_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        button_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(button_lp);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes the activity; no result is set.
                WebBrowserActivity.this.finish();
            }
        });
        close.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        tLayout.addView(close);

        // 进度
        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(13);
        // A strip 5 px high, anchored below the title bar (id 12).
        LayoutParams rlp_bar = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        rlp_bar.addRule(RelativeLayout.BELOW, 12);
        progressBar.setIndeterminate(false);
        // Horizontal drawables make setProgress values from 0 to 100 show as a filling bar.
        progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        progressBar.setLayoutParams(rlp_bar);
        mLayout.addView(progressBar);

        // 浏览器
        final WebView mWebView = new WebView(this);
        LayoutParams rltlpWeb = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int titleHeightTs = 50;
        titleHeightTs = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleHeightTs, getResources().getDisplayMetrics());
        // The top margin equals the 50 dp title height, so the page starts at the bottom edge of
        // the title bar.
        rltlpWeb.setMargins(0, titleHeightTs, 0, 0);
        mWebView.setLayoutParams(rltlpWeb);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // JavaScript must be on for the "share" interface added at the end of initView to be
        // callable from the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上允许加载http和https混合的页面
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mLayout.addView(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden. Any lower value makes it visible again, so the next
                // navigation brings it back.
                if (progress == 100) {

                    progressBar.setVisibility(View.GONE);
                } else {

                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(filePathCallback);
                // Returning true means this activity now owns filePathCallback. onActivityResult
                // always answers it, with null if the picker is cancelled, so WebView can open
                // another chooser later.
                return true;
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The starting URL comes from the "data" intent extra.
        mWebView.loadUrl(getIntent().getStringExtra("data").toString());
        mWebView.setWebViewClient(new WebViewClient() {
            // Every certificate error shows this dialog, and all three ways out (OK, Cancel, back
            // key) call handler.cancel, so the page never loads past the error.
            public void onReceivedSslError(WebView mWebView, final SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载，只提示用户
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(webContext);
                alertDialog.setMessage("SSL certificate validation failed");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int id) {
                        handler.cancel();
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }

                });
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the release of Back is handled, so one key press cancels once.
                        // Other keys return false and pass on.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }

                });
                alertDialog.create().show();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https load in this same WebView. Returning true stops WebView from also
                // loading the URL itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("india_objc://")) {
                    // The india_objc scheme closes the browser, then falls through to return
                    // false.
                    WebBrowserActivity.this.finish();
                } else {
                    try {
                        // Any other scheme, such as tel: or mailto:, goes to the system as
                        // ACTION_VIEW. If no app can open it, the exception is logged and the URL
                        // still counts as handled.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebBrowserActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        try {
            int textViewId = getResources().getIdentifier("textView2", "id", getPackageName());
            TextView tv = findViewById(textViewId);
            String titleStr = getIntent().getStringExtra("title").toString();
            if (titleStr != null && titleStr.length() > 0) {
                tv.setText(titleStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Exposes JSInterface to page script as "share", so a page can call share.shareWeb(...)
        // and share.exit().
        mWebView.addJavascriptInterface(new JSInterface(), "share");


        AppInitializer.getInstance(this).init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data gives null. Null is still delivered, which releases
        // WebView's pending chooser.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        // Only the callback matching the request code is answered; clearing it afterwards prevents
        // a second delivery.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 && mUploadMessageForAndroid5 != null) {
            // The Android 5 path expects an array: one picked Uri becomes a one-element array, and
            // null stays null.
            mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMessageForAndroid5 = null;
        }
    }

    // 文件浏览器相关
    @SuppressWarnings("null")
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> filePathCallback) {

        // The callback is saved before launching so onActivityResult can answer it. A second call
        // before the result arrives replaces the earlier one.
        mUploadMessageForAndroid5 = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered; fileChooserParams is not consulted.
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Builds a system share from page-supplied values. Without a category, it shares only text and
     * title. With a category, it adds files and targets that category: either a list built from
     * shareImagePath followed by the JSON fileNames, or, if that list ends up empty, the single
     * shareImagePath.
     */
    private void ShareSysText(String title, String category, String text, String shareImagePath, String fileNames) {
        SystemShare.Builder share = new SystemShare.Builder(WebBrowserActivity.this);
        if (TextUtils.isEmpty(title)) {
            // An empty title is replaced by a fixed default.
            title = "Qdoqrkzavzx App";
        }
        // A path with a ".." segment is dropped, leaving text only or the fileNames list. null
        // passes this check and stays null.
        if (!isInsideCacheDir(shareImagePath)) {
            shareImagePath = null;
        }

        if (!TextUtils.isEmpty(category)) {
            share.setContentType("text/plain");
            share.setTextContent(text);
            if (!TextUtils.isEmpty(fileNames)) {
                ArrayList<Uri> uris = null;
                try {
                    // fileNames must be a JSON array string such as ["a.png","b.png"]. If parsing
                    // fails, the error is logged, uris stays null, and the share falls back to the
                    // single image below.
                    JSONArray jsonfile = new JSONArray(fileNames);
                    if(jsonfile.length()>0){
                        uris = new ArrayList<Uri>();
                        if(!TextUtils.isEmpty(shareImagePath)){
                            // Names are resolved against the disk cache by
                            // FileUtils.getDiskCacheDirOutPath, and only files whose size is above
                            // zero are added.
                            String filePath = FileUtils.getDiskCacheDirOutPath(WebBrowserActivity.this,shareImagePath);
                            if(FileUtils.getFileSize(filePath)>0){
                                uris.add(Uri.parse(filePath));
                            }
                        }

                        // Example: for ["a.png","../b.png"], "../b.png" fails isInsideCacheDir and
                        // is skipped, while a.png is added only if its resolved file is not empty.
                        for(int i = 0;i<jsonfile.length();i++){
                            String fname = jsonfile.get(i).toString();
                            if (!isInsideCacheDir(fname)) {
                                continue;
                            }
                            String ipath = FileUtils.getDiskCacheDirOutPath(WebBrowserActivity.this, fname);
                            if(FileUtils.getFileSize(ipath)>0){
                                uris.add(Uri.parse(ipath));
                            }
                        }
                    }else {
                        uris = null;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // If no file survived, the share falls back to the single image, attached here
                // without the size check.
                if(uris!=null && uris.size()>0){
                    share.setshareFileUriList(uris);
                }else {
                    if(!TextUtils.isEmpty(shareImagePath)){
                        Uri fileUri = Uri.parse(FileUtils.getDiskCacheDirOutPath(WebBrowserActivity.this,shareImagePath));
                        share.setShareFileUri(fileUri);
                    }
                }
            }else {
                if(!TextUtils.isEmpty(shareImagePath)){
                    Uri fileUri = Uri.parse(FileUtils.getDiskCacheDirOutPath(WebBrowserActivity.this,shareImagePath));
                    share.setShareFileUri(fileUri);
                }
            }

            // The category is used as the share target. shareWeb has already returned 1 without
            // sharing when AppInstallChecker reports that category as not installed.
            share.setShareToComponent(category, null);
            share.setTitle(title);
            share.build().shareBySystem();
        } else {
            // With no category, this is a plain text share with a title and no files.
            share.setContentType("text/plain");
            share.setTextContent(text);
            share.setTitle(title);
            share.build().shareBySystem();
        }
    }

    /**
     * Returns false when any segment, split on / or \ and trimmed, is exactly "..". Both the raw
     * string and its Uri.decode form are checked, so "%2E%2E/x" is rejected too. "img/../x.png"
     * gives false, while "a..b.png" gives true. null gives true.
     */
    private static boolean isInsideCacheDir(String name) {
        if (name == null) {
            return true;
        }
        for (String candidate : new String[]{name, Uri.decode(name)}) {
            for (String part : candidate.split("[/\\\\]")) {
                if (part.trim().equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    // js可调用的类方法
    private final class JSInterface {
        @JavascriptInterface
        public int shareWeb(String category, String text, String shareImagePath, String title,
                            String fileNames) {
            // Returns 1 without sharing when a category is given and AppInstallChecker reports it
            // as not installed, and 0 once the share has started. An empty category skips the
            // check and shares plain text.
            if (!TextUtils.isEmpty(category) && !AppInstallChecker.isInstallApp(webContext, category)) {
                return 1;
            }
            // The argument order differs from shareWeb: title comes first in ShareSysText.
            ShareSysText(title, category, text, shareImagePath, fileNames);
            return 0;
        }

        @JavascriptInterface
        public void exit() {
            webContext.finish();
        }
    }

}
