/*
 * Shows the driver's badge (names, group, phones, control agencies and photo) and lets the driver
 * supply a photo when none is shown. onCreate applies the theme, layout, action bar and views. It
 * then fills them from the badge cached in SeDiDriverClient, or shows a progress dialog when there
 * is none, and in both cases asks DriverService for a fresh badge. Tapping an empty photo offers
 * camera or gallery. onActivityResult puts the chosen image into ivPhoto, and setPhoto sends it to
 * the server as a small JPEG. ivPhoto's drawable is shared state: once set, it blocks a new pick
 * and is the source that setPhoto reads.
 */
package sedi.driverclient.activities.driver_badge_activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.IActionFeedback;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.DriverBadge;
import sedi.android.objects.PhotoHelper;
import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.services.DriverService;

public class DriverBadgeActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView tvSurname;
    private TextView tvName;
    private TextView tvMiddleMName;
    private TextView tvCarrier;
    private TextView tvPhones;
    private TextView tvControlOrg;
    private TextView tvTakePhoto;
    private ImageView ivPhoto;
    /**
     * One listener instance; only ivPhoto is registered with it.
     */
    private EventHandler eventHandler = new EventHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is picked before setContentView so the layout inflates with the night or light
        // style.
        setTheme();
        setContentView(R.layout.activity_driver_badge);
        setupActionBar();
        initUiElements();
        // Must follow initUiElements, because a cached badge is written into the views at once.
        updateDriverBadge();
    }

    private void setupActionBar(){
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.DriverBadge));
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setTheme() {
        if (SeDiDriverClient.Instance.NightMode()) {
            this.setTheme(R.style.DarkTheme);
        } else {
            this.setTheme(R.style.LightTheme);
        }
    }

    private void updateDriverBadge(){
        DriverBadge driverBadge = SeDiDriverClient.Instance.getDriverBadge();
        if (driverBadge != null)
            initDataForUi(driverBadge);
        else
            ProgressDialogHelper.Show();
        // The progress dialog is hidden on every outcome, even when a cached badge meant it was
        // never shown. An error shows a message whose OK closes the screen. A null badge without
        // an error leaves the views unchanged.
        DriverService.getInstance().updateDriverBadge(new IRemoteCallback<DriverBadge>() {
            @Override
            public void Callback(Exception ex, DriverBadge driverBadge) throws Exception {
                ProgressDialogHelper.Hide();
                if (ex != null)
                    showMessage(ex);
                else if (driverBadge != null)
                    initDataForUi(driverBadge);
            }
        });
    }

    /**
     * The message offers only OK, and pressing it finishes this activity.
     */
    private void showMessage(Exception ex){
        MessageBox.show(ex.getMessage(), null, new UserChoiseListener(){
            @Override
            public void OnOkClick() {
                super.OnOkClick();
                closeActivity(DriverBadgeActivity.this);
            }
        }, false, new int[]{R.string.Ok});
    }

    private void initUiElements(){
        ivPhoto = (ImageView) findViewById(R.id.sdb_ivPhoto);
        tvSurname = (TextView) findViewById(R.id.sdb_tvSurname);
        tvName = (TextView) findViewById(R.id.sdb_tvName);
        tvMiddleMName = (TextView) findViewById(R.id.sdb_tvMiddleName);
        tvCarrier = (TextView) findViewById(R.id.sdb_tvCarrier);
        tvPhones = (TextView) findViewById(R.id.sdb_tvPhones);
        tvControlOrg = (TextView) findViewById(R.id.sdb_tvControlOrg);
        progressBar = (ProgressBar) findViewById(R.id.sdb_pbLoad);
        tvTakePhoto = (TextView) findViewById(R.id.sdb_tvTakePhoto);
        ivPhoto.setOnClickListener(eventHandler);
    }

    private void initDataForUi(DriverBadge driverBadge){
        tvSurname.setText(String.format("%s: %s", getString(R.string.Surname), driverBadge.getSurname()));
        tvName.setText(String.format("%s: %s", getString(R.string.Name), driverBadge.getName()));
        tvMiddleMName.setText(String.format("%s: %s", getString(R.string.MiddleName), driverBadge.getMiddleName()));
        tvCarrier.setText(String.format("%s: %s", getString(R.string.Group), driverBadge.getGroupName()));
        tvPhones.setText(String.format("%s: %s", getString(R.string.Phones), driverBadge.getGroupPhones()));
        tvControlOrg.setText(String.format("%s: %s", getString(R.string.ControlAgencies), driverBadge.getControlOrgs()));

        // A photo is loaded only when the byte array is non-empty. The bytes are decoded here and
        // handed to DriverService, and the progress bar stays visible until the UI-thread feedback
        // sets the bitmap.
        if (driverBadge.getPhoto() != null && driverBadge.getPhoto().length > 0){
            progressBar.setVisibility(View.VISIBLE);
            tvTakePhoto.setVisibility(View.INVISIBLE);
            DriverService.getInstance().getBitmap(getBitmap(driverBadge.getPhoto()),new IActionFeedback<Bitmap>(){
                @Override
                public void FeedbackUiThread(Exception actionException, Bitmap result) throws Exception {
                    ivPhoto.setImageBitmap(result);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
        else {
            // Without a photo, ivPhoto keeps no drawable, so tapping it opens the source chooser.
            tvTakePhoto.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow enabled in setupActionBar arrives as android.R.id.home and closes the
            // screen.
            case android.R.id.home:
                closeActivity(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private class EventHandler implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sdb_ivPhoto){
                // A picker opens only while no image is shown, so a loaded photo cannot be
                // replaced by tapping it.
                if (ivPhoto.getDrawable() == null)
                    selectImage();
            }
        }
    }

    private void selectImage() {
        final CharSequence[] items = { getString(R.string.TakePhoto), getString(R.string.SelectFromGallery),
                getString(R.string.Cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is recognised by comparing text with the same string resources, so
                // the array order affects only the display.
                if (items[item].equals(getString(R.string.TakePhoto))) {
                    // The camera writes the photo named "temp" (request code REQUEST_CAMERA).
                    // onActivityResult reads it back by that same name.
                    PhotoHelper.createImage(DriverBadgeActivity.this, "temp");
                } else if (items[item].equals(getString(R.string.SelectFromGallery))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The picked image comes back to onActivityResult under SELECT_FILE.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals(getString(R.string.Cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result skips both display and upload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // A null bitmap returns before the temp file is removed and before setPhoto is
                    // called.
                    Bitmap bm = PhotoHelper.getBitmap(this, "temp", requestCode, resultCode, data);
                    if (bm == null) return;
                    ivPhoto.setImageBitmap(bm);
                    PhotoHelper.removeFile("temp");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == SELECT_FILE) {

                // The gallery URI is turned into a file path through the MediaStore DATA column,
                // and the file is decoded with default options.
                Uri selectedImageUri = data.getData();
                String tempPath = getPath(selectedImageUri, DriverBadgeActivity.this);
                Bitmap bm;
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
                // When decoding fails, the method returns early, so nothing is uploaded.
                if (bm == null) return;
                ivPhoto.setImageBitmap(bm);
            }
            // Uploads whatever image is now in ivPhoto, whichever source it came from.
            setPhoto();
        }
    }

    private void setPhoto(){
        // The cast holds because ImageView.setImageBitmap wraps the bitmap in a BitmapDrawable.
        byte[] photo = getBytes(((BitmapDrawable) ivPhoto.getDrawable()).getBitmap());
        ProgressDialogHelper.ShowCanceleble(getString(R.string.UpdatePhoto), false);
        try {
            ServerProxy.GetInstance().SetPhoto(photo, new IRemoteCallback(){
                @Override
                public void Callback(Exception ex, Object result) throws Exception {
                    // The dialog is hidden whether or not the server reports an error; only an
                    // error is shown to the user.
                    ProgressDialogHelper.Hide();
                    if (ex != null)
                        MessageBox.show(ex.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query gives no cursor; otherwise it moves to the first row and returns
     * its DATA column.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public byte[] getBytes(Bitmap img){
        int dstHeight = 115;
        // keep the aspect ratio while scaling to the fixed height
        int dstWidth = Math.max(1, img.getWidth() * dstHeight / img.getHeight());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(img, dstWidth, dstHeight, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 70 keeps the upload small; the result is the byte array sent to
        // SetPhoto.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public Bitmap getBitmap(byte[] data){
        // Decodes the whole array; BitmapFactory returns null for bytes it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }
}
