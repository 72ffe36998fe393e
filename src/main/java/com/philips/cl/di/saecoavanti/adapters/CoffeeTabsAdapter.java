/*
 * Supplies a three-page tab pager of classic recipes, the recipe list and recent recipes, each
 * fragment built fresh by getItem and titled from the matching string resource.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.views.ClassicRecipeListFragment;
import com.philips.cl.di.saecoavanti.views.RecentRecipeListFragment;
import com.philips.cl.di.saecoavanti.views.RecipeListFragment;

public class CoffeeTabsAdapter extends FragmentPagerAdapter{

/**
 * Must equal tabTitles.length and the number of cases in getItem. A larger value yields null fragments
 * and out-of-range titles.
 */
private static int pageCount = 3;
    
    private int[] tabTitles ={R.string.ScreenCoffeeCategorySelectionClassicCoffees,
    		R.string.ScreenCoffeeCategorySelectionMyCoffees,
    		R.string.ScreenCoffeeCategorySelectionRecentCoffees};
 
 
    private Context context;
    
    public CoffeeTabsAdapter(FragmentManager fm, Context context){
    	super(fm);
    	this.context = context;
    }
    
	@Override
	public int getCount() {
		return pageCount;
	}
 
	@Override
	public Fragment getItem(int position) {
		// Positions 0 to 2 follow the same order as the entries in tabTitles.
		switch(position){
		case 0:
			return new ClassicRecipeListFragment();
		case 1: 
			return new RecipeListFragment();
		case 2:
			return new RecentRecipeListFragment();
		default:
			return null;	
		}
	}
	
 
	@Override
	public CharSequence getPageTitle(int position) {
		// The title comes from the tabTitles entry at the same index and passes through
		// CoffeeUtility.toTitleCase, so position must stay below tabTitles.length.
		return CoffeeUtility.toTitleCase(context.getResources().getString(tabTitles[position]));
	}

}
