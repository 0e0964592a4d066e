package cn.teltaren.xxt.adapter;

/** 教育视频页的适配器；视频页由网页呈现，页面只持有它。 */
public class EducationVideoAdapter {
}
