/*
 * Screen where the driver photographs the car from six sides for photo control. onCreate reads
 * from the intent which types are still needed, marks the others as accepted and loads their
 * stored pictures from the server. A tap on a type's button records the target view, button and
 * file name, then PhotoHelper.createImage starts the capture. onActivityResult scales the result
 * to 800 px wide, saves it to disk and hands it to UploadCarPhotoTask. When all six are needed,
 * the five other buttons stay disabled until a front photo is accepted.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.EnumSet;

import ru.sedi.driver.blackcab.R;

import sedi.android.http_server_client.HttpResponceParser;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.Server;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.objects.PhotoHelper;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.TextDrawable;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;

public class PhotoControlActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Target view and button of the latest tap; they are read when the capture result and the upload
   * response arrive, and saved across recreation.
   */
  private ImageView         ivSelectedView       = null;
  private Button            btnActiveButton      = null;
  private File              mImageFile;
  private ProgressDialog    mProgDialog;
  /**
   * True once a front photo is accepted; updateView copies it into the enabled state of the five
   * other buttons.
   */
  private boolean           mIsCheckedOnce       = false;
  /**
   * Name of the selected CarPhotoType; it doubles as the local file name and is turned back into
   * the type by uploadPhoto.
   */
  private String            mFileName;
  private ImageLoader       mImageLoader;
  /**
   * Latest task of each kind; starting a new one cancels the previous one if it is still running.
   */
  private CheckCarNumberTask   mCheckNumberTask;
  private UploadCarPhotoTask mUploadCarPhotoTask;
  /**
   * Types still needing a photo, taken from the intent extra; empty when the extra is absent.
   */
  private QueryList<CarPhotoType> mCarPhotoTypes = new QueryList<>();
  /** Types whose stored photo failed to load once; a second failure is not retried. */
  private EnumSet<CarPhotoType> mRetriedPhotoTypes = EnumSet.noneOf(CarPhotoType.class);

  /**
   * Target width in pixels; getResizeBitmap derives the height so the aspect ratio is kept.
   */
  private static final int  WIDTH_PHOTO          = 800;
  public static final String IMAGE_URL_FORMAT    = "http://%s/handlers/sedi/image.ashx?type=car&id=%d&photoid=%d"; // string.format(): 1 - domain, 2 - driver id, 3 - photoId 
  /**
   * Intent extra key holding a String array of CarPhotoType names.
   */
  public static final String CAR_PHOTO_TYPE = "CarPhotoType";
  /**
   * Bundle keys for the pending selection, written in onSaveInstanceState and read back in
   * onCreate.
   */
  private static final String SELECTED_PHOTO = "SelectedPhoto";
  private static final String SELECTED_VIEW = "SelectedView";
  private static final String SELECTED_BUTTON = "SelectedButton";

  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    try
    {
      setContentView(R.layout.activity_photo_control);
      updateTitleInfoWithBack(R.drawable.ic_photo_camera_accept, R.string.PhotoControl);

      // Each name must match a constant exactly; valueOf throws otherwise, and the catch below
      // then skips the rest of setup.
      if (getIntent().hasExtra(CAR_PHOTO_TYPE))
      {
       String[] types = getIntent().getStringArrayExtra(CAR_PHOTO_TYPE);
       for (String type : types)
       {
          mCarPhotoTypes.add(CarPhotoType.valueOf(type));        
        }
        LogUtil.log(1, "Need %d photos for success control", mCarPhotoTypes.size());
      }
      
      // init must run before the view updates below, since it configures the image loader that
      // updateImage uses.
      init();
      // The selection made before the camera opened, if the system recreated this screen.
      if (savedInstanceState != null && savedInstanceState.getString(SELECTED_PHOTO) != null)
      {
        mFileName = savedInstanceState.getString(SELECTED_PHOTO);
        ivSelectedView = (ImageView) findViewById(savedInstanceState.getInt(SELECTED_VIEW));
        btnActiveButton = (Button) findViewById(savedInstanceState.getInt(SELECTED_BUTTON));
      }
      
      // Example: six names in the extra match the six constants, so nothing is done yet and only
      // the front button stays usable; fewer names means some photos already exist and are shown.
      if (mCarPhotoTypes.size() == CarPhotoType.size())
      {
        updateView(false);  
      }
      else
      {
        updateImageLoadButton(); 
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void init()
  {
    // One progress dialog shared by both tasks; each task sets its message in its constructor.
    mProgDialog = new ProgressDialog(this);
    
    mImageLoader = ImageLoader.getInstance();
    // ImageLoader is a process-wide singleton and is configured here before any displayImage call.
    mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

    ((Button) findViewById(R.id.btnFrontCar)).setOnClickListener(this);
    ((Button) findViewById(R.id.btnBackCar)).setOnClickListener(this);
    ((Button) findViewById(R.id.btnLeftSideCar)).setOnClickListener(this);
    ((Button) findViewById(R.id.btnRightSideCar)).setOnClickListener(this);
    ((Button) findViewById(R.id.btnSalonFront)).setOnClickListener(this);
    ((Button) findViewById(R.id.btnSalonBack)).setOnClickListener(this);
  }

  /**
   * Enables or disables the five non-front buttons together; the front button is not touched here.
   */
  private void updateView(boolean numberIsChecked)
  {
    mIsCheckedOnce = numberIsChecked;

    findViewById(R.id.btnBackCar).setEnabled(mIsCheckedOnce);
    findViewById(R.id.btnLeftSideCar).setEnabled(mIsCheckedOnce);
    findViewById(R.id.btnRightSideCar).setEnabled(mIsCheckedOnce);
    findViewById(R.id.btnSalonFront).setEnabled(mIsCheckedOnce);
    findViewById(R.id.btnSalonBack).setEnabled(mIsCheckedOnce);
  }

  private void updateImageLoadButton()
  {
    // For each type not in the needed list, shows its button as accepted, disables it and loads
    // the stored picture from the server.
    CarPhotoType[] values = CarPhotoType.values();
    for (final CarPhotoType value : values)
    {
      // True when the type is in the needed list; such types keep their button as the layout sets
      // it.
      boolean isNotLoad = mCarPhotoTypes.Contains(new IWhere<CarPhotoType>() {
        @Override
        public boolean Condition(CarPhotoType item)
        {
          return item.equals(value);
        }
      });
      
      if (isNotLoad) continue;

      switch (value)
      {
        case CarFront:
          // Records that the front photo is already accepted.
          mIsCheckedOnce = true;
          ((Button) findViewById(R.id.btnFrontCar)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.ic_accept), null);
          ((Button) findViewById(R.id.btnFrontCar)).setEnabled(false);
          updateImage(CarPhotoType.CarFront, (ImageView)findViewById(R.id.ivFrontCar));          
          break;
          
        case CarBack:
          ((Button) findViewById(R.id.btnBackCar)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.ic_accept), null);
          ((Button) findViewById(R.id.btnBackCar)).setEnabled(false);
          updateImage(CarPhotoType.CarBack, (ImageView)findViewById(R.id.ivBackCar));          
          break;
          
        case CarLeft:
          ((Button) findViewById(R.id.btnLeftSideCar)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.ic_accept), null);
          ((Button) findViewById(R.id.btnLeftSideCar)).setEnabled(false);
          
          updateImage(CarPhotoType.CarLeft, (ImageView)findViewById(R.id.ivLeftSideCar));
          break;
          
        case CarRight:
          ((Button) findViewById(R.id.btnRightSideCar)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.ic_accept), null);
          ((Button) findViewById(R.id.btnRightSideCar)).setEnabled(false);
          updateImage(CarPhotoType.CarRight, (ImageView)findViewById(R.id.ivRigthSideCar));
          break;
          
        case SalonFront:
          ((Button) findViewById(R.id.btnSalonFront)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.ic_accept), null);
          ((Button) findViewById(R.id.btnSalonFront)).setEnabled(false);
          updateImage(CarPhotoType.SalonFront, (ImageView)findViewById(R.id.ivSalonFront));
          break;
          
        case SalonBack:
          ((Button) findViewById(R.id.btnSalonBack)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
            getResources().getDrawable(R.drawable.ic_accept), null);
          ((Button) findViewById(R.id.btnSalonBack)).setEnabled(false); 
          updateImage(CarPhotoType.SalonBack, (ImageView)findViewById(R.id.ivSalonBack));
          break;
        default:
          break;        
      }
    }
  }

  private void updateImage(final CarPhotoType type, final ImageView imageView)
  {
    // The domain is read now, while the driver id is read later, when the photo id arrives.
    final String domain = Driver.getInstance().getApiUrl();
    // Two asynchronous steps: ask the server for the stored photo's id, then fetch the image by
    // URL into imageView.
    ServerProxy.GetInstance().GetCarPhotoId(type, new IRemoteCallback<Integer>()
    {           
      @Override
      public void Callback(Exception ex, Integer photoId) throws Exception
      {
        // A lookup error only shows a message; the view keeps whatever it had.
        if (ex != null)
        {
          AlertMessage.show(PhotoControlActivity.this, ex.getMessage());
          return;
        }
        
        String url = String.format(IMAGE_URL_FORMAT, domain, Driver.getInstance().getId(), photoId);
        mImageLoader.displayImage(url, imageView, new ImageLoadingListener(){
          @Override
          public void onLoadingStarted(String imageUri, View view)
          {
            // Placeholder text while the download runs; the other callbacks replace or clear it.
            TextDrawable drawable = new TextDrawable(getString(R.string.Loading), Color.WHITE, 5);
            imageView.setImageDrawable(drawable);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason)
          {
            ((ImageView)view).setImageDrawable(null);
            // The first failure repeats the whole lookup, including a new photo id request; after
            // a second one the view stays empty.
            if (mRetriedPhotoTypes.add(type))
              updateImage(type, imageView);
          }

          // Clears the placeholder drawable before setting the downloaded bitmap.
          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
          {
            ((ImageView)view).setImageDrawable(null);
            ((ImageView)view).setImageBitmap(loadedImage);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view)
          {
            ((ImageView)view).setImageDrawable(null);
          }});
      }});   
  } 
  
  @Override
  public void onClick(View v)
  {
    // Each case records which view and button the coming result belongs to and uses the type name
    // as the file name.
    switch (v.getId())
    {
      case R.id.btnFrontCar:
        ivSelectedView = (ImageView) findViewById(R.id.ivFrontCar);
        btnActiveButton = (Button) findViewById(R.id.btnFrontCar);
        mFileName = CarPhotoType.CarFront.name();
        break;
        
      case R.id.btnBackCar:
        ivSelectedView = (ImageView) findViewById(R.id.ivBackCar);
        btnActiveButton = (Button) findViewById(R.id.btnBackCar);
        mFileName = CarPhotoType.CarBack.name();        
        break;
        
      case R.id.btnLeftSideCar:
        ivSelectedView = (ImageView) findViewById(R.id.ivLeftSideCar);
        btnActiveButton = (Button) findViewById(R.id.btnLeftSideCar);
        mFileName = CarPhotoType.CarLeft.name();        
        break;
        
      case R.id.btnRightSideCar:
        ivSelectedView = (ImageView) findViewById(R.id.ivRigthSideCar);
        btnActiveButton = (Button) findViewById(R.id.btnRightSideCar);
        mFileName = CarPhotoType.CarRight.name();
        break;
        
      case R.id.btnSalonFront:
        ivSelectedView = (ImageView) findViewById(R.id.ivSalonFront);
        btnActiveButton = (Button) findViewById(R.id.btnSalonFront);
        mFileName = CarPhotoType.SalonFront.name();
        break;
        
      case R.id.btnSalonBack:
        ivSelectedView = (ImageView) findViewById(R.id.ivSalonBack);
        btnActiveButton = (Button) findViewById(R.id.btnSalonBack);
        mFileName = CarPhotoType.SalonBack.name();
        break;
    // An unknown id leaves the previous selection in place, so createImage gets the last file
    // name, or null before any tap.
    default:
      break;
    }
    
    // The result comes back in onActivityResult, which reads mFileName; the activity may be
    // recreated in between, hence onSaveInstanceState.
    PhotoHelper.createImage(this, mFileName);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Nothing to save before the first tap; onClick sets the file name together with the view and
    // button, so their ids are available whenever it is set.
    if (mFileName == null)
      return;
    outState.putString(SELECTED_PHOTO, mFileName);
    outState.putInt(SELECTED_VIEW, ivSelectedView.getId());
    outState.putInt(SELECTED_BUTTON, btnActiveButton.getId());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean res = false;
    switch (item.getItemId())
    {
      // The toolbar back arrow closes the screen.
      case android.R.id.home:
        finish();
        res = true;
        break;
      default:
        res = super.onOptionsItemSelected(item);
    }

    return (res);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // PhotoHelper builds the bitmap for this file name from the request and result codes; null
    // means nothing usable came back.
    Bitmap photo = PhotoHelper.getBitmap(PhotoControlActivity.this, mFileName, requestCode, resultCode, data);

    if (photo == null)
    {
      LogUtil.log(2, "Photo file is null");
    }
    else
    {
      // Example: a 4000x3000 capture becomes 800x600 before it is displayed and saved.
      photo = getResizeBitmap(photo, WIDTH_PHOTO);

      // Shown at once, before the upload result; a declined retry clears it again.
      ivSelectedView.setImageBitmap(photo);

      mImageFile = PhotoHelper.bmpToFile(photo, mFileName);

      // The local file is deleted only after a successful upload, so a retry can reuse it. A
      // photo that could not be written is not shown or sent.
      if (mImageFile == null)
        ivSelectedView.setImageDrawable(null);
      else
        uploadPhoto(mImageFile);
    }
  }

  //***********************  Distribute Tasks  ***********************
  private void checkNumber(File bitmap)
  {
    // Sends the photo for car number recognition; the response is handled in
    // CheckCarNumberTask.onPostExecute.
    String mCarNumber = Driver.getInstance().getCarNumber();

    if (mCheckNumberTask != null && !mCheckNumberTask.isCancelled()) mCheckNumberTask.cancel(true);
    mCheckNumberTask = new CheckCarNumberTask(mCarNumber, bitmap);
    mCheckNumberTask.execute();
  }

  private void uploadPhoto(File bitmap)
  {
    String mCarNumber = Driver.getInstance().getCarNumber();
    if (mUploadCarPhotoTask != null && !mUploadCarPhotoTask.isCancelled()) mUploadCarPhotoTask.cancel(true);
    
    // mFileName holds a CarPhotoType name set in onClick, so valueOf maps it back to the type.
    CarPhotoType photoType = CarPhotoType.valueOf(mFileName);
    
    // The task captures the current button and view in its field initializers, so a later tap does
    // not redirect this result.
    mUploadCarPhotoTask = new UploadCarPhotoTask(mCarNumber, bitmap, photoType);
    mUploadCarPhotoTask.execute();
  }

  private void incorrectLoginDialog()
  {
    // OK opens the SMS authorization dialog; Cancel only closes the alert.
    AlertMessage.show(this, getString(R.string.msg_NeedUserKey), null, false, new UserChoiseListener()
    {
      public void OnOkClick()
      {
        super.OnOkClick();
        new SmsAuthorizationDialog(PhotoControlActivity.this, false).Show();
      }

      public void onCancelClick()
      {
        super.onCancelClick();
      }
    }, new int[] { R.string.Ok, R.string.Cancel });
  }

  private Bitmap getResizeBitmap(Bitmap img, final int width)
  {
    int[] old = new int[] { img.getWidth(), img.getHeight() };

    // The scale factor is the old width over the target width, and the height is divided by it.
    // Example: 1600x1200 to 800 gives a factor of 2.0 and a height of 600; narrower images are
    // scaled up the same way.
    int height = (int) (img.getHeight() / ((double) img.getWidth() / (double) width));
    // filter is false, so no bilinear filtering is applied while scaling.
    Bitmap resizedImg = Bitmap.createScaledBitmap(img, width, height, false);

    LogUtil.log(1, "Image resized from (W/H) %d*%d to %d*%d", old[0], old[1], resizedImg.getWidth(), resizedImg.getHeight());

    return (resizedImg);
  }

  //-------------------------- Classes --------------------------
  public class CheckCarNumberTask extends AsyncTask<Void, Void, Server>
  {
    private File   mPhoto;
    private String mCarNumber;

    public CheckCarNumberTask(String carNumber, File photoFile)
    {
      mCarNumber = carNumber;
      mPhoto = photoFile;
      // Sets the shared dialog's text at construction, so the task built last decides what the
      // dialog shows.
      mProgDialog.setMessage(getString(R.string.msg_RecognizingNumber));
      mProgDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      mProgDialog.show();
    }

    @Override
    protected Server doInBackground(Void... params)
    {
      // Runs off the UI thread; a null result is treated below as a connection failure.
      Server server = HttpServerManager.GetInstance().checkCarNumber(PhotoControlActivity.this, mCarNumber, mPhoto);

      return (server);
    }

    @Override
    protected void onPostExecute(Server server)
    {
      super.onPostExecute(server);

      mProgDialog.dismiss();

      AlertDialog.Builder dialog = new AlertDialog.Builder(PhotoControlActivity.this);

      // No response: shows a connection error and leaves the selection and the local file
      // untouched.
      if (server == null)
        dialog.setMessage("Ошибка подключения к серверу. Сервер не вернул ответа").setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }).create().show();
      else
      {
        // The recognized number is parsed from the response JSON and shown in the success message.
        String msg = String.format("Номер авто (%s) успешно распознан! " +
        		                       "Добавьте остальные фото, для успешного прохождения фотоконтроля", 
            HttpResponceParser.parsePhotoControl(server.getJsonString()));
        dialog.setMessage(msg).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }).create().show();

        // Marks whichever button is selected when the response arrives, then enables the other
        // five and deletes the local file.
        btnActiveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_accept), null);
        btnActiveButton.setEnabled(false);
        updateView(true);
        PhotoHelper.removeFile(mFileName);
      }
    }
	}

  public class UploadCarPhotoTask extends AsyncTask<Void, Void, Server>
  {
    private File   mPhoto;        
    private String mCarNumber;
    private CarPhotoType mCarPhotoType;
    /**
     * Captured when the task object is built, so the result applies to the button and view tapped
     * for this photo.
     */
    private Button mButton = btnActiveButton;
    private ImageView mImageView = ivSelectedView;

    public UploadCarPhotoTask(String carNumber, File photoFile, CarPhotoType photoType)
    {
      mCarNumber = carNumber;
      mPhoto = photoFile;
      mCarPhotoType = photoType;
      // Overwrites the shared dialog message set by any earlier task.
      mProgDialog.setMessage(getString(R.string.msg_UploadingPhoto));
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      mProgDialog.show();
    }

    @Override
    protected Server doInBackground(Void... params)
    {
        // Sends the saved file together with the type's name.
        Server server = HttpServerManager.GetInstance().addPhotoOnControl(PhotoControlActivity.this, mCarNumber, mPhoto, mCarPhotoType.name());

        return (server);
    }

    @Override
    protected void onPostExecute(Server server)
    {
      super.onPostExecute(server);

      mProgDialog.dismiss();

      // A null response only dismisses the progress dialog; the preview and the local file stay as
      // they are.
      if (server != null)
      {
        if (!server.getServerResponce())
        {
          LogUtil.log(2, server.getServerResponceMessage());
          // A login error asks for SMS authorization instead of offering a retry.
          if (server.getServerErrorId().equalsIgnoreCase(HttpServerManager.LOGIN_INCORRECT))
          {
            incorrectLoginDialog();
          }
          else
          {
            AlertMessage.show(PhotoControlActivity.this, 
                "Не удалось загрузить фото. " + server.getServerResponceMessage() + " Повторить еще раз?", null, true, new UserChoiseListener()
            {
              public void OnOkClick()
              {
                super.OnOkClick();
                // A retry builds a fresh task because an AsyncTask runs only once; the captured
                // button and view are copied over, since the new task's initializers would read
                // the activity's current selection.
                mUploadCarPhotoTask = new UploadCarPhotoTask(mCarNumber, mPhoto, mCarPhotoType);
                mUploadCarPhotoTask.mButton = mButton;
                mUploadCarPhotoTask.mImageView = mImageView;
                mUploadCarPhotoTask.execute();
              }

              // Declining clears the preview; the local file is kept.
              public void onCancelClick()
              {
                super.onCancelClick();
                mImageView.setImageDrawable(null);
              }

              // Routes the dialog's cancel button to the same handling as onCancelClick.
              @Override
              public void OnCancelButtonClick()
              {
                super.OnCancelButtonClick();
                onCancelClick();
              }
            }, new int[] { R.string.Yes, R.string.No });
          }
        }
        else
        {
         mButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_accept), null);
         // The file name equals the type name because onClick used name() as mFileName.
         PhotoHelper.removeFile(mCarPhotoType.name());

          // this at first time upload car photo (photo for check CarNumber)
          if (mCarPhotoType == CarPhotoType.CarFront)
          {
            // An accepted front photo unlocks the other five buttons through updateView.
            mIsCheckedOnce = true;
            updateView(mIsCheckedOnce);
          }
        }
      }
    }
  }


  
}
