package com.cyvivan.calling.common.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.cyvivan.calling.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates media files in a folder on external storage, decodes them down-scaled for an ImageView,
 * and asks the media scanner to index them.
 */
public class MediaConstant {

    Context ctx;

    public MediaConstant(Context context) {

        this.ctx = context;

        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * imgVdoAud picks the type: 1 gives "IMG_…jpg", 2 gives "AUD_…aac", and any other value gives
     * "VED_…MP4". createTempFile adds random characters after the prefix, so two calls in the same
     * second still get different files.
     */
    public File createImageFile(int imgVdoAud) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "";
        File imageF;
        if (imgVdoAud == 1) {
            imageFileName = "IMG_" + timeStamp + "_";
            // If getAlbumDir returns null because storage is not mounted, createTempFile uses the
            // default temp directory instead.
            imageF = File.createTempFile(imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    getAlbumDir()   /* directory */
            );
        } else if (imgVdoAud == 2) {
            imageFileName = "AUD_" + timeStamp + "_";
            imageF = File.createTempFile(imageFileName,  /* prefix */
                    ".aac",         /* suffix */
                    getAlbumDir()   /* directory */
            );
        } else {
            imageFileName = "VED_" + timeStamp + "_";
            imageF = File.createTempFile(imageFileName,  /* prefix */
                    ".MP4",         /* suffix */
                    getAlbumDir()   /* directory */
            );
        }

        return imageF;
    }

    /**
     * Returns null when external storage is not mounted read/write, so callers must handle a null
     * directory.
     */
    public File getAlbumDir() {

        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = new File(Environment.getExternalStorageDirectory(), "ChilliTalkNew/Sent");

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

        } else {
            Log.v(ctx.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * True when the file lies directly in the album folder, where the app keeps its own media
     * files; a file the user picked elsewhere is not.
     */
    public boolean isInAlbumDir(File file) {
        return file.getParentFile() != null && file.getParentFile().equals(getAlbumDir());
    }

    public File setUpPhotoFile(String path, int imgVdoAud) throws IOException {

        File f = createImageFile(imgVdoAud);
        Log.v("~~ ImageStoragePath", "" + f.getAbsolutePath());
        return f;
    }

    public Bitmap setPic(ImageView mImageView, String mCurrentPhotoPath) {
    /* There isn't enough memory to open up more than a few camera photos
     * so pre-scale the target bitmap into which the file is decoded
	 */

	/* Get the size of the ImageView */
        int targetW = mImageView.getWidth();
        int targetH = mImageView.getHeight();

	/* Get the size of the image */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixel memory.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if ((targetW > 0) && (targetH > 0)) {
            // Integer division, e.g. a 4000x3000 photo in a 400x400 view gives min(10, 7) = 7. A
            // photo smaller than the view gives 0, which the decoder treats as 1. If the view is
            // not laid out yet (size 0), the factor stays 1 and the full image is decoded.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

	/* Set bitmap options to scale the image decode target */
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

	/* Decode the JPEG file into a Bitmap */
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        return bitmap;
    }

    public void galleryAddPic(String GALLERY_PIC_PATH) {

        // The scan makes the file show up in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(GALLERY_PIC_PATH);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }


}
