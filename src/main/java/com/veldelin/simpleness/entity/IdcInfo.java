/*
 * Serializable record of public fields holding a chat port and server and a DocServer list;
 * quality and sex start at 2.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

public class IdcInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int chatPort;
	public String chatserver;
	public boolean success;
	public String message;
	public int quality=2;
	public int sex=2;
	
	public List<DocServer> docServers;

}
