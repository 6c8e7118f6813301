/*
 * Lists the user's playlist folders with their album counts, in one of two modes switched by the
 * Edit/Done button. Normal mode uses a MenuMusicAdapter of NamedValue rows, and a tap opens the
 * folder in a PlayingQueueFragment. Edit mode uses a MusicListAdapter over the playlists field:
 * the back button turns into "add list", and rows can be renamed or deleted through the shared
 * AliasEditorDialog. When addMode is set, a tap instead files pendingAlbum into the chosen folder
 * and closes the page. Folders live in the MusicFolderDao and their albums in the AlbumDao, so
 * each add, rename or delete writes to the stores and to the adapter's list.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.adapter.MenuMusicAdapter;
import com.galsaza.adapter.MusicListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumEntry;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.NamedValue;
import com.galsaza.view.dialog.AliasEditorDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMenuFragment
  extends MusicContentBaseFragment
{
  View rootView;
  ListView listView;
  TextView titleView;
  Button backButton;
  Button editButton;
  TextView playlistLabel;
  /**
   * Both stores are created in onCreate, which runs before onCreateView builds the adapters that
   * query them.
   */
  MusicFolderDao playlistManager;
  AlbumDao songStore;
  AliasEditorDialog inputDialog;
  
  /**
   * The final isEditEnabled field gets its only value here; the field initialisers for addMode and
   * editMode have already run before this body.
   */
  public PlaylistMenuFragment()
  {
    this.isEditEnabled = false;
    this.editMode = false;
    this.addMode = false;
  }
  
  /**
   * Set by the caller through setAddMode; together with pendingAlbum it turns a row tap into "add
   * to this folder".
   */
  private boolean addMode = false;
  
  public void setAddMode(boolean mode)
  {
    this.addMode = mode;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    this.playlistManager = new MusicFolderDao();
    this.songStore = new AlbumDao();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.frag_menu_mymusic, null);
    
    initView();
    bindListeners();
    onViewsReady();
    
    return this.rootView;
  }
  
  @Override
  public void initView()
  {
    this.listView = ((ListView)this.rootView.findViewById(R.id.vlist));
    this.titleView = ((TextView)this.rootView.findViewById(R.id.vtitle));
    this.backButton = ((Button)this.rootView.findViewById(R.id.vback));
    this.editButton = ((Button)this.rootView.findViewById(R.id.vmore));
    this.playlistLabel = ((TextView)this.rootView.findViewById(R.id.tv_playlist_label));
    
    this.playlistsTitle = getString(R.string.Playlists);
    this.titleView.setText(this.playlistsTitle.toUpperCase());
    
    this.inputDialog = new AliasEditorDialog(getActivity());
    // The page always opens outside edit mode, with the back icon and the normal folder list.
    this.editMode = false;
    this.backButton.setBackgroundResource(0);
    this.editButton.setText(R.string.Edit);
    this.backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
    
    showSongList();
  }
  
  @Override
  public void bindListeners()
  {
    attachScrollListener(this.listView);
    
    this.editButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // editMode flips after the branch, so inside it the flag holds the old mode: leaving edit
        // mode restores the normal list, and entering it shows the editable list with the add icon
        // on the back button.
        if (PlaylistMenuFragment.this.editMode)
        {
          PlaylistMenuFragment.this.showSongList();
          PlaylistMenuFragment.this.backButton.setBackgroundResource(0);
          PlaylistMenuFragment.this.editButton.setText(R.string.Edit);
          PlaylistMenuFragment.this.backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
        }
        else
        {
          PlaylistMenuFragment.this.showPlaylists();
          PlaylistMenuFragment.this.backButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add);
          PlaylistMenuFragment.this.editButton.setText(R.string.Done);
        }
        PlaylistMenuFragment.this.editMode = (!PlaylistMenuFragment.this.editMode);
      }
    });
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // In edit mode this button creates a new list instead of going back.
        if (PlaylistMenuFragment.this.editMode)
        {
          PlaylistMenuFragment.this.inputDialog.setTitleText(PlaylistMenuFragment.this.getString(R.string.New_List));
          PlaylistMenuFragment.this.inputDialog.setAliasText("");
          PlaylistMenuFragment.this.inputDialog.setAliasHint(PlaylistMenuFragment.this.getString(R.string.Please_enter_playlists_name));
          PlaylistMenuFragment.this.inputDialog.setListener(new AliasEditorDialog.AliasConfirmListener()
          {
            @Override
            public void onConfirm(Dialog dialog, String enteredAlias)
            {
              // An empty name or an existing folder name shows the Name_exists toast and keeps the
              // dialog open.
              if ((enteredAlias.length() <= 0) || (PlaylistMenuFragment.this.playlistManager.folderExists(enteredAlias)))
              {
                WAApplication.instance.showToast(PlaylistMenuFragment.this.getActivity(), true, PlaylistMenuFragment.this.getString(R.string.Name_exists));
              }
              else
              {
                // editMode is true only after showPlaylists, so both the playlists field and the
                // MusicListAdapter cast refer to the edit-mode adapter, which holds this same
                // list.
                PlaylistMenuFragment.this.playlistManager.insertFolder(enteredAlias);
                PlaylistMenuFragment.this.playlists.add(new AlbumEntry(enteredAlias, 0));
                ((MusicListAdapter)PlaylistMenuFragment.this.listView.getAdapter()).notifyDataSetChanged();
                dialog.dismiss();
                PlaylistMenuFragment.this.setEmptyLabelVisible(!(PlaylistMenuFragment.this.playlists.size() > 0));
              }
            }
            
          });
          PlaylistMenuFragment.this.inputDialog.show();
        }
        else
        {
          FragmentHelper.popBackStack(PlaylistMenuFragment.this.getActivity());
        }
      }
    });
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The active adapter decides the row type: NamedValue.name in normal mode and
        // AlbumEntry.key in edit mode.
        ListAdapter adapter = PlaylistMenuFragment.this.listView.getAdapter();
        String folder = null;
        if ((adapter instanceof MenuMusicAdapter)) {
          folder = ((NamedValue)((MenuMusicAdapter)adapter).getItems().get(position)).name;
        } else if ((adapter instanceof MusicListAdapter)) {
          folder = ((AlbumEntry)((MusicListAdapter)adapter).getItems().get(position)).key;
        }
        // Both outcomes close the page once a toast is shown; with a null pendingAlbum the tap
        // does nothing.
        if (PlaylistMenuFragment.this.addMode)
        {
          if (PlaylistMenuFragment.this.pendingAlbum != null) {
            if (!PlaylistMenuFragment.this.songStore.exists(PlaylistMenuFragment.this.pendingAlbum, folder))
            {
              PlaylistMenuFragment.this.songStore.insertAlbum(PlaylistMenuFragment.this.pendingAlbum, folder);
              
              WAApplication.instance.showToast(PlaylistMenuFragment.this.getActivity(), true, PlaylistMenuFragment.this.getString(R.string.Added_successfully));
              
              FragmentHelper.popBackStack(PlaylistMenuFragment.this.getActivity());
            }
            else
            {
              WAApplication.instance.showToast(PlaylistMenuFragment.this.getActivity(), true, PlaylistMenuFragment.this.getString(R.string.This_song_already_exists));
              

              FragmentHelper.popBackStack(PlaylistMenuFragment.this.getActivity());
            }
          }
        }
        else if ((!PlaylistMenuFragment.this.editMode) && (folder != null) && (folder != null))
        {
          PlayingQueueFragment detail = new PlayingQueueFragment();
          if (PlaylistMenuFragment.this.getActivity() == null) {
            return;
          }
          detail.setQueueName(folder);
          detail.setDetailTitle(folder);
          detail.setFavoriteKey(folder);
          FragmentHelper.replaceFragment(PlaylistMenuFragment.this.getActivity(), R.id.vfrag, detail, true);
        }
      }
    });
  }
  
  List<AlbumEntry> playlists = null;
  String playlistsTitle = "";
  private AlbumInfo pendingAlbum;
  final boolean isEditEnabled;
  boolean editMode;
  
  private MenuMusicAdapter createSongAdapter()
  {
    List<NamedValue> items = new ArrayList();
    // Runs one count query per folder to fill each row's index.
    List<String> folderNames = this.playlistManager.getFolderNames();
    for (int i = 0; i < folderNames.size(); i++)
    {
      NamedValue m = new NamedValue(folderNames.get(i), R.drawable.icon_mymusic_define_song);
      
      int count = this.songStore.countAlbumsInFolder(folderNames.get(i));
      m.setIndex(count);
      items.add(m);
    }
    // The "no playlists" label is shown exactly when there are no folders.
    setEmptyLabelVisible(!(items.size() > 0));
    return new MenuMusicAdapter(getActivity(), items);
  }
  
  private MusicListAdapter createPlaylistAdapter()
  {
    // Rebuilt from the store each time edit mode is entered; the adapter shares this list, so adds
    // and removes through it appear right away.
    this.playlists = new ArrayList();
    List<String> names = this.playlistManager.getFolderNames();
    for (String k : names) {
      this.playlists.add(new AlbumEntry(k, this.songStore.countAlbumsInFolder(k)));
    }
    final MusicListAdapter adapter = new MusicListAdapter(getActivity(), this.playlists, this.listView);
    
    adapter.setOnActionListener(new MusicListAdapter.OnMusicActionListener()
    {
      @Override
      public void onDelete(int position, List<AlbumEntry> list)
      {
        // The row is removed from the list first, then the folder's albums are deleted, then the
        // folder itself.
        String alias = ((AlbumEntry)list.get(position)).key;
        list.remove(position);
        adapter.notifyDataSetChanged();
        PlaylistMenuFragment.this.playlistManager.deleteAlbumsInFolder(alias);
        PlaylistMenuFragment.this.playlistManager.deleteFolder(alias);
        PlaylistMenuFragment.this.setEmptyLabelVisible(!(list.size() > 0));
      }
      
      @Override
      public void onEdit(int position, final List<AlbumEntry> playlists)
      {
        final AlbumEntry entry = (AlbumEntry)playlists.get(position);
        final String name = ((AlbumEntry)playlists.get(position)).key;
        PlaylistMenuFragment.this.inputDialog.setTitleText(PlaylistMenuFragment.this.getString(R.string.Change_list_name));
        
        if (name.length() > 0) {
          PlaylistMenuFragment.this.inputDialog.setAliasText(name);
        } else {
          PlaylistMenuFragment.this.inputDialog.setAliasHint(PlaylistMenuFragment.this.getString(R.string.Please_enter_playlists_name));
        }
        PlaylistMenuFragment.this.inputDialog.setListener(new AliasEditorDialog.AliasConfirmListener()
        {
          @Override
          public void onConfirm(Dialog dialog, String enteredAlias)
          {
            // An empty name or a name that already exists (including the unchanged name) just
            // closes the dialog without renaming.
            if ((enteredAlias.length() <= 0) || (PlaylistMenuFragment.this.playlistManager.folderExists(enteredAlias)))
            {
              dialog.dismiss();
            }
            else
            {
              // Renamed in both stores so the folder's albums follow it; the entry object is
              // updated in place so the adapter shows the new key.
              PlaylistMenuFragment.this.playlistManager.renameFolder(name, enteredAlias);
              PlaylistMenuFragment.this.songStore.renameFolder(name, enteredAlias);
              
              entry.key = enteredAlias;
              adapter.notifyDataSetChanged();
              dialog.dismiss();
              PlaylistMenuFragment.this.setEmptyLabelVisible(!(playlists.size() > 0));
            }
          }
        });
        PlaylistMenuFragment.this.inputDialog.show();
      }
    });
    return adapter;
  }
  
  public void setEmptyLabelVisible(boolean visible)
  {
    if (visible) {
      // 0 is View.VISIBLE and 8 is View.GONE.
      this.playlistLabel.setVisibility(0);
    } else {
      this.playlistLabel.setVisibility(8);
    }
  }
  
  private void showSongList()
  {
    this.listView.setAdapter(createSongAdapter());
  }
  
  private void showPlaylists()
  {
    this.listView.setAdapter(createPlaylistAdapter());
  }
  
  @Override
  public void onViewsReady() {}
  
  /**
   * Read only when addMode is true; it is the album that a row tap inserts into the chosen folder.
   */
  public void setPendingAlbum(AlbumInfo album)
  {
    this.pendingAlbum = album;
  }
}
