/*
 * Static helpers shared by the app: a private preferences file "MY_SHARED_PREF_YM" written through
 * SavePreferences, a message dialog, Firebase Realtime Database writes, a device identifier
 * lookup, date formatting and notifications. Each of the four notification methods reads and bumps
 * the counter "idnotif" in that file, then uses the new value as both the notification id and the
 * channel name suffix, so every call gets a fresh channel. The Firebase methods use single-value
 * listeners, so their callbacks run later and read the static references rootexchane and rootok.
 */
package com.ixbelor.wgbatkrmosh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**This is class for reuseable snippet */
public class Global {
    /**
     * Reassigned on each updateexchangevalue call and read again inside its listeners, so
     * overlapping calls share the latest reference.
     */
    private static DatabaseReference rootexchane;
    /**
     * commit writes synchronously, so a read of the same file right after, as in the notification
     * methods, sees the new value.
     */
    public static void SavePreferences(String key, String value,Context cnx) {


        SharedPreferences sharedPreferences = cnx.getSharedPreferences(
                "MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Shows a titleless panel dialog with the dialog_radio_button_color layout, puts txt into its
     * body view, and wires the OK button to dismiss it; nothing else happens on close.
     */
    public static void don(final Activity a, String txt) {

        final Dialog d = new Dialog(a,android.R.style.Theme_Light_Panel);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_radio_button_color);

        d.show();


        TextView txtcap = (TextView) d.findViewById(R.id.txtdialog_body);
        txtcap.setText(txt);

        Button btnok = (Button) d.findViewById(R.id.btndialog_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();

            }
        });
    }



    /**
     * Reads every child of "ch" once, and for each child starts a second single read of "ch",
     * finds that same child by key and writes its filedname value plus one, stored as a string, so
     * "4" becomes "5". The progress dialog is dismissed and, when withmess is true, m is shown
     * once per child written. A field that is missing or not a whole number throws inside the
     * first callback, and that callback has no catch.
     */
    public static void updateexchangevalue(final String filedname,final String m,final Activity cnx,final ProgressDialog prog,final boolean withmess) {
        /*
        increment the value of the given field
        in every child of "ch"
        */
        try {
            rootexchane = FirebaseDatabase.getInstance().getReference().child("ch");
            //read the current value of the field
            rootexchane.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    // Each child starts its own nested read, so a node with three children causes
                    // three further reads of the whole "ch" node.
                    for (final DataSnapshot ds : snapshot.getChildren()) {
                        Map<String, Object> mm = (Map<String, Object>) ds.getValue();
                        // The value comes from this first snapshot, so the write adds one to what
                        // was seen here, not to what the second read returns.
                        final int lastvalue = Integer.parseInt(mm.get(filedname).toString());
                        //write the incremented value back

                        rootexchane.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for(DataSnapshot dds: snapshot.getChildren()){
                                    if (!dds.getKey().equals(ds.getKey())) continue; // each child gets its own value plus one
                                    // A failure to dismiss is ignored so the write still runs.
                                    try{prog.dismiss();}catch (Exception s){}

                                    try {
                                        dds.getRef().child(filedname).setValue(String.valueOf(lastvalue + 1));
                                        if (withmess==true){
                                            don(cnx,m);
                                        }
                                    }catch (Exception e){}

                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError e) {
                                // On a cancelled read the dialog is closed and a connection-error
                                // toast is shown; nothing is written.
                                try{prog.dismiss();}catch (Exception s){}
                                Toast.makeText(cnx,"هناك خطا تاكد من اتصالك بالنت2",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError e) {
                    try{prog.dismiss();}catch (Exception s){}
                    Toast.makeText(cnx,"هناك خطا تاكد من اتصالك بالنت2",Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception r){}
    }

    /**
     * Reassigned by each snd call and read again in its listener.
     */
    private static DatabaseReference rootok;
    /**
     * Writes replycode and a server timestamp under m/r_id, then after one read of "m" records the
     * outcome locally: a "b" code stores id with "serial" and "blk" through db.insert, update_n
     * stores mess for r_id and node with the current time, and the entry node/nodekey is removed
     * from the database. Errors in these local steps are ignored, and a cancelled read does
     * nothing.
     */
    public static void snd(final Context cnx, final String id, final String r_id, final String replycode, final String nodekey, final String mess, final String node){
        final dbc db = new dbc(cnx);
        try{
            rootok= FirebaseDatabase.getInstance().getReference();
        }catch (Exception e){}
        rootok= FirebaseDatabase.getInstance().getReference().child("m");

        // Updating with an empty map sets no fields.
        Map<String,Object> m=new HashMap<String, Object>();
        rootok.updateChildren(m);
        /*
            write the value and a server timestamp under the request's key r_id
             */
        DatabaseReference replyRoot=rootok.child(r_id);

        Map<String,Object> reply=new HashMap<String, Object>();
        reply.put("w",replycode);
        reply.put("d", ServerValue.TIMESTAMP);
        // Only "w" and "d" are set, so other fields under r_id stay as they are;
        // ServerValue.TIMESTAMP is replaced by the server with its time in milliseconds.
        replyRoot.updateChildren(reply);

        // The local steps run when this read answers; the listener does not check that the write
        // above succeeded.
        rootok.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    if (replycode.equalsIgnoreCase("b")){
                        db.insert("serial",id,"blk");
                    }
                    db.update_n(r_id, mess, node, Global.dnow("n"));

                    FirebaseDatabase.getInstance().getReference().child(node).child(nodekey).removeValue();
                }catch (Exception e){}
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
            }
        });

    }
    /**
     * Returns a device identifier, trying the SIM serial number first, then the telephony device
     * id, then Settings.Secure.ANDROID_ID. An exception, a null or an empty value from one source
     * moves on to the next.
     */
    @SuppressLint("MissingPermission")
    public static String getSerial(Context cnx) {
        String deviceid="";

        TelephonyManager telephonyManager =(TelephonyManager) cnx.getSystemService(cnx.TELEPHONY_SERVICE);
        try {
            deviceid = telephonyManager.getSimSerialNumber();
            // A null serial throws here, so the catch tries the device id next.
            if (deviceid.length() <= 0) {
                deviceid = telephonyManager.getDeviceId().toString();
            }
        } catch (Exception e) {
            try {
                deviceid = telephonyManager.getDeviceId().toString();
            } catch (Exception t) {
                deviceid = Settings.Secure.getString(cnx.getContentResolver(),Settings.Secure.ANDROID_ID);
            }

            // The toast only warns when the catch's fallbacks still left an empty or null value;
            // the final check below still runs.
            try{if(deviceid.length()>0){}else
            {   Toast.makeText(cnx,"لم يتم التعرف على الجهاز",Toast.LENGTH_LONG).show();}
            }catch (Exception t){Toast.makeText(cnx,"لم يتم التعرف على الجهاز",Toast.LENGTH_LONG).show();}
        }
        try {
            // Last fallback: an empty or null identifier at this point is replaced with
            // ANDROID_ID.
            if (deviceid.length() > 0) {
            } else {
                deviceid = Settings.Secure.getString(cnx.getContentResolver(),Settings.Secure.ANDROID_ID);
            }
        }catch (Exception r){
            deviceid = Settings.Secure.getString(cnx.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return deviceid;
    }
    /**
     * This method is converting time in milliseconds to proper date format
     *
     * @param time (in milliseconds)
     * @return formatted date
     */
    public static String convertLongtoDate(Long time) {
        // Uses a fixed GMT+3 offset whatever the device zone, with a 12-hour clock and US AM/PM
        // markers, so 0 gives "01/01/1970 03:00:00 AM".
        Date date = new Date(time);
        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a",Locale.US);
        formatDate.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return formatDate.format(date);
    }

    /**
     * Formats the current time in the device zone: "n" gives day/month/year with a 12-hour time
     * and AM/PM, "un" gives the same fields as digits only with no separators, and "t" gives hour
     * and minute with AM/PM. Any other code leaves the pattern empty, which formats to an empty
     * string.
     */
    public  static  String dnow(String fmt){
        String f_date="";
        if(fmt.equalsIgnoreCase("n")){
            f_date="dd/MM/yyyy hh:mm:ss a";
        }else if(fmt.equalsIgnoreCase("un")){
            f_date="ddMMyyyyhhmmss";}
        else if(fmt.equalsIgnoreCase("t")){
            f_date="hh:mm a";
        }

        SimpleDateFormat sdf=new SimpleDateFormat(f_date, Locale.US);
        return sdf.format(new Date());


    }
    public static boolean isNetworkConnected(Context cnx) {
        ConnectivityManager cm = (ConnectivityManager) cnx.getSystemService(cnx.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports itself connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Parses a "dd/MM/yyyy" string and returns its weekday in Arabic. The weekday name comes from
     * the default locale, so the switch only matches when that locale gives English names; any
     * other name is returned unchanged. An unparsable string leaves d null, and the format call
     * then throws.
     */
    public static String daysNameOfWeek(String da) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Date d = null;
        try {
            d = sdf.parse(da);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dayOfTheWeek = new SimpleDateFormat("EEEE").format(d);
        try {
            switch (dayOfTheWeek) {
                case "Monday":
                    dayOfTheWeek = "الاثنين";
                    break;
                case "Tuesday":
                    dayOfTheWeek = "الثلاثاء";
                    break;
                case "Wednesday":
                    dayOfTheWeek = "الاربعاء";
                    break;
                case "Thursday":
                    dayOfTheWeek = "الخميس";
                    break;
                case "Friday":
                    dayOfTheWeek = "الجمعه";
                    break;
                case "Saturday":
                    dayOfTheWeek = "السبت";
                    break;
                case "Sunday":
                    dayOfTheWeek = "الاحد";
                    break;
            }
        }catch (Exception e){}
        return dayOfTheWeek;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; when compression throws, null is
     * returned.
     */
    public static byte[] img_to_byte(Bitmap bitmap) {
        byte[] data = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            data = bos.toByteArray();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap( Drawable drawable )
    {
        if ( drawable == null ) {
            return null;
        } else if ( drawable instanceof BitmapDrawable ) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // A drawable with no intrinsic size reports -1, so a side of 1 pixel is used instead.
        intrinsicWidth = intrinsicWidth > 0 ? intrinsicWidth : 1;
        intrinsicHeight = intrinsicHeight > 0 ? intrinsicHeight : 1;

        Bitmap bitmap = Bitmap.createBitmap( intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw( canvas );
        return bitmap;
    }
    /*
        SHOW NOTIFICATION WITH DEFAULT SOUND.
     */
    public static void showNotifsoundvib(Context c,String txt,String txt2,String subx){
        Intent intent = new Intent(c, MainActivityM.class);

        // Request code 0 with FLAG_UPDATE_CURRENT, so every notification from these methods shares
        // one PendingIntent for MainActivityM.
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences sh = c.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        try{if(Integer.parseInt(sh.getString("idnotif",""))>=0){
            SavePreferences("idnotif",String.valueOf(Integer.parseInt(sh.getString("idnotif",""))+1),c);

        }else{
            SavePreferences("idnotif","1",c);
        }
        }catch (Exception e){
            SavePreferences("idnotif","1",c);
        }

        // The counter is read back after SavePreferences has committed, so id_increase is the
        // value just stored.
        int id_increase=Integer.parseInt(sh.getString("idnotif",""));
        Bitmap icon_logo= BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher_foreground);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c,"Channel"+id_increase)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setLargeIcon(icon_logo)
                .setContentIntent(pendingIntent)

                .setContentTitle(txt2)
                .setSubText(subx)
                .setAutoCancel(true)
                .setContentText(txt)
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId("Channel"+id_increase);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; there each call registers a high-importance channel
        // named "MyApp" under the new id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Channel"+id_increase;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "MyApp",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Each call uses a new id, so earlier notifications stay visible until tapped or cleared.
        notificationManager.notify(id_increase, notificationBuilder.build());

    }
    /**
     * Same counter and channel steps as showNotifsoundvib, but bimg is the large icon and the
     * expanded picture, the app icon replaces it as large icon when expanded, and txt2 is the
     * expanded title.
     */
    public static void showNotifsoundvibbigimg(Context c, String txt, String txt2, String subx, Bitmap bimg){
        Intent intent = new Intent(c, MainActivityM.class);


        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences sh = c.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        try{if(Integer.parseInt(sh.getString("idnotif",""))>=0){
            SavePreferences("idnotif",String.valueOf(Integer.parseInt(sh.getString("idnotif",""))+1),c);

        }else{
            SavePreferences("idnotif","1",c);
        }
        }catch (Exception e){
            SavePreferences("idnotif","1",c);
        }

        int id_increase=Integer.parseInt(sh.getString("idnotif",""));
        Bitmap icon_logo= BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher_foreground);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c,"Channel"+id_increase)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setLargeIcon(bimg)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bimg).bigLargeIcon(icon_logo).setBigContentTitle(txt2))
                .setContentTitle(txt2)
                .setSubText(subx)
                .setAutoCancel(true)
                .setContentText(txt)
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId("Channel"+id_increase);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Channel"+id_increase;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "MyApp",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id_increase, notificationBuilder.build());

    }
    /**
     * Same counter and channel steps, but txt is set only through BigTextStyle, with no separate
     * content text, so the full text shows when the notification is expanded.
     */
    public static void showNotifsoundvibbigtxt(Context c,String txt,String txt2,String subx){
        Intent intent = new Intent(c, MainActivityM.class);


        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences sh = c.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        try{if(Integer.parseInt(sh.getString("idnotif",""))>=0){
            SavePreferences("idnotif",String.valueOf(Integer.parseInt(sh.getString("idnotif",""))+1),c);

        }else{
            SavePreferences("idnotif","1",c);
        }
        }catch (Exception e){
            SavePreferences("idnotif","1",c);
        }

        int id_increase=Integer.parseInt(sh.getString("idnotif",""));
        Bitmap icon_logo= BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher_foreground);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c,"Channel"+id_increase)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setLargeIcon(icon_logo)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                .setContentTitle(txt2)
                .setSubText(subx)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId("Channel"+id_increase);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Channel"+id_increase;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "MyApp",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id_increase, notificationBuilder.build());

    }
    /**
     * Same as showNotifsoundvibbigtxt, except it first stores "notif_cust" as "1" in the same
     * preferences file.
     */
    public static void showNotifsoundvibbigtxtcust(Context c,String txt,String txt2,String subx){
        Intent intent = new Intent(c, MainActivityM.class);


        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //remember that a customer notification was shown
        SavePreferences("notif_cust", "1", c);
        SharedPreferences sh = c.getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        try{if(Integer.parseInt(sh.getString("idnotif",""))>=0){
            SavePreferences("idnotif",String.valueOf(Integer.parseInt(sh.getString("idnotif",""))+1),c);

        }else{
            SavePreferences("idnotif","1",c);
        }
        }catch (Exception e){
            SavePreferences("idnotif","1",c);
        }

        int id_increase=Integer.parseInt(sh.getString("idnotif",""));
        Bitmap icon_logo= BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher_foreground);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c,"Channel"+id_increase)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setLargeIcon(icon_logo)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                .setContentTitle(txt2)
                .setSubText(subx)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId("Channel"+id_increase);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Channel"+id_increase;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "MyApp",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id_increase, notificationBuilder.build());

    }
}
