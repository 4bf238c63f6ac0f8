// Stand-in for ijkplayer's IjkLibLoader: loads one of the player's native libraries by name (the real library is not served).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
