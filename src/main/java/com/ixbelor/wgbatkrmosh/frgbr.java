/*
 * Sets up branches and meals in an admin screen and writes them to Firebase Realtime Database,
 * with lookups and a local queue kept through dbc. onCreateView wires the form: spinners filled
 * from dbc, image choosers that list bundled drawables or numbered server images, a week list of
 * working periods, and send buttons that check fields in a fixed order. Branch data goes to b/<id>
 * through addbr, and the week's times go through addbrtime1 and then addbrtime2 to t/<id>_1 and
 * t/<id>_2. A meal goes to w/<key> through addw; for queued meals, addw removes each sent row and
 * calls itself for the next until the queue is empty. Handlers and adapters share fields: whtimg
 * picks which name field a chosen image fills, fo is the server image folder, idbr is the branch
 * whose stored times the week list shows, lista holds that week's times, and progressDialog is
 * created by a send and read by the write callbacks.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fields below carry state between handlers and adapters: each is set by one step and read by
 * a later one, so the order in which the user acts decides what a send or a chooser sees.
 */
public class frgbr extends Fragment {
    /**
     * Names shown by the open image chooser. Each chooser refills it before setting its adapter:
     * bundled drawable names starting with "img" for logos or "w" for meal images, or "1" to "n"
     * for server images, where n comes from the "p" record. Both chooser adapters read its size
     * and entries directly.
     */
    List<String> imgn = new ArrayList<String>();
    /**
     * The seven day labels, Saturday first. Positions 0 to 6 index lista and decide which of the
     * keys a to g each day's times are written under; position 6 is the last row and carries the
     * week's send button.
     */
    List<String> day = new ArrayList<String>();
    /**
     * no picks the branch for the branch form and the week list, now picks the branch for a single
     * meal.
     */
    Spinner no, now;
    /**
     * nov and nowv hold branch ids looked up from the two spinners' texts; fo is the storage
     * folder read from the "p" record and used by the server image list to build each path.
     */
    String nov, fo, nowv;
    /**
     * Each send stores a new non-cancelable dialog here, and the Firebase callbacks read this
     * field when they finish.
     */
    ProgressDialog progressDialog;
    /**
     * Filled by a chooser row click or, for imgname, by loading a stored branch; both are disabled
     * in onCreateView so they can't be typed into. imgnamew is also set to "0" when no picture is
     * chosen and cleared when the meal name changes.
     */
    EditText imgname, imgnamew;
    private DatabaseReference root;
    /**
     * Branch id whose stored working times the week list reads; "0" until a real branch is picked
     * in no, and left as it is when the placeholder entry is picked.
     */
    String idbr = "0";
    /**
     * 1 sends a picked image name to imgname, 2 to imgnamew. Set just before a chooser's adapter
     * is created and read only at click time.
     */
    int whtimg;
    /**
     * The most recent image chooser; a row click dismisses whatever dialog this field holds at
     * that moment.
     */
    Dialog dialog;
    ListView lstv;
    ListView lstvshow;

    /**
     * Times edited in the week list. Index i is day i; F1 and F2 are the first period's start and
     * end, F3 and F4 the second's. Each new MyArrayAdapterSended refills it with 27 entries whose
     * first four fields are "0", and the send button reads entries 0 to 6.
     */
    ArrayList<list> lista = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_branch, container, false);
        // Taken from the inflater and captured by the click handlers and adapters created below.
        final Context context = inflater.getContext();
        // minreq and dis are read by the branch send; minreq shows grouped digits such as "2,000",
        // and addbr strips the commas, writing "2000".
        final EditText minreq = (EditText) view.findViewById(R.id.minimumrequest);
        final EditText dis=(EditText) view.findViewById(R.id.discount);
        minreq.addTextChangedListener(new NumberTextWatcher(minreq, "#,###"));
        boolean chk = false;
        // If chkm_y throws, chk stays false and ext() runs, the same as when the check returns
        // false; an exception from ext() is ignored and the view is still built.
        try {
            chk = MainActivityM.getInstance().chkm_y();
        } catch (Exception e) {
        }

        if (!chk) {
            try {
                MainActivityM.getInstance().ext();
            } catch (Exception e) {
            }

        }

        // The meal price fields show grouped digits; addw and the queue save pass them through
        // convertArabicToEnglish and drop every "," and ".", so "1,500" is stored as "1500".
        final EditText wp = (EditText) view.findViewById(R.id.wprice);
        wp.addTextChangedListener(new NumberTextWatcher(wp, "#,###"));

        final EditText wpold = (EditText) view.findViewById(R.id.wpriceold);
        wpold.addTextChangedListener(new NumberTextWatcher(wpold, "#,###"));


        lstv = (ListView) view.findViewById(R.id.lstv);
        // day is a fragment field, so it is cleared before filling; when onCreateView runs again
        // on the same fragment it still holds exactly seven labels.
        day.clear();
        day.add("السبت");
        day.add("الاحد");
        day.add("الاثنين");
        day.add("الثلاثاء");
        day.add("الاربعاء");
        day.add("الخميس");
        day.add("الجمعه");
        // Creating this adapter resets lista and loads stored times for idbr, which is "0" until a
        // branch is chosen.
        try {
            MyArrayAdapterSended adapter = new MyArrayAdapterSended(context);
            lstv.setAdapter(adapter);
        } catch (Exception e) {
        }
        // Logo source: position 0 lists bundled drawables, position 1 lists server images. That
        // position, as a string, is what addbr writes under "f", and loading a branch selects it
        // back from the stored value.
        final Spinner imgfrom = view.findViewById(R.id.imgfrom);
        List<String> im = new ArrayList<String>();
        im.clear();
        im.add("الشعار من التطبيق");
        im.add("الشعار من السرفر");
        try {
            ArrayAdapter adapter1 = new ArrayAdapter(context, android.R.layout.simple_spinner_item, im);
            imgfrom.setAdapter(adapter1);
        } catch (Exception e) {
        }

        // Meal image source: 0 bundled, 1 server, 2 no picture. Its position is sent under "f" for
        // a single meal and stored with a queued meal.
        final Spinner imgfromw = view.findViewById(R.id.imgfromw);
        final Spinner un = view.findViewById(R.id.unit);
        try {
            // Units come from dbc; both meal sends reject the entry whose text is the unit
            // placeholder, and both duplicate checks use the unit text.
            ArrayAdapter adapter1 = new ArrayAdapter(context, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getunit(true));
            un.setAdapter(adapter1);
        } catch (Exception e) {
        }

        List<String> imw = new ArrayList<String>();
        imw.clear();
        imw.add("الصوره من التطبيق");
        imw.add("الصوره من السرفر");
        imw.add("بدون صوره");
        try {
            ArrayAdapter adapter1 = new ArrayAdapter(context, android.R.layout.simple_spinner_item, imw);
            imgfromw.setAdapter(adapter1);
        } catch (Exception e) {
        }

        // imgname is disabled so a logo name comes only from the chooser or from a loaded branch.
        final Button btnget = (Button) view.findViewById(R.id.getimg);
        btnget.setEnabled(true);
        imgname = (EditText) view.findViewById(R.id.imgname);
        imgname.setEnabled(false);
        btnget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The source is chosen by comparing the selected text with the first entry's text;
                // the other entry opens the server list.
                if (imgfrom.getSelectedItem().toString().equalsIgnoreCase("الشعار من التطبيق")) {
                    dialog = new Dialog(inflater.getContext(), android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.choose_img);
                    dialog.show();
                    Button bt = (Button) dialog.findViewById(R.id.backtomainlist);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    title.setText("الصور الموجوده في التطبيق");
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    ListView lstvd = (ListView) dialog.findViewById(R.id.lstvd);
                    // Names come from the string array imgname; only those starting with "img" are
                    // logos, and MyArrayAdapter turns each into a drawable id by name.
                    String images[] = getResources().getStringArray(R.array.imgname);
                    imgn.clear();
                    for (int i = 0; i < images.length; i++) {
                        if (images[i].startsWith("img")) {
                            imgn.add(images[i]);
                        }
                    }
                    try {
                        // Set before the adapter so a later row click fills imgname.
                        whtimg = 1;
                        MyArrayAdapter adapter = new MyArrayAdapter(context);
                        lstvd.setAdapter(adapter);
                    } catch (Exception e) {
                    }

                } else {
                    // The server branch builds the same dialog; its list has no rows until the "p"
                    // read returns.
                    dialog = new Dialog(inflater.getContext(), android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.choose_img);
                    dialog.show();
                    final Button bt = (Button) dialog.findViewById(R.id.backtomainlist);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    title.setText("الصور الموجوده في السرفر");
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    final ListView lstvd = (ListView) dialog.findViewById(R.id.lstvd);

                    try {
                        whtimg = 1;
                        // One-time read of "p". For each child, "f" becomes the folder and "n" the
                        // count, so n = 3 lists "1", "2", "3". With several children each
                        // parseable one replaces the list and adapter, so the last wins; a child
                        // missing "f" or "n", or with a non-numeric "n", throws into the catch
                        // before the list is replaced.
                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                                    try {
                                        fo = map.get("f").toString();
                                        int nimg = Integer.parseInt(map.get("n").toString());
                                        imgn.clear();
                                        for (int i = 0; i < nimg; i++) {
                                            imgn.add(String.valueOf(i + 1));
                                        }
                                        MyArrayAdapterurl adapter = new MyArrayAdapterurl(context);
                                        lstvd.setAdapter(adapter);

                                    } catch (Exception e) {

                                    }
                                }

                            }

                            // A cancelled read leaves the dialog open with no rows.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    } catch (Exception e) {
                    }

                }

            }

        });

        final Button btngetw = (Button) view.findViewById(R.id.getimgw);
        btngetw.setEnabled(true);
        imgnamew = (EditText) view.findViewById(R.id.imgnamew);
        imgnamew.setEnabled(false);
        // Android also calls this for the spinner's first selection, position 0, which leaves the
        // image button enabled.
        imgfromw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // a meal without picture gets the image name "0"
                if (imgfromw.getSelectedItem().toString().equalsIgnoreCase("بدون صوره")) {
                    // Choosing another source afterwards enables the button again but leaves "0"
                    // in the field until an image is picked or the meal name changes.
                    imgnamew.setText("0");
                    btngetw.setEnabled(false);
                } else {
                    btngetw.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same chooser as the logo one, with the "w" prefix and whtimg 2 so the pick fills
        // imgnamew.
        btngetw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (imgfromw.getSelectedItem().toString().equalsIgnoreCase("الصوره من التطبيق")) {
                    dialog = new Dialog(inflater.getContext(), android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.choose_img);
                    dialog.show();
                    Button bt = (Button) dialog.findViewById(R.id.backtomainlist);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    title.setText("الصور الموجوده في التطبيق");
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    ListView lstvd = (ListView) dialog.findViewById(R.id.lstvd);
                    String images[] = getResources().getStringArray(R.array.imgname);
                    imgn.clear();
                    for (int i = 0; i < images.length; i++) {
                        // Meal images are the bundled names starting with "w".
                        if (images[i].startsWith("w")) {
                            imgn.add(images[i]);
                        }
                    }
                    try {
                        // Set before the adapter so a row click fills imgnamew.
                        whtimg = 2;
                        MyArrayAdapter adapter = new MyArrayAdapter(context);
                        lstvd.setAdapter(adapter);
                    } catch (Exception e) {
                    }

                } else {
                    try {
                        dialog = new Dialog(inflater.getContext(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.choose_img);
                        dialog.show();
                        final Button bt = (Button) dialog.findViewById(R.id.backtomainlist);
                        TextView title = (TextView) dialog.findViewById(R.id.title);
                        title.setText("الصور الموجوده في السرفر");
                        bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });

                        final ListView lstvd = (ListView) dialog.findViewById(R.id.lstvd);
                        whtimg = 2;
                        // Same "p" read as for logos; fo is one shared field, so the last read
                        // decides the folder both server lists use.
                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                                    try {
                                        fo = map.get("f").toString();
                                        int nimg = Integer.parseInt(map.get("n").toString());
                                        imgn.clear();
                                        for (int i = 0; i < nimg; i++) {
                                            imgn.add(String.valueOf(i + 1));
                                        }
                                        MyArrayAdapterurl adapter = new MyArrayAdapterurl(context);
                                        lstvd.setAdapter(adapter);

                                    } catch (Exception e) {

                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    } catch (Exception e) {
                    }

                }

            }

        });


        Button btndev=(Button) view.findViewById(R.id.getdev);
        final EditText device=(EditText) view.findViewById(R.id.device);

        btndev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device field takes Global.getSerial(context), the value addbr writes under
                // "d"; the branch send rejects an empty field.
                device.setText(Global.getSerial(context));
            }
        });

        no = (Spinner) view.findViewById(R.id.branchno);
        now = (Spinner) view.findViewById(R.id.nbrno);
        try {
            // getbranchall(false, false, "") fills both branch spinners through one shared
            // adapter; the sends treat the placeholder text as no branch chosen.
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getbranchall(false, false, ""));
            no.setAdapter(adapter);
            now.setAdapter(adapter);
        } catch (Exception e) {
        }

        final EditText p = (EditText) view.findViewById(R.id.pw);
        final EditText name = (EditText) view.findViewById(R.id.name);
        // The hint shows the required shape: a name line, a newline and a branch line. The branch
        // send accepts only text that splits into exactly two lines.
        name.setHint("بيت النخيل للوجبات السريعه\nفرع الحصبه");

        final EditText curr = (EditText) view.findViewById(R.id.cu);

        final EditText address = (EditText) view.findViewById(R.id.address);
        final EditText tel = (EditText) view.findViewById(R.id.tel);
        Button btsend = view.findViewById(R.id.send);
        // Each check runs only when those before it pass, in this order: branch, address, contact
        // numbers, password, name, device, logo name, minimum, currency, discount. Only the first
        // failing check shows its toast.
        btsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!no.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {

                    if (address.getText().toString().length() > 0) {
                        if (tel.getText().toString().length() > 0) {
                            if (p.getText().toString().length() > 0) {
                                if (name.getText().toString().length() > 0) {
                                    if (device.getText().toString().length() > 0) {
                                        if (imgname.getText().toString().length() > 0) {
                                            if (minreq.getText().toString().length() > 0) {
                                                if (curr.getText().toString().length() > 0) {
                                                    if (dis.getText().toString().length() > 0) {
                                                        try {
                                                            // split drops trailing empty strings: "A\nB" gives 2
                                                            // parts and is sent, "A" and "A\n" give 1 and
                                                            // "A\nB\nC" gives 3, all of which show the format
                                                            // alert instead. The full text, newline included, is
                                                            // what addbr writes.
                                                            String[] split = name.getText().toString().split("\n");
                                                            if (split.length == 2) {
                                                                // The branch id is looked up in dbc by the selected
                                                                // branch text.
                                                                nov = dbc.getInstance(getActivity()).getidbr(no.getSelectedItem().toString());
                                                                progressDialog = new ProgressDialog(context);
                                                                progressDialog.setMessage("الرجاء الانتظار....");
                                                                progressDialog.show();
                                                                // The dialog can't be cancelled, so it stays until
                                                                // addbr's callback dismisses it or passes it on.
                                                                progressDialog.setCancelable(false);
                                                                // The logo source is passed as the spinner position
                                                                // in text, and "1" is passed as op, which addbr
                                                                // writes under "s".
                                                                addbr(context, nov, p.getText().toString(), name.getText().toString(), device.getText().toString(), String.valueOf(imgfrom.getSelectedItemPosition()), imgname.getText().toString(), minreq.getText().toString(), curr.getText().toString(), "1", tel.getText().toString(), address.getText().toString(),dis.getText().toString());

                                                            } else {
                                                                // The alert's button only closes it; nothing is sent
                                                                // until the name has two lines.
                                                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {

                                                                    }
                                                                };
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                                builder.setMessage("يجب ان يكون اسم المطعم بالشكل الاتي مثلا:\n\nبيت النخيل للوجبات السريعه\nفرع السبعين").setPositiveButton("تم", dialogClickListener).setTitle("تنبيه!                                         ").setCancelable(false).show();
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    } else {
                                                        Toast.makeText(context, "يجب تحديد التخفيض", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "يجب تحديد العمله", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, "يجب ادخال الحد الادنى للطب في الفرع", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "يجب ادخال أسم شعار الفرع", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "يجب ادخال رقم جهاز الفرع", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "يجب ادخال أسم الفرع", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "يجب ادخال كلمة مرور الفرع", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "يجب ادخال أرقام تواصل الفرع", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "يجب ادخال عنوان الفرع", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(context, "يجب ادخال الفرع", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final EditText wn = (EditText) view.findViewById(R.id.wName);
        wn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty change to the meal name clears imgnamew and resets the source to
                // position 0, so each new meal needs its image picked again. If the source was
                // elsewhere, the reset also re-enables the image button through imgfromw's
                // listener.
                if (wn.getText().toString().length() > 0) {
                    imgnamew.setText("");
                    imgfromw.setSelection(0);
                }

            }
        });
        final EditText otheropt = (EditText) view.findViewById(R.id.otheropt);

        final Spinner wt = (Spinner) view.findViewById(R.id.wtype);
        try {
            // Meal classifications come from dbc; both meal sends reject the classification
            // placeholder text.
            ArrayAdapter adapter1 = new ArrayAdapter(context, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getclassification(true));
            wt.setAdapter(adapter1);
        } catch (Exception e) {
        }


        Button btsendw = view.findViewById(R.id.sendw);

        // Checks in order: name, branch, price, classification, unit, image name; only the first
        // failing one shows a toast.
        btsendw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wn.getText().toString().length() > 0) {
                    if (!now.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {
                        if (wp.getText().toString().length() > 0) {
                            if (!wt.getSelectedItem().toString().equalsIgnoreCase("اختر تصنيف الوجبه")) {
                                if (!un.getSelectedItem().toString().equalsIgnoreCase("اختر الوحده")) {
                                    if (imgnamew.getText().toString().length() > 0) {

                                        // The duplicate check takes branch, name and unit
                                        // together, so the same name in another unit or for
                                        // another branch passes.
                                        nowv = dbc.getInstance(getActivity()).getidbr(now.getSelectedItem().toString());
                                        if (dbc.getInstance(getActivity()).w_is_exist(nowv, wn.getText().toString(), un.getSelectedItem().toString()) > 0) {
                                            Global.don(getActivity(), "هذه الوجبه موجوده من قبل");
                                        } else {
                                            // Key is the full "yyMMddHHmmss" timestamp (24-hour clock)
                                            // with the branch id appended. For example 260315213007
                                            // with branch 4 gives "2603152130074". Only two adds for
                                            // one branch in the same second share a key.
                                            String key = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()) + nowv;
                                            try {
                                                // The local id is the server key that addw writes the
                                                // meal under, so the meals screen's edit and delete
                                                // find it on the server.
                                                dbc.getInstance(getActivity()).insertw(key, nowv, wn.getText().toString(), wp.getText().toString(), wpold.getText().toString(), wt.getSelectedItem().toString(), un.getSelectedItem().toString(), String.valueOf(imgfromw.getSelectedItemPosition()), imgnamew.getText().toString(), otheropt.getText().toString());
                                            } catch (Exception e) {

                                            }
                                            // A local insert that throws is ignored; the dialog is
                                            // still shown and the server write still runs.
                                            progressDialog = new ProgressDialog(context);
                                            progressDialog.setMessage("الرجاء الانتظار....");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            // addw takes the image fields before the unit, unlike
                                            // insertw; multiw false makes its callback report one
                                            // meal and stop.
                                            addw(context, key, nowv, wn.getText().toString(), wp.getText().toString(), wpold.getText().toString(), wt.getSelectedItem().toString(), String.valueOf(imgfromw.getSelectedItemPosition()), imgnamew.getText().toString(), un.getSelectedItem().toString(), otheropt.getText().toString(), false);

                                        }


                                    } else {
                                        Toast.makeText(context, "يجب ادخال اسم صوره الوجبه", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(context, "يجب ادخال وحده الوجبه", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "يجب ادخال تصنيف الوجبه", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "يجب ادخال سعر الوجبه", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "يجب ادخال الفرع", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "يجب ادخال اسم الوجبه", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Saves the meal to a local queue rather than writing it, to be sent later to the branches
        // ticked in the branch chooser. It checks the same fields as the single send except the
        // branch.
        Button btsendwtemp = view.findViewById(R.id.sendwtemp);

        btsendwtemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wn.getText().toString().length() > 0) {
                    if (wp.getText().toString().length() > 0) {
                        if (!wt.getSelectedItem().toString().equalsIgnoreCase("اختر تصنيف الوجبه")) {
                            if (!un.getSelectedItem().toString().equalsIgnoreCase("اختر الوحده")) {
                                if (imgnamew.getText().toString().length() > 0) {
                                    nowv = dbc.getInstance(getActivity()).getidbr(now.getSelectedItem().toString());

                                    // The queue's duplicate check uses only name and unit, since
                                    // the branches are chosen later.
                                    if (dbc.getInstance(getActivity()).w_is_exist_temp(wn.getText().toString(), un.getSelectedItem().toString()) > 0) {
                                        Global.don(getActivity(), "هذه الوجبه موجوده من قبل");
                                    } else {
                                        try {
                                            // The full "yyMMddHHmmss" timestamp (24-hour clock);
                                            // each branch's id is appended when the queue is sent,
                                            // as for a single meal. Only two meals saved in the
                                            // same second share an id.
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
                                            Date date = new Date();
                                            String upload_date = formatter.format(date);
                                            // Prices are normalized before queuing, "1,500"
                                            // becoming "1500", so the queued row already holds
                                            // plain digits and addw's own normalization leaves
                                            // them as they are.
                                            if (dbc.getInstance(getActivity()).insertwtemp(upload_date, wn.getText().toString(), dbc.getInstance(getActivity()).convertArabicToEnglish(wp.getText().toString()).replace(",", "").replace(".", ""), dbc.getInstance(getActivity()).convertArabicToEnglish(wpold.getText().toString()).replace(",", "").replace(".", ""), wt.getSelectedItem().toString(), un.getSelectedItem().toString(), String.valueOf(imgfromw.getSelectedItemPosition()), imgnamew.getText().toString(), otheropt.getText().toString(), false, null)) {
                                                // The queue list is rebuilt only when insertwtemp
                                                // returns true, and it is not scrolled.
                                                fill_listvshow(false);

                                            }
                                        } catch (Exception e) {

                                        }
                                    }


                                } else {
                                    Toast.makeText(context, "يجب ادخال اسم صوره الوجبه", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(context, "يجب ادخال وحده الوجبه", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "يجب ادخال تصنيف الوجبه", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "يجب ادخال سعر الوجبه", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "يجب ادخال اسم الوجبه", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Picking a branch loads its stored data into the branch form and rebuilds the week list
        // for it; picking the placeholder changes nothing.
        no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (!no.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {
                    try {

                        idbr = dbc.getInstance(getActivity()).getidbr(no.getSelectedItem().toString());
                        List<list> listdb = new ArrayList<list>();
                        listdb.clear();
                        // Only the first row is used. With no rows, get(0) throws into the catch,
                        // so the form keeps its earlier values while idbr already holds the new
                        // id.
                        listdb = dbc.getInstance(getActivity()).get_data_br_buy(idbr);
                        name.setText(listdb.get(0).getF2());
                        address.setText(listdb.get(0).getF9());
                        device.setText(listdb.get(0).getF3());
                        imgname.setText(listdb.get(0).getF5());
                        // F4 is the stored logo source position; a non-numeric value throws here,
                        // so the fields after it keep their earlier values and the week list is
                        // not rebuilt.
                        imgfrom.setSelection(Integer.parseInt(listdb.get(0).getF4()));
                        minreq.setText(listdb.get(0).getF6());
                        curr.setText(listdb.get(0).getF7());
                        tel.setText(listdb.get(0).getF10());
                        p.setText(listdb.get(0).getF8());
                        dis.setText(listdb.get(0).getF11());
                        // A new adapter clears lista and reloads times for the new idbr.
                        MyArrayAdapterSended adapter = new MyArrayAdapterSended(context);
                        lstv.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        lstvshow = (ListView) view.findViewById(R.id.lstvshow);
        // The queue list is filled once on creation, without scrolling.
        fill_listvshow(false);
        return view;
    }

    /**
     * Writes one branch under b/<brno> with short keys. Once the write succeeds, the result is
     * handed to Global.updateexchangevalue, which also receives the progress dialog.
     */
    private void addbr(final Context cnx, final String brno, final String p, final String n, final String devn, final String img, final String iname, final String mreq, final String cstr, final String op, final String tel, final String add,final String dis) {
        try {
            // root is first set to the database root and then replaced by its "b" child; only the
            // "b" child is used below.
            root = FirebaseDatabase.getInstance().getReference();
        } catch (Exception e) {
        }
        root = FirebaseDatabase.getInstance().getReference().child("b");
        HashMap<String, Object> updata = new HashMap<>();
        root.updateChildren(updata);
        DatabaseReference message_root = root.child(brno);
        // Short keys: m name, d device, f logo source position, i logo name, r minimum, c
        // currency, s the op value, p password, t contact numbers, a address, k discount, o always
        // "1". updateChildren changes only these keys, leaving other children of b/<brno> as they
        // are.
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("m", n);
        map2.put("d", devn);
        map2.put("f", img);
        map2.put("i", iname);
        // Example: "2,000" becomes "2000"; the discount gets the same treatment under "k".
        map2.put("r", dbc.getInstance(getActivity()).convertArabicToEnglish(mreq).replace(",", ""));
        map2.put("c", cstr);

        map2.put("s", op);
        map2.put("p", p);
        map2.put("t", tel);
        map2.put("a", add);
        map2.put("k", dbc.getInstance(getActivity()).convertArabicToEnglish(dis).replace(",", ""));
        map2.put("o", "1");
        // Completion of the write is the signal to finish. A refused write dismisses the dialog
        // and shows a connection message.
        message_root.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure the dialog is dismissed and a connection message shown; nothing else
                // runs.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(cnx, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If updateexchangevalue throws, the dialog is dismissed here so the screen is not
                // left blocked.
                try {
                    Global.updateexchangevalue("b", "تم اضافة الفرع", getActivity(), progressDialog,true);
                } catch (Exception e) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Writes the first working period of all seven days to t/<brno>_1: key a for Saturday through
     * g for Friday, each value start + "a" + end. Branch 4 open 8 to 12 on Saturday gives t/4_1/a
     * = "8a12"; a day left at its defaults gives "0a0".
     */
    private void addbrtime1(final Context cnx, final String brno, final String sat1, final String sun1, final String mon1, final String tus1, final String wed1, final String thr1, final String fri1, final String sat2, final String sun2, final String mon2, final String tus2, final String wed2, final String thr2, final String fri2) {
        try {
            root = FirebaseDatabase.getInstance().getReference();
        } catch (Exception e) {
        }
        root = FirebaseDatabase.getInstance().getReference().child("t");
        HashMap<String, Object> updata = new HashMap<>();
        // Only this suffix differs from addbrtime2's node: "_1" here, "_2" there.
        final String brno1 = brno + "_1";
        root.updateChildren(updata);
        DatabaseReference message_root = root.child(brno1);
        Map<String, Object> map2 = new HashMap<String, Object>();

        map2.put("a", sat1);
        map2.put("b", sun1);
        map2.put("c", mon1);
        map2.put("d", tus1);
        map2.put("e", wed1);
        map2.put("f", thr1);
        map2.put("g", fri1);
        message_root.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed write stops here, so period 2 is not written and no success is
                // reported.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(cnx, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Chained only after this write succeeds, so the final message comes after
                    // both periods.
                    addbrtime2(getActivity(), brno, sat2, sun2, mon2, tus2, wed2, thr2, fri2);
                } catch (Exception e) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Writes the second period to t/<brno>_2 with the same keys and value format, then reports
     * once for both periods.
     */
    private void addbrtime2(final Context cnx, final String brno, final String sat2, final String sun2, final String mon2, final String tus2, final String wed2, final String thr2, final String fri2) {
        try {
            root = FirebaseDatabase.getInstance().getReference();
        } catch (Exception e) {
        }
        root = FirebaseDatabase.getInstance().getReference().child("t");
        HashMap<String, Object> updata = new HashMap<>();
        final String brno2 = brno + "_2";
        root.updateChildren(updata);
        DatabaseReference message_root = root.child(brno2);
        Map<String, Object> map2 = new HashMap<String, Object>();

        map2.put("a", sat2);
        map2.put("b", sun2);
        map2.put("c", mon2);
        map2.put("d", tus2);
        map2.put("e", wed2);
        map2.put("f", thr2);
        map2.put("g", fri2);
        message_root.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(cnx, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Reached only after both period writes have succeeded.
                    Global.updateexchangevalue("t", "تم اضافة فترات عمل الفرع", getActivity(), progressDialog,true);
                } catch (Exception e) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Writes one meal under w/<id>. If multiw is false, id is the key built by the add button
     * from the time plus the branch id. If multiw is true, id comes from the queue, and each
     * success removes that row and sends the next one, until the queue is empty.
     */
    private void addw(final Context cnx, String id, final String brno, final String d, final String p, final String p2, final String tp, final String imgf, final String iname, final String unt, final String otheropt, final boolean multiw) {
        try {
            root = FirebaseDatabase.getInstance().getReference();
        } catch (Exception e) {
        }
        // As in addbr, only the "w" child is used.
        root = FirebaseDatabase.getInstance().getReference().child("w");
        HashMap<String, Object> updata = new HashMap<>();
        root.updateChildren(updata);
        DatabaseReference message_root = root.child(id);
        Map<String, Object> map2 = new HashMap<String, Object>();
        // Keys: b branch id, n name, p price, o old price, c classification, u unit, f image
        // source position, i image name, t other options. updateChildren touches only these keys
        // under w/<id>.
        map2.put("b", brno);
        map2.put("n", d);
        // Example: "1,500" becomes "1500"; the old price gets the same treatment under "o".
        map2.put("p", dbc.getInstance(getActivity()).convertArabicToEnglish(p).replace(",", "").replace(".", ""));
        map2.put("o", dbc.getInstance(getActivity()).convertArabicToEnglish(p2).replace(",", "").replace(".", ""));
        map2.put("c", tp);
        map2.put("u", unt);
        map2.put("f", imgf);
        map2.put("i", iname);
        map2.put("t", otheropt);

        // id is not final, so this copy lets the callback delete the right queued row.
        final String finalId = id;
        // The write's own completion is the signal, so a refused write keeps its queued row and
        // shows the connection message instead of success.
        message_root.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(cnx, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Each queued send deletes its own row by id and refreshes the list before the
                    // queue is read again. The chain moves on only from this callback, so meals
                    // are written one at a time.
                    if (multiw) {
                        try {
                            dbc.getInstance(getActivity()).del_wid(finalId);
                            fill_listvshow(false);
                        } catch (Exception e) {
                        }
                        ArrayList<list> lim = new ArrayList<>();
                        lim.clear();
                        try {
                            lim = dbc.getInstance(getActivity()).getw_temp_data();
                        } catch (Exception e) {
                        }
                        if (lim.size() > 0) {
                            // Queue rows map as F1 id, F2 branch, F3 name, F4 price, F5 old price,
                            // F6 classification, F8 image source, F9 image name, F7 unit, F10
                            // other options.
                            addw(cnx, lim.get(0).getF1(), lim.get(0).getF2(), lim.get(0).getF3(), lim.get(0).getF4(), lim.get(0).getF5(), lim.get(0).getF6(), lim.get(0).getF8(), lim.get(0).getF9(), lim.get(0).getF7(), lim.get(0).getF10(), true);

                        } else {
                            // With the queue empty, the branches' chk flag is set back to "0", the
                            // list is refreshed, and one message covers the whole batch.
                            dbc.getInstance(getActivity()).update_param("chk", "0", "branch");
                            fill_listvshow(false);
                            Global.updateexchangevalue("w", "تم اضافة الوجبات للفروع", getActivity(), progressDialog,true);
                        }
                    } else {
                        // A single meal reports as soon as its one write succeeds.
                        Global.updateexchangevalue("w", "تم اضافة الوجبه للفرع", getActivity(), progressDialog,true);
                    }
                } catch (Exception e) {
                    // If anything in the success path throws, the dialog is dismissed and a queued
                    // chain stops there.
                    progressDialog.dismiss();
                }


            }
        });

    }


    /**
     * Lists bundled drawables named in imgn; a tap writes the name into imgname or imgnamew,
     * chosen by whtimg, and closes the chooser.
     */
    private class MyArrayAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyArrayAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts imgn as it is now; each chooser refills imgn before it creates a new adapter.
            return imgn.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ListContent holder;
            // Rows are recycled: a new row is inflated and its views cached in a ListContent tag,
            // otherwise the cached tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listv_d, null);
                holder = new ListContent();
                holder.nimg = (TextView) convertView.findViewById(R.id.nimg);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);

            } else {
                holder = (ListContent) convertView.getTag();
            }

            holder.nimg.setText(imgn.get(position));
            // getIdentifier returns 0 when no drawable has that name; any exception from the load
            // is caught and the row keeps whatever image it had.
            int id = getResources().getIdentifier(imgn.get(position), "drawable", getActivity().getPackageName());

            try {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // keep the list alive.
                Picasso.with(getActivity()).load(id).into(holder.img);
            } catch (OutOfMemoryError error) {

            } catch (Exception e) {

            }
            // The listener is set again on every bind, so a recycled row acts on the name it shows
            // now.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whtimg == 1) {
                        // The name is read from the row's text, not from imgn.
                        imgname.setText(holder.nimg.getText().toString());
                    } else {
                        imgnamew.setText(holder.nimg.getText().toString());
                    }

                    dialog.dismiss();
                }
            });
            return convertView;
        }


    }

    /**
     * Lists numbered server images named in imgn. A cached bitmap from dbc is shown when there is
     * one; otherwise the image is fetched from storage and cached once it loads.
     */
    private class MyArrayAdapterurl extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyArrayAdapterurl(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imgn.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listv_d, null);
                holder = new ListContent();
                holder.nimg = (TextView) convertView.findViewById(R.id.nimg);
                holder.img = (ImageView) convertView.findViewById(R.id.img);


                convertView.setTag(holder);

            } else {
                holder = (ListContent) convertView.getTag();
            }

            holder.nimg.setText(imgn.get(position));
            // get_img returning null means the image is not cached yet.
            Bitmap cached = dbc.getInstance(getActivity()).get_img(imgn.get(position));
            if (cached != null) {
                holder.img.setImageBitmap(cached);

            } else {
                // not cached yet: download from storage and cache it once loaded
                try {
                    // The path is fo, a slash and the name plus ".png"; name "3" gives fo +
                    // "/3.png".
                    FirebaseStorage.getInstance().getReference().child(fo + "/" + imgn.get(position) + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            try {
                                Picasso.with(getActivity()).load(uri).into(holder.img, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        // The loaded drawable is turned into bytes and stored
                                        // under the image's name, so the next bind of that name
                                        // uses the cache and skips the network.
                                        Bitmap loaded = Global.drawableToBitmap(holder.img.getDrawable());
                                        try {
                                            dbc.getInstance(getActivity()).insert_img(imgn.get(position), Global.img_to_byte(loaded));
                                        } catch (Exception r) {

                                        }


                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            } catch (Exception w) {

                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // A missing file or failed URL leaves the row without a new image; nothing
                        // is shown to the user.
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });
                } catch (Exception e) {

                }

            }


            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whtimg == 1) {
                        imgname.setText(holder.nimg.getText().toString());
                    } else {
                        imgnamew.setText(holder.nimg.getText().toString());
                    }

                    dialog.dismiss();
                }
            });
            return convertView;
        }


    }

    /**
     * The week list: one row per day label, each with two periods of start and end. It reads
     * stored times for idbr, copies every edit into lista, and its last row's button sends all
     * seven days through addbrtime1.
     */
    private class MyArrayAdapterSended extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyArrayAdapterSended(Context context) {
            mInflater = LayoutInflater.from(context);
            // Creating an adapter resets the shared lista, so edits not yet sent are dropped when
            // a branch is picked or the view is rebuilt.
            lista.clear();

            for (int i = 0; i < 27; i++) {
                // The first four fields start as "0", so a day with no stored time and no edit is
                // sent as "0a0" for each period.
                lista.add(new list("0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0"));
            }


        }

        @Override
        public int getCount() {
            // Seven rows, one per day label.
            return day.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listv_times, null);
                holder = new ListContent();
                holder.d = (TextView) convertView.findViewById(R.id.d);
                holder.t1 = (TextView) convertView.findViewById(R.id.t1);
                holder.t11 = (TextView) convertView.findViewById(R.id.t11);
                holder.t2 = (TextView) convertView.findViewById(R.id.t2);
                holder.t22 = (TextView) convertView.findViewById(R.id.t22);
                holder.addbrt = (Button) convertView.findViewById(R.id.addbrt);
                convertView.setTag(holder);

            } else {
                holder = (ListContent) convertView.getTag();
            }

            holder.d.setText(day.get(position));
            // The watchers added for the day this view showed before now do nothing.
            holder.pos = position;

            List<list> lsdt = new ArrayList<list>();
            try {
                // Period "1" and period "2" are read separately. A day with no stored row keeps
                // whatever text the recycled view had. Stored times also enter lista, so a day
                // that is not edited is sent as stored.
                lsdt = dbc.getInstance(getActivity()).get_time(idbr, "1", day.get(position));
                // F1 and F2 of the first stored row are that period's start and end.
                holder.t1.setText(lsdt.get(0).getF1());
                holder.t11.setText(lsdt.get(0).getF2());
                lista.get(position).setF1(time(holder.t1));
                lista.get(position).setF2(time(holder.t11));
            } catch (Exception e) {
            }
            try {
                lsdt = dbc.getInstance(getActivity()).get_time(idbr, "2", day.get(position));
                holder.t2.setText(lsdt.get(0).getF1());
                holder.t22.setText(lsdt.get(0).getF2());
                lista.get(position).setF3(time(holder.t2));
                lista.get(position).setF4(time(holder.t22));

            } catch (Exception e) {
            }
            // Only the last day's row, position 6, shows the send button.
            if (position == 6) {
                holder.addbrt.setVisibility(View.VISIBLE);


            } else {
                holder.addbrt.setVisibility(View.GONE);
            }
            // Each of the four fields copies all four values into lista[position], so the entry is
            // complete whichever field was edited last. Listeners are added again on every
            // getView; those of an earlier position of this view return at once. A blank field
            // is sent as "0", the closed value that get_time shows blank.
            holder.t1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (holder.pos != position) return;
                    lista.get(position).setF1(time(holder.t1));
                    lista.get(position).setF2(time(holder.t11));
                    lista.get(position).setF3(time(holder.t2));
                    lista.get(position).setF4(time(holder.t22));


                }
            });
            holder.t11.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (holder.pos != position) return;
                    lista.get(position).setF1(time(holder.t1));
                    lista.get(position).setF2(time(holder.t11));
                    lista.get(position).setF3(time(holder.t2));
                    lista.get(position).setF4(time(holder.t22));
                }
            });
            holder.t2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (holder.pos != position) return;
                    lista.get(position).setF1(time(holder.t1));
                    lista.get(position).setF2(time(holder.t11));
                    lista.get(position).setF3(time(holder.t2));
                    lista.get(position).setF4(time(holder.t22));
                }
            });
            holder.t22.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (holder.pos != position) return;
                    lista.get(position).setF1(time(holder.t1));
                    lista.get(position).setF2(time(holder.t11));
                    lista.get(position).setF3(time(holder.t2));
                    lista.get(position).setF4(time(holder.t22));

                }
            });
            // Sends the times held in lista for the branch selected in no.
            holder.addbrt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is looked up before the placeholder check but used only when a real
                    // branch is selected.
                    nov = dbc.getInstance(getActivity()).getidbr(no.getSelectedItem().toString());
                    if (!no.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("الرجاء الانتظار....");
                        progressDialog.show();
                        progressDialog.setCancelable(false);

                        // Period-1 values come from F1 and F2 of entries 0 to 6, period-2 values
                        // from F3 and F4; each is start + "a" + end. Saturday from 8 to 12 with no
                        // second period gives "8a12" and "0a0".
                        addbrtime1(getActivity(), nov, lista.get(0).getF1() + "a" + lista.get(0).getF2(), lista.get(1).getF1() + "a" + lista.get(1).getF2(), lista.get(2).getF1() + "a" + lista.get(2).getF2(), lista.get(3).getF1() + "a" + lista.get(3).getF2(), lista.get(4).getF1() + "a" + lista.get(4).getF2(), lista.get(5).getF1() + "a" + lista.get(5).getF2(), lista.get(6).getF1() + "a" + lista.get(6).getF2(), lista.get(0).getF3() + "a" + lista.get(0).getF4(), lista.get(1).getF3() + "a" + lista.get(1).getF4(), lista.get(2).getF3() + "a" + lista.get(2).getF4(), lista.get(3).getF3() + "a" + lista.get(3).getF4(), lista.get(4).getF3() + "a" + lista.get(4).getF4(), lista.get(5).getF3() + "a" + lista.get(5).getF4(), lista.get(6).getF3() + "a" + lista.get(6).getF4());


                    } else {
                        Toast.makeText(getActivity(), "يجب تحديد الفرع", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return convertView;
        }

        /** A time field's text, or "0" when blank. */
        private String time(TextView t) {
            // Empty text gives "0"; "9" stays "9".
            return t.getText().length() > 0 ? t.getText().toString() : "0";
        }
    }

    /**
     * Shared view holder for all list rows here. Each adapter fills only the fields its layout
     * has. pos is the day the time row now shows.
     */
    static class ListContent {
        int pos;
        /**
         * The same fields hold different views in different layouts: in the queue list t11 is the
         * pw view, and in the branch chooser t1 holds the branch id.
         */
        TextView d, t1, t2, t22, t11, nt, unnt, pt, un2t, prt2, cw, chooser;
        Button addbrt, choosbr;
        CheckBox chk;
        ImageView img;
        TextView nimg;

    }

    /**
     * Rebuilds the queued-meal list from local storage. If tolast is true, the list scrolls to the
     * last row, where the send and branch-choice buttons are.
     */
    private void fill_listvshow(boolean tolast) {
        try {
            // Each call builds a new adapter from getwshow and replaces the old one.
            myArrayAdaptershow adapter = new myArrayAdaptershow(dbc.getInstance(getActivity()).getwshow(), getActivity());
            lstvshow.setAdapter(adapter);
            // Touches on the list stop the parent from intercepting, so the list scrolls inside
            // the page.
            stopscrollview(lstvshow);
            if (tolast) {
                // The queue is read a second time for its size; the last row's index is size minus
                // one.
                lstvshow.setSelection(dbc.getInstance(getActivity()).getwshow().size() - 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the queued meals. Rows with an empty F1 are meals showing F2 to F6; rows with F1 set
     * are classification headers showing only F1. Row 0 also shows column titles, and the last row
     * shows the send button, the branch-choice button and the chosen branches.
     */
    private class myArrayAdaptershow extends BaseAdapter {
        /**
         * This field hides the fragment's lista inside this adapter: getView reads the queue rows
         * passed in, not the week times.
         */
        ArrayList<list> lista = new ArrayList<>();
        private Activity context;


        public myArrayAdaptershow(ArrayList<list> lista, Activity context) {
            this.lista = lista;

            this.context = context;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ListContent holder;
            if (convertView == null) {

                convertView = context.getLayoutInflater().inflate(R.layout.branchshow, null);
                holder = new ListContent();
                holder.d = (TextView) convertView.findViewById(R.id.dshow);

                holder.t1 = (TextView) convertView.findViewById(R.id.t1show);
                holder.t11 = (TextView) convertView.findViewById(R.id.pw);
                holder.t2 = (TextView) convertView.findViewById(R.id.t2show);
                holder.t22 = (TextView) convertView.findViewById(R.id.t22show);
                holder.nt = (TextView) convertView.findViewById(R.id.nt);
                holder.unnt = (TextView) convertView.findViewById(R.id.unt);
                holder.pt = (TextView) convertView.findViewById(R.id.pt);
                holder.un2t = (TextView) convertView.findViewById(R.id.un2t);
                holder.prt2 = (TextView) convertView.findViewById(R.id.prt2);
                holder.cw = (TextView) convertView.findViewById(R.id.classwtitle);
                holder.addbrt = (Button) convertView.findViewById(R.id.sendw);
                holder.choosbr = (Button) convertView.findViewById(R.id.choosbr);
                holder.chooser = (TextView) convertView.findViewById(R.id.chooser);
                convertView.setTag(holder);
            } else {

                holder = (ListContent) convertView.getTag();

            }
            // Column titles appear only on the first row; recycled rows must hide them again,
            // hence the else.
            if (position == 0) {
                holder.nt.setVisibility(View.VISIBLE);
                holder.unnt.setVisibility(View.VISIBLE);
                holder.pt.setVisibility(View.VISIBLE);
                holder.un2t.setVisibility(View.VISIBLE);
                holder.prt2.setVisibility(View.VISIBLE);
            } else {
                holder.nt.setVisibility(View.GONE);
                holder.unnt.setVisibility(View.GONE);
                holder.pt.setVisibility(View.GONE);
                holder.un2t.setVisibility(View.GONE);
                holder.prt2.setVisibility(View.GONE);
            }
            // An empty F1 marks a meal row; any other value is a header that shows it.
            if (lista.get(position).getF1().equalsIgnoreCase("")) {
                holder.cw.setVisibility(View.GONE);
                holder.d.setVisibility(View.VISIBLE);
                holder.t1.setVisibility(View.VISIBLE);
                holder.t11.setVisibility(View.VISIBLE);
                holder.t2.setVisibility(View.VISIBLE);
                holder.t22.setVisibility(View.VISIBLE);
            } else {
                holder.cw.setVisibility(View.VISIBLE);
                holder.cw.setText(lista.get(position).getF1());

                holder.d.setVisibility(View.GONE);
                holder.t1.setVisibility(View.GONE);
                holder.t11.setVisibility(View.GONE);
                holder.t2.setVisibility(View.GONE);
                holder.t22.setVisibility(View.GONE);
            }

            holder.d.setText(lista.get(position).getF2());
            holder.t1.setText(lista.get(position).getF3());
            holder.t11.setText(lista.get(position).getF4());
            holder.t2.setText(lista.get(position).getF5());
            holder.t22.setText(lista.get(position).getF6());
            if (position == lista.size() - 1) {
                holder.addbrt.setVisibility(View.VISIBLE);
                holder.choosbr.setVisibility(View.VISIBLE);
                holder.chooser.setVisibility(View.VISIBLE);

                try {
                    // Drops the last character of chk_br's text; empty text makes substring throw
                    // into the catch, and the label keeps its earlier text.
                    String chkd = dbc.getInstance(getActivity()).chk_br();
                    holder.chooser.setText(chkd.substring(0, chkd.length() - 1));
                } catch (Exception e) {

                }
            } else {
                holder.addbrt.setVisibility(View.GONE);
                holder.choosbr.setVisibility(View.GONE);
                holder.chooser.setVisibility(View.GONE);
            }

            // Sending needs a non-empty chooser label, meaning at least one branch is ticked.
            // getw_temp runs before getw_temp_data, and the first row starts addw's queued chain.
            holder.addbrt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.chooser.getText().toString().length() > 0) {
                        ArrayList<list> lim = new ArrayList<>();
                        lim.clear();
                        dbc.getInstance(getActivity()).getw_temp();
                        lim = dbc.getInstance(getActivity()).getw_temp_data();
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("الرجاء الانتظار....");
                        progressDialog.show();
                        progressDialog.setCancelable(false);
                        addw(context, lim.get(0).getF1(), lim.get(0).getF2(), lim.get(0).getF3(), lim.get(0).getF4(), lim.get(0).getF5(), lim.get(0).getF6(), lim.get(0).getF8(), lim.get(0).getF9(), lim.get(0).getF7(), lim.get(0).getF10(), true);

                    } else {
                        Toast.makeText(context, "يجب تحديد فرع واحد على الاقل", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            holder.choosbr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // chk in branch is set back to "0" before the dialog opens, so each choice
                        // starts from none; the refresh empties the label at once.
                        dbc.getInstance(getActivity()).update_param("chk", "0", "branch");
                        fill_listvshow(true);
                    } catch (Exception e) {

                    }
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.edit_list);
                    dialog.show();
                    final Button bt = (Button) dialog.findViewById(R.id.backtomainlist);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // Closing the dialog refreshes and scrolls to the last row so the
                            // label shows the new choice.
                            fill_listvshow(true);
                        }
                    });
                    ListView lstv = (ListView) dialog.findViewById(R.id.lstv);
                    // branch_chk supplies the rows; each check box writes its state to storage as
                    // soon as it changes.
                    lstv.setAdapter(new myArrayAdapterchoos(dbc.getInstance(getActivity()).branch_chk(), getActivity()));
                }
            });
            // Long-pressing the price of a meal row offers deletion by the name shown in d.
            // Returns false, so the long press is not marked as consumed.
            holder.t1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p1) {
                    final CharSequence[] options = {"حذف", "الغاء"};
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (options[i].equals("حذف")) {
                                dialogInterface.dismiss();
                                // The list is refreshed only when del_w returns true.
                                if (dbc.getInstance(getActivity()).del_w(holder.d.getText().toString())) {
                                    Toast.makeText(context, "تم الحذف", Toast.LENGTH_SHORT).show();
                                    fill_listvshow(false);
                                }
                            } else if (options[i].equals("الغاء")) {
                                dialogInterface.dismiss();
                            }
                        }
                    });
                    builder.show();
                    return false;
                }
            });
            return convertView;
        }


    }


    /**
     * Branch checklist in the branch-choice dialog: F1 is the name, F2 is "0" or another value for
     * ticked, and F3 is the id shown in t1 and used as the key when storing the choice.
     */
    class myArrayAdapterchoos extends BaseAdapter {
        ArrayList<list> listaa = new ArrayList<>();
        private Activity context;


        public myArrayAdapterchoos(ArrayList<list> listaa, Activity context) {
            this.listaa = listaa;

            this.context = context;
        }

        @Override
        public int getCount() {
            return listaa.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ListContent holder;
            if (convertView == null) {

                convertView = context.getLayoutInflater().inflate(R.layout.choose_list, null);
                holder = new ListContent();
                holder.d = (TextView) convertView.findViewById(R.id.name);
                holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
                holder.t1 = (TextView) convertView.findViewById(R.id.idbrs);
                convertView.setTag(holder);
            } else {

                holder = (ListContent) convertView.getTag();

            }
            // The listener is attached before setChecked below, so binding a row can fire it; by
            // then t1 holds this row's id and the value written is the one the row already has.
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // listaa's flag changes only after update_param reports a saved update.
                        if (dbc.getInstance(getActivity()).update_param("chk", "1", "branch", "id", holder.t1.getText().toString())) {
                            listaa.get(position).setF2("1");
                        }
                    } else {

                        if (dbc.getInstance(getActivity()).update_param("chk", "0", "branch", "id", holder.t1.getText().toString())) {
                            listaa.get(position).setF2("0");
                        }
                    }
                }
            });
            try {


                holder.d.setText(listaa.get(position).getF1());
                holder.t1.setText(listaa.get(position).getF3());
                // Exactly "0", ignoring case, means unticked; any other value ticks the box.
                if (listaa.get(position).getF2().equalsIgnoreCase("0")) {
                    holder.chk.setChecked(false);
                } else {

                    holder.chk.setChecked(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }


    }

    /**
     * Lets a list inside a scrolling parent scroll by itself.
     */
    private void stopscrollview(final ListView p) {
        try {
            p.setOnTouchListener(new View.OnTouchListener() {
                // Setting on Touch Listener for handling the touch inside ScrollView
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    p.setScrollContainer(false);
                    // Returning false leaves the touch to the list's own handling, so rows still
                    // get clicks and the list still scrolls.
                    return false;
                }
            });
        } catch (Exception er) {

        }
    }
}
