package com.ixdalio.rx.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdalio.rx.activity.MyTopicActivity;
import com.ixdalio.rx.base.BaseFragment;
import com.ixdalio.rx.fragment.MyTopicCommentsFragment;
import com.ixdalio.rx.fragment.MyTopicFragment;

/**
 * Supplies the two pages of the topic screen, MyTopicFragment at position 0 and
 * MyTopicCommentsFragment at position 1, with tab titles taken from the given array. Every
 * fragment the pager creates is also inserted into the hosting MyTopicActivity's fragments list at
 * its position, so the context passed in must be that activity. The page count follows the titles
 * array length, and any position other than 0 or 1 returns null.
 */
public class MyTopicPageAdapter extends FragmentStatePagerAdapter {

    private Activity context;

    private String[] titles;

    public MyTopicPageAdapter(Activity context, FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment baseFragment = null;
        switch (position) {
            case 0:
                baseFragment = MyTopicFragment.newInstance(context);
                ((MyTopicActivity) context).fragments.add(0, baseFragment);
                break;
            case 1:
                baseFragment = MyTopicCommentsFragment.Companion.newInstance();
                ((MyTopicActivity) context).fragments.add(1, baseFragment);
                break;
        }
        return baseFragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
