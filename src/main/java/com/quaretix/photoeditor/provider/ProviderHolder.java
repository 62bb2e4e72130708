/*
 * Gives out one ComponentProvider whose favourites and album components are fixed repository
 * objects.
 */
package com.quaretix.photoeditor.provider;

import com.quaretix.photoeditor.repository.AlbumRepository;
import com.quaretix.photoeditor.repository.FavRepository;

public class ProviderHolder {

    /**
     * Created with the holder, so each getProvider call returns this same instance.
     */
    private ComponentProvider provider = new ProviderImpl();


    public ComponentProvider getProvider() {
        return provider;
    }

    /**
     * Both repositories are created once per holder, so repeated calls return the same
     * favourites (FavRepository) and album (AlbumRepository) instances.
     */
    private final class ProviderImpl implements ComponentProvider {

        private AlbumRepository albumComponent = new AlbumRepository();

        private FavRepository favComponent = new FavRepository();


        public ProviderImpl() {
        }

        /**
         * Returned as the raw Component type; the caller's generic type P decides how the result
         * is cast.
         */
        @Override
        public Component getFavComponent() {
            return getFavRepository();
        }

        @Override
        public Component getAlbumComponent() {
            return getAlbumRepository();
        }

        public FavRepository getFavRepository() {
            return favComponent;
        }

        public AlbumRepository getAlbumRepository() {
            return albumComponent;
        }

    }

}
