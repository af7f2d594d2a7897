/*
 * Stores one simulated SMS as a row of the SmsTask table, mapped by the xUtils @Table and @Column
 * annotations. It holds the sender's name, number and avatar path, the text, and whether the
 * message is written as received or sent. It also holds the delay before the message fires and the
 * vibration and repeat settings. executeCount, lastExecuteTime and isInTask sit beside these
 * settings. The field initialisers give a new object usable defaults: 30 seconds with the label
 * "30秒后", received, and 1 repeat at a 30-second interval. A caller then sets only what differs.
 */
package com.brivivan.wzldth.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 短信任务类
 */
@Table(name = "SmsTask")
public class SmsTaskBean {
	/**
	 * xUtils builds an object for each row it reads through this no-argument constructor and then
	 * fills the fields from the columns, so the constructor must stay.
	 */
	public SmsTaskBean() {
		super();
	}
	/**
	 * Primary key (isId) of the row, but tasks are looked up by createTime, as its comment says.
	 */
	@Column(name = "id", isId = true)
	private int id;
	/**
	 * Key of the task: the alarm, the countdown and the cancel all find the row by it.
	 */
	@Column(name = "createTime")
	private String createTime;
	/**
	 * A plain int with no range check, so 0 or a negative value is stored as given. Change
	 * delayTimeName with it, e.g. 60 with "60秒后", because nothing here derives one from the other.
	 */
	@Column(name = "delayTime")
	private int delayTime=30;//延迟秒数
	@Column(name = "delayTimeName")
	private String delayTimeName="30秒后";//与延迟秒数保持一致
	@Column(name = "userName")
	private String userName;//来信人名字
	@Column(name = "userPhone")
	private String userPhone;//来信人号码
	@Column(name = "userAvatar")
	private String userAvatar;//来信人头像路径
	@Column(name = "smsContent")
	private String smsContent;//短信内容
	/**
	 * "接收" writes a received message and alerts; any other value ("发送") writes a sent one.
	 */
	@Column(name = "smsType")
	private String smsType="接收";
	/**
	 * Left at false by default because a boolean field starts false; only the fields with
	 * initialisers get other defaults.
	 */
	@Column(name = "vibration")
	private boolean vibration;//是否振动，默认false
	@Column(name = "repeatOpen")
	private boolean repeatOpen;//重复开关，默认false
	/**
	 * Together with repeatInterval, the default is 1 repeat 30 seconds apart. Neither setter
	 * checks its value, so 0 or a negative count or interval is kept as given.
	 */
	@Column(name = "repeatCount")
	private int repeatCount=1;//重复次数
	@Column(name = "repeatInterval")
	private int repeatInterval=30;//重复间隔秒数
	/**
	 * Starts at 0 and changes only through setExecuteCount. Nothing in this class compares it with
	 * repeatCount.
	 */
	@Column(name = "executeCount")
	private int executeCount;//执行次数
	/**
	 * Kept as a String like createTime, in whatever format the caller writes.
	 */
	@Column(name = "lastExecuteTime")
	private String lastExecuteTime;
	/**
	 * Column name and field keep the is prefix, as in IncomingTaskBean.
	 */
	@Column(name = "isInTask")
	private boolean isInTask;//是否在任务中


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Nothing here makes createTime unique, so two tasks given the same value cannot be told apart
	 * by it.
	 */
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
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getSmsContent() {
		return smsContent;
	}
	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}
	public String getSmsType() {
		return smsType;
	}
	public void setSmsType(String smsType) {
		this.smsType = smsType;
	}
	public boolean isVibration() {
		return vibration;
	}
	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}
	public boolean isRepeatOpen() {
		return repeatOpen;
	}
	public void setRepeatOpen(boolean repeatOpen) {
		this.repeatOpen = repeatOpen;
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

	public boolean isInTask() {
		return isInTask;
	}

	public void setInTask(boolean inTask) {
		isInTask = inTask;
	}
}
