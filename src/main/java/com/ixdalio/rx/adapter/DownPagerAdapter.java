/*
 * Supplies the two download tabs: position 0 is a course-download list and position 1 is a
 * DownloadFragment, each titled from the matching entry of titles.
 */
package com.ixdalio.rx.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdalio.rx.fragment.DownloadFragment;
import com.ixdalio.rx.fragment.RxCourseDownloadedFragment;

public class DownPagerAdapter  extends FragmentStatePagerAdapter {
    //创建一个标题，放tab用的数据
    private String[] titles = new String[]{"淘课", "下载中"};

    public DownPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A fresh fragment is built on each call; positions other than 0 and 1 would return null,
        // but getCount keeps the pager within those two.
        switch (position){
            case 0:
                fragment = new RxCourseDownloadedFragment();
                break;
            case 1:
                fragment = new DownloadFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
