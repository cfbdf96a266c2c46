/*
 * Shows the message conversations whose hide status is "0", newest first, by loading them through
 * a CursorLoader into a swipe cursor adapter on a RecyclerView. onCreateView wires the views,
 * builds an ImageLoader that decodes contact photo thumbnails for the rows, and starts loader id
 * 1. onCreateLoader shows the progress overlay, and onLoadFinished hands the cursor to the
 * adapter, switches between the list and the empty view, then hides the overlay. Optional "mode"
 * and "shareImg" arguments put the adapter into share mode with a list of media URIs, and a
 * floating button opens the contacts picker for a new message.
 */
package com.cyvivan.calling.fragments;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivan.calling.AllContactsActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.adapter.MessageListSwipeCursoreAdapter;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.utils.ImageLoader;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DelightContentProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MessageListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreateView before initLoader is called, so the loader callbacks always find it
     * set.
     */
    private MessageListSwipeCursoreAdapter mMessageAdapter = null;
    private RecyclerView mList_conversation;
    private FloatingActionButton mNewMessageBtn;

    private RelativeLayout mEmtyView;
    private RelativeLayout mProgressBar;

    private int mCheckedCount = 0;
    /**
     * Both stay at their defaults (0 and null) when the fragment has no arguments.
     */
    int mShareMode;
    ArrayList<Uri> myShareValueList;

    /**
     * Columns asked of the provider; "_hidestatus" and "_created_at" are also the filter and sort
     * columns in onCreateLoader.
     */
    static final String[] PROJECTION = {
            "_id",
            "_to",
            "_to_id",
            "_hidestatus",
            "_message",
            "_created_at",
            "_contactid"
    };

    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all; that method only defers to super, so
        // no items are added here.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messagelist, container, false);

        mList_conversation          = (RecyclerView) view.findViewById(R.id.fragment_message_list_recycler_view);
        mEmtyView                   = (RelativeLayout) view.findViewById(R.id.fragment_message_list_recycler_empty_view);
        mEmtyView                   = (RelativeLayout) view.findViewById(R.id.fragment_message_list_recycler_empty_view);
        // Kept hidden until onLoadFinished knows whether any rows came back.
        mEmtyView.setVisibility(View.GONE);
        mNewMessageBtn              = (FloatingActionButton) view.findViewById(R.id.new_message);
        mProgressBar                = (RelativeLayout) view.findViewById(R.id.fragment_message_list_recycler_progressBar);

        mList_conversation.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Thumbnails are sized from the theme's list item height; each row's photo key arrives as
        // a String and is decoded by loadContactPhotoThumbnail at the loader's image size.
        ImageLoader imageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
        mMessageAdapter = new MessageListSwipeCursoreAdapter(getActivity(), imageLoader);

        mList_conversation.setAdapter(mMessageAdapter);
        Bundle bundle = getArguments();
        // Without arguments the adapter is never told about share mode.
        if(bundle != null) {
            mShareMode = bundle.getInt("mode");
            myShareValueList = bundle.getParcelableArrayList("shareImg");
            mMessageAdapter.setShareMediaList(myShareValueList, true, mShareMode);
        }
        // The loader belongs to the activity's LoaderManager, so id 1 must stay unique there; if a
        // loader with this id already exists it is reused and its last cursor is delivered again
        // instead of a new query.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);

        mNewMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newMessageIntent = new Intent(getActivity(), AllContactsActivity.class);
                // The picker opens the chat only while no top-up or bundle screen has left its mark here.
                MessageContactsFragment.from = null;
                startActivity(newMessageIntent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard on every return to this screen, using the currently focused
        // view.
        Logger.closeKeyBoard(getActivity(), getActivity().getCurrentFocus());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Made visible here and hidden only at the end of onLoadFinished.
        mProgressBar.setVisibility(View.VISIBLE);
        Logger.debug("messagelist","message fragment on create loader");
        // Selects rows whose _hidestatus equals the string "0", ordered by _created_at descending
        // so the newest conversation is first.
        return new CursorLoader(getActivity(),
                DelightContentProvider.CONTENT_MESSAGEHIDEURI,
                PROJECTION,
                "_hidestatus = ?",
                new String[]{"0"},
                "_created_at DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An exception from swapCursor is caught, so the visibility switch and hiding of the
        // progress overlay below still happen.
        try {
            mMessageAdapter.swapCursor(data);
        } catch (Exception e) {e.getStackTrace();}
        // A cursor with 3 rows shows the list; a null cursor or one with 0 rows shows the empty
        // view instead.
        if(data != null && data.getCount() > 0) {
            mEmtyView.setVisibility(View.GONE);
            mList_conversation.setVisibility(View.VISIBLE);
        } else {
            mEmtyView.setVisibility(View.VISIBLE);
            mList_conversation.setVisibility(View.GONE);
        }
        Logger.debug("messagelist","message fragment on Load Finished");
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter stops reading it once the loader releases it.
        mMessageAdapter.swapCursor(null);
    }

    /**
     * Resolves the theme attribute and converts it to pixels with the display metrics; a value of
     * 64dp at density 2.0 gives 128.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Returns null when the contact has no photo or no descriptor is available; the descriptor is
     * closed in every case by the finally block.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        AssetFileDescriptor afd = null;
        // Load thumbnail photo as Bitmap
        Bitmap thumbnailPhoto = null;
        try {
            final Uri thumbUri;
            // From Honeycomb on, photoData is a full thumbnail URI; before that it is a contact
            // id, turned into the contact's photo directory URI.
            if (Utils.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            // A missing photo surfaces here as FileNotFoundException, which the catch below turns
            // into a null result.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            if (fileDescriptor != null) {
                // Decodes a downsampled bitmap that fits within imageSize by imageSize to limit
                // memory per row.
                thumbnailPhoto = ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // If the file is not found, we won't bother erroring. There simply isn't a photo
        } finally {
            // A failure while closing is ignored, and an already decoded bitmap is still returned.
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
            }
        }
        return thumbnailPhoto;
    }
}
