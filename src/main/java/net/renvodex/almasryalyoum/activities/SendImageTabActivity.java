/*
 * Shows a web page for sending an image and lets that page pick a photo from the gallery or the
 * camera. On create, a network check chooses either init, which loads the layout and starts
 * ParseBaseURLTask, or the no-connection screen with its retry button. The task reads the page URL
 * and the connection status from MApplication off the main thread. Its onPostExecute then sets up
 * the WebView and installs a chrome client. When the page asks for a file, openChooseFile launches
 * a chooser and keeps the page's callback, and onActivityResult later answers that callback with
 * the picked or captured image URI, or null, and then clears it.
 */
package net.renvodex.almasryalyoum.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.renvodex.almasryalyoum.MApplication;
import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.entities.InAppNotification;
import net.renvodex.almasryalyoum.parser.entities.ResponseItem;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;
import net.renvodex.almasryalyoum.utils.UIUtilities;

public class SendImageTabActivity extends AppCompactParentActivity {
    /**
     * Content URI of the file the camera writes to; openChooseFile sets it, and onActivityResult
     * returns it when the result intent has no data URI.
     */
    private Uri fileUri;
    private static final int FILECHOOSER_RESULTCODE = 2888;
    /**
     * Callback handed over by the latest onShowFileChooser; openChooseFile moves it into
     * mFilePathCallback.
     */
    ValueCallback<Uri[]> currentfilePath;
    private WebView webView;
    public Uri imageUri;
    /**
     * Static, so every instance shares it; it is written on the task's background thread and read
     * afterwards in onPostExecute.
     */
    private static String webViewUrl;
    /**
     * Set to true when the chooser opens and back to false when any activity result arrives.
     */
    boolean disablegoBackWeb;
    /**
     * Request code that ties the chooser launched by openChooseFile to its result in
     * onActivityResult.
     */
    final int INPUT_FILE_REQUEST_CODE = 202;
    /**
     * String form of fileUri; onActivityResult parses it back into a URI when the chooser returns
     * no intent.
     */
    String mCameraPhotoPath;
    /**
     * Pending callback of the page's file input; while it is non-null, the page is waiting for an
     * answer.
     */
    ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;

    private Uri mCapturedImageURI = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both exception types end in the same connection error dialog.
        try {
            if(HttpConnectionUtilities.isNetworkConnectionExists(this.getBaseContext())) {
                init(this);
            } else {
                initNoConnection(this);
            }
        } catch (JsonSyntaxException e) {
            UIManager.showConnectionerrorDialog(this, getResources().getString(R.string.no_connection));
        }
        catch (Exception ex) {
            UIManager.showConnectionerrorDialog(this, getResources().getString(R.string.no_connection));
        }
    }
    /**
     * Inflates the page layout on context and fetches the URL in the background; the WebView is
     * set up only when the task finishes.
     */
    void init(Activity context) {
        context.setContentView(R.layout.activity_send_image_tab);
        webView = context.findViewById(R.id.webView);
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // lets this task start without waiting behind other tasks.
        if(UIUtilities.isAboveHoneycomb()) {
            new ParseBaseURLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ParseBaseURLTask().execute();
        }
    }
    /**
     * doInBackground fills the two fields on a worker thread, and AsyncTask makes them visible to
     * onPostExecute on the main thread.
     */
    class ParseBaseURLTask extends AsyncTask<Void, Void, Void> {
        InAppNotification appNotification;
        ResponseItem connectionStatus;
        @Override
        protected Void doInBackground(Void... params) {
            appNotification = MApplication.getInAppNotification();
            connectionStatus = MApplication.getConnectionStatus();
            // Without notification data the URL is left unchanged, and onPostExecute then shows
            // the no-connection screen.
            if (appNotification == null) {
                return null;
            }
            // A device reporting OS version 4.4.2 gets the mailto URL; any other device gets the
            // regular send image URL.
            if(UIUtilities.getDeviceOS().equals("4.4.2")) {
                webViewUrl = appNotification.getSend_image_mailto_url();
            } else {
                webViewUrl = appNotification.getSend_image_url();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A status code of 0 counts as success. Any other code shows the no-connection screen
            // with the server's status message; no answer from the server shows it with no_connection.
            if(appNotification == null || connectionStatus == null) {
                initNoConnection(SendImageTabActivity.this);
            } else if(connectionStatus.getStatusCode() == UIConstants.RESPONSE_STATUS_CODE_SUCCESS) {
                // Settings and the URL are applied before startWebView installs the chrome client.
                UIUtilities.setWebViewSettings(SendImageTabActivity.this, webView, webViewUrl);
                startWebView();
            } else {
                AppCompactParentActivity.initNoConnection(SendImageTabActivity.this, connectionStatus.getStatusCode(), connectionStatus.getStatusMessage(), null);
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Replaces the chrome client so that file inputs in the page open this activity's own chooser.
     */
    private void startWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView that the callback will be answered later, from
            // onActivityResult.
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                currentfilePath = filePath;
                openChooseFile();
                return true;
            }
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }
            // Returning true marks each console message as handled, and the two-argument overload
            // does nothing with it.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
                return true;
            }

        });
    }

    /**
     * Above API 29 and below M the chooser opens at once. In between, storage permission is
     * checked first; when it is missing, storage and camera are requested with code 1, and the
     * answer arrives in onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT > 29) {
            openChooseFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openChooseFile();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        1);
            }
        } else {
            openChooseFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, storage, is looked at, and the request code is not; a denied
        // request opens nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openChooseFile();
        }
    }

    /**
     * Builds a chooser whose main choice is picking an image and, when a camera app exists, adds
     * capturing a photo as an extra option.
     */
    private void openChooseFile(){
        disablegoBackWeb = true;
        // A callback that is still pending is answered with null first, so that earlier request
        // ends as cancelled before the new one is kept.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = currentfilePath;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to capture an image, only the gallery option is offered.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // The camera writes its photo to this file, which onActivityResult hands to the page.
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", createImage());
                mCameraPhotoPath = fileUri.toString();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (Exception ex) {
                // If the file or its URI cannot be made, the camera option is still offered, only
                // without an output file.
                Log.e("TAG-Choose-File", "Unable to create Image File", ex);
            }
        } else {
            takePictureIntent = null;
        }

        Intent SelectFromGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        SelectFromGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        SelectFromGalleryIntent.setType("image/*");
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }
        Intent openFileChooser = new Intent(Intent.ACTION_CHOOSER);
        openFileChooser.putExtra(Intent.EXTRA_INTENT, SelectFromGalleryIntent);
        openFileChooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        openFileChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(openFileChooser, INPUT_FILE_REQUEST_CODE);
    }


    /**
     * The name is xxxx, an underscore, the time in yyyyMMdd_HHmmss form and another underscore,
     * with .jpg added, under Pictures/AlMasryAlYoum in public storage. Only a File object is
     * returned; no file is created here.
     */
    public File createImage() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "xxxx" + "_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + "AlMasryAlYoum" + "/");
        // The folder is made on first use, and later calls reuse it.
        if (!storageDir.exists()) storageDir.mkdir();
        return new File(storageDir, imageFileName + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared for any request code, so the flag drops as soon as any result comes back.
        disablegoBackWeb = false;
        // Other request codes, or a result with no pending callback, go to the parent.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // With no returned intent, the result is the camera photo path if one is set and the
            // camera answered OK. Otherwise it is null, which the page treats as cancelled.
            if (intent == null) {
                if (mCameraPhotoPath != null && resultCode == RESULT_OK) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
                // The callback is cleared after it is answered, so a later openChooseFile does not
                // answer it again with null.
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                // A picked gallery image comes back as the intent's data URI and takes priority
                // over the camera file.
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (fileUri != null && resultCode == RESULT_OK) {
                    // When the intent carries no data URI, the camera's photo, fileUri, is returned
                    // instead; with none, the result is null.
                    results = new Uri[]{fileUri};
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // While webView is null, as on the no-connection screen, back goes to the parent as well.
        if(webView != null) {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the no-connection layout on this activity. Its button repeats the network check and
     * then either runs init or rebuilds this screen and shows a toast.
     */
    void initNoConnection(final Activity context) {
        setContentView(R.layout.activity_no_connection);
        final TextView tvNoConnection = findViewById(R.id.tv_no_connection);
        UIUtilities.setTextFont(tvNoConnection, this);
        tvNoConnection.setText(getResources().getString(R.string.no_connection));
        Button btnNoConnection = findViewById(R.id.btn_no_connection);
        btnNoConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // context is the activity that was passed in, so a successful retry loads the
                    // page into it.
                    if(HttpConnectionUtilities.isNetworkConnectionExists(SendImageTabActivity.this.getBaseContext())) {
                        init(context);
                    } else {
                        initNoConnection(context);
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    UIManager.showConnectionerrorDialog(SendImageTabActivity.this, getResources().getString(R.string.no_connection));
                }
                catch (Exception ex) {
                    UIManager.showConnectionerrorDialog(SendImageTabActivity.this, getResources().getString(R.string.no_connection));
                }
            }
        });
    }
    private void manageFileChooser(ValueCallback<Uri[]> filePath) {
    }
}
