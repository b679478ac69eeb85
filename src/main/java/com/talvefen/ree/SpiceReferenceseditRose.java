/*
 * Runs the app's main screen: it searches through SearchTask, shows the results in a RecyclerView
 * through TrackAdapter, and fetches more pages as the user scrolls. For audio and video it starts
 * DownloadTask engines; an engine that resolves a link calls onDownloadComplete, which starts the
 * download service StillSemeruVolumePagelaran or the playback service
 * AlthoughConnectingHelpedBlitar. Each service gets a ServiceResultReceiver that calls back into
 * the On* methods here to update list rows, the two drawer fragments and the mini player. onCreate
 * starts an UpdateCheckTask, and its callbacks OnUpdated and OnCheckCompleted choose between
 * update dialogs and starting ads and prompt dialogs. Later callbacks read shared fields: prefs,
 * the paging state (pageToken, loadingMore, endOfPages, latestQuery) and the flags laterSelected,
 * adBlocked and mIsRunning, which are set by earlier dialogs, ad listeners and lifecycle methods.
 */
package com.talvefen.ree;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;
import org.codechimp.apprater.AppRater;

public class SpiceReferenceseditRose extends AppCompatActivity implements SearchTask.SearchListener,
        SwipeRefreshLayout.OnRefreshListener, DownloadListener,
        TrackAdapter.AdapterListener, ServiceResultReceiver.ReceiverListener,
        DownloadedAdapter.DownloadedAdapterListener, UpdateCheckTask.CheckListener,
        FeedbackTask.FeedbackListener, SettingsSaver.SettingsSaverListener,
        SettingsReader.SettingsReaderListener {

    /**
     * Request code for the storage permission prompt made by getDefaultDirectory;
     * onRequestPermissionsResult matches on it. The location request below uses 134 instead, which
     * has no case there, so its answer gets no handling.
     */
    private static final int WRITE_STORAGE_REQUEST_CODE = 133;

    /**
     * Below API 23 (M) permissions are granted at install time, so there is nothing to ask. On
     * newer devices the prompt appears only when coarse location is not yet granted, and the
     * answer arrives with request code 134.
     */
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    134);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the storage request code has a case. Any other code falls out of the switch without
        // action.
        switch (requestCode) {
            case WRITE_STORAGE_REQUEST_CODE: {
                // An empty result array means the request was interrupted, so it counts as a
                // denial. Only the first entry is checked; that is WRITE_EXTERNAL_STORAGE, because
                // getDefaultDirectory lists it first.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(EncryptedStrings.get(this, R.string.DoubledEighteenMainlyTerritorialKraton))
                            .setMessage(EncryptedStrings.get(this, R.string.HaveFaminesNorth))
                            .setPositiveButton(EncryptedStrings.get(this,
                                    R.string.MacmillanDistantSmallholdersTaxation),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Calling getDefaultDirectory again asks for the
                                            // permissions once more when they are still missing.
                                            // The returned directory is discarded; only the
                                            // repeated prompt matters here.
                                            getDefaultDirectory();
                                        }
                                    }).show();
                } else {
                    // Once storage is granted, the settings restore runs, but only while the
                    // boolean pref under this key is false. Pre-M devices never reach this
                    // callback, so onCreate makes the same check for them.
                    if (!prefs.getBoolean(EncryptedStrings.get(this,
                            R.string.PlantsSpokenHistoryeditUpdate), false)) {
                        readSettings();
                    }
                }
                break;
            }
        }
    }

    /**
     * Adds a key/value pair to later ACRA crash reports. The key includes the current time in
     * milliseconds, so events get separate keys unless two arrive in the same millisecond; then
     * the later one replaces the earlier. Any failure of the reporter is printed and swallowed so
     * callers are never interrupted.
     */
    public static void addEvent(@NonNull String message) {
        try {
            ACRA.getErrorReporter().putCustomData("Event at " + System.currentTimeMillis(), message);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends the exception through ACRA without crashing the app. Any exception raised by the
     * reporter itself is only printed.
     */
    public static void report(@Nullable Exception exception) {
        try {
            ACRA.getErrorReporter().handleSilentException(exception);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a long snackbar when the download directory has less than 100 MiB free, that is 100 *
     * 1024 * 1024 = 104,857,600 bytes. The free space is formatted for the user, for example as a
     * few tens of MB. getDefaultDirectory returns null while storage permission is missing (it
     * then starts the prompt), and in that case nothing is shown.
     */
    private void checkFreeSpace() {
        final File dir = getDefaultDirectory();
        if (dir != null) {
            long freeSpace = dir.getFreeSpace();
            if (dir.getFreeSpace() < 100 * 1024 * 1024/*100 megabytes*/) {
                Snackbar sb = Snackbar.make(mSwipeRefreshLayout,
                        String.format(EncryptedStrings.get(this, R.string.CoordinatesTopographyPersianNearby),
                                Formatter.formatShortFileSize(this, freeSpace)), Snackbar.LENGTH_LONG);
                sb.show();
            }
        }
    }

    /**
     * Before returning a directory on API 23+, both storage permissions must be held. Otherwise it
     * starts the system prompt and returns null at once, because the answer arrives later in
     * onRequestPermissionsResult. Callers must therefore treat null as "not available now". Below
     * M it goes straight to getDir, which can also return null.
     */
    public File getDefaultDirectory() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                dir = getDir(this);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
                return null;
            }
        } else {
            dir = getDir(this);
        }
        return dir;
    }

    /**
     * Tries three locations in order: the external storage root plus a configured sub-path, the
     * public Music directory, then the root plus a second sub-path. A location is accepted only if
     * it exists or can be created, is writable, and has more than 2 MiB (2,097,152 bytes) free. If
     * none qualifies it returns null. It is static so it can be used with any Context, not just
     * this activity.
     */
    public static File getDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + EncryptedStrings.get(context, R.string.RiauTiesAffordMountainsStandardsoriginal));
        // mkdirs runs only when isDirectory is false, because || short-circuits. The free-space
        // test uses <=, so exactly 2,097,152 free bytes rejects the first location, which matches
        // the strict > checks applied to the two fallbacks.
        if (!((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) || dir.getFreeSpace() <= 2 * 1024 * 1024/*2 megabytes*/) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite() && dir.getFreeSpace() > 2 * 1024 * 1024/*2 megabytes*/) {
                return dir;
            } else {
                File dir1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        EncryptedStrings.get(context, R.string.GeographiaRecentlyDemographicSerayuIntermittently));
                if ((dir1.isDirectory() || dir1.mkdirs()) && dir1.canWrite() && dir1.getFreeSpace() > 2 * 1024 * 1024/*2 megabytes*/) {
                    return dir1;
                } else {
                    return null;
                }
            }
        } else {
            return dir;
        }
    }

    /**
     * Playback service instance. It is null until onServiceConnected runs, which happens
     * asynchronously after doBindService, and null again after a disconnect.
     */
    private AlthoughConnectingHelpedBlitar mServ;
    /**
     * mIsBound keeps bind and unbind to one call each. passiveMode starts false; when it is true,
     * onCreate skips the update check, the free-space check, the settings restore and the launch
     * counter, and initDialogs returns early. It is also handed to both drawers and the adapter.
     */
    private boolean mIsBound = false, passiveMode = false;
    private IncludedWorldcatHighland mAudioDrawer;
    private IncludedWorldcatHighland mVideoDrawer;

    /**
     * The cast to ServiceBinder is valid because doBindService binds only
     * AlthoughConnectingHelpedBlitar.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((AlthoughConnectingHelpedBlitar.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /**
     * Holds the trimmed value of an incoming intent extra. launchIntent extends it with this
     * package's name before handing it to the next app. onCreate and launchIntent refuse to launch
     * any package already contained in it, which stops two apps from launching each other back and
     * forth.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set before anything else here, because the launch checks below, the
        // permission callback and the update flow all read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ACRA.getErrorReporter().setEnabled(true);

        // from starts as a non-null value, so the contains() checks below work even when the extra
        // is absent. The try block catches failures such as trim() on an extra that is present but
        // null.
        from = EncryptedStrings.getEmpty();
        try {
            if (getIntent() != null && getIntent().hasExtra(EncryptedStrings.get(this, R.string.DanPrelimChinaHighestelevation))) {
                from = getIntent().getStringExtra(EncryptedStrings.get(this, R.string.DanPrelimChinaHighestelevation)).trim();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            AppRater.app_launched(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Two package names stored in prefs are checked, one in this block and one in the
            // next. If a name is non-blank, is not part of this app's package name, is not already
            // in from, and is installed, control passes to that app. Both sides are lowercased
            // with Locale.ENGLISH so the device locale cannot change the match. contains() is a
            // substring test, so a stored name that is only part of this package's name counts as
            // this app.
            String sp = prefs.getString(EncryptedStrings.get(this, R.string.BuiltTreatySearchCapitalYogyakarta), EncryptedStrings.getEmpty()).trim().toLowerCase(Locale.ENGLISH);
            String current = getPackageName().trim().toLowerCase(Locale.ENGLISH);
            if (sp.length() > 0 && !current.contains(sp)) {
                if (!from.contains(sp)) {
                    if (isPackageInstalled(sp)) {
                        try {
                            launchIntent(sp);
                            // launchIntent repeats the same checks, starts the other app and
                            // finishes. finish() does not return from onCreate, so the rest of the
                            // setup still runs on a finishing activity.
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String p = prefs.getString(EncryptedStrings.get(this, R.string.RouteNeededShintaMenurut), EncryptedStrings.getEmpty()).trim().toLowerCase(Locale.ENGLISH);
            String current = getPackageName().trim().toLowerCase(Locale.ENGLISH);
            if (p.length() > 0 && !current.contains(p)) {
                if (!from.contains(p)) {
                    if (isPackageInstalled(p)) {
                        try {
                            launchIntent(p);
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The StartApp SDK is initialised before the layout is inflated. The app id comes from a
        // string resource, and the interstitial ad created at field time depends on this
        // initialisation.
        StartAppSDK.init(this, EncryptedStrings.get(this, R.string.OnesBangkabelitungLatest), false);
        setContentView(R.layout.goldlongdistancebackbone);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.mountainousschoolacehindustry);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.exportprovinceballetfundamental);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.dominantpestilenceparreferencesedit);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.manwestretrievedexceptionalabove);

        mCoordinator = (CoordinatorLayout) findViewById(R.id.worldandrewpanarukanproductnovember);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.kambanganfaunalocalspestilencestatus);

        mPlayer = (LinearLayout) findViewById(R.id.fifthperspectivemeaningknownendangered);
        // The stop button asks the bound playback service to stop. If the service is not connected
        // yet, the tap does nothing.
        if (mPlayer != null) {
            AppCompatButton mStop = (AppCompatButton) mPlayer.findViewById(R.id.coffeetogetherare);
            mStop.setText(EncryptedStrings.get(this, R.string.ReligioneditPopulatedGibbonInfluenceMeans));
            mStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mServ != null) {
                        mServ.stopMusic();
                    }
                }
            });
        }
        mSeekBar = (SeekBar) mPlayer.findViewById(R.id.researchterritorialgrown);
        mPlayerTitle = (TextView) mPlayer.findViewById(R.id.londonsacredrose);

        mAds = (LinearLayout) findViewById(R.id.historyeditnationtangerangrelatively);

        setSupportActionBar(mToolbar);

        // Both drawers are fragments declared in the layout. Each setup call gets the fragment's
        // own id, the shared DrawerLayout and toolbar, and the type constant (audio or video) it
        // is meant to show.
        mAudioDrawer = (IncludedWorldcatHighland) getSupportFragmentManager().findFragmentById(R.id.ijenshrinebeliefhimethnic);
        mVideoDrawer = (IncludedWorldcatHighland) getSupportFragmentManager().findFragmentById(R.id.nationsthenchina);

        mAudioDrawer.setup(R.id.ijenshrinebeliefhimethnic, mDrawerLayout, mToolbar, DownloadTask.TYPE_AUDIO, passiveMode);
        mVideoDrawer.setup(R.id.nationsthenchina, mDrawerLayout, mToolbar, DownloadTask.TYPE_VIDEO, passiveMode);

        final RecyclerView list = (RecyclerView) findViewById(R.id.preislamictourames);
        // A fixed size lets RecyclerView skip measuring itself again when the adapter contents
        // change, which matters while download progress updates rows often.
        list.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext());
        list.addItemDecoration(dividerItemDecoration);
        // On every scroll-state change this listener: clears focus when a drag starts; asks for
        // the next page near the end of the list; pauses or resumes image loading; and on drag
        // hides the keyboard and collapses an open search view.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
                // The next page is requested when the visible window comes within 25 items of the
                // end. Example: 50 items, 6 visible, first visible position 20 gives 6 + 20 = 26
                // >= 50 - 25 = 25, so search(latestQuery, pageToken) runs. loadingMore blocks
                // another request until onSearchCompleted or onSearchError resets it. endOfPages
                // stops paging after a result came back with no token. The check runs only on
                // state changes, not on every scrolled pixel.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                if (!loadingMore && !endOfPages) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 25) {
                        loadingMore = true;
                        search(latestQuery, pageToken);
                    }
                }
                Picasso picasso = PicassoHolder.getPicassoInstance(SpiceReferenceseditRose.this);
                // Picasso requests carrying this tag are paused while the list settles after a
                // fling, and resumed when it is idle or being dragged, so image work does not
                // compete with fast scrolling. Only requests given exactly this tag are affected.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    picasso.resumeTag(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.AcademyRarestPercentYieldsAdherents));
                } else {
                    picasso.pauseTag(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.AcademyRarestPercentYieldsAdherents));
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The keyboard is closed only above API 10 (GINGERBREAD_MR1).
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        closeKeyboard();
                    }
                    if (mSearchView != null && !mSearchView.isIconified()) {
                        mSearchView.onActionViewCollapsed();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The adapter starts with an empty list; onSearchCompleted fills it.
        mAdapter = new TrackAdapter(new ArrayList<Track>(), this, this, passiveMode);
        list.setAdapter(mAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.kambanganfaunalocalspestilencestatus);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.myAccentColor);

        // There is only one tab. onSearchStarted later renames it to the current query, and
        // reselecting it scrolls back to the top.
        mTabLayout.addTab(mTabLayout.newTab().setText(EncryptedStrings.get(this, R.string.EastPresentNapoleonic)));

        mTab = mTabLayout.getTabAt(0);

        // Secondary progress is the buffered amount, set by OnBufferUpdate, and the user cannot
        // seek past it. Example: with 40 buffered, dragging to 70 snaps the thumb back to 40 and
        // the service seeks to 40. Only fromUser changes reach the service, so progress set from
        // OnPlayProgressUpdate does not feed back into a seek.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (progress > seekBar.getSecondaryProgress()) {
                        seekBar.setProgress(seekBar.getSecondaryProgress());
                        if (mServ != null) {
                            mServ.setPosition(seekBar.getSecondaryProgress());
                        }
                    }
                    else {
                        if (mServ != null) {
                            mServ.setPosition(mSeekBar.getProgress());
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The first clean search runs with the same default query that the refresh menu item and
        // onRefresh use.
        search(EncryptedStrings.getEmpty());

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the tab scrolls the list to the top and expands the collapsed app bar.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                list.smoothScrollToPosition(0);
                expandToolbar();
            }
        });
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchView != null) {
                    mSearchView.setIconified(false);
                }
            }
        });

        // With change animations off, rows that are updated often, such as download progress, are
        // redrawn in place instead of cross-fading.
        RecyclerView.ItemAnimator animator = list.getItemAnimator();
        // Turn off change animations for updated items.
        if (animator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) animator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // The StartApp interstitial is preloaded so it can be shown at once if the AdMob
        // interstitial fails to load in initAds.
        startAppAd.loadAd();
        if (!passiveMode) {
            // The update check reports back through OnUpdated or OnCheckCompleted, and those start
            // the ads and dialogs. The launch counter goes up on every non-passive creation.
            // shareDialog appears when the count is a multiple of 8 and followDialog when it is a
            // multiple of 5, so launch 40 qualifies for both.
            runAsyncTask(new UpdateCheckTask(this, this));
            checkFreeSpace();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!prefs.getBoolean(EncryptedStrings.get(this, R.string.PlantsSpokenHistoryeditUpdate), false)) {
                    readSettings();
                }
            }
            int launchCount = prefs.getInt(EncryptedStrings.get(this,
                    R.string.PracticesHominidColonialCentreRoads), 0);
            launchCount++;
            prefs.edit().putInt(EncryptedStrings.get(this, R.string.PracticesHominidColonialCentreRoads), launchCount).apply();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: the banner AdView, then every pending handler callback (which ends
        // the 15-second banner loop), then the service binding. Unbinding happens only if a bind
        // was made.
        if (adView != null) {
            adView.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        doUnbindService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // mIsRunning is true only while in the foreground. onDownloadError shows its update prompt
        // only then, and the countdown thread in waitNoAd stops advancing once it turns false.
        mIsRunning = true;
        if (adView != null) {
            adView.resume();
        }
        startAppAd.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsRunning = false;
        if (adView != null) {
            adView.pause();
        }
        startAppAd.onPause();
        super.onPause();
    }

    /**
     * Resets the app bar behavior's offset to 0, then feeds it a 1-pixel nested pre-scroll with a
     * throwaway consumed array so the behavior applies the new offset. getBehavior returns null
     * when no behavior is attached, and then nothing happens.
     */
    public void expandToolbar() {
        // Expand the app bar.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior =
                (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            behavior.setTopAndBottomOffset(0);
            behavior.onNestedPreScroll(mCoordinator, mAppBarLayout, null, 0,
                    1, new int[2]);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent() calls return this search intent rather than the one
        // that first launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents are handled. The query is saved as a recent suggestion, lowercased
        // with the default locale and trimmed, unless it starts with a given prefix. The search
        // itself uses the query exactly as typed. Mode 1 must match the mode configured in the
        // suggestions provider under that authority.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(this,
                            HayamChainMarchTimeKangeanese.AUTHORITY,
                            1);
            if (!query.startsWith(EncryptedStrings.get(this, R.string.LutungBecomeGedeOccurred))) {
                suggestions.saveRecentQuery(query.toLowerCase(Locale.getDefault()).trim(), null);
            }
            search(query);
        }
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAppBarLayout.getWindowToken(), 0);
    }

    /**
     * A clean search has no page token, and its results replace the list.
     */
    private void search(final String query) {
        runAsyncTask(new SearchTask(query, null, true, this, this));
    }

    /**
     * A paging search sends the stored token, and its results are appended to the list.
     */
    private void search(final String query, final String pageToken) {
        runAsyncTask(new SearchTask(query, pageToken, false, this, this));
    }

    @Override
    public void onBackPressed() {
        // Back closes the audio drawer first, then the video drawer, then collapses an open search
        // view. Only when none of these applies does it leave the activity.
        if (mAudioDrawer.isDrawerOpen()) {
            mAudioDrawer.closeDrawer();

        } else if (mVideoDrawer.isDrawerOpen()) {
            mVideoDrawer.closeDrawer();

        } else {
            if (mSearchView != null && !mSearchView.isIconified()) {
                mSearchView.onActionViewCollapsed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.openedpartcreatednatural, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Menu positions matter. Item 0 must be the search action, and items 1 to 11 are retitled
        // by position, so reordering the menu XML changes which title each item gets. If the menu
        // has fewer items, getItem throws, the catch stops the loop, and the remaining items keep
        // their XML titles.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setQueryRefinementEnabled(true);
        mSearchView.setQueryHint(EncryptedStrings.get(this, R.string.SupportedShareAgricultureJavaneseKilometer));

        try {
            menu.getItem(1).setTitle(EncryptedStrings.get(this, R.string.TaxationMartinschillerBecomingPrepareSilvery));
            menu.getItem(2).setTitle(EncryptedStrings.get(this, R.string.AdherentsPortsBirdwatchers));
            menu.getItem(3).setTitle(EncryptedStrings.get(this, R.string.LongdistanceReceivePlantationPoem));
            menu.getItem(4).setTitle(EncryptedStrings.get(this, R.string.EastPresentNapoleonic));
            menu.getItem(5).setTitle(EncryptedStrings.get(this, R.string.ThirdFrancePermanent));
            menu.getItem(6).setTitle(EncryptedStrings.get(this, R.string.MostlyPreviousEmergedThis));
            menu.getItem(7).setTitle(EncryptedStrings.get(this, R.string.AlasGeographyBarung));
            menu.getItem(8).setTitle(EncryptedStrings.get(this, R.string.CitarumProtoaustronesianChild));
            menu.getItem(9).setTitle(EncryptedStrings.get(this, R.string.ShownListsDevelopmentedit));
            menu.getItem(10).setTitle(EncryptedStrings.get(this, R.string.UniversitySemeruEmbassiesDivision));
            menu.getItem(11).setTitle(EncryptedStrings.get(this, R.string.SurveyParadisePrincipalCivil));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case falls through to super, so the return value is always super's.
        int id = item.getItemId();

        switch (id) {
            // Shows the same update-from-site confirmation dialog used after the update check.
            case R.id.mosquehistoricalcommon:
                siteDialog(true);
                break;
            case R.id.onlyassociatedministerdirectiondivisions:
                mAudioDrawer.openDrawer();
                break;
            case R.id.onlystrugglegoods:
                mVideoDrawer.openDrawer();
                break;
            // Runs a fresh clean search with the default query and clears the current list.
            case R.id.gorontalocreatemakassar:
                search(EncryptedStrings.getEmpty());
                break;
            // Clears the saved query suggestions. It uses the same authority and mode as
            // handleIntent so it clears the store that handleIntent writes to.
            case R.id.bandungchurchempireimporteddominant:
                SearchRecentSuggestions suggestions =
                        new SearchRecentSuggestions(this,
                                HayamChainMarchTimeKangeanese.AUTHORITY,
                                1);
                suggestions.clearHistory();
                Toast.makeText(this, EncryptedStrings.get(this, R.string.SixBuffaloSpreadCarts), Toast.LENGTH_SHORT).show();
                break;
            case R.id.independenceeditsilversultanate:
                FragmentManager fm = getSupportFragmentManager();
                SettingsSheetFragment sf = new SettingsSheetFragment();
                sf.show(fm, "fragment_settings");
                break;
            case R.id.oliverchainpatronfourship:
                share();
                break;
            case R.id.fallscommencedstrivesroberthistoryedit:
                AppRater.rateNow(this);
                break;
            case R.id.queennotvastjointlyreadingedit:
                followFacebook();
                break;
            case R.id.fieldsconduitbeliefsown:
                follow();
                break;
            case R.id.migrationtahunlarger:
                popupFeedback();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. mIsBound is set straight away,
     * before the connection arrives, so repeated calls from play and onPlay bind only once. mServ
     * stays null until onServiceConnected runs.
     */
    void doBindService() {
        if (!mIsBound) {
            Intent i = new Intent(this, AlthoughConnectingHelpedBlitar.class);
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }

    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
    }

    private SearchView mSearchView;
    private SharedPreferences prefs;
    /**
     * Token for the next page, taken from the last completed search. It is null when there are no
     * more pages.
     */
    private String pageToken;
    /**
     * loadingMore is true from onSearchStarted until the search completes or fails. endOfPages
     * becomes true when a completed search returned no token.
     */
    private boolean loadingMore, endOfPages;
    /**
     * Query of the last started search. Paging and onRefresh reuse it.
     */
    private String latestQuery;

    private boolean mIsRunning;
    private TabLayout.Tab mTab;
    private AppBarLayout mAppBarLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TrackAdapter mAdapter;
    private CoordinatorLayout mCoordinator;
    private LinearLayout mAds, mPlayer;
    private SeekBar mSeekBar;
    private TextView mPlayerTitle;
    private AdView adView;
    /**
     * The StartApp interstitial is created when the activity object is built, before onCreate,
     * using this activity as its context.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private Banner startAppBanner;

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Builds an ACTION_SEND intent with a MIME type, subject and body taken from resources. It is
     * wrapped in a chooser so the user picks the target app every time.
     */
    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(EncryptedStrings.get(this, R.string.SightSchismCatholicHongLong));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, EncryptedStrings.get(this, R.string.SeriesVillageSucceededAcademySurrender));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, EncryptedStrings.get(this, R.string.HongNonjavaneseDespiteCenter));
        startActivity(Intent.createChooser(sharingIntent, EncryptedStrings.get(this, R.string.AlasGeographyBarung)));
    }

    /**
     * Shown only if the activity is not finishing, the user has not opted out, and the stored
     * launch count is a multiple of 8. For example counts 8 and 16 show it and 9 does not. The
     * opt-out checkbox is saved only when the negative button is pressed; choosing share stores
     * nothing, so the prompt can come back.
     */
    private void shareDialog() {
        if (!isFinishing()) {
            if (!prefs.getBoolean(EncryptedStrings.get(this, R.string.AlthoughRailwaysAmericaProvideSerang), false)) {
                if (prefs.getInt(EncryptedStrings.get(this, R.string.PracticesHominidColonialCentreRoads), 0) % 8 == 0) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    LayoutInflater adbInflater = LayoutInflater.from(this);
                    View eulaLayout = adbInflater.inflate(R.layout.relativelystillleadershipencyclopedia, null);
                    final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.teaanthropologicalshrinewritten);
                    dontShowAgain.setText(EncryptedStrings.get(this, R.string.BeginsMaryonoJanuaryPlayers));
                    dontShowAgain.setChecked(false);
                    adb.setView(eulaLayout);
                    adb.setTitle(EncryptedStrings.get(this, R.string.MangroveCribbThem))
                            .setMessage(EncryptedStrings.get(this, R.string.PopeProgrammingSidelined))
                            .setPositiveButton(EncryptedStrings.get(this, R.string.MakingAmboneseSurakartaIndiesCeramics), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    share();
                                }
                            })
                            .setNegativeButton(EncryptedStrings.get(this, R.string.CribbRankAllowedRafflesWetfield), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    prefs.edit().putBoolean(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.AlthoughRailwaysAmericaProvideSerang),
                                            dontShowAgain.isChecked()).apply();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Returns false only when the activity is finishing. Otherwise it shows the dialog and returns
     * true before the user answers, so initDialogs stacks the follow and share dialogs at the same
     * time. The positive button saves settings first, then downloads the update with a null link;
     * openSite swaps in its default address if that download fails.
     */
    private boolean siteDialog(boolean forceUpdate) {
        if (isFinishing()) {
            return false;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(EncryptedStrings.get(this, R.string.MinglingGresikRegents))
                .setMessage(EncryptedStrings.get(this, R.string.PloughingCentredSocietyPar))
                .setPositiveButton(EncryptedStrings.get(this, R.string.TirtaHadIsolatedAcceptanceMaking), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveSettings();
                        updateFromSite(null);
                    }
                })
                .setNegativeButton(EncryptedStrings.get(this, R.string.HighestpointPatternWhereWikivoyageTemples), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        return true;
    }

    /**
     * Shown when the engine with id 10 is chosen as the fallback. The opt-out is stored only when
     * the box is ticked and the positive button is pressed.
     */
    private void secondaryServerDialog() {
        if (isFinishing()) {
            return;
        }
        if (!prefs.getBoolean(EncryptedStrings.get(this, R.string.HomogeneousTerritorialSumarahEnvironmenteditCategory), false)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            LayoutInflater adbInflater = LayoutInflater.from(this);
            View eulaLayout = adbInflater.inflate(R.layout.relativelystillleadershipencyclopedia, null);
            final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.teaanthropologicalshrinewritten);
            dontShowAgain.setText(EncryptedStrings.get(this, R.string.BeginsMaryonoJanuaryPlayers));
            dontShowAgain.setChecked(false);
            adb.setView(eulaLayout);
            adb.setTitle(EncryptedStrings.get(this, R.string.NearbyKompasEffectOther))
                    .setMessage(EncryptedStrings.get(this, R.string.VastPersianEraWhittenKakawin))
                    .setPositiveButton(EncryptedStrings.get(this, R.string.TransportationPowerPatronHomo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dontShowAgain.isChecked()) {
                                prefs.edit().putBoolean(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.HomogeneousTerritorialSumarahEnvironmenteditCategory), true).apply();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Blank or whitespace-only text shows a snackbar instead of sending anything. Non-blank text
     * is sent untrimmed through FeedbackTask, which reports back through onFeedbackSent or
     * onFeedbackFail.
     */
    private void popupFeedback() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        LayoutInflater adbInflater = LayoutInflater.from(this);
        View eulaLayout = adbInflater.inflate(R.layout.appointedcommontaxationperiod, null);
        final EditText text = (EditText) eulaLayout.findViewById(R.id.patrickdirectionislam);

        adb.setView(eulaLayout);
        adb.setTitle(EncryptedStrings.get(this, R.string.SurveyParadisePrincipalCivil))
                .setMessage(EncryptedStrings.get(this, R.string.PenetratingLineagesConstructedFailure))
                .setPositiveButton(EncryptedStrings.get(this, R.string.KratonImpactTropical), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (text.getText().toString().trim().length() > 0) {
                            runAsyncTask(new FeedbackTask(SpiceReferenceseditRose.this,
                                    SpiceReferenceseditRose.this, text.getText().toString()));
                        } else {
                            Snackbar sb = Snackbar.make(mSwipeRefreshLayout, EncryptedStrings.get(SpiceReferenceseditRose.this,
                                    R.string.JawawutMakingDivision), Snackbar.LENGTH_LONG);
                            sb.show();
                        }
                    }
                }).show();
    }

    /**
     * The dialog body is an HTML string resource, rendered with Html.fromHtml into a TextView
     * inside the custom layout.
     */
    private void popupFaq() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        LayoutInflater adbInflater = LayoutInflater.from(this);
        View eulaLayout = adbInflater.inflate(R.layout.statisticalquininespecialcapitalregionofjakartaroughlyutara, null);
        TextView t = (TextView) eulaLayout.findViewById(R.id.historicdidadministered);
        t.setText(Html.fromHtml(EncryptedStrings.get(this, R.string.RailwayFurthermoreExtendedPangrango)));

        adb.setView(eulaLayout);
        adb.setTitle(EncryptedStrings.get(this, R.string.PeafowlGuideHaveTaruma))
                .setMessage(EncryptedStrings.getEmpty())
                .setPositiveButton(EncryptedStrings.get(this, R.string.EcologyBearingIawaBengawanSpread), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * A clean search replaces the list; a paging search appends to it. The new token is stored and
     * loadingMore is cleared, which reopens paging in the scroll listener. Pull-to-refresh is
     * disabled after success and re-enabled only by onSearchError. DetailsTask fills in extra
     * track details on the adapter, and it runs only when totalResults is positive.
     */
    @Override
    public void onSearchCompleted(ArrayList<Track> items, String pageToken, boolean cleanSearch, int totalResults) {
        if (cleanSearch) {
            mAdapter.setItems(items);
        } else {
            mAdapter.addItems(items);
        }
        if (cleanSearch) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        this.pageToken = pageToken;
        loadingMore = false;
        endOfPages = pageToken == null;
        mSwipeRefreshLayout.setEnabled(false);
        if (totalResults > 0) {
            runAsyncTask(new DetailsTask(mAdapter, this));
        }
    }

    @Override
    public void onSearchError(int errorCode) {
        mSwipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onSearchStarted(String query, boolean isCleanSearch) {
        if (mSearchView != null && isCleanSearch) {
            mSearchView.onActionViewCollapsed();
        }
        if (mTab != null) {
            mTab.setText(query.isEmpty() ? EncryptedStrings.get(this, R.string.EastPresentNapoleonic) : query);
        }
        if (mAdapter != null && isCleanSearch) {
            mAdapter.clear();
        }
        latestQuery = query;
        loadingMore = true;
        if (isCleanSearch) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onRefresh() {
        search(latestQuery != null ? latestQuery : EncryptedStrings.getEmpty());
    }

    @Override
    public void onDownloadStarted(Track t, boolean isStream, int type) {
        if (isStream) {
            mAdapter.setStreamStatus(t.id, Track.STREAM_STATUS_BUFFERING);
        } else {
            mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_PREPARING, type);
        }
    }

    @Override
    public void onDownloadComplete(Track t, boolean isStream, String url, int type, int engine) {
        t.resolvedDownloadLink = url;
        if (!isStream) {
            mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_QUEUED, type);
            Intent i = new Intent(this, StillSemeruVolumePagelaran.class);
            i.putExtra(EncryptedStrings.get(this, R.string.TirtaDoiscienceMarchDueYale), url);
            i.putExtra(EncryptedStrings.get(this, R.string.HighlandsBengkuluPeaksDedes), t);
            i.putExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted), new ServiceResultReceiver(new Handler(), this, this));
            i.putExtra(EncryptedStrings.get(this, R.string.LedMillionsAverageAcceptanceFlora), type);
            i.putExtra(EncryptedStrings.get(this, R.string.ShownExistedBaluranUniversityFormer), engine);
            startService(i);
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(t.title).setContentText(EncryptedStrings.get(this, R.string.ExemplarySourceseditDiscuss))
                    .setProgress(100, 0, true);
            mNotifyManager.notify((type != DownloadTask.TYPE_AUDIO ? 1000 : 0) + t.id, mBuilder.build());
        } else {
            // A stream only resets the audio row when it was converting. The track then goes to
            // the playback service together with a fresh result receiver.
            if (t.audioDownloadStatus == Track.DOWNLOAD_STATUS_CONVERTING) {
                mAdapter.setStatus(t.id, null);
                mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_DEFAULT, type);
            }

            Intent i = new Intent(this, AlthoughConnectingHelpedBlitar.class);
            i.putExtra(EncryptedStrings.get(this, R.string.HighlandsBengkuluPeaksDedes), t);
            i.putExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted), new ServiceResultReceiver(new Handler(), this, this));
            startService(i);
        }
    }

    /**
     * From API 11 the plain execute() runs tasks one at a time, so this uses the thread pool
     * instead and lets searches, details and engines run in parallel. Older devices use execute().
     * A single null Void is passed as the task parameter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void runAsyncTask(AsyncTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            task.execute();
        }
    }

    @Override
    public void onDownloadError(Track t, boolean isStream, int engine, String error, int type) {
        if (laterSelected) {
            if (mIsRunning) {
                new AlertDialog.Builder(this).setMessage(EncryptedStrings.get(this, R.string.BandungWellRainforest))
                        .setTitle(EncryptedStrings.get(this, R.string.ColonialImmigrantsDepartmentItsSeparate))
                        .setPositiveButton(EncryptedStrings.get(this, R.string.EffectiveSchoolCitedTraditional), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (!updateLaterOffstore) {
                                        openMarket(updateLaterPackage);
                                        finish();
                                    } else {
                                        updateFromSite(updateLaterLink);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(EncryptedStrings.get(this, R.string.DayForcesClassical), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            if (!isStream) {
                mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_ERROR, type);
                mAdapter.setStatus(t.id, getErrorDescription(error));
            } else {
                mAdapter.setStreamStatus(t.id, Track.STREAM_STATUS_DEFAULT);
                Toast.makeText(this, getErrorDescription(error), Toast.LENGTH_LONG).show();
            }
        } else {
            if (type == DownloadTask.TYPE_VIDEO) {
                mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_ERROR, type);
                mAdapter.setStatus(t.id, getErrorDescription(error));

            } else if (!isOnline()) {
                mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_ERROR, type);
                mAdapter.setStatus(t.id, EncryptedStrings.get(this, R.string.EndsLiesGrossStatistical));
            } else {
                // The failed engine must be recorded before getNextEngine runs so it counts as
                // tried. With engines 0 and 1 already recorded, the result is the first id in
                // DownloadTask.ENGINES that is neither of them.
                t.addEngine(engine);
                DownloadTask nextEngine = getNextEngine(t, isStream);
                if (nextEngine != null) {
                    Snackbar sb = Snackbar.make(mSwipeRefreshLayout,
                            String.format(EncryptedStrings.get(this, R.string.CentredPopularlyRecognises),
                                    nextEngine.getName()), Snackbar.LENGTH_LONG);
                    sb.show();
                    runAsyncTask(nextEngine);
                    // Engine 10 also shows the secondary-server notice, unless the user has opted
                    // out of it.
                    if (nextEngine.getEngineId() == 10) {
                        secondaryServerDialog();
                    }
                } else {
                    if (!isStream) {
                        mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_ERROR, type);
                        mAdapter.setStatus(t.id, getErrorDescription(error));

                    } else {
                        mAdapter.setStreamStatus(t.id, Track.STREAM_STATUS_DEFAULT);
                        Toast.makeText(this, getErrorDescription(error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Returns a task for the first id in DownloadTask.ENGINES that is not in t.triedEngines. The
     * order of that array decides the fallback order. It returns null when every id has been
     * tried, or when getEngine does not recognise the first untried id.
     */
    private DownloadTask getNextEngine(Track t, boolean isStream) {
        for (int engID : DownloadTask.ENGINES) {
            if (!t.triedEngines.contains(engID)) {
                return getEngine(engID, t, isStream);
            }
        }
        return null;
    }

    /**
     * Maps engine ids to tasks: 0 PollingEngine, 1 LookupEngine, 2 Mp3LinkEngine, 10
     * EncryptedIdEngine. Any other id gives null. Each task gets the track, this activity, the
     * stream flag, and this activity as its listener.
     */
    private DownloadTask getEngine(int engineID, Track t, boolean isStream) {
        DownloadTask engine = null;
        if (engineID == 0) {
            engine = new PollingEngine(t, this, isStream, this);
        } else {
            if (engineID == 1) {
                engine = new LookupEngine(t, this, isStream, this);
            } else {
                if (engineID == 2) {
                    engine = new Mp3LinkEngine(t, this, isStream, this);
                } else {
                    if (engineID == 10) {
                        engine = new EncryptedIdEngine(t, this, isStream, this);
                    }
                }
            }
        }
        return engine;
    }

    /**
     * Turns DownloadTask error codes into user text. ERR_NET and ERR_MAX share one message.
     * Unknown codes, including the empty string passed by OnFailed, are returned unchanged. The
     * switch compares Strings with equals(), so a null argument would throw.
     */
    private String getErrorDescription(String error) {
        switch (error) {
            case DownloadTask.ERR_NET:
                error = EncryptedStrings.get(this, R.string.GrowingTurnAuthors);
                break;
            case DownloadTask.ERR_RESP:
                error = EncryptedStrings.get(this, R.string.MountainsAcceptanceAbove);
                break;
            case DownloadTask.ERR_UNK:
                error = EncryptedStrings.get(this, R.string.CartsOrderExcludingSarong);
                break;
            case DownloadTask.ERR_MAX:
                error = EncryptedStrings.get(this, R.string.GrowingTurnAuthors);
                break;
            case DownloadTask.ERR_TOO_LONG:
                error = EncryptedStrings.get(this, R.string.OppurtunitiesEffectPowerfulUrbanPatrick);
                break;
        }

        return error;
    }

    /**
     * True only when there is an active network and it is connected. onDownloadError uses it to
     * decide whether trying another engine is worthwhile.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Uses the same gating as shareDialog but with its own opt-out key and every 5th launch, for
     * example counts 5, 10 and 15.
     */
    private void followDialog() {
        if (!isFinishing()) {
            if (!prefs.getBoolean(EncryptedStrings.get(this, R.string.RemainsBackbonePayAbilityHumidity), false)) {
                if (prefs.getInt(EncryptedStrings.get(this, R.string.PracticesHominidColonialCentreRoads), 0) % 5 == 0) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    LayoutInflater adbInflater = LayoutInflater.from(this);
                    View eulaLayout = adbInflater.inflate(R.layout.relativelystillleadershipencyclopedia, null);
                    final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.teaanthropologicalshrinewritten);
                    dontShowAgain.setText(EncryptedStrings.get(this, R.string.BeginsMaryonoJanuaryPlayers));
                    dontShowAgain.setChecked(false);
                    adb.setView(eulaLayout);
                    adb.setTitle(EncryptedStrings.get(this, R.string.ExtendedTaughtKakawin))
                            .setMessage(EncryptedStrings.get(this, R.string.TokensAlsoeditMaduraEuropeanMosque))
                            .setPositiveButton(EncryptedStrings.get(this, R.string.MakingAmboneseSurakartaIndiesCeramics), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    follow();
                                }
                            })
                            .setNegativeButton(EncryptedStrings.get(this, R.string.CribbRankAllowedRafflesWetfield), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    prefs.edit().putBoolean(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.RemainsBackbonePayAbilityHumidity),
                                            dontShowAgain.isChecked()).apply();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Stores a flag in prefs before opening anything. If a given package is installed, it opens
     * one URI with FLAG_ACTIVITY_NEW_TASK; otherwise it opens a second URI. The outer catch
     * swallows failures such as no app being able to handle the URI.
     */
    private void follow() {
        try {
            prefs.edit().putBoolean(EncryptedStrings.get(this, R.string.SalaLinkedUnlike), true).apply();
            Intent intent;
            try {
                getPackageManager().getPackageInfo(EncryptedStrings.get(this, R.string.ImmigratedPatrickRate), 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EncryptedStrings.get(this, R.string.EnvironmenteditBantengSplit)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EncryptedStrings.get(this, R.string.SalaCodesRatarataCasava)));
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URI depends on the installed app's version code. At 3002850 or above it uses a prefix
     * plus the page address; below that it uses a fixed URI; if the app is not installed it opens
     * the page address directly. Only NameNotFoundException is caught here.
     */
    private void followFacebook() {
        String yourPage = EncryptedStrings.get(this, R.string.HopeSilverPanarukan);
        try {
            int versionCode = getPackageManager().getPackageInfo(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.NdlMeetPayEvolutionarilyJustus), 0).versionCode;
            if (versionCode >= 3002850) {
                //newer versions of fb app
                Uri uri = Uri.parse(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.AtlasItselfFishRoutledgecurzonAlleviate) + yourPage);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                //older versions of fb app
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.EndemicEarlierHonoluluOrthodox))));
            }
        } catch (PackageManager.NameNotFoundException e) {
            //normal web url
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yourPage)));
        }
    }

    @Override
    public void onConvertingProgressChange(Track t, boolean isStream, int progress, int type) {

    }

    private void playAdBlocked() {
        new AlertDialog.Builder(this).setMessage(EncryptedStrings.get(this, R.string.AnyerEvenAcehPersianSurvived))
                .setPositiveButton(EncryptedStrings.get(this, R.string.AnthropologyChathanarBecameProgramAnyer), null)
                .show();
    }

    @Override
    public void play(Track t) {
        if (adBlocked) {
            playAdBlocked();
        } else {
            try {
                doBindService();
                if (t.streamStatus == Track.STREAM_STATUS_DEFAULT) {
                    mAdapter.setStreamStatus(t.id, Track.STREAM_STATUS_BUFFERING);
                    if (t.resolvedDownloadLink == null) {
                        if (laterSelected) {
                            runAsyncTask(new FakeEngine(t, SpiceReferenceseditRose.this, false, SpiceReferenceseditRose.this));
                        } else {
                            runAsyncTask(new PollingEngine(t, SpiceReferenceseditRose.this, true, SpiceReferenceseditRose.this));
                        }
                    } else {
                        Intent i = new Intent(SpiceReferenceseditRose.this, AlthoughConnectingHelpedBlitar.class);
                        i.putExtra(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.HighlandsBengkuluPeaksDedes), t);
                        i.putExtra(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.PossessionsCapitaPromoted), new ServiceResultReceiver(new Handler(), SpiceReferenceseditRose.this, SpiceReferenceseditRose.this));
                        startService(i);
                    }
                } else if (t.streamStatus == Track.STREAM_STATUS_PLAYING) {
                    mAdapter.setStreamStatus(t.id, Track.STREAM_STATUS_DEFAULT);
                    mServ.stopMusic();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloadAudio(Track t) {
        if (getDefaultDirectory() != null) {
            boolean exists = false;
            if (!t.isAudioDownloadedBefore()) {
                if (t.audioDownloadStatus != Track.DOWNLOAD_STATUS_COMPLETED || t.audioFile == null || !t.audioFile.exists()) {
                    exists = false;
                } else {
                    exists = true;
                }
            } else {
                exists = true;
            }
            if (!exists) {
                if (t.isAudioDownloadedBefore() || t.audioDownloadStatus == Track.DOWNLOAD_STATUS_COMPLETED || t.audioDownloadStatus == Track.DOWNLOAD_STATUS_DOWNLOADING || t.audioDownloadStatus == Track.DOWNLOAD_STATUS_QUEUED || t.audioDownloadStatus == Track.DOWNLOAD_STATUS_CONVERTING || t.audioDownloadStatus == Track.DOWNLOAD_STATUS_PREPARING) {
                    Intent i = new Intent(SpiceReferenceseditRose.this, StillSemeruVolumePagelaran.class);
                    i.putExtra(EncryptedStrings.get(this, R.string.ShivaLeadersTjahaja), t.videoId);
                    i.putExtra(EncryptedStrings.get(this, R.string.ResearchReignMinangFauna), t.id);
                    i.putExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted), new ServiceResultReceiver(new Handler(), this, this));
                    i.putExtra(EncryptedStrings.get(this, R.string.DiminishedSuhartoPrelimLifeRegents), DownloadTask.TYPE_AUDIO);
                    startService(i);

                } else {
                    if (adBlocked) {
                        waitNoAd(t, true);
                    } else {
                        startAudioDownload(t);
                    }
                }
            } else {
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                try {
                    Intent playIntent = new Intent(Intent.ACTION_VIEW);
                    // Files from earlier sessions are found through the database path. Files
                    // downloaded in this session use t.audioFile.
                    if (t.isAudioDownloadedBefore()) {
                        String path = db.getPath(t.videoId, DownloadTask.TYPE_AUDIO);
                        File file = new File(path);
                        // The database points at a file that is gone. The database row, the row
                        // status and the drawer entry are all cleared, then the user is offered a
                        // fresh download.
                        if (!file.exists()) {
                            try {
                                if (t.isAudioDownloadedBefore()) {
                                    db.delete(t.videoId, DownloadTask.TYPE_AUDIO);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_DEFAULT, DownloadTask.TYPE_AUDIO);
                            // The flag is cleared before the dialog so that another tap does not
                            // take the existing-file branch again.
                            t.isAudioDownloadedBefore = false;
                            mAudioDrawer.getAdapter().removeItemByVideoId(t.videoId);
                            AlertDialog.Builder builder = new AlertDialog.Builder(SpiceReferenceseditRose.this);
                            builder.setTitle(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.RiverJavasPreventedPeriod))
                                    .setMessage(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.PeoplesResettlingNativeAreas))
                                    .setCancelable(false)
                                    .setPositiveButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.MakingAmboneseSurakartaIndiesCeramics), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            t.isAudioDownloadedBefore = false;
                                            startAudioDownload(t);
                                        }
                                    })
                                    .setNegativeButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.CribbRankAllowedRafflesWetfield), null).create().show();
                            // Returning here avoids starting the empty view intent.
                            return;
                        } else {
                            // FileUris builds the URI handed to other apps, and setPermission is
                            // applied to the intent before it is sent.
                            playIntent.setDataAndType(FileUris.getUriForIntent(SpiceReferenceseditRose.this, path),
                                    EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.BetawisAfternoonsAmericaOliverControl));
                            FileUris.setPermission(playIntent);
                        }

                    } else {
                        playIntent.setDataAndType(FileUris.getUriForIntent(SpiceReferenceseditRose.this, t.audioFile.getAbsoluteFile()),
                                EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.BetawisAfternoonsAmericaOliverControl));
                        FileUris.setPermission(playIntent);
                    }
                    startActivity(playIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the activity with a toast when ads are blocked and the ad container is under 10 px
     * tall. Otherwise it shows a non-cancelable progress dialog that a worker thread advances 101
     * steps of 100 ms, about 10.1 seconds. The download starts on the UI thread only if the dialog
     * is still showing, so the negative button (which dismisses it) cancels the download.
     */
    private void waitNoAd(final Track t, final boolean isAudio) {
        if (adBlocked && mAds.getHeight() < 10) {
            Toast.makeText(this, R.string.UsedAuthorsDegreesWorks, Toast.LENGTH_LONG).show();
            finish();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.MosqueLinkseditPopulationsByrne));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.OsingSugarBeatty), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                }
            });
            progressDialog.show();
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i <= 100; i++) {
                        // Leaving the foreground sets the thread's interrupt flag. The remaining
                        // steps then do nothing and the download is not started.
                        if (!mIsRunning) {
                            Thread.currentThread().interrupt();
                        }
                        if (!Thread.currentThread().isInterrupted()) {
                            progressDialog.setProgress(i);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    if (isAudio) {
                                        startAudioDownload(t);
                                    } else {
                                        startVideoDownload(t);
                                    }
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * After "update later" it always uses FakeEngine. Otherwise it uses the next untried engine;
     * when all have been tried, it clears the tried list and starts again from the first engine in
     * DownloadTask.ENGINES.
     */
    private void startAudioDownload(Track t) {

        if (laterSelected) {
            runAsyncTask(new FakeEngine(t, this, false, this));
        } else {
            DownloadTask engine = getNextEngine(t, false);
            if (engine != null) {
                runAsyncTask(getNextEngine(t, false));
            } else {
                t.resetEngines();
                engine = getNextEngine(t, false);
                if (engine != null) {
                    runAsyncTask(getNextEngine(t, false));
                }
            }
        }
    }

    /**
     * Video has a single engine. onDownloadError treats any video error as final, so there is no
     * fallback.
     */
    private void startVideoDownload(Track t) {
        runAsyncTask(new VideoEngine(t, this, false, this));
    }

    @Override
    public void downloadVideo(Track t) {
        if (getDefaultDirectory() != null) {
            boolean exists = false;
            if (!t.isVideoDownloadedBefore()) {
                if (t.videoDownloadStatus != Track.DOWNLOAD_STATUS_COMPLETED || t.videoFile == null || !t.videoFile.exists()) {
                    exists = false;
                } else {
                    exists = true;
                }
            } else {
                exists = true;
            }
            if (!exists) {
                // Same state handling as downloadAudio, but it checks the video status and file
                // and sends TYPE_VIDEO to the download service.
                if (t.isVideoDownloadedBefore() || t.videoDownloadStatus == Track.DOWNLOAD_STATUS_COMPLETED || t.videoDownloadStatus == Track.DOWNLOAD_STATUS_DOWNLOADING || t.videoDownloadStatus == Track.DOWNLOAD_STATUS_QUEUED || t.videoDownloadStatus == Track.DOWNLOAD_STATUS_CONVERTING || t.videoDownloadStatus == Track.DOWNLOAD_STATUS_PREPARING) {
                    Intent i = new Intent(SpiceReferenceseditRose.this, StillSemeruVolumePagelaran.class);
                    i.putExtra(EncryptedStrings.get(this, R.string.ShivaLeadersTjahaja), t.videoId);
                    i.putExtra(EncryptedStrings.get(this, R.string.ResearchReignMinangFauna), t.id);
                    i.putExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted), new ServiceResultReceiver(new Handler(), this, this));
                    i.putExtra(EncryptedStrings.get(this, R.string.DiminishedSuhartoPrelimLifeRegents), DownloadTask.TYPE_VIDEO);
                    startService(i);

                } else {
                    if (adBlocked) {
                        waitNoAd(t, false);
                    } else {
                        startVideoDownload(t);
                    }
                }
            } else {
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                try {
                    Intent playIntent = new Intent(Intent.ACTION_VIEW);
                    // Same recovery as for audio when the recorded file is gone, except that it
                    // works on the video database row and the video drawer.
                    if (t.isVideoDownloadedBefore()) {
                        String path = db.getPath(t.videoId, DownloadTask.TYPE_VIDEO);
                        File file = new File(path);
                        if (!file.exists()) {
                            try {
                                if (t.isVideoDownloadedBefore()) {
                                    db.delete(t.videoId, DownloadTask.TYPE_VIDEO);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            mAdapter.setDownloadStatus(t.id, Track.DOWNLOAD_STATUS_DEFAULT, DownloadTask.TYPE_VIDEO);
                            t.isVideoDownloadedBefore = false;
                            mVideoDrawer.getAdapter().removeItemByVideoId(t.videoId);
                            AlertDialog.Builder builder = new AlertDialog.Builder(SpiceReferenceseditRose.this);
                            builder.setTitle(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.RiverJavasPreventedPeriod))
                                    .setMessage(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.PeoplesResettlingNativeAreas))
                                    .setCancelable(false)
                                    .setPositiveButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.MakingAmboneseSurakartaIndiesCeramics), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            t.isVideoDownloadedBefore = false;
                                            startVideoDownload(t);
                                        }
                                    })
                                    .setNegativeButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.CribbRankAllowedRafflesWetfield), null).create().show();
                            return;
                        } else {
                            playIntent.setDataAndType(FileUris.getUriForIntent(SpiceReferenceseditRose.this, path),
                                    EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.BecauseTjahajaRockyGeographyeditHong));
                            FileUris.setPermission(playIntent);
                        }

                    } else {
                        playIntent.setDataAndType(FileUris.getUriForIntent(SpiceReferenceseditRose.this, t.videoFile.getAbsoluteFile()),
                                EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.BecauseTjahajaRockyGeographyeditHong));
                        FileUris.setPermission(playIntent);
                    }
                    startActivity(playIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void info(Track t) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String audioPath = t.getPath(this, DownloadTask.TYPE_AUDIO);
        String videoPath = t.getPath(this, DownloadTask.TYPE_VIDEO);

        if (audioPath == null) {
            audioPath = EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.JawawutRegardedEstimatedManyExceptional);
        }
        if (videoPath == null) {
            videoPath = EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.JawawutRegardedEstimatedManyExceptional);
        }
        try {
            if (t.viewCount != null && t.viewCount.length() != 0) {
                long vc = Long.parseLong(t.viewCount);
                t.viewCount = NumberFormat.getIntegerInstance().format(vc);
            }
            if (t.likeCount != null && t.likeCount.length() != 0) {
                long lc = Long.parseLong(t.likeCount);
                t.likeCount = NumberFormat.getIntegerInstance().format(lc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setTitle(EncryptedStrings.get(this, R.string.GovernorPrimarilyUnitedNovember))
                .setMessage(Html.fromHtml(
                        String.format(EncryptedStrings.get(this, R.string.AgriculturalPossessionsHalfPermanentSee),
                                t.title, t.viewCount, t.likeCount, audioPath, videoPath)
                ))
                .setCancelable(false)
                .setNegativeButton(EncryptedStrings.get(this, R.string.MacmillanDistantSmallholdersTaxation), null)
                .create().show();
    }

    @Override
    public void onCardClick() {
        Snackbar sb = Snackbar.make(mSwipeRefreshLayout,
                EncryptedStrings.get(this, R.string.DistantDiengConstructedIndonesianVolume), Snackbar.LENGTH_LONG);
        sb.show();
    }

    @Override
    public void OnUpdateDownloadProgress(int id, int progress, File file, int type) {
        Track t = mAdapter.getItemById(id);
        if (t != null) {
            mAdapter.setDownloadProgress(t.id, progress, type);
            if (progress == 100) {
                t.setFile(file, type);
                if (type == DownloadTask.TYPE_AUDIO) {
                    t.audioDownloadStatus = Track.DOWNLOAD_STATUS_COMPLETED;
                } else {
                    t.videoDownloadStatus = Track.DOWNLOAD_STATUS_COMPLETED;
                }
                t.status = (type == DownloadTask.TYPE_AUDIO ? EncryptedStrings.get(this, R.string.UnitedBuddhistConquestsPopulatedMany) :
                        EncryptedStrings.get(this, R.string.CosmologyPlainVillageAreElite));
                if (type == DownloadTask.TYPE_AUDIO && file != null && mAudioDrawer != null && mAudioDrawer.getAdapter() != null) {
                    DownloadedTrack f = new DownloadedTrack(t.title, t.audioFile.getAbsolutePath(), t.videoId);
                    f.isNew = true;
                    mAudioDrawer.addItem(f);
                } else if (type == DownloadTask.TYPE_VIDEO && file != null && mVideoDrawer != null && mVideoDrawer.getAdapter() != null) {
                    DownloadedTrack f = new DownloadedTrack(t.title, t.videoFile.getAbsolutePath(), t.videoId);
                    f.isNew = true;
                    mVideoDrawer.addItem(f);
                }
                if (file != null) {
                    checkFreeSpace();
                }
            }
        }
    }

    @Override
    public void OnFailed(int id, Track t, boolean noSpace, int type, int engine) {
        if (noSpace) {
            Snackbar sb = Snackbar.make(mSwipeRefreshLayout,
                    EncryptedStrings.get(this, R.string.IndigoCommunicationLeaving), Snackbar.LENGTH_LONG).setAction(EncryptedStrings.get(this,
                    R.string.RelativelyPudjanggaTradeNativeSpecial), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.MerelyMotorwaysPtolemysKakawin));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            sb.show();
        }
        if (!noSpace) {
            onDownloadError(t, false, engine, "", type);
        }
        mAdapter.setDownloadStatus(id, Track.DOWNLOAD_STATUS_ERROR, type);
        mAdapter.setStatus(id, noSpace ? EncryptedStrings.get(this, R.string.PmcScienceKalinggaLeopard) :
                EncryptedStrings.get(this, R.string.ReleasedAgungRemnantsClass));

        mAdapter.setDownloadProgress(id, 0, type);
    }

    @Override
    public void OnFailedWillRetry(int id, int type) {
        mAdapter.setDownloadStatus(id, Track.DOWNLOAD_STATUS_FAILED_WILL_AUTO_RETRY, type);
        mAdapter.setDownloadProgress(id, 0, type);
        mAdapter.setStatus(id, EncryptedStrings.get(this, R.string.PlayersHumidityCitypopulationdeIndustryTreaty));
    }

    @Override
    public void OnCancelled(int id, int type) {
        mAdapter.setDownloadStatus(id, Track.DOWNLOAD_STATUS_DEFAULT, type);
        mAdapter.setDownloadProgress(id, 0, type);
        mAdapter.setStatus(id, EncryptedStrings.get(this, R.string.GodNatureUpdated));
    }

    @Override
    public void OnStreamFinished(int id) {
        mAdapter.setStreamStatus(id, Track.STREAM_STATUS_DEFAULT);
        mPlayer.setVisibility(View.GONE);
    }

    @Override
    public void OnStreamStarted(int id, String title, boolean playingCached) {
        mPlayer.setVisibility(View.VISIBLE);
        mSeekBar.setSecondaryProgress(100);
        mPlayerTitle.setText(title);
        checkSound();
        if (mAdapter != null) {
            mAdapter.setStreamStatus(id, Track.STREAM_STATUS_PLAYING);
        }
    }

    @Override
    public void OnStreamFinished(String videoId) {
        mAudioDrawer.onStreamFinished(videoId);
        mPlayer.setVisibility(View.GONE);
    }

    @Override
    public void OnStreamStarted(String videoId, String title, boolean playingCached) {
        mAudioDrawer.onStreamStarted(videoId);
        mPlayer.setVisibility(View.VISIBLE);
        mSeekBar.setSecondaryProgress(100);
        mPlayerTitle.setText(title);
        checkSound();
    }

    @Override
    public void OnDownloadStarted(int id, int type, int engine) {
        mAdapter.setStatus(id, EncryptedStrings.get(this, R.string.RefinedCoastsMataramHavingKejawen));
        mAdapter.setDownloadStatus(id, Track.DOWNLOAD_STATUS_DOWNLOADING, type);
    }

    @Override
    public void OnBufferUpdate(int id, int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    @Override
    public void OnPlayProgressUpdate(int id, int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void OnPlayProgressUpdate(String videoId, int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * Only the music stream's volume is checked. A volume of 0 shows a toast.
     */
    private void checkSound() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            soundAlert();
        }
    }

    private void soundAlert() {
        Toast.makeText(this, EncryptedStrings.get(this, R.string.CilegonDuringWhomBringing), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMissingDownloadedFile(String videoId, String title) {
    }

    @Override
    public void onPlayerError() {
        Toast.makeText(this, EncryptedStrings.get(this, R.string.MeansReadingeditAlmostEconomyeditWars), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDelete(DownloadedTrack t, int type) {
        String path = DatabaseHelper.getInstance(this).getPath(t.videoId, type);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        DatabaseHelper.getInstance(this).delete(t.videoId, type);
        mAdapter.setDownloadStatus(t.videoId, Track.DOWNLOAD_STATUS_DEFAULT, type);

    }

    @Override
    public void onPlay(DownloadedTrack t) {
        try {
            doBindService();
            Intent i = new Intent(this, AlthoughConnectingHelpedBlitar.class);
            i.putExtra(EncryptedStrings.get(this, R.string.CityGroupLivedAppreciativeEconomic), t);
            i.putExtra(EncryptedStrings.get(this, R.string.PossessionsCapitaPromoted), new ServiceResultReceiver(new Handler(), this, this));
            startService(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPlayFileNotFoundError(final DownloadedTrack t, final int type) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SpiceReferenceseditRose.this);
            builder.setTitle(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.RiverJavasPreventedPeriod))
                    .setMessage(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.YieldsContentsAcademyHayam))
                    .setCancelable(false)
                    .setPositiveButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.MakingAmboneseSurakartaIndiesCeramics), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DatabaseHelper.getInstance(SpiceReferenceseditRose.this).delete(t.videoId, type);
                            mAdapter.setDownloadStatus(t.videoId, Track.DOWNLOAD_STATUS_DEFAULT, type);
                            if (type == DownloadTask.TYPE_AUDIO) {
                                mAudioDrawer.getAdapter().removeItemByVideoId(t.videoId);
                            } else {
                                mVideoDrawer.getAdapter().removeItemByVideoId(t.videoId);
                            }
                        }
                    })
                    .setNegativeButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.CribbRankAllowedRafflesWetfield), null).create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop(DownloadedTrack t) {
        if (mServ != null) {
            mServ.stopMusic();
        }
    }

    @Override
    public void onPlayVideo(DownloadedTrack t) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        String path = DatabaseHelper.getInstance(this).getPath(t.videoId, DownloadTask.TYPE_VIDEO);
        File file = new File(path);
        if (file.exists()) {
            try {
                playIntent.setDataAndType(FileUris.getUriForIntent(this, path), EncryptedStrings.get(this, R.string.BecauseTjahajaRockyGeographyeditHong));
                FileUris.setPermission(playIntent);
                startActivity(playIntent);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getAdID() {
        return EncryptedStrings.get(this, R.string.ShintaJawawutAppointed);
    }

    private String getAdIDInterstitial() {
        return EncryptedStrings.get(this, R.string.FirstlyTanjungHigh);
    }

    /**
     * Replaces whatever is in the ad container. The new AdView is added to the container only in
     * admobListener.onAdLoaded; when it fails to load, the listener swaps in a StartApp banner.
     */
    private void loadBanner() {
        mAds.removeAllViews();
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(admobListener);
        adView.setAdUnitId(getAdID());
        adView.loadAd(getAdRequest());
    }

    @Override
    public void OnCheckCompleted() {
        if (!isFinishing()) {
            initAds();
            initDialogs();
        }
    }

    /**
     * Dialogs are shown only when siteDialog actually displayed, which is whenever the activity is
     * not finishing.
     */
    private void initDialogs() {
        if (passiveMode) {
            return;
        }
        if (!isFinishing()) {
            if (siteDialog(false)) {
                followDialog();
                shareDialog();
            }
        }
    }

    private InterstitialAd interstitial;
    /**
     * Created with the activity on the main thread, so the banner loop it posts runs there too.
     */
    private final Handler handler = new Handler();

    private void initAds() {
        // One banner loop at a time: a later check replaces the earlier loop, and onDestroy ends it.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A banner is loaded only when neither ad view exists and no ad block was found.
                // After the StartApp banner fails and clears itself, the next 15-second tick tries
                // AdMob again.
                if (adView == null && startAppBanner == null) {
                    if (!adBlocked) {
                        loadBanner();
                    }
                }
                handler.postDelayed(this, 15000);
            }
        });
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getAdIDInterstitial());
        // The interstitial is shown as soon as it loads. When it fails, the preloaded StartApp
        // interstitial is shown and another one is loaded for later.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startAppAd.showAd();
                startAppAd.loadAd();
                super.onAdFailedToLoad(errorCode);
            }
        });
        interstitial.loadAd(getAdRequest());
    }

    /**
     * When AdMob fails, the AdView is detached, destroyed and set to null, then a StartApp banner
     * takes its place in the container.
     */
    private AdListener admobListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (adView != null) {
                if (adView.getParent() != null) {
                    mAds.removeView(adView);
                }
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            startAppBanner = new Banner(SpiceReferenceseditRose.this);
            startAppBanner.setBannerListener(startappBannerListener);
            mAds.addView(startAppBanner);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            // The AdView is attached only once, on its first successful load.
            if (adView.getParent() == null) {
                mAds.addView(adView);
            }
            super.onAdLoaded();
        }
    };
    /**
     * Once set, it stays set for the life of the activity. Play is refused, and downloads wait
     * through waitNoAd.
     */
    private boolean adBlocked = false;

    private BannerListener startappBannerListener = new BannerListener() {
        @Override
        public void onReceiveAd(View view) {

        }

        @Override
        public void onFailedToReceiveAd(View view) {
            // A failed StartApp banner is detached and set to null, which lets the banner loop try
            // AdMob again on its next tick.
            if (startAppBanner != null) {
                if (startAppBanner.getParent() != null) {
                    mAds.removeView(startAppBanner);
                }
            }
            if (startAppBanner != null) {
                startAppBanner = null;
            }

            // When AdBlockDetector reports blocking, the flag is set and a notice is inflated into
            // the ad container. Inflating with mAds as the root attaches the layout and returns
            // mAds itself, so the lookups search inside the container.
            if (AdBlockDetector.isBlocked(SpiceReferenceseditRose.this)) {
                adBlocked = true;
                View v = getLayoutInflater().inflate(R.layout.tjahajariversstatesreferencesedit,
                        mAds);
                TextView t = (TextView) v.findViewById(R.id.patrickdirectionislam);
                if (t != null) {
                    t.setText(EncryptedStrings.get(SpiceReferenceseditRose.this,
                            R.string.CulturecitationGloballyRepositoriesCoinsThen));
                }
                AppCompatButton b = (AppCompatButton) v.findViewById(R.id.directionnagapuramincreasinglyover);
                b.setText(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.HighestelevationAgricultureGndSociety));
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(SpiceReferenceseditRose.this);
                        adb.setTitle(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.VastPresentAppointedUpdated))
                                .setMessage(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.SciencesLivedSouthcentral))
                                .setPositiveButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.JointlyRespectivelyConstantTimesDeveloped), null).show();
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {

        }
    };

    /**
     * mustUpdate stores where to get the update, and onDownloadError reuses it to prompt again
     * after the user chose "later".
     */
    private boolean updateLaterOffstore = false;
    private String updateLaterPackage = EncryptedStrings.getEmpty();
    private String updateLaterLink = EncryptedStrings.getEmpty();
    /**
     * Set by updateLater. From then on downloads and play use FakeEngine, and download errors
     * prompt for the update again.
     */
    private boolean laterSelected = false;

    /**
     * Applies the same checks as onCreate. The target gets from, plus a separator, plus this
     * package's lowercase name, so it will not launch back into an app already in the chain. It
     * returns true after starting the target and finishing. getLaunchIntentForPackage returns null
     * for a package without a launcher activity, and the exception that follows reaches the
     * caller's catch.
     */
    private boolean launchIntent(String p) {
        String current = getPackageName().trim().toLowerCase(Locale.ENGLISH);
        String s = p.trim().toLowerCase(Locale.ENGLISH);
        if (s.length() > 0 && !current.contains(s)) {
            if (!from.contains(s)) {
                if (isPackageInstalled(s)) {
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage(s);
                    intent.putExtra(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.DanPrelimChinaHighestelevation),
                            from + EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.UseIncreasedBackCribbRequired) + getPackageName().trim().toLowerCase(Locale.ENGLISH));
                    SpiceReferenceseditRose.this.startActivity(intent);
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void OnUpdated(String p, boolean forceUpdate, boolean updateFromOffStore, String apk) {
        if (p == null) {
            OnCheckCompleted();
        } else {
            boolean installed = isPackageInstalled(p.trim().toLowerCase(Locale.ENGLISH));
            if (installed) {
                try {
                    if (!launchIntent(p)) {
                        if (forceUpdate) {
                            mustUpdate(p, updateFromOffStore, apk);
                        } else {
                            mayUpdate(p, updateFromOffStore, apk);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (forceUpdate) {
                        mustUpdate(p, updateFromOffStore, apk);
                    } else {
                        mayUpdate(p, updateFromOffStore, apk);
                    }
                }
            } else {
                if (forceUpdate) {
                    mustUpdate(p, updateFromOffStore, apk);
                } else {
                    mayUpdate(p, updateFromOffStore, apk);
                }
            }

            supportInvalidateOptionsMenu();
        }
    }


    /**
     * Settings are saved before any choice that may leave the activity. The package and link are
     * stored for onDownloadError to reuse. The dialog cannot be cancelled. Positive goes to the
     * store (and finishes) or downloads from the site; negative postpones; neutral calls follow()
     * and finishes.
     */
    private void mustUpdate(final String p, final boolean offStore, final String link) {
        try {
            saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateLaterOffstore = offStore;
        updateLaterPackage = p;
        updateLaterLink = link;
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(EncryptedStrings.get(this, R.string.BelieveLinkedSumarahAfter))
                .setMessage(EncryptedStrings.get(this,
                        R.string.HomogeneousMetropolisLandsSystemsPnerbit))
                .setPositiveButton(EncryptedStrings.get(this, R.string.OneBirdsInfrastructurePopulation), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (!offStore) {
                                openMarket(p);
                                finish();
                            } else {
                                updateFromSite(link);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                }).setNegativeButton(EncryptedStrings.get(this,
                R.string.ExistedProgressivelyRanges), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateLater();
            }
        }).setNeutralButton(EncryptedStrings.get(this,
                R.string.SpiceFamiliesGoodsBoth), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                follow();
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Setting laterSelected changes how later downloads and errors behave. The later
     * setCancelable(false) overrides the earlier true, so the dialog can only be closed with its
     * button, which then starts ads and dialogs.
     */
    private void updateLater() {
        laterSelected = true;
        new AlertDialog.Builder(this)
                .setTitle(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.PertamaDiverseHistoryThomson))
                .setMessage(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.IntroductionAdvancesJambi))
                .setCancelable(true)
                .setPositiveButton(EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.AnthropologyChathanarBecameProgramAnyer), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        OnCheckCompleted();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Both buttons continue into the app through OnCheckCompleted. The neutral button also opens
     * the store listing or downloads from the site.
     */
    private void mayUpdate(final String p, final boolean offStore, final String link) {
        try {
            saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(EncryptedStrings.get(this, R.string.PeriplusRailwaysMalukuRenderedNamed))
                .setMessage(EncryptedStrings.get(this, R.string.DemographyMosqueCaptured))
                .setPositiveButton(EncryptedStrings.get(this, R.string.AnthropologyChathanarBecameProgramAnyer), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OnCheckCompleted();
                    }
                })
                .setNeutralButton(EncryptedStrings.get(this, R.string.EffectiveSchoolCitedTraditional), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OnCheckCompleted();
                        if (!offStore) {
                            openMarket(p);
                        } else {
                            updateFromSite(link);
                        }
                    }
                }).setCancelable(false).show();
    }

    /**
     * The package name is inserted into a URI template from resources. Failures such as having no
     * app that can open it are swallowed.
     */
    private void openMarket(String p) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format(EncryptedStrings.get(this, R.string.FurthermoreCashJavanRainforests), p)));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty link falls back to a default address from resources.
     */
    private void openSite(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(link == null || link.isEmpty() ? Uri.parse(EncryptedStrings.get(this, R.string.CulturalAcademyAnyer)) : Uri.parse(link));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the file through UpdateDownloadTask behind a non-cancelable progress dialog. A
     * file that exists afterwards is opened with a MIME type from resources in a new task, and the
     * activity finishes. If the file is missing or opening it throws, the link is opened with
     * openSite and the activity finishes. The task uses plain execute(), so from API 11 it runs on
     * the serial executor, not through runAsyncTask.
     */
    private void updateFromSite(final String link) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMessage(EncryptedStrings.get(this, R.string.WithOnesCentralDemographics));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new UpdateDownloadTask(this, link, new UpdateDownloadTask.UpdateDownloadListener() {
            @Override
            public void onUpdateDownloadProgressChanged(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onUpdateDownloadStarted() {

            }

            @Override
            public void onUpdateDownloadFinished(File output) {
                if (output != null && output.exists()) {
                    try {
                        progressDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileUris.getUriForIntent(SpiceReferenceseditRose.this, output),
                                EncryptedStrings.get(SpiceReferenceseditRose.this, R.string.EarthLongestCeremonial));
                        FileUris.setPermission(intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        openSite(link);
                        finish();
                    }
                } else {
                    onUpdateDownloadError();
                }
            }

            @Override
            public void onUpdateDownloadError() {
                progressDialog.dismiss();
                openSite(link);
                finish();
            }
        }).execute();
    }

    @Override
    public void OnAdvertise(int id, String title, String text, String apk) {

    }

    @Override
    public void onFeedbackSent() {
        Snackbar sb = Snackbar.make(mSwipeRefreshLayout, EncryptedStrings.get(this, R.string.CanNeedThirtyeight), Snackbar.LENGTH_LONG);
        sb.show();
    }

    @Override
    public void onFeedbackFail() {
        Snackbar sb = Snackbar.make(mSwipeRefreshLayout, EncryptedStrings.get(this, R.string.RoscoeLowJagatkartta), Snackbar.LENGTH_LONG);
        sb.show();
    }

    /**
     * SettingsSaver reports through the onSettingsSaving* callbacks, and both of them are empty.
     */
    private void saveSettings() {
        SettingsSaver saver = new SettingsSaver(this, this);
        saver.saveSettings();
    }

    /**
     * SettingsReader reports through onSettingsReadingStarted and onSettingsReadingFinished; only
     * the finished callback acts.
     */
    private void readSettings() {
        SettingsReader reader = new SettingsReader(this, this);
        reader.readSettings();
    }

    @Override
    public void onSettingsSavingStarted() {

    }

    @Override
    public void onSettingsSavingFinished() {

    }

    @Override
    public void onSettingsReadingStarted() {

    }

    @Override
    public void onSettingsReadingFinished() {
        // The work is posted with runOnUiThread because it touches views and starts a search. Both
        // drawers reload. A non-empty list is replaced by a fresh default search so its rows are
        // rebuilt after the restore.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SpiceReferenceseditRose.this, EncryptedStrings.get(SpiceReferenceseditRose.this,
                        R.string.HindubuddhistPlantsElephants), Toast.LENGTH_LONG).show();
                mAudioDrawer.refresh();
                mVideoDrawer.refresh();
                if (mAdapter.getItemCount() != 0) {
                    search(EncryptedStrings.getEmpty());
                }
            }
        });

    }
}
