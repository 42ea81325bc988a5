/*
 * Shows the unfinished downloads in a list and keeps it current. onResume and every progress or
 * finish broadcast reload the shared item list from Download and notify the adapter, while the
 * edit broadcast toggles the adapter's delete mode. The receiver lives from onViewCreated to
 * onDestroyView, and the host listener lives from onAttach to onDetach. onAttach runs before
 * onCreateView, so the adapter always receives the listener.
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
import com.ixdalio.rx.adapter.MyDownloadRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads that are not finished yet, with their progress. Activities containing this
 * fragment MUST implement the {@link OnListFragmentInteractionListener} interface.
 */
public class DownloadFragment extends Fragment {

    /**
     * Set in onAttach and handed to the adapter, which reports taps and reads the edit state
     * through it.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * The adapter holds this list; refreshes refill it in place.
     */
    private final List<DownloadItem> items = new ArrayList<>();
    /**
     * Created in onCreateView; refresh and the receiver both use it, so neither may run before the
     * view exists.
     */
    private MyDownloadRecyclerViewAdapter adapter;
    /**
     * Non-null only while registered, which lets onDestroyView unregister it exactly once.
     */
    private DownloadReceiver downloadReceiver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new MyDownloadRecyclerViewAdapter(items, mListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Download.DOWNLOAD_IN_PROGRESS_ACTION);
        filter.addAction(Download.DOWNLOAD_FINISHED_ACTION);
        filter.addAction(DownloadActivity.EDIT_ACTION);
        // Registered without a handler, so onReceive runs on the main thread and may touch the
        // adapter directly.
        requireContext().registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view registers a new receiver in onViewCreated, so the old one has to be
        // removed here first.
        if (downloadReceiver != null) {
            requireContext().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, which picks up changes made while it was paused.
        refresh();
        // The page start here and the page end in onPause must use the same page name so the
        // analytics visit pairs up.
        MobclickAgent.onPageStart("下载中");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("下载中");
    }

    private void refresh() {
        // Example: with three rows shown and two downloads still unfinished, the list ends up
        // holding those two, and notifyDataSetChanged redraws every row.
        items.clear();
        items.addAll(Download.getAllUnFinishedDownloadItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Fails at attach time, so a host without the listener is caught at once rather than
            // at the first tap.
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Progress and completion reload the list; EDIT_ACTION shows or hides the delete buttons.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is one of the filter's progress or finish actions.
            if (DownloadActivity.EDIT_ACTION.equals(intent.getAction())) {
                adapter.edit();
            } else {
                refresh();
            }
        }
    }

    /**
     * Implemented by the hosts of the download lists.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * A row was tapped.
         */
        void onListFragmentInteraction(DownloadItem item);

        /**
         * @return true while the lists are in delete mode
         */
        boolean editStatus();
    }
}
