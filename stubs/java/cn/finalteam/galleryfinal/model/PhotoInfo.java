// Stand-in for GalleryFinal's PhotoInfo: a picked photo's file path (the real library is not served).
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }
}
