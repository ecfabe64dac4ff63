/*
 * Builds a screen for adding a meal to a branch or editing one, with two image pickers and a list
 * of the branch's meals. onCreateView wires up the fields and reads the mode (add or edit) and any
 * saved meal values from shared preferences. On submit it checks the fields in a fixed order, then
 * either stores the meal locally through dbc and calls addItem, or calls updateItem for an
 * existing server record. Both picker dialogs share imageNames, imageFolder and imageDialog, and
 * choosing a picture only fills imageNameEdit. fillItemsList reloads the branch's meals when the
 * view is created and after each add the server accepts.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class frgbrbr extends Fragment {

    /**
     * A new dialog is made for each add or edit, and the server callbacks use whichever dialog
     * this field holds when they run.
     */
    ProgressDialog progressDialog;

    EditText branchIdEdit, imageNameEdit;
    ListView itemsList;
    Dialog imageDialog;
    /**
     * Holds the names shown by the picker dialog that is open. Each dialog clears and refills it
     * before setting its adapter, and both image adapters read it by position.
     */
    List<String> imageNames = new ArrayList<>();
    /**
     * Set from the "f" value read under the "p" node. UrlImageAdapter puts it in front of each
     * image name to build the storage path.
     */
    String imageFolder;

    /**
     * addItem reassigns this, and so does each write step of updateItem, so it only ever holds the
     * most recent reference.
     */
    private DatabaseReference rootRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_product_layout, container, false);
        Context cnx = inflater.getContext();
        SharedPreferences sh = cnx.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);

        // chk starts false, so if chkm_y throws, ext is still called. Any failure inside ext is
        // ignored.
        boolean chk = false;
        try {
            chk = MainActivityM.getInstance().chkm_y();
        } catch (Exception e) {}
        if (!chk) {
            try {
                MainActivityM.getInstance().ext();
            } catch (Exception g) {}
        }

        EditText priceEdit = (EditText) v.findViewById(R.id.price_edit);
        // Both price fields get a NumberTextWatcher with the pattern "#,###". addItem and
        // updateItem later strip commas and dots before sending a price.
        priceEdit.addTextChangedListener(new NumberTextWatcher(priceEdit,"#,###"));
        EditText priceOldEdit = (EditText) v.findViewById(R.id.price_old_edit);
        priceOldEdit.addTextChangedListener(new NumberTextWatcher(priceOldEdit,"#,###"));

        Spinner foldImgSpin = (Spinner) v.findViewById(R.id.path_img);
        Spinner unitSpin = (Spinner) v.findViewById(R.id.unit_spin);
        try {
            // If the unit list cannot be loaded, the spinner is left without an adapter. The add
            // button then fails on getSelectedItem, and the edit setup below falls into its catch
            // blocks.
            ArrayAdapter spa = new ArrayAdapter<String>(cnx, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getunit(true));
            unitSpin.setAdapter(spa);
        } catch (Exception n) {}

        //image source choices
        List<String> la = new ArrayList<>();
        // The position of each entry matters: 0 is the in-app source, 1 is the server and 2 is no
        // image. The add and edit paths store the position itself as "f", not the label.
        la.clear();
        la.add("الصوره من التطبيق");
        la.add("الصوره من السرفر");
        la.add("بدون صوره");
        try {
            final ArrayAdapter si = new ArrayAdapter<String>(cnx, android.R.layout.simple_spinner_item, la);
            foldImgSpin.setAdapter(si);
        } catch (Exception e) {}
        final Button getImgBtn = (Button) v.findViewById(R.id.get_photo_btn);
        getImgBtn.setEnabled(true);
        foldImgSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing no image writes "0" as the image name. That satisfies the required
                // image-name check on submit without the picker ever being opened.
                if (foldImgSpin.getSelectedItem().toString().equalsIgnoreCase("بدون صوره")) {
                    imageNameEdit.setText("0");
                    getImgBtn.setEnabled(false);
                } else {
                    getImgBtn.setEnabled(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        imageNameEdit = (EditText) v.findViewById(R.id.img_no);
        // Disabled so the image name can only come from a picker row, the no-image choice, or the
        // saved value in edit mode.
        imageNameEdit.setEnabled(false);
        getImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first choice opens the in-app set. Every other choice opens the server
                // set, since the button is disabled while no image is chosen.
                if (foldImgSpin.getSelectedItem().toString().equalsIgnoreCase("الصوره من التطبيق")) {
                    //inflate dialog
                    imageDialog = new Dialog(inflater.getContext(),android.R.style.Theme_Light_Panel);
                    imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    imageDialog.setContentView(R.layout.select_img_dg);
                    imageDialog.show();
                    Button closeDgBtn = (Button) imageDialog.findViewById(R.id.back_btn_img_sel);
                    TextView sLbl = imageDialog.findViewById(R.id.text_req0);
                    sLbl.setText("الصور الموجوده في التطبيق");
                    closeDgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageDialog.dismiss();
                        }
                    });
                    //make list
                    ListView imgList = (ListView) imageDialog.findViewById(R.id.img_list);
                    //get images names
                    final String[] s = getResources().getStringArray(R.array.logos_arr);
                    imageNames.clear();
                    for (int i = 0; i < s.length; i++) {
                        // Only entries of logos_arr that start with "w" are offered, and
                        // ResourceImageAdapter looks up each one as a drawable of the same name.
                        if (s[i].startsWith("w")) {
                            imageNames.add(s[i]);
                        }
                    }
                    //set adapter
                    try {
                        ResourceImageAdapter ma = new ResourceImageAdapter(cnx);
                        imgList.setAdapter(ma);
                    } catch (Exception e) {}
                } else {
                    try {
                        //inflate dialog
                        imageDialog = new Dialog(inflater.getContext(), android.R.style.Theme_Light_Panel);
                        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        imageDialog.setContentView(R.layout.select_img_dg);
                        imageDialog.show();
                        Button closeDgBtn = (Button) imageDialog.findViewById(R.id.back_btn_img_sel);
                        TextView sLbl = imageDialog.findViewById(R.id.text_req0);
                        sLbl.setText("الصور الموجوده في السرفر");
                        closeDgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageDialog.dismiss();
                            }
                        });
                        //make list
                        final ListView imgList = (ListView) imageDialog.findViewById(R.id.img_list);
                        // Reads the "p" node once. The loop below clears and rebuilds imageNames
                        // for every child, so the folder and count of the last child are the ones
                        // that end up shown.
                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    Map<String, Object> map = (Map<String, Object>) dsp.getValue();
                                    try {
                                        imageFolder = map.get("f").toString();
                                        // The count "n" becomes names "1" to "n". With a folder X
                                        // and n = 3, the rows ask storage for X/1.png, X/2.png and
                                        // X/3.png. If "n" is missing or not a number, the catch
                                        // skips that child.
                                        int n = Integer.parseInt(map.get("n").toString());
                                        imageNames.clear();
                                        for (int i = 0; i < n; i++) {
                                            imageNames.add(String.valueOf(i + 1));
                                        }
                                        //set adapter
                                        UrlImageAdapter ma = new UrlImageAdapter(cnx);
                                        imgList.setAdapter(ma);
                                    } catch (Exception e) {}
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed or refused read leaves the dialog open with an empty
                                // list and shows the connection message.
                                Toast.makeText(cnx, "هناك خطأ تاكد من اتصالك بالنت", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {}
                }
            }
        });

        final EditText nameEdit = (EditText) v.findViewById(R.id.name_type);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change that leaves the name non-empty clears the image name and resets the
                // source spinner to the first choice, so a new name always needs a new image.
                if (nameEdit.getText().toString().length() > 0) {
                    imageNameEdit.setText("");
                    foldImgSpin.setSelection(0);
                }
            }
        });
        final EditText othEdit = (EditText) v.findViewById(R.id.oth_type);
        final Spinner classSpin = (Spinner) v.findViewById(R.id.class_spin);
        branchIdEdit = (EditText) v.findViewById(R.id.cmp_edit);
        // The branch field is filled from dbc.getparam. The same value is used both to build the
        // meal list below and as the branch of a new meal.
        branchIdEdit.setText(dbc.getInstance(getActivity()).getparam("id", "b", "selected", "1"));
        try {
            ArrayAdapter sps = new ArrayAdapter<String>(cnx, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getclassification(true));
            classSpin.setAdapter(sps);
        } catch (Exception w) {}
        // add button
        Button addBtn = (Button) v.findViewById(R.id.add_stu);
        // The "op" preference picks the mode. The button label set here is what the submit handler
        // tests later, with contains on the add wording.
        if (sh.getString("op", "").equalsIgnoreCase("add")) {
            addBtn.setText("اضافة الوجبه للفرع");
        } else {
            addBtn.setText("تعديل الوجبه للفرع");
            // Only the first whitespace-separated token of each saved price is kept, so "1,500
            // abc" becomes "1,500". A value that starts with whitespace gives an empty first
            // token.
            String pr = sh.getString("price", "").split("\\s+")[0];
            String po = sh.getString("priceold", "").split("\\s+")[0];
            // Setting the name fires the name watcher, which clears the image name and resets the
            // source spinner. That is why the image fields are restored only after this line.
            nameEdit.setText(sh.getString("namew", ""));
            priceEdit.setText(pr);
            priceOldEdit.setText(po);
            try {
                // The string dbc returns for the saved unit is parsed and used as the spinner
                // index. A non-number or a failed lookup leaves the spinner on its default entry.
                unitSpin.setSelection(Integer.parseInt(dbc.getInstance(getActivity()).getparamrowid(sh.getString("unit", ""))));
            } catch (Exception e) {}
            try {
                // The classification is looked up by branch, the name just restored and the saved
                // unit. Its row id is then parsed as the classification spinner index.
                String classificationW = dbc.getInstance(getActivity()).getcw(
                        branchIdEdit.getText().toString(),
                        nameEdit.getText().toString(),
                        sh.getString("unit", "")
                );
                classSpin.setSelection(Integer.parseInt(dbc.getInstance(getActivity()).getparamrowidclass(classificationW)));
            } catch (Exception e) {}
            try {
                foldImgSpin.setSelection(Integer.parseInt(sh.getString("imgf", "")));
            } catch (Exception w) {}
            try {
                imageNameEdit.setText(sh.getString("imgn", ""));
            } catch (Exception e) {}
            try {
                // This lookup reads the unit spinner's current item, so it depends on the unit
                // selection made above.
                String oth = dbc.getInstance(getActivity()).getoth(
                        branchIdEdit.getText().toString(),
                        nameEdit.getText().toString(),
                        unitSpin.getSelectedItem().toString()
                );
                othEdit.setText(oth);
            } catch (Exception e) {}
        }
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: name, branch id, price, classification not the
                // placeholder entry, unit not the placeholder entry, image name. Only the first
                // failing check shows its message, and nothing is written until all of them pass.
                if (nameEdit.getText().toString().length() > 0) {
                    if (branchIdEdit.getText().toString().length() > 0) {
                        if (priceEdit.getText().toString().length() > 0) {
                            if (!classSpin.getSelectedItem().toString().equalsIgnoreCase("اختر تصنيف الوجبه")) {
                                if (!unitSpin.getSelectedItem().toString().equalsIgnoreCase("اختر الوحده")) {
                                    if (imageNameEdit.getText().toString().length() > 0) {
                                        if (addBtn.getText().toString().contains("اضافة")) {
                                            // The duplicate check uses branch, name and unit. A
                                            // result above zero shows the message and skips both
                                            // the local and the server write.
                                            if (dbc.getInstance(getActivity()).w_is_exist(
                                                    branchIdEdit.getText().toString(),
                                                    nameEdit.getText().toString(),
                                                    unitSpin.getSelectedItem().toString()

                                            ) > 0) {
                                                Global.don(getActivity(),"هذه الوجبه موجوده من قبل");
                                            } else {
                                                // Key is the full "yyMMddHHmmss" timestamp (24-hour clock) with the branch id appended.
                                                // For example 240315213007 with branch 4 gives "2403152130074". Only two adds for one
                                                // branch in the same second share a key, and the second write overwrites the first.
                                                String key = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()) + branchIdEdit.getText().toString();
                                                try {
                                                    // The local id is the server key that addItem writes
                                                    // the meal under, so the edit and delete buttons of
                                                    // the meals screen find it on the server.
                                                    // Any failure in the local insert is swallowed, and
                                                    // the remote add below still runs. The local and
                                                    // remote copies can therefore end up out of step.
                                                    dbc.getInstance(getActivity()).insertw(
                                                            key,
                                                            branchIdEdit.getText().toString(),
                                                            nameEdit.getText().toString(),
                                                            priceEdit.getText().toString(),
                                                            priceOldEdit.getText().toString(),
                                                            classSpin.getSelectedItem().toString(),
                                                            unitSpin.getSelectedItem().toString(),
                                                            String.valueOf(foldImgSpin.getSelectedItemPosition()),
                                                            imageNameEdit.getText().toString(),

                                                            othEdit.getText().toString()
                                                    );
                                                } catch (Exception e) {}
                                                // The dialog is shown only after the local insert
                                                // and cannot be cancelled. It stays up until the
                                                // server callback or Global.updateexchangevalue
                                                // finishes with it.
                                                progressDialog = new ProgressDialog(cnx);
                                                progressDialog.setMessage("الرجاء الانتظار....");
                                                progressDialog.show();
                                                progressDialog.setCancelable(false);
                                                //start firebase sync
                                                addItem(
                                                        cnx,
                                                        key,
                                                        branchIdEdit.getText().toString(),
                                                        nameEdit.getText().toString(),
                                                        priceEdit.getText().toString(),
                                                        priceOldEdit.getText().toString(),
                                                        classSpin.getSelectedItem().toString(),
                                                        String.valueOf(foldImgSpin.getSelectedItemPosition()),
                                                        imageNameEdit.getText().toString(),
                                                        unitSpin.getSelectedItem().toString(),

                                                        othEdit.getText().toString()
                                                );
                                            }
                                        } else {
                                            //start update
                                            progressDialog = new ProgressDialog(cnx);
                                            progressDialog.setMessage("الرجاء الانتظار....");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            updateItem(
                                                    sh.getString("idw", ""),
                                                    nameEdit.getText().toString(),
                                                    priceEdit.getText().toString(),
                                                    priceOldEdit.getText().toString(),
                                                    classSpin.getSelectedItem().toString(),
                                                    unitSpin.getSelectedItem().toString(),
                                                    String.valueOf(foldImgSpin.getSelectedItemPosition()),
                                                    imageNameEdit.getText().toString(),

                                                    othEdit.getText().toString()
                                            );
                                        }
                                    } else {
                                        Toast.makeText(cnx,"يجب ادخال اسم صوره الوجبه",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(cnx,"يجب ادخال وحده الوجبه",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(cnx,"يجب ادخال تصنيف الوجبه",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(cnx,"يجب ادخال سعر الوجبه",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(cnx,"يجب ادخال رقم الفرع",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(cnx,"يجب ادخال اسم الوجبه",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //item list
        itemsList = (ListView) v.findViewById(R.id.available_items_list);
        // The list uses the branch id present when the view is created. Changing the branch field
        // later does not reload it, but a successful add does.
        fillItemsList(branchIdEdit.getText().toString());
        return v;
    }

    private void addItem(final Context cnx, String key, String branchId, String itemName, String itemPrice, String itemPriceOld, String itemClassification, String imageFolder,String imageNumber,String itemUnit,String othText) {
        try {
            rootRef = FirebaseDatabase.getInstance().getReference();
        } catch (Exception e) {}
        rootRef = FirebaseDatabase.getInstance().getReference().child("w");
        HashMap<String,Object> m = new HashMap<>();
        rootRef.updateChildren(m);
        // The meal record is a child of "w" named by the timestamp key, the same id given to the
        // local insert.
        DatabaseReference itemRef = rootRef.child(key);
        Map<String,Object> d = new HashMap<>();
        d.put("b",branchId);
        d.put("n",itemName);
        // Both prices go through convertArabicToEnglish, and then every comma and dot is removed,
        // so "1,500" is stored as "1500".
        String a = dbc.getInstance(getActivity()).convertArabicToEnglish(itemPrice).replace(",", "").replace(".", "");
        d.put("p", a);
        a = dbc.getInstance(getActivity()).convertArabicToEnglish(itemPriceOld).replace(",", "").replace(".", "");
        d.put("o", a);
        d.put("c",itemClassification);
        d.put("u",itemUnit);
        // This parameter receives the spinner position as text ("0", "1" or "2"), not a folder
        // path.
        d.put("f", imageFolder);
        d.put("i",imageNumber);
        d.put("t",othText);
        // The result is shown and the list refreshed only once the server has taken the write; a
        // refused write dismisses the dialog and shows the connection message.
        itemRef.updateChildren(d).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(cnx, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    //check exchange value
                    Global.updateexchangevalue("w","تم اضافة الوجبه للفرع",getActivity(),progressDialog,true);

                    fillItemsList(branchIdEdit.getText().toString());
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The parameter order differs from addItem: the unit comes before the image folder here, and
     * the callers pass them to match.
     */
    private void updateItem(String idw,String itemName,String itemPrice,String itemPriceOld,String itemClassification,String itemUnit,String imageFolder,String imageNumber,String othText) {
        try {
            // Only the name write is awaited. Its result decides whether the other seven fields
            // are sent or the failure message is shown.
            rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("n");
            rootRef.setValue(itemName).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Each remaining field goes to its own path under w/idw, such as w/idw/p
                        // for the price. None of these writes has a listener, so the completion
                        // step below runs as soon as they are queued.
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("p");
                        // The old price is treated like the price in addItem: digits are
                        // converted, and commas and dots are dropped before the write.
                        String a = dbc.getInstance(getActivity()).convertArabicToEnglish(itemPrice).replace(",", "").replace(".", "");
                        rootRef.setValue(a);
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("o");
                        String ao = dbc.getInstance(getActivity()).convertArabicToEnglish(itemPriceOld).replace(",", "").replace(".", "");
                        rootRef.setValue(ao);
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("c");
                        rootRef.setValue(itemClassification);
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("u");
                        rootRef.setValue(itemUnit);
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("f");
                        rootRef.setValue(imageFolder);
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("i");
                        rootRef.setValue(imageNumber);
                        rootRef = FirebaseDatabase.getInstance().getReference().child("w").child(idw).child("t");
                        rootRef.setValue(othText);
                        try {
                            //check exchange value
                            Global.updateexchangevalue("w","تم تحديث الوجبه",getActivity(),progressDialog,true);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        Global.don(getActivity(),"لم يتم التعديل تاكد من اتصالك بالنت");
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions thrown while the name write is set up. Failures
            // reported later arrive in the else branch of the callback.
            progressDialog.dismiss();
            Global.don(getActivity(),"لم يتم التعديل تاكد من اتصالك بالنت");
        }
    }

    /**
     * If loading the rows or building the adapter throws, the exception is swallowed and the list
     * keeps its previous adapter.
     */
    private void fillItemsList(String branchId) {
        try {
            itemsList.setAdapter(new ItemsAdapter(dbc.getInstance(getActivity()).getwshow(branchId), getActivity()));
        } catch (Exception e) {}
    }

    /**
     * One holder type serves all three adapters. ItemsAdapter fills only the text views, and the
     * image adapters fill only image and imageName.
     */
    private class ViewHolder {
        TextView classification,nameTitle,unitTitle,priceTitle,oldPriceTitle,name,unit,price,oldPrice,extraTitle,extraValue;
        ImageView image;
        TextView imageName;
    }

    /**
     * Rows come from dbc.getwshow for one branch. getItem and getItemId both return the position,
     * not the row.
     */
    private class ItemsAdapter extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<>();
        private Activity context;

        public ItemsAdapter(ArrayList<list> rows, Activity act) {
            lista = rows;
            context = act;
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
            View v = convertView;
            final ViewHolder vh;
            if (v == null) {
                LayoutInflater vi = context.getLayoutInflater();
                v = vi.inflate(R.layout.w_show, null);
                vh = new ViewHolder();
                vh.name = (TextView) v.findViewById(R.id.namew);
                vh.unit = (TextView) v.findViewById(R.id.unitw);
                vh.price = (TextView) v.findViewById(R.id.pricew);
                vh.oldPrice = (TextView) v.findViewById(R.id.price_oldw);
                vh.nameTitle = (TextView) v.findViewById(R.id.name_titlew);
                vh.unitTitle = (TextView) v.findViewById(R.id.unit_titlew);
                vh.priceTitle = (TextView) v.findViewById(R.id.price_titlew);
                vh.oldPriceTitle = (TextView) v.findViewById(R.id.price_old_titlew);
                vh.extraValue = (TextView) v.findViewById(R.id.other_noteW);
                vh.extraTitle = (TextView) v.findViewById(R.id.other_note_titleW);
                vh.classification = (TextView) v.findViewById(R.id.classw);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            // Every visibility is set again on each bind because recycled rows keep whatever the
            // previous position left. The extra-note views are always hidden.
            vh.extraValue.setVisibility(View.GONE);
            vh.extraTitle.setVisibility(View.GONE);
            // The column titles appear only above the first row, which acts as the table header.
            if (position == 0) {
                vh.nameTitle.setVisibility(View.VISIBLE);
                vh.unitTitle.setVisibility(View.VISIBLE);
                vh.priceTitle.setVisibility(View.VISIBLE);
                vh.oldPriceTitle.setVisibility(View.VISIBLE);
            } else {
                vh.nameTitle.setVisibility(View.GONE);
                vh.unitTitle.setVisibility(View.GONE);
                vh.priceTitle.setVisibility(View.GONE);
                vh.oldPriceTitle.setVisibility(View.GONE);
            }
            // A non-empty first field makes the row a heading, shown only in the classification
            // view. An empty first field shows fields two to five in the name, unit, price and
            // old-price views.
            if (lista.get(position).getF1().equalsIgnoreCase("")) {
                vh.classification.setVisibility(View.GONE);
                vh.name.setVisibility(View.VISIBLE);
                vh.unit.setVisibility(View.VISIBLE);
                vh.price.setVisibility(View.VISIBLE);
                vh.oldPrice.setVisibility(View.VISIBLE);
                vh.name.setText(lista.get(position).getF2());
                vh.unit.setText(lista.get(position).getF3());
                vh.price.setText(lista.get(position).getF4());
                vh.oldPrice.setText(lista.get(position).getF5());
            } else {
                vh.name.setVisibility(View.GONE);
                vh.unit.setVisibility(View.GONE);
                vh.price.setVisibility(View.GONE);
                vh.oldPrice.setVisibility(View.GONE);
                vh.classification.setVisibility(View.VISIBLE);
                vh.classification.setText(lista.get(position).getF1());
            }
            return v;
        }
    }

    /**
     * The server picker. It lists the names in imageNames and resolves each one under imageFolder
     * in Firebase Storage, using the dbc copy first.
     */
    private class UrlImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public UrlImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageNames.size();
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
            View v = convertView;
            final ViewHolder vh;
            if (v == null) {
                v = mInflater.inflate(R.layout.img_list_view, null);
                vh = new ViewHolder();
                vh.imageName = (TextView) v.findViewById(R.id.imgNm);
                vh.image = (ImageView) v.findViewById(R.id.img);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            vh.imageName.setText(imageNames.get(position));
            //set image
            Bitmap imageFromDb = dbc.getInstance(getActivity()).get_img(imageNames.get(position));
            if (imageFromDb != null) {
                vh.image.setImageBitmap(imageFromDb);
            } else {
                // not cached locally: download from storage and cache it. A recycled row shows no
                // picture until then, not the one of the row it showed before.
                vh.image.setImageDrawable(null);
                try {
                    // Builds the storage path folder + "/" + name + ".png", for example X/2.png. A
                    // failed URL lookup is ignored, and the row stays without a picture.
                    StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(imageFolder + "/" + imageNames.get(position) + ".png");
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            try {
                                Picasso.with(getActivity()).load(uri).into(vh.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // After Picasso has shown the picture, the drawable is
                                        // turned back into a bitmap and then into bytes for the
                                        // local store. A failed insert is ignored.
                                        Bitmap h = Global.drawableToBitmap(vh.image.getDrawable());
                                        try {
                                            dbc.getInstance(getActivity()).insert_img(
                                                    imageNames.get(position),
                                                    Global.img_to_byte(h)
                                            );
                                        } catch (Exception e) {}
                                    }
                                    @Override
                                    public void onError() {}
                                });
                            } catch (Exception e) {}
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });
                } catch (Exception e) {}
            }
            // The click handler is set again on every bind, so a recycled row reports its current
            // name. Picking a row only fills the image name field and closes the dialog.
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageNameEdit.setText(vh.imageName.getText().toString());
                    imageDialog.dismiss();
                }
            });
            return v;
        }
    }

    /**
     * The in-app picker. It shows the "w" entries of logos_arr as drawables from the app's own
     * resources.
     */
    private class ResourceImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ResourceImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageNames.size();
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
            View v = convertView;
            final ViewHolder vh;
            if (v == null) {
                v = mInflater.inflate(R.layout.img_list_view, null);
                vh = new ViewHolder();
                vh.imageName = (TextView) v.findViewById(R.id.imgNm);
                vh.image = (ImageView) v.findViewById(R.id.img);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            vh.imageName.setText(imageNames.get(position));
            // getIdentifier returns 0 when no drawable has this name, so the row would then show
            // only the name.
            int resId = getResources().getIdentifier(imageNames.get(position), "drawable", getActivity().getPackageName());
            try {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // stop a large picture from ending the bind. In either case the row keeps its name
                // without a picture.
                Picasso.with(getActivity()).load(resId).into(vh.image);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {}
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the server picker, the chosen row's displayed name becomes the image
                    // name, and the shared dialog is closed.
                    imageNameEdit.setText(vh.imageName.getText().toString());
                    imageDialog.dismiss();
                }
            });
            return v;
        }
    }
}
