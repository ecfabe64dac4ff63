/*
 * Shows a home screen of branches and offers from a local store kept by dbc, and refreshes that
 * store from the Firebase Realtime Database only when a remote change marker differs from the one
 * saved locally. ref chooses between local rows and a network check. The check runs LongOpbr,
 * which reads the "ch" node and, for each marker, either redraws from local rows or calls the
 * matching fetch method; that method calls dbc.deletedata, inserts each remote child through dbc,
 * saves the new marker and redraws its list. Tapping a branch or offer records the chosen branch
 * through dbc and preferences, then asks MainActivityM to switch to the "frgw" screen. The
 * spinner, the status text, both lists, the dialogs and the static instance are fields shared by
 * all these callbacks.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Built on the framework android.app.Fragment. onCreateView stores the running instance in
 * frgmainstatic, so code with no reference to this fragment can still reach it through getInstance
 * and call the public ref.
 */
public class frgmain extends Fragment {
    /**
     * Loading indicator for the whole screen. Each fetch callback hides it on its first successful
     * insert, and onCancelled or the 20-second timer in ref also hides it.
     */
    ProgressBar progressBar;
    /**
     * Blocking dialog for an offer deletion. The delete confirmation creates and shows it just
     * before calling delq, and delq's completion dismisses it, so it must be assigned before delq
     * runs.
     */
    ProgressDialog progressDialog;
    /**
     * Blocking dialog for a meal-data refresh. LongOpbr shows it when the "w" marker changes, and
     * LongOpw's callback dismisses it on data or on cancel.
     */
    ProgressDialog progressDialogw;
    /**
     * Status text under the spinner. It shows the waiting text while loading and the connection
     * message on failure. The fetches and showbr set it to GONE, so a message written later stays
     * invisible until something makes it visible again.
     */
    TextView progtxt;
    /**
     * Each fetch method reassigns its own reference to the node it reads and registers a
     * single-value listener on it. The fields keep the last reference and are not read again here.
     */
    private DatabaseReference governoratesRef, offersRef, rootbrt, rootw, rootchang;
    /**
     * Adapter for the offer strip. showq replaces it with a new instance on every call.
     */
    HorizontalAdapter horizontalAdapter;
    RecyclerView recv;
    /**
     * Branch list. Its item click handler reads the branch number back from each row's number
     * view.
     */
    ListView branchList;
    /**
     * Meal marker passed from LongOpbr to LongOpw. LongOpbr sets it just before starting the task,
     * and the task's callback saves it under "chw" after a successful insert, so the field carries
     * the value across the asynchronous hop.
     */
    String chw;
    private DatabaseReference rootbr;
    TextView badge;
    /**
     * Phone-number dialog. A tap on a branch's numbers button creates a new one and stores it
     * here. The OK button dismisses whatever this field holds when it is pressed.
     */
    Dialog dialog;
    SharedPreferences sharedPreferences;
    /**
     * Set in onCreateView and returned by getInstance. It holds the most recently created view's
     * fragment.
     */
    public static frgmain frgmainstatic;

    /**
     * Builds the view, records this instance, wires the branch tap handler and then loads data
     * with ref(false). Because ref runs before the view is returned, the fields it touches are
     * assigned just above it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmain, container, false);
        // LongOpbr reads the change markers from this preferences file. It compares them with the
        // values the fetch methods pass to Global.SavePreferences under the same key names.
        sharedPreferences = inflater.getContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        // Assigned before ref runs, so getInstance returns this fragment from this point until
        // another instance replaces it.
        frgmainstatic = this;


        progressBar = view.findViewById(R.id.progress);
        progtxt = view.findViewById(R.id.testinternet);
        badge = view.findViewById(R.id.badge);
        try {
            // Unless the button mode param "enable_butt" is "1", the selection is reset with the
            // no-argument update_selected_br every time the view is created. Any exception from
            // this block is ignored, and the view is still built.
            if (!dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("1")) {
                dbc.getInstance(getActivity()).update_selected_br();
            }
        } catch (Exception ex) {
        }

        recv = view.findViewById(R.id.recycler_view);
        branchList = view.findViewById(R.id.listbr);


        // A branch tap reads the branch number from the tapped row's number view, which
        // MyArrayAdapter fills with F1. There are three paths on "enable_butt": "2" selects and
        // opens at once, any value other than "1" or "2" runs the account checks below, and "1"
        // falls to the last branch.
        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TextView textView = view.findViewById(R.id.number);
                // Mode "2": the selection is reset, the tapped branch is selected and saved as
                // "br", and the meals screen opens with no prompt.
                if (dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("2")) {
                    dbc.getInstance(getActivity()).update_selected_br();
                    dbc.getInstance(getActivity()).update_selected_br(textView.getText().toString());
                    Global.SavePreferences("br", textView.getText().toString(), getActivity());
                    callw();
                } else if (!dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("1")) {
                    dbc.getInstance(getActivity()).update_selected_br();
                    dbc.getInstance(getActivity()).update_selected_br(textView.getText().toString());
                    Global.SavePreferences("br", textView.getText().toString(), getActivity());
                    if (dbc.getInstance(getActivity()).getparam("active", "param").equalsIgnoreCase("0")) {
                        // Confirming saves the branch as "bracustselect" and opens meals.
                        // Declining only shows a hint and leaves this screen in place, although
                        // the selection made above stands.
                        DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Global.SavePreferences("bracustselect", textView.getText().toString(), getActivity());
                                        callw();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Global.don(getActivity(), "ابحث عن الفرع القريب منك");
                                        break;
                                }
                            }
                        };
                        // get_namebr is split on newlines, and its second line names the branch in
                        // the message. The result must therefore hold at least two lines for
                        // block1[1] to exist.
                        String[] block1 = dbc.getInstance(getActivity()).get_namebr(textView.getText().toString()).split("\n");

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        // This prompt cannot be cancelled, so the user must answer with one of the
                        // two buttons.
                        builder1.setMessage("هل " + block1[1] + " هو الاقرب منك\n\n" +
                                        "يجب ان تختار الفرع القريب منك حتى لا يتم رفض طلباتك بسبب بعد المسافه")
                                .setPositiveButton("نعم", dialogClickListener1)
                                .setNegativeButton("لا", dialogClickListener1).setIcon(R.drawable.ic_action_warning).setTitle("تنبيه!                                    ")
                                .setCancelable(false)
                                .show();
                    } else if (dbc.getInstance(getActivity()).getparam("active", "param").equalsIgnoreCase("1")) {
                        // A tap on the branch already registered as "bractive" goes straight to
                        // the meals screen, with no warning.
                        if (textView.getText().toString().equalsIgnoreCase(dbc.getInstance(getActivity()).getparam("bractive", "param"))) {
                            callw();
                        } else {
                            // For any other branch, the positive button calls
                            // MainActivityM.callpersonal, and the negative button opens meals
                            // anyway. This dialog can be cancelled, which does neither.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            MainActivityM.getInstance().callpersonal();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            callw();
                                            break;
                                    }
                                }
                            };
                            String[] block1 = dbc.getInstance(getActivity()).get_namebr(textView.getText().toString()).split("\n");
                            // Names the registered branch for the message. It reads the "bractive"
                            // param and has the same two-line requirement as block1.
                            String[] block2 = dbc.getInstance(getActivity()).get_namebr(dbc.getInstance(getActivity()).getparam("bractive", "param")).split("\n");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("عميلنا الكريم انت تطلب الان من " + block1[1] + "\n\nولقد سجلت مسبقا في " + block2[1] + "\n\nاذا كنت تريد فعلا الطلب من هذا الفرع يجب عليك تغيير عنوانك لكي لا يتم رفض طلبك")
                                    .setPositiveButton("تغيير عنواني", dialogClickListener)
                                    .setNegativeButton("لقد غيرت عنواني واريد الاستمرار", dialogClickListener).setIcon(R.drawable.ic_action_warning).setTitle("تنبيه!                                    ")
                                    .setCancelable(true)
                                    .show();

                        }
                    } else if (dbc.getInstance(getActivity()).getparam("active", "param").equalsIgnoreCase("2")) {
                        // Active state "2" only shows this message. The branch chosen above stays
                        // selected, and meals do not open.
                        Global.don(getActivity(), "لا يمكنك الدخول لاي فرع حاليا حالة التطبيق لديك انتظار موافقة طلب تفعيل التطبيق");
                    }
                } else {
                    // Mode "1": the selection is reset and then set with update_selected_brm from
                    // the device serial, so the tapped row's number is not used on this path.
                    dbc.getInstance(getActivity()).update_selected_br();
                    dbc.getInstance(getActivity()).update_selected_brm(Global.getSerial(getActivity()));
                    callw();
                }
            }
        });
        // The first load prefers local rows: ref(false) contacts the network only when havedata
        // reports none.
        ref(false);

        return view;
    }

    /**
     * Common exit to the meals screen. It resets the "search" preference, asks MainActivityM to
     * show "frgw" with its title and menu "3", and stores "wht" = "3" in the params. The offer-row
     * and image clicks repeat this sequence inline.
     */
    private void callw() {

        Global.SavePreferences("search", "0", getActivity());
        MainActivityM mainActivity = MainActivityM.getInstance();
        mainActivity.frg("frgw");
        mainActivity.tit("وجبات الفرع", "");
        mainActivity.addmenu("3");
        dbc.getInstance(getActivity()).update_param("wht", "3", "param");
    }

    /**
     * Reloads branch rows from the "b" node. Each child's key and twelve fields (m, d, f, i, r, c,
     * s, p, t, a, k, o) go to insertbr in that order, and the chbr argument is the marker to save
     * once an insert succeeds.
     */
    private void getbr(final String chbr) {
        // deletedata runs before the listener is registered, not when the reply arrives. It
        // therefore happens even when the read is later cancelled.
        dbc.getInstance(getActivity()).deletedata("b");
        rootbr = FirebaseDatabase.getInstance().getReference().child("b");

        rootbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                    // Each child's value is cast to a map. A child missing any of the twelve
                    // fields makes toString throw, and the catch skips only that child.
                    Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                    try {
                        if (dbc.getInstance(getActivity()).insertbr(rootKey.getKey(),
                                singleSnapshot.get("m").toString(), singleSnapshot.get("d").toString(),
                                singleSnapshot.get("f").toString(), singleSnapshot.get("i").toString(),
                                singleSnapshot.get("r").toString(), singleSnapshot.get("c").toString(),
                                singleSnapshot.get("s").toString(), singleSnapshot.get("p").toString(),
                                singleSnapshot.get("t").toString(), singleSnapshot.get("a").toString(),
                                singleSnapshot.get("k").toString(), singleSnapshot.get("o").toString())) {
                            // Every successful insert hides the loader, saves "chb", resets the
                            // selection and rebuilds the adapter through showbr. A node with 10
                            // children therefore rebuilds the adapter up to 10 times.
                            progressBar.setVisibility(View.GONE);
                            progtxt.setVisibility(View.GONE);
                            branchList.setVisibility(View.VISIBLE);
                            Global.SavePreferences("chb", chbr, getActivity());
                            dbc.getInstance(getActivity()).update_selected_br();
                            showbr();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Cancellation only stops the spinner and sets the message. No marker is saved, so
                // LongOpbr will see the old "chb" and call getbr again on the next check.
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
            }
        });
    }

    /**
     * Reads the "g" node and passes each child's "n" value to insertgov; the child keys are not
     * stored. Unlike getbr, it redraws nothing, because no list on this screen shows these rows.
     */
    private void fetchGovernorates(final String chbr) {
        dbc.getInstance(getActivity()).deletedata("gov");
        governoratesRef = FirebaseDatabase.getInstance().getReference().child("g");
        governoratesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                    Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                    try {
                        if (dbc.getInstance(getActivity()).insertgov(singleSnapshot.get("n").toString())) {
                            progressBar.setVisibility(View.GONE);
                            progtxt.setVisibility(View.GONE);
                            branchList.setVisibility(View.VISIBLE);
                            // The shared marker is saved only once branches are in, so a branch
                            // download that failed is retried.
                            if (dbc.getInstance(getActivity()).havedata() > 0)
                                Global.SavePreferences("chb", chbr, getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
            }
        });
    }

    /**
     * Reads the "v" node, storing each child's "n" value with its key through insert_cls after
     * del_dep runs. It saves "chb" under the same rule as fetchGovernorates, only when havedata
     * reports rows.
     */
    private void getdep(final String chbr) {
        dbc.getInstance(getActivity()).del_dep();

        FirebaseDatabase.getInstance().getReference().child("v").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                    Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                    try {
                        // The child key is passed as the second argument to insert_cls, so the
                        // stored rows keep their remote keys.
                        String no=rootKey.getKey();
                        if(dbc.getInstance(getActivity()).insert_cls(singleSnapshot.get("n").toString(), no)) {
                            progressBar.setVisibility(View.GONE);
                            progtxt.setVisibility(View.GONE);
                            branchList.setVisibility(View.VISIBLE);
                            if (dbc.getInstance(getActivity()).havedata() > 0)
                                Global.SavePreferences("chb", chbr, getActivity());

                        }

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
            }
        });
        }


    /**
     * Expands each child of "t" into seven rows, one per weekday from Saturday through Friday,
     * taken from fields a through g in that order. The key is split on "_" and each day value on
     * the letter "a". For example, key "12_3" with a = "9a17" inserts ("12", "3", Saturday, "9",
     * "17").
     */
    private void getbrt(final String chbrt) {
        dbc.getInstance(getActivity()).deletedata("t");
        rootbrt = FirebaseDatabase.getInstance().getReference().child("t");
        rootbrt.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                    Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                    try {
                        // A key without "_", or a day value without "a", leaves index 1 missing.
                        // The exception is caught for that child, and the days inserted before it
                        // remain.
                        String[] kye = rootKey.getKey().split("_");
                        String[] data;
                        data = singleSnapshot.get("a").toString().split("a");
                        dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "السبت", data[0], data[1]);

                        data = singleSnapshot.get("b").toString().split("a");
                        dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "الاحد", data[0], data[1]);

                        data = singleSnapshot.get("c").toString().split("a");
                        dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "الاثنين", data[0], data[1]);

                        data = singleSnapshot.get("d").toString().split("a");
                        dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "الثلاثاء", data[0], data[1]);

                        data = singleSnapshot.get("e").toString().split("a");
                        dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "الاربعاء", data[0], data[1]);

                        data = singleSnapshot.get("f").toString().split("a");
                        dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "الخميس", data[0], data[1]);

                        data = singleSnapshot.get("g").toString().split("a");
                        // The return values of the first six inserts are ignored. Only Friday's
                        // result decides whether the loader is hidden and "cht" is saved.
                        if (dbc.getInstance(getActivity()).insertbrt(kye[0], kye[1], "الجمعه", data[0], data[1])) {
                            progressBar.setVisibility(View.GONE);
                            progtxt.setVisibility(View.GONE);
                            branchList.setVisibility(View.VISIBLE);
                            Global.SavePreferences("cht", chbrt, getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
            }
        });
    }

    /**
     * Reloads offer rows from the "q" node, passing the key and fields n, t, a, b, c, d, f and i
     * to insertq. Like getbr, it saves the marker and rebuilds its list after every successful
     * insert, here through showq.
     */
    private void fetchOffers(final String chq) {
        dbc.getInstance(getActivity()).deletedata("q");
        offersRef = FirebaseDatabase.getInstance().getReference().child("q");
        offersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                    Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                    try {
                        if (dbc.getInstance(getActivity()).insertq(rootKey.getKey(), singleSnapshot.get("n").toString(), singleSnapshot.get("t").toString(), singleSnapshot.get("a").toString(), singleSnapshot.get("b").toString(), singleSnapshot.get("c").toString(), singleSnapshot.get("d").toString(), singleSnapshot.get("f").toString(), singleSnapshot.get("i").toString())) {
                            progressBar.setVisibility(View.GONE);
                            progtxt.setVisibility(View.GONE);
                            // Only the offer strip is made visible here. The branch list keeps
                            // whatever visibility it already had until showq's count check runs.
                            recv.setVisibility(View.VISIBLE);
                            Global.SavePreferences("chq", chq, getActivity());
                            showq();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
            }
        });
    }

    /**
     * Replaces the offer adapter with a new one over dbc.getq each time, then sets visibility from
     * the combined count of offers and branches. With 3 offers and 0 branches both lists are
     * shown; with 0 and 0 both are hidden and the connection message appears.
     */
    private void showq() {
        progressBar.setVisibility(View.GONE);
        progtxt.setVisibility(View.GONE);
        recv.setVisibility(View.VISIBLE);

        // The adapter holds the adapter context from getActivity, which the delete dialog and
        // progressDialog use later.
        horizontalAdapter = new HorizontalAdapter(dbc.getInstance(getActivity()).getq(), getActivity());

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recv.setLayoutManager(horizontalLayoutManagaer);
        recv.setAdapter(horizontalAdapter);
        try {
            // If branchList has no adapter yet, as when offers load before branches, it counts
            // as empty.
            if (recv.getAdapter().getItemCount() + (branchList.getAdapter() == null ? 0 : branchList.getAdapter().getCount()) > 0) {
                progressBar.setVisibility(View.GONE);
                progtxt.setVisibility(View.GONE);
                recv.setVisibility(View.VISIBLE);
                branchList.setVisibility(View.VISIBLE);
            } else {
                progtxt.setVisibility(View.VISIBLE);
                progtxt.setText("تاكد من اتصالك بالنت");
                recv.setVisibility(View.GONE);
                branchList.setVisibility(View.GONE);
            }
        } catch (Exception ex1) {

            // If counting fails, both lists are hidden. The text is left as the first lines of
            // this method set it, which is GONE.
            recv.setVisibility(View.GONE);
            branchList.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the branch list and swaps in a new MyArrayAdapter over dbc.getbr. If the query or the
     * constructor throws, the previous adapter stays, but the loader is still hidden.
     */
    private void showbr() {
        progressBar.setVisibility(View.GONE);
        progtxt.setVisibility(View.GONE);
        branchList.setVisibility(View.VISIBLE);
        try {
            MyArrayAdapter myArrayAdapter = new MyArrayAdapter(getActivity(), dbc.getInstance(getActivity()).getbr());
            branchList.setAdapter(myArrayAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Called when the branch or meal marker changes. When deletedata("buy") returns true, the
     * badge is redrawn from get_brno_buy; when it returns false, nothing else happens.
     */
    private void delbuyifchange() {
        if (dbc.getInstance(getActivity()).deletedata("buy")) {
            MainActivityM.getInstance().addBadgeView(getActivity(), dbc.getInstance(getActivity()).get_brno_buy());
        }
    }

    /**
     * Runs the meal refresh from the "w" node. doInBackground only registers a single-value
     * listener and returns null at once. The data arrives later in onDataChange, which Firebase
     * delivers on the main thread, so that callback can touch progressDialogw and the views.
     */
    private class LongOpw extends AsyncTask<Void, Void, Void> {
        public LongOpw() {
        }

        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // deletedata("w") runs on the background thread before the listener is registered,
                // so it happens even if the read is cancelled.
                dbc.getInstance(getActivity()).deletedata("w");
                rootw = FirebaseDatabase.getInstance().getReference().child("w");
                rootw.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                            Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                            try {
                                // Each child goes to insertw with fields b, n, p, o, c, u, f, i
                                // and t. Commas are removed from p and o first, so "1,250" is
                                // stored as "1250". A child missing any field is skipped by the
                                // catch.
                                if (dbc.getInstance(getActivity()).insertw(rootKey.getKey(),
                                        singleSnapshot.get("b").toString(), singleSnapshot.get("n").toString(),
                                        singleSnapshot.get("p").toString().replace(",", ""),
                                        singleSnapshot.get("o").toString().replace(",", ""), singleSnapshot.get("c").toString(),
                                        singleSnapshot.get("u").toString(), singleSnapshot.get("f").toString(),
                                        singleSnapshot.get("i").toString(), singleSnapshot.get("t").toString())) {
                                    // Each successful insert saves chw under "chw". A node where
                                    // every insert fails leaves the old marker, so the next check
                                    // starts the task again.
                                    Global.SavePreferences("chw", chw, getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The dialog closes once, after all children are handled, whether or not
                        // any insert succeeded. The try also covers a progressDialogw that is
                        // still null.
                        try {
                            progressDialogw.dismiss();
                        } catch (Exception w) {
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // On cancel, the dialog closes and the loader shows the connection
                        // message. "chw" is not saved, so the next LongOpbr run retries.
                        try {
                            progressDialogw.dismiss();
                        } catch (Exception w) {
                        }
                        progressBar.setVisibility(View.GONE);
                        progtxt.setText("تاكد من اتصالك بالنت");
                    }
                });
            } catch (Exception ww) {
            }
            return null;
        }

        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Removes the remote node q/<id>. On success, the open progressDialog and a success message
     * are handed to Global.updateexchangevalue with the "q" key. If that call throws, or the
     * removal fails, the dialog is dismissed here, and a failure also shows the connection
     * message.
     */
    private void delq(final String id) {

        FirebaseDatabase.getInstance().getReference().child("q").child(id).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            try {
                                Global.updateexchangevalue("q", "تم حذف العرض بنجاح", getActivity(), progressDialog, true);
                            } catch (Exception ww) {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                            Global.don(getActivity(), "لم يتم الحذف تاكد من اتصالك بالنت");
                        }
                    }
                });
    }

    /**
     * Chooses where the lists come from. isbr true always tries the network and keeps only the
     * spinner visible until callbacks arrive. isbr false shows local rows when havedata reports
     * any, fetches when online and there are none, and otherwise shows whatever local rows give.
     */
    public void ref(boolean isbr) {
        if (isbr) {
            branchList.setVisibility(View.GONE);
            recv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progtxt.setVisibility(View.VISIBLE);
            progtxt.setText("الرجاء الانتظار..");
            // With a connection, LongOpbr starts the marker check, and a 20-second CountDownTimer
            // with 1-second ticks starts beside it; the ticks do nothing. The visibility check is
            // always true here, because the spinner was made visible just above.
            if (Global.isNetworkConnected(getActivity())) {

            {
                new LongOpbr().execute();
                if (progressBar.getVisibility() == View.VISIBLE) {
                    new CountDownTimer(20000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }
                        // After 20 seconds the spinner is hidden and the connection message is
                        // written, even if the data arrived. If a fetch already hid progtxt, the
                        // message stays invisible.
                        public void onFinish() {
                            progressBar.setVisibility(View.GONE);
                            progtxt.setText("تاكد من اتصالك بالنت");
                        }
                    }.start();
                }
            }
            } else {
                // Offline with isbr true: nothing is fetched and nothing is redrawn, so both lists
                // stay hidden behind the message.
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
            }


        } else {
            branchList.setVisibility(View.GONE);
            recv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progtxt.setVisibility(View.VISIBLE);
            progtxt.setText("الرجاء الانتظار..");
            // Local rows exist, so they are shown without contacting the network. The change
            // markers are not checked on this path, and only ref(true) refreshes stale data.
            if (dbc.getInstance(getActivity()).havedata() > 0) {
                {
                    try {
                        showbr();
                    } catch (Exception ex) {
                    }
                    try {
                        showq();
                    } catch (Exception ex) {
                    }
                }
                // The spinner stops and the connection message is written. showbr and showq have
                // already hidden progtxt unless showq found no rows, so the message is seen only
                // when both lists are empty.
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");

            } else if (Global.isNetworkConnected(getActivity())) {

            {
                // No local rows but online: the same marker check and 20-second timer as the isbr
                // branch.
                new LongOpbr().execute();
                if (progressBar.getVisibility() == View.VISIBLE) {
                    new CountDownTimer(20000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }
                        // When the timer ends, whatever the fetches stored so far is redrawn. The
                        // message then follows the same visibility rule as the local-data path.
                        public void onFinish() {
                            {
                                try {
                                    showbr();
                                } catch (Exception ex) {
                                }
                                try {
                                    showq();
                                } catch (Exception ex) {
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            progtxt.setText("تاكد من اتصالك بالنت");
                        }
                    }.start();
                }
            }
            } else {
                // Offline with no local rows. Both redraws still run, and showq's count check
                // decides whether the lists appear or the message stays.
                progressBar.setVisibility(View.GONE);
                progtxt.setText("تاكد من اتصالك بالنت");
                try {
                    showbr();
                } catch (Exception ex) {
                }
                try {
                    showq();
                } catch (Exception ex) {
                }

            }


        }
    }

    /**
     * Reads the "ch" node, whose children each carry four markers: b, t, q and w. Each marker is
     * compared, ignoring case, with the value saved under "chb", "cht", "chq" and "chw". A match
     * reuses local rows, while a difference sets "enable_butt" to "0" and starts the matching
     * fetch. As in LongOpw, the work happens in the Firebase callback on the main thread, not in
     * doInBackground.
     */
    private class LongOpbr extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {


                rootchang = FirebaseDatabase.getInstance().getReference().child("ch");
                rootchang.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                            Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                            try {
                                String chbr = singleSnapshot.get("b").toString();
                                // On first run the stored default is "", so any non-empty "b"
                                // marker differs and triggers the branch reload. An equal marker
                                // only redraws the branch list from local rows.
                                if (sharedPreferences.getString("chb", "").equalsIgnoreCase(chbr)) {
                                    showbr();
                                } else {
                                    try {
                                        // Setting "enable_butt" to "0" hides the edit buttons on
                                        // every offer at the next bind, and makes branch taps take
                                        // the account-check path. The same reset happens for each
                                        // of the four markers that differ.
                                        dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        // A branch change may clear pending buys and refresh the
                                        // badge, through delbuyifchange.
                                        delbuyifchange();
                                    } catch (Exception ex) {
                                    }
                                    // The branch change wipes and reloads three tables together
                                    // ("b", "gov" and departments), and all three save the same
                                    // "chb" marker, but only once the branch table has rows. So a
                                    // failed branch download is retried, while a failed
                                    // governorate or department download may not be.
                                    getbr(chbr);
                                    fetchGovernorates(chbr);
                                    getdep(chbr);
                                }

                                String chbrt = singleSnapshot.get("t").toString();
                                // The timetable has no redraw on a match, because no list here
                                // shows it. Only a differing "t" marker does anything, by calling
                                // getbrt.
                                if (!sharedPreferences.getString("cht", "").equalsIgnoreCase(chbrt)) {
                                    try {
                                        dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                    } catch (Exception ex) {
                                    }
                                    getbrt(chbrt);
                                }


                                String chq = singleSnapshot.get("q").toString();
                                // A matching offer marker redraws the strip from local rows. A
                                // differing one refetches, and fetchOffers redraws after each
                                // insert.
                                if (sharedPreferences.getString("chq", "").equalsIgnoreCase(chq)) {
                                    showq();
                                } else {
                                    try {
                                        dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                    } catch (Exception ex) {
                                    }
                                    fetchOffers(chq);
                                }


                                String chwh = singleSnapshot.get("w").toString();
                                // A matching meal marker does nothing, because meals are shown on
                                // another screen.
                                if (sharedPreferences.getString("chw", "").equalsIgnoreCase(chwh)) {
                                } else {
                                    try {
                                        dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        delbuyifchange();
                                    } catch (Exception ex) {
                                    }
                                    // chw must be set before the task starts, because its callback
                                    // saves this field as the new marker.
                                    chw = chwh;
                                    new LongOpw().execute();
                                    // The dialog is created after execute(). The listener callback
                                    // is posted to the main thread, which is busy running this
                                    // callback, so the dialog exists by the time LongOpw dismisses
                                    // it.
                                    progressDialogw = new ProgressDialog(getActivity());
                                    progressDialogw.setMessage("هناك تغير في بيانات الوجبات الرجاء الانتظار..");
                                    progressDialogw.show();
                                    // Once shown, the dialog cannot be cancelled. It only closes
                                    // when LongOpw's onDataChange or onCancelled dismisses it.
                                    progressDialogw.setCancelable(false);
                                }
                            } catch (Exception ww) {
                                // A child missing any of b, t, q or w stops at that key. The
                                // markers handled before it in the same child have already started
                                // their fetches, and the stack trace is printed instead of being
                                // ignored.
                                ww.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // If the marker read is cancelled, no fetch starts. The spinner stops and
                        // the message is shown, and the lists keep the visibility ref gave them.
                        progressBar.setVisibility(View.GONE);
                        progtxt.setText("تاكد من اتصالك بالنت");
                    }
                });
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Phone numbers for the dial dialog, one row per entry from dbc.gettel. Each row shows F1 in
     * the telitem name view, and the dialog's item tap reads that same view back to build the dial
     * URI.
     */
    private class MyArrayAdaptertel extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<>();
        private LayoutInflater mInflater;

        public MyArrayAdaptertel(Context context, ArrayList<list> results) {
            mInflater = LayoutInflater.from(context);
            lista = results;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the row object. Both click handlers
            // here read the row views instead of calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // Recycled rows keep their ListContent in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.telitem, null);
                holder = new ListContent();
                holder.name = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            holder.name.setText(lista.get(position).getF1());
            return convertView;
        }
    }

    /**
     * Branch rows from dbc.getbr. It uses F1 as number, F2 as name, F9 as address, F6 and F7 for
     * the minimum order, F10 as the open flag, F4 as image source and F5 as image name.
     */
    private class MyArrayAdapter extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<>();
        private LayoutInflater mInflater;

        public MyArrayAdapter(Context context, ArrayList<list> results) {
            mInflater = LayoutInflater.from(context);
            lista = results;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * position and holder are final because the click handler and the image callbacks created
         * here capture them and use them after getView returns.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem5, null);
                holder = new ListContent();
                holder.number = convertView.findViewById(R.id.number);
                holder.name = convertView.findViewById(R.id.name);
                holder.address = convertView.findViewById(R.id.address);
                holder.img = convertView.findViewById(R.id.img);
                holder.minreq = convertView.findViewById(R.id.minreq);
                holder.doam = convertView.findViewById(R.id.doam);

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // chkm_y picks the badge's role: when it is true, the badge shows open or closed;
            // otherwise it becomes a button that opens the branch's phone list. If chkm_y throws,
            // it counts as false.
            boolean ifm_y = false;
            try {
                ifm_y = MainActivityM.getInstance().chkm_y();
            } catch (Exception ex) {
            }
            if (ifm_y) {
                holder.doam.setVisibility(View.VISIBLE);
                // F10 "0" shows closed on a red background; any other value shows open on a green
                // one. No click listener is set on this path.
                if (lista.get(position).getF10().equalsIgnoreCase("0")) {
                    holder.doam.setText("مغلق");
                    holder.doam.setBackgroundColor(Color.parseColor("#D81B60"));
                } else {
                    holder.doam.setText("مفتوح");
                    holder.doam.setBackgroundColor(Color.parseColor("#65ad26"));
                }
            } else {
                // The badge becomes a rounded button with black text. Each bind sets a new click
                // listener, replacing the one a recycled view had.
                holder.doam.setVisibility(View.VISIBLE);
                holder.doam.setText("أرقام الفرع");
                holder.doam.setTextColor(android.graphics.Color.BLACK);
                holder.doam.setBackgroundResource(R.drawable.round_corner);

                holder.doam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read when the button is pressed, from the row's number
                        // view, which by then holds F1 of the row currently bound to this view.
                        final String no = holder.number.getText().toString();

                        // A new dialog with the light panel theme and no title is built on each
                        // tap and stored in the shared dialog field.
                        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.customdialog2);

                        dialog.show();
                        Button ok = dialog.findViewById(R.id.ok);
                        TextView title = dialog.findViewById(R.id.tvtitle);
                        title.setText("اضغط على الرقم الذي تريد الاتصال به");
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                dialog.dismiss();
                            }
                        });
                        ListView listView = dialog.findViewById(R.id.list);
                        try {
                            // gettel receives the branch number. If it throws, the list stays
                            // empty, but the dialog stays open and its OK button still closes it.
                            MyArrayAdaptertel myArrayAdaptertel = new MyArrayAdaptertel(getActivity(), dbc.getInstance(getActivity()).gettel(no));
                            listView.setAdapter(myArrayAdaptertel);
                        } catch (Exception ex) {
                        }

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // ACTION_DIAL opens the dialer with the number filled in, and
                                    // does not place the call. If no activity handles it,
                                    // startActivity throws and the toast is shown.
                                    Uri number = Uri.parse("tel:" + ((TextView) view.findViewById(R.id.name)).getText().toString());
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                    startActivity(callIntent);

                                } catch (Exception e1) {
                                    Toast.makeText(getActivity(), "جوالك لا يدعم الاتصال المباشر من التطبيق", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
            }

            holder.number.setText(lista.get(position).getF1());
            holder.name.setText(lista.get(position).getF2());
            holder.address.setText(lista.get(position).getF9());
            // The minimum-order line joins a fixed label, F6 and F7 with single spaces; F6 "5000"
            // and F7 "x" give label + " 5000 x".
            holder.minreq.setText("الحد الادنى للطلب " + lista.get(position).getF6() + " " + lista.get(position).getF7());

            // F4 selects the image source. "0" is a drawable named by F5 and looked up by
            // identifier. "1" is a cached bitmap, or a Firebase Storage download when nothing is
            // cached. Any other value clears the image. A load still pending for the row this
            // view showed before is dropped, and the tag names the picture this row wants, so a
            // late download for another row is not drawn here.
            Picasso.with(getActivity()).cancelRequest(holder.img);
            holder.img.setTag(lista.get(position).getF5());
            if (lista.get(position).getF4().equalsIgnoreCase("0")) {
                // getIdentifier returns 0 when no drawable has the name in F5. Any exception or
                // OutOfMemoryError from the load is caught, and the image stays as the cancel
                // above left it.
                int imgid = getActivity().getResources().getIdentifier(lista.get(position).getF5(), "drawable", getActivity().getPackageName());
                try {
                    Picasso.with(getActivity()).load(imgid).into(holder.img);
                } catch (OutOfMemoryError | Exception ex1) {
                }
            } else if (lista.get(position).getF4().equalsIgnoreCase("1")) {
                // A bitmap already stored by get_img is drawn directly. Only a null result starts
                // the remote lookup.
                Bitmap image = dbc.getInstance(getActivity()).get_img(lista.get(position).getF5());
                if (image != null) {
                    holder.img.setImageBitmap(image);
                } else {
                    // Each child of "p" supplies a folder in its "f" value. With f = "imgs" and F5
                    // = "b7", the storage path is "imgs/b7.png". A node with several children
                    // starts one URL lookup per child for the same row.
                    FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                                Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                                try {

                                    String f = singleSnapshot.get("f").toString();

                                    FirebaseStorage storage = FirebaseStorage.getInstance();
                                    StorageReference storageRef = storage.getReference();
                                    storageRef.child(f + "/" + lista.get(position).getF5() + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri downloadUrl) {
                                            // The row was recycled before the download
                                            // completed: its view now shows another branch.
                                            if (!lista.get(position).getF5().equals(holder.img.getTag()))
                                                return;
                                            try {
                                                Picasso.with(getActivity()).load(downloadUrl).into(holder.img, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // Once Picasso has drawn the image, the view's
                                                        // drawable is converted to a bitmap and stored under
                                                        // F5 with insert_img, so later binds find it through
                                                        // get_img and skip the download.
                                                        Bitmap bitmap = Global.drawableToBitmap(holder.img.getDrawable());
                                                        try {
                                                            dbc.getInstance(getActivity()).insert_img(lista.get(position).getF5(), Global.img_to_byte(bitmap));
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onError() {
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }

                    });

                }
            } else {
                holder.img.setImageDrawable(null);
            }


            return convertView;
        }

    }

    /**
     * Horizontal strip of offers from dbc.getq. Rows show F1 as the offer id, F2 as its branch
     * number, F3 to F7 as title and four text lines, and F8 and F9 as image source and name. The
     * click handlers read the id and branch views back.
     */
    private class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        /**
         * The empty default list is replaced in the constructor, which stores the given list as
         * passed.
         */
        List<list> horizontalList = Collections.emptyList();
        Context context;

        public HorizontalAdapter(List<list> horizontalList, Context context) {
            this.horizontalList = horizontalList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lst_rcv, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The title button is raised above its siblings on every bind, so the overlapping
            // layout draws it on top.
            holder.title.bringToFront();
            holder.id.setText(horizontalList.get(position).getF1());
            holder.brno.setText(horizontalList.get(position).getF2());
            holder.title.setText(horizontalList.get(position).getF3());
            holder.txt1.setText(horizontalList.get(position).getF4());
            holder.txt2.setText(horizontalList.get(position).getF5());
            holder.txt3.setText(horizontalList.get(position).getF6());
            holder.txt4.setText(horizontalList.get(position).getF7());

            {
                // Editing requires chkm_y to be true. Because && binds tighter than ||, it then
                // passes when (count_br > 0 and "enable_butt" is "1") or "enable_butt" is "2":
                // count_br 0 in mode "2" passes, count_br 3 in mode "0" does not. A failed
                // condition does nothing, with no toast.
                holder.upd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean ifm_y = false;
                        try {
                            ifm_y = MainActivityM.getInstance().chkm_y();
                        } catch (Exception ex) {
                        }
                        if (ifm_y) {
                            int count_br = 0;
                            try {
                                // isbr receives the device serial. If it throws, count_br stays 0,
                                // so only mode "2" can still pass.
                                count_br = dbc.getInstance(getActivity()).isbr(Global.getSerial(getActivity()));
                            } catch (Exception ex) {
                            }
                            if (count_br > 0 && dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("1") ||
                                    dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("2")) {

                                {
                                    ArrayList<list> qt_img = new ArrayList<>();
                                    // The offer is handed to the "addq" screen through
                                    // preferences. getq_img must return at least one row, because
                                    // its first row supplies "imgf" and "imgn".
                                    qt_img = dbc.getInstance(getActivity()).getq_img(holder.id.getText().toString());
                                    Global.SavePreferences("idq", holder.id.getText().toString(), getActivity());
                                    Global.SavePreferences("brno_q", holder.brno.getText().toString(), getActivity());
                                    Global.SavePreferences("title", holder.title.getText().toString(), getActivity());

                                    Global.SavePreferences("txt1", holder.txt1.getText().toString(), getActivity());
                                    Global.SavePreferences("txt2", holder.txt2.getText().toString(), getActivity());
                                    Global.SavePreferences("txt3", holder.txt3.getText().toString(), getActivity());
                                    Global.SavePreferences("txt4", holder.txt4.getText().toString(), getActivity());

                                    Global.SavePreferences("imgf", qt_img.get(0).getF1(), getActivity());
                                    Global.SavePreferences("imgn", qt_img.get(0).getF2(), getActivity());

                                    // "op" = "upd" is saved with the fields. "wht" becomes "2" in
                                    // mode "2" and "6" otherwise.
                                    Global.SavePreferences("op", "upd", getActivity());

                                    if (dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("2")) {
                                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                                    } else {
                                        dbc.getInstance(getActivity()).update_param("wht", "6", "param");
                                    }

                                    MainActivityM mainActivity = MainActivityM.getInstance();
                                    mainActivity.frg("addq");
                                    mainActivity.tit("تعديل العروض", "");
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "ليس لديك صلاحيه", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                // Deleting requires only that chkm_y be true. The confirmation cannot be
                // cancelled, and "yes" is the only button that acts.
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean ifm_y = false;
                        try {
                            ifm_y = MainActivityM.getInstance().chkm_y();
                        } catch (Exception ex) {
                        }
                        if (ifm_y) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // progressDialog is created on the adapter's context
                                            // and shown before delq runs, because delq's
                                            // completion dismisses this field.
                                            progressDialog = new ProgressDialog(context);
                                            progressDialog.setMessage("الرجاء الانتظار....");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            delq(holder.id.getText().toString());
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("هل انت متاكد من حذف هذا العرض؟").setPositiveButton("نعم", dialogClickListener)
                                    .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.ic_action_warning).setTitle("تنبيه!                                    ").setCancelable(false).show();
                        } else {
                            Toast.makeText(getActivity(), "ليس لديك صلاحيه", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                // Same image rules as MyArrayAdapter, with F8 as the source and F9 as the name:
                // "0" means a drawable, "1" a cached or downloaded bitmap, and anything else
                // clears the image.
                if (horizontalList.get(position).getF8().equalsIgnoreCase("0")) {
                    int imgid = getResources().getIdentifier(horizontalList.get(position).getF9(), "drawable", getActivity().getPackageName());
                    try {
                        Picasso.with(getActivity()).load(imgid).into(holder.img);
                    } catch (OutOfMemoryError | Exception ex1) {
                    }
                } else if (horizontalList.get(position).getF8().equalsIgnoreCase("1")) {
                    Bitmap image = dbc.getInstance(getActivity()).get_img(horizontalList.get(position).getF9());
                    if (image != null) {
                        holder.img.setImageBitmap(image);
                    } else {

                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot rootKey : dataSnapshot.getChildren()) {
                                    Map<String, Object> singleSnapshot = (Map<String, Object>) rootKey.getValue();
                                    try {

                                        String f = singleSnapshot.get("f").toString();
                                        // The cache is read again for each child of "p", because
                                        // an earlier child's download may already have stored the
                                        // image. A cached hit is drawn only when the view has no
                                        // drawable yet, and only a miss starts another download.
                                        Bitmap image = dbc.getInstance(getActivity()).get_img(horizontalList.get(position).getF9());
                                        if (image != null) {
                                            if (holder.img.getDrawable() != null) {

                                            } else {
                                                holder.img.setImageBitmap(image);
                                            }

                                        } else {

                                            FirebaseStorage storage = FirebaseStorage.getInstance();
                                            StorageReference storageRef = storage.getReference();
                                            storageRef.child(f + "/" + horizontalList.get(position).getF9() + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri downloadUrl) {
                                                    try {
                                                        Picasso.with(getActivity()).load(downloadUrl).into(holder.img, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                Bitmap bitmap = Global.drawableToBitmap(holder.img.getDrawable());
                                                                try {
                                                                    // A drawn download is converted and stored under F9,
                                                                    // so the next bind takes the cached path.
                                                                    dbc.getInstance(getActivity()).insert_img(horizontalList.get(position).getF9(), Global.img_to_byte(bitmap));
                                                                } catch (Exception e) {
                                                                }
                                                            }

                                                            @Override
                                                            public void onError() {
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {

                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }

                        });

                    }

                } else {
                    holder.img.setImageDrawable(null);
                }


                // Tapping the row opens the meals screen for this offer's branch. Unless
                // "enable_butt" is "1", the selection is reset and set to F2 first; the rest
                // repeats callw's sequence.
                holder.ly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.SavePreferences("search", "0", getActivity());
                        if (!dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("1")) {
                            dbc.getInstance(getActivity()).update_selected_br();
                            dbc.getInstance(getActivity()).update_selected_br(horizontalList.get(position).getF2());
                        }

                        MainActivityM mainActivity = MainActivityM.getInstance();
                        Global.SavePreferences("search", "0", getActivity());
                        mainActivity.frg("frgw");
                        mainActivity.tit("وجبات الفرع", "");
                        mainActivity.addmenu("3");
                        dbc.getInstance(getActivity()).update_param("wht", "3", "param");
                    }
                });
                // The image has its own listener with the same action as the row tap, so taps on
                // the picture also open the branch.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("1")) {
                            dbc.getInstance(getActivity()).update_selected_br();
                            dbc.getInstance(getActivity()).update_selected_br(horizontalList.get(position).getF2());
                        }

                        Global.SavePreferences("search", "0", getActivity());
                        MainActivityM mainActivity = MainActivityM.getInstance();
                        mainActivity.frg("frgw");
                        mainActivity.tit("وجبات الفرع", "");
                        mainActivity.addmenu("3");
                        dbc.getInstance(getActivity()).update_param("wht", "3", "param");
                    }
                });
            }


            // The edit and delete buttons are rebound on every bind, so a recycled row never keeps
            // an earlier row's state. Mode "0" hides them and mode "2" shows them. Mode "1" shows
            // them only when the selected branch from the four-argument getparam equals this row's
            // branch number, and any other mode hides them.
            if (dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("0")) {
                holder.lybutt.setVisibility(View.GONE);
            } else if (dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("1") &&
                    dbc.getInstance(getActivity()).getparam("id", "b", "selected", "1").equalsIgnoreCase(holder.brno.getText().toString())) {
                holder.lybutt.setVisibility(View.VISIBLE);
            } else if (dbc.getInstance(getActivity()).getparam("enable_butt", "param").equalsIgnoreCase("2")) {
                holder.lybutt.setVisibility(View.VISIBLE);
            } else {
                holder.lybutt.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        /**
         * Views of one lst_rcv item. id and brno hold the offer key and branch number that the
         * click handlers read back.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView id, brno, txt1, txt2, txt3, txt4;
            Button title, upd, del;
            ImageView img;
            LinearLayout ly;
            LinearLayout lybutt;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                ly = view.findViewById(R.id.listitem);
                img = view.findViewById(R.id.img);
                id = view.findViewById(R.id.id);
                brno = view.findViewById(R.id.brno);
                txt1 = view.findViewById(R.id.txt1);
                txt2 = view.findViewById(R.id.txt2);
                txt3 = view.findViewById(R.id.txt3);
                txt4 = view.findViewById(R.id.txt4);
                del = view.findViewById(R.id.del);
                upd = view.findViewById(R.id.upd);
                lybutt = view.findViewById(R.id.lybutt);
            }
        }
    }

    /**
     * Row holder shared by both list adapters. The phone-number adapter fills only name, and the
     * branch adapter fills every field.
     */
    private class ListContent {
        TextView number, name, address, doam, minreq;
        ImageView img;
    }

    /**
     * Returns the fragment whose onCreateView ran last, or null before any has run.
     */
    public static frgmain getInstance() {
        return frgmainstatic;
    }
}
