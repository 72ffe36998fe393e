/*
 * Process-wide holder for the last non-null SupportInfo. getInstance lazily creates the single
 * instance under the class lock, and setSupportInfo ignores null so earlier data survives.
 */
package com.philips.cl.di.saecoavanti.appstate;

import com.philips.cl.di.saecoavanti.parser.dataobjects.SupportInfo;

public class SupportInfoHolder {

	private SupportInfo supportInfo;
	private static SupportInfoHolder holder;

	public synchronized static SupportInfoHolder getInstance() {

		if (holder == null) {
			holder = new SupportInfoHolder();
		}
		return holder;
	}
	
	public SupportInfo getSupportInfo() {
		return supportInfo;
	}
	
	public void setSupportInfo(SupportInfo supportInfo) {
		if (supportInfo != null)
			this.supportInfo = supportInfo;
	}
}
