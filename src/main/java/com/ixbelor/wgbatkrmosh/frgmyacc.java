/*
 * Runs the account screen: the form shows the active row of table loc, saving inserts a new row as
 * the active one, and a dialog lets the user activate, view or delete saved addresses. The
 * activation request is written to Firebase node "n" and then, once that node is read back, to
 * "nn"; after the second read the param active becomes "2", reqcnt gains a row and, when the
 * activewithw flag is "1" and the cart is not empty, the cart is sent to "x" and "xm" and cleared.
 * filllstv shows the state named by param active and the replies.
 */
package com.ixbelor.wgbatkrmosh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * "حسابي": the customer's personal data and addresses (table loc, one active), the activation
 * request to the chosen branch (n + nn, then active=2, with the waiting order when frgbuy sent the
 * customer here), and the list of the request's state and the replies.
 */
public class frgmyacc extends Fragment {
    /**
     * Set in onCreateView, so getInstance returns the most recently created screen and stays set
     * after it is gone.
     */
    static frgmyacc frgmyaccstatic;
    private EditText name, phone, mob, zon, typ, describe;
    private Spinner gov;
    private TextView locmap, state;
    private ListView lstv;
    private ProgressDialog progressDialog;
    /**
     * The same preferences file LocationActivity reads lat and lng from, which showmap writes.
     */
    private SharedPreferences sharedPreferences;

    public static frgmyacc getInstance() {
        return frgmyaccstatic;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myacc, container, false);
        frgmyaccstatic = frgmyacc.this;
        sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        name = view.findViewById(R.id.myacc_name);
        phone = view.findViewById(R.id.myacc_phone);
        mob = view.findViewById(R.id.myacc_mob);
        gov = view.findViewById(R.id.myacc_gov);
        zon = view.findViewById(R.id.myacc_zon);
        typ = view.findViewById(R.id.myacc_typ);
        describe = view.findViewById(R.id.myacc_describe);
        locmap = view.findViewById(R.id.myacc_locmap);
        state = view.findViewById(R.id.myacc_state);
        lstv = view.findViewById(R.id.myacc_lst);
        // The spinner's position 0 is not a governorate, so saveloc rejects it.
        gov.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                dbc.getInstance(getActivity()).getg()));
        // fillform runs after the adapter is set, because it selects a spinner position.
        fillform();

        view.findViewById(R.id.myacc_btnloc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastlocation();
            }
        });
        view.findViewById(R.id.myacc_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveloc();
            }
        });
        view.findViewById(R.id.myacc_addresses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addresses();
            }
        });
        view.findViewById(R.id.myacc_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendactive();
            }
        });
        filllstv();
        return view;
    }

    /** The form shows the active address, so a new address keeps the customer's name and phones. */
    private void fillform() {
        try {
            // With no active address, get(0) throws, the catch leaves the form empty; a failed
            // parse of the position leaves the text fields filled but the spinner unchanged.
            ArrayList<list> l = dbc.getInstance(getActivity()).get_activeloc();
            name.setText(l.get(0).getF1());
            phone.setText(l.get(0).getF2());
            mob.setText(l.get(0).getF3());
            zon.setText(l.get(0).getF5());
            typ.setText(l.get(0).getF6());
            describe.setText(l.get(0).getF7());
            locmap.setText(l.get(0).getF8());
            // getg lists the gov rows in rowid order after its first "choose" item.
            gov.setSelection(Integer.parseInt(dbc.getInstance(getActivity()).getparamrowidgov(l.get(0).getF4())));
        } catch (Exception e) {
        }
    }

    /** A field's text as the comma-joined requests can carry it. */
    private String txt(TextView t) {
        // Both requests join fields with ",", so a comma becomes the Arabic comma and a newline a
        // space, e.g. "Main St, 5" becomes "Main St، 5".
        return t.getText().toString().trim().replace(",", "،").replace("\n", " ");
    }

    private void saveloc() {
        // Minimums after trimming: name 3, mobile 6 and zone 2 characters, and a governorate
        // chosen.
        if (txt(name).length() < 3 || txt(mob).length() < 6 || gov.getSelectedItemPosition() < 1 || txt(zon).length() < 2) {
            Global.don(getActivity(), "يجب كتابة الاسم ورقم الجوال والمنطقه وتحديد المحافظه");
            return;
        }
        // No location is sent as "0,0", so the requests keep their lat,lng fields.
        String lm = locmap.getText().toString().length() > 0 ? locmap.getText().toString() : "0,0";
        // update_active_loc runs before insertloc, which stores the new row with active "1".
        dbc.getInstance(getActivity()).update_active_loc();
        if (dbc.getInstance(getActivity()).insertloc(txt(name), txt(phone), txt(mob), gov.getSelectedItem().toString(),
                txt(zon), txt(typ), txt(describe), "1", lm)) {
            Toast.makeText(getActivity(), "تم حفظ بياناتك وعنوانك", Toast.LENGTH_SHORT).show();
        } else {
            Global.don(getActivity(), "لم يتم الحفظ");
        }
    }

    /** The phone's last known location becomes the address's lat,lng. */
    private void lastlocation() {
        // On API 23 and up without the permission, it asks (request code 2) and returns; the user
        // taps again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            Toast.makeText(getActivity(), "اسمح للتطبيق بالوصول الى موقعك ثم اضغط مره اخرى", Toast.LENGTH_LONG).show();
            return;
        }
        Location l = null;
        try {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The last GPS fix is preferred, then the network one; no new fix is requested, and an
            // exception counts as no location.
            l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null) {
                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
        }
        if (l == null) {
            Global.don(getActivity(), "لم يتم تحديد موقعك" + "\n" + "شغل خدمة الموقع في جوالك ثم حاول مره اخرى");
        } else {
            // Written as "lat,lng", the form showmap splits on the comma; it reaches the database
            // only when saveloc runs.
            locmap.setText(l.getLatitude() + "," + l.getLongitude());
        }
    }

    /** The saved addresses: make one active, show its location, or delete it. */
    private void addresses() {
        final ArrayList<list> l = dbc.getInstance(getActivity()).get_loc();
        if (l.size() == 0) {
            Global.don(getActivity(), "لا يوجد لديك عناوين محفوظه");
            return;
        }
        String[] items = new String[l.size()];
        for (int i = 0; i < l.size(); i++) {
            // F2 is the label shown; F1 is the row id the chosen action works on.
            items[i] = l.get(i).getF2();
        }
        new AlertDialog.Builder(getActivity()).setTitle("عناويني").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String id = l.get(which).getF1();
                new AlertDialog.Builder(getActivity()).setItems(new String[]{"اعتماد هذا العنوان", "عرض الموقع", "حذف العنوان"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int op) {
                                if (op == 0) {
                                    // All addresses are cleared of active first, then this row
                                    // gets active "1".
                                    dbc.getInstance(getActivity()).update_active_loc();
                                    dbc.getInstance(getActivity()).update_param("active", "1", "loc", "id", id);
                                    fillform();
                                } else if (op == 1) {
                                    showmap(dbc.getInstance(getActivity()).getparam("locmap", "loc", "id", id));
                                } else {
                                    dbc.getInstance(getActivity()).delete_loc(id);
                                    ArrayList<list> rest = dbc.getInstance(getActivity()).get_loc();
                                    // After a delete, when maxloc returns 0 while rows remain, the
                                    // first remaining row gets active "1".
                                    if (dbc.getInstance(getActivity()).maxloc() == 0 && rest.size() > 0) {
                                        dbc.getInstance(getActivity()).update_param("active", "1", "loc", "id", rest.get(0).getF1());
                                    }
                                    fillform();
                                }
                            }
                        }).show();
            }
        }).show();
    }

    private void showmap(String lt_ln) {
        String[] parts = lt_ln.split(",");
        // Needs more than 4 characters and exactly two comma parts, so "0,0" (3 characters),
        // stored for an address without a location, only shows the toast.
        if (lt_ln.length() > 4 && parts.length == 2) {
            Global.SavePreferences("map", "1", getActivity());
            Global.SavePreferences("lat", parts[0], getActivity());
            Global.SavePreferences("lng", parts[1], getActivity());
            startActivity(new Intent(getActivity(), LocationActivity.class));
        } else {
            Toast.makeText(getActivity(), "لم يحدد موقع لهذا العنوان", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendactive() {
        final dbc db = dbc.getInstance(getActivity());
        // Values as filllstv shows them: "1" activated, "2" request sent, "3" blacklisted, any
        // other not activated; "2" may send again.
        String active = db.getparam("active", "param");
        if (active.equalsIgnoreCase("1")) {
            Global.don(getActivity(), "التطبيق لديك مفعل");
            return;
        } else if (active.equalsIgnoreCase("3")) {
            Toast.makeText(getActivity(), "لا يمكنك تنفيذ الطلب انت بالقائمه السوداء", Toast.LENGTH_LONG).show();
            return;
        }
        if (db.maxloc() == 0) {
            Global.don(getActivity(), "احفظ بياناتك وعنوانك اولا");
            return;
        }
        if (!Global.isNetworkConnected(getActivity())) {
            Global.don(getActivity(), "يجب ان تكون متصل بالنت لارسال طلب التفعيل");
            return;
        }
        // The order waiting in the cart goes to its own branch with the request; otherwise the
        // request goes to the branch the customer chose as the nearest.
        final boolean withw = sharedPreferences.getString("activewithw", "").equalsIgnoreCase("1") && db.existbuy() > 0;
        // The branch is the cart's branch when the order goes along, else bracustselect, else br;
        // it stops below if all are empty or the branch row has no device.
        String brno = withw ? db.get_brno_buy() : sharedPreferences.getString("bracustselect", "");
        if (brno.length() == 0) {
            brno = sharedPreferences.getString("br", "");
        }
        // The branch's device from table b prefixes the request key.
        final String devicebr = brno.length() > 0 ? db.getparam("device", "b", "id", brno) : "";
        if (devicebr.length() == 0) {
            Global.don(getActivity(), "اختر الفرع القريب منك من الواجهه الرئيسيه اولا");
            return;
        }
        ArrayList<list> l = db.get_activeloc();
        final String serial = Global.getSerial(getActivity());
        // Gives "a," then the active address's eight fields and the serial; F8 holds "lat,lng"
        // itself, so it fills two comma places.
        String w = "a," + l.get(0).getF1() + "," + l.get(0).getF2() + "," + l.get(0).getF3() + "," + l.get(0).getF4()
                + "," + l.get(0).getF5() + "," + l.get(0).getF6() + "," + l.get(0).getF7() + "," + l.get(0).getF8() + "," + serial;
        final String payload = db.convert_only_number(w);
        // The same key is used in both n and nn.
        final String key = devicebr + "," + serial + "," + Global.dnow("un");
        final String brname = db.get_namebr(brno);
        db.update_param("bractive", brno, "param"); // the branch an SMS approval (ComSms) activates the app for
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("الرجاء الانتظار....");
        progressDialog.show();
        // Not cancellable, so only the callbacks of put close it.
        progressDialog.setCancelable(false);
        // n for the branch, then its nn copy for the management, each after the write before it.
        put("n", key, payload, new Runnable() {
            @Override
            public void run() {
                put("nn", key, payload, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // State changes only after both read-backs; a failed read in put ends
                            // the chain with active unchanged.
                            db.update_param("active", "2", "param");
                            // Serv reads the replies (m) only while reqcnt has rows; one per reply.
                            db.insert("reqn", "1", "reqcnt");
                            if (withw) {
                                // sndw runs before "not" is cleared below, so the note still goes
                                // with the order.
                                sndw(devicebr, serial);
                            }
                            Global.SavePreferences("activewithw", "0", getActivity());
                            Global.SavePreferences("not", "", getActivity());
                            progressDialog.dismiss();
                            // Only the last line of the branch name is shown.
                            String[] bn = brname.split("\n");
                            Global.don(getActivity(), "تم ارسال طلب التفعيل" + (withw ? " مع طلبك" : "") + " الى "
                                    + bn[bn.length - 1] + "\n" + "سيصلك اشعار عند رد الفرع");
                            filllstv();
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Global.don(getActivity(), "هناك خطأ");
                        }
                    }
                });
            }
        });
    }

    /** Writes node/key {w, d} and runs next once the node is read back, as frgbuy sends orders. */
    private void put(final String node, String key, String w, final Runnable next) {
        // updateChildren merges w and d into node/key, with d set by the server's clock.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("w", w);
        map.put("d", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference().child(node).child(key).updateChildren(map);
        // The write itself is not awaited; the single read of the node that follows is what
        // triggers next, and a failed read closes the dialog and stops.
        FirebaseDatabase.getInstance().getReference().child(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                next.run();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Global.don(getActivity(), "هناك خطأ تاكد من اتصالك بالنت1");
            }
        });
    }

    /**
     * The waiting order, in frgbuy's x/xm shape ({i: address,serial,note; d; w: items}); its key's
     * 4th part "1" tells the branch (Serv, frgreq) that it came with an activation request.
     */
    private void sndw(String devicebr, String serial) {
        dbc db = dbc.getInstance(getActivity());
        String brno = db.get_brno_buy();
        ArrayList<list> l = db.get_activeloc();
        // The address line ends with the serial and the customer's note; each cart row becomes
        // "F1#F2#F3#F4#F6", rows joined by ",".
        String loc = db.convert_only_number(l.get(0).getF1() + "," + l.get(0).getF2() + "," + l.get(0).getF3() + ","
                + l.get(0).getF4() + "," + l.get(0).getF5() + "," + l.get(0).getF6() + "," + l.get(0).getF7() + ","
                + l.get(0).getF8() + "," + serial + "," + sharedPreferences.getString("not", ""));
        String items = "";
        ArrayList<list> b = db.get_buy(brno);
        for (int i = 0; i < b.size(); i++) {
            items += (i == 0 ? "" : ",") + b.get(i).getF1() + "#" + b.get(i).getF2() + "#" + b.get(i).getF3() + "#"
                    + b.get(i).getF4() + "#" + b.get(i).getF6();
        }
        // Both x and xm get the same key and the same map.
        String key = devicebr + "," + serial + "," + Global.dnow("un") + ",1";
        for (String node : new String[]{"x", "xm"}) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("i", loc);
            map.put("d", ServerValue.TIMESTAMP);
            map.put("w", items);
            FirebaseDatabase.getInstance().getReference().child(node).child(key).updateChildren(map);
        }
        // A second reqcnt row, for the reply to the order.
        db.insert("reqn", "1", "reqcnt");
        // insertbuyok runs before the cart table is deleted; the badge is then refreshed for the
        // old branch number, now with an empty cart.
        db.insertbuyok();
        db.deletedata("buy");
        MainActivityM.getInstance().addBadgeView(getActivity(), brno);
    }

    /** The request's state and the replies (messages m), newest first. */
    public void filllstv() {
        try {
            // bractive is the branch sendactive stored with the request.
            String active = dbc.getInstance(getActivity()).getparam("active", "param");
            if (active.equalsIgnoreCase("1")) {
                String[] bn = dbc.getInstance(getActivity()).get_namebr(dbc.getInstance(getActivity()).getparam("bractive", "param")).split("\n");
                state.setText("التطبيق مفعل من " + bn[bn.length - 1]);
            } else if (active.equalsIgnoreCase("2")) {
                state.setText("تم ارسال طلب التفعيل وهو بانتظار رد الفرع" + "\n" + "اذا رفض طلبك عدل بياناتك وارسل طلبا جديدا");
            } else if (active.equalsIgnoreCase("3")) {
                state.setText("انت في القائمه السوداء");
            } else {
                state.setText("التطبيق غير مفعل" + "\n" + "احفظ بياناتك وعنوانك ثم ارسل طلب التفعيل");
            }
            // The adapter is rebuilt on each call from the messages of type "m".
            lstv.setAdapter(new myArrayAdapter(dbc.getInstance(getActivity()).get_messcust("m"), getActivity()));
        } catch (Exception e) {
        }
    }

    /**
     * Holder stored in each row's tag so getView finds the two TextViews without searching again.
     */
    static class ListContent {
        TextView mess, dat;
    }

    private class myArrayAdapter extends BaseAdapter {
        ArrayList<list> lista;
        private Activity context;

        public myArrayAdapter(ArrayList<list> lista, Activity context) {
            this.lista = lista;
            this.context = context;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Item and id are both the position; the rows are read from lista in getView.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent row;
            if (convertView == null) {
                // A new row is inflated only when there is no view to reuse.
                convertView = context.getLayoutInflater().inflate(R.layout.myacc_item, null);
                row = new ListContent();
                row.mess = convertView.findViewById(R.id.myacc_t1);
                row.dat = convertView.findViewById(R.id.myacc_t2);
                convertView.setTag(row);
            } else {
                row = (ListContent) convertView.getTag();
            }
            try {
                String m = lista.get(position).getF2();
                // F4, when not empty, goes on a second line under the message; F3 is shown in the
                // date field.
                row.mess.setText(lista.get(position).getF4().length() > 0 ? m + "\n" + lista.get(position).getF4() : m);
                row.dat.setText(lista.get(position).getF3());
                // Red when the message contains the blacklist phrase or the refusal word, green
                // otherwise.
                row.mess.setTextColor(m.contains("القائمه السوداء") || m.contains("رفض") ? Color.RED : Color.parseColor("#65ad26"));
            } catch (Exception e) {
            }
            return convertView;
        }
    }
}
