/*
 * Runs as a started Android service that polls a Firebase Realtime Database on a 2-second timer
 * and copies what it finds into the dbc instance. Each tick is posted to the main thread through
 * mHandler and advances several tick counters. When a counter reaches its limit, the tick runs a
 * branch open/close schedule check, starts AsyncTasks that register single-value reads on nodes
 * such as "x", "xm", "n", "m", "mm" and "a", or drains one pending remote deletion. Each read
 * handler walks the node's children and hands them to dbc insert methods; after a successful
 * insert it mostly removes the child remotely, raises a notification and refreshes screens through
 * getInstance() singletons. Which reads run depends on the enable_butt parameter ("1", "2" or
 * another value) and on MainActivityM's chkm_y result, and counters, flags and date strings live
 * in unsynchronized fields shared by handlers whose Firebase callbacks arrive on the main thread.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A started service with no binder: all state kept between ticks sits in the plain fields below,
 * and none of them is guarded, so every read-modify-write of them is meant to happen on the main
 * thread, where both mHandler's Runnables and the Firebase listeners run.
 */
public class Serv extends Service {
    /**
     * Built when the service object is constructed, which Android does on the main thread, so
     * every Runnable posted here runs there; this moves the Timer's background ticks onto the main
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays null until onCreate creates it; onDestroy cancels it, which stops further ticks.
     */
    private Timer mTimer = null;
    /**
     * Each reference below is reassigned when its read is registered and kept so the listener code
     * can reach it; rootexchane is read a second time from inside its own callback in
     * upd_br_stop_or_run_doam.
     */
    private DatabaseReference reqRef;
    private DatabaseReference reqXmRef;
    private DatabaseReference messRef;
    /**
     * Count of newly stored requests for one read, shared by recive_req_from_cust and
     * recive_req_from_custxm; each resets it when it registers its listener and again after its
     * summary notification.
     */
    int cntreq = 0;
    private DatabaseReference notifRef;
    private DatabaseReference notifDelRef;
    private DatabaseReference transRef;
    private DatabaseReference transUpdRef;
    private DatabaseReference root;
    private DatabaseReference rootb;
    private DatabaseReference rootexchane;
    private DatabaseReference connRef;
    private DatabaseReference replayBrmRef;
    /**
     * Count of branch replies stored during one read of "mm", shown in that read's summary
     * notification and then reset.
     */
    int cntreplay = 0;
    private DatabaseReference additionRef;
    private DatabaseReference returnRef;
    private DatabaseReference blockRef;

    private DatabaseReference rootm;
    /**
     * Assigned on every tick before any task is started, so handlers that read "datstr",
     * "shrchstr", "chango" or "bpath" from it find a non-null object once the first tick has run.
     */
    SharedPreferences sharedPreferences;
    /**
     * Per-read counters for "h", "rr", "n" or "nn", and "aa"; each goes back to 0 when its read's
     * summary notification has been shown.
     */
    int cntblocking=0;
    int cntrr = 0;
    int cnta = 0;
    int cntaa = 0;
    /**
     * Display text of the last processed child's time in each read, kept across the loop so the
     * summary notification can show when the latest item was sent.
     */
    String stra,xDate,strblocking,mmDate,xmDate;
    /**
     * Success flags for the latest insert of each read; the summary notification after each loop
     * is shown only when its flag is set.
     */
    boolean isinsertx = false;
    boolean isinsertxm = false;
    boolean isinsertmm = false;
    boolean isinsertrr = false;
    boolean isinsertaa = false;
    boolean isinsertra = false;
    /**
     * Set when any transaction child of "a" is stored in one read; after the loop it triggers the
     * backup and upload and is then cleared.
     */
    boolean is_recive_trans = false;
    /**
     * Tick counters: INTERVALamr gates the heavy block every 16 ticks, INTERVAL_service_time sets
     * the LongOpnotif rate, each interval_del_nod* counter allows one remote removal every 11
     * heavy blocks, and interval_chng_time gates the schedule check every 16 ticks.
     */
    long INTERVALamr = 0;
    long INTERVAL_service_time = 0;
    long interval_del_nodm = 0;
    long interval_del_nodxm = 0;
    long interval_del_nodx = 0;
    long interval_chng_time = 0;
    /**
     * Set true by check_conn when any child of "c" has c equal to "1"; only the connection check
     * inside the heavy block sets it back to false.
     */
    boolean isconn = false;
    /**
     * Number of extra alarm plays isconn has made so far; one field serves every alarm it starts.
     */
    int repeat = 0;
    /**
     * Counts heavy blocks between connection checks; the trace is in the tick at the check itself.
     */
    long interval_chk_conn=0;
    /**
     * Text of the last reply notification built in recive_replay_from_br, used when a reply row is
     * stored.
     */
    String messnotif = "";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("unsupported Operation");
    }

    /**
     * When the service starts fresh, mTimer is null, so a new Timer is made; the task then runs at
     * a fixed rate with no first delay and a 2000 ms period, so every tick counter below counts in
     * 2-second units.
     */
    @Override
    public void onCreate() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, 2000);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops new ticks, but Firebase reads that were already registered
        // can still call back afterwards; any exception from the Toast or the cancel is swallowed.
        try {
            Toast.makeText(this, "In Destroy", Toast.LENGTH_SHORT).show();
            mTimer.cancel();
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the Timer's own thread and only posts the real work to mHandler; if one tick's work
     * on the main thread is slow, the Timer keeps posting every 2 seconds and the Runnables queue
     * up behind it.
     */
    private class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Schedule check: interval_chng_time counts 0 to 15, so this block runs on
                        // every 16th tick, about every 32 seconds, for the first time on tick 16.
                        if (interval_chng_time == 15) {
                            interval_chng_time = 0;
                            // Runs only when isbr reports more than 0 for this device's serial;
                            // otherwise no schedule is compared on this pass.
                            if (dbc.getInstance(getApplicationContext()).isbr(Global.getSerial(getApplicationContext())) > 0) {
                                String bridactive = dbc.getInstance(getApplicationContext()).getcurr(Global.getSerial(getApplicationContext()), "id");
                                String dnow = Global.dnow("n");
                                String timenow = Global.dnow("t");
                                // Makes the clock text comparable: a leading zero is dropped and
                                // the AM/PM marker is replaced by an Arabic letter, so a reading
                                // such as "09:30 PM" becomes "9:30 م".
                                if (timenow.startsWith("0")) {
                                    timenow = timenow.substring(1, timenow.length());
                                }
                                timenow = timenow.replace("PM", "م").replace("AM", "ص");
                                // The weekday name worked out from the current date selects which
                                // schedule rows get_time returns.
                                String dayname = Global.daysNameOfWeek(dnow);
                                ArrayList<list> timelist = new ArrayList<>();
                                // get_time with "1" and then "2" gives two daily periods; for
                                // each, getF1 is matched as an opening time and getF2 as a closing
                                // time. An empty result makes get(0) throw, and the catch below
                                // absorbs it, which skips the rest of the schedule check but not
                                // the work after it.
                                timelist = dbc.getInstance(getApplicationContext()).get_time(bridactive, "1", dayname);

                                // open or close the branch when the current time matches the scheduled one
                                if (dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timelist.get(0).getF1()).equalsIgnoreCase(dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timenow))) {
                                    // Both sides go through the same convertArabicToEnglish call
                                    // before an exact, case-insensitive comparison. A match
                                    // happens only on a check whose clock text equals the stored
                                    // time, so if the text has minute resolution, the 32-second
                                    // spacing can hit one minute once or twice.
                                    upd_br_stop_or_run_doam(bridactive, "1");
                                }
                                if (dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timelist.get(0).getF2()).equalsIgnoreCase(dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timenow))) {
                                    upd_br_stop_or_run_doam(bridactive, "0");
                                }

                                ArrayList<list> timelist2 = new ArrayList<>();
                                // The second period is checked the same way, so one day can have
                                // two opening and two closing times.
                                timelist2 = dbc.getInstance(getApplicationContext()).get_time(bridactive, "2", dayname);

                                if (dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timelist2.get(0).getF1()).equalsIgnoreCase(dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timenow))) {
                                    upd_br_stop_or_run_doam(bridactive, "1");
                                }
                                if (dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timelist2.get(0).getF2()).equalsIgnoreCase(dbc.getInstance(getApplicationContext()).convertArabicToEnglish(timenow))) {
                                    upd_br_stop_or_run_doam(bridactive, "0");
                                }

                            }
                        } else {
                            interval_chng_time++;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    // Runs on every tick whatever the schedule check did: each call removes at
                    // most one recorded node remotely, so each pending list drains at one entry
                    // per 2 seconds.
                    delnode();
                    delnodeaftercheck();
                    // Set again here before any read is started on this tick, so values saved by
                    // chk_if_new_notif, such as service_time, are seen on the next tick.
                    sharedPreferences = getApplicationContext()
                            .getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
                    try {
                        // service_time is saved by chk_if_new_notif. The default "" makes parseInt
                        // throw, and the catch then runs LongOpnotif on every tick. With
                        // service_time 5, the counter goes 0 to 5 and LongOpnotif runs every 6th
                        // tick, about every 12 seconds; a value of 0 or less also means every
                        // tick.
                        String strservice_time = sharedPreferences.getString("service_time", "");
                        int service_time = Integer.parseInt(strservice_time);
                        if (service_time > 0) {
                            if (service_time == INTERVAL_service_time) {
                                INTERVAL_service_time = 0;
                                new LongOpnotif().execute();
                            } else {
                                INTERVAL_service_time++;
                            }
                        } else {
                            INTERVAL_service_time = 0;
                            new LongOpnotif().execute();
                        }
                    } catch (Exception ex) {
                        INTERVAL_service_time = 0;
                        new LongOpnotif().execute();
                    }
                    // Heavy block: INTERVALamr counts 0 to 15, so this runs every 16th tick, about
                    // every 32 seconds; on the other 15 ticks only the else branch below runs.
                    if (INTERVALamr == 15) {
                        INTERVALamr = 0;
                        boolean chkm_y = false;
                        try {
                            // chkm_y stays false when MainActivityM has no live instance or the
                            // call throws, which sends this block to its last branch, where only
                            // the periodic removal under "m" happens.
                            chkm_y = MainActivityM.getInstance().chkm_y();
                        } catch (Exception ex) {
                        }
                        try {
                            String serial = Global.getSerial(getApplicationContext());
                            try {
                                // Mode "1" needs chkm_y, a positive isbr for this serial and
                                // enable_butt "1"; each step below has its own try, so one failure
                                // does not stop the others.
                                if (chkm_y && dbc.getInstance(getApplicationContext()).isbr(serial) > 0 && dbc.getInstance(getApplicationContext()).getparam("enable_butt", "param").equalsIgnoreCase("1")) {
                                    try {
                                        // Prunes children of "e" older than the limit set in
                                        // recive_notif_to_del.
                                        recive_notif_to_del();
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        // Sends at most one pending addition row per heavy block.
                                        sendaddition();
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        // check_conn only sets isconn when its read returns, so
                                        // the test just below sees the results of reads registered
                                        // in earlier blocks.
                                        check_conn();
                                    }
                                    catch (Exception ex){}
                                    // Trace: the counter climbs 0 to 6 over successive blocks and
                                    // the test runs on the 8th. If no "1" has been seen since the
                                    // last reset, the counter is set to 6, the next block raises
                                    // it to 7 and the block after that warns again, so the alarm
                                    // repeats every 2 blocks (about 64 seconds) until isconn turns
                                    // true; then the flag and the counter both reset.
                                    if (interval_chk_conn == 7) {
                                        interval_chk_conn = 0;
                                        if(!isconn){
                                            interval_chk_conn=6;
                                        isconn("تاكد من اتصالك بالانترنت");

                                    }
                                        else {
                                            isconn = false;
                                            interval_chk_conn = 0;
                                        }

                                } else {
                                        interval_chk_conn++;
                                    }
                                    // Registers the mode "1" reads of "h", "x", "n" and "y" from
                                    // one background task.
                                    LongOpPar par = new LongOpPar();
                                    par.execute();

                                    // Every 11th heavy block, about 352 seconds (11 × 16 ticks × 2
                                    // s), the key from dbc.delnode is removed under "x"; "0" means
                                    // nothing is pending. Passing false means a failure is not
                                    // retried under "mm".
                                    if (interval_del_nodx == 10) {
                                        interval_del_nodx = 0;
                                        String ke = dbc.getInstance(getApplicationContext()).delnode();
                                        if (!ke.equalsIgnoreCase("0"))
                                            delnode("x", ke, false);
                                    } else {
                                        interval_del_nodx++;
                                    }
                                } else if (chkm_y && dbc.getInstance(getApplicationContext()).getparam("enable_butt", "param").equalsIgnoreCase("2")) {
                                    try {
                                        recive_notif_to_del();
                                    } catch (Exception ex) {
                                    }
                                    // Passing true makes a failed removal under "xm" retry the
                                    // same key under "mm".
                                    if (interval_del_nodxm == 10) {
                                        interval_del_nodxm = 0;
                                        String ke = dbc.getInstance(getApplicationContext()).delnode();
                                        if (!ke.equalsIgnoreCase("0"))
                                            delnode("xm", ke, true);
                                    } else {
                                        interval_del_nodxm++;
                                    }
                                    // Registers the "xm" and "nn" reads and starts the "mm",
                                    // "rr"/"aa" and "a" reads.
                                    LongOpParxm parxm = new LongOpParxm();
                                    parxm.execute();
                                    // These three updaters also run on the other 15 ticks of each
                                    // cycle through the else branch, so in mode "2" they run on
                                    // every tick.
                                    updaten();
                                    updatenafterchk();
                                    updaten_n();
                                } else {
                                    // Neither mode applies: only the periodic removal under "m"
                                    // runs, every 11th heavy block.
                                    if (interval_del_nodm == 10) {
                                        interval_del_nodm = 0;
                                        String ke = dbc.getInstance(getApplicationContext()).delnode();
                                        if (!ke.equalsIgnoreCase("0"))
                                            delnode("m", ke, false);
                                    } else {
                                        interval_del_nodm++;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                            // Reached whatever the mode branches did, because their failures stay
                            // inside the inner try: a positive maxreq starts LongOp, which reads
                            // replies under "m".
                            int maxcnt = dbc.getInstance(getApplicationContext()).maxreq();
                            if (maxcnt > 0) {
                                LongOp longOp = new LongOp();
                                longOp.execute();
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        boolean chkm_y = false;
                        try {
                            chkm_y = MainActivityM.getInstance().chkm_y();
                        } catch (Exception ex) {
                        }
                        try {
                            // Off-cycle ticks: in mode "2" the reply updaters run here too, then
                            // the heavy-block counter advances.
                            if (chkm_y && dbc.getInstance(getApplicationContext()).getparam("enable_butt", "param").equalsIgnoreCase("2")) {
                                updaten();
                                updatenafterchk();
                                updaten_n();
                            }
                        } catch (Exception ex) {
                        }
                        INTERVALamr++;
                    }
                }
            });
        }
    }

    /**
     * Background wrapper that only registers the "m" read; the read's callback runs later on the
     * main thread, so the task itself finishes almost at once.
     */
    private class LongOp extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                recive_replay_from_br();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Registers the "o" read at the rate set by service_time.
     */
    private class LongOpnotif extends AsyncTask<Void, Void, Void> {
        @Override

        protected Void doInBackground(Void... voids) {
            try {
                chk_if_new_notif();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Registers the "mm" read of branch replies; started from LongOpParxm.
     */
    private class LongOpParxm1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                recive_replay_from_brm();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Registers the "a" read of transactions and opening balances; started from LongOpParxm.
     */
    private class LongOpParxm22 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                recive_trans();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Registers the "rr" and "aa" reads; each sits in its own try, so a failure registering one
     * still registers the other.
     */
    private class LongOpParxm2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                recive_returnw();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                recive_addition();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Registers the "xm" and "nn" reads, then starts the three tasks above; the single try means
     * an exception from the first registration skips everything after it.
     */
    private class LongOpParxm extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                recive_req_from_custxm();
                recive_mess_from_custm();
                // Tasks started with execute() share AsyncTask's default serial executor, so these
                // three run one after another rather than in parallel.
                LongOpParxm1 el = new LongOpParxm1();
                el.execute();
                LongOpParxm2 el2 = new LongOpParxm2();
                el2.execute();
                LongOpParxm22 el22 = new LongOpParxm22();
                el22.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Registers four mode "1" reads in order; one try covers all four, so a throw while
     * registering one skips the rest in this run.
     */
    private class LongOpPar extends AsyncTask<Void, Void, Void> {
        @Override

        protected Void doInBackground(Void... voids) {
            try {
                recive_bloking();
                recive_req_from_cust();
                recive_mess_from_cust();
                recive_uptrans();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Reads every child of "x" and keeps those whose key, split on commas, has this device's
     * serial as its first part. For a key "S,C,T,3" on device S, C goes to insertdevice and
     * existblk, T goes in as insertn's eighth argument, and the request count is 3; a missing or
     * non-numeric fourth part gives count 0.
     */
    private void recive_req_from_cust() {
        // Reset when the read is registered; the count itself is built later in the callback.
        cntreq = 0;
        reqRef = FirebaseDatabase.getInstance().getReference().child("x");

        reqRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Each child is expected to hold fields d, w and i; a missing one throws, and
                    // the catch below skips the child, which stays on the server for the next
                    // read.
                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                    try {
                        String key = ds.getKey();
                        String[] seriall = key.split(",");
                        String serailphone = Global.getSerial(getApplicationContext());
                        if (serailphone.equalsIgnoreCase(seriall[0])) {
                            String d = map.get("d").toString();
                            String w = map.get("w").toString();
                            String dev = map.get("i").toString();
                            String[] devv = dev.split(",");
                            // d is parsed as a long and turned into display text by
                            // Global.convertLongtoDate; xDate keeps the last one for the summary
                            // notification.
                            Long aLong = Long.valueOf(d);
                            xDate = Global.convertLongtoDate(aLong);
                            // These two records are written before insertn and whatever it
                            // returns, so the key is listed for later removal even when the insert
                            // is refused.
                            try {
                                dbc.getInstance(getApplicationContext()).insert("ke", key, "delnode");
                            } catch (Exception ex) {
                            }
                            try {
                                dbc.getInstance(getApplicationContext()).insertdelnode("x", key);
                            } catch (Exception ex) {
                            }
                            try {
                                // i holds three comma-separated parts, which go to insertdevice
                                // together with the key's second part; its result picks "1" or "0"
                                // as insertn's sixth argument. With fewer than three parts the
                                // call throws inside the inner try and the flag stays false.
                                boolean isdevallow = false;
                                try {
                                    isdevallow = dbc.getInstance(getApplicationContext()).insertdevice(seriall[1], devv[0], devv[1], devv[2]);
                                } catch (Exception ex) {
                                }
                                int reqcnt = 0;
                                try {
                                    reqcnt = Integer.parseInt(seriall[3]);
                                } catch (Exception ex) {
                                }
                                if (isdevallow) {
                                    isinsertx = dbc.getInstance(getApplicationContext()).insertn(key, dev, w, xDate, "x", "1", "", seriall[2], reqcnt);
                                } else {
                                    isinsertx = dbc.getInstance(getApplicationContext()).insertn(key, dev, w, xDate, "x", "0", "", seriall[2], reqcnt);
                                }
                                // Only a stored child is counted, shown in the badge (the
                                // unanswered counts for "x", "xm" and "n" added together),
                                // refreshed in the branch list and removed from "x"; a refused one
                                // stays on the server.
                                if (isinsertx) {
                                    cntreq++;
                                    try {
                                        MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("x") + dbc.getInstance(getApplicationContext()).messbrnotreplay("xm") + dbc.getInstance(getApplicationContext()).messbrnotreplay("n"));
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        frgmanagebr.getInstance().filllstv();
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        FirebaseDatabase.getInstance().getReference().child("x").child(key).removeValue();

                                    } catch (Exception ex) {
                                    }
                                    // After a child is stored, a key second part that existblk
                                    // finds gets an automatic reply through Global.snd with code
                                    // "b" and node "x".
                                    int existblk = dbc.getInstance(getApplicationContext()).existblk(seriall[1]);
                                    if (existblk > 0) {
                                        Global.snd(getApplicationContext(), seriall[1], key, "b", key, "تم وضعه في القائمه السوداء بشكل اليا", "x");
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }// end of serial
                    } catch (Exception ex) {
                    }
                }
                if (cntreq > 0) { // any request of this read, not only the last
                    isinsertx = false;
                    // The notification shows this read's total and the time of the last child
                    // processed, and the pop sound then plays; MediaPlayer.create returns null
                    // when it fails, and the catch absorbs the resulting exception.
                    Global.showNotifsoundvib(getApplicationContext(), "لديك (" + cntreq + ") طلب من العملاء", getString(R.string.app_name), "وقت الارسال:" + xDate);
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.pop);
                        mPlayer.start();
                    } catch (Exception ex) {
                    }
                    // Reset before the request list is refilled with the saved "datstr" and
                    // "shrchstr" values.
                    cntreq = 0;
                    try {
                        frgreq.getInstance().listfill(sharedPreferences.getString("datstr", ""), sharedPreferences.getString("shrchstr", ""));
                    } catch (Exception ex) {
                    }
                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads "h", where each child names its target device in field s instead of in the key;
     * matching children are stored as "blk" rows, and the key's second comma part is recorded
     * through insert("serial", ..., "blk").
     */
    private void recive_bloking() {
        cntblocking=0;
        blockRef= FirebaseDatabase.getInstance().getReference().child("h");
        blockRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dsp) {
                for(DataSnapshot ds :dsp.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                    try{
                        String key =ds.getKey(); //node: "<request id: branch,customer,time>,<this branch's serial s>"
                        // A key without a comma throws here, and the child is skipped.
                        String blkserail = key.split(",")[1];
                        String serailphone=Global.getSerial(getApplicationContext());
                        if(serailphone.equalsIgnoreCase(map.get("s").toString())) {
                            String w = map.get("w").toString();
                            String d = map.get("d").toString();
                            String dt = Global.convertLongtoDate(Long.valueOf(d));
                            strblocking=dt;
                            // The notice is followed by nine commas and then the serial, so
                            // splitting the stored text on commas puts the serial at index 9:
                            // "notice,,,,,,,,,S" splits into the notice, eight empty strings and
                            // then S.
                            String ms="تم حظر العميل من فرع اخر"+",,,,,,,,,"+blkserail;
                            // The raw d goes in as insertn's eighth argument and its display form
                            // as the fourth; the row always carries "0" as the sixth.
                            boolean ok=dbc.getInstance(getApplicationContext()).insertn(key, ms, w, dt, "blk", "0", "", d, 0);
                            // Only a stored row is recorded for removal and removed from "h"; a
                            // refused one is read again next time.
                            if (ok) {
                                try{
                                    dbc.getInstance(getApplicationContext()).insertdelnode("h", key);
                                }
                                catch (Exception ex){}
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("h").child(key).removeValue();
                                }
                                catch (Exception ex){}
                            }
                            // The count follows this insert's result, not insertn's, so
                            // cntblocking counts serials that insert accepted in this read.
                            boolean insertserail= dbc.getInstance(getApplicationContext()).insert("serial",blkserail,"blk");
                            if(insertserail){
                                cntblocking++;

                            }
                        }
                    }catch (Exception ex){}
                }
                // One notification per read with the count and the last child's time.
                if (cntblocking>0) {
                    Global.showNotifsoundvib(getApplicationContext(), "تم حظر ("+cntblocking+") عميل من فرع اخر", getString(R.string.app_name),"وقت الارسال:"+strblocking);
                    cntblocking=0;
            }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}

        });
    }

    /**
     * Reads every child of "xm" with no serial filter, stores each with the branch number and id
     * looked up from the key's first part, and removes it once it is stored.
     */
    private void recive_req_from_custxm() {
        cntreq = 0;
        reqXmRef = FirebaseDatabase.getInstance().getReference().child("xm");

        reqXmRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Reset per child so that a failure before the insert cannot carry the
                    // previous child's success into this one.
                    isinsertxm = false;
                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                    try {
                        String nodestr = ds.getKey();
                        String[] nodeint = nodestr.split(",");
                        String d = map.get("d").toString();
                        String w = map.get("w").toString();
                        String dev = map.get("i").toString();
                        String[] devi = dev.split(",");
                        Long aLong = Long.valueOf(d);
                        xmDate = Global.convertLongtoDate(aLong);
                        boolean isdevallow = false;
                        try {
                            isdevallow = dbc.getInstance(getApplicationContext()).insertdevice(nodeint[1], devi[0], devi[1], devi[2]);
                        } catch (Exception ex) {
                        }
                        // getcurr returns text whose second line becomes the branch number: for
                        // "A\n7", currbrno is "7"; text with no newline leaves currbrno at "0"
                        // through the catch below. getidbrw gets the whole text.
                        String currbrnamenamenoandid = dbc.getInstance(getApplicationContext()).getcurr(nodeint[0], "name");
                        String currbrid = dbc.getInstance(getApplicationContext()).getidbrw(currbrnamenamenoandid);
                        String[] splitbrnamenoandid = currbrnamenamenoandid.split("\n");
                        String currbrno = "0";
                        // The key's fourth comma part is the request count, 0 when it is missing
                        // or not numeric.
                        int reqcnt = 0;
                        try {
                            reqcnt = Integer.parseInt(nodeint[3]);
                        } catch (Exception ex) {
                        }
                        try {
                            currbrno = splitbrnamenoandid[1];
                        } catch (Exception ex) {
                        }
                        // Same device rule as the "x" read: the insertdevice result picks "1" or
                        // "0", and the key's third part goes in as the eighth argument.
                        if (isdevallow) {
                            isinsertxm = dbc.getInstance(getApplicationContext()).insertn_with_brno(nodestr, dev, w, xmDate, "xm", "1", currbrno, nodeint[2], currbrid, reqcnt);
                        } else {
                            isinsertxm = dbc.getInstance(getApplicationContext()).insertn_with_brno(nodestr, dev, w, xmDate, "xm", "0", currbrno, nodeint[2], currbrid, reqcnt);
                        }
                        // Unlike the "x" read, the removal records here are written only after a
                        // successful insert.
                        if (isinsertxm) {
                            try {
                                dbc.getInstance(getApplicationContext()).insert("ke", nodestr, "delnode");
                            } catch (Exception ex) {
                            }
                            try {
                                dbc.getInstance(getApplicationContext()).insertdelnode("xm", nodestr);
                            } catch (Exception ex) {
                            }
                            cntreq++;
                            try {
                                // This badge adds only the "xm" and "n" unanswered counts.
                                MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("xm") + dbc.getInstance(getApplicationContext()).messbrnotreplay("n"));
                            } catch (Exception ex) {
                            }
                            try {
                                frgmanage.getInstance().filllstv();
                            } catch (Exception ex) {
                            }
                            try {
                                FirebaseDatabase.getInstance().getReference().child("xm").child(nodestr).removeValue();
                            } catch (Exception ex) {
                            }
                            // The automatic blacklist reply here goes through Global.snd with node
                            // "xm".
                            int existblk = dbc.getInstance(getApplicationContext()).existblk(nodeint[1]);
                            if (existblk > 0) {
                                Global.snd(getApplicationContext(), nodeint[1], nodestr, "b", nodestr, "تم وضعه في القائمه السوداء بشكل اليا من الاداره العامه", "xm");
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                // Summary for the whole read, using the last child's time from xmDate.
                if (cntreq > 0) {
                    isinsertxm = false;
                    Global.showNotifsoundvib(getApplicationContext(), "وصول (" + cntreq + ") طلب من العملاء للفروع", getString(R.string.app_name), "وقت الارسال:" + xmDate);
                    cntreq = 0;
                    try {
                        frgreq.getInstance().listfill(sharedPreferences.getString("datstr", ""), sharedPreferences.getString("shrchstr", ""));
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads "y"; a child whose b equals this device's id from dbc.brid is passed to update_trans
     * with date d and "0", then announced and removed.
     */
    private void recive_uptrans() {
        transUpdRef = FirebaseDatabase.getInstance().getReference().child("y");

        transUpdRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                for (DataSnapshot dataSnapshot : dataSnapshot1.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        String key = dataSnapshot.getKey();
                        String bridid = map.get("b").toString();
                        String ddate = map.get("d").toString();
                        // A non-numeric b throws here, and the child stays on the server.
                        int bridint = Integer.parseInt(bridid);
                        int myid = dbc.getInstance(getApplicationContext()).brid(Global.getSerial(getApplicationContext()));
                        if (bridint == myid) {
                            boolean isu = dbc.getInstance(getApplicationContext()).update_trans(ddate, "0");
                            if (isu) {
                                // Notifies only when update_trans reports a change; otherwise the
                                // child stays for a later read.
                                Global.showNotifsoundvib(getApplicationContext(), "يمكنك الان حذف حركة (" + ddate + ") واضافتها مره اخرى", getString(R.string.app_name), "");
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("y").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                FirebaseDatabase.getInstance().getReference().child("y").child(key).removeValue();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows every child of "e" as a notification and stores it as an "m" row; it runs from
     * chk_if_new_notif when the "n" marker changes. Field i chooses the picture: "0" means text
     * only; otherwise f "0" means a drawable resource named i, and f "1" means an image named i,
     * stored through get_img or downloaded when not yet stored.
     */
    private void recive_notif() {

        notifRef = FirebaseDatabase.getInstance().getReference().child("e");

        notifRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                for (DataSnapshot dataSnapshot : dataSnapshot1.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                    try {
                        String key = dataSnapshot.getKey();
                        String title = map.get("t").toString();
                        String note = map.get("n").toString();
                        String isdown = map.get("f").toString();
                        String img = map.get("i").toString();
                        String dte1 = map.get("d").toString();
                        // The AM/PM markers are replaced for display only; the raw d is stored as
                        // insertn's eighth argument.
                        String dte = Global.convertLongtoDate(Long.valueOf(dte1)).replace("AM", "ص").replace("PM", "م");
                        // The notification is shown before insertn and whatever insertn returns.
                        if (img.equalsIgnoreCase("0")) {
                            Global.showNotifsoundvibbigtxt(getApplicationContext(), note, title, "وقت ارسال الاشعار:" + dte);
                            dbc.getInstance(getApplicationContext()).insertn(key, title + "\n" + note, "", dte, "m", "0", "", dte1, 0);
                        } else if (isdown.equalsIgnoreCase("0")) {
                            // getIdentifier looks up a drawable by the name in i and returns 0
                            // when none has that name.
                            int drawnotif = getResources().getIdentifier(img, "drawable", getApplicationContext().getPackageName());
                            Bitmap ic_notif = BitmapFactory.decodeResource(getApplicationContext().getResources(), drawnotif);
                            Global.showNotifsoundvibbigimg(getApplicationContext(), note, title, "وقت ارسال الاشعار:" + dte, ic_notif);
                            dbc.getInstance(getApplicationContext()).insertn(key, title + "\n" + note, "", dte, "m", "0", "", dte1, 0);
                        } else if (isdown.equalsIgnoreCase("1")) {
                            // A stored image skips the download; null sends the child to the
                            // Storage path below.
                            Bitmap img_notif = dbc.getInstance(getApplicationContext()).get_img(img);
                            if (img_notif != null) {
                                Global.showNotifsoundvibbigimg(getApplicationContext(), note, title, "وقت ارسال الاشعار:" + dte, img_notif);
                                dbc.getInstance(getApplicationContext()).insertn(key, title + "\n" + note, "", dte, "m", "0", "", dte1, 0);
                            } else {
                                // image not cached locally: download it from storage and cache it
                                FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Each child of "p" gives a Storage folder in f, and the
                                        // file fetched is f/<i>.png, so every child of "p" leads
                                        // to its own lookup, download, notification and insert.
                                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                            Map<String, Object> map = (Map<String, Object>) ds.getValue();
                                            try {
                                                String f = map.get("f").toString();

                                                FirebaseStorage.getInstance().getReference().child(f + "/" + img + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(final Uri uri) {
                                                        // Picasso's get() refuses the main thread, where this listener is called
                                                        new Thread(new Runnable() { @Override public void run() {
                                                        try {
                                                            // The downloaded bitmap is shown, stored as an "m"
                                                            // row and then saved through insert_img, so the next
                                                            // pass for the same name takes the get_img path.
                                                            Bitmap bitmap = Picasso.with(getApplicationContext()).load(uri).get();
                                                            Global.showNotifsoundvibbigimg(getApplicationContext(), note, title, "وقت ارسال الاشعار:" + dte, bitmap);
                                                            try {
                                                                dbc.getInstance(getApplicationContext()).insertn(key, title + "\n" + note, "", dte, "m", "0", "", dte1, 0);
                                                            } catch (Exception ex) {
                                                            }

                                                            dbc.getInstance(getApplicationContext()).insert_img(img, Global.img_to_byte(bitmap));

                                                        } catch (Exception ex) {
                                                        }
                                                        }}).start();
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    // Download-URL failures are ignored, so no
                                                    // notification is shown for that folder.
                                                    @Override
                                                    public void onFailure(@NonNull Exception exception) {

                                                    }

                                                });
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removes each child of "e" whose d is at least 9090 seconds, 2 hours 31 minutes 30 seconds,
     * older than the current time; both times are compared as text parsed with one pattern.
     */
    private void recive_notif_to_del() {

        notifDelRef = FirebaseDatabase.getInstance().getReference().child("e");

        notifDelRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                for (DataSnapshot dataSnapshot : dataSnapshot1.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                    try {


                        String datee1 = map.get("d").toString();
                        String datee = Global.convertLongtoDate(Long.valueOf(datee1));
                        String datenoww = Global.dnow("n");

                        // Both strings must match dd/MM/yyyy hh:mm:ss a with English AM/PM, which
                        // is why the markers are left untranslated here; a parse failure skips the
                        // child. Sent at 10:00:00 AM and checked at 12:31:30 PM the same day gives
                        // 9090 seconds, and the child is removed; at 12:31:29 PM it stays.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
                        Date date1 = sdf.parse(datee);
                        Date dateNow = sdf.parse(datenoww);

                        //in milliseconds
                        long diff = dateNow.getTime() - date1.getTime();

                        if(TimeUnit.MILLISECONDS.toSeconds(diff)>=9090)
                        {
                            delnotif("e/" + dataSnapshot.getKey()); // only this old notification
                        }

                    } catch (Exception ex) {}
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Reads "o": a changed n value, compared with the saved "chango", is saved and then triggers
     * recive_notif; s is always saved as "service_time", which sets how often the tick calls this
     * method, so s "5" gives a call every 6 ticks.
     */
    private void chk_if_new_notif(){
        notifRef = FirebaseDatabase.getInstance().getReference().child("o");

        notifRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                for (DataSnapshot dataSnapshot : dataSnapshot1.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                    try {


                        String chang = map.get("n").toString();
                        String service_time = map.get("s").toString();
                        // sharedPreferences is non-null here because LongOpnotif only starts after
                        // the tick has assigned it.
                        String chang1=sharedPreferences.getString("chango", "");
                        if(!chang.equalsIgnoreCase(chang1)) {
                            // Saved before recive_notif, so the next read with the same n skips
                            // the full notification pass.
                            Global.SavePreferences("chango",chang,getApplicationContext());
                            recive_notif();
                        }

                        Global.SavePreferences("service_time",service_time,getApplicationContext());

                    } catch (Exception ex) {}
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads "c" and sets isconn when any child has c "1"; it never sets isconn to false, leaving
     * that to the heavy block's connection check.
     */
    private void check_conn(){
        connRef = FirebaseDatabase.getInstance().getReference().child("c");
        connRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                    try {
                        String conn = (map.get("c").toString());
                        if(conn.equalsIgnoreCase("1")){
                            isconn=true;
                        }
                    }

                    catch(Exception ex){
                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads "a": a child with t "b" replaces the opening balance of branch b with amount a and
     * date d; any other t replaces the transaction for date d and branch b with fields a, w and i.
     * In both cases the delete call for the same date and branch runs before the insert.
     */
    private void recive_trans() {
        // Cleared when the read is registered, so only inserts from this read's callback can
        // trigger the backup.
        is_recive_trans = false;
        transRef = FirebaseDatabase.getInstance().getReference().child("a");

        transRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                for (DataSnapshot dataSnapshot : dataSnapshot1.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        String key = dataSnapshot.getKey();
                        String t = map.get("t").toString();
                        String a = map.get("a").toString();
                        String bridact = map.get("b").toString();
                        String date = map.get("d").toString();
                        if (t.equalsIgnoreCase("b")) {
                            // The balance is deleted whether or not insert_bal succeeds
                            // afterwards.
                            dbc.getInstance(getApplicationContext()).delete_bal(bridact);
                            // A balance child is removed only when insert_bal succeeds, and it
                            // does not set is_recive_trans, so balances never trigger the backup.
                            if ( dbc.getInstance(getApplicationContext()).insert_bal(a,date,bridact)) {
                                Global.showNotifsoundvib(getApplicationContext(), "تم استلام حركة الرصيد الافتتاحي لفرع", getString(R.string.app_name), dbc.getInstance(getApplicationContext()).getnamebranch(bridact));
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("a").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                FirebaseDatabase.getInstance().getReference().child("a").child(key).removeValue();
                            }
                        } else {
                            String i = map.get("i").toString();
                            String w = map.get("w").toString();
                            dbc.getInstance(getApplicationContext()).delete_trans(date, bridact);
                            boolean insert_trans = false;
                            try {
                                // The fourth argument is always 1; a failure throws into the inner
                                // catch and leaves insert_trans false, so the child stays on the
                                // server.
                                insert_trans = dbc.getInstance(getApplicationContext()).insert_trans(a, date, w, 1, bridact, i);
                            } catch (Exception ex) {
                            }
                            if (insert_trans) {
                                is_recive_trans = true;
                                try {
                                    dbc.getInstance(getApplicationContext()).insertdelnode("a", key);
                                } catch (Exception ex) {
                                }
                                Global.showNotifsoundvib(getApplicationContext(), "تم استلام حركة يوم " + date + " لفرع", getString(R.string.app_name), dbc.getInstance(getApplicationContext()).getnamebranch(bridact));
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("a").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                FirebaseDatabase.getInstance().getReference().child("a").child(key).removeValue();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                // After any transaction was stored in this read: delete the "img" data, back up
                // the database under "brall", then upload the file named by the saved "bpath". An
                // IOException from the backup skips the upload.
                if (is_recive_trans == true) {
                    is_recive_trans = false;
                    try {
                        dbc.getInstance(getApplicationContext()).deletedata("img");
                        dbc.getInstance(getApplicationContext()).BackupDatabase(getApplicationContext(), "brall");
                        upload(sharedPreferences.getString("bpath", ""));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads "n" and keeps children whose key's first comma part is this device's serial. Field w
     * is itself comma-separated: w[0] "a" allows the automatic blacklist reply, w[1] to w[3] go to
     * insertdevicea, and the whole w is stored as the message text.
     */
    private void recive_mess_from_cust() {
        isinsertra = false;
        cnta = 0;
        messRef = FirebaseDatabase.getInstance().getReference().child("n");

        messRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                for (DataSnapshot dataSnapshot : dataSnapshotp.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        String key = dataSnapshot.getKey();
                        String[] seriall = key.split(",");
                        String s = Global.getSerial(getApplicationContext());
                        if (s.equalsIgnoreCase(seriall[0])) {
                            String d = map.get("d").toString();
                            String w = map.get("w").toString();
                            // A w with fewer than four parts throws at the insertdevicea call
                            // inside its own try, leaving the device flag false; later the ww[0]
                            // check still works.
                            String[] ww = w.split(",");
                            Long aLong = Long.valueOf(d);
                            // Formatted here with the US-locale pattern instead of through
                            // convertLongtoDate; new Date reads d as epoch milliseconds.
                            Date date1 = new Date(aLong);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
                            String dti = sdf.format(date1);
                            stra = dti;
                            boolean isdevallow = false;
                            try {
                                isdevallow = dbc.getInstance(getApplicationContext()).insertdevicea(seriall[1], ww[1], ww[2], ww[3]);
                            } catch (Exception ex) {
                            }
                            if (isdevallow) {
                                isinsertra = dbc.getInstance(getApplicationContext()).insertn(key, w, "", dti, "n", "1", "", d, 0);
                            } else {
                                isinsertra = dbc.getInstance(getApplicationContext()).insertn(key, w, "", dti, "n", "0", "", d, 0);
                            }
                            // A stored child is recorded for removal, counted, shown in the branch
                            // list and badge, and removed from "n".
                            if (isinsertra) {

                                try{
                                    dbc.getInstance(getApplicationContext()).insertdelnode("n", key);
                                }
                                catch (Exception ex){}

                                cnta++;
                                try {
                                    frgmanagebr.getInstance().filllstv();
                                } catch (Exception ex) {
                                }
                                // Not in its own try, so an exception here skips the blacklist
                                // reply and the removal from "n" for this child.
                                MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("n") + dbc.getInstance(getApplicationContext()).messbrnotreplay("x"));
                                // The reply needs both a positive existblk for the key's second
                                // part and w[0] equal to "a"; sendReplyToCust then writes code "b"
                                // under "m" for this key.
                                int existblk = dbc.getInstance(getApplicationContext()).existblk(seriall[1]);
                                if (existblk > 0 && ww[0].equalsIgnoreCase("a")) {
                                    sendReplyToCust(getApplicationContext(), seriall[0], key, "b", "تم وضعه في القائمه السوداء بشكل اليا");
                                }
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("n").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                FirebaseDatabase.getInstance().getReference().child("n").child(key).removeValue();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                // isinsertra holds the result of the last matching child processed, and the notice
                // and sound follow that value.
                if (isinsertra) {
                    isinsertra = false;
                    cnta = 0;
                    Global.showNotifsoundvib(getApplicationContext(), "لديك طلبات تفعيل التطبيق من العملاء", getString(R.string.app_name), "وقت الارسال:" + stra);
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.pop);
                        mPlayer.start();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Handles "nn" like recive_mess_from_cust handles "n", but with no serial filter, with the
     * branch number and id from getcurr added through insertn_with_brno, and with no sound.
     */
    private void recive_mess_from_custm() {
        isinsertra = false;
        cnta = 0;
        messRef = FirebaseDatabase.getInstance().getReference().child("nn");

        messRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                for (DataSnapshot dataSnapshot : dataSnapshotp.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        String key = dataSnapshot.getKey();
                        String[] seriall = key.split(",");
                        String d = map.get("d").toString();
                        String w = map.get("w").toString();
                        String[] ww = w.split(",");
                        Long aLong = Long.valueOf(d);
                        // Here the time goes through convertLongtoDate, unlike the direct
                        // formatting in recive_mess_from_cust.
                        stra = Global.convertLongtoDate(aLong);
                        // Same lookup as the "xm" read: the second line of getcurr's text becomes
                        // currbrno, with "0" when it has no newline.
                        String currbrnamenamenoandid = dbc.getInstance(getApplicationContext()).getcurr(seriall[0], "name");
                        String currbrid = dbc.getInstance(getApplicationContext()).getidbrw(currbrnamenamenoandid);
                        String[] splitbrnamenoandid = currbrnamenamenoandid.split("\n");
                        boolean isdevallow = false;
                        try {
                            isdevallow = dbc.getInstance(getApplicationContext()).insertdevicea(seriall[1], ww[1], ww[2], ww[3]);
                        } catch (Exception ex) {
                        }
                        String currbrno = "0";
                        try {
                            currbrno = splitbrnamenoandid[1];
                        } catch (Exception ex) {
                        }
                        if (isdevallow) {
                            isinsertra = dbc.getInstance(getApplicationContext()).insertn_with_brno(key, w, "", stra, "n", "1", currbrno, d, currbrid, 0);
                        } else {
                            isinsertra = dbc.getInstance(getApplicationContext()).insertn_with_brno(key, w, "", stra, "n", "0", currbrno, d, currbrid, 0);
                        }
                        // The removal record is written under "nn" after a successful insert, and
                        // the child is then removed from "nn".
                        if (isinsertra) {
                            try{
                                dbc.getInstance(getApplicationContext()).insertdelnode("nn", key);
                            }
                            catch (Exception ex){}

                            cnta++;
                            try {
                                frgmanagebr.getInstance().filllstv();
                            } catch (Exception ex) {
                            }
                            MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("n") + dbc.getInstance(getApplicationContext()).messbrnotreplay("x"));
                            int existblk = dbc.getInstance(getApplicationContext()).existblk(seriall[1]);
                            if (existblk > 0 && ww[0].equalsIgnoreCase("a")) {
                                sendReplyToCust(getApplicationContext(), seriall[0], key, "b", "تم وضعه في القائمه السوداء بشكل اليا");
                            }
                            try {
                                FirebaseDatabase.getInstance().getReference().child("nn").child(key).removeValue();
                            } catch (Exception ex) {
                            }
                            FirebaseDatabase.getInstance().getReference().child("nn").child(key).removeValue();
                        }
                    } catch (Exception ex) {
                    }
                }
                if (isinsertra) {
                    isinsertra = false;
                    cnta = 0;
                    Global.showNotifsoundvib(getApplicationContext(), "وصول طلبات تفعيل التطبيق من العملاء", getString(R.string.app_name), "وقت الارسال:" + stra);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads replies under "m" addressed to this device by the key's second comma part, and turns
     * each reply code w into a stored "m" message. Some codes also change the "active" parameter:
     * "ra" stores reason m, "d" sets active "1" and bractive from the key's first part, "b" sets
     * active "3", "o" sets active "1" only when the key's fourth part is a positive count, and "r"
     * sets active "0" and stores reason m as a separate argument.
     */
    private void recive_replay_from_br() {
        rootm = FirebaseDatabase.getInstance().getReference().child("m");

        rootm.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                for (DataSnapshot dataSnapshot : dataSnapshot1.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        boolean isinsertb = false;
                        String messagecodebr = map.get("w").toString();
                        String key = dataSnapshot.getKey();
                        String ka[] = key.split(",");
                        // Unlike the "x" and "n" reads, the serial is compared with the key's
                        // second part, not the first.
                        String serialphone = Global.getSerial(getApplicationContext());
                        String serailcheckfrombr = ka[1];
                        if (serialphone.equalsIgnoreCase(serailcheckfrombr)) {
                            String datee1 = map.get("d").toString();
                            String datee = Global.convertLongtoDate(Long.valueOf(datee1));
                            // For a key "B,S,T,2" on device S, reqcntfrom is 2; a missing or
                            // non-numeric fourth part gives 0.
                            int reqcntfrom;
                            try {
                                reqcntfrom = Integer.parseInt(ka[3]);
                            } catch (Exception ex) {
                                reqcntfrom = 0;
                            }
                            // For "ra", "b", "o" and "r", the node is removed before the insert
                            // and regardless of its result; "d" is removed only in the success
                            // path below.
                            if (messagecodebr.equalsIgnoreCase("ra")) {
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("m").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                String message = map.get("m").toString();
                                messnotif = "تم رفض تفعيل التطبيق" + "\n" + "بسبب: " + message;
                                isinsertb = dbc.getInstance(getApplicationContext()).insertn(key, messnotif, "", datee, "m", "0", "", datee1, 0);
                            } else if (messagecodebr.equalsIgnoreCase("d")) {
                                // "d" sets active "1" and stores the branch id found from the
                                // key's first part as bractive; the message names that branch
                                // through get_namebr.
                                dbc.getInstance(getApplicationContext()).update_param("active", "1", "param");
                                String bractive = dbc.getInstance(getApplicationContext()).getcurr(ka[0], "id");
                                dbc.getInstance(getApplicationContext()).update_param("bractive", bractive, "param");
                                messnotif = "تم تفعيل التطبيق يمكنك الان تنفيذ الطلبات";
                                isinsertb = dbc.getInstance(getApplicationContext()).insertn(key, "تم تفعيل التطبيق من" + "\n" + dbc.getInstance(getApplicationContext()).get_namebr(bractive) + " يمكنك الان تنفيذ الطلبات", "", datee, "m", "0", "", datee1, 0);
                            } else if (messagecodebr.equalsIgnoreCase("b")) {
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("m").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                dbc.getInstance(getApplicationContext()).update_param("active", "3", "param");
                                messnotif = "تم وضعك في القائمه السوداء لن تستطيع استخدام التطبيق";
                                isinsertb = dbc.getInstance(getApplicationContext()).insertn(key, "تم وضعك في القائمه السوداء لن تستطيع استخدام التطبيق", "", datee, "m", "0", "", datee1, 0);
                            } else if (messagecodebr.equalsIgnoreCase("o")) {

                                try {
                                    FirebaseDatabase.getInstance().getReference().child("m").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                // The first get_activeloc row supplies the greeting's second line;
                                // an empty list makes get(0) throw, which ends this child in the
                                // outer catch after its removal.
                                List<list> locationsa = new ArrayList<>();
                                locationsa = dbc.getInstance(getApplicationContext()).get_activeloc();
                                // A positive count from the key switches active to "1" and adds
                                // the branch name to the text; otherwise only the receipt text is
                                // stored.
                                if (reqcntfrom > 0) {
                                    dbc.getInstance(getApplicationContext()).update_param("active", "1", "param");
                                    String bractive = dbc.getInstance(getApplicationContext()).getcurr(ka[0], "id");
                                    dbc.getInstance(getApplicationContext()).update_param("bractive", bractive, "param");
                                    isinsertb = dbc.getInstance(getApplicationContext()).insertn(key, (
                                            "أهلا وسهلا عميلنا الكريم:" + "\n" + locationsa.get(0).getF1() + "\n"
                                                    + "تم تفعيل التطبيق من" + "\n" +
                                                    dbc.getInstance(getApplicationContext()).get_namebr(bractive) + "" + "\n" +
                                                    "و يمكنك الان تنفيذ الطلبات" + "\n" +
                                                    "وقد تم استلام طلبك" + "\n" + "وسوف يتم تجهيزه وتوصيله اليك ان شاء الله" + "\n" + ""), "", datee, "m", "0", "", datee1, 0);
                                } else {
                                    isinsertb = dbc.getInstance(getApplicationContext()).insertn(key, (
                                            "أهلا وسهلا عميلنا الكريم:" + "\n" + locationsa.get(0).getF1() + "\n"
                                                    + "تم استلام طلبك" + "\n" +
                                                    "سيتم تجهيزه وتوصيله اليك ان شاء الله" + "\n"), "", datee, "m", "0", "", datee1, 0);
                                }
                                messnotif = "تم استلام طلبك" + "\n" + "سيتم تجهيزه وتوصيله اليك ان شاء الله";
                            } else if (messagecodebr.equalsIgnoreCase("r")) {
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("m").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                String message = map.get("m").toString();
                                messnotif = "تم رفض طلبك والسبب:" + "\n" + message;
                                List<list> locationsr = new ArrayList<>();
                                // "r" sets active to "0" and passes reason m as insertn's third
                                // argument instead of inside the text.
                                locationsr = dbc.getInstance(getApplicationContext()).get_activeloc();
                                dbc.getInstance(getApplicationContext()).update_param("active", "0", "param");
                                isinsertb = dbc.getInstance(getApplicationContext()).insertn(key, ("أهلا وسهلا عميلنا الكريم:" + "\n" + locationsr.get(0).getF1() + "\n"
                                        + "تم رفض طلبك والسبب:" + "\n"), message, datee, "m", "0", "", datee1, 0);
                            }
                            // Recorded for later removal for every matching child, whatever its
                            // code and whatever the insert returned.
                            try {
                                dbc.getInstance(getApplicationContext()).insert("ke", key, "delnode");
                            } catch (Exception ex) {
                            }
                            // A stored reply is recorded under "m", the value of maxreq is passed
                            // as text to del_reqcnt, the node is removed, and the notification,
                            // badge and account list follow.
                            if (isinsertb) {
                                try {
                                    dbc.getInstance(getApplicationContext()).insertdelnode("m", key);
                                } catch (Exception ex) {
                                }
                                int getmax = dbc.getInstance(getApplicationContext()).maxreq();
                                dbc.getInstance(getApplicationContext()).del_reqcnt(String.valueOf(getmax));
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("m").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                try {
                                    FirebaseDatabase.getInstance().getReference().child("m").child(key).removeValue();
                                } catch (Exception ex) {
                                }
                                // Shows messnotif, which each code branch set to a shorter text
                                // than the stored message.
                                Global.showNotifsoundvibbigtxtcust(getApplicationContext(), messnotif, getString(R.string.app_name), "وقت الارسال:" + datee);
                                try {
                                    MainActivityM.getInstance().addBadgeView3(getApplicationContext(), dbc.getInstance(getApplicationContext()).messcustnotread("m"));
                                } catch (Exception ex) {
                                }
                                // Not in its own try; being the last step, a throw here leaves
                                // nothing else undone for this child.
                                frgmyacc.getInstance().filllstv();
                            }
                        }
                    } catch (Exception ex) {}
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads "mm" and turns each reply code into management-side text through insertreplay, with
     * the branch number from the second line of getcurr for the key's first part. Unlike
     * recive_replay_from_br there is no serial filter and no parameter change. "ra" and "r" append
     * reason m, "d" picks its text by whether t is "net", "b" and "o" use fixed text, and "t"
     * stores m as sent.
     */
    private void recive_replay_from_brm() {
        cntreplay = 0;
        replayBrmRef = FirebaseDatabase.getInstance().getReference().child("mm");

        replayBrmRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                // Cleared once per read, before the loop, not per child.
                isinsertmm = false;
                for (DataSnapshot dataSnapshot : dataSnapshotp.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        String key = dataSnapshot.getKey();
                        String[] k = key.split(",");
                        String d = map.get("d").toString();
                        String w = map.get("w").toString();
                        // branch[1] throws when the name text has no second line, and the catch
                        // then skips the child.
                        String namebranch = dbc.getInstance(getApplicationContext()).getcurr(k[0], "name");
                        String[] branch = namebranch.split("\n");

                        Long aLong = Long.valueOf(d);
                        mmDate = Global.convertLongtoDate(aLong);
                        if (w.equalsIgnoreCase("ra")) {
                            String rason = map.get("m").toString();
                            isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, "تم رفض تفعيل التطبيق للعميل" + "\n" + "بسبب:" + rason, mmDate, branch[1]);
                        } else if (w.equalsIgnoreCase("d")) {
                            String t = map.get("t").toString();
                            if (t.equalsIgnoreCase("net")) {
                                isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, "تم تفعيل التطبيق للعميل عن طريق النت", mmDate, branch[1]);
                            }
                            else {
                                isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, "تم تفعيل التطبيق للعميل عن طريق الرسائل", mmDate, branch[1]);}

                        } else if (w.equalsIgnoreCase("b")) {
                            isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, "تم وضع العميل في القائمه السوداء", mmDate, branch[1]);
                        } else if (w.equalsIgnoreCase("o")) {
                            isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, "تم استلام طلب العميل والموافقه عليه", mmDate, branch[1]);

                        } else if (w.equalsIgnoreCase("r")) {
                            String rason = map.get("m").toString();
                            isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, "تم رفض الطلب بسبب" + "\n" + rason, mmDate, branch[1]);

                        } else if (w.equalsIgnoreCase("t")) {
                            String msg = map.get("m").toString();
                            isinsertmm = dbc.getInstance(getApplicationContext()).insertreplay(key, msg, mmDate, branch[1]);
                        }
                        // Recorded for later removal for each child processed, whether stored or
                        // not.
                        try {
                            dbc.getInstance(getApplicationContext()).insert("ke", key, "delnode");
                        } catch (Exception ex) {
                        }
                        // A stored reply is recorded under "mm", counted, shown in the badge (x +
                        // xm + n) and the manage list, and removed from "mm".
                        if (isinsertmm) {
                            try{
                                dbc.getInstance(getApplicationContext()).insertdelnode("mm", key);
                            }
                            catch (Exception ex){}

                            cntreplay++;
                            try {
                                MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("x") + dbc.getInstance(getApplicationContext()).messbrnotreplay("xm") + dbc.getInstance(getApplicationContext()).messbrnotreplay("n"));
                            } catch (Exception ex) {
                            }
                            try {
                                frgmanage.getInstance().filllstv();
                            } catch (Exception ex) {
                            }
                            FirebaseDatabase.getInstance().getReference().child("mm").child(key).removeValue();
                        }
                    } catch (Exception ex) {
                    }
                }
                // One summary per read with the count and the last child's time, then the request
                // list is refilled with the saved filters.
                if (isinsertmm) {
                    isinsertmm = false;
                    Global.showNotifsoundvib(getApplicationContext(), "تم الرد على (" + cntreplay + ") طلب من الفروع", getString(R.string.app_name), "وقت الارسال:" + mmDate);
                    cntreplay = 0;
                    try {
                        frgreq.getInstance().listfill(sharedPreferences.getString("datstr", ""), sharedPreferences.getString("shrchstr", ""));
                    } catch (Exception ex) {
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads "rr": each child with n, u, q, p and d is offered to insert_returnw; if it is refused,
     * update_q_returnw is tried for the same name, unit, key and d. Either success counts and
     * removes the child from "rr"; only the update path records the key through insertdelnode.
     */
    private void recive_returnw() {
        cntrr = 0;
        returnRef = FirebaseDatabase.getInstance().getReference().child("rr");

        returnRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                for (DataSnapshot dataSnapshot : dataSnapshotp.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        // key is declared before the reads so both the insert path and the update
                        // path can use it.
                        boolean isinserted = false;String key="";
                            key = dataSnapshot.getKey();
                            String name = map.get("n").toString();
                            String unit = map.get("u").toString();
                            String q = map.get("q").toString();
                            String p = map.get("p").toString();
                            String d = map.get("d").toString();
                            // A missing field throws before this call, so the child stays on the
                            // server and is skipped.
                            isinserted = dbc.getInstance(getApplicationContext()).insert_returnw(name, unit, q, p, key, d);

                        // First-time path: counted and removed without a removal record.
                        if (isinserted) {
                            cntrr++;
                            isinsertrr = true;
                            try {
                                FirebaseDatabase.getInstance().getReference().child("rr").child(key).removeValue();
                            } catch (Exception ex) {
                            }
                            FirebaseDatabase.getInstance().getReference().child("rr").child(key).removeValue();
                        }
                        else {
                            // already known: update the quantity instead
                            if (dbc.getInstance(getApplicationContext()).update_q_returnw(name, unit, key, d)) {
                                try{
                                dbc.getInstance(getApplicationContext()).insertdelnode("rr", key);
                            }
                                catch (Exception ex){}
                                cntrr++;
                           isinsertrr = true;
                            try {
                                FirebaseDatabase.getInstance().getReference().child("rr").child(key).removeValue();
                            } catch (Exception ex) {
                            }
                            FirebaseDatabase.getInstance().getReference().child("rr").child(key).removeValue();
                            
                        }
                    }
                    } catch (Exception ex) {
                    }
                }
                // One summary for all returns stored in this read.
                if (isinsertrr) {
                    isinsertrr = false;
                    Global.showNotifsoundvib(getApplicationContext(), "تم ارجاع" + " (" + cntrr + ") " + "وجبه من بعض الفروع", getString(R.string.app_name), "");
                    cntrr = 0;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes one addition row under aa/<id> with fields n, u, q, p, d (from device) and o (from
     * oth), then marks the row for that id in "additionw" with net "1". The mark is made when a
     * single read of "aa" returns, and that read is not tied to the write's completion.
     */
    private void sndaddition(String name, String unit, String q, String price, String id, String device, String oth) {
        try {
            rootb = FirebaseDatabase.getInstance().getReference();
        } catch (Exception ex) {
        }
        // An empty update map writes nothing; the row's own fields go through updateChildren on
        // the child, which leaves any other fields of that child as they are.
        rootb = FirebaseDatabase.getInstance().getReference().child("aa");
        HashMap<String, Object> childupdate = new HashMap<>();
        rootb.updateChildren(childupdate);
        DatabaseReference messageRoot1 = rootb.child(id);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("n", name);
        map2.put("u", unit);
        map2.put("q", q);
        map2.put("p", price);
        map2.put("d", device);
        map2.put("o", oth);
        messageRoot1.updateChildren(map2);
        rootb.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                try {
                    // update_param here takes a column, value, table and a where column and value;
                    // a failure is ignored and the row stays unsent for the next heavy block.
                    dbc.getInstance(getApplicationContext()).update_param("net", "1", "additionw", "id", id);
                } catch (Exception ex) {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Handles "aa" like recive_returnw handles "rr", with the extra field o passed to
     * insert_additionw; a refused insert falls back to update_q_addition, which alone writes a
     * removal record.
     */
    private void recive_addition() {
        cntaa = 0;
        additionRef = FirebaseDatabase.getInstance().getReference().child("aa");

        additionRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                for (DataSnapshot dataSnapshot : dataSnapshotp.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    try {
                        boolean isinserted = false;String key="";
                            key = dataSnapshot.getKey();
                            String name = map.get("n").toString();
                            String unit = map.get("u").toString();
                            String q = map.get("q").toString();
                            String p = map.get("p").toString();
                            String d = map.get("d").toString();
                            String o = map.get("o").toString();
                            isinserted = dbc.getInstance(getApplicationContext()).insert_additionw(name, unit, q, p, key, d, o);

                        // First-time path: counted and removed from "aa" without a removal record.
                        if (isinserted) {
                            cntaa++;
                            isinsertaa = true;
                            try {
                                FirebaseDatabase.getInstance().getReference().child("aa").child(key).removeValue();
                            } catch (Exception ex) {
                            }
                            FirebaseDatabase.getInstance().getReference().child("aa").child(key).removeValue();
                        }
                        else {
                            // already known: update the quantity instead
                            if (dbc.getInstance(getApplicationContext()).update_q_addition(name, unit, key, d)) {
                                try{
                                dbc.getInstance(getApplicationContext()).insertdelnode("aa", key);
                            }
                                catch (Exception ex){}
                                cntaa++;
                           isinsertaa = true;
                            try {
                                FirebaseDatabase.getInstance().getReference().child("aa").child(key).removeValue();
                            } catch (Exception ex) {
                            }
                            FirebaseDatabase.getInstance().getReference().child("aa").child(key).removeValue();
                            
                        }
                    }
                    } catch (Exception ex) {
                    }
                }
                // One summary for all additions stored in this read.
                if (isinsertaa) {
                    isinsertaa = false;
                    Global.showNotifsoundvib(getApplicationContext(), "تم استبدال" + " (" + cntaa + ") " + "وجبات من بعض الفروع", getString(R.string.app_name), "");
                    cntaa = 0;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes a reply code and a server timestamp under m/<key>; once a read of "m" returns, it
     * updates the local "n" row for that key with mess and the current time and refreshes the
     * branch list and badge.
     */
    private void sendReplyToCust(Context context, String brserial, String key, String replycode, final String mess) {
        try {
            root = FirebaseDatabase.getInstance().getReference();
        } catch (Exception ex) {
        }
        root = FirebaseDatabase.getInstance().getReference().child("m");
        HashMap<String, Object> childupdate = new HashMap<>();
        root.updateChildren(childupdate);
        DatabaseReference messageRoot1 = root.child(key);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("w", replycode);
        // ServerValue.TIMESTAMP is replaced by the server's clock in milliseconds, which is why
        // readers of "m" parse d with Long.valueOf.
        map2.put("d", ServerValue.TIMESTAMP);
        messageRoot1.updateChildren(map2);

        root.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                try {
                    // update_n takes the key, the message, the type "n" and the current time text
                    // from Global.dnow("n").
                    dbc.getInstance(getApplicationContext()).update_n(key, mess, "n", Global.dnow("n"));
                    try {
                        frgmanagebr.getInstance().filllstv();
                    } catch (Exception ex) {
                    }
                    MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("n") + dbc.getInstance(getApplicationContext()).messbrnotreplay("x"));

                } catch (Exception ex) {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removes node bottombrOrCust/ke; the local delete_node(ke) runs on every completion,
     * successful or not. With delnodcheck true, each failure issues another removal under "mm"
     * with the same flag, so a key that keeps failing there keeps being retried.
     */
    private void delnode(final String bottombrOrCust, String ke, final boolean delnodcheck) {

        FirebaseDatabase.getInstance().getReference().child(bottombrOrCust).child(ke).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // on failure retry the same key under "mm"
                        if (delnodcheck && !task.isSuccessful()) {
                            delnode("mm", ke, delnodcheck);
                        }
                        try {
                            dbc.getInstance(getApplicationContext()).delete_node(ke);
                        } catch (Exception ex) {
                        }
                    }
                });
    }

    /**
     * Removes the child at a slash path such as "e/<key>"; the result is ignored.
     */
    private void delnotif(final String path) {

        FirebaseDatabase.getInstance().getReference().child(path).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }
    /**
     * Takes the first get_del_nod row, calls update_delnode with it, and removes node/key remotely
     * with F1 as the node and F2 as the key; only a successful removal calls delete_node for that
     * pair. Called every tick, so one row is handled per 2 seconds.
     */
    private void delnode() {
        try {
            ArrayList<list> listtt = new ArrayList<>();
            // The final list lets the completion listener read the same first row later.
            final ArrayList<list> finalLista = dbc.getInstance(getApplicationContext()).get_del_nod();
            if (finalLista.size() > 0) {
                // update_delnode runs before the removal and whatever its outcome.
                dbc.getInstance(getApplicationContext()).update_delnode(finalLista.get(0).getF2(), finalLista.get(0).getF1());
                FirebaseDatabase.getInstance().getReference().child(finalLista.get(0).getF1()).child(finalLista.get(0).getF2()).removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // A failed removal leaves the row in place, so a later tick can
                                // pick it up again.
                                if (task.isSuccessful()) {
                                    try {
                                        dbc.getInstance(getApplicationContext()).delete_node(finalLista.get(0).getF2(), finalLista.get(0).getF1());
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        });
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Does the same as delnode() for the first row of get_del_nod_thatcheck, without the
     * update_delnode step.
     */
    private void delnodeaftercheck() {
        try {
            ArrayList<list> listtt = new ArrayList<>();
            final ArrayList<list> finalLista = dbc.getInstance(getApplicationContext()).get_del_nod_thatcheck();
            if (finalLista.size() > 0) {
                FirebaseDatabase.getInstance().getReference().child(finalLista.get(0).getF1()).child(finalLista.get(0).getF2()).removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    try {
                                        dbc.getInstance(getApplicationContext()).delete_node(finalLista.get(0).getF2(), finalLista.get(0).getF1());
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Takes the first getreplay row (F1 to F4) and passes it to update_replay and then to
     * update_nmanager for "xm"; when that reports success, the reply is deleted through
     * delete_replay with F1 and F4, and the request list, badge and manage list are refreshed.
     * With no rows, get(0) at the update_nmanager call throws and the catch ends the call.
     */
    private void updaten() {
        try {
            ArrayList<list> listtt = new ArrayList<>();
            listtt = dbc.getInstance(getApplicationContext()).getreplay();
            if (listtt.size() > 0) {
                dbc.getInstance(getApplicationContext()).update_replay(listtt.get(0).getF1(), listtt.get(0).getF2(), listtt.get(0).getF3(), listtt.get(0).getF4());
            }
            boolean isabr = dbc.getInstance(getApplicationContext()).update_nmanager(listtt.get(0).getF1(), listtt.get(0).getF2(), "xm", listtt.get(0).getF3(), listtt.get(0).getF4());
            if (isabr) {
                // delete_replay takes F1 and F4, the same values that identify the row in
                // update_nmanager.
                dbc.getInstance(getApplicationContext()).delete_replay(listtt.get(0).getF1(), listtt.get(0).getF4());
                try {
                    frgreq.getInstance().listfill(sharedPreferences.getString("datstr", ""), sharedPreferences.getString("shrchstr", ""));
                } catch (Exception ex) {
                }

                try {
                    MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("x") + dbc.getInstance(getApplicationContext()).messbrnotreplay("xm") + dbc.getInstance(getApplicationContext()).messbrnotreplay("n"));
                } catch (Exception ex) {
                }
                frgmanage.getInstance().filllstv();
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Same steps as updaten for the first getreplayaftercheck row, without the update_replay call;
     * with no rows, get(0) throws and the catch ends the call.
     */
    private void updatenafterchk() {
        try {
            ArrayList<list> listtt = new ArrayList<>();
            listtt = dbc.getInstance(getApplicationContext()).getreplayaftercheck();
            boolean isabr = dbc.getInstance(getApplicationContext()).update_nmanager(listtt.get(0).getF1(), listtt.get(0).getF2(), "xm", listtt.get(0).getF3(), listtt.get(0).getF4());
            if (isabr) {
                dbc.getInstance(getApplicationContext()).delete_replay(listtt.get(0).getF1(), listtt.get(0).getF4());
                try {
                    frgreq.getInstance().listfill(sharedPreferences.getString("datstr", ""), sharedPreferences.getString("shrchstr", ""));
                } catch (Exception ex) {
                }

                try {
                    MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("x") + dbc.getInstance(getApplicationContext()).messbrnotreplay("xm") + dbc.getInstance(getApplicationContext()).messbrnotreplay("n"));
                } catch (Exception ex) {
                }
                frgmanage.getInstance().filllstv();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs right after updatenafterchk on each tick in mode "2" and reads the same
     * getreplayaftercheck list again, passing type "n" instead of "xm" to update_nmanager.
     */
    private void updaten_n() {
        try {
            ArrayList<list> listtt = new ArrayList<>();
            listtt = dbc.getInstance(getApplicationContext()).getreplayaftercheck();
            boolean isabr = dbc.getInstance(getApplicationContext()).update_nmanager(listtt.get(0).getF1(), listtt.get(0).getF2(), "n", listtt.get(0).getF3(), listtt.get(0).getF4());
            if (isabr) {
                dbc.getInstance(getApplicationContext()).delete_replay(listtt.get(0).getF1(), listtt.get(0).getF4());
                try {
                    frgreq.getInstance().listfill(sharedPreferences.getString("datstr", ""), sharedPreferences.getString("shrchstr", ""));
                } catch (Exception ex) {
                }

                try {
                    MainActivityM.getInstance().addBadgeView4(getApplicationContext(), dbc.getInstance(getApplicationContext()).messbrnotreplay("x") + dbc.getInstance(getApplicationContext()).messbrnotreplay("xm") + dbc.getInstance(getApplicationContext()).messbrnotreplay("n"));
                } catch (Exception ex) {
                }
                frgmanage.getInstance().filllstv();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends only the first row of getaddition_not_sendnet per heavy block. Fields map as F1 name,
     * F2 unit, F3 quantity, F4 price, F6 id and F7 device, with F5 passed last as the other value.
     */
    private void sendaddition() {
        try {
            ArrayList<list> listtt = new ArrayList<>();
            listtt = dbc.getInstance(getApplicationContext()).getaddition_not_sendnet();
            if (listtt.size() > 0) {
                sndaddition(listtt.get(0).getF1(), listtt.get(0).getF2(), listtt.get(0).getF3(), listtt.get(0).getF4(), listtt.get(0).getF6(), listtt.get(0).getF7(), listtt.get(0).getF5());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * For every child of "u", uploads the file at path into Storage folder f under the file's own
     * name; each successful upload then calls impname, so several children lead to several impname
     * calls.
     */
    private void upload(final String path) {
        root = FirebaseDatabase.getInstance().getReference().child("u");
        root.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshotr) {
                for (DataSnapshot dataSnapshot : dataSnapshotr.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    String f = map.get("f").toString();
                    StorageReference childRef = FirebaseStorage.getInstance().getReference();
                    // Uri.fromFile keeps the file name as the last segment, so "/dir/file.db"
                    // uploads as f/file.db.
                    Uri uri = Uri.fromFile(new File(path));
                    UploadTask uploadTask = childRef.child(f + "/" + uri.getLastPathSegment()).putFile(uri);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Failures are ignored; only a successful upload writes the name
                            // record and shows the backup notice.
                            impname();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the saved "dbnm" value as n under impn/all/k, then shows a backup notification once a
     * read of impn/all returns.
     */
    private void impname() {
        // A local SharedPreferences from the base context hides the field of the same name inside
        // this method.
        final SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        try {
            root = FirebaseDatabase.getInstance().getReference();
        } catch (Exception ex) {
        }
        root = FirebaseDatabase.getInstance().getReference().child("impn").child("all");
        HashMap<String, Object> childupdate = new HashMap<>();
        Date date = new Date();
        SimpleDateFormat sdfhour = new SimpleDateFormat("k", Locale.US);

        root.updateChildren(childupdate);
        DatabaseReference messageRoot1 = root.child("k");
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("n", sharedPreferences.getString("dbnm", ""));
        messageRoot1.updateChildren(map2);
        root.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    Global.showNotifsoundvib(getApplicationContext(), "تم عمل نسخه احتياطيه للسرفر", "نسخه احتياطيه اليه", "");
                } catch (Exception ex) {
                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sets b/<brid>/o to whtdo ("1" from an opening time, "0" from a closing time), then raises
     * the counter field b of the "ch" children by one. Every failure path, whether no network, a
     * thrown exception, an unsuccessful write or a cancelled read, calls isconn with an open or
     * close warning chosen by whether whtdo is "1".
     */
    private void upd_br_stop_or_run_doam(final String brid, final String whtdo) {
        if (Global.isNetworkConnected(getApplicationContext())) {
            try {
                FirebaseDatabase.getInstance().getReference().child("b").child(brid).child("o")
                        .setValue(whtdo).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            try {
                                // bump the change counter so other devices notice the update
                                rootexchane = FirebaseDatabase.getInstance().getReference().child("ch");
                                // The counter is raised only after the write to the branch
                                // succeeds.
                                rootexchane.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshotp) {
                                        for (DataSnapshot data : dataSnapshotp.getChildren()) {
                                            Map<String, Object> map = (Map<String, Object>) data.getValue();
                                            // lastvalue is the child's b parsed from its text; a
                                            // second read of "ch" then writes lastvalue + 1 back
                                            // as text, so "41" becomes "42".
                                            final int lastvalue = Integer.parseInt(map.get("b").toString());
                                            rootexchane.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                                                        try {
                                                            data.getRef().child("b").setValue(String.valueOf(lastvalue + 1));
                                                        } catch (Exception ex) {
                                                            String msg = "";
                                                            if (whtdo.equalsIgnoreCase("1"))
                                                                msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                                                            else
                                                                msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                                                            isconn(msg);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    String msg = "";
                                                    if (whtdo.equalsIgnoreCase("1"))
                                                        msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                                                    else
                                                        msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                                                    isconn(msg);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        String msg = "";
                                        if (whtdo.equalsIgnoreCase("1"))
                                            msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                                        else
                                            msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                                        isconn(msg);
                                    }
                                });
                            } catch (Exception ex) {
                                String msg = "";
                                if (whtdo.equalsIgnoreCase("1"))
                                    msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                                else
                                    msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                                isconn(msg);
                            }
                        } else {
                            String msg = "";
                            if (whtdo.equalsIgnoreCase("1"))
                                msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                            else
                                msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                            isconn(msg);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception ex) {
                        String msg = "";
                        if (whtdo.equalsIgnoreCase("1"))
                            msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                        else
                            msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                        isconn(msg);
                    }
                });
            } catch (Exception ex) {
                String msg = "";
                if (whtdo.equalsIgnoreCase("1"))
                    msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
                else
                    msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
                isconn(msg);
            }
        } else {
            String msg = "";
            if (whtdo.equalsIgnoreCase("1"))
                msg = "فشلت محاولة فتح الفرع بشكل اليا الرجاء الفتح بشكل يدوي";
            else
                msg = "فشلت محاولة غلق الفرع بشكل اليا الرجاء الغلق بشكل يدوي";
            isconn(msg);
        }
    }
/**
 * Plays the alarm sound, shows a warning notification with msg, then replays on each completion
 * while repeat is at most 5: completions 1 to 5 restart the sound and the sixth stops it, for six
 * plays in all.
 */
private  void isconn(String msg){
    MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
    mPlayer.start();
    Global.showNotifsoundvibbigtxt(getApplicationContext(), msg, "تحذير", "");
    // repeat is a field, so a new call resets the count for an alarm that is still playing as
    // well.
    repeat=0;
    // replay the alarm a few more times
    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            repeat++;
            if(repeat<=5) {
                mPlayer.seekTo(0);
                mPlayer.start();
            }
        }
    });

}
}
