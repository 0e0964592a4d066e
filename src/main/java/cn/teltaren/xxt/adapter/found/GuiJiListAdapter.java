package cn.teltaren.xxt.adapter.found;

/**
 * 学习轨迹列表的适配器（页面只声明，未使用）。
 */
public class GuiJiListAdapter {
}
