/*
 * Connects a WebView to its listener. The constructor attaches a UrlWebViewClient and a
 * WebChromeClient, then applies CommerceHelper.setupWebView with the listener's JavaScript object.
 * The chrome client forwards titles and progress to the listener, copies titles into the client's
 * pageTitles, asks the user about location access, and opens an image picker for file inputs.
 * Picked images come back through onActivityResult, which hands them to the saved upload callback
 * once. tryGoBack walks the history and skips URLs that the client recorded as pass-through.
 */
package com.sylavio.cc.activity.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.UrlUtils;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.Map;

public class WebViewHelper {
    private WebViewListener listener;
    private final Activity activity;
    private final WebView webView;
    private UrlWebViewClient webViewClient;

    /**
     * Read only by setupWebView, which runs in the constructor, so changing it later does not
     * alter the setup already applied.
     */
    private boolean injectJavaScript = true;

    /**
     * Pending upload callbacks: the array form comes from onShowFileChooser and the single-Uri
     * form from openFileChooser; each is cleared once its result is delivered.
     */
    private ValueCallback<Uri[]> fileUploadCallbacks;
    private ValueCallback<Uri> fileUploadCallback;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title goes to the listener, and on SDK above 18 it is also saved under the
            // current URL so that doUpdateVisitedHistory can report it again.
            if (title != null && !CommerceHelper.isCurrentPageUrl(view, title)) {
                listener.onGetTitle(view.getUrl(), title);
            }
            if (Build.VERSION.SDK_INT > 18 && view.getUrl() != null) {
                webViewClient.putPageTitle(view.getUrl(), title);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The choice is passed back with retain set to false, so it covers this request only;
            // dismissing the dialog counts as a denial.
            new AlertDialog.Builder(activity)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            listener.onLoadProgress(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true commits to calling filePathCallback later, which onActivityResult
            // does with the picked images or with null.
            fileUploadCallbacks = filePathCallback;
            openImageChooser();
            return true;
        }

        // These overloads carry no @Override; each stores the single-Uri callback and opens the
        // same picker.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileUploadCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            fileUploadCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileUploadCallback = uploadMsg;
            openImageChooser();
        }
    };

    /**
     * The listener must already return its activity, load URL and JavaScript object, because
     * setupWebView uses them before the constructor returns.
     */
    WebViewHelper(WebViewListener listener, WebView webView) {
        this.listener = listener;
        this.activity = listener.getActivity();
        this.webView = webView;
        setupWebView();
    }

    private void setupWebView() {
        // Created before the chrome client is attached, because onReceivedTitle writes titles into
        // it.
        webViewClient = new UrlWebViewClient(listener);

        if (!(webView instanceof WebView)) {
            webView.setWebChromeClient(chromeClient);
        } else {
            VdsAgent.setWebChromeClient(webView, chromeClient);
        }
        webView.setWebViewClient(webViewClient);

        CommerceHelper.setupWebView(activity, webView, listener.getJavaScriptObject(), injectJavaScript);
    }

    void reset() {
        setNavigationBlocked(false);
        webViewClient.reset();
    }

    /**
     * Returns false when the WebView was moved back and true when it was not, in which case the
     * caller handles back itself.
     */
    boolean tryGoBack() {
        boolean handled = true;
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            Map<String, Long> times = webViewClient.getUrlTimes();
            // Scans from the current entry toward the oldest for one that is not pass-through and
            // differs from the shown URL. For example, with history A,B,C,D at index 3 and C
            // recorded, D is the shown page, C is skipped, and B at index 1 gives a step of -(3-1)
            // = -2.
            for (int index = history.getCurrentIndex(); index > 0; index--) {
                String url = history.getItemAtIndex(index).getUrl();
                if (url != null && !times.containsKey(url) && !url.equals(webView.getUrl())) {
                    webView.goBackOrForward(-(history.getCurrentIndex() - index));
                    handled = false;
                    break;
                }

                // The loop never checks entry 0; when index 1 is rejected, the oldest entry is
                // used only if the listener's load URL is not recorded as pass-through, and
                // otherwise true is returned.
                if (index == 1) {
                    if (!times.containsKey(listener.getLoadUrl())) {
                        webView.goBackOrForward(-history.getCurrentIndex());
                        handled = false;
                    }
                    return handled;
                }
            }

            if (handled) {
                for (int index = history.getCurrentIndex() - 1; index > 0; index--) {
                    String url = history.getItemAtIndex(index).getUrl();
                    if (!UrlUtils.isSkippableUrl(url)) {
                        webView.goBackOrForward(-(history.getCurrentIndex() - index));
                        handled = false;
                        break;
                    }
                }
            }
        }
        return handled;
    }

    public void setNavigationBlocked(boolean navigationBlocked) {
        webViewClient.setNavigationBlocked(navigationBlocked);
    }

    public void setInjectJavaScript(boolean injectJavaScript) {
        this.injectJavaScript = injectJavaScript;
    }

    public boolean getInjectJavaScript() {
        return injectJavaScript;
    }

    private void openImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // onActivityResult matches request code 13 to route the picked images.
        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 13);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Results go first to CallbackContext; a NullPointerException from it is ignored so
            // that the picker handling below still runs.
            CallbackContext.onActivityResult(requestCode, resultCode, intent);
        } catch (NullPointerException ex) {
        }
        switch (requestCode) {
            case 13:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String dataString = intent.getDataString();
                        // Multiple picks arrive as clip data; a data string, when present,
                        // replaces that list with its single URI.
                        ClipData clipData = intent.getClipData();
                        Uri[] results = null;
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                        // The array callback receives the whole list, and the single-Uri callback
                        // receives the first URI or null.
                        if (fileUploadCallbacks != null) {
                            fileUploadCallbacks.onReceiveValue(results);
                            fileUploadCallbacks = null;
                        } else if (fileUploadCallback != null) {
                            if (results != null && results.length != 0) {
                                fileUploadCallback.onReceiveValue(results[0]);
                            } else {
                                fileUploadCallback.onReceiveValue(null);
                            }
                            fileUploadCallback = null;
                        }
                    } else {
                        Uri result = intent.getData();
                        if (fileUploadCallbacks != null) {
                            Uri[] resultUri = null;
                            if (result != null) {
                                resultUri = new Uri[]{result};
                            }
                            fileUploadCallbacks.onReceiveValue(resultUri);
                            fileUploadCallbacks = null;
                        } else if (fileUploadCallback != null) {
                            fileUploadCallback.onReceiveValue(result);
                            fileUploadCallback = null;
                        }
                    }
                } else {
                    // When the picker is cancelled or returns no data, null is delivered so the
                    // WebView is not left waiting for a file.
                    if (fileUploadCallbacks != null) {
                        fileUploadCallbacks.onReceiveValue(null);
                        fileUploadCallbacks = null;
                    } else if (fileUploadCallback != null) {
                        fileUploadCallback.onReceiveValue(null);
                        fileUploadCallback = null;
                    }

                }
                break;
        }
    }
}
