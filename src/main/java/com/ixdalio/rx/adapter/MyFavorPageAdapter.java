/*
 * Supplies the two pages of the favorites screen, MyFavorCourseFragment at position 0 and
 * MyFavorTopicFragment at position 1, with tab titles taken from the given array. Every fragment
 * the pager creates is also inserted into the hosting MyFavorActivity's fragments list at its
 * position, so the context passed in must be that activity. The page count is the length of the
 * titles array, and any position other than 0 or 1 returns null.
 */
package com.ixdalio.rx.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdalio.rx.activity.MyFavorActivity;
import com.ixdalio.rx.base.BaseFragment;
import com.ixdalio.rx.fragment.MyFavorCourseFragment;
import com.ixdalio.rx.fragment.MyFavorTopicFragment;

public class MyFavorPageAdapter extends FragmentStatePagerAdapter {
    private Activity context;

    private String[] titles;

    public MyFavorPageAdapter(Activity context, FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment baseFragment = null;
        switch (position) {
            case 0:
                baseFragment = MyFavorCourseFragment.Companion.newInstance(context);
                ((MyFavorActivity) context).fragments.add(0, baseFragment);
                break;
            case 1:
                baseFragment = MyFavorTopicFragment.newInstance(context);
                ((MyFavorActivity) context).fragments.add(1, baseFragment);
                break;
            default:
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
