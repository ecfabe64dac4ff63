/*
 * Lets the branch send one day's takeaway total, with the amount it handed over, and its opening
 * balance to management through the Firebase database, and lists what it has sent. onCreateView
 * starts on today and wires the two send buttons. Both buttons go through snd, which writes under
 * "a" and then, in the callback of a single read, stores the same data locally and calls refday
 * and refdata. refday fills the picked day's per-customer totals and the amount field; refdata
 * shows the movements list, whose adapter also fills the header totals and the balance.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The branch's daily takeaway movement (the branch side of transm). For a day it shows the
 * accepted orders per customer and their total, and sends the day's movement with the amount
 * handed over to management as node "a" {t,a,b,d,i,w}, which Serv.recive_trans stores there. The
 * day is kept locally with post=1 and can be deleted only after management unlocks it (Serv's "y"
 * handler sets post=0). Before the first movement the opening balance (t="b") can be sent.
 */
public class trans extends Fragment {
    /**
     * lv lists the sent movements; lvrep lists the picked day's per-customer totals.
     */
    private ListView lv;
    private ListView lvrep;
    TextView tdate;
    TextView ttot;
    TextView tbal;
    TextView ttotal;
    TextView tamount;
    EditText etamt;
    EditText etbal;
    LinearLayout llbal;
    /**
     * Keeps the last picked date so the picker reopens on it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Whole numbers with comma grouping and US symbols, so the digits are Latin whatever the
     * device locale: 1234567.8 shows as "1,234,568".
     */
    DecimalFormat formatter = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));

    public trans() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trans_main, container, false);
        final Context context = inflater.getContext();
        boolean chk = false;
        try {
            // If the MainActivityM check returns false or throws, ext() is called; exceptions from
            // either call are ignored.
            chk = MainActivityM.getInstance().chkm_y();
        } catch (Exception e) {
        }
        if (!chk) {
            try {
                MainActivityM.getInstance().ext();
            } catch (Exception e) {
            }
        }
        tdate = (TextView) v.findViewById(R.id.tdate);
        ttot = (TextView) v.findViewById(R.id.ttot);
        tbal = (TextView) v.findViewById(R.id.tbal);
        ttotal = (TextView) v.findViewById(R.id.ttotal);
        tamount = (TextView) v.findViewById(R.id.tamount);
        etamt = (EditText) v.findViewById(R.id.etamt);
        etbal = (EditText) v.findViewById(R.id.etbal);
        llbal = (LinearLayout) v.findViewById(R.id.llbal);
        lv = (ListView) v.findViewById(R.id.lv);
        lvrep = (ListView) v.findViewById(R.id.lvrep);
        tdate.setText(Global.convertLongtoDate(System.currentTimeMillis()).substring(0, 10)); // today as Serv dates the orders
        // Only wires the picker; the day is loaded by refday at the end of this method.
        getd(tdate);

        Button btnsend = (Button) v.findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dat = tdate.getText().toString();
                // is_insert counts the local movements for this date, so each day is sent once
                // from this phone; this check runs before the amount is checked.
                if (dbc.getInstance(getActivity()).is_insert(dat) > 0) {
                    Global.don(getActivity(), "تم ارسال حركة يوم " + dat + " مسبقا");
                } else if (etamt.getText().toString().length() < 1) {
                    Toast.makeText(context, "يجب ادخال المبلغ الواصل", Toast.LENGTH_SHORT).show();
                } else {
                    // The branch id is looked up from this phone's serial and sent as text.
                    String brid = String.valueOf(dbc.getInstance(getActivity()).brid(Global.getSerial(getActivity())));
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("t", "t");
                    userMap.put("a", etamt.getText().toString());
                    userMap.put("b", brid);
                    userMap.put("d", dat);
                    userMap.put("i", String.valueOf(dbc.getInstance(getActivity()).disbr(brid)));
                    // w is the same total that refday shows in ttot, and i is whatever disbr
                    // returns for the branch.
                    userMap.put("w", String.valueOf(dbc.getInstance(getActivity()).get_totwg("x", dat, "تم استلام طلب العميل والموافقه عليه", getActivity())));
                    // The key is the date without slashes followed by the branch id, so
                    // "dd/MM/yyyy" and branch 7 give "ddMMyyyy7"; a repeat write for the same day
                    // and branch lands on the same node.
                    snd(dat.replace("/", "") + brid, userMap, "تم ارسال حركة يوم " + dat + " الى الاداره");
                }
            }
        });

        Button btnbal = (Button) v.findViewById(R.id.btnbal);
        btnbal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opening balance only needs a non-empty amount.
                if (etbal.getText().toString().length() < 1) {
                    Toast.makeText(context, "يجب ادخال الرصيد الافتتاحي", Toast.LENGTH_SHORT).show();
                } else {
                    String brid = String.valueOf(dbc.getInstance(getActivity()).brid(Global.getSerial(getActivity())));
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("t", "b");
                    userMap.put("a", etbal.getText().toString());
                    userMap.put("b", brid);
                    // Dated today whatever date is picked.
                    userMap.put("d", Global.convertLongtoDate(System.currentTimeMillis()).substring(0, 10));
                    // There is one key per branch, "b" plus its id, so a new opening balance
                    // overwrites the old one on the server, just as delete_bal does locally.
                    snd("b" + brid, userMap, "تم ارسال الرصيد الافتتاحي الى الاداره");
                }
            }
        });

        // Both refreshes run once here; later they run after a send or a delete, and refday alone
        // runs after a date pick.
        refday();
        refdata();
        return v;
    }

    /**
     * Writes a/key and, once the read of "a" completes, keeps the same movement (post=1) or
     * opening balance locally, as Serv.recive_trans does on management's phone.
     */
    private void snd(String key, final Map<String, Object> userMap, final String done) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("الرجاء الانتظار....");
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The write is started first; the read of all of "a" that follows only makes the local
        // steps run after it.
        FirebaseDatabase.getInstance().getReference().child("a").child(key).updateChildren(userMap);
        FirebaseDatabase.getInstance().getReference().child("a")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // Values come from the map that was sent; a missing key throws and
                            // shows the generic error.
                            String a = userMap.get("a").toString();
                            String b = userMap.get("b").toString();
                            String d = userMap.get("d").toString();
                            if (userMap.get("t").toString().equalsIgnoreCase("b")) {
                                // Deleting before inserting keeps a single local opening balance
                                // per branch.
                                dbc.getInstance(getActivity()).delete_bal(b);
                                dbc.getInstance(getActivity()).insert_bal(a, d, b);
                            } else {
                                // The 1 is the post flag that the adapter's delete button reads as
                                // getF5.
                                dbc.getInstance(getActivity()).insert_trans(a, d, userMap.get("w").toString(), 1, b, userMap.get("i").toString());
                            }
                            refday();
                            refdata();
                            Global.don(getActivity(), done);
                        } catch (Exception ex) {
                            Global.don(getActivity(), "هناك خطأ");
                        }
                        // Dismissed in its own try so that a failure above still closes the
                        // dialog.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                        Global.don(getActivity(), "هناك خطأ تاكد من اتصالك بالنت");
                    }
                });
    }

    /** The picked day: accepted orders per customer after the previous balance, their total and the amount handed over. */
    private void refday() {
        String dat = tdate.getText().toString();
        try {
            // The reply text must equal the one frgreq's accept button stores, or the day shows no
            // rows.
            ArrayList<list> lista = dbc.getInstance(getActivity()).get_daily_rep("x", dat, "تم استلام طلب العميل والموافقه عليه");
            ArrayList<String> rows = new ArrayList<String>();
            for (int i = 0; i < lista.size(); i++) {
                // Each row is F1, then F2 formatted; an F2 that is not a number throws, and the
                // list and ttot are not updated.
                rows.add(lista.get(i).getF1() + " : " + formatter.format(Double.parseDouble(lista.get(i).getF2())));
            }
            lvrep.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            ttot.setText(formatter.format(dbc.getInstance(getActivity()).get_totwg("x", dat, "تم استلام طلب العميل والموافقه عليه", getActivity())));
        } catch (Exception e) {
        }
        try {
            // A day already sent shows the amount sent; otherwise the field is cleared for a new
            // entry.
            if (dbc.getInstance(getActivity()).is_insert(dat) > 0) {
                etamt.setText(String.valueOf(dbc.getInstance(getActivity()).get_ward(dat)));
            } else {
                etamt.setText("");
            }
        } catch (Exception e) {
        }
    }

    /** The movements with the balance; the opening balance can be sent only before the first movement. */
    private void refdata() {
        try {
            // The opening balance panel shows only while no movement exists.
            llbal.setVisibility(dbc.getInstance(getActivity()).have_trans() > 0 ? View.GONE : View.VISIBLE);
            // A failure leaves the list and the panel as they were.
            lv.setAdapter(new myArrayAdapter(dbc.getInstance(getActivity()).get_trans(), getActivity()));
        } catch (Exception e) {
        }
    }

    private void getd(final TextView edt) {
        final DatePickerDialog.OnDateSetListener dateBrd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date changes; refday follows, and refdata is not called because the
                // movements list does not depend on the date.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                edt.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));
                refday();
            }
        };
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens on myCalendar: today at first, then the last picked date.
                new DatePickerDialog(getActivity(), dateBrd, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Rows as in transm: the opening balance (getF17 "0"), the days (amount handed over, net total,
     * getF5 post), and the summary row (empty getF2) that fills the totals and the balance.
     */
    private class myArrayAdapter extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<>();
        private Activity context;

        myArrayAdapter(ArrayList<list> lista, Activity context) {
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // transm.ListContent serves as the holder; the views are found once per inflated row
            // and kept in its tag.
            final transm.ListContent holder;
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.trans_row, null);
                holder = new transm.ListContent();
                holder.amtrow = convertView.findViewById(R.id.amtrow);
                holder.totrow = convertView.findViewById(R.id.totrow);
                holder.descrow = convertView.findViewById(R.id.descrow);
                holder.datrow = convertView.findViewById(R.id.datrow);
                holder.del = convertView.findViewById(R.id.del);
                convertView.setTag(holder);
            } else {
                holder = (transm.ListContent) convertView.getTag();
            }
            final list row = lista.get(position);
            // An empty F2 marks the summary row: its cells are hidden and it only fills the header
            // totals below.
            int vis = row.getF2().equalsIgnoreCase("") ? View.GONE : View.VISIBLE;
            holder.amtrow.setVisibility(vis);
            holder.totrow.setVisibility(vis);
            holder.descrow.setVisibility(vis);
            holder.datrow.setVisibility(vis);
            holder.del.setVisibility(vis);
            try {
                // F17 "0" is the opening balance row: its amount goes in the total column, the
                // handed-over column shows 0, and del is INVISIBLE, keeping its space, so the row
                // cannot be deleted.
                if (row.getF17().equalsIgnoreCase("0")) {
                    holder.totrow.setText(formatter.format(Double.parseDouble(row.getF1())));
                    holder.amtrow.setText("0");
                    holder.del.setVisibility(View.INVISIBLE);
                } else if (vis == View.VISIBLE) {
                    // A day row shows the handed-over amount F1 and the total F4; F2 is its
                    // description and F3 its date.
                    holder.amtrow.setText(formatter.format(Double.parseDouble(row.getF1())));
                    holder.totrow.setText(formatter.format(Double.parseDouble(row.getF4())));
                }
                holder.descrow.setText(row.getF2());
                holder.datrow.setText(row.getF3());
            } catch (Exception e) {
            }
            // The listener is set again on every bind so a recycled row acts on its current
            // movement.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A post flag other than "0" blocks deletion and names the locked date.
                    if (!row.getF5().equalsIgnoreCase("0")) {
                        Global.don(getActivity(), "لا يمكن حذف حركة " + row.getF3() + " الا بعد فتحها من الاداره");
                        return;
                    }
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Deleted by date F3; both views then refresh, so the send button
                                // works for that day again and the opening balance panel shows
                                // again once no movement is left.
                                dbc.getInstance(getActivity()).delete_trans(row.getF3());
                                refday();
                                refdata();
                                Toast.makeText(context, "تم حذف الحركه", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity())
                            .setMessage("سيتم حذف حركة " + row.getF3() + "؟")
                            .setPositiveButton("نعم", dialogClickListener).setNegativeButton("لا", dialogClickListener)
                            .setIcon(R.drawable.warn_delete).setTitle("تنبيه!").setCancelable(false)
                            .show();
                }
            });
            // The header totals are set when the list binds this row, from F6, F7, F8 and F9; F6,
            // F7 and F9 must parse as whole numbers.
            if (row.getF2().equalsIgnoreCase("")) {
                ttotal.setText(formatter.format(Long.parseLong(row.getF6())));
                tamount.setText(formatter.format(Long.parseLong(row.getF7())));
                // A zero balance shows just "0"; otherwise the word for balance, then F8 and the
                // formatted F9.
                if (row.getF9().equalsIgnoreCase("0")) {
                    tbal.setText("0");
                } else {
                    tbal.setText("الرصيد " + row.getF8() + " " + formatter.format(Long.parseLong(row.getF9())));
                }
            }
            return convertView;
        }
    }
}
