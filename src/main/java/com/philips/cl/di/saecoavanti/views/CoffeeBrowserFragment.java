/*
 * Hosts recipe browsing in a child fragment area. On first view creation it adds a tabbed category
 * list on tablets or a paged list on phones, and it can place a recipe details screen on top
 * straight away when its arguments ask for it. The category lists reach showRecipe through their
 * parent to open CoffeeDetailsFragment as a child, and onBackPressed pops the child back stack.
 * isBrowserShown, getDetailsRecipe and isBrewStarted all inspect whatever getChildFragment returns
 * to report whether details are showing and what they hold.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

/**
 * This class is entry point from which user can browse recipes, navigate
 * between tabs and view the recipe details.
 */
public class CoffeeBrowserFragment extends ParentBaseFragment
{
    /**
     * Declaration order matters: CoffeePagerFragment maps pager positions to constants by ordinal
     * (0 CLASSIC, 1 FAVORITE, 2 RECENT), so reordering changes which header title and arrow
     * visibility each page gets.
     */
    public enum CoffeeCategory
    {
        CLASSIC("default"), FAVORITE("favorite"), RECENT("recent");
        
        String label;
        
        CoffeeCategory(String label)
        {
            this.label = label;
        }
        
        public String getLabel()
        {
            return label;
        }
    }
    
    private void openRecipeFromArguments()
    {
        // Only called after shouldJumpToCoffeeDetails, so the bundle is non-null.
        // newInstanceForRecipe stores RESOURCE_FROM, the brew flag and the source together with
        // the jump flag.
        Bundle bundle = getArguments();
        Recipe recipeFrom = (Recipe) bundle
                .getSerializable("RESOURCE_FROM");
        // The details screen receives a new Recipe built from the one stored in the arguments
        // rather than the stored instance itself.
        Recipe recipeTo = new Recipe(recipeFrom);
        showFragment(
                CoffeeDetailsFragment.newInstance(recipeTo, bundle.getBoolean("RESOURCE_TAG_EXTRA"),
                        bundle.getString("RESOURCE_COFFEE_DETAIL_OPENED_FROM_EXTRA")), true,
                BaseFragment.FragmentTransitionMode.EXIT);
    }
    
    private boolean shouldJumpToCoffeeDetails()
    {
        Bundle bundle = getArguments();
        // Only newInstanceForRecipe puts this flag in the arguments; fragments from newInstance
        // lack the key, so they open on the category list.
        if (bundle != null && bundle.containsKey("extrajumpintocoffeedetails")
                && bundle.getBoolean("extrajumpintocoffeedetails", false))
        {
            return true;
        }
        return false;
    }
    
    public static CoffeeBrowserFragment newInstance(BaseFragment.AnimationType animationType)
    {
        CoffeeBrowserFragment fragment = new CoffeeBrowserFragment();
        Bundle args = new Bundle();
        // The animation type is stored as its ordinal, so whatever reads it back must use the same
        // AnimationType order.
        args.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", animationType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Arguments for opening directly on a recipe: bottom-to-top animation, the jump flag, the
     * auto-brew flag, the recipe (which must be Serializable for putSerializable) and the source
     * string, all read back by openRecipeFromArguments.
     */
    public static CoffeeBrowserFragment newInstanceForRecipe(Recipe recipeFrom,
            boolean shouldAutoBrew, String openedFrom)
    {
        CoffeeBrowserFragment fragment = new CoffeeBrowserFragment();
        Bundle args = new Bundle();
        args.putInt("com.philips.cl.di.saecoavanti.extraanimationtype",
                BaseFragment.AnimationType.BOTTOM_TO_TOP.ordinal());
        args.putBoolean("extrajumpintocoffeedetails", true);
        args.putBoolean("RESOURCE_TAG_EXTRA", shouldAutoBrew);
        args.putSerializable("RESOURCE_FROM", recipeFrom);
        args.putString("RESOURCE_COFFEE_DETAIL_OPENED_FROM_EXTRA",
                openedFrom);
        fragment.setArguments(args);
        return fragment;
    }
    
    public Recipe getDetailsRecipe()
    {
        // The cast below relies on isBrowserShown having returned false, which happens only when
        // the child is a CoffeeDetailsFragment.
        if (isBrowserShown())
        {
            return null;
        }
        Fragment childFragment = getChildFragment();
        if (childFragment == null)
        {
            return null;
        }
        CoffeeDetailsFragment coffeeDetailFragment = (CoffeeDetailsFragment) childFragment;
        return coffeeDetailFragment.getRecipe();
    }
    
    /**
     * check what currently user is browsing.
     * 
     * @return true if user on browser fragment.
     */
    public boolean isBrowserShown()
    {
        // A missing child counts as the browser being shown, as does any child that is not a
        // details fragment, for example the tabs or pager list.
        Fragment childFragment = getChildFragment();
        if (childFragment == null)
        {
            return true;
        }
        if (childFragment instanceof CoffeeDetailsFragment)
        {
            return false;
        }
        return true;
    }
    
    public boolean isBrewStarted()
    {
        // Returns false whenever the list is showing, so the cast below is reached only for a
        // details child.
        if (isBrowserShown())
        {
            return false;
        }
        Fragment childFragment = getChildFragment();
        if (childFragment != null)
        {
            CoffeeDetailsFragment coffeeDetailFragment = (CoffeeDetailsFragment) childFragment;
            if (coffeeDetailFragment.isBrewStarted())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes nothing to the bundle and does not call the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
        // Marks the recipe browser entry in the drawer before the superclass resume runs.
        openDrawerAt(R.string.ScreenMenuRecipeBrowser);
        super.onResume();
    }
    
    /*
     * Pops the child back stack if it has entries.
     */
    @Override
    public boolean onBackPressed()
    {
        // Returns true only when a child back stack entry was popped; false means nothing was
        // handled here.
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager == null)
        {
            return false;
        }
        
        if (childFragmentManager.getBackStackEntryCount() <= 0)
        {
            return false;
        }
        childFragmentManager.popBackStack();
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // A recreated view finds its children kept or restored, so nothing is added again.
        if (getChildFragment() != null)
        {
            return view;
        }
        // Tablets get the tab host list and other devices get the swipeable pager; both forward
        // recipe taps back to showRecipe.
        if(SaecoAvantiApplication.getInstance().isTablet())
        {
        	showFragment(new CoffeeTabsFragment(), false,
                    BaseFragment.FragmentTransitionMode.NONE);
        } else
        {
        	showFragment(new CoffeePagerFragment(), false,
                    BaseFragment.FragmentTransitionMode.NONE);
        }
        // Runs after the list is added so that the details fragment is shown over it.
        if (shouldJumpToCoffeeDetails())
        {
            openRecipeFromArguments();
        }
        return view;
    }
    
    /**
     * Called by CoffeePagerFragment and CoffeeTabsFragment from onRecipeSelected, always with
     * shouldAutoBrew false; unlike the initial list it passes true and animates with ENTEREXIT.
     */
    protected void showRecipe(Recipe recipe, boolean shouldAutoBrew,
            String openedFrom)
    {
        showFragment(
                CoffeeDetailsFragment.newInstance(recipe, shouldAutoBrew,
                        openedFrom), true, BaseFragment.FragmentTransitionMode.ENTEREXIT);
    }
}
