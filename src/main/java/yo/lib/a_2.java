package yo.lib;

/**
 * The app's resource ids under the names that the code uses: view ids in e, layouts in f. The
 * values are those of the R that aapt makes from src/main/res.
 */
public final class a_2 {
    public static final class e {
        public static final int gallery_picture = R.id.gallery_picture;
        public static final int gallery_picture_text = R.id.gallery_picture_text;
        public static final int tint = R.id.tint;
    }

    public static final class f {
        public static final int gallery_item = R.layout.gallery_item;
    }
}
