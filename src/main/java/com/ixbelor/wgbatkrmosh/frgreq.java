/*
 * Shows one day's orders from local storage in a searchable list and lets the branch act on them.
 * onCreateView starts on today and calls listfill again whenever the date or the search text
 * changes. listfill picks the set of orders from the "q" preference and hands the rows to
 * myArrayAdapter. Each row's buttons lead to snd, either directly or through ask, to sndreturn for
 * a returned meal, to WActivity for extra meals, and to print. snd and sndreturn write to the
 * Firebase database first and do their local bookkeeping only in the callback of a following
 * single read.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Customers' orders of one day, the orders twin of frgreplay. Pref "q": 1 new / 2 answered orders
 * of this branch (n typ "x"), 3 new / 4 answered copies for management (typ "xm", read-only, with
 * the branch's reply and the extra and returned meals). The branch replies to new orders and adds
 * or returns meals of its orders.
 */
public class frgreq extends Fragment {
	/**
	 * Set each time a view is created, so getInstance returns the latest fragment, and null before
	 * the first onCreateView.
	 */
	private static frgreq frgreqstatic;
	/**
	 * Shared by snd and its callbacks; each call to snd replaces it with a new dialog.
	 */
	ProgressDialog progressDialog;
	TextView dat, srch;
	private ListView lstv;
	WebView printView; // kept until the print job has the page
	/**
	 * Keeps the last picked date so the picker reopens on it; it starts at the current moment.
	 */
	Calendar myCalendar = Calendar.getInstance();

	public static frgreq getInstance() {
		return frgreqstatic;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		frgreqstatic = this;
		final View view = inflater.inflate(R.layout.frstlogin, container, false);
		// If the MainActivityM check returns false or throws, ext() is called; exceptions from
		// either call are ignored.
		boolean iseli = false;
		try {
			iseli = MainActivityM.getInstance().chkm_y();
		} catch (Exception e) {
		}
		if (!iseli) {
			try {
				MainActivityM.getInstance().ext();
			} catch (Exception e) {
			}
		}
		lstv = (ListView) view.findViewById(R.id.listv1);
		dat = (TextView) view.findViewById(R.id.dattxt);
		srch = (TextView) view.findViewById(R.id.textsrch);
		((Button) view.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field fires the watcher below, which saves the empty search and
				// refills the list with every order of the day.
				srch.setText("");
			}
		});
		srch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke saves the search and runs the database query again, rather than
				// filtering the rows already shown.
				Global.SavePreferences("shrchstr", srch.getText().toString(), getActivity());
				listfill(dat.getText().toString(), srch.getText().toString());
			}
		});
		dat.setText(Global.convertLongtoDate(System.currentTimeMillis()).substring(0, 10)); // today as Serv dates the orders
		// Both preferences are reset to today and to no search each time the view is built, so
		// they match the first fill below.
		Global.SavePreferences("datstr", dat.getText().toString(), getActivity());
		Global.SavePreferences("shrchstr", "", getActivity());
		listfill(dat.getText().toString(), "");
		final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date part changes; myCalendar keeps its time of day, which the format
				// below drops.
				myCalendar.set(year, monthOfYear, dayOfMonth);
				dat.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));
				Global.SavePreferences("datstr", dat.getText().toString(), getActivity());
				// The current search stays applied when only the date changes.
				listfill(dat.getText().toString(), srch.getText().toString());
			}
		};
		dat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(getActivity(), date2, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		return view;
	}

	/** Refills the list with the orders of that date ("dd/MM/yyyy") whose fields contain search. */
	public void listfill(String date, String search) {
		// q "1" gives typ "x" with replay "0", "2" gives "x" with "1", "3" gives "xm" with "0",
		// and "4" gives "xm" with "1"; an empty or any other value falls to "xm" with "1".
		String q = getActivity().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE).getString("q", "");
		String typ = (q.equals("1") || q.equals("2")) ? "x" : "xm";
		String replay = (q.equals("1") || q.equals("3")) ? "0" : "1";
		ArrayList<list> lst = new ArrayList<list>();
		try {
			// New orders come oldest first ("asc") and answered ones newest first ("desc"); if the
			// query throws, the list stays empty and an empty adapter is set.
			lst = dbc.getInstance(getActivity()).get_messbr_with_req(replay, typ, replay.equals("0") ? "asc" : "desc", date);
		} catch (Exception e) {
		}
		ArrayList<list> lstsrch = new ArrayList<list>();
		for (int i = 0; i < lst.size(); i++) {
			list l = lst.get(i);
			// A row is kept when the joined text of these fields contains search as a
			// case-sensitive substring; an empty search keeps every row.
			if ((l.getF1() + l.getF2() + l.getF3() + l.getF4() + l.getF5() + l.getF6() + l.getF7() + l.getF9()
					+ l.getF11() + l.getF12() + l.getF13() + l.getF14() + l.getF16()).contains(search)) {
				lstsrch.add(l);
			}
		}
		// The adapter uses typ and replay to choose each row's text and which buttons it shows.
		lstv.setAdapter(new myArrayAdapter(lstsrch, getActivity(), typ, replay));
	}

	/** One ordered item "name#unit#price#qty#options" as a line. */
	private String item(String it) {
		try {
			// The limit of 5 keeps any further "#" inside the options part. For
			// "pizza#large#50#2#olives" the line is "2 × pizza large بسعر 50 (olives)"; with no
			// fifth part, or an empty one, the brackets are left out.
			String[] p = it.split("#", 5);
			return p[3] + " × " + p[0] + " " + p[1] + " بسعر " + p[2] + (p.length > 4 && p[4].length() > 0 ? " (" + p[4] + ")" : "");
		} catch (Exception e) {
			return it;
		}
	}

	/**
	 * Writes the reply to the customer under "m/<order id>" (not "t", a text only management reads)
	 * and to management under "mm/<order id>" as frgreplay does, then, unless it is only a message to
	 * management ("t"), marks the order answered with the text management's service stores for it
	 * (trans/transm count the accepted ones by it).
	 */
	private void snd(final list l, final String wht, final String mess, final String reast) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("الرجاء الانتظار....");
		progressDialog.show();
		progressDialog.setCancelable(false);
		DatabaseReference root = FirebaseDatabase.getInstance().getReference();
		// w is the reply kind the row buttons pass ("o", "r", "t" or "b"), d is the server's time,
		// and m is the typed text when there is one.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("w", wht);
		map.put("d", ServerValue.TIMESTAMP);
		if (reast.length() > 0) {
			map.put("m", reast);
		}
		if (!wht.equals("t")) {
			// The copy is taken before "t" is added below, so the customer's node gets only w, d
			// and m.
			root.child("m").child(l.getF11()).updateChildren(new HashMap<String, Object>(map));
		}
		map.put("t", "net");
		root.child("mm").child(l.getF11()).updateChildren(map);
		if (wht.equals("b")) {
			// As frgreplay's block: every other branch device gets "h/<id>,<its serial>".
			ArrayList<list> lstser = dbc.getInstance(getActivity()).getserial(Global.getSerial(getActivity()));
			for (int i = 0; i < lstser.size(); i++) {
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("s", lstser.get(i).getF1());
				map2.put("d", ServerValue.TIMESTAMP);
				map2.put("w", "b");
				root.child("h").child(l.getF11() + "," + lstser.get(i).getF1()).updateChildren(map2);
			}
		}
		// The one-time read of the whole "mm" node only serves to run the local steps after the
		// writes above; they take their values from the arguments.
		root.child("mm").addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot dataSnapshot) {
				try {
					progressDialog.dismiss();
					// For "o" this is just mess; for "r" it is the prefix line, then the reason;
					// for "t", where mess is empty, it is just the trimmed typed text.
					String txt = (mess + "\n" + reast).trim();
					if (wht.equals("b")) {
						// The order's F9 is stored under "serial" with "blk".
						dbc.getInstance(getActivity()).insert("serial", l.getF9(), "blk");
					}
					if (!wht.equals("t")) {
						// Messages to management ("t") leave the local order as it was.
						dbc.getInstance(getActivity()).update_n(l.getF11(), txt, "x", Global.dnow("n"));
					}
					// The badge is the sum of the unanswered counts for "x", "xm" and "n",
					// recomputed after the update above.
					MainActivityM.getInstance().addBadgeView4(getActivity(),
							(dbc.getInstance(getActivity()).messbrnotreplay("x")
									+ dbc.getInstance(getActivity()).messbrnotreplay("xm")
									+ dbc.getInstance(getActivity()).messbrnotreplay("n")));
					Global.don(getActivity(), txt);
					dbc.getInstance(getActivity()).insert("reqn", "1", "reqcnt");
				} catch (Exception e) {
					progressDialog.dismiss();
					return;
				}
				// Refilled in its own try, so a failure here cannot undo the steps above.
				try {
					listfill(dat.getText().toString(), srch.getText().toString());
				} catch (Exception e) {
				}
			}

			public void onCancelled(DatabaseError databaseError) {
				progressDialog.dismiss();
				Global.don(getActivity(), "هناك خطأ تاكد من اتصالك بالنت1");
			}
		});
	}

	/** A reply that needs a text of at least min characters (refusal reason, message). */
	private void ask(final list l, final String hint, String btn, final int min, final String wht, final String mess) {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.displayscr);
		dialog.show();
		final EditText txt = (EditText) dialog.findViewById(R.id.messege);
		txt.setHint(hint);
		Button sbm = (Button) dialog.findViewById(R.id.reply);
		sbm.setText(btn);
		sbm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is counted on the raw text, spaces included; text that is too short
				// leaves the dialog open and shows the hint as a toast.
				if (txt.getText().toString().length() >= min) {
					snd(l, wht, mess, txt.getText().toString());
					dialog.dismiss();
				} else {
					Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
				}
			}
		});
		((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns one meal of the order: "rr/<order id>" {n,u,q,p,d}, which management's service reads
	 * into returnw, and into this phone's returnw as that service does, so the day's total drops it.
	 */
	private void sndreturn(final list l, String it) {
		// Split as item() splits, so p[0] is the name, p[1] the unit and p[2] the price; the
		// quantity sent is always "1", one meal per tap.
		final String[] p = it.split("#", 5);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", p[0]);
		map.put("u", p[1]);
		map.put("q", "1");
		map.put("p", p[2]);
		// d carries the order's F9, the same value passed to the local row below.
		map.put("d", l.getF9());
		DatabaseReference rr = FirebaseDatabase.getInstance().getReference().child("rr");
		rr.child(l.getF11()).updateChildren(map);
		// The read of "rr" only makes the local step run after the write.
		rr.addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot dataSnapshot) {
				// When insert_returnw reports false, update_q_returnw is called for the same name,
				// unit, order id and F9 instead of adding a second row.
				if (!dbc.getInstance(getActivity()).insert_returnw(p[0], p[1], "1", p[2], l.getF11(), l.getF9())) {
					dbc.getInstance(getActivity()).update_q_returnw(p[0], p[1], l.getF11(), l.getF9());
				}
				Global.don(getActivity(), "تم ارجاع وجبه " + p[0]);
			}

			public void onCancelled(DatabaseError databaseError) {
				Global.don(getActivity(), "تاكد من اتصالك بالنت");
			}
		});
	}

	/**
	 * Prints the order as transm prints its reports: once its page is loaded, the WebView's print
	 * adapter goes to the PrintManager, in a job named by the printer the staff set up.
	 */
	private void print(String text) {
		String printer = getActivity().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE).getString("printer_name", "");
		// An empty preference gives the job name "default".
		final String name = printer.length() > 0 ? printer : "default";
		printView = new WebView(getActivity());
		printView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
					// Any failure here is ignored, and no print job is started.
					printManager.print(name, view.createPrintDocumentAdapter(name), new PrintAttributes.Builder().build());
				} catch (Exception e) {
				}
			}
		});
		// The text is HTML-escaped and set inside pre, so its line breaks and spacing print as
		// shown; dir="rtl" lays out the Arabic text right to left.
		printView.loadDataWithBaseURL(null, "<html><body dir=\"rtl\"><pre>" + TextUtils.htmlEncode(text) + "</pre></body></html>",
				"text/HTML", "UTF-8", null);
	}

	/**
	 * Binds one order per row; typ and replay are the values listfill chose.
	 */
	private class myArrayAdapter extends BaseAdapter {
		ArrayList<list> lista;
		private Activity context;
		private String typ, replay;

		public myArrayAdapter(ArrayList<list> lista, Activity context, String typ, String replay) {
			this.lista = lista;
			this.context = context;
			this.typ = typ;
			this.replay = replay;
		}

		public int getCount() {
			return lista.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the row; rows are read from lista directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled view keeps its old text and visibility, so every field and listener
				// below is set again for the current row.
				view = context.getLayoutInflater().inflate(R.layout.req_item, null);
			}
			final list l = lista.get(pos);
			TextView isnew = (TextView) view.findViewById(R.id.isnew);
			String prev = "";
			try {
				// Called with "1", typ, and the order's F9 and F11; a failed lookup counts as no
				// previous reply.
				prev = dbc.getInstance(context).get_previous_req("1", typ, l.getF9(), l.getF11());
			} catch (Exception e) {
			}
			// Made visible first because a recycled view may have it hidden; F15 "1" takes
			// precedence over a previous reply.
			isnew.setVisibility(View.VISIBLE);
			if (l.getF15().equals("1")) {
				isnew.setText("عميل جديد");
			} else if (prev.length() > 0) {
				isnew.setText("تم الرد على هذا العميل من قبل والرد كان:\n" + prev);
			} else {
				isnew.setVisibility(View.GONE);
			}
			String its = "";
			// An empty F13 gives one empty item, which item() returns as is, producing a blank
			// line.
			final String[] items = l.getF13().split(",");
			for (int i = 0; i < items.length; i++) {
				its += item(items[i]) + "\n";
			}
			// "0".equals is used, so any F19 other than "0", null included, adds the activation
			// line.
			String mess = (typ.equals("xm") ? "طلب وجبات لفرع " + l.getF16() : "طلب وجبات")
					+ ("0".equals(l.getF19()) ? "" : "\nمع طلب تفعيل التطبيق") + "\n\n"
					+ "الاسم:" + l.getF1() + "\nالهاتف:" + l.getF2() + "\nالجوال:" + l.getF3() + "\nالمحافظه:" + l.getF4()
					+ "\nالمنطقه:" + l.getF5() + "\nنوع المكان:" + l.getF6() + "\nوصف العنوان:" + l.getF7()
					+ "\n\nالوجبات:\n" + its + "الملاحظات:" + l.getF14() + "\nوقت الطلب:" + l.getF10();
			// Answered lists add the reply text F12 and its time F17.
			if (replay.equals("1")) {
				mess += "\n\nالرد:" + l.getF12() + "\nوقت الرد:" + l.getF17();
			}
			// Management copies also list extra meals and the returned total from the local
			// tables; if a lookup throws, the text keeps what was built so far.
			if (typ.equals("xm")) {
				try {
					if (dbc.getInstance(context).is_have_additionw(l.getF11()) > 0) {
						ArrayList<list> add = dbc.getInstance(context).getaddition(l.getF11());
						mess += "\n\nوجبات اضافيه:";
						for (int i = 0; i < add.size(); i++) {
							mess += "\n" + add.get(i).getF4() + " × " + add.get(i).getF1() + " " + add.get(i).getF2() + " بسعر "
									+ add.get(i).getF3() + " " + add.get(i).getF5();
						}
						mess += "\nاجمالي الاضافات:" + dbc.getInstance(context).get_sumadditionw_byid(l.getF11());
					}
					if (dbc.getInstance(context).is_have_return(l.getF11()) > 0) {
						mess += "\n\nاجمالي الوجبات المرجعه:" + dbc.getInstance(context).get_sumreturnw_byid(l.getF11());
					}
				} catch (Exception e) {
				}
			}
			((TextView) view.findViewById(R.id.messege)).setText(mess);
			// Captured so the print button prints exactly the text shown in this row.
			final String order = mess;
			view.findViewById(R.id.reqprint).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					print(order);
				}
			});
			// Reply buttons show only for new orders of this branch; reqw shows for every order of
			// this branch ("x"), new or answered, and never for management copies.
			view.findViewById(R.id.reqreplay).setVisibility(typ.equals("x") && replay.equals("0") ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.reqw).setVisibility(typ.equals("x") ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.reqok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepting needs no typed text; this message becomes the reply stored
					// locally, and trans selects accepted orders by this exact text.
					snd(l, "o", "تم استلام طلب العميل والموافقه عليه", "");
				}
			});
			view.findViewById(R.id.reqno).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A refusal needs a reason of at least 6 characters; the fifth argument is the
					// prefix line.
					ask(l, "اكتب سبب رفض الطلب", "ارسال الرفض", 6, "r", "تم رفض الطلب بسبب");
				}
			});
			view.findViewById(R.id.reqtxt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A message to management needs one character; mess is empty, so the typed
					// text is the whole reply.
					ask(l, "اكتب رسالتك الى الاداره العامه", "ارسال", 1, "t", "");
				}
			});
			view.findViewById(R.id.reqblk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation first, because snd then writes "h" entries for the
					// other devices as well as the local blacklist row.
					new AlertDialog.Builder(getActivity())
							.setMessage("هل انت متاكد من وضع هذا العميل بالقائمه السوداء في جميع الفروع؟")
							.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									snd(l, "b", "تم وضع العميل في القائمه السوداء", "");
								}
							}).setNegativeButton("لا", null).setIcon(R.drawable.alertblock)
							.setTitle("تنبيه!").setCancelable(false).show();
				}
			});
			view.findViewById(R.id.reqadd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// WActivity shows this branch's menu (the selected branch) and copies its cart
					// into additionw under these two prefs; the service then sends each row to "aa".
					Global.SavePreferences("id_shard", l.getF11(), getActivity());
					Global.SavePreferences("device_shard", l.getF9(), getActivity());
					dbc.getInstance(getActivity()).update_selected_br();
					dbc.getInstance(getActivity()).update_selected_brm(Global.getSerial(getActivity()));
					startActivity(new Intent(getActivity(), WActivity.class));
				}
			});
			view.findViewById(R.id.reqret).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Built from the same items array, so the chosen index maps to the raw item
					// passed to sndreturn.
					String[] lines = new String[items.length];
					for (int i = 0; i < items.length; i++) {
						lines[i] = item(items[i]);
					}
					new AlertDialog.Builder(getActivity()).setTitle("اختر الوجبه المرجعه")
							.setItems(lines, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sndreturn(l, items[which]);
								}
							}).setNegativeButton("الغاء", null).show();
				}
			});
			return view;
		}
	}
}
