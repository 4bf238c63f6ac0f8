/*
 * Holds one result with a success flag, an id, one URL string and a list of nested entries, each
 * entry carrying three strings. Instance state is reached only through getters and setters that
 * store and return values unchanged.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

public class IDCParams {

	/**
	 * Six integer codes, 1 to 6, held once at class level rather than in each instance.
	 */
	public static int AS_BGP_IDC = 1;//<--BGP
	public static int AS_CNC_IDC = 2;
	public static int AS_TEL_IDC = 3;//    <--电信
	public static int AS_CMCC_IDC = 4;
	public static int AS_EDU_IDC = 5;//     <--教育
	public static int AS_OTHER_IDC = 6;

	private boolean success;
	private int id;
	private String recIdcUrl;//recIdcUrl
	private List<IDCBean> idcBeanList;//idcBeanList

	public String getRecIdcUrl() {
	    return recIdcUrl;
		}

	public void setRecIdcUrl(String recIdcUrl) {
	    this.recIdcUrl = recIdcUrl;
	    }

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it show up in this object;
	 * it is null until set.
	 */
	public List<IDCBean> getIdcBeanList() {
		return idcBeanList;
	}

	public void setIdcBeanList(List<IDCBean> idcBeanList) {
		this.idcBeanList = idcBeanList;
	}

	public static class IDCBean {
		private String idcUrl;
		private String idcFullname;
		private String idc;

		public String getIdcFullname() {
			return idcFullname;
		}

		public void setIdcFullname(String idcFullname) {
			this.idcFullname = idcFullname;
		}

		public String getIdcUrl() {
			return idcUrl;
		}

		public void setIdcUrl(String idcUrl) {
			this.idcUrl = idcUrl;
		}

		public String getIdc() {
			return idc;
		}

		public void setIdc(String idc) {
			this.idc = idc;
		}
	}
}
