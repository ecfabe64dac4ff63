/*
 * Shows a date-filtered, searchable list of requests read from the local dbc store and lets the
 * user answer each one. onCreateView sets today's date and wires the search field and date picker,
 * and each of them calls listfill to rebuild myArrayAdapter over the rows dbc returns. Row buttons
 * dial, open a map, copy the device value, or start a reply. snd writes the answer under the
 * Firebase "m" node, then chains to sndlockforallbr for code "b" and to sndmm, which writes under
 * "mm", updates the local record and badge, and refreshes the list. sendSMS is the text-message
 * path and also ends in sndmm, while the shared progressDialog is shown by each button before a
 * chain starts and dismissed by its callbacks.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the Firebase refs, the progress dialog and the list state shared by the click handlers,
 * the async callbacks and listfill.
 */
public class frgreplay extends Fragment {
	/**
	 * root is reassigned each time snd or sndmm runs, and rootb each time sndlockforallbr runs;
	 * each listener is attached to the ref current at that moment.
	 */
	private DatabaseReference root, rootb;
	/**
	 * Created by a row button just before a send and dismissed from the Firebase or SMS callbacks,
	 * so it must be set before snd, sndmm or sendSMS is called.
	 */
	ProgressDialog progressDialog;
	TextView dat;
	private ListView lstv;
	/**
	 * Loaded by listfill; the adapter reads its q and fr keys while binding rows, so listfill has
	 * to run before any row is drawn.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Keeps the last picked date so the picker reopens on it; it starts at the current time.
	 */
	Calendar myCalendar = Calendar.getInstance();
	TextView srch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frstlogin, container, false);
		// chkm_y is asked first; if it returns false or throws, ext is called, and a throw from
		// ext is ignored so the view is still built.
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
		LinearLayout srchbox = (LinearLayout) view.findViewById(R.id.srch_box);
		srchbox.setVisibility(View.VISIBLE);
		dat = (TextView) view.findViewById(R.id.dattxt);
		srch = (TextView) view.findViewById(R.id.textsrch);
		Button clr = (Button) view.findViewById(R.id.clear);
		clr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears when there is text; setText then fires afterTextChanged, which
				// refills the list with no filter.
				if (srch.getText().toString().length() > 0) {
					srch.setText("");
					Global.SavePreferences("shrchstr", "", getActivity());
				}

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
				// Runs on every edit: a non-empty query refilters the current date's rows and is
				// saved under shrchstr, an empty one shows all rows and saves an empty value.
				if (srch.getText().toString().length() > 0) {
					listfill(dat.getText().toString(), srch.getText().toString());
					Global.SavePreferences("shrchstr", srch.getText().toString(), getActivity());
				} else {
					listfill(dat.getText().toString(), "");
					Global.SavePreferences("shrchstr", "", getActivity());
				}

			}
		});
		// Locale.US fixes the digits of the dd/MM/yyyy text, which is used both on screen and as
		// the date passed to listfill.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		Date date = new Date();
		dat.setText(sdf.format(date));
		// Today's date is saved and the list is filled once before any user input.
		Global.SavePreferences("datstr", dat.getText().toString(), getActivity());
		listfill(dat.getText().toString(), srch.getText().toString());
		/* adapt new date */
		final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
				// as given; picking March arrives as 2 and is formatted as 03.
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DATE, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				dat.setText(sdf.format(myCalendar.getTime()));
				Global.SavePreferences("datstr", dat.getText().toString(), getActivity());
				listfill(dat.getText().toString(), srch.getText().toString());
			}
		};
		dat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is asynchronous, so the save after show stores the date shown before
				// picking; the newly picked date is saved in onDateSet.
				new DatePickerDialog(getActivity(), date2, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
				Global.SavePreferences("datstr", dat.getText().toString(), getActivity());
			}
		});

		return view;
	}

	/**
	 * Records a reply under mm/<id> with w (reply code), d (server timestamp), t (typ, "net" or
	 * "sms" from the callers) and m (reast, only when non-empty). A single read of the whole mm
	 * node follows, and its callback finishes the local side: it dismisses progressDialog, stores
	 * dev under serial/blk for code "b", writes mess with the reason appended to the local record
	 * via update_n, and recomputes the badge.
	 */
	private void sndmm(final Context cnx, final String dev, final String id, final String wht, final String mess,
			final String reast, final String typ) {
		try {
			root = FirebaseDatabase.getInstance().getReference();
		} catch (Exception e) {
		}

		root = FirebaseDatabase.getInstance().getReference().child("mm");
		HashMap<String, Object> map = new HashMap<String, Object>();
		root.updateChildren(map);
		DatabaseReference message_root = root.child(id);
		final Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("w", wht);
		// ServerValue.TIMESTAMP is replaced by the server's clock when written, so d does not
		// depend on the device time.
		map2.put("d", ServerValue.TIMESTAMP);
		map2.put("t", typ);
		if (!reast.equalsIgnoreCase("")) {
			map2.put("m", reast);
		}
		message_root.updateChildren(map2);
		// Used only as a completion signal; the snapshot itself is never read.
		root.addListenerForSingleValueEvent(new ValueEventListener() {

			public void onDataChange(DataSnapshot dataSnapshot) {
				try {
					progressDialog.dismiss();
					if (wht.equalsIgnoreCase("b")) {
						dbc.getInstance(getActivity()).insert("serial", dev, "blk");
					}
					if (!reast.equalsIgnoreCase("")) {
						dbc.getInstance(getActivity()).update_n(id, mess + "\nبسبب: " + reast, "n",
								Global.dnow("n"));
					} else {
						dbc.getInstance(getActivity()).update_n(id, mess, "n", Global.dnow("n"));
					}
					// The badge shows the sum of messbrnotreplay for x, xm and n; counts of 2, 0
					// and 3 show 5.
					MainActivityM.getInstance().addBadgeView4(getActivity(),
							(dbc.getInstance(getActivity()).messbrnotreplay("x")
									+ dbc.getInstance(getActivity()).messbrnotreplay("xm")
									+ dbc.getInstance(getActivity()).messbrnotreplay("n")));
					Global.don(getActivity(), mess);
					// Adds a local reqn entry for each completed reply.
					dbc.getInstance(getActivity()).insert("reqn", "1", "reqcnt");
				} catch (Exception e) {
					progressDialog.dismiss();
					return;
				}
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

	/**
	 * Sends the answer for request id under m/<id> with w, a server timestamp and, when given, the
	 * reason m. Once the single read on m returns, it stores a local block and spreads it to every
	 * serial via sndlockforallbr for code "b", then calls sndmm with typ "net". Each step sits in
	 * its own try, so a failure in one does not skip the next.
	 */
	private void snd(final Context cnx, final String dev, final String id, final String wht, final String mess,
			final String reast) {
		try {
			root = FirebaseDatabase.getInstance().getReference();
		} catch (Exception e) {
		}

		root = FirebaseDatabase.getInstance().getReference().child("m");
		HashMap<String, Object> map = new HashMap<String, Object>();
		root.updateChildren(map);
		DatabaseReference message_root = root.child(id);
		final Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("w", wht);
		map2.put("d", ServerValue.TIMESTAMP);
		if (!reast.equalsIgnoreCase("")) {
			map2.put("m", reast);
		}
		message_root.updateChildren(map2);
		root.addListenerForSingleValueEvent(new ValueEventListener() {

			public void onDataChange(DataSnapshot dataSnapshot) {
				try {
					if (wht.equalsIgnoreCase("b")) {
						dbc.getInstance(getActivity()).insert("serial", dev, "blk");
					}
				} catch (Exception e) {
				}
				try {
					if (wht.equalsIgnoreCase("b")) {
						sndlockforallbr(cnx, dev, id);
					}
				} catch (Exception e) {
				}
				try {
					if (!reast.equalsIgnoreCase("")) {
						sndmm(cnx, dev, id, wht, mess, reast, "net");
					} else {
						sndmm(cnx, dev, id, wht, mess, "", "net");
					}
				} catch (Exception e) {
					Global.don(getActivity(), "هناك خطأ");
					progressDialog.dismiss();
				}
			}

			// A rejected read ends the wait and shows a connection toast; sndmm is not reached, so
			// nothing is written under mm.
			public void onCancelled(DatabaseError databaseError) {
				progressDialog.dismiss();
				Global.don(getActivity(), "هناك خطأ تاكد من اتصالك بالنت1");
			}
		});
	}

	/**
	 * View holder cached in each row's tag, so findViewById runs only when a row view is first
	 * inflated.
	 */
	static class ListContent {
		TextView mess, device, dat, wht, id, loc, isnew;
		Button whtdo, cal, block, showmap, asms, rev;
	}

	/**
	 * Writes one entry per serial returned by dbc.getserial for this device's Global.getSerial
	 * value, under h/<id>,<serial> with s, a server timestamp and w = "b"; id 77 with serial S1
	 * gives the key "77,S1". An empty list writes nothing but still attaches the listener.
	 */
	private void sndlockforallbr(final Context cnx, final String dev, final String id) {
		final ArrayList<list> data = new ArrayList<list>();
		final ArrayList<list> lstser = dbc.getInstance(getActivity())
				.getserial(Global.getSerial(cnx));
		try {
			rootb = FirebaseDatabase.getInstance().getReference();
		} catch (Exception e) {
		}

		rootb = FirebaseDatabase.getInstance().getReference().child("h");
		for (int i = 0; i < lstser.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String key = id + "," + lstser.get(i).getF1();
			rootb.updateChildren(map);
			DatabaseReference message_root = rootb.child(key);
			final Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("s", lstser.get(i).getF1());
			map2.put("d", ServerValue.TIMESTAMP);
			map2.put("w", "b");
			message_root.updateChildren(map2);
		}
		// Only the failure path acts: a rejected read dismisses the dialog inside a try, so the
		// connection toast still shows if that throws.
		rootb.addListenerForSingleValueEvent(new ValueEventListener() {

			public void onDataChange(DataSnapshot dataSnapshot) {

			}

			public void onCancelled(DatabaseError databaseError) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				Global.don(getActivity(), "تاكد من اتصالك بالنت");
			}
		});
	}

	/**
	 * Binds each list row to the row layout and its action buttons; positions index straight into
	 * lista, which is held by reference as passed in.
	 */
	private class myArrayAdapter extends BaseAdapter {
		ArrayList<list> lista = new ArrayList<list>();
		private Activity context;

		public myArrayAdapter(ArrayList<list> lista, Activity context) {
			super();
			this.lista = lista;
			this.context = context;
		}

		public int getCount() { // كم عدد عناصر المصفوفه
			return lista.size();
		}

		/**
		 * Returns the position itself, not the row object; code needing the row reads lista
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View view, ViewGroup parent) {
			ListContent holder = null;
			// Inflates a view and caches its holder only when no view is given; recycled views
			// reuse the holder from their tag.
			if (view == null) {
				// تخزين عناصر الواجهه من ملف الxml
				view = context.getLayoutInflater().inflate(R.layout.listitem, null);
				holder = new ListContent();
				holder.mess = (TextView) view.findViewById(R.id.messege);
				holder.device = (TextView) view.findViewById(R.id.device);
				holder.dat = (TextView) view.findViewById(R.id.dattxt);
				holder.wht = (TextView) view.findViewById(R.id.wht);
				holder.loc = (TextView) view.findViewById(R.id.loc);
				holder.id = (TextView) view.findViewById(R.id.id);
				holder.isnew = (TextView) view.findViewById(R.id.isnew);
				holder.whtdo = (Button) view.findViewById(R.id.whtdo);
				holder.showmap = (Button) view.findViewById(R.id.showmap);
				holder.block = (Button) view.findViewById(R.id.block);
				holder.cal = (Button) view.findViewById(R.id.cal);
				holder.asms = (Button) view.findViewById(R.id.asms);
				holder.rev = (Button) view.findViewById(R.id.rev);

				view.setTag(holder);
			} else {
				holder = (ListContent) view.getTag();
			}
			// The isnew label depends on F15 and on get_previous_replay lookups by F10 and F12.
			// With F15 "1" the label always shows, and an empty result from the "0" lookup adds
			// the note about more than one activation request. Otherwise a non-empty "1" lookup
			// shows the previous reply.
			if (lista.get(pos).getF15().equalsIgnoreCase("1")) {
				holder.isnew.setVisibility(View.VISIBLE);
				try {
					String prev = dbc.getInstance(getActivity()).get_previous_replay("0", "n",
							lista.get(pos).getF10(), lista.get(pos).getF12());
					if (prev.equalsIgnoreCase("")) {
						holder.isnew.setText("عميل جديد\n"+"يوجد اكثر من طلب تفعيل لهذا العميل ابحث بحسب رقم الجهاز");
					} else {
						holder.isnew.setText("عميل جديد");
					}
				} catch (Exception e) {
					holder.isnew.setText("عميل جديد");
				}
			} else {
				// Both branches set visibility as well as text, because the view may be recycled
				// from a row that showed or hid the label.
				try {
					String prev = dbc.getInstance(getActivity()).get_previous_replay("1", "n",
							lista.get(pos).getF10(), lista.get(pos).getF12());
					if (prev.equalsIgnoreCase("")) {
						holder.isnew.setVisibility(View.GONE);
					} else {
						holder.isnew.setVisibility(View.VISIBLE);
						try {
							String prev2 = dbc.getInstance(getActivity()).get_previous_replay("0",
									"n", lista.get(pos).getF10(), lista.get(pos).getF12());
							if (prev2.equalsIgnoreCase("")) {
								holder.isnew.setText("تم الرد على هذا العميل من قبل والرد كان:\n" + prev + "\nويوجد لهذا العميل اكثر من طلب تفعيل ابحث بحسب رقم الجهاز");
							} else {
								holder.isnew.setText("تم الرد على هذا العميل من قبل والرد كان:\n" + prev);
							}

						} catch (Exception e) {
							holder.isnew.setText("تم الرد على هذا العميل من قبل والرد كان:\n" + prev);
						}
					}
				} catch (Exception e) {
					// If the "1" lookup throws, the "0" lookup alone decides: an empty result
					// shows only the multiple-request note, while any other result or a second
					// throw hides the label.
					try {
						String prev2 = dbc.getInstance(getActivity()).get_previous_replay("0", "n",
								lista.get(pos).getF10(), lista.get(pos).getF12());
						if (prev2.equalsIgnoreCase("")) {
							holder.isnew.setVisibility(View.VISIBLE);
							holder.isnew.setText("يوجد لهذا العميل اكثر من طلب تفعيل ابحث بحسب رقم الجهاز");
						} else {
							
							holder.isnew.setVisibility(View.GONE);
						}

					} catch (Exception ex) {
						holder.isnew.setVisibility(View.GONE);
					}
				}
			}
			// Everything below sits in one try: a throw leaves the rest of the row unbound, but
			// the view is still returned.
			try {

				holder.id.setText(lista.get(pos).getF12());
				holder.device.setText(lista.get(pos).getF10());
				holder.dat.setText(lista.get(pos).getF11());
				holder.wht.setText(lista.get(pos).getF1());
				holder.loc.setText(lista.get(pos).getF9());
				// The q preference picks the message layout: "2" shows the same fields as "1" and
				// adds F13 after a reply label.
				if (sharedPreferences.getString("q", "").equalsIgnoreCase("1")) {
					holder.mess.setText("طلب تفعيل التطبيق " + lista.get(pos).getF16() + "\n\n" + "الاسم:"
							+ lista.get(pos).getF2() + "\n" + "الجوال:" + lista.get(pos).getF4() + "\n" + "المحافظه:"
							+ lista.get(pos).getF5() + "\n" + "المنطقه:" + lista.get(pos).getF6() + "\n" + "نوع المكان:"
							+ lista.get(pos).getF7() + "\n" + "وصف العنوان:" + lista.get(pos).getF8());
				} else if (sharedPreferences.getString("q", "").equalsIgnoreCase("2")) {
					holder.mess.setText("طلب تفعيل التطبيق " + lista.get(pos).getF16() + "\n\n" + "الاسم:"
							+ lista.get(pos).getF2() + "\n" + "الجوال:" + lista.get(pos).getF4() + "\n" + "المحافظه:"
							+ lista.get(pos).getF5() + "\n" + "المنطقه:" + lista.get(pos).getF6() + "\n" + "نوع المكان:"
							+ lista.get(pos).getF7() + "\n" + "وصف العنوان:" + lista.get(pos).getF8() + "\n\n"
							+ "الرد:" + lista.get(pos).getF13() + "");
				}
				if (holder.wht.getText().toString().equalsIgnoreCase("a")) {
					holder.whtdo.setText("تفعيل عبر الانترنت");
				}
				// h is a final copy of holder so the listeners below can use it; they read device
				// and id from the bound TextViews at click time.
				final ListContent h = holder;
				holder.device.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// Copies the shown device value (F10) to the clipboard so it can be pasted
						// into the search field, whose match includes F10.
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("text",
								h.device.getText().toString());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(context, "تم نسخ رقم الجهاز يمكنك لصقه في مربع البحث", Toast.LENGTH_SHORT).show();
					}
				});
				// An fr value of "1" hides the four buttons that send answers; both branches are
				// set because rows are recycled.
				if (sharedPreferences.getString("fr", "").equalsIgnoreCase("1")) {
					holder.whtdo.setVisibility(View.GONE);
					holder.asms.setVisibility(View.GONE);
					holder.block.setVisibility(View.GONE);
					holder.rev.setVisibility(View.GONE);
				} else {
					holder.whtdo.setVisibility(View.VISIBLE);
					holder.asms.setVisibility(View.VISIBLE);
					holder.block.setVisibility(View.VISIBLE);
					holder.rev.setVisibility(View.VISIBLE);
				}
				holder.cal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Lists the numbers to dial: F3 only when longer than 3 characters,
						// skipped if reading it throws, then F4 always. An F3 of "123" is left
						// out, while "1234" is listed first.
						final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.adremail);
						dialog.show();
						Button cncl = (Button) dialog.findViewById(R.id.adremailcancel);
						TextView tt = (TextView) dialog.findViewById(R.id.penadd);
						tt.setText("اضغط على الرقم الذي تريد الاتصال به");
						cncl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						ListView lis = (ListView) dialog.findViewById(R.id.listv1);
						final ArrayList<String> item = new ArrayList<String>();
						item.clear();
						try {
							if (lista.get(pos).getF3().length() > 3) {
								item.add(lista.get(pos).getF3());
							}
						} catch (Exception ex) {
						}
						item.add(lista.get(pos).getF4());

						try {
							ArrayAdapter<String> adapter;
							adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, item);
							lis.setAdapter(adapter);
						} catch (Exception ex) {
						}

						lis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									String c = (String) parent.getItemAtPosition(position);
									Uri number = Uri.parse("tel:" + c);
									// ACTION_DIAL only opens the dialer with the number filled in,
									// so no call permission is needed; a missing dialer app throws
									// and the toast is shown.
									Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
									startActivity(callIntent);

								} catch (Exception ex) {
									Toast.makeText(getActivity(), "جوالك لا يدعم الاتصال المباشر من التطبيق",
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
				// Starts the internet path with code "d" and no reason; the progress dialog stays
				// up until a snd or sndmm callback dismisses it.
				holder.whtdo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage("الرجاء الانتظار....");
						progressDialog.show();
						progressDialog.setCancelable(false);
						snd(getActivity(), h.device.getText().toString(), h.id.getText().toString(), "d",
								"تم إرسال تفعيل التطبيق عن طريق النت الى العميل", "");
					}
				});
				holder.rev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_Panel);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.displayscr);
						dialog.show();
						final EditText mess = (EditText) dialog.findViewById(R.id.messege);
						mess.setHint("اكتب رساله سبب الرفض");
						Button sbm = (Button) dialog.findViewById(R.id.reply);
						sbm.setText("ارسال الرفض");
						sbm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The reason must be longer than 5 characters: 5 characters is
								// refused with a toast, while 6 goes on to snd with code "ra".
								if (mess.getText().toString().length() > 5) {
									progressDialog = new ProgressDialog(context);
									progressDialog.setMessage("الرجاء الانتظار....");
									progressDialog.show();
									progressDialog.setCancelable(false);
									snd(getActivity(), h.device.getText().toString(), h.id.getText().toString(), "ra",
											"تم إرسال رفض تفعيل التطبيق الى العميل", mess.getText().toString());
									// The input dialog closes at once; the progress dialog covers
									// the wait.
									dialog.dismiss();
								} else {
									Toast.makeText(getActivity(), "يجب كتابه سبب الرفض", Toast.LENGTH_SHORT).show();
								}
							}
						});
						Button cncl = (Button) dialog.findViewById(R.id.cancel);
						cncl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
				holder.asms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the positive button sends; the SMS goes to F4, the same number
						// shown in the confirmation.
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									progressDialog = new ProgressDialog(context);
									progressDialog.setMessage("الرجاء الانتظار....");
									progressDialog.show();
									progressDialog.setCancelable(false);
									sendSMS(lista.get(pos).getF4(),
											"تم تفعيل تطبيق وجبات النخيل شكرا لاختيارك مطاعم النخيل", context,
											h.device.getText().toString(), h.id.getText().toString());

									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// No button clicked
									break;
								}
							}

						};
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(
								"سيتم ارسال رساله التفعيل الى الرقم\n" + lista.get(pos).getF4())
								.setPositiveButton("نعم", dialogClickListener)
								.setNegativeButton("الغاء", dialogClickListener).setIcon(R.drawable.alert)
								.setTitle("تنبيه!                                    ").setCancelable(false).show();
					}
				});
				holder.showmap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// F9 is read as "lat,lng"; "1.5,2.5" passes the length check (7 > 4) and
						// splits into "1.5" and "2.5". Both are saved with map set to "1" before
						// LocationActivity starts.
						if (lista.get(pos).getF9().length() > 4) {
							Global.SavePreferences("map", "1", getActivity());
							String lt_ln = lista.get(pos).getF9();
							String[] parts = lt_ln.split(",");
							String loc_lat = parts[0];
							String loc_lng = parts[1];
							Global.SavePreferences("lat", String.valueOf(loc_lat), getActivity());
							Global.SavePreferences("lng", String.valueOf(loc_lng), getActivity());
							Intent intent = new Intent(getActivity(), LocationActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(context, "لم يحدد العميل موقعه بالخريطه", Toast.LENGTH_SHORT).show();
						}
					}
				});
				holder.block.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									progressDialog = new ProgressDialog(context);
									progressDialog.setMessage("الرجاء الانتظار....");
									progressDialog.show();
									progressDialog.setCancelable(false);
									// Code "b" makes snd also store the block locally and write
									// one h entry per serial before sndmm runs.
									snd(getActivity(), h.device.getText().toString(), h.id.getText().toString(), "b",
											"تم وضعه في القائمه السوداء", "");
									// Yes button clicked
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									// No button clicked
									break;
								}
							}

						};
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(
								"هل انت متاكد من وضع هذا العميل بالقائمه السوداء في جميع الفروع؟")
								.setPositiveButton("نعم", dialogClickListener)
								.setNegativeButton("لا", dialogClickListener).setIcon(R.drawable.alertblock)
								.setTitle("تنبيه!                                    ").setCancelable(false).show();
					}
				});
			} catch (Exception e) {
			}
			return (view);
		}
	}

	/**
	 * Sends sms_body to mobile_number as a multipart text and waits for the sent broadcast. Only
	 * an OK result continues to sndmm with code "d" and typ "sms"; every other result code ends
	 * with a toast and no record written. progressDialog must already be showing, since the
	 * receiver dismisses it.
	 */
	private void sendSMS(String mobile_number, final String sms_body, final Context cnx, final String dev,
			final String idp) {

		SharedPreferences sharedPreferences2 = cnx.getSharedPreferences("MY_SHARED_PREF_YM", cnx.MODE_PRIVATE);
		String m_n = sharedPreferences2.getString("wht", "");

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		PendingIntent sentPI = PendingIntent.getBroadcast(cnx, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(cnx, 0, new Intent(DELIVERED), 0);
		// ---when the SMS has been sent---
		cnx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// One answer per send: left registered, this receiver would answer its request
				// again on every later send. The wait ends whatever the result.
				cnx.unregisterReceiver(this);
				progressDialog.dismiss();
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(cnx, "تم ارسال الرساله بنجاح", Toast.LENGTH_LONG).show();
					sndmm(getActivity(), dev, idp, "d", "تم إرسال تفعيل التطبيق عن طريق الرسائل الى العميل", "",
							"sms");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(cnx, "فشل في الأرسال.يرجى التأكد من وجود رصيد كافي او وجود تغطية في موبايلك",
							Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(cnx, "الخدمة غير متوفرة", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(cnx, "لا يوجد شريحة", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(cnx, "لا يوجد تغطية", Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(cnx, "لم يتم الارسال لن يتم اعتماد العملية", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}, new IntentFilter(SENT));
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits a body too long for one SMS; a short body gives a single part.
		ArrayList<String> parts = sms.divideMessage(sms_body);
		final int numParts = parts.size();
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>();
		// Each part gets a sent and a delivered intent; they share one action and request code, so
		// every part's sent broadcast matches the one receiver registered above.
		for (int i = 0; i < numParts; i++) {
			sentIntents.add(PendingIntent.getBroadcast(cnx, 0, new Intent(SENT), 0));
			deliverIntents.add(PendingIntent.getBroadcast(cnx, 0, new Intent(DELIVERED), 0));
		}
		// ---for multi-parts sms---
		sms.sendMultipartTextMessage(mobile_number, null, parts, sentIntents, deliverIntents);
	}

	/**
	 * Rebuilds the adapter for date dt: q "1" loads get_messbr("0", "n", dt), q "2" loads
	 * get_messbr("1", "n", dt), and any other q leaves the list as it was. A non-empty srcch only
	 * switches filtering on; the match itself uses the current search field text.
	 */
	private void listfill(String dt, String srcch) {
		// Reloaded on each call so the adapter sees the latest q and fr values.
		sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF_YM",
				getActivity().MODE_PRIVATE);

		if (srcch.length() > 0) {
			ArrayList<list> lstsrch = new ArrayList<list>();
			ArrayList<list> lst = new ArrayList<list>();
			if (sharedPreferences.getString("q", "").equalsIgnoreCase("1")) {
				try {
					lst = dbc.getInstance(getActivity()).get_messbr("0", "n", dt);
					for (int i = 0; i < lst.size(); i++) {
						// A row matches when the joined text of F1 to F7 plus F10, F12, F13 and
						// F14 contains the query, case-sensitively and with no separators. For
						// example, F2 "ab" and F3 "cd" join to "abcd", so the query "bc" matches
						// across the two fields.
						if ((lst.get(i).getF1() + lst.get(i).getF2() + lst.get(i).getF3() + lst.get(i).getF4()
								+ lst.get(i).getF5() + lst.get(i).getF6() + lst.get(i).getF7()).concat(
										lst.get(i).getF10() + lst.get(i).getF12() + lst.get(i).getF13() + lst.get(i).getF14())
								.contains(srch.getText().toString())) {
							lstsrch.add(lst.get(i));
						}
					}
					// Each call sets a fresh adapter holding exactly the filtered rows; an
					// exception from dbc leaves the previous adapter in place.
					myArrayAdapter adapter = new myArrayAdapter(lstsrch, getActivity());
					lstv.setAdapter(adapter);
				} catch (Exception er) {
				}
			} else if (sharedPreferences.getString("q", "").equalsIgnoreCase("2")) {
				try {
					lst = dbc.getInstance(getActivity()).get_messbr("1", "n", dt);
					for (int i = 0; i < lst.size(); i++) {
						if ((lst.get(i).getF1() + lst.get(i).getF2() + lst.get(i).getF3() + lst.get(i).getF4()
								+ lst.get(i).getF5() + lst.get(i).getF6() + lst.get(i).getF7()).concat(
										lst.get(i).getF10() + lst.get(i).getF12() + lst.get(i).getF13() + lst.get(i).getF14())
								.contains(srch.getText().toString())) {
							lstsrch.add(lst.get(i));
						}
					}
					myArrayAdapter adapter = new myArrayAdapter(lstsrch, getActivity());
					lstv.setAdapter(adapter);
				} catch (Exception er) {
					er.printStackTrace();
				}

			}

		} else {
			// With no query, the rows from dbc go straight to the adapter unfiltered.
			if (sharedPreferences.getString("q", "").equalsIgnoreCase("1")) {
				try {
					myArrayAdapter adapter = new myArrayAdapter(
							dbc.getInstance(getActivity()).get_messbr("0", "n", dt), getActivity());
					lstv.setAdapter(adapter);
				} catch (Exception er) {
				}
			} else if (sharedPreferences.getString("q", "").equalsIgnoreCase("2")) {
				try {
					myArrayAdapter adapter = new myArrayAdapter(
							dbc.getInstance(getActivity()).get_messbr("1", "n", dt), getActivity());
					lstv.setAdapter(adapter);
				} catch (Exception er) {
					er.printStackTrace();
				}
			}
		}

	}
}
