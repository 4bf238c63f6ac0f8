/*
 * Download state for one live courseware file: identity, size and checksum, plus progress, error
 * flag and which server index is in use.
 */
package com.veldelin.live;

/**
 * 直播课件（PPT）下载信息
 */
public class PPTFile {

    private long id;
    private long fileSize;
    private String name;
    private String md5;
    private String ownerId;
    /**
     * Position in a server list kept elsewhere; starts at 0.
     */
    private int currentUseServerIndex;
    /**
     * Percent complete; starts at 0 and is only changed through its setter.
     */
    private int downloadPercent;
    private boolean error;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * name and ownerId have setters but no getters.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getCurrentUseServerIndex() {
        return currentUseServerIndex;
    }

    public void setCurrentUseServerIndex(int currentUseServerIndex) {
        this.currentUseServerIndex = currentUseServerIndex;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
