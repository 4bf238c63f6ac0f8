// Stand-in for GalleryFinal's ThemeConfig: the picker theme; with no picker UI here it holds nothing (the real library is not served).
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
