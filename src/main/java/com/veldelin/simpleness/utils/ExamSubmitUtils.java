/*
 * Builds exam answer submissions and reads saved answers back for display, choosing behaviour by
 * the question's numeric type code. studentAnswer turns a Subject and the student's raw answer
 * strings into one JSON string with a "questionList" array, where each entry carries its answer
 * slots. setAnswerData goes the other way: it reads the student answers stored on each slot into
 * an Answer object, one string per slot or per selected option. Both methods handle types 1 to 7,
 * and type 7 defers to the child question's own type. submitPicture passes a picture upload to
 * UploadUtil.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.http.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSubmitUtils {

	/**
	 * 考试和练习试卷提交
	 */
	public static String studentAnswer(Subject subject, ArrayList<String> answer)
			throws JSONException {
		// Root object; if the type matches no case it stays empty and the method returns "{}".
		JSONObject jsonObject = new JSONObject();
		JSONArray questionList = new JSONArray();
		JSONObject questionObject = new JSONObject();
		// The caller's list is copied, so the padding done by the fill-in cases and the final
		// clear() change only the copy.
		ArrayList<String> mlist = new ArrayList<String>(); // 新建一个集合来存取答案
		mlist.addAll(answer);
		// Integer.parseInt throws NumberFormatException if the type is not numeric.
		switch (Integer.parseInt(subject.getType())) {
		case 1: // 单选
		case 2: // 多选
		case 3: // 判断
			questionObject.put("examTopicQuestionId",
					subject.getExamTopicQuestionId());
			questionObject.put("questionId", subject.getId());
			questionObject.put("audioUrl", "");
			questionObject.put("totalScore", subject.getScore());
			questionObject.put("questionType", subject.getType());
			questionObject.put("parentId", "");
			JSONArray answerList = new JSONArray();
			JSONObject answerObject = new JSONObject();
			// Objective questions have one slot: all chosen options go into a single comma-joined
			// answer on the first slot.
			answerObject.put("answerSlotId", subject.getAnswerSlotList().get(0)
					.getId());
			StringBuilder answn = new StringBuilder();
			// Only adjacent duplicates are dropped, so the list should arrive sorted. Example: [A,
			// A, B] skips index 0, then appends "A," and "B", giving "A,B".
			if (mlist.size() > 1) {
				for (int i = 0; i < mlist.size(); i++) { // 逗号分隔
					if (i + 1 <= mlist.size() - 1
							&& mlist.get(i).equals(mlist.get(i + 1))) {
						continue; // 如果下一个跟当前一样则下一个舍去，因为都一样了不允许选中两个一样的答案
					}
					if (i != mlist.size() - 1) {
						answn.append(mlist.get(i));
						answn.append(",");
					} else {
						answn.append(mlist.get(i));
					}
				}
			} else if (mlist.size() > 0) {
				answn.append(mlist.get(0));
			} else {
				answn.append("");
			}
			answerObject.put("answer", answn.toString());
			answerList.put(answerObject);
			questionObject.put("answerList", answerList);
			questionList.put(questionObject);
			jsonObject.put("questionList", questionList);
			break;
		case 4: // 多空填空
		case 5: // 单空填空
			questionObject.put("examTopicQuestionId",
					subject.getExamTopicQuestionId());
			questionObject.put("questionId", subject.getId());
			questionObject.put("audioUrl", "");
			questionObject.put("totalScore", subject.getScore());
			questionObject.put("questionType", subject.getType());
			questionObject.put("parentId", "");
			// 如果不是回答全部的情况要对数组长度补齐
			if (mlist.size() < subject.getAnswerSlotList().size()) {
				int index = subject.getAnswerSlotList().size() - mlist.size();
				for (int i = 0; i < index; ++i) {
					mlist.add("");
				}
			}
			JSONArray answerList1 = new JSONArray();
			for (int i = 0; i < subject.getAnswerSlotList().size(); ++i) {
				JSONObject idObject = new JSONObject();
				idObject.put("answerSlotId", subject.getAnswerSlotList()
						.get(i).getId());
				idObject.put("answer", mlist.get(i));
				answerList1.put(idObject);
			}
			questionObject.put("answerList", answerList1);
			questionList.put(questionObject);
			jsonObject.put("questionList", questionList);
			break;
		case 6: // 主观
			questionObject.put("examTopicQuestionId",
					subject.getExamTopicQuestionId());
			// Subjective questions use the single getAnswerSlot() slot, and the question id comes
			// from that slot instead of the subject.
			questionObject.put("questionId", subject.getAnswerSlot()
					.getQuestionId());
			questionObject.put("audioUrl", "");
			questionObject.put("totalScore", subject.getScore());
			questionObject.put("questionType", subject.getType());
			questionObject.put("parentId", "");
			JSONArray answerArray = new JSONArray();
			JSONObject answerObject1 = new JSONObject();
			answerObject1.put("answerSlotId", subject.getAnswerSlot().getId());
			if (mlist.size() > 0) {
				answerObject1.put("answer", mlist.get(0));
			} else {
				answerObject1.put("answer", "");
			}
			answerArray.put(answerObject1);
			questionObject.put("answerList", answerArray);
			questionList.put(questionObject);
			jsonObject.put("questionList", questionList);
			break;
		case 7: // 共享
			questionObject.put("examTopicQuestionId",
					subject.getExamTopicQuestionId());
			questionObject.put("questionId", subject.getId());
			questionObject.put("audioUrl", "");
			questionObject.put("totalScore", subject.getScore());
			questionObject.put("questionType", subject.getType());
			questionObject.put("parentId", "");
			// The shared parent entry gets one empty answer object. Its child question follows as
			// a second entry in questionList.
			JSONArray answerList2 = new JSONArray();
			JSONObject answerObject2 = new JSONObject();
			answerList2.put(answerObject2);
			questionObject.put("answerList", answerList2);
			questionList.put(questionObject);

			JSONObject answerObject3 = new JSONObject();
			answerObject3
					.put("examTopicQuestionId", subject.getChildQuestion()
							.getExamTopicQuestionId());
			answerObject3.put("questionId", subject.getChildQuestion().getId());
			answerObject3.put("audioUrl", "");
			answerObject3.put("totalScore", subject.getChildQuestion()
					.getScore());
			answerObject3.put("questionType", subject.getChildQuestion()
					.getType());
			// The child entry is linked to its parent through parentId, where top-level entries
			// leave it empty.
			answerObject3.put("parentId", subject.getChildQuestion()
					.getParentQuestionId());
			StringBuilder answm = new StringBuilder();
			// "-1" marks the fill-in path: while answm still holds it, each slot takes its own
			// padded mlist value.
			answm.append("-1");
			if (subject.getChildQuestion().getType().equals("4")) {
				if (mlist.size() < subject.getChildQuestion().getAnswerList()
						.size()) {
					int index = subject.getChildQuestion().getAnswerList()
							.size()
							- mlist.size();
					for (int i = 0; i < index; ++i) {
						mlist.add("");
					}
				}
			} else {
				// For other child types the marker is cleared and replaced by the comma-joined
				// options, with the same adjacent-duplicate rule as above.
				answm.delete(0, answm.length());
				if (mlist.size() > 1) {
					for (int i = 0; i < mlist.size(); i++) { // 逗号分隔
						if (i + 1 <= mlist.size() - 1
								&& mlist.get(i).equals(mlist.get(i + 1))) {
							continue; // 如果下一个跟当前一样则下一个舍去，因为都一样了不允许选中两个一样的答案
						}
						if (i != mlist.size() - 1) {
							answm.append(mlist.get(i));
							answm.append(",");
						} else {
							answm.append(mlist.get(i));
						}
					}
				} else if (mlist.size() > 0) {
					answm.append(mlist.get(0));
				} else {
					answm.append("");
				}
			}
			JSONArray answerList4 = new JSONArray();
			for (int i = 0; i < subject.getChildQuestion().getAnswerList()
					.size(); ++i) {
				JSONObject idObject = new JSONObject();
				idObject.put("answerSlotId", subject.getChildQuestion()
						.getAnswerList().get(i).getId());
				if (answm.toString().equals("-1")) {
					idObject.put("answer", mlist.get(i));
				} else {
					// Outside the fill-in path, every child slot gets the same joined string.
					idObject.put("answer", answm.toString());
				}
				answerList4.put(idObject);
			}
			answerObject3.put("answerList", answerList4);
			questionList.put(answerObject3);
			jsonObject.put("questionList", questionList);
			break;
		default:
			break;
		}

		// Clears only the local copy. The JSON has already been built.
		mlist.clear();
		return jsonObject.toString();
	}

	/**
	 * 设置试题答案的显示
	 */
	public static Answer setAnswerData(Subject subject) {
		// Analysis display is always on. For types and child types with no case, the Answer keeps
		// its default isRight and gets no entries added.
		Answer answer = new Answer();
		answer.isShowAnalysis = true;
		switch (Integer.parseInt(subject.getType())) {
		case 1:
		case 2:
		case 3:
			// Objective correctness comes from the first slot, not from the subject.
			answer.isRight = subject.getAnswerSlotList().get(0).isRight();
			if (subject.getAnswerSlotList().get(0).getStuObjectiveAnswer() != null) {
				// The stored objective answer is comma-joined; split into options when it holds
				// more than one, else added whole. Example: "A,C" adds "A" and "C".
				String[] strings = StringUtils
						.convertStrToArray(subject.getAnswerSlotList().get(0)
								.getStuObjectiveAnswer(), ",", -1);
				if (strings.length > 1) {
					Collections.addAll(answer.answer, strings);
				} else {
					answer.answer.add(
							subject.getAnswerSlotList().get(0)
									.getStuObjectiveAnswer());
				}
			} else {
				// A null answer still adds one empty string, so there is an entry for the slot.
				answer.answer.add("");
			}
			break;
		case 4:
			// Multi-blank correctness is read from the subject, and each slot adds one entry in
			// slot order, with null becoming "".
			answer.isRight = subject.isRight();
			if (subject.getAnswerSlotList().size() == 1) {
				if (subject.getAnswerSlotList().get(0).getStuSubjectiveAnswer() != null) {
					answer.answer.add(
							subject.getAnswerSlotList().get(0)
									.getStuSubjectiveAnswer());
				} else {
					answer.answer.add("");
				}
			} else {
				for (int i = 0; i < subject.getAnswerSlotList().size(); ++i) {
					if (subject.getAnswerSlotList().get(i)
							.getStuSubjectiveAnswer() != null) {
						answer.answer.add(
								subject.getAnswerSlotList().get(i)
										.getStuSubjectiveAnswer());
					} else {
						answer.answer.add("");
					}
				}
			}
			break;
		case 5:
			answer.isRight = subject.isRight();
			if (subject.getAnswerSlotList().get(0).getStuSubjectiveAnswer() != null) {
				answer.answer.add(
						subject.getAnswerSlotList().get(0)
								.getStuSubjectiveAnswer());
			} else {
				answer.answer.add("");
			}
			break;
		case 6:
			// Subjective type reads its objective-answer field from the single answer slot.
			answer.isRight = subject.getAnswerSlot().isRight();
			if (subject.getAnswerSlot().getStuObjectiveAnswer() != null) {
				answer.answer.add(
						subject.getAnswerSlot().getStuObjectiveAnswer());
			} else {
				answer.answer.add("");
			}
			break;
		case 7:
			// A shared question is shown by its child's type. Child types 1 to 5 repeat the logic
			// above against the child's answer list.
			switch (Integer.parseInt(subject.getChildQuestion().getType())) {
			case 1:
			case 2:
			case 3:
				answer.isRight = subject.getChildQuestion().getAnswerList()
						.get(0).isRight();
				if (subject.getChildQuestion().getAnswerList().get(0)
						.getStuObjectiveAnswer() != null) {
					String[] strings = StringUtils
							.convertStrToArray(subject.getChildQuestion()
									.getAnswerList().get(0)
									.getStuObjectiveAnswer(), ",", -1);
					if (strings.length > 1) {
						Collections.addAll(answer.answer, strings);
					} else {
						answer.answer.add(
								subject.getChildQuestion().getAnswerList()
										.get(0).getStuObjectiveAnswer());
					}
				} else {
					answer.answer.add("");
				}
				break;
			case 4:
				answer.isRight = subject.getChildQuestion().isRight();
				if (subject.getChildQuestion().getAnswerList().size() == 1) {
					if (subject.getChildQuestion().getAnswerList().get(0)
							.getStuSubjectiveAnswer() != null) {
						answer.answer.add(
								subject.getChildQuestion().getAnswerList()
										.get(0).getStuSubjectiveAnswer());
					} else {
						answer.answer.add("");
					}
				} else {
					for (int i = 0; i < subject.getChildQuestion()
							.getAnswerList().size(); ++i) {
						if (subject.getChildQuestion().getAnswerList().get(i)
								.getStuSubjectiveAnswer() != null) {
							answer.answer.add(
									subject.getChildQuestion().getAnswerList()
											.get(i).getStuSubjectiveAnswer());
						} else {
							answer.answer.add("");
						}
					}
				}
				break;
			case 5:
				answer.isRight = subject.getChildQuestion().isRight();
				if (subject.getChildQuestion().getAnswerList().get(0)
						.getStuSubjectiveAnswer() != null) {
					answer.answer.add(
							subject.getChildQuestion().getAnswerList().get(0)
									.getStuSubjectiveAnswer());
				} else {
					answer.answer.add("");
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return answer;
	}

	/**
	 * 上传试题答案图片
	 */
	public static String submitPicture(Context context, String picpath,
			String rasId) throws IOException {
		// rasId goes as a form parameter and the picture path under the file field "files". The
		// result is whatever UploadUtil returns for the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("rasId", rasId);
		Map<String, String> files = new HashMap<String, String>();
		files.put("files", picpath);
		return UploadUtil.UploadAnswerPicture(context, UrlHelper.uploadAnswerPictureURL,
				params, files);
	}

}
