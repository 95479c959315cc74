/*
 * Builds a four-tab screen (News, SendImage, Settings, About) whose tabs show no text and are
 * drawn only through background icons, each tab having a plain and an active bitmap. On the first
 * run the icons come from bundled drawables, and on later runs from files saved earlier.
 * ParseIconsTask fetches, on a background thread, each icon whose server URL differs from the URL
 * saved for it, then writes all eight fields to private PNG files. Back on the main thread,
 * setBitmapFromMemory rereads those files and paints each tab according to its selected flag. The
 * eight bitmap fields, the iconsLoading flag, the saved URL preferences and the files are shared
 * across these steps, and init must run first because it alone sets tabHost.
 */
package net.renvodex.almasryalyoum.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.renvodex.almasryalyoum.R;
import net.renvodex.almasryalyoum.UIManager;
import net.renvodex.almasryalyoum.constants.UIConstants;
import net.renvodex.almasryalyoum.parser.JSONParser;
import net.renvodex.almasryalyoum.sharedpreference.DataStorageManager;
import net.renvodex.almasryalyoum.utils.BitmapUtils;
import net.renvodex.almasryalyoum.utils.HttpConnectionUtilities;
import net.renvodex.almasryalyoum.utils.UIUtilities;

/**
 * As a TabActivity, each tab's content is an activity started from the Intent given to setContent,
 * and getCurrentActivity returns the one for the shown tab; the News touch listener passes that
 * activity to NewsTabActivity.init.
 */
public class MainTabActivity extends TabActivity {


    /**
     * Assigned only in init, which onCreate calls only when a network connection exists;
     * setBitmapFromMemory and both listeners dereference it, so they depend on init having run.
     */
    private TabHost tabHost;
    /**
     * One plain and one active field per tab. They are written by loadBitmapFromResources, by
     * setBitmapFromMemory from the saved files, and by loadBitmapFromServer's targets on
     * ParseIconsTask's background thread, while painting reads them on the main thread.
     */
    private Bitmap newsActiveBitmap;
    private Bitmap newsBitmap;
    private Bitmap sendImageBitmap;
    private Bitmap sendImageActiveBitmap;
    private Bitmap settingsBitmap;
    private Bitmap settingsActiveBitmap;
    private Bitmap aboutBitmap;
    private Bitmap aboutActiveBitmap;

    /**
     * Static, so one flag covers every instance of this activity: it follows only the most recent
     * onStart or onStop call, whichever instance made it.
     */
    private static boolean active = false;

    /**
     * True from the start of ParseIconsTask until its onPostExecute; read by setBitmapFromMemory.
     */
    private boolean iconsLoading = false;


    /**
     * Builds the tabs only when the network check passes; otherwise the layout is shown with just
     * the no-connection dialog and no tab is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on screens over 9.5 inches, for example a 10.1-inch tablet but not a 7-inch one,
        // the tab widget is shrunk to its content and anchored at the bottom centre; these rules
        // act only if the widget's parent in activity_main is a RelativeLayout.
        if(UIUtilities.getScreenInch(this)>9.5)
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            TabWidget t = findViewById(android.R.id.tabs);
            t.setLayoutParams(params);
        }
        // Anything thrown synchronously by the network check, the task start or init ends in the
        // same no-connection dialog; exceptions thrown inside either task's doInBackground run on
        // another thread and never reach these handlers.
        try {
            // Must check network exists or not
            if (HttpConnectionUtilities.isNetworkConnectionExists(getBaseContext())) {
                // Since Honeycomb, plain execute() queues tasks on one serial executor, so the
                // thread-pool executor lets this task run alongside ParseIconsTask;
                // executeOnExecutor does not exist on older versions, which take the execute()
                // branch.
                if (UIUtilities.isAboveHoneycomb()) {
                    new checkInAppNotificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new checkInAppNotificationTask().execute();
                }
                // init starts without waiting for the notification check; the two run at the same
                // time.
                init();
            } else {
                UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
            }
        }
        catch (JsonSyntaxException ex)
        {
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
        }
        catch (Exception ex)
        {
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
        }
    }


    /**
     * Sets up the tabs, the selection flags, the first painting, the icon refresh and the
     * listeners in that order. The order matters because painting reads the selection flags, and
     * the listener is attached only after the initial selection is made by hand.
     */
    private void init()
    {
        // The preference defaults to true, so a missing entry counts as the first run; it is
        // cleared at once so only that run loads the bundled icons here, and later runs leave the
        // fields to setBitmapFromMemory.
        if(DataStorageManager.getInstance().getBooleanValue(getString(R.string.first_time_run_app_pref),true))
        {
            DataStorageManager.getInstance().addBoolean(getString(R.string.first_time_run_app_pref),false);
            loadBitmapFromResources();
        }
        else{
            DataStorageManager.getInstance().getBooleanValue(getString(R.string.notification_status), true);
        }

        // The tags given here are the exact strings CustomTabChangeListener switches on; renaming
        // one without the other leaves that tab's selected flag unchanged on a switch.
        tabHost = findViewById(android.R.id.tabhost);
        TabHost.TabSpec newsTab = tabHost.newTabSpec("News");
        TabHost.TabSpec sendImageTab = tabHost.newTabSpec("SendImage");
        TabHost.TabSpec settingsTab = tabHost.newTabSpec("Settings");
        TabHost.TabSpec aboutTab = tabHost.newTabSpec("About");

        // With an empty label the tab shows no text; its whole look is the background set in
        // setBitmapFromMemory.
        newsTab.setIndicator("");
        Intent newsIntent = new Intent(this, NewsTabActivity.class);
        // A stored unread notification (flag false, while the default true means none) sends its
        // saved URL to NewsTabActivity under INTENT_KEY_URL. The flag is marked read at once, so
        // the URL is delivered to one launch only.
        if(!DataStorageManager.getInstance().getBooleanValue(getString(R.string.notification_is_read_pref),true)){
            newsIntent.putExtra(UIConstants.INTENT_KEY_URL,DataStorageManager.getInstance().getStringValue(getString(R.string.notification_url_pref),""));
            DataStorageManager.getInstance().addBoolean(getString(R.string.notification_is_read_pref),true);
        }
        newsTab.setContent(newsIntent);

        sendImageTab.setIndicator("");
        Intent sendImageIntent = new Intent(this, SendImageTabActivity.class);
        sendImageTab.setContent(sendImageIntent);

        settingsTab.setIndicator("");
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsTab.setContent(settingsIntent);

        aboutTab.setIndicator("");

        Intent aboutIntent = new Intent(this, AboutTabActivity.class);
        aboutTab.setContent(aboutIntent);

        // TabWidget children follow the order of addTab, so About is child 0, Settings 1,
        // SendImage 2 and News 3. Every getChildAt index in this class relies on this order.
        tabHost.addTab(aboutTab);
        tabHost.addTab(settingsTab);
        tabHost.addTab(sendImageTab);
        tabHost.addTab(newsTab);

        // Opens News. The listener is not registered yet, so setCurrentTab does not reach
        // CustomTabChangeListener, and the selected flags that setBitmapFromMemory reads are set
        // by hand below.
        tabHost.setCurrentTab(3);
        tabHost.getTabWidget().getChildAt(3).setSelected(true);
        tabHost.getTabWidget().getChildAt(2).setSelected(false);
        tabHost.getTabWidget().getChildAt(1).setSelected(false);
        tabHost.getTabWidget().getChildAt(0).setSelected(false);

        // Paints the tabs from the saved files now, before ParseIconsTask starts: on later runs it
        // saves the fields that this fills. ParseIconsTask repaints again when it finishes.
        setBitmapFromMemory();

        // A second network check: onCreate's passed moments ago, but if the connection is gone
        // now, the icons are not refreshed and the no-connection dialog appears over the tabs
        // already built.
        try {
            // Must check network exists or not
            if (HttpConnectionUtilities.isNetworkConnectionExists(getBaseContext())) {
                // Set before the task starts so that any repaint meanwhile, from a tab change or a
                // News tap, skips rereading the files; onPostExecute clears it. Without a network
                // it stays false and the files keep what they held.
                iconsLoading = true;
                if (UIUtilities.isAboveHoneycomb()) {
                    new ParseIconsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ParseIconsTask().execute();
                }
            } else {
                UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
            }
        }
        catch (JsonSyntaxException ex)
        {
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
        }
        catch (Exception ex)
        {
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
        }
        // Registered only after the initial selection above, so from here on every tab switch
        // updates the selected flags and repaints.
        tabHost.setOnTabChangedListener(new CustomTabChangeListener());

        // This listener gets every touch event of the News tab (down, move and up); only the down
        // of a touch counts, so one tap reloads once. When News is already selected, it reloads the
        // current tab's activity with the URL stored under "lastURL", which may be null. Returning
        // false lets TabHost still handle the touch normally.
        tabHost.getTabWidget().getChildAt(3).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the selected flag still reflects the tab shown before this touch,
                // so a tap on News while another tab is open skips this branch and leaves the
                // switch to TabHost and CustomTabChangeListener.
                if(tabHost.getTabWidget().getChildAt(3).isSelected() && event.getAction() == MotionEvent.ACTION_DOWN){
                    String lastUrl = DataStorageManager.getInstance().getStringValue(UIConstants.KEY_LAST_URL,null);
                    // News is selected, so getCurrentActivity is the News tab's activity; a null
                    // lastUrl is passed on as it is.
                    NewsTabActivity.init(getCurrentActivity(), lastUrl);
                    setBitmapFromMemory();
                    tabHost.getTabWidget().getChildAt(2).setSelected(false);
                    tabHost.getTabWidget().getChildAt(1).setSelected(false);
                    tabHost.getTabWidget().getChildAt(0).setSelected(false);
                }
                return false;
            }
        });

        // On screens over 6.5 inches, which includes those over 9.5 handled in onCreate, every tab
        // is sized to 150 by 83. LayoutParams sizes are raw pixels, so the physical size varies
        // with screen density.
        if(UIUtilities.getScreenInch(this)>6.5) {
            tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = 83;
            tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 83;
            tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 83;
            tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 83;
            tabHost.getTabWidget().getChildAt(3).getLayoutParams().width = 150;
            tabHost.getTabWidget().getChildAt(2).getLayoutParams().width = 150;
            tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 150;
            tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 150;
        }
    }

    /**
     * Needs no instance; the value is the static flag maintained by onStart and onStop.
     */
    public static boolean isActive() {
        return active;
    }


    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Decodes the eight bundled drawables into the fields, replacing whatever they hold. It serves
     * as the default on the first run, when any saved icon file is missing, and after a
     * NullPointerException while checking server URLs.
     */
    private void loadBitmapFromResources()
    {
        newsActiveBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.news_active);
        newsBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.news);
        sendImageActiveBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.send_image_active);
        sendImageBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.send_image);
        settingsActiveBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.settings_active);
        settingsBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.settings);
        aboutActiveBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.about_active);
        aboutBitmap = BitmapUtils.convertResourcesToBitmap(this, R.drawable.about);
    }

    /**
     * Runs UIUtilities.checkInAppNotification off the main thread with this activity as its
     * Context; the task has no result and no onPostExecute.
     */
    class checkInAppNotificationTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            UIUtilities.checkInAppNotification(MainTabActivity.this);
            return null;
        }

    }
    /**
     * Runs loadBitmapFromServer in the background, then repaints on the main thread.
     * NullPointerException and IllegalStateException are printed and swallowed so that
     * onPostExecute still runs and clears iconsLoading.
     */
    class ParseIconsTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadBitmapFromServer();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (IllegalStateException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before repainting so that setBitmapFromMemory rereads the files
            // loadBitmapFromServer has just written, rather than painting the fields as they
            // stand.
            iconsLoading = false;
            setBitmapFromMemory();

        }
    }

    /**
     * Loads url through Picasso on this background thread and hands the result to target at once, so
     * that the fields are set before loadBitmapFromServer saves them.
     */
    private void load(String url, Target target) {
        try {
            // Picasso's get() blocks until the image arrives and is rejected on the main thread
            // with an IllegalStateException, so this runs only from ParseIconsTask. Only an
            // IOException goes to onBitmapFailed; anything else propagates, and onPrepareLoad is
            // never called.
            target.onBitmapLoaded(Picasso.get().load(url).get(), Picasso.LoadedFrom.NETWORK);
        } catch (IOException e) {
            target.onBitmapFailed(e, null);
        }
    }

    /**
     * Each icon is fetched only when the server's URL for it differs from the URL last saved under
     * its preference key, so the stored URL works as the cache key. The first getIconUrl argument
     * is the UIConstants id of the tab whose field it fills. The boolean picks the active (true) or
     * plain (false) icon.
     */
    private void loadBitmapFromServer()
    {
        try {
            // For example, if the saved news_active URL equals the server's, this icon is skipped
            // and its field keeps what setBitmapFromMemory or loadBitmapFromResources put there.
            // On the first run nothing is saved yet, so the comparison is against the default
            // value. The URL is read from JSONParser again for the load and for saving, rather
            // than reused.
            if (!JSONParser.getIconUrl(this, UIConstants.ID_NEWS, true).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.news_active_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, true), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        newsActiveBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.news_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, true));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // When Picasso fails, the icon is loaded again through BitmapUtils; if that
                        // fails too, the field keeps the icon it holds. The URL is saved after this
                        // fallback as well, so this icon is not requested again until the server
                        // URL changes.
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, true));
                        if (fallback != null)
                            newsActiveBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.news_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, true));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
            // The seven blocks below repeat the active News pattern. Each must keep its tab id,
            // active flag, field and preference key consistent with one another; for example,
            // ID_SEND with false fills sendImageBitmap and saves under send_image_icons.
            if (!JSONParser.getIconUrl(this, UIConstants.ID_NEWS, false).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.news_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, false), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        newsBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.news_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, false));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, false));
                        if (fallback != null)
                            newsBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.news_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_NEWS, false));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            }
            if (!JSONParser.getIconUrl(this, UIConstants.ID_SEND, true).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.send_image_active_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, true), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sendImageActiveBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.send_image_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, true));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, true));
                        if (fallback != null)
                            sendImageActiveBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.send_image_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, true));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            }
            if (!JSONParser.getIconUrl(this, UIConstants.ID_SEND, false).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.send_image_icons), ""))) {
                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, false), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        sendImageBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.send_image_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, false));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, false));
                        if (fallback != null)
                            sendImageBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.send_image_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SEND, false));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            }
            if (!JSONParser.getIconUrl(this, UIConstants.ID_SETTINGS, true).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.settings_active_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, true), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        settingsActiveBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.settings_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, true));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, true));
                        if (fallback != null)
                            settingsActiveBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.settings_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, true));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            }
            if (!JSONParser.getIconUrl(this, UIConstants.ID_SETTINGS, false).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.settings_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, false), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        settingsBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.settings_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, false));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, false));
                        if (fallback != null)
                            settingsBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.settings_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_SETTINGS, false));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            }
            if (!JSONParser.getIconUrl(this, UIConstants.ID_ABOUT, true).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.about_active_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, true), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        aboutActiveBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.about_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, true));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, true));
                        if (fallback != null)
                            aboutActiveBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.about_active_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, true));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

            }
            if (!JSONParser.getIconUrl(this, UIConstants.ID_ABOUT, false).equals(DataStorageManager.getInstance().getStringValue(getString(R.string.about_icons), ""))) {

                load(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, false), new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        aboutBitmap = bitmap;
                        DataStorageManager.getInstance().addString(getString(R.string.about_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, false));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Bitmap fallback = BitmapUtils.loadBitmap(JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, false));
                        if (fallback != null)
                            aboutBitmap = fallback;
                        DataStorageManager.getInstance().addString(getString(R.string.about_icons), JSONParser.getIconUrl(MainTabActivity.this, UIConstants.ID_ABOUT, false));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
        }catch (NullPointerException e){
            // Reached for a NullPointerException in any check or target, such as a null URL from
            // getIconUrl failing the equals call. No file is written on this path, and icons
            // fetched earlier in this call are replaced in the fields by the bundled ones.
            e.printStackTrace();
            loadBitmapFromResources();
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
            // The saved icons are left as they are; onPostExecute paints the tabs from them.
            return;
        }
        // Saves what the fields hold, the icons loaded above included. The file names must match
        // the ones read in setBitmapFromMemory.
        try{
            // Each file is replaced under MODE_PRIVATE, including the icons that were not
            // refetched; PNG is lossless, so the quality value of 100 has no effect. A null field
            // makes compress throw a NullPointerException, which ParseIconsTask catches, and the
            // files after that one are left as they were.
            FileOutputStream outStream = openFileOutput("BITMAP_NEWS",Context.MODE_PRIVATE);
            newsBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream);
            outStream.close();
            FileOutputStream outStream1 = openFileOutput("BITMAP_NEWS_ACTIVE",Context.MODE_PRIVATE);
            newsActiveBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream1);
            outStream1.close();
            FileOutputStream outStream2 = openFileOutput("BITMAP_SENDIMAGE",Context.MODE_PRIVATE);
            sendImageBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream2);
            outStream2.close();
            FileOutputStream outStream3 = openFileOutput("BITMAP_SENDIMAGE_ACTIVE",Context.MODE_PRIVATE);
            sendImageActiveBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream3);
            outStream3.close();
            FileOutputStream outStream4 = openFileOutput("BITMAP_SETTINGS",Context.MODE_PRIVATE);
            settingsBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream4);
            outStream4.close();
            FileOutputStream outStream5 = openFileOutput("BITMAP_SETTINGS_ACTIVE",Context.MODE_PRIVATE);
            settingsActiveBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream5);
            outStream5.close();
            FileOutputStream outStream6 = openFileOutput("BITMAP_ABOUT",Context.MODE_PRIVATE);
            aboutBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream6);
            outStream6.close();
            FileOutputStream outStream7 = openFileOutput("BITMAP_ABOUT_ACTIVE",Context.MODE_PRIVATE);
            aboutActiveBitmap.compress(Bitmap.CompressFormat.PNG,100,outStream7);
            outStream7.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
        } catch (IOException e) {
            e.printStackTrace();
            UIManager.showConnectionerrorDialog(MainTabActivity.this, getResources().getString(R.string.no_connection));
        }
    }

    /**
     * Rereads all eight icon files on every call, including every tab change, then paints each tab
     * with its active or plain icon according to the widget child's selected flag. While
     * ParseIconsTask runs, the fields are painted as they are: they may hold icons loaded but not
     * yet saved, which the old files would overwrite.
     */
    private void setBitmapFromMemory(){

        // When any of the eight files is missing, as on the first run, all eight fields are reset
        // from the bundled drawables, including those already read. An IOException can only come
        // from close here, and it keeps the fields read so far.
        if (!iconsLoading) {
            try {
                FileInputStream fis = openFileInput("BITMAP_NEWS");
                newsBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                FileInputStream fis1 = openFileInput("BITMAP_NEWS_ACTIVE");
                newsActiveBitmap = BitmapFactory.decodeStream(fis1);
                fis1.close();

                FileInputStream fis2 = openFileInput("BITMAP_SENDIMAGE");
                sendImageBitmap = BitmapFactory.decodeStream(fis2);
                fis2.close();
                FileInputStream fis3 = openFileInput("BITMAP_SENDIMAGE_ACTIVE");
                sendImageActiveBitmap = BitmapFactory.decodeStream(fis3);
                fis3.close();

                FileInputStream fis4 = openFileInput("BITMAP_SETTINGS");
                settingsBitmap = BitmapFactory.decodeStream(fis4);
                fis4.close();
                FileInputStream fis5 = openFileInput("BITMAP_SETTINGS_ACTIVE");
                settingsActiveBitmap = BitmapFactory.decodeStream(fis5);
                fis5.close();

                FileInputStream fis6 = openFileInput("BITMAP_ABOUT");
                aboutBitmap = BitmapFactory.decodeStream(fis6);
                fis6.close();
                FileInputStream fis7 = openFileInput("BITMAP_ABOUT_ACTIVE");
                aboutActiveBitmap = BitmapFactory.decodeStream(fis7);
                fis7.close();
            } catch (FileNotFoundException e) {
                loadBitmapFromResources();
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // For example, after a switch to Settings, child 1 gets settingsActiveBitmap and children
        // 0, 2 and 3 get their plain icons.
        if (tabHost.getTabWidget().getChildAt(3).isSelected()) {
            tabHost.getTabWidget().getChildAt(3).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, newsActiveBitmap));
        } else {
            tabHost.getTabWidget().getChildAt(3).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, newsBitmap));
        }

        if (tabHost.getTabWidget().getChildAt(2).isSelected()) {
            tabHost.getTabWidget().getChildAt(2).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, sendImageActiveBitmap));
        } else {

            tabHost.getTabWidget().getChildAt(2).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, sendImageBitmap));
        }

        if (tabHost.getTabWidget().getChildAt(1).isSelected()) {
            tabHost.getTabWidget().getChildAt(1).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, settingsActiveBitmap));
        } else {
            tabHost.getTabWidget().getChildAt(1).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, settingsBitmap));
        }

        if (tabHost.getTabWidget().getChildAt(0).isSelected()) {
            tabHost.getTabWidget().getChildAt(0).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, aboutActiveBitmap));
        } else {
            tabHost.getTabWidget().getChildAt(0).setBackgroundDrawable(BitmapUtils.getDrawable(MainTabActivity.this, aboutBitmap));
        }
    }

    /**
     * TabHost calls onTabChanged with the tag of the newly shown tab. Each case marks that tab's
     * child as selected and the other three as not, so exactly one tab is painted active; a tag
     * outside the four leaves the flags as they were but still repaints.
     */
    class CustomTabChangeListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            switch (tabId) {

                case "News":
                    tabHost.getTabWidget().getChildAt(3).setSelected(true);
                    tabHost.getTabWidget().getChildAt(2).setSelected(false);
                    tabHost.getTabWidget().getChildAt(1).setSelected(false);
                    tabHost.getTabWidget().getChildAt(0).setSelected(false);

                    break;

                case "SendImage":
                    tabHost.getTabWidget().getChildAt(3).setSelected(false);
                    tabHost.getTabWidget().getChildAt(2).setSelected(true);
                    tabHost.getTabWidget().getChildAt(1).setSelected(false);
                    tabHost.getTabWidget().getChildAt(0).setSelected(false);

                    break;

                case "Settings":
                    tabHost.getTabWidget().getChildAt(3).setSelected(false);
                    tabHost.getTabWidget().getChildAt(2).setSelected(false);
                    tabHost.getTabWidget().getChildAt(1).setSelected(true);
                    tabHost.getTabWidget().getChildAt(0).setSelected(false);

                    break;

                case "About":
                    tabHost.getTabWidget().getChildAt(3).setSelected(false);
                    tabHost.getTabWidget().getChildAt(2).setSelected(false);
                    tabHost.getTabWidget().getChildAt(1).setSelected(false);
                    tabHost.getTabWidget().getChildAt(0).setSelected(true);

                    break;
            }
            // Runs for every tab change, so each switch rereads all eight files unless
            // ParseIconsTask is running.
            setBitmapFromMemory();
        }
    }
}
