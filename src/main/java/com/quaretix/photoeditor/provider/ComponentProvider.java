package com.quaretix.photoeditor.provider;

/**
 * Hands out the sticker and frame components; the caller picks the concrete type through the
 * generic return.
 */
public interface ComponentProvider {

    interface Component<T, K> { }


    <P extends Component> P getStickerComponent();

    <P extends Component> P getFrameComponent();

}
