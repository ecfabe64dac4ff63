/*
 * Serves as an administration menu: a fragment lists eighteen labelled actions and, when one is
 * tapped, either switches screens through MainActivityM or opens a dialog that writes to Firebase
 * Realtime Database, uploads a picture to Firebase Storage, builds and sends a notification, or
 * archives, backs up or restores the local database through dbc. The list position is the only
 * key: the labels in typ, the switch in onItemClick and the badge rows in MyArrayAdapterSended
 * must stay in the same order. Many handlers share the single dialog field and call dismiss on
 * whichever dialog it holds last. The image pickers share imageNames, and the notification dialog
 * shares imgname. The camera flow spans selectImage, createImageFile and onActivityResult, which
 * pass the capture path through IMAGE_DIRECTORY and version. onCreateView must run first, because
 * it stores the static instance, binds lstv and fills typ.
 */
package com.ixbelor.wgbatkrmosh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class frgmanage extends Fragment {

    /**
     * Set by the server image picker from the "f" value of a "p" child. MyArrayAdapterurl builds
     * its Storage paths from it, so it is assigned before that adapter is created and attached.
     */
    String folderName;
    /**
     * Records which camera branch selectImage took. It is true when the intent carries a
     * FileProvider output URI (API 23 and up), so onActivityResult reads the captured file from
     * IMAGE_DIRECTORY instead of from the result intent's data.
     */
    boolean version;
    /**
     * These request codes are passed to startActivityForResult and compared in onActivityResult.
     * They must differ from one another, or a gallery result would be handled as a camera result.
     */
    private int PICK_IMAGE_CAMERA = 1, PICK_IMAGE_GALLERY = 2, OPEN_IMAGE = 3;
    private String selectedImagePath;
    /**
     * Holds the dialog opened most recently by the menu, the pickers or the restore flow. Opening
     * another dialog overwrites the reference, so a later dialog.dismiss() closes the newest one.
     * For example, tapping a picture in an image picker closes the picker but not the notification
     * dialog, which is held in a local variable.
     */
    Dialog dialog;
    private String IMAGE_DIRECTORY;
    /**
     * Keeps the last bitmap decoded from a camera or gallery result URI. It is also shown in img.
     */
    Bitmap bresutl;
    /**
     * Holds the preview ImageView of the upload dialog in menu case 7. onActivityResult writes the
     * chosen picture into it, and the upload button reads its drawable back. It stays null until
     * that dialog has been opened.
     */
    ImageView img;
    /**
     * Holds the image-name field of the notification dialog. "0" means send without a picture, and
     * an empty value means no choice yet. Preview and send both require a non-empty value, and the
     * two picker adapters write the tapped name into it.
     */
    TextView imgname;
    /**
     * Set in onCreateView and returned by getInstance. It stays null until the first view is
     * created, then points at the last instance that created a view.
     */
    public static frgmanage frgmanagestatic;
    /**
     * Backs both MyArrayAdapter and MyArrayAdapterurl. Each picker clears it and refills it just
     * before attaching its adapter, so only the picker shown last has matching data.
     */
    List<String> imageNames = new ArrayList<>();
    /**
     * Holds the menu labels. Each label's index is the case number in onItemClick, and indices 3
     * and 12 receive badges in MyArrayAdapterSended, so a reordering must change all three places.
     */
    List<String> typ = new ArrayList<>();
    ListView lstv;
    /**
     * Request code passed to requestPermissions in fn_permission. Its value equals
     * PICK_IMAGE_CAMERA, but permission results and activity results come back through different
     * callbacks.
     */
    public static int REQUEST_PERMISSIONS = 1;
    /**
     * Reassigned several times inside sndnotif's listeners. It first points at "o" to read the
     * counter, then at "e" before the notification is written under "e/k".
     */
    private DatabaseReference root;

    /**
     * Inflates frg_manage, configures it for list mode, wires the remove-notification button, runs
     * the MainActivityM check, then fills typ and attaches the menu listener and the adapter. The
     * adapter is attached last, through filllstv, after lstv and typ are ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_manage, container, false);
        final Context context = inflater.getContext();
        // From here on, getInstance returns this fragment. It keeps doing so until another
        // instance runs onCreateView.
        frgmanagestatic = this;
        ((LinearLayout) view.findViewById(R.id.llasser)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.lllist)).setVisibility(View.VISIBLE);
        Button bndl = view.findViewById(R.id.bndl);
        bndl.setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.asseredit)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.bdaass)).setVisibility(View.GONE);
        // Deletes the whole "e" node, which is where sndnotif publishes a notification under
        // "e/k". No confirmation is asked before the delete.
        bndl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress dialog is made non-cancelable, so only the removeValue callbacks
                // below can close it.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("الرجاء الانتظار....");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // When the delete fails, both the failure listener and the complete listener run.
                // Each wraps its dismiss in a try, and only the complete listener checks
                // isSuccessful before showing the success message, so a failure produces one
                // message.
                FirebaseDatabase.getInstance().getReference().child("e").removeValue().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ss) {

                        }
                        Global.don(getActivity(), "لا يوجد اشعار اصلا");

                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        try {
                            progressDialog.dismiss();
                        } catch (Exception ss) {

                        }
                        if (task.isSuccessful()) {
                            Global.don(getActivity(), "تم حذف الاشعار");
                        }
                    }
                });


            }
        });
        // Any exception from MainActivityM.getInstance().chkm_y() leaves m_y false. A false
        // result, including one caused by that exception, leads to an attempt at ext(), whose own
        // failure is ignored.
        boolean m_y = false;
        try {

            m_y = MainActivityM.getInstance().chkm_y();
        } catch (Exception ee) {
            m_y = false;
        }
        if (m_y == false) {
            try {

                MainActivityM.getInstance().ext();
            } catch (Exception ee) {

            }
        }
        // Creates the Wgbatkr and Wgbatkr/pic folders before the backup listing, the image upload
        // and the camera flow use them.
        createdir();

        lstv = (ListView) view.findViewById(R.id.lstv1);
        // Clearing first keeps exactly eighteen labels when the view is created again on the same
        // instance. Without it, the labels would be appended a second time and the positions would
        // stop matching the switch.
        typ.clear();
        typ.add("اضافة الفروع و الوحدات وتصنيف الوجبات");
        typ.add("اضافة فرع جديد ووجباته في الرئيسيه");
        typ.add("اضافة العروض");
        typ.add("طلبات وجبات جديده");
        typ.add("طلبات تم الرد عليها");
        typ.add("تغيير الكلمه العامه للاداره");
        typ.add("تغيير كلمات المرور للاداره والفروع");
        typ.add("رفع صوره للسرفر");
        typ.add("تشغيل فرع وايقافه");
        typ.add("الحركه اليوميه");
        typ.add("استرجاع نسخه احتياطيه");
        typ.add("ارسال اشعار مع الصوره للجميع");
        typ.add("طلبات تفعيل التطبيق للعملاء");
        typ.add("طلبات تفعيل التطبيق تم الرد عليها");
        typ.add("ارشفة الطلبات السابقة");
        typ.add("ارجاع الطلبات المؤرشفة");
        typ.add("عمل نسخة احتياطية");
        typ.add("تعريف الطابعه");
        // Dispatches on the tapped row position i. Each case number must equal the index of its
        // label in typ.
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    // Screen-switching pattern shared with cases 1–4, 9, 12 and 13.
                    // MainActivityM.frg receives a screen key, tit receives the tapped label,
                    // addmenu receives "2", and dbc stores "wht" = "2" in "param".
                    case 0: {
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("un_cls");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    case 1: {
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("frgbr");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    case 2: {
                        // Stores "op" = "add" before the addq screen opens, so the preference is
                        // already saved when that screen starts.
                        Global.SavePreferences("op", "add", getActivity());
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("addq");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    case 3: {
                        // Cases 3 and 4 open the same frgreq screen. Only the saved "q" value
                        // differs ("3" here, "4" in case 4), so the save must happen before frg is
                        // called.
                        Global.SavePreferences("q", "3", getActivity());
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("frgreq");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    case 4: {
                        Global.SavePreferences("q", "4", getActivity());
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("frgreq");
                        mainActivityM = MainActivityM.getInstance();
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    // Dialog with a single field for the shared management password. A non-empty
                    // value goes to updglobalpass, and an empty one shows a toast and closes the
                    // dialog.
                    case 5: {
                        dialog = new Dialog(context, android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.du1);
                        dialog.show();
                        final EditText pass = (EditText) dialog.findViewById(R.id.d7txt33);
                        pass.setHint("ادخل كلمة المرور الجديده");
                        final Button btt = (Button) dialog.findViewById(R.id.d7btt12);
                        btt.setText("تعديل");
                        Button btd = (Button) dialog.findViewById(R.id.d7btt11);
                        btd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        btt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (pass.getText().length() > 0) {

                                    // The progress dialog is passed to updglobalpass, whose
                                    // callbacks close it. The input dialog is closed right away,
                                    // without waiting for the write to finish.
                                    final ProgressDialog progressDialog = new ProgressDialog(context);
                                    progressDialog.setMessage("الرجاء الانتظار >>>>>");
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    updglobalpass(pass.getText().toString(), progressDialog);


                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(context, "ادخل كلمة المرور", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });

                    }
                    break;
                    // Dialog for changing a password pair. pass1 is written to "b/<id>/p" for a
                    // branch, and pass_s to "p<id>/k/p" for both a branch and the management. The
                    // branch spinner is filled from getbranchall(true, false, ""), and any error
                    // while loading it is ignored.
                    case 6: {
                        dialog = new Dialog(context, android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.ad7);
                        dialog.setCancelable(false);
                        dialog.show();
                        TextView lbl = (TextView) dialog.findViewById(R.id.ad7lbl);
                        lbl.setText("حدد الفرع وكلمات المرور");
                        final Button btt = (Button) dialog.findViewById(R.id.ad7btt1);
                        btt.setText("تعديل");
                        Button btcl = (Button) dialog.findViewById(R.id.ad7btt2);
                        final EditText pass1 = (EditText) dialog.findViewById(R.id.d7txt33);
                        final EditText pass_s = (EditText) dialog.findViewById(R.id.ad7txt1);
                        final Spinner br = (Spinner) dialog.findViewById(R.id.ad7cmb1);
                        try {
                            br.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getbranchall(true, false, "")));
                        } catch (Exception ee) {
                        }
                        br.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Choosing the management entry locks pass1 to a fixed value,
                                // because updpass never writes pass1 for the management id "m".
                                // The value only has to pass the non-empty check below.
                                if (br.getSelectedItem().toString().equalsIgnoreCase("الاداره")) {
                                    pass1.setText("111111");
                                    pass1.setEnabled(false);
                                } else if (!pass1.isEnabled()) {
                                    // Leaving the management: the fixed value is not this branch's password.
                                    pass1.setText("");
                                    pass1.setEnabled(true);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        // The cancel button of this dialog calls ext() instead of dismissing the
                        // dialog.
                        btcl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    MainActivityM.getInstance().ext();
                                } catch (Exception ee) {

                                }
                            }
                        });
                        btt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Both fields must be non-empty. When either is empty, ext() is
                                // called and no message is shown.
                                if (pass1.getText().toString().length() > 0) {
                                    if (pass_s.getText().toString().length() > 0) {
                                        if (br.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {
                                            Toast.makeText(context, "يجب تحديد الفرع", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The management maps to the id "m", and any other
                                            // label is resolved with getidbr. For example, "m"
                                            // leads to a write at "pm/k/p" only, while a branch id
                                            // such as "5" leads to writes at "p5/k/p" and then
                                            // "b/5/p".
                                            String branchId = "";
                                            if (br.getSelectedItem().toString().equalsIgnoreCase("الاداره")) {
                                                branchId = "m";
                                            } else {
                                                branchId = dbc.getInstance(getActivity()).getidbr(br.getSelectedItem().toString());
                                            }
                                            final ProgressDialog progressDialog = new ProgressDialog(context);
                                            progressDialog.setMessage("الرجاء الانتظار >>>>>");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            updpass(branchId, pass1.getText().toString(), pass_s.getText().toString(), progressDialog);
                                            dialog.dismiss();

                                        }
                                    } else {
                                        try {
                                            MainActivityM.getInstance().ext();
                                        } catch (Exception ee) {

                                        }
                                    }

                                } else {
                                    try {
                                        MainActivityM.getInstance().ext();
                                    } catch (Exception ee) {

                                    }
                                }
                            }
                        });
                    }
                    break;
                    // del_fils empties Wgbatkr/pic first, so only the file written by this upload
                    // (resize.png) is in the folder when upl_img renames it. Tapping the preview
                    // image opens selectImage.
                    case 7: {
                        del_fils();
                        dialog = new Dialog(context, android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.camera);
                        dialog.show();
                        img = (ImageView) dialog.findViewById(R.id.camimg);

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectImage();
                            }
                        });
                        Button cambtt = (Button) dialog.findViewById(R.id.cambtt1);
                        cambtt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // If the preview has no usable drawable, the conversion or the
                                    // resize throws. The outer catch then shows the no-image
                                    // toast, and nothing is uploaded.
                                    Bitmap savin = Global.drawableToBitmap(img.getDrawable());
                                    // The longer side is scaled to 350 and the aspect ratio is
                                    // kept. For example, 1200×800 becomes 350×291, because
                                    // 1200/800 = 1.5 and 350/1.5 ≈ 233 would apply only if 800
                                    // were the height of a 1.5 ratio image: here the width is 350
                                    // and the height is (int)(350/1.5) = 233.
                                    savin = getResizedBitmap(savin, 350);
                                    // The file is always written as pic/resize.png. upl_img finds
                                    // it by that exact name and renames it to the next image
                                    // number.
                                    File file = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr/pic/", "resize.png");
                                    // Write errors are swallowed here, so the upload below is
                                    // attempted even when no file was written. In that case it
                                    // fails inside upl_img.
                                    try {
                                        FileOutputStream out = new FileOutputStream(file);
                                        // PNG is a lossless format, the compression factor (100) is ignored
                                        savin.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        savin.recycle();
                                    } catch (Exception e) {

                                    }
                                    final ProgressDialog progressDialog = new ProgressDialog(context);
                                    progressDialog.setMessage("الرجاء الانتظار >>>>>");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // The progress dialog is handed to upl_img, whose database,
                                    // upload and counter callbacks close it.
                                    upl_img(String.valueOf(file), progressDialog);

                                    dialog.dismiss();
                                } catch (Exception ee) {
                                    Toast.makeText(getActivity(), "لم تحدد اي صوره", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });


                    }
                    break;
                    // Starts or stops a branch. The branch spinner comes from
                    // get_br_for_run_or_stop, and the ids are resolved with getidbrw, which is a
                    // different lookup from the getidbr used in case 6.
                    case 8: {
                        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.asserstop);
                        dialog.show();
                        Button bnd = (Button) dialog.findViewById(R.id.ad7btt1);
                        final Spinner br = (Spinner) dialog.findViewById(R.id.ad7cmb1);
                        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);

                        try {
                            br.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).get_br_for_run_or_stop()));
                        } catch (Exception ee) {

                        }
                        // Index 0 of stoprun writes "0" and index 1 writes "1". The click handler
                        // compares against the index 0 label, so changing that text changes which
                        // value is sent.
                        List<String> stoprun = new ArrayList<>();
                        stoprun.clear();
                        stoprun.add("ايقاف");
                        stoprun.add("تشغيل");

                        try {
                            spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_item, stoprun));
                        } catch (Exception ee) {
                        }
                        bnd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The placeholder label is rejected with a toast. Any other label
                                // is turned into an id and passed to upd_br_stop_or_run.
                                if (!br.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {
                                    String id_br = dbc.getInstance(getActivity()).getidbrw(br.getSelectedItem().toString());
                                    final ProgressDialog progressDialog = new ProgressDialog(context);
                                    progressDialog.setMessage("الرجاء الانتظار....");
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    if (spinner.getSelectedItem().toString().equalsIgnoreCase("ايقاف")) {
                                        upd_br_stop_or_run(id_br, progressDialog, "0");
                                    } else {
                                        upd_br_stop_or_run(id_br, progressDialog, "1");
                                    }
                                    dialog.dismiss();

                                } else {
                                    Toast.makeText(getActivity(), "يجب تحديد الفرع", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
                    case 9: {
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("transm");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                    }
                    break;
                    // Restore from a backup: fn_permission must return true before the folder is
                    // listed. Only plain files directly inside Wgbatkr become entries, so the pic
                    // folder is skipped.
                    case 10: {

                        if (fn_permission()) {
                            try {
                                File direct = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr");
                                ArrayList<list> lista = new ArrayList<>();

                                // listFiles returns null when the folder is missing or unreadable.
                                // The loop then throws, and the catch shows the same no-backup
                                // toast as an empty folder does.
                                for (File f : direct.listFiles()) {
                                    if (!f.isDirectory()) {

                                        // Each file name is passed as the first constructor
                                        // argument of list, and the other fields are empty or "0".
                                        // myArrayAdapterimpdb shows getF1() of each entry and
                                        // passes that text to importDB.
                                        lista.add(new list(new String(f.getName()), "", "", "", "", "", "", "", "",
                                                "", "", "", "", "", "", "", "", "", "0"));

                                    }

                                }
                                if (lista.size() > 0) {


                                    dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.impdb);
                                    dialog.show();
                                    Button btcl = (Button) dialog.findViewById(R.id.d7btt10);
                                    btcl.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    ListView lstbackups = (ListView) dialog.findViewById(R.id.lstv1);
                                    lstbackups.setAdapter(new myArrayAdapterimpdb(lista, getActivity()));
                                } else {
                                    Toast.makeText(getActivity(), "لم يتم عمل نسخه احتياطيه من قبل", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ss) {
                                Toast.makeText(getActivity(), "لم يتم عمل نسخه احتياطيه من قبل", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            Toast.makeText(getActivity(), "الرجاء السماح بالصلاحيه لاسترجاع النسخه الاحتياطيه", Toast.LENGTH_SHORT).show();
                            // Permission is requested again, so the user has to tap the entry once
                            // more after granting it.
                            fn_permission();
                        }


                    }
                    break;
                    // Notification composer. It uses the local dialogn instead of the shared
                    // dialog field, so the picker dialogs opened from it, which do use the field,
                    // can be dismissed without closing the composer.
                    case 11: {
                        final Dialog dialogn = new Dialog(context, android.R.style.Theme_Light_Panel);
                        dialogn.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogn.setContentView(R.layout.nots);
                        dialogn.show();
                        final EditText tit = (EditText) dialogn.findViewById(R.id.d8txt11);
                        final EditText txt = (EditText) dialogn.findViewById(R.id.d8txt21);
                        final Spinner imgfrom = (Spinner) dialogn.findViewById(R.id.d8cmb1);
                        imgname = (TextView) dialogn.findViewById(R.id.d8txt4);
                        Button btnote = (Button) dialogn.findViewById(R.id.d8btt2);
                        Button btimg = (Button) dialogn.findViewById(R.id.d8btt3);
                        Button btpreview = (Button) dialogn.findViewById(R.id.d8btt4);
                        Button btd = (Button) dialogn.findViewById(R.id.d7btt10);

                        btd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogn.dismiss();
                            }
                        });
                        // Preview shows the notification on this device only, using the same three
                        // checks that Send uses: title, text and image name.
                        btpreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tit.getText().toString().length() > 0) {
                                    if (txt.getText().toString().length() > 0) {
                                        if (imgname.getText().toString().length() > 0) {
                                            // Locale.US makes the am/pm marker "AM" or "PM", which
                                            // the two replace calls depend on. The hour uses the
                                            // 12-hour pattern hh.
                                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss_a", Locale.US);
                                            final String dat = formatter.format(new Date()).replace("AM", "ص").replace("PM", "م");
                                            // "0" means no picture. The spinner position is then
                                            // ignored, and a text-only notification is shown.
                                            if (imgname.getText().toString().equalsIgnoreCase("0")) {
                                                Global.showNotifsoundvibbigtxt(getActivity(), txt.getText().toString(), tit.getText().toString(), "وقت ارسال الاشعار:" + dat);

                                            } else {
                                                // Spinner position 0 is an app picture: the name is
                                                // resolved as a drawable resource of this package
                                                // and decoded.
                                                if (String.valueOf(imgfrom.getSelectedItemPosition()).equalsIgnoreCase("0")) {
                                                    int imgid = getResources().getIdentifier(imgname.getText().toString(), "drawable", getActivity().getPackageName());
                                                    Bitmap largeIcon = BitmapFactory.decodeResource(getActivity().getResources(),
                                                            imgid);
                                                    Global.showNotifsoundvibbigimg(getActivity(), txt.getText().toString(), tit.getText().toString(), "وقت ارسال الاشعار:" + dat, largeIcon);

                                                } else if (String.valueOf(imgfrom.getSelectedItemPosition()).equalsIgnoreCase("1")) {
                                                    // Position 1 is a server picture. It uses the local
                                                    // copy from get_img when one exists, and otherwise
                                                    // downloads it.
                                                    Bitmap big_img = dbc.getInstance(getActivity()).get_img(imgname.getText().toString());
                                                    if (big_img != null) {
                                                        Global.showNotifsoundvibbigimg(getActivity(), txt.getText().toString(), tit.getText().toString(), "وقت ارسال الاشعار:" + dat, big_img);

                                                    } else {


                                                        // Each child of "p" gives a folder through "f". A
                                                        // download is tried for every child, so with several
                                                        // children the picture may be shown once per folder
                                                        // that holds it.
                                                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                                                                    final Map<String, Object> map = (Map<String, Object>) ds.getValue();

                                                                    try {
                                                                        String f = map.get("f").toString();

                                                                        FirebaseStorage.getInstance().getReference().child(f + "/" + imgname.getText().toString() + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                            @Override
                                                                            public void onSuccess(final Uri uri) {
                                                                                // Picasso's get() refuses the main thread, where this listener is called
                                                                                new Thread(new Runnable() { @Override public void run() {
                                                                                try {
                                                                                    Bitmap result = Picasso.with(getActivity()).load(uri).get();
                                                                                    Global.showNotifsoundvibbigimg(getActivity(), txt.getText().toString(), tit.getText().toString(), "وقت ارسال الاشعار:" + dat, result);
                                                                                    // Caching the downloaded bitmap under its name makes
                                                                                    // the next preview, and MyArrayAdapterurl, take the
                                                                                    // get_img path instead of downloading again.
                                                                                    dbc.getInstance(getActivity()).insert_img(imgname.getText().toString(), Global.img_to_byte(result));

                                                                                } catch (Exception ee) {

                                                                                }
                                                                                }}).start();


                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception exception) {

                                                                            }
                                                                        });
                                                                    } catch (Exception ss) {

                                                                    }

                                                                }

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });


                                                    }

                                                }
                                            }


                                        } else {
                                            Toast.makeText(getActivity(), "يجب تحديد الصوره", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "يجب ادخال نص الاشعار", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "يجب ادخال العنوان", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Send applies the same checks as Preview, then passes the spinner
                        // position as a string ("0", "1" or "2") and the image name to sndnotif.
                        // That call closes both the progress dialog and the composer on success.
                        btnote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tit.getText().toString().length() > 0) {
                                    if (txt.getText().toString().length() > 0) {
                                        if (imgname.getText().toString().length() > 0) {
                                            final ProgressDialog progressDialog = new ProgressDialog(context);
                                            progressDialog.setMessage("الرجاء الانتظار....");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);

                                            String imgdo = imgname.getText().toString();
                                            if (imgdo.equalsIgnoreCase("0")) {
                                                imgdo = "0";
                                            } else {
                                                imgdo = imgname.getText().toString();
                                            }
                                            sndnotif(tit.getText().toString(), txt.getText().toString(), String.valueOf(imgfrom.getSelectedItemPosition()), imgdo, progressDialog, dialogn);


                                        } else {
                                            Toast.makeText(getActivity(), "يجب تحديد الصوره", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "يجب ادخال نص الاشعار", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "يجب ادخال العنوان", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // Order matters: positions 0 and 1 select the source in Preview and are
                        // sent as "f", while the labels themselves are compared in the spinner and
                        // picker listeners.
                        List<String> itm = new ArrayList<>();
                        itm.clear();
                        itm.add("الصوره من التطبيق");
                        itm.add("الصوره من السرفر");
                        itm.add("بدون صوره");


                        try {
                            imgfrom.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_item, itm));
                        } catch (Exception ee) {

                        }
                        // Choosing the third entry sets "0", so the image check passes without a
                        // picture. Choosing either source clears the field, which forces a new
                        // pick from that source.
                        imgfrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (imgfrom.getSelectedItem().toString().equalsIgnoreCase("بدون صوره")) {
                                    imgname.setText("0");
                                } else {
                                    imgname.setText("");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        // Opens a picker that matches the selected source. Both pickers reuse the
                        // shared dialog field and imageNames, and a tap on a row writes the name
                        // into imgname.
                        btimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (imgfrom.getSelectedItem().toString().equalsIgnoreCase("الصوره من التطبيق")) {
                                    dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.infodbb);
                                    dialog.show();
                                    Button btt = (Button) dialog.findViewById(R.id.d7btt10);
                                    TextView lbl = (TextView) dialog.findViewById(R.id.d8txt21);
                                    lbl.setText("الصور الموجوده في التطبيق");
                                    btt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    ListView lstvd = (ListView) dialog.findViewById(R.id.lb1);
                                    // App pictures are the entries of R.array.strings that start
                                    // with "img" or "w". Each entry is used as a drawable name in
                                    // MyArrayAdapter and again in Preview.
                                    String[] originalStringArray = getResources().getStringArray(R.array.strings);
                                    imageNames.clear();
                                    for (int i = 0; i < originalStringArray.length; i++) {
                                        String string = originalStringArray[i];
                                        if (string.startsWith("img") || string.startsWith("w")) {
                                            imageNames.add(originalStringArray[i]);
                                        }
                                    }
                                    try {
                                        lstvd.setAdapter(new MyArrayAdapter(context));
                                    } catch (Exception ee) {
                                    }


                                } else if (imgfrom.getSelectedItem().toString().equalsIgnoreCase("الصوره من السرفر")) {
                                    dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.infodbb);
                                    dialog.show();
                                    Button btt = (Button) dialog.findViewById(R.id.d7btt10);
                                    TextView lbl = (TextView) dialog.findViewById(R.id.d8txt21);
                                    lbl.setText("الصور الموجوده في السرفر");
                                    btt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });


                                    final ListView lstvd = (ListView) dialog.findViewById(R.id.lb1);
                                    try {
                                        // Server pictures are named "1" to "n", matching upl_img,
                                        // which numbers each upload as n + 1. For example, "n" =
                                        // "3" gives "1", "2" and "3". Every "p" child resets the
                                        // list and the adapter, so the last child that parses
                                        // wins.
                                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    final Map<String, Object> map = (Map<String, Object>) ds.getValue();

                                                    try {
                                                        folderName = map.get("f").toString();
                                                        int noimg = Integer.parseInt(map.get("n").toString());
                                                        imageNames.clear();
                                                        for (int i = 0; i < noimg; i++) {
                                                            imageNames.add(String.valueOf(i + 1));
                                                        }
                                                        MyArrayAdapterurl myArrayAdapterurl = new MyArrayAdapterurl(context);
                                                        lstvd.setAdapter(myArrayAdapterurl);
                                                    } catch (Exception ss) {

                                                    }

                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    } catch (Exception ss) {

                                    }


                                } else {
                                    // Any other spinner entry, that is the no-picture one, sets
                                    // "0" directly without opening a picker.
                                    imgname.setText("0");
                                }
                            }
                        });

                    }
                    break;
                    // Cases 12 and 13 open the same frgreplay screen, with "fr" = "1" and "q" set
                    // to "1" or "2". Both preferences are saved before frg runs.
                    case 12: {
                        Global.SavePreferences("q", "1", getActivity());
                        Global.SavePreferences("fr", "1", getActivity());
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("frgreplay");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    case 13: {
                        Global.SavePreferences("q", "2", getActivity());
                        Global.SavePreferences("fr", "1", getActivity());
                        MainActivityM mainActivityM = MainActivityM.getInstance();
                        mainActivityM.frg("frgreplay");
                        mainActivityM.tit(typ.get(i), "");
                        mainActivityM.addmenu("2");
                        dbc.getInstance(getActivity()).update_param("wht", "2", "param");
                        break;
                    }
                    // Archiving: errors from create_tbl_archive are ignored. The row count of
                    // "n_archive" is compared before and after insert_archive, and "n" is deleted
                    // only if the count changed, so nothing is deleted when no rows were copied.
                    case 14: {
                        try {
                            dbc.getInstance(getActivity()).create_tbl_archive();
                        } catch (Exception ee) {

                        }
                        int oldvalue = dbc.getInstance(getActivity()).cnt("n_archive");
                        dbc.getInstance(getActivity()).insert_archive();

                        int newvalue = dbc.getInstance(getActivity()).cnt("n_archive");
                        if (newvalue != oldvalue) {
                            dbc.getInstance(getActivity()).del("n");
                            // The toast appears only when "n" is empty after the delete. For
                            // example, going from 10 to 25 archived rows deletes "n", and a count
                            // of 0 confirms it.
                            if (dbc.getInstance(getActivity()).cnt("n") == 0) {
                                Toast.makeText(getActivity(), "تمت الارشفة بنجاح", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                    // Reverse of case 14: rows are copied back into "n", and "n_archive" is
                    // deleted only when the row count of "n" changed. The toast requires
                    // "n_archive" to be empty afterwards.
                    case 15: {
                        try {
                            dbc.getInstance(getActivity()).create_tbl_archive();
                        } catch (Exception ee) {

                        }
                        int oldvalue = dbc.getInstance(getActivity()).cnt("n");
                        dbc.getInstance(getActivity()).insert_n();

                        int newvalue = dbc.getInstance(getActivity()).cnt("n");
                        if (newvalue != oldvalue) {
                            dbc.getInstance(getActivity()).del("n_archive");
                            if (dbc.getInstance(getActivity()).cnt("n_archive") == 0) {
                                Toast.makeText(getActivity(), "تمت الاسترجاع بنجاح", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                    // The "img" data is deleted before the backup labelled "brall" is made. Only
                    // an IOException is caught here, so any other exception leaves this handler
                    // unhandled.
                    case 16: {
                        try {
                            String.valueOf(dbc.getInstance(getActivity()).brid(Global.getSerial(getActivity())));
                            dbc.getInstance(getActivity()).deletedata("img");
                            dbc.getInstance(getActivity()).BackupDatabase(getActivity(), "brall");
                            Toast.makeText(getActivity(), "تم عمل نسخة احتياطية", Toast.LENGTH_SHORT).show();


                        } catch (IOException ee) {
                            Toast.makeText(getActivity(), "لم يتم عمل نسخة احتياطية", Toast.LENGTH_SHORT).show();
                            ee.printStackTrace();
                        }

                    }
                    break;
                    // Printer settings. The dialog is prefilled from the "MY_SHARED_PREF_YM"
                    // preferences, and Save writes them back through Global.SavePreferences under
                    // the same two keys.
                    case 17: {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
                        final List<String> typmoarr = new ArrayList<>();
                        typmoarr.clear();
                        typmoarr.add("طباعه من التلفون");
                        typmoarr.add("طباعه من الايباد");

                        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.assdb);
                        dialog.show();
                        final EditText amte = (EditText) dialog.findViewById(R.id.dropaltxt16);
                        try {
                            amte.setText(sharedPreferences.getString("printer_name", ""));
                        } catch (Exception ee) {

                        }
                        Button btsave = (Button) dialog.findViewById(R.id.ad7btt1);

                        final Spinner byw = (Spinner) dialog.findViewById(R.id.ad7cmb6);

                        try {
                            byw.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, typmoarr));
                        } catch (Exception ee) {

                        }
                        try {
                            // "byw" is stored as the spinner index in text form. A missing value
                            // is "", which parseInt rejects, so the spinner keeps index 0.
                            byw.setSelection(Integer.parseInt(sharedPreferences.getString("byw", "")));
                        } catch (Exception ee) {

                        }

                        btsave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Global.SavePreferences("printer_name", amte.getText().toString(), getActivity());
                                Global.SavePreferences("byw", String.valueOf(byw.getSelectedItemPosition()), getActivity());
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                    default:
                        break;
                }


            }
        });
        // Attaches the menu adapter once typ is filled and the click listener is set.
        filllstv();

        return view;
    }

    /**
     * Writes whtdo ("0" or "1") to "b/<id_br>/s". On success it dismisses the progress dialog,
     * then calls Global.updateexchangevalue with "b" and a message that matches the action. Any
     * failure, whether thrown at once or reported by the task, shows a connection message.
     */
    private void upd_br_stop_or_run(String id_br, final ProgressDialog progressDialog, final String whtdo) {
        try {


            FirebaseDatabase.getInstance().getReference().child("b").child(id_br).child("s").setValue(whtdo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        progressDialog.dismiss();

                        if (whtdo.equalsIgnoreCase("0")) {
                            try {
                                // The progress dialog passed here has already been dismissed
                                // above. The catch only dismisses it again if the call throws.
                                Global.updateexchangevalue("b", "تم ايقاف الفرع", getActivity(), progressDialog, true);

                            } catch (Exception ee) {
                                progressDialog.dismiss();
                            }
                        } else {
                            try {
                                Global.updateexchangevalue("b", "تم تشغيل الفرع", getActivity(), progressDialog, true);

                            } catch (Exception ee) {
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "لم تتم العمليه تاكد من اتصالك بالنت");
                    }
                }
            });
        } catch (Exception ee) {
            progressDialog.dismiss();
            Global.don(getActivity(), "لم تتم العمليه تاكد من اتصالك بالنت");
        }
    }

    /**
     * Stores n_txt as the image counter at "p/k/n". upl_img reads this counter before the next
     * upload, which is why it is written only after the upload has succeeded.
     */
    private void upd_nameimge(final String n_txt, final ProgressDialog progressDialog) {

        try {

            FirebaseDatabase.getInstance().getReference().child("p").child("k").child("n").setValue(n_txt).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "تم رفع الصوره");
                    } else {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "لم يتم رفع الصوره تاكد من اتصالك بالنت");
                    }
                }
            });
        } catch (Exception ee) {
            progressDialog.dismiss();
            Global.don(getActivity(), "لم يتم رفع الصوره تاكد من اتصالك بالنت");
        }
    }

    /**
     * Uploads the resized file as the next numbered picture. For each "p" child, it reads the
     * folder "f" and the counter "n", renames resize.png to "<n+1>.png" and puts it at
     * "<f>/<n+1>.png". For example, "n" = "7" uploads 8.png, and success then stores "8" through
     * upd_nameimge.
     */
    private void upl_img(final String path, final ProgressDialog progressDialog) {

        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (final DataSnapshot ds : dataSnapshot.getChildren()) {
                    final Map<String, Object> map = (Map<String, Object>) ds.getValue();

                    try {
                        String f = map.get("f").toString();
                        int noimg = Integer.parseInt(map.get("n").toString());
                        noimg += 1;
                        StorageReference storageRef = FirebaseStorage.getInstance().getReference();

                        // Removing "resize.png" from the path leaves the folder path, so f1 and f2
                        // sit in the same folder and differ only in name.
                        File f1 = new File(path.replace("resize.png", ""), "resize.png");
                        File f2 = new File(path.replace("resize.png", ""), String.valueOf(noimg) + ".png");
                        // The result of renameTo is not checked. If the rename fails, f2 does not
                        // exist, putFile fails, and the failure listener dismisses the progress
                        // dialog with a toast.
                        f1.renameTo(f2);

                        Uri file = Uri.fromFile(new File(String.valueOf(f2)));

                        UploadTask uploadTask = storageRef.child(f + "/" + file.getLastPathSegment()).putFile(file);
                        // The loop variable noimg is copied into a final local so the success
                        // callback can read it.
                        final int finalNoimg = noimg;
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "لم يتم رفع الصوره", Toast.LENGTH_SHORT).show();
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                upd_nameimge(String.valueOf(finalNoimg), progressDialog);
                            }
                        });

                    } catch (Exception ss) {
                        progressDialog.dismiss();
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read also closes the progress dialog, so it cannot stay on screen.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * First writes f_pass to "p<idbr>/k/p". Only after that write succeeds does a branch, any id
     * except "m", also get passwor at "b/<idbr>/p". That second write is not awaited, so the
     * success message does not depend on it.
     */
    private void updpass(final String idbr, final String passwor, final String f_pass, final ProgressDialog progressDialog) {

        try {


            FirebaseDatabase.getInstance().getReference().child("p" + idbr).child("k").child("p").setValue(f_pass).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        try {
                            if (!idbr.equalsIgnoreCase("m")) {
                                FirebaseDatabase.getInstance().getReference().child("b").child(idbr).child("p").setValue(passwor);
                            }
                            progressDialog.dismiss();
                            Global.don(getActivity(), "تم التعديل بنجاح");

                        } catch (Exception ee) {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
                    }
                }
            });
        } catch (Exception ee) {
            progressDialog.dismiss();
            Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
        }
    }

    /**
     * Shows the camera, gallery and cancel choices only when CAMERA permission is granted;
     * otherwise it calls fn_permission instead. The choice is identified by comparing the option
     * label, so the labels in options and in the comparisons must match.
     */
    private void selectImage() {
        try {
            if (getActivity().getPackageManager().checkPermission(android.Manifest.permission.CAMERA, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                final CharSequence[] options = {
                        "من الكاميرا", "من الهاتف",
                        "الغاء"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("اختيار الصورة من");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        // Creates the folders again before either intent starts, because
                        // createImageFile and the later file write both need Wgbatkr/pic.
                        createdir();

                        if (options[item].equals("من الكاميرا")) {
                            dialog.dismiss();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // On API 23 and up, the camera writes into the file from
                            // createImageFile through the FileProvider authority, and version
                            // records this. Below that, version is false and onActivityResult
                            // reads the result intent's data instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                version = true;
                                try {

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(
                                                    getActivity(),
                                                    "com.ixbelor.wgbatkrmosh.provider",
                                                    createImageFile()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                version = false;

                            }
                            startActivityForResult(intent, PICK_IMAGE_CAMERA);

                        } else if (options[item].equals("من الهاتف")) {
                            dialog.dismiss();
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY);


                        } else if (options[item].equals("الغاء")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            } else {
                fn_permission();
            }
        }catch (Exception ee){
            fn_permission();
            ee.printStackTrace();
        }

    }

    /**
     * Returns true only when the three permissions are already granted, or on API levels below 23.
     * In both cases it creates the folders first. Otherwise it requests CAMERA,
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE and returns false, so the caller stops and
     * the user must repeat the action.
     */
    private boolean fn_permission() {
        boolean chk = false;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

            if (
                    (getActivity().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (getActivity().checkSelfPermission(android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) || (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                if ((shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) || (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA))) {

                    requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSIONS);
                    chk = false;

                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSIONS);
                    chk = false;

                }
            } else {
                createdir();
                chk = true;

            }

        } else {
            createdir();
            chk = true;
        }
        return chk;
    }

    /**
     * Writes the shared management password to "ps/k/p". Both a thrown exception and a failed task
     * dismiss the progress dialog and show the same connection message.
     */
    private void updglobalpass(final String pass, final ProgressDialog progressDialog) {
        try {


            FirebaseDatabase.getInstance().getReference().child("ps").child("k").child("p").setValue(pass).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        try {

                            progressDialog.dismiss();
                            Global.don(getActivity(), "تم تعديل كلمة المرور بنجاح");

                        } catch (Exception ee) {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
                    }
                }
            });
        } catch (Exception ee) {
            progressDialog.dismiss();
            Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
        }
    }

    /**
     * Builds a fresh adapter, so the badge counts are queried again from dbc. It can be called
     * through getInstance to refresh the list, and any exception, such as lstv not yet being
     * bound, is ignored.
     */
    public void filllstv() {
        try {

            MyArrayAdapterSended myaa = new MyArrayAdapterSended(getActivity());
            lstv.setAdapter(myaa);
        } catch (Exception ee) {

        }
    }

    /**
     * View holder shared by the three row adapters. MyArrayAdapterSended uses m and badg, while
     * the two image pickers use nimg and img.
     */
    private class ListContent {
        TextView m, badg;
        ImageView img;
        TextView nimg;
    }

    /**
     * Renders one row per entry of typ and adds a count badge to the rows at positions 3 and 12.
     * getItem returns the position itself rather than the label.
     */
    private class MyArrayAdapterSended extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyArrayAdapterSended(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return typ.size();
        }


        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // Rows are recycled: a new row is inflated and tagged with a holder only when
            // convertView is null, and otherwise the tagged holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.frgmanagelst, null);

                holder = new ListContent();
                holder.m = (TextView) convertView.findViewById(R.id.frgmanagelstlbl1);
                holder.badg = (TextView) convertView.findViewById(R.id.frgmanagelstbadge);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            holder.m.setText(typ.get(position));
            // Hiding the badge first keeps a recycled row that came from position 3 or 12 from
            // showing a stale count at another position.
            holder.badg.setVisibility(View.GONE);

            // badge with the count of unanswered items for the two request lists
            if (position == 3) {
                // messbrnotreplay("xm") is queried twice, once for the test and once for the text.
                // For example, a result of 4 shows a badge reading "4", and 0 keeps it hidden.
                if (dbc.getInstance(getActivity()).messbrnotreplay("xm") > 0) {
                    holder.badg.setVisibility(View.VISIBLE);
                    holder.badg.setText(String.valueOf(dbc.getInstance(getActivity()).messbrnotreplay("xm")));
                } else {
                    holder.badg.setVisibility(View.GONE);
                }

            } else if (position == 12) {
                // Same badge rule for position 12, but counted from "n" instead of "xm".
                if (dbc.getInstance(getActivity()).messbrnotreplay("n") > 0) {
                    holder.badg.setVisibility(View.VISIBLE);
                    holder.badg.setText(String.valueOf(dbc.getInstance(getActivity()).messbrnotreplay("n")));
                } else {
                    holder.badg.setVisibility(View.GONE);
                }
            } else {
                holder.badg.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Returns the instance stored by the last onCreateView, or null if no view has been created
     * yet.
     */
    public static frgmanage getInstance() {
        return frgmanagestatic;
    }

    /**
     * Routes results by request code. A camera result with version true decodes the file that was
     * passed as EXTRA_OUTPUT. Other camera results and gallery results load the bitmap from the
     * returned URI into img.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == OPEN_IMAGE) {
                data.getData();
            } else if (requestCode == PICK_IMAGE_CAMERA) {
                try {
                    // The camera wrote the photo into the temp file, so the path comes from
                    // IMAGE_DIRECTORY with its URI prefix removed before BitmapFactory.decodeFile.
                    if (version) {
                        selectedImagePath = IMAGE_DIRECTORY;
                        img.setBackground(null);
                        selectedImagePath = selectedImagePath.replace("file:///", "");
                        img.setImageBitmap(BitmapFactory.decodeFile(selectedImagePath));
                    } else {
                        // Without an output file, the camera result's data URI is read. A missing
                        // intent makes data.getData() throw, and the inner catch logs it.
                        Uri selectedImageUri = data.getData();
                        selectedImagePath = getRealPathFromURI(selectedImageUri);
                        bresutl = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);

                        img.setBackground(null);
                        img.setImageBitmap(bresutl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (requestCode == PICK_IMAGE_GALLERY) {
                try {
                    // A gallery pick returns a content URI. Its path is looked up, and the bitmap
                    // is loaded through the content resolver into img.
                    Uri selectedImageUri = data.getData();
                    selectedImagePath = getRealPathFromURI(selectedImageUri);
                    bresutl = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);

                    img.setBackground(null);
                    img.setImageBitmap(bresutl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes each entry of Wgbatkr/pic. A folder entry is deleted only if it is empty, because
     * File.delete does not recurse. Any error, including a missing folder, is ignored.
     */
    private void del_fils() {
        try {
            File dir_pic = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr/", "pic");
            if (dir_pic.isDirectory()) {
                String[] children = dir_pic.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir_pic, children[i]).delete();
                }
            }
        } catch (Exception ee) {
        }
    }

    private File createImageFile() throws IOException {
        del_fils();
        createdir();


        File image = File.createTempFile("e11", ".png", new File(Environment.getExternalStorageDirectory() + "/Wgbatkr/", "pic"));

        IMAGE_DIRECTORY = "file://" + image.getAbsolutePath();

        return image;
    }

    /**
     * Returns null for a null URI. Otherwise it reads the DATA column of the first row from the
     * content resolver, and falls back to the URI's own path when the query returns no cursor.
     */
    private String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return contentUri.getPath();
    }

    /**
     * Each folder step has its own try, so a failure while creating Wgbatkr does not skip the
     * attempt on Wgbatkr/pic. Errors are only logged.
     */
    private void createdir() {
        try {


            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wgbatkr/").mkdirs();
        } catch (Exception ee) {

            ee.printStackTrace();
        }
        try {


            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wgbatkr/pic").mkdirs();
        } catch (Exception ee) {

            ee.printStackTrace();
        }
        try {
            File dir_app = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr");
            if (!dir_app.exists()) {
                dir_app.mkdir();

            }
            File dir_pic = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr/pic");
            if (!dir_pic.exists()) {
                dir_pic.mkdir();

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Keeps the aspect ratio and sets the longer side to maxSize; a square (ratio 1) takes the
     * else branch and becomes maxSize×maxSize. For example, 800×1200 has a ratio of 0.667, giving
     * 350 high by (int)(350×0.667) = 233 wide, and 200×100 is enlarged to 350×175.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Lists the backup files found in case 10. Each row inflates a new view without recycling, and
     * tapping the file name starts the restore confirmation.
     */
    class myArrayAdapterimpdb extends BaseAdapter {

        ArrayList<list> lista = new ArrayList<>();
        private Activity context;

        public myArrayAdapterimpdb(ArrayList<list> lista, Activity context) {
            super();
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

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = context.getLayoutInflater();
            View r = inflater.inflate(R.layout.bdlst, null);

            final TextView db_name = (TextView) r.findViewById(R.id.d7lblb1);

            db_name.setText(lista.get(i).getF1());
            db_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission is checked again at tap time, because it could have been
                    // revoked since the list was built.
                    if (fn_permission()) {
                        try {
                            // Closes the backup list before the shared field is reused for the
                            // confirmation dialog.
                            dialog.dismiss();
                        } catch (Exception ee) {

                        }
                        try {
                            dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.impdbconfarm);
                            dialog.show();

                            Button btrestore = (Button) dialog.findViewById(R.id.d7btt12);
                            Button btcancel = (Button) dialog.findViewById(R.id.d7btt11);
                            TextView lbl = (TextView) dialog.findViewById(R.id.alasselbl);
                            String ss = db_name.getText().toString();
                            // The name is split on "-" and its first three parts are shown in the
                            // confirmation text. A name with fewer than three parts throws
                            // ArrayIndexOutOfBoundsException, which the outer catch shows as a
                            // toast, and the dialog then has no working buttons.
                            final String[] s = ss.split("-");
                            lbl.setText("هل انت متاكد من استرجاع قاعدة البيانات هذه\nالتي اخذت في تاريخ:" + s[0] + "/" + s[1] + "/" + s[2]);
                            btcancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            btrestore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The database as it is now is backed up before the import replaces it.
                                    try {
                                        // If this safety backup throws, the error is shown as a
                                        // toast, but the import below still runs.
                                        dbc.getInstance(getActivity()).BackupDatabase(getActivity(), "b_befor_import");

                                        dialog.dismiss();
                                    } catch (Exception ee) {
                                        try {
                                            Toast.makeText(getActivity(), "خطأ" + ee.toString(), Toast.LENGTH_LONG).show();
                                        } catch (Exception ex) {
                                            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    try {
                                        dialog.dismiss();
                                        // Imports the selected file by its displayed name. On
                                        // failure it shows the error and returns before the "img"
                                        // data is deleted.
                                        dbc.getInstance(getActivity()).importDB(db_name.getText().toString(), getActivity());
                                    } catch (Exception ee) {
                                        Toast.makeText(getActivity(), ee.toString(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    try {
                                        // The "img" data is cleared after a successful import. Any
                                        // error while clearing it is ignored.
                                        dbc.getInstance(getActivity()).deletedata("img");
                                    } catch (Exception ee) {

                                    }
                                }
                            });
                        } catch (Exception ee) {
                            Toast.makeText(getActivity(), ee.toString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "الرجاء السماح بالصلاحيه لقراءة النسخ الاحتياطيه", Toast.LENGTH_LONG).show();
                        fn_permission();
                    }
                }
            });

            return r;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Flow: delete "e", read "o", take the counter from a child's "n", read "o" again, write the
     * counter + 1 to "o/k/n", and only then write t, n, f, i and d under "e/k". For example, "n" =
     * "41" becomes "42" before the notification is published.
     */
    private void sndnotif(final String title, final String txt, final String folder, final String image, final ProgressDialog progressDialog, final Dialog dialog) {
        try {
            // The delete is not awaited, so it runs at the same time as the read of "o" below.
            FirebaseDatabase.getInstance().getReference().child("e").removeValue();
        } catch (Exception ee) {

        }
        try {
            // bump the notification counter under "o", then publish the notification under "e/k"
            root = FirebaseDatabase.getInstance().getReference().child("o");
            root.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {
                    for (DataSnapshot p : ds.getChildren()) {
                        final Map<String, Object> map = (Map<String, Object>) p.getValue();
                        // lastvalue is parsed as an int, so the counter must hold an integer,
                        // stored here as text.
                        final int lastvalue = Integer.parseInt(map.get("n").toString());
                        root.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot data) {
                                for (DataSnapshot dp : data.getChildren()) {
                                    try {

                                        // The increment is written as a string, matching how the
                                        // counter is read back through toString and parseInt.
                                        FirebaseDatabase.getInstance().getReference().child("o").child("k").child("n").setValue(String.valueOf(lastvalue + 1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    try {
                                                        root = FirebaseDatabase.getInstance().getReference();
                                                    } catch (Exception ee) {

                                                    }
                                                    root = FirebaseDatabase.getInstance().getReference().child("e");

                                                    Map<String, Object> map1 = new HashMap<String, Object>();
                                                    root.updateChildren(map1);

                                                    DatabaseReference root2 = root.child("k");
                                                    Map<String, Object> map2 = new HashMap<String, Object>();
                                                    map2.put("t", title);
                                                    map2.put("n", txt);
                                                    map2.put("f", folder);
                                                    map2.put("i", image);
                                                    // ServerValue.TIMESTAMP is replaced by the database
                                                    // server with its own time in milliseconds when the
                                                    // write is applied, not the device clock.
                                                    map2.put("d", ServerValue.TIMESTAMP);

                                                    root2.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // On failure, only the progress dialog closes. The
                                                            // composer stays open with its fields intact, so
                                                            // Send can be tapped again.
                                                            if (!task.isSuccessful()) {
                                                                progressDialog.dismiss();
                                                                Global.don(getActivity(), "هناك خطأ تاكد من اتصالك بالنت1");
                                                                return;
                                                            }
                                                            try {
                                                                progressDialog.dismiss();
                                                                dialog.dismiss();
                                                                Global.don(getActivity(), "تم ارسال الاشعار");
                                                                // "have_notif" is set to "1" only after the "e/k"
                                                                // write has succeeded.
                                                                Global.SavePreferences("have_notif", "1", getActivity());
                                                            } catch (Exception ee) {
                                                                Global.don(getActivity(), "هناك خطأ15");
                                                                progressDialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    progressDialog.dismiss();
                                                    Global.don(getActivity(), "تاكد من اتصالك بالنت");
                                                }
                                            }
                                        });
                                    } catch (Exception ee) {

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(getActivity(), "هناك خطا تاكد من اتصالك بالنت2", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError contactError) {

                }
            });

        } catch (Exception ee) {
        }

    }
    /**
     * Lists the app's drawable pictures by name. Tapping a picture writes its name into imgname
     * and closes the picker, which is held in the shared dialog field.
     */
    private class MyArrayAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public MyArrayAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return imageNames.size();
        }

        public Object getItem(int i) {
            return i;

        }

        public long getItemId(int i) {
            return i;

        }

        public View getView(int i, View v, ViewGroup parent) {
            final ListContent content;

            if (v == null) {
                v = mInflater.inflate(R.layout.dalstimg, null);

                content = new ListContent();
                content.nimg = (TextView) v.findViewById(R.id.dalst1img);
                content.img = (ImageView) v.findViewById(R.id.camimg);

                v.setTag(content);
            } else {

                content = (ListContent) v.getTag();
            }
            content.nimg.setText(imageNames.get(i));
            // Resolves the name to a drawable id in this package, which is 0 when no drawable has
            // that name. Loading errors are caught below.
            int imgid = getResources().getIdentifier(imageNames.get(i), "drawable", getActivity().getPackageName());
            try {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both
                // failures are ignored, and the row keeps whatever image it last held.
                Picasso.with(getActivity()).load(imgid).into(content.img);
            } catch (OutOfMemoryError oom) {

            } catch (Exception ee) {

            }

            content.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgname.setText(content.nimg.getText().toString());
                    dialog.dismiss();

                }
            });

            return v;
        }

    }

    /**
     * Lists the numbered server pictures. Each row first tries the bitmap cached by get_img, then
     * fetches a download URL from "<folderName>/<name>.png", loads it with Picasso and caches it
     * after a successful load.
     */
    private class MyArrayAdapterurl extends BaseAdapter {
        private LayoutInflater mInflater;


        public MyArrayAdapterurl(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return imageNames.size();
        }

        public Object getItem(int i) {
            return i;

        }

        public long getItemId(int i) {
            return i;

        }

        public View getView(final int i, View v, ViewGroup parent) {
            final ListContent content;

            if (v == null) {
                v = mInflater.inflate(R.layout.dalstimg, null);

                content = new ListContent();
                content.nimg = (TextView) v.findViewById(R.id.dalst1img);
                content.img = (ImageView) v.findViewById(R.id.camimg);

                v.setTag(content);
            } else {

                content = (ListContent) v.getTag();
            }
            content.nimg.setText(imageNames.get(i));
            // Showing the cached bitmap avoids a Storage request. Only rows missing from the cache
            // download, and after that they are served from the cache.
            Bitmap big_img = dbc.getInstance(getActivity()).get_img(imageNames.get(i));
            if (big_img != null) {

                content.img.setImageBitmap(big_img);
            } else {
                try {
                    // For example, with folderName "x" and row name "3", the path requested is
                    // "x/3.png". Failures to get a URL are ignored, and the row stays without a
                    // picture.
                    FirebaseStorage.getInstance().getReference().child(folderName + "/" + imageNames.get(i) + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            try {
                                Picasso.with(getActivity()).load(uri).into(content.img, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // The bitmap is taken back from the ImageView after
                                        // Picasso has set it, converted with Global.img_to_byte
                                        // and stored under this row's name. Any error while
                                        // storing it is ignored.
                                        Bitmap image = Global.drawableToBitmap(content.img.getDrawable());
                                        try {
                                            dbc.getInstance(getActivity()).insert_img(imageNames.get(i), Global.img_to_byte(image));
                                        } catch (Exception ee) {

                                        }

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                            } catch (Exception ee) {

                            }


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                        }
                    });
                } catch (Exception ee) {

                }
            }

            // Tapping a server picture writes its number into imgname and closes the picker.
            // Preview and Send then treat it as a name for spinner position 1.
            content.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgname.setText(content.nimg.getText().toString());
                    dialog.dismiss();

                }
            });

            return v;
        }

    }


}
