package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.views.StatisticsFragment;
import com.philips.cl.di.saecoavanti.views.ClassicStatisticsFragment;

public class CoffeeTabsPagerAdapter extends FragmentPagerAdapter {

	private int[] tabTitles ={R.string.ScreenCoffeeCategorySelectionClassicCoffees, 
							  R.string.ScreenCoffeeCategorySelectionMyCoffees};	
	private Context context;
    
    public CoffeeTabsPagerAdapter(FragmentManager fm,Context context){
    	super(fm);
    	this.context  = context;
    }
	
	@Override
	public int getCount() {
		// The count follows tabTitles, so adding a title needs a matching case in getItem.
		return tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 pairs ClassicStatisticsFragment with the first title, and position 1 pairs
		// StatisticsFragment with the second. Other positions return null.
		switch(position){
		case 0:
			return new ClassicStatisticsFragment();
		case 1: 
			return new StatisticsFragment();
		default:
			break;	
		}
		return null;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Throws ArrayIndexOutOfBoundsException for a position outside tabTitles.
		return CoffeeUtility.toTitleCase(context.getResources().getString(tabTitles[position]));
	}
}
