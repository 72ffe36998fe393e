/*
 * Menu screens tied to Android string resources, with a reverse lookup from a displayed label back
 * to its screen.
 */
package com.philips.cl.di.saecoavanti.machine.data;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public enum MenuScreen
{
	//@formatter:off
	HOME(R.string.ScreenMenuHome),
	BROWSE(R.string.ScreenMenuRecipeBrowser),
	STATISTICS(R.string.ScreenMenuStatistic),
	HELPNMANUAL(R.string.ScreenMenuGuidance),
	SUPPORT(R.string.ScreenMenuSupport),
	ABOUT(R.string.ScreenMenuAbout),
	LOCATION(R.string.ScreenMenuCountry), SIMULATOR(R.string.Simulator);
	//@formatter:on

	public int	stringResId;

	private MenuScreen(int stringResId)
	{
		this.stringResId = stringResId;
	}

	/**
	 * Resolves each screen's string through the context and returns the first exact,
	 * case-sensitive match in declaration order; a null context or no match gives null.
	 */
	public static MenuScreen fromLabel(Context context, String label)
	{
		if (context == null)
		{
			return null;
		}
		for (MenuScreen action : MenuScreen.values())
		{
			if (context.getResources().getString(action.stringResId).equals(label))
			{
				return action;
			}
		}
		return null;
	}
}
