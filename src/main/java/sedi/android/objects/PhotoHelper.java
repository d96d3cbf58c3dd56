package sedi.android.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sedi.android.AppContext;
import sedi.android.utils.LogUtil;

/**
 * Camera photos kept under a name: the camera writes "name.jpg" in the app's external files
 * folder, the result is decoded from there, written back as JPEG and deleted by the same name.
 * The camera gets the file through the FileProvider "<package>.fileprovider"
 * (res/xml/photo_files.xml).
 */
public class PhotoHelper {

    /** Request code of the camera; onActivityResult hands it back to getBitmap. */
    private static final int REQUEST_CAMERA = 1;

    private static File getFile(String name) {
        return new File(AppContext.getInstance().getExternalFilesDir(null), name + ".jpg");
    }

    public static void createImage(Activity activity, String name) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", getFile(name)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The photo the camera took for this name, or null when the result is not a taken photo.
     * A camera that ignores the output file returns only a small preview in the result's extras.
     */
    public static Bitmap getBitmap(Context context, String name, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK)
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile(getFile(name).getAbsolutePath());
        if (bitmap == null && data != null && data.getExtras() != null)
            bitmap = (Bitmap) data.getExtras().get("data");
        return bitmap;
    }

    public static File bmpToFile(Bitmap bitmap, String name) {
        File file = getFile(name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream))
                throw new IOException("JPEG not written: " + file);
        } catch (IOException e) {
            LogUtil.log(e);
            file.delete();
            return null;
        }
        return file;
    }

    public static void removeFile(String name) {
        getFile(name).delete();
    }
}
