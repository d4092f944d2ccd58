/*
 * Shows one settings page in a WebView. The page name and source come from the SETTING_NAME and
 * WEB_URL intent extras. When online, the Notices entry is loaded as HTML read from an asset, and
 * any other entry is loaded from its URL; a progress bar shows until the page finishes. When
 * offline, a connection-error dialog is requested instead, and every response to it goes back
 * through onBackPressed, as does the toolbar arrow.
 */
package ca.selviza.turbotaxuniversal.appshell.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.analytics.AnalyticsUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.FileIO;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.DialogFragmentCallback;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class TTUSettingsShowActivity extends BaseTTUActivity {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_show);	
		// Back arrow with the generic settings title, no logo, and back navigation routed to
		// onNavigateBack.
		setupToolBar(R.drawable.ic_arrow_back, R.string.settings, false, true);
		
		// A non-empty setting name replaces the default toolbar title.
		String name = getIntent().getExtras().getString("SETTING_NAME");
		if(!TextUtils.isEmpty(name))
			setTitle(name);

		
		String url = getIntent().getExtras().getString("WEB_URL");
		WebView mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mWebSettings = null;

		if(mWebView != null)
		{
			mWebSettings = mWebView.getSettings();
		}

		if(mWebSettings != null)
		{
			mWebSettings.setJavaScriptEnabled(true);
			// Wide viewport with overview mode fits the page to the screen width; pinch zoom works
			// while on-screen zoom buttons stay hidden.
			mWebSettings.setUseWideViewPort(true);
			mWebSettings.setLoadWithOverviewMode(true);
			mWebSettings.setSupportZoom(true);
			mWebSettings.setBuiltInZoomControls(true);
			mWebSettings.setDisplayZoomControls(false);
		}
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto links go to the email helper, and returning true keeps the WebView from
				// loading them.
				if (url.startsWith("mailto:")) {
					TTUGeneralUtil.redirectToEmail(TTUSettingsShowActivity.this, url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the spinner that was made visible after the load started.
				ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_settings);
				super.onPageFinished(view, url);
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}

		});

		if (TTUGeneralUtil.isConnected(this)) {

			// For the Notices entry WEB_URL is treated as an asset path; empty file content loads
			// nothing.
			if(TextUtils.equals(name, getString(R.string.notices)))
			{
				String htmlString = FileIO.readFileFromAsset(url, this);
				if(!TextUtils.isEmpty(htmlString))
				{
					// A null base URL and UTF-8 HTML load the asset text directly, without a
					// network request.
					mWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
				}
			}
			else
			{
				InstrumentationCallbacks.loadUrlCalled(mWebView);
				mWebView.loadUrl(url);
			}


			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_settings);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		} else
		{
			// Called during onCreate, before onPostResume, so the base class queues this dialog
			// and shows it once the activity is resumed.
			showFragmentDialog(TTUDialogFragment.WEBVIEW_URL_LOAD_CONNECTION_ERROR);
		}
	}

	@Override
	public DialogFragmentCallback
	getDialogFragmentCallback(int dialogId) {
		switch (dialogId) {
			case TTUDialogFragment.WEBVIEW_URL_LOAD_CONNECTION_ERROR:
				// A new callback per request; other dialog ids fall back to the base default of
				// null.
				return new DialogFragmentCallbackImpl();
			default:
				return super.getDialogFragmentCallback(dialogId);
		}
	}

	/**
	 * Positive, negative and cancel all leave the screen for the connection-error dialog and
	 * ignore other ids.
	 */
	public class DialogFragmentCallbackImpl implements DialogFragmentCallback {
		@Override
		public void onPositiveButtonClick(int dialogId) {
			switch (dialogId)
			{
				case TTUDialogFragment.WEBVIEW_URL_LOAD_CONNECTION_ERROR:
					onNavigateBack();
					break;
			}
		}

		@Override
		public void onNegativeButtonClick(int dialogId) {
			switch (dialogId)
			{
				case TTUDialogFragment.WEBVIEW_URL_LOAD_CONNECTION_ERROR:
					onNavigateBack();
					break;
			}
		}

		@Override
		public void onCancel(int dialogId) {
			switch (dialogId)
			{
				case TTUDialogFragment.WEBVIEW_URL_LOAD_CONNECTION_ERROR:
					onNavigateBack();
					break;
			}
		}
	}

	@Override
	public void onNavigateBack(){
		// Shared exit for the toolbar arrow and the error dialog.
		onBackPressed();
	}

	@Override
	public String getCurrentScreenId() {
		return AnalyticsUtil.SCREEN_ID_SETTINGS;
	}
}
