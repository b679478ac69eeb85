package com.talvefen.ree;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The side drawer of downloaded files of one type (0 audio, 1 video), declared in the main layout.
 * setup binds it to its drawer and fills its list from the download database; the activity
 * listens to the list's adapter. The drawer of type 0 carries the toolbar's drawer toggle. In
 * passive mode the drawer stays closed.
 */
public class IncludedWorldcatHighland extends Fragment {
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private RecyclerView mList;
    private DownloadedAdapter mAdapter;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = (RecyclerView) inflater.inflate(R.layout.includedworldcathighland, container, false);
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return mList;
    }

    /**
     * Call after onCreateView, because mList is created there, and once the activity's layout
     * holds fragmentId. The activity must implement DownloadedAdapterListener, or the cast throws
     * ClassCastException.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, int type, boolean passiveMode) {
        this.type = type;
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mAdapter = new DownloadedAdapter(DatabaseHelper.getInstance(getActivity()).getDownloadedTracks(type),
                (DownloadedAdapter.DownloadedAdapterListener) getActivity(), type);
        mList.setAdapter(mAdapter);

        if (passiveMode) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mFragmentContainerView);
        } else if (type == DownloadTask.TYPE_AUDIO) {
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, 0, 0);
            mDrawerLayout.addDrawerListener(toggle);
            // syncState is posted so that it runs after the layout pass, when the drawer's
            // restored open state is known and the icon can match it.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    toggle.syncState();
                }
            });
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setup. openDrawer and closeDrawer throw NullPointerException before
        // setup.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public DownloadedAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * New entries go to the top of the list, which is scrolled there.
     */
    public void addItem(DownloadedTrack item) {
        mAdapter.add(item);
        mList.scrollToPosition(0);
    }

    /**
     * Reloads the list from the download database.
     */
    public void refresh() {
        mAdapter.refresh(DatabaseHelper.getInstance(getActivity()).getDownloadedTracks(type));
    }

    public void onStreamStarted(String videoId) {
        mAdapter.setIsPlayingByVideoId(videoId, true);
    }

    public void onStreamFinished(String videoId) {
        mAdapter.setIsPlayingByVideoId(videoId, false);
    }
}
