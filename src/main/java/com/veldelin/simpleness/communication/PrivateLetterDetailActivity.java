/*
 * Shows the message thread of one letter, chosen by the "id" extra, and lets the user reply to it
 * or delete it. Network calls run on ThreadPoolUtil's pool, and their results come back as
 * Messages to a static Handler, which updates fields and views on the main thread. The first load
 * stores the parsed entity and creates the adapter. A reload after the reply screen returns copies
 * the new entries into the existing entity's list, because the adapter reads that same object. The
 * "type" extra decides whether a reply goes to the sender or the receiver, and whether delete uses
 * "in" or "out".
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PrivateLetterDetailActivity extends BaseActivity implements View.OnClickListener{

	private PrivateLetterDetailActivityHandler handler;
	private AppContext appContext;
	private RecyclerView recyclerview;
	private TextView back;
	private TextView title;
	private ImageView delete;
	private RelativeLayout rel_no_data;
	private Button reply;
	private ImageView no_data_img;
	private TextView txt_no_data;
	private PrivateLetterDetailAdapter adapter;
	/**
	 * Read from the "id" extra, 0 if it is missing, and added to the end of the detail URL.
	 */
	private long id;
	private LetterDetailEntity privateLetterDetailEntity;

	/**
	 * Compared with "inbox" through equals in onClick and requestDelete, so it must not be null.
	 */
	private String type;
	/**
	 * Request code for the reply screen; onActivityResult matches on it to trigger a reload.
	 */
	private static final int REPLY_SUCCESS=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_letterdetail);
		appContext = (AppContext) getApplication();
		// The handler must exist before requestData, because the worker thread posts its result to
		// it.
		handler = new PrivateLetterDetailActivityHandler(this);
		initIntent();
		initUI();
		// false marks the first load, so the handler replaces the entity instead of merging into
		// it.
		requestData(false);
	}

	private void initUI() {
		back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);
		title.setText("私信详情");
		delete = (ImageView) findViewById(R.id.img);
		delete.setImageResource(R.drawable.nav_delete);
		delete.setVisibility(View.VISIBLE);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		// This panel is shown only when the detail load fails, which is why its text reads as a
		// load failure.
		rel_no_data.setBackgroundColor(ContextCompat.getColor(appContext, R.color.white_color));
		no_data_img = (ImageView) findViewById(R.id.no_data_img);
		no_data_img.setImageResource(R.drawable.null_pic2);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		txt_no_data.setText("加载失败");
		reply = (Button) findViewById(R.id.reply);
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		reply.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the main thread after the handler has set the entity. The first call builds the
	 * layout manager and an adapter bound to the current entity. Later calls only notify, because
	 * a reload changes that same entity's list in place.
	 */
	private void setData() {
		DialogUtils.dismissLoading();
		if(adapter==null){
			recyclerview.setLayoutManager(new LinearLayoutManager(this));
			adapter=new PrivateLetterDetailAdapter(appContext,privateLetterDetailEntity);
			recyclerview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		id = intent.getLongExtra("id",0);
		type=intent.getStringExtra("type");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.drawable_left:
			finish();
			break;
		//删除
		case R.id.img:
			showDeleteDialog();
			break;
		//回复
		case R.id.reply:
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
				return;
			}
			// Until the first load succeeds there is nothing to reply to, so the tap does nothing.
			if (privateLetterDetailEntity == null) {
				return;
			}
			Intent intent=new Intent(this, WriteAndReplyActivity.class);
			intent.putExtra("type","reply");
			intent.putExtra("title",privateLetterDetailEntity.getTitle());
			// From the inbox the reply goes to the sender; from any other list it goes to the
			// receiver.
			if(type.equals("inbox")){
				intent.putExtra("username",privateLetterDetailEntity.getSenderName());
			}else{
				intent.putExtra("username",privateLetterDetailEntity.getReceiverName());
			}
			intent.putExtra("messageid",privateLetterDetailEntity.getId());
			startActivityForResult(intent,REPLY_SUCCESS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any result code of the reply request, including a cancel, and passes true so
		// the new entries are merged into the current entity.
		switch(requestCode){
			case REPLY_SUCCESS:
				requestData(true);
				break;
		}

	}

	/**
	 * flag goes to the handler as msg.arg1, 1 or 0, because a Message carries ints and not
	 * booleans.
	 */
	private void requestData(final boolean flag) {
		DialogUtils.loading(this);
		final String url= UrlHelper.getLetterDetailUrl +id;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String response = HttpHelper.doCookieGet(appContext, url);
				LetterDetailEntity privateLetterDetailEntity = JsonParse.getPrivateLetterDetailEntity(response);
				// A failed parse result sends only the fail code, so the handler shows the no-data
				// panel without any entity.
				if (privateLetterDetailEntity.isSuccess()) {
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = privateLetterDetailEntity;
					msg.what = HandlerTypeUtils.LETTERDETAIL_SUCCESS;
					msg.arg1 = flag ? 1 : 0;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(HandlerTypeUtils.LETTERDETAIL_FAIL);
				}
			}
		});
	}

	//弹出对话框
	private void showDeleteDialog() {
		// OK dismisses the dialog, then checks the network before deleting; Cancel only dismisses
		// it.
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setDialog_title("提示");
		dialogUtils.setDialog_text("确定删除这条私信?");
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
					return;
				}
				requestDelete();
			}
		});
		dialogUtils.show();
	}

	//请求删除
	private void requestDelete() {
		// With no entity loaded, nothing is sent and no loading dialog appears.
		if (privateLetterDetailEntity == null) {
			return;
		}
		DialogUtils.loading(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String url;
				if(type.equals("inbox")){
					url=UrlHelper.getDeleteLetterUrl(privateLetterDetailEntity.getId(),"in");
				}else{
					url=UrlHelper.getDeleteLetterUrl(privateLetterDetailEntity.getId(),"out");
				}
				String response = HttpHelper.doCookieGet(appContext, url);
				// A response that is not JSON lands in the catch and reports failure with a fixed
				// message. Otherwise the server's "message" is passed on for both success and
				// failure.
				try {
					JSONObject object = new JSONObject(response);
					boolean success = object.optBoolean("success");
					String message = object.optString("message");
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = message;
					if (success) {
						msg.what = HandlerTypeUtils.PRIVATELETTERDELETE_SUCCESS;
						handler.sendMessage(msg);
					} else {
						msg.what = HandlerTypeUtils.PRIVATELETTERDELETE_FAIL;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(HandlerTypeUtils.PRIVATELETTERDELETE_FAIL, "删除失败"));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing context makes handleMessage ignore results that arrive from the pool after the
		// activity is destroyed.
		handler.context=null;
	}

	private static class PrivateLetterDetailActivityHandler extends Handler {
		private WeakReference<PrivateLetterDetailActivity> mOuter;
		private PrivateLetterDetailActivity context;
		private PrivateLetterDetailActivityHandler(PrivateLetterDetailActivity context) {
			this.mOuter = new WeakReference<PrivateLetterDetailActivity>(context);
			this.context=mOuter.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// context is null only after onDestroy, so late messages are dropped here.
			if(context==null){
				return;
			}
			switch (msg.what) {
			// letter detail loaded
			case HandlerTypeUtils.LETTERDETAIL_SUCCESS:
				LetterDetailEntity obj = (LetterDetailEntity) msg.obj;
				boolean flag = (msg.arg1 == 1) ? true : false;
				if (flag) {
					// A reload clears and refills the list the adapter already holds, so the
					// adapter's entity reference stays in use.
					context.privateLetterDetailEntity.getEntityList().clear();
					context.privateLetterDetailEntity.getEntityList().addAll(obj.getEntityList());
				} else {
					context.privateLetterDetailEntity = obj;
				}
				context.setData();
				break;
			// letter detail failed
			case HandlerTypeUtils.LETTERDETAIL_FAIL:
				DialogUtils.dismissLoading();
				context.rel_no_data.setVisibility(View.VISIBLE);
				break;
			// delete succeeded
			case HandlerTypeUtils.PRIVATELETTERDELETE_SUCCESS:
				DialogUtils.dismissLoading();
				String message = (String) msg.obj;
				// The toast shows the server's message and is made after finish(), so it still
				// appears as the screen closes.
				context.finish();
				ToastUtils.makeTip(context, message, Toast.LENGTH_SHORT);
				break;
			// delete failed
			case HandlerTypeUtils.PRIVATELETTERDELETE_FAIL:
				DialogUtils.dismissLoading();
				// Either the server's message or the fixed fallback text set in the catch block.
				message = (String) msg.obj;
				ToastUtils.makeText(context, message, Toast.LENGTH_SHORT);
				break;
			}
		}
	}
}
