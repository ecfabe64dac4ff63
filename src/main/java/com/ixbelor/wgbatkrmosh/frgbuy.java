/*
 * Shows the local cart of one branch, keeps its total and minimum-order check, and sends the order
 * to the Firebase Realtime Database. onCreateView reads the cart's branch, currency and minimum
 * from dbc, fills the cart list and total, and wires buttons for favorites, phone numbers, opening
 * hours and sending. Sending runs LongOpbr, which compares the change stamps under ch with copies
 * kept in shared preferences. A change to branch, q or menu data triggers a refetch and a return
 * to the main screen instead of sending. Otherwise, after five seconds, sndreq writes the order
 * under x, sndreqm mirrors it under xm, and onOrderSent empties the cart. The adapters edit the
 * local cart or favorites directly and then call sumtot, getlstvdata and ly2gone, so the total,
 * the list and the layout stay in step with the store.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Cart screen whose real state lives in dbc; the fields below cache values read from it, or link
 * the callbacks of one send to each other.
 */
public class frgbuy extends Fragment{
    /**
     * brno is the cart's branch, read once in onCreateView and passed with every cart edit and
     * list reload. devicebr, curr and minreq come from the first row of get_data_br_buy(brno);
     * they stay null if that read throws. chw caches the last menu stamp that LongOpbr stored.
     */
    String brno,devicebr,curr,chw,minreq;
    /**
     * Blocking dialog of one send; it is created in the send confirmation and dismissed on the end
     * paths of LongOpbr, sndreq, sndreqm and onOrderSent.
     */
    ProgressDialog progressDialog;
    /**
     * One slot shared by the favorites, phone and hours dialogs; the favorites adapter dismisses
     * whatever dialog is held here before it reopens or leaves the list.
     */
    Dialog dialog;
    /**
     * Shown only while LongOpw reloads menu rows after a new w stamp.
     */
    ProgressDialog progressDialogw;
    SharedPreferences sharedPreferences;
    TextView sumall;
    private DatabaseReference adRef;
    AdView mAdView;
    ListView lstv;
    /**
     * Set by LongOpbr when the b, q or w stamp changed, which stops the send; reset after each
     * check. ischangw marks a w change, whose own dialog and navigation in LongOpw take the place
     * of the change message.
     */
    boolean ischang=false;
    boolean ischangw=false;
    /**
     * Item string of the last order built by sndreq, handed on to sndreqm.
     */
    String  wstr;
    LinearLayout ly2;
    EditText notes;
    /**
     * Static handle to the most recently created view's fragment, set in onCreateView.
     */
    public static frgbuy frgbuystatic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen in this order: ads, note, cart layout visibility, favorites section,
        // navigation buttons, branch data with total, cart list, and then the send handler that
        // depends on the fields filled before it.
        View view=inflater.inflate(R.layout.buyfragmentlay,container,false);
        final Context context=inflater.getContext();
        // admob
        com.google.android.gms.ads.MobileAds.initialize(
                context, "ca-app-pub-0000000000000000~0000000000");
        // The notes key is read from this file here, and LongOpbr later reads the change stamps
        // chb, cht, chq and chw from it.
        sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        frgbuystatic=frgbuy.this;
        //banner

        mAdView=view.findViewById(R.id.adView);
        // Whether the banner shows is decided by the remote ad node; see showad.
        showad(getActivity());

        notes=view.findViewById(R.id.notes);
        try {
            // A missing notes key gives an empty box.
            notes.setText(sharedPreferences.getString("notes",""));
        }catch (Exception e){}

        ly2=view.findViewById(R.id.buylayout);
        // The cart layout is hidden while dbc reports no cart rows.
        ly2gone();
        LinearLayout lloutfav=view.findViewById(R.id.loutfav);
        // The favorites section is visible only when existfav returns more than zero.
        int q2 = dbc.getInstance(getActivity()).existfav();
        try {
            if (q2 > 0) {
                lloutfav.setVisibility(View.VISIBLE);
            } else {
                lloutfav.setVisibility(View.GONE);
            }
        }catch (Exception e){
            lloutfav.setVisibility(View.GONE);}

        final TextView showfav= view.findViewById(R.id.txtvmyfav);
        showfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogfav();
            }
        });

        TextView delall= view.findViewById(R.id.delfav);
        delall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // On confirm, all favorites are deleted and this fragment is
                                // reloaded through MainActivityM, so the section hides again. The
                                // positive case runs on into the negative case's break.
                                dbc.getInstance(getActivity()).deletedata("fav");
                                MainActivityM mainActivityM=MainActivityM.getInstance();
                                mainActivityM.tit("طلباتي","");
                                mainActivityM.frg("frgbuy");
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("هل انت متاكد من حذف جميع ما في المفضله؟").setPositiveButton("نعم", dialogClickListener)
                        .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.warn).setTitle("تنبيه!                                    ").setCancelable(false).show();
            }
        });

        LinearLayout outloration=view.findViewById(R.id.outloration);
        outloration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When enable_butt is not "1", the selected branch is first reset and then set to
                // the cart's branch, so the menu opens on the branch that the cart belongs to.
                // LongOpbr writes "0" to enable_butt whenever it sees a changed stamp.
                String enable_butt=dbc.getInstance(getActivity()).getparam("enable_butt","param");
                if (!enable_butt.equalsIgnoreCase("1")) {
                    dbc.getInstance(getActivity()).update_selected_br();
                    String brno=dbc.getInstance(getActivity()).get_brno_buy();
                    dbc.getInstance(getActivity()).update_selected_br(brno);
                }

                // Opens the menu screen frgw with menu mode 3 and stores wht=3; the add-more
                // button below repeats these exact steps.
                MainActivityM mainActivityM=MainActivityM.getInstance();
                mainActivityM.frg("frgw");
                mainActivityM.tit("وجبات الفرع","");
                mainActivityM.addmenu("3");
                dbc.getInstance(getActivity()).update_param("wht","3","param");
            }
        });
        // Same steps as the branch-header click above, so both entry points lead to the same menu
        // state.
        Button addmoreT= view.findViewById(R.id.btnaddmore);
        addmoreT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String enable_butt=dbc.getInstance(getActivity()).getparam("enable_butt","param");
                if (!enable_butt.equalsIgnoreCase("1")) {
                    dbc.getInstance(getActivity()).update_selected_br();
                    String brno=dbc.getInstance(getActivity()).get_brno_buy();
                    dbc.getInstance(getActivity()).update_selected_br(brno);
                }
                MainActivityM mainActivityM=MainActivityM.getInstance();
                mainActivityM.frg("frgw");
                mainActivityM.tit("وجبات الفرع","");
                mainActivityM.addmenu("3");
                dbc.getInstance(getActivity()).update_param("wht","3","param");
            }
        });

        Button doam=view.findViewById(R.id.btndoam);
        doam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doam();
            }
        });
        Button tel=view.findViewById(R.id.btntel);
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the cart's branch again at click time rather than using the brno field.
                String brno=dbc.getInstance(getActivity()).get_brno_buy();
                dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogbuylay);
                dialog.show();

                Button closed=(Button)dialog.findViewById(R.id.btnclosedialog);
                TextView txtv=(TextView) dialog.findViewById(R.id.txtvbody);
                txtv.setText("اضغط على الرقم الذي تريد الاتصال به");
                closed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ListView myLisview=(ListView) dialog.findViewById(R.id.listv);
                try {
                    // Numbers come from gettel for that branch; if the read throws, the dialog
                    // shows an empty list.
                    MyArrayAdaptertel myArrayAdapter = new MyArrayAdaptertel(getActivity(), dbc.getInstance(getActivity()).gettel(brno));
                    myLisview.setAdapter(myArrayAdapter);
                }catch (Exception e){}
                myLisview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
                    { try {
                        // Dials the text of the clicked row's n view, which MyArrayAdaptertel
                        // fills with F1. ACTION_DIAL only opens the dialer; any failure shows a
                        // toast instead.
                        Uri number = Uri.parse("tel:" +((TextView) itemClicked.findViewById(R.id.n)).getText().toString());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                    }catch (Exception e){
                        Toast.makeText(getActivity(),"جوالك لا يدعم الاتصال المباشر من التطبيق",Toast.LENGTH_LONG).show();
                    }
                    }
                }); }
        });
        sumall=view.findViewById(R.id.sumall);
        TextView txtvbrname=view.findViewById(R.id.n);

        try { //get the curr
            // Branch row fields: F2 is the name shown in the header, F3 the device id, F7 the
            // currency and F6 the minimum order. An empty result throws at get(0) and leaves these
            // fields null.
            brno=dbc.getInstance(getActivity()).get_brno_buy();
            ArrayList<list> l=new ArrayList<list>();
            l=dbc.getInstance(getActivity()).get_data_br_buy(brno);
            txtvbrname.setText(l.get(0).getF2());
            //get devicebr
            devicebr=l.get(0).getF3();
            curr=l.get(0).getF7();
            minreq=l.get(0).getF6();
            // The total is drawn only after curr is set, because sumtot appends the currency to
            // it.
            sumtot();
        }catch (Exception e){}

        //get lstv data
        lstv = (ListView)view.findViewById(R.id.listv);
        // Runs after brno is set above, since get_buy is keyed by it.
        getlstvdata();
        TextView send=view.findViewById(R.id.txtvbdone);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: the cart has rows, the total reaches the minimum, the network
                // is up, and then the active param decides the path. Per the code's own notes, 1
                // is ready, 0 is not activated, 2 is waiting and 3 is blocked; other values do
                // nothing.
                int c=0;
                c= dbc.getInstance(getActivity()).existbuy();
                Integer minidreq=0,sumallOrder=0;
                // without a valid minimum the total is not read and counts as 0
                try {
                    minidreq=Integer.parseInt(minreq.replace(",",""));
                    try {
                        // With a discount, sumtot writes the pre-discount total on the first line
                        // with no currency. The label, 25,000 becomes 25000 once the label, commas
                        // and spaces are removed, so the minimum is compared with the sum before
                        // discount.
                        sumallOrder=Integer.parseInt(sumall.getText().toString().split("\n")[0].replace("الاجمالي قبل التخفيض","").replace(",","").replace(" ","").replace("  ",""));
                    }catch (Exception e){
                        try {
                            // Without a discount, the first parse fails because the one-line text
                            // still holds its label. The whole text is then parsed after removing
                            // curr, the total label, commas and spaces: the label, 12,500 and the
                            // currency give 12500.
                            sumallOrder=Integer.parseInt(sumall.getText().toString().replace(curr,"").replace("الاجمالي ","").replace(",","").replace(" ","").replace("  ",""));
                        }catch (Exception p){sumallOrder=0;}

                    }
                }catch (Exception e){
                    minidreq=0;
                    sumallOrder=0;
                }
                if (c>0) {
                    String  brno=dbc.getInstance(getActivity()).get_brno_buy();
                    if (sumallOrder>=minidreq) {

                        if(Global.isNetworkConnected(context)){
                            if(dbc.getInstance(getActivity()).getparam("active","param").equalsIgnoreCase("1")){

                                // A ready account with at least one stored address goes to a
                                // confirmation that names that address.
                                if(dbc.getInstance(getActivity()).existloc()>0){ //يوجد عنوان تسجيل فقط
                                    if (dbc.getInstance(getActivity()).getparam("active","param").equalsIgnoreCase("3")){ //قائمه سوداء
                                        Toast.makeText(getActivity(),"لا يمكنك تنفيذ الطلب انت بالقائمه السوداء",Toast.LENGTH_LONG).show();
                                    }
                                    else {//ارسل
                                        // Yes shows the blocking progressDialog and starts
                                        // LongOpbr, which carries the rest of the send. The second
                                        // button opens the personal page to change the address
                                        // instead of sending.
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        progressDialog = new ProgressDialog(context);
                                                        progressDialog.setMessage("الرجاء الانتظار....");
                                                        progressDialog.show();
                                                        progressDialog.setCancelable(false);
                                                        new LongOpbr().execute();
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                       MainActivityM.getInstance().callpersonal();
                                                        break;
                                                }
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        ArrayList<list> l=new ArrayList<list>();
                                        // The confirmation shows F5 and F7 of the first
                                        // active-address row; sndreq later reads the same first
                                        // row for the order.
                                        l=dbc.getInstance(getActivity()).get_activeloc();
                                        builder.setMessage("ملاحظة:سيتم اعتماد اخر عنوان توصيل سجلته في معلوماتك\n\n"+"عنوانك:"+l.get(0).getF5()+"\n"+l.get(0).getF7()+"\n\n"+"لارسال طلبك يجب ان تكون متصل بالانترنت"+"\n"+"هل انت متاكد من ارسال طلبك؟").setPositiveButton("نعم", dialogClickListener)
                                                .setNegativeButton("تغيير عنواني", dialogClickListener).setIcon(R.drawable.user).setTitle("تنبيه!                                    ").setCancelable(false).show();

                                    }

                                }else {// لا يوجد عنوان لا يوجد تسجيل

                                    // No stored address: a typed note is saved under notes before
                                    // the dialog, and both buttons then write an empty note under
                                    // that key.
                                    if (notes.getText().toString().length()>0){
                                        Global.SavePreferences("notes",notes.getText().toString(),getActivity());
                                    }

                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Positive also opens the personal page, where the
                                                    // address and personal data are entered.
                                                    Global.SavePreferences("notes","",getActivity());
                                                    MainActivityM.getInstance().callpersonal();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    Global.SavePreferences("notes","",getActivity());
                                                    break;
                                            }
                                        }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("عميلنا الكريم نرجو منك اضافه بياناتك الشخصيه اولا"+"\n"+"اضغط موافق").setPositiveButton("موافق", dialogClickListener)
                                            .setNegativeButton("الغاء", dialogClickListener).setIcon(R.drawable.user).setTitle("تنبيه!                                    ").setCancelable(false).show();
                                }
                            }
                            else if(dbc.getInstance(getActivity()).getparam("active","param").equalsIgnoreCase("0")){ //تنشيط

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                //طلب تفعيل برنامج
                                                //اختبار دوام فرع حاليا في حالة اغلق الدوام ستظهر رسالة
                                                //بأن الفرع مغلق الان بدلا من النقل الى واجهة التسجيل
                                                //لأن الفرع مغلق ولا يمكن فعل اي طلب
                                                String brno=dbc.getInstance(getActivity()).get_brno_buy();
                                                // Not activated: only an open branch (isdoam gives
                                                // "1") leads to the registration path; a closed
                                                // branch shows the closed notice instead.
                                                String isbropen=dbc.getInstance(getActivity()).isdoam(brno);
                                                if (isbropen.equalsIgnoreCase("1")){
                                                    //الفرع مفتوح
                                                    try {
                                                        dbc.getInstance(getActivity()).update_param("wht","8","param");
                                                        MainActivityM.getInstance().addmenu("2");
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                    //انتقل لواجهة التسجيل
                                                    MainActivityM.getInstance().callpersonal();
                                                    // activewithw marks that registration started from a
                                                    // cart, and the typed note is kept under not.
                                                    Global.SavePreferences("activewithw","1",getActivity());
                                                    Global.SavePreferences("not",notes.getText().toString().length()>0?notes.getText().toString():"",getActivity());
                                                }
                                                else {
                                                    //الفرع مغلق
                                                    //اظهر واجهة اوقات الدوام
                                                    try {
                                                        // progressDialog is created only on the ready path,
                                                        // so it may not exist yet; the guard covers that.
                                                        progressDialog.dismiss();
                                                    }catch (Exception e){}
                                                    doam_mess();
                                                }
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("أنت تستخدم التطبيق لاول مره لا يمكنك تنفيذ الطلب حاليا"+" "+
                                        "التطبيق لديك غير مفعل"+"\n"+
                                        "لتنفيذ الطلبات سوف يتم نقلك الى واجهه حسابي لتسجيل بياناتك الشخصيه وارسال طلب تفعيل التطبيق"+"\n"+
                                        "(اضغط نعم)").setPositiveButton("نعم", dialogClickListener)
                                        .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.user).setTitle("تنبيه!                                    ").setCancelable(false).show();
                            }

                            else if(dbc.getInstance(getActivity()).getparam("active","param").equalsIgnoreCase("2")){
                                //بأنتظار تنشيط
                                Toast.makeText(getActivity(),"لا يمكنك تنفيذ الطلب حالة التطبيق لديك انتظار التفعيل",Toast.LENGTH_LONG).show();

                            }
                            else if(dbc.getInstance(getActivity()).getparam("active","param").equalsIgnoreCase("3")){
                                Toast.makeText(getActivity(),"لا يمكنك تنفيذ الطلب انت بالقائمه السوداء",Toast.LENGTH_LONG).show();

                            }


                        }else {
                            Global.don(getActivity(),"يجب ان تكون متصل بالنت لتنفيذ طلبك");
                        }

                    }else {
                        // The message appends the raw minreq text and curr as read from the branch
                        // row.
                        Global.don(getActivity(),"يجب ان يكون اجمالي الطلب اكبر او يساوي الحد الادنى للطلب:"+minreq+curr);
                    }

                }else {
                    Toast.makeText(context,"لا يوجد لديك اي طلبات",Toast.LENGTH_SHORT).show();

                }
            }
        });
        return  view;
    }

    /**
     * Redraws sumall from get_sum_buy and the branch discount from disbr. With a discount, disc =
     * round(sum × percent / 100): 25,000 at 15% gives 3,750, and 21,250 after the discount. This
     * is written as three lines, and only the last carries the currency. Without a discount, it is
     * one line with the total and the currency. Any parse failure empties the text, which the send
     * handler then reads as a total of 0.
     */
    private void sumtot() {
        int persent=0,sumtemp=0;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###", otherSymbols);
        persent=dbc.getInstance(getActivity()).disbr(dbc.getInstance(getActivity()).get_brno_buy());
        if (persent>0) {
            try {
                // parseInt here needs get_sum_buy to be a whole-number string; the no-discount
                // branch uses parseDouble instead.
                sumtemp = Integer.parseInt(dbc.getInstance(getActivity()).get_sum_buy());
                Float i=Float.parseFloat(String.valueOf(persent));
                // The percent is made a Float so the division keeps fractions before Math.round.
                int disc=Math.round(sumtemp *(i/100));
                sumall.setText("الاجمالي قبل التخفيض " +
                        formatter.format(Double.parseDouble(dbc.getInstance(getActivity()).get_sum_buy()))+"\n"+"نسبة التخفيض "+persent+"%     "+formatter.format(Double.parseDouble(String. valueOf (disc)))
                        +"\n"+"الاجمالي بعد التخفيض "+formatter.format(Double.parseDouble(String. valueOf (sumtemp-disc)))+ " "+curr);
            } catch (Exception e) {
                sumall.setText("");
            }
        }
        else {
            try {
                sumall.setText("الاجمالي "+formatter.format(Double.parseDouble(dbc.getInstance(getActivity()).get_sum_buy()))+ " "+curr);
            } catch (Exception e) {
                sumall.setText("");
            }}}

    /**
     * Replaces the adapter with a fresh get_buy(brno) read. It is used after a row is removed,
     * since removed rows are not patched in place; a failure leaves the old adapter.
     */
    private void getlstvdata() {
        try {
            MyArrayAdapter myArrayAdapter = new MyArrayAdapter(getActivity(), dbc.getInstance(getActivity()).get_buy(brno));
            lstv.setAdapter(myArrayAdapter);
        }catch (Exception e){}
    }

    /**
     * Favorites dialog stored in the shared dialog field, so MyArrayAdapterfav can dismiss it and
     * call this method again to rebuild the list.
     */
    private void dialogfav() {
        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogbuylay);
        dialog.show();

        Button closed=(Button)dialog.findViewById(R.id.btnclosedialog);
        TextView txtv=(TextView) dialog.findViewById(R.id.txtvbody);
        txtv.setText("المفضله");
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView myLisview=(ListView) dialog.findViewById(R.id.listv);
        MyArrayAdapterfav myArrayAdapter = new MyArrayAdapterfav(getActivity(), dbc.getInstance(getActivity()).getfav());
        myLisview.setAdapter(myArrayAdapter);
    }

    /**
     * Shows the cart layout when existbuy is above zero; any exception also hides it.
     */
    private void ly2gone() {
        int c= dbc.getInstance(getActivity()).existbuy();
        try {
            if (c > 0) {
                ly2.setVisibility(View.VISIBLE);
            } else {
                ly2.setVisibility(View.GONE);
            }
        }catch (Exception e){ly2.setVisibility(View.GONE);}
    }

    //to update the data
    private void getbr(final String chbr) {
        // The local table is cleared before the remote read. If the read is cancelled, the table
        // stays empty until the next check, which finds the stamp unsaved and reads again.
        dbc.getInstance(getActivity()).deletedata("b");
        // Read from the database
        FirebaseDatabase.getInstance().getReference().child("b").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child of b is one branch keyed by its id. A child missing any of the twelve
                // fields throws at toString and is skipped. Any successful insert saves the chb
                // stamp and resets the selected branch, so a partly read node still marks the
                // stamp as current.
                for (DataSnapshot p : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                    try {
                        Boolean isadd = dbc.getInstance(getActivity()).insertbr(
                                p.getKey(),
                                map.get("m").toString(),
                                map.get("d").toString(),
                                map.get("f").toString(),
                                map.get("i").toString(),
                                map.get("r").toString(),
                                map.get("c").toString(),
                                map.get("s").toString(),
                                map.get("p").toString(),
                                map.get("t").toString(),
                                map.get("a").toString(),
                                map.get("k").toString(),
                                map.get("o").toString());
                        if (isadd) {
                            Global.SavePreferences("chb",chbr,getActivity());
                            dbc.getInstance(getActivity()).update_selected_br();
                        }
                    }catch (Exception s){}
                }

            }

            @Override
            public void onCancelled(DatabaseError p) {
            }
        });
    }

    /**
     * Clears governorates and reloads them from node g, one name per child under n.
     */
    private void fetchGovernorates(final String chbr) {
        dbc.getInstance(getActivity()).deletedata("gov");
        // Read from the database
        FirebaseDatabase.getInstance().getReference().child("g").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot p : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                    try {
                        // A child without n throws and is skipped; the others still load.
                        Boolean isadd=dbc.getInstance(getActivity()).insertgov(map.get("n").toString());
                        // The shared stamp is saved only once branches are in, so a failed
                        // branch fetch is retried.
                        if (isadd&&dbc.getInstance(getActivity()).havedata()>0) {
                            Global.SavePreferences("chb",chbr,getActivity());
                        }
                    }catch (Exception s){}
                }

            }

            @Override
            public void onCancelled(DatabaseError p) {
            }
        });

    }

    /**
     * Clears the del_dep data and reloads node v, storing name n with the child key as its id; the
     * chb stamp rule is the same as in fetchGovernorates.
     */
    private void getdep(final String chbr) {

        dbc.getInstance(getActivity()).del_dep();
        // Read from the database
        FirebaseDatabase.getInstance().getReference().child("v").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing n skips only that child.
                for (DataSnapshot p : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                    try {
                        String key=p.getKey();
                        Boolean isadd=dbc.getInstance(getActivity()).insert_cls(map.get("n").toString(),key);
                        if (isadd&&dbc.getInstance(getActivity()).havedata()>0) {
                            Global.SavePreferences("chb",chbr,getActivity());
                        }
                    }catch (Exception s){}
                }

            }

            @Override
            public void onCancelled(DatabaseError p) {
            }
        });

    }

    /**
     * Clears local hours and reloads node t. A child key has the form first_second and is split on
     * "_" into the two ids. Fields a to g each hold one day, from Saturday to Friday, and each is
     * split on the letter a into start and end, so 10a22 gives 10 and 22.
     */
    private void getbrt(final String chbrt) {
        //حذف البيانات المحلية
        dbc.getInstance(getActivity()).deletedata("t");
        // Read from the database
        FirebaseDatabase.getInstance().getReference().child("t").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot p : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                    try {
                        // A key without "_" or a value without "a" throws here or below. The days
                        // inserted before the throw stay, and the rest of that child is skipped.
                        String[] id = p.getKey().split("_");
                        String[] choice = map.get("a").toString().split("a");
                        boolean isadd=dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "السبت", choice[0],choice[1]);
                        String[] choiceb = map.get("b").toString().split("a");
                        isadd=dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "الاحد", choiceb[0],choiceb[1]);
                        String[] choicec = map.get("c").toString().split("a");
                        isadd=dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "الاثنين", choicec[0],choicec[1]);
                        String[] choiced = map.get("d").toString().split("a");
                        isadd=dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "الثلاثاء", choiced[0],choiced[1]);
                        String[] choicee = map.get("e").toString().split("a");
                        isadd=dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "الاربعاء", choicee[0],choicee[1]);
                        String[] choicef = map.get("f").toString().split("a");
                        isadd=dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "الخميس", choicef[0],choicef[1]);
                        String[] choiceg = map.get("g").toString().split("a");
                        isadd = dbc.getInstance(getActivity()).insertbrt(id[0], id[1], "الجمعه", choiceg[0],choiceg[1]);
                        // Only the result of the Friday insert decides whether cht is saved.
                        if (isadd) {
                            Global.SavePreferences("cht",chbrt,getActivity());
                        }
                    }catch (Exception s){}
                }

            }

            @Override
            public void onCancelled(DatabaseError p) {
            }
        });

    }

    /**
     * Clears q and reloads each child with its key and eight fields. chq is saved after each
     * successful insert, although LongOpbr already stored it before calling this method.
     */
    private void getq(String chq) {
        dbc.getInstance(getActivity()).deletedata("q");
        FirebaseDatabase.getInstance().getReference().child("q").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot p : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                    try {
                        Boolean isadd=dbc.getInstance(getActivity()).insertq(p.getKey(),
                                map.get("n").toString(),
                                map.get("t").toString(),
                                map.get("a").toString(),
                                map.get("b").toString(),
                                map.get("c").toString(),
                                map.get("d").toString(),
                                map.get("f").toString(),
                                map.get("i").toString());
                        if (isadd) {
                            Global.SavePreferences("chq", String.valueOf(chq), getActivity());
                        }
                    }catch (Exception s){s.printStackTrace();}
                }

            }

            @Override
            public void onCancelled(DatabaseError p) {
            }
        });

    }

    /**
     * Builds the order from local data and writes it under x/<key>, then waits for one read of x
     * before sndreqm mirrors it under xm. The location string joins the eight active-address
     * fields, the device serial and the note with commas.
     */
    private void sndreq(final Context cnx, final String devicebr, final String brserial , String note) {
        //order loc
        ArrayList<list> l=new ArrayList<list>();
        l=dbc.getInstance(getActivity()).get_activeloc();
        String loc=l.get(0).getF1()+","+l.get(0).getF2()+
                ","+l.get(0).getF3()+","+l.get(0).getF4()+
                ","+l.get(0).getF5()+","+l.get(0).getF6()+
                ","+l.get(0).getF7()+","+l.get(0).getF8()+","+Global.getSerial(getActivity())+
                "," + note;
        try {
            // If convert_only_number throws, the unconverted string is sent.
            loc = dbc.getInstance(getActivity()).convert_only_number(loc);
        }catch (Exception e){}
        String items="";
        ArrayList<list> lsti=new ArrayList<list>();
        lsti=dbc.getInstance(getActivity()).get_buy(brno);
        //get the order items
        for (int i=0;i<lsti.size();i++){
            if (i==0){
                //id#n#p#q#m
                items=lsti.get(i).getF1()+"#"+lsti.get(i).getF2()+"#"+lsti.get(i).getF3()+"#"+lsti.get(i).getF4()+"#"+lsti.get(i).getF6();
            }
            else {
                //,id#n#p#q#m
                items=items+","+
                        lsti.get(i).getF1()+"#"+lsti.get(i).getF2()+"#"+lsti.get(i).getF3()+"#"+lsti.get(i).getF4()+"#"+lsti.get(i).getF6();
            }
        }

        HashMap<String, Object> updates = new HashMap<String, Object>();

        // The order key joins the branch device id, this phone's serial and Global.dnow("un");
        // sndreqm uses the same key, so both copies match.
        final String temp_key=devicebr+","+brserial+","+Global.dnow("un");
        FirebaseDatabase.getInstance().getReference().child("x").updateChildren(updates);
        DatabaseReference x=FirebaseDatabase.getInstance().getReference().child("x").child(temp_key);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("i", loc);
        // ServerValue.TIMESTAMP is replaced with the server's time when the write is applied.
        map.put("d", ServerValue.TIMESTAMP);
        map.put("w", items);
        wstr = items;

        x.updateChildren(map);
        final String finalLoc = loc;
        // A single read of the whole x node is the signal to go on. An exception in sndreqm shows
        // a numbered error and closes the progress dialog; a cancelled read shows a connection
        // message.
        FirebaseDatabase.getInstance().getReference().child("x")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try{sndreqm(cnx, temp_key, finalLoc, wstr);}
                        catch (Exception e) {
                            Global.don(getActivity(),"هناك خطأ15");
                            progressDialog.dismiss();
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                        Global.don(getActivity(),"هناك خطأ تاكد من اتصالك بالنت1");
                    }
                });

    }

    /**
     * Writes the same loc, timestamp and items under xm/<temp_key>. After one read of xm it counts
     * the request in reqcnt and finishes through onOrderSent. The guarded dismiss after that also
     * covers the error path.
     */
    private void sndreqm(final Context cnx, final String temp_key, String loc,String items) {
        HashMap<String, Object> updates = new HashMap<String, Object>();
        FirebaseDatabase.getInstance().getReference().child("xm").updateChildren(updates);
        DatabaseReference xm = FirebaseDatabase.getInstance().getReference().child("xm").child(temp_key);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("i", loc);
        map2.put("d", ServerValue.TIMESTAMP);
        map2.put("w", items);
        xm.updateChildren(map2);

        FirebaseDatabase.getInstance().getReference().child("xm")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // The counter row is inserted before onOrderSent clears the cart; if
                            // either throws, a numbered error is shown instead of the sent
                            // message.
                            dbc.getInstance(getActivity()).insert("reqn", "1", "reqcnt");
                            onOrderSent();
                        } catch (Exception e) {
                            Global.don(getActivity(),"هناك خطأ164");
                            progressDialog.dismiss();
                        }
                        try {
                            progressDialog.dismiss();}catch (Exception e){}
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                        Global.don(getActivity(),"هناك خطأ تاكد من اتصالك بالنت1");
                    }
                });

    }

    /**
     * Ends a successful send: insertbuyok runs while the cart rows still exist, and the cart table
     * is deleted only after it.
     */
    private void onOrderSent() {
        try {
            progressDialog.dismiss();
        }catch (Exception e){}

        dbc.getInstance(getActivity()).insertbuyok();
        dbc.getInstance(getActivity()).deletedata("buy");
        //إزالة عداد الطلبات
        MainActivityM mainActivityM=MainActivityM.getInstance();
        // Refreshes the badge for the cart's branch and reloads this fragment, which now shows an
        // empty cart and a hidden layout.
        mainActivityM.addBadgeView(getActivity(),dbc.getInstance(getActivity()).get_brno_buy());
        mainActivityM.tit("طلباتي","");
        mainActivityM.frg("frgbuy");
        Global.don(getActivity(),"تم ارسال طلبك"+"\n"+"عند استلام الفرع لطلبك سيتم الرد عليك وسيصلك اشعار بذلك"+"\n"+"الرجاء الاتصال بالانترنت بعد 3 او 5 دقائق ليصلك رد المطعم"+"\n"+"شكرا لاختيارك دار الواحة");

    }
    //الاعلانات
    private void showad(final Context cnx) {
        // Reads node ad once. For each child whose s is "1", the banner is made visible and an ad
        // request is loaded.
        adRef= FirebaseDatabase.getInstance().getReference().child("ad");
        // Read from the database
        adRef .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot p : dataSnapshot.getChildren()) {
                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                    try {
                        if (map.get("s").toString().equalsIgnoreCase("1")){
                            //اظهار الاعلان
                            mAdView.setVisibility(View.VISIBLE);
                            //initialize the ad
                            MobileAds.initialize(cnx,
                                    "ca-app-pub-0000000000000000~0000000000");
                            //single ad request
                            AdRequest adRequest = new AdRequest.Builder().build();
                            //load the req for the banner
                            mAdView.loadAd(adRequest);
                            // Each load failure issues a new request at once, so loading repeats
                            // until one succeeds.
                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    // If the view was hidden before the ad arrived, it is shown
                                    // again.
                                    if (mAdView.getVisibility() == View.GONE) {
                                        mAdView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    mAdView.loadAd(adRequest);
                                }

                                @Override
                                public void onAdOpened() {

                                }

                                @Override
                                public void onAdLeftApplication() {

                                }

                                @Override
                                public void onAdClosed() {
                                }
                            });

                        }
                    }
                    catch (Exception e){
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError p) {

            }
        });
    }

    /**
     * Hours dialog for the cart's branch built from gett(brno); it takes over the shared dialog
     * field.
     */
    private void doam() {
        String brno=dbc.getInstance(getActivity()).get_brno_buy();
        //الدوام
        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogbuylay);
        dialog.show();

        Button closed=(Button)dialog.findViewById(R.id.btnclosedialog);
        TextView txtv=(TextView) dialog.findViewById(R.id.txtvbody);
        txtv.setText("أوقات دوام الفرع");
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView myLisview=(ListView) dialog.findViewById(R.id.listv);
        // MyArrayAdaptertim decides per row whether it is a period header or a day line.
        MyArrayAdaptertim myArrayAdapter = new MyArrayAdaptertim(getActivity(), dbc.getInstance(getActivity()).gett(brno));
        myLisview.setAdapter(myArrayAdapter);

    }

    /**
     * Closed-branch notice with its own local dialog, so the shared dialog field is left alone.
     * Its first button closes it and opens the hours list through doam.
     */
    private void doam_mess() {
        //عملينا الكريم الفرع مغلق الان
        final Dialog dialogxx =new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
        dialogxx.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogxx.setContentView(R.layout.d1layout);
        dialogxx.show();

        TextView dmess=(TextView) dialogxx.findViewById(R.id.dmess);
        dmess.setText("عملينا الكريم الفرع الان مغلق");

        Button da=(Button) dialogxx.findViewById(R.id.da);
        da.setText("دوام المطعم");
        da.setVisibility(View.VISIBLE);
        da.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogxx.dismiss(); doam();
            }
        });

        Button na=(Button) dialogxx.findViewById(R.id.na);
        na.setText("الغاء");
        na.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogxx.dismiss();
            }
        });

    }

    /**
     * Cart rows from get_buy: F1 name, F2 unit, F3 price that may hold commas, F4 quantity, F6
     * options. The name and unit read back from the row's views, together with brno, are the keys
     * given to update_quantity and delete_buy.
     */
    private class MyArrayAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list>lista=new ArrayList<list>();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter;
        public MyArrayAdapter(Context context,ArrayList<list>lista) {
            formatter = new DecimalFormat("#,###", otherSymbols);
            mInflater = LayoutInflater.from(context);
            this.lista=lista;
        }
        public int getCount() {
            return this.lista.size();
        }
        public Object getItem(int position) {
            // Returns the position, not the row object; nothing in this class reads it.
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Row views are reused through the ListContent tag. The click listeners are set again on
         * every bind, so each one captures this position and holder.
         */
        public View getView( final int position, View convertView, ViewGroup parent) {
            final  ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.itemo, null);
                holder = new ListContent();

                holder.n=(TextView) convertView.findViewById(R.id.n);
                holder.othrop=(TextView) convertView.findViewById(R.id.othrop);
                holder.q=(TextView) convertView.findViewById(R.id.q);
                holder.u=(TextView) convertView.findViewById(R.id.u);
                holder.p=(TextView) convertView.findViewById(R.id.p);
                holder.sum=(TextView) convertView.findViewById(R.id.sum);
                holder.add=(Button) convertView.findViewById(R.id.add);
                holder.delall=(Button) convertView.findViewById(R.id.del_all);
                holder.del=(Button) convertView.findViewById(R.id.del);

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            holder.q.setText(lista.get(position).getF4());
            holder.u.setText(lista.get(position).getF2());
            holder.p.setText(lista.get(position).getF3());// يتم جلب السعر
            holder.n.setText(lista.get(position).getF1());
            holder.othrop.setText(lista.get(position).getF6());
            // Row total = quantity × price with commas removed: 3 and 1,500 give 4500, shown as
            // 4,500.
            double sum=Integer.parseInt(lista.get(position).getF4())*Integer.parseInt(lista.get(position).getF3().replace(",",""));

            holder.sum.setText(formatter.format(sum));
            //زيادة العدد
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cap is read from the shown quantity, so this button never raises a row
                    // above 99.
                    if (holder.q.getText().toString().equalsIgnoreCase("99")){
                        Toast.makeText(getActivity(),"أكبر كمية للطلب هي 99",Toast.LENGTH_SHORT).show();
                    }else {
                        boolean isu=dbc.getInstance(getActivity()).update_quantity(
                                brno,
                                holder.n.getText().toString(),
                                holder.u.getText().toString(),
                                "plus");
                        if (isu) {
                            // On success the in-memory row and its views go up by one without
                            // reloading the list, and then sumtot redraws the grand total.
                            lista.get(position).setF4(String.valueOf(Integer.parseInt(holder.q.getText().toString()) + 1));
                            double sum=Integer.parseInt(lista.get(position).getF4())*Integer.parseInt(lista.get(position).getF3().replace(",",""));
                            holder.sum.setText(formatter.format(sum));
                            holder.q.setText(lista.get(position).getF4());
                            sumtot();
                        }
                    }
                    lstv.setSelection(position);
                }
            });

            //نقصان العدد
            //ولو كان العدد واحد يحذفها بالكامل
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // At quantity 1, a minus removes the row. The list is reloaded instead of
                    // patched, and the layout hides if the cart became empty.
                    if (holder.q.getText().toString().equalsIgnoreCase("1")){
                        boolean isdel=dbc.getInstance(getActivity()).update_quantity(
                                brno,
                                holder.n.getText().toString(),
                                holder.u.getText().toString(),
                                "minus");
                        if (isdel) {
                            getlstvdata();
                            sumtot();
                            ly2gone();
                        }
                    }else {

                        boolean isu=dbc.getInstance(getActivity()).update_quantity(
                                brno,
                                holder.n.getText().toString(),
                                holder.u.getText().toString(),
                                "minus");
                        if (isu) {
                            lista.get(position).setF4(String.valueOf(Integer.parseInt(holder.q.getText().toString())-1));
                            double sum=Integer.parseInt(lista.get(position).getF4())*Integer.parseInt(lista.get(position).getF3().replace(",",""));
                            holder.sum.setText(formatter.format(sum));
                            holder.q.setText(lista.get(position).getF4());
                            sumtot();
                        }
                    }
                    // Keeps the list scrolled to the edited row.
                    lstv.setSelection(position);

                    // The badge is refreshed after a decrement or a removal; the add path above
                    // does not refresh it.
                    MainActivityM mainActivityM=MainActivityM.getInstance();
                    mainActivityM.addBadgeView(getActivity(),brno);
                }
            });

            //الغاء الاصناف
            holder.delall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the whole row whatever its quantity.
                    boolean isu=dbc.getInstance(getActivity()).delete_buy(
                            brno,holder.n.getText().toString(),
                            holder.u.getText().toString()
                    );
                    if (isu) {
                        //getdata from local
                        getlstvdata();
                        sumtot();
                        ly2gone();
                    }
                    lstv.setSelection(position);

                    MainActivityM mainActivityM=MainActivityM.getInstance();
                    mainActivityM.addBadgeView(getActivity(),brno);

                }
            });


            return convertView;
        }
    }

    /**
     * One holder type for all four adapters; each fills only the views that its row layout has,
     * and the rest stay null.
     */
    private  class ListContent {
        TextView p,n,q,u,othrop,sum,day,from,to,f,fid;
        Button add,del,addfav,delall,delfav;
    }

    /**
     * Hours rows built on the itemfav layout. A row with a non-empty F2 shows F1, F2 and F3 as
     * day, from and to. Otherwise it is a header whose F1 of "1" to "4" picks an ordinal period
     * label; any other value leaves the label empty.
     */
    private class MyArrayAdaptertim extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list>lista=new ArrayList<list>();

        public MyArrayAdaptertim(Context context,ArrayList<list>lista) {
            mInflater = LayoutInflater.from(context);
            this.lista=lista;
        }
        public int getCount() {
            return this.lista.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView( final int position, View convertView, ViewGroup parent) {
            final  ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.itemfav, null);
                holder = new ListContent();
                holder.f=(TextView) convertView.findViewById(R.id.f) ;
                holder.day=(TextView) convertView.findViewById(R.id.day) ;
                holder.from=(TextView) convertView.findViewById(R.id.from) ;
                holder.to=(TextView) convertView.findViewById(R.id.to) ;
                holder.delfav=(Button) convertView.findViewById(R.id.delfav) ;
                holder.addfav=(Button) convertView.findViewById(R.id.addfav) ;

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // Both favorite buttons are hidden on every bind, since this list reuses the favorites
            // row layout.
            holder.delfav.setVisibility(View.GONE);
            holder.addfav.setVisibility(View.GONE);
            // A non-empty F2 marks a day line; an empty F2 marks a period header.
            if (!lista.get(position).getF2().equalsIgnoreCase("")){
                holder.f.setVisibility(View.GONE);
                holder.day.setVisibility(View.VISIBLE);
                holder.day.setText(lista.get(position).getF1());

                holder.from.setVisibility(View.VISIBLE);
                holder.from.setText(lista.get(position).getF2());
                holder.to.setVisibility(View.VISIBLE);
                holder.to.setText(lista.get(position).getF3());
            }
            else {
                holder.f.setVisibility(View.VISIBLE);
                String  f="";
                switch (lista.get(position).getF1())   {
                    case "1":
                        f="الفتره الاولى";
                        break;
                    case "2":
                        f="الفتره الثانيه";
                        break;
                    case "3":
                        f="الفتره الثالثه";
                        break;
                    case "4":
                        f="الفتره الرابعه";
                        break;

                }
                holder.f.setText(f);

                holder.day.setVisibility(View.GONE);
                holder.from.setVisibility(View.GONE);
                holder.to.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Favorites rows. A row with an empty F2 is a group header whose F1 is the favorite id, kept
     * in fid for the buttons and labelled with an ordinal for "1" to "10". Other rows show day,
     * from and to like the hours adapter, with the buttons hidden.
     */
    private class MyArrayAdapterfav extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list>lista=new ArrayList<list>();

        public MyArrayAdapterfav(Context context,ArrayList<list>lista) {
            mInflater = LayoutInflater.from(context);
            this.lista=lista;
        }
        public int getCount() {
            return this.lista.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView( final int position, View convertView, ViewGroup parent) {
            final  ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.itemfav, null);
                holder = new ListContent();
                holder.f=(TextView) convertView.findViewById(R.id.f) ;
                holder.day=(TextView) convertView.findViewById(R.id.day) ;
                holder.from=(TextView) convertView.findViewById(R.id.from) ;
                holder.to=(TextView) convertView.findViewById(R.id.to) ;
                holder.delfav=(Button) convertView.findViewById(R.id.delfav) ;
                holder.fid=(TextView) convertView.findViewById(R.id.fid) ;
                holder.addfav=(Button) convertView.findViewById(R.id.addfav) ;

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // Visibility of every view is set in both branches, so a reused row never keeps the
            // other kind's state.
            if (lista.get(position).getF2().equalsIgnoreCase("")){
                holder.f.setVisibility(View.VISIBLE);
                holder.delfav.setVisibility(View.VISIBLE);
                holder.addfav.setVisibility(View.VISIBLE);
                holder.fid.setText(lista.get(position).getF1());

                String  f="";
                switch (lista.get(position).getF1())   {
                    case "1":
                        f="وجبات المفضله الاولى";
                        break;
                    case "2":
                        f="وجبات المفضله الثانيه";
                        break;
                    case "3":
                        f="وجبات المفضله الثالثه";
                        break;
                    case "4":
                        f="وجبات المفضله الرابعه";
                        break;
                    case "5":
                        f="وجبات المفضله الخامسه";
                        break;
                    case "6":
                        f="وجبات المفضله السادسه";
                        break;
                    case "7":
                        f="وجبات المفضله السابعه";
                        break;
                    case "8":
                        f="وجبات المفضله الثامنه";
                        break;
                    case "9":
                        f="وجبات المفضله التاسعه";
                        break;
                    case "10":
                        f="وجبات المفضله العاشره";
                        break;
                }
                holder.f.setText(f);
                holder.day.setVisibility(View.GONE);
                holder.from.setVisibility(View.GONE);
                holder.to.setVisibility(View.GONE);
            }
            else {
                holder.f.setVisibility(View.GONE);
                holder.delfav.setVisibility(View.GONE);
                holder.addfav.setVisibility(View.GONE);
                holder.day.setVisibility(View.VISIBLE);
                holder.day.setText(lista.get(position).getF1());

                holder.from.setVisibility(View.VISIBLE);
                holder.from.setText(lista.get(position).getF2());
                holder.to.setVisibility(View.VISIBLE);
                holder.to.setText(lista.get(position).getF3());
            }
            holder.delfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Deletes the group whose id is held in fid. The dialog is
                                    // then closed and rebuilt through dialogfav, so the list shows
                                    // the store's new state.
                                    boolean isdel = dbc.getInstance(getActivity()).delete_fav(holder.fid.getText().toString());
                                    if (isdel) {
                                        Toast.makeText(getActivity(), "تم الحذف", Toast.LENGTH_SHORT).show();
                                        frgbuy.this.dialog.dismiss();
                                        dialogfav();
                                    }
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext());
                    builder.setMessage("هل انت متاكد من حذف هذه المفضله؟").setPositiveButton("نعم", dialogClickListener)
                            .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.heart).setTitle("تنبيه!                                    ").setCancelable(false).show();

                }
            });
            holder.addfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading a favorite replaces the cart. If rows exist, the user must first
                    // confirm that they will be deleted. In both cases insertbuyfromfav copies the
                    // group into the cart, and if brisopen for the cart's branch returns 0 or
                    // less, the cart is emptied again with a notice.
                    int c=-1;
                    c= dbc.getInstance(getActivity()).existbuy();
                    if (c>0){ //يوجد طلبات يجب ان يتم حذفها والاضافه من المفضلة
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //حذف جميع الطلبات واضافة المفضلة
                                        dbc.getInstance(getActivity()).deletedata("buy");
                                        //اضافة المفضلة
                                        dbc.getInstance(getActivity()).insertbuyfromfav(
                                                holder.fid.getText().toString());

                                        //اختبار دوام الفرع
                                        int qchbuy = dbc.getInstance(getActivity()).brisopen(dbc.getInstance(getActivity()).get_brno_buy());
                                        // The open check runs after the insert because the cart's
                                        // branch is only known once the favorite's rows are in.
                                        if (qchbuy <= 0) {
                                            dbc.getInstance(getActivity()).deletedata("buy");
                                            Global.don(getActivity(), "لا يمكن انزال المفضلة هذا الفرع غير فعال حاليا");
                                        }
                                        frgbuy.this.dialog.dismiss();
                                        MainActivityM mainActivityM=MainActivityM.getInstance();
                                        mainActivityM.tit("طلباتي","");
                                        mainActivityM.frg("frgbuy");
                                        mainActivityM.addBadgeView(getActivity(),dbc.getInstance(getActivity()).get_brno_buy());
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext());
                        builder.setMessage("يوجد لديك طلبات هل تريد حذفها والاضافه من المفضله").setPositiveButton("نعم", dialogClickListener)
                                .setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.heart).setTitle("تنبيه!                                    ").setCancelable(false).show();
                    }
                    else { //لا يوجد طلبات اضافة المفضلة
                        boolean isu = dbc.getInstance(getActivity()).insertbuyfromfav(
                                holder.fid.getText().toString());
                        if (isu) {
                            // dialog is the fragment's shared field, here the favorites dialog
                            // that holds this list.
                            dialog.dismiss();
                            //اختبار دوام الفرع
                            int qchbuy=dbc.getInstance(getActivity()).brisopen(dbc.getInstance(getActivity()).get_brno_buy());
                            MainActivityM mainActivityM=MainActivityM.getInstance();
                            mainActivityM.tit("طلباتي","");
                            // The title is set before the check, and the fragment reloads whether
                            // or not the cart was emptied.
                            if(qchbuy<=0){
                                dbc.getInstance(getActivity()).deletedata("buy");
                                Global.don(getActivity(),"لا يمكن انزال المفضلة هذا الفرع غير فعال حاليا");}
                            mainActivityM.frg("frgbuy");
                            mainActivityM.addBadgeView(getActivity(), dbc.getInstance(getActivity()).get_brno_buy());
                        }
                    }
                }
            });
            return convertView;
        }
    }

    private class MyArrayAdaptertel extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<list>lista=new ArrayList<list>();

        public MyArrayAdaptertel(Context context,ArrayList<list>lista) {
            mInflater = LayoutInflater.from(context);
            this.lista=lista;
        }
        public int getCount() {
            return this.lista.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView( final int position, View convertView, ViewGroup parent) {
            final  ListContent holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.itemtel, null);
                holder = new ListContent();
                holder.n=(TextView) convertView.findViewById(R.id.n) ;

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // F1 is the number the dial handler reads back from n.
            holder.n.setText(lista.get(position).getF1());

            return convertView;
        }

    }

    /**
     * Pre-send check started from the send confirmation. doInBackground only registers a one-time
     * read of ch and returns at once; the Firebase callbacks run on the main thread and carry the
     * rest of the send, either a refresh or the actual write.
     */
    private class LongOpbr extends AsyncTask<Void,Void,Void> {
        public LongOpbr() {

        }
        protected void onPreExecute() {

        }
        public Void doInBackground(Void... arg0) {
            try {
                //جلب بيانات التغيرات
                FirebaseDatabase.getInstance().getReference().child("ch")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Each child of ch holds the stamps b (branches, governorates and
                                // v entries), t (hours), q and w (menu), and each is compared with
                                // the copy kept under chb, cht, chq and chw.
                                for (DataSnapshot p : dataSnapshot.getChildren()) {
                                    Map<String, Object> map = (Map<String, Object>) p.getValue();
                                    try {
                                        String chb = map.get("b").toString();
                                        String currentchb = sharedPreferences.getString("chb", "");
                                        // chb is not saved here. getbr saves it after any
                                        // successful insert, and fetchGovernorates and getdep save
                                        // it only once branch rows exist, so a failed branch read
                                        // is retried on the next send.
                                        if (!currentchb.equalsIgnoreCase(chb)) { // حدث تغيير في البيانات
                                            ischang = true;
                                            try {
                                                dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                            }catch (Exception e){}
                                            //to fetch the branches
                                            getbr(chb);
                                            //to fetch the governorates
                                            fetchGovernorates(chb);
                                            getdep(chb);
                                        }
                                        //تحديث  وقت الدوام الفرع
                                        String cht = map.get("t").toString();
                                        String currentcht = sharedPreferences.getString("cht", "");
                                        // A change to hours refetches them but does not set
                                        // ischang, so the order still goes out after the wait
                                        // below while getbrt is reloading.
                                        if (!currentcht.equalsIgnoreCase(cht)) { //حدث تغيير في وقت الدوام
                                            //فعالية الزر
                                            try {
                                                dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                            }catch (Exception e){}
                                            getbrt(cht);
                                        }
                                        String chq = map.get("q").toString();
                                        String currentchq = sharedPreferences.getString("chq", "");
                                        if (!currentchq.equalsIgnoreCase(chq)) {
                                            ischang = true;
                                            //فعالية الزر
                                            try {
                                                dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                            }catch (Exception e){}
                                            // chq is saved before getq runs, so a failed q read is
                                            // not caught again by this stamp comparison.
                                            Global.SavePreferences("chq", chq, getActivity());
                                            getq(chq);}
                                        String chw = map.get("w").toString();
                                        String currentchw = sharedPreferences.getString("chw", "");
                                        if (!currentchw.equalsIgnoreCase(chw)) {
                                            ischang = true;
                                            ischangw = true;
                                            //فعالية الزر
                                            try {
                                                dbc.getInstance(getActivity()).update_param("enable_butt", "0", "param");
                                            }catch (Exception e){}
                                            // chw is saved and the local menu rows deleted before
                                            // LongOpw reloads them; progressDialogw blocks the
                                            // screen until LongOpw ends.
                                            frgbuy.this.chw = chw;
                                            Global.SavePreferences("chw", chw, getActivity());
                                            //حذف البيانات الداخلية
                                            dbc.getInstance(getActivity()).deletedata("w");
                                            new LongOpw().execute();
                                            ///طلب تحديث البيانات
                                            progressDialogw = new ProgressDialog(getActivity());
                                            progressDialogw.setMessage("هناك تغير في البيانات يتم تحديثها الان راجع طلبك بعد تحديث البيانات");
                                            progressDialogw.show();
                                            progressDialogw.setCancelable(false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Any change to b, q or w stops the send: the send dialog closes
                                // and the app returns to the main screen (wht=1, menu mode 1), so
                                // the user can review the cart. This class only ever sets ischangw
                                // to true, never false, so after one menu change this instance
                                // skips the change message.
                                if (ischang) {
                                    if (!ischangw) {
                                        Global.don(getActivity(), "هناك تغير في البيانات وقد تم تحديثها" + "\n" + "\n" + "راجع طلبك فقد يكون هناك تغيرات في طلبك");
                                    }
                                    ischang = false;
                                    progressDialog.dismiss();
                                    MainActivityM mainActivityM = MainActivityM.getInstance();
                                    mainActivityM.tit("دار الواحة", "");
                                    dbc.getInstance(getActivity()).update_param("wht", "1", "param");
                                    mainActivityM.addmenu("1");
                                    mainActivityM.frg("frgmain");
                                } else {
                                    // wait 5 seconds before sending the order
                                    CountDownTimer timer = new CountDownTimer(5000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                        }
                                        public void onFinish() {
                                            //اختبار دوام الفرع
                                            String brno=dbc.getInstance(getActivity()).get_brno_buy();
                                            // The open state is checked after the wait. The device
                                            // id is read again from table b for this branch
                                            // instead of using the value from onCreateView, and
                                            // the note is sent as typed.
                                            String isbropen=dbc.getInstance(getActivity()).isdoam(brno);
                                            if (isbropen.equalsIgnoreCase("1")){
                                                //الفرع مفتوح
                                                devicebr=dbc.getInstance(getActivity()).getparam("device","b","id",brno);
                                                String temp_note=notes.getText().toString().length()>0?notes.getText().toString():"";
                                                sndreq(getActivity(), devicebr, Global.getSerial(getActivity()),temp_note);
                                            }
                                            else {
                                                //الفرع مغلق
                                                //اظهر واجهة اوقات الدوام
                                                try {
                                                    progressDialog.dismiss();
                                                }catch (Exception e){}
                                                doam_mess();
                                            }
                                        }
                                    };
                                    timer.start();
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError p) {
                                // A failed read of ch ends the send with a connection message.
                                progressDialog.dismiss();
                                Global.don(getActivity(),"هناك خطأ تاكد من اتصالك بالنت1");
                            }});

            } catch (Exception e){}
            return null;
        }
        protected void onPostExecute(Void result){

        }
    }

    /**
     * Reloads menu rows from node w after LongOpbr saw a new w stamp. Prices p and o are stored
     * without commas, then dbc.buy() runs, the refresh dialog closes, and the app goes to the main
     * screen.
     */
    private class LongOpw extends AsyncTask<Void,Void,Void> {
        public LongOpw() {

        }
        protected void onPreExecute() {

        }
        /**
         * As in LongOpbr, this only registers a one-time read; the inserts happen in the callback.
         */
        public Void doInBackground(Void... arg0) {
            try {
                //اذا كان هناك تغير في قوائم الوجبات يتم تحديثها داخليا
                //حذف البيانات الداخلية
                dbc.getInstance(getActivity()).deletedata("w");
                // Menu rows were already deleted once by LongOpbr before this task started; this
                // deletes them again before the read.
                FirebaseDatabase.getInstance().getReference().child("w").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot p : dataSnapshot.getChildren()) {
                            // A child missing any field throws and is skipped; the other children
                            // still load.
                            Map<String, Object> map = (Map<String, Object>) p.getValue();
                            try {
                                dbc.getInstance(getActivity()).insertw(
                                        p.getKey(),
                                        map.get("b").toString(),
                                        map.get("n").toString(),
                                        map.get("p").toString().replace(",",""),
                                        map.get("o").toString().replace(",",""),
                                        map.get("c").toString(),
                                        map.get("u").toString(),
                                        map.get("f").toString(),
                                        map.get("i").toString(),
                                        map.get("t").toString()
                                );
                            }
                            catch (Exception s){}
                        }
                        try {
                        // Runs once after all inserts, and an exception is ignored so the dialog
                        // still closes.
                        dbc.getInstance(getActivity()).buy();
                        }catch (Exception e){}
                        //إغلاق الديالوك
                        try {
                            progressDialogw.dismiss();
                        }catch (Exception e){}
                        try {
                            // Navigation is posted through runOnUiThread. If getActivity() returns
                            // null, the call throws and the navigation is skipped.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivityM mainActivityM= MainActivityM.getInstance();
                                    mainActivityM.tit("دار الواحة","");
                                    //التحديث الداخلي
                                    dbc.getInstance(getActivity()).update_param("wht","1","param");
                                    mainActivityM.addmenu("1");
                                    mainActivityM.frg("frgmain");
                                }
                            });
                        }catch (Exception e){}
                    }
                    @Override
                    public void onCancelled(DatabaseError p) {
                        try {
                            progressDialogw.dismiss();
                        }catch (Exception e){}
                    }});
            }
            catch (Exception e){
                e.printStackTrace();
                e.getMessage();
                //إغلاق الديالوك
                try {
                    progressDialogw.dismiss();
                }catch (Exception e1){}

            }
            return null;
        }
        protected void onPostExecute(Void result){
        }
    }
}
