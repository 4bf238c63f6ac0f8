/*
 * Keeps the gift catalogue for a live room and runs the gift network calls: loading the catalogue,
 * reading the account balance, sending a gift and checking whether a teacher can be rewarded. Each
 * request runs as a task on ThreadPoolUtil's pool and reports back either through the
 * UpdateGiftUIListener callbacks or by posting a Message with one of the what codes below to the
 * caller's Handler. The fetched catalogue is held both in the static giftListData and under the
 * "gifts" key of giftMap, and handlerGiftMsg fills incoming chat gifts from it, so gift messages
 * are only resolved once requestGifts or getGiftListData has populated giftListData.
 */
package com.veldelin.live;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AccountBalance;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GiftUtil {
	/**
	 * Lazily created by getInstance; the fields below belong to this one shared instance, while
	 * giftListData is static.
	 */
	public static GiftUtil giftUtil;
	/**
	 * The list currently in use; refilled from giftMap by getGiftListData when empty and replaced
	 * wholesale by requestGifts.
	 */
	public static ArrayList<Gift> giftListData;
	/**
	 * Cache of fetched lists; only the "gifts" key is written and read here.
	 */
	public HashMap<String, ArrayList<Gift>> giftMap = new HashMap<>();
	//直播房间礼物存储目录
	public static String path = Environment.getExternalStorageDirectory().toString()
			+ "/netschool/gift/";
	/**
	 * Two independent observers, one for the normal and one for the full-screen gift panel; both
	 * get the same list after each fetch.
	 */
	public UpdateGiftUIListener updateGiftUIListener,updateFullScreenUIListener;
	/**
	 * Written from pool tasks by requesBalance and by a successful sendGifts; the GET_BALANCE
	 * message tells the handler when to read it.
	 */
	public double balance;//账户的余额
	/**
	 * The what codes put on Messages for the caller's Handler; that Handler must switch on these
	 * same values.
	 */
	private final int GET_BALANCE = 80006;
	private final int SEND_GIFTS_SUCCESS = 80007;
	private final int SEND_GIFTS_FAIL = 80008;
	private final int GET_TEACHER_AUTH = 80010;

	public static GiftUtil getInstance(){
		if (giftUtil == null) {
			giftUtil = new GiftUtil();
		}
		return giftUtil;
	}

	/**
	 * Returns the cached list, falling back to giftMap when it is null or empty; if nothing has
	 * been fetched yet it returns an empty list and tries giftMap again on the next call.
	 */
	public synchronized ArrayList<Gift> getGiftListData(){
		if (giftListData == null) {
			giftListData = new ArrayList<Gift>();
		}
		if (giftListData.size() <= 0) {
			giftListData = getData();
		}
		return giftListData;
	}

	/**
	 * Returns the very list stored in giftMap, not a copy, so changes to the result change the
	 * cache.
	 */
	private ArrayList<Gift> getData() {
		ArrayList<Gift> datas = new ArrayList<>();
		ArrayList<Gift> gifts = giftMap.get("gifts");
		if (gifts != null) {
			datas = gifts;
		}

		return datas;
	}

	/**
	 * Fetches and parses the catalogue off the caller's thread, then calls both listeners from
	 * inside the pooled task, so they must switch to the UI thread themselves before touching
	 * views.
	 */
	public void requestGifts(final AppContext appContext) {

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String giftsStr = HttpHelper.doCookieGet(appContext, UrlHelper.giftList);
				final ArrayList<Gift> gifts = JsonParse.getGifts(giftsStr);
				// Locks on this instance, the same monitor as the synchronized methods, so a
				// reader never sees giftListData and giftMap out of step.
				synchronized (GiftUtil.this) {
					giftListData = gifts;
					// 获取的礼物存入缓存
					saveGifts(gifts);
				}
				if (updateGiftUIListener != null) {
					updateGiftUIListener.updateGiftUI(gifts);
				}
				if (updateFullScreenUIListener != null) {
					updateFullScreenUIListener.updateGiftUI(gifts);
				}
			}
		});
	}

	private void saveGifts(ArrayList<Gift> gifts){
		giftMap.put("gifts",gifts);
	}

	/**
	 * 获取账户余额
	 * @param appContext
	 */
	public void requesBalance(final AppContext appContext,
							  final Handler handler,
							  final boolean isTip) {
		// Posts exactly one GET_BALANCE message; its Bundle holds "success" and "isTip", and on
		// success the new value is already in balance.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				try {
					String balanceStr = HttpHelper.doCookieGet(appContext, UrlHelper.getBalanceUrl);
					Gson gson = new Gson();
					AccountBalance accountBalance = gson.fromJson(balanceStr , AccountBalance.class);
					// A null parse result, as Gson gives for an empty body, or success false both
					// end as success false with balance unchanged.
					if (accountBalance != null && accountBalance.success) {
						balance = accountBalance.balance;
						data.putBoolean("success", true);
					} else {
						data.putBoolean("success", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					data.putBoolean("success", false);
				}
				data.putBoolean("isTip", isTip);// 是否提示
				msg.setData(data);
				msg.what = GET_BALANCE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Posts gift id, room (sent as classTimeId), gift.num as count and receiver id. On success it
	 * posts a GET_BALANCE message first, carrying only "success" with no "isTip" entry, then
	 * SEND_GIFTS_SUCCESS with the gift as obj.
	 */
	public void sendGifts(final AppContext appContext, final Handler handler, final Gift gift,
						  final long roomId ,final int receiverId) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id" , gift.id + "");
					params.put("classTimeId" , roomId + "");
					params.put("count" , gift.num + "");
					params.put("receiverId" , receiverId + "");
					String retString = HttpHelper.doCookiePost(appContext, UrlHelper.sendGiftsUrl, params);
					JSONObject jsonObject = new JSONObject(retString);
					if (jsonObject.optBoolean("success")) {//success == true
						Message balanceMsg = Message.obtain();
						balance = jsonObject.optDouble("balance");
						Bundle data = new Bundle();
						data.putBoolean("success", true);
						balanceMsg.setData(data);
						balanceMsg.what = GET_BALANCE;
						handler.sendMessage(balanceMsg);
						msg.obj = gift;
						msg.what = SEND_GIFTS_SUCCESS;
						handler.sendMessage(msg);
						// Returning here keeps the failure message below from also being sent.
						return;
					} else {//success == false
						// The server's reason for refusal becomes obj; after an exception obj
						// stays null.
						String message = jsonObject.optString("message");
						msg.obj = message;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.what = SEND_GIFTS_FAIL;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 处理接受直播间聊天消息的礼物信息(根据礼物id,从已有的礼物数据中取出对应的资源)
	 * @param gift
	 * @return
	 */
	public synchronized Gift handlerGiftMsg(Gift gift) {
		// Matches by id and copies price, title, type and both image URLs from the catalogue onto
		// the incoming gift; with no match the gift is returned unchanged. giftListData must be
		// loaded before this is called.
		for (int i = 0; i < giftListData.size(); i++) {
			if (gift.id == giftListData.get(i).id) {
				gift.price = giftListData.get(i).price;
				gift.title = giftListData.get(i).title;
				gift.type = giftListData.get(i).type;
				gift.url = giftListData.get(i).url;
				gift.gifUrl = giftListData.get(i).gifUrl;
				break;
			}
		}
		return gift;
	}

	public void setUpdateGiftUIListener(UpdateGiftUIListener updateGiftUIListener) {
		this.updateGiftUIListener = updateGiftUIListener;
	}

	public interface UpdateGiftUIListener {
		void updateGiftUI(ArrayList<Gift> giftData);
	}

	public void setUpdateGiftFullScreenUIListener(UpdateGiftUIListener updateFullScreenUIListener) {
		this.updateFullScreenUIListener = updateFullScreenUIListener;
	}

	/**
	 * Posts GET_TEACHER_AUTH with a Boolean obj: the server's canReward when success is true,
	 * otherwise false, including after any exception.
	 */
	public void getTeacherRewardAuthentication(final AppContext appContext,
											   final Handler handler,
											   final int teacherId) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id" , teacherId + "");
					String retString = HttpHelper.doCookiePost(appContext, UrlHelper.getTeacherRewardAuthentication, params);
					JSONObject jsonObject = new JSONObject(retString);
					if (jsonObject.optBoolean("success")) {//success == true
						boolean canReward = jsonObject.optBoolean("canReward");
						msg.obj = canReward;
					} else {//success == false
						msg.obj = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = false;
				}
				msg.what = GET_TEACHER_AUTH;
				handler.sendMessage(msg);
			}
		});
	}
}
