/*
 * Holds one home-page advertisement: an id, a picture URL, a jump URL and two int flags, isJump
 * and isShow. It extends BaseResponse, so it also carries whatever response fields that class
 * declares.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 主页广告实体类
 *
 */
public class MainAdvertise extends BaseResponse implements Serializable {

    /**
     * Both flags are plain ints rather than booleans, so any value other than the ones the caller
     * checks for passes through unchanged.
     */
    private int isJump;
    private int id;
    private String pictureUrl;
    private String jumpUrl;
    private int isShow;

    public int getIsJump() {
        return isJump;
    }

    public void setIsJump(int isJump) {
        this.isJump = isJump;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    /**
     * The string leaves out id and wraps the int isShow in quotes, so it is meant for logs rather
     * than for parsing back.
     */
    @Override
    public String toString() {
        return "MainAdvertise{" +
                "isJump=" + isJump +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", isShow='" + isShow + '\'' +
                '}';
    }
}
