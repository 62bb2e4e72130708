/*
 * Builds one session over the master's database. For each of the three DAO types it clones the
 * registered DaoConfig, gives the clone an identity scope of the requested type and constructs the
 * DAO with it. Registering the DAOs by entity class lets session-level calls find the right DAO
 * for an AlbumRecord, FavRecord or UsageRecord.
 */
package com.quaretix.photoeditor.greendao.gen;

import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.entity.UsageRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig albumIdentityScope;
    private final DaoConfig favIdentityScope;
    private final DaoConfig iabIdentityScope;

    private final ElementAlbumDao elementAlbumDao;
    private final ElementFavDao elementFavDao;
    private final ElementIabDao elementIabDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity cache per session and leaves the configs in daoConfigMap
        // unchanged. If the DAO class was never registered, get returns null and clone throws.
        albumIdentityScope = daoConfigMap.get(ElementAlbumDao.class).clone();
        albumIdentityScope.initIdentityScope(type);

        favIdentityScope = daoConfigMap.get(ElementFavDao.class).clone();
        favIdentityScope.initIdentityScope(type);

        iabIdentityScope = daoConfigMap.get(ElementIabDao.class).clone();
        iabIdentityScope.initIdentityScope(type);

        elementAlbumDao = new ElementAlbumDao(albumIdentityScope, this);
        elementFavDao = new ElementFavDao(favIdentityScope, this);
        elementIabDao = new ElementIabDao(iabIdentityScope, this);

        // UsageRecord maps to ElementIabDao, which stores it in tb_iab.
        registerDao(AlbumRecord.class, elementAlbumDao);
        registerDao(FavRecord.class, elementFavDao);
        registerDao(UsageRecord.class, elementIabDao);
    }

    public ElementAlbumDao getElementAlbumDao() {
        return elementAlbumDao;
    }

    public ElementFavDao getElementFavDao() {
        return elementFavDao;
    }

    public ElementIabDao getElementIabDao() {
        return elementIabDao;
    }

}
