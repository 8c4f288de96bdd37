package com.tw.pelrarix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.pelrarix.R;
import com.tw.pelrarix.TimeFormatter;
import com.tw.pelrarix.fragment.FoldersFragment;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists folders and filters them by name. Clicking a row opens ListActivity and finishes the host,
 * so context must be an Activity.
 */
public class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Folder> folders;
    private ArrayList<Folder> allFolders = new ArrayList<>();
    private TimeFormatter formatter = new TimeFormatter();
    private LinearLayout cardView;
    private TextView titleView;
    private TextView timeView;
    private ImageView menuButton;

    public FolderAdapter(Context context, ArrayList<Folder> folders) {
        this.context = context;
        this.folders = folders;
        // This is a snapshot of the folders at construction. filter always rebuilds from it, so
        // folders added to the list later are lost at the next filter.
        allFolders.addAll(this.folders);
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_layout, parent, false));
    }

    public void bindFolderView(final FolderViewHolder holder, final int position) {
        // Binding runs on a later pass of the main loop. The view fields are shared by all rows,
        // so each run looks them up again from its own holder before use. The listeners capture
        // the bound position. A bind that a filter has since left past the end of the list is
        // dropped; the bind posted for the new list fills the row.
        new Handler().post(new Runnable() {
            public void run() {
                if (position >= folders.size()) return;
                cardView = holder.itemView.findViewById(R.id.cardView);
                titleView = holder.itemView.findViewById(R.id.tvVideoTitle);
                timeView = holder.itemView.findViewById(R.id.tvVideoTime);
                menuButton = holder.itemView.findViewById(R.id.opmenu);
                Folder folder = folders.get(position);
                titleView.setText(folder.getName());
                timeView.setText( folder.videos.size() +"  Videos");
                cardView.setOnClickListener(new OpenFolderListener());
                menuButton.setOnClickListener(new InfoClickListener());

            }


            class InfoClickListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {
                    // Shows the name and path of the folder at the bound position.
                    new LovelyInfoDialog(context)
                            .setTopColorRes(R.color.colorPrimary)
                            .setIcon(R.drawable.ic_info_outline_black_24dp)
                            .setTitle(R.string.info_title)
                            .setMessage("Folder Name :" + folders.get(position).getName() +
                                    "\nFolder Path   :" +
                                    folders.get(position).getPath()).show();
                }
            }

            class OpenFolderListener implements View.OnClickListener {
                @Override 
                public void onClick(View v) {
                    // The host is finished after starting the list, so back from the list does not
                    // return to it.
                    // ListActivity takes its folder from these, as from the Folder tab.
                    Settings.folderPosition = position;
                    FoldersFragment.folderList = folders;
                    Intent intent = new Intent(context, ListActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Rebuilds the shown list in place from the snapshot. Matching is a case-insensitive substring
     * on the name in the default locale, e.g. "cam" matches "Camera" and "Old cams". Empty text
     * shows all folders.
     */
    public void filter(String text) {
        String query = text.toLowerCase(Locale.getDefault());
        // folders is the caller's list, so clearing it also empties it for the caller.
        folders.clear();
        if (query.length() == 0) {
            folders.addAll(allFolders);
        } else {
            for (Folder folder : allFolders) {
                if (folder.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    folders.add(folder);
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return folders.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderView((FolderViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        FolderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
