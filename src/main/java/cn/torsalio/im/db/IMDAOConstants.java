package cn.torsalio.im.db;

/**
 * 消息库的常量
 */
public interface IMDAOConstants {
}
