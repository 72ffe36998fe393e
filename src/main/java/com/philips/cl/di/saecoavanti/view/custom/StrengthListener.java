/*
 * Callbacks for an integer strength: one for a preview, one for the final choice.
 */
package com.philips.cl.di.saecoavanti.view.custom;

public interface StrengthListener {
	void onStrengthPreview(int amount);
	void onStrengthSelected(int amount);
}
