/*
 * Loads MediaStore videos for a single bucket, or every video when the category equals the
 * localized "all" string. newInstance stores the category id under "EXTRA_ID". onCreate reads it,
 * together with the "all" label, before calling the superclass, and getCursorLoader turns both
 * into the query.
 */
package com.tw.pelrarix.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tw.pelrarix.R;

public class MediaByCategory extends VideoMedia {

    private String mCategoryId;
    private String mAllString;

    public static MediaByCategory newInstance(String categoryId) {

        Bundle args = new Bundle();
        args.putString("EXTRA_ID", categoryId);
        MediaByCategory fragment = new MediaByCategory();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both values are read before super.onCreate runs, and getCursorLoader relies on them
        // being set.
        mCategoryId = getArguments().getString("EXTRA_ID");
        mAllString = getString(R.string.all);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        String selection = null;
        String[] selectionArgs = null;

        // A category equal to the "all" label gives no filter. Any other value, such as "Camera",
        // gives "bucket_display_name = ?" with that value bound as the argument.
        if (!mAllString.equals(mCategoryId)) {
            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectionArgs = new String[]{mCategoryId};
        }

        return new CursorLoader(getActivity()
                , MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , null
                , selection
                , selectionArgs
                , null
        );
    }

}
