package com.teebik.android.trivialdrivesample.util;

/** Stand-in for the in-app billing purchase. */
public class Purchase {
}
