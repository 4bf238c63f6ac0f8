/*
 * Feeds a course's content list to a ListView, choosing per row among a live-session layout, a
 * lesson layout, a chapter header and a section header, or a single no-data placeholder when the
 * list is empty. The constructor fixes the live and member flags from the CourseInfo and copies
 * its content list, and updateData later swaps in a new list and permission flag. When the course
 * is live every row uses the live layout. Otherwise a lessonType of -1 marks a header row, and its
 * chapterType selects chapter or section. Lesson and section rows then go through
 * viewUpDownSpacing, which reads the neighbouring rows to pad the gaps around headers.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailCourseContentListAdapter extends BaseAdapter {

	/**
	 * Rows in display order, with headers and lessons in one list; the neighbour lookups at
	 * position - 1 and position + 1 in getView and viewUpDownSpacing depend on that order.
	 */
	private List<CourseContent> courseContents;
	private Context context;
	private AppContext appContext;
	/**
	 * Set once from the CourseInfo; updateData does not change it, so every row keeps the layout
	 * family chosen at construction.
	 */
	private boolean isLive;
	/**
	 * Together with a logged-in member user, this makes ordinary lesson rows show unlimited views.
	 */
	private boolean isMemberCourse;
	/**
	 * Used only to choose the full-trial label on lesson rows.
	 */
	private boolean coursePermission;

	public CourseDetailCourseContentListAdapter(Context context,
			AppContext appContext, CourseInfo courseInfo,
			boolean coursePermission) {

		this.context = context;
		this.appContext = appContext;
		this.courseContents = new ArrayList<CourseContent>();
		// Copies the elements into a list the adapter owns, so later changes to the CourseInfo's
		// list are not seen here.
		courseContents.addAll(courseInfo.getCourseContentLists());
		isLive = courseInfo.isLive();
		isMemberCourse = courseInfo.isMemberCourse();
		this.coursePermission = coursePermission;
	}

	/**
	 * Stores the given list reference itself, without copying, and does not call
	 * notifyDataSetChanged, so the caller has to trigger the redraw.
	 */
	public void updateData(List<CourseContent> courseContent,
			boolean coursePermission) {

		courseContents = courseContent;
		this.coursePermission = coursePermission;
	}

	@Override
	public int getCount() {

		// An empty list still reports one row so that getView can show the no-data placeholder.
		if (courseContents.size() == 0) {

			return 1;

		} else {

			return courseContents.size();
		}
	}

	@Override
	public Object getItem(int position) {

		if (courseContents.size() > 0) {

			return courseContents.get(position);

		} else {

			// With no content the single placeholder row has no item, so its position is returned
			// as a boxed Integer.
			return position;
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder_CourseContent viewHolder_courseContent = null;
		ViewHolder_LiveContent viewHolder_liveContent = null;
		ViewHolder_Chapter viewHolder_chapter = null;
		ViewHolder_Section viewHolder_section = null;

		View view = null;

		// Placeholder row with a no-data message; it is inflated without a parent, is never
		// tagged, and is never recycled.
		if (courseContents.size() == 0) {

			view = View.inflate(context, R.layout.mask_layout, null);
			TextView mask_tv = (TextView) view.findViewById(R.id.mask_tv);
			mask_tv.setText("暂无数据");

		} else {

			if (isLive) {

				// A recycled view is reused only when its tag is a live holder, because
				// convertView could be the untagged placeholder.
				if (convertView == null
						|| !(convertView.getTag() instanceof ViewHolder_LiveContent)) {

					viewHolder_liveContent = new ViewHolder_LiveContent();

					convertView = LayoutInflater.from(context).inflate(
							R.layout.layout_item_live_coursedetail_coursecontent,
							parent, false);

					viewHolder_liveContent.img_on_live = (ImageView) convertView
							.findViewById(R.id.img_on_live);
					viewHolder_liveContent.textView_course_status = (TextView) convertView
							.findViewById(R.id.textView_course_status);
					viewHolder_liveContent.textView_courseContentTitle = (TextView) convertView
							.findViewById(R.id.textView_courseContentTitle);
					viewHolder_liveContent.textView_classTimes = (TextView) convertView
							.findViewById(R.id.textView_classTimes);
					viewHolder_liveContent.textView_livetime = (TextView) convertView
							.findViewById(R.id.textView_livetime);

					convertView.setTag(viewHolder_liveContent);

				} else {

					viewHolder_liveContent = (ViewHolder_LiveContent) convertView
							.getTag();
				}

				view = convertView;

				// The title joins the class number and the content title with a dot, so class 3
				// titled Intro gives "3.Intro".
				viewHolder_liveContent.textView_courseContentTitle
						.setText(courseContents.get(position).getClassNum()
								+ "."
								+ courseContents.get(position)
										.getContentTitle());
				viewHolder_liveContent.textView_livetime
						.setText(courseContents.get(position).getClassTime());
				viewHolder_liveContent.textView_classTimes
						.setText(courseContents.get(position).getClassTimes()
								+ "课时");

				// Both intoClass and broadcast count as live now, which shows the live icon and
				// red "live now" status text.
				if (courseContents.get(position).getState()
						.equals("intoClass")
						|| courseContents.get(position).getState()
								.equals("broadcast")) {

					viewHolder_liveContent.img_on_live.setVisibility(View.VISIBLE);
					viewHolder_liveContent.textView_course_status.setText("正在直播");
					viewHolder_liveContent.textView_course_status
							.setTextColor(ApiUtils.getColor(context, R.color.live_status_red));
					
				} else {

					// Every other state hides the live icon and uses gray text. The label comes
					// from the checks below: ended, upcoming or enrolled. A state not listed
					// leaves whatever text the row view already had.
					viewHolder_liveContent.img_on_live.setVisibility(View.GONE);
					viewHolder_liveContent.textView_course_status.setTextColor(ApiUtils.getColor(context, R.color.dark_gray));

					if (courseContents.get(position).getState()
							.equals("over")
							|| courseContents.get(position).getState()
									.equals("watchVideo")
							|| courseContents.get(position).getState()
									.equals("videoDetail")) {

						viewHolder_liveContent.textView_course_status.setText("直播已结束");
						
					} else if (courseContents.get(position).getState()
							.equals("toBegin")) {
						
						viewHolder_liveContent.textView_course_status.setText("即将直播");
						
					} else if (courseContents.get(position).getState()
							.equals("hide")) {

						viewHolder_liveContent.textView_course_status.setText("已报名");
					}
				}

			} else {

				// A lessonType of -1 marks a chapter or section header, and any other value is a
				// lesson row. Non-live rows are inflated fresh on every call, so visibility and
				// colour changes made below never carry over to another position.
				if (courseContents.get(position).getLessonType() != -1) {

					viewHolder_courseContent = new ViewHolder_CourseContent();

					view = LayoutInflater
							.from(context)
							.inflate(
									R.layout.layout_item_coursedetail_coursecontent,
									parent, false);
					viewHolder_courseContent.imageView_courseContentType = (ImageView) view
							.findViewById(R.id.imageView_courseContentType);
					viewHolder_courseContent.textView_courseContentRemainingTimes = (TextView) view
							.findViewById(R.id.textView_courseContentRemainingTimes);
					viewHolder_courseContent.textView_courseContentTitle = (TextView) view
							.findViewById(R.id.textView_courseContentTitle);
					viewHolder_courseContent.textView_textView_courseContentProgress = (TextView) view
							.findViewById(R.id.textView_textView_courseContentProgress);
					viewHolder_courseContent.txt_audition = (TextView) view
							.findViewById(R.id.txt_audition);
					viewHolder_courseContent.on_line = view
							.findViewById(R.id.on_line);
					viewHolder_courseContent.off_line = view
							.findViewById(R.id.off_line);

					view.setTag(viewHolder_courseContent);

					// Picks the type icon. Types 1, 3 and 8 also show the progress text, while swf
					// documents (type 2) and type 4 dim the title to gray. Types not listed keep
					// the layout's default icon.
					switch (courseContents.get(position).getLessonType()) {

					case 1:
						viewHolder_courseContent.textView_textView_courseContentProgress
								.setVisibility(View.VISIBLE);
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_video);
						break;
					case 2:
						if (!TextUtils.equals(courseContents.get(position)
								.getContentType(), "swf")) {
							viewHolder_courseContent.imageView_courseContentType
									.setImageResource(R.drawable.classdetails_pdf);
						} else {
							viewHolder_courseContent.textView_courseContentTitle
									.setTextColor(ApiUtils.getColor(context,
											R.color.gray_d2d2d2));
							viewHolder_courseContent.imageView_courseContentType
									.setImageResource(R.drawable.classdetails_swf);

						}
						break;
					case 5:
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_video);
						break;
					case 4:
						viewHolder_courseContent.textView_courseContentTitle
								.setTextColor(ApiUtils.getColor(context,
										R.color.gray_d2d2d2));
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_video);
						break;
					case 3:
						viewHolder_courseContent.textView_textView_courseContentProgress
								.setVisibility(View.VISIBLE);
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_voice);
						break;
					case 6:
					case 7:
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_exercise);
						break;

					case 8:
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_exercise);
						viewHolder_courseContent.textView_textView_courseContentProgress
								.setVisibility(View.VISIBLE);
						break;

					case 9:
						viewHolder_courseContent.imageView_courseContentType
								.setImageResource(R.drawable.classdetails_freedomactivity);
						break;

					default:
						break;
					}

					viewHolder_courseContent.textView_courseContentTitle
							.setText(courseContents.get(position)
									.getContentTitle());
					viewHolder_courseContent.textView_textView_courseContentProgress
							.setText("进度："
									+ courseContents.get(position)
											.getStudyProgress() + "%");

					// Remaining-count label: type 8 allows one answer until progress reaches 100,
					// type 7 allows unlimited answers, and other types show timesLeft, where -1
					// means unlimited.
					int timesLeft = courseContents.get(position).getTimesLeft();

					if (8 == courseContents.get(position).getLessonType()) {

						if (courseContents.get(position).getStudyProgress() == 100) {

							viewHolder_courseContent.textView_courseContentRemainingTimes
									.setText("可答：" + 0 + "次");

						} else {

							viewHolder_courseContent.textView_courseContentRemainingTimes
									.setText("可答：" + 1 + "次");
						}

					} else if (7 == courseContents.get(position).getLessonType()) {

						viewHolder_courseContent.textView_courseContentRemainingTimes
								.setText("可答：无限次");

					} else {

						// Member courses give a logged-in member unlimited views, so a timesLeft
						// of 3 is shown as unlimited instead of 3.
						if (isMemberCourse && appContext.isLogin()
								&& appContext.userInfo.isMember) {

							timesLeft = -1;
						}

						viewHolder_courseContent.textView_courseContentRemainingTimes
								.setText("可看："
										+ (timesLeft == -1 ? "无限" : timesLeft)
										+ "次");
					}

					// Without course permission, an auditionCode of 1 shows the full-trial label.
					// Otherwise a row open for trial now gets the trial-now label, and every other
					// row hides it.
					if (!coursePermission
							&& courseContents.get(position).getAuditionCode() == 1) {
						viewHolder_courseContent.txt_audition.setText("完整试听");
						viewHolder_courseContent.txt_audition
								.setVisibility(View.VISIBLE);
					} else if (courseContents.get(position).isNowAudition()) {
						viewHolder_courseContent.txt_audition.setText("立即试听");
						viewHolder_courseContent.txt_audition
								.setVisibility(View.VISIBLE);
					} else {
						viewHolder_courseContent.txt_audition
								.setVisibility(View.GONE);
					}

					// Hide the connector line above the first lesson of a run, either at the top
					// of the list or right after a header.
					if (position == 0
							|| courseContents.get(position - 1).getLessonType() == -1) {
						viewHolder_courseContent.on_line
								.setVisibility(View.INVISIBLE);
					}

					// Likewise hide the line below the last lesson of a run; the size check comes
					// first, so position + 1 is never read past the end.
					if (position == courseContents.size() - 1
							|| courseContents.get(position + 1).getLessonType() == -1) {
						viewHolder_courseContent.off_line
								.setVisibility(View.INVISIBLE);
					}

					viewUpDownSpacing(view, position);

				} else {

					// chapterType 1 is a chapter header and 2 a section header; any other value
					// returns convertView as the row.
					switch (courseContents.get(position).getChapterType()) {

					case 1:

						viewHolder_chapter = new ViewHolder_Chapter();

						view = LayoutInflater
								.from(context)
								.inflate(
										R.layout.layout_item_coursedetail_coursecontent_chapter,
										parent, false);
						viewHolder_chapter.chapter_line = view
								.findViewById(R.id.chapter_line);
						viewHolder_chapter.textView_chapterTitle = (TextView) view
								.findViewById(R.id.textView_chapterTitle);

						view.setTag(viewHolder_chapter);

						// The divider above a chapter is hidden only on the very first row.
						if (position == 0) {
							viewHolder_chapter.chapter_line.setVisibility(View.GONE);
						} else {
							viewHolder_chapter.chapter_line.setVisibility(View.VISIBLE);
						}
						
						viewHolder_chapter.textView_chapterTitle
								.setText(courseContents.get(position)
										.getContentTitle());
						break;

					case 2:

						viewHolder_section = new ViewHolder_Section();

						view = LayoutInflater
								.from(context)
								.inflate(
										R.layout.layout_item_coursedetail_coursecontent_section,
										parent, false);
						viewHolder_section.textView_sectionTitle = (TextView) view
								.findViewById(R.id.textView_sectionTitle);

						view.setTag(viewHolder_section);

						viewHolder_section.textView_sectionTitle
								.setText(courseContents.get(position)
										.getContentTitle());

						// Chapter headers get no extra padding; only sections and lessons go
						// through viewUpDownSpacing.
						viewUpDownSpacing(view, position);

						break;

					default:
						view = convertView;
						break;
					}
				}
			}
		}

		return view;
	}
	
	/**
	 * Sets padding from the neighbouring rows in two passes. In the top pass, a lesson that
	 * follows a header gets dp40 of top padding, and a header gets dp30 sides with a dp40 top
	 * after a chapterType 1 row or a dp20 top after a chapterType 2 row. Because setPadding
	 * replaces all four sides, the bottom pass re-applies topSpacing with each bottom value.
	 */
	private void viewUpDownSpacing(View view, int position) {
		int topSpacing = 0;
		if (position != 0) {
			if (courseContents.get(position).getLessonType() != -1) {
				if (courseContents.get(position - 1).getLessonType() == -1) {
					topSpacing = context.getResources().getDimensionPixelSize(R.dimen.dp40);
					view.setPadding(0, topSpacing, 0, 0);
				}
			} else {
				if (courseContents.get(position - 1).getChapterType() == 1) {
					topSpacing = context.getResources().getDimensionPixelSize(R.dimen.dp40);
					view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), topSpacing, context.getResources().getDimensionPixelSize(R.dimen.dp30), 0);
				} else if(courseContents.get(position - 1).getChapterType() == 2){
					topSpacing = context.getResources().getDimensionPixelSize(R.dimen.dp20);
					view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), topSpacing, context.getResources().getDimensionPixelSize(R.dimen.dp30), 0);
				}
			}
		}

		// Bottom pass: a lesson before a header gets dp40 below it. A header gets dp40 before a
		// chapterType 1 row and dp20 before a chapterType 2 row. For example, a section after a
		// chapter and before another section ends with top dp40, bottom dp20 and sides dp30.
		if (position != courseContents.size() - 1) {
			if (courseContents.get(position).getLessonType() != -1) {
				if (courseContents.get(position + 1).getLessonType() == -1) {
					if (topSpacing != 0) {
						view.setPadding(0, topSpacing, 0, context.getResources().getDimensionPixelSize(R.dimen.dp40));
					} else {
						view.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp40));
					}
				}
			} else {
				if (courseContents.get(position + 1).getChapterType() == 1) {
					if (topSpacing != 0) {
						view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30),
								topSpacing,
								context.getResources().getDimensionPixelSize(R.dimen.dp30),
								context.getResources().getDimensionPixelSize(R.dimen.dp40));
					} else {
						view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30),
								0,
								context.getResources().getDimensionPixelSize(R.dimen.dp30),
								context.getResources().getDimensionPixelSize(R.dimen.dp40));
					}
				} else if(courseContents.get(position + 1).getChapterType() == 2){
					if (topSpacing != 0) {
						view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30),
								topSpacing,
								context.getResources().getDimensionPixelSize(R.dimen.dp30),
								context.getResources().getDimensionPixelSize(R.dimen.dp20));
					} else {
						view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30),
								0,
								context.getResources().getDimensionPixelSize(R.dimen.dp30),
								context.getResources().getDimensionPixelSize(R.dimen.dp20));
					}
				}
			}
		} else {
			// The last row gets dp40 below only if it is a section (chapterType 2); a last lesson
			// keeps whatever the top pass set.
			if (courseContents.get(position).getChapterType() == 2) {
				if (topSpacing != 0) {
					view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30),
							topSpacing,
							context.getResources().getDimensionPixelSize(R.dimen.dp30),
							context.getResources().getDimensionPixelSize(R.dimen.dp40));
				} else {
					view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30),
							0,
							context.getResources().getDimensionPixelSize(R.dimen.dp30),
							context.getResources().getDimensionPixelSize(R.dimen.dp40));
				}
			}
		}
	}

	/**
	 * Holders only carry the views found at inflation. The live holder is reused through the row's
	 * tag, while the other holders are created anew on each call.
	 */
	private class ViewHolder_CourseContent {

		ImageView imageView_courseContentType;
		TextView textView_courseContentRemainingTimes;
		TextView textView_courseContentTitle;
		TextView textView_textView_courseContentProgress;
		TextView txt_audition;
		View on_line;
		View off_line;
	}

	private class ViewHolder_LiveContent {

		ImageView img_on_live;
		TextView textView_course_status;
		TextView textView_courseContentTitle;
		TextView textView_classTimes;
		TextView textView_livetime;
	}

	private class ViewHolder_Chapter {
		
		View chapter_line;

		TextView textView_chapterTitle;
	}

	private class ViewHolder_Section {

		TextView textView_sectionTitle;
	}
}
