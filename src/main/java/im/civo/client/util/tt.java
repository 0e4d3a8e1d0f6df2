package im.civo.client.util;

public class tt {

    /**
     * Loads libtt.so, which implements the native methods below.
     */
    static {
        // If the library is missing, initializing this class throws UnsatisfiedLinkError.
        System.loadLibrary("tt");
    }

    public native String aa();

    public native String az();

    public native String ba();

    public native String bz();

    public native void d();
}
