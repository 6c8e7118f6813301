/*
 * Shows a popup with a search field above a list of past searches, stored per source through
 * SearchHistoryDao, and reports the entry the user picks through HistorySelectListener. Submitting
 * a search or tapping a row ends in onItemChosen, which closes the popup and then calls the
 * listener. Messages sent to handler replace the list's adapter, either with suggestions parsed
 * from JSON or with the stored history. footerShown records whether the clear-all footer is
 * attached, so each change checks it before adding or removing the footer. dismiss reloads the
 * stored history, so the list matches the store the next time the popup is shown.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.action.SearchHistoryDao;
import com.galsaza.adapter.HistoryAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.FileEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryPopup extends PopupWindow
{
    Context context;

    private View contentView = null;

    private ListView listView = null;

    private Button backButton = null;

    /**
     * This clear-all row is attached as a list footer only while there are entries to clear.
     * footerShown mirrors whether it is attached, so add and remove calls stay paired.
     */
    TextView footerView;
    private boolean footerShown = false;

    private String searchSource = null;
    private Resources resources = null;

    /**
     * Both colours start fully transparent until setColors supplies real ones.
     */
    private int backgroundColor = 0x00ffffff;
    private int textColor = 0x00ffffff;
    private HistoryAdapter adapter = null;

    SearchHistoryDao historyStore = new SearchHistoryDao();
    /**
     * Created on the constructing thread, so messages are handled there. A message is dropped when
     * the views are not set or the popup is not showing.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (listView == null || context == null)
            {
                return;
            }

            if (!isShowing())
                return;

            List<FileEntry> history = null;

            switch (msg.what)
            {
                // This branch acts only for one specific source value. msg.obj must be a JSON
                // string; a missing "data" key throws JSONException, which is caught and leaves
                // the list unchanged.
                case 1:
                    // build the list from the JSON "data" array in the message
                    if(!"ttpod_search".equals(getSearchSource()))
                        break;
                    try
                    {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        JSONArray array = jsonObject.getJSONArray("data");
                        if(array == null)
                            return;
                        if(array.length() <= 0)
                        {
                            // An empty array still replaces the adapter, so the old rows
                            // disappear, and the footer goes because there is nothing to clear.
                            List<FileEntry> emptyList = new ArrayList<>();

                            adapter = new HistoryAdapter(context, emptyList, true);
                            adapter.setTextColor(textColor);
                            listView.setAdapter(adapter);

                            listView.removeFooterView(footerView);
                            footerShown = false;
                            return;
                        }

                        List<FileEntry> ttpodList = new ArrayList<>();
                        for(int i = 0; i < array.length(); i++)
                        {
                            // Each suggestion gets the current time and the current source, the
                            // same fields the search listener fills for a new entry.
                            FileEntry fe = new FileEntry();
                            fe.name = array.getString(i);
                            fe.size = System.currentTimeMillis();
                            fe.path = getSearchSource();

                            ttpodList.add(fe);
                        }

                        adapter = new HistoryAdapter(context, ttpodList, true);
                        adapter.setTextColor(textColor);
                        listView.setAdapter(adapter);

                        // Suggestion lists never show the clear-all footer.
                        listView.removeFooterView(footerView);
                        footerShown = false;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // reload the stored history for the current source
                    history = historyStore.getHistory(getSearchSource());
                    // A null history leaves the current list as it is.
                    if (history == null)
                    {
                        return;
                    }
                    // A new adapter does not carry the delete listener set in bindListeners, so
                    // the same handling is attached again below.
                    adapter = new HistoryAdapter(context, history, false);
                    adapter.setTextColor(textColor);
                    listView.setAdapter(adapter);
                    if(adapter.getItems().size() == 0)
                    {
                        listView.removeFooterView(footerView);
                        footerShown = false;
                    }
                    else if(!footerShown)
                    {
                        listView.addFooterView(footerView);
                        footerShown = true;
                    }

                    // Removes the entry from the store, then from the shown list, and drops the
                    // footer once the list is empty.
                    adapter.setClickListener(new HistoryAdapter.HistoryClickListener()
                    {
                        @Override
                        public void onItemDelete(int position, List<FileEntry> items)
                        {
                            FileEntry fileEntry = items.get(position);
                            historyStore.deleteHistory(fileEntry);
                            items.remove(position);
                            adapter.notifyDataSetChanged();

                            if(adapter.getItems().size() == 0)
                            {
                                listView.removeFooterView(footerView);
                                footerShown = false;
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    SearchView searchView;

    /**
     * searchSource is set before initViews, because the first history load reads it. initViews
     * must run before bindListeners, which attaches listeners to the views and adapter that
     * initViews creates.
     */
    public SearchHistoryPopup(Context context, String searchSource)
    {
        super(context);

        setSearchSource(searchSource);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.frag_menu_search_history, null);
        this.setContentView(contentView);

        resources = WAApplication.instance.getResources();

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.dlg_favorite_anim_style);

        initViews();
        bindListeners();

        onCreated();
    }

    public String getSearchSource()
    {
        return searchSource;
    }

    private void setSearchSource(String searchSource)
    {
        this.searchSource = searchSource;
    }

    /**
     * Applies to the list background, footer and current adapter right away; adapters built by
     * later messages use the new text colour.
     */
    public void setColors(int bgColor, int color)
    {
        // Requires the constructor to have finished, since listView, footerView and adapter are
        // set there.
        backgroundColor = bgColor;
        textColor = color;

        listView.setBackgroundColor(backgroundColor);
        footerView.setTextColor(textColor);
        adapter.setTextColor(textColor);
        adapter.notifyDataSetChanged();
    }

    public void setHint(String hint)
    {
        searchView.setEditTextHinterStr(hint);
    }

    /**
     * The footer text size is given in pixels taken from a dimension resource. The stored history
     * returned here must not be null, because its size is read.
     */
    public void initViews()
    {
        listView = (ListView) contentView.findViewById(R.id.listhistory);
        backButton = (Button) contentView.findViewById(R.id.vback);
        searchView = (SearchView) contentView.findViewById(R.id.vsearch_view);
        searchView.setParentContext(this);

        backButton.setBackgroundResource(0);
        backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
        searchView.setVisibility(View.VISIBLE);

        footerView = new TextView(context);
        footerView.setText(R.string.Remove_all_history);
        footerView.setPadding(15, 15, 15, 15);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(resources.getColor(R.color.blue_txt_normal));
        footerView.setBackgroundResource(R.drawable.select_list_item_bg);
        footerView.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.px50));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.ts_18sp));

        List<FileEntry> history = historyStore.getHistory(getSearchSource());
        adapter = new HistoryAdapter(context, history, false);
        adapter.setTextColor(textColor);
        listView.setAdapter(adapter);

        // The footer is attached only when there is something to clear.
        if(history.size() > 0)
        {
            listView.addFooterView(footerView);
            footerShown = true;
        }
        if(history.size() == 0 && footerShown)
        {
            listView.removeFooterView(footerView);
            footerShown = false;
        }

    }

    public void bindListeners()
    {
        adapter.setClickListener(new HistoryAdapter.HistoryClickListener()
        {

            @Override
            public void onItemDelete(int position, List<FileEntry> items)
            {
                // position indexes the adapter's own list, so removing from it and notifying the
                // adapter updates the rows without reloading from the store.
                FileEntry fileEntry = items.get(position);
                historyStore.deleteHistory(fileEntry);
                items.remove(position);
                adapter.notifyDataSetChanged();

                if(adapter.getItems().size() == 0)
                {
                    listView.removeFooterView(footerView);
                    footerShown = false;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3)
            {
                // The footer row also reaches this listener, so it is told apart by identity. For
                // other rows, arg2 indexes the adapter items directly, because no header views are
                // added.
                if (view == footerView)
                {
                    // 清空历史记录
                    historyStore.clearHistory(getSearchSource());
                    // Clearing both the store and the in-memory list keeps them in step without a
                    // reload.
                    adapter.getItems().clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                    footerShown = false;
                }
                else
                {
                    FileEntry fileEntry = null;
                    // In delete mode the entry is saved again as it is. Otherwise it is stamped
                    // with the current time and source, and only its search date is updated in the
                    // store.
                    if (adapter.isDeleteMode())
                    {
                        fileEntry = adapter.getItems().get(arg2);
                        historyStore.saveHistory(fileEntry);
                    }
                    else
                    {
                        fileEntry = adapter.getItems().get(arg2);
                        fileEntry.size = System.currentTimeMillis();
                        fileEntry.path = getSearchSource();
                        historyStore.updateSearchDate(fileEntry);
                    }

                    // The chosen text is shown in the search field before the popup closes.
                    searchView.setInputText(fileEntry.name);
                    searchView.hideSoftKeyboard();

                    onItemChosen(fileEntry);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1)
            {
                // The keyboard is hidden as soon as the user starts dragging the list.
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    searchView.hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
            {
            }
        });

        searchView.setSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String str) {
                // Whitespace-only input counts as empty and gets a prompt toast. Input that fails
                // StringUtils.isValidLength gets a too-long toast and is neither saved nor chosen.
                if(str != null && str.trim().length() != 0) {
                    if(!StringUtils.isValidLength(str))
                    {
                        ToastHelper.showToast(WAApplication.instance.getResources().getString(R.string.Search_key_is_so_long));
                        return;
                    }
                    searchView.hideSoftKeyboard();
                    // The new entry stores the trimmed text, the current time in size and the
                    // source in path. It is saved before being chosen.
                    FileEntry fele = new FileEntry();
                    fele.name = str.trim();
                    fele.size = System.currentTimeMillis();
                    fele.path = getSearchSource();
                    historyStore.saveHistory(fele);
                    onItemChosen(fele);
                }  else  {
                    ToastHelper.showToast( WAApplication.instance.getResources().getString(R.string.Please_enter_a_key));
                }
            }
        });

        searchView.setCancelListener(new SearchView.CancelListener() {
            @Override
            public void onCancel() {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });
    }

    /**
     * Only the anchor's window is used: the popup is centred with no offset. Then the keyboard
     * opens and any earlier input is cleared.
     */
    public void showAnchored(View anchorView)
    {
        this.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        searchView.showSoftKeyboard();
        searchView.setInputText("");
    }

    @Override
    public void dismiss()
    {
        // Back, cancel and choosing an item all close through here. Each close reloads the stored
        // history into the current adapter, so the next show starts from the store rather than
        // from whatever list a handler message left. getHistory must not return null here.
        List<FileEntry> history = historyStore.getHistory(getSearchSource());
        adapter.getItems().clear();
        adapter.getItems().addAll(history);
        adapter.notifyDataSetChanged();
        // The footer is synced the same way as for message 2.
        if(history.size() == 0)
        {
            listView.removeFooterView(footerView);
            footerShown = false;
        }
        else if(!footerShown)
        {
            listView.addFooterView(footerView);
            footerShown = true;
        }
        super.dismiss();
    }

    private void onItemChosen(FileEntry fe)
    {
        // The popup closes before the listener runs, so the listener sees it already dismissed and
        // its list already reloaded.
        dismiss();
        if(listener != null)
            listener.onItemSelected(fe);
    }

    /**
     * This is optional; when it is null, choosing an entry only closes the popup.
     */
    HistorySelectListener listener;
    public void setListener(HistorySelectListener l)
    {
        listener = l;
    }

    public interface HistorySelectListener
    {
        void onItemSelected(FileEntry entry);
    }

    public void setLastSearchText(String lastSearchText)
    {
        searchView.setLastSearchText(lastSearchText);
    }

    /**
     * An empty hook called at the end of the constructor, after the views and listeners exist, so
     * an override can rely on them.
     */
    public void onCreated()
    {

    }

}
