/*
 * Shows the speaker list in a drag-sort list, turns drags between rows into multiroom group
 * changes, and keeps the visible rows in step with device and playback messages. startDrag copies
 * the adapter list into deviceSnapshot and picks dragItem. The drag and drop listeners then route
 * to handleOfflineDrag or handleOnlineDrag: a hover only previews a status and a connector line,
 * and a drop sends a MultiroomApi request. Most drop actions go on to a Timer poller that redraws
 * a predicted list from deviceSnapshot and waits for the devices to confirm; its success and
 * timeout branches clear dragInProgress, set refreshEnabled back to true and call
 * reloadDeviceList. The static joinPending and ungroupPending flags and the groupPolling flag are
 * shared across these steps, and update() receives observer messages and posts row refreshes
 * through handler.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.views.view.dslv.DragLineView;
import com.views.view.dslv.DragSortController;
import com.views.view.dslv.DragSortListView;
import com.galsaza.action.MultiroomApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.playback.PlaybackNotifier;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragMessageData;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Observes PlaybackNotifier and RightFragObservable from onCreate to onDestroy; update() does its
 * view work inside Runnables posted to handler rather than directly.
 */
@SuppressLint("NewApi")
public class SpeakerGroupFragment extends MusicContentBaseFragment {
	/**
	 * The drag-sort list that shows the rows; it is assigned in initDragViews, which initView
	 * calls before the adapter is attached.
	 */
	private DragSortListView dragListView;
	/**
	 * Overlay that draws the connector line while a row hovers; updatePointerLines sets its two Y
	 * points and onDestroyFloatView clears them.
	 */
	private DragLineView dragLineView;
	/**
	 * Created in initView and shared with the adapter for row artwork; onDestroy releases it.
	 */
	private ImageLoader albumArtLoader = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment; list
	 * redraws, poll checks and observer refreshes are posted to it, so they run one at a time and
	 * in posting order.
	 */
	Handler handler = new Handler();
	DeviceListAdapter deviceAdapter;
	private Resources resources = null;
	/**
	 * Set to empty strings in onCreate and used as preview status keys. The drag handlers pick
	 * one, showRowStatus formats groupNameFormat with the target's name, and updatePointerLines
	 * compares the chosen key by equality to decide the line.
	 */
	String groupNameFormat, normalStatus, releaseStatus;
	private DragSortController floatViewManager;
	/**
	 * Last deviceStatus value seen in an Action_Device__Update_Status message; a message repeating
	 * it is ignored, so the list is not invalidated twice for the same state.
	 */
	public int statusVersion = 0;
	/**
	 * Static, so every instance shares it. When true, row refreshes in update() touch only volume
	 * bars and group volume, and play status messages change nothing.
	 */
	public static boolean volumeOnlyMode = false;
	/**
	 * Passed to the drag controller in createDragController as its drag start mode and remove
	 * mode.
	 */
	public int sortMode = DragSortController.ON_LONG_PRESS, removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true, removeEnabled = false, dragEnabled = true;
	/**
	 * Set by startDrag and kept true while a dropped action runs; the success, timeout and failure
	 * branches of the drop actions clear it. While it is true, onDestroyFloatView skips its reload
	 * and update() holds back add and remove reloads for enabled messages, so the predicted list
	 * is not overwritten mid-action.
	 */
	private boolean dragInProgress = false;
	/**
	 * Keeps one getSlaveList request outstanding at a time: startSlaveJoin and startMaskToggle
	 * checks return early while it is true, and the request callbacks and timeout branches clear
	 * it.
	 */
	boolean groupPolling = false;
	/**
	 * Empty-state panel holding hintText and addButton; it is shown when no speaker is known or
	 * WiFi is down, and its long click offers the feedback dialog.
	 */
	private RelativeLayout noSpeakerLayout = null;
	private TextView hintText = null;
	/**
	 * These flags are static, so every instance shares them. While joinPending or ungroupPending
	 * is true, reloadDeviceList and ensureCurrentDevice skip their reloads. That stops periodic
	 * refreshes from redrawing half-changed groups.
	 */
	public static boolean joinPending = false, ungroupPending = false, reportSent = false, masterReady = false, slaveReady = false;
	/**
	 * Recorded by applyGroupChange when one slave is released from its router; the non-ungroup
	 * branch of pollGroupChange removes and restores pendingSlaveUuid once masterReady and
	 * slaveReady are both true.
	 */
	public static String pendingMasterUuid = "", pendingSlaveUuid = "";
	private Button addButton = null;
	/**
	 * Copies of the adapter rows, cloned with cloneVal when a drag starts, or by
	 * startMultiRoomDrop and applyGroupChange. Indexes match the list positions at that moment, so
	 * drop targets index into it, and the pollers edit it to draw the expected result before the
	 * devices confirm.
	 */
	DeviceItem[] deviceSnapshot = null;
	/**
	 * List position where the current drag started; hovering over or dropping on that same
	 * position gives the neutral status.
	 */
	int dragPosition = -1;
	/**
	 * The snapshot entry being dragged, not the live adapter item; onDestroyFloatView clears it,
	 * and both drag handlers return at once while it is null.
	 */
	DeviceItem dragItem;

	@Override
	protected int getContentLayoutId() {
		return R.layout.frag_menu_content_right;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources come from the application object, so string lookups in timer and network
		// callbacks do not go through getActivity().
		resources = WAApplication.instance.getResources();
		groupNameFormat = "";
		normalStatus = "";
		releaseStatus = "";

		// Registration lasts from here until onDestroy, not from onResume to onPause, so messages
		// still arrive while the fragment is paused.
		PlaybackNotifier.getInstance().addObserver(this);
		RightFragObservable.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContent(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the list so that speakers found or lost while paused appear; the
		// rebuild is skipped while a join or ungroup is pending.
		reloadDeviceList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PlaybackNotifier.getInstance().deleteObserver(this);
		RightFragObservable.getInstance().deleteObserver(this);
		if (albumArtLoader != null) {
			albumArtLoader.release();
		}
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void initView() {
		// Order matters: the loader must exist before the adapter receives it, and initDragViews
		// must assign dragListView before setAdapter is called on it.
		albumArtLoader = new ImageLoader(getActivity());
		noSpeakerLayout = (RelativeLayout) rootView.findViewById(R.id.vno_speaker_layout);
		addButton = (Button) rootView.findViewById(R.id.vbtn_new);
		hintText = (TextView) rootView.findViewById(R.id.vtv_none_hint);
		initDragViews();
		deviceAdapter = new DeviceListAdapter(getActivity(), this);
		deviceAdapter.setImageLoader(albumArtLoader);
		dragListView.setAdapter(deviceAdapter);
	}

	/**
	 * Chooses the found or empty state from DeviceManager's device count; updateSpeakerHint posts
	 * the actual view changes.
	 */
	public void refreshNoSpeakerHint() {
		if ((DeviceManager.getInstance().getDeviceCount() > 0)) {
			updateSpeakerHint(true);
		} else {
			updateSpeakerHint(false);
		}
	}

	public void onWifiDisconnected() {
		showConnectWifiHint();
	}

	/**
	 * Posted to handler, and the activity is checked again when it runs. true hides the empty
	 * panel and shows the mini header unless layoutType is nonzero or the mini bar is suppressed;
	 * false shows the panel with a WiFi or no-speaker hint and hides the mini header.
	 */
	private void showSpeakerList(final boolean flag) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				if (WAApplication.layoutType == 0) {
					((MusicContentPagersActivity) getActivity()).setMenuEnabled(true);
				}
				if (flag) {
					noSpeakerLayout.setVisibility(View.GONE);
					if (WAApplication.layoutType == 0 && !IndicatorFragmentActivity.miniBarSuppressed) {
						((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(true);
						DebugLog.logVerbose("JAM-UI", "RT setMiniBarVisible true");
					}
				} else {
					noSpeakerLayout.setVisibility(View.VISIBLE);

					// wifi holds the result of isWifiDisconnected, so the true branch is the
					// disconnected case: smaller 22sp text, and the add button made INVISIBLE,
					// which keeps its space in the layout.
					boolean wifi = NetworkUtils.isWifiDisconnected();
					if (wifi) {
						String hint = resources.getString(R.string.Please_connect_to_a_WiFi_network_to_continue);
						hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_22sp));
						hintText.setText(hint);
						addButton.setVisibility(View.INVISIBLE);
					} else {
						hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_33sp));
						hintText.setText(resources.getString(R.string.No_Jam_Speaker_Found));
						addButton.setVisibility(View.VISIBLE);
					}
					DebugLog.logVerbose("JAM-UI", "RT setMiniBarVisible false");
					((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(false);
				}
			}
		});
	}

	/**
	 * Unconditional version of the disconnected branch of showSpeakerList, reached through
	 * onWifiDisconnected. The activity is checked only when posting, not inside the Runnable.
	 */
	private void showConnectWifiHint() {
		if (getActivity() == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (noSpeakerLayout != null) {
					noSpeakerLayout.setVisibility(View.VISIBLE);
				}
				String hint = resources.getString(R.string.Please_connect_to_a_WiFi_network_to_continue);
				hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_22sp));
				hintText.setText(hint);
				addButton.setVisibility(View.INVISIBLE);
				DebugLog.logVerbose("JAM-UI", "RT setMiniBarVisible false");
				((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(false);
			}
		});
	}

	/**
	 * Like showSpeakerList, but it compares the current visibility before each change, so repeated
	 * calls with the same flag change nothing, and it shows the no-speaker text even when WiFi is
	 * down. It returns before posting if the activity or rootView is missing.
	 */
	private void updateSpeakerHint(final boolean flag) {
		if (getActivity() == null) {
			return;
		}
		if (rootView == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (flag) {
					// isShown is false when the view or any ancestor is hidden, so the panel is
					// hidden here only when it is actually on screen.
					if (noSpeakerLayout != null && noSpeakerLayout.isShown()) {
						noSpeakerLayout.setVisibility(View.GONE);
					}
					if (WAApplication.layoutType == 0 && !IndicatorFragmentActivity.miniBarSuppressed) {
						if (!((MusicContentPagersActivity) getActivity()).isMiniHeaderShown()) {
							((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(true);
						}
						DebugLog.logVerbose("JAM-UI", "RT setMiniBarVisible true");
					}
				} else {
					if (noSpeakerLayout != null && !noSpeakerLayout.isShown()) {
						noSpeakerLayout.setVisibility(View.VISIBLE);
					}
					if (hintText != null) {
						hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_33sp));
						hintText.setText(resources.getString(R.string.No_Jam_Speaker_Found));
					}
					if (addButton != null && !addButton.isShown()) {
						addButton.setVisibility(View.VISIBLE);
					}
					DebugLog.logVerbose("JAM-UI", "RT setMiniBarVisible false");
					if (((MusicContentPagersActivity) getActivity()).isMiniHeaderShown()) {
						((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(false);
					}
				}
			}
		});
	}

	/**
	 * Long-pressing the empty panel asks whether to send a report; Yes opens FeedbackActivity and
	 * then dismisses the dialog, and No only dismisses it.
	 */
	private void showFeedbackDialog() {
		DialogHelper.showOption(getActivity(), resources.getString(R.string.Hint), resources.getString(R.string.Do_you_want_to_submit_report_to_help_us_improve_the_App), resources
				.getString(R.string.No), resources.getString(R.string.Yes), new MessageDialog.DialogClickListener() {
			@Override
			public void clickCancel() {
				DialogHelper.dismissCurrent();
			}

			@Override
			public void clickOption() {
				openFeedback();
				DialogHelper.dismissCurrent();
			}
		});
	}

	private void openFeedback() {
		getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
	}

	/**
	 * Requires initView to have run, since addButton, dragListView and noSpeakerLayout are
	 * assigned there.
	 */
	@Override
	public void bindListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}
				Intent linkDeviceAddIntent = new Intent(getActivity(), LinkDeviceAddActivity.class);
				// If LinkDeviceAddActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
				// finishes the activities above it, so the task does not gain a second copy on
				// top.
				linkDeviceAddIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(linkDeviceAddIntent);
				getActivity().overridePendingTransition(R.anim.push_left_in, 0);
			}
		});

		// The drag listener fires while the row hovers and passes false, for preview only; the
		// drop listener passes true to commit. WAApplication.instance.offline picks the offline
		// grouping model or the mask-based online model.
		dragListView.setDragListener(new DragSortListView.DragListener() {
			@Override
			public void drag(int from, int to) {
				if (WAApplication.instance.offline) {
					handleOfflineDrag(from, to, false);
				} else {
					handleOnlineDrag(from, to, false);
				}
			}
		});
		dragListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (WAApplication.instance.offline) {
					handleOfflineDrag(from, to, true);
				} else {
					handleOnlineDrag(from, to, true);
				}
			}
		});
		noSpeakerLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showFeedbackDialog();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}

	/**
	 * Offline grouping model, driven by the pendSlave of dragItem and of the row at target index
	 * j, both read from deviceSnapshot. With flag false it only fills format, cucrent and
	 * currentUUID for the preview; with flag true it starts the matching group change. The method
	 * is synchronized on the fragment, so hover and drop calls never overlap.
	 */
	private synchronized void handleOfflineDrag(final int i, final int j, final boolean flag) {
		try {
			if (dragItem == null) {
				return;
			}
			String format = "";
			String cucrent = "";
			String currentUUID = "";
			final String fromRouter = dragItem.Router;
			final String fromUuid = dragItem.uuid;
			// j indexes the snapshot taken at drag start, not the live adapter list; an index
			// outside it throws into the catch below.
			final DeviceItem deviceAtPointer = deviceSnapshot[j];
			final String atPointerUuid = deviceAtPointer.uuid;
			final String atPointerRouter = deviceAtPointer.Router;

			// Dropping back on the start position is neutral and ends the drag state.
			if (j == this.dragPosition) {
				format = normalStatus;
				dragInProgress = false;
			} else if (dragItem.pendSlave.equals("slave")) {
				if (deviceAtPointer.pendSlave.equals("slave")) {
					if (atPointerRouter.equals(fromRouter)) {
						format = normalStatus;
						dragInProgress = false;
					} else {
						// If the target's router is not in DeviceManager, reading router.Name
						// throws; on a drop the catch then clears dragInProgress, re-enables
						// refresh and reloads.
						DeviceItem router = DeviceManager.getInstance().getDeviceItem(atPointerRouter);
						format = groupNameFormat;
						cucrent = router.Name;
						currentUUID = router.uuid;
						if (flag) {
							dragInProgress = true;
							DeviceItem oldRouter = DeviceManager.getInstance().getDeviceItem(fromRouter);
							// The dragged slave goes in as the first argument, its current router
							// as the second and the new router as the third; the third is the
							// device asked for its network security.
							startWpsJoinWithRouter(dragItem, oldRouter, router);
						}
					}
				} else if (deviceAtPointer.pendSlave.equals("master")) {
					// Dropping onto the master row of its own router changes nothing.
					if (atPointerUuid.equals(fromRouter)) {
						format = normalStatus;
						dragInProgress = false;
					} else {
						format = groupNameFormat;
						cucrent = deviceAtPointer.Name;
						currentUUID = deviceAtPointer.uuid;
						if (flag) {
							dragInProgress = true;
							final DeviceItem slave = dragItem;
							final DeviceItem router = DeviceManager.getInstance().getDeviceItem(fromRouter);
							// The loop below collects the group names already in use so that a new
							// name can avoid them. A grouped master's name is added once it has
							// two slaves in SlaveDeviceManager, and added again if it is not the
							// dragged slave's router; duplicates do not affect contains.
							final List<DeviceItem> masters = DeviceManager.getInstance().getDeviceList();
							if (masters == null || masters.size() <= 0) {
								return;
							}
							int n = masters.size();
							int count = 1;
							final List<String> groupNameArray = new ArrayList<String>();
							for (int k = 0; k < n; k++) {
								DeviceItem master = masters.get(k);
								if (master.hasGroup) {
									List<DeviceItem> slaves = new ArrayList<DeviceItem>(SlaveDeviceManager.getInstance().getAllDeviceItems());
									int nSlaveSize = slaves.size();
									int counter = 0;
									for (int m = 0; m < nSlaveSize; m++) {
										DeviceItem slave_dev = slaves.get(m);
										if (master.uuid.equals(slave_dev.Router)) {
											counter++;
										}
										if (counter >= 2) {
											count++;
											groupNameArray.add(masters.get(k).devStatus.groupName);
											break;
										}
									}
									if (!router.uuid.equals(master.uuid)) {
										groupNameArray.add(masters.get(k).devStatus.groupName);
										count++;
									}
								}
							}
							String groupName = "";
							if (count > 1 && groupNameArray.size() > 0) {
								// Takes the first of "Group 1" to "Group 9" that is not in use; if
								// all nine are taken, the name is left as "Group 9". Example: one
								// grouped master named "Group 1" that has two slaves and is also
								// the slave's router adds "Group 1" once, count becomes 2, and the
								// loop skips "Group 1" and picks "Group 2".
								for (int m = 1; m < 10; m++) {
									groupName = "Group " + m;
									if (groupNameArray.contains(groupName)) {
										continue;
									}
									break;
								}
							} else {
								groupName = "Group 1";
							}
							// Cloned at drop time so the asynchronous callbacks act on a copy;
							// startSlaveJoin later edits the matching deviceSnapshot entry, not
							// this copy.
							DeviceItem nullSlave = new DeviceItem();
							nullSlave = slave.cloneVal();
							final DeviceItem slaveItem = nullSlave;
							// A target that already has a group is joined at once; otherwise it is
							// first given the computed group name, and the join starts only when
							// setGroupName succeeds.
							if (deviceAtPointer.hasGroup) {
								startWpsJoinWithRouter(slaveItem, router, deviceAtPointer);
							} else {
								MultiroomApi.setGroupName(deviceAtPointer, groupName, new EmptyCallback() {
									@Override
									public void onSuccess(final Object response) {
										super.onSuccess(response);
										startWpsJoinWithRouter(slaveItem, router, deviceAtPointer);
									}

									// On failure the drop is abandoned: the drag state is cleared,
									// refresh is re-enabled, the list is reloaded and a timeout
									// toast is shown.
									@Override
									public void onFailure(final Exception cause) {
										super.onFailure(cause);
										dragInProgress = false;
										WAApplication.instance.refreshEnabled = true;
										reloadDeviceList();
										String s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
										WAApplication.instance.showToast(getActivity(), true, s);
									}
								});
							}
						}
					}
				} else if (deviceAtPointer.pendSlave.equals("end release")) {
					// Releasing a slave: if it is its router's only slave, the whole group is
					// dissolved with startUngroup; otherwise only this slave is kicked out through
					// applyGroupChange.
					format = releaseStatus;
					if (flag) {
						final DeviceItem slave = dragItem;
						final DeviceItem master = DeviceManager.getInstance().getDeviceItem(fromRouter);
						if (master != null) {
							dragInProgress = true;
							List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(fromRouter);
							if (slaves == null) {
								return;
							}
							if (slaves.size() == 1) {
								startUngroup(master);
							} else {
								applyGroupChange(false, slave, master);
							}
						}
					}
				}
			} else if (dragItem.pendSlave.equals("master")) {
				// For a dragged master, a drop onto a slave of another router joins that router's
				// group, onto another master forms or joins that master's group, and onto the
				// release row releases all of its own slaves.
				if (deviceAtPointer.pendSlave.equals("slave")) {
					if (atPointerRouter.equals(fromUuid)) {
						format = normalStatus;
						dragInProgress = false;
					} else {
						DeviceItem router = DeviceManager.getInstance().getDeviceItem(atPointerRouter);
						format = groupNameFormat;
						if (router != null) {
							cucrent = router.Name;
							currentUUID = router.uuid;
						}
						if (flag && router != null) {
							dragInProgress = true;
							startWpsJoin(dragItem, router);
						} else if (flag) {
							dragInProgress = false;
						}
					}
				} else if (deviceAtPointer.pendSlave.equals("master")) {
					if (atPointerUuid.equals(fromUuid)) {
						format = normalStatus;
						dragInProgress = false;
					} else {
						format = groupNameFormat;
						cucrent = deviceAtPointer.Name;
						currentUUID = deviceAtPointer.uuid;
						if (flag) {
							dragInProgress = true;
							final DeviceItem slave = dragItem;
							final List<DeviceItem> masters = DeviceManager.getInstance().getDeviceList();
							if (masters == null || masters.size() <= 0) {
								return;
							}
							int n = masters.size();
							int count = 1;
							// Names the new group by counting the grouped masters other than the
							// dragged one. Example: two other masters with hasGroup give a count
							// of 3 and the name "Group 3".
							for (int k = 0; k < n; k++) {
								if (masters.get(k).hasGroup && !fromUuid.equals(masters.get(k).uuid)) {
									count++;
								}
							}
							final String groupName = "Group " + count;
							DeviceItem nullSlave = new DeviceItem();
							nullSlave = slave.cloneVal();
							final DeviceItem slaveItem = nullSlave;
							if (!deviceAtPointer.hasGroup) {
								MultiroomApi.setGroupName(deviceAtPointer, groupName, new EmptyCallback() {
									@Override
									public void onSuccess(final Object response) {
										super.onSuccess(response);
										startWpsJoin(slaveItem, deviceAtPointer);
									}

									@Override
									public void onFailure(final Exception cause) {
										super.onFailure(cause);
										dragInProgress = false;
										WAApplication.instance.refreshEnabled = true;
										reloadDeviceList();
										String s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
										WAApplication.instance.showToast(getActivity(), true, s);
									}
								});
							} else {
								startWpsJoin(slaveItem, deviceAtPointer);
							}
						}
					}
				} else if (deviceAtPointer.pendSlave.equals("end release")) {
					// applyGroupChange with ungroup true takes the dragged master's uuid and
					// releases every slave routed to it.
					format = releaseStatus;
					if (flag) {
						dragInProgress = true;
						final DeviceItem slave = dragItem;
						applyGroupChange(true, slave, null);
					}
				}
			}

			// Only hover calls preview; a drop skips it because the float view is about to be
			// destroyed, and onDestroyFloatView clears the line.
			if (!flag) {
				showRowStatus(format, cucrent);
				updatePointerLines(j, format, cucrent, currentUUID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (flag) {
				dragInProgress = false;
				WAApplication.instance.refreshEnabled = true;
				reloadDeviceList();
			}
		}
	}

	/**
	 * Writes the preview status in red on the dragged item's own row and hides that row's second
	 * child; groupNameFormat is first formatted with the target name. Only rows currently on
	 * screen can be found, so an off-screen dragged row gets no text.
	 */
	private void showRowStatus(String status, String dynamic) {
		try {
			if (status.equals(groupNameFormat)) {
				status = String.format(status, dynamic);
			}
			if (dragItem == null) {
				return;
			}
			ViewGroup vg = findRowByUuid(dragItem.uuid);
			if (vg == null) {
				return;
			}
			View v = vg.getChildAt(0);
			View it = vg.getChildAt(1);
			it.setVisibility(View.INVISIBLE);
			TextView statusText = (TextView) v.findViewById(R.id.vmenu_setting);
			if (statusText != null) {
				statusText.setTextColor(resources.getColor(R.color.red));
				statusText.setText(status);
				statusText.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the connector line only while a float view exists; an empty status or an unknown key
	 * returns without change. Release and normal statuses collapse the line to (0, 0). For a group
	 * status the line runs from a quarter-row above the target row's top to the middle of the
	 * float view, ordered so the first Y is the smaller. Example: a target top of 400 and height
	 * of 120 give 370, and a float Y of 200 with height 100 gives 250; after the swap the line
	 * runs from 250 to 370.
	 */
	private void updatePointerLines(int i, String status, String groupName, final String masterUUID) {
		try {
			if (dragListView.getmFloatView() != null) {
				if (StringUtils.isEmpty(status)) {
					return;
				}
				if (status.equals(releaseStatus)) {
					dragLineView.setPointYs(0, 0);
				} else if (status.equals(normalStatus)) {
					dragLineView.setPointYs(0, 0);
				} else if (status.equals(groupNameFormat)) {
					float fromY = 0;
					float toY = 0;
					View view = findRowByUuid(masterUUID);
					float floatY = dragListView.getmFloatLoc().y;
					if (view == null) {
						toY = floatY + dragListView.getmFloatViewHeight() / 2;
					} else {
						int[] location = new int[2];
						view.getLocationInWindow(location);
						fromY = location[1] - view.getMeasuredHeight() / 4;
						toY = floatY + dragListView.getmFloatViewHeight() / 2;
						if (fromY > toY) {
							float hold = fromY;
							fromY = toY;
							toY = hold;
						}
					}
					dragLineView.setPointYs(fromY, toY);
				} else {
					return;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Entry point for a routed drop that does not start from a drag. It takes a fresh clone of the
	 * adapter list, because startMaskToggle edits deviceSnapshot by uuid, and then masks slave
	 * under router.
	 */
	public void startMultiRoomDrop(final DeviceItem slave, final DeviceItem router) {
		List<DeviceItem> list = deviceAdapter.getDeviceList();
		DeviceItem[] deviceDbArr = list.toArray(new DeviceItem[0]);
		if (deviceSnapshot != null) {
			deviceSnapshot = null;
		}
		deviceSnapshot = new DeviceItem[deviceDbArr.length];
		for (int ii = 0; ii < deviceDbArr.length; ii++) {
			DeviceItem cloneDbItem = deviceDbArr[ii].cloneVal();
			deviceSnapshot[ii] = cloneDbItem;
		}

		startRoutedDrop(slave, router);
	}

	/**
	 * Dissolves masterItem's whole group. ungroupPending is set first so that reloads and
	 * ensureCurrentDevice stand still, the ungroup request is sent without a callback, and the
	 * slave uuids are noted. A timer then checks after 5 s and every 3 s until each noted slave
	 * appears in DeviceManager's list, or until 35 s pass.
	 */
	public void startUngroup(final DeviceItem masterItem) {
		if (masterItem == null) {
			return;
		}
		if (handler == null) {
			return;
		}
		ungroupPending = true;
		MultiroomApi.ungroup(masterItem, null);
		final List<String> slaveUUIDList = new ArrayList<String>();
		List<DeviceItem> slaveList = SlaveDeviceManager.getInstance().getDevicesByRouter(masterItem.uuid);
		if (slaveList != null && !slaveList.isEmpty()) {
			for (int i = 0; i < slaveList.size(); i++) {
				slaveUUIDList.add(slaveList.get(i).uuid);
			}
		}
		if (handler == null) {
			return;
		}
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		final Timer timer = new Timer();
		final long startTime = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Timer ticks run on a background thread. Each check is posted to handler so
				// that it runs in order with the other posted list updates.
				handler.post(new Runnable() {
					@Override
					public void run() {
						final long waitTime = System.currentTimeMillis() - startTime;
						if (waitTime >= 35000) {
							timer.cancel();
							// ungroupPending must be cleared before the posted reload runs, since
							// reloadDeviceList returns while it is set.
							ungroupPending = false;
							reloadDeviceList();
							WAApplication.instance.showLoading(getActivity(), false, null);
							String s = resources.getString(R.string.Speaker_ungroup_timed_out__refresh_system);
							WAApplication.instance.showToast(getActivity(), true, s);
							dragInProgress = false;
							WAApplication.instance.refreshEnabled = true;
							return;
						}

						List<DeviceItem> devItemList = DeviceManager.getInstance().getDeviceList();
						// Each check crosses off the noted slaves now listed as standalone
						// devices. Example: with [X, Y] noted, X appears on the first check,
						// leaving [Y]; Y appears on the second, the list is empty and the ungroup
						// succeeds. A master with no recorded slaves succeeds on the first check.
						for (DeviceItem d : devItemList) {
							if (slaveUUIDList.contains(d.uuid)) {
								DebugLog.logVerbose("MUZO-UI", "slaveUUIDList.contains(d.uuid): " + d.Name);
								slaveUUIDList.remove(d.uuid);
							}
						}
						boolean isUngroupComplete = slaveUUIDList.size() == 0;
						if (isUngroupComplete) {
							timer.cancel();
							ungroupPending = false;
							reloadDeviceList();
							WAApplication.instance.showLoading(getActivity(), false, null);
							String s = resources.getString(R.string.Speaker_ungrouped);
							WAApplication.instance.showToast(getActivity(), true, s);
							dragInProgress = false;
							WAApplication.instance.refreshEnabled = true;
						}
						// Every check that does not time out, including the successful one, asks
						// for a new device search so that the released slaves are found again.
						WAApplication.instance.serviceManager.searchDevices();
					}
				});
			}
		}, 5000, 3000);
	}

	/**
	 * Releases devices from a group by kicking them out. ungroup true releases every slave routed
	 * to slaveItem; false releases only slaveItem from routerItem. It sets joinPending, redraws a
	 * predicted list in which each released device is a standalone master, turns off
	 * refreshEnabled, sends kickoutSlave for each device and hands the wait to pollGroupChange.
	 */
	public void applyGroupChange(final boolean ungroup, final DeviceItem slaveItem, final DeviceItem routerItem) {
		if (ungroup) {
			List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(slaveItem.uuid);
			// Nothing to release: the drag state is cleared and the list reloaded without setting
			// joinPending.
			if (slaves.size() == 0) {
				dragInProgress = false;
				reloadDeviceList();
				return;
			}
		}
		// Set before the redraw is posted, so the posted ensureCurrentDevice returns at once and
		// outside reloads stay blocked until pollGroupChange clears the flag.
		joinPending = true;
		List<DeviceItem> UUIDList = new ArrayList<DeviceItem>();
		if (ungroup) {
			List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(slaveItem.uuid);
			UUIDList.addAll(slaves);
		} else {
			if (routerItem != null) {
				UUIDList.addAll(Arrays.asList(slaveItem));
			}
		}
		// A drag or startMultiRoomDrop normally fills the snapshot; otherwise it is built here
		// from the adapter list.
		if (deviceSnapshot == null || deviceSnapshot.length <= 0) {
			List<DeviceItem> list = deviceAdapter.getDeviceList();
			DeviceItem[] deviceDbArr = list.toArray(new DeviceItem[0]);
			deviceSnapshot = new DeviceItem[deviceDbArr.length];
			for (int ii = 0; ii < deviceDbArr.length; ii++) {
				DeviceItem cloneDbItem = deviceDbArr[ii].cloneVal();
				deviceSnapshot[ii] = cloneDbItem;
			}
		}
		if (deviceSnapshot == null || deviceSnapshot.length <= 0) {
			return;
		}
		// The prediction works on further clones, so deviceSnapshot itself keeps the state from
		// before the change.
		List<DeviceItem> deviceUiList = new ArrayList<DeviceItem>();
		for (int i = 0; i < deviceSnapshot.length; i++) {
			DeviceItem cloneUiItem = deviceSnapshot[i].cloneVal();
			deviceUiList.add(cloneUiItem);
		}

		for (int i = 0; i < UUIDList.size(); i++) {
			for (int j = 0; j < deviceUiList.size(); j++) {
				DeviceItem cloneUiItem = deviceUiList.get(j);
				if (cloneUiItem.uuid.equals(UUIDList.get(i).uuid)) {
					cloneUiItem.pendSlave = "master";
					// The made-up Router is the current time in milliseconds followed by "pos" and
					// the row index, so no two released rows share a Router value.
					cloneUiItem.Router = System.currentTimeMillis() + "pos" + j;
					cloneUiItem.RouterAlias = "RouterAlias" + j;
				}
			}
		}
		final List<DeviceItem> arrangedList = deviceAdapter.arrangeDevices(deviceUiList);
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				dragListView.removeAllViewsInLayout();
				deviceAdapter.setDeviceList(arrangedList);
				deviceAdapter.notifyDataSetChanged();
				ensureCurrentDevice();
			}
		});
		WAApplication.instance.refreshEnabled = false;
		if (ungroup) {
			List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(slaveItem.uuid);

			// The released slaves are also dropped from DeviceManager and their controllers
			// removed, so pollGroupChange sees success only once discovery adds one of them back.
			for (DeviceItem d : slaves) {
				MultiroomApi.kickoutSlave(slaveItem.IP, d.IP, null);
				ServiceManager.getInstance().removeController(d.uuid);
				DeviceManager.getInstance().removeDeviceItem(d.uuid);
			}
			pollGroupChange(slaves, true);
		} else {
			if (routerItem != null) {
				MultiroomApi.kickoutSlave(routerItem.IP, slaveItem.IP, null);
				// Saved for the non-ungroup branch of pollGroupChange, which receives slaveItem as
				// its only expected device.
				pendingMasterUuid = routerItem.uuid;
				pendingSlaveUuid = slaveItem.uuid;
				pollGroupChange(Arrays.asList(slaveItem), false);
			}
		}
	}

	/**
	 * Join used by the offline model. The target is asked for its network security, the first
	 * returned value is stored as its psk, connectToMasterAp starts the connection and
	 * startSlaveJoin waits for it. The dragged device arrives as master and the target router as
	 * slave; on error the drag state is undone and the list reloaded.
	 */
	private void startWpsJoin(final DeviceItem master, final DeviceItem slave) {
		MultiroomApi.getNetworkSecurity(slave, new MultiroomApi.SecurityCallback() {
			@Override
			public void onSecurity(String s1, String s2) {
				String loadText = resources.getString(R.string.Please_wait);
				WAApplication.instance.showLoading(getActivity(), true, loadText);
				slave.devStatus.psk = s1;
				WifiConnector.connectToMasterAp(master, slave);
				startSlaveJoin(master, slave);
			}

			@Override
			public void onError(Throwable error) {
				DebugLog.logVerbose("MUZO-UI", "doStartWPSServer onFailure: " + error);
				groupPolling = false;
				reloadDeviceList();
				WAApplication.instance.showLoading(getActivity(), false, null);
				String s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
				WAApplication.instance.showToast(getActivity(), true, s);
				dragInProgress = false;
				WAApplication.instance.refreshEnabled = true;
			}
		});
	}

	/**
	 * Same join as startWpsJoin, for a device already in another group: connectSlaveToMaster also
	 * receives its old router before startSlaveJoin waits for the move.
	 */
	private void startWpsJoinWithRouter(final DeviceItem master, final DeviceItem oldMaster, final DeviceItem slave) {
		MultiroomApi.getNetworkSecurity(slave, new MultiroomApi.SecurityCallback() {
			@Override
			public void onSecurity(String s1, String s2) {
				String loadText = resources.getString(R.string.Please_wait);
				WAApplication.instance.showLoading(getActivity(), true, loadText);
				slave.devStatus.psk = s1;
				WifiConnector.connectSlaveToMaster(master, oldMaster, slave);
				SlaveDeviceManager.getInstance().getDevicesByRouter(oldMaster.uuid);
				startSlaveJoin(master, slave);
			}

			@Override
			public void onError(Throwable error) {
				DebugLog.logVerbose("MUZO-UI", "doStartWPSServer 3 param onFailure: " + error);
				groupPolling = false;
				reloadDeviceList();
				WAApplication.instance.showLoading(getActivity(), false, null);
				String s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
				WAApplication.instance.showToast(getActivity(), true, s);
				dragInProgress = false;
				WAApplication.instance.refreshEnabled = true;
			}
		});
	}

	/**
	 * Redraws the list with the joining device (masterItem) shown as a slave of slaveItem. It then
	 * polls slaveItem's slave list after 3 s and every 5 s until masterItem's uuid appears or 35 s
	 * pass. On success the reported entry is added to SlaveDeviceManager and the device is
	 * refreshed. It relies on the deviceSnapshot filled by the drag that led here.
	 */
	private void startSlaveJoin(final DeviceItem masterItem, final DeviceItem slaveItem) {
		String loadText = resources.getString(R.string.Please_wait);
		WAApplication.instance.showLoading(getActivity(), true, loadText);
		WAApplication.instance.refreshEnabled = false;
		for (int i = 0; i < deviceSnapshot.length; i++) {
			if (deviceSnapshot[i].uuid.equals(masterItem.uuid)) {
				deviceSnapshot[i].pendSlave = "slave";
				deviceSnapshot[i].Router = slaveItem.uuid;
				deviceSnapshot[i].RouterAlias = slaveItem.Name;
				break;
			}
		}
		final List<DeviceItem> arrangedList = deviceAdapter.arrangeDevices(Arrays.asList(deviceSnapshot));
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				dragListView.removeAllViewsInLayout();
				deviceAdapter.setDeviceList(arrangedList);
				deviceAdapter.notifyDataSetChanged();
				ensureCurrentDevice();
			}
		});

		final Timer timer = new Timer();
		final long startTime = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						final long waitTime = System.currentTimeMillis() - startTime;
						if (waitTime >= 35000) {
							timer.cancel();
							groupPolling = false;
							reloadDeviceList();
							WAApplication.instance.showLoading(getActivity(), false, null);
							String s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
							WAApplication.instance.showToast(getActivity(), true, s);
							dragInProgress = false;
							WAApplication.instance.refreshEnabled = true;
							return;
						}
						// Skips a check while the previous request is outstanding, so a slow
						// device has at most one request in flight.
						if (groupPolling)
							return;
						groupPolling = true;
						MultiroomApi.getSlaveList(slaveItem, new MultiroomApi.GroupListCallback() {
							@Override
							public void onGroups(final List<DeviceItem> slaveList) {
								DeviceItem dvSlave = null;
								boolean bSend = false;
								for (int i = 0; i < slaveList.size(); i++) {
									DeviceItem dv = slaveList.get(i);
									if (dv.uuid.equals(masterItem.uuid)) {
										bSend = true;
										dvSlave = dv;
										break;
									}
								}
								if (bSend) {
									timer.cancel();
									SlaveDeviceManager.getInstance().addDeviceItem(dvSlave.uuid, dvSlave);
									WAApplication.deviceService.refreshDevice(dvSlave.uuid);
									reloadDeviceList();
									WAApplication.instance.showLoading(getActivity(), false, null);
									String s = resources.getString(R.string.Multi__room_mode_successful);
									WAApplication.instance.showToast(getActivity(), true, s);
									dragInProgress = false;
									WAApplication.instance.refreshEnabled = true;
								}
								groupPolling = false;
							}

							@Override
							public void onError(final Throwable error) {
								// A failed request shows a toast but leaves the timer running, so
								// the join can still succeed before the timeout.
								String s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
								WAApplication.instance.showToast(getActivity(), true, s);
								groupPolling = false;
							}
						});
					}
				});
			}
		}, 3000, 5000);
	}

	/**
	 * Waits for a release to settle. The first check runs after 3 s, then every 2 s, with a 40 s
	 * timeout. Unlike the other pollers, these checks run directly on the Timer thread instead of
	 * being posted to handler. A refresh is requested on every tick.
	 */
	public void pollGroupChange(final List<DeviceItem> expectedSlaves, final boolean isUngroup) {
		String s = resources.getString(R.string.Please_wait);
		WAApplication.instance.showLoading(getActivity(), true, s);
		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long waitTime = System.currentTimeMillis() - startTime;
				if (waitTime >= 40000) {
					timer.cancel();
					// joinPending is cleared before reloadDeviceList so that the reload is not
					// skipped.
					joinPending = false;
					reloadDeviceList();
					WAApplication.instance.showLoading(getActivity(), false, null);
					String s = resources.getString(R.string.Speaker_ungroup_timed_out__refresh_system);
					WAApplication.instance.showToast(getActivity(), true, s);
					dragInProgress = false;
					WAApplication.instance.refreshEnabled = true;
					return;
				}

				boolean found = false;
				if (isUngroup) {
					// done as soon as any released speaker shows up again as a standalone device
					for (DeviceItem expectedSlave : expectedSlaves) {
						DeviceItem master = DeviceManager.getInstance().getDeviceItem(expectedSlave.uuid);
						if (master == null)
							continue;
						else {
							found = true;
							break;
						}
					}
				} else {
					// Release of a single slave, reached from applyGroupChange. Once both ready
					// flags are set, the released device is dropped from SlaveDeviceManager. Under
					// the DeviceManager lock, if it is not yet a standalone device, its deviceMap
					// entry supplies the IP for a standalone master record that is sent to
					// updateDevice. Success follows either way.
					if (masterReady && slaveReady) {
						SlaveDeviceManager.getInstance().removeDeviceItem(pendingSlaveUuid);
						DeviceManager.getInstance().lockDevices();
						DeviceItem dv = DeviceManager.getInstance().getDeviceItem(pendingSlaveUuid);
						if (dv == null) {
							DeviceItem currentMaster = expectedSlaves.get(0);
							DeviceItem savedMaster = DeviceManager.deviceMap.get(currentMaster.uuid);
							if (savedMaster != null) {
								currentMaster.IP = savedMaster.IP;
								currentMaster.pendSlave = "master";
								currentMaster.Router = "";
								currentMaster.RouterAlias = "";
								currentMaster.devStatus.setInternet(1);
								WAApplication.deviceService.updateDevice(currentMaster);
							}
						}
						DeviceManager.getInstance().unlockDevices();
						found = true;
					}
				}
				if (found) {
					timer.cancel();
					joinPending = false;
					reloadDeviceList();
					WAApplication.instance.showLoading(getActivity(), false, null);
					String s = resources.getString(R.string.Speaker_ungrouped);
					WAApplication.instance.showToast(getActivity(), true, s);
					dragInProgress = false;
					WAApplication.instance.refreshEnabled = true;
				}
				WAApplication.instance.serviceManager.searchDevices();
			}
		}, 3000, 2000);
	}

	/**
	 * Online grouping model, based on pendMask. On a drop, dragInProgress is cleared first and set
	 * again only when the drop actually starts an action. A masked row dropped on a master, or on an unmasked
	 * slave, joins with volume sync. An unmasked row dropped on the release row starts a routed
	 * drop. Exceptions, for example an unresolved router, are ignored silently.
	 */
	private void handleOnlineDrag(final int i, final int j, boolean isTruth) {
		if (isTruth) {
			dragInProgress = false;
		}
		try {
			if (dragItem == null) {
				return;
			}
			// Only rows that are slaves, or whose IP is not deviceApIp, are handled; other rows
			// get no preview and no action.
			if ((dragItem.pendSlave.equals("slave") || !dragItem.IP.equals(config.AppConfig.deviceApIp))) {
				// The router is the dragged row's Router or, when that is empty, the uuid whose
				// address in deviceIpMap equals deviceApIp.
				String uuid = dragItem.Router;
				if (TextUtils.isEmpty(uuid)) {
					for (Map.Entry<String, String> entry : DeviceManager.deviceIpMap.entrySet()) {
						if (entry.getValue() != null) {
							if (entry.getValue().equals(config.AppConfig.deviceApIp)) {
								uuid = entry.getKey();
								break;
							}
						}
					}
				}
				final DeviceItem toDeviceItem = deviceSnapshot[j];
				DeviceItem router = DeviceManager.getInstance().getDeviceItem(uuid);
				String str = "";
				String tmp = "";
				String uuidTmp = "";
				// When this throws on a drop, dragInProgress is already false, so
				// onDestroyFloatView reloads the list.
				str = router.Name;
				tmp = str;
				uuidTmp = router.uuid;
				String status = normalStatus;
				// The target row only selects the case; the join and the release both use the
				// router resolved above, not the target row's device.
				if (dragItem.pendMask.equals("mask")) {
					if (toDeviceItem.pendSlave.equals("master")) {
						status = groupNameFormat;
						if (isTruth) {
							dragInProgress = true;
							final DeviceItem fromDeviceItem = dragItem;
							startVolumeSyncJoin(fromDeviceItem, router);
						}
					} else if (toDeviceItem.pendSlave.equals("slave") && toDeviceItem.pendMask.equals("unmask")) {
						status = groupNameFormat;
						if (isTruth) {
							dragInProgress = true;
							DeviceItem fromDeviceItem = dragItem;
							startVolumeSyncJoin(fromDeviceItem, router);
						}
					}
				} else if (dragItem.pendMask.equals("unmask")) {
					DebugLog.logWarn("dragdrop", "from unmask --->" + toDeviceItem.pendSlave);
					if (toDeviceItem.pendSlave.equals("end release")) {
						status = releaseStatus;
						if (isTruth) {
							dragInProgress = true;
							final DeviceItem fromDeviceItem = dragItem;
							startRoutedDrop(fromDeviceItem, router);
						}
					}
				}
				// The preview text and the line both name the resolved router.
				if (!isTruth) {
					showRowStatus(status, router.Name);
					updatePointerLines(j, status, tmp, uuidTmp);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Releases by masking: the router is told to mask the slave, and startMaskToggle waits for the
	 * slave to be listed as "mask".
	 */
	private void startRoutedDrop(final DeviceItem slaveItem, final DeviceItem routerItem) {
		MultiroomApi.maskSlave(routerItem.IP, slaveItem.IP, null);
		startMaskToggle(slaveItem, routerItem, true);
	}

	/**
	 * Asks the router to unmask the dragged device, waits for "unmask", and at once copies the
	 * router's current volume to the dragged device. Example: a router at 40 sets the dragged
	 * device's local volume to 40 and sends 40 through the device named by its Router; with no
	 * such device nothing is set or sent. The volume step does not wait for the poll.
	 */
	private void startVolumeSyncJoin(final DeviceItem masterItem, final DeviceItem slaveItem) {
		MultiroomApi.unmaskSlave(slaveItem.IP, masterItem.IP, null);
		startMaskToggle(masterItem, slaveItem, false);

		DeviceInfoExt devInfoExt = slaveItem.devInfoExt;
		int vol = devInfoExt.getDlnaCurrentVolume();

		DeviceItem routerMasterDeviceItem = DeviceManager.getInstance().getDeviceItem(masterItem.Router);
		if (routerMasterDeviceItem != null) {
			masterItem.devInfoExt.setDlnaCurrentVolumeByLocal(vol);
			MultiroomApi.setSlaveVolume(routerMasterDeviceItem, masterItem, vol);
		}
	}

	/**
	 * Previews the opposite pendMask for slaveItem in deviceSnapshot, then polls masterItem's
	 * slave list. The first check runs after 1 s, then every 3 s, with a 15 s timeout. Success is
	 * when slaveItem is listed as "mask" (isUngroup) or "unmask". currentDevice is cleared on
	 * success, so ensureCurrentDevice picks a current device again.
	 */
	private void startMaskToggle(final DeviceItem slaveItem, final DeviceItem masterItem, final boolean isUngroup) {
		String loadText = resources.getString(R.string.Please_wait);
		WAApplication.instance.showLoading(getActivity(), true, loadText);
		WAApplication.instance.refreshEnabled = false;

		for (int i = 0; i < deviceSnapshot.length; i++) {
			if (deviceSnapshot[i].uuid.equals(slaveItem.uuid)) {
				deviceSnapshot[i].pendSlave = "slave";
				// Example: a "mask" entry becomes "unmask"; any other value becomes "mask".
				deviceSnapshot[i].pendMask = slaveItem.pendMask.equals("mask") ? "unmask" : "mask";
				break;
			}
		}
		final List<DeviceItem> arrangedList = deviceAdapter.arrangeDevices(Arrays.asList(deviceSnapshot));
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				dragListView.removeAllViewsInLayout();
				deviceAdapter.setDeviceList(arrangedList);
				deviceAdapter.notifyDataSetChanged();
				ensureCurrentDevice();
			}
		});

		final Timer timer = new Timer();
		final long startTime = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						final long waitTime = System.currentTimeMillis() - startTime;
						if (waitTime >= 15000) {
							timer.cancel();
							groupPolling = false;
							reloadDeviceList();
							WAApplication.instance.showLoading(getActivity(), false, null);
							String s = "";
							if (isUngroup) {
								s = resources.getString(R.string.Speaker_ungroup_timed_out__refresh_system);
							} else {
								s = resources.getString(R.string.Multi__room_mode_timed_out__refresh_system);
							}
							WAApplication.instance.showToast(getActivity(), true, s);
							dragInProgress = false;
							WAApplication.instance.refreshEnabled = true;
							return;
						}
						if (groupPolling)
							return;
						groupPolling = true;
						MultiroomApi.getSlaveList(masterItem, new MultiroomApi.GroupListCallback() {
							@Override
							public void onGroups(final List<DeviceItem> groups) {
								DeviceItem foundDev = null;
								boolean bSend = false;
								for (int i = 0; i < groups.size(); i++) {
									DeviceItem p = groups.get(i);
									// Both the uuid and the expected mask state must match; if no
									// entry matches, bSend stays false.
									bSend = isUngroup ? p.uuid.equals(slaveItem.uuid) && p.pendMask.equals("mask") : p.uuid.equals(slaveItem.uuid)
											&& p.pendMask.equals("unmask");
									if (bSend) {
										foundDev = p;
										break;
									}
								}

								if (bSend) {
									// The router's uuid and name are written into the reported
									// entry before it is stored in SlaveDeviceManager, and its
									// mask state is copied to the DeviceManager record.
									foundDev.Router = masterItem.uuid;
									foundDev.RouterAlias = masterItem.Name;
									timer.cancel();
									SlaveDeviceManager.getInstance().addDeviceItem(foundDev.uuid, foundDev);
									DeviceItem dlv = DeviceManager.getInstance().getDeviceItem(foundDev.uuid);
									if (dlv != null) {
										dlv.pendMask = foundDev.pendMask;
									}
									WAApplication.instance.currentDevice = null;
									reloadDeviceList();
									WAApplication.instance.showLoading(getActivity(), false, null);
									if (isUngroup) {
										WAApplication.instance.showToast(getActivity(), true,
												resources.getString(R.string.Speaker_ungrouped));
									} else {
										WAApplication.instance.showToast(getActivity(), true, resources
												.getString(R.string.Multi__room_mode_successful));
									}
									dragInProgress = false;
									WAApplication.instance.refreshEnabled = true;
								}
								groupPolling = false;
							}

							@Override
							public void onError(final Throwable error) {
								// Unlike startSlaveJoin, a failed request is silent; the next
								// check retries until the 15 s timeout.
								groupPolling = false;
							}
						});
					}
				});
			}
		}, 1000, 3000);
	}

	/**
	 * Full list reload, posted to handler. When the app is in the background, the only action is
	 * returning to the menu tab when no devices remain. The reload is skipped entirely while an
	 * ungroup or join is pending.
	 */
	public void reloadDeviceList() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (WAApplication.instance == null) {
					return;
				}
				if (!WAApplication.instance.isAppInForeground()) {
					int deviceNumbers = DeviceManager.getInstance().getDeviceCount();
					if (deviceNumbers < 1) {
						((MusicContentPagersActivity) getActivity()).selectMenuTab(true);
					}
					return;
				}
				if (ungroupPending || joinPending) {
					return;
				}
				// The adapter rebuilds the sorted list. Old row views are removed before the new
				// list is set, and notifyDataSetChanged lays out fresh rows.
				List<DeviceItem> sortedList = deviceAdapter.loadDevices();
				dragListView.removeAllViewsInLayout();
				deviceAdapter.setDeviceList(sortedList);
				DebugLog.logVerbose("MUZO-UI", "ContentRT-reloadData-sortedList：" + sortedList.size());
				deviceAdapter.notifyDataSetChanged();
				if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
					MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
					activity.sendBroadcast(new Intent("all status   update"));
				}
				// Runs last so that the current-device choice sees the new adapter list.
				ensureCurrentDevice();
			}
		});
	}

	/**
	 * Keeps a valid current device and does nothing while a join or ungroup is pending. With no
	 * devices it clears the menu uuid and shows the empty state. A current device still in
	 * DeviceManager is kept; otherwise the first adapter row that is a master, is present in
	 * DeviceManager and DeviceListManager, is not in backup build and has a controller becomes
	 * current.
	 */
	public void ensureCurrentDevice() {
		if (ungroupPending || joinPending) {
			return;
		}
		if (!(DeviceManager.getInstance().getDeviceCount() > 0)) {
			MenuSlideManager.getInstance().setUuid(null);
			showSpeakerList(false);
			IndicatorFragmentActivity.miniBarEnabled = false;
			return;
		}
		showSpeakerList(true);
		IndicatorFragmentActivity.miniBarEnabled = true;
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if (currentDevice != null && DeviceManager.getInstance().getDeviceItem(currentDevice.uuid) != null) {
			return;
		}
		List<DeviceItem> deviceList = deviceAdapter.getDeviceList();
		if (deviceList == null || deviceList.size() <= 0) {
			return;
		}
		for (DeviceItem device : deviceList) {
			if (!device.pendSlave.equals("master")) {
				continue;
			}
			DeviceItem routerItem = DeviceManager.getInstance().getDeviceItem(device.uuid);
			if (routerItem == null || routerItem.uuid == null) {
				continue;
			}
			if (DeviceListManager.getInstance().findDevice(routerItem.uuid) == null) {
				continue;
			}
			if (device.devStatus.isBuildBackup()) {
				continue;
			}
			final DeviceController deviceController = ServiceManager.getInstance().getController(routerItem.uuid);
			// A qualifying master without a controller ends the search here, leaving the mini bar
			// enabled, rather than trying later rows.
			if (deviceController == null) {
				return;
			}
			WAApplication.instance.setDeviceController(deviceController);
			MenuSlideManager.getInstance().clear();
			WAApplication.instance.currentDevice = routerItem;
			WAApplication.instance.selectedDeviceUuid = routerItem.uuid;
			MenuSlideManager.getInstance().setUuid(routerItem.uuid);
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity()).refreshMiniBar();
					}
				}
			});

			return;
		}
		// No row qualified, so the mini bar is turned off while the list stays visible.
		IndicatorFragmentActivity.miniBarEnabled = false;
	}

	/**
	 * Builds the controller that draws the floating row, snapshots the list when a drag starts and
	 * cleans up when it ends; the settings below choose the handle ids, modes and background.
	 */
	public DragSortController createDragController(DragSortListView v) {
		DragSortController dragSortController = new DragSortController(v) {
			private ImageView floatImage;
			private FrameLayout floatFrame;
			private ImageView floatBackground;
			private int bgColor = 0xff000000;
			private int dimColor = 0xaa000000;
			Bitmap dragBitmap;

			@Override
			public void setBackgroundColor(int i) {
				bgColor = i;
			}

			@Override
			public View onCreateFloatView(int position) {
				// Converts the adapter position to a child index. Example: position 5 with one
				// header and a first visible position of 3 is child 3.
				View itemView = v.getChildAt(position + v.getHeaderViewsCount() - v.getFirstVisiblePosition());
				if (itemView == null) {
					return null;
				}
				itemView.setPressed(false);
				itemView.setDrawingCacheEnabled(true);
				// The row is copied into its own bitmap while the drawing cache is on, so the
				// cache can be turned off right away; onDestroyFloatView recycles this copy.
				dragBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
				itemView.setDrawingCacheEnabled(false);

				// The frame and its two images are built on the first drag and reused afterwards.
				if (floatFrame == null) {
					floatFrame = new FrameLayout(v.getContext());
					floatImage = new ImageView(getActivity());
					floatBackground = new ImageView(getActivity());
					floatFrame.addView(floatBackground);
					floatFrame.addView(floatImage);
					floatBackground.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
					floatFrame.setBackgroundResource(R.drawable.ic_sortview_unknown_bg_black);
				}

				floatImage.setBackgroundColor(bgColor);
				floatImage.setPadding(0, 0, 0, 0);
				floatImage.setImageBitmap(dragBitmap);

				FrameLayout.LayoutParams lpr = new FrameLayout.LayoutParams(itemView.getWidth(), itemView.getHeight());
				lpr.gravity = Gravity.CENTER;
				floatImage.setLayoutParams(lpr);
				// The white background set here replaces bgColor on the floating image.
				floatImage.setBackgroundColor(0xffffffff);

				floatBackground.setLayoutParams(lpr);
				floatFrame.setBackgroundColor(bgColor);
				floatFrame.setPadding(0, 0, 0, 0);
				floatFrame.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));

				return floatImage;
			}

			@Override
			public void onDestroyFloatView(View floatView) {
				if (floatView instanceof FrameLayout) {
					((FrameLayout) floatView).setBackgroundDrawable(null);
				}
				dragBitmap.recycle();
				dragBitmap = null;
				dragItem = null;
				dragLineView.clearPoints();

				// When a drop started an action, that action's poller reloads on completion;
				// otherwise refresh is turned back on and the list reloaded here.
				if (!dragInProgress) {
					WAApplication.instance.refreshEnabled = true;
					reloadDeviceList();
				}
			}

			// Every drag, even a refused one, first replaces deviceSnapshot and dragItem. A drag
			// is refused when only one real speaker is listed, or when the dragged device is in
			// backup build, which also runs a firmware check. A refused drag calls cancelDrag and
			// returns true without calling super.
			@Override
			public boolean startDrag(int position, int x, int y) {
				DeviceItem[] deviceDbArr = deviceAdapter.getDeviceList().toArray(new DeviceItem[0]);
				deviceSnapshot = new DeviceItem[deviceDbArr.length];
				for (int ii = 0; ii < deviceDbArr.length; ii++) {
					DeviceItem cloneDbItem = deviceDbArr[ii].cloneVal();
					deviceSnapshot[ii] = cloneDbItem;
				}
				dragItem = deviceSnapshot[position];
				int count = 0;
				for (DeviceItem devSnapshot : deviceAdapter.getDeviceList()) {
					// The add-speaker and release placeholder rows are not speakers; counting
					// stops at two because only the single-speaker case matters.
					if (devSnapshot.uuid.equals("add speaker uuid") || devSnapshot.uuid.equals("end release remain uuid")) {
						continue;
					}
					count++;
					if (count >= 2) {
						break;
					}
				}
				if (count == 1) {
					dragListView.cancelDrag();
					return true;
				}
				if (dragItem != null && dragItem.devStatus.isBuildBackup()) {
					dragListView.cancelDrag();
					deviceAdapter.checkFirmwareUpgrade(dragItem);
					return true;
				}
				dragPosition = position;
				dragInProgress = true;

				// Refreshes stay paused from here until onDestroyFloatView or the dropped action's
				// poller turns them back on.
				WAApplication.instance.refreshEnabled = false;
				return super.startDrag(position, x, y);
			}
		};
		dragSortController.setFlingHandleId(R.id.drag_handle_none);
		dragSortController.setDragHandleId(R.id.drag_handle);
		dragSortController.setClickRemoveId(R.id.click_remove);
		dragSortController.setRemoveEnabled(removeEnabled);
		dragSortController.setSortEnabled(sortEnabled);
		dragSortController.setDragInitMode(sortMode);
		dragSortController.setRemoveMode(removeMode);
		dragSortController.setBackgroundColor(0xff000000);
		dragSortController.setClickListener(new DragSortController.ClickListener() {
			@Override
			public void onLongClick(int position) {
			}

			@Override
			public void onClick(int position) {
				// A plain tap on an on-screen row is forwarded as a click on its album view.
				View item = dragListView.getChildAt(position - dragListView.getFirstVisiblePosition());
				if (item != null) {
					View cover = item.findViewById(R.id.vsong_album);
					if (cover != null) {
						cover.performClick();
					}
				}
			}
		});
		return dragSortController;
	}

	/**
	 * Looks only at on-screen rows, starting from the last visible one. Each list child wraps a
	 * ViewGroup tagged with the adapter's ViewHolder, and that inner group is returned when the
	 * holder's uuid matches. Group header rows use "begin group master uuid" plus the device uuid
	 * and are never matched. Returns null when the row is not visible.
	 */
	private ViewGroup findRowByUuid(String uuid) {
		int first = dragListView.getFirstVisiblePosition();
		int last = dragListView.getLastVisiblePosition();

		for (int i = last; i >= first; i--) {
			try {
				ViewGroup v = (ViewGroup) dragListView.getChildAt(i - first);
				if (v == null)
					continue;
				final ViewGroup p = (ViewGroup) v.getChildAt(0);
				if (p == null)
					continue;
				DeviceListAdapter.ViewHolder h = (DeviceListAdapter.ViewHolder) p.getTag();
				if (h != null) {
					String rid = h.uuid;
					if (rid.equals(uuid)) {
						return p;
					}
				}
				if (h != null) {
					String bgm_rid = "begin group master uuid" + uuid;
					String rid = h.uuid;
					if (rid.equals(bgm_rid))
						continue;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private void initDragViews() {
		dragLineView = (DragLineView) rootView.findViewById(R.id.vdslv_lines);
		// The line color comes from R.color.transparent.
		dragLineView.setPaintColor(resources.getColor(R.color.transparent));
		dragListView = (DragSortListView) rootView.findViewById(R.id.vdslv);
		// One controller serves as both the float view manager and the touch listener, so touches
		// reach its startDrag and its click handling.
		floatViewManager = createDragController(dragListView);
		dragListView.setFloatViewManager(floatViewManager);
		dragListView.setOnTouchListener(floatViewManager);
		dragListView.setDragEnabled(dragEnabled);
		dragListView.setSwitchItemNow(false);
		dragListView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data == null) {
			return;
		}

		if (data instanceof MessageMenuRightFragObject) {
			final MessageMenuRightFragObject object = (MessageMenuRightFragObject) data;
			final RightFragMessageData messageType = object.getType();

			// Add and remove messages reload at once when not enabled; when enabled, they are
			// dropped while a drag action runs, whose poller reloads at the end.
			if (messageType.action.equals("Action_Slave_Added") || messageType.action.equals("Action_Device_Added")) {
				if (!messageType.enabled) {
					reloadDeviceList();
				} else {
					if (!dragInProgress) {
						reloadDeviceList();
					}
				}
				return;
			}

			if (messageType.action.equals("Action_Slave_Removed") || messageType.action.equals("Action_Device_Removed")) {
				if (!messageType.enabled) {
					reloadDeviceList();
				} else {
					if (!dragInProgress) {
						reloadDeviceList();
					}
				}
				return;
			}

			if (messageType.action.equals("Action_Device__Update_Status")) {
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (deviceAdapter == null) {
							return;
						}
						// Example: with 4 stored, a message carrying 4 does nothing; one carrying
						// 5 is stored and the rows are invalidated.
						boolean isSame = statusVersion == messageType.deviceStatus;
						if (isSame)
							return;

						statusVersion = messageType.deviceStatus;
						deviceAdapter.notifyDataSetInvalidated();
					}
				});
				return;
			}

			if (messageType.action.equals("Action_Update_DragUI_Volume")) {
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (deviceAdapter == null) {
							return;
						}
						deviceAdapter.notifyDataSetInvalidated();
					}
				});
				return;
			}

			if (messageType.action.equals("Action_Update_DragUI_All")) {
				final MessageDataItem msg = (MessageDataItem) object.getMessage();
				final String strDevUUID = msg.strDevUUID;

				// The message must carry a uuid; the visible rows are scanned for that device's
				// row or its group header row.
				if (strDevUUID == null || strDevUUID.length() <= 0) {
					return;
				}

				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int first = dragListView.getFirstVisiblePosition();
						int last = dragListView.getLastVisiblePosition();

						for (int i = first; i <= last; i++) {
							try {
								ViewGroup newntV = (ViewGroup) dragListView.getChildAt(i - first);
								// A missing child ends the whole scan rather than skipping one
								// row; exceptions in a row are swallowed so that the scan goes on.
								if (newntV == null) {
									return;
								}

								View newView = (View) newntV.getChildAt(0);

								if (newView == null) {
									return;
								}

								if (newView.getTag() instanceof DeviceListAdapter.ViewHolder) {
									DeviceListAdapter.ViewHolder holder = (DeviceListAdapter.ViewHolder) newView.getTag();
									if (holder != null) {
										if (holder.uuid.equals(strDevUUID)) {
											DeviceItem dv = DeviceManager.getInstance().getDeviceItem(strDevUUID);
											if (dv == null) {
												dv = SlaveDeviceManager.getInstance().getDeviceItem(strDevUUID);
											}

											if (dv != null) {
												// A device row gets only its volume bar in
												// volume-only mode and a full rebind otherwise; a
												// group header row gets group volume or master
												// binding.
												if (volumeOnlyMode) {
													if (holder.volumeSeekBar != null) {
														int vol = dv.devInfoExt.getDlnaCurrentVolume();
														holder.volumeSeekBar.setProgress(vol);
													}
												} else {
													bindRowState(holder, dv, i, true);
												}
												((MusicContentPagersActivity) getActivity()).refreshMiniBar();
											}
										} else if (holder.uuid.equals("begin group master uuid" + strDevUUID)) {
											DeviceItem dv = DeviceManager.getInstance().getDeviceItem(strDevUUID);
											if (dv == null) {
												dv = SlaveDeviceManager.getInstance().getDeviceItem(strDevUUID);
											}

											if (dv != null) {
												if (volumeOnlyMode) {
													bindRowGroupSlave(holder, dv, i, true);
												} else {
													bindRowMaster(holder, dv, i, true);
												}
												((MusicContentPagersActivity) getActivity()).refreshMiniBar();
											}
										}
									}
								}

							} catch (Exception ex) {
							}
						}
					}
				});
				return;
			}

			if (messageType.action.equalsIgnoreCase("Action_Update_DragUI_Group_Volume")) {
				final MessageDataItem msg = (MessageDataItem) object.getMessage();
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int first = dragListView.getFirstVisiblePosition();
						int last = dragListView.getLastVisiblePosition();

						for (int i = first; i <= last; i++) {
							try {
								ViewGroup newntV = (ViewGroup) dragListView.getChildAt(i - first);
								if (newntV == null) {
									return;
								}

								View newView = (View) newntV.getChildAt(0);

								if (newView == null) {
									return;
								}

								if (newView.getTag() instanceof DeviceListAdapter.ViewHolder) {
									DeviceListAdapter.ViewHolder holder = (DeviceListAdapter.ViewHolder) newView.getTag();
									// Header rows for the device are matched with contains. A
									// device not in DeviceManager is looked up as a slave, and its
									// router's header gets a group volume refresh; a slave missing
									// there too throws and is swallowed.
									if (holder != null && holder.uuid.contains("begin group master uuid" + msg.strDevUUID)) {
										DeviceItem dv = DeviceManager.getInstance().getDeviceItem(msg.strDevUUID);
										if (dv == null) {
											dv = SlaveDeviceManager.getInstance().getDeviceItem(msg.strDevUUID);
											if (holder.uuid.contains(dv.Router)) {
												DeviceItem p = DeviceManager.getInstance().getDeviceItem(dv.Router);
												updateRowGroupVolume(holder, p);
											}
										} else {
											if (volumeOnlyMode) {
												bindRowGroupSlave(holder, dv, i, true);
											} else {
												bindRowMaster(holder, dv, i, true);
											}
										}
									}
								}

							} catch (Exception ex) {
							}
						}
					}
				});
				return;
			}

			if (messageType.action.equalsIgnoreCase("Update play status")) {
				final MessageDataItem msg = (MessageDataItem) object.getMessage();
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int first = dragListView.getFirstVisiblePosition();
						int last = dragListView.getLastVisiblePosition();

						for (int i = first; i <= last; i++) {
							try {
								ViewGroup newntV = (ViewGroup) dragListView.getChildAt(i - first);
								if (newntV == null) {
									return;
								}

								View newView = (View) newntV.getChildAt(0);

								if (newView == null) {
									return;
								}

								if (newView.getTag() instanceof DeviceListAdapter.ViewHolder) {
									DeviceListAdapter.ViewHolder holder = (DeviceListAdapter.ViewHolder) newView.getTag();
									if (holder != null) {
										// Only the first matching row is updated; in volume-only
										// mode a match ends the scan without any change.
										if (holder.uuid.contains("begin group master uuid" + msg.strDevUUID)) {
											DeviceItem dv = DeviceManager.getInstance().getDeviceItem(msg.strDevUUID);
											if (dv != null) {
												if (volumeOnlyMode) {
													return;
												}
												updateRowPlayIcon(holder, dv);
												return;
											}
										} else if (holder.uuid.equalsIgnoreCase(msg.strDevUUID)) {
											DeviceItem dv = DeviceManager.getInstance().getDeviceItem(msg.strDevUUID);
											if (dv != null) {
												if (volumeOnlyMode) {
													return;
												}
												updateRowPlayIcon(holder, dv);
												return;
											}
										}
									}
								}
							} catch (Exception ex) {
							}
						}
					}
				});
				return;
			}

			if (messageType.action.equalsIgnoreCase("Update Top mini Bar")) {
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
						if (activity != null) {
							activity.refreshMiniBar();
						}
					}
				});
				return;
			}

			if (messageType.action.equalsIgnoreCase("Action_Update_GroupName_Or_DeviceName")) {
				DeviceItem dev = (DeviceItem) object.getMessage();
				if (dev == null) {
					return;
				}
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The name change is broadcast to other receivers and the list is redrawn
						// so that titles are read again.
						getActivity().sendBroadcast(new Intent("update groupname or devicename"));
						deviceAdapter.notifyDataSetChanged();
					}
				});
			}

		}
	}

	/*******************************************************
	 * Function : updateRowVolume
	 * 
	 * @param holder
	 * @param deviceExt
	 * @Description : update volume!
	 *******************************************************/
	public void updateRowVolume(DeviceListAdapter.ViewHolder holder, DeviceInfoExt deviceExt) {
		if (holder.volumeSeekBar == null) {
			return;
		}
		int volume = deviceExt.getDlnaCurrentVolume();
		holder.volumeSeekBar.setProgress(volume);
	}

	/**
	 * Mode 0 selects the left-and-right icon, 1 left and 2 right; any other value leaves resId at
	 * 0, and setImageResource(0) shows no image.
	 */
	private void updateChannelIcon(DeviceListAdapter.ViewHolder holder, int mode) {
		if (holder.channelButton == null) {
			return;
		}
		int resId = 0;
		if (mode == 0) {
			resId = R.drawable.select_btn_channel_leftandright;
		} else if (mode == 1) {
			resId = R.drawable.select_btn_channel_left;
		} else if (mode == 2) {
			resId = R.drawable.select_btn_channel_rigth;
		}
		holder.channelButton.setImageResource(resId);
	}

	/**
	 * Refreshes text, volume and channel for any row. The loading animation is handled only for a
	 * master with no slaves in SlaveDeviceManager, where needLoading decides whether the spinner
	 * shows and animates.
	 */
	private void updateRowLoading(DeviceListAdapter.ViewHolder holder, DeviceItem item) {
		if (item == null) {
			return;
		}
		updateRowAlbumText(holder, item.devInfoExt);
		updateRowVolume(holder, item.devInfoExt);
		if (holder.channelButton != null) {
			updateChannelIcon(holder, item.devInfoExt.getDlnaChannel());
		}
		if (!item.pendSlave.equals("master")) {
			return;
		} else {
			List<DeviceItem> slaveList = SlaveDeviceManager.getInstance().getDevicesByRouter(item.uuid);
			if (slaveList.size() != 0) {
				return;
			}
		}
		ViewGroup loadLayout = (ViewGroup) holder.rootLayout.findViewById(R.id.rl_loading);
		if (loadLayout == null) {
			return;
		}
		ImageView loadIV = (ImageView) loadLayout.findViewById(R.id.iv_loading);
		loadLayout.setBackgroundResource(0);
		// The spinner's background must be an AnimationDrawable for this cast to succeed.
		AnimationDrawable anim = (AnimationDrawable) loadIV.getBackground();
		if (item.needLoading) {
			loadLayout.setVisibility(View.VISIBLE);
			if (anim != null && !anim.isRunning()) {
				anim.start();
			}
		} else {
			loadLayout.setVisibility(View.GONE);
			if (anim != null && anim.isRunning()) {
				anim.stop();
			}
		}
	}

	/**
	 * Masters, masked slaves and every row in offline mode get a full refresh including art;
	 * unmasked slaves take their loading state from SlaveDeviceManager's record and get no art.
	 * The settings icon is the normal one unless the device is in backup build or getVerUpdateFlag
	 * is 1, which shows the update icon, and the play icon is refreshed last.
	 */
	public void bindRowState(DeviceListAdapter.ViewHolder holder, DeviceItem item, int index, boolean isFirst) {
		if (WAApplication.instance.offline) {
			updateRowLoading(holder, item);
			updateRowAlbumArt(holder, item, item.devInfoExt, index, isFirst);
		} else if (item.pendSlave.equals("master")) {
			updateRowLoading(holder, item);
			updateRowAlbumArt(holder, item, item.devInfoExt, index, isFirst);
		} else if (item.pendSlave.equals("slave")) {
			if (item.pendMask.equals("mask")) {
				updateRowLoading(holder, item);
				updateRowAlbumArt(holder, item, item.devInfoExt, index, isFirst);
			} else {
				DeviceItem slaveLoadingItem = SlaveDeviceManager.getInstance().getDeviceItem(item.uuid);
				if (slaveLoadingItem != null) {
					updateRowLoading(holder, slaveLoadingItem);
				}
			}
		}

		if (holder.settingMenu != null) {
			if (!item.devStatus.isBuildBackup() && item.devInfoExt.getVerUpdateFlag() != 1) {
				Drawable tHide = resources.getDrawable(R.drawable.select_icon_dev_setting);
				tHide.setBounds(0, 0, tHide.getMinimumWidth(), tHide.getMinimumHeight());
				holder.settingMenu.setCompoundDrawables(tHide, null, null, null);
			}else{
				if (item.devInfoExt.getVerUpdateFlag() == 1) {
					Drawable tHide = resources.getDrawable(R.drawable.icon_dev_update);
					tHide.setBounds(0, 0, tHide.getMinimumWidth(), tHide.getMinimumHeight());
					holder.settingMenu.setCompoundDrawables(tHide, null, null, null);
				}else if (item.devStatus.isBuildBackup()){
					Drawable tHide = resources.getDrawable(R.drawable.icon_dev_update);
					tHide.setBounds(0, 0, tHide.getMinimumWidth(), tHide.getMinimumHeight());
					holder.settingMenu.setCompoundDrawables(tHide, null, null, null);
				}
			}
		}

		if (holder.playButton != null) {
			updateRowPlayIcon(holder, item);
		}

	}

	/*******************************************************
	 * Function : updateRowAlbumText
	 * 
	 * @param holder
	 * @param ext
	 * @Description : update album text
	 *******************************************************/
	private void updateRowAlbumText(DeviceListAdapter.ViewHolder holder, DeviceInfoExt ext) {
		if (ext == null) {
			return;
		}
		if (holder.songTitle == null) {
			return;
		}

		if (holder.singerText == null) {
			return;
		}

		holder.songTitle.setText(ext.albumInfo.title);
		String trackSource = ext.getDlnaTrackSource();
		String artist = ext.albumInfo.artist;
		// A TuneIn source replaces the artist line with the TuneIn string while the network is
		// connected.
		if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTuneIn(trackSource) && NetworkUtils.isConnected()) {
			artist = resources.getString(R.string.TuneIn);
		}
		if (holder.singerText != null)
			holder.singerText.setText(artist);

		// With neither title nor artist, the row shows the No_song text and an empty artist line.
		if (StringUtils.isEmpty(ext.albumInfo.title) && StringUtils.isEmpty(artist)) {
			holder.songTitle.setText(resources.getString(R.string.No_song));
			holder.singerText.setText("");
		}
	}

	/**
	 * Binds a group header row; the group name, art, average volume, play icon and album text all
	 * come from item.
	 */
	public void bindRowMaster(DeviceListAdapter.ViewHolder holder, DeviceItem item, int index, boolean isFirst) {
		updateRowGroupName(holder, item);
		updateRowAlbumArt(holder, item, item.devInfoExt, index, isFirst);
		updateRowGroupVolume(holder, item);

		if (holder.playButton != null) {
			updateRowPlayIcon(holder, item);
		}
		updateRowAlbumText(holder, item.devInfoExt);
	}

	/*******************************************************
	 * Function : updateRowGroupName
	 * 
	 * @param holder
	 * @param item
	 * @Description : update group name.
	 *******************************************************/
	private void updateRowGroupName(DeviceListAdapter.ViewHolder holder, DeviceItem item) {
		List<DeviceItem> list = deviceAdapter.getDeviceList();
		if (list == null || list.size() <= 0) {
			return;
		}

		// The title is set only when the entry just before item in the adapter list is a "group
		// master" entry; item is found by equals.
		int it = list.indexOf(item);
		if (it == -1) {
			return;
		} else {
			it--;
		}
		if (it < 0) {
			return;
		}

		if (!list.get(it).pendSlave.equals("group master")) {
			return;
		}
		if (holder.dragTitle == null) {
			return;
		}
		// Precedence: the group name when hasGroup is set, else Name; if that is blank, Name; if
		// Name is blank too, ssidName. Example: hasGroup with groupName "  " and Name "Kitchen"
		// shows "Kitchen".
		String groupName = item.Name;
		if (item.hasGroup) {
			groupName = item.devStatus.groupName;
		}
		if (groupName.trim().length() != 0) {
			holder.dragTitle.setText(groupName);
		} else if (item.Name.trim().length() == 0) {
			holder.dragTitle.setText(item.ssidName);
		} else {
			holder.dragTitle.setText(item.Name);
		}
	}

	/**
	 * A null item, STOPPED, PAUSED_PLAYBACK and unknown states all use the pause drawable; PLAYING
	 * uses the play drawable, except for live iHeartRadio stations, which use their own.
	 */
	private void updateRowPlayIcon(DeviceListAdapter.ViewHolder holder, DeviceItem item) {
		if (holder.playButton == null) {
			return;
		}
		if (item == null) {
			holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
			return;
		}

		DeviceInfoExt extention = item.devInfoExt;
		String playStatus = extention.getDlnaPlayStatus();
		if (playStatus.equals("STOPPED")) {// 停止
			holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
		} else if (playStatus.equals("PLAYING")) {// 播放中
			if (extention.getDlnaTrackSource().equals("iHeartRadio")) {
				if (extention.albumInfo instanceof IHeartRadioAlbumInfo) {
					IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) extention.albumInfo;
					if (albumInfo.stationType.toUpperCase().equals("LIVE")) {
						holder.playButton.setBackgroundResource(R.drawable.selector_icon_devicelist_iheartradio_play);
					} else {
						holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_play);
					}
				} else {
					holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_play);
				}
			} else {
				holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_play);
			}
		} else if (playStatus.equals("PAUSED_PLAYBACK")) {// 暂停
			holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
		} else {
			holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
		}
	}

	/*******************************************************
	 * Function : updateRowAlbumArt
	 * 
	 * @param holder
	 * @param item
	 * @param ext
	 * @Description : update cover
	 *******************************************************/
	private synchronized void updateRowAlbumArt(DeviceListAdapter.ViewHolder holder, DeviceItem item, DeviceInfoExt ext, int index, boolean isFirst) {
		// Art loads only on the first bind, and never for the two release placeholder rows.
		if (!isFirst) {
			return;
		}
		if (item != null && item.uuid != null) {
			if (item.uuid.equals("end release remain uuid") || item.uuid.equals("end release first uuid"))
				return;
		}
		if (holder.albumArt == null) {
			return;
		}
		// No usable URI means one that is empty, "un_known" or "unknown"; in that case the default
		// art is applied once per album change, and isChanngeALbumInfo is cleared.
		boolean noImage = StringUtils.isEmpty(ext.albumInfo.albumArtURI) || ext.albumInfo.albumArtURI.equals("un_known")
				|| ext.albumInfo.albumArtURI.equals("unknown");

		if (noImage) {
			if (ext.isChanngeALbumInfo) {
				holder.albumArt.setImageResource(R.drawable.devicemanage_devicelist_003);
				ext.isChanngeALbumInfo = false;
			}
		}

		albumArtLoader.displayAlbumImage(ext.albumInfo, holder.albumArt, R.drawable.devicemanage_devicelist_003, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onBitmapLoaded(final ImageView view, final Bitmap bitmap) {
				// A loaded bitmap is applied on the UI thread only while some current device
				// exists; a null bitmap falls back to the default drawable.
				DeviceItem currentDevice = WAApplication.instance.currentDevice;
				if (item == null || currentDevice == null) {
					return;
				}
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bitmap == null) {
								view.setImageResource(R.drawable.devicemanage_devicelist_003);
							} else {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}

			@Override
			public void onDefaultImage(final ImageView view, final int defaultImageId) {
				if (WAApplication.instance.currentDevice == null) {
					return;
				}
				if (TextUtils.isEmpty(WAApplication.instance.currentDevice.uuid)) {
					return;
				}
				if (TextUtils.isEmpty(item.uuid)) {
					return;
				}
				// For rows other than the current device, a locally stored bitmap for the album is
				// used when one exists, otherwise the default image id.
				if (!WAApplication.instance.currentDevice.uuid.equals(item.uuid)) {
					final Bitmap btp = AlbumArtLoader.loadLocalBitmap(ext.albumInfo);
					final boolean hasBitmap = (btp != null);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (hasBitmap) {
								holder.albumArt.setImageBitmap(btp);
							} else {
								holder.albumArt.setImageResource(defaultImageId);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Refreshes group volume only for the row directly after a "group master" entry in the adapter
	 * list.
	 */
	public synchronized void bindRowGroupSlave(DeviceListAdapter.ViewHolder holder, DeviceItem item, int index, boolean isFirst) {
		List<DeviceItem> list = deviceAdapter.getDeviceList();
		if (list == null || list.size() <= 0) {
			return;
		}

		int it = list.indexOf(item);
		if (it == -1) {
			return;
		} else {
			it--;
		}
		if (it < 0) {
			return;
		}

		if (!list.get(it).pendSlave.equals("group master")) {
			return;
		}

		updateRowGroupVolume(holder, item);
	}

	/*******************************************************
	 * Function : updateRowGroupVolume
	 * 
	 * @param holder
	 * @param item
	 * @Description : update the volume .
	 *******************************************************/
	public void updateRowGroupVolume(DeviceListAdapter.ViewHolder holder, DeviceItem item) {
		// Posted to handler. Averages item's volume with that of each slave routed to it, stopping
		// at the first "master" entry. Example: a master at 30 with slaves at 50 and 70 gives 150
		// / 3 = 50; a master at 30 with one slave at 45 gives 75 / 2 = 37 by integer division.
		// With no slaves the bar is left unchanged.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (item == null) {
					return;
				}
				List<DeviceItem> slaveList = SlaveDeviceManager.getInstance().getDevicesByRouter(item.uuid);
				if (slaveList == null) {
					return;
				}
				if (slaveList.size() <= 0) {
					return;
				}
				int cnt = 1;
				int totalVolume = 0;
				int majorVolume = item.devInfoExt.getDlnaCurrentVolume();
				totalVolume += majorVolume;

				for (int i = 0; i < slaveList.size(); i++) {
					DeviceItem loadDev = slaveList.get(i);
					if (loadDev.pendSlave.equals("slave") && loadDev.Router.equals(item.uuid)) {
						cnt++;
						totalVolume += loadDev.devInfoExt.getDlnaCurrentVolume();
					} else if (loadDev.pendSlave.equals("master")) {
						break;
					}
				}

				if (holder.volumeSeekBar != null) {
					if (cnt == 0) {
						int avgVol = item.devInfoExt.getDlnaCurrentVolume();
						holder.volumeSeekBar.setProgress(avgVol);
						return;
					}
					int avgVol = totalVolume / cnt;
					holder.volumeSeekBar.setProgress(avgVol);
				}
			}
		});
	}

	@Override
	public void onViewsReady() {
	}
}
