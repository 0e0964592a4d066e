/*
 * Declares only a public no-argument constructor and holds no state.
 */
package cn.teltaren.xxt.bean.homework;

/**
 * 作业完成情况中未完成学生的评语
 */
public class NotFinishedComments {

	public NotFinishedComments() {
	}
}
