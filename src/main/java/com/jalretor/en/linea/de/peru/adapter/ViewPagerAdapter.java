/*
 * Serves pager pages from fragments added in order with addFrag, and keeps each one's tab icon
 * resource id at the same index in a parallel list. Titles are always empty, so tabs show only the
 * custom views that setIcons inflates. Call setIcons only after the TabLayout holds one tab per
 * added fragment, because it fetches tab i for every stored icon.
 */
package com.jalretor.en.linea.de.peru.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalretor.en.linea.de.peru.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter{
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Kept the same length as mFragmentList; addFrag is the only place either list grows.
     */
    private final List<Integer>  mFragmentImageList = new ArrayList<>();
    private TabLayout tabLayout;
    public ViewPagerAdapter(FragmentManager manager,TabLayout tabLayout){
        super(manager);
        this.tabLayout = tabLayout;
    }

    @Override
    public Fragment getItem(int position){
        return mFragmentList.get(position);
    }

    @Override
    public int getCount(){
        return mFragmentList.size();

    }
    public void addFrag(Fragment fragment, int imagen){
        mFragmentList.add(fragment);
        mFragmentImageList.add(imagen);
    }
    public Fragment getFrag(int position){
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position){

        // An empty title keeps text off the tabs so only the icon views appear.
        return "";
    }
    public void setIcons(){
        for(int i = 0; i<mFragmentImageList.size(); i++){
            // Inflated with no parent; the tab adopts the view through setCustomView below.
            final ViewGroup tabOne = (ViewGroup) LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.custom_tab, null);
            ((ImageView)tabOne.getChildAt(1)).setImageResource(mFragmentImageList.get(i));

            // On the first tab, child 0 of the custom layout is hidden but still takes up its
            // space.
            if(i==0){
                tabOne.getChildAt(0).setVisibility(View.INVISIBLE);
            }
            tabLayout.getTabAt(i).setCustomView(tabOne);
        }

    }
}
