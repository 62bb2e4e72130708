/*
 * Gives static access to the app's data components through one lazily created instance that owns a
 * ProviderHolder. getSession returns that holder's ComponentProvider, and the two repository
 * getters take the favourites and album components from it and cast them to their concrete
 * repository types.
 */
package com.quaretix.photoeditor.database;

import com.quaretix.photoeditor.provider.ComponentProvider;
import com.quaretix.photoeditor.provider.ProviderHolder;
import com.quaretix.photoeditor.repository.AlbumRepository;
import com.quaretix.photoeditor.repository.FavRepository;

/**
 * 数据组件
 */
public class DataAccess {

    private static DataAccess instance;
    private ProviderHolder sessionHolder;

    public DataAccess () {
        sessionHolder = new ProviderHolder ();
    }

    public static DataAccess getInstance () {
        if (instance == null) {
            synchronized (DataAccess.class) {
                if (instance == null) {
                    instance = new DataAccess ();
                }
            }
        }
        return instance;
    }

    /**
     * Calls getProvider on every use instead of caching its result, so callers get whatever
     * provider the holder returns at that moment.
     */
    public static ComponentProvider getSession () {
        return getInstance ().sessionHolder.getProvider ();
    }

    /**
     * Throws ClassCastException if the favourites component is not a FavRepository.
     */
    public static FavRepository getFavRepository () {
        return (FavRepository) getSession ().getFavComponent ();
    }

    /**
     * Throws ClassCastException if the album component is not an AlbumRepository.
     */
    public static AlbumRepository getAlbumRepository () {
        return (AlbumRepository) getSession ().getAlbumComponent ();
    }
}
