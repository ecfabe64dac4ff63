/*
 * Reads an incoming SMS broadcast, joins the bodies of all its PDUs into one text, and compares
 * the sender with each phone number returned by dbc's getalltel. When the sender matches and the
 * text contains the activation word, it sets the "active" param to "1" and stores a local message
 * record through insertn. If that insert returns true, it also posts a sound notification through
 * Global.showNotifsoundvib. Any exception during parsing or lookup is caught and printed.
 */
package com.ixbelor.wgbatkrmosh;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ComSms extends BroadcastReceiver
{
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle data = intent.getExtras();
        if (data != null)
        {
            try
            {
                Object[] pdus = (Object[]) data.get("pdus");
                SmsMessage[] sms = new SmsMessage[pdus.length];
                // The text starts with "@" and each PDU body is appended in order, so parts "ab"
                // and "cd" give "@abcd"; the keyword test runs on this whole text.
                String smg="@";
                for (int i = 0; i < sms.length; i++)
                {
                    String format = "";
                    // From API 23 the format string from the extras is passed to createFromPdu.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    {
                        format = data.getString("format");
                        sms[i] = SmsMessage.createFromPdu((byte[]) pdus[i],format);
                    }
                    else
                    {
                        sms[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    smg = smg + sms[i].getMessageBody();
                }
                if (sms.length > -1)
                {
                    String num = sms[0].getDisplayOriginatingAddress();
                        ArrayList<list> alltel=dbc.getInstance(context).getalltel();
                        for(int ss=0;ss<alltel.size();ss++){

                            // A stored number matches the sender as is, or with "+967" or "00967"
                            // in front, ignoring case, so stored "771234567" matches
                            // "+967771234567".
                            if (num.equalsIgnoreCase(alltel.get(ss).getF1()) ||
                                    num.equalsIgnoreCase("+967" + alltel.get(ss).getF1()) ||
                                    num.equalsIgnoreCase("00967" + alltel.get(ss).getF1())
                            ) {
                                if (smg.contains("تفعيل")
                                ) {
                                    //activation message from a registered number: enable the app
                                    dbc.getInstance(context).update_param("active", "1", "param");

                                    Date today = new Date();
                                    SimpleDateFormat sdft = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
                                    // AM and PM are replaced with Arabic letters only in the
                                    // displayed time.
                                    if (dbc.getInstance(context).insertn(sdft.format(today), "تم تفعيل التطبيق يمكنك الان تنفيذ الطلبات", "", sdft.format(today).replace("AM", "ص").replace("PM", "م"), "m", "0", "", "", 0) == true) {

                                        Global.showNotifsoundvib(context, "لديك رسائل من اداره المطعم", context.getString(R.string.app_name), "وقت الارسال:" + sdft.format(today).replace("AM", "ص").replace("PM", "م"));

                                    }
                                }

                            }
                        }


                }
            }catch (Exception e){e.printStackTrace();}
        }

    }

}
