package com.teebik.platform.bean;

/** Stand-in for the Teebik SDK's report events. */
public enum AppflyerEvent {
	CONSUME_EVENT, CREATE_ROLE, VALIDE_USER, SENIOR_USER
}
