package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 文档服务器 address of the live room (PlayUtils); held by the Serializable IdcInfo.
 */
public class DocServer implements Serializable {

	private static final long serialVersionUID = 1L;
	public String domain;
	public String ip;
	public int port;
}
