package com.teebik.platform.listener;

/** Stand-in for the Teebik SDK's sign-in notice callback. */
public interface NoticeListener {
	void noticeResult(int status);
}
