/*
 * A response holding two independent lists, applications and advertisements. Neither field is
 * initialized, so each stays null rather than empty until set, and callers must check before
 * iterating.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 应用列表与广告（10081、10096、10097、10099）
 */
public class FoundCpAndAdsList {

	private List<FoundCpBean> items;
	private List<FoundAdsBean> advertisements;

	public List<FoundCpBean> getItems() {
		return items;
	}

	public void setItems(List<FoundCpBean> items) {
		this.items = items;
	}

	public List<FoundAdsBean> getAdvertisements() {
		return advertisements;
	}

	public void setAdvertisements(List<FoundAdsBean> advertisements) {
		this.advertisements = advertisements;
	}
}
