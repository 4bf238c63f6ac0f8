// Stand-in for ijkplayer's IjkMediaPlayer static entry points: ijkplayer's native libraries are Android/bionic builds that cannot load here, so the default loader does nothing and playback goes through android.media.MediaPlayer in IjkVideoView (the real library is not served).
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    public static final IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) {
        }
    };

    private static boolean mIsLibLoaded = false;

    public static synchronized void loadLibrariesOnce(IjkLibLoader libLoader) {
        if (!mIsLibLoaded) {
            libLoader.loadLibrary("ijkffmpeg");
            libLoader.loadLibrary("ijksdl");
            libLoader.loadLibrary("ijkplayer");
            mIsLibLoaded = true;
        }
    }

    /**
     * Ends the native profiler; there is none here.
     */
    public static void native_profileEnd() {
    }
}
