/*
 * Contract for burn-after-reading messages. It covers reading and setting the password, with or
 * without a Context, the decode and unread flags, and a countdown in seconds, started either by
 * default or with a given length. It also covers binding the TextViews that display that
 * countdown.
 */
package com.brimetia.aloapp.model.bean;

import android.content.Context;
import android.widget.TextView;

public interface SnapMessageInterface {
	/**
	 * 阅后即焚信息的密码。
	 */
	public void setPassword(String password);

	public String getPassword();

	public String getPassword(Context context);

	public String getItemId();

	public void setDecode(boolean decode);

	public void setUnread(boolean unread);

	public void startCountdownSeconds();

	public void startCountdownSeconds(Integer seconds);

	public Integer getCountdownSeconds();

	public void setCountdownLeftSeconds(Integer countdownLeftSeconds);

	public void bindCountDownView(TextView countDownView);

	public void unbindCountDownView(TextView countDownView);

	public void clearCountDownViews();
}
