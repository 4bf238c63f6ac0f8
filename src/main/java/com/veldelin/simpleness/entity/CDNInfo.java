/*
 * Serializable holder for a path, chat server, port, status, and a room id that is a Long and may
 * be null.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class CDNInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean success;
	public String path;
	public int chatPort;
	public Long roomId;
	public String chatserver;
	public String message;
}
