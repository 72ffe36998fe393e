package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.f;
import androidx.fragment.app.i;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.views.StatisticsFragment;
import com.philips.cl.di.saecoavanti.views.StatisticsFragment2;

public class CoffeeTabsPagerAdapter extends i {

	private int[] tabTitles ={R.string.ScreenCoffeeCategorySelectionClassicCoffees, 
							  R.string.ScreenCoffeeCategorySelectionMyCoffees};	
	private Context context;
    
    public CoffeeTabsPagerAdapter(f fm,Context context){
    	super(fm);
    	this.context  = context;
    }
	
	@Override
	public int a() {
		// The count follows tabTitles, so adding a title needs a matching case in c.
		return tabTitles.length;
	}

	@Override
	public Fragment c(int position) {
		// Position 0 pairs StatisticsFragment2 with the first title, and position 1 pairs
		// StatisticsFragment with the second. Other positions return null.
		switch(position){
		case 0:
			return new StatisticsFragment2();
		case 1: 
			return new StatisticsFragment();
		default:
			break;	
		}
		return null;
	}
	
	@Override
	public CharSequence a(int position) {
		// Throws ArrayIndexOutOfBoundsException for a position outside tabTitles.
		return CoffeeUtility.toTitleCase(context.getResources().getString(tabTitles[position]));
	}
}
