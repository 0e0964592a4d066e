/*
 * Wraps one medals string, which getMedalType returns and setMedalType replaces.
 */
package cn.teltaren.xxt.bean;

/**
 * 教师在主页显示勋章的bean
 */
public class Medal {
    private String medals;

    public String getMedalType() {
        return medals;
    }

    public void setMedalType(String medalType) {
        this.medals = medalType;
    }
}
