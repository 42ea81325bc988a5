/*
 * Hosts two order-list tabs, unpaid and paid, in a ViewPager linked to a TabLayout, for the login
 * name passed in the intent. It implements OnPaySuccessListener, so a successful payment in a
 * fragment switches to the paid tab, and an activity result for request code 10000 with RESULT_OK
 * does the same. The tab selected first comes from the EXTRA_SHOW_TAB_PAGE extra, which defaults
 * to 0.
 */
package com.ixdalio.rx.payment.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.rx.payment.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class UserOrderActivity extends BaseActivity implements OrderListFragment.OnPaySuccessListener {

    public static final String EXTRA_LOGIN_NAME = "LoginName";
    public static final String EXTRA_SHOW_TAB_PAGE = "ShowTabPage";

    private String loginName;
    private TabLayout tabView;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Must be read before initTabPagerView, which places loginName into each fragment's
        // arguments.
        loginName = getIntent().getStringExtra(UserOrderActivity.EXTRA_LOGIN_NAME);
        initTabPagerView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.payment_activity_user_order;
    }

    private void initTabPagerView() {
        List<Fragment> fragmentList = getFragmentList();
        List<String> titleList = getTitleList();
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);

        ViewPager viewPager = findViewById(R.id.payment_pager);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs neither destroys nor reloads a
        // fragment.
        viewPager.setOffscreenPageLimit(2);

        tabView = findViewById(R.id.payment_tab);
        tabView.setTabMode(TabLayout.MODE_FIXED);
        for (String title : titleList)
            tabView.addTab(tabView.newTab().setText(title));
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the labels come
        // from titleList in either case.
        tabView.setupWithViewPager(viewPager);

        // An out-of-range index makes getTabAt return null, and the default selection stays.
        TabLayout.Tab tabAt = tabView.getTabAt(selectPage());
        if (tabAt != null)
            tabAt.select();
    }

    private int selectPage() {
        return getIntent().getIntExtra(EXTRA_SHOW_TAB_PAGE, 0);

    }

    /**
     * The order must match getTitleList: index 0 passes status value 0, which the fragment treats
     * as unpaid, and index 1 passes 1, which it treats as paid.
     */
    protected List<Fragment> getFragmentList() {
        List<Fragment> list = new ArrayList<>();
        list.add(OrderListFragment.newInstance(loginName, OrderListFragment.ORDER_CANCEL));
        list.add(OrderListFragment.newInstance(loginName, OrderListFragment.ORDER_PAY));
        return list;
    }

    protected List<String> getTitleList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.payment_label_unpaid));
        list.add(getString(R.string.payment_label_paid));
        return list;
    }

    @Override
    public void onPaySuccess() {
        // ORDER_PAY equals 1, the index of the paid tab.
        TabLayout.Tab tabAt = tabView.getTabAt(OrderListFragment.ORDER_PAY);
        if (tabAt != null) {
            tabAt.select();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            onPaySuccess();
        }
    }

    /**
     * Serves pages from lists built in advance, so getItem returns the same fragment instance each
     * time.
     */
    private class TabFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titleList;

        TabFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

}
