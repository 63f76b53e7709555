package rs.lib;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand. The app's start hands it over
 * through init before anything calls b().
 */
public class p_2 {
    private static p_2 ourInstance;
    private final Context myContext;

    private p_2(Context context) {
        myContext = context;
    }

    public static void init(Context context) {
        ourInstance = new p_2(context.getApplicationContext());
    }

    public static p_2 b() {
        return ourInstance;
    }

    public Context e() {
        return myContext;
    }
}
