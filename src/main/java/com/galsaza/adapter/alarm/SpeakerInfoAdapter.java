/*
 * Lists device information as label and value rows from SpeakerInfoItem. Items of type 1 hold a
 * number in their content, shown as one of four level icons embedded in the text through
 * Html.fromHtml and the imageGetter field. Other items show their text; the device password and
 * language rows get a right-hand arrow, and the firmware version row may get a new-version or
 * backup-error icon chosen from the secondary device's state. Each bind clears the compound
 * drawables first, so recycled rows lose icons from earlier items.
 */
package com.galsaza.adapter.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.SpeakerInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SpeakerInfoAdapter 音箱信息Adapter
 *
 */
public class SpeakerInfoAdapter extends BaseAdapter {
    private Context context = null;

    private List<SpeakerInfoItem> speakers = new ArrayList<SpeakerInfoItem>();

    /**
     * 构造
     *
     * @param c
     */
    public SpeakerInfoAdapter(Context c) {
        context = c;
    }

    /**
     * 设置音箱数据
     *
     * @param speakers
     */
    public void setSpeakers(List<SpeakerInfoItem> speakers) {
        this.speakers = speakers;
    }


    @Override
    public int getCount() {
        return speakers == null ? 0 : speakers.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeakerViewHolder vh = null;

        if (null == convertView) {
            vh = new SpeakerViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_speaker_info, null);

            vh.labelView = (TextView) convertView.findViewById(R.id.vtxt1);
            vh.valueView = (TextView) convertView.findViewById(R.id.vtxt2);

            convertView.setTag(vh);
        } else {
            vh = (SpeakerViewHolder) convertView.getTag();
        }

        SpeakerInfoItem item = speakers.get(position);

        // The content is parsed as an integer. A non-numeric value leaves volume at 0, and the
        // sign is dropped, so "-45" becomes 45.
        if (item.type == 1) {
            int volume = 0;
            try {
                volume = Integer.parseInt(item.mContent);
            } catch (Exception e) {
            }

            volume = Math.abs(volume);

            // Picks the icon by range: 0–29 gives 004, 30–49 gives 003, 50–69 gives 002 and 70–100
            // gives 001. A value above 100, such as 150, matches no branch and keeps this default
            // 004.
            int draw = R.drawable.devicemanage_deviceinfo_004;
            if (volume >= 0 && volume < 30) {
                draw = R.drawable.devicemanage_deviceinfo_004;
            } else if (volume >= 30 && volume < 50) {
                draw = R.drawable.devicemanage_deviceinfo_003;
            } else if (volume >= 50 && volume < 70) {
                draw = R.drawable.devicemanage_deviceinfo_002;
            } else if (volume >= 70 && volume <= 100) {
                draw = R.drawable.devicemanage_deviceinfo_001;
            }

            vh.labelView.setText(item.mLabel);
            vh.valueView.setCompoundDrawables(null, null, null, null);
            // The drawable resource id is written into the img source as a decimal number, which
            // imageGetter parses back to load the drawable.
            Spanned span = Html.fromHtml("<img src='" + draw + "'/>", imageGetter, null);
            vh.valueView.setText(span);
        } else {
            vh.labelView.setText(item.mLabel);
            vh.valueView.setText(item.mContent);
            vh.valueView.setCompoundDrawables(null, null, null, null); // 清除设置

            // Rows are recognised by comparing the label with the resource string, so the item
            // labels must come from the same strings.
            if (item.mLabel.equals(context.getResources().getString(R.string.Device_password))) {
                Drawable right = context.getResources().getDrawable(R.drawable.icon_local_more_pressed);
                // setCompoundDrawables shows nothing without bounds, so the drawable is first
                // sized to its minimum width and height.
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                vh.valueView.setCompoundDrawables(null, null, right, null);
            }

            if (item.mLabel.equals(context.getResources().getString(R.string.choose_language_notice6))) {
                Drawable right = context.getResources().getDrawable(R.drawable.icon_local_more_pressed);
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                vh.valueView.setCompoundDrawables(null, null, right, null);
            }

            if (item.mLabel.equals(context.getResources().getString(R.string.Firmware_Version))) {
                
                // The current secondary device supplies the update flag and build status checked
                // below.
                DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
                
                // A local-version row gets no icon. Otherwise an update flag of 1 takes precedence
                // over a build-backup state, and with neither set the row keeps the cleared
                // drawables.
                if (item.localVer) {
                    vh.valueView.setCompoundDrawables(null, null, null, null); 
                } else {
                    Drawable right = null;
                    if (deviceItem.devInfoExt.getVerUpdateFlag() == 1) {
                        right = context.getResources().getDrawable(R.drawable.icon_dev_update_new);
                    } else if (deviceItem.devStatus.isBuildBackup()) {
                        right = context.getResources().getDrawable(R.drawable.icon_build_backup_error);
                    }

                    
                    if (right != null) {
                        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                        vh.valueView.setCompoundDrawables(null, null, right, null);
                    }

                }

            }

        }

        return convertView;
    }

    class SpeakerViewHolder {
        public TextView labelView = null;
        public TextView valueView = null;
    }

    /**
     * Resolves the img sources built in getView: the source string is parsed as a resource id, and
     * the drawable gets its intrinsic size so the text can lay it out.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int resId = Integer.parseInt(source);

            Drawable d = context.getResources().getDrawable(resId);

            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
}
