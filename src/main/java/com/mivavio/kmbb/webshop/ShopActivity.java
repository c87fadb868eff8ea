/*
 * Shows the shop page in a WebView with JavaScript on. Links stay inside the view, and the back
 * key steps through web history before it leaves the screen.
 */
package com.mivavio.kmbb.webshop;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivavio.kmbb.R;

/**
 * 商城: the shop tab, a WebView on the server's shop page.
 */
public class ShopActivity extends ActionBarActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		webView = (WebView) findViewById(R.id.shop_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 在本页面内打开链接
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the link in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		String server = System.getProperty("kmbb.server", "http://127.0.0.1:8080/");
		if (!server.endsWith("/")) {
			server = server + "/";
		}
		webView.loadUrl(server + "webshop/");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Runs right after finish so the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
