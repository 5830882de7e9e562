/*
 * Lists installed apps for selection and fills the list asynchronously over the default EventBus.
 * onCreateView shows a spinner, registers this fragment and then posts OnActivityReady(true). A
 * PackageList event that later arrives on the main thread replaces the spinner with the list, and
 * a tap passes the chosen app to the listener. Destruction posts OnActivityReady(false) before
 * unregistering.
 */
package com.ralratra.licenta.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralratra.licenta.R;
import com.ralratra.licenta.adapter.PackageAdapter;
import com.ralratra.licenta.eventBus.OnActivityReady;
import com.ralratra.licenta.model.AppDatailes;
import com.ralratra.licenta.model.PackageList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListViewFragment extends Fragment {
    private static String TAG = "ListViewFragment";
    private IListViewFragment listener;
    private ListView listView;
    private PackageManager pm;
    private ProgressBar spinner;


    public interface IListViewFragment {
        void onItemSelected(AppDatailes appDatailes);
    }

    public ListViewFragment() {
    }

    public static ListViewFragment newInstance(IListViewFragment listener) {
        ListViewFragment listViewFragment = new ListViewFragment();
        listViewFragment.listener = listener;
        return listViewFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_fragment, container, false);
        // Registration comes before the OnActivityReady post below, so this fragment also receives
        // its own readiness event in onMessageEvent.
        EventBus.getDefault().register(this);
        listView = view.findViewById(R.id.packageListView);
        spinner = view.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        pm = getContext().getPackageManager();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Signals that a PackageList subscriber now exists; the spinner stays visible until that
        // list arrives.
        EventBus.getDefault().post(new OnActivityReady(true));
        return view;
    }

    /**
     * Each PackageList builds a fresh adapter, so a repeated event replaces the whole list and its
     * click handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPackageListReceived(PackageList packageList) {
        Log.d(TAG, "EventBus "+packageList.getPackageList().size()+" ");
        spinner.setVisibility(View.GONE);
        final PackageAdapter packageAdapter = new PackageAdapter(getContext());
        packageAdapter.setItems(packageList.getPackageList());
        listView.setAdapter(packageAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long id) {
                Log.d(TAG, "onItemClick " + packageAdapter.getItem(position).getAppName());
                // A new AppDatailes is built from the tapped item's name, icon and package, rather
                // than passing the adapter item itself.
                listener.onItemSelected(new AppDatailes(packageAdapter.getItem(position).getAppName(), packageAdapter.getItem(position).getAppIcon(), packageAdapter.getItem(position).getPackageName()));

            }

        });
        packageAdapter.notifyDataSetChanged();
    }
    /**
     * Only logs; it receives the true and false readiness events that this fragment posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnActivityReady onActivityReady) {
        Log.d(TAG, "onMessageEvent "+onActivityReady.isOnAlertDialogActivityReady());

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted while the fragment is still registered, so its onMessageEvent also gets the false
        // event before unregister removes it.
        EventBus.getDefault().post(new OnActivityReady(false));

        EventBus.getDefault().unregister(this);
    }
}
