/*
 * Builds a form for adding or editing an offer (a branch, a title, four text lines and a picture
 * reference) and writes it under the Firebase Realtime Database node "q". onCreateView inflates
 * the form, mirrors the text fields into a preview and fills the branch spinner from dbc. The "op"
 * value in shared preferences picks add or edit mode, and in edit mode the saved fields are
 * preloaded. The picture button opens a dialog listing either bundled drawables or numbered images
 * from Firebase Storage, through two adapters that share the imageNames list and write the chosen
 * name into imgname. The submit button checks its inputs, shows progressDialog and hands off to
 * insertOffer or updateOffer, whose completion callbacks close that dialog or pass it to
 * Global.updateexchangevalue.
 */
package com.ixbelor.wgbatkrmosh;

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
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class addq extends Fragment {


    /**
     * Reference to the "q" node, reassigned on each insertOffer call before the new offer is
     * written under it.
     */
    private DatabaseReference root;
    /**
     * Storage folder read from the "f" value under "p"; MyArrayAdapterurl builds each download
     * path as folderName/<name>.png, so it must be set before that adapter draws rows.
     */
    String folderName;
    /**
     * Backing list for both picker adapters; each opening of the picker clears and refills it, so
     * it only ever holds the contents of the most recent listing.
     */
    List<String> imageNames=new ArrayList<String>();
    /**
     * Preview of the chosen picture, set in edit mode and when a bundled drawable is picked.
     */
    ImageView img;
    /**
     * Holds the picked picture's name; it is disabled for typing, so only picker rows and the
     * no-picture choice (which writes "0") change it, and submission requires it to be non-empty.
     */
    EditText imgname;
    /**
     * Picker dialog, recreated on each button press; row click handlers in both adapters dismiss
     * whichever instance is current.
     */
    Dialog dialog;
    /**
     * Created at submission and either dismissed by the write callbacks or passed to
     * Global.updateexchangevalue on success.
     */
    ProgressDialog progressDialog;



    /**
     * Widgets are looked up once here and captured by the listeners below, so each listener reads
     * the live field values at event time, not the values present at setup.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v=inflater.inflate(R.layout.offer,container,false);
        final Context context = inflater.getContext();
        // This file supplies "op" and the saved fields used in edit mode.
        SharedPreferences pr=context.getSharedPreferences("MY_SHARED_PREF_YM",Context.MODE_PRIVATE);

        boolean chk_YM = false;

        // The result of chkm_y decides whether ext is called; a throw from either call is
        // swallowed, and a throw from chkm_y leaves the flag false, so ext is still attempted.
        try {
            chk_YM = MainActivityM.getInstance().chkm_y();
        }catch (Exception e){
        }
        if (chk_YM == false) {
            try {
                MainActivityM.getInstance().ext();
            }catch (Exception e){
            }

        }
        final TextView title=(TextView)v.findViewById(R.id.title);
        final TextView txt1=(TextView)v.findViewById(R.id.atxt1_off);
        final TextView txt2=(TextView)v.findViewById(R.id.atxt2_off);
        final TextView txt3=(TextView)v.findViewById(R.id.atxt3_off);
        final TextView txt4=(TextView)v.findViewById(R.id.atxt4_off);
        final EditText t1=(EditText)v.findViewById(R.id.title_blk);
        final EditText t2=(EditText)v.findViewById(R.id.txt1_blk);
        final EditText t3=(EditText)v.findViewById(R.id.txt2_blk);
        final EditText t4=(EditText)v.findViewById(R.id.txt3_blk);
        final EditText t5=(EditText)v.findViewById(R.id.txt4_blk);
        img=(ImageView)v.findViewById(R.id.pic);
        final Spinner imgfrom=(Spinner)v.findViewById(R.id.imgfrom);


        // The positions of these three entries (0 app drawables, 1 server, 2 no picture) are what
        // gets saved as "imgf", so their order must stay fixed.
        final List<String> limgfrom=new ArrayList<String>();
        limgfrom.clear();
        limgfrom.add("الصوره من التطبيق");
        limgfrom.add("الصوره من السرفر");
        limgfrom.add("بدون صوره");
        try
        {
            imgfrom.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, limgfrom));
        }catch (Exception e){

        }
        final Button getimgicon=(Button)v.findViewById(R.id.btimage);
        getimgicon.setEnabled(true);
        imgname=(EditText)v.findViewById(R.id.imagename);
        imgname.setEnabled(false);

        // Choosing the third entry writes "0" as the image name, which passes the non-empty check
        // at submission, and disables the picker; the other two entries re-enable it but keep any
        // name chosen before.
        imgfrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (imgfrom.getSelectedItem().toString().equalsIgnoreCase("بدون صوره"))
                {
                    imgname.setText("0");
                    getimgicon.setEnabled(false);
                }else{
                    getimgicon.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first entry lists bundled drawables; any other enabled choice takes the else branch
        // and loads the server listing, since the third entry disables this button.
        getimgicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                if (imgfrom.getSelectedItem().toString().equalsIgnoreCase("الصوره من التطبيق"))
                {
                    dialog=new Dialog(inflater.getContext(),android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.rimage);
                    dialog.show();
                    Button okd=(Button)dialog.findViewById(R.id.btok_img);
                    final TextView tvd=(TextView)dialog.findViewById(R.id.textid);
                    tvd.setText("الصور الموجوده في التطبيق");

                    okd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final ListView lstvd=(ListView)dialog.findViewById(R.id.list_img);

                    // Only string-array entries starting with "img" or "w" are offered; for
                    // example ["img1", "logo", "w2"] yields imageNames ["img1", "w2"].
                    String[] image_no_icon_array = getResources().getStringArray(R.array.image_no_icon);
                    imageNames.clear();
                    for (int i = 0; i < image_no_icon_array.length; i++) {
                        if (image_no_icon_array[i].startsWith("img") || image_no_icon_array[i].startsWith("w")) {
                            imageNames.add(image_no_icon_array[i]);
                        }
                    }
                    try {
                        // MyArrayAdapter resolves each name to a drawable of the same name in
                        // getView.
                        lstvd.setAdapter(new MyArrayAdapter(context));
                    }catch (Exception e){

                    }

                }else {
                    try {
                        dialog = new Dialog(inflater.getContext(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.rimage);
                        dialog.show();
                        Button okd = (Button) dialog.findViewById(R.id.btok_img);
                        final TextView tvd = (TextView) dialog.findViewById(R.id.textid);
                        tvd.setText("الصور الموجوده في السرفر");
                        okd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        final ListView lstvd = (ListView) dialog.findViewById(R.id.list_img);

                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        DatabaseReference refrence = database.getReference().child("p");
                        // One-time read of "p"; the adapter is set only inside the callback, so
                        // the list stays empty until the read returns.
                        refrence.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Each child resets imageNames and sets a new adapter, so the last
                                // child whose "f" and "n" can be read is the one shown; a missing
                                // key or a non-numeric "n" skips that child through the empty
                                // catch.
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                    Map<String, Object> map = (Map<String, Object>) postSnapshot.getValue();
                                    try {
                                        folderName = map.get("f").toString();
                                        int no_imgs = Integer.parseInt(map.get("n").toString());
                                        imageNames.clear();
                                        // Server images are named by number from 1: an "n" of 3
                                        // gives "1", "2", "3", fetched as folderName/1.png and so
                                        // on; an "n" of 0 or less leaves the list empty.
                                        for (int i = 0; i < no_imgs; i++) {
                                            imageNames.add(String.valueOf(i + 1));
                                        }
                                        MyArrayAdapterurl myarray = new MyArrayAdapterurl(context);
                                        lstvd.setAdapter(myarray);

                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(context, "هناك خطأ تاكد من اتصالك بالنت", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {

                    }
                }
            }
        });

        // Each of t2 to t5 copies its text into the matching preview line after every edit; t1 has
        // no watcher, and the title preview is set from the branch selection instead.
        t2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txt1.setText(t2.getText().toString());
            }
        });
        t3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txt2.setText(t3.getText().toString());
            }
        });
        t4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txt3.setText(t4.getText().toString());
            }
        });
        t5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txt4.setText(t5.getText().toString());
            }
        });

        final Spinner brno=(Spinner)v.findViewById(R.id.brno_spinner);
        ArrayAdapter<String> brlist=null;
        try {
            // The "wht" parameter picks how branches are listed: "6" passes the branch id stored
            // under "selected" to getbranchall, and "2" lists with an empty selection; any other
            // value leaves brlist null and the spinner without entries.
            if (dbc.getInstance(getActivity()).getparam("wht","param").equalsIgnoreCase("6")) {
                String selectbr=dbc.getInstance(getActivity()).getparam("id","b","selected","1");
                brlist = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getbranchall(false, true,selectbr));
            }
            else if (dbc.getInstance(getActivity()).getparam("wht","param").equalsIgnoreCase("2")) {

               brlist = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dbc.getInstance(getActivity()).getbranchall(false, false, ""));

            }
            brno.setAdapter(brlist);
        }catch (Exception e)
        {

        }


        brno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is skipped, so the first entry never fills the title. The string from
                // get_namebr is split on newlines and its second line becomes both the title field
                // and its preview, so it needs at least two lines.
                if (position>0)
                {
                    String idbr= dbc.getInstance(getActivity()).getidbr(brno.getSelectedItem().toString());
                    String res=dbc.getInstance(getActivity()).get_namebr(idbr);
                    String[] spl = res.split("\n");
                    t1.setText(spl[1]);
                    title.setText(spl[1]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final Button addo=(Button)v.findViewById(R.id.add_off);
        // "add" gives an empty form; any other value, including a missing one, loads the saved
        // fields and locks the title.
        if (pr.getString("op","").equalsIgnoreCase("add"))
        {
            addo.setText("اضافه العرض");
        }
        else
        {
            addo.setText("تعديل العرض");
            t1.setText(pr.getString("title",""));
            t2.setText(pr.getString("txt1",""));
            t3.setText(pr.getString("txt2",""));
            t4.setText(pr.getString("txt3",""));
            t5.setText(pr.getString("txt4",""));
            try {
            // imgf holds the spinner position saved at submission; a missing or non-numeric value
            // is ignored and the spinner keeps its current position.
            imgfrom.setSelection(Integer.parseInt(pr.getString("imgf", "")));
            }
            catch (Exception e){

            }
            imgname.setText(pr.getString("imgn",""));
            t1.setEnabled(false);
            // With enable_butt at "1" the first entry after position 0 is forced; otherwise the
            // saved position brno_q is restored.
            if (dbc.getInstance(getActivity()).getparam("enable_butt","param").equalsIgnoreCase("1")) {
                brno.setSelection(1);
            }
            else
            {
                brno.setSelection(Integer.parseInt(pr.getString("brno_q", "")));
            }
            // Only position 0 (bundled drawable) is previewed here, by looking up a drawable named
            // after imgn; server pictures are not loaded into the preview.
            if( pr.getString("imgf","").equalsIgnoreCase("0"))
            {
                int resId = getResources().getIdentifier(pr.getString("imgn",""),
                        "drawable", getActivity().getPackageName());
                try {
                    Picasso.with(getActivity()).load(resId).into(img);
                }catch (OutOfMemoryError e){
                }
                catch (Exception e){
                }
            }
        }
       // Checks run in order: a branch other than the placeholder entry, a non-empty first text
       // line, then a non-empty image name; the first one that fails shows its toast and nothing
       // is written.
       addo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

                if (!brno.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع"))
                {
                    if (t2.getText().toString().length()>0)
                    {
                        if (imgname.getText().toString().length()>0)
                        {
                            // The branch id is looked up from the visible spinner label; only
                            // insertOffer receives it, so an edit keeps the offer's stored branch.
                            String idbr= dbc.getInstance(getActivity()).getidbr(brno.getSelectedItem().toString());
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setMessage("الرجاء الانتظار....");
                                progressDialog.show();
                                progressDialog.setCancelable(false);
                            // The button label set earlier from "op" decides add versus edit, so
                            // the label texts and this contains check must stay in step.
                            if (addo.getText().toString().contains("اضافه"))
                            {
                                insertOffer(context, idbr, t1.getText().toString(), t2.getText().toString(), t3.getText().toString(), t4.getText().toString(), t5.getText().toString(), String.valueOf(imgfrom.getSelectedItemPosition()), imgname.getText().toString());
                            }
                            else
                            {
                                // Edit mode takes the offer key from "idq" in the same preferences
                                // that supplied the other saved fields.
                                String idq= pr.getString("idq","");
                                updateOffer(idq, t1.getText().toString(), t2.getText().toString(), t3.getText().toString(), t4.getText().toString(), t5.getText().toString(), String.valueOf(imgfrom.getSelectedItemPosition()), imgname.getText().toString());
                            }

                        }
                        else
                        {
                            Toast.makeText(context,"يجب ادخال اسم الصوره",Toast.LENGTH_SHORT).show();
                        }

                    }
                    else
                    {
                        Toast.makeText(context, "يجب ادخال النص الاول على الاقل", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context,"يجب اختيار الفرع",Toast.LENGTH_SHORT).show();
                }

           }
       });

        return v;
    }
    /**
     * Lists server images. Each row shows its number from imageNames and a picture from dbc's
     * local cache when present; otherwise the picture is downloaded from Firebase Storage and then
     * stored in that cache, so later openings can skip the download.
     */
    private class MyArrayAdapterurl extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyArrayAdapterurl(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count and rows both come from the shared imageNames, so the adapter shows whatever
            // the last listing put there.
            return imageNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the name; names are read from imageNames directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListContent holder;

            // Rows are recycled: a new view gets a ListContent holder stored as its tag, and a
            // recycled view reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listimg, null);
                holder = new ListContent();
                holder.nimg = (TextView) convertView.findViewById(R.id.tvimg);
                holder.imgr = (ImageView) convertView.findViewById(R.id.tvimg_icon);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            holder.nimg.setText(imageNames.get(position));

            // A non-null bitmap from the local cache is used as is, and no network request is
            // made.
            Bitmap logo_database = dbc.getInstance(getActivity()).get_img(imageNames.get(position));
            if (logo_database != null) {
                holder.imgr.setImageBitmap(logo_database);
            } else {
                holder.imgr.setImageDrawable(null); // a recycled row drops the picture it showed before
                try {
                    FirebaseStorage storage_img = FirebaseStorage.getInstance();
                    // The path is folderName/<number>.png, e.g. "3" in folder F becomes F/3.png;
                    // this depends on folderName having been set by the listing read.
                    StorageReference path_img = storage_img.getReference().child(folderName + "/" + imageNames.get(position) + ".png");
                    // Two-step fetch: first the download URL, then Picasso loads it into the row;
                    // a failure at either step is silent and the row stays blank.
                    path_img.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri uri) {

                            try {
                                Picasso.with(getActivity()).load(uri).into(holder.imgr, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // cache the downloaded image in the local database
                                        final Bitmap bm = Global.drawableToBitmap(holder.imgr.getDrawable());
                                        try {
                                            // The picture is cached under the same number get_img
                                            // looks up, so the next opening of the picker finds it
                                            // locally.
                                            dbc.getInstance(getActivity()).insert_img(imageNames.get(position), Global.img_to_byte(bm));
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

            // Clicking a picture stores the row's label as the chosen image name and closes the
            // picker; unlike the bundled-drawable adapter, it does not update the preview image.
            holder.imgr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    imgname.setText(holder.nimg.getText().toString());

                    dialog.dismiss();
                }
            });


            return convertView;
        }
    }

    /**
     * Holder for one row's label and picture, shared by both adapters because both inflate the
     * same listimg layout.
     */
    static class ListContent {
        TextView nimg;
        ImageView imgr;
    }
    /**
     * Lists the bundled drawables named in imageNames. A click copies the row's name into imgname,
     * loads that drawable into the preview and closes the picker.
     */
    private class MyArrayAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyArrayAdapter(Context context) {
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
            final ListContent holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listimg, null);
                holder = new ListContent();
                holder.nimg = (TextView) convertView.findViewById(R.id.tvimg);
                holder.imgr = (ImageView) convertView.findViewById(R.id.tvimg_icon);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            holder.nimg.setText(imageNames.get(position));
            // getIdentifier returns 0 when no drawable has that name; errors from loading,
            // including OutOfMemoryError, are caught and leave the row's picture as it was.
            int resId = getResources().getIdentifier(imageNames.get(position),
                    "drawable", getActivity().getPackageName());
            try {
                Picasso.with(getActivity()).load(resId).into(holder.imgr);
            }catch (OutOfMemoryError e){

            }
            catch (Exception e){

            }

            holder.imgr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    imgname.setText(holder.nimg.getText().toString());

                    // The id is looked up again at click time, using the position captured when
                    // this row was bound.
                    int resId = getResources().getIdentifier(imageNames.get(position),
                            "drawable", getActivity().getPackageName());
                    try {
                        Picasso.with(getActivity()).load(resId).into(img);
                    }catch (OutOfMemoryError e){

                    }
                    catch (Exception e){

                    }
                    dialog.dismiss();
                }
            });


            return convertView;
        }
    }



    /**
     * Rewrites an existing offer under q/<idq> field by field and leaves the branch "n" untouched.
     * The "t" write is awaited first; only if it succeeds are the other six fields written, and
     * the success step runs without waiting for those six writes.
     */
    private void updateOffer(final String idq, String title, String txt1, String txt2, String txt3, String txt4, String imgfrom, String imagename) {
        try {
            final DatabaseReference offerRef = FirebaseDatabase.getInstance().getReference().child("q").child(idq);
            offerRef.child("t").setValue(title).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful())
                    {
                        offerRef.child("a").setValue(txt1);
                        offerRef.child("b").setValue(txt2);
                        offerRef.child("c").setValue(txt3);
                        offerRef.child("d").setValue(txt4);
                        offerRef.child("f").setValue(imgfrom);
                        offerRef.child("i").setValue(imagename);
                        try {
                            // On success the progress dialog is passed on rather than dismissed
                            // here; only an exception from that call dismisses it locally.
                            Global.updateexchangevalue("q", "تم تعديل العرض", getActivity(), progressDialog, true);
                        }catch (Exception e){
                            progressDialog.dismiss();
                        }

                    }
                    else
                    {
                        // A failed title write leaves all other fields unchanged and reports the
                        // connection message through Global.don.
                        progressDialog.dismiss();
                        Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
                    }
                }
            });
        }catch (Exception e){
            // Covers exceptions thrown while building the reference or starting the write; the
            // progress dialog must be closed here because no completion callback will run.
            progressDialog.dismiss();
            Global.don(getActivity(), "لم يتم التعديل تاكد من اتصالك بالنت");
        }
    }

    /**
     * Writes a new offer as one multi-field update under a key built from the current time and the
     * branch id. All eight values go in the same updateChildren call, so the server stores them
     * together or not at all.
     */
    private void insertOffer(final Context context, String brno, String title, String txt1, String txt2, String txt3, String txt4, String imgfrom, String imgname) {
        try {
            root = FirebaseDatabase.getInstance().getReference();
        }catch (Exception e){

        }
        root = FirebaseDatabase.getInstance().getReference().child("q");

        HashMap<String, Object> map = new HashMap<String, Object>();
        // Locale.US keeps the formatted digits ASCII whatever the device language, so every key
        // starts with the same twelve-digit time layout.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        Date dateInString = new Date();
        String strDate = formatter.format(dateInString);

        // offer id: the full timestamp (24-hour clock), followed by the branch id
        final String idoff = strDate + brno;
        root.updateChildren(map);
        DatabaseReference c_root = root.child(idoff);
        Map<String, Object> map2 = new HashMap<String, Object>();
        // Stored keys: "n" the branch id, "t" the title, "a" to "d" the four text lines, "f" the
        // spinner position and "i" the image name; updateOffer rewrites all of them except "n".
        map2.put("n", brno);
        map2.put("t", title);
        map2.put("a", txt1);
        map2.put("b", txt2);
        map2.put("c", txt3);
        map2.put("d", txt4);
        map2.put("f", imgfrom);
        map2.put("i", imgname);
        // Success is reported only once the server has taken the write; a refused write
        // dismisses the dialog and shows the connection message.
        c_root.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "هناك خطأ تاكد من اتصالك بالنت"+1, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Global.updateexchangevalue("q", "تم اضافة العرض", getActivity(), progressDialog, true);
                }catch (Exception e){
                    progressDialog.dismiss();
                }
            }
        });
    }
}
