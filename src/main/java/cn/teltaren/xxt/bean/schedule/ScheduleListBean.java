package cn.teltaren.xxt.bean.schedule;

import common.app.base.util.json.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程表中一天（一列）的课程，courseIds 按节次存放课程id，空字符串表示该节没有课
 */
public class ScheduleListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> courseIds;

	public ScheduleListBean() {
	}

	public ArrayList<String> getCourseIds() {
		return courseIds;
	}

	public void setCourseIds(ArrayList<String> courseIds) {
		this.courseIds = courseIds;
	}

	/**
	 * 本条的 JSON 文本：请求参数里的对象按 toString() 写入请求体（AsyncHttpUtil 的 JSON 请求），
	 * 服务器据此读出各字段。
	 */
	@Override
	public String toString() {
		return JsonParser.toJson(this);
	}
}
