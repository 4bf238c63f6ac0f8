/*
 * Lists group members with an avatar and a name, and lets a member flagged with role 4 be removed
 * from that role after a confirmation dialog. Confirming sends an HTTP GET built from the group
 * id, the member's account id and an organisation id read from preferences. After a successful
 * reply, the member is removed from the list and two remind messages are sent through the message
 * manager: one to the group and one to the affected member. The count query also toggles a
 * container view and sets a fixed label.
 */
package com.im.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.bumptech.glide.Glide;
import com.im.bean.GroupMember;
import com.im.bean.MsgBean;
import com.im.http.UrlHelper;
import com.im.utils.DialogUtils;
import com.im.utils.MsgManager;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SetGroupManagerAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GroupMember> persons;
	private View view;
	private TextView compute_num;
	private String gId;
	/**
	 * The application context is cast to AppContext, so the adapter depends on that application
	 * class being in use; the current user's screen name comes from it.
	 */
	private final AppContext appContext;
	private String orgId;
	private String groupMemberName,groupName,iconUrl;
	public SetGroupManagerAdapter(Context context,ArrayList<GroupMember> persons,View view,TextView compute_num,String gId,String groupMemberName,String groupName,String iconUrl) {
		this.mContext=context;
		this.persons = persons;
		this.view =view;
		this.compute_num = compute_num;
		this.gId = gId;
		this.groupMemberName = groupMemberName;
		this.groupName = groupName;
		this.iconUrl = iconUrl;
		appContext = (AppContext)context.getApplicationContext();
		// Read once at construction, so later changes to the stored preference are not seen by
		// this adapter.
		orgId = SpUtils.getInstance(context).get("netschoolId", "");
	}
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getCount() {
		// Hides the container when there are no members and shows it otherwise; both this view and
		// the label may be null and are skipped when they are.
		if (view != null) {
			if(persons.size()==0){
				view.setVisibility(View.GONE);
			}else{				
				view.setVisibility(View.VISIBLE);
			}

		}
		if (compute_num != null) {
			compute_num.setText("管理员");
		}
		return persons.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.iterm_set_group_manager, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{			
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tv_name.setText(persons.get(position).memberName);
		
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is final so that its OK and cancel handlers can dismiss it.
				final DialogUtils dialogUtils=new DialogUtils(mContext,R.style.dialog_user);
				dialogUtils.setDialog_text("确认取消该用户管理员身份？");
				dialogUtils.setDialog_ok("确定");
				dialogUtils.setDialog_cancel("取消");
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position captured when the row was bound is passed on;
						// deleteManagerRequest looks up the member again from that position.
						deleteManagerRequest(position);
						dialogUtils.dismiss();
					}
				});
				
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();	
					}
				});
				dialogUtils.show();
			}
		});
		// The removal button shows only when the role is exactly 4.
		if(4!=persons.get(position).role){            //管理员身份
			holder.delete.setVisibility(view.GONE);
		}else{
			holder.delete.setVisibility(view.VISIBLE);
		}			

		Glide.with(holder.img.getContext()).load(persons.get(position).photoUrl).placeholder(R.drawable.numbers_default).error(R.drawable.numbers_default).into(holder.img);
		
		return convertView;
	}

	class ViewHolder{
		TextView tv_name;
		ImageView delete;
		ImageView img;
		public ViewHolder(View convertView){
			tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			img = (ImageView)convertView.findViewById(R.id.img);
			delete=(ImageView)convertView.findViewById(R.id.delete);
		}
	}
	
	//删除管理员
	private void deleteManagerRequest(final int position){
		// Without a network connection, nothing happens and no message is shown.
		if (UIUtils.isNetworkAvailable()) {
			new AsyncTask<Void, Void, String>() {
				// The member is taken on the calling thread when the task is created; a position
				// past the end gives null, the background step returns an empty string, and the
				// post step then does nothing.
				private final GroupMember member = position < persons.size() ? persons.get(position) : null;
				@Override
				protected String doInBackground(Void... params) {
					if (member == null) {
						return "";
					}
					// Runs off the main thread; HttpHelper performs a cookie-bearing GET.
					return HttpHelper.doCookieGet(mContext, UrlHelper
							.getDeleteManagerUrl(gId, 
									"" + member.accountId
									,orgId));
				}
				@Override
				protected void onPostExecute(String result) {
					// Hides a loading indicator if one is still showing, whatever the result.
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject data = new JSONObject(result);
							final boolean success = data.optBoolean("success");
							final String message=data.optString("message");
							if (success) {
								// The id and name come from the member captured when the request
								// was made, since earlier removals shift later entries.
								int accountId = member.accountId;
								String name = member.getMemberName();
								persons.remove(member);
								refreshData();
								String content = (appContext.userInfo.screenName
										+ "已取消" + name + "的管理员身份");
								MsgBean msgBean = new MsgBean();
								msgBean.setContent(content);
								msgBean.setMsgType(MsgBean.MESSAGE_TYPE_REMIND);
								msgBean.setMsgTime(System.currentTimeMillis());
								msgBean.setRecvId(gId);
								msgBean.setRecvType(0);
								msgBean.setMsgId(0);
								msgBean.setSenderName(appContext.userInfo.screenName);
								// Integer.parseInt requires a numeric group id; any other value
								// throws, the catch below only prints it, and by then the member
								// has already been removed from the list.
								msgBean.setSenderId(Integer.parseInt(gId));
								MsgManager.getInstace().sendRemindMsg(msgBean);
								// The same bean is reused for the second message: its content is
								// cleared and it is readdressed to the member's account with
								// recipient type 1, the group icon and the group name.
								msgBean.setContent("");
								msgBean.setRecvId(accountId + "");
								msgBean.setSenderIcon(iconUrl);
								msgBean.setGroupName(groupName);
								msgBean.setRecvType(1);
								msgBean.setNoticeType(1);
								MsgManager.getInstace().sendRemindMsg(msgBean);
							} else {
								ToastUtils.makeText(mContext,message, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute();
		}
	}
	private void refreshData(){
		this.notifyDataSetChanged();
	}
}
