/*
 * Base for the speaker-setting pages. It holds rootView, resources and a Handler made at
 * construction, and registers with AlbumInfoNotifier and MCUObservable from onCreate until
 * onDestroy, so subclasses receive notices through update. Subclasses that override onCreate must
 * call super to be registered.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.mcu_obervable.MCUObservable;

import java.util.Observable;
import java.util.Observer;

public class SpeakerSettingBaseFragment extends Fragment implements Observer{

	/** root view of this fragment */
	public View rootView;
	public Resources resources;
	/**
	 * Created in the constructor, so it uses the Looper of the thread that builds the fragment.
	 * Pages post UI work through it.
	 */
	public Handler handler;
	
	public SpeakerSettingBaseFragment(){
		rootView = null;
		resources = null;
		handler = new Handler();
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		AlbumInfoNotifier.getInstance().addObserver(this);
        MCUObservable.getInstance().addObserver(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		AlbumInfoNotifier.getInstance().deleteObserver(this);
        MCUObservable.getInstance().deleteObserver(this);
	}
	
	/** Page hooks; the pages call them from onCreateView. */
	public void initViews() {
	}

	public void bindListeners() {
	}

	public void onViewsReady() {
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}
}
