/*
 * A fragment that lets the user pick a branch and dates, lists that branch's transactions, and
 * prints daily reports as PDF files. Choosing a branch in the spinner loads its rows from the
 * local dbc store into the list, and the list's summary row also fills the total, amount and
 * balance labels. A row's button asks for confirmation and then writes that row's date and branch
 * under the Firebase "y" node. Each report button first deletes earlier PDF output, builds an HTML
 * page of name and amount columns with totals, and loads it into an off-screen WebView whose
 * page-finished callback calls createWebPrintJob. When the print job ends, the PDF is copied into
 * a dated folder if the needed permissions are already held, and a viewer is started for it;
 * because every report builder reassigns mWebView, a print job wraps whichever WebView was
 * assigned last.
 */
package com.ixbelor.wgbatkrmosh;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every view field below is bound in onCreateView, so the listeners and the list adapter that use
 * them can run only after the view has been created.
 */
public class transm extends Fragment {
    /**
     * Gets a new adapter each time refdata succeeds for a selected branch.
     */
    private ListView lv;
    /**
     * Scratch strings shared by the three report builders: rowHTML holds one table row while it is
     * built and rowsHTML collects the 50 rows of a page. Each builder clears both on entry and
     * again after the page text is finished.
     */
    String rowHTML;
    String rowsHTML;
    /**
     * Only the date-range builder uses this field, appending one full page per date and resetting
     * it to empty after loading. The two single-date builders declare a local variable with the
     * same name, which hides this field inside them.
     */
    String htmlDocument = "";
    /**
     * Date field read by the two single-date report buttons.
     */
    TextView tdate;
    /**
     * ttotal, tamount and tbal are written only by the list adapter when it binds the summary row.
     */
    TextView tbal;
    TextView ttotal;
    TextView tamount;
    /**
     * Shared by all three date pickers, so each picker opens on the date last chosen in any of the
     * fields, or on the current day before any choice.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * The selected entry's text is turned into a branch id through getidbr everywhere a branch is
     * needed.
     */
    Spinner bsp;
    /**
     * Request code passed to requestPermissions in fn_permission.
     */
    public static int REQUEST_PERMISSIONS=1;
    /**
     * Start and end of the date range used by the range report button.
     */
    TextView fromDateEtxt;
    TextView toDateEtxt;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_transaction,container,false);
        // Kept final so the click listeners below can use it for their toast messages.
        final Context context=inflater.getContext();
        tamount = (TextView)v.findViewById(R.id.tamount);
        ttotal = (TextView)v.findViewById(R.id.ttotal);
        tbal = (TextView)v.findViewById(R.id.tbal);
        lv=(ListView)v.findViewById(R.id.lv);
        tdate = (TextView)v.findViewById(R.id.tdate);
        fromDateEtxt = (TextView)v.findViewById(R.id.fromdate);
        toDateEtxt = (TextView)v.findViewById(R.id.todate);
        // chk starts as false, so if chkm_y throws, ext() is still called; exceptions from both
        // calls are swallowed and the view is built either way.
        boolean chk=false;
        try {
            chk = MainActivityM.getInstance().chkm_y();
        } catch (Exception e) {
        }
        if(!chk) {
            try {
                MainActivityM.getInstance().ext();
            } catch (Exception e) {
            }
        }
        // Each call makes the field open a date picker when tapped and writes the chosen date as
        // dd/MM/yyyy.
        getd(tdate);
        getd(fromDateEtxt);
        getd(toDateEtxt);
        bsp = (Spinner)v.findViewById(R.id.sotheckbr);
        try {
            // The spinner entries come from getbranchall; if that call throws, the spinner is left
            // without an adapter.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,dbc.getInstance(getActivity()).getbranchall(false,false,""));
            bsp.setAdapter(adapter);
        } catch (Exception e) {
        }

        // Android's Spinner also reports its initial selection once after layout, so if the first
        // entry is a real branch its transactions load without a tap.
        bsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The fixed label compared here, ignoring case, is treated as no branch chosen, so
                // nothing is loaded for it.
                if(!bsp.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")) {
                    // getidbr maps the displayed branch name to the id used by the dbc queries and
                    // by the Firebase write.
                    String branch_id= dbc.getInstance(getActivity()).getidbr(bsp.getSelectedItem().toString());
                    refdata(branch_id);
                }}

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button rep1=(Button)v.findViewById(R.id.showrep);
        rep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A length above one counts as a chosen date, so an empty field shows the date
                // message. The date is checked before the branch, so when both are missing only
                // the date message appears.
                if(tdate.getText().toString().length()>1){
                    if(bsp.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")){
                        Toast.makeText(context,"يجب تحديد الفرع",Toast.LENGTH_SHORT).show();
                    }else{
                        String branch_id= dbc.getInstance(getActivity()).getidbr(bsp.getSelectedItem().toString());
                        // Old PDFs are deleted before the report is built so that the viewer
                        // started after printing finds the new file rather than an earlier one
                        // with the same name.
                        deletefile();
                        // The single-date report in which each entry's amount is reduced by the
                        // percentage from dis_from_trans.
                        doWebViewPrintrdaily(tdate.getText().toString(), branch_id);
                        }}else{
                    Toast.makeText(context,"يجب تحديد التاريخ",Toast.LENGTH_SHORT).show();
                }


            }});

        Button rep2=(Button)v.findViewById(R.id.showreport);
        rep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tdate.getText().toString().length()>1){
                    if(bsp.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")){
                        Toast.makeText(context,"يجب تحديد الفرع",Toast.LENGTH_SHORT).show();
                    }else{
                        String branch_id= dbc.getInstance(getActivity()).getidbr(bsp.getSelectedItem().toString());
                        deletefile();
                        // The variant that leaves entries undiscounted and takes one branch
                        // percentage from disbr off the total.
                        doWebViewPrintrdailydis(tdate.getText().toString(), branch_id);
                    }}else{
                    Toast.makeText(context,"يجب تحديد التاريخ",Toast.LENGTH_SHORT).show();
                }


            }});

        Button rep4=(Button)v.findViewById(R.id.show_between_dates);
        rep4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both range ends are checked separately but show the same date message; the
                // branch check comes last.
                if(fromDateEtxt.getText().toString().length()>1){
                    if(toDateEtxt.getText().toString().length()>1){
                        if(bsp.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")){
                            Toast.makeText(context,"يجب تحديد الفرع",Toast.LENGTH_SHORT).show();
                        }else{
                            String branch_id= dbc.getInstance(getActivity()).getidbr(bsp.getSelectedItem().toString());
                            deletefile();
                            // The three-argument overload builds one page per date returned for
                            // the range and prints them as a single job.
                            doWebViewPrintrdaily(fromDateEtxt.getText().toString(),toDateEtxt.getText().toString(), branch_id);
                        }}else{
                        Toast.makeText(context,"يجب تحديد التاريخ",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context,"يجب تحديد التاريخ",Toast.LENGTH_SHORT).show();
                }


            }});



        return  v;
    }
    /**
     * Records a list row's date and branch under the Firebase "y" node and tells the user the
     * result; the given progress dialog is dismissed on success and on failure.
     */
    private  void sndtransupd(final String sdate, final  String sbranch, final ProgressDialog progressDialog){

        HashMap<String, Object> anme = new HashMap<String, Object>();
        // The child key is the date with its slashes removed followed by the branch id, so a
        // dd/MM/yyyy date for branch 7 becomes ddMMyyyy7. Sending the same row twice writes to the
        // same key.
        String nme=sdate.replace("/", "")+sbranch;
        FirebaseDatabase.getInstance().getReference().child("y").updateChildren(anme);
        DatabaseReference df2 =FirebaseDatabase.getInstance().getReference().child("y").child(nme);
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("d", sdate);
        userMap.put("b", sbranch);
        // updateChildren sets only the d and b children, leaving any other children under that key
        // unchanged.
        df2.updateChildren(userMap);
        // The single-value listener reads the whole "y" node once and then detaches; onDataChange
        // ignores the snapshot and only uses the callback to report completion.
        FirebaseDatabase.getInstance().getReference().child("y")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try{
                            // If the success message call throws, the error message is tried
                            // instead and the dialog is dismissed in the catch.
                            Global.don(getActivity(),"تم ارسال الحركه ليتم تعديلها من قبل الفرع");

                        }catch (Exception ex){
                            Global.don(getActivity(),"هناك خطأ136");
                            progressDialog.dismiss();
                        }
                        // dismiss runs again here in its own try, so a failure in it is ignored.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }


                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Called when the read fails or is refused; the dialog is dismissed before
                        // the connection message is shown.
                        progressDialog.dismiss();
                        Global.don(getActivity(),"هناك خطأ تاكد من اتصالك بالنت1");
                    }
                });
    }
    /**
     * Replaces the list adapter with the rows returned by get_trans for this branch; any exception
     * is swallowed and the list keeps its previous adapter.
     */
    private void refdata(String branch_id){
        try {
            myArrayAdapter lvadapter = new myArrayAdapter(dbc.getInstance(getActivity()).get_trans(branch_id), getActivity());
            lv.setAdapter(lvadapter);
        } catch (Exception e) {
        }

    }
    /**
     * Holds the WebView whose print adapter createWebPrintJob wraps; each report builder sets it
     * to its loaded view right after starting the load.
     */
    private WebView mWebView;

    /**
     * Builds a one-page report for date dat and branch bran: up to 50 rows of four name and amount
     * pairs, then a summary row with the total, the received amount from get_ward_brno and the
     * remainder. The page is loaded into a new WebView, and printing starts from that view's
     * page-finished callback.
     */
    private void doWebViewPrintrdaily(final String dat,final String bran) {
        // Shared scratch strings are cleared so rows from an earlier report cannot leak into this
        // page.
        rowHTML="";
        rowsHTML="";
        String htmlDocument="";
// Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        // This is the view that actually receives the HTML. Returning false from
        // shouldOverrideUrlLoading lets the WebView load any link itself.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // By the time the load finishes, mWebView already points to this view, because
                    // the assignment at the end of the builder runs before the asynchronous load
                    // completes. Any exception from printing is swallowed.
                    createWebPrintJob(view);
                } catch (Exception e) {
                }
                // Cleared only after createWebPrintJob has built its wrapper, which keeps its own
                // reference to this view's print adapter.
                mWebView = null;
            }
        });

        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
            }
        });
        // US symbols make the grouping separator a comma on every device, which the later
        // replace(",", "") calls depend on. The pattern has no fraction digits, so amounts are
        // rounded half-even to whole numbers: 1234.5 becomes "1,234".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###",otherSymbols);
        ArrayList<list> lista = new ArrayList<>();
        ArrayList<list> listarow1 = new ArrayList<>();
        ArrayList<list> listarow2 = new ArrayList<>();
        ArrayList<list> listarow3 = new ArrayList<>();
        ArrayList<list> listarow4 = new ArrayList<>();

        // Each returned entry supplies the customer name in getF1 and the amount as text in getF2.
        lista=dbc.getInstance(getActivity()).get_daily_rep_br("xm",dat,"تم استلام طلب العميل والموافقه عليه",bran);
        int total=0;
        // A whole-number percentage taken off each entry's amount below.
        int discount_ward_from_trans =dbc.getInstance(getActivity()).dis_from_trans(bran,dat);

        // Printed as the received amount and subtracted from the total in the summary row.
        int discount_summ =dbc.getInstance(getActivity()).get_ward_brno(dat,bran);

        // split the entries into four columns of the printed table
        for(int i=0; i<lista.size(); i++){
            // The first column takes indices 0 to 49 (50 entries) and the other three take 49 each
            // (50 to 98, 99 to 147, 148 to 196); entries from index 197 on are placed in no
            // column. With 120 entries, column one holds 50, column two 49, column three 21 and
            // column four none.
            if(i<=49) {
                listarow1.add(lista.get(i));
            }else if( i>49 && i<=98 ){
                listarow2.add(lista.get(i));
            } else if( i>98 && i<=147 ){
                listarow3.add(lista.get(i));
            }else if( i>147 && i<=196 ){
                listarow4.add(lista.get(i));
            }
        }
        // Row i takes element i of each column. A column shorter than i+1 throws
        // IndexOutOfBoundsException, which the catch turns into a blank name and a "0" amount that
        // is not counted. Columns two to four hold at most 49 entries, so row 50 is blank in those
        // cells.
        for(int i=0; i<=49; i++){
            String amountstr4="0";
            String namestr4="";
            try {
                namestr4=listarow4.get(i).getF1();
                // The amount text must parse as a double; if it does not, the catch blanks the
                // cell and the amount is left out of the total.
                amountstr4=formatter.format(Double.parseDouble(listarow4.get(i).getF2()));
                // Discount for one entry: 1250 at 10 percent gives Math.round(1250 * 0.1f) = 125,
                // so the cell shows "1,125" and 1125 is added to the total.
                int discount_in =Math.round(Integer.parseInt(amountstr4.replace(",",""))*(Float.parseFloat(String.valueOf(discount_ward_from_trans))/100));
                amountstr4=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr4.replace(",",""))-discount_in)));
                // The total sums the discounted amounts that are printed, so it equals the sum of
                // the visible cells.
                total=total+Integer.parseInt(amountstr4.replace(",",""));
            } catch (Exception e) {
                namestr4="";
                amountstr4="0";
            }
            String amountstr3="0";
            String namestr3="";
            try {
                namestr3=listarow3.get(i).getF1();;
                amountstr3=formatter.format(Double.parseDouble(listarow3.get(i).getF2()));
                int discount_in =Math.round(Integer.parseInt(amountstr3.replace(",",""))*(Float.parseFloat(String.valueOf(discount_ward_from_trans))/100));
                amountstr3=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr3.replace(",",""))-discount_in)));
                total=total+Integer.parseInt(amountstr3.replace(",",""));
            } catch (Exception e) {
                namestr3="";
                amountstr3="0";
            }
            String amountstr2="0";
            String namestr2="";
            try {
                namestr2=listarow2.get(i).getF1();;
                amountstr2=formatter.format(Double.parseDouble(listarow2.get(i).getF2()));
                int discount_in =Math.round(Integer.parseInt(amountstr2.replace(",",""))*(Float.parseFloat(String.valueOf(discount_ward_from_trans))/100));
                amountstr2=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr2.replace(",",""))-discount_in)));
                total=total+Integer.parseInt(amountstr2.replace(",",""));
            } catch (Exception e) {
                namestr2="";
                amountstr2="0";
            }
            String amountstr1="0";
            String namestr1="";
            try {
                namestr1=listarow1.get(i).getF1();;
                amountstr1=formatter.format(Double.parseDouble(listarow1.get(i).getF2()));
                // The i>0 check means the entry at index 0 of the first column keeps its full
                // amount, while every other entry gets the discount.
                if(i>0) {
                    int discount_in = Math.round(Integer.parseInt(amountstr1.replace(",", "")) * (Float.parseFloat(String.valueOf(discount_ward_from_trans)) / 100));
                    amountstr1 = formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr1.replace(",", "")) - discount_in)));
                }

                total=total+Integer.parseInt(amountstr1.replace(",",""));
            } catch (Exception e) {
                namestr1="";
                amountstr1="0";
            }
            // Cells run from column four to column one, so the first 50 entries fill the last pair
            // of cells in each row.
            rowHTML=" <tr class=\"fontsize8\">\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr4+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr4+"</td>\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr3+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr3+"</td>\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr2+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr2+"</td>\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr1+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr1+"</td>\n" +
                    "  </tr>\n";
            // After the loop, rowsHTML holds exactly 50 rows, whatever the number of entries.
            rowsHTML = rowsHTML + rowHTML;
        }

        // getnamebranch returns the branch header as newline-separated lines. The header reads
        // tmparray[0] to tmparray[2] outside any try, so the returned text must have at least
        // three lines.
        String[] tmparray = null;
        try {
            tmparray= dbc.getInstance(getActivity()).getnamebranch(bran).split("\n");
        } catch (Exception e) {
        }
        // img2.png is chosen when the first header line contains the fixed word tested below,
        // otherwise img1.png; if tmparray is null, the catch keeps img1.png. The file is
        // referenced by name from the app's assets.
        String imglogo = "img1.png";
        try {
            if (tmparray[0].contains("الناضج")) {
                imglogo = "img2.png";
            } else {
                imglogo = "img1.png";
            }
        } catch (Exception e) {
        }

        // The page has a header table with the weekday from Global.daysNameOfWeek, the date, the
        // logo and the branch lines, then the entries table, then the summary. With a total of
        // 12,000 and a received amount of 5,000, the summary shows 7,000 as the remainder.
        htmlDocument = ""
                + "<html\">\n<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                "<style type=\"text/css\">\n" +
                ".fontsize9 {\n" +
                "\tfont-size: 9px;font-weight: bold\n"+
                "}\n" +
                ".fontsize8 {\n" +
                "\tfont-size: 8px;font-weight: bold\n"+
                "}\n" +
                ".fontsize15b {\n" +
                "\tfont-size: 15px;font-weight: bold;\n" +
                "}\n" +
                ".fontsize12 {\n" +
                "\tfont-size: 12px;\n"+
                "}\n" +
                "</style>\n" +
                "</div>\n" +
                "<table width=\"100%\" border=\"0\" align=\"center\" dir=\"ltr\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "  <tr class=\"fontsize15b\" >\n" +
                "    <td width=\"5%\"><div align=\"right\">\n" +
                "      <dl>\n" +
                "<dt>اليوم:"+Global.daysNameOfWeek(dat)+"</dt>\n" +
                "<dd>"+dat+":تاريخ</dd>\n" +
                "      </dl>\n" +
                "    </div></td>\n" +
                "    <td width=\"50%\"><div align=\"right\">\n" +
                "      <table width=\"100\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "        <tr>\n" +
                "<td align=\"right\"><img src=\"file:\\android_asset/"+imglogo+"\" width=\"150\" height=\"90\"></td>\n" +
                "        </tr class=\"fontsize15b\">\n" +
                "</table align=\"center\">\n" +
                "    </div></td>\n" +
                "    <td width=\"40%\"><div align=\"right\">\n" +
                "      <dl>\n" +
                "<dt>"+tmparray[0]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dt>\n" +
                "<dd>"+tmparray[1]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                "<dd>"+tmparray[2]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                "      </dl>\n" +
                "</div></td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "<table width=\"100%\" border=\"0\">\n" +
                "  <tr class=\"fontsize9\">\n" +
                "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "</head>\n" +
                "<body>\n" +
                "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "  <tr class=\"fontsize9\">\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "  </tr>\n"+rowsHTML+"</table>\n" +
                "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "  <tr class=\"fontsize15\">\n" +
                "    <td align=\"center\" width=\"15%\">الباقي</td>\n" +
                "    <td align=\"center\" width=\"10%\">"+formatter.format(total-discount_summ)+"</td>\n" +
                "    <td align=\"center\" width=\"40%\">المبلغ الوارد</td>\n" +
                "    <td align=\"center\" width=\"10%\">"+formatter.format(discount_summ)+"</td>\n" +
                "    <td align=\"center\" width=\"15%\">اجمالي العمل</td>\n" +
                "    <td align=\"center\" width=\"10%\">"+formatter.format(total)+"</td>\n" +
                "  </tr>\n" +
                "</table>\n" + "</body>\n</html>\n";
        // Cleared so the next report starts from empty scratch strings.
        rowsHTML="";
        rowHTML="";
        // The load is asynchronous and uses no base URL; printing begins only when onPageFinished
        // fires on this view.
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
// Save the WebView object.
        mWebView = webView;

    }


    /**
     * Builds the same page layout as doWebViewPrintrdaily, but leaves each entry undiscounted and
     * takes a single branch percentage from disbr off the whole total. The summary shows the
     * total, the discount with its percentage, and the remainder after the discount.
     */
    private void doWebViewPrintrdailydis(final String dat,final String bran) {
        rowHTML="";
        rowsHTML="";
        String htmlDocument="";
// Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    createWebPrintJob(view);
                } catch (Exception e) {
                }
                mWebView = null;
            }
        });

        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
            }
        });
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###",otherSymbols);
        ArrayList<list> lista = new ArrayList<>();
        ArrayList<list> listarow1 = new ArrayList<>();
        ArrayList<list> listarow2 = new ArrayList<>();
        ArrayList<list> listarow3 = new ArrayList<>();
        ArrayList<list> listarow4 = new ArrayList<>();
        lista=dbc.getInstance(getActivity()).get_daily_rep_br("xm",dat,"تم استلام طلب العميل والموافقه عليه",bran);
        int total=0;
        dbc.getInstance(getActivity()).get_ward_brno(dat,bran);

        // The branch discount percentage, applied once to the total further down.
        int disbr =dbc.getInstance(getActivity()).disbr(bran);

        // split the entries into four columns of the printed table
        for(int i=0; i<lista.size(); i++){
            // Same column split as the daily report: 50 entries in the first column, 49 in each of
            // the others, none after index 196.
            if(i<=49) {
                listarow1.add(lista.get(i));
            }else if( i>49 && i<=98 ){
                listarow2.add(lista.get(i));
            } else if( i>98 && i<=147 ){
                listarow3.add(lista.get(i));
            }else if( i>147 && i<=196 ){
                listarow4.add(lista.get(i));
            }
        }
        // The per-entry percentage here is 0, so each amount is only rounded by the formatter and
        // parsed back: "2499.6" becomes "2,500" and adds 2500 to the total.
        for(int i=0; i<=49; i++){
            String amountstr4="0";
            String namestr4="";
            try {
                namestr4=listarow4.get(i).getF1();
                amountstr4=formatter.format(Double.parseDouble(listarow4.get(i).getF2()));
                int discount_in =Math.round(Integer.parseInt(amountstr4.replace(",",""))*(Float.parseFloat(String.valueOf(0))/100));
                amountstr4=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr4.replace(",",""))-discount_in)));
                total=total+Integer.parseInt(amountstr4.replace(",",""));
            } catch (Exception e) {
                namestr4="";
                amountstr4="0";
            }
            String amountstr3="0";
            String namestr3="";
            try {
                namestr3=listarow3.get(i).getF1();;
                amountstr3=formatter.format(Double.parseDouble(listarow3.get(i).getF2()));
                int discount_in =Math.round(Integer.parseInt(amountstr3.replace(",",""))*(Float.parseFloat(String.valueOf(0))/100));
                amountstr3=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr3.replace(",",""))-discount_in)));
                total=total+Integer.parseInt(amountstr3.replace(",",""));
            } catch (Exception e) {
                namestr3="";
                amountstr3="0";
            }
            String amountstr2="0";
            String namestr2="";
            try {
                namestr2=listarow2.get(i).getF1();;
                amountstr2=formatter.format(Double.parseDouble(listarow2.get(i).getF2()));
                int discount_in =Math.round(Integer.parseInt(amountstr2.replace(",",""))*(Float.parseFloat(String.valueOf(0))/100));
                amountstr2=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr2.replace(",",""))-discount_in)));
                total=total+Integer.parseInt(amountstr2.replace(",",""));
            } catch (Exception e) {
                namestr2="";
                amountstr2="0";
            }
            String amountstr1="0";
            String namestr1="";
            try {
                namestr1=listarow1.get(i).getF1();;
                amountstr1=formatter.format(Double.parseDouble(listarow1.get(i).getF2()));
                if(i>0) {
                    int discount_in =Math.round(Integer.parseInt(amountstr1.replace(",",""))*(Float.parseFloat(String.valueOf(0))/100));
                    amountstr1=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr1.replace(",",""))-discount_in)));
                }

                total=total+Integer.parseInt(amountstr1.replace(",",""));
            } catch (Exception e) {
                namestr1="";
                amountstr1="0";
            }
            // Same cell order as the daily report, with column one in the last pair of cells.
            rowHTML=" <tr class=\"fontsize8\">\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr4+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr4+"</td>\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr3+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr3+"</td>\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr2+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr2+"</td>\n" +
                    "   <td align=\"center\" width=\"15%\">"+namestr1+"</td>\n" +
                    "    <td align=\"center\" width=\"10%\">"+amountstr1+"</td>\n" +
                    "  </tr>\n";
            rowsHTML = rowsHTML + rowHTML;
        }

        // As in the daily report, the header needs at least three lines from getnamebranch.
        String[] tmparray = null;
        try {
            tmparray= dbc.getInstance(getActivity()).getnamebranch(bran).split("\n");
        } catch (Exception e) {
        }
        String imglogo = "img1.png";
        try {
            if (tmparray[0].contains("الناضج")) {
                imglogo = "img2.png";
            } else {
                imglogo = "img1.png";
            }
        } catch (Exception e) {
        }

        // Discount on the total: 10,000 at 15 percent gives Math.round(10000 * 0.15f) = 1500, so
        // the summary shows 1,500 off and 8,500 remaining.
        int discount =Math.round(total*(Float.parseFloat(String.valueOf(disbr))/100));

        // The middle label of the summary row is followed by the disbr value and a percent sign.
        htmlDocument = ""
                + "<html\">\n<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                "<style type=\"text/css\">\n" +
                ".fontsize9 {\n" +
                "\tfont-size: 9px;font-weight: bold\n"+
                "}\n" +
                ".fontsize8 {\n" +
                "\tfont-size: 8px;font-weight: bold\n"+
                "}\n" +
                ".fontsize15b {\n" +
                "\tfont-size: 15px;font-weight: bold;\n" +
                "}\n" +
                ".fontsize12 {\n" +
                "\tfont-size: 12px;\n"+
                "}\n" +
                "</style>\n" +
                "</div>\n" +
                "<table width=\"100%\" border=\"0\" align=\"center\" dir=\"ltr\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "  <tr class=\"fontsize15b\" >\n" +
                "    <td width=\"5%\"><div align=\"right\">\n" +
                "      <dl>\n" +
                "<dt>اليوم:"+Global.daysNameOfWeek(dat)+"</dt>\n" +
                "<dd>"+dat+":تاريخ</dd>\n" +
                "      </dl>\n" +
                "    </div></td>\n" +
                "    <td width=\"50%\"><div align=\"right\">\n" +
                "      <table width=\"100\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "        <tr>\n" +
                "<td align=\"right\"><img src=\"file:\\android_asset/"+imglogo+"\" width=\"150\" height=\"90\"></td>\n" +
                "        </tr class=\"fontsize15b\">\n" +
                "</table align=\"center\">\n" +
                "    </div></td>\n" +
                "    <td width=\"40%\"><div align=\"right\">\n" +
                "      <dl>\n" +
                "<dt>"+tmparray[0]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dt>\n" +
                "<dd>"+tmparray[1]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                "<dd>"+tmparray[2]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                "      </dl>\n" +
                "</div></td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "<table width=\"100%\" border=\"0\">\n" +
                "  <tr class=\"fontsize9\">\n" +
                "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "</head>\n" +
                "<body>\n" +
                "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "  <tr class=\"fontsize9\">\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                "  </tr>\n"+rowsHTML+"</table>\n" +
                "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                "  <tr class=\"fontsize15\">\n" +
                "    <td align=\"center\" width=\"15%\">الباقي بعد التخفيض</td>\n" +
                "    <td align=\"center\" width=\"10%\">"+formatter.format(total-discount)+"</td>\n" +
                "    <td align=\"center\" width=\"40%\">التحفيض"+disbr+"%</td>\n" +
                "    <td align=\"center\" width=\"10%\">"+formatter.format(discount)+"</td>\n" +
                "    <td align=\"center\" width=\"15%\">اجمالي العمل</td>\n" +
                "    <td align=\"center\" width=\"10%\">"+formatter.format(total)+"</td>\n" +
                "  </tr>\n" +
                "</table>\n" + "</body>\n</html>\n";
        rowsHTML="";
        rowHTML="";
        // Loads asynchronously like the daily report; the page-finished callback starts the print
        // job.
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
// Save the WebView object.
        mWebView = webView;

    }



    /**
     * For each date that get_date_between returns for the range and branch, builds a page like the
     * daily report, with that date's discount and received amount. The pages are joined into one
     * HTML string and loaded once, so one print job covers every date.
     */
    private void doWebViewPrintrdaily(final String dat,final String dat2,final String bran) {
        // Cleared before the loop; the loop clears them again for each date.
        rowHTML="";
        rowsHTML="";
// Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    createWebPrintJob(view);
                } catch (Exception e) {
                }
                mWebView = null;
            }
        });

        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
            }
        });
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###",otherSymbols);

        ArrayList<list> listabetween = new ArrayList<>();
        // Each entry's getF1 is a date string in the form the per-date queries below expect. With
        // no dates the loop adds nothing, and the field's current text, empty after any earlier
        // range report, is loaded as it is.
        listabetween=dbc.getInstance(getActivity()).get_date_between(dat,dat2,bran);
        // one page per date in the range
        for(int x=0; x<listabetween.size(); x++){

            // Strings and total are reset for each date, so each page's rows and totals cover that
            // date only.
            rowHTML="";
            rowsHTML="";
            int total=0;

            ArrayList<list> lista = new ArrayList<>();
            ArrayList<list> listarow1 = new ArrayList<>();
            ArrayList<list> listarow2 = new ArrayList<>();
            ArrayList<list> listarow3 = new ArrayList<>();
            ArrayList<list> listarow4 = new ArrayList<>();
            // The same per-day query as the single-date report, using the current range date.
            lista=dbc.getInstance(getActivity()).get_daily_rep_br("xm",listabetween.get(x).getF1(),"تم استلام طلب العميل والموافقه عليه",bran);

            // Discount percentage and received amount are looked up again for each date, so they
            // can differ from page to page.
            int discount_ward_from_trans =dbc.getInstance(getActivity()).dis_from_trans(bran,listabetween.get(x).getF1());

            int discount_summ =dbc.getInstance(getActivity()).get_ward_brno(listabetween.get(x).getF1(),bran);

            // Same split into four columns of at most 50, 49, 49 and 49 entries.
            for(int i=0; i<lista.size(); i++){
                if(i<=49) {
                    listarow1.add(lista.get(i));
                }else if( i>49 && i<=98 ){
                    listarow2.add(lista.get(i));
                } else if( i>98 && i<=147 ){
                    listarow3.add(lista.get(i));
                }else if( i>147 && i<=196 ){
                    listarow4.add(lista.get(i));
                }
            }
            // Same row building and discount as the daily report; the first entry of each date's
            // first column is again left undiscounted.
            for(int i=0; i<=49; i++){
                String amountstr4="0";
                String namestr4="";
                try {
                    namestr4=listarow4.get(i).getF1();
                    amountstr4=formatter.format(Double.parseDouble(listarow4.get(i).getF2()));
                    int discount_in =Math.round(Integer.parseInt(amountstr4.replace(",",""))*(Float.parseFloat(String.valueOf(discount_ward_from_trans))/100));
                    amountstr4=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr4.replace(",",""))-discount_in)));
                    total=total+Integer.parseInt(amountstr4.replace(",",""));
                } catch (Exception e) {
                    namestr4="";
                    amountstr4="0";
                }
                String amountstr3="0";
                String namestr3="";
                try {
                    namestr3=listarow3.get(i).getF1();;
                    amountstr3=formatter.format(Double.parseDouble(listarow3.get(i).getF2()));
                    int discount_in =Math.round(Integer.parseInt(amountstr3.replace(",",""))*(Float.parseFloat(String.valueOf(discount_ward_from_trans))/100));
                    amountstr3=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr3.replace(",",""))-discount_in)));
                    total=total+Integer.parseInt(amountstr3.replace(",",""));
                } catch (Exception e) {
                    namestr3="";
                    amountstr3="0";
                }
                String amountstr2="0";
                String namestr2="";
                try {
                    namestr2=listarow2.get(i).getF1();;
                    amountstr2=formatter.format(Double.parseDouble(listarow2.get(i).getF2()));
                    int discount_in =Math.round(Integer.parseInt(amountstr2.replace(",",""))*(Float.parseFloat(String.valueOf(discount_ward_from_trans))/100));
                    amountstr2=formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr2.replace(",",""))-discount_in)));
                    total=total+Integer.parseInt(amountstr2.replace(",",""));
                } catch (Exception e) {
                    namestr2="";
                    amountstr2="0";
                }
                String amountstr1="0";
                String namestr1="";
                try {
                    namestr1=listarow1.get(i).getF1();;
                    amountstr1=formatter.format(Double.parseDouble(listarow1.get(i).getF2()));
                    if(i>0) {
                        int discount_in = Math.round(Integer.parseInt(amountstr1.replace(",", "")) * (Float.parseFloat(String.valueOf(discount_ward_from_trans)) / 100));
                        amountstr1 = formatter.format(Double.parseDouble(String.valueOf(Integer.parseInt(amountstr1.replace(",", "")) - discount_in)));
                    }

                    total=total+Integer.parseInt(amountstr1.replace(",",""));
                } catch (Exception e) {
                    namestr1="";
                    amountstr1="0";
                }
                rowHTML=" <tr class=\"fontsize8\">\n" +
                        "   <td align=\"center\" width=\"15%\">"+namestr4+"</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+amountstr4+"</td>\n" +
                        "   <td align=\"center\" width=\"15%\">"+namestr3+"</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+amountstr3+"</td>\n" +
                        "   <td align=\"center\" width=\"15%\">"+namestr2+"</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+amountstr2+"</td>\n" +
                        "   <td align=\"center\" width=\"15%\">"+namestr1+"</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+amountstr1+"</td>\n" +
                        "  </tr>\n";
                rowsHTML = rowsHTML + rowHTML;
            }

            // The branch header is read again for every date and needs at least three lines, as in
            // the single-date builders.
            String[] tmparray = null;
            try {
                tmparray= dbc.getInstance(getActivity()).getnamebranch(bran).split("\n");
            } catch (Exception e) {
            }
            String imglogo = "img1.png";
            try {
                if (tmparray[0].contains("الناضج")) {
                    imglogo = "img2.png";
                } else {
                    imglogo = "img1.png";
                }
            } catch (Exception e) {
            }
            // Only the last date's page omits the page-break element. Every other page ends with a
            // div whose class sets page-break-before: always, so with three dates the output has
            // three sections, each on its own sheet.
            if(x==listabetween.size()-1) {
                htmlDocument = htmlDocument
                        + "<html>\n<head>\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                        "<style type=\"text/css\">\n" +
                        ".fontsize9 {\n" +
                        "\tfont-size: 9px;font-weight: bold\n" +
                        "}\n" +
                        ".fontsize8 {\n" +
                        "\tfont-size: 8px;font-weight: bold\n" +
                        "}\n" +
                        ".fontsize15b {\n" +
                        "\tfont-size: 15px;font-weight: bold;\n" +
                        "}\n" +
                        ".fontsize12 {\n" +
                        "\tfont-size: 12px;\n" +
                        "}\n" +
                        "</style>\n" +
                        "</div>\n" +
                        "<table width=\"100%\" border=\"0\" align=\"center\" dir=\"ltr\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "  <tr class=\"fontsize15b\" >\n" +
                        "    <td width=\"5%\"><div align=\"right\">\n" +
                        "      <dl>\n" +
                        "<dt>اليوم:" + Global.daysNameOfWeek(listabetween.get(x).getF1()) + "</dt>\n" +
                        "<dd>" + listabetween.get(x).getF1() + ":تاريخ</dd>\n" +
                        "      </dl>\n" +
                        "    </div></td>\n" +
                        "    <td width=\"50%\"><div align=\"right\">\n" +
                        "      <table width=\"100\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "        <tr>\n" +
                        "<td align=\"right\"><img src=\"file:\\android_asset/" + imglogo + "\" width=\"150\" height=\"90\"></td>\n" +
                        "        </tr class=\"fontsize15b\">\n" +
                        "</table align=\"center\">\n" +
                        "    </div></td>\n" +
                        "    <td width=\"40%\"><div align=\"right\">\n" +
                        "      <dl>\n" +
                        "<dt>" + tmparray[0] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dt>\n" +
                        "<dd>" + tmparray[1] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                        "<dd>" + tmparray[2] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                        "      </dl>\n" +
                        "</div></td>\n" +
                        "  </tr>\n" +
                        "</table>\n" +
                        "<table width=\"100%\" border=\"0\">\n" +
                        "  <tr class=\"fontsize9\">\n" +
                        "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                        "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                        "  </tr>\n" +
                        "</table>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "  <tr class=\"fontsize9\">\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "  </tr>\n" + rowsHTML + "</table>\n" +
                        "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "  <tr class=\"fontsize15\">\n" +
                        "    <td align=\"center\" width=\"15%\">الباقي</td>\n" +
                        "    <td align=\"center\" width=\"10%\">" + formatter.format(total - discount_summ) + "</td>\n" +
                        "    <td align=\"center\" width=\"40%\">المبلغ الوارد</td>\n" +
                        "    <td align=\"center\" width=\"10%\">" + formatter.format(discount_summ) + "</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اجمالي العمل</td>\n" +
                        "    <td align=\"center\" width=\"10%\">" + formatter.format(total) + "</td>\n" +
                        "  </tr>\n" +
                        "</table>\n" + "</body>\n</html>\n";
                // Cleared so the next report starts from empty scratch strings.
                rowsHTML = "";
                rowHTML = "";
            }else{
                // Pages other than the last also define the pagebreak class used by the div at
                // their end.
                htmlDocument = htmlDocument + "<html>\n<head>\n" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                        "<style type=\"text/css\">\n" +
                        ".fontsize9 {\n" +
                        "\tfont-size: 9px;font-weight: bold\n"+
                        "}\n" +
                        ".pagebreak { page-break-before: always;}\n"+
                        ".fontsize8 {\n" +
                        "\tfont-size: 8px;font-weight: bold\n"+
                        "}\n" +
                        ".fontsize15b {\n" +
                        "\tfont-size: 15px;font-weight: bold;\n" +
                        "}\n" +
                        ".fontsize12 {\n" +
                        "\tfont-size: 12px;\n"+
                        "}\n" +
                        "</style>\n" +
                        "</div>\n" +
                        "<table width=\"100%\" border=\"0\" align=\"center\" dir=\"ltr\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "  <tr class=\"fontsize15b\" >\n" +
                        "    <td width=\"5%\"><div align=\"right\">\n" +
                        "      <dl>\n" +
                        "<dt>اليوم:"+Global.daysNameOfWeek(listabetween.get(x).getF1())+"</dt>\n" +
                        "<dd>"+listabetween.get(x).getF1()+":تاريخ</dd>\n" +
                        "      </dl>\n" +
                        "    </div></td>\n" +
                        "    <td width=\"50%\"><div align=\"right\">\n" +
                        "      <table width=\"100\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "        <tr>\n" +
                        "<td align=\"right\"><img src=\"file:\\android_asset/"+imglogo+"\" width=\"150\" height=\"90\"></td>\n" +
                        "        </tr class=\"fontsize15b\">\n" +
                        "</table align=\"center\">\n" +
                        "    </div></td>\n" +
                        "    <td width=\"40%\"><div align=\"right\">\n" +
                        "      <dl>\n" +
                        "<dt>"+tmparray[0]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dt>\n" +
                        "<dd>"+tmparray[1]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                        "<dd>"+tmparray[2]+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</dd>\n" +
                        "      </dl>\n" +
                        "</div></td>\n" +
                        "  </tr>\n" +
                        "</table>\n" +
                        "<table width=\"100%\" border=\"0\">\n" +
                        "  <tr class=\"fontsize9\">\n" +
                        "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                        "    <td width=\"50%\"><div align=\"center\">&nbsp;</div></td>\n" +
                        "  </tr>\n" +
                        "</table>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "  <tr class=\"fontsize9\">\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اسم الزبون</td>\n" +
                        "    <td align=\"center\" width=\"10%\">المبلغ</td>\n" +
                        "  </tr>\n"+rowsHTML+"</table>\n" +
                        "<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                        "  <tr class=\"fontsize15\">\n" +
                        "    <td align=\"center\" width=\"15%\">الباقي</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+formatter.format(total - discount_summ)+"</td>\n" +
                        "    <td align=\"center\" width=\"40%\">المبلغ الوارد</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+formatter.format(discount_summ)+"</td>\n" +
                        "    <td align=\"center\" width=\"15%\">اجمالي العمل</td>\n" +
                        "    <td align=\"center\" width=\"10%\">"+formatter.format(total)+"</td>\n" +
                        "  </tr>\n" +
                        "</table>\n" + "<div class=\"pagebreak\"></div></body>\n</html>\n";
                rowsHTML = "";
                rowHTML = "";
            }


        }


// Save the WebView object.
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
        // Set after the asynchronous load has started and before it can finish, so the
        // page-finished callback's createWebPrintJob wraps this view.
        mWebView = webView;
        // The field keeps its value between calls, so it is emptied here; otherwise the next range
        // report would append its pages to these.
        htmlDocument = ""
                ;

    }



    /**
     * Passes a report WebView to the system print service through a wrapper adapter that forwards
     * each print callback and adds steps after the job ends. It is called from onPageFinished, and
     * mWebView must still point to the loaded view at that moment because the wrapper reads it
     * when it is built.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createWebPrintJob(WebView webView) {
        // On API 23 and later the job is named default.pdf and set to monochrome, portrait letter
        // size and no margins; on earlier versions it is named default and gets null attributes,
        // leaving the choices to the print dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("default.pdf");
            // The framework calls onStart, onLayout, onWrite and onFinish in that order, and each
            // is forwarded to the WebView's own adapter.
            printManager.print("default.pdf", new PrintDocumentAdapter() {
                // Initialised when this anonymous adapter is constructed, which is during
                // createWebPrintJob and before onPageFinished sets mWebView to null; clearing the
                // field later does not affect this reference.
                private final PrintDocumentAdapter mWrappedInstance=mWebView.createPrintDocumentAdapter();
                @Override
                public void onStart() {
                    mWrappedInstance.onStart();

                }

                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                    mWrappedInstance.onLayout(oldAttributes, newAttributes, cancellationSignal,callback,extras);

                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    mWrappedInstance.onWrite(pages, destination, cancellationSignal,callback);

                }

                @Override
                public void onFinish() {
                    // onFinish runs once the print job has ended, after the wrapped adapter's own
                    // finish step.
                    mWrappedInstance.onFinish();
                    File file1 = new File(Environment.getExternalStorageDirectory()+"/download/default.pdf");
                    // fn_permission copies the downloaded PDF into the dated folder only if the
                    // permissions are already granted; otherwise it requests them and copies
                    // nothing in this call.
                    fn_permission();
                    try {
                        Uri path=null;
                        file1 = new File(Environment.getExternalStorageDirectory()+"/download/default.pdf");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path =  FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName()+".provider", file1);
                        } else {
                            path = Uri.fromFile(file1);
                        }
                        Intent intent = new Intent( Intent.ACTION_VIEW).setDataAndType(path, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }catch(Exception e){
                    }
                    try {
                        // A second, independent attempt for default.pdf at the storage root; if
                        // both files can be opened, two viewers are started.
                        file1 = new File(Environment.getExternalStorageDirectory()+"/default.pdf");
                        Uri path=null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path =  FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName()+".provider", file1);
                        } else {
                            path = Uri.fromFile(file1);
                        }
                        Intent intent = new Intent( Intent.ACTION_VIEW).setDataAndType(path, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }catch(Exception e){
                    }
                }
            }, new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER.asPortrait()).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());

        } else {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            // Before API 23 the same wrapper is used, but the openers below use plain file URIs.
            printManager.print("default", new PrintDocumentAdapter() {
                private final PrintDocumentAdapter mWrappedInstance=mWebView.createPrintDocumentAdapter();
                @Override
                public void onStart() {
                    mWrappedInstance.onStart();

                }

                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                    mWrappedInstance.onLayout(oldAttributes, newAttributes, cancellationSignal,callback,extras);

                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    mWrappedInstance.onWrite(pages, destination, cancellationSignal,callback);

                }

                @Override
                public void onFinish() {
                    mWrappedInstance.onFinish();
                    fn_permission();
                    try {
                        //from download

                        File file1 = new File(Environment.getExternalStorageDirectory()+"/download/","webview.pdf");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file1), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }catch(Exception e){
                    }
                    try {
                        File file1 = new File(Environment.getExternalStorageDirectory()+"/download/","default.pdf");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file1), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }catch(Exception e){
                    }
                    //from MyDocument
                    try {
                        // The My Documents location is the last one tried on these versions.
                        File file1 = new File(Environment.getExternalStorageDirectory()+"/My Documents/","default.pdf");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file1), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }catch(Exception e){
                    }
                }
            },null );
        }
    }
    /**
     * Copies the printed default.pdf into storage/f1/f2/<dd-MM-yyyy HH:mm>.pdf. It falls back to
     * "My Documents", then to the storage root, when the download copy fails.
     */
    private void copy_into_spicialfolder(String f1, String f2){
        // HH is the 24-hour clock and the name has minute precision. Two copies in the same
        // minute therefore get the same name, and the later one overwrites the earlier.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date dateobj = new Date();
        File src2=null;
        // The first source tried is the download copy; the fallbacks in the catch blocks use other
        // sources.
        src2 = new File(Environment.getExternalStorageDirectory()+"/download/default.pdf");
        // mkdir creates one level only, so the f1 folder is created first and the f2 folder under
        // it next. The result for f1 is not checked; only the f2 result decides whether a copy is
        // tried.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + f1);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File folder2 = new File(Environment.getExternalStorageDirectory() + "/" + f1+"/"+f2);
        boolean success2 = true;
        if (!folder2.exists()) {
            success2 = folder2.mkdir();
        }
        // If the f2 folder neither existed nor could be created, no copy is attempted.
        if (success2) {
            try {
                // A fallback runs only when this copy throws, for example FileNotFoundException
                // when the download file is missing.
                copyFile1(src2, new File(Environment.getExternalStorageDirectory() + "/" + f1 + "/" + f2 + "/" + df.format(dateobj) + ".pdf"));
            } catch (Exception e) {
                try {
                    copyFile1(new File(Environment.getExternalStorageDirectory() + "/My Documents/default.pdf"), new File(Environment.getExternalStorageDirectory() + "/" + f1 + "/" + f2 + "/" + df.format(dateobj) + ".pdf"));
                } catch (Exception e1) {
                    try {
                        copyFile1(new File(Environment.getExternalStorageDirectory() + "/default.pdf"), new File(Environment.getExternalStorageDirectory() + "/" + f1 + "/" + f2 + "/" + df.format(dateobj) + ".pdf"));
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
    /**
     * Copies the whole source file into destFile through FileChannel.transferTo; FileOutputStream
     * replaces any existing destination content. The source is opened before the try, so if
     * opening it fails nothing is left open. If opening the destination fails, the finally block
     * still closes the source. IOException reaches the caller, which uses it to move on to the
     * next source.
     */
    void copyFile1(File sourceFile, File destFile) throws IOException {
        FileChannel source=null;
        FileChannel destination=null;
        source = new FileInputStream(sourceFile).getChannel();
        try {
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
    /**
     * Returns true after copying the PDF and false after asking for permissions. On API 23 and
     * later the copy runs only if READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and CAMERA are all
     * granted; before API 23 it always runs.
     */
    private boolean fn_permission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if ((getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) || (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)))) {
                    // The answer to requestPermissions arrives later, so this call returns false
                    // without copying.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                }
                return false;
            } else {
                // The copy goes into fixed first-level and second-level folder names under the
                // storage root.
                copy_into_spicialfolder("مطعم النموذج","الحركه اليوميه");
                return true;
            }
        } else {
            copy_into_spicialfolder("مطعم النموذج","الحركه اليوميه");
            return true;
        }
    }
    /**
     * Deletes earlier report PDFs from the download folder, My Documents and the storage root
     * before a new report, so the viewers started after printing do not open stale files. Each
     * step has its own try, so a failure in one does not stop the later steps.
     */
    private void deletefile(){
        File fdel=null;

        // The download file name depends on API level and matches the names the matching
        // createWebPrintJob branch opens: default.pdf on 23 and later, webview.pdf and
        // default.pdf before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fdel = new File(Environment.getExternalStorageDirectory() + "/download/", "default.pdf");
        }else{
            // Before API 23, download/default.pdf is deleted directly here, and webview.pdf is
            // then handled by the shared block below.
            new File(Environment.getExternalStorageDirectory() + "/download/", "default.pdf").delete();
            fdel = new File(Environment.getExternalStorageDirectory() + "/download/", "webview.pdf");
        }
        try {
            // The file is first deleted through its canonical path. If it still exists,
            // Context.deleteFile is called with its name, which acts on the app's private files
            // directory.
            if (fdel.exists()) {
                try {
                    fdel.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fdel.exists()) {
                    getActivity().getApplicationContext().deleteFile(fdel.getName());
                }}} catch (Exception e){
        }
        try{
            // Same two-step delete for default.pdf in My Documents.
            fdel = new File(Environment.getExternalStorageDirectory() + "/My Documents/", "default.pdf");
            if (fdel.exists()) {
                try {
                    fdel.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fdel.exists()) {
                    getActivity().getApplicationContext().deleteFile(fdel.getName());
                }}}catch (Exception e){

        }
        try{
            // Same two-step delete for default.pdf at the storage root.
            fdel = new File(Environment.getExternalStorageDirectory() + "/", "default.pdf");
            if (fdel.exists()) {
                try {
                    fdel.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fdel.exists()) {
                    getActivity().getApplicationContext().deleteFile(fdel.getName());
                }}}catch (Exception e){

        }
        // Also removes MediaStore entries whose path matches the root default.pdf, then tries a
        // plain delete of the same file again.
        File file5 = new File(Environment.getExternalStorageDirectory() + "/", "default.pdf");
        try {
            delete(getActivity(), file5);
        }catch (Exception e){
        }
        File file6 = new File(Environment.getExternalStorageDirectory() + "/", "default.pdf");
        try {
            file6.delete();
        }catch (Exception e){
        }
        File mPrimaryVolumePath = new File(Environment.getExternalStorageDirectory() + "/", "default.pdf");
        Uri mUri=null;
        mUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName()+".provider", mPrimaryVolumePath);
        try {
            // Tries a document-tree delete through the provider URI; any failure, including no
            // matching child, is ignored.
            deletefile(mUri,"default.pdf");
        }catch (Exception e){
        }
    }
    /**
     * Treats mUri as a tree URI, tries to take persistable read and write permission, then finds
     * the child named filename and deletes it, logging whether that worked. A SecurityException
     * from the permission step is only printed. When no child has that name, findFile returns null
     * and the delete call throws, which the caller's catch absorbs.
     */
    private void deletefile(Uri mUri,String filename){
        DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), mUri);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // takePersistableUriPermission exists only from API 19, hence the version check.
                getActivity().getContentResolver().takePersistableUriPermission(mUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } catch (SecurityException e) {

            e.printStackTrace();
        }
        boolean didDelete = pickedDir.findFile(filename).delete();
        if (didDelete) {
            Log.d("Log ID", "Delete successful");
        } else {
            Log.d("Log ID","Delete unsuccessful");
        }

    }
    /**
     * Deletes the rows of the external MediaStore Files table whose DATA column equals the file's
     * absolute path, repeating the delete once if the file still exists. Returns true when the
     * file is no longer on disk, which is checked independently of how many rows were removed.
     */
    public static boolean delete(final Context context, final File file) {
        // Matching is by the exact absolute path passed as a selection argument.
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[] {
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
        return !file.exists();
    }
    /**
     * Makes a text view open a date picker when tapped and write the picked date into it. All
     * fields share myCalendar, so each picker starts from the date last chosen in any field.
     */
    private void getd(final TextView edt){
        final DatePickerDialog.OnDateSetListener dateBrd;
        dateBrd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker reports months from 0, as Calendar.MONTH does, so the value is stored
                // without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                // Locale.US keeps the digits ASCII on any device, so the dd/MM/yyyy text has the
                // same form for the report queries and for Global.daysNameOfWeek.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                edt.setText(sdf.format(myCalendar.getTime()));
            }

        };
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker opens on myCalendar's current values, which are the current day until
                // a date has been picked.
                new DatePickerDialog(getActivity(), dateBrd, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
    /**
     * Row view holder: the row's child views are found once per inflated view and kept in its tag
     * for reuse.
     */
    static class ListContent {
        TextView descrow;
        TextView amtrow;
        TextView datrow;
        TextView totrow;
        Button del;
    }
    /**
     * Adapter for the transactions that get_trans returns for a branch. An entry with an empty
     * getF2 is the summary row: its views are hidden and its values fill the total, amount and
     * balance labels outside the list.
     */
    private class myArrayAdapter extends BaseAdapter {
        ArrayList<list> lista = new ArrayList<>();
        private Activity context;
        /**
         * Same comma-grouped, whole-number formatter as the report builders.
         */
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###", otherSymbols);

        public myArrayAdapter(ArrayList<list> lista, Activity context) {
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
            // Returns the position, not the entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListContent holder;

            // Views are looked up only when a new row is inflated; a recycled view brings its
            // holder back from the tag. Because a recycled view keeps the visibility from its
            // previous row, every bind below sets the visibility of all five views again.
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.lvtsm,
                        null);
                holder = new ListContent();


                holder.amtrow = convertView.findViewById(R.id.amtrow);
                holder.totrow = convertView.findViewById(R.id.totrow);
                holder.descrow = convertView.findViewById(R.id.descrow);
                holder.datrow = convertView.findViewById(R.id.datrow);
                holder.del = convertView.findViewById(R.id.del);

                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // Rows with an empty description are summary rows, so all their views are hidden.
            if (lista.get(position).getF2().equalsIgnoreCase("")) {
                holder.amtrow.setVisibility(View.GONE);
                holder.totrow.setVisibility(View.GONE);
                holder.descrow.setVisibility(View.GONE);
                holder.datrow.setVisibility(View.GONE);

                holder.del.setVisibility(View.GONE);
            } else {
                holder.amtrow.setVisibility(View.VISIBLE);
                holder.totrow.setVisibility(View.VISIBLE);
                holder.descrow.setVisibility(View.VISIBLE);
                holder.datrow.setVisibility(View.VISIBLE);

                holder.del.setVisibility(View.VISIBLE);
            }
            // A parse failure here skips the rest of this block, and the exception is ignored.
            try {
                // When getF17 is "0", the amount cell shows 0, the total cell shows getF1, and the
                // delete button is made INVISIBLE, so it still takes its space. Otherwise getF1 is
                // the amount, getF4 the total, and the button shows only for rows with a
                // description.
                if (lista.get(position).getF17().equalsIgnoreCase("0")) {
                    double amountstr = Double.parseDouble(lista.get(position).getF1());
                    holder.totrow.setText(formatter.format(amountstr));
                    holder.amtrow.setText("0");
                    holder.del.setVisibility(View.INVISIBLE);
                } else {
                    if (lista.get(position).getF2().equalsIgnoreCase("")) {
                        holder.del.setVisibility(View.GONE);
                    } else {
                        holder.del.setVisibility(View.VISIBLE);
                    }
                    double amountstr = Double.parseDouble(lista.get(position).getF1());
                    holder.amtrow.setText(formatter.format(amountstr));
                    double totalstr = Double.parseDouble(lista.get(position).getF4());
                    holder.totrow.setText(formatter.format(totalstr));
                }
                holder.descrow.setText(lista.get(position).getF2());
                holder.datrow.setText(lista.get(position).getF3());
            } catch (Exception e) {
            }
            // The listener is set again on each bind, so it uses the holder of the row now shown;
            // the date it sends is read from datrow when the button is clicked.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Yes still requires a chosen branch. The progress dialog cannot
                                // be cancelled and stays up until sndtransupd dismisses it from
                                // its Firebase callback.
                                case DialogInterface.BUTTON_POSITIVE:

                                    if(bsp.getSelectedItem().toString().equalsIgnoreCase("اختر الفرع")){
                                        Toast.makeText(context,"يجب تحديد الفرع",Toast.LENGTH_SHORT).show();
                                    }else{
                                        String branch_id= dbc.getInstance(getActivity()).getidbr(bsp.getSelectedItem().toString());

                                        final ProgressDialog progressDialog = new ProgressDialog(context);
                                        progressDialog.setMessage("الرجاء الانتظار....");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);

                                        // The date sent is the row's displayed date text, which
                                        // comes from getF3.
                                        sndtransupd(holder.datrow.getText().toString(), branch_id,progressDialog);
                                    }

                                    break;

                                // No closes the dialog and does nothing else.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // No button clicked
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    AlertDialog alertDialog;

                    // Because the dialog is not cancellable, only the yes and no buttons can close
                    // it.
                    alertDialog = alertDialogBuilder
                            .setMessage("سيتم ارسال هذه الحركه للفرع ليتم تعديلها؟")
                            .setPositiveButton("نعم",
                                    dialogClickListener).setNegativeButton("لا",dialogClickListener).setIcon(R.drawable.ic_edit_black_24dp)
                            .setTitle("تنبيه!                                    ").setCancelable(false)
                            .show();
                }
            });

            // The summary row updates views outside the list each time it is bound: getF6 is the
            // sum of the totals, getF7 the sum of the amounts. Both must parse as long, or getView
            // throws, because this part is outside the try.
            if(lista.get(position).getF2().equalsIgnoreCase("")) {
                ttotal.setText(formatter.format(Long.parseLong(lista.get(position).getF6())));
                tamount.setText(formatter.format(Long.parseLong(lista.get(position).getF7())));
                // When getF9 is "0" the balance shows 0; otherwise it shows the label, getF8 and
                // the formatted getF9, so getF9 must then parse as a long.
                if(lista.get(position).getF9().equalsIgnoreCase("0")){
                    tbal.setText("0");
                }else{
                    tbal.setText("الرصيد " +lista.get(position).getF8() + " " + formatter.format(Long.parseLong(lista.get(position).getF9())));
                }
            }

            return convertView;
        }
    }

}
