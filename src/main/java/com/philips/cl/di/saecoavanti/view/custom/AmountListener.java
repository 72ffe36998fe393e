/*
 * Callbacks that report an integer amount: one as it changes, one when it is confirmed.
 */
package com.philips.cl.di.saecoavanti.view.custom;

public interface AmountListener {
	void onAmountChanged(int amount);
	void onAmountConfirmed(int amount);
}
