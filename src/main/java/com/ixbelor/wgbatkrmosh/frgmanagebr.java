/*
 * Builds an admin menu screen as a Fragment: it inflates a layout, sets which buttons show, and
 * fills a ListView with fixed menu labels through MyArrayAdapterSended, which adds unreplied-count
 * badges to two rows. Tapping a row either asks MainActivityM to show another named fragment,
 * after saving some preferences, or runs a local action: a printer settings dialog, moving orders
 * to or from n_archive, a database backup, or a list of backup files under Wgbatkr on external
 * storage that restores one through myArrayAdapterimpdb. Two buttons write an open or close flag
 * to Firebase Realtime Database through upd_br_stop_or_run_doam, with a ProgressDialog shown until
 * the write's completion callback closes it. The fragment stores itself in a static field in
 * onCreateView so other code can reach it via getInstance, and fn_permission gates the restore on
 * storage and camera permissions.
 */
package com.ixbelor.wgbatkrmosh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class frgmanagebr extends Fragment {
    /**
     * Set in onCreateView, so it is null until a view is first created and then holds the most
     * recently created instance.
     */
    public static frgmanagebr frgmanagebrstatic;
    ListView listView;
    /**
     * Labels shown in the menu; the click switch and the badge logic both key on positions in this
     * list, so reordering or inserting labels means changing those positions too.
     */
    List<String> menuItems = new ArrayList<>();
    /**
     * One field shared by the printer dialog, the backup list dialog and the restore confirmation
     * dialog; each new dialog overwrites it, so any later dismiss acts on the latest one.
     */
    Dialog dialog;
    /**
     * Request code passed to requestPermissions in fn_permission.
     */
    public static int REQUEST_PERMISSIONS = 1;
    /**
     * Replaced on each open or close button tap; the Firebase completion callback dismisses
     * whichever instance the field holds when it runs.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frgmanagebr, container, false);
        // Stored before any other work so getInstance returns this fragment even while the rest of
        // the view is still being set up.
        frgmanagebrstatic = this;
        // Hides the chkmyself row and the login button, and shows the lllllogi row with the exit
        // and open buttons.
        LinearLayout rlbypass = (LinearLayout) view.findViewById(R.id.chkmyself);
        rlbypass.setVisibility(View.GONE);
        LinearLayout btns = (LinearLayout) view.findViewById(R.id.lllllogi);
        btns.setVisibility(View.VISIBLE);
        Button btnlogin = (Button) view.findViewById(R.id.myself);
        btnlogin.setVisibility(View.GONE);
        Button btnexit = (Button) view.findViewById(R.id.exit_btn);
        btnexit.setVisibility(View.VISIBLE);

        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("الرجاء الانتظار....");
                progressDialog.show();
                // Not cancelable, so the dialog blocks the screen until the completion callback in
                // upd_br_stop_or_run_doam dismisses it.
                progressDialog.setCancelable(false);
                // The id comes from the local dbc row matched by this device's serial; this button
                // sends "1".
                upd_br_stop_or_run_doam(dbc.getInstance(getActivity()).getcurr(Global.getSerial(getActivity()), "id"), "1");
            }
        });
        Button m_y = (Button) view.findViewById(R.id.myself_open);
        m_y.setVisibility(View.VISIBLE);
        m_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("الرجاء الانتظار....");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // Same path as the exit button, but sends "0".
                upd_br_stop_or_run_doam(dbc.getInstance(getActivity()).getcurr(Global.getSerial(getActivity()), "id"), "0");

            }
        });
        // If chkm_y() throws, chk stays false, so ext() still runs. Both calls swallow their
        // exceptions, so building the view always continues.
        boolean chk = false;
        try {
            chk = MainActivityM.getInstance().chkm_y();
        } catch (Exception u) {
        }

        if (chk == false) {
            try {
                MainActivityM.getInstance().ext();
            } catch (Exception e) {
            }
        }

        // Called on every view creation; without storage permission the directories may not be
        // created, and createdir catches any exception.
        createdir();

        listView = (ListView) view.findViewById(R.id.listView);
        // Cleared first because menuItems is an instance field and onCreateView can run again on
        // the same fragment; without this the labels would repeat.
        menuItems.clear();
        menuItems.add("اضافة وجبه جديده");
        menuItems.add("اضافة العروض");
        menuItems.add("اضافة الوحدات وتصنيف الوجبات");
        menuItems.add("طلبات تفعيل التطبيق للعملاء");
        menuItems.add("طلبات تفعيل التطبيق تم الرد عليها");
        menuItems.add("طلبات وجبات جديده");
        menuItems.add("طلبات تم الرد عليها");
        menuItems.add("القائمه السوداء");
        menuItems.add("الحركه اليوميه لقسم السفري");
        menuItems.add("تعريف الطابعه");
        menuItems.add("ارشفة الطلبات السابقة");
        menuItems.add("ارجاع الطلبات المؤرشفة");
        menuItems.add("عمل نسخه احتياطية");
        menuItems.add("استرجاع نسخة احتياطية");
        // Runs after the labels are added, since the adapter reads menuItems directly for its
        // count and text.
        filllstv();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Every tap, whatever the row, first calls addmenu("2") and stores wht as "6"
                // before the switch picks the action.
                MainActivityM.getInstance().addmenu("2");
                dbc.getInstance(getActivity()).update_param("wht", "6", "param");
                switch (position) {
                    case 0:
                        // Rows 0 and 1 store op as "add" before switching; row 2 stores nothing.
                        Global.SavePreferences("op", "add", getActivity());
                        MainActivityM.getInstance().frg("frgbrbr");
                        MainActivityM.getInstance().tit(menuItems.get(0), "");
                        break;
                    case 1:
                        Global.SavePreferences("op", "add", getActivity());
                        MainActivityM.getInstance().frg("addq");
                        MainActivityM.getInstance().tit(menuItems.get(1), "");
                        break;
                    case 2:
                        MainActivityM.getInstance().frg("un_cls");
                        MainActivityM.getInstance().tit(menuItems.get(2), "");
                        break;
                    case 3:
                        // Rows 3 and 4 open the same frgreplay fragment and differ only in q ("1"
                        // or "2"); both store fr as "2".
                        Global.SavePreferences("q", "1", getActivity());
                        Global.SavePreferences("fr", "2", getActivity());
                        MainActivityM.getInstance().frg("frgreplay");
                        MainActivityM.getInstance().tit(menuItems.get(3), "");
                        break;
                    case 4:
                        Global.SavePreferences("q", "2", getActivity());
                        Global.SavePreferences("fr", "2", getActivity());
                        MainActivityM.getInstance().frg("frgreplay");
                        MainActivityM.getInstance().tit(menuItems.get(4), "");
                        break;
                    case 5:
                        // Rows 5 and 6 open frgreq and differ only in q, with no fr value written.
                        Global.SavePreferences("q", "1", getActivity());
                        MainActivityM.getInstance().frg("frgreq");
                        MainActivityM.getInstance().tit(menuItems.get(5), "");
                        break;
                    case 6:
                        Global.SavePreferences("q", "2", getActivity());
                        MainActivityM.getInstance().frg("frgreq");
                        MainActivityM.getInstance().tit(menuItems.get(6), "");
                        break;
                    case 7:
                        MainActivityM.getInstance().frg("blocking");
                        MainActivityM.getInstance().tit(menuItems.get(7), "");
                        break;
                    case 8:
                        MainActivityM.getInstance().frg("trans");
                        MainActivityM.getInstance().tit(menuItems.get(8), "");
                        break;
                    case 9:
                        // The dialog is filled from the MY_SHARED_PREF_YM preferences, while the
                        // OK button saves through Global.SavePreferences.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
                        final Spinner byw;
                        List<String> lislised1 = new ArrayList<String>();
                        lislised1.clear();
                        lislised1.add("طباعه من التلفون");
                        lislised1.add("طباعه من الايباد");
                        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.layout_printer);
                        dialog.show();
                        final EditText amte = dialog.findViewById(R.id.amt);
                        try {
                            amte.setText(sharedPreferences.getString("printer_name", ""));
                        } catch (Exception ub) {
                        }
                        Button btnapl = dialog.findViewById(R.id.ok);
                        byw = dialog.findViewById(R.id.byway);
                        try {
                            byw.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lislised1));
                        } catch (Exception x) {
                        }
                        try {
                            // When nothing is saved yet, the empty default makes parseInt throw
                            // NumberFormatException, which is caught, so the spinner stays on its
                            // first entry.
                            byw.setSelection(Integer.parseInt(sharedPreferences.getString("byw", "")));
                        } catch (Exception v) {
                        }
                        btnapl.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Global.SavePreferences("printer_name", amte.getText().toString(), getActivity());
                                // Saved as the spinner position in text form, "0" for the phone
                                // entry and "1" for the tablet entry.
                                Global.SavePreferences("byw", String.valueOf(byw.getSelectedItemPosition()), getActivity());
                                dialog.dismiss();
                            }
                        });
                        break;
                    case 10:
                        try {
                            // Any exception from creating the archive table is ignored, so the
                            // copy step runs either way.
                            dbc.getInstance(getActivity()).create_tbl_archive();
                        } catch (Exception d) {
                        }
                        // clear the orders only if copying them into the archive changed its row count
                        int arch = dbc.getInstance(getActivity()).cnt("n_archive");
                        dbc.getInstance(getActivity()).insert_archive();
                        // Example: with 10 archived rows before and 15 after insert_archive, the
                        // counts differ, so table n is emptied; if n was empty and nothing was
                        // copied, the count stays 10 and nothing is deleted.
                        if (dbc.getInstance(getActivity()).cnt("n_archive") != arch) {
                            dbc.getInstance(getActivity()).del("n");
                            // The success toast shows only when n is empty after the delete;
                            // otherwise the step ends with no message.
                            if (dbc.getInstance(getActivity()).cnt("n") == 0) {
                                Toast.makeText(getActivity(), "تمت الارشفة بنجاح", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 11:
                        try {
                            dbc.getInstance(getActivity()).create_tbl_archive();
                        } catch (Exception k) {
                        }
                        // clear the archive only if copying it back changed the orders' row count
                        int arch2 = dbc.getInstance(getActivity()).cnt("n");
                        dbc.getInstance(getActivity()).insert_n();
                        // Example: n has 0 rows, insert_n copies 12 back, 12 differs from 0, so
                        // n_archive is emptied and the toast shows only once it reads 0.
                        if (dbc.getInstance(getActivity()).cnt("n") != arch2) {
                            dbc.getInstance(getActivity()).del("n_archive");
                            if (dbc.getInstance(getActivity()).cnt("n_archive") == 0) {
                                Toast.makeText(getActivity(), "تمت الاسترجاع بنجاح", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 12:
                        try {

                            // The backup name is "br" followed by the brid value, e.g. brid 7
                            // gives "br7".
                            String id = String.valueOf(dbc.getInstance(getActivity()).brid(Global.getSerial(getActivity())));
                            // The img data is deleted before the backup is taken, so the backup
                            // file does not contain it.
                            dbc.getInstance(getActivity()).deletedata("img");
                            // Only IOException is caught here; any other exception from these
                            // calls is not handled in this case.
                            dbc.getInstance(getActivity()).BackupDatabase(getActivity(), "br" + id);
                            Toast.makeText(getActivity(), "تم عمل نسخة احتياطية", Toast.LENGTH_SHORT).show();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        // fn_permission starts a permission request and returns false when a
                        // permission is missing, so the user must tap the row again after
                        // granting.
                        if (fn_permission() == true) {
                            try {
                                ArrayList<list> lista = new ArrayList<>();
                                File dir = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr");
                                // listFiles returns null when the folder is missing or unreadable;
                                // the loop then throws, and the catch below shows the same "no
                                // backup yet" toast.
                                for (File file : dir.listFiles()) {
                                    if (!file.isDirectory()) {
                                        String s = new String(file.getName());
                                        // Only the file name is used, in the first field; the
                                        // adapter reads nothing but getF1.
                                        list ld = new list(s, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0");
                                        lista.add(ld);
                                    }
                                }
                                // Subdirectories such as pic are skipped, so a folder holding only
                                // pic still counts as having no backups.
                                if (lista.size() > 0) {
                                    dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.layout_imprt_data);
                                    dialog.show();
                                    Button close = dialog.findViewById(R.id.dismisshh);
                                    // The close button dismisses the dialog field, which at this
                                    // point holds the backup list dialog.
                                    close.setOnClickListener(v1 -> dialog.dismiss());
                                    ListView listv = dialog.findViewById(R.id.listView);
                                    listv.setAdapter(new myArrayAdapterimpdb(lista, getActivity()));
                                } else {
                                    Toast.makeText(getActivity(), "لم يتم عمل نسخه احتياطيه من قبل", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception d) {
                                Toast.makeText(getActivity(), "لم يتم عمل نسخه احتياطيه من قبل", Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(getActivity(), "الرجاء السماح بالصلاحيه لاسترجاع النسخه الاحتياطيه", Toast.LENGTH_SHORT).show();
                            fn_permission();
                        }
                        break;
                }

            }
        });

        return view;
    }

    /**
     * Any exception, for example when the fragment has no activity, is swallowed and the list
     * keeps its previous adapter.
     */
    public void filllstv() {
        try {
            MyArrayAdapterSended myArrayAdapterSended = new MyArrayAdapterSended(getActivity());
            listView.setAdapter(myArrayAdapterSended);
        } catch (Exception ef) {
        }
    }

    /**
     * Returns the last fragment that ran onCreateView, or null if none has.
     */
    public static frgmanagebr getInstance() {
        return frgmanagebrstatic;
    }

    /**
     * Writes whtdo to b/<id>/o in Firebase. "1" selects one message and any other value selects the
     * other.
     */
    private void upd_br_stop_or_run_doam(String id, String whtdo) {
        // Exceptions thrown while starting the write are caught and ignored here.
        try {
            // The value is written under the root reference at b, then the branch id, then o.
            FirebaseDatabase databas = FirebaseDatabase.getInstance();
            DatabaseReference references = databas.getReference();
            String s = "تم غلق الدوام";
            if (whtdo.equalsIgnoreCase("1")) {
                s = "تم فتح الدوام";
            }
            final String finalMess = s;

            // The local update and the closing of the progress dialog happen only in the
            // completion callback. If the write fails, nothing local is updated and the user is
            // told.
            references.child("b").child(id).child("o").setValue(whtdo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        try {

                            // Global.updateexchangevalue gets the progress dialog, the branch key
                            // "b" and the message; if it throws, the dialog is dismissed here.
                            Global.updateexchangevalue("b", finalMess, getActivity(), progressDialog, true);
                        } catch (Exception b) {
                            progressDialog.dismiss();
                        }

                    } else {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
                    }
                }
            });
        } catch (Exception w) {
        }

    }

    /**
     * Lists backup file names; tapping a name asks for confirmation and then restores that file
     * over the local database.
     */
    class myArrayAdapterimpdb extends BaseAdapter {
        /**
         * Replaced by the constructor argument, so the list passed in is the one the adapter
         * reads.
         */
        ArrayList<list> lista = new ArrayList<>();
        private Activity context;

        public myArrayAdapterimpdb(ArrayList<list> lista, Activity context) {
            this.lista = lista;
            this.context = context;
        }

        public int getCount() {
            return lista.size();
        }

        public Object getItem(int pos) {
            // Returns the position itself, not the list entry.
            return pos;
        }

        public long getItemId(int pos) {
            return pos;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public View getView(final int position, View v, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view passed in is not used.
            View row = context.getLayoutInflater().inflate(R.layout.layout_acts_in_master, null);
            final TextView db_name = row.findViewById(R.id.text);
            db_name.setText(lista.get(position).getF1());
            db_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission is checked again here because it can be revoked while the
                    // list dialog is open.
                    if (fn_permission() == true) {
                        try {
                            // Closes the file list dialog before the dialog field is reused for
                            // the confirmation.
                            dialog.dismiss();
                        } catch (Exception c) {
                        }
                        try {
                            dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.layout_no);
                            dialog.show();
                            Button no = dialog.findViewById(R.id.no);
                            Button ok = dialog.findViewById(R.id.yes);
                            TextView td = dialog.findViewById(R.id.todel);
                            // backup file names start with the date parts separated by '-'
                            String[] com = db_name.getText().toString().split("-");
                            // A file name with fewer than three '-' parts throws
                            // ArrayIndexOutOfBoundsException here; the outer catch shows the
                            // exception text, and the confirmation dialog is already showing with
                            // its buttons not yet set.
                            td.setText("هل انت متاكد من استرجاع قاعدة البيانات هذه" + "\n" + "التي اخذت في تاريخ:" + com[0] + "/" + com[1] + "/" + com[2]);

                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The data as it is before the import is saved first as
                                        // "b_befor_import" with the date and time.
                                        dbc.getInstance(getActivity()).BackupDatabase(getActivity(), "b_befor_import");
                                        dialog.dismiss();
                                    } catch (Exception q) {
                                        try {
                                            Toast.makeText(getActivity(), "خطأ" + q.toString(), Toast.LENGTH_LONG).show();
                                        } catch (Exception p) {
                                            Toast.makeText(getActivity(), p.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    try {

                                        // The dialog is dismissed again here because the first
                                        // dismiss is skipped when the backup throws.
                                        dialog.dismiss();
                                        // If the import fails, the method returns, so no data is
                                        // deleted.
                                        dbc.getInstance(getActivity()).importDB(db_name.getText().toString(), getActivity());
                                    } catch (Exception b) {
                                        Toast.makeText(getActivity(), b.toString(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    try {
                                        // Runs after a successful import, so "img" is removed from
                                        // the newly imported data.
                                        dbc.getInstance(getActivity()).deletedata("img");
                                    } catch (Exception p) {
                                    }

                                }
                            });
                        } catch (Exception s) {
                            Toast.makeText(getActivity(), s.toString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "الرجاء السماح بالصلاحيه لقراءة النسخ الاحتياطيه", Toast.LENGTH_LONG).show();
                        fn_permission();
                    }
                }
            });
            return row;
        }
    }

    /**
     * Returns true only when all three permissions are granted on API 23 and above, or always on
     * older versions; in both true cases it also creates the folders.
     */
    private boolean fn_permission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

            if ((getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) && (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)) {
                createdir();
                return true;
            } else {
                // Both branches send the same request, so the rationale result does not change
                // what is asked.
                if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) ||
                        (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                        (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {


                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSIONS);

                }
                // Returns false right away; the answer comes later through the fragment's
                // permission result callback and does not change this return.
                return false;
            }
        } else {
            createdir();
            return true;
        }
    }

    /**
     * Creates Wgbatkr and Wgbatkr/pic on external storage; each step has its own try so one
     * failure does not skip the next.
     */
    private void createdir() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wgbatkr/");
            dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File picdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wgbatkr/pic");
            picdir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Tries again with single-level mkdir for each folder that still does not exist after
            // the mkdirs calls.
            File localFile = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr");
            if (!localFile.exists()) {
                localFile.mkdir();
            }
            File picFile = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr/pic");
            if (!picFile.exists()) {
                picFile.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Menu adapter; it reads menuItems directly, so its count and labels follow that field each
     * time the list redraws.
     */
    private class MyArrayAdapterSended extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyArrayAdapterSended(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return menuItems.size();
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ListContent holder;
            // Rows are reused: a new row is inflated and its holder stored as the tag only when no
            // recycled view is given.
            if (arg1 == null) {
                arg1 = mInflater.inflate(R.layout.itemsofmenu, null);
                holder = new ListContent();
                holder.message = (TextView) arg1.findViewById(R.id.text_of_messcd);
                holder.badg = (TextView) arg1.findViewById(R.id.badg);
                arg1.setTag(holder);
            } else {
                holder = (ListContent) arg1.getTag();
            }
            holder.message.setText(menuItems.get(arg0).toString());

            // Only positions 3 and 5 can show a badge, counting unreplied items with key "n" and
            // "x"; e.g. a count of 4 shows "4", and 0 hides the badge.
            if (arg0 == 3) {

                // The count is queried twice, once for the test and once for the text, so each
                // visible badge costs two calls.
                if (dbc.getInstance(getActivity()).messbrnotreplay("n") > 0) {
                    holder.badg.setVisibility(View.VISIBLE);
                    holder.badg.setText(String.valueOf(dbc.getInstance(getActivity()).messbrnotreplay("n")));
                } else {
                    holder.badg.setVisibility(View.GONE);
                }
            } else if (arg0 == 5) {

                if (dbc.getInstance(getActivity()).messbrnotreplay("x") > 0) {
                    holder.badg.setVisibility(View.VISIBLE);
                    holder.badg.setText(String.valueOf(dbc.getInstance(getActivity()).messbrnotreplay("x")));
                } else {
                    holder.badg.setVisibility(View.GONE);
                }
            } else {
                // Hidden explicitly because a recycled row may still show a badge from position 3
                // or 5.
                holder.badg.setVisibility(View.GONE);
            }

            return arg1;
        }
    }

    /**
     * Holds the two text views of a menu row so getView can skip findViewById on reused rows.
     */
    private class ListContent {
        TextView message;
        TextView badg;
    }
}
