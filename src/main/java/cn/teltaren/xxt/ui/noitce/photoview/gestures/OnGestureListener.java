package cn.teltaren.xxt.ui.noitce.photoview.gestures;

/**
 * 手势回调
 */
public interface OnGestureListener {

	/** 拖动，dx、dy 为本次移动的距离 */
	void onDrag(float dx, float dy);

	/** 快速滑动，起点与速度（像素/秒） */
	void onFling(float startX, float startY, float velocityX, float velocityY);

	/** 缩放，scaleFactor 为本次缩放比例，focusX、focusY 为缩放中心 */
	void onScale(float scaleFactor, float focusX, float focusY);
}
