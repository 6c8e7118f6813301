/*
 * Shows the selectable repeat options as rows of a label and an open or closed icon taken from
 * each AlarmOption's enabled flag. Tapping the icon reports the row position and the opposite of
 * the current flag to the OnRepeatToggleListener. The adapter never writes the flag itself, so the
 * icon changes only after the option list is updated and the rows are redrawn. Rows reuse their
 * views through RepeatViewHolder tags.
 */
package com.galsaza.adapter.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.alarm.AlarmOption;

import java.util.ArrayList;
import java.util.List;

/**
 * RepeatAdapter 重复时间选择
 *
 */
public class RepeatAdapter extends BaseAdapter {
    private Context context = null;
    private List<AlarmOption> repeats = new ArrayList<AlarmOption>();
    public OnRepeatToggleListener toggleListener = null;

    public RepeatAdapter(Context context) {
        this.context = context;
    }

    public void setRepeats(List<AlarmOption> repeats) {
        // Keeps the reference as given and does not request a redraw itself; null makes the count
        // zero.
        this.repeats = repeats;
    }

    @Override
    public int getCount() {
        return repeats == null ? 0 : repeats.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RepeatViewHolder vh = null;

        if (null == convertView) {
            vh = new RepeatViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_speaker_repeat, null);

            vh.dayLabel = (TextView) convertView.findViewById(R.id.vtxt1);

            vh.toggleView = (ImageView) convertView.findViewById(R.id.vbtn1);

            convertView.setTag(vh);
        } else {
            vh = (RepeatViewHolder) convertView.getTag();
        }

        final AlarmOption option = repeats.get(position);

        vh.dayLabel.setText(option.value);

        // Both branches set the background, so a recycled row does not keep another option's icon.
        if (option.enabled) {
            vh.toggleView.setBackgroundResource(R.drawable.global_open);
        } else {
            vh.toggleView.setBackgroundResource(R.drawable.global_close);
        }

        vh.toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleListener != null) {
                    // The new state is the negation of the current flag, so an enabled option
                    // reports false; without a listener a tap does nothing.
                    boolean isEnabled = true != option.enabled;
                    toggleListener.onToggle(position, isEnabled);
                }
            }
        });

        return convertView;
    }

    class RepeatViewHolder {
        TextView dayLabel = null;
        ImageView toggleView = null;
    }

    public void setOnToggleListener(OnRepeatToggleListener listener) {
        toggleListener = listener;
    }

    /**
     * index is the tapped row position and isEnabled the requested new state.
     */
    public interface OnRepeatToggleListener {
        /**
         * 点击回调
         *
         * @param index
         */
        public void onToggle(int index, boolean isEnabled);
    }
}
