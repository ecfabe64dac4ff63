/*
 * Shows a screen with three editable lists kept in the local database through dbc: branches, units
 * and classifications. Each list has an input form whose button validates the fields, writes
 * through dbc, then rebuilds that list's adapter so the new row appears. Classifications are also
 * mirrored in Firebase under the node v, keyed by their ord. The Firebase write or delete runs
 * first, and the local change happens only in its completion callback. That callback relies on
 * fragment fields: progressDialog, set up before the call, and the cls and ord edit texts, read
 * again when it fires.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class un_cls extends Fragment {
    /**
     * Kept as fields so click handlers and Firebase callbacks can swap in a fresh adapter after
     * each change.
     */
    ListView lstvun,lstvcls,lstvbr;
    private DatabaseReference root;
    /**
     * Fields rather than locals because adddepart's completion callback reads and clears them
     * after the network round trip.
     */
    EditText ord;
    EditText cls;
    /**
     * Shared by the classification add and delete flows; it is created just before each Firebase
     * call and dismissed on the failure paths of that call's callback.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_un, container, false);
        final Context context = inflater.getContext();

        // Starts false, so if getInstance or chkm_y throws, the check counts as failed and ext()
        // is called.
        boolean chexpr=false;

        try {
            chexpr=MainActivityM.getInstance().chkm_y();
        }catch (Exception e){}
        if(!chexpr){
            try {
                MainActivityM.getInstance().ext();
            }catch (Exception e){}

        }



        lstvbr = (ListView) rootView.findViewById(R.id.lstvbr);
        // Any exception while loading or binding the branch list leaves the list empty, and the
        // rest of the screen is still built.
        try {
            MyArrayAdapterbr myarrayAdapterbr= new MyArrayAdapterbr(context,
                    dbc.getInstance(getActivity()).getbrm());
            lstvbr.setAdapter(myarrayAdapterbr);
            stopscrollview(lstvbr);
        }catch (Exception e){}
        LinearLayout l=(LinearLayout)rootView.findViewById(R.id.llbr);
        TextView txtv=(TextView)rootView.findViewById(R.id.txtvbr);
        // The branch label, input layout and list are shown only when the enable_butt parameter
        // equals "2" (case ignored). Any other value hides all three.
        if(dbc.getInstance(getActivity()).getparam("enable_butt","param").equalsIgnoreCase("2")) {
            l.setVisibility(View.VISIBLE);
            txtv.setVisibility(View.VISIBLE);
            lstvbr.setVisibility(View.VISIBLE);
        }
        else{
            txtv.setVisibility(View.GONE);
            l.setVisibility(View.GONE);
            lstvbr.setVisibility(View.GONE);
        }





        lstvun = (ListView) rootView.findViewById(R.id.lstvun);
        try {
            MyArrayAdapterun myarrayAdapterun = new MyArrayAdapterun(context,
                    dbc.getInstance(getActivity()).getun());
            lstvun.setAdapter(myarrayAdapterun);
            stopscrollview(lstvun);
        }catch (Exception e){}


        lstvcls = (ListView) rootView.findViewById(R.id.lstvcls);
        try {
            MyArrayAdaptercls myarrayAdaptercls= new MyArrayAdaptercls(context,
                    dbc.getInstance(getActivity()).getclassificationord());
            lstvcls.setAdapter(myarrayAdaptercls);
            stopscrollview(lstvcls);
        }catch (Exception e){}

        final Button but1=(Button) rootView.findViewById(R.id.button1);
        final EditText brid=(EditText)rootView.findViewById(R.id.editTextbrid);
        final EditText brm=(EditText)rootView.findViewById(R.id.editTextbrm);
        but1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the branch id before the name, so with both empty only the id
                        // message is shown.
                        if(brid.getText().toString().length()>0){
                            if(brm.getText().toString().length()>0){
                                try {
                                    // the branch name must be given on exactly three lines
                                    if(brm.getText().toString().split("\n").length!=3){
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        };
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("يجب ان يكون اسم المطعم بالشكل الاتي مثلا:\n\nمطعم الواحة\nللفول الجره والتميز\nفرع السبعين")
                                                .setPositiveButton("تم", dialogClickListener)
                                                .setTitle("تنبيه!                                         ")
                                                .setCancelable(false).show();
                                        return;
                                    }

                                    // A false result from insertbranch is treated as a duplicate.
                                    // The method returns before the fields are cleared, so the
                                    // user can edit the entry.
                                    if(dbc.getInstance(
                                            getActivity()).insertbranch(brid.getText().toString(),
                                            brm.getText().toString())){
                                        Toast.makeText(context, "تمت الاضافه",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(context, "لقد اضفت هذا الفرع من قبل", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    brid.setText("");
                                    brm.setText("");

                                }catch (Exception e){
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("يجب ان يكون اسم المطعم بالشكل الاتي مثلا:\n\nمطعم الواحة\nللفول الجره والتميز\nفرع السبعين")
                                            .setPositiveButton("تم", dialogClickListener)
                                            .setTitle("تنبيه!                                         ")
                                            .setCancelable(false).show();
                                    return;
                                }



                                // Reached only after a successful insert; the list is reloaded
                                // from dbc rather than appended to.
                                try {
                                    MyArrayAdapterbr myarrayAdapterbr1= new MyArrayAdapterbr(context,
                                            dbc.getInstance(getActivity()).getbrm());
                                    lstvbr.setAdapter(myarrayAdapterbr1);
                                    stopscrollview(lstvbr);
                                }catch (Exception ee){}
                            }else{
                                Toast.makeText(context, "يجب ادخال أسم الفرع",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context, "يجب ادخال رقم الفرع",Toast.LENGTH_SHORT).show();
                        }
                    }
                });



        final Button but=(Button) rootView.findViewById(R.id.button2);
        final EditText txun=(EditText)rootView.findViewById(R.id.editTextun);
        but.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty unit name only shows a toast; nothing is written.
                if(txun.getText().toString().length()>0){
                    // The name is written under the "n" column of "un". A false result means it
                    // already exists; the method then returns with the text left in place.
                    if(dbc.getInstance(
                            getActivity()).insert("n",
                                txun.getText().toString(), "un")){
                        Toast.makeText(context, "تمت الاضافه",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, "لقد اضفت هذه الوحده من قبل", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Cleared before the list is reloaded, so a failed reload still leaves the
                    // input ready for the next unit.
                    txun.setText("");
                    try {
                        MyArrayAdapterun myarrayAdapterun1= new MyArrayAdapterun(context,
                                dbc.getInstance(getActivity()).getun());
                        lstvun.setAdapter(myarrayAdapterun1);
                        stopscrollview(lstvun);
                    }catch (Exception ee){}

                }else{
                    Toast.makeText(context, "يجب ادخال اسم الوحده",Toast.LENGTH_SHORT).show();
                }
            }
        });

        final Button but3=(Button) rootView.findViewById(R.id.button3);
        cls=(EditText)rootView.findViewById(R.id.editTextcls);
        ord=(EditText)rootView.findViewById(R.id.editTextord);
        but3.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cls.getText().toString().length()>0){
                    if(ord.getText().toString().length()>0){

                        String selfile="cls";
                        // The ord text is passed through sqlvalue, so "5" is compared as a number
                        // and "5a" as the quoted string '5a'.
                        int cou=dbc.getInstance(getActivity()).select_exist("ifnull(count(1),0)",selfile,"ord",sqlvalue(ord.getText().toString()));
                        // The add is refused when either the ord or the name already exists. The
                        // name is always quoted as text, with single quotes doubled, so "Al'a"
                        // becomes 'Al''a'.
                        if(cou>0||dbc.getInstance(getActivity()).select_exist("ifnull(count(1),0)",selfile,"n","'"+cls.getText().toString().replace("'","''")+"'")>0){
                            Global.don(getActivity(),"هذ الترتيب او التصنيف موجود مسبقا لا يمكن الاضافه");
                            return;
                        }

                        // Must be assigned before adddepart, because the completion callback
                        // dismisses this same field or hands it to Global.updateexchangevalue.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("الرجاء الانتظار....");
                        progressDialog.show();
                        progressDialog.setCancelable(false);
                        // The text is passed in, but the local insert in onComplete reads cls
                        // and ord again when the callback fires. Editing the fields before then
                        // changes what is stored locally.
                        adddepart(getActivity(),ord.getText().toString(),cls.getText().toString());
                    }else{
                        Toast.makeText(context, "يجب ادخال ترتيب التصنيف",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "يجب ادخال اسم  التصنيف",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }
    /**
     * Builds an SQL literal: text matching an optional minus, digits and an optional decimal part
     * is returned bare, as in "-3" or "1.5". Anything else is quoted with inner quotes doubled, so
     * "1." becomes '1.' and "O'Hara" becomes 'O''Hara'.
     */
    private static String sqlvalue(String v){
        if(v.matches("-?\\d+(\\.\\d+)?")){
            return v;
        }
        return "'"+v.replace("'","''")+"'";
    }

    /**
     * Lets a list scroll by itself when it sits inside another scrolling view. It is reattached
     * after every adapter swap in this fragment.
     */
    private void stopscrollview(final ListView lstv){

        try{
            lstv.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Asks the parent and its ancestors not to intercept the rest of this gesture,
                    // so the list rather than the outer container receives the move events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    lstv.setScrollContainer(false);

                    // Returning false leaves the event unconsumed, so the ListView still does its
                    // own scrolling and clicks.
                    return false;
                }
            });
        }catch (Exception e){}
    }

    /**
     * Row view holder stored in each row's tag so findViewById runs only when a row is first
     * inflated. For branch rows, del stays null.
     */
    private class ListContent {
        TextView no;
        TextView n;
        Button del;
    }

    /**
     * Adapter for branch rows: F1 goes to the no view and F2 to the n view. Rows are display-only,
     * with no delete button.
     */
    private class MyArrayAdapterbr extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list> lista = new ArrayList<list>();
        public MyArrayAdapterbr(Context context, ArrayList<list> l) {
            mInflater = LayoutInflater.from(context);
                this.lista = l;
        }
        public int getCount() {
            return lista.size();
        }

        /**
         * Returns the position itself rather than the element; handlers in this fragment read row
         * data from the holder's views instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // A recycled row reuses its holder from the tag, so every visible value must be set
            // again below on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.lstvdesc, null);
                holder = new ListContent();
                holder.no = (TextView) convertView.findViewById(R.id.txtwgbatlk);
                holder.n = (TextView) convertView.findViewById(R.id.txtslbn);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            holder.no.setText(lista.get(position).getF1());
            holder.n.setText(lista.get(position).getF2());
            return convertView;
        }
    }

    /**
     * Adapter for unit rows: only F1 is shown, and each row's delete button asks for confirmation
     * first.
     */
    private class MyArrayAdapterun extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list> lista = new ArrayList<list>();
        public MyArrayAdapterun(Context context, ArrayList<list> l) {
            mInflater = LayoutInflater.from(context);
            this.lista = l;
        }
        public int getCount() {
            return lista.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.lstvun, null);
                holder = new ListContent();
                holder.no = (TextView) convertView.findViewById(R.id.txtwgbatlk);
                holder.n = (TextView) convertView.findViewById(R.id.txtslbn);
                holder.del = convertView.findViewById(R.id.Button01);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            // Unit rows hide the no view: a unit is kept on this phone only, under its rowid (ord).
            holder.no.setVisibility(View.GONE);
            holder.n.setText(lista.get(position).getF1());
            // A new listener is set on each bind, replacing the one from the row this view showed
            // before recycling.
            holder.del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The list is rebuilt only when delete_un reports success.
                                    if(dbc.getInstance(getActivity()).delete_un(dbc.getInstance(getActivity()).getparamrowid(holder.n.getText().toString()))){
                                        Toast.makeText(getActivity(), "تم الحذف", Toast.LENGTH_SHORT).show();
                                        try {
                                            lstvun.setAdapter(new MyArrayAdapterun(getActivity(), dbc.getInstance(getActivity()).getun()));
                                            stopscrollview(lstvun);
                                        }catch (Exception e){}
                                    }
                                    break;
                            }
                        }
                    };
                    // The dialog uses the inflater's context, which is the context the adapter was
                    // built with.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mInflater.getContext());
                    builder.setMessage("هل انت متاكد من حذف هذه الوحده؟")
                            .setPositiveButton("نعم", dialogClickListener)
                            .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.warn_delete).setTitle("تنبيه!                                    ")
                            .setCancelable(false).show();
                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for classification rows: F1 is shown in no (the ord, also used as the Firebase key
     * on delete) and F2 in n (the name used for the local delete).
     */
    private class MyArrayAdaptercls extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list> lista = new ArrayList<list>();
        public MyArrayAdaptercls(Context context, ArrayList<list> l) {
            mInflater = LayoutInflater.from(context);
            this.lista = l;
        }
        public int getCount() {
            return lista.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.lstvun, null);
                holder = new ListContent();
                holder.no = (TextView) convertView.findViewById(R.id.txtwgbatlk);
                holder.n = (TextView) convertView.findViewById(R.id.txtslbn);
                holder.del = convertView.findViewById(R.id.Button01);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            holder.no.setText(lista.get(position).getF1());
            holder.n.setText(lista.get(position).getF2());
            // The first row never offers delete. Both branches set visibility because a recycled
            // view that once showed row 0 would otherwise keep its button hidden.
            if(position==0){
                holder.del.setVisibility(View.GONE);
            }else{
                holder.del.setVisibility(View.VISIBLE);
            }
            holder.del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setMessage("الرجاء الانتظار....");
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    // The remote record v/<ord> is deleted first. The local row is
                                    // removed only after the server reports success, inside deldepart.
                                    deldepart(holder.no.getText().toString(),holder.n.getText().toString(),"تم حذف القسم");
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mInflater.getContext());
                    builder.setMessage("هل انت متاكد من حذف هذا التصنيف؟")
                            .setPositiveButton("نعم", dialogClickListener)
                            .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.warn_delete).setTitle("تنبيه!                                    ")
                            .setCancelable(false).show();
                }
            });
            return convertView;
        }
    }



    /**
     * Writes depart under v/<nun>/n in Firebase, then stores the classification locally once the
     * write completes. The nun value becomes a child key, so it must be a valid Firebase
     * path segment.
     */
    private void adddepart(final Context contexti,final String nun,final String depart){
        try{
            root = FirebaseDatabase.getInstance().getReference();}
        catch (Exception e){}

        // root now points at node v; the record for this classification is the child named by nun.
        root = FirebaseDatabase.getInstance().getReference().child("v");
        HashMap<String, Object> map = new HashMap<String, Object>();
        root.updateChildren(map);
        DatabaseReference departRef=root.child(nun);
        // A fresh map, so the update sends only the n field for this classification.
        map = new HashMap<String, Object>();
        map.put("n", depart);
        // updateChildren merges rather than replaces, so other children already under v/<nun> are
        // kept. Its completion signals that the server has taken the write. Only after that are
        // the exchange value updated and the local row inserted; a refused write dismisses the
        // dialog and shows the connection message.
        departRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On a failed write nothing is stored locally and the fields keep their text, so
                // the user can retry.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(contexti, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    Global.updateexchangevalue("b","تم اضافة القسم",getActivity(),progressDialog,true);
                    // insertclassw takes the name then the ord, both read from the fields at
                    // callback time. Its exceptions are swallowed, so the fields are cleared even
                    // if the local insert failed.
                    try { dbc.getInstance(
                            getActivity()).insertclassw(cls.getText().toString(),ord.getText().toString());}catch (Exception sss){}
                    // Clearing must come after the insert above, which reads these same fields.
                    cls.setText("");
                    ord.setText("");

                }catch (Exception ex){
                    progressDialog.dismiss();
                    Toast.makeText(contexti, "هناك خطأ تاكد من اتصالك بالنت1", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The classification list is reloaded from dbc so the new row appears in its ord
                // position.
                try {
                    MyArrayAdaptercls myarrayAdaptercls1 = new MyArrayAdaptercls(contexti,

                            dbc.getInstance(getActivity()).getclassificationord());
                    lstvcls.setAdapter(myarrayAdaptercls1);
                    stopscrollview(lstvcls);
                }catch (Exception eee){}
            }
        });

    }
    /**
     * Removes v/<iddepart> from Firebase and then the local classification named n (deletion is by
     * displayed name). The mes text is shown through Global.updateexchangevalue after the local
     * step, whether or not delete_classific succeeded.
     */
    private void deldepart(final String iddepart,final String n,final String mes){
        // The key is the ord text taken from the row, so it must match the key used when adddepart
        // wrote the record.
        DatabaseReference departRef = FirebaseDatabase.getInstance().getReference().child("v").child(iddepart);
        departRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    try{
                        // The toast and list refresh happen only when delete_classific returns
                        // true. A false result leaves the list as it was, with the remote record
                        // already removed.
                        if(dbc.getInstance(
                                getActivity()).delete_classific(n)){
                            Toast.makeText(getActivity(), "تم الحذف", Toast.LENGTH_SHORT).show();
                            try {
                                MyArrayAdaptercls myarrayAdaptercls = new MyArrayAdaptercls(getActivity(),
                                        dbc.getInstance(getActivity()).getclassificationord());
                                lstvcls.setAdapter(myarrayAdaptercls);
                                stopscrollview(lstvcls);
                            }catch (Exception e){}
                        }

                        Global.updateexchangevalue("b",mes,getActivity(),progressDialog,true);
                    }catch (Exception e){
                        progressDialog.dismiss();
                    }
                }else{
                    // A failed removal leaves both the remote and local rows in place; only the
                    // dialog is dismissed and a message shown.
                    progressDialog.dismiss();
                    Global.don(getActivity(),"لم يتم الحذف تاكد من اتصالك بالنت");
                }
            }
        });
    }

}
