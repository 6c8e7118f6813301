/*
 * Holds setup values for the direct-link device-add screens in static fields and rewrites them to
 * match a discovered device. A static block loads productIds and speakerList once, when the class
 * is first used. The set methods then copy one speakerList entry's fields into productName,
 * appName, directConnectHint, equipmentPreparedHint and productIds. selectFirstDevice takes the
 * first entry of the device list while Wi-Fi is connected and passes it to applyDeviceConfig. That
 * method stores the device as the application's secondaryDevice, chooses the speakerList entry
 * whose extra prefixes the device project, and calls four of the setters with it. Because the
 * fields are static, every instance and subclass reads whatever was last written.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import com.skin.LanguageUtil;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.model.WifiEntry;
import com.galsaza.view.pagesmsccontent.easylink.directlink.utils.WpsTips;

import java.util.List;

public class DirectLinkFragment extends DirectLinkFragment2 {
    /**
     * Starts as a localized string and is replaced with an entry's security value by
     * setProductName.
     */
    public static String productName = LanguageUtil.getString("JAM_Product");
    public static String appName = LanguageUtil.getString("JAM_App");
    public static String blankValue = "";
    public static String directConnectHint = "deviceaddflow_directlyconnecthint_001";
    public static String equipmentPreparedHint = "deviceaddflow_equipmentprepared_001";
    public static List<Integer> productIds = null;
    /**
     * Shared by all instances; when it is null, every setter and applyDeviceConfig leave the
     * shared fields unchanged.
     */
    protected static List<WifiEntry> speakerList = null;
    public String goToWifiSettingsHint = LanguageUtil.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

    static {
        // Runs once when the class loads, so both lists are in place before any instance calls a
        // setter.
        productIds = WpsTips.loadTipFrames();
        loadSpeakerList();
    }

    private static void loadSpeakerList()
    {
        speakerList = WifiEntry.parseList("jam_speaker_list");
    }

    protected void setEquipmentPreparedHint(int selectedDeviceIndex){

        // The checks cover only a null list or a null entry; the index must still be below
        // speakerList.size() or get throws, and the same holds for every setter below.
        if (speakerList != null && speakerList.get(selectedDeviceIndex) != null) {
            equipmentPreparedHint = speakerList.get(selectedDeviceIndex).keyType;
        }

    }

    protected void setProductName(int selectedDeviceIndex)
    {
        if (speakerList != null && speakerList.get(selectedDeviceIndex) != null)
        {
            productName = speakerList.get(selectedDeviceIndex).security;
        }
    }

    protected void setAppName(int selectedDeviceIndex)
    {
        if (speakerList != null && speakerList.get(selectedDeviceIndex) != null)
        {
            appName = speakerList.get(selectedDeviceIndex).ssid;
        }

    }
    protected void setDirectConnectHint(int selectedDeviceIndex)
    {
        if (speakerList != null && speakerList.get(selectedDeviceIndex) != null)
        {
            directConnectHint = speakerList.get(selectedDeviceIndex).cipher;
        }
    }

    protected void setProductIds(int selectedDeviceIndex)
    {
        if (speakerList != null && speakerList.get(selectedDeviceIndex) != null)
        {
            productIds = speakerList.get(selectedDeviceIndex).channels;
        }
    }

    /**
     * Returns false only when Wi-Fi is connected and the first listed device is non-null with a
     * netstat other than 2; every other path returns true. In both non-null cases the first device
     * goes through applyDeviceConfig, so it becomes the secondary device either way.
     */
    protected boolean selectFirstDevice() {
        boolean flg = true;
        if (NetworkUtils.isWifiConnected()) {
            List<DeviceItem> dlist = DeviceManager.getInstance().getDeviceList();
            if (dlist == null || dlist.size() == 0) {
                flg = true;
            } else {
                DeviceItem item = dlist.get(0);
                 if (item != null) {
                    String ll= "";
                    // The name:netstat list of every device is built only for the verbose log
                    // line.
                    for (DeviceItem dd : dlist) {
                        ll+=dd.ssidName+":"+dd.devStatus.netstat+",    ";
                    }
                    DebugLog.logVerbose("DIRECT-LINK","FragDirectSearchDevices  all Device: "+ll);
                     if (item.devStatus.netstat != 2) {
                         applyDeviceConfig(item);
                         flg = false;
                    } else {
                        applyDeviceConfig(item);
                        flg =true;
                    }
                } else {
                    flg = true;
                }
            }
        }

        return flg;
    }

    protected  void applyDeviceConfig(DeviceItem wifiEntry){
        // Null input returns before any shared state is touched.
        if (wifiEntry == null) {
            return;
        }
        // The device becomes the application-wide secondaryDevice, and its ssidName is written
        // into both LinkDeviceAddActivity link fields.
        WAApplication.instance.secondaryDevice = wifiEntry;
        LinkDeviceAddActivity.linkSsid = wifiEntry.ssidName;
        LinkDeviceAddActivity.linkPassword = wifiEntry.ssidName;
        String devProject = wifiEntry.project;

        if (speakerList != null && speakerList.size()>0) {
            int i = -1;

            // Pick the speaker config whose project prefix matches; fall back to the first one.
            for (i = 0; i < speakerList.size(); i++) {
                String pj = speakerList.get(i).extra;
                if (devProject.startsWith(pj)) {
                    break;
                }
            }

            // A match leaves i at that entry's index; with no match the loop ends with i equal to
            // size, so index 0 is used. For three entries and no matching prefix, i ends at 3 and
            // falls back to 0.
            if (i >= 0 && i < speakerList.size())
            {

            }
            else
                i = 0;

            int selectedDeviceIndex = i;

            setProductName(selectedDeviceIndex);
            setDirectConnectHint(selectedDeviceIndex);
            setProductIds(selectedDeviceIndex);
            setAppName(selectedDeviceIndex);
        }
    }

    /**
     * Opens the help page in whichever app handles VIEW for that URI; when the fragment is
     * detached, getActivity() is null and nothing starts.
     */
    public void openWifiHelp(){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://www.vendor.example/wifi-help"));
        if(getActivity()!=null)
            getActivity().startActivity(intent);
    }

    protected boolean isLocationAvailable(Context context)
    {
        // Below API 26 location counts as available without asking LocationManager; from 26 on it
        // is true only if the service exists and the GPS provider is enabled.
        if(Build.VERSION.SDK_INT < 26)
            return true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


}
