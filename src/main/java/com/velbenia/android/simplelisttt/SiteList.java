/*
 * Shows a list of sites near the device's position for one enterprise. It gets fixes from the
 * fused location provider, posts the position to a server on a background thread, and renders the
 * returned serialized table as clickable rows. Lifecycle callbacks, location updates, timer expiry
 * and fetch completion each become an evt* call that switches on the state field and runs an act*
 * transition. Background work hands its results back through mainHandler so that events run on the
 * main thread. State, location, list and listener flag are saved to the instance bundle and
 * restored, so a recreated activity picks up where it stalled.
 */
package com.velbenia.android.simplelisttt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.android.license.LicenseConstants;
import com.velbenia.android.tabletree.android.TableReceiver;
import com.velbenia.android.tabletree.android.Tabulator;
import com.velbenia.android.util.ECButton101;
import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.InterThreadDialogManager;
import com.velbenia.android.util.InterThreadDialogShower;
import com.velbenia.android.util.LGen;
import com.velbenia.license.LicenseParameterTypeIds;
import com.velbenia.screens.R;
import com.velbenia.util.ECSerializerFactory;
import com.velbenia.util.SimpleSerializer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

/* SiteList is driven as a state machine: the evt* methods dispatch on the current
 * state, and the act* methods carry out the transitions. Locations come from
 * Google Play services' fused location provider.
 */
public class SiteList extends Activity implements Tabulator.ClickListenerIf, LocationListener,
        LicenseConstants, LicenseParameterTypeIds, InterThreadDialogShower,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Clears the on flag first, so a connection that completes later will not request updates in
     * onConnected. Updates are removed only while the client is connected; a null or unconnected
     * client has nothing to remove.
     */
    private void stopGoogleLocationListener() {
        googleLocationListenerOn = false;
        if (google != null) {
            if (google.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(google, this);
            }
        }
    }
    /**
     * Sets the flag before connecting because onConnected checks it. The client and request are
     * built on the first call and reused; the request asks for fixes every 60 s and accepts them
     * as often as every 30 s. An unconnected client is told to connect unless it is already
     * connecting, and updates are then requested from onConnected; a connected client requests
     * them at once.
     */
    private void startGoogleLocationListener() {
        googleLocationListenerOn = true;
        if (google == null) {
            google = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            googleLocReq = new LocationRequest()
                    .setInterval(LOCATION_RECHECK_INTERVAL)
                    .setFastestInterval(MIN_LOCATION_RECHECK_INTERVAL)
                    .setPriority
                            (LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            ;
        }

        if (!google.isConnected()) {
            if (!google.isConnecting()) {
                google.connect();
            }
        }
        else {
            // Passing false posts the last known fix instead of handling it inline, so it is
            // processed after the caller returns. actStartLocationListener sets ST_QUIESCENT only
            // after this call, and evtNewLocation handles fixes only in QUIESCENT or LOADING.
            requestLocationUpdates(false);
        }
    }
    /**
     * Connection completes asynchronously. If the listener was stopped in the meantime, the flag
     * is false and no updates are requested.
     */
    public void onConnected(Bundle connectionHint) {
        if (googleLocationListenerOn) {
            // onConnected is already a separate callback, so the last fix can be handled inline.
            requestLocationUpdates(true);
        }
    }
    /**
     * Feeds the provider's last known fix, if there is one, into onLocationChanged, so the first
     * fix need not wait for a scheduled update. It then registers this activity for periodic
     * updates with googleLocReq. Requires google to be connected.
     */
    private void requestLocationUpdates(boolean callOnLocationChangedInline) {
        final Location l = LocationServices.FusedLocationApi.getLastLocation(google);

        if (l != null) {

            if (callOnLocationChangedInline) {
                onLocationChanged(l);
            }
            else {
                mainHandler.post(new Runnable() {
                    public void run() {
                        onLocationChanged(l);
                    }
                });
            }
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(google, googleLocReq, this);
    }

    public void onConnectionSuspended(int cause) {}
    /**
     * A failure that has a resolution launches the resolution activity with request code 0, and
     * its outcome arrives in onActivityResult. If that launch itself fails, it is rethrown as an
     * Error.
     */
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(SiteList.this, 0);
            }
            catch (IntentSender.SendIntentException e) {
                throw new Error(e);
            }
        }
        else {
            // With nothing to resolve, no location can come, so the activity ends as on a refusal.
            bailDialog(R.string.no_google_dialog_title,
                    R.string.no_google_dialog_text,
                    R.string.no_google_dialog_exit_button);
        }
    }
    /**
     * Every request code is treated the same, since the resolution launch is the only activity
     * this class starts for a result. RESULT_OK retries the connection; any other result shows the
     * exit dialog.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            google.connect();
        }
        else {
            bailDialog(R.string.no_google_dialog_title,
                    R.string.no_google_dialog_text,
                    R.string.no_google_dialog_exit_button);
        }
    }
    /**
     * Builds an alert with a single button and shows it through a ShowDialogFragment, so the
     * fragment manager handles its display.
     */
    private void bailDialog(int dialogTitleResourceId, int dialogTextResourceId, int buttonTextResourceId) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(dialogTitleResourceId).setMessage(dialogTextResourceId);

        // The button closes this activity.
        b.setPositiveButton(buttonTextResourceId,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        ShowDialogFragment df = new ShowDialogFragment();
        df.setDialog(b.create());
        df.show(getFragmentManager(), null);
    }
    /**
     * Every location update enters the state machine here, whether it comes from the provider or
     * is posted from requestLocationUpdates.
     */
    public void onLocationChanged(Location l) {
        evtNewLocation(l);
    }


    /**
     * Holds an already built Dialog and hands it back from onCreateDialog, so setDialog must be
     * called before show.
     */
    public static class ShowDialogFragment extends DialogFragment {
        private Dialog d;
        private void setDialog(Dialog d) {
            this.d = d;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return d;
        }
    }


    /**
     * Key for EnterpriseInfo's string form, used both in the bundles passed to other activities
     * and in the saved instance state.
     */
    public static final String ENTERPRISE_INFO_BUNDLE_KEY = "entinf";

    /**
     * QUIESCENT: listener started, waiting for a fix. LOADING: a fetch is running. WAITING: a
     * fresh fix was reused and the recheck timer is pending. STALLED and STALLED_LOADING: paused,
     * the latter with a fetch that was running at the pause. FINALIZING: shut down.
     */
    private static final int ST_QUIESCENT = 1;
    private static final int ST_LOADING = 2;
    private static final int ST_WAITING = 3;
    private static final int ST_STALLED = 4;
    private static final int ST_STALLED_LOADING = 5;
    private static final int ST_FINALIZING = 6;

    /**
     * Key of the Bundle extra read from this activity's intent and passed unchanged to Search and
     * to its own restart; SiteInfo gets a new bundle under the same key.
     */
    public static final String INTENT_EXTRA_BUNDLE_KEY = "com.velbenia.lister2";

    /**
     * Keys of the saved instance state, written by saveInstanceState and read by
     * restoreInstanceState.
     */
    private static final String STATE_BUNDLE_KEY = "state";
    private static final String LOCATOR_ON_OFF_BUNDLE_KEY = "locating";
    private static final String LOCATION_PROVIDER_NAME_BUNDLE_KEY = "lpn";
    private static final String LATITUDE_BUNDLE_KEY = "latitude";
    private static final String LONGITUDE_BUNDLE_KEY = "longitude";
    private static final String TIMESTAMP_BUNDLE_KEY = "timestamp";
    private static final String SERVER_DATA_KEY = "list";

    /**
     * Flash duration passed to LGen.flashTextView when the enterprise title is tapped.
     */
    private static final int TAP_HILITE_INTERVAL_MILLIS = 125;

    /**
     * In milliseconds. On resume, a fix younger than 60 s is reused, and the listener restarts
     * once the fix reaches that age. 30 s is the fastest update interval, and four times it, 120
     * s, marks a fix as stale in secondLocationBetterThanFirst.
     */
    private static final long LOCATION_RECHECK_INTERVAL = 60 * 1000L;
    private static final long MIN_LOCATION_RECHECK_INTERVAL = LOCATION_RECHECK_INTERVAL / 2;

    private static final String TAG = "velbeNia";

    private static final boolean VERBOSE = false;

    // non-null from onCreate() on.
    private Handler mainHandler = null;

    /**
     * Last accepted fix. Its time is reset to now whenever a later fix is rejected, so its age
     * counts from the last fix that confirmed it.
     */
    private Location loc = null;
    /**
     * Serialized list from the last completed fetch or from the restored bundle; null until then.
     */
    private String serverData = null;
    /**
     * Bundle from onCreate, held until the first evtGainFocus applies it and clears it.
     */
    private Bundle savedInstanceState = null;

    /**
     * Daemon timer, created on first use by startTimer and cancelled in actFinalize.
     */
    private Timer mainTimer = null;

    private TextView enterpriseTitleView = null;
    private ViewGroup locationDisplay = null;
    private View showPosition = null;
    private View showSearching = null;
    private LinearLayout siteListParentView = null;
    private TextView latitudeView = null;
    private TextView longitudeView = null;

    private ViewGroup ageDisplay = null;
    private View showAge = null;
    private View showContacting = null;
    private View showEmptyAge = null;

    /**
     * Shows the age of loc. Its base is reset on every display update, and fixAgeTimerStarted
     * ensures start is called only once.
     */
    private Chronometer fixAgeTimer = null;
    private boolean fixAgeTimerStarted = false;

    private ECButton101 refreshButton = null;

    private Bundle intentExtraBundle;
    private EnterpriseInfo entInfo = null;

    /**
     * True while the activity wants location updates; read by onConnected and saved in the bundle.
     */
    private boolean googleLocationListenerOn = false;
    private GoogleApiClient google = null;
    private LocationRequest googleLocReq = null;
    // Shows dialogs requested by background threads on the main thread.
    private InterThreadDialogManager itdm = null;
    /**
     * Hands the dialog to itdm, which exists from evtStart on.
     */
    public void showInterThreadDialog(InterThreadDialog itd) {
        itdm.show(itd);
    }
    /**
     * The id-based dialog callback is delegated to itdm and returns null before evtStart creates
     * it.
     */
    protected Dialog onCreateDialog(int id) {
        return itdm == null ? null : itdm.createDialog(id);
    }


    private class EnterpriseClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            enterpriseClicked();
        }
    }
    private class SearchClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            searchClicked();
        }
    }
    private class RefreshClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            refreshClicked();
        }
    }


    /**
     * Starts as ST_STALLED, so the first onResume goes through actResume.
     */
    private int state = ST_STALLED;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for evtGainFocus, which restores it on the first resume, after the views exist.
        this.savedInstanceState = savedInstanceState;
        evtStart();
    }
    protected void onResume() {
        super.onResume();

        evtGainFocus();
    }
    protected void onPause() {
        evtLoseFocus();
        super.onPause();
    }
    /**
     * Stalls first, so the saved state is ST_STALLED or ST_STALLED_LOADING with the listener
     * stopped, and a restored activity resumes through actResume. If onPause already stalled it,
     * this call does nothing.
     */
    protected void onSaveInstanceState(Bundle outState) {
        evtLoseFocus();
        saveInstanceState(outState);
    }



    /**
     * Keys for a missing location, list or enterprise are removed, so restoreInstanceState can
     * detect their absence with containsKey. With no location, the timestamp records the save
     * time, which the restore compares against loc's time.
     */
    private void saveInstanceState(Bundle outState) {
        outState.putInt(STATE_BUNDLE_KEY, state);
        outState.putBoolean(LOCATOR_ON_OFF_BUNDLE_KEY, googleLocationListenerOn);

        if (loc != null) {
            outState.putString(LOCATION_PROVIDER_NAME_BUNDLE_KEY, loc.getProvider());
            outState.putDouble(LATITUDE_BUNDLE_KEY, loc.getLatitude());
            outState.putDouble(LONGITUDE_BUNDLE_KEY, loc.getLongitude());
            outState.putLong(TIMESTAMP_BUNDLE_KEY, loc.getTime());
        }
        else {
            outState.remove(LOCATION_PROVIDER_NAME_BUNDLE_KEY);
            outState.remove(LATITUDE_BUNDLE_KEY);
            outState.remove(LONGITUDE_BUNDLE_KEY);
            outState.putLong(TIMESTAMP_BUNDLE_KEY, System.currentTimeMillis());
        }

        if (serverData == null) {
            outState.remove(SERVER_DATA_KEY);
        }
        else {
            outState.putString(SERVER_DATA_KEY, serverData);
        }

        if (entInfo == null) {
            outState.remove(ENTERPRISE_INFO_BUNDLE_KEY);
        }
        else {
             outState.putString(ENTERPRISE_INFO_BUNDLE_KEY, entInfo.saveToString());
        }
    }

    /**
     * If a refresh or enterprise click already finalized this instance, the call does nothing.
     */
    protected void onDestroy() {
        evtFinalize();
        super.onDestroy();
    }

    /**
     * Opens SiteInfo for the clicked row. It passes the row's id, the texts at (0,0) and (0,1) as
     * header and subheader, and the enterprise info, all under INTENT_EXTRA_BUNDLE_KEY.
     */
    public void onTabulatorClick(Tabulator.ClickData data) {
        Bundle bun = new Bundle();
        bun.putInt(DetailsList.ID_BUNDLE_KEY, data.getId());
        bun.putString(DetailsList.HEADER_BUNDLE_KEY, data.getText(0, 0));
        bun.putString(DetailsList.SUBHEADER_BUNDLE_KEY, data.getText(0, 1));
        bun.putString(ENTERPRISE_INFO_BUNDLE_KEY, entInfo.saveToString());

        Intent cmd = new Intent(getApplicationContext(), SiteInfo.class);
        cmd.putExtra(INTENT_EXTRA_BUNDLE_KEY, bun);

        startActivity(cmd);
    }
    /**
     * Runs once, from onCreate. mainHandler and itdm are created first because later code posts
     * through them. entInfo is taken from the intent extras, falling back to the saved bundle.
     */
    private void evtStart() {
        mainHandler = new Handler();
        itdm = new InterThreadDialogManager(this, mainHandler);
        setContentView(R.layout.site_list);

        locationDisplay = (ViewGroup) findViewById(R.id.main_location_display);

        showPosition = findViewById(R.id.main_show_position);

        showSearching = findViewById(R.id.main_show_searching);

        siteListParentView = (LinearLayout) findViewById(R.id.main_list_view);

        latitudeView = (TextView) findViewById(R.id.main_latitude);

        longitudeView = (TextView) findViewById(R.id.main_longitude);

        refreshButton = (ECButton101) findViewById(R.id.main_refresh);
        refreshButton.setOnClickListener(new RefreshClickHandler());

        ECButton101 searchButton = (ECButton101) findViewById(R.id.main_search);
        searchButton.setAutoReset(true);
        searchButton.setOnClickListener(new SearchClickHandler());

        intentExtraBundle = getIntent().getBundleExtra(INTENT_EXTRA_BUNDLE_KEY);

        if (intentExtraBundle != null) {
            entInfo = EnterpriseInfo.restoreFromString(intentExtraBundle.getString(ENTERPRISE_INFO_BUNDLE_KEY));
        }

        if (entInfo == null && savedInstanceState != null) {
            entInfo = EnterpriseInfo.restoreFromString(savedInstanceState.getString(ENTERPRISE_INFO_BUNDLE_KEY));
        }

        enterpriseTitleView = (TextView) findViewById(R.id.main_enterprise_title);
        // The lines below dereference entInfo, so either the intent extras or the saved bundle
        // must supply it.
        enterpriseTitleView.setText(entInfo.name);
        if (entInfo.isAlone) {
            enterpriseTitleView.setClickable(false);
        }
        else {
            enterpriseTitleView.setClickable(true);
            enterpriseTitleView.setOnClickListener(new EnterpriseClickHandler());
        }

        ageDisplay = (ViewGroup) findViewById(R.id.main_age_display);

        showAge = findViewById(R.id.main_show_age);

        showContacting = findViewById(R.id.main_show_contacting);

        showEmptyAge = findViewById(R.id.main_show_empty_age);

        fixAgeTimer = (Chronometer) findViewById(R.id.main_chronometer);

        // Start out with no location and no list age shown.
        LGen.setVisibleView(locationDisplay, showSearching);
        LGen.setVisibleView(ageDisplay, showEmptyAge);

        // Parks in ST_STALLED; nothing starts until onResume calls evtGainFocus.
        state = ST_STALLED;
    }

    // Restarts this activity with the same intent extras.
    private void refreshClicked() {
        // Finalizes first, so this instance's listener, client and timer stop before the
        // replacement starts its own.
        evtFinalize();

        Intent cmd = new Intent(getApplicationContext(), SiteList.class);
        cmd.putExtra(INTENT_EXTRA_BUNDLE_KEY, intentExtraBundle);
        startActivity(cmd);

        finish();
    }
    private void searchClicked() {
        Intent cmd = new Intent(getApplicationContext(), Search.class);
        cmd.putExtra(INTENT_EXTRA_BUNDLE_KEY, intentExtraBundle);
        startActivity(cmd);
    }
    /**
     * Flashes the title for the tap, then finalizes and closes this activity. It is wired up only
     * when entInfo.isAlone is false.
     */
    private void enterpriseClicked() {
        LGen.flashTextView(enterpriseTitleView, TAP_HILITE_INTERVAL_MILLIS,
                0xFF004000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF004000);
        evtFinalize();
        finish();
    }


    /**
     * Restores the saved bundle once, on the first resume after creation, then restarts from
     * either stalled state. STALLED_LOADING asks actResume to fetch again. The running states
     * already have what they need.
     */
    private void evtGainFocus() {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            savedInstanceState = null;
        }

        switch (state) {
            case ST_STALLED:
                actResume(false);
                break;
            case ST_STALLED_LOADING:
                actResume(true);
                break;
            case ST_QUIESCENT:
                break;
            case ST_LOADING:
                break;
            case ST_WAITING:
                break;
            case ST_FINALIZING:
                break;
            default:
                throw new Error("evtGainFocus() called in ileagle state " + formatState());
        }
    }


    /**
     * Applies a bundle only if it carries a state. Location and list are taken only when loc is
     * null or older than the bundle's timestamp: for example, loc at time 1000 and a bundle
     * stamped 4000 means the bundle's values win. entInfo is always replaced, and the display is
     * refreshed.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_BUNDLE_KEY)) {
            state = savedInstanceState.getInt(STATE_BUNDLE_KEY);

            googleLocationListenerOn = savedInstanceState.getBoolean(LOCATOR_ON_OFF_BUNDLE_KEY);

            long timeOfBundle = savedInstanceState.getLong(TIMESTAMP_BUNDLE_KEY);
            if (loc == null || loc.getTime() < timeOfBundle ) {
                if (savedInstanceState.containsKey(LATITUDE_BUNDLE_KEY)) {
                    // A new Location needs a provider name; an existing one is reused, with only
                    // its time and coordinates overwritten.
                    if (loc == null) {
                        loc = new Location(savedInstanceState.getString(
                                LOCATION_PROVIDER_NAME_BUNDLE_KEY));
                    }

                    loc.setTime(timeOfBundle);
                    loc.setLatitude(savedInstanceState.getDouble(LATITUDE_BUNDLE_KEY));
                    loc.setLongitude(savedInstanceState.getDouble(LONGITUDE_BUNDLE_KEY));
                }

                if (savedInstanceState.containsKey(SERVER_DATA_KEY)) {
                    populateSiteList(savedInstanceState.getString(SERVER_DATA_KEY));
                }
            }

            entInfo = EnterpriseInfo.restoreFromString(
                    savedInstanceState.getString(ENTERPRISE_INFO_BUNDLE_KEY));

            updateLocationDisplay();
        }
    }
    /**
     * Stops location updates in every running state. A running fetch is remembered as
     * ST_STALLED_LOADING so the resume can fetch again. A pending timer is not cancelled here, but
     * its expiry is ignored while stalled.
     */
    private void evtLoseFocus() {
        switch (state) {
            case ST_QUIESCENT:
                actStall(false);
                break;
            case ST_LOADING:
                actStall(true);
                break;
            case ST_WAITING:
                actStall(false);
                break;
            case ST_STALLED:
                break;
            case ST_STALLED_LOADING:
                break;
            case ST_FINALIZING:
                break;
            default:
                throw new Error("evtLoseFocus() called in ileagle state " + formatState());
        }
    }

    /**
     * QUIESCENT forces a fetch when no list exists yet. LOADING accepts only a fix that is missing
     * or beats the current one, then starts another fetch.
     */
    private void evtNewLocation(Location l) {
        switch (state) {
            case ST_QUIESCENT:
                actCheckNewLocation(l, true);
                break;
            case ST_LOADING:
                actCheckNewLocation(l, false);
                break;
            case ST_WAITING:
                break;
            case ST_STALLED:
                // Updates queued before the listener was stopped may still arrive.
                break;
            case ST_STALLED_LOADING:
                // Updates queued before the listener was stopped may still arrive.
                break;
            case ST_FINALIZING:
                break;
            default:
                throw new Error("evtNewLocation() called in ileagle state " + formatState());
        }
    }
    /**
     * Every running state restarts the listener and becomes QUIESCENT. Stalled states ignore the
     * expiry, since actResume restarts things on resume.
     */
    private void evtTimerExpires() {
        switch (state) {
            case ST_QUIESCENT:
                actStartLocationListener();
                break;
            case ST_LOADING:
                actStartLocationListener();
                break;
            case ST_WAITING:
                actStartLocationListener();
                break;
            case ST_STALLED:
                break;
            case ST_STALLED_LOADING:
                break;
            case ST_FINALIZING:
                break;
            default:
                throw new Error("evtTimerExpires() called in ileagle state " + formatState());
        }
    }
    /**
     * Results are shown in every state but FINALIZING. Only LOADING moves to QUIESCENT, so a
     * stalled state keeps its resume behaviour.
     */
    private void evtFetchCompletes(String serverData) {
        switch (state) {
            case ST_QUIESCENT:
                actNewList(serverData, false);
                break;
            case ST_LOADING:
                actNewList(serverData, true);
                break;
            case ST_WAITING:
                actNewList(serverData, false);
                break;
            case ST_STALLED:
                // The fetch thread may finish after this activity has stalled.
                actNewList(serverData, false);
                break;
            case ST_STALLED_LOADING:
                // The fetch thread may finish after this activity has stalled.
                actNewList(serverData, false);
                break;
            case ST_FINALIZING:
                break;
            default:
                throw new Error("evtFetchCompletes() called in ileagle state " + formatState());
        }
    }
    /**
     * Every state but FINALIZING finalizes, so calls from refresh, the enterprise click and
     * onDestroy run actFinalize only once between them.
     */
    private void evtFinalize() {
        switch (state) {
            case ST_QUIESCENT:
                actFinalize();
                break;
            case ST_LOADING:
                actFinalize();
                break;
            case ST_WAITING:
                actFinalize();
                break;
            case ST_STALLED:
                actFinalize();
                break;
            case ST_STALLED_LOADING:
                actFinalize();
                break;
            case ST_FINALIZING:
                break;
            default:
                throw new Error("evtFinalize() called in ileagle state " + formatState());
        }
    }

    /**
     * Reuses a fix younger than the recheck interval, with the timer set to the time remaining: a
     * 45 s old fix fires after 15 s. The state becomes LOADING if a fetch starts, or WAITING
     * otherwise. A missing or older fix starts the listener in QUIESCENT instead.
     */
    private void actResume(boolean needToFetch) {
        updateLocationDisplay();

        if (loc != null) {
            long ageOfLoc = System.currentTimeMillis() - loc.getTime();

            if (ageOfLoc < LOCATION_RECHECK_INTERVAL) {
                startTimer(LOCATION_RECHECK_INTERVAL - ageOfLoc);

                if (needToFetch) {
                    startFetch();
                    state = ST_LOADING;
                }
                else {
                    state = ST_WAITING;
                }

                return;
            }
        }

        // The state is set before the listener starts, since evtNewLocation handles the last fix
        // only in QUIESCENT or LOADING.
        state = ST_QUIESCENT;
        startGoogleLocationListener();
    }


    /**
     * Delivers evtTimerExpires on the main thread after the delay. A zero or negative delay posts
     * it at once and returns true. Otherwise a TimerTask on the daemon timer posts it through
     * mainHandler, and the method returns false.
     */
    private boolean startTimer(long delay) {
        boolean looksFinished;

        if (delay <= 0) {
            mainHandler.post(new Runnable() {
                public void run() {
                    evtTimerExpires();
                }});
            looksFinished = true;
        }
        else {
            if (mainTimer == null) {
                mainTimer = new Timer(true);
            }
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            evtTimerExpires();
                        }});
                }
            };
            mainTimer.schedule(tt, delay);
            looksFinished = false;
        }

        return looksFinished;
    }

    /**
     * Stopping the listener leaves the client connected and the timer scheduled.
     */
    private void actStall(boolean isLoading) {
        stopGoogleLocationListener();
        state = isLoading ? ST_STALLED_LOADING : ST_STALLED;
    }
    /**
     * Accepts the fix in three cases: no list exists yet and alwaysFetchOnNoData is set, there is
     * no fix yet, or the new fix beats the current one. An accepted fix is fetched for and the
     * state moves to LOADING. A rejected fix only resets loc's time to now.
     */
    private void actCheckNewLocation(Location l, boolean alwaysFetchOnNoData) {
        if ((alwaysFetchOnNoData && serverData == null) || loc == null || secondLocationBetterThanFirst(loc, l)) {
            loc = l;
            startFetch();
            state = ST_LOADING;
        }
        else if (loc != null) {
            loc.setTime(System.currentTimeMillis());
        }

        // The displays need updating even when the new location was rejected.
        updateLocationDisplay();
    }
    /**
     * True when l2 should replace l1. The pair is ordered oldest first, and flipped records
     * whether that swapped them, so a verdict for the newer fix is !flipped. Example: l1 at 0 ms
     * and l2 at 10000 ms, 30 apart, with accuracies 100 and 80. Twice the distance is 60, under
     * both, so the older fix stays and the result is false.
     */
    private boolean secondLocationBetterThanFirst(Location l1, Location l2) {
        boolean result;

        long timeDelta = l2.getTime() - l1.getTime();

        boolean flipped = timeDelta < 0;
        if (flipped) {
            Location temp = l1;
            l1 = l2;
            l2 = temp;
            timeDelta = -timeDelta;
        }

        float d = l1.distanceTo(l2);
        float a1 = getLocationAccuracy(l1);
        float a2 = getLocationAccuracy(l2);

        if (2f * d < a1 && 2f * d < a2) {
            // Both locations agree within their accuracies; keep the older one.
            result = flipped;
        }
        else if (timeDelta > MIN_LOCATION_RECHECK_INTERVAL * 4) {
            // The older location is stale.
            result = !flipped;
        }
        else if (a2 <= a1) {
            // The newer location is at least as accurate.
            result = !flipped;
        }
        else if (d < a2) {
            // The older location lies within the newer one's accuracy; tolerate the drift.
            result = flipped;
        }
        else {
            result = !flipped;
        }

        return result;
    }
    /**
     * A fix without accuracy is given a fixed accuracy of 200, compared in the same units as
     * distanceTo.
     */
    private float getLocationAccuracy(Location l) {
        return l.hasAccuracy() ? l.getAccuracy() : 200f;
    }

    /**
     * Runs the server request off the main thread, reading entInfo and loc when the thread runs.
     * It posts the result through FetchCompletesAdapter, so evtFetchCompletes runs on the main
     * thread.
     */
    private void startFetch() {
        Thread lgThread = new Thread() {
            public void run() {
                ListGetter lg = new ListGetter(entInfo);
                final String serverData =
                        lg.fetchListByPost(entInfo.url + Constants.SERVLET_SITE_LIST,
                                loc.getLatitude(), loc.getLongitude(),
                                SiteList.this, SiteList.this);

                mainHandler.post(new FetchCompletesAdapter(serverData));
            }
        };

        // Don't let this background thread keep the process alive.
        lgThread.setDaemon(true);

        lgThread.start();
    }
    /**
     * The state is set after the start call but before the posted last fix is handled on a later
     * handler turn.
     */
    private void actStartLocationListener() {
        startGoogleLocationListener();
        state = ST_QUIESCENT;
    }
    /**
     * goQuiescent is true only when the fetch was awaited in LOADING.
     */
    private void actNewList(String serverData, boolean goQuiescent) {
        populateSiteList(serverData);
        updateLocationDisplay();

        if (goQuiescent) {
            state = ST_QUIESCENT;
        }
    }
    /**
     * Stores the string first, so saving and updateLocationDisplay see the new list. It then
     * clears the old rows, decodes the string with a fresh serializer, and hands it with the list
     * view to TableReceiver. This activity, whose onTabulatorClick opens SiteInfo, is registered
     * as the click listener.
     */
    private void populateSiteList(String serverData) {
        this.serverData = serverData;

        siteListParentView.removeAllViews();

        SimpleSerializer ss = ECSerializerFactory.makeNew().resetDecoder().setInput(serverData);
        TableReceiver receiver = new TableReceiver();
        receiver.receiveQt(ss, siteListParentView).setClickListener(mainHandler, this);
    }


    private void actFinalize() {
        // Timer events and location updates already posted may still arrive. Every event is
        // ignored in ST_FINALIZING. The client is let go too, since this instance ends here.
        stopGoogleLocationListener();
        if (google != null) {
            google.disconnect();
        }
        if (mainTimer != null) {
            mainTimer.cancel();
            mainTimer.purge();
        }

        state = ST_FINALIZING;
    }

    /**
     * With a fix, it shows the coordinates and fix age, plus the list age once serverData is set
     * or the contacting view before that. Without a fix, it shows the searching and empty age
     * views.
     */
    private void updateLocationDisplay() {
        if (loc != null) {
            latitudeView.setText(formatLatLong(loc.getLatitude(), " N", " S"));
            longitudeView.setText(formatLatLong(loc.getLongitude(), " E", " W"));

            LGen.setVisibleView(locationDisplay, showPosition);
            startFixAgeTimer();

            if (serverData != null) {
                LGen.setVisibleView(ageDisplay, showAge);
            }
            else {
                LGen.setVisibleView(ageDisplay, showContacting);
            }
        }
        else {
            LGen.setVisibleView(locationDisplay, showSearching);
            LGen.setVisibleView(ageDisplay, showEmptyAge);
        }
    }
    /**
     * Gives three decimals by rounding the magnitude times 1000, inserting the point and padding
     * short results with zeros. For example, 37.12345 becomes 37123, shown as "37.123 N", and
     * -0.25 becomes 250, shown as "0.250 W". Exact zero takes the positive suffix, while -0.0004
     * rounds to "0.000 S".
     */
    private String formatLatLong(Double d, String positiveSuffix, String negativeSuffix) {
        String s;

        if (d == 0.0) {
            s = "0.000" + positiveSuffix;
        }
        else {
            String suffix;
            if (d >= 0) {
                suffix = positiveSuffix;
            }
            else {
                d = -d;
                suffix = negativeSuffix;
            }

            String str = Long.toString(Math.round(1000.0 * d));
            int len = str.length();

            switch (len) {
                case 0:
                    throw new Error("Something not very nice has happened");
                case 1:
                    s = "0.00" + str + suffix;
                    break;
                case 2:
                    s = "0.0" + str + suffix;
                    break;
                case 3:
                    s = "0." + str + suffix;
                    break;
                default:
                    s = str.substring(0, len - 3) + "." + str.substring(len - 3) + suffix;
            }
        }

        return s;
    }
    /**
     * Sets the chronometer's base back by the fix's age, so a 45 s old fix shows 00:45 and counts
     * up from there.
     */
    private void startFixAgeTimer() {
        long delta = 0;
        if (loc != null) {
            delta = System.currentTimeMillis() - loc.getTime();
        }
        fixAgeTimer.setBase(SystemClock.elapsedRealtime() - delta);
        if (!fixAgeTimerStarted) {
            fixAgeTimer.start();
            fixAgeTimerStarted = true;
        }
    }
    /**
     * Names the current state for the Error messages thrown by the evt methods.
     */
    private String formatState() {
        return formatState(state);
    }
    private String formatState(int state) {
        String s;

        switch (state) {
            case (ST_QUIESCENT):
                s = "Quiescent";
                break;
            case (ST_LOADING):
                s = "Loading";
                break;
            case (ST_WAITING):
                s = "Waiting";
                break;
            case (ST_STALLED):
                s = "Stalled";
                break;
            case (ST_STALLED_LOADING):
                s = "Stalled_Loading";
                break;
            case (ST_FINALIZING):
                s = "Finalizing";
                break;
            default:
                s = "<UNKNOWN STATE " + state + ">";
                break;
        }

        return s;
    }

    /**
     * Carries the fetch result from the worker thread onto the main thread.
     */
    private class FetchCompletesAdapter implements Runnable {
        private String serverData;

        private FetchCompletesAdapter(String serverData) {
            this.serverData = serverData;
        }

        public void run() {
            evtFetchCompletes(serverData);
        }
    }
}
