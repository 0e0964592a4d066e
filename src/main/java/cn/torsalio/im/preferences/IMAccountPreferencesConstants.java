package cn.torsalio.im.preferences;

/**
 * 账号信息
 */
public interface IMAccountPreferencesConstants {

    // 话题
    public final static String TOPICPACKETS = "topicPackets";

    // 话题的period
    public final static String TOPICPERIOD = "topicPeriod";

    // 话题的seq
    public final static String TOPICSEQ = "topicSeq";

    // CREATETIME
    public final static String CREATETIME = "createTime";

    // accesstoken
    public final static String ACCESS_TOKEN = "access_token";
    // diff_time
    public final static String DIFF_TIME = "diff_time";

}
