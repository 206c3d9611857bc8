/*
 * AudioCataFragment lists audio categories and reports the chosen category's id to its host
 * activity. onCreate builds the adapter over cataList and starts the load. The load task's
 * callbacks clear the adapter, add each category as it arrives and, when done, select the first
 * category automatically. Taps then select other categories through the same listener call and
 * adapter highlight.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import rss.loader.RssCataLoadTask;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.RssCataAdapter;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class AudioCataFragment extends ListFragment {

    public interface CataSelectListener {
        public void onCataSelected(String cataId);
    }

    public CataSelectListener listener;
    public List<RssCataInfo> cataList;
    public RssCataAdapter cataAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CataSelectListener; any other activity makes this cast
        // throw ClassCastException.
        listener = (CataSelectListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cataList = new ArrayList<RssCataInfo>();
        cataAdapter = new RssCataAdapter(getActivity(), cataList, R.layout.audio_cata_list_item);
        cataAdapter.setDisplayType(4);
        setListAdapter(cataAdapter);
        loadCatas();
    }

    public final void loadCatas() {
        RssCataLoadTask cataLoader = new RssCataLoadTask(getActivity());
        cataLoader.setListener(new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                cataAdapter.notifyDataSetChanged();
                // With an empty result the listener is never called and nothing is selected.
                if (cataList.size() > 0) {
                    listener.onCataSelected(cataList.get(0).getCataId());
                    cataAdapter.setSelectedPosition(0);
                }
            }

            @Override
            public void onPreExecute() {
                cataAdapter.clearCatas();
            }

            @Override
            public void onUpdateProgress(Object result) {
                cataAdapter.addCata(((RssCataInfo) result));
            }
        });
        cataLoader.execute(new String[]{ApiUrls.getScribeCatasUrl(4)});
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The tapped position indexes cataList directly, so the list must line up with the
        // adapter's rows.
        listener.onCataSelected(cataList.get(position).getCataId());
        cataAdapter.setSelectedPosition(position);
    }

    @Override
    public void onStart() {
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        super.onStart();
    }
}
