/*
 * Subclass of OffersWebView whose onCreate only defers to the superclass.
 */
package com.fenvano.widget;

import android.os.Bundle;

import wjs.adfiong.pedfg.OffersWebView;

public class MyAdView extends OffersWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
