/*
 * Lists PageState entries as speaker mode rows, each a layout holding a title with a drawable on
 * its right, and reuses rows through a holder in the view tag. Each PageState supplies the title
 * text in message, a color value in index and a drawable resource id in status. Taps on a row's
 * layout go to the optional SpeakerModeClickListener with the row's position.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.PageState;

import java.util.ArrayList;
import java.util.List;

public class SpeakerModeAdapter extends IconBaseAdapter {
    SpeakerModeClickListener clickListener;
    private Context context = null;
    /**
     * Starts empty so getCount is 0 before setItems. setItems only swaps the reference, so callers
     * must call notifyDataSetChanged to redraw.
     */
    private List<PageState> items = new ArrayList<>();

    public void setItems(List<PageState> items) {
        this.items = items;
    }

    public SpeakerModeAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpeakerModeViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new SpeakerModeViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_speaker_select_mode, null);
            holder.layout = (RelativeLayout) view.findViewById(R.id.vchdlayout);
            holder.title = (TextView) view.findViewById(R.id.vtxt);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SpeakerModeViewHolder) view.getTag();
        }

        PageState item = items.get(position);
        holder.title.setText(item.message);
        // index is passed as a color value, not as a color resource id.
        holder.layout.setBackgroundColor(item.index);
        // status is used as a drawable resource id; an id that does not exist makes getDrawable
        // throw Resources.NotFoundException.
        Drawable drawableR = context.getResources().getDrawable(item.status);
        // setCompoundDrawables draws a drawable at its current bounds, which start empty, so the
        // bounds are set to its minimum size first.
        drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
        holder.title.setCompoundDrawables(null, null, drawableR, null);

        // Re-set on every bind so a recycled row reports its current position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onModeClick(position);
                }
            }
        });

        return view;
    }

    public void setOnModeClickListener(SpeakerModeClickListener listener) {
        clickListener = listener;
    }

    public static class SpeakerModeViewHolder {
        RelativeLayout layout;
        private TextView title;
    }

    public interface SpeakerModeClickListener {
        void onModeClick(int position);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int id) {
        // Returns the position it receives, as getItem does.
        return id;
    }
}
