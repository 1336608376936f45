/*
 * Shows a list of H5 game infos in a RecyclerView and starts the game the user taps. The owning
 * fragment assigns the games field directly and then calls notifyDataSetChanged. onBindViewHolder
 * fills each row and stores the row's position as a tag on both the row and its play button.
 * onClick reads that tag back to pick the game. Both click targets share this adapter as their one
 * listener, so tapping the row or the button does the same thing.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.Game;

import java.util.ArrayList;
import java.util.List;

import net.vallara.h5game.AcbH5GameInfo;

public final class GameListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	/**
	 * Package-private so the fragment can swap in its own list; after that the fragment and
	 * adapter share one list instance.
	 */
	List<AcbH5GameInfo> games = new ArrayList<>();
	private Activity activity;

	public GameListAdapter3(Activity activity) {
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(com.priledor.style.picscollage.AppContext.getContext()).inflate(R.layout.soft_game_item_view, parent, false);
		GameViewHolder viewHolder = new GameViewHolder(view);
		viewHolder.itemView.setOnClickListener(this);
		viewHolder.playButton.setOnClickListener(this);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (games == null || games.isEmpty()) {
			return;
		}
		final GameViewHolder h = (GameViewHolder) holder;
		final AcbH5GameInfo game = games.get(position);
		String gameType = "";
		// The long description is preferred; the short one is used only when the long one is null
		// or empty.
		if (!TextUtils.isEmpty(game.getLongDescription())) {
			gameType = game.getLongDescription();
		} else {
			gameType = game.getShortDescription();
		}

		String iconURL = game.getSmallIconURL();
		ImageLoader3.with(activity).load(iconURL).into(h.thumbnail);
		h.titleView.setText(game.getTitle());
		h.typeView.setText(gameType);
		// onClick reads these tags to find the game, so they must be set again on every bind as
		// recycled views move to new positions.
		h.itemView.setTag(position);
		h.playButton.setTag(position);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		return games.size();
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		AcbH5GameInfo gameInfo = games.get(position);
		if (gameInfo != null) {

			GameCenterManager manager = GameCenterManager.getInstance();
			// The game is looked up by ID; when no game matches, nothing starts but the click is
			// still logged below.
			Game game = GameCenterManager.findGame(gameInfo.getGameID());
			if (game != null) {
				manager.startGame(game, "gameList");
			}

			Analytics.logEvent("game_play_clicked", "game_play_clicked", gameInfo.getTitle());
		}
	}

	final class GameViewHolder extends RecyclerView.ViewHolder {
		TextView typeView;
		TextView titleView;
		ImageView thumbnail;
		TextView playButton;

		GameViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.soft_game_thumbnail);
			titleView = (TextView) itemView.findViewById(R.id.soft_game_title_tv);
			typeView = (TextView) itemView.findViewById(R.id.soft_game_type_tv);
			playButton = (TextView) itemView.findViewById(R.id.soft_game_play_button);
		}
	}
}
