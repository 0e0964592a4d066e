package cn.teltaren.xxt.ui.gz.topic;

import cn.teltaren.xxt.bean.CampusNews;

/**
 * 能打开话题详情的页面；话题列表只在这样的页面里点开详情。
 */
public interface CampusActivity {

	/** 打开话题详情，结果以 requestCode 返回 */
	void showDetail(CampusNews news, int requestCode);
}
