/*
 * Lists the finished course downloads. refresh joins the plan courses' items, followed by the
 * other courses' items, from Download into one list and hands it to a fresh adapter. The list
 * reloads on every resume and on each finished download, and the edit broadcast switches the
 * current adapter into or out of delete mode. Each adapter receives the host as its listener,
 * taken in onAttach. The receiver is registered between onViewCreated and onDestroyView.
 */
package com.ixdalio.rx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.qx.download.Download;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.rx.activity.DownloadActivity;
import com.ixdalio.rx.adapter.RxCourseDownloadedRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished course downloads: one row per course (the plan courses' and the others'), which
 * opens to its downloaded chapters. The host must implement
 * {@link DownloadFragment.OnListFragmentInteractionListener}.
 */
public class RxCourseDownloadedFragment extends Fragment {

    private DownloadFragment.OnListFragmentInteractionListener mListener;
    /**
     * Kept so refresh can swap in a new adapter; set in onCreateView, before the receiver exists.
     */
    private RecyclerView recyclerView;
    /**
     * Null until the first refresh in onResume, which is why the receiver checks it.
     */
    private RxCourseDownloadedRecyclerViewAdapter adapter;
    private DownloadReceiver downloadReceiver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rxcoursedownloaded_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        // There is no in-progress action here, because progress does not change the finished list.
        filter.addAction(Download.DOWNLOAD_FINISHED_ACTION);
        filter.addAction(DownloadActivity.EDIT_ACTION);
        // Registered without a handler, so onReceive runs on the main thread.
        requireContext().registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only once; a recreated view registers a fresh receiver in onViewCreated.
        if (downloadReceiver != null) {
            requireContext().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        MobclickAgent.onPageStart("已下载课程");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("已下载课程");
    }

    /**
     * A new adapter each time: the adapter replaces its list when a row opens, so it is not
     * refilled in place.
     */
    private void refresh() {
        // The copy leaves Download's list untouched when the second batch is appended. Plan
        // courses come first: two plan courses and one other course give three rows in that order.
        List<DownloadItem> items = new ArrayList<>(Download.getAllTrainFinishedDownloadItems());
        items.addAll(Download.getAllRxCourseFinishedDownloadItems());
        adapter = new RxCourseDownloadedRecyclerViewAdapter(items, mListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DownloadFragment.OnListFragmentInteractionListener) {
            mListener = (DownloadFragment.OnListFragmentInteractionListener) context;
        } else {
            // Thrown at attach time, so a host without the listener fails before any row can be
            // tapped.
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A finished download reloads the list; EDIT_ACTION shows or hides the delete buttons.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadActivity.EDIT_ACTION.equals(intent.getAction())) {
                // A broadcast can arrive after onViewCreated but before the first onResume, when
                // no adapter exists yet.
                if (adapter != null) {
                    adapter.edit();
                }
            } else {
                // The only other action in the filter is a finished download.
                refresh();
            }
        }
    }
}
