/*
 * Holds the WebViewActivity reference for the page's script interface; it declares no methods.
 */
package cn.teltaren.xxt.ui.thepublic;

/** 公众号网页的 JS 接口 "demo"；源码里的页面没有调用它的方法。 */
class PublicJsBridge {

	final WebViewActivity activity;

	PublicJsBridge(WebViewActivity activity) {
		this.activity = activity;
	}
}
