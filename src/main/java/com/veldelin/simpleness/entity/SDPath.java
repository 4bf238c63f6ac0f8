/*
 * Describes one storage location: its path, a display label for its kind, the space still
 * available and the total volume.
 */
package com.veldelin.simpleness.entity;

/**
 * One storage the downloads can go to (SDPathUtil.getSDPaths); sizes in KB.
 */
public class SDPath {

	private String path;
	private String pathType;//手机存储 / SD卡
	/**
	 * availableCapacity and volume are longs, so sizes beyond the int range (more than about 2 TB
	 * counted in KB) do not overflow.
	 */
	private long availableCapacity;
	private long volume;

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPathType() {
		return pathType;
	}
	public void setPathType(String pathType) {
		this.pathType = pathType;
	}
	public long getAvailableCapacity() {
		return availableCapacity;
	}
	public void setAvailableCapacity(long availableCapacity) {
		this.availableCapacity = availableCapacity;
	}
	public long getVolume() {
		return volume;
	}
	public void setVolume(long volume) {
		this.volume = volume;
	}
}
