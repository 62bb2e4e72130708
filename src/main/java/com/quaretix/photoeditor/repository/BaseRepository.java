/*
 * Shared base for greenDAO repositories. The public Component methods delegate to four abstract
 * hooks that a subclass supplies, while saves and deletes go through the DaoSession from
 * DatabaseManager. insert always runs validate before saving, so a record that fails the subclass
 * check is not written.
 */
package com.quaretix.photoeditor.repository;

import com.quaretix.photoeditor.database.DatabaseManager;
import com.quaretix.photoeditor.provider.ComponentProvider;
import com.quaretix.photoeditor.greendao.gen.DaoSession;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * 基础仓库
 */
public abstract class BaseRepository<T, K> implements ComponentProvider.Component<T, K> {

    @Override
    public T createEntity (long time) {
        return newEntityAt (time);
    }

    @Override
    public long insert (T object, long time) {
        // The value saved is what validate returns, so a subclass may hand back a different
        // instance from the one it was given.
        T validate = validate (object, time);
        return insertRaw (validate);
    }

    @Override
    public void remove (T object) {
        DaoSession daoSession = getDaoSession ();
        daoSession.delete (object);
    }

    @Override
    public List<T> loadAll () {
        AbstractDao<T, K> dao = getDao ();
        return dao.loadAll ();
    }

    @Override
    public T findByKey (String key) {
        return findByKeyImpl (key);
    }

    /**
     * 插入原始数据
     */
    final protected long insertRaw (T object) {
        DaoSession daoSession = getDaoSession ();
        // insertOrReplace adds a row when the key is absent and otherwise overwrites the row with
        // that key. The returned long is the row id.
        long result = daoSession.insertOrReplace (object);
        return result;
    }

    /**
     * 获取基础数据库
     */
    protected abstract AbstractDao<T, K> getDao ();

    /**
     * 创建基础对象
     * * * 不能空对象，根据时间产生某些字段不能少的对象
     */
    protected abstract T newEntityAt (long time);

    /**
     * 校验对象, 假如不通过抛出异常
     */
    protected abstract T validate (T object, long time);

    /**
     * 根据字符串 默认你的键值
     */
    protected abstract T findByKeyImpl (String key);

    /**
     * 获取会话
     */
    final protected DaoSession getDaoSession () {
        return DatabaseManager.getInstance ().getDaoSession ();
    }
}
