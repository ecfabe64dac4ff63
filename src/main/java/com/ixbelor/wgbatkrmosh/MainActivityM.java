/*
 * Runs the whole app from one activity: frg puts a fragment, found by its class name, into one
 * container, tit sets the action bar titles, and addmenu chooses one of four option menus whose
 * items can carry counts for the cart, messages and staff requests. Fragments reach it through the
 * static getInstance to switch screens and update those counts. The screens write the param "wht"
 * in the local database, and onBackPressed reads it with the name of the shown fragment to choose
 * where back goes. The staff item checks two typed passwords against one read of the Firebase
 * root, stores the resulting enable_butt level and opens the matching panel. onCreate alters the
 * database before any query, then starts Serv, reads the counts and shows home.
 */
package com.ixbelor.wgbatkrmosh;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

/** The launcher: hosts every screen (android.app.Fragment), the menus and badges, and the staff login. */
public class MainActivityM extends AppCompatActivity {
    /**
     * Set in onCreate, so getInstance returns the most recently created activity, and it stays set
     * after that activity finishes.
     */
    private static MainActivityM mainActivityMstatic;
    /**
     * menuno ("1" to "4") picks the menu resource in onCreateOptionsMenu; current is the class
     * name of the last fragment frg managed to show, which onBackPressed uses to decide whether
     * back leaves the app.
     */
    private String menuno = "1", current = "";
    /**
     * Counts added to the titles of the cart, messages and staff items; a count of zero adds
     * nothing.
     */
    private int cartcount = 0, messcount = 0, reqcount = 0;

    public static MainActivityM getInstance() {
        return mainActivityMstatic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivityMstatic = this;
        setContentView(R.layout.activity_main);
        // alter_db is called before any other dbc query in this method.
        dbc.getInstance(this).alter_db();
        startService(new Intent(this, Serv.class));
        askpermissions();
        // If either read throws, any count not yet read keeps its value of 0 and home still opens.
        try {
            messcount = dbc.getInstance(this).messcustnotread("m");
            cartcount = dbc.getInstance(this).existbuy();
        } catch (Exception e) {
        }
        home();
        // When notif_cust is "1", the messages screen replaces home; the flag is set to "0" first,
        // so a later onCreate shows home only.
        if (getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE).getString("notif_cust", "").equalsIgnoreCase("1")) {
            Global.SavePreferences("notif_cust", "0", this);
            messages();
        }
    }

    private void askpermissions() {
        // Runtime permissions exist from API 23; on older versions the manifest grants them at
        // install.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> ask = new ArrayList<String>();
        // Only the permissions not yet granted are asked for, all in one request with code 1.
        for (String p : perms) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                ask.add(p);
            }
        }
        if (ask.size() > 0) {
            requestPermissions(ask.toArray(new String[0]), 1);
        }
    }

    /** Shows the screen of that name (the fragment class of the same name) in the container. */
    public void frg(String name) {
        try {
            // name must be a class in the app's package that extends android.app.Fragment and has
            // a public no-argument constructor, e.g. "frgmain" gives getPackageName() +
            // ".frgmain"; otherwise the catch shows a toast and current keeps the previous name.
            Fragment f = (Fragment) Class.forName(getPackageName() + "." + name).newInstance();
            // commitAllowingStateLoss lets the swap run even after the state was saved, as when a
            // Firebase callback calls frg; nothing is added to the back stack, so onBackPressed
            // decides all back navigation.
            getFragmentManager().beginTransaction().replace(R.id.container, f).commitAllowingStateLoss();
            current = name;
        } catch (Exception e) {
            Toast.makeText(this, "لا يمكن فتح الواجهه", Toast.LENGTH_SHORT).show();
        }
    }

    public void tit(String title, String subtitle) {
        getSupportActionBar().setTitle(title);
        // An empty subtitle becomes null, which removes the subtitle line rather than showing a
        // blank one.
        getSupportActionBar().setSubtitle(subtitle.length() > 0 ? subtitle : null);
    }

    /** "1" home, "2" back only (staff screens, registration), "3" a branch's meals, "4" the cart. */
    public void addmenu(String which) {
        // invalidateOptionsMenu makes onCreateOptionsMenu inflate again with the new menuno and
        // the current counts.
        menuno = which;
        invalidateOptionsMenu();
    }

    public void addBadgeView(Context c, String brno) {
        // The cart count becomes what getbuy returns for that branch number.
        cartcount = dbc.getInstance(c).getbuy(brno);
        invalidateOptionsMenu();
    }

    public void addBadgeView3(Context c, int count) {
        messcount = count;
        invalidateOptionsMenu();
    }

    public void addBadgeView4(Context c, int count) {
        reqcount = count;
        invalidateOptionsMenu();
    }

    public void callpersonal() {
        frg("frgmyacc");
        tit("حسابي", "");
        addmenu("2");
    }

    public void buy() {
        dbc.getInstance(this).buy();
    }

    /** True while a staff login holds on this phone: management, or a branch on its registered phone. */
    public boolean chkm_y() {
        try {
            // "2" passes on any phone; "1" passes only if isbr finds this phone's serial (returns
            // more than 0); any other value or a database exception gives false, so the staff item
            // opens the login.
            String enable_butt = dbc.getInstance(this).getparam("enable_butt", "param");
            return enable_butt.equalsIgnoreCase("2")
                    || enable_butt.equalsIgnoreCase("1") && dbc.getInstance(this).isbr(Global.getSerial(this)) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void ext() {
        finish();
    }

    private void home() {
        frg("frgmain");
        tit("المطعم النموذجي", "");
        addmenu("1");
        // wht "1" tells onBackPressed that home is on screen.
        dbc.getInstance(this).update_param("wht", "1", "param");
    }

    private void messages() {
        dbc.getInstance(this).update_n("m");
        // The count is cleared before addmenu rebuilds the menu, so the messages item shows no
        // count.
        messcount = 0;
        frg("frgmesscust");
        tit("رسائلي", "");
        addmenu("2");
    }

    private void cart() {
        // wht "4" marks the cart for onBackPressed, which goes back to the branch's meals from
        // here.
        dbc.getInstance(this).update_param("wht", "4", "param");
        Global.SavePreferences("search", "0", this);
        buy();
        // Unless a branch login is active ("1"), the selection is reset and then set to the branch
        // of the cart's items, in that order.
        if (!dbc.getInstance(this).getparam("enable_butt", "param").equalsIgnoreCase("1")) {
            dbc.getInstance(this).update_selected_br();
            dbc.getInstance(this).update_selected_br(dbc.getInstance(this).get_brno_buy());
        }
        frg("frgbuy");
        tit("طلباتي", "");
        addmenu("4");
    }

    private void panel() {
        // "2" opens the general management screen; any other value, including "1", opens the
        // branch panel.
        if (dbc.getInstance(this).getparam("enable_butt", "param").equalsIgnoreCase("2")) {
            frg("frgmanage");
            tit("الاداره العامه", "");
        } else {
            frg("frgmanagebr");
            tit("ادارة الفرع", "");
        }
        addmenu("2");
    }

    /** Staff login: the management's general word and password, or a branch's two passwords (as the server has them) on its own phone. */
    private void login() {
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.login);
        d.setTitle("دخول الاداره");
        final EditText pass1 = (EditText) d.findViewById(R.id.pass1);
        final EditText pass2 = (EditText) d.findViewById(R.id.pass2);
        Button btn = (Button) d.findViewById(R.id.btnlogin);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String p1 = pass1.getText().toString(), p2 = pass2.getText().toString();
                // The dialog closes before the server answers; after a wrong password the user
                // taps the staff item again.
                d.dismiss();
                // Read once, before the query: the branch id matched to this phone's serial; 0 or
                // less skips the branch check below.
                final int idbr = dbc.getInstance(MainActivityM.this).brid(Global.getSerial(MainActivityM.this));
                // One read of the whole root gives both checks the same snapshot; the listener is
                // not kept after it fires.
                FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String enable_butt = "0";
                        // Management is tried first: p1 must match ps/k/p and p2 must match
                        // pm/k/p. An empty first password never logs in, and a null server value
                        // never equals a typed one.
                        if (p1.length() > 0 && p1.equals(serverpass(snapshot, "ps", "k")) && p2.equals(serverpass(snapshot, "pm", "k"))) {
                            enable_butt = "2";
                        } else if (idbr > 0 && p1.length() > 0 && p1.equals(serverpass(snapshot, "b", String.valueOf(idbr)))
                                && p2.equals(serverpass(snapshot, "p" + idbr, "k"))) {
                            // Branch check, e.g. idbr 3 compares p1 with b/3/p and p2 with p3/k/p.
                            enable_butt = "1";
                        }
                        if (enable_butt.equals("0")) {
                            Global.don(MainActivityM.this, "كلمة المرور غير صحيحه");
                        } else {
                            // Stored so that chkm_y opens the panel on later taps without asking
                            // again.
                            dbc.getInstance(MainActivityM.this).update_param("enable_butt", enable_butt, "param");
                            if (enable_butt.equals("1")) {
                                // the phone's own branch: selected, as frgmain selects it, and in its
                                // branch list (management's un_cls keeps that list on its phone)
                                dbc.getInstance(MainActivityM.this).update_selected_br();
                                dbc.getInstance(MainActivityM.this).update_selected_brm(Global.getSerial(MainActivityM.this));
                                dbc.getInstance(MainActivityM.this).insertbranch(String.valueOf(idbr),
                                        dbc.getInstance(MainActivityM.this).get_namebr(String.valueOf(idbr)));
                            }
                            panel();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On a failed read nothing is stored and no panel opens.
                        Toast.makeText(MainActivityM.this, "تاكد من اتصالك بالنت", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        d.show();
    }

    /** The password kept at node/key/p on the server, or null. */
    private String serverpass(DataSnapshot root, String node, String key) {
        // Linear walk of the root's children: the first child named node, then its first child
        // named key, decide the result; a missing node, key or "p" gives null.
        for (DataSnapshot ds : root.getChildren()) {
            if (ds.getKey().equals(node)) {
                for (DataSnapshot k : ds.getChildren()) {
                    if (k.getKey().equals(key)) {
                        Object p = ((Map<String, Object>) k.getValue()).get("p");
                        return p == null ? null : p.toString();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int[] menus = {R.menu.home, R.menu.back, R.menu.meals, R.menu.cart};
        // Index is menuno minus one: "1" home, "2" back, "3" meals, "4" cart.
        getMenuInflater().inflate(menus[Integer.parseInt(menuno) - 1], menu);
        // findItem gives null for items the inflated menu lacks, and badge skips those; e.g.
        // cartcount 3 turns "title" into "title (3)".
        badge(menu.findItem(R.id.cart), cartcount);
        badge(menu.findItem(R.id.messages), messcount);
        badge(menu.findItem(R.id.staff), reqcount);
        return true;
    }

    private void badge(MenuItem item, int count) {
        // Titles come fresh from the menu resource on each inflate, so counts never pile up.
        if (item != null && count > 0) {
            item.setTitle(item.getTitle() + " (" + count + ")");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            frgmain.getInstance().ref(true);
        } else if (id == R.id.offers) {
            Global.SavePreferences("search", "0", this);
            frg("frgq");
            tit("العروض", "");
            addmenu("2");
        } else if (id == R.id.messages) {
            messages();
        } else if (id == R.id.cart) {
            cart();
        } else if (id == R.id.myacc) {
            callpersonal();
        } else if (id == R.id.staff) {
            if (chkm_y()) {
                panel();
            } else {
                login();
            }
        } else if (id == R.id.search) {
            // search "1" here, while offers and the cart set "0", tells the opened frgw which use
            // it serves; the menu is left as it is.
            Global.SavePreferences("search", "1", this);
            frg("frgw");
        } else if (id == R.id.fav) {
            // Favourites need a non-empty cart and fewer than 10 saved ones; after saving, frgbuy
            // is shown again.
            if (dbc.getInstance(this).existbuy() == 0) {
                Global.don(this, "السلة فارغه");
            } else if (dbc.getInstance(this).checkfav() >= 10) {
                Global.don(this, "لا يمكن حفظ اكثر من 10 في المفضله");
            } else {
                dbc.getInstance(this).insertfav();
                frg("frgbuy");
                Global.don(this, "تم الحفظ في المفضله");
            }
        } else if (id == R.id.back) {
            // The back item takes the same path as the device's back key.
            onBackPressed();
        }
        return true;
    }

    /** Back follows param.wht as the screens set it. */
    @Override
    public void onBackPressed() {
        // wht "2" or "6" returns to the panel with wht reset to "1"; "4" with a cart branch other
        // than "0" returns to that branch's meals; "8" returns to the cart; "1" on frgmain leaves;
        // anything else shows home.
        String wht = dbc.getInstance(this).getparam("wht", "param");
        if (wht.equals("2") || wht.equals("6")) {
            dbc.getInstance(this).update_param("wht", "1", "param");
            panel();
        } else if (wht.equals("4") && !dbc.getInstance(this).get_brno_buy().equals("0")) { // an empty cart goes home
            dbc.getInstance(this).update_param("wht", "3", "param");
            frg("frgw");
            addmenu("3");
        } else if (wht.equals("8")) {
            dbc.getInstance(this).update_param("wht", "4", "param");
            frg("frgbuy");
            tit("طلباتي", "");
            addmenu("4");
        } else if (wht.equals("1") && current.equals("frgmain")) {
            // Back leaves only when home is both recorded and shown; wht "1" with another fragment
            // shown goes home first.
            super.onBackPressed();
        } else {
            home();
        }
    }
}
