/*
 * Shows a series' episode list and keeps its watch progress current. onCreate reads the season and
 * episode ids from the arguments. initView wires the back button, a vertical list with an
 * EpisodeAdapter and its click listener, then shows loading and launches EpisodeDetailLoader in
 * the view's coroutine scope. While the fragment is started, play messages from the bus rewrite
 * the progress in the adapter's detail and redraw row 0. onDestroyView clears the adapter's detail
 * and listener and drops the view references.
 */
package com.xx.blbl.ui.fragment.detail;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import com.xx.blbl.model.series.EpisodeProgressModel;
import com.xx.blbl.model.series.EpisodesDetailModel;
import com.xx.blbl.model.series.SeriesUserState;
import com.xx.blbl.network.NetworkManager;
import com.xx.blbl.ui.BaseFragment;

import adapters.EpisodeAdapter;
import handlers.ViewClickHandler;

import java.util.List;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public final class EpisodeListFragment extends BaseFragment {
   public Long episodeId;
   public Long seasonId;
   public EpisodeAdapter adapter;
   public RecyclerView recyclerView;
   /**
    * Koin resolves the NetworkManager when this lazy value is first read, not when the fragment is
    * built.
    */
   public final Lazy<NetworkManager> lazyHolder = KoinJavaComponent.inject(NetworkManager.class);

   @Override
   public final int getLayoutId() {
      return R.layout.fragment_episode_list;
   }

   @Override
   public final void initView(View view) {
      View backButton = view.findViewById(R.id.backButton);
      if (backButton != null) {
         backButton.setOnClickListener(new ViewClickHandler(this));
      }

      RecyclerView list = view.findViewById(R.id.recyclerView);
      this.recyclerView = list;
      if (list != null) {
         list.setLayoutManager(new LinearLayoutManager(view.getContext()));
      }

      this.adapter = new EpisodeAdapter();
      RecyclerView recycler = this.recyclerView;
      if (recycler != null) {
         recycler.setAdapter(this.adapter);
      }

      EpisodeAdapter episodeAdapter = this.adapter;
      if (episodeAdapter != null) {
         episodeAdapter.itemClickListener = new EpisodeClickListener(this);
      }

      // Loading is shown before EpisodeDetailLoader is launched.
      this.showLoading(true);
      BuildersKt.launch(this.viewScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EpisodeDetailLoader(this));
   }

   // Message format: playEpisode|episodeId|position|episodeIndex
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onMessageEvent(String message) {
      // Messages that do not start with "playEpisode", or that do not split into exactly four
      // parts, are ignored.
      if (message != null && message.startsWith("playEpisode")) {
         try {
            List<String> parts = StringsKt.split(message, new String[]{"|"}, false, 0);
            if (parts.size() == 4) {
               long lastEpisodeId = Long.parseLong(parts.get(1));
               // The position is divided by 1000 with integer division: "playEpisode|42|90500|3"
               // gives episode 42, last time 90 and index "3".
               long lastTime = Long.parseLong(parts.get(2)) / 1000;
               String lastEpisodeIndex = parts.get(3);
               EpisodeProgressModel progress = new EpisodeProgressModel();
               progress.setLast_ep_id(lastEpisodeId);
               progress.setLast_ep_index(lastEpisodeIndex);
               progress.setLast_time(lastTime);
               EpisodeAdapter episodeAdapter = this.adapter;
               if (episodeAdapter != null) {
                  EpisodesDetailModel detail = episodeAdapter.detail;
                  SeriesUserState userStatus = detail != null ? detail.getUser_status() : null;
                  // Progress is stored only when the adapter already holds detail with a user
                  // status, yet row 0 is redrawn whenever the adapter exists.
                  if (userStatus != null) {
                     userStatus.setProgress(progress);
                  }

                  episodeAdapter.notifyItemChanged(0);
               }
            }
         } catch (Exception e) {
            // A non-numeric id or position lands here; the error is printed and the message is
            // dropped.
            e.printStackTrace();
         }
      }
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         // Bundle.getLong gives 0 for a missing key, so both ids are set once arguments exist and
         // stay null without them.
         this.seasonId = arguments.getLong("seasonId");
         this.episodeId = arguments.getLong("episodeId");
      }
   }

   @Override
   public final void onStart() {
      // This register call is paired with the unregister in onStop.
      super.onStart();
      EventBus.getDefault().register(this);
   }

   @Override
   public final void onStop() {
      super.onStop();
      EventBus.getDefault().unregister(this);
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      EpisodeAdapter episodeAdapter = this.adapter;
      if (episodeAdapter != null) {
         // Clearing the listener removes the adapter's link to this fragment, and the detail is
         // released before notifyDataSetChanged.
         episodeAdapter.detail = null;
         episodeAdapter.itemClickListener = null;
         episodeAdapter.notifyDataSetChanged();
      }

      this.recyclerView = null;
      this.adapter = null;
   }
}
