/*
 * Shows a course's questions and their replies in an `InnerListView`, loading pages of first-level
 * comments on a pool thread and passing the results to `handler` as messages.
 * `handleCommentLoadSuccessUI` builds or refreshes `CommentAdapter` from the shared
 * `firstLayerComments` list and moves `start` past the loaded items. The adapter flattens each
 * question and its replies into rows through `CommentUtils.convertComments`. Row clicks open
 * delete confirmation, reply through the activity, expand a group, or open
 * `CommentDetailActivity`. Reaching the bottom while idle loads the next page, unless a load is
 * running or loading is over.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CommentDetailActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ReplyAndDeleteDialog;
import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CommentUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.bumptech.glide.Glide;
import com.calravo.mhvp.core.InnerListView;
import com.calravo.mhvp.core.InnerScroller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程的问答
 */
public class CourseDetailCommentFragment extends BaseMagicFragment {

	public InnerListView listView_courseComment;
	public CommentAdapter commentAdapter;
	private CourseDetailActivity context;
	/**
	 * Shared by the UI thread and worker threads. `requestData` only creates it empty; the fetched
	 * page travels in the message object instead.
	 */
	public List<FirstLayerComment> firstLayerComments;
	private AppContext appContext;
	public int replyGroupPosition;
	public int replyQuestionId;
	/**
	 * Offset of the next page to request. `handleCommentLoadSuccessUI` sets it to the current list
	 * size, and `clearAllComment` resets it to 0.
	 */
	public int start = 0;
	/**
	 * Page size. A page shorter than this ends paging.
	 */
	public int limit = 10;
	/**
	 * Set on the calling thread before a request is submitted and cleared at the end of the
	 * worker. It keeps the scroll listener from starting a second concurrent load.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a request returns nothing and no comments are held, or through `setLoadOver`. It
	 * blocks further scroll-triggered loads.
	 */
	private boolean isLoadOver = false;
	public View moreView;
	/**
	 * True only while a scroll-triggered load shows the loading dialog, so that only that load's
	 * success dismisses it.
	 */
	public boolean commentFlag = false;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_courseComment;
	}

	/**
	 * Must run on the UI thread because it touches the list view. On the first call it creates the
	 * adapter and adds the footer only if the first page was full: with `limit` 10, 10 items add
	 * it and 7 do not.
	 */
	public void handleCommentLoadSuccessUI() {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(firstLayerComments);
			if (firstLayerComments != null && firstLayerComments.size() >= limit) {
				listView_courseComment.addFooterView(moreView);
			}
			listView_courseComment.setAdapter(commentAdapter);
		} else {
			commentAdapter.updateData(firstLayerComments);
		}
		// The next request continues after everything already loaded. For example, 20 loaded
		// comments give `start` = 20.
		start = firstLayerComments == null ? 0 : firstLayerComments.size();
		if (commentFlag) {
			DialogUtils.dismissLoading();
			commentFlag = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The host must be `CourseDetailActivity`, or this cast throws.
		context = (CourseDetailActivity) getActivity();
		appContext = (AppContext) context.getApplication();
		// On re-creation, the cached list keeps its adapter and data. It is only detached from its
		// old parent and returned, with no new request.
		if (listView_courseComment != null) {
			if (listView_courseComment.getParent() != null) {
				((ViewGroup) listView_courseComment.getParent()).removeView(listView_courseComment);
			}
			return listView_courseComment;
		}
		listView_courseComment = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_coursecommentlist, container, false);
		listView_courseComment.setDivider(null);
		listView_courseComment.setSelector(R.color.transparent);
		// `TRANSCRIPT_MODE_NORMAL` scrolls to the bottom when data changes while the last item is
		// visible.
		listView_courseComment.setTranscriptMode(InnerListView.TRANSCRIPT_MODE_NORMAL);
		moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
		listView_courseComment.register2Outer(mOuterScroller, mIndex);
		// First page request, made after the list is registered with the outer scroller.
		requestData(start, limit);
		initListener();
		return listView_courseComment;
	}

	/**
	 * 刷新数据
	 */
	public void notifyDataSetChanged() {
		if (commentAdapter != null){
			commentAdapter.updateData(firstLayerComments);
		}
	}

	private void initListener() {
		listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// 判断是否到底
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						AppLog.d("onScrollStateChanged", "到底");
						// Blocks a new request while one is in flight or after paging has ended.
						if (!isLoadOver && !isLoading) {
							AppLog.d("onScrollStateChanged", "允许请求数据");
							DialogUtils.loading(context);
							commentFlag = true;
							requestData(start, limit);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}


	/**
	 * `type` 1 deletes a question; any other value deletes reply `childPosition` of group
	 * `groupPosition`. The URL is built before the dialog opens, so it uses the ids at those
	 * positions at that moment.
	 */
	private void showDeleteDialog(final int groupPosition, final int childPosition, final int type) {
		final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		if (type == 1) {
			dialogUtils.setDialog_text("确定删除该提问？");
		} else {
			dialogUtils.setDialog_text("确定删除该回复？");
		}


		String url = null;
		if (type == 1) {
			url = UrlHelper.deleteQuestionUrl + "&qaId=" + firstLayerComments.get(groupPosition).getId();
		} else {
			url = UrlHelper.deleteReplyUrl + "&id=" + firstLayerComments.get(groupPosition).getSecondLayerComments().get(childPosition).getId()
					+ "&questionId=" + firstLayerComments.get(groupPosition).getId() + "&type=question";
		}
		final String finalUrl = url;
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});

		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, then deletion starts on a background thread.
				dialogUtils.dismiss();
				deleteComment(groupPosition, childPosition, type, finalUrl);
			}
		});


		dialogUtils.show();
	}


	/**
	 * Empties the shared list in place and resets paging, so the next `requestData(start, limit)`
	 * starts from the first page. It does nothing while no list exists.
	 */
	public void clearAllComment() {
		if (firstLayerComments == null) return;
		start = 0;
		limit=10;
		firstLayerComments.clear();

		if (commentAdapter != null) {
			commentAdapter.updateData(firstLayerComments);
		}
	}


	/**
	 * The GET runs on a pool thread. On success the removal is posted to `handler` before message
	 * 3003 is sent, so the list changes before that message is handled. Failure sends 3004 with
	 * the server's message, or "服务器异常" on any exception.
	 */
	private void deleteComment(final int groupPosition, final int childPosition, final int type, final String url) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message message;
				try {
					String result = HttpHelper.doCookieGet(appContext, url);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (type == 1) {
									//清除提问的listView
									firstLayerComments.remove(groupPosition);
								} else {
									//清楚回复的listView
									firstLayerComments.get(groupPosition).getSecondLayerComments().remove(childPosition);
								}
							}
						});
						handler.sendEmptyMessage(3003);
					} else {
						message = Message.obtain();
						message.what = 3004;
						// If the response has no "message" key, `getString` throws and the catch
						// block sends 3004 with the fixed text instead.
						message.obj = jsonObject.getString("message");
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = Message.obtain();
					message.what = 3004;
					message.obj = "服务器异常";
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * @see CourseDetailCommentFragment#requestData(int, int, boolean)
	 */
	public void requestData(final int start, final int limit) {
		// Plain paging load, not a refresh after a reply.
		requestData(start, limit, false);
	}

	/**
	 * @param isFlushReply 是否是回复请求
	 */
	public void requestData(final int start, final int limit, final boolean isFlushReply) {
		// Set before the task is queued, so a scroll event arriving before the worker starts still
		// sees a load in progress.
		isLoading = true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override public void run() {
				CourseCommentEntity courseCommentEntity = appContext.getCourseComment(context.courseInfo.getId(), context.courseInfo.getOrganizationId(), start, limit);
				Message message;
				// This local shadows the field, which is why the field is reached through
				// `CourseDetailCommentFragment.this` below.
				List<FirstLayerComment> firstLayerComments = courseCommentEntity.getFirstLayerComments();
				if (firstLayerComments != null && courseCommentEntity.getFirstLayerComments().size() > 0) {

					// A short page, for example 4 items with `limit` 10, sends 101 and then still
					// sends 100 with the data.
					if (courseCommentEntity.getFirstLayerComments().size() < limit) {
						//不是整数  就是加载完了
						handler.sendEmptyMessage(101);
					}

					if (CourseDetailCommentFragment.this.firstLayerComments == null) {
						CourseDetailCommentFragment.this.firstLayerComments = new ArrayList<>();
					}

					message = Message.obtain();
					message.what = 100;
					message.arg1 = start;
					// `arg1` carries the page offset, `arg2` is 1 for a reply refresh and -1
					// otherwise, and `obj` carries the whole entity.
					message.arg2 = isFlushReply ? 1 : -1;
					message.obj = courseCommentEntity;
					handler.sendMessage(message);
				} else if (CourseDetailCommentFragment.this.firstLayerComments == null || CourseDetailCommentFragment.this.firstLayerComments.size() <= 0) {
					//空数据
					handler.sendEmptyMessage(110);
					isLoadOver = true;
				} else {
					//最后一次请求  数据已经不够一次请求的数量  没必要再次请求了
					handler.sendEmptyMessage(101);
				}
				// Cleared after every outcome, so a later bottom-scroll can request again unless
				// `isLoadOver` is set.
				isLoading = false;
			}
		});
	}

	class CommentAdapter extends BaseAdapter {

		/**
		 * Flattened rows. Each `Comment` carries its row type, group position, position within the
		 * group, show size and has-more flag.
		 */
		private List<Comment> comments;

		public CommentAdapter(List<FirstLayerComment> firstLayerComments) {
			comments = CommentUtils.convertComments(firstLayerComments);
		}

		public void updateData(List<FirstLayerComment> firstLayerComments) {
			comments = CommentUtils.convertComments(firstLayerComments);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, so that the mask layout is shown. `getItem`
			// then returns the position itself.
			return comments.size() == 0 ? 1 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.size() > 0 ? comments.get(position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate;
			// Each row is inflated anew; `convertView` is not reused.
			if (comments.size() == 0) {
				inflate = View.inflate(context, R.layout.mask_layout, null);
			} else {
				final Comment comment = comments.get(position);
				if (comments.get(position).getType() == Comment.TYPE_ANSWER) {
					final ChildViewHolder holder;
					holder = new ChildViewHolder();
					inflate = LayoutInflater.from(context).inflate(R.layout.item_comment_child_coursedetail, parent, false);
					holder.content = (TextView) inflate.findViewById(R.id.content);
					inflate.setTag(holder);
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(comment.getSecondLayerComment().getScreenName()
							+ ":" + comment.getSecondLayerComment().getContent());
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(ApiUtils.getColor(context, R.color.dark_gray));
					ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ApiUtils.getColor(context, R.color.text_comment_reply));
					// The name and colon get the dark gray color, and the rest gets the reply
					// color. For name "abc" and content "hi", the text "abc:hi" gets colors on
					// ranges 0–4 and 4–6.
					spannableStringBuilder.setSpan(colorSpan, 0, comment.getSecondLayerComment().getScreenName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableStringBuilder.setSpan(colorSpan2, comment.getSecondLayerComment().getScreenName().length() + 1, spannableStringBuilder.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content.setText(spannableStringBuilder);
					// The first reply in a group gets extra top padding (`dp36`).
					if (comment.getPosition() == 0) {
						holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), context.getResources().getDimensionPixelOffset(R.dimen.dp36),
								context.getResources().getDimensionPixelOffset(R.dimen.dp10), context.getResources().getDimensionPixelOffset(R.dimen.dp20));
					} else {
						holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), 0, context.getResources().getDimensionPixelOffset(R.dimen.dp10),
								context.getResources().getDimensionPixelOffset(R.dimen.dp20));
					}
					inflate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap on a reply does something only when the reply is deletable.
							if (comment.getSecondLayerComment().isCanDelete()) {
								showDeleteDialog(comment.getGroupPosition(), comment.getPosition(), 2);
							}
						}
					});
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
					AppLog.d("margin", "position=" + comment.getPosition() + ",showsize=" + comments.get(comment.getGroupPosition()).getShowSize());
					// The last shown reply of a group with no "more" row gets a bottom margin of
					// `dp38` and bottom padding of `dp36`. Other replies have their margins
					// cleared.
					if (!comment.isHasMore() && comment.getPosition() == comment.getShowSize() - 1) {
						layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));
						if (comment.getPosition() == 0) {
							holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), context.getResources().getDimensionPixelOffset(R.dimen.dp36),
									context.getResources().getDimensionPixelOffset(R.dimen.dp10), context.getResources().getDimensionPixelOffset(R.dimen.dp36));
						} else {
							holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), 0, context.getResources().getDimensionPixelOffset(R.dimen.dp10),
									context.getResources().getDimensionPixelOffset(R.dimen.dp36));
						}
					} else {
						layoutParams.setMargins(0, 0, 0, 0);
					}
				} else if (comments.get(position).getType() == Comment.TYPE_MORE) {
					ChildMoreViewHolder moreViewHolder = new ChildMoreViewHolder();
					inflate = LayoutInflater.from(context).inflate(R.layout.item_comment_child_more_coursedetail, parent, false);
					moreViewHolder.more = (TextView) inflate.findViewById(R.id.more);
					inflate.setTag(moreViewHolder);
					// A collapsed group with more than 3 * 6 replies shows the fixed "更多9条回复..."
					// label; any other group shows "查看全部".
					if (!firstLayerComments.get(comment.getGroupPosition()).isExpand() && firstLayerComments.get(comment.getGroupPosition()).getSecondLayerComments().size() > 3 * 6) {
						moreViewHolder.more.setText("更多" + 9 + "条回复...");
					} else {
						moreViewHolder.more.setText("查看全部");
					}
					moreViewHolder.more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The first tap on a collapsed group expands it in place and rebuilds
							// the rows. A tap on an expanded group opens `CommentDetailActivity`
							// with the question, course ids and group index, with request code 0.
							if (firstLayerComments.get(comment.getGroupPosition()).isExpand()) {
								Intent intent = new Intent(context, CommentDetailActivity.class);
								intent.putExtra("comment", firstLayerComments.get(comment.getGroupPosition()));
								intent.putExtra("id", context.courseInfo.getId());
								intent.putExtra("orgId", context.courseInfo.getOrganizationId());
								intent.putExtra("start", comment.getGroupPosition());
								intent.putExtra("type", "course");
								context.startActivityForResult(intent, 0);
							} else {
								firstLayerComments.get(comment.getGroupPosition()).setExpand(true);
								updateData(firstLayerComments);
							}
						}
					});
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreViewHolder.more.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));
				} else {
					ParentViewHolder parentViewHolder = new ParentViewHolder();
					inflate = LayoutInflater.from(context)
							.inflate(R.layout.item_comment_parent_coursedetail, parent, false);
					parentViewHolder.content = (TextView) inflate.findViewById(R.id.content);
					parentViewHolder.username = (TextView) inflate.findViewById(R.id.username);
					parentViewHolder.time = (TextView) inflate.findViewById(R.id.time);
					parentViewHolder.imageView_userPhoto = (ImageView) inflate.findViewById(R.id.imageView_userPhoto);
					inflate.setTag(parentViewHolder);
					// Falls back to the default user image when there is no photo URL. Glide uses
					// the same image as placeholder and on error.
					if (!TextUtils.isEmpty(comment.getFirstLayerComment().getPhotoUrl())) {
						Glide.with(appContext).load(comment.getFirstLayerComment().getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(parentViewHolder.imageView_userPhoto);
					} else {
						parentViewHolder.imageView_userPhoto.setImageResource(R.drawable.user);
					}

					parentViewHolder.content.setText(comment.getFirstLayerComment().getContent());
					parentViewHolder.username.setText(comment.getFirstLayerComment().getOnlineQAUserScreenName());
					parentViewHolder.time.setText(comment.getFirstLayerComment().getPostTime());
					inflate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// Both rights open a choice dialog, reply only replies directly,
							// delete only asks for confirmation, and neither does nothing. Child
							// position 0 is passed for question deletion.
							if (comment.getFirstLayerComment().isCanResponse() && comment.getFirstLayerComment().isCanDelete()) {
								final ReplyAndDeleteDialog replyAndDeleteDialog = new ReplyAndDeleteDialog(context, R.style.my_dialog);

								replyAndDeleteDialog.setDeleteClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										replyAndDeleteDialog.dismiss();
										showDeleteDialog(comment.getGroupPosition(), 0, 1);
									}
								});
								replyAndDeleteDialog.setReplyClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										replyAndDeleteDialog.dismiss();
										context.replySomeOne(comment.getGroupPosition());
									}
								});
								replyAndDeleteDialog.show();
							} else if (comment.getFirstLayerComment().isCanResponse()) {
								context.replySomeOne(comment.getGroupPosition());
							} else if (comment.getFirstLayerComment().isCanDelete()) {
								showDeleteDialog(comment.getGroupPosition(), 0, 1);
							}
						}
					});
				}
			}
			return inflate;
		}

		class ChildViewHolder {
			TextView content;
		}

		class ParentViewHolder {
			TextView content;
			TextView username;
			TextView time;
			ImageView imageView_userPhoto;
		}

		class ChildMoreViewHolder {
			TextView more;
		}
	}

	/**
	 * Allows outside code to stop or resume scroll-triggered loading.
	 */
	public void setLoadOver(boolean isLoadOver){
		this.isLoadOver = isLoadOver;
	}

}
