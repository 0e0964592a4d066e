package cn.teltaren.xxt.db.bean;

/**
 * 图片文件夹（相册列表的一项）。
 */
public class PictureFolder {
}
