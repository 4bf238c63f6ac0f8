/*
 * Serializable record of one course content item. It holds class numbering and timing, start and
 * end times as long values, paper and exam identifiers, lesson and chapter codes, study progress,
 * a download flag and a nested ExercisesName. Fields are declared in several places between the
 * accessors; Java serialization matches fields by name, so their placement does not change the
 * stored form. Getters and setters pass values straight through with no checks.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class CourseContent implements Serializable {

	/**
	 * Fixed at 1L; changing it makes objects serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int classNum;
	private int classTimes;
	private int classTimeId;
	private String classTime;
	private String state;
	/**
	 * startTime and endTime are kept as long, unlike classTime and dur, which are Strings.
	 */
	private long startTime;
	private long endTime;
	private String courseId;
	private String dur;
	private int auditionCode;
	private int chapterType;
	private String falg;
	private String paperId;
	private String paperName;
	private int lessonType;
	private String paperHasQuestion;
	/**
	 * The getter for islesson is named isIslesson, following the bean rule of putting "is" before
	 * the field name.
	 */
	private boolean islesson;
	private int studyProgress;

	/**
	 * The courseTestRecordId accessors come before the field's declaration, which Java allows for
	 * instance fields used inside methods.
	 */
	public int getCourseTestRecordId() {
		return courseTestRecordId;
	}

	public void setCourseTestRecordId(int courseTestRecordId) {
		this.courseTestRecordId = courseTestRecordId;
	}

	private int courseTestRecordId;
	private int level;
	private int parentId;
	private boolean canSkipTest;
	private String threewinType;

	/**
	 * Reads the field of the same name, which starts false, so an item not marked through
	 * setDownload reports that it is not downloaded.
	 */
	public boolean isDownload() {
		return isDownload;
	}

	/**
	 * The parameter is named download, so the assignment to isDownload needs no this prefix.
	 */
	public void setDownload(boolean download) {
		isDownload = download;
	}

	//课程章节是否已下载
	private boolean isDownload = false;

	public String getPaperHasQuestion() {
		return paperHasQuestion;
	}

	public void setPaperHasQuestion(String paperHasQuestion) {
		this.paperHasQuestion = paperHasQuestion;
	}

	public int getLessonType() {
		return lessonType;
	}

	public void setLessonType(int lessonType) {
		this.lessonType = lessonType;
	}

	public boolean isIslesson() {
		return islesson;
	}

	public void setIslesson(boolean islesson) {
		this.islesson = islesson;
	}

	public int getStudyProgress() {
		return studyProgress;
	}

	public void setStudyProgress(int studyProgress) {
		this.studyProgress = studyProgress;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getThreewinType() {
		return threewinType;
	}

	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}

	public boolean isCanSkipTest() {
		return canSkipTest;
	}

	public void setCanSkipTest(boolean canSkipTest) {
		this.canSkipTest = canSkipTest;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getFalg() {
		return falg;
	}

	public void setFalg(String falg) {
		this.falg = falg;
	}

	/**
	 * id is an int, unlike courseId and paperId, which are Strings.
	 */
	private int id;
	private String contentTitle;
	private String contentType;
	private boolean nowAudition;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	private int timesLeft;

	public int getTimesLeft() {
		return timesLeft;
	}

	public void setTimesLeft(int timesLeft) {
		this.timesLeft = timesLeft;
	}

	private String convertStatus;

	public String getConvertStatus() {
		return convertStatus;
	}

	public void setConvertStatus(String convertStatus) {
		this.convertStatus = convertStatus;
	}

	private int examRecordId;
	private String examStatus;
	/**
	 * If exercisesName holds an object that is not Serializable, serializing this record throws
	 * NotSerializableException; a null value serializes without error.
	 */
	private ExercisesName exercisesName;

	public int getExamRecordId() {
		return examRecordId;
	}

	public void setExamRecordId(int examRecordId) {
		this.examRecordId = examRecordId;
	}

	public String getExamStatus() {
		return examStatus;
	}

	public void setExamStatus(String examStatus) {
		this.examStatus = examStatus;
	}

	public ExercisesName getExercisesName() {
		return exercisesName;
	}

	public void setExercisesName(ExercisesName exercisesName) {
		this.exercisesName = exercisesName;
	}

	/**
	 * url is a plain String, and no format is checked.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getClassTimeId() {
		return classTimeId;
	}

	public void setClassTimeId(int classTimeId) {
		this.classTimeId = classTimeId;
	}

	public int getClassNum() {
		return classNum;
	}

	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}

	public int getClassTimes() {
		return classTimes;
	}

	public void setClassTimes(int classTimes) {
		this.classTimes = classTimes;
	}

	public String getClassTime() {
		return classTime;
	}

	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getDur() {
		return dur;
	}

	public void setDur(String dur) {
		this.dur = dur;
	}

	public int getAuditionCode() {
		return auditionCode;
	}

	public void setAuditionCode(int auditionCode) {
		this.auditionCode = auditionCode;
	}

	/**
	 * chapterType, auditionCode and lessonType are raw int codes, and this class defines no named
	 * values for them.
	 */
	public int getChapterType() {
		return chapterType;
	}

	public void setChapterType(int chapterType) {
		this.chapterType = chapterType;
	}

	/**
	 * nowAudition is a primitive boolean, so it defaults to false rather than null.
	 */
	public boolean isNowAudition() {
		return nowAudition;
	}

	public void setNowAudition(boolean nowAudition) {
		this.nowAudition = nowAudition;
	}
}
