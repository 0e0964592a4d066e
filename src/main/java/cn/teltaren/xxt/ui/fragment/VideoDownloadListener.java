/*
 * Hands any download link on the education video page to the system as an ACTION_VIEW intent.
 */
package cn.teltaren.xxt.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** 教育视频页中的下载交给系统打开。 */
class VideoDownloadListener implements DownloadListener {

	private final EducationVideoFragment fragment;

	VideoDownloadListener(EducationVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// User agent, disposition, MIME type and length are ignored. If no app can handle the URI,
		// startActivity throws ActivityNotFoundException.
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
