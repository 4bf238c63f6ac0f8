/*
 * Shows the current user's downloaded courses as an expandable list: each group is a course and
 * its children are that course's coursewares, loaded from DownloadDao by account id and the
 * "netschoolId" preference. The fragment's taskList and itemList are shared with the adapter's
 * fields, and each reload assigns the new lists to both. Progress callbacks from the application's
 * UpdateProgressReceiver are packed into Messages and handled by the Handler, which updates item
 * status and sizes. Status callbacks trigger a full reload or a reset. The edit and delete buttons
 * switch the adapter into checkbox mode and delete either everything or the coursewares queued in
 * appContext.deleteQueue.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.adapter.DownloadListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.im.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The two lists are kept parallel: itemList.get(i) holds the coursewares of taskList.get(i), and
 * expandForDownloading, updateStatus and the delete handler index both lists with the same i.
 */
@SuppressLint("UseSparseArrays")
public class DownloadFragment extends Fragment implements DownloadConstant{
	
	private static final String TAG = "DownloadFragment";

	private AppContext appContext;
	
	private Context mContext;
	
	
	/**删除*/
	private TextView deleteBtn;
	private TextView editBtn;
	private ExpandableListView expandableListView;
	private LinearLayout emptyLayout;
	/**
	 * -1 means no account has been read yet; together with an orgId of -1 it makes the fragment
	 * show the empty layout.
	 */
	private int accountId = -1;
	/**
	 * Parsed from the "netschoolId" preference, which defaults to "-1" when the preference is
	 * absent.
	 */
	private int orgId;
	private DownloadDao dao;
	
	/*DownloadList*/
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	private ArrayList<ArrayList<DownloadItem>> itemList = new ArrayList<ArrayList<DownloadItem>>();
	private DownloadListAdapter downloadListAdapter;
	/**
	 * The what code for progress Messages; it is the only case the handler switches on.
	 */
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 120;
	/**
	 * Static, so it is shared by every instance. It is true only while the list is visible, and
	 * the handler reads it to reload the data when progress arrives while the empty layout is
	 * showing.
	 */
	public static boolean isDisplay;
	/** 正在下载， 控制回调状态刷新频率*/
	public boolean isDownloading = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		appContext = (AppContext)getActivity().getApplication();
		View view = inflater.inflate(R.layout.activity_download, container,false);
		
		// The listeners are registered only when the receiver already exists; onDestroy sets them
		// back to null.
		if(appContext.updateReceiver != null){
			appContext.updateReceiver.setDownloadProgressListener(listener);
			appContext.updateReceiver.setDownloadUIListener(uiListener);
		}
		
		TextView title = (TextView)view.findViewById(org.xwalk.core.R.id.title);
		title.setText(getString(R.string.download));
		

		/*删除按钮*/
		deleteBtn = (TextView)view.findViewById(R.id.drawable_left);
        // Clears the background so the button shows its text label instead of a drawable.
        deleteBtn.setBackgroundDrawable(null);
        deleteBtn.setText(getString(R.string.download_clear));
        deleteBtn.setVisibility(View.VISIBLE);
        
        
        /*编辑按钮*/
		editBtn = (TextView)view.findViewById(R.id.drawable_right2);
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setText(getString(R.string.download_edit));
		editBtn.setVisibility(View.VISIBLE);
		
		emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
		
		/*DownloadList*/
		expandableListView = (ExpandableListView) view.findViewById(R.id.download_list);
		
		
		
		// Runs after all views are looked up, because initData sets the adapter and toggles the
		// list and empty views.
		initData();
        return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page statistics are recorded only when this fragment is MainActivity's current tab;
		// onHiddenChanged covers returning to an already-created fragment.
		if (getActivity() instanceof MainActivity && ((MainActivity)getActivity()).getCurrentFragment() instanceof DownloadFragment) {
			StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("ac_download");
		}

		PdfUtils.delPDFDir();
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("ac_download");
		}
	}

	/**
	 * Reloads both lists from the database into the adapter. If no adapter exists yet, it falls
	 * back to initData, which builds one.
	 */
	private void refreshUI() {
		
		if (downloadListAdapter != null) {
			if (appContext.userInfo == null) {
				showEmptyLayout();
				return;
			}
			accountId = appContext.userInfo.accountId;
			orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));

			if (downloadListAdapter.taskList != null && downloadListAdapter.taskList.size() > 0) {
				// The adapter's lists and the fragment's lists are cleared separately because they
				// are not always the same objects, for example after the handler creates an
				// adapter lazily.
				downloadListAdapter.taskList.clear();
			}

			if (taskList.size() > 0) {
				taskList.clear();
			}

			if (downloadListAdapter.itemList != null && downloadListAdapter.itemList.size() > 0) {
				downloadListAdapter.itemList.clear();
			}

			if (itemList.size() > 0) {
				itemList.clear();
			}
			// 登录用户为空或组织ID 为空时
			if (accountId == -1 || orgId == -1) {
				showEmptyLayout();
				// Records statuFlag 6, the same value written after the clear-all action empties
				// the list.
				appContext.statuFlag = 6;
				return;
			}

			// A chained assignment, so the adapter and the fragment hold one shared list from here
			// on.
			downloadListAdapter.taskList = taskList = dao.getCourseInfos(accountId+"", orgId+"");
			if (taskList != null && taskList.size() >0) {
				// When there are no courses, itemList keeps the cleared list instead of being
				// queried.
				downloadListAdapter.itemList = itemList = dao.getCoursewareInfos(accountId + "", taskList);
			}

			// Guards against the DAO returning null for the course list.
			if ((taskList != null ? taskList.size() : 0) > 0 && itemList.size() > 0) {
				/* 自动展开正在下载的课程 */
				expandForDownloading();
				showListLayout();
			} else {
				showEmptyLayout();
			}
			downloadListAdapter.notifyDataSetChanged();
		} else {
			initData();
		}

	}

	private void showListLayout() {
		expandableListView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		isDisplay = true;
	}

	private void showEmptyLayout() {
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		isDisplay = false;
	}

	/**
	 * Status 2 only resets isDownloading. Status 6 reloads the data if the user is logged in, or
	 * otherwise empties both lists and shows the empty layout. Any other status reloads the data
	 * and sets statuFlag back to -1.
	 */
	UpdateProgressReceiver.UpdateUIListener uiListener=new UpdateProgressReceiver.UpdateUIListener() {

		@Override
		public void updateUI(int status) {
			if (status == 2) {
				isDownloading = false;
			} else if (status == 6) {

				if (appContext.isLogin()) {
					refreshUI();
					appContext.statuFlag = -1;
				} else {
					if (downloadListAdapter != null) {
						if (downloadListAdapter.taskList != null && downloadListAdapter.taskList.size() > 0) {
							downloadListAdapter.taskList.clear();
						}

						if (taskList.size() > 0) {
							taskList.clear();
						}

						if (downloadListAdapter.itemList != null && downloadListAdapter.itemList.size() > 0) {
							downloadListAdapter.itemList.clear();
						}

						if (itemList.size() > 0) {
							itemList.clear();
						}

						showEmptyLayout();
						downloadListAdapter.notifyDataSetChanged();
					}
				}

				isDownloading = false;
				return;
			}

			refreshUI();
			appContext.statuFlag = -1;
		}

	};
	
	
	/**
	 * Copies the callback's arguments into the Message bundle and sends the Message to the
	 * handler. A Handler built with the no-argument constructor runs on the looper of the thread
	 * that created it, so the list is touched there rather than on the caller's thread.
	 */
	UpdateProgressReceiver.UpdateProgressListener listener=new UpdateProgressReceiver.UpdateProgressListener(){

		@Override
		public void updateProgress(long totalSize, long doneSize, int downSpeed,
				boolean downloadComplete,int realStatus,int coursewareId) {
				
			Message message = new Message();
			message.what = MSG_DOWNLOAD_UPDATE_PROGRESS;
			message.getData().putLong("TotalSize", totalSize);
			message.getData().putLong("DoneSize", doneSize);
			message.getData().putInt("DownSpeed", downSpeed);
			message.getData().putBoolean("DownloadComplete", downloadComplete);
			message.getData().putInt("RealStatus", realStatus);
			message.getData().putInt("CoursewareId", coursewareId);
			
			handler.sendMessage(message);
		}
		
	};
	
	/**
	 * Handler DownloadFragment
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// While a download runs, the first progress tick writes status 0 to the database and to
		// the list. Later ticks only update sizes. A completion callback applies the final status
		// through updateStatus.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_UPDATE_PROGRESS:
				long totalSize = msg.getData().getLong("TotalSize");
				long doneSize = msg.getData().getLong("DoneSize");
				int downSpeed = msg.getData().getInt("DownSpeed");
				boolean downloadComplete = msg.getData().getBoolean("DownloadComplete");
				int realStatus = msg.getData().getInt("RealStatus");
				int coursewareId = msg.getData().getInt("CoursewareId");

				// 正常下载的过程
				if (!downloadComplete) {

					// dialog框显示中且再次开始下载时取消显示
					 DialogUtils.dismissLoading();

					// 列表未显示时刷新
					if(!isDisplay){
						// A download can start while the empty layout is showing, so the data is
						// reloaded to bring the list back.
						refreshUI();
					}
					// isDownloading limits this status write to one per download; the completion
					// branch and status 2 clear the flag again.
					if (!isDownloading) {// 开始下载时只更新一次状态
						if (dao != null)
							dao.updateStatus(accountId+"", coursewareId + "", 0);
						updateStatus(coursewareId, realStatus, totalSize, doneSize);
						isDownloading = true;
					}

					/* totalSize 和 doneSize 都大于0 时才更新进度 */

					if (totalSize > 0 && doneSize > 0) {
						// The adapter is created here when initData skipped it because no user was
						// present, and the click listeners are attached with it.
						if (downloadListAdapter == null) {
							downloadListAdapter = new DownloadListAdapter(getActivity(), appContext, taskList, itemList,
									emptyLayout, expandableListView, dao);
							expandableListView.setAdapter(downloadListAdapter);
							initClickListener();
						}
						// 更新课件大小
						downloadListAdapter.setLength(totalSize, doneSize, downSpeed, coursewareId);
						downloadListAdapter.notifyDataSetChanged();
					}

				} else {
					// A completion callback carries the final realStatus; the handler dismisses
					// the loading dialog for statuses 3, 4, 5 and 6 and shows a toast for 5.
					AppLog.d(TAG, "update status ... " + realStatus);

					isDownloading = false;
					switch (realStatus) {

					// Status 0 sets isDownloading back to true, so the next progress tick does not
					// repeat the one-time status write.
					case 0:
						if (downloadListAdapter != null)
							downloadListAdapter.setLength(totalSize, doneSize, downSpeed, coursewareId);
						isDownloading = true;
						break;
					case 3:
					case 4:
					case 6:
						 DialogUtils.dismissLoading();
						break;
					case 5:// 网络断开
						 DialogUtils.dismissLoading();
						ToastUtils.makeText(mContext, "网络断开，连上网才能继续下载哦！", Toast.LENGTH_SHORT);
						break;
					default:
						break;
					}
					//更新状态
					updateStatus(coursewareId, realStatus, totalSize, doneSize);
				}
				break;
			}
		};
	};
	
	/**
	 * Creates the DAO only when a user is present, so dao stays null otherwise; the handler checks
	 * it before use.
	 */
	private void initData() {
		if (appContext.userInfo != null) {
			accountId = appContext.userInfo.accountId;
			orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));
			dao = new DownloadDao(mContext);

			// 登录用户为空或组织ID 为空时
			if (accountId == -1 || orgId == -1) {
				showEmptyLayout();
				appContext.statuFlag = 6;
				return;
			}
			taskList = dao.getCourseInfos(accountId+"", orgId+"");
			if (taskList != null && taskList.size() >0) {
				// When no courses are found, itemList keeps its previous contents.
				itemList = dao.getCoursewareInfos(accountId + "", taskList);
			}
			// The adapter is given the same list objects, so later in-place clears are seen by
			// both the fragment and the adapter.
			downloadListAdapter = new DownloadListAdapter(mContext, appContext, taskList, itemList, emptyLayout,
					expandableListView, dao);

			expandableListView.setAdapter(downloadListAdapter);

			if (taskList.size() > 0 && itemList.size() > 0) {
				/* 自动展开正在下载的课程 */
				expandForDownloading();
				showListLayout();
			} else {
				showEmptyLayout();
			}

			// Click listeners are attached only on this path and in the handler's lazy-adapter
			// path, so the buttons do nothing until a user's data has loaded.
			initClickListener();
		} else {
			showEmptyLayout();
		}

	}

	/**
	 * Expands and selects only the first course that the DAO reports as still downloading. For
	 * example, if the course at index 1 of [A, B, C] matches, group 1 is expanded, childCount
	 * grows by itemList.get(1).size(), and the loop stops.
	 */
	private void expandForDownloading() {
		for (int i = 0; i < taskList.size(); i++) {
			if (dao.hasCourseInDownload(accountId + "", taskList.get(i).getCourseId() + "")) {
				if (!expandableListView.isGroupExpanded(i)) {
					expandableListView.expandGroup(i);
					// childCount is the total number of children in expanded groups, so it is
					// increased only when the group was collapsed before, to avoid counting it
					// twice.
					downloadListAdapter.childCount = downloadListAdapter.childCount + itemList.get(i).size();
				}
				expandableListView.setSelectedGroup(i);
				break;
			}

		}
	}

	private void initClickListener() {
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button text stores the mode: the "edit" label means edit mode is off and
				// this click turns it on.
				if (editBtn.getText().toString().equals(getString(R.string.download_edit))) {

					/* 判断当前列表中是否有数据，没有则显示提示信息 */
					if (taskList != null && taskList.size() == 0) {
						ToastUtils.makeTip(mContext, "不好意思！您没有课程可编辑",
								Toast.LENGTH_SHORT,false);
					}else{
						editBtn.setText(getString(R.string.download_cancel));
						deleteBtn.setText(getString(R.string.download_delete));
						downloadListAdapter.displayCheckBox = true;
						
						// Clears earlier selections so a new edit session starts with an empty
						// delete queue.
						if(appContext.deleteQueue.size()>0){
							appContext.deleteQueue.clear();
						}
					}
				} else {
					editBtn.setText(getString(R.string.download_edit));
					deleteBtn.setText(getString(R.string.download_clear));
					// 点击取消时更新ListAdapter UI
					downloadListAdapter.displayCheckBox = false;

				}

				downloadListAdapter.notifyDataSetChanged();

			}
		});

		/* 删除点击事件，弹出删除或取消对话框 */
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 根据按钮文本判断是“清空”还是“删除”
				if (deleteBtn.getText().toString().equals(getString(R.string.download_clear))) {

					/* 如果列表数据为空，不能清理 */
					if (taskList == null || taskList.size() <= 0) {
						ToastUtils.makeTip(mContext, "您没有课程可清理",
								Toast.LENGTH_SHORT,false);
					} else {
						final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
						dialogUtils.setDialog_ok("清空");
						dialogUtils.setDialog_cancel("取消");
						dialogUtils.setDialog_text("您确定要清空所有课程吗？");
						dialogUtils.setOnCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 先删除用户下所有课件文件

								ArrayList<String> pathList = dao.getCoursewarePath(accountId+"", orgId+"");
								for (int i = 0; i < pathList.size(); i++) {
									File file = new File(pathList.get(i));
									if (file.exists()) {
										file.delete();
									}
								}
								// 删除用户下的所有课程
								dao.deleteAllCourse(accountId+"", orgId+"");
								// 删除用户下的所有课件
								dao.deleteAllCourseware(accountId+"", orgId+"");
								// No group has children after the clear, so the expanded-child
								// total becomes 0.
								downloadListAdapter.childCount = 0;
								if (downloadListAdapter.taskList.size() > 0) {
									downloadListAdapter.taskList.clear();
								}
								if (taskList.size() > 0) {
									taskList.clear();
								}

								if (downloadListAdapter.itemList.size() > 0) {
									downloadListAdapter.itemList.clear();
								}

								if (itemList.size() > 0) {
									itemList.clear();
								}
								downloadListAdapter.notifyDataSetChanged();
								appContext.statuFlag = 6;
								showEmptyLayout();
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					}

				} else {

					AppLog.d(TAG, "deleteSize = " + appContext.deleteQueue.size());
					// 在列表中选中了课件，需要判断删除队列是否为空
					if (appContext.deleteQueue.size() > 0) {
						final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
						dialogUtils.setDialog_ok("删除");
						dialogUtils.setDialog_cancel("取消");
						dialogUtils.setDialog_text("您确定要删除所选的所有课件吗？");
						dialogUtils.setOnCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// For each queued courseware, deletes its database row and its
								// file, then deletes its course if no coursewares remain. Clearing
								// the course lists at that point makes the code below query them
								// again.
								for (int i = 0; i < appContext.deleteQueue.size(); i++) {

									// 根据当前课件ID， 删除当前课件DB记录
									dao.deleteCourseware(appContext.deleteQueue.get(i).getAccountid() + "", appContext.deleteQueue.get(i).getCoursewareId() + "");

									// 文件存在则删除本地文件
									File file = new File(appContext.deleteQueue.get(i).getFilePath());
									if (file.exists()) {
										file.delete();
									}
									// 判断当前课程下的课件是否已全部删除，若是则删除当前课程信息
									if (!dao.hasCoursewareInCourse(appContext.deleteQueue.get(i).getAccountid() + "", appContext.deleteQueue.get(i).getCourseId() + "")) {
										dao.deleteCourse(appContext.deleteQueue.get(i).getAccountid() + "", appContext.deleteQueue.get(i).getCourseId() + "");
										// 清空当前数据重新查询
										if (downloadListAdapter.taskList.size() > 0) {
											downloadListAdapter.taskList.clear();
										}
										if (taskList.size() > 0) {
											taskList.clear();
										}
									}
								}
								// 课程列表被清空时重新查询
								if (downloadListAdapter.taskList.size() == 0 && taskList.size() == 0) {
									downloadListAdapter.taskList = taskList = dao.getCourseInfos(accountId+"", orgId+"");
								}
								if (downloadListAdapter.itemList.size() > 0) {
									downloadListAdapter.itemList.clear();
								}

								if (itemList.size() > 0) {
									itemList.clear();
								}
								if (taskList != null && taskList.size() > 0) {
									downloadListAdapter.itemList = itemList = dao.getCoursewareInfos(accountId + "", taskList);
								}

								//空列表的控制
								if(taskList.size()<=0 && itemList.size()<=0){
									showEmptyLayout();
								}

								// 删除后重新刷新UI

								editBtn.setText(getString(R.string.download_edit));
								deleteBtn.setText(getString(R.string.download_clear));
								// 退出编辑状态
								downloadListAdapter.displayCheckBox = false;
								downloadListAdapter.notifyDataSetChanged();

								// Pauses only the first queued courseware that has status 0, then
								// stops. The queue is cleared afterwards because this loop still
								// reads it.
								for (int i = 0; i < appContext.deleteQueue.size(); i++) {
									// 如果被删除的课件正在下载则暂停下载
									if (appContext.deleteQueue.get(i).getDownloadStatu() == 0) {
										Downloader.getInstance().pauseDownload(appContext.deleteQueue.get(i).getCoursewareId());
										break;
									}
								}

								// 重新统计展开组的子项数
								downloadListAdapter.childCount=0;
								if(taskList!=null&&taskList.size()>0){
									for(int i=0;i<taskList.size();i++){
										if (expandableListView.isGroupExpanded(i)) {
											downloadListAdapter.childCount += itemList.get(i).size();
										}
									}
								}
								appContext.deleteQueue.clear();
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					} else {
						ToastUtils.makeTip(mContext, "你没有选择任何课件，没有课件可删除！",
								Toast.LENGTH_SHORT,false);
					}
				}

			}
		});
	}


	/**
	 * Skipped for status 6 or when no adapter exists. Every courseware with a matching id gets the
	 * new status in both lists, because the loop does not stop at the first match. Status 3 also
	 * copies appContext.errorCode, status 4 also stores the sizes, and the matching group is
	 * expanded.
	 */
	private void updateStatus(int coursewareId, int realStatus, long totalSize, long doneSize) {

		if (realStatus != 6 && downloadListAdapter != null) {
			for (int i = 0; i < taskList.size(); i++) {
				for (int j = 0; j < itemList.get(i).size(); j++) {
					// 更新列表中对应课件的状态
					if (itemList.get(i).get(j).getCoursewareId() == coursewareId) {
						itemList.get(i).get(j).setDownloadStatu(realStatus);
						downloadListAdapter.itemList.get(i).get(j).setDownloadStatu(realStatus);

						switch (realStatus) {
						case 3:
							itemList.get(i).get(j).setErrorCode(appContext.errorCode);
							downloadListAdapter.itemList.get(i).get(j).setErrorCode(appContext.errorCode);
							break;
						case 4:
							itemList.get(i).get(j).setCoursewareTotal(totalSize);
							downloadListAdapter.itemList.get(i).get(j).setCoursewareTotal(totalSize);
							itemList.get(i).get(j).setDoneSize(doneSize);
							downloadListAdapter.itemList.get(i).get(j).setDoneSize(doneSize);
							break;
						default:
							break;
						}

							/* 展开 */
							if (!expandableListView.isGroupExpanded(i)) {
								expandableListView.expandGroup(i);
								downloadListAdapter.childCount = downloadListAdapter.childCount + itemList.get(i).size();
							}
					}
				}

			}
			/* 刷新UI */
			downloadListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the receiver's listeners so it stops calling into this destroyed fragment, then
	 * closes the DAO's database if one was opened.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(appContext!=null && appContext.updateReceiver != null){
			
			appContext.updateReceiver.setDownloadProgressListener(null);
			appContext.updateReceiver.setDownloadUIListener(null);
		}
		if(dao!=null){
			
			dao.closeDb();
		}
	}

}
