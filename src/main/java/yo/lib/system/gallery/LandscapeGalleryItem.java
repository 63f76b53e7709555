/*
 * Wraps one landscape's info as a gallery cell; the wrapped value is fixed at construction.
 */
package yo.lib.system.gallery;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * One cell of the gallery.
 */
public class LandscapeGalleryItem {
    private final LandscapeInfo myLandscapeInfo;

    public LandscapeGalleryItem(LandscapeInfo info) {
        myLandscapeInfo = info;
    }

    public LandscapeInfo getLandscapeInfo() {
        return myLandscapeInfo;
    }
}
