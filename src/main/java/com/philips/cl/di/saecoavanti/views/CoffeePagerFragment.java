/*
 * Phone layout for browsing recipe categories: a ViewPager fed by CoffeeTabsAdapter, a sliding tab
 * strip, and left and right arrow buttons that step between pages. Page changes reach
 * onPageSelected through the tab strip's listener, which updates arrow visibility and sets the
 * header title for the category whose ordinal equals the page position. setupViews does the same
 * title update on resume and does nothing until onCreateView has created the pager. When
 * onRecipeSelected is called, the recipe is passed up to the parent CoffeeBrowserFragment.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.CoffeeTabsAdapter;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;
import com.philips.cl.di.saecoavanti.view.custom.XSlidingTabLayout;

/**
 * This class displays list of classic, custom and recent coffees in page form.
 * 
 * 
 */
public class CoffeePagerFragment extends CommonBaseFragment implements ViewPager.OnPageChangeListener,RecipeSelectionListener,View.OnClickListener {
    
    private XSlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private CoffeeTabsAdapter categoryAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.browsecoffee_tab_layout, container,
                false);
        // The adapter uses the child fragment manager, so the page fragments are children of this
        // fragment.
        categoryAdapter = new CoffeeTabsAdapter(getChildFragmentManager(),
                SaecoAvantiApplication.getInstance());
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
        
        tabLayout = (XSlidingTabLayout) view
                .findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
        // The page listener is registered on the tab strip, which is already attached to the
        // pager.
        tabLayout.setOnPageChangeListener(this);
        
        leftArrow = (ImageView) view.findViewById(R.id.iv_left);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) view.findViewById(R.id.iv_right);
        rightArrow.setOnClickListener(this);
        
        // The pager starts at position 0, so the arrows start in the CLASSIC state.
        updateArrowVisibility(0);
        return view;
    }
    
    @Override
    public void onPageSelected(int position)
    {
        updateArrowVisibility(position);
        setupViews();
    }
    
    /**
     * Position 0 hides the left arrow and position 2 hides the right one; any other position, for
     * example 1, shows both, so the arrows are never offered past either end.
     */
    private void updateArrowVisibility(int position)
    {
        if(position == CoffeeBrowserFragment.CoffeeCategory.CLASSIC.ordinal()){
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        }else if(position == CoffeeBrowserFragment.CoffeeCategory.RECENT.ordinal()){
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
        }else{
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels)
    {
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    
    @Override
    public void onResume()
    {
        setupViews();
        super.onResume();
    }
    
    public String getLocalizedString(int key) {
		// requireContext throws IllegalStateException when the fragment is not attached, so
		// callers must run while attached.
		return requireContext().getString(key);
	}
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
                // Steps one page left or right from the current item; the arrow hidden at each end
                // keeps taps from going below 0 or past the last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.iv_right:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void setupViews()
    {
        // viewPager is null before onCreateView, for example when setupViews runs through the base
        // class before any view exists.
        if(null==viewPager) return;
        // Every pager position must be below the number of CoffeeCategory constants or the array
        // index fails.
        showCategory(CoffeeBrowserFragment.CoffeeCategory
                .values()[viewPager.getCurrentItem()]);
    }
    
    private void showCategory(CoffeeBrowserFragment.CoffeeCategory category)
    {
        // Each category sets a title-cased localized header on the hosting activity.
        switch (category)
        {
            case CLASSIC:
                getCoffeeActivity().setHeaderTitle(CoffeeUtility.toTitleCase(getLocalizedString(R.string.ScreenCoffeeCategorySelectionClassicCoffees)));
                break;
            case FAVORITE:
                getCoffeeActivity().setHeaderTitle(CoffeeUtility.toTitleCase(getLocalizedString(R.string.ScreenCoffeeCategorySelectionMyCoffees)));
                break;
            case RECENT:
                getCoffeeActivity().setHeaderTitle(CoffeeUtility.toTitleCase(getLocalizedString(R.string.ScreenCoffeeCategorySelectionRecentCoffees)));
                break;
            default:
                break;
        }
    }

	@Override
	public void onRecipeSelected(Recipe recipe,String openedFrom) {
		// Opens the recipe with auto-brew off, and only when the parent is a
		// CoffeeBrowserFragment; any other parent ignores the selection.
		Fragment fragment = getParentFragment();
		if(fragment != null && fragment instanceof CoffeeBrowserFragment){
			CoffeeBrowserFragment browserFragment = (CoffeeBrowserFragment) fragment;
			browserFragment.showRecipe(recipe, false,openedFrom);
		}
	}
    
}
