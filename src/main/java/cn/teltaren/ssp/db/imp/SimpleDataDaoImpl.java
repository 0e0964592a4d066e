/*
 * Wraps an ORMLite Dao in simple add, list, find-by-id and delete calls for one entity type, and a
 * subclass must set dao before any method is used. Every SQLException is printed and swallowed. On
 * failure, adds do nothing, reads return an empty list and deletes return 0, so an empty or zero
 * result can mean either no rows or an error.
 */
package cn.teltaren.ssp.db.imp;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * description:数据库操作的 ORMLite 实现，子类在构造时给出 dao
 *
 * PackageName: cn.teltaren.ssp.db.imp
 */
public abstract class SimpleDataDaoImpl<T> implements SimpleDataDao<T> {

    protected Dao<T, Integer> dao;

    @Override
    public void addSimpleData(T data) {
        try {
            dao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<T> findAllSimpleData() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    @Override
    public List<T> findSimpleDataforId(String tableName, int id) {
        try {
            // Matches on a column named "id", so the entity needs a column with that name.
            return dao.queryForEq("id", id);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    @Override
    public int deleteSimpleDataforId(int id) {
        try {
            return dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteAllData() {
        try {
            // A delete builder with no where clause removes every row of the table and returns how
            // many rows were removed.
            return dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
