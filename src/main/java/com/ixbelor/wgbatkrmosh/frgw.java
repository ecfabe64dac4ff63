/*
 * Shows one branch's menu and the current order for it, reading mostly from the local store dbc
 * and loading pictures from Firebase when they are not cached. onCreateView reads the selected
 * branch into idbr, curr and related fields, fills the vertical menuList with HorizontalAdapter1
 * (category headers and dishes from getw) and the horizontal recv with HorizontalAdapter (order
 * rows from get_buy); a search box filters the menu. Adding a dish can pass through a unit dialog
 * (myArrayAdapterchoos) and an options dialog (myArrayAdapterchoosoth). These hand their choices
 * to insertbuy through the shared fields itemName, unitValue, priceValue, otheropv and dialog, so
 * those fields must be set before insertbuy runs. Users who pass chkm_y can open a dish for
 * editing, which passes values through saved preferences and switches to "frgbrbr", or delete it
 * remotely through delw.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment keeps its working state in fields rather than arguments, because the adapters and
 * dialog listeners nested below read and overwrite them. idbr and curr are set once in
 * onCreateView; the other fields change with each tap.
 */
public class frgw  extends Fragment {
    /**
     * Points at the "ad" node; showad reads it once to decide whether the banner is shown.
     */
    private  DatabaseReference adReference;
    /**
     * Adapter of the unit-choice dialog, replaced each time a dish with several units is tapped.
     */
    private myArrayAdapterchoos arrayAdapter;
    /**
     * Adapter of the options dialog. Its checkboxes write into otheropv.
     */
    private myArrayAdapterchoosoth arrayAdapter1;
    /**
     * recv lists the order rows horizontally and menuList lists the menu vertically. Both stay
     * null when onCreateView takes the several-branches path, and the try blocks around their use
     * then swallow the failure.
     */
    private RecyclerView recv,menuList;
    /**
     * Space-separated names of the options ticked in the options dialog. Ticking "a" then "b"
     * gives " a b", and unticking "a" then leaves "  b". It is cleared before each options dialog
     * opens and again after insertbuy stores it.
     */
    String otheropv="";
    /**
     * sumall shows the formatted order total with the currency. tlbat is visible only while the
     * order for idbr holds at least one row.
     */
    TextView sumall,tlbat;
    HorizontalAdapter horizontalAdapter;
    /**
     * idbr, devicebr, curr and minreq come from the selected branch row. itemName, unitValue and
     * priceValue hold the dish being added between the moment a dialog opens and the moment
     * insertbuy reads them.
     */
    String curr,idbr,devicebr,itemName,priceValue,unitValue,classficv,minreq;
    /**
     * A single Dialog reference is shared by every popup here. Opening a new popup replaces it, so
     * each dismiss closes whichever popup was created last.
     */
    Dialog dialog;
    HorizontalAdapter1 horizontalAdapterf;
    /**
     * Full menu for idbr as last reloaded by the search watcher. The empty-query branch redisplays
     * it.
     */
    ArrayList<list> items = new ArrayList<list>();
    /**
     * Created by the delete confirmations just before delw runs; delw's callback dismisses it on
     * its own failure paths.
     */
    ProgressDialog progressDialog;
    /**
     * Copy of the "enable_butt" parameter taken in onCreateView. The menu adapter reads the
     * parameter afresh on each bind instead of using this copy.
     */
    String enable_butt="0";
    AdView mAdView;

    /**
     * Builds the screen in a fixed order: ads, search bar, order button, then either a redirect to
     * the main screen or this branch's menu and order rows. The branch fields must be filled
     * before the adapters bind, because binding reads idbr and curr.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.order_fragment, container, false);
        Context context = inflater.getContext();
        // The Mobile Ads SDK is initialised before showad can ask the banner to load.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        // The "search" preference decides whether the search bar starts visible. Only "1",
        // compared without case, shows it; a missing value or any exception hides it.
        SharedPreferences sharedPreferences= context.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        mAdView = rootView.findViewById(R.id.adView);
        showad(context);

       final  RelativeLayout rlsearch=rootView.findViewById(R.id.search);
        try {
            if (sharedPreferences.getString("search","").equalsIgnoreCase("1")){
                rlsearch.setVisibility(View.VISIBLE);
            }
            else {
                rlsearch.setVisibility(View.GONE);
            }
        }catch (Exception e){
            rlsearch.setVisibility(View.GONE);
        }
       final  EditText srchw=rootView.findViewById(R.id.srchw);
        Button btnclsho=rootView.findViewById(R.id.btnclsho);
        // The close button works in two steps. The first press empties a non-empty query, and that
        // empty text reaches the watcher and restores the full list; a press on an empty box hides
        // the bar.
        btnclsho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (srchw.getText().toString().length()>0){
                    srchw.setText("");
                }
                else {
                    rlsearch.setVisibility(View.GONE);
                }
            }
        });
        srchw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query reloads the whole menu for idbr and keeps rows whose F1, F2,
                // F3 and F4 joined together contain the query, compared with case. Because the
                // fields are joined, a match can span two of them: F1 "ab" and F2 "cd" match the
                // query "bc".
                if(srchw.getText().toString().length()>0){
                    items=new ArrayList<list>();
                    ArrayList<list> itemsres=new ArrayList<list>();
                    try {
                        // If the load fails, items stays the fresh empty list and the filtered
                        // menu shows nothing.
                        items = dbc.getInstance(getActivity()).getw(idbr);
                    }catch (Exception e){
                    }
                    for (int i=0;i<items.size();i++){
                        String nsrc= items.get(i).getF1()+items.get(i).getF2()+items.get(i).getF3()+items.get(i).getF4();
                        if (nsrc.contains(srchw.getText().toString())){
                            itemsres.add(items.get(i));
                        }
                    }
                    try {
                        // A new adapter and layout manager are installed on every keystroke
                        // instead of updating the existing adapter.
                        horizontalAdapterf = new HorizontalAdapter1(itemsres, getActivity());
                        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        menuList.setLayoutManager(verticalLayoutManager);
                        menuList.setAdapter(horizontalAdapterf);
                    }catch (Exception ignored){}
                }
                else {
                    // An empty query shows items, which the last non-empty query reloaded
                    // unfiltered, so the full menu comes back without another load.
                    try {
                        horizontalAdapterf = new HorizontalAdapter1(items, getActivity());
                        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        menuList.setLayoutManager(verticalLayoutManager);
                        menuList.setAdapter(horizontalAdapterf);
                    }catch (Exception ignored){}
                }
            }
        });
        TextView tit=rootView.findViewById(R.id.namesht);
         tlbat=rootView.findViewById(R.id.tlbat);
        sumall=rootView.findViewById(R.id.sumall);
      Button  btnord=rootView.findViewById(R.id.btnord);
        // The order button records screen "4" in the "wht" parameter, turns the search bar off for
        // later visits and lets the main activity run buy and addmenu. Any failure there is
        // swallowed, and the switch to the "frgbuy" screen still happens.
        btnord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dbc.getInstance(getActivity()).update_param("wht","4","param");
                    Global.SavePreferences("search","0",getActivity());
                    MainActivityM mainActivityM=MainActivityM.getInstance();
                    mainActivityM.buy();
                    mainActivityM.addmenu("4");
                }catch (Exception r){}
                // Unless "enable_butt" is "1", the selected branch is reset to the branch that
                // owns the current order. The no-argument update_selected_br runs first, then the
                // order's branch number from get_brno_buy is passed.
                if (!dbc.getInstance(getActivity()).getparam("enable_butt","param").equalsIgnoreCase("1")) {
                    dbc.getInstance(getActivity()).update_selected_br();
                    dbc.getInstance(getActivity()).update_selected_br(dbc.getInstance(getActivity()).get_brno_buy());
                }
                Global.SavePreferences("search","0",getActivity());
                MainActivityM mainActivityM=MainActivityM.getInstance();
                mainActivityM.tit("طلباتي","");
                mainActivityM.frg("frgbuy");
            }
        });
        // Read before the branch check so the copy exists on both paths below.
        enable_butt=dbc.getInstance(getActivity()).getparam("enable_butt","param");
        // More than one selected branch sends the user back to the main screen instead of building
        // this branch's menu, so menuList and recv stay unset on that path.
        if (dbc.getInstance(getActivity()).selected()>1){
            MainActivityM mainActivityM=MainActivityM.getInstance();
            mainActivityM.frg("frgmain");
            mainActivityM.tit("مطبخ المثال","");
            mainActivityM.addmenu("1");
            dbc.getInstance(getActivity()).update_param("wht","1","param");
        }
        else {
            // Raised above its siblings so overlapping views in the layout do not draw over the
            // menu.
            menuList = rootView.findViewById(R.id.my_listView);
            menuList.bringToFront();
            try {
                // The first selected branch supplies the title. Its F2 must hold at least two
                // lines split by "\n": the first becomes the title and the second the subtitle. A
                // one-line F2 makes ntit[1] throw, so idbr, curr and the total stay unset.
                ArrayList<list> selected_branch=new ArrayList<list>();
                selected_branch= dbc.getInstance(getActivity()).get_selected_br();
                tit.setText(selected_branch.get(0).getF2());
                MainActivityM mainActivityM=MainActivityM.getInstance();
                String[] ntit=selected_branch.get(0).getF2().split("\n");
                mainActivityM.tit(ntit[0],ntit[1]);

                // F3, F1, F7 and F6 of the branch row fill devicebr, idbr, curr and minreq. sumtot
                // runs after curr is set so the total carries the currency.
                devicebr=selected_branch.get(0).getF3();
                idbr=selected_branch.get(0).getF1();
                curr=selected_branch.get(0).getF7();
                minreq=selected_branch.get(0).getF6();
                sumtot();
            }
            catch (Exception ignored){}
            // Menu rows for the branch. A failing getw leaves the list empty, so the menu is blank
            // rather than crashing.
            ArrayList<list> itemsw = new ArrayList<list>();
            try {
                itemsw = dbc.getInstance(getActivity()).getw(idbr);
            }catch (Exception r){
            }
            try {
                horizontalAdapterf = new HorizontalAdapter1(itemsw, getActivity());
                LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                menuList.setLayoutManager(verticalLayoutManager);
                menuList.setAdapter(horizontalAdapterf);
            }catch (Exception ignored){}
            // The current order for idbr is shown in the horizontal list; refresh_recv also makes
            // that list visible.
            recv = rootView.findViewById(R.id.recv);
            try {
                ArrayList<list> itemsb = dbc.getInstance(getActivity()).get_buy(idbr);
                refresh_recv(itemsb);
            }catch (Exception ignored){}
        }
        try {
        // Sets the order counter's visibility once the fields are ready. It runs on both paths,
        // and the try absorbs a failure when idbr was never set.
        tlbat();
        }catch (Exception ignored){}
        return rootView;
    }

    /**
     * Shows the tlbat counter only while getbuy reports more than zero order rows for idbr. Zero
     * or a negative count hides it.
     */
    private void tlbat() {
        if (dbc.getInstance(getActivity()).getbuy(idbr)>0){
            tlbat.setVisibility(View.VISIBLE);
        }
        else {
            tlbat.setVisibility(View.GONE);
        }
    }
  /**
   * Formats the order total from get_sum_buy with grouping and no decimals, using US symbols so
   * the separator is always a comma. "12500" shows as "12,500" followed by curr, and "12.6" rounds
   * to "13". Unparsable text leaves the label unchanged.
   */
  private void sumtot() {
      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US); // your decimal format for currency
      DecimalFormat formatter = new DecimalFormat("#,###",otherSymbols);
        try {
            sumall.setText(formatter.format(Double.parseDouble(dbc.getInstance(getActivity()).get_sum_buy()))+" "+curr);
        }catch (Exception x){

        }
    }
 /**
  * Binds order rows into order_card views. F1 is the item name, F2 the unit, F3 the unit price
  * (possibly with commas), F4 the quantity, F7 where the picture comes from and F8 the picture's
  * name.
  */
 private class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

     List<list> horizontalList = Collections.emptyList();
     Context context;
     DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US); // your decimal format for currency
     DecimalFormat formatter = new DecimalFormat("#,###",otherSymbols);

     public HorizontalAdapter(List<list> horizontalList, Context context) {
         this.horizontalList = horizontalList;
         this.context = context;
         }

     @Override
     public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

         View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_card, parent, false);

         return new MyViewHolder(v);
         }

     @Override
     public void onBindViewHolder(final MyViewHolder holder, final int position) {
         // Subtotal is quantity times price with commas stripped, both parsed as int. F4 "3" with
         // F3 "1,500" gives 3 × 1500 = 4500, displayed as "3 <unit> 1,500=4,500".
         double prsub=Integer.parseInt(horizontalList.get(position).getF4())*Integer.parseInt(horizontalList.get(position).getF3().replace(",",""));
                holder.txt1.setText(horizontalList.get(position).getF1());
                holder.txt2.setText(horizontalList.get(position).getF4()+" "+horizontalList.get(position).getF2()+" "+horizontalList.get(position).getF3()+"="+formatter.format(prsub));
                holder.quantityText.setText(horizontalList.get(position).getF4());
                holder.unitText.setText(horizontalList.get(position).getF2());
                holder.priceText.setText(horizontalList.get(position).getF3());
         // Refreshes the total on every bind, so the total label follows any quantity change once
         // rows rebind.
         sumtot();
         // Adding one unit is refused at 99: the stored quantity for this name and unit must be
         // below 99, so 98 may become 99 and the next tap shows a toast. The row, its subtotal and
         // the total change only when update_quantity reports success.
         holder.add.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 int itemQun=dbc.getInstance(getActivity()).get_sumq_buy(idbr,holder.txt1.getText().toString(),holder.unitText.getText().toString());
                 if (itemQun>=99){
                     Toast.makeText(getActivity(),"أكبر كمية للطلب 99",Toast.LENGTH_SHORT).show();
                 }
                 else {
                     if (dbc.getInstance(getActivity()).update_quantity(idbr,holder.txt1.getText().toString(),holder.unitText.getText().toString(),"plus")){
                         horizontalList.get(position).setF4(String.valueOf(Integer.parseInt(holder.quantityText.getText().toString())+1));
                         double prsub=Integer.parseInt(horizontalList.get(position).getF4())*Integer.parseInt(horizontalList.get(position).getF3().replace(",",""));
                         holder.txt2.setText(horizontalList.get(position).getF4()+" "+horizontalList.get(position).getF2()+" "+horizontalList.get(position).getF3()+"="+formatter.format(prsub));
                         holder.quantityText.setText(horizontalList.get(position).getF4());
                         sumtot();
                     }
                 }

                 // Keeps the tapped row in view after its text changed.
                 recv.scrollToPosition(position);
             }
         });
         // At quantity "1", a minus removes the last unit, so the whole order list is reloaded
         // from get_buy and rebuilt. Any higher quantity is decremented in place like the add
         // path, with the subtotal recomputed.
         holder.del.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 if (holder.quantityText.getText().toString().equalsIgnoreCase("1")){
                     if (dbc.getInstance(getActivity()).update_quantity(idbr,holder.txt1.getText().toString(),holder.unitText.getText().toString(),"minus")){
                         sumtot();
                         try {
                             ArrayList<list> items = dbc.getInstance(getActivity()).get_buy(idbr);
                             refresh_recv(items);
                         }catch (Exception s){}
                     }
                 }
                 else {
                     if (dbc.getInstance(getActivity()).update_quantity(idbr,holder.txt1.getText().toString(),holder.unitText.getText().toString(),"minus")){
                         horizontalList.get(position).setF4(String.valueOf(Integer.parseInt(holder.quantityText.getText().toString())-1));
                         double prsub=Integer.parseInt(horizontalList.get(position).getF4())*Integer.parseInt(horizontalList.get(position).getF3().replace(",",""));
                         holder.txt2.setText(horizontalList.get(position).getF4()+" "+horizontalList.get(position).getF2()+" "+horizontalList.get(position).getF3()+"="+formatter.format(prsub));
                         holder.quantityText.setText(horizontalList.get(position).getF4());
                         sumtot();
                     }
                 }
                 recv.scrollToPosition(position);

                 // Only the minus path refreshes the main activity's badge and the counter's
                 // visibility, because only it can empty the order.
                 MainActivityM.getInstance().addBadgeView(getActivity(), idbr);
                 tlbat();
             }
         });
         // Opens a full-screen dialog showing the row's picture. When the view has no drawable,
         // its background is shown instead; the dialog's button closes it.
         holder.img.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 dialog = new Dialog(context, android.R.style.Theme_Light_Panel);
                 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                 dialog.setContentView(R.layout.image_view);
                 dialog.show();
                 ImageView imgv=dialog.findViewById(R.id.img);
                 if (holder.img.getDrawable()==null){
                     imgv.setImageDrawable(holder.img.getBackground());
                 }
                 else {
                     imgv.setImageDrawable(holder.img.getDrawable());
                 }
                 Button btncho=dialog.findViewById(R.id.btn2);
                 btncho.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         dialog.dismiss();
                     }
                 });
             }
    });
         // Cleared first so a recycled holder never shows the previous row's picture while the new
         // one loads; a load still pending for the previous row is dropped, and the tag names the
         // picture this row wants, so a late download for another row is not drawn here.
         Picasso.with(getActivity()).cancelRequest(holder.img);
         holder.img.setTag(horizontalList.get(position).getF8());
         holder.img.setImageDrawable(null);
         // F7 "0" means F8 names a drawable bundled with the app, resolved by name through
         // getIdentifier. An OutOfMemoryError while loading is caught so a large bitmap only
         // leaves the row without a picture.
         if (horizontalList.get(position).getF7().equalsIgnoreCase("0")){
             int drawId = getResources().getIdentifier(horizontalList.get(position).getF8(), "drawable", getActivity().getPackageName());
             try {

                 try {
                     if (holder.img.getDrawable()==null) {
                         try {
                             Picasso.with(getActivity()).load(drawId).into(holder.img);
                         }catch (OutOfMemoryError p){
                         }
                     }
                 }
                 catch (Exception e){
                 }
             }catch (Exception e){
                 }

             }
         else if (horizontalList.get(position).getF7().equalsIgnoreCase("1")) {
             // F7 "1" means the picture lives in Firebase Storage. A copy saved earlier by
             // insert_img under F8 is used first, and only a cache miss goes to the network.
             Bitmap image=dbc.getInstance(getActivity()).get_img(horizontalList.get(position).getF8());
             if (image!=null){
                 holder.img.setImageBitmap(image);
             }
             else {
                 holder.img.setImageDrawable(null);
                 // Reads every child of "p" once. Each child's "f" value names a folder, and
                 // "<f>/<F8>.png" is requested from Storage for each child, so several children
                 // mean several requests for the same row. A child without "f" throws, is caught,
                 // and is skipped.
                 FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                     @Override
                     public void onDataChange(DataSnapshot dataSnapshot) {

                         for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                             Map<?,?> value= (Map<?, ?>) noteDataSnapshot.getValue();
                             try {
                                 String f=value.get("f").toString();
                                 FirebaseStorage.getInstance().getReference().child(f+"/" +horizontalList.get(position).getF8()+".png").getDownloadUrl()
                                         .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                             @Override
                                             public void onSuccess(Uri uri) {
                                                 // The holder now shows another row: its picture is not this one.
                                                 if (!horizontalList.get(position).getF8().equals(holder.img.getTag()))
                                                     return;
                                                 try {
                                                     Picasso.with(getActivity()).load(uri).into(holder.img, new Callback() {
                                                         @Override
                                                         public void onSuccess() {
                                                             // After Picasso has drawn the image, its drawable is
                                                             // saved so later binds hit the local cache.
                                                             Bitmap bitmap = Global.drawableToBitmap(holder.img.getDrawable());
                                                             try {
                                                                 // Stores the drawn picture's bytes under F8, so the
                                                                 // next bind of this row takes the cached branch and
                                                                 // makes no network request.
                                                                 dbc.getInstance(getActivity()).insert_img(horizontalList.get(position).getF8(),Global.img_to_byte(bitmap));
                                                             }catch (Exception ignored){}
                                                         }
                                                         @Override
                                                         public void onError() {

                                                         }
                                                     });
                                                 }catch (Exception ignored){
                                                 }
                                             }
                                         }).addOnFailureListener(new OnFailureListener() {
                                     @Override
                                     public void onFailure(@NonNull  Exception e) {

                                     }

                                 });
                             }catch (Exception x){}
                         }
                     }
                     @Override
                     public void onCancelled(DatabaseError error) {
                     }
                 });
             }
         } else {
             // Any other F7 value means the row has no picture.
             holder.img.setImageDrawable(null);
         }
     }

     @Override
     public int getItemCount() {
         return horizontalList.size();
     }

     /**
      * Holds the order_card views. add and del change the quantity, and img opens the picture
      * viewer.
      */
     public class MyViewHolder extends RecyclerView.ViewHolder {
         TextView txt1,txt2,quantityText,unitText,priceText;
         Button add,del;
         ImageView img;
         public MyViewHolder(View view) {
             super(view);
             img=view.findViewById(R.id.img);
             txt1=view.findViewById(R.id.txtitem);
             txt2=view.findViewById(R.id.txt2);
             quantityText=view.findViewById(R.id.txtqun);
             unitText=view.findViewById(R.id.txtunit);
             priceText=view.findViewById(R.id.txtprice);
             add = view.findViewById(R.id.add);
             del = view.findViewById(R.id.del);
         }
     }
 }
    /**
     * Removes node "w/<idd>" from Firebase. On success it shows mess and passes progressDialog to
     * Global.updateexchangevalue, dismissing it here only if that call throws. On failure it
     * dismisses the progress and shows a connection message. Callers must create progressDialog
     * first.
     */
    private void delw(String idd, final String mess) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference();
        myRef.child("w").child(idd).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Global.don(getActivity(),mess);
                    try {
                        Global.updateexchangevalue("w", mess, getActivity(), progressDialog,true);
                    } catch (Exception ignored) {progressDialog.dismiss();}
                } else {
                    progressDialog.dismiss();
                    Global.don(getActivity(),"لم يتم الحذف تاكد من اتصالك بالنت");
                }
            }
        });
    }
    /**
     * Adds the dish held in itemName, unitValue, priceValue and otheropv to the order with
     * quantity "1", priceValue stripped of commas ("1,500" becomes "1500"). When insertbuy returns
     * false, the existing row is incremented and its options are replaced with otheropv instead.
     * The badge and order list are then refreshed, otheropv is cleared, and the popup is closed.
     */
    private void insertbuy(){
        if(!dbc.getInstance(getActivity()).insertbuy(idbr,itemName,unitValue,priceValue.replace(",",""), "1",this.otheropv)) {
            dbc.getInstance(getActivity()).update_quantity(idbr, itemName, unitValue, "plus");
            dbc.getInstance(getActivity()).update_othop(idbr,itemName,unitValue,otheropv);
        }
        MainActivityM.getInstance().addBadgeView(getActivity(), idbr);
        try {
            ArrayList<list> its = dbc.getInstance(getActivity()).get_buy(idbr);
            refresh_recv(its);
        }catch (Exception ignored){}
        this.otheropv="";
        dialog.dismiss();
        tlbat();
    }
    /**
     * Ordering is allowed when this device's serial is not registered as a branch (isbr at most
     * 0), or when the branch id registered for it equals idbr. A device of branch 7 may order from
     * "7" but not from "8"; a non-numeric idbr makes parseInt throw to the caller.
     */
    private boolean can_reqw(){
        boolean res=false;
        if (dbc.getInstance(getActivity()).isbr(Global.getSerial(getActivity()))<=0){
            res=true;
        }
        else if (dbc.getInstance(getActivity()).brid(Global.getSerial(getActivity()))==Integer.parseInt(idbr))
        {
            res=true;
        }
        return res;
    }
    /**
     * Reads "ad" once. Each child whose "s" equals "1" makes the banner visible and starts a load,
     * so several such children request several loads. A child without "s" throws, is caught, and
     * is skipped.
     */
    private void showad(final Context context) {
        adReference = FirebaseDatabase.getInstance().getReference().child("ad");
        adReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                    Map<?, ?> value = (Map<?, ?>) noteDataSnapshot.getValue();
                    try {
                        if (value.get("s").toString().equalsIgnoreCase("1")){
                            mAdView.setVisibility(View.VISIBLE);
                            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    // Makes the banner visible again once an ad arrives, in case
                                    // something hid it while loading.
                                    if (mAdView.getVisibility()==View.GONE){
                                        mAdView.setVisibility(View.VISIBLE);
                                    }
                                }
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // Retry loading when the request fails.
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    mAdView.loadAd(adRequest);
                                }
                                @Override
                                public void onAdOpened() {
                                }
                                @Override
                                public void onAdClosed() {
                                }
                                @Override
                                public void onAdLeftApplication() {
                                }
                            });
                        }
                    }
                    catch (Exception ignored){}
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }});

    }
    // Warns when the cart already holds orders from another branch; returns true if the warning was shown.
    private boolean chkw_in_other_br(String idbr, final Dialog dialogp){
    boolean resb=false;
    // The check is made against the order's branch. The names of that branch (from get_brno_buy)
    // and of the requested one are two-line strings, and index 1 of each, the second line, is used
    // in the message.
    if (dbc.getInstance(getActivity()).chkbr(idbr)>0){
        String brno_buy=dbc.getInstance(getActivity()).get_brno_buy();
        String brnmb=dbc.getInstance(getActivity()).get_namebr(brno_buy);
        String brnms=dbc.getInstance(getActivity()).get_namebr(idbr);
        String[] spbrmb=brnmb.split("\n");
        String[] spbrms=brnms.split("\n");
        final MainActivityM mainActivityM = MainActivityM.getInstance();

    // The alert cannot be cancelled, so one of these two buttons always decides. Both the tapped
    // dish and any options chosen are dropped, so after deleting the old order the user must tap
    // the dish again.
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Clears the whole "buy" table, then refreshes the badge for the branch
                    // get_brno_buy reports afterwards.
                    dbc.getInstance(getActivity()).deletedata("buy");
                    mainActivityM.addBadgeView(getActivity(), dbc.getInstance(getActivity()).get_brno_buy());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Closes the caller's popup and moves to the order screen ("frgbuy") the same
                    // way the order button does, including wht "4" and the search flag reset.
                    try {
                        dialogp.dismiss();
                    }
                    catch (Exception ignored){}
                    mainActivityM.tit("طلباتي","");
                    mainActivityM.addmenu("4");
                    dbc.getInstance(getActivity()).update_param("wht","4","param");
                    Global.SavePreferences("search","0",getActivity());
                    mainActivityM.frg("frgbuy");
                    mainActivityM.addBadgeView(getActivity(), dbc.getInstance(getActivity()).get_brno_buy());
            }
        }
    };

    new android.app.AlertDialog.Builder(getActivity())
            .setMessage("لديك طلبات في "+spbrmb[1]+"\n" +
                    "ويجب ان تحذفها لتطلب من("+spbrms[1]+")")
            .setPositiveButton("حذف الطلبات من "+ spbrmb[1], dialogClickListener)
            .setNegativeButton("عدم الحذف والرجوع ل"+spbrmb[1], dialogClickListener)
            .setIcon(R.drawable.warning)
            .setTitle("تنبيه!                                    ")
            .setCancelable(false)
            .show();
        // true is returned as soon as the alert is shown, before the user answers, so the caller's
        // return skips the insert in every such case.
        resb=true;
}
    return resb;
}



    /**
     * Unit-choice list for a dish with several units: F1 of each row is the unit and F2 its price.
     * getItem returns the position, not the row.
     */
    private  class myArrayAdapterchoos extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<list>();
        private Activity context;
        public myArrayAdapterchoos(ArrayList<list> lista, Activity context) {
            this.lista = lista;
            this.context = context;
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

        public View getView(final int position, View convertView, ViewGroup arg2){
            View v = convertView;
            final ListContent holder;
            // A fresh itemcent view is inflated only when none is recycled. Its ListContent holder
            // is stored as the tag, so a recycled view skips the findViewById lookups.
            if (convertView == null) { //if null as no views to reuse
                LayoutInflater vi = context.getLayoutInflater();
                v = vi.inflate(R.layout.itemcent, null);
                holder = new ListContent();
                holder.unitText = v.findViewById(R.id.txtunit);
                holder.priceText = v.findViewById(R.id.txtprice);
                holder.layout = v.findViewById(R.id.llcet);
                v.setTag(holder);
            }
            else {
                holder = (ListContent) convertView.getTag();
            }

            try {
                //get data from list at particular position
                holder.unitText.setText(lista.get(position).getF1());
                holder.priceText.setText(lista.get(position).getF2());
            }catch (Exception r){}
            // A unit tap closes the unit dialog, then caps the quantity at 99 for this name and
            // unit. Without options the unit is added or incremented directly, after the
            // other-branch check.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    int itemQun=dbc.getInstance(getActivity()).get_sumq_buy(idbr,itemName,holder.unitText.getText().toString());
                    if (itemQun>=99){
                        Toast.makeText(getActivity(),"أكبر كمية للطلب 99",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Options are read for this name and unit. A string longer than one
                        // character counts as having options, so "" and any single character skip
                        // the options dialog.
                        String opt=dbc.getInstance(getActivity()).getoth(idbr,itemName,holder.unitText.getText().toString());
                            if (opt.length()>1){
                                // The chosen unit and price are kept in fields because insertbuy,
                                // run later from the options dialog's button, reads them from
                                // there.
                                unitValue=holder.unitText.getText().toString();
                                priceValue=holder.priceText.getText().toString();
                                otheropv="";
                                dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.alertchoose_option);
                                dialog.show();
                                Button button=dialog.findViewById(R.id.btn2);
                                button.setText("موافق");
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (chkw_in_other_br(idbr,dialog)){
                                            return;
                                        }
                                        insertbuy();
                                    }
                                });
                                ListView lv = dialog.findViewById(R.id.my_listView);
                                ArrayList<list> itemsoth = new ArrayList<list>();
                                try {
                                // Options are stored as one "#"-separated string: "a#b#c" gives
                                // three checkbox rows. Text without "#" gives a single row, and
                                // the catch adds the whole string as one option if splitting
                                // throws.
                                String[] namew = opt.split("#");
                                for (int i=0;i<namew.length;i++){
                                    // Only the first field of each list row carries the option
                                    // name; every other field is blank.
                                    itemsoth.add(new list(namew[i], "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","0"));
                                }
                                }catch (Exception r){itemsoth.add(new list(opt, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","0"));}
                                try {
                                    arrayAdapter1 = new myArrayAdapterchoosoth(itemsoth, getActivity());
                                    lv.setAdapter(arrayAdapter1);
                                }catch (Exception ignored){}
                            }
                            else if (!chkw_in_other_br(idbr,dialog)){
                                // The direct path stores the price without commas and with an
                                // empty option string. A false result from insertbuy means the row
                                // exists, so its quantity goes up by one instead.
                                if(!dbc.getInstance(getActivity()).insertbuy(idbr,itemName,holder.unitText.getText().toString(),holder.priceText.getText().toString().replace(",",""), "1",""))
                                    dbc.getInstance(getActivity()).update_quantity(idbr,itemName,holder.unitText.getText().toString(),"plus");
                                try {
                                    MainActivityM.getInstance().addBadgeView(getActivity(), idbr);
                                }catch (Exception g){}
                                try {
                                    ArrayList<list> its = dbc.getInstance(getActivity()).get_buy(idbr);
                                    refresh_recv(its);
                                }catch (Exception ignored){}
                            }
                        }
                    // Runs after every unit tap, including refused ones, so the counter matches
                    // the order.
                    tlbat();
                }
            });
            return v;
        }

    }

    /**
     * Options list whose checkboxes build otheropv. Rebinding a row sets its checkbox from whether
     * otheropv contains the option name.
     */
    private class myArrayAdapterchoosoth extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<list>();
        private Activity context;
        public myArrayAdapterchoosoth(ArrayList<list> lista, Activity context) {
            this.lista = lista;
            this.context = context;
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

        public View getView(final int position, View convertView, ViewGroup arg2){
            View v = convertView;
            final ListContent holder;
            if (convertView == null) { //if null as no views to reuse
                LayoutInflater vi = context.getLayoutInflater();
                v = vi.inflate(R.layout.itemoth, null);
                holder = new ListContent();
                holder.unitText = v.findViewById(R.id.txtunit);
                holder.layout = v.findViewById(R.id.llcet);
                holder.checkBox=v.findViewById(R.id.chkoth);
                v.setTag(holder);
            }
            else {
                holder = (ListContent) convertView.getTag();
            }
            try {
                if (otheropv.contains(lista.get(position).getF1()))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
            }catch (Exception x){}
            try {
            holder.unitText.setText(lista.get(position).getF1());
            }catch (Exception x){}
            // Each change of the checkbox installs a click listener that edits otheropv. A checked
            // box appends a space and the option name, and an unchecked box removes every
            // occurrence of the name: " a b" with "a" unticked becomes "  b".
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.checkBox.isChecked()){
                                otheropv=otheropv+" "+holder.unitText.getText().toString();
                            }
                            else {
                                otheropv=otheropv.replace(holder.unitText.getText().toString(),"");
                            }
                        }
                    });
                }
            });
            return v;
        }

    }

    /**
     * Unit list for editing a dish with several units. A tap stores the chosen unit's data in
     * preferences and switches to "frgbrbr", where "op" set to "upd" selects edit mode.
     */
    private class myArrayAdapterchoosupd extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<list>();
        private Activity context;
        public myArrayAdapterchoosupd(ArrayList<list> lista, Activity context) {
            this.lista = lista;
            this.context = context;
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

        public View getView(final int position, View convertView, ViewGroup arg2){
            View v = convertView;
            final ListContent holder;
            if (convertView == null) { //if null as no views to reuse
                LayoutInflater vi = context.getLayoutInflater();
                v = vi.inflate(R.layout.itemcent, null);
                holder = new ListContent();
                holder.unitText = v.findViewById(R.id.txtunit);
                holder.priceText = v.findViewById(R.id.txtprice);
                holder.layout = v.findViewById(R.id.llcet);
                v.setTag(holder);
            }
            else {
                holder = (ListContent) convertView.getTag();
            }
            try {
                //get data from list at particular position
                holder.unitText.setText(lista.get(position).getF1());
                holder.priceText.setText(lista.get(position).getF2());
            }catch (Exception r){}
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    // get_w_id finds the remote id of this name and unit, which the edit screen
                    // reads back from "idw". getd supplies price, old price and the two image
                    // fields from its first row; an empty result throws here.
                    String idw=dbc.getInstance(getActivity()).get_w_id(idbr,itemName,holder.unitText.getText().toString());
                    ArrayList<list> itemsw = new ArrayList<list>();
                    itemsw=dbc.getInstance(getActivity()).getd(idbr,itemName,holder.unitText.getText().toString());
                    Global.SavePreferences("idw",idw,getActivity());
                    Global.SavePreferences("namew",itemName,getActivity());
                    Global.SavePreferences("price",itemsw.get(0).getF1(),getActivity());
                    // The old price is saved with spaces and the word the code removes stripped
                    // out, so only the number reaches the edit screen.
                    Global.SavePreferences("priceold",itemsw.get(0).getF2().replace("ريال","").replace(" ",""),getActivity());
                    Global.SavePreferences("unit",holder.unitText.getText().toString(),getActivity());
                    Global.SavePreferences("imgf",itemsw.get(0).getF3(),getActivity());
                    Global.SavePreferences("imgn",itemsw.get(0).getF4(),getActivity());
                    Global.SavePreferences("op","upd",getActivity());
                    MainActivityM mainActivityM=MainActivityM.getInstance();
                    mainActivityM.frg("frgbrbr");
                    mainActivityM.tit("تعديل الوجبات","");
                    }
            });
            return v;
        }

    }
    /**
     * Unit list for deleting one unit of a dish. A tap asks for confirmation, and "yes" shows a
     * non-cancellable progress dialog and removes that unit's remote record through delw.
     */
    private class myArrayAdapterchoosdel extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<list>();
        private Activity context;
        public myArrayAdapterchoosdel(ArrayList<list> lista, Activity context) {
            this.lista = lista;
            this.context = context;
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

        public View getView(final int position, View convertView, ViewGroup arg2){
            View v = convertView;
            final ListContent holder;
            if (convertView == null) { //if null as no views to reuse
                LayoutInflater vi = context.getLayoutInflater();
                v = vi.inflate(R.layout.itemcent, null);
                holder = new ListContent();
                holder.unitText = v.findViewById(R.id.txtunit);
                holder.priceText = v.findViewById(R.id.txtprice);
                holder.layout = v.findViewById(R.id.llcet);
                v.setTag(holder);
            }
            else {
                holder = (ListContent) convertView.getTag();
            }
            try {
                //get data from list at particular position
                holder.unitText.setText(lista.get(position).getF1());
                holder.priceText.setText(lista.get(position).getF2());
            }catch (Exception r){}
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    // The id is resolved before the alert opens, because the alert's listener runs
                    // later and the unit view may have changed by then.
                    final String idw=dbc.getInstance(getActivity()).get_w_id(idbr,itemName,holder.unitText.getText().toString());
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    progressDialog=new ProgressDialog(getActivity());
                                    progressDialog.setMessage("الرجاء الانتظار....");
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    delw(idw,"تم حذف هذه الوحده لهذه الوجبه");
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity())
                            .setMessage("هل انت متاكد من حذف هذه الوحده لهذه الوجبه؟")
                            .setPositiveButton("نعم", dialogClickListener)
                            .setNegativeButton("لا", dialogClickListener)
                            .setIcon(R.drawable.warning)
                            .setTitle("تنبيه!                                    ")
                            .setCancelable(false)
                            .show();
                }
            });
            return v;
        }

    }

    /**
     * Binds menu rows into order_cardmenu views. A row with an empty F2 is a category header
     * showing F1; any other row is a dish with F1 as name, F2 as price, F3 as the image flag, F4
     * as the picture's name and F5 as the old price.
     */
    private class HorizontalAdapter1 extends RecyclerView.Adapter<HorizontalAdapter1.MyViewHolder> {

        List<list> horizontalList = Collections.emptyList();
        Context context;
        public HorizontalAdapter1(List<list> horizontalList, Context context) {
            this.horizontalList = horizontalList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cardmenu, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US); // your decimal format for currency
            final DecimalFormat formatter = new DecimalFormat("#,###",otherSymbols);
            // Buying starts with can_reqw. getunit above 1 means several units, so a unit list
            // opens and itemName is kept for its rows to read. Otherwise the dish's single unit is
            // added directly or through the options dialog.
            holder.buttonForBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!can_reqw()){
                        Global.don(getActivity(),"لا يمكنك الطلب من هذا الفرع");
                        return;
                    }
                    int nw=dbc.getInstance(getActivity()).getunit(idbr,holder.nameText.getText().toString());
                    if (nw>1){
                        itemName=holder.nameText.getText().toString();
                        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alertchoose_option);
                        dialog.show();
                        Button button=dialog.findViewById(R.id.btn2);
                        button.setText("الغاء");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        ListView lv = dialog.findViewById(R.id.my_listView);
                        ArrayList<list> itemsw = new ArrayList<list>();
                        itemsw = dbc.getInstance(getActivity()).get_unit_price(idbr,holder.nameText.getText().toString());
                        try {
                            arrayAdapter = new myArrayAdapterchoos(itemsw, getActivity());
                            lv.setAdapter(arrayAdapter);
                        }catch (Exception r){}
                    }
                    else {
                        // With a single unit the cap counts every order row for this name; at 99
                        // or more the toast is shown and nothing is added.
                        int itemQun=dbc.getInstance(getActivity()).get_sumq_buy(idbr,holder.nameText.getText().toString());
                        if (itemQun>=99){
                            Toast.makeText(getActivity(),"أكبر كمية للطلب 99",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The first row of get_unit_price supplies the unit (F1) and price
                            // (F2). An empty result throws out of the click handler.
                            ArrayList<list> itemsw = new ArrayList<list>();
                            itemsw = dbc.getInstance(getActivity()).get_unit_price(idbr,holder.nameText.getText().toString());
                            String opt=dbc.getInstance(getActivity()).getoth(idbr,holder.nameText.getText().toString());
                            itemName=holder.nameText.getText().toString();
                                if (opt.length()>1){
                                    unitValue=itemsw.get(0).getF1();
                                    priceValue=itemsw.get(0).getF2();
                                    // Clears leftover selections before the options dialog opens.
                                    otheropv="";
                                    dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.alertchoose_option);
                                    dialog.show();
                                    Button button=dialog.findViewById(R.id.btn2);
                                    button.setText("موافق");
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (chkw_in_other_br(idbr,dialog)){
                                                return;
                                            }
                                            insertbuy();
                                        }
                                    });
                                    ListView lv = dialog.findViewById(R.id.my_listView);
                                    ArrayList<list> itemsoth = new ArrayList<list>();
                                    try {
                                        String[] namew = opt.split("#");
                                        for (int i=0;i<namew.length;i++){
                                            itemsoth.add(new list(namew[i], "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","0"));
                                        }
                                    }catch (Exception r){
                                        itemsoth.add(new list(opt, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "","0"));
                                    }
                                    arrayAdapter1 = new myArrayAdapterchoosoth(itemsoth, getActivity());
                                    lv.setAdapter(arrayAdapter1);
                                }
                            else if (!chkw_in_other_br(idbr,dialog)){

                                // Adds the single unit with quantity "1" and no options, or
                                // increments its existing row when insertbuy returns false. The
                                // badge and order list are then rebuilt.
                                if(!dbc.getInstance(getActivity()).insertbuy(idbr,holder.nameText.getText().toString(),itemsw.get(0).getF1(),itemsw.get(0).getF2(), "1","")) {
                                    dbc.getInstance(getActivity()).update_quantity(idbr, holder.nameText.getText().toString(), itemsw.get(0).getF1(), "plus");
                                }
                                MainActivityM.getInstance().addBadgeView(getActivity(), idbr);
                                try {
                                    ArrayList<list> its = dbc.getInstance(getActivity()).get_buy(idbr);
                                    refresh_recv(its);
                                }catch (Exception e){}
                            }
                        }
                    }
                    // Refreshes the counter after every buy tap, whichever path it took.
                    tlbat();
                }
            });
            try {
                // "enable_butt" decides whether the buy and edit buttons show. "0" hides them, "1"
                // shows them only when the id from the four-argument getparam equals idbr, "2"
                // shows them everywhere, and any other value hides them. It is re-read on every
                // bind, so a change takes effect when rows rebind.
                if (dbc.getInstance(getActivity()).getparam("enable_butt","param").equalsIgnoreCase("0")){
                    holder.buttonLayout.setVisibility(View.GONE);
                }
                else if (dbc.getInstance(getActivity()).getparam("enable_butt","param").equalsIgnoreCase("1")&&dbc.getInstance(getActivity()).getparam("id","b","selected","1").equalsIgnoreCase(idbr)) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                }
                else if (dbc.getInstance(getActivity()).getparam("enable_butt","param").equalsIgnoreCase("2")) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                }
                else {
                    holder.buttonLayout.setVisibility(View.GONE);
                }

            }catch (Exception ignored){}
            // Editing requires chkm_y to return true. A failing call counts as false, so the "no
            // permission" toast appears.
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nw=dbc.getInstance(getActivity()).getunit(idbr,holder.nameText.getText().toString());
                    if (nw>1){
                        // Editing several units needs the same permission as one unit.
                        boolean mng=false;
                        try {
                             mng=MainActivityM.getInstance().chkm_y();
                        }catch (Exception ignored){}
                        if (!mng) {
                            Toast.makeText(getActivity(),"ليس لديك صلاحيه",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        itemName=holder.nameText.getText().toString();
                        // classficv takes the text of this holder's category label, so the edit
                        // path keeps the header text it holds.
                        classficv=holder.categoryText.getText().toString();
                        dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alertchoose_option);
                        dialog.show();
                        Button button=dialog.findViewById(R.id.btn2);
                        button.setText("الغاء");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        ListView lv = dialog.findViewById(R.id.my_listView);
                        ArrayList<list> itemsw = new ArrayList<list>();
                        itemsw = dbc.getInstance(getActivity()).get_unit_price(idbr,holder.nameText.getText().toString());

                        lv.setAdapter(new myArrayAdapterchoosupd(itemsw, getActivity()));
                    }
                    else {
                        boolean mng=false;
                        try {
                             mng=MainActivityM.getInstance().chkm_y();
                        }catch (Exception ignored){}
                        if (mng)
                        {
                            ArrayList<list> itemsw = new ArrayList<list>();
                            itemsw=dbc.getInstance(getActivity()).get_unit_price(idbr,holder.nameText.getText().toString());
                            // For one unit the preferences are filled from the row itself. Price
                            // and old price are taken from the shown text with curr, spaces and
                            // commas removed: "12,500 " followed by curr becomes "12500".
                            String idw=dbc.getInstance(getActivity()).get_w_id(idbr,holder.nameText.getText().toString(),itemsw.get(0).getF1());
                            String curr=dbc.getInstance(getActivity()).getcurr(idbr);
                            Global.SavePreferences("idw",idw,getActivity());
                            Global.SavePreferences("namew",holder.nameText.getText().toString(),getActivity());
                            Global.SavePreferences("price",holder.priceText.getText().toString().replace(curr,"").replace(" ","").replace(",",""),getActivity());
                            Global.SavePreferences("priceold",holder.pold.getText().toString().replace(curr,"").replace(" ","").replace(",",""),getActivity());
                            Global.SavePreferences("unit",itemsw.get(0).getF1(),getActivity());
                            Global.SavePreferences("imgf",itemsw.get(0).getF3(),getActivity());
                            Global.SavePreferences("imgn",itemsw.get(0).getF4(),getActivity());
                            Global.SavePreferences("op","upd",getActivity());
                            MainActivityM mainActivityM=MainActivityM.getInstance();
                            mainActivityM.frg("frgbrbr");
                            mainActivityM.tit("تعديل الوجبات","");
                        }
                        else {
                            Toast.makeText(getActivity(),"ليس لديك صلاحيه",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Deletion uses the same permission check as editing. Several units open a unit list
            // whose tap deletes one unit; a single unit asks to delete the whole dish, using the
            // id found for its only unit.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean mng=false;
                    try {
                         mng=MainActivityM.getInstance().chkm_y();
                    }catch (Exception ignored){}
                    if (mng)
                    {
                        int nw=dbc.getInstance(getActivity()).getunit(idbr,holder.nameText.getText().toString());
                        if (nw>1){
                            itemName=holder.nameText.getText().toString();
                            dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.alertchoose_option);
                            dialog.show();
                            Button button=dialog.findViewById(R.id.btn2);
                            button.setText("الغاء");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            ListView lv = dialog.findViewById(R.id.my_listView);
                            ArrayList<list> itemsw = new ArrayList<list>();
                            itemsw = dbc.getInstance(getActivity()).get_unit_price(idbr,holder.nameText.getText().toString());
                            lv.setAdapter(new myArrayAdapterchoosdel(itemsw, getActivity()));
                        }
                        else
                        {
                            ArrayList<list> itemsw = new ArrayList<list>();
                            itemsw=dbc.getInstance(getActivity()).get_unit_price(idbr,holder.nameText.getText().toString());
                            // The remote id is found before the alert opens, because the
                            // confirmation listener needs a final value captured now.
                            final String idw=dbc.getInstance(getActivity()).get_w_id(idbr,holder.nameText.getText().toString(),itemsw.get(0).getF1());
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            progressDialog=new ProgressDialog(getActivity());
                                            progressDialog.setMessage("الرجاء الانتظار....");
                                            progressDialog.show();
                                            progressDialog.setCancelable(false);
                                            delw(idw,"تم حذف الوجبه بنجاح");
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("هل انت متاكد من حذف هذه الوجبه؟")
                                    .setPositiveButton("نعم", dialogClickListener)
                                    .setNegativeButton("لا", dialogClickListener)
                                    .setIcon(R.drawable.warning)
                                    .setTitle("تنبيه!                                    ")
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(),"ليس لديك صلاحيه",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same picture viewer as in the order rows: the background stands in when no
                    // drawable is set.
                    dialog = new Dialog(context, android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.image_view);
                    dialog.show();
                    ImageView imgv=dialog.findViewById(R.id.img);
                    if (holder.img.getDrawable()==null){
                        imgv.setImageDrawable(holder.img.getBackground());
                    }
                    else {
                        imgv.setImageDrawable(holder.img.getDrawable());
                    }
                    Button btncho=dialog.findViewById(R.id.btn2);
                    btncho.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            // Cleared before the picture is chosen, so a recycled holder never keeps the previous
            // dish's image.
            holder.img.setImageDrawable(null);
            // An empty price marks a header row. The dish layout is hidden, and classficv is set
            // to the header's name while binding, so it holds the most recently bound header.
            if (horizontalList.get(position).getF2().equalsIgnoreCase("")) {
                holder.layout.setVisibility(View.GONE);
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setText(horizontalList.get(position).getF1());
                classficv=horizontalList.get(position).getF1();
            }
            else {
                holder.layout.setVisibility(View.VISIBLE);
                holder.categoryText.setVisibility(View.GONE);
                holder.nameText.setText(horizontalList.get(position).getF1());
                // The price is shown grouped with the currency, e.g. "9000" becomes "9,000"
                // followed by curr. The old price has its commas removed first; a parse failure
                // leaves that label as it was.
                holder.priceText.setText(formatter.format(Double.parseDouble(horizontalList.get(position).getF2()))+" "+curr);
                try {
                    holder.pold.setText(formatter.format(Double.parseDouble(horizontalList.get(position).getF5().replace(",","")))+" "+curr);
                }catch (Exception d){}

                // F3 and F4 play the roles F7 and F8 play in the order rows: "0" loads a bundled
                // drawable named F4, "1" tries the local cache and then Firebase Storage, and
                // anything else shows no picture.
                if (horizontalList.get(position).getF3().equalsIgnoreCase("0")){
                    int drawId = getResources().getIdentifier(horizontalList.get(position).getF4(), "drawable", getActivity().getPackageName());
                    try {

                        try {
                            if (holder.img.getDrawable()==null) {
                                try {
                                Picasso.with(getActivity()).load(drawId).into(holder.img);
                                }catch (OutOfMemoryError p){}
                            }
                        }
                        catch (Exception e){}
                    }catch (Exception e){
                    }

                }
                else if (horizontalList.get(position).getF3().equalsIgnoreCase("1")) {

                    Bitmap image=dbc.getInstance(getActivity()).get_img(horizontalList.get(position).getF4());
                    if (image!=null){
                        holder.img.setImageBitmap(image);
                        }
                    else {
                        // Same lookup as in the order rows: each child of "p" gives a folder,
                        // "<f>/<F4>.png" is requested, and a successful draw is cached with
                        // insert_img under F4.
                        FirebaseDatabase.getInstance().getReference().child("p").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                    Map<?,?> value= (Map<?, ?>) noteDataSnapshot.getValue();
                                    try {
                                        String f=value.get("f").toString();
                                        FirebaseStorage.getInstance().getReference().child(f+"/" +horizontalList.get(position).getF4()+".png").getDownloadUrl()
                                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(Uri uri) {
                                                        try {
                                                            Picasso.with(getActivity()).load(uri).into(holder.img, new Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    Bitmap bitmap = Global.drawableToBitmap(holder.img.getDrawable());
                                                                    try {
                                                                        dbc.getInstance(getActivity()).insert_img(horizontalList.get(position).getF4(),Global.img_to_byte(bitmap));
                                                                    }catch (Exception ignored){}
                                                                }
                                                                @Override
                                                                public void onError() {

                                                                }
                                                            });
                                                        }catch (Exception ignored){}
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull  Exception e) {

                                            }

                                        });
                                    }catch (Exception x){}
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                } else {
                    try {
                        holder.img.setImageDrawable(null);
                    } catch (Exception ignored) {
                    }

                }
            }
            try {
                // The old price and its strike line show only when F5, with commas removed, parses
                // to a number above zero. "1,200" shows them; "0", an empty value or any text that
                // is not a whole number hides both.
                if (Integer.parseInt(horizontalList.get(position).getF5().replace(",",""))<=0){
                    holder.lyline.setVisibility(View.GONE);
                    holder.pold.setVisibility(View.GONE);
                }
                else {
                    holder.lyline.setVisibility(View.VISIBLE);
                    holder.pold.setVisibility(View.VISIBLE);

                }
            }
            catch (Exception ignored){
                holder.lyline.setVisibility(View.GONE);
                holder.pold.setVisibility(View.GONE);
            }
            // Each bind re-evaluates the order counter.
            tlbat();
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        /**
         * Holds both the header view (categoryText) and the dish views (nameText, priceText, pold,
         * the image and the button row). Bind switches which group is visible.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView categoryText,nameText,priceText,pold;
            LinearLayout lyline;
            ImageView img;
            LinearLayout layout,buttonLayout;
            Button buttonForBuy,updateButton,del;
            public MyViewHolder(View view) {
                super(view);
                categoryText=view.findViewById(R.id.txtname);
                nameText=view.findViewById(R.id.namesht);
                priceText=view.findViewById(R.id.txtprice);
                pold=view.findViewById(R.id.txtpold);
                lyline=view.findViewById(R.id.llline);
                img=view.findViewById(R.id.img);
                layout=view.findViewById(R.id.llcet);
                buttonLayout=view.findViewById(R.id.llbutton);
                buttonForBuy=view.findViewById(R.id.btnbuy);
                updateButton=view.findViewById(R.id.btnupd);
                del = view.findViewById(R.id.del);
            }
        }
    }
    /**
     * Replaces recv's adapter with a new horizontal HorizontalAdapter over items and makes recv
     * visible. If recv is null, as on the several-branches path, the exception is swallowed and
     * nothing changes.
     */
    private void refresh_recv(ArrayList<list> items){
        try {
            recv.setVisibility(View.VISIBLE);

            horizontalAdapter = new HorizontalAdapter(items, getActivity());
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recv.setLayoutManager(horizontalLayoutManagaer);
            recv.setAdapter(horizontalAdapter);
        }catch (Exception ignored){
        }
    }
    /**
     * Row holder shared by the BaseAdapters here. The unit lists fill unitText, priceText and
     * layout; the options list fills unitText, layout and checkBox.
     */
    private class ListContent {
        TextView unitText;
        TextView priceText;
        LinearLayout layout;
        CheckBox checkBox;
    }
}
