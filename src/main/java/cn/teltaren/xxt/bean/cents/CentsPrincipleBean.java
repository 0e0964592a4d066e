package cn.teltaren.xxt.bean.cents;

/**
 * 成长值规则的一条（1001114 items）
 */
public class CentsPrincipleBean {
}
