package yo.lib.skyeraser.core;

import android.content.Context;

import java.io.File;

/**
 * The app's photo folders, one a kind, under its cache folder. Kind 3 holds the landscape thumbs.
 */
public class e {
    private final Context myContext;

    public e(Context context) {
        myContext = context;
    }

    public String a(int kind) {
        return new File(myContext.getCacheDir(), "photos" + File.separator + kind).getPath();
    }
}
