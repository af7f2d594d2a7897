/*
 * Defines the stored record for a scheduled incoming-call task, mapped through xUtils annotations
 * to the IncomingTask table with id as the key column. Field initializers run for every new
 * instance, so a fresh task starts with a 30-second delay, one repeat at a 30-second interval, the
 * 系统默认 ring, no recording, and the 小米 skin type. Several numeric settings travel with a display
 * string (delayTime with delayTimeName, repeatInterval with repeatIntervalName). Nothing in the
 * class keeps each pair in step, so a caller that changes one must set the other. Accessors are
 * plain reads and writes with no validation.
 */
package com.brivivan.wzldth.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 来电任务类
 */
@Table(name = "IncomingTask")
public class IncomingTaskBean {
	/**
	 * Public no-argument constructor, the form reflection-based mapping such as xUtils needs to
	 * build instances.
	 */
	public IncomingTaskBean() {
		super();
	}
	/**
	 * isId marks id as the key column that identifies this row.
	 */
	@Column(name = "id", isId = true)
	private int id;
	@Column(name = "createTime")
	private String createTime;
	/**
	 * Seconds before the call fires; the default 30 matches the default label 30秒后 below.
	 */
	@Column(name = "delayTime")
	private int delayTime=30;//延迟秒数
	@Column(name = "delayTimeName")
	private String delayTimeName="30秒后";//xx在picker选择，只保存xx(string)	
	@Column(name = "vibration")
	private boolean vibration;//是否振动，默认false
	@Column(name = "ringPath")
	private String ringPath;//铃声路径
	@Column(name = "ringName")
	private String ringName="系统默认";//xx在picker选择，只保存xx(string)
	@Column(name = "recordPath")
	private String recordPath;//录音路径
	@Column(name = "recordName")
	private String recordName="暂无";//xx在picker选择，只保存xx(string)
	@Column(name = "myskin")
	private String myskin;//皮肤
	@Column(name = "skinType")
	private String skinType="小米";//记住皮肤选择状态
	/**
	 * Defaults to an empty string rather than null, unlike the other unset string columns.
	 */
	@Column(name = "showGsd")//显示观社短
	private String showGsd="";
	/**
	 * Number of repeats; with the default of 1 the call runs a single time.
	 */
	@Column(name = "repeatCount")
	private int repeatCount=1;//重复次数
	@Column(name = "repeatInterval")
	private int repeatInterval=30;//重复间隔秒数
	@Column(name = "repeatIntervalName")
	private String repeatIntervalName="30秒";//与上重复时间间隔共保持一致性
	/**
	 * The repeat count and interval stay stored even while this is false.
	 */
	@Column(name = "repeatOpen")//开关是否打开
	private boolean repeatOpen;//没打开则为false
	@Column(name = "userAvatar")
	private String userAvatar;//(弹窗显示字段)保存下载下来的图片的路径
	@Column(name = "userName")
	private String userName;//(弹窗显示字段)
	@Column(name = "userPhone")
	private String userPhone;//(弹窗显示字段)
	/**
	 * Starts at 0 on a new task; nothing in this class increments it.
	 */
	@Column(name = "executeCount")
	private int executeCount;//执行次数
	@Column(name = "lastExecuteTime")//(弹窗显示字段)
	private String lastExecuteTime;
	@Column(name = "isInTask")
	private boolean isInTask;//是否在任务中


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}



	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
	public String getDelayTimeName() {
		return delayTimeName;
	}
	public void setDelayTimeName(String delayTimeName) {
		this.delayTimeName = delayTimeName;
	}
	public boolean isVibration() {
		return vibration;
	}
	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}
	public String getRingPath() {
		return ringPath;
	}
	public void setRingPath(String ringPath) {
		this.ringPath = ringPath;
	}
	public String getRecordPath() {
		return recordPath;
	}
	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}
	public String getMyskin() {
		return myskin;
	}
	public void setMyskin(String myskin) {
		this.myskin = myskin;
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public int getRepeatInterval() {
		return repeatInterval;
	}
	public void setRepeatInterval(int repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public boolean isRepeatOpen() {
		return repeatOpen;
	}
	public void setRepeatOpen(boolean repeatOpen) {
		this.repeatOpen = repeatOpen;
	}
	public String getRepeatIntervalName() {
		return repeatIntervalName;
	}
	public void setRepeatIntervalName(String repeatIntervalName) {
		this.repeatIntervalName = repeatIntervalName;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public int getExecuteCount() {
		return executeCount;
	}
	public void setExecuteCount(int executeCount) {
		this.executeCount = executeCount;
	}
	public String getLastExecuteTime() {
		return lastExecuteTime;
	}
	public void setLastExecuteTime(String lastExecuteTime) {
		this.lastExecuteTime = lastExecuteTime;
	}
	public String getRingName() {
		return ringName;
	}
	public void setRingName(String ringName) {
		this.ringName = ringName;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public String getSkinType() {
		return skinType;
	}
	public void setSkinType(String skinType) {
		this.skinType = skinType;
	}
	public String getShowGsd() {
		return showGsd;
	}
	public void setShowGsd(String showGsd) {
		this.showGsd = showGsd;
	}

	/**
	 * The getter keeps the field's name, while the setter drops the is prefix.
	 */
	public boolean isInTask() {
		return isInTask;
	}

	public void setInTask(boolean inTask) {
		isInTask = inTask;
	}
}
