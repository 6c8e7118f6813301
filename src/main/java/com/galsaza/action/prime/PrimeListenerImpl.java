/*
 * Implements the music library's OnPrimeMusicListener so that its screens can drive the app. Play
 * requests become a queue item sent to the connected device, and login and logout go through
 * PrimePlayHelper. Confirmation and message dialogs go through PrimeRequestAction, purchase errors
 * open the AMVipBuy screen, and subscription and registration events are reported to
 * StatisticManager. The shared state read here is the PrimePlayHelper.isDeviceLogout flag and the
 * current device held by WAApplication.instance. Token sending and device login finish later, in
 * the helper's callbacks.
 */
package com.galsaza.action.prime;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.skin.LanguageUtil;
import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeNeedBuyInfo;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.OnPrimeMusicListener;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.zentalia.statisticslibrary.StatisticManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.LocaleUtils;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PrimeListenerImpl implements OnPrimeMusicListener{
    @Override
    public void gotoPlay(final FragmentActivity fragmentActivity, final NodeInfo nodeInfo, final boolean isRadio, final int playtype, final int currentpage, final String totlepage, final int pos, final String playlistName) {
        // When the device is marked as logged out, the flag is cleared first and the locally
        // stored token is sent to the device. On success, gotoPlay is called again with the same
        // arguments and, with the flag now false, goes on to play. Clearing the flag first keeps
        // this from repeating. A missing token or a failed send calls ToolUtils.gotoLogin instead
        // of playing.
        if (PrimePlayHelper.isDeviceLogout) {
            PrimePlayHelper.isDeviceLogout = false;
            AMTokenBean tokenBean = ToolUtils.ReadTokenInfoFromLocal(fragmentActivity);
            if(tokenBean != null){
                PrimePlayHelper.sendTokenToDevice(fragmentActivity, tokenBean, new EmptyCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        gotoPlay(fragmentActivity,nodeInfo,isRadio,playtype,currentpage,totlepage,pos,playlistName);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToolUtils.gotoLogin(fragmentActivity);
                    }
                });
            }else{
                ToolUtils.gotoLogin(fragmentActivity);
            }
            return;
        }
        SourceItemBase baseItem = new SourceItemBase();

        // A playlist named exactly "Songs" is sent as "Songsother"; any other name is used as
        // given.
        if (playlistName.equals("Songs")) {
            baseItem.name = playlistName + "other";
        } else {
            baseItem.name = playlistName;
        }
        baseItem.source = "Prime";
        Log.d("PrimePlayHelper"," amPlay self="+nodeInfo.getPlayableself());
        Log.d("PrimePlayHelper"," keywords="+nodeInfo.getKeyWords());
        // Computed for every node, but only the final branch below uses it, by putting it into the
        // URL.
        String keywords = ToolUtils.GetUrlByDesc(nodeInfo.getPlayableself());

        // The search URL depends on the node type. For catalog and library track searches, rating
        // is set to "0" or "1", and the keyword, type and count=50 parts are added only when the
        // current URL lacks them. The see-more and song-list types use the current URL unchanged.
        if (nodeInfo.getNodeType() == NodeType.catalog_tracks_search) {
            baseItem.rating = "0";
            if (!nodeInfo.getCurrentUrl().contains("&type=catalog_track")) {
                baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl() + Constants.KEYWORDS + "&type=catalog_track&count=50";
            } else {
                if (!nodeInfo.getCurrentUrl().contains("keywords")) {
                    baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl() + Constants.KEYWORDS;
                } else {
                    baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl();
                }
            }
        } else if ((nodeInfo.getNodeType() == NodeType.library_tracks_search)) {
            baseItem.rating = "1";
            if (!nodeInfo.getCurrentUrl().contains("type=library_track")) {
                baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl() + Constants.KEYWORDS + "&type=library_track&count=50";
            } else {
                if (!nodeInfo.getCurrentUrl().contains("keywords")) {
                    baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl() + Constants.KEYWORDS;
                } else {
                    baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl();
                }
            }
        } else if (nodeInfo.getNodeType() == NodeType.tracks_see_more || nodeInfo.getNodeType() == NodeType.SongList || nodeInfo.getNodeType() == NodeType.stations_seemore) {
            baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl();
        } else {
            // For other node types, the keyword string goes just before the first question mark,
            // so BASE_URL + "/path?x=1" becomes BASE_URL + "/path" + keywords + "?x=1". A URL with
            // no query gets the keywords at the end.
            if (nodeInfo.getCurrentUrl().contains("?")) {
                StringBuffer sb = new StringBuffer(ApiConfig.BASE_URL + nodeInfo.getCurrentUrl());
                int index = sb.indexOf("?");
                sb.insert(index, keywords);
                baseItem.searchUrl = new String(sb);
            } else {
                baseItem.searchUrl = ApiConfig.BASE_URL + nodeInfo.getCurrentUrl() + keywords;
            }
        }

        Log.d("PrimePlayHelper"," amPlay SearchUrl="+baseItem.searchUrl);
        Log.d("PrimePlayHelper"," currentpage="+currentpage);
        Log.d("PrimePlayHelper"," pos="+(pos+1));

        baseItem.disabled = false;
        baseItem.pageIndex = currentpage;
        // totlepage arrives as text: "3" gives a pageSize of 3, while a null or non-numeric value
        // such as "abc" falls back to 1.
        try {
            baseItem.pageSize = Integer.parseInt(totlepage);
        }catch (NumberFormatException e){
            e.printStackTrace();
            baseItem.pageSize = 1;
        }
        // The zero-based position becomes a one-based index that restarts every 100: pos 0 gives
        // 1, pos 99 gives 100, and pos 105 gives 6.
        PlaylistQueueController.playQueueItem(baseItem, (pos % 100) + 1);

        PrimePlayHelper.showPlayCtrl(fragmentActivity,true);
        Log.d("PrimePlayHelper"," playtype="+playtype);
        Log.d("PrimePlayHelper","  baseItem.Name="+baseItem.name);
        // playtype 1 sets loop mode 2 and playtype 0 sets loop mode 0. Any other value leaves the
        // device's loop mode unchanged.
        if (playtype == 1) {
            WAApplication.instance.getDeviceController().setLoopMode(2);
        } else if (playtype == 0) {
            WAApplication.instance.getDeviceController().setLoopMode(0);
        }
        hideMiniBar(false);
    }

    @Override
    public void gotoDeviceLogin(final FragmentActivity activity, final int framid, String tokenInfo,final String uuid) {
        Log.d("PrimePlayHelper", "gotoLogin result=000");
        // Without a current device, the login is dropped and no callback runs.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        Log.d("PrimePlayHelper", "gotoLogin deviceItem="+deviceItem);
        if(deviceItem == null) return;
        Log.d("PrimePlayHelper", "gotoLogin tokeninfo received");
        // Each plus sign is encoded as %2B so that it survives URL decoding instead of turning
        // into a space.
        tokenInfo = tokenInfo.replace("+","%2B");
        Log.d("PrimePlayHelper", "gotoLogin tokeninfo trimmed");
        // Only a successful call with a non-null response replaces the fragment in container
        // framid with a PrimeIndex set up for that container and device uuid. Failures are only
        // logged.
        PrimePlayHelper.primeLogin(deviceItem,tokenInfo,new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                OkHttpResponseItem Item = (OkHttpResponseItem)data;
                if(Item == null) return;
                Log.d("PrimePlayHelper","gotoLogin onSuccess: "+Item.body);
                PrimeIndex index = new PrimeIndex();
                index.setFramid(framid);
                index.setDeviceuuid(uuid);
                FragTabUtils.replaceFrag(activity,framid,index,false);
                hideMiniBar(true);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("PrimePlayHelper","gotoLogin result  e="+e);
            }
        });
    }

    @Override
    public void gotoLogout(final FragmentActivity activity, final int framid) {
        // Asks for confirmation first. Only the option button calls PrimePlayHelper.onLogout;
        // cancel does nothing.
        PrimeRequestAction.showmessageDialog(activity, LanguageUtil.getString("primemusic_primemusic_logout"),
                LanguageUtil.getString("primemusic_primemusic_Are_you_sure_you_want_to_quit_"), LanguageUtil.getString("primemusic_primemusic_Cancel"), LanguageUtil.getString("primemusic_primemusic_logout"),new PrimeRequestAction.OnPrimeMessagClickListener() {
            @Override
            public void onCancle() {

            }

            @Override
            public void onOption() {
                PrimePlayHelper.onLogout(activity,framid);
            }
        });
    }

    @Override
    public void setExplicit(Context context, int Explicit) {

        // Sent with a null callback, so the command's result is not reported back.
        PrimePlayHelper.setExplicitCommand(context, Explicit, null);
    }

    @Override
    public void showCloseExplicit(FragmentActivity fragmentActivity, final NodeItemAdapter adapter) {
            // Shows a message with no cancel label, and neither button starts any further work.
            PrimeRequestAction.showmessageDialog(fragmentActivity, LanguageUtil.getString("primemusic_primemusic_Explicit_Songs"), LanguageUtil.getString("primemusic_primemusic_Songs_with_explicit_language_are_blocked_on_this_device_"), null, LanguageUtil.getString("primemusic_primemusic_OK"), new PrimeRequestAction.OnPrimeMessagClickListener() {
                @Override
                public void onCancle() {
                }

                @Override
                public void onOption() {

                }
            });

    }

    @Override
    public void indexBack(FragmentActivity fragmentActivity) {
        // Inside MusicContentPagersActivity, the library screen is popped from the back stack and
        // the source tab is selected again. Any other host activity is simply finished.
        if(fragmentActivity instanceof MusicContentPagersActivity){
            FragmentHelper.popBackStack(fragmentActivity);
            ((MusicContentPagersActivity) fragmentActivity).selectSourceTab(true);
        }else {
            fragmentActivity.finish();
        }
    }

    @Override
    public void showDialog(final  FragmentActivity fragmentActivity, String title, String content, String canelText, String optionText, final int Explicit, final OnGetCheckListener onGetCheckListener) {
        // Only the option button sends the explicit setting to the device, and it does so before
        // telling the listener. Cancel only forwards to the listener, which must not be null.
        PrimeRequestAction.showmessageDialog(fragmentActivity, title, content, canelText, optionText, new PrimeRequestAction.OnPrimeMessagClickListener() {
            @Override
            public void onCancle() {
                onGetCheckListener.onCancle();
            }

            @Override
            public void onOption() {
                PrimePlayHelper.setExplicitCommand(fragmentActivity, Explicit, null);
                onGetCheckListener.onOption();
            }
        });
    }

    @Override
    public void GotoBuy(final FragmentActivity fragmentActivity, String errorInfo) {
        // An errorInfo with no opening brace is treated as plain text and shown as a toast.
        // Otherwise it is parsed as JSON into PrimeNeedBuyInfo.
        if(!errorInfo.contains("{")) {
            WAApplication.instance.showToast(fragmentActivity,true,errorInfo);
            return;
        }
        Gson mgson = new Gson();
        PrimeNeedBuyInfo primeEventBean = mgson.fromJson(errorInfo, PrimeNeedBuyInfo.class);
        Log.d("Primebuy","primeEventBean="+primeEventBean);
        if (primeEventBean == null) return;
        PrimeNeedBuyInfo.GeneralErrorReportsBean generalErrorReportsBean;
        generalErrorReportsBean = primeEventBean.getGeneralErrorReports();
        Log.d("Primebuy","generalErrorReports="+generalErrorReportsBean);
        if(generalErrorReportsBean == null) return;
        // The report is taken from the first of _obj0, upsell_banner and error_report that is not
        // null. If all three are null, nothing is shown.
        PrimeNeedBuyInfo.GeneralErrorReportsBean.Obj0Bean obj0Bean1 = generalErrorReportsBean.get_obj0();
        Log.d("Primebuy","errorReport0Bean="+obj0Bean1);
        if(obj0Bean1 == null){
            obj0Bean1 = generalErrorReportsBean.getUpsell_banner();
        }
        if(obj0Bean1 == null) {
            obj0Bean1 = generalErrorReportsBean.getError_report();
        }
        if(obj0Bean1 == null) return;
        List<PrimeNeedBuyInfo.GeneralErrorReportsBean.Obj0Bean.OptionsBean> options = obj0Bean1.getOptions();
        // With no options there is no purchase link, so only the explanation is shown, and only
        // when it is present.
        if(options == null ||options.size() < 1) {
            if(obj0Bean1.getExplanation() != null) {
                WAApplication.instance.showToast(fragmentActivity,true,obj0Bean1.getExplanation());
            }
            return;
        }

        if(options.size() > 1) {
            String primebuyString = options.get(1).getLabel();
            String laterString = options.get(0).getLabel();
        }
        // The buy page always opens with the first option's URI, after which the library screen is
        // popped from the back stack.
        String buy_url = options.get(0).getUri();
        Intent messageIntent = new Intent(fragmentActivity, AMVipBuy.class);
        messageIntent.putExtra("buyUrl",buy_url);
        fragmentActivity.startActivity(messageIntent);
        fragmentActivity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showErrorReports(FragmentActivity fragmentContent, String error_report) {
        PrimePlayHelper.showErrorMsg(fragmentContent,error_report);
    }

    @Override
    public void amazonMusicSubscription() {
        // The timestamp is in whole seconds, so 1700000000123 ms becomes "1700000000". The locale
        // tag is always sent, and the device uuid only when a device is connected. This report
        // also carries the logged-in user's email and name.
        Map<String,Object> item = new HashMap<>();
        long beginTime = System.currentTimeMillis()/1000;
        item.put("timestamp",String.valueOf(beginTime));
        item.put("email", ToolUtils.getLoginUserEmail(WAApplication.instance));
        item.put("userId", ToolUtils.getLoginUserName(WAApplication.instance));
        item.put("countryCode", LocaleUtils.getLocaleTag());
        if(WAApplication.instance.currentDevice != null){
            item.put("deviceIdentity",WAApplication.instance.currentDevice.uuid);
        }
        StatisticManager.getInstance().ReportRecord_now("INFO","AmazonMusicSubscription", item);
    }

    @Override
    public void amazonMusicRegistration() {
        // Sends the same fields as the subscription report, without the email and user id.
        Map<String,Object> item = new HashMap<>();
        long beginTime = System.currentTimeMillis()/1000;
        item.put("timestamp",String.valueOf(beginTime));
        item.put("countryCode", LocaleUtils.getLocaleTag());
        if(WAApplication.instance.currentDevice != null){
            item.put("deviceIdentity",WAApplication.instance.currentDevice.uuid);
        }
        StatisticManager.getInstance().ReportRecord_now("INFO","AmazonMusicRegistration", item);
    }

    @Override
    public void showLoading(FragmentActivity fragmentActivity) {
    }

    @Override
    public void hideLoading(FragmentActivity fragmentActivity) {
    }

    @Override
    public void hideMiniBar(boolean b) {
    }

}
