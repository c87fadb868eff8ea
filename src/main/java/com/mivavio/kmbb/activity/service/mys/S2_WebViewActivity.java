/*
 * Loads one web page in a WebView: the full address in extra mainUrl when it is present and
 * non-empty, or else a service detail path built from a base address and extra internalId. Links
 * open in the same view, and the home button closes the screen with a slide-out animation.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivavio.kmbb.R;

/**
 * 服务详情 / 广告页: shows the page of extra "mainUrl" (a full address), or else the detail page
 * of the service given by extra "internalId", <server>service/<internalId>.
 */
public class S2_WebViewActivity extends ActionBarActivity {

	private static final String SERVER = "http://127.0.0.1:8080/";
	private WebView S2_webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s2_web_view);

		Intent intent = getIntent();
		String url = intent.getStringExtra("mainUrl");
		if (url == null || url.equals("")) {
			setTitle("服务详情");
			// A kmbb.server system property overrides the built-in base and a missing trailing
			// slash is added, so a base of host:8080 with internalId 7 gives host:8080/service/7.
			// A missing internalId puts the text null in the path.
			String base = System.getProperty("kmbb.server", SERVER);
			if (!base.endsWith("/")) {
				base = base + "/";
			}
			url = base + "service/" + intent.getStringExtra("internalId");
		}

		S2_webView = (WebView) findViewById(R.id.S2_webView);
		S2_webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开
		S2_webView.setWebViewClient(new WebViewClient());
		S2_webView.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
