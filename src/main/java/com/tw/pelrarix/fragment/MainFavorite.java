/*
 * Shows favorite videos filtered by the playlist picked in a spinner, and lets the user rename,
 * delete or reorder that playlist. onCreateView inflates a layout chosen from
 * BaseActivity.sLayout, stores the grid and then calls initList, which wires the buttons and
 * builds the spinner. Each spinner selection queries FAVORITE_URI into a new FavoriteAdapter and
 * saves the position in preferences. Rename and delete write on background threads and then send
 * "ACTION_UPDATE_MAIN_FAVORITE". The receiver registered in onCreate answers by rebuilding the
 * spinner, and onDestroy unregisters it. The drag dialog saves the new order and then swaps in a
 * fresh MainFavorite.
 */
package com.tw.pelrarix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.tw.pelrarix.BaseActivity;
import com.tw.pelrarix.R;
import com.tw.pelrarix.adapter.DragListAdapter;
import com.tw.pelrarix.adapter.FavoriteAdapter;
import com.tw.pelrarix.adapter.SpinnerAdapter;
import com.tw.pelrarix.db.MyProvider;
import com.tw.pelrarix.db.MySql;
import com.tw.pelrarix.dragsortlist.DragSortListView;
import com.tw.pelrarix.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainFavorite extends BaseFragment {

    /**
     * Preference key for the last chosen spinner index. It is reset to 0 after a playlist is
     * deleted, because that playlist's index no longer exists.
     */
    private static final String SPINNER_POSITION_FAVORITE = "SPINNER_POSITION_FAVORITE";

    protected static int LOADER_ID = "FavoriteAll".hashCode();

    private AbsListView grid;

    /**
     * Name of the selected playlist, or "---video---" when the first "all videos" entry is
     * selected. Rename, delete and reorder all act on this value.
     */
    private String mCurrentPlaylistName;
    private Spinner mTypeSpinner;

    private ImageButton mDragButton;
    private ArrayAdapter<String> mAdapterType;

    /**
     * Action string shared by the rename and delete threads that send it and by
     * mOnResponceRequestUpdate, which reloads the spinner when it arrives.
     */
    private IntentFilter mBroadcastFilterUpdate = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
    /**
     * Rebuilt on every spinner selection. showDragDialog reads its cursor to list the rows to
     * reorder.
     */
    private FavoriteAdapter adapter;
    private ImageView mFavoriteDrag, mFavoriteRename, mFavoriteDelete;

    /**
     * Opens a dialog prefilled with the current playlist name, with the cursor placed at the end
     * of the text. On OK the typed title is trimmed first, so "Road " against a current "Road"
     * counts as unchanged.
     */
    private void editPlaylist() {
        final Activity ctx = getActivity();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View inflate = inflater.inflate(R.layout.dialog_edit_video, null);
        final EditText inputTitle = (EditText) inflate.findViewById(R.id.titleEdit);

        inputTitle.setText(mCurrentPlaylistName);
        inputTitle.setSelection(mCurrentPlaylistName.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.dialog_edit_playlist);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String title = inputTitle.getText().toString().trim();

                if (title.equals(mCurrentPlaylistName)) {
                    Toast.makeText(ctx, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
                } else {
                    // A title that is empty after trimming is refused with a toast, so a playlist
                    // can't be renamed to a blank name.
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(ctx, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
                    } else {

                        // The rename runs off the UI thread. The broadcast sent afterwards makes
                        // the receiver rebuild the spinner with the new name.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MySql.renamePlaylist(ctx, mCurrentPlaylistName, title);
                                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE");
                                ctx.sendBroadcast(intent);
                            }
                        }).start();
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setView(inflate);

        // getButton returns null until the dialog has been shown, so the button colours can only
        // be set after show().
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
    }


    /**
     * Maps BaseActivity.sLayout to a layout: 1, 2 and 3 pick fragment_favorite_grid_2, _3 and _4,
     * and any other value falls back to fragment_favorite_list.
     */
    private int getLayoutFavorite() {
        int currentLayout;

        switch (BaseActivity.sLayout) {
            case 1:
                currentLayout = R.layout.fragment_favorite_grid_2;
                break;
            case 2:
                currentLayout = R.layout.fragment_favorite_grid_3;
                break;
            case 3:
                currentLayout = R.layout.fragment_favorite_grid_4;
                break;
            default:
                currentLayout = R.layout.fragment_favorite_list;
                break;
        }

        return currentLayout;
    }

    /**
     * Fills the spinner and attaches the selection listener that actually loads the grid. The grid
     * only fills once a selection is reported.
     */
    private void initSpinnerPlaylist() {

        List<String> items = new ArrayList<String>();

        // Index 0 is always the "all videos" label, so spinner position p ≥ 1 is the (p-1)th row
        // of the playlist query.
        items.add(getString(R.string.all_videos));

        String[] projection = new String[]{"playlist_name"};
        Cursor cursor = (getActivity()).getContentResolver()
                .query(MyProvider.PLAYLIST_URI, projection, null, null, null);

        // A null cursor leaves only the "all videos" entry. The cursor is closed once its names
        // have been copied into the list.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    items.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        mAdapterType = new SpinnerAdapter(getActivity()
                , items.toArray(new String[0])
                , SpinnerAdapter.PageType.FAVORITE);

        mAdapterType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(mAdapterType);

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] mFrom = new String[]{"track_name", "publishedAt"};
                int[] mTo = new int[]{R.id.title, R.id.titlePublishedAt};

                String txt = (String) parent.getItemAtPosition(position);

                String playlistName = "";
                String selection = null;
                String order = null;
                String[] args = null;

                // A playlist entry filters on playlist_name, orders by position_playlist and shows
                // the rename and delete buttons. Entry 0 has no filter, orders by position_video
                // and hides them.
                if (position != 0) {
                    args = new String[]{txt};

                    mCurrentPlaylistName = txt;
                    mFavoriteRename.setVisibility(View.VISIBLE);
                    mFavoriteDelete.setVisibility(View.VISIBLE);

                    selection = "playlist_name = ?";
                    playlistName = txt;
                    order = "position_playlist";
                } else if (position == 0) {
                    mCurrentPlaylistName = "---video---";

                    mFavoriteRename.setVisibility(View.GONE);
                    mFavoriteDelete.setVisibility(View.GONE);
                    order = "position_video";
                }

                // Each selection opens a new cursor and a new adapter instead of re-querying the
                // old one. playlistName is passed so the adapter knows which playlist, if any, it
                // is showing.
                Cursor cursor = getActivity().getContentResolver().query(MyProvider.FAVORITE_URI, null, selection, args, order);

                adapter = new FavoriteAdapter(getActivity()
                        , R.layout.row_video
                        , cursor
                        , mFrom
                        , mTo
                        , playlistName);

                grid.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_FAVORITE, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The saved index is kept only if it still fits. For example, a saved 3 with only "all
        // videos" plus one playlist (count 2) falls back to 0.
        int pref_position = MyUtils.getPrefInt(getActivity(), SPINNER_POSITION_FAVORITE, 0);
        if (pref_position < mAdapterType.getCount()) {
            mTypeSpinner.setSelection(pref_position);
        } else {
            mTypeSpinner.setSelection(0);
        }
    }

    /**
     * Asks for confirmation before deleting the current playlist, and returns early when no name
     * is set. When the checkbox is ticked, MySql.removePlaylist runs; otherwise
     * MySql.removePlaylistWithoutElements runs. Either one works on a background thread.
     */
    private void removePlaylist() {
        if (TextUtils.isEmpty(mCurrentPlaylistName)) return;

        final Activity ctx = getActivity();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View inflate = inflater.inflate(R.layout.dialog_remove_playlist, null);

        final CheckBox checkbox = (CheckBox) inflate.findViewById(R.id.checkboxIsRemoveItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(getString(R.string.dialog_delete_playlist_body) + " " + mCurrentPlaylistName + " ?");

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("checkbox.isChecked()", "" + checkbox.isChecked());

                if (checkbox.isChecked()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (MySql.removePlaylist(ctx.getApplicationContext(), mCurrentPlaylistName)) {
                                // This is reached only after the delete reports success. It resets
                                // the saved spinner index so the rebuilt spinner starts on "all
                                // videos" instead of an index that has shifted.
                                MyUtils.putPrefInt(ctx, SPINNER_POSITION_FAVORITE, 0);
                                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE");
                                ctx.sendBroadcast(intent);
                            }
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (MySql.removePlaylistWithoutElements(ctx.getApplicationContext(), mCurrentPlaylistName)) {
                                MyUtils.putPrefInt(ctx, SPINNER_POSITION_FAVORITE, 0);
                                Intent intent = new Intent("ACTION_UPDATE_MAIN_FAVORITE");
                                ctx.sendBroadcast(intent);
                            }
                        }
                    }).start();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setView(inflate);

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * Does nothing unless the grid adapter and its cursor exist. The same cursor feeds a
     * DragListAdapter inside a DragSortListView.
     */
    private void showDragDialog() {

        final Activity ctx = getActivity();

        if (adapter != null) {

            final Cursor cursor = adapter.getCursor();
            if (cursor != null) {

                final View contentView = LayoutInflater.from(ctx).inflate(R.layout.fragment_list_drag, null);

                String[] mFrom = new String[]{"track_name"};
                int[] mTo = new int[]{R.id.title};

                final DragListAdapter adapterDrag = new DragListAdapter(ctx
                        , R.layout.row_video_drag
                        , cursor
                        , mFrom
                        , mTo
                        , 0);

                DragSortListView listView = (DragSortListView) contentView.findViewById(R.id.grid);
                listView.setAdapter(adapterDrag);

                final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The dragged order is written synchronously on the UI thread before
                        // changePage. The fresh MainFavorite therefore reads the new positions for
                        // mCurrentPlaylistName.
                        LinkedList<String> dragged = adapterDrag.getDragModel();

                        MySql.setNewPosition(ctx, dragged, mCurrentPlaylistName);
                        changePage(new MainFavorite());
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.setView(contentView);

                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Must run after grid is assigned, because it attaches the item-click listener to grid and
     * initSpinnerPlaylist sets the grid's adapter.
     */
    protected void initList(View view) {
        mTypeSpinner = (Spinner) view.findViewById(R.id.spinnerPlaylist);

        // One listener serves the three action icons and dispatches on the clicked view's id. Any
        // other id is ignored.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.favoriteDelete:
                        removePlaylist();
                        break;
                    case R.id.favoriteDrag:
                        showDragDialog();
                        break;
                    case R.id.favoriteRename:
                        editPlaylist();
                        break;
                }
            }
        };

        mFavoriteDrag = (ImageView) view.findViewById(R.id.favoriteDrag);
        mFavoriteRename = (ImageView) view.findViewById(R.id.favoriteRename);
        mFavoriteDelete = (ImageView) view.findViewById(R.id.favoriteDelete);

        mFavoriteDrag.setOnClickListener(click);
        mFavoriteRename.setOnClickListener(click);
        mFavoriteDelete.setOnClickListener(click);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter item is its cursor moved to the clicked row, and it is passed on
                // with the position to playVideosDB.
                Cursor itemAtPosition = (Cursor) parent.getItemAtPosition(position);
                playVideosDB(getActivity(), itemAtPosition, position, true);
            }
        });

        initSpinnerPlaylist();
    }

    /**
     * Runs the delayed reloads posted by the receiver. onDestroy clears it so no retry outlives
     * the fragment.
     */
    private Handler mHandler = new Handler();

    // Reloads the playlists once the fragment is visible, retrying every second until then
    private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Even a visible fragment waits one second before reloading. When the fragment is not
            // visible, the runnable reposts itself (this) every second until it is.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isVisible()) {
                        initSpinnerPlaylist();
                    } else {
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered on the activity here and unregistered in onDestroy. The two
        // calls must stay paired.
        getActivity().registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutFavorite(), container, false);
        this.grid = (AbsListView) view.findViewById(R.id.grid);

        initList(view);

        return view;

    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mOnResponceRequestUpdate);
        // Removes any pending or self-reposting reload runnables, so none of them calls
        // initSpinnerPlaylist after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
