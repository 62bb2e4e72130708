package com.quaretix.photoeditor.provider;

import com.quaretix.photoeditor.repository.AlbumRepository;
import com.quaretix.photoeditor.repository.FavRepository;

public class ProviderHolder {

    private ComponentProvider provider = new ProviderImpl();


    public ComponentProvider getProvider() {
        return provider;
    }

    /**
     * Both repositories are created once per holder, so repeated calls return the same sticker
     * (FavRepository) and frame (AlbumRepository) instances.
     */
    private final class ProviderImpl implements ComponentProvider {

        private AlbumRepository frameComponent = new AlbumRepository();

        private FavRepository stickerComponent = new FavRepository();


        public ProviderImpl() {
        }

        @Override
        public Component getStickerComponent() {
            return getFavRepository();
        }

        @Override
        public Component getFrameComponent() {
            return getAlbumRepository();
        }

        public FavRepository getFavRepository() {
            return stickerComponent;
        }

        public AlbumRepository getAlbumRepository() {
            return frameComponent;
        }

    }

}
