/*
 * Hosts a vertical list of H5 games backed by GameListAdapter3. When the view is created it shows
 * the cached game infos if there are any; otherwise it requests the full list and fills the
 * adapter when the reply arrives. The fragment's games list is handed to the adapter by reference,
 * so both hold the same list.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import net.vallara.h5game.AcbH5GameInfo;
import net.vallara.h5game.AcbH5GameInfoRequest;
import net.vallara.h5game.AcbH5GameInfoResponse;
import net.vallara.h5game.AcbH5ResponseListener;

/**
 * Shows the cached game infos. When the cache is empty or missing, it starts a request for the
 * full list and shows the list that comes back.
 */
public final class GameListFragment extends Fragment {
	private ArrayList<AcbH5GameInfo> games = new ArrayList<>();
	private GameListAdapter3 adapter;

	public final static GameListFragment newInstance() {
		return new GameListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_recyclerview_child, container, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.soft_game_main_rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(com.priledor.style.picscollage.AppContext.getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter gets the activity, which it passes to the image loader for the row icons.
		adapter = new GameListAdapter3(getActivity());
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));

		AcbH5GameInfo[] infos = AcbH5GameInfoRequest.getCachedInfos().getItems();
		StringBuilder string = new StringBuilder();
		if (infos != null) {
			for (AcbH5GameInfo i : infos) {
				string.append(i.getTitle());
			}
		}
		// A null or zero-length cache falls through to the network request instead.
		if (infos != null && infos.length > 0) {
			games.clear();
			games.addAll(Arrays.asList(infos));
			adapter.games = games;
			adapter.notifyDataSetChanged();
		} else {
			AcbH5GameInfoRequest request = new AcbH5GameInfoRequest();
			request.startForFullList(new AcbH5ResponseListener<AcbH5GameInfoResponse>() {
				@Override
				public void onSuccess(AcbH5GameInfoResponse response) {
					// Clearing first keeps the list equal to the latest response.
					games.clear();
					games.addAll(Arrays.asList(response.getItems()));
					adapter.games = games;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(AcbH5GameInfoResponse response) {

				}
			});
		}

		return view;
	}
}
