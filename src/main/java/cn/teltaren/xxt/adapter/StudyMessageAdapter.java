package cn.teltaren.xxt.adapter;

/**
 * 热门话题（每周精选）列表的适配器。GruopChatMsgActivity 只声明一个（其 istudy 分支不设适配器），
 * 没有调用的成员。
 */
public class StudyMessageAdapter {
}
