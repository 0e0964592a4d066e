package cn.teltaren.ssp.db.imp;

import java.util.List;

/**
 * description:数据库操作接口
 *
 * PackageName: cn.teltaren.ssp.db.imp
 */

public interface SimpleDataDao<T> {
    /**
     * 添加数据，每次只能添加一条数据
     */
    void addSimpleData(T data);

    /**
     * 查找 所有数据
     */
     List<T> findAllSimpleData();

     /**
      *查找 指定 id 的数据
      *@param tableName 表名
      *@param id id值
      */
     List<T> findSimpleDataforId(String tableName, int id);

    /**
     *根据 id 删除数据，每次只能删除一条数据
     */
    int deleteSimpleDataforId(int id);

    /**
     * Returns a count, presumably the number of rows removed.
     */
    int deleteAllData();

}
