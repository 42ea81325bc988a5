/*
 * Provides a global search screen: on open it lists saved search history, and a search from the
 * keyboard or a history tap clears the list, records the term at the head of the history and asks
 * the server for matching courses and topics. Results and history share one backing list, which
 * the adapter groups under in-row section headers wherever the type title changes between
 * neighbours. Tapping a row opens a course or topic page, or reruns a history term. History stays
 * in memory while the screen is open and is written to SharedPreferences, capped at 20 entries,
 * only when leaving via cancel or back.
 */
package com.ixdalio.rx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnItemClick;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.home.ApiHome;
import com.ixdalio.rx.network.home.SearchEntity;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.StringUtils;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.utils.ViewHolder;
import com.ixdalio.rx.view.PinnedHeaderListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity {
    /**
     * These type titles tag every row; they decide both the header text and what a tap does, so
     * each entity shown must carry one of the three.
     */
    private static final String COURSE = "课程";
    private static final String TOPIC = "帖子";
    private static final String HISTORY = "搜索历史";
    @BindView(R.id.global_search_et)
    EditText globalSearchEt;
    @BindView(R.id.global_search_phlv)
    PinnedHeaderListView globalSearchPhlv;
    @BindView(com.ixdalio.app.zyjnts.hebei.R.id.no_data_layout)
    View noDataLayout;
    /**
     * Backing list shared by reference with SearchAdapter; the screen updates by changing this
     * list and then calling notifyDataSetChanged.
     */
    private List<SearchEntity> datas;
    private SearchAdapter searchAdapter;
    /**
     * In-memory history, most recent first, kept apart from datas so that clearing the shown rows
     * does not lose history.
     */
    private List<SearchEntity> searchEntityList;
    /**
     * Last term read from the input box; the adapter also reads it to highlight matches in every
     * row.
     */
    private String word;

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {
        // Replaces the base toolbar content with the search box layout and removes the navigation
        // icon, leaving the cancel button as the visible way out.
        toolbar.removeAllViews();
        toolbar.setNavigationIcon(null);
        toolbar.addView(LayoutInflater.from(this).inflate(R.layout.global_search_title_layout, null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_global_search;
    }

    @Override
    protected void initData() {
        datas = new ArrayList<>();
        searchEntityList = SearchHistory.getSearchHistory(context);
        // Entries are copied into datas, so a later datas.clear() leaves searchEntityList intact
        // for saving.
        datas.addAll(searchEntityList);
        searchAdapter = new SearchAdapter(context, datas, R.layout.global_search_item_layout);
        globalSearchPhlv.setAdapter(searchAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("全局搜索页");
        RXAnalyties.onResume(this, "全局搜索页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全局搜索页");
        RXAnalyties.onPuase(this, "全局搜索页");
    }

    @OnClick(R.id.global_search_cancel_tv)
    void onClick() {
        finish();
        // History reaches storage only through this call or the one in onBackPressed.
        SearchHistory.saveSearchHistory(context, searchEntityList);

    }

    @Override
    public void onBackPressed() {
        SearchHistory.saveSearchHistory(context, searchEntityList);
        super.onBackPressed();
    }

    @OnItemClick(R.id.global_search_phlv)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchEntity entity = (SearchEntity) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // Dispatch relies on the tag set when the row was created: COURSE and TOPIC in doSearch's
        // callback, HISTORY for terms added in doSearch.
        if (entity.getTypeTitle().equals(COURSE)) {
            intent.setClass(context, TaoCourseInfoActivity.class);
            intent.putExtra("course_id", entity.getId());
            intent.putExtra("title", entity.getTitle());
            startActivity(intent);
        } else if (entity.getTypeTitle().equals(TOPIC)) {
            intent.setClass(context, TopicInfoActivity.class);
            intent.putExtra("topic_id", entity.getId());
            startActivity(intent);
        } else if (entity.getTypeTitle().equals(HISTORY)) {
            // The term goes into the box first because doSearch reads it from the box, not from
            // the tapped entity.
            if (globalSearchEt != null)
                globalSearchEt.setText(entity.getTitle());
            doSearch();

        }

    }

    @OnEditorAction(R.id.global_search_et)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //进行搜索
            doSearch();
            // The empty view is attached only after a search, so an empty history list at start
            // shows nothing rather than the no-data layout.
            globalSearchPhlv.setEmptyView(noDataLayout);
        }
        // Returns true for every action id, so other IME actions are consumed as well.
        return true;
    }

    private void doSearch() {
        RXAnalyties.onEvent(this, "GLOBAL_SEARCH");
        if (globalSearchEt != null)
            word = globalSearchEt.getEditableText().toString();
        if (!StringUtils.isBlank(word)) {
            showLoading();
            // Old rows are removed before the request so stale results or history do not stay on
            // screen while loading.
            datas.clear();
            searchAdapter.notifyDataSetChanged();
            SearchEntity searchEntity = new SearchEntity();
            searchEntity.setTypeTitle(HISTORY);
            searchEntity.setTitle(word);
            // Moves the term to the front of the history, dropping any earlier entry with the same
            // title.
            SearchHistory.addSearchHistory(searchEntityList, searchEntity);
            hideSoftInput();
            ApiHome.doGlobalSearch(UserManager.INSTANCE.getLoginName(context), word, new Network.OnResponseList2Listener<SearchEntity, SearchEntity>() {


                @Override
                public void onSuccess(List<? extends SearchEntity> list1, List<? extends SearchEntity> list2) {
                    // Courses are appended before topics, so each type forms one block and gets a
                    // single header from needTitle; two courses and one topic give headers at
                    // positions 0 and 2.
                    if (list1 != null) {
                        for (SearchEntity entity : list1) {
                            entity.setTypeTitle(COURSE);
                            datas.add(entity);
                        }
                    }
                    if (list2 != null) {
                        for (SearchEntity entity : list2) {
                            entity.setTypeTitle(TOPIC);
                            datas.add(entity);
                        }
                    }
                    searchAdapter.notifyDataSetChanged();
                    hideLoading();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    hideLoading();
                    // Code and message are joined with no separator, so 404 and "not found" show
                    // as "404not found".
                    ToastUtils.showToast(context, code + errorMsg);
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    ToastUtils.showToast(context, error);
                }
            });
        }
    }

    /**
     * Adapter over the list passed in; it also reads the activity's word and searchEntityList
     * fields directly.
     */
    class SearchAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
        private List<SearchEntity> datas;
        private Context context;
        private int layoutId;

        SearchAdapter(Context context, List<SearchEntity> datas, int layoutId) {
            this.datas = datas;
            this.context = context;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(convertView, parent, layoutId);
            SearchEntity entity = (SearchEntity) getItem(position);
            String string = entity.getTitle();
            // Every occurrence of word in the title is wrapped in a red font tag before HTML
            // parsing; with word "java", "learn java" shows "learn " followed by a red "java".
            holder.setText(R.id.search_item_title_tv, Html.fromHtml(StringUtils.isBlank(word) ? string : string.replace(word, "<font color=red>" + word + "</font>")));
            if (StringUtils.isBlank(entity.getImage())) {
                holder.setVisibility(R.id.search_item_iv, View.GONE);
            } else {
                holder.setVisibility(R.id.search_item_iv, View.VISIBLE).setImage(R.id.search_item_iv, entity.getImage());
            }
            if (entity.getTypeTitle().equals(HISTORY)) {
                holder.setVisibility(R.id.item_header_title_delete_tv, View.VISIBLE);
                // Deleting clears stored history, the in-memory history and the shown rows
                // together, so a later save has nothing to write back.
                holder.getView(R.id.item_header_title_delete_tv).setOnClickListener(v -> {
                    SearchHistory.clearSearchHistory(context);
                    searchEntityList.clear();
                    datas.clear();
                    searchAdapter.notifyDataSetChanged();
                });
            } else {
                holder.setVisibility(R.id.item_header_title_delete_tv, View.GONE);
            }
            // The header part of the row is shown on the first item and wherever the type differs
            // from the item above.
            if (needTitle(position)) {
                holder.setVisibility(R.id.item_header_title_ll, View.VISIBLE).setText(R.id.item_header_title_tv, entity.getTypeTitle());
            } else {
                holder.setVisibility(R.id.item_header_title_ll, View.GONE);
            }
            return holder.getConvertView();
        }


        private boolean needTitle(int position) {

            if (position == 0) {

                return true;

            }

            if (position < 0) {

                return false;

            }

            SearchEntity currentInfo = (SearchEntity) getItem(position);

            SearchEntity previousInfo = (SearchEntity) getItem(position - 1);


            // A null type on either row suppresses the header instead of throwing.
            return !(currentInfo.getTypeTitle() == null || previousInfo.getTypeTitle() == null) && !currentInfo.getTypeTitle().equals(previousInfo.getTypeTitle());

        }


        @Override
        public int getPinnedHeaderState(int i) {
            return 0;
        }

        @Override
        public void configurePinnedHeader(View view, int i, int i1) {

        }
    }


    /**
     * Stores the history as one JSON string under a single key in a private preferences file.
     */
    private static class SearchHistory {

        private static final String GLOBAL_SEARCH_HISTORY = "GLOBAL_SEARCH_HISTORY";

        private static final String KEY_GLOBAL_SEARCH_HISTORY = "KEY_GLOBAL_SEARCH_HISTORY";

        private static SharedPreferences getSP(Context context) {

            return context.getSharedPreferences(GLOBAL_SEARCH_HISTORY, Context.MODE_PRIVATE);

        }


        /**
         * Removes entries that are the same object or share the title, then inserts the new one at
         * index 0; it changes and returns the given list, and does nothing if either argument is
         * null.
         */
        static List<SearchEntity> addSearchHistory(List<SearchEntity> history, SearchEntity searchEntity) {

            if (history != null && searchEntity != null) {

                if (!history.isEmpty()) {

                    Iterator<SearchEntity> iterator = history.iterator();

                    while (iterator.hasNext()) {

                        SearchEntity next = iterator.next();

                        if (next == searchEntity || (next.getTitle().equals(searchEntity.getTitle()))) {
                            iterator.remove();
                        }

                    }

                }

                history.add(0, searchEntity);

            }

            return history;

        }


        static void saveSearchHistory(Context context, List<SearchEntity> history) {


            // An empty list is never written, so an emptied history stays cleared only because
            // clearSearchHistory already stored an empty string.
            if (history != null && !history.isEmpty()) {

                // Only the first 20 entries, which are the 20 most recent, are serialized.
                String json = new Gson().toJson(history.subList(0, Math.min(20, history.size())));

                getSP(context).edit().putString(KEY_GLOBAL_SEARCH_HISTORY, json).apply();


            }

        }


        public static void clearSearchHistory(Context context) {
            getSP(context).edit().putString(KEY_GLOBAL_SEARCH_HISTORY, "").apply();
        }


        static List<SearchEntity> getSearchHistory(Context context) {


            String string = getSP(context).getString(KEY_GLOBAL_SEARCH_HISTORY, "");

            // Both a missing key and a cleared empty value yield a fresh mutable list.
            if (StringUtils.isBlank(string)) {

                return new ArrayList<>();

            } else {

                return new Gson().fromJson(string, new TypeToken<List<SearchEntity>>() {

                }.getType());

            }

        }

    }
}
