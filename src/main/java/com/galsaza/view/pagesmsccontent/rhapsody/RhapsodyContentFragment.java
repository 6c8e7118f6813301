/*
 * Base fragment for the music-service browse pages. Subclasses set the list, grid or
 * pull-to-refresh views they use, and this class configures them on resume and keeps the pull
 * scroll view's offset across pause. It loads artwork through Glide, swaps fragments with custom
 * animations, and shows loading, empty and upgrade UI. It also handles the shared options popup:
 * each action reads the selected entry at optionsPopup.position in optionsPopup.albums and calls
 * RhapsodyApi or PlaylistQueueController for the current device. On success it re-syncs the
 * affected library list and calls an overridable hook. Delayed and cross-thread UI work goes
 * through one Handler, which onPause clears.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.tidal.obervable.LoginStatusMessage;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.DeviceController.QueueCallback;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class RhapsodyContentFragment extends MusicContentBaseFragment {
   /**
    * Subclasses assign whichever of these views their layout has; setupScrollListeners checks each
    * for null, so a page may leave any of them unset.
    */
   protected GridView gridView;
   protected ListView listView;
   protected PTRGridView pullGridView;
   protected PTRListView pullListView;
   protected PTRScrollView pullScrollView;
   /**
    * Filled in onCreate from the application only when a subclass has not already set it.
    */
   protected Resources resources;
   /**
    * Evaluated per instance, so it holds the concrete subclass's simple name rather than this base
    * class's.
    */
   protected final String tag = this.getClass().getSimpleName();
   boolean resumed = false;
   /**
    * Vertical offset of pullScrollView, saved in onPause and scrolled back to in
    * onActivityCreated; it starts at 0, so a fresh fragment scrolls to the top.
    */
   int scrollY = 0;
   /**
    * Created with no looper argument, so it posts to the looper of the thread that builds the
    * fragment. Every delayed hide, delayed fetch and cross-thread UI call in this class runs
    * through it, and onPause drops all of them at once.
    */
   protected Handler handler = new Handler();
   /**
    * At most one upgrade dialog is kept: showUpgradeDialog dismisses any showing one before making
    * a new one, and onDestroy dismisses and clears it.
    */
   private MessageDialog upgradeDialog = null;

   protected void loadBitmapInto(final ImageView imgView, String url) {
      if(this.getActivity() != null) {
         // Glide.with on a fragment needs it attached, hence the activity check; when detached, no
         // load starts and the view keeps its current image. The bitmap goes to BitmapUtils with
         // FIT_XY instead of Glide's own view target.
         Glide.with(getActivity()).load(url).asBitmap().placeholder(R.drawable.defaultrahpsodyartwork_002).error(R.drawable.defaultrahpsodyartwork_002).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation animation) {
               this.setBitmap((Bitmap)resource, animation);
            }

            // Reached only from onResourceReady; the cast there holds because the request uses
            // asBitmap, so Glide delivers a Bitmap rather than a drawable.
            public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
               BitmapUtils.display(imgView, bitmap, ImageView.ScaleType.FIT_XY);
            }
         });
      }

   }

   /**
    * Unlike loadBitmapInto, Glide writes straight into the view, so its own scale handling
    * applies. The same artwork drawable serves as placeholder and error image, and nothing loads
    * while the fragment has no activity.
    */
   protected void loadImageInto(ImageView imgView, String url) {
      if(this.getActivity() != null) {
         Glide.with(getActivity()).load(url).placeholder(R.drawable.defaultrahpsodyartwork_002).error(R.drawable.defaultrahpsodyartwork_002).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgView);
      }

   }

   /**
    * Does nothing if the activity or its fragment manager is null. The frag_left_in resource
    * passed here is the one onCreateAnimation watches for, so changing it changes when
    * onEnterAnimationEnd runs.
    */
   public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
      if(activity == null) {
         return;
      }

      androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
      if(fragmentManager == null) {
         return;
      }

      androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_right_in, R.anim.frag_right_out);
      if(transaction == null) {
         return;
      }

      // replace removes whatever fragment is currently in containerId before adding the new one.
      transaction.replace(containerId, fragment);
      if(addToBackStack) {
         // With a null back-stack name, pressing back pops this one transaction, and the pop runs
         // the frag_right_in and frag_right_out pair set above.
         transaction.addToBackStack(null);
      }

      // Commits even after the activity has saved its state, so the swap still happens from async
      // callbacks; the cost is that the change can be lost if the activity is later restored from
      // that saved state.
      transaction.commitAllowingStateLoss();
   }

   @Override
   public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
      // A zero resource id means no custom animation was set for this transition, so the default
      // handling is used and no listener is attached.
      if(nextAnim == 0) {
         return super.onCreateAnimation(transit, enter, nextAnim);
      } else {
         Animation animation = AnimationUtils.loadAnimation(this.getActivity(), nextAnim);
         // Only an entering transition that uses frag_left_in calls onEnterAnimationEnd, and only
         // once the animation ends. Other transitions, or none, never call it from here.
         if(enter && animation != null && nextAnim == R.anim.frag_left_in) {
            animation.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationEnd(Animation anim) {
                  DebugLog.logVerbose("RHAPSODY", RhapsodyContentFragment.this.getClass().getSimpleName() + "  onFragAnimationEnd");
                  RhapsodyContentFragment.this.onEnterAnimationEnd();
               }

               @Override
               public void onAnimationRepeat(Animation anim) {
               }

               @Override
               public void onAnimationStart(Animation anim) {
               }
            });
         }

         return animation;
      }
   }

   /**
    * Looks up the empty-state layout by the id emtpy_layout, spelled as in the resources. Layouts
    * without it are left untouched. A null or empty text keeps whatever text the empty view
    * already shows, so only the visibility changes.
    */
   protected void showEmptyView(View view, boolean show, String text) {
      RelativeLayout emptyLayout = (RelativeLayout)view.findViewById(R.id.emtpy_layout);
      if(emptyLayout != null) {
         byte visibility;
         if(show) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         emptyLayout.setVisibility(visibility);
         TextView emptyText = (TextView)view.findViewById(R.id.emtpy_textview);
         if(emptyText != null && !StringUtils.isEmpty(text)) {
            emptyText.setText(text);
         }

      }
   }

   protected void showLoading(String message, boolean show, long duration) {
      if(show) {
         WAApplication.instance.showLoading(this.getActivity(), true, message);
         // The automatic hide after duration milliseconds is a handler post, so if onPause clears
         // the handler first, this hide never runs.
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
            }
         }, duration);
      } else {
         WAApplication.instance.showLoading(this.getActivity(), false, null);
      }

   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onAttach");
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onCreate");
      super.onCreate(savedInstanceState);
      if(this.resources == null) {
         this.resources = WAApplication.instance.getResources();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onViewCreated");
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onActivityCreated");
      // Posted instead of called directly so the scroll happens after the current layout pass; the
      // target is the offset that onPause stored.
      if(this.pullScrollView != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               RhapsodyContentFragment.this.pullScrollView.getRefreshableView().smoothScrollTo(0, RhapsodyContentFragment.this.scrollY);
            }
         });
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onStart");
   }

   @Override
   public void onResume() {
      super.onResume();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onResume");
      // Listeners and modes are set again on every resume, which replaces anything set on the same
      // views since the last resume.
      this.setupScrollListeners();
      this.resumed = true;
      // Undoes the pauseRequests made in onPause for requests tied to this activity's Glide
      // manager.
      Glide.with(getActivity()).resumeRequests();
   }

   @Override
   public void onPause() {
      super.onPause();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onPause");
      // A null token removes every pending runnable and message on this handler, including the
      // timed loading hides, the delayed favorites fetch and queued login-lost calls.
      this.handler.removeCallbacksAndMessages(null);
      // Requests started through Glide.with(getActivity()) stop here and resume in onResume.
      Glide.with(getActivity()).pauseRequests();
      if(this.pullScrollView != null) {
         // Taken from the inner refreshable scroll view, which holds the real offset rather than
         // the pull-to-refresh wrapper.
         this.scrollY = this.pullScrollView.getRefreshableView().getScrollY();
      }

   }

   @Override
   public void onStop() {
      super.onStop();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onStop");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onDestroyView");
      // Clears Glide's in-memory cache for the whole process, not only this fragment's images, so
      // other screens reload from disk cache afterwards.
      Glide.get(this.getContext()).clearMemory();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onDestroy");
      // The options popup belongs to the base class; it is dismissed here so a showing popup does
      // not outlive the fragment.
      if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
         this.optionsPopup.dismiss();
      }

      if(this.upgradeDialog != null && this.upgradeDialog.isShowing()) {
         this.upgradeDialog.dismiss();
         this.upgradeDialog = null;
      }

   }

   @Override
   public void onDetach() {
      super.onDetach();
      DebugLog.logVerbose("RHAPSODY", this.getClass().getSimpleName() + "  onDetach");
   }

   /**
    * Called from onResume. Each present view gets a Universal Image Loader pause listener, and the
    * pull views also get both pull directions and justScrolling. Both pause flags come from
    * overridable hooks that return false here, so by default no loading is paused during scrolls
    * or flings.
    */
   private void setupScrollListeners() {
      if(this.gridView != null) {
         // The listener pauses only the Universal Image Loader singleton; Glide loads made by this
         // class are not affected by scrolling.
         this.gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), this.pauseOnScroll(), this.pauseOnFling()));
      }

      if(this.listView != null) {
         this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), this.pauseOnScroll(), this.pauseOnFling()));
      }

      if(this.pullGridView != null) {
         this.pullGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), this.pauseOnScroll(), this.pauseOnFling()));
         // BOTH enables pull from the top and from the bottom, so pages built on this base can
         // refresh and load more.
         this.pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
         this.pullGridView.setJustScrolling(true);
      }

      if(this.pullListView != null) {
         this.pullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), this.pauseOnScroll(), this.pauseOnFling()));
         this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);
         this.pullListView.setJustScrolling(true);
         // getLoadingLayoutProxy(false, true) targets only the end (bottom) loading layout, so
         // only the load-more footer gets this color and 14 text size.
         this.pullListView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_66000000));
         this.pullListView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
      }

      if(this.pullScrollView != null) {
         this.pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
         this.pullScrollView.setJustScrolling(true);
         // Runs on every resume after onActivityCreated has already posted the restore to scrollY,
         // so both scroll requests are made for the pull scroll view.
         this.pullScrollView.getRefreshableView().smoothScrollTo(0, 20);
      }

   }

   /**
    * Checks whether the track's id is in the library list returned by the synchronous
    * getAllTracksInLibraryNow call. Option slot 5 is shown when it is found and slot 4 when not,
    * exactly one of the pair at a time. A null or empty list counts as not found.
    */
   protected void refreshTrackButtons(RhapsodyTrack track) {
      String uuid = WAApplication.instance.currentDevice.uuid;
      boolean found = false;
      // Called with uuid of currentDevice, so a current device must be set before this runs.
      List<RhapsodyTrack> tracks = RhapsodyApi.getAllTracksInLibraryNow(uuid, 999, 0);
      if(tracks != null && tracks.size() != 0) {
         for(int i = 0; i < tracks.size(); i++) {
            // Matching is by id equality with the first hit ending the scan, so duplicate entries
            // in the list do not change the result.
            if(tracks.get(i).id.equals(track.id)) {
               found = true;
               break;
            }
         }

         this.setOptionVisible(4, !found);
         this.setOptionVisible(5, found);
         return;
      }

      this.setOptionVisible(4, true);
      this.setOptionVisible(5, false);
   }

   /**
    * Fetches the library tracks asynchronously, then ignores the delivered list and lets
    * refreshTrackButtons read it again through the synchronous call.
    */
   protected void loadTrackStatus(final RhapsodyTrack track) {
      RhapsodyApi.getAllTracksInLibrary(WAApplication.instance.currentDevice.uuid, 999, 0, new DataCallback<RhapsodyTrack>() {
         @Override
         public void onSuccess(List<RhapsodyTrack> list) {
            // Refreshes and redraws only when there is no popup yet or it is still showing; if the
            // user has already dismissed it, the answer is dropped rather than reopening it.
            if(RhapsodyContentFragment.this.optionsPopup == null || RhapsodyContentFragment.this.optionsPopup.isShowing()) {
               RhapsodyContentFragment.this.refreshTrackButtons(track);
               RhapsodyContentFragment.this.showOptionsAt(RhapsodyContentFragment.this.getView());
            }

         }

         // A failed fetch leaves the option buttons in whatever state they already had.
         @Override
         public void onFailure(Throwable error) {
         }
      }, false);
   }

   /**
    * Issues the same library request as loadTrackStatus but with a null callback; the add and
    * delete actions call it after they succeed.
    */
   protected void syncLibraryTracks() {
      RhapsodyApi.getAllTracksInLibrary(WAApplication.instance.currentDevice.uuid, 999, 0, null, false);
   }

   /**
    * Same scheme as refreshTrackButtons for favorites: slot 8 when the track's id is in the
    * favorites list, slot 7 otherwise or when the list is null or empty.
    */
   protected void refreshFavoriteButtons(RhapsodyTrack track) {
      String uuid = WAApplication.instance.currentDevice.uuid;
      boolean found = false;
      List<RhapsodyTrack> tracks = RhapsodyApi.getMemberFavoriteTracksNow(uuid, 999, 0);
      if(tracks != null && tracks.size() != 0) {
         for(int i = 0; i < tracks.size(); i++) {
            if(tracks.get(i).id.equals(track.id)) {
               found = true;
               break;
            }
         }

         this.setOptionVisible(7, !found);
         this.setOptionVisible(8, found);
         return;
      }

      this.setOptionVisible(7, true);
      this.setOptionVisible(8, false);
   }

   /**
    * Asks for this single track among the favorites and decides the slot 7 or 8 pair from the raw
    * response body, not from a parsed list. Both outcomes end by re-showing the popup under the
    * same null-or-showing rule as the other status loaders.
    */
   protected void loadFavoriteStatus(final RhapsodyTrack track) {
      RhapsodyApi.getFavoriteTrack(WAApplication.instance.currentDevice.uuid, track.id, new EmptyCallback() {
         @Override
         public void onFailure(Exception error) {
            super.onFailure(error);
            // On failure the track is treated as not a favorite: slot 7 shown, slot 8 hidden.
            RhapsodyContentFragment.this.setOptionVisible(7, true);
            RhapsodyContentFragment.this.setOptionVisible(8, false);
            if(RhapsodyContentFragment.this.optionsPopup == null || RhapsodyContentFragment.this.optionsPopup.isShowing()) {
               RhapsodyContentFragment.this.showOptionsAt(RhapsodyContentFragment.this.getView());
            }

         }

         @Override
         public void onSuccess(Object result) {
            super.onSuccess(result);
            // A null result is sent into this callback's own onFailure, so it ends with the same
            // buttons as a network failure.
            if(result == null) {
               this.onFailure(new Exception("err"));
            } else {
               OkHttpResponseItem response = (OkHttpResponseItem)result;
               if(response == null) {
                  this.onFailure(new Exception("err"));
               } else {
                  // The body is lower-cased and checked for the substrings "id" and "tra"; if
                  // either appears the track counts as a favorite. For example, a body of "[]"
                  // contains neither, so slot 7 is shown.
                  if(!response.body.toLowerCase().contains("id") && !response.body.toLowerCase().contains("tra")) {
                     RhapsodyContentFragment.this.setOptionVisible(7, true);
                     RhapsodyContentFragment.this.setOptionVisible(8, false);
                  } else {
                     RhapsodyContentFragment.this.setOptionVisible(7, false);
                     RhapsodyContentFragment.this.setOptionVisible(8, true);
                  }

                  if(RhapsodyContentFragment.this.optionsPopup == null || RhapsodyContentFragment.this.optionsPopup.isShowing()) {
                     RhapsodyContentFragment.this.showOptionsAt(RhapsodyContentFragment.this.getView());
                  }

               }
            }
         }
      });
   }

   /**
    * Waits 2000 ms before fetching the favorites list with no callback. The delay is a handler
    * post, so it is dropped if the fragment pauses first.
    */
   protected void refreshFavorites() {
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            RhapsodyApi.getMemberFavoriteTracks(WAApplication.instance.currentDevice.uuid, 999, 0, null, false);
         }
      }, 2000L);
   }

   /**
    * Same found and not-found scheme over the programmed stations list, using option slots 11 and
    * 12.
    */
   protected void refreshStationButtons(RhapsodyStation station) {
      List<RhapsodyStation> stations = RhapsodyApi.getAllProgrammedStationsInLibraryNow(WAApplication.instance.currentDevice.uuid);
      boolean found = false;
      if(stations != null && stations.size() != 0) {
         for(int i = 0; i < stations.size(); i++) {
            if(stations.get(i).id.equals(station.id)) {
               found = true;
               break;
            }
         }

         this.setOptionVisible(11, !found);
         this.setOptionVisible(12, found);
         return;
      }

      this.setOptionVisible(11, true);
      this.setOptionVisible(12, false);
   }

   /**
    * Fetches the stations list, then lets refreshStationButtons re-read it. Failures are ignored.
    */
   protected void loadStationStatus(final RhapsodyStation station) {
      RhapsodyApi.getAllProgrammedStationsInLibrary(WAApplication.instance.currentDevice.uuid, new DataCallback() {
         @Override
         public void onSuccess(List list) {
            if(list != null) {
               // Unlike refreshStationButtons, a null or empty reply leaves the buttons as they are
               // instead of resetting them to not found.
               if(list.size() == 0) {
                  return;
               }

               if(RhapsodyContentFragment.this.optionsPopup == null || RhapsodyContentFragment.this.optionsPopup.isShowing()) {
                  RhapsodyContentFragment.this.refreshStationButtons(station);
                  RhapsodyContentFragment.this.showOptionsAt(RhapsodyContentFragment.this.getView());
               }

            }
         }

         @Override
         public void onFailure(Throwable error) {
         }
      });
   }

   protected void syncLibraryStations() {
      // Only issues the programmed-stations request, with no callback.
      RhapsodyApi.getAllProgrammedStationsInLibrary(WAApplication.instance.currentDevice.uuid, null);
   }

   /**
    * Same scheme over the library albums, using option slots 13 and 14; a null or empty list shows
    * slot 13 and hides slot 14.
    */
   protected void refreshAlbumButtons(RhapsodyAlbum album) {
      List<RhapsodyAlbum> albums = RhapsodyApi.getAllAlbumsInLibraryNow(WAApplication.instance.currentDevice.uuid);
      boolean found = false;
      if(albums != null && albums.size() != 0) {
         for(int i = 0; i < albums.size(); i++) {
            if(albums.get(i).id.equals(album.id)) {
               found = true;
               break;
            }
         }

         this.setOptionVisible(13, !found);
         this.setOptionVisible(14, found);
         return;
      }

      this.setOptionVisible(13, true);
      this.setOptionVisible(14, false);
   }

   /**
    * Unlike loadStationStatus, any successful reply, even an empty list, goes on to
    * refreshAlbumButtons.
    */
   protected void loadAlbumStatus(final RhapsodyAlbum album) {
      RhapsodyApi.getAllAlbumsInLibrary(WAApplication.instance.currentDevice.uuid, new DataCallback() {
         @Override
         public void onSuccess(List list) {
            // The delivered list is ignored here too; refreshAlbumButtons reads the albums
            // again.
            if(RhapsodyContentFragment.this.optionsPopup == null || RhapsodyContentFragment.this.optionsPopup.isShowing()) {
               RhapsodyContentFragment.this.refreshAlbumButtons(album);
               RhapsodyContentFragment.this.showOptionsAt(RhapsodyContentFragment.this.getView());
            }

         }

         @Override
         public void onFailure(Throwable error) {
         }
      }, false);
   }

   /**
    * Re-fetches the library albums with no callback; onRhapsodyOption13 and onRhapsodyOption14
    * call it after they succeed.
    */
   protected void syncLibraryAlbums() {
      RhapsodyApi.getAllAlbumsInLibrary(WAApplication.instance.currentDevice.uuid, null, false);
   }

   /**
    * Only a RhapsodyAlbumInfo entry opens the album page: the new fragment is handed the entry's
    * RhapsodyTracks.tracks, placed into the vfrag container and added to the back stack. Other
    * entry types, and an inactive fragment, leave the popup open and do nothing.
    */
   @Override
   public void onRhapsodyOption9() {
      if(this.isActive()) {
         // The selection is read before the popup is dismissed below. optionsPopup.position must
         // be a valid index into optionsPopup.albums.
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
               // The tracks are handed over before the transaction is committed, so they are in
               // place when the new fragment builds its view.
               fragment.updateTracks(rhapsodyInfo.RhapsodyTracks.tracks);
               replaceFragment(this.getActivity(), R.id.vfrag, fragment, true);
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Opens the playlists page with the selected entry's RhapsodyTracks passed through
    * setPendingItem with the fixed code 1, so that page can act on the track after it opens.
    */
   @Override
   public void onRhapsodyOption2() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyMyPlaylistsFragment fragment = new RhapsodyMyPlaylistsFragment();
               fragment.setPendingItem(1, rhapsodyInfo.RhapsodyTracks, null);
               replaceFragment(this.getActivity(), R.id.vfrag, fragment, true);
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Sends the selected entry's RhapsodyTracks.id through addArtistToLibrary. On success it shows
    * an added_to toast built from the track name and the library label, then re-syncs the library
    * tracks; a failure shows nothing.
    */
   @Override
   public void onRhapsodyOption4() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.addArtistToLibrary(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyTracks.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     // added_to is a format string with two placeholders, filled with the item
                     // name first and the destination label second.
                     String message = String.format(WAApplication.instance.getResources().getString(R.string.added_to), new Object[]{rhapsodyInfo.RhapsodyTracks.name, WAApplication.instance.getResources().getString(R.string.library)});
                     WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, message);
                     RhapsodyContentFragment.this.syncLibraryTracks();
                  }
               });
               // The popup closes right after the request is sent, without waiting for the reply;
               // the callbacks only use the captured rhapsodyInfo, so they do not depend on the
               // popup still holding the selection.
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Sends the selected entry's RhapsodyTracks.id through deleteAlbumFromLibrary. On success it
    * re-syncs the library tracks and calls onTrackRemoved with action code 2 so a subclass can
    * drop the row.
    */
   @Override
   public void onRhapsodyOption5() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.deleteAlbumFromLibrary(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyTracks.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     RhapsodyContentFragment.this.syncLibraryTracks();
                     RhapsodyContentFragment.this.onTrackRemoved(rhapsodyInfo.RhapsodyTracks, 2);
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Adds the selected track to favorites; unlike the other calls, this one also receives the
    * activity. Success shows a toast naming the lower-cased Favorites label and schedules the
    * delayed favorites refresh.
    */
   @Override
   public void onRhapsodyOption7() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.addTrackToFavorites(WAApplication.instance.currentDevice.uuid, this.getActivity(), rhapsodyInfo.RhapsodyTracks.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     String message = String.format(WAApplication.instance.getResources().getString(R.string.added_to), new Object[]{rhapsodyInfo.RhapsodyTracks.name, WAApplication.instance.getResources().getString(R.string.Favorites).toLowerCase()});
                     WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, message);
                     RhapsodyContentFragment.this.refreshFavorites();
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Removes the selected track from favorites. On success it schedules the delayed favorites
    * refresh and calls onTrackRemoved with action code 0.
    */
   @Override
   public void onRhapsodyOption8() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.deleteFavoriteTrack(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyTracks.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     RhapsodyContentFragment.this.refreshFavorites();
                     RhapsodyContentFragment.this.onTrackRemoved(rhapsodyInfo.RhapsodyTracks, 0);
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Works on the entry's RhapsodyStation rather than its tracks. On success it re-syncs the
    * stations list and calls onStationRemoved.
    */
   @Override
   public void onRhapsodyOption12() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.deletePlaylistFromLibrary(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyStation.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     RhapsodyContentFragment.this.syncLibraryStations();
                     RhapsodyContentFragment.this.onStationRemoved(rhapsodyInfo.RhapsodyStation);
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Adds the entry's RhapsodyStation through addPlaylistToLibrary. On success it re-syncs
    * stations and shows an added_to toast with the station name and the my_stations label.
    */
   @Override
   public void onRhapsodyOption11() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.addPlaylistToLibrary(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyStation.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     RhapsodyContentFragment.this.syncLibraryStations();
                     String message = String.format(WAApplication.instance.getResources().getString(R.string.added_to), new Object[]{rhapsodyInfo.RhapsodyStation.name, WAApplication.instance.getResources().getString(R.string.my_stations)});
                     WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, message);
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Uses the entry's RhapsodyAlbum id. Success only re-syncs the library albums, with no toast
    * and no hook.
    */
   @Override
   public void onRhapsodyOption13() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.addStationToLibrary(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyAlbum.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     RhapsodyContentFragment.this.syncLibraryAlbums();
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Uses the entry's RhapsodyAlbum id. On success it re-syncs albums and calls onAlbumRemoved so
    * a subclass can update its list.
    */
   @Override
   public void onRhapsodyOption14() {
      if(this.isActive()) {
         AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
         if(info != null) {
            if(info instanceof RhapsodyAlbumInfo) {
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)info;
               RhapsodyApi.deleteVideoFromLibrary(WAApplication.instance.currentDevice.uuid, rhapsodyInfo.RhapsodyAlbum.id, new EmptyCallback() {
                  @Override
                  public void onFailure(Exception error) {
                     super.onFailure(error);
                  }

                  @Override
                  public void onSuccess(Object result) {
                     super.onSuccess(result);
                     RhapsodyContentFragment.this.syncLibraryAlbums();
                     RhapsodyContentFragment.this.onAlbumRemoved(rhapsodyInfo.RhapsodyAlbum);
                  }
               });
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            }
         }
      }
   }

   /**
    * Starts a station built from the selected track and switches to the playback tab. A suspended
    * or expired account stops here, and isSubscriptionInvalid has already shown the upgrade
    * dialog.
    */
   @Override
   public void onRhapsodyOption10() {
      if(this.isActive()) {
         if(!this.isSubscriptionInvalid()) {
            AlbumInfo info = this.optionsPopup.albums.get(this.optionsPopup.position);
            if(info != null) {
               if(info instanceof RhapsodyAlbumInfo) {
                  RhapsodyTrack track = ((RhapsodyAlbumInfo)info).RhapsodyTracks;
                  org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                  source.name = track.name + " Station";
                  source.source = "Rhapsody";
                  // The queue source points at the station tracks path for the track's id under
                  // RhapsodyUrls.baseUrl. For an id of abc the URL is baseUrl followed by
                  // stations/abc/tracks.
                  source.searchUrl = String.format(RhapsodyUrls.baseUrl + "stations/%s/tracks", new Object[]{track.id});
                  source.disabled = false;
                  // The queue gets one blank AlbumInfo at index 0; the tracks themselves come from
                  // the source item's searchUrl.
                  PlaylistQueueController.playAlbumList(source, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
                  if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                     this.optionsPopup.dismiss();
                  }

                  // true makes switchToMusicPage show a loading indicator that hides itself after
                  // three seconds.
                  this.switchToMusicPage(true);
               }
            }
         }
      }
   }

   /**
    * Queues the selected track to play next on the current device. This needs a device whose DLNA
    * play medium contains SONGLIST-NETWORK or SONGLIST-LOCAL; otherwise an unable-to-complete
    * toast is shown. A track equal to the one now playing by title, album and artist only gets a
    * toast. Any other selection browses the current queue and removes the track from it if it is
    * already there. Then it inserts the track.
    */
   @Override
   public void onRhapsodyOption6() {
      if(this.isActive()) {
         DeviceItem device = WAApplication.instance.currentDevice;
         // The same medium test as updatePlayMediumState, so the option is enabled exactly when
         // this branch can run.
         if(device != null && (device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            final AlbumInfo selected = this.optionsPopup.albums.get(this.optionsPopup.position);
            if(!(selected instanceof RhapsodyAlbumInfo)) {
               if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                  this.optionsPopup.dismiss();
               }

            } else {
               AlbumInfo playing = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();
               final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo)selected;
               // All three of title, album and artist must be equal for the track to count as
               // already playing; any difference goes on to the queue path.
               if(playing.title.equals(rhapsodyInfo.title) && playing.album.equals(rhapsodyInfo.album) && playing.artist.equals(rhapsodyInfo.artist)) {
                  WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.the_music_is_playing));
                  if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                     this.optionsPopup.dismiss();
                  }

               } else {
                  WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.Please_wait));
                  // The loading indicator shown just above stays up until one of the insert,
                  // remove or browse callbacks hides it.
                  PlaylistQueueController.browseCurrentQueue(new QueueCallback() {
                     @Override
                     public void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList result) {
                        // albumList is rebuilt from the browsed queue so the search below runs
                        // over the device's current order.
                        if(RhapsodyContentFragment.this.albumList != null) {
                           RhapsodyContentFragment.this.albumList.clear();
                        }

                        for(int i = 0; i < result.tracks.size(); i++) {
                           AlbumInfo queued = result.tracks.get(i);
                           RhapsodyContentFragment.this.albumList.add(queued);
                        }

                        if(RhapsodyContentFragment.this.albumList != null) {
                           Iterator iterator = RhapsodyContentFragment.this.albumList.iterator();
                           // Queue positions are counted from 1. For a queue of A, B and the
                           // selection, position is 1 at A and 2 at B, and the loop stops with 3,
                           // so track 3 is the one removed.
                           int position = 1;
                           int found;
                           while(true) {
                              if(!iterator.hasNext()) {
                                 found = 0;
                                 break;
                              }

                              AlbumInfo queued = (AlbumInfo)iterator.next();
                              // A queued item matches on equal title and album plus either equal
                              // artist or equal creator, which is looser than the now-playing
                              // check above.
                              if(queued.title.equals(selected.title) && queued.album.equals(selected.album) && (queued.artist.equals(selected.artist) || queued.creator.equals(selected.creator))) {
                                 found = 1;
                                 break;
                              }

                              position++;
                           }

                           if(found == 0) {
                              // No copy in the queue, so the track is inserted directly, and the
                              // loading indicator is hidden on both success and failure.
                              PlaylistQueueController.insertIntoCurrentQueue(selected, false, 1, new ServiceCallback() {
                                 @Override
                                 public void onSuccess(Map map) {
                                    WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                                    String message = String.format(WAApplication.instance.getResources().getString(R.string.next_to_play_), rhapsodyInfo.RhapsodyTracks.name);
                                    WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, message);
                                 }

                                 @Override
                                 public void onFailure(Throwable error) {
                                    WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                                    WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, RhapsodyContentFragment.this.getString(R.string.append_song_failed));
                                 }
                              });
                              return;
                           }

                           // the track is already queued: remove it first, then add it again
                           PlaylistQueueController.removeQueueTracks("CurrentQueue", position, position, new ServiceCallback() {
                              @Override
                              public void onSuccess(Map map) {
                                 PlaylistQueueController.insertIntoCurrentQueue(selected, false, 1, new ServiceCallback() {
                                    @Override
                                    public void onSuccess(Map addResult) {
                                       WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                                       String message = String.format(WAApplication.instance.getResources().getString(R.string.next_to_play_), rhapsodyInfo.RhapsodyTracks.name);
                                       WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, message);
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                       WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                                       WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, RhapsodyContentFragment.this.getString(R.string.append_song_failed));
                                    }
                                 });
                              }

                              @Override
                              public void onFailure(Throwable error) {
                                 // The failure is posted through the handler; if onPause has
                                 // cleared it first, the loading indicator and toast calls are
                                 // dropped.
                                 RhapsodyContentFragment.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                                       WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, RhapsodyContentFragment.this.getString(R.string.append_song_failed));
                                    }
                                 });
                              }
                           });
                           return;
                        }
                        // Reached only when albumList is null, so no queue change is made and the
                        // loading indicator is just hidden.
                        WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                     }

                     @Override
                     public void onError(Throwable error) {
                        // A failed browse hides loading and reports the same append_song_failed
                        // message as a failed insert.
                        RhapsodyContentFragment.this.handler.post(new Runnable() {
                           @Override
                           public void run() {
                              WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
                              WAApplication.instance.showToast(RhapsodyContentFragment.this.getActivity(), true, RhapsodyContentFragment.this.getString(R.string.append_song_failed));
                           }
                        });
                     }
                  });
                  // The popup is dismissed as soon as the browse starts, while the queue work
                  // continues in the callbacks.
                  if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
                     this.optionsPopup.dismiss();
                  }

               }
            }
         } else {
            // Devices without a song-list play medium cannot take queue inserts, so the user is
            // told and the popup closes.
            WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.unable_to_complete_this_operation));
            if(this.optionsPopup != null && this.optionsPopup.isShowing()) {
               this.optionsPopup.dismiss();
            }

         }
      }
   }

   /**
    * Default for the pause listeners made in setupScrollListeners; a subclass returns true to
    * pause image loading while the list scrolls.
    */
   protected boolean pauseOnScroll() {
      return false;
   }

   /**
    * Hook run once the frag_left_in enter animation finishes; subclasses override it to defer work
    * until the page has slid in.
    */
   protected void onEnterAnimationEnd() {
   }

   protected boolean pauseOnFling() {
      return false;
   }

   /**
    * Called on the handler when a logged-out status message arrives while loadCount is 1.
    */
   protected void onLoginStateLost() {
   }

   /**
    * Hooks called after a successful delete so a subclass can drop the removed album, station or
    * track from its own list.
    */
   protected void onAlbumRemoved(RhapsodyAlbum album) {
   }

   protected void onStationRemoved(RhapsodyStation station) {
   }

   protected void onTrackRemoved(RhapsodyTrack track, int action) {
   }

   /**
    * Casts the host to MusicContentPagersActivity, refreshes its play control and selects
    * indicator tab 2. With showLoading true, a loading indicator is shown and hidden 3000 ms later
    * through the handler, unless onPause clears it first.
    */
   protected void switchToMusicPage(boolean showLoading) {
      ((MusicContentPagersActivity)this.getActivity()).updatePlayControl(true);
      if(showLoading) {
         WAApplication.instance.showLoading(this.getActivity(), true, WAApplication.instance.getResources().getString(R.string.loading));
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               WAApplication.instance.showLoading(RhapsodyContentFragment.this.getActivity(), false, null);
            }
         }, 3000L);
      }

      if(this.getActivity() != null && (MusicContentPagersActivity)this.getActivity() != null) {
         ((MusicContentPagersActivity)this.getActivity()).selectIndicatorTab(2);
      }

   }

   /**
    * True only when the device's track source contains "Rhapsody", its album info is a
    * RhapsodyAlbumInfo and that info's TrackId equals trackId. A TrackId of "0" never matches, so
    * a trackId of "0" always gives false.
    */
   protected boolean isTrackPlaying(String trackId) {
      DeviceItem device = WAApplication.instance.currentDevice;
      if(device == null) {
         return false;
      } else {
         DeviceInfoExt devInfoExt = device.devInfoExt;
         if(devInfoExt.getDlnaTrackSource().contains("Rhapsody")) {
            if(devInfoExt.albumInfo instanceof RhapsodyAlbumInfo) {
               RhapsodyAlbumInfo albumInfo = (RhapsodyAlbumInfo)devInfoExt.albumInfo;
               if(albumInfo != null && !albumInfo.TrackId.equals("0") && albumInfo.TrackId.equals(trackId)) {
                  return true;
               }

               return false;
            }

            return false;
         } else {
            return false;
         }
      }
   }

   /**
    * Option slot 6 is always made visible, but it is enabled only when the current device's play
    * medium names a song list, matching the check in onRhapsodyOption6.
    */
   protected void updatePlayMediumState() {
      this.setOptionVisible(6, true);
      DeviceItem device = WAApplication.instance.currentDevice;
      if(device != null && (device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
         this.setOptionEnabled(6, true);
      } else {
         this.setOptionEnabled(6, false);
      }

   }

   /**
    * Looks up the account info for the current device and service. A suspended account, or a state
    * containing EXPIRED in any case (for example "Expired"), shows the upgrade dialog and returns
    * true. Callers skip their action when it is true.
    */
   protected boolean isSubscriptionInvalid() {
      RhapsodyGetUserInfoItem userInfo = AccountManager.getInstance().getUserInfo(WAApplication.instance.currentDevice.uuid, RhapsodyApi.serviceName);
      if(!userInfo.isSuspended && !userInfo.state.toUpperCase().contains("EXPIRED")) {
         return false;
      } else {
         this.showUpgradeDialog();
         return true;
      }
   }

   /**
    * Builds a two-button dialog that cannot be dismissed by touching outside it. Cancel just
    * closes it. The upgrade button closes it and opens the account page through an ACTION_VIEW
    * intent.
    */
   private void showUpgradeDialog() {
      // Replaces rather than stacks dialogs when the check runs twice in a row.
      if(this.upgradeDialog != null && this.upgradeDialog.isShowing()) {
         this.upgradeDialog.dismiss();
         this.upgradeDialog = null;
      }

      this.upgradeDialog = new MessageDialog(this.getActivity(), R.style.CustomDialog);
      this.upgradeDialog.show();
      // The title view is changed after show(), letting the title wrap across lines with a px10
      // margin on each side.
      this.upgradeDialog.titleView.setSingleLine(false);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.upgradeDialog.titleView.getLayoutParams();
      layoutParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.px10);
      layoutParams.rightMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.px10);
      this.upgradeDialog.titleView.setLayoutParams(layoutParams);
      this.upgradeDialog.setTitleText(WAApplication.instance.getResources().getString(R.string.upgrade_today_for_unlimited_access_to_endless_music));
      this.upgradeDialog.setMessage(WAApplication.instance.getResources().getString(R.string.unlimited_access_to_millions_of_songs));
      this.upgradeDialog.setCancelText(WAApplication.instance.getResources().getString(R.string.not_right_now));
      this.upgradeDialog.setOptionText(WAApplication.instance.getResources().getString(R.string.upgrade));
      this.upgradeDialog.setTwoButtonMode(true);
      this.upgradeDialog.setCanceledOnTouchOutside(false);
      this.upgradeDialog.setClickListener(new MessageDialog.DialogClickListener() {
         @Override
         public void clickCancel() {
            RhapsodyContentFragment.this.upgradeDialog.dismiss();
         }

         @Override
         public void clickOption() {
            // The dialog is dismissed before startActivity so it is not left on screen behind the
            // browser.
            RhapsodyContentFragment.this.upgradeDialog.dismiss();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://account.rhapsody.com"));
            RhapsodyContentFragment.this.startActivity(intent);
         }
      });
   }

   /**
    * Fixed list type 1 handed to the base class for this family of pages.
    */
   @Override
   protected int getListType() {
      return 1;
   }

   /**
    * Every popup refresh from the status loaders passes through here, so the white background and
    * blue cancel text are set on each show.
    */
   @Override
   protected void showOptionsAt(View view) {
      this.setOptionsBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
      this.setOptionsCancelTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
      // The colors are set before super.showOptionsAt so they are in place when the base shows the popup.
      this.setOptionsHeaderColors(WAApplication.instance.getResources().getColor(R.color.white), WAApplication.instance.getResources().getColor(R.color.blue_txt_normal), WAApplication.instance.getResources().getColor(R.color.color_66000000));
      super.showOptionsAt(view);
   }

   /**
    * Runs the base observer first, then reacts only to login-status messages; any other message
    * type only goes through the base handling.
    */
   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if(data instanceof MessageItem) {
         MessageItem item = (MessageItem)data;
         if(item.getType() == MessageType.Type_Napster_Login_Status) {
            final LoginStatusMessage message = item.getMessage();
            DebugLog.logVerbose("RHAPSODY", "RHAPSODY logout update：" + message.loggedIn);
            // Any loadCount other than 1 makes the message only get logged, with no hook call.
            if(WAApplication.loadCount != 1) {
               return;
            }

            if(!message.loggedIn) {
               // Posted to the handler so onLoginStateLost runs on the handler's thread even when
               // the observable notifies from another thread.
               this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     RhapsodyContentFragment.this.onLoginStateLost();
                  }
               });
            }
         }
      }

   }
}
