/*
 * A WebView that adds request headers: x-user-agent always, and the stored user token as
 * x-user-token only when the URL's host is one of three listed domains or a subdomain of them. It
 * remembers the last URL loaded this way so shouldRedirect can keep navigation that starts on a
 * listed domain from leaving them.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.utils.Tools;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TokenWebView extends WebView {
	
	public static String CN_35918 = "alpha-site.example";
	public static String CN_COM_35918 = "beta-site.example";
	public static String CN_NET_QIV = "gamma-site.example";
	
	private String originUrl;
	
	public TokenWebView(Context context) {
		super(context);
	}

	public TokenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TokenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean urlHostInQiWei(String url){
		boolean result = false;
		try {
			URL urlTemp = new URL(url);
			String host = urlTemp.getHost();
			if(hostMatches(host, CN_35918) || hostMatches(host, CN_COM_35918) || hostMatches(host, CN_NET_QIV)){
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 主机与域名相同，或为其子域名
	private static boolean hostMatches(String host, String domain) {
		// The leading dot keeps look-alike names out: for alpha-site.example, m.alpha-site.example
		// matches but xalpha-site.example does not.
		return host.equals(domain) || host.endsWith("." + domain);
	}
	
	/**
	 * Returns true for the same URL, when no URL was loaded through loadUrlWithToken, or when the
	 * original host is outside the listed domains; it returns false only when leaving them, or on
	 * an exception.
	 */
	public boolean shouldRedirect(String redirectUrl) {
		boolean should = false;
		try {
			should = true;
			// 如果地址跳转
			if(originUrl!=null && !originUrl.equals(redirectUrl)){
				// 原始url是在应用内
				if(urlHostInQiWei(originUrl)){
					// 跳转到应用内，返回true，跳转到应用外，返回false
					should = urlHostInQiWei(redirectUrl);
				}
	        }
		} catch (Exception e) {
			should = false;
		}
        return should;
    }
	
	public void loadUrlWithToken(String url){
		try {
			Log.d("url:", url);
			this.originUrl = url;
			RegProvider regProvider = ProviderFactory.getRegProvider();
			Map<String, String> webMap = new HashMap<String, String>();
			webMap.put("x-user-agent", Tools.getUserAgent());
			
			// 仅对应用内的地址附带用户token
			String token = regProvider.getString("token");
			if (!TextUtils.isEmpty(token) && urlHostInQiWei(originUrl)) {
				Log.d("url", url);
				webMap.put("x-user-token", regProvider.getString("token"));				
			}
			
			// If the header overload throws, the page is loaded again without any headers, token
			// included.
			try {
				super.loadUrl(url, webMap);
			} catch (Exception e) {
				super.loadUrl(url);
			}

		} catch (Exception e) {
			super.loadUrl(url);
		}
	}

}
