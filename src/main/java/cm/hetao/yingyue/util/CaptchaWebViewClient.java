package cm.hetao.yingyue.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 图片验证码: keeps the captcha page and any page it leads to inside its WebView.
 */
public class CaptchaWebViewClient extends WebViewClient {

    public CaptchaWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
