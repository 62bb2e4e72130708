package com.quaretix.photoeditor.greendao.gen;

import com.quaretix.photoeditor.db.entity.ElementAlbum;
import com.quaretix.photoeditor.db.entity.ElementFav;
import com.quaretix.photoeditor.entity.UsageRecord;

import java.util.Map;

import org.a.a.b.d_2;
import org.a.a.c_2;

public class DaoSession extends c_2 {

    private final org.a.a.c.a_2 albumIdentityScope;
    private final org.a.a.c.a_2 favIdentityScope;
    private final org.a.a.c.a_2 iabIdentityScope;

    private final ElementAlbumDao elementAlbumDao;
    private final ElementFavDao elementFavDao;
    private final ElementIabDao elementIabDao;

    /**
     * daoConfigMap must hold an entry for all three DAO classes. A missing entry gives null, and
     * the call on it throws NullPointerException.
     */
    public DaoSession(org.a.a.a.a_2 db, d_2 type, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2>
            daoConfigMap) {
        super(db);

        albumIdentityScope = daoConfigMap.get(ElementAlbumDao.class).aYD();
        albumIdentityScope.a(type);

        favIdentityScope = daoConfigMap.get(ElementFavDao.class).aYD();
        favIdentityScope.a(type);

        iabIdentityScope = daoConfigMap.get(ElementIabDao.class).aYD();
        iabIdentityScope.a(type);

        elementAlbumDao = new ElementAlbumDao(albumIdentityScope, this);
        elementFavDao = new ElementFavDao(favIdentityScope, this);
        elementIabDao = new ElementIabDao(iabIdentityScope, this);

        // Links each entity class to its DAO. UsageRecord is served by ElementIabDao and table
        // tb_iab.
        a(ElementAlbum.class, elementAlbumDao);
        a(ElementFav.class, elementFavDao);
        a(UsageRecord.class, elementIabDao);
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
