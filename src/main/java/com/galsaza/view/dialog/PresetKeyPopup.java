/*
 * Shows a full-screen popup with a grid of preset slots built from a list of QueueItem, and passes
 * slot taps on to an outside PresetClickListener. refreshPresets trims the incoming list with
 * filterPresets on the handler's thread before giving it to the adapter. replacePreset and
 * setPresetAt change entries in the adapter's current list and hand it back to redraw. Tapping a
 * slot that already has a name first opens a ReplacePresetDialog and forwards the tap only on
 * confirm. The static helpers turn stored source names into display names, section titles and
 * image-cache keys, using localized strings from the application instance.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.ArtistImageTask;
import com.galsaza.adapter.PresetAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import org.teleal.cling.support.playqueue.callback.keymap.QueueItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PresetKeyPopup extends PopupWindow {

    Context context;

    View view;

    GridView gridView;

    PresetAdapter2.PresetClickListener listener;

    PresetAdapter2 adapter;

    /**
     * Any touch on this layout closes the popup.
     */
    RelativeLayout listLayout = null;

    QueueItem selectedItem = null;

    /**
     * Created on the thread that builds the popup, so work posted by refreshPresets runs on that
     * thread's looper.
     */
    Handler handler = new Handler();

    public String tuneInSource = "TuneIn";
    public String doubanSource = "Douban";
    public String pandoraSource = "Pandora";
    public String ximalayaSource = "Ximalaya";
    public String spotifySource = "SPOTIFY";
    public String recentlyQueueSource = "RecentlyQueue";
    public String favouriteQueueSource = "MyFavouriteQueue";
    public String customListSource = "IxbenixCustomList";
    public String iHeartRadioSource = "iHeartRadio";
    public String qplaySource = "QPLAY";
    public String qingtingSource = "Qingtingfm";
    public String aliRpcSource = "ALI-RPC";
    public String tidalSource = "Tidal";

    /**
     * The layout must contain the vgrid and vview_layout views. The transparent background
     * drawable, together with setOutsideTouchable, lets touches outside the content close the
     * popup.
     */
    public PresetKeyPopup(Context context) {
        super(context);

        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.dlg_preset_key, null);
        this.setContentView(view);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.dlg_favorite_anim_style);

        gridView = (GridView) view.findViewById(R.id.vgrid);
        listLayout = (RelativeLayout) view.findViewById(R.id.vview_layout);
        adapter = new PresetAdapter2(context);
        gridView.setAdapter(adapter);

//        有名字的 用弹窗，无名字的才可以点击
        adapter.setOnPresetClickListener(new PresetAdapter2.PresetClickListener() {
            @Override
            public void onPresetClick(final int index, final List<QueueItem> items) {
                // The display name is worked out before the branch but is only shown in the
                // confirmation message. The index and the same items list are forwarded unchanged
                // in both paths.
                QueueItem qi = items.get(index);
                final String name = getItemDisplayName(context, qi);
                if (!qi.hasName()) {
                    if (listener != null) {
                        listener.onPresetClick(index, items);
                    }
                } else {
                    ReplacePresetDialog dlg = new ReplacePresetDialog(context);
                    dlg.setMessage(name);
                    dlg.setListener(new ReplacePresetDialog.ReplaceListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (listener != null) {
                                listener.onPresetClick(index, items);
                            }
                            // Dismissed after the outside listener runs, because the dialog cannot
                            // be cancelled and does not close itself.
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dlg.show();
                }
            }
        });


        listLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so other handlers still receive it
                // after the popup is dismissed.
                dismiss();
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Builds the title by putting presetName, wrapped in a font colour tag, into the localized
     * title pattern and parsing the result as HTML. For presetName "3" the title reads the preset
     * label, a coloured 3, then the playlist text.
     */
    public void setPresetName(final String presetName) {
        TextView titleView = view.findViewById(R.id.vtitle);
        TextView descView = view.findViewById(R.id.vtitle_desc);
        String titleFormat = WAApplication.instance.getResources().getString(R.string.Preset) + " %s " + WAApplication.instance.getResources().getString(R.string.playlist_for_easy_access);
        String descText = WAApplication.instance.getResources().getString(R.string.Access_presets_from_the_preset_button_on_the_speaker);
        Spanned text = Html.fromHtml(String.format(titleFormat, "<font color=#177CB0>" + presetName + "</font>"));
        titleView.setText(text);
        descView.setText(descText);
    }

    public void refreshPresets(final List<QueueItem> qis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The preset count is read inside the runnable, so it reflects the device status
                // when the post runs, not when refreshPresets was called.
                int preset_key = WAApplication.instance.currentDevice.devStatus.preset_key;
                List<QueueItem> result = filterPresets(qis, preset_key);
                adapter.setItems(result);
            }
        });
    }

    /**
     * There are three cases by list size. An empty list yields preset_key - 1 new blank items. A
     * list longer than preset_key yields a subList view of positions 1 through preset_key - 1,
     * backed by qis. Any other size yields an empty list. With preset_key 10, twelve items give
     * items 1 to 9, and an empty list gives nine blank items.
     */
    public static List<QueueItem> filterPresets(List<QueueItem> qis, int preset_key)
    {
        List<QueueItem> result = new ArrayList<>();
        if(qis.size() == 0)
        {
            for (int i = 0; i < preset_key - 1; i++)
            {
                QueueItem item = new QueueItem();
                result.add(item);
            }
        }
        else if(qis.size() > preset_key)
            result = qis.subList(1, preset_key);

        return result;
    }

    /**
     * The mapped source is used only when searchKey is null or blank; otherwise searchKey itself
     * is the key removed from the image cache.
     */
    public void removeCachedList(String source, String searchKey) {

        // This needs an exact match here, while getSourceDisplayName accepts this name anywhere in
        // the string.
        if (source.equals("RecentlyQueue")) {
            source = WAApplication.instance.getResources().getString(R.string.Recently_Played);
        } else if (source.contains("IxbenixCustomList")) {
            source = source.replace("IxbenixCustomList_", "");
        } else if (source.contains("MyFavouriteQueue")) {
            source = WAApplication.instance.getResources().getString(R.string.Favorites);
        } else if (source.contains("_#~ttpodsearch")) {
            source = source.replace("_#~ttpodsearch", "");
        } else if (source.contains("SPOTIFY")) {
            source = WAApplication.instance.getResources().getString(R.string.Spotify);
        }

        if (searchKey == null || searchKey.trim().length() == 0) {
            try {
                // Example: "IxbenixCustomList_Road" becomes "Road", and the key is searchUrl
                // formatted with the URL-encoded "Road". Java always supports UTF-8, so the catch
                // branch does not run in practice.
                searchKey = String.format(ArtistImageTask.searchUrl, URLEncoder.encode(source.toString().trim(), "utf-8"));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                searchKey = "";
            }
        }
        ArtistImageTask.bitmapCache.remove(searchKey);
    }

    //更改的preset名字要对应
    public void replacePreset(QueueItem data) {
        // Only the first item whose trimmed name equals data's trimmed name is replaced. If none
        // matches, the list is left as it is but still handed back to the adapter to redraw. Both
        // names must be non-null, because trim is called on them.
        List<QueueItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.trim().equals(data.name.trim())) {
                items.set(i, data);
                break;
            }
        }
        adapter.setItems(items);
    }

    public void setPresetAt(QueueItem data, int index) {
        List<QueueItem> items = adapter.getItems();
        // Nothing happens while the adapter has no items, for example before the first refresh.
        // Otherwise index must be within the list, or set throws.
        if (items == null || items.size() == 0) return;

        items.set(index, data);
        adapter.setItems(items);
    }

    /**
     * This may stay null. In that case slot taps and confirmations do nothing beyond closing the
     * dialog.
     */
    public void setListener(PresetAdapter2.PresetClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null item gives an empty string. Otherwise the result is getSourceDisplayName applied to
     * the item's name.
     */
    public static String getItemDisplayName(Context context, QueueItem qi) {
        if (qi == null) return "";
        String source = qi.name;
        return getSourceDisplayName(source);
    }


    /**
     * Checks run in order, and only the first match applies. Two list names become localized
     * labels, and the custom-list prefix and each listed suffix marker are stripped. For any other
     * marker, everything from the first "_#~" on is dropped, so "Rock_#~abc" becomes "Rock". Only
     * text with no marker reaches the empty check, which turns it into the localized empty-content
     * text. source must not be null.
     */
    public static String getSourceDisplayName(String source) {
        String result = source;

        if(result.contains("RecentlyQueue")) {
            result = WAApplication.instance.getResources().getString(R.string.Recently_Played);
        } else if (result.contains("IxbenixCustomList")) {
            result = result.replace("IxbenixCustomList_", "");
        } else if (result.contains("MyFavouriteQueue")) {
            result = WAApplication.instance.getResources().getString(R.string.Favorites);
        } else if (result.contains("_#~ttpodsearch")) {
            result = result.replace("_#~ttpodsearch", "");
        } else if (result.contains("_#~ttdt")) {
            result = result.replace("_#~ttdt", "");
        } else if (result.contains("_#~xmly")) {
            result = result.replace("_#~xmly", "");
        } else if (result.contains("_#~mytfcard")) {
            result = result.replace("_#~mytfcard", "");
        } else if (result.contains("_#~download")) {
            result = result.replace("_#~download", "");
        } else if (result.contains("_#~spotify")) {
            result = result.replace("_#~spotify", "");
        } else if (result.contains("_#~qingting")) {
            result = result.replace("_#~qingting", "");
        } else if (result.contains("_#~")) {
            result = result.split("_#~")[0];
        } else if (StringUtils.isEmpty(result)) {
            result = WAApplication.instance.getResources().getString(R.string.Content_is_empty);
        }

        return result;
    }

    /**
     * A null or empty source gives an empty title. The custom-list check matches anywhere in the
     * string, and every other check needs an exact match. Two sources share the music library
     * title, one source maps to an empty string, and any unmatched source falls back to the same
     * string resource as one of the exact matches.
     */
    public static String getSourceTitle(String source) {
        if (StringUtils.isEmpty(source)) return "";
        if (source.contains("IxbenixCustomList")) {
            return WAApplication.instance.getResources().getString(R.string.My_Music_Library);
        } else if (source.equals("SPOTIFY")) {
            return WAApplication.instance.getResources().getString(R.string.Spotify);
        } else if (source.equals("TuneIn") || source.equals("newTuneIn")) {
            return WAApplication.instance.getResources().getString(R.string.TuneIn);
        } else if (source.equals("Douban")) {
            return WAApplication.instance.getResources().getString(R.string.Douban);
        } else if (source.equals("Pandora")) {
            return WAApplication.instance.getResources().getString(R.string.Pandora);
        } else if (source.equals("Ximalaya")) {
            return WAApplication.instance.getResources().getString(R.string.XIMALAYA);
        } else if (source.equals("RecentlyQueue")) {
            return WAApplication.instance.getResources().getString(R.string.My_Music_Library);
        } else if (source.equals("iHeartRadio")) {
            return WAApplication.instance.getResources().getString(R.string.iHeartRadio);
        }else if (source.equals("QPLAY")) {
            return WAApplication.instance.getResources().getString(R.string.DLNA);
        } else if (source.equals("Qingtingfm")) {
            return "";
        }
        else if (source.equals("Tidal")) {
            return WAApplication.instance.getResources().getString(R.string.Tidal);
        }

        else if(source.equals("Rhapsody"))
            return   WAApplication.instance.getResources().getString(R.string.Napster);
        else {
            return WAApplication.instance.getResources().getString(R.string.DLNA);
        }
    }

}
