/*
 * Lists installed apps in a RecyclerView with the adapter in "unlocked" mode, reading the full
 * list from the hosting PagerActivity. onCreateView and onResume build a fresh adapter, and the
 * static beginSearch rebuilds it from a caller-supplied list and narrows it by a query. The view,
 * adapter and context are static and set by onCreateView, so beginSearch must come after that call
 * and always acts on the most recent fragment's view.
 */
package com.lanlario.applocker.scurity.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class UnlockedApps extends Fragment {

    /**
     * Package-private static, holding the RecyclerView inflated by the latest onCreateView;
     * beginSearch depends on it being set.
     */
    static RecyclerView mRecyclerView;
    public static RecyclerView.Adapter mAdapter;
    static Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        context=getContext();
        // Reuses the fragment_sample layout; only the "unlocked" tag passed to the adapter differs
        // from the all-apps list.
        View rootView = inflater. inflate(R.layout.fragment_sample, container, false) ;

        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);


        @SuppressWarnings("ResourceType")
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The host must be a PagerActivity, or this cast throws ClassCastException.
        PagerActivity activity = (PagerActivity) getActivity();

        List<AppInfo> apps=activity.getListOfInstalledApp(getActivity());


        mAdapter = new ApplicationListAdapter( apps,getActivity() ,"unlocked");

        mRecyclerView.setAdapter(mAdapter);

        return rootView;

    }

    /**
     * Builds a throwaway adapter over the given apps, so the static mAdapter keeps the unfiltered
     * list until onResume rebuilds it.
     */
    public static void beginSearch(String s,List<AppInfo> apps){

        mRecyclerView.setHasFixedSize(true);


        @SuppressWarnings("ResourceType")
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());



        ApplicationListAdapter adapter = new ApplicationListAdapter(apps, context,"unlocked");

        // The adapter's filter is applied with the query before the adapter is attached.
        adapter.getFilter().filter(s);

        mRecyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();  // data set changed


    }

    /**
     * Each resume reloads the app list from the activity, discarding any search result shown
     * before, and then sets the static unlockedAppsShown flag on ApplicationListAdapter.
     */
    @Override
    public void onResume() {


        mRecyclerView.setHasFixedSize(true);


        @SuppressWarnings("ResourceType")
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        PagerActivity activity = (PagerActivity) getActivity();

        List<AppInfo> apps=activity.getListOfInstalledApp(getActivity());


        mAdapter = new ApplicationListAdapter( apps,getActivity(),"unlocked");

        mRecyclerView.setAdapter(mAdapter);


        ApplicationListAdapter.unlockedAppsShown =true;
        super.onResume();

    }
}
