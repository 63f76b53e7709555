package yo.lib.stage.landscape;

/**
 * A landscape: the path of its zip, its name and its own rotation in degrees.
 */
public class LandscapeInfo {
    private final String myUrl;
    private final String myName;
    private final int myRotation;

    public LandscapeInfo(String url, String name, int rotation) {
        myUrl = url;
        myName = name;
        myRotation = rotation;
    }

    public String getUrl() {
        return myUrl;
    }

    public String getName() {
        return myName;
    }

    public int getRotation() {
        return myRotation;
    }
}
