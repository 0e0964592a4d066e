/*
 * Pairs a list of message entries with a list of theme entries; TuijianFragment reads only the
 * message list and treats null or empty as nothing to show.
 */
package cn.teltaren.shop.model;

import java.util.List;

/**
 * @description: 发现主页课程和主题
 */
public class FoundHomeData {
    private List<FoundCPBean> homePageMessage;
    private List<FoundThemeBean> homePageTheme;

    public List<FoundCPBean> getHomePageMessage() {
        return homePageMessage;
    }

    public List<FoundThemeBean> getHomePageTheme() {
        return homePageTheme;
    }

    public void setHomePageMessage(List<FoundCPBean> homePageMessage) {
        this.homePageMessage = homePageMessage;
    }

    public void setHomePageTheme(List<FoundThemeBean> homePageTheme) {
        this.homePageTheme = homePageTheme;
    }
}
