/*
 * Shows an education video web page inside a WebView and lets the page play video in full screen.
 * onCreate inflates and caches the root view, configures the WebView, then builds and loads a URL
 * from the configured server address and the current role. onCreateView only returns that cached
 * view, after detaching it from any earlier container. FullscreenChromeClient swaps the WebView
 * for the page's custom view in the same parent and back again, and tracks the pair through
 * fullscreenView and customViewCallback.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.teltaren.xxt.adapter.EducationVideoAdapter;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

public class EducationVideoFragment extends Fragment {
	
	private View rootView; //缓存Fragment view
	private LayoutInflater inflater;
	WebView webView;
	ProgressBar progressBar;
	ImageView emptyImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		XXTBaseActivity.sAllActivitys.add(getActivity());
		
		 //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Clears the earlier container so the cached view can be attached again without being
        // rejected.
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        rootView =  inflater.inflate(R.layout.home_education_video,null);
        context = getActivity();
        // The views must be found and configured before loadPage, which loads the URL into
        // webView.
        initWebView(rootView);
        loadPage();
	}
	
	
	private Role role;
	private EducationVideoAdapter adapter;
	private String pageUrl;
	Context context;
	/**
	 * Non-null only while a custom view is showing; both handlers use it to tell whether full
	 * screen is active.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	private WebChromeClient chromeClient = null;
	private View fullscreenView = null;
	
	private void initWebView(View view){
		
		webView = (WebView) view.findViewById(R.id.home_video_webview);
		progressBar = (ProgressBar) view.findViewById(R.id.home_video_progressbar);
		emptyImage = (ImageView) view.findViewById(R.id.home_video_img_load_empty);
		final WebSettings settings = webView.getSettings();
		 
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
		// The fragment is exposed to page scripts as "android" only from API 17, where only
		// methods annotated with @JavascriptInterface can be reached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "android");
		}
		webView.requestFocus();
		// Starts the page at 80 percent scale.
		webView.setInitialScale(80);
		webView.setWebViewClient(new VideoWebViewClient(this));
		webView.setDownloadListener(new VideoDownloadListener(this));
		chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);
	}
	
	
	private void loadPage(){
		
		role = BaseApplication.getRole();
		// A role with user id 112 is handled like no role: the URL gets userId=0 and no other
		// parameters.
		if(role!=null&&role.getUserId()!=112){
			// The role's userId, userType, area abbreviation and schoolId are appended as query
			// parameters.
			pageUrl = ContactsCache.getInstance().getConfig().getAddress()+"/mobile3/activity/eduResource/wap1.html?userId="
						+ role.getUserId()+"&userType="+role.getUserType()+"&area="+role.getAreaAbb()+"&schoolId="+role.getSchoolId();
		}
		else{
			pageUrl = ContactsCache.getInstance().getConfig().getAddress()+"/mobile3/activity/eduResource/wap1.html?userId=0";
		}
		 
		webView.loadUrl(pageUrl);
	}
	
	
	

	public class FullscreenChromeClient extends WebChromeClient {
         @Override
         public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
                // If a custom view is already active, a new show request only dismisses it; the
                // new view is not shown.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                } else {
                    // Requires the WebView to be attached to a parent; the custom view takes its
                    // place in that same parent.
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    parent.removeView(webView);
                    parent.addView(view);
                    fullscreenView = view;
                    customViewCallback = callback;
                }
         }
                 	
         @Override
         public void onHideCustomView(){
                 // Restores the WebView only when a custom view was shown; otherwise the call does
                 // nothing.
                 if(fullscreenView != null){
                    if (customViewCallback != null) {
                    	customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                    // The WebView goes back into the parent that held the custom view.
                    ViewGroup parent = (ViewGroup) fullscreenView.getParent();
                    parent.removeView(fullscreenView);
                    parent.addView(webView);
                    fullscreenView = null;
                 }
         }
	}

}
