/*
 * Loads the fragment's url field into its WebView when run, and does nothing once that WebView
 * field is null.
 */
package cn.teltaren.xxt.ui.Fragment;

class LoadUrlRunnable implements Runnable {
    final TeacherSaidFragment fragment;
    LoadUrlRunnable(TeacherSaidFragment teacherSaidFragment) {
        this.fragment = teacherSaidFragment;
    }
    @Override
    public void run() {
        if (null != fragment.mWebView) {
            fragment.mWebView.loadUrl(fragment.url);
        }
    }
}
