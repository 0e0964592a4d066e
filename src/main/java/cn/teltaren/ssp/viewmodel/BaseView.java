/*
 * Loading-indicator and toast callbacks a screen implements for its view models.
 */
package cn.teltaren.ssp.viewmodel;

public interface BaseView {

    void showLoading(String title);

    void closeLoading();

    void showToast(String message);

}
