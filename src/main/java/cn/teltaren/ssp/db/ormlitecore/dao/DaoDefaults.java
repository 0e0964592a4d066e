package cn.teltaren.ssp.db.ormlitecore.dao;

import com.j256.ormlite.dao.Dao;

import java.util.Iterator;

public final class DaoDefaults {
    /**
     * Default iterator for a Dao, handed to closeableIterator on the given instance.
     */
    public static Iterator defaultIterator(Dao dao) {
        return dao.closeableIterator();
    }
}
