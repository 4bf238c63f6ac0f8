/*
 * Mirrors one page of search results: the totals and page number as strings, viewer flags, and a
 * list of service entries under asServiceCategoryDTOs. Each entry carries display, pricing and
 * permission fields as the response gives them. Counts and rates such as playCount, discount and
 * maxCouponRate stay strings, while price is a double.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultDetail {
    
	public String totalQuery;
	public String page;
	public AsServiceCategoryDTOs asServiceCategoryDTOs;
	public boolean isStaff;
	public boolean isVisitOrganizationAdmin;
	public class AsServiceCategoryDTOs{
		
		public ArrayList<detail> list;
		public class detail implements Serializable{
			public boolean canModify;
			public boolean shortIntroduce;
			public String title;
			public String serviceType;
			public String userName;
			public String id;
			public String introduce;
			public boolean enabled;
			public String coursePhotoUrl;
			public boolean canDelete;
			public boolean isExternalLink;
            public String courseType;
            public int contentCount;
            public String playCount;
            public String discount;
            public double price;
            public boolean agented;
            public boolean onlineStatus;
            public boolean isSaleOnline;
            public String maxCouponRate;
			public String orgRank;
			public String accountPhotoUrl;
			public String serviceId;
			public boolean isPackage;
			public boolean showStudy;
		}
	}
}
