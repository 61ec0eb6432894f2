/*
 * Builds a dialog of a list row's actions, anchored at the bottom of the screen. The constructor
 * fills the header and picks a placeholder icon by type, loading album art over it for types 2, 3
 * and 4. Callers then set the public listeners they want and call show(), which shows one item per
 * non-null listener and hides the rest.
 */
package com.pd.td.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pd.td.R;

/**
 * The "⋮" menu of a list row: a header with the row's image, title and subtitle, then one item
 * per listener that the caller set. Types: 1 song, 2 album, 3 playlist, 4 song of a detail list,
 * 7 artist, 9 folder. imageKey is an album-art URI for types 2, 3 and 4.
 */
public final class ActionMenu {
    /**
     * These are read only in show(), so setting one after show() takes effect only when show() is
     * called again.
     */
    public View.OnClickListener onPlay, onPlayNext, goAlbumListener, onGoArtist, onAddQueue,
            onAddPlaylist, onRename, onDelete;
    private final Dialog dialog;
    private final View root;

    public ActionMenu(Context context, int type, String title, String subtitle, String imageKey) {
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        root = LayoutInflater.from(context).inflate(R.layout.dialog_action_menu, null);
        ((TextView) root.findViewById(R.id.action_menu_title)).setText(title);
        ((TextView) root.findViewById(R.id.action_menu_subtitle)).setText(subtitle);
        // Types 1, 4 and any unlisted value fall back to the song icon.
        int icon = type == 2 ? R.drawable.ic_albums_default : type == 3 ? R.drawable.ic_local_playlist
                : type == 7 ? R.drawable.ic_artist_default : type == 9 ? R.drawable.ic_folder : R.drawable.ic_song_default;
        ImageView image = root.findViewById(R.id.action_menu_image);
        image.setImageResource(icon);
        // The placeholder stays when loading fails or the key is empty; a loaded image is kept in
        // memory.
        if (imageKey != null && (type == 2 || type == 3 || type == 4)) {
            ImageLoader.getInstance().displayImage(imageKey, image, new DisplayImageOptions.Builder()
                    .cacheInMemory(true).showImageOnFail(icon).showImageForEmptyUri(icon).build());
        }
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        bind(R.id.action_menu_play, onPlay);
        bind(R.id.action_menu_play_next, onPlayNext);
        bind(R.id.action_menu_go_album, goAlbumListener);
        bind(R.id.action_menu_go_artist, onGoArtist);
        bind(R.id.action_menu_add_queue, onAddQueue);
        bind(R.id.action_menu_add_playlist, onAddPlaylist);
        bind(R.id.action_menu_rename, onRename);
        bind(R.id.action_menu_delete, onDelete);
        dialog.show();
        if (dialog.getWindow() != null) {
            // Applied once the dialog is shown, making it full width and anchored at the bottom.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void bind(int id, View.OnClickListener listener) {
        View item = root.findViewById(id);
        item.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        // The listener is set even when null, which clears any earlier one.
        item.setOnClickListener(listener);
    }
}
