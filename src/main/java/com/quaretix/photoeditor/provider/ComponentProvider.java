package com.quaretix.photoeditor.provider;

/**
 * Hands out the favourites and album components; the caller picks the concrete type through the
 * generic return.
 */
public interface ComponentProvider {

    interface Component<T, K> {
        T createEntity(long time);

        long insert(T object, long time);

        void remove(T object);

        java.util.List<T> loadAll();

        T findByKey(String key);
    }


    <P extends Component> P getFavComponent();

    <P extends Component> P getAlbumComponent();

}
