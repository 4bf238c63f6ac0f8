/*
 * Stores per-user boolean "red point" flags in SpUtils and shows a two-step purchase dialog. Keys
 * are a prefix plus a name. The prefix is the account id plus either the saved netschoolId or a
 * given organization id. Dialog type 1 reports the purchase and offers to switch to the buying
 * organization. Leaving it by back or cancel reopens it as type 2, which only explains how to
 * switch later. Each type's ok button sets flags, and type 2 also broadcasts an
 * organization-change action.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.PaperInfo;
import com.im.utils.SpUtils;

public class RedPointUtils {
	private static RedPointUtils instance;
	private static AppContext appContext;
	private DialogUtils dialogUtils;
	
	/**
	 * The AppContext is kept only on first creation; later calls return the same instance whatever
	 * argument they pass.
	 */
	public static RedPointUtils getInstance(AppContext appContext){
		if(instance==null){
			instance=new RedPointUtils();
			RedPointUtils.appContext = appContext;
		}
		return instance;
	}
	
	/**
	 * Example: account "12" with stored netschoolId "5" gives prefix "125", so
	 * saveRedPoint("home") writes key "125home". With no userInfo the prefix is empty, so keys are
	 * not scoped to any user.
	 */
	private String getSpHeader() {
		if (appContext.userInfo != null) {
			return  appContext.userInfo.accountId + SpUtils.getInstance(appContext).get(
					"netschoolId", "");
		} else {
			return "";
		}
	}
	
	public void saveRedPoint(String key){
		SpUtils.getInstance(appContext).put(getSpHeader() + key, true);
	}
	
	public void clearRedPoint(String key){
		SpUtils.getInstance(appContext).put(getSpHeader() + key, false);
	}
	
	public boolean isShowRedPoint(String key){
		return (boolean)SpUtils.getInstance(appContext).get(getSpHeader() + key,false);
	}
	
	/**
	 * Unlike getSpHeader, this uses the given organization id instead of the stored netschoolId,
	 * so flags can be set for an organization other than the current one. It requires
	 * appContext.userInfo to be set.
	 */
	private String getOhterOrgSpHeader(String organizationId) {
		return appContext.userInfo.accountId + organizationId;
	}
	
	private void saveOhterOrgRedPoint(String key,long orgId){
		SpUtils.getInstance(appContext).put(getOhterOrgSpHeader(""+orgId) + key, true);
	}
	
	/**
	 * Type 1 is the purchase-success dialog with a "go now" choice, and type 2 is the later-switch
	 * hint. At least one of courseInfo or paperInfo must be non-null, and courseInfo wins when
	 * both are given.
	 */
	public void setDialog(final Activity activity, final int type,
			final CourseInfo courseInfo, final PaperInfo paperInfo) {
		String text = "";
		String owner = "";
		// The field is replaced on every call, and the listeners below read the field. Once type 1
		// reopens as type 2, they therefore act on the newer dialog.
		dialogUtils = new DialogUtils(activity, R.style.dialog_user);
		switch (type) {
		case 1:
			if (courseInfo != null) {
				text = courseInfo.getCourseTitle();
				owner = courseInfo.getOwner();
			} else {
				text = paperInfo.getName();
				owner = paperInfo.getOrgName();
			}
			dialogUtils.setDialog_title("购买成功");
			dialogUtils.setDialog_text("您已成功购买:" + text + "。请前往网校机构:"
					+ owner + "查看。");
			dialogUtils.setDialog_ok("立即前往");
			dialogUtils.setDialog_cancel("稍后");
			break;
		case 2:
			if (courseInfo != null) {
				text = courseInfo.getOwner();
			} else {
				text = paperInfo.getOrgName();
			}
			dialogUtils.setDialog_title("");
			dialogUtils.setDialog_text("您稍后可点击首页左上角的切换按钮,切换至网校机构:"
					+ text + ",然后前往\"我的\"查看。");
			dialogUtils.setDialog_ok("确定");
			dialogUtils.hideCancel();
		default:
			break;
		}
		dialogUtils.setCanceledOnTouchOutside(false); // 外部点击取消
		dialogUtils.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back on type 1 swaps in the type 2 hint instead of just closing. Returning false
				// reports the key as not consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					switch (type) {
					case 1:
						dialogUtils.dismiss();
						setDialog(activity, 2, courseInfo, paperInfo);

						break;
					case 2:
						dialogUtils.dismiss();
						break;
					default:
						break;
					}
				}
				return false;// 默认为false
			}
		});
		dialogUtils.setOnOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					// Online, it clears all activities through ExitAppUtils and sets flags with
					// isToPurchase true. It then opens MyOnlineSchoolActivity with the buying
					// organization's id as the "autochoosenetschool" extra.
					if (UIUtils.isNetworkAvailable()) {
						long organizationId = 0;
						if (courseInfo != null) {
							organizationId = courseInfo.getOrganizationId();
						} else {
							organizationId = paperInfo.getOrgId();
						}
						dialogUtils.dismiss();
						DialogUtils.loading(activity);
						ExitAppUtils.getInstance().clearAllActivity();
						saveRedPoint(true, courseInfo, paperInfo);
						Intent intent = new Intent();
						intent.setClass(activity,MyOnlineSchoolActivity.class);
						intent.putExtra("autochoosenetschool", String.valueOf(organizationId));
						activity.startActivity(intent);
					} else {
						ToastUtils.makeText(appContext, "网络异常，请检查网络设置",
								Toast.LENGTH_LONG);
					}
						
					break;
				case 2:
						saveRedPoint(false, courseInfo, paperInfo);
					Intent i = new Intent();
					// An orgNumbers of at most 1 means one known organization. The count is raised
					// and isMultipeNetchool is stored as true, because the purchase adds another
					// organization.
					if(appContext.userInfo.orgNumbers<=1){//如果只有一个机构就更新hasMultipleOrg
						appContext.userInfo.orgNumbers+=1;
						SpUtils.getInstance(appContext).put(
								"isMultipeNetchool",true);
					}
					 i.setAction("com.veldelin.netSchool.changenetschool");
			         appContext.sendBroadcast(i);
					dialogUtils.dismiss();
					break;
				}
			}
		});
		// Only type 1 reacts to cancel; type 2 hides its cancel button.
		dialogUtils.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					dialogUtils.dismiss();
					setDialog(activity, 2, courseInfo, paperInfo);
					break;
				}

			}

		});
		dialogUtils.show();
	}
	
	/**
	 * False (type 2 ok) sets "home" and "changeorg" for the current prefix. True (type 1 ok)
	 * clears both, but only when "changeorg" was set. Both paths then flag the buying
	 * organization.
	 */
	private void saveRedPoint(boolean isToPurchase,CourseInfo courseInfo,PaperInfo paperInfo){
		if(!isToPurchase){
			getInstance(appContext).saveRedPoint("home");
			getInstance(appContext).saveRedPoint("changeorg");
		}else{
			if(getInstance(appContext).isShowRedPoint("changeorg")){
				getInstance(appContext).clearRedPoint("home");
				getInstance(appContext).clearRedPoint("changeorg");
			}
		}
		saveOtherOrgRedPoint(courseInfo,paperInfo);//延迟显示进我的界面的红点
	}
	
	/**
	 * Under the buying organization's prefix this writes "mytab" and one section key. A paper
	 * gives "purchasetestpaper". A course gives "live" if live, "purchasecourse" for type "normal"
	 * or "course", and "myclass" otherwise. paperInfo wins when both are given.
	 */
	public void saveOtherOrgRedPoint(CourseInfo courseInfo,PaperInfo paperInfo){
		if(paperInfo != null){
			getInstance(appContext).saveOhterOrgRedPoint("mytab",paperInfo.getOrgId());
			getInstance(appContext).saveOhterOrgRedPoint("purchasetestpaper",paperInfo.getOrgId());
		}else{
			getInstance(appContext).saveOhterOrgRedPoint("mytab",courseInfo.getOrganizationId());
			if(courseInfo.isLive()){
				getInstance(appContext).saveOhterOrgRedPoint("live",courseInfo.getOrganizationId());
			}else if(courseInfo.getCourseType().equals("normal")||courseInfo.getCourseType().equals("course")){
				getInstance(appContext).saveOhterOrgRedPoint("purchasecourse",courseInfo.getOrganizationId());
			}else{
				getInstance(appContext).saveOhterOrgRedPoint("myclass",courseInfo.getOrganizationId());
			}
		}
	}
	
	/**
	 * Uses the same classification as saveOtherOrgRedPoint, but for the current prefix. Each
	 * branch also broadcasts the myslfebuttonredpoint action with the section key in the "type"
	 * extra.
	 */
	public void saveMyselfRedPoint(CourseInfo courseInfo,PaperInfo paperInfo){
		getInstance(appContext).saveRedPoint("mytab");//当前机构
		
		//当前机构某个专栏
		if(paperInfo != null){
			appContext.sendBroadcast(new Intent().putExtra("type", "purchasetestpaper").setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
			getInstance(appContext).saveRedPoint("purchasetestpaper");
		}else if(courseInfo.isLive()){
			appContext.sendBroadcast(new Intent().putExtra("type", "live").setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
			getInstance(appContext).saveRedPoint("live");
		}else if(courseInfo.getCourseType().equals("normal")||courseInfo.getCourseType().equals("course")){
			appContext.sendBroadcast(new Intent().putExtra("type", "purchasecourse").setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
			getInstance(appContext).saveRedPoint("purchasecourse");
		}else{
			appContext.sendBroadcast(new Intent().putExtra("type", "myclass").setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
			getInstance(appContext).saveRedPoint("myclass");
		}
		
	}
}
