/*
 * Supplies no pages: a count of zero and a null title for every position.
 */
package com.talrenia.widget;

public class SimpleIndicatorAdapter {
	public  int getCount() {
		return 0;
	}
	public CharSequence getPageTitle(int position) {
		return null;
	}
}
