/*
 * Renders preset key slots from a list of QueueItem. Each row shows a numbered label, a source
 * name, and a slot-numbered image whose default or selected form depends on whether the slot holds
 * anything. setItems swaps the backing list and triggers a redraw. getView reads the label prefix
 * from the preset_indexes array at the same position, so the array must be at least as long as the
 * list. Taps on a whole row go to the optional PresetClickListener with the position and the
 * current list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.dialog.PresetKeyPopup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymap.QueueItem;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

/**
 * 预置键
 */
public class PresetAdapter2 extends BaseAdapter {
    /**
     * Row data is the list of QueueItem entries; the label prefix comes from the preset_indexes string
     * array, matched by row position.
     */
    Context context;

    /**
     * Starts empty rather than null, so getCount returns 0 before setItems; setItems may still
     * pass null, which getCount also handles.
     */
    List<QueueItem> items = new ArrayList<>();
    /**
     * Loaded once in the constructor and indexed directly by row position, so a list longer than
     * this array throws ArrayIndexOutOfBoundsException in getView.
     */
    final String[] presetNames;
    PresetClickListener clickListener;

    public PresetAdapter2(Context context) {
        this.context = context;

        //预置键
        presetNames = context.getResources().getStringArray(R.array.preset_indexes);
    }

    public List<QueueItem> getItems() {
        return items;
    }

    public void setItems(List<QueueItem> items) {
        this.items = items;

        // Replacing the reference alone would not redraw visible rows; notifyDataSetChanged makes
        // the list call getView again for the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PresetViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new PresetViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_key_preset_view, null);

            holder.image = (ImageView) view.findViewById(R.id.vpreset_img);
            holder.index = (TextView) view.findViewById(R.id.vpreset_index);
            holder.name = (TextView) view.findViewById(R.id.vpreset_name);
            holder.root = view;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PresetViewHolder) view.getTag();
        }

        QueueItem preset = items.get(position);

        String presetName = presetNames[position] + " " + PresetKeyPopup.getSourceDisplayName(preset.name);

        //显示字符集调整
        try {
            // Encodes the display name to UTF-8 bytes and decodes it back. If the charset lookup
            // throws, the value built on the line above is kept.
            presetName = presetNames[position] + " " + new String(PresetKeyPopup.getSourceDisplayName(preset.name).getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // unescapeText runs on the combined prefix and name, so escapes in either part are
        // resolved before display.
        holder.index.setText(TextUtils2.unescapeText(presetName));


        // A slot counts as empty only when its name is blank and it has no picture URL. For
        // example, a name of "  " with picUrl null takes this branch, while a blank name with a
        // picUrl set does not.
        if(preset.name.trim().length() == 0 && (preset.picUrl == null || preset.picUrl.trim().length() == 0) ) {
            holder.name.setText("");

            // Only positions 0 to 3 have an image here; for other positions no image is set, so a
            // recycled row keeps the one it showed before.
            switch (position) { // 0 起始
                case 0:
                    holder.image.setImageResource(R.drawable.audioplay_collect_001_default);
                    break;
                case 1:
                    holder.image.setImageResource(R.drawable.audioplay_collect_002_default);
                    break;
                case 2:
                    holder.image.setImageResource(R.drawable.audioplay_collect_003_default);
                    break;
                case 3:
                    holder.image.setImageResource(R.drawable.audioplay_collect_004_default);
                    break;
            }

        } else {

            // The first match wins, so the order of these checks decides the label. For example, a
            // value that contains both "IxbenixCustomList" and "TuneIn" shows My Music Library.
            if(preset.source.contains("IxbenixCustomList")){
                holder.name.setText(WAApplication.instance.getResources().getString(R.string.My_Music_Library).toUpperCase());

            }else
            if(preset.source.endsWith("Rhapsody")){
                holder.name.setText(WAApplication.instance.getResources().getString(R.string.Napster).toUpperCase());

            }else
            if(preset.source.contains("TuneIn")){
                holder.name.setText(WAApplication.instance.getResources().getString(R.string.TuneIn).toUpperCase());

            } else {

                // Any other source is shown as its raw text in upper case.
                holder.name.setText(preset.source.toUpperCase());
            }

            // Uses the same numbering as the empty case, but with the selected drawables to mark a
            // filled slot.
            switch (position) { // 0 起始
                case 0:
                    holder.image.setImageResource(R.drawable.audioplay_collect_001_selected);
                    break;
                case 1:
                    holder.image.setImageResource(R.drawable.audioplay_collect_002_selected);
                    break;
                case 2:
                    holder.image.setImageResource(R.drawable.audioplay_collect_003_selected);
                    break;
                case 3:
                    holder.image.setImageResource(R.drawable.audioplay_collect_004_selected);
                    break;
            }

        }


        // The listener is replaced on each bind so the captured position matches the row.
        // getItems() is read at click time, so the list passed is whichever one setItems stored
        // last.
        holder.root.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (clickListener != null) {
                                                   clickListener.onPresetClick(position, getItems());
                                               }
                                           }
                                       }

        );

        return view;
    }

    public void setOnPresetClickListener(PresetClickListener listener) {
        clickListener = listener;
    }

    public interface PresetClickListener {
        void onPresetClick(int position, List<QueueItem> presets);
    }

    class PresetViewHolder {
        View root;
        ImageView image;
        TextView index;
        TextView name;
    }
}
