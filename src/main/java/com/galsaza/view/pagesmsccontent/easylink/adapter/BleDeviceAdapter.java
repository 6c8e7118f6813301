/*
 * Backs a list of scanned BLE devices: each row shows the device name, or a placeholder when it is
 * empty, and a check icon while that device's selected flag is set. Tapping a row clears the flags
 * at positions tapped before, marks the tapped device, redraws the list and passes the device to
 * the registered listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.model.BleDevice;

import java.util.ArrayList;

public class BleDeviceAdapter extends BaseAdapter {
    private Context context;
    private DeviceSelectListener listener;

    /**
     * Keeps the caller's list itself, replacing the field's initial empty list, so rows the caller
     * adds to it appear once notifyDataSetChanged is called.
     */
    public BleDeviceAdapter(Context context,ArrayList<BleDevice> devices) {
        this.context = context;
        this.devices = devices ;
    }

    /**
     * 记录已选择的位置
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * 存放设备列表
     */
    private ArrayList<BleDevice> devices = new ArrayList<>();

    /**
     * 获取设备列表
     */
    public ArrayList<BleDevice> getDevices() {
        return devices;
    }

    /**
     * 返回表数目
     */
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so the child views are looked
        // up only when a row is first inflated.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ble_list_item, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_choose_ble);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BleDevice bleDevice = devices.get(position);
        BluetoothDevice device = bleDevice.getDevice();
        holder.nameText.setText(device.getName());

        // Overrides the name set above when the device reports a null or empty name.
        if(TextUtils.isEmpty(device.getName())){
            holder.nameText.setText("UNKNOWN NAME");
        }

        // INVISIBLE keeps the icon's space in the row layout.
        if(bleDevice.isSelected()){
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // The click listener is set again on every bind, so a recycled row always acts on the
        // device now at its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears each position tapped before, leaving only the tapped device selected; for
                // example tapping row 2 and then row 0 clears row 2's flag, sets row 0's and
                // leaves selectedPositions as [2, 0].
                for (int i=0;i<selectedPositions.size();i++){
                    devices.get(selectedPositions.get(i)).setSelected(false);
                }
                bleDevice.setSelected(true);
                selectedPositions.add(position);
                notifyDataSetChanged();

                if(listener!=null){
                    listener.onDeviceSelected(bleDevice);
                }
            }
        });

        return convertView;
    }

    public void setDeviceSelectListener(DeviceSelectListener l){
        listener = l;
    }

    public interface DeviceSelectListener{
        void onDeviceSelected(BleDevice bleDevice);
    }

    class ViewHolder {
        TextView nameText;
        ImageView iconView;
    }

}
