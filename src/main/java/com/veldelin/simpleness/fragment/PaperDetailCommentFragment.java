/*
 * Shows a paper's comments as one scrolling list of top-level comments, their replies and "more"
 * rows, loaded a page at a time. requestData fetches a page on a pool thread and reports through
 * handler messages, and handleCommentLoadSuccessUI then builds or refreshes CommentAdapter from
 * firstLayerComments and moves start forward. CommentAdapter rebuilds its typed rows from
 * firstLayerComments on each update, so edits to that list show only after updateData or
 * notifyDataSetChanged. Tapping a row can start a reply through the host activity, a
 * confirm-then-delete request, or expand a group and open a detail screen. onCreateView casts the
 * host to PaperDetailActivity, so the host must be one.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.veldelin.simpleness.activity.PaperDetailActivity;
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

public class PaperDetailCommentFragment extends BaseMagicFragment
{
	/**
	 * Top-level comments, each holding its replies. Null until the first non-empty page arrives,
	 * then grown and edited in place by both pool-thread and handler code.
	 */
	public List<FirstLayerComment> firstLayerComments;
	private PaperDetailActivity context;
	/**
	 * start is the offset of the next page and limit is the page size. After each successful load,
	 * start equals the number of top-level comments held.
	 */
	public int start = 0,  limit = 10;
	/**
	 * isLoading blocks a second scroll-triggered request while one is running. isLoadOver stops
	 * scroll requests. Here it is set only when a fetch finds nothing and nothing was loaded
	 * before, or from outside through setLoadOver.
	 */
	private boolean isLoading = false, isLoadOver = false;
	/**
	 * Footer row, inflated once in onCreateView and attached only when the adapter is first built.
	 */
	public View moreView;
	public CommentAdapter commentAdapter;
	public int replyQuestionId;
	public int replyGroupPosition;
	public InnerListView listView_courseComment;
	private AppContext appContext;

	@Override
	public InnerScroller getInnerScroller()
	{
		return listView_courseComment;
	}

	/**
	 * Runs after a page has loaded. The first call creates the adapter and adds the footer only if
	 * the first batch filled a page (for example 10 of limit 10), since a shorter batch means
	 * there is no next page. Later calls rebuild the rows from the same list.
	 */
	public void handleCommentLoadSuccessUI()
	{
		if (this.commentAdapter == null)
		{
			this.commentAdapter = new CommentAdapter(firstLayerComments);
			if (firstLayerComments != null && firstLayerComments.size() >= limit)
				listView_courseComment.addFooterView(moreView);
			listView_courseComment.setAdapter(commentAdapter);
		} else
		{
			this.commentAdapter.updateData(firstLayerComments);
		}
		// The next request starts after the comments already held. With 20 loaded, the next page
		// asks from offset 20. A null list resets start to 0.
		start = firstLayerComments == null ? 0 : firstLayerComments.size();
		DialogUtils.dismissLoading();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		context = (PaperDetailActivity) getActivity();
		this.appContext = (AppContext) context.getApplication();
		// When the view is recreated, the existing list is reused with its adapter and data and
		// nothing is requested again. It must first be detached from its old parent, because a
		// view can have only one parent.
		if (listView_courseComment != null)
		{
			if (listView_courseComment.getParent() != null)
			{
				((ViewGroup) listView_courseComment.getParent()).removeView(listView_courseComment);
			}
			return listView_courseComment;
		}
		listView_courseComment = (InnerListView) inflater.inflate(R.layout.layout_fragment_paperdetail_papercommentlist, container, false);
		listView_courseComment.setDivider(null);
		listView_courseComment.setSelector(R.color.transparent);

		// TRANSCRIPT_MODE_NORMAL scrolls to the new bottom when data changes while the last row is
		// already visible.
		listView_courseComment.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
		listView_courseComment.register2Outer(mOuterScroller, mIndex);
		// The first page is requested at the current start, which is 0 on a fresh fragment. It
		// loads without the loading indicator that later pages show.
		requestData(start, limit);
		initListener();
		return listView_courseComment;
	}

	/**
	 * Refreshes the rows after outside code edits firstLayerComments. Does nothing before the
	 * adapter exists.
	 */
	public void notifyDataSetChanged()
	{
		if (commentAdapter != null)
			commentAdapter.updateData(firstLayerComments);
	}

	private void initListener()
	{
		listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Asks for the next page only when scrolling stops with the very last row in view,
				// counting the footer once it is added.
				if (scrollState == SCROLL_STATE_IDLE)
				{
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						AppLog.d("onScrollStateChanged", "到底");
						if (!isLoadOver && !isLoading)
						{
							AppLog.d("onScrollStateChanged", "允许请求数据");
							DialogUtils.loading(context);
							requestData(start, limit);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
	}

	/**
	 * Type 1 deletes the whole top-level comment at groupPosition, and any other type deletes
	 * reply childPosition inside it. The URL is built from the ids before the user confirms. For
	 * example, type 2 with group 0 and child 1 gives deleteReplyUrl followed by that reply's id,
	 * the parent's id as questionId, and type=question.
	 */
	private void showDeleteDialog(final int groupPosition, final int childPosition, final int type)
	{
		final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		if (type == 1)
		{
			dialogUtils.setDialog_text("确定删除该提问？");
		} else
		{
			dialogUtils.setDialog_text("确定删除该回复？");
		}
		String url;
		if (type == 1)
		{
			url = UrlHelper.deleteQuestionUrl + "&qaId=" + firstLayerComments.get(groupPosition).getId();
		} else
		{
			url = UrlHelper.deleteReplyUrl + "&id=" + firstLayerComments.get(groupPosition).getSecondLayerComments().get(childPosition).getId() + "&questionId=" + firstLayerComments.get(groupPosition).getId() + "&type=question";
		}
		dialogUtils.setOnCancelListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogUtils.dismiss();
			}
		});
		final String finalUrl = url;
		// Only the OK button goes on to the network delete. Cancel just closes the dialog.
		dialogUtils.setOnOkListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogUtils.dismiss();
				deleteComment(groupPosition, childPosition, type, finalUrl);
			}
		});
		dialogUtils.show();
	}


	class ParentViewHolder
	{
		TextView content;
		TextView username;
		TextView time;
		ImageView imageView_userPhoto;
	}

	class ChildViewHolder
	{
		TextView content;
	}

	class ChildMoreViewHolder
	{
		TextView more;
	}

	/**
	 * Empties the loaded comments and resets paging to offset 0 and page size 10, so the next
	 * request starts from the beginning. Returns early when nothing was ever loaded.
	 */
	public void clearAllComment()
	{
		if (this.firstLayerComments == null)
			return;
		this.start = 0;
		this.limit = 10;
		this.firstLayerComments.clear();
		commentAdapter.updateData(this.firstLayerComments);
	}

	/**
	 * Works on a flat list of Comment rows made by CommentUtils.convertComments from
	 * firstLayerComments. Each row carries a group position, an index within its group and a type
	 * that picks its layout.
	 */
	private class CommentAdapter extends BaseAdapter
	{
		private List<Comment> comments;

		public CommentAdapter(List<FirstLayerComment> firstLayerComments)
		{
			comments = CommentUtils.convertComments(firstLayerComments);
		}

		public void updateData(List<FirstLayerComment> firstLayerComments)
		{
			this.comments = CommentUtils.convertComments(firstLayerComments);
			// notifyDataSetInvalidated makes the list rebuild every visible row from the newly
			// converted list.
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount()
		{
			// An empty list still reports one row, so getView can show the "no comments yet"
			// placeholder.
			if (comments.size() == 0)
				return 1;
			return comments.size();
		}

		@Override
		public Object getItem(int position)
		{
			if (comments.size() > 0)
			{
				return comments.get(position);
			} else
			{
				// The placeholder row has no Comment, so the position itself is returned as the
				// item.
				return position;
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;
			if (comments.size() == 0)
			{
				view = View.inflate(context, R.layout.mask_layout, null);
				TextView tView = (TextView) view.findViewById(R.id.mask_tv);
				tView.setText("暂时还没有评论");
			} else
			{
				// Each call inflates a fresh row and does not reuse convertView, so a new holder
				// is made every time.
				final Comment comment = comments.get(position);
				// 101: reply row, 102: "more" row, otherwise a top-level comment
				if (comments.get(position).getType() == Comment.TYPE_ANSWER)
				{
					final ChildViewHolder holder;
					holder = new ChildViewHolder();
					view = LayoutInflater.from(context).inflate(R.layout.item_comment_child_coursedetail, parent, false);
					holder.content = (TextView) view.findViewById(R.id.content);
					view.setTag(holder);
					// A reply reads "name:content". The name and colon get the dark gray span and
					// the rest gets the reply color. For name "Ann" and content "hi", "Ann:"
					// covers indices 0 to 4 and "hi" covers 4 to 6.
					SpannableStringBuilder style = new SpannableStringBuilder(comment.getSecondLayerComment().getScreenName() + ":" + comment.getSecondLayerComment().getContent());
					ForegroundColorSpan blackSpan = new ForegroundColorSpan(ApiUtils.getColor(context, R.color.dark_gray));
					ForegroundColorSpan replySpan = new ForegroundColorSpan(ApiUtils.getColor(context, R.color.text_comment_reply));
					style.setSpan(blackSpan, 0, comment.getSecondLayerComment().getScreenName().length() + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(replySpan, comment.getSecondLayerComment().getScreenName().length() + 1, style.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content.setText(style);
					// The first reply under a comment (index 0) gets dp36 top padding. Later
					// replies get none.
					if(comment.getPosition() == 0){
						holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),context.getResources().getDimensionPixelOffset(R.dimen.dp36),context.getResources().getDimensionPixelOffset(R.dimen.dp10),context.getResources().getDimensionPixelOffset(R.dimen.dp20));
					}else{
						holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),0,context.getResources().getDimensionPixelOffset(R.dimen.dp10),context.getResources().getDimensionPixelOffset(R.dimen.dp20));
					}

					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Tapping a reply only offers deletion, and only when the reply is
							// marked deletable. Its group and index go to showDeleteDialog as type
							// 2.
							if (comment.getSecondLayerComment().isCanDelete())
							{
								showDeleteDialog(comment.getGroupPosition(), comment.getPosition(), 2);
							}
						}
					});
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.content.getLayoutParams();
					AppLog.d("margin", "position="+comment.getPosition()+",showsize="+comments.get(comment.getGroupPosition()).getShowSize());
					// When this is the last shown reply and no "more" row follows, it closes the
					// group. For example, with showSize 3 the reply at index 2 gets a dp38 bottom
					// margin and dp36 bottom padding.
					if(!comment.isHasMore() && comment.getPosition() == comment.getShowSize()-1){
						params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));
						if(comment.getPosition() == 0){
							holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),context.getResources().getDimensionPixelOffset(R.dimen.dp36),context.getResources().getDimensionPixelOffset(R.dimen.dp10),context.getResources().getDimensionPixelOffset(R.dimen.dp36));
						}else{
							holder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20),0,context.getResources().getDimensionPixelOffset(R.dimen.dp10),context.getResources().getDimensionPixelOffset(R.dimen.dp36));
						}
					}else{
						params.setMargins(0, 0, 0,0);
					}

				}else if(comments.get(position).getType() == Comment.TYPE_MORE){
					final ChildMoreViewHolder holder;
					holder = new ChildMoreViewHolder();
					view = LayoutInflater.from(context).inflate(R.layout.item_comment_child_more_coursedetail, parent, false);
					holder.more = (TextView)view.findViewById(R.id.more);
					view.setTag(holder);
					// A collapsed group with more than 18 replies shows a reply-count label.
					// Otherwise the row reads "view all".
					if(!firstLayerComments.get(comment.getGroupPosition()).isExpand() && firstLayerComments.get(comment.getGroupPosition()).getSecondLayerComments().size() > 18){
						holder.more.setText("更多"+9+"条回复...");
					}else{
					    holder.more.setText("查看全部");
					}
					holder.more.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The first tap expands the group in place and rebuilds the rows. Once
							// the group is expanded, a tap opens CommentDetailActivity for result
							// with request code 0. It passes the whole comment, the paper id as
							// text, the org id, the group index as "start" and the type "exam".
							if(firstLayerComments.get(comment.getGroupPosition()).isExpand()){
								Intent intent = new Intent(context, CommentDetailActivity.class);
								intent.putExtra("comment",firstLayerComments.get(comment.getGroupPosition()));
								intent.putExtra("id", "" + context.paperInfo.getPaperId());
								intent.putExtra("orgId",context.paperInfo.getOrgId());
								intent.putExtra("start", comment.getGroupPosition());
								intent.putExtra("type", "exam");
								context.startActivityForResult(intent, 0);
							}else{
								firstLayerComments.get(comment.getGroupPosition()).setExpand(true);
								updateData(firstLayerComments);
							}
						}
					});
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.more.getLayoutParams();
					params.setMargins(0, 0, 0,context.getResources().getDimensionPixelOffset(R.dimen.dp38));
					
				}else
				{
					ParentViewHolder holder = new ParentViewHolder();
					view = LayoutInflater.from(context).inflate(R.layout.item_comment_parent_coursedetail, parent, false);
					holder.content = (TextView) view.findViewById(R.id.content);
					holder.username = (TextView) view.findViewById(R.id.username);
					holder.time = (TextView) view.findViewById(R.id.time);
					holder.imageView_userPhoto = (ImageView)view.findViewById(R.id.imageView_userPhoto);
					view.setTag(holder);
					// An empty photo URL sets the default avatar directly. Otherwise Glide loads
					// the photo and shows the same default while loading and on error.
					if (!TextUtils.isEmpty(comment.getFirstLayerComment().getPhotoUrl())){
						Glide.with(appContext).load(comment.getFirstLayerComment().getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(holder.imageView_userPhoto);
					}else{
						holder.imageView_userPhoto.setImageResource(R.drawable.user);
					}
					holder.content.setText(comment.getFirstLayerComment().getContent());
					holder.username.setText(comment.getFirstLayerComment().getOnlineQAUserScreenName());
					holder.time.setText(comment.getFirstLayerComment().getPostTime());
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// With both rights, a dialog offers reply or delete. With one right,
							// that action runs directly, and with neither the tap does nothing.
							// Replies go through the host activity's replySomeOne with the group
							// index.
							if (comment.getFirstLayerComment().isCanResponse() && comment.getFirstLayerComment().isCanDelete())
							{
								final ReplyAndDeleteDialog replyAndDeleteDialog = new ReplyAndDeleteDialog(context,R.style.my_dialog);
								replyAndDeleteDialog.setDeleteClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										replyAndDeleteDialog.dismiss();
										showDeleteDialog(comment.getGroupPosition(), 0, 1);
									}
								});
								replyAndDeleteDialog.setReplyClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										replyAndDeleteDialog.dismiss();
										context.replySomeOne(comment.getGroupPosition());
									}
								});
								replyAndDeleteDialog.show();
							}else if(comment.getFirstLayerComment().isCanResponse()){
								context.replySomeOne(comment.getGroupPosition());
							}else if(comment.getFirstLayerComment().isCanDelete()){
								showDeleteDialog(comment.getGroupPosition(), 0, 1);
							}
						}
					});
				}
			}
			return view;
		}

	}

	/**
	 * Sends the delete request on a pool thread and reports the result to the handler as message
	 * 3003 or 3004.
	 */
	private void deleteComment(final int groupPosition, final int childPosition, final int type, final String url)
	{
		ThreadPoolUtil.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String msg;
				try
				{
					String jsonString = HttpHelper.doCookieGet(appContext, url);
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.optBoolean("success"))
					{
						// The list is changed inside handler.post, so the removal runs on the
						// handler's thread before 3003 is sent from there. The return that follows
						// skips the failure message.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (type == 1)
									firstLayerComments.remove(groupPosition);
								else
									firstLayerComments.get(groupPosition).getSecondLayerComments().remove(childPosition);
								// delete succeeded
								handler.sendEmptyMessage(3003);
							}
						});
						return;
					} else
					{
						// A response without success uses the server's message text. Any
						// exception, such as a network failure, unparsable JSON or a missing
						// "message" key, falls back to the fixed server-error text.
						msg = jsonObject.getString("message");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					msg = "服务器异常";
				}
				// delete failed
				Message message = Message.obtain();
				// A failure reaches the handler as 3004, with the text to show in obj.
				message.what = 3004;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
	}


	/**
	 * Plain page request, sent as a load that is not a reply refresh (arg2 -1).
	 */
	public void requestData(final int start, final int limit)
	{
		requestData(start, limit, false);
	}

	/**
	 * isLoading is raised on the calling thread before the task starts, so a scroll event right
	 * after cannot queue a second request. It is lowered only after the task has sent its
	 * messages.
	 */
	public void requestData(final int start, final int limit, final boolean isFlushReply)
	{
		isLoading = true;
		ThreadPoolUtil.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Blocking fetch of one page of exam comments for this paper, from offset start
				// with at most limit items.
				CourseCommentEntity commentEntities = appContext.getPaperComment(context.paperInfo.getOrgId(),"exam", "" + context.paperInfo.getPaperId(), start, limit);
				if (commentEntities != null && commentEntities.getFirstLayerComments().size() > 0)
				{
					// 101: no more pages, 100: page loaded, 110: nothing loaded at all
					if (commentEntities.getFirstLayerComments().size() < limit)
						handler.sendEmptyMessage(101);
					// The shared list is only created here. The batch itself travels in obj with
					// start in arg1, and arg2 is 1 for a reply refresh and -1 otherwise. A short
					// batch marks the last page: with limit 10 and 7 returned, 101 goes out before
					// the 100 that carries the batch.
					if (firstLayerComments == null)
						firstLayerComments = new ArrayList<>();
					Message message = Message.obtain();
					message.what = 100;
					message.arg1 = start;
					message.arg2 = isFlushReply ? 1 : -1;
					message.obj = commentEntities.getFirstLayerComments();
					handler.sendMessage(message);

				} else
				{
					// A null or empty result after earlier pages means there are no more pages.
					// With nothing loaded at all, isLoadOver also stops further scroll requests.
					if (firstLayerComments != null && firstLayerComments.size() > 0)
					{
						handler.sendEmptyMessage(101);
					} else
					{
						handler.sendEmptyMessage(110);
						isLoadOver = true;
					}
				}
				isLoading = false;
			}
		});
	}

	/**
	 * Lets outside code stop or re-enable scroll-triggered paging.
	 */
	public void setLoadOver(boolean isLoadOver)
	{
		this.isLoadOver = isLoadOver;
	}
}
