/*
 * Publishes side-menu state to java.util.Observable observers whenever the selected device's uuid
 * is set. setUuid compares the new uuid with the last one and stores the device's source type in
 * the shared MenuBarController. It then requests placeholder reloads and sends messages in a fixed
 * order, ending every call with an internet-changed message. Most messages are MessageMenuObject
 * instances, but notifyDefaultMenu sends a bare List, so observers must check the argument's
 * class.
 */
package com.galsaza.model.menuslide;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menubar.DeviceFeatures;
import com.galsaza.model.menubar.MenuBarController;
import com.galsaza.model.menubar.MenuBarFeatureUtils;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.LeftMenuFragment;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MenuSlideManager extends Observable {

	/**
	 * The JVM creates INSTANCE once, on the first getInstance call.
	 */
	private static class InstanceHolder {
	    public static MenuSlideManager INSTANCE = new MenuSlideManager();
	}
    /**
     * MenuBarFeatureUtils.parseSourceType reads its default code from this controller through
     * getInstance.
     */
    MenuBarController menuBarState = new MenuBarController();
	private String uuid;
	/**
	 * Holds the uuid from before the latest setUuid; it equals uuid after the first call.
	 */
	private String previousUuid;

	private MenuSlideManager() {
		
	}

    public MenuBarController getMenuBarState() { return menuBarState; }

	public static MenuSlideManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * After clear, the next setUuid takes the first-time branch again.
	 */
	public void clear() {
		uuid = null;
		previousUuid = null;
	}

	public void setUuid(String uuid) {
		// On the first call, or the first after clear, both fields get the new uuid, so nothing is
		// compared yet.
		if (this.uuid == null) {
			this.uuid = uuid;
			this.previousUuid = uuid;
			notifyDefaultMenu(); // 默认menu
			updateDeviceCapability();
			sendLoadPlaceholderBroadcast();
			// Ends with the support-menu list followed by TYPE_UUID_CHANGED.
			onDeviceChanged();
		} else {
			previousUuid = this.uuid;
			this.uuid = uuid;

			// previousUuid is non-null here, so a null uuid counts as a change rather than
			// throwing; it also sends the next call down the first-time branch.
			if (previousUuid.equals(uuid)) {
				notifyUuidSameDisplay();
				notifyDefaultMenu(); // 默认menu
				onSameDeviceRefresh();
				onSameDeviceSync();
			} else {
				updateDeviceCapability();
				sendLoadPlaceholderBroadcast();
				notifyUuidChanged();
			}
		}

		// Reached after every branch, so each setUuid ends with TYPE_INTERNET_CHANGED.
		notifyInternetChanged();
	}
	
	/**
	 * The payload is a one-item List tagged "douban", not a MessageMenuObject.
	 */
	public void notifyDefaultMenu() {
		setChanged();
		List<MenuSlideItem> list = new ArrayList<MenuSlideItem>();
		list.add(new MenuSlideItem(0, "", "douban"));
		notifyObservers(list);
	}

	private void updateDeviceCapability() {
		// An unknown uuid leaves the value as it was; otherwise setValue also marks pending, so
		// the controller's next setValueIfNotPending is dropped. For example, a play medium of
		// "Bluetooth" stores 2.
		DeviceItem item = DeviceManager.getInstance().getDeviceItem(uuid);
		if (item == null) { return; }
		menuBarState.setValue(MenuBarFeatureUtils.parseSourceType(item.devInfoExt.getDlnaPlayMedium()));
	}

	private void sendLoadPlaceholderBroadcast() {
		DeviceItem item = DeviceManager.getInstance().getDeviceItem(uuid);
		if (item == null) { return; }

		// Sent only when the uuid resolves to a known device; the intent carries no extras.
		Intent loadBroadcast = new Intent("update load place holder");
		WAApplication.instance.sendBroadcast(loadBroadcast);
	}

	public List<MenuSlideItem> emptyMenuItems() {
		return new ArrayList<MenuSlideItem>();
	}

	private List<MenuSlideItem> buildMenuItems() {
		List<MenuSlideItem> list = emptyMenuItems();
		// The list comes from WAApplication's current device, not the stored uuid; with no current
		// device it stays empty.
		DeviceItem currentDevice = WAApplication.instance.currentDevice;

		if (currentDevice != null) {
		    int streams = currentDevice.devStatus.streams;
			int plmSupport = currentDevice.devStatus.plm_support;
			int capability = currentDevice.devStatus.capability;
			Resources res = WAApplication.instance.getResources();
			DeviceFeatures caps = new DeviceFeatures(capability, plmSupport, streams);
			boolean xpotify = MenuBarFeatureUtils.isStreamFeatureSupported(caps, 22);

			// Entries are added in a fixed order; only TuneIn, Amazon Alexa and Prime Music are
			// conditional, and the rest always appear.
			String value = res.getString(R.string.Spotify);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_002, value, "spotify"));

			if (AppConfig.tuneInEnabled) {
				boolean tunein = MenuBarFeatureUtils.isStreamFeatureSupported(caps, 9);
				if (currentDevice != null && currentDevice.devStatus != null && !TextUtils.isEmpty(currentDevice.devStatus.release)) {
					try {
						// A release that isn't an int, including one too large for int, throws
						// NumberFormatException, which is caught and printed, leaving TuneIn out.
						int release = Integer.parseInt(currentDevice.devStatus.release);
						int hasTune = 20191030;
						if (release > hasTune) {
							list.add(new MenuSlideItem(R.drawable.tunein_jam_icon, "", "newTuneIn"));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			boolean ihr = MenuBarFeatureUtils.isStreamFeatureSupported(caps, 17);

			value = res.getString(R.string.iHeartRadio);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_005, value, "IHeartRadio"));

			value = res.getString(R.string.Tidal);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_008, value, "TiDal"));

			boolean Rhapsody = MenuBarFeatureUtils.isStreamFeatureSupported(caps, 23);
			value = res.getString(R.string.Napster);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_004, value, "Rhapsody"));

			boolean deezer = MenuBarFeatureUtils.isStreamFeatureSupported(caps, 28);
			value = res.getString(R.string.deezer);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_019, value, "Deezer"));

			value = res.getString(R.string.Pandora);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_pandora, value, "pandora"));

			value = res.getString(R.string.XIMALAYA);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_ximalaya, value, "Ximalaya"));

			// The Alexa entry appears whenever the device reports any non-empty alexa_ver.
			if (!StringUtils.isEmpty(currentDevice.devStatus.alexa_ver)) {
				value = res.getString(R.string.amzon_alexa);
				list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_009, value, "amazon"));
			}
			
			if(AppConfig.primeMusicEnabled) {
				boolean prime = MenuBarFeatureUtils.isStreamFeatureSupported(caps, 19);
				if (currentDevice != null && currentDevice.devStatus != null && !TextUtils.isEmpty(currentDevice.devStatus.release)) {
					try {
						int release = Integer.parseInt(currentDevice.devStatus.release);
						int hasTune = 20190710;
						// Prime also needs a connection when the list is built, and its release
						// threshold differs from TuneIn's.
						if (release > hasTune && NetworkUtils.isConnected()) {
							value = res.getString(R.string.primemusic_primemusic_Amazon_Music);
							list.add(new MenuSlideItem(R.drawable.prime_music_jam_icon, value, "Prime"));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			value = res.getString(R.string.Favorites);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_favorite, value, "favorite"));

			value = res.getString(R.string.My_Music_Library);
			list.add(new MenuSlideItem(R.drawable.sourcemanage_sourcehome_006, value, "my_music_lib"));
		}

		return list;
	}

	public void notifyMenuSupport() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU);
		// A fresh list is built on every call, so it reflects the current device and config at
		// that moment.
		msg.setMessage(buildMenuItems());
		notifyObservers(msg);
	}

	private void onDeviceChanged() {
		notifyUuidChanged();
	}

	private void onSameDeviceRefresh() {

	}

	private void onSameDeviceSync() {

	}

	private void notifyUuidChanged() {
		// Re-enables menu clicks before observers hear of the new device.
		LeftMenuFragment.itemClickEnabled = true;
		// The support menu goes out first, so observers already have the new list when
		// TYPE_UUID_CHANGED arrives.
		notifyMenuSupport();
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_UUID_CHANGED);
		notifyObservers(msg);
	}
	
	public void notifyIntercom() {
		notifyMenuSupport();
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_INTERCOME);
		notifyObservers(msg);
	}

	private void notifyUuidSameDisplay() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_UUID_SAME_DISPLAY);
		notifyObservers(msg);
	}

	public void notifyInternetChanged() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_INTERNET_CHANGED);
		notifyObservers(msg);
	}

	public void notifyFragmentHide() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_FRAGMENT_HIDE);
		notifyObservers(msg);
	}

	public void notifyMdsChanged() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_MDS_CHANGED);
		notifyObservers(msg);
	}

	public void notifyPlayQueueChanged(PlayQueueMessage message) {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(MessageMenuType.TYPE_PLAYQUEUE_CHANGED);
		// The PlayQueueMessage is handed to observers as given.
		msg.setMessage(message);
		notifyObservers(msg);
	}

}
