/*
 * Shows the stored contact log as a sortable, searchable list, and moves the log to and from an
 * ADIF text file on external storage. The spinner position and the search text are kept in
 * mSearchFor and mCallSearch, and showList passes them to dbHelper.getLog through showListTask.
 * That task fills the shared mResult list of row maps on a background thread, then refreshes the
 * adapter and the count label on the UI thread. Menu actions open a confirmation dialog and a
 * progress dialog, then start exportAdif, importAdif or shareAdif, which write counts or negative
 * result codes into that dialog through publishProgress. BuildConfig.MODE 0 or 1 picks the storage
 * folder, and editing one entry is handed to logedit, whose return reloads the list.
 */
package com.drasavio.psk31;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Activity whose fields are shared by the UI callbacks and the background tasks: the dialog views,
 * the row list, and scratch calendars and date parts.
 */
public class log extends AppCompatActivity {

    /**
     * Confirmation dialog used by delete-all, export and import; each of these menu actions
     * replaces it with a new Dialog.
     */
    private Dialog mDialogAlert;
    /**
     * Progress dialog for export, import and share; its text, progress bar and button are kept in
     * mQsoImported, mProgressBar and mCancelButton, which the task callbacks update after the
     * dialog is shown.
     */
    private Dialog mDialogImport;
    private Dialog mDialogSearch;
    /**
     * Points at the search dialog's call field, and is pointed at the progress dialog's field
     * whenever a progress dialog opens.
     */
    private EditText mSearchCall;
    /**
     * Rows shown by mSpecialAdapter, one map per log entry with keys id, call, mode, name, freq,
     * rsts, qth, date and time. showListTask clears and refills it off the UI thread, and the
     * adapter is told only in onPostExecute.
     */
    private final ArrayList<HashMap<String, String>> mResult =
            new ArrayList<HashMap<String, String>>();
    private ProgressBar mProgressBar;
    /**
     * Shown in place of the list while showListTask runs.
     */
    private ProgressBar mListProgressBar;
    private Button mCancelButton;
    /**
     * Database access used here for getLog queries, single and full deletes, and addLog inserts.
     */
    private dbHelper mDataBaseHelper;
    private TextView mQsoImported;
    private SpecialAdapter mSpecialAdapter;
    /**
     * Second calendar; export reads the end time through it, and import replaces it with a fresh
     * instance that it fills from time_off.
     */
    private Calendar mCalendar;
    private ListView mListView;
    /**
     * checkSD and createDir are checked before every file task, and their failures become result
     * codes -1 and -2.
     */
    private final SDCard mSDCard = new SDCard();
    /**
     * Current spinner position, passed to getLog as its first argument; every reload after a
     * search, delete, edit, import or export reuses it.
     */
    private int mSearchFor = 0;
    /**
     * Upper-cased call filter for getLog; an empty string means no filter.
     */
    private String mCallSearch = "";
    private TextView mAmount;
    /**
     * Row count of the last query, written by doInBackground and read by onPostExecute for the
     * label.
     */
    private int mAmountNumber = 0;
    /**
     * Last code published by shareAdif: 0 for success, -1 or -2 for storage failures, -3 when
     * zipping fails. Only shareAdif writes it.
     */
    private int mImportAdifError = 0;
    /**
     * Scratch calendar used by showListTask, exportAdif and importAdif to turn stored millisecond
     * timestamps into fields and back; import replaces it with a new instance.
     */
    private Calendar date = Calendar.getInstance();
    /**
     * Scratch date parts shared by the tasks. mMonth holds the zero-based Calendar month in
     * showListTask and importAdif but the one-based month in exportAdif.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    //--------------------------------
    private static String pad(int c) {
        // Gives a two-digit string for 0 to 9 by adding a leading zero, so 7 becomes "07" and 12
        // stays "12"; values of 100 and up keep all their digits.
        if (c >= 10) {
            return String.valueOf(c);
        } else {
            return "0" + String.valueOf(c);
        }
    }

    //----------------------------------
    private static void zip(String[] files) throws IOException {
        String zipFile = "";

        // With a MODE other than 0 or 1 the suffix stays empty and the path is the storage root
        // itself.
        if (BuildConfig.MODE == 0) {
            zipFile = "/DroidPSK/log.zip";
        } else if (BuildConfig.MODE == 1) {
            zipFile = "/DroidRTTY/log.zip";
        }

        String zipFileStr = Environment.getExternalStorageDirectory() + zipFile;
        String zipFileName = "log.adi";

        // Opened before the try, so a failure here leaves nothing open and reaches the caller as
        // an IOException.
        FileOutputStream dest = new FileOutputStream(zipFileStr);
        ZipOutputStream out = new ZipOutputStream(dest);
        // Level 1 is the fastest deflate setting, trading archive size for speed.
        out.setLevel(1);

        try {
            for (int i = 0; i < files.length; i++) {
                ZipEntry entry = new ZipEntry(zipFileName);
                // Each input is closed in its own finally even when the copy fails, and the outer
                // finally closes the zip stream, which also writes the archive's central
                // directory.
                FileInputStream fi = new FileInputStream(files[i]);
                try {
                    out.putNextEntry(entry);
                    int c;
                    // Copies one byte at a time until read returns -1 at end of file.
                    while ((c = fi.read()) != -1) {
                        out.write(c);
                    }
                } finally {
                    fi.close();
                }
            }
        } finally {
            out.close();
        }
    }

    //----------------------------------
    @Override
    public void onCreate(Bundle bundle) {
        // The list is first loaded through the spinner listener, which Android calls once the
        // spinner lays out its initial selection; onCreate itself never calls showList.
        super.onCreate(bundle);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // FULLSCREEN defaults to true, so the status bar is hidden unless the setting was turned
        // off.
        if (settings.getBoolean("FULLSCREEN", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.log);

        final Intent intent = getIntent();

        // A "search" extra preloads the call filter, upper-cased like the text from the search
        // dialog so both are handled the same way.
        if (intent.hasExtra("search")) {
            mCallSearch = intent.getStringExtra("search").toUpperCase();
        }

        mDataBaseHelper = new dbHelper(this);

        mListView = (ListView) findViewById(R.id.listView1);

        mListProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Keys and view ids pair up by position, so "call" fills R.id.CALL and "time" fills
        // R.id.TIME; id and rsts are kept in each map but not displayed.
        mSpecialAdapter = new SpecialAdapter(this, mResult,
                R.layout.row,
                new String[]{"call", "mode", "name", "freq", "qth", "date",
                        "time"}, new int[]{R.id.CALL, R.id.MODE, R.id.NAME,
                R.id.FREQ, R.id.QTH, R.id.DATE, R.id.TIME});
        mListView.setAdapter(mSpecialAdapter);
        registerForContextMenu(mListView);

        mAmount = (TextView) findViewById(R.id.dbamount);

        mCalendar = Calendar.getInstance();

        // The index of each choice is the spinner position that becomes mSearchFor and is handed
        // to getLog.
        String[] choices = {
                "Sort by Date (asc)", "Sort by Date (desc)",
                "Sort by Call (asc)", "Sort by Call (desc)",
                "Sort by Frequency (asc)", "Sort by Frequency (desc)"};

        final Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);

        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, choices);

        myAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner1.setAdapter(myAdapter);
        // Restores the order saved by the listener; with no saved value, position 0 is used.
        spinner1.setSelection(settings.getInt("SEARCHORDER", 0));
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .edit();
                // Saves the position so the next launch restores it in setSelection, then reloads
                // with the new order and the current call filter.
                editor.putInt("SEARCHORDER", position);
                editor.commit();
                showList(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button searchButton = (Button) findViewById(R.id.button1);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new search dialog is built on each click, and mSearchCall is pointed at its
                // field.
                mDialogSearch = new Dialog(log.this);

                mDialogSearch.setContentView(R.layout.searchdialog);
                mSearchCall = (EditText) mDialogSearch.findViewById(R.id.editCall);

                mDialogSearch.setTitle("Search");
                mDialogSearch.setCancelable(true);
                mDialogSearch.show();

                Button buttonCancel = (Button) mDialogSearch
                        .findViewById(R.id.cancelButton);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogSearch.cancel();
                    }
                });

                Button buttonSearch = (Button) mDialogSearch
                        .findViewById(R.id.searchButton);
                buttonSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-empty text becomes the upper-cased filter, so "dl1" is stored as
                        // "DL1"; empty text clears the filter so the full list shows again. Both
                        // branches reload with the current sort order.
                        if (mSearchCall.getText().toString().toUpperCase()
                                .compareTo("") != 0) {

                            mCallSearch = mSearchCall.getText().toString()
                                    .toUpperCase();
                            showList(mSearchFor);
                        } else {
                            mCallSearch = "";
                            showList(mSearchFor);
                        }
                        mDialogSearch.cancel();
                    }
                });
            }
        });
    }

    //----------------------------------
    @Override
    public void onResume() {
        super.onResume();
    }

    //----------------------------------
    @Override
    public void onPause() {
        super.onPause();
    }

    //----------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //----------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids 0 for Edit and 1 for Delete are the values onContextItemSelected compares
        // against.
        if (v.getId() == R.id.listView1) {
            menu.add(Menu.NONE, 0, 0, "Edit");
            menu.add(Menu.NONE, 1, 1, "Delete");
        }
    }

    //----------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes mResult directly, which follows the adapter's order because the
        // adapter is built on that same list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int menuItemIndex = item.getItemId();
        final HashMap<String, String> map = mResult.get(info.position);

        // Delete asks first; only the Yes handler calls deleteItem with the row's id column and
        // then reloads.
        if (menuItemIndex == 1) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete QSO")
                    .setMessage(
                            "Are you sure you want to delete the QSO with: "
                                    + map.get("call")
                                    + " \r\nat: " + map.get("date")
                                    + " "
                                    + map.get("time"))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mDataBaseHelper.deleteItem(map.get("id"));
                                    showList(mSearchFor);
                                }

                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            // show() does not block, so this reload runs at once, before the user answers; the Yes
            // handler reloads again after deleting.
            showList(mSearchFor);
        } else if (menuItemIndex == 0) {

            // Edit hands the row id to logedit under "ID"; onActivityResult does not check request
            // code 100 and reloads for any result.
            Bundle bundle = new Bundle();
            bundle.putString("ID", map.get("id"));

            Intent newIntent = new Intent(log.this, logedit.class);
            newIntent.putExtras(bundle);
            startActivityForResult(newIntent, 100);
        }

        return true;
    }
    //--------------------------------
    private void showList(int searchBy) {
        // Stores the order for later reloads and starts a new task on each call.
        mSearchFor = searchBy;        
        new showListTask().execute();
    }

    //-------------------------------
    private class showListTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden while mResult is cleared and refilled off the UI thread.
            mListView.setVisibility(View.GONE);
            mListProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Columns read here: 0 id, 1 call, 3 name, 4 frequency, 5 rst, 6 qth, 7 start time in
            // epoch milliseconds as text, 10 mode.
            final Cursor cursor = mDataBaseHelper.getLog(mSearchFor, mCallSearch);
            // Counted before the loop so the label shows the number of rows this query matched.
            mAmountNumber = cursor.getCount();

            mResult.clear();
            while (cursor.moveToNext()) {

                final HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", cursor.getString(0));
                map.put("call", cursor.getString(1));
                map.put("mode", cursor.getString(10));
                map.put("name", cursor.getString(3));
                map.put("freq",
                        String.format("%.5f", cursor.getFloat(4)));
                map.put("rsts", cursor.getString(5));
                map.put("qth", cursor.getString(6));
                // A fresh calendar per row; column 7 text is parsed with Long.valueOf and read
                // back in the device's time zone.
                date = Calendar.getInstance();
                date.setTimeInMillis(Long
                        .valueOf(cursor.getString(7)));

                mYear = date.get(Calendar.YEAR);
                mMonth = date.get(Calendar.MONTH);
                mDay = date.get(Calendar.DAY_OF_MONTH);
                mHour = date.get(Calendar.HOUR_OF_DAY);
                mMinute = date.get(Calendar.MINUTE);

                // Month, day and year unpadded with a trailing space; Calendar months start at 0,
                // so a stored zero-based month 2 with day 5 displays as "3/5/" followed by the
                // year.
                map.put("date",
                        String.valueOf(mMonth + 1)
                                + "/" + mDay + "/"
                                + mYear + " ");

                // Twenty-four-hour time with padded parts, so hour 9 and minute 5 give "09:05".
                map.put("time", pad(mHour)
                        + ":"
                        + pad(mMinute));

                mResult.add(map);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... mProgress) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is told about the new rows only here, on the UI thread, after the
            // background fill has finished.
            mSpecialAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            mListProgressBar.setVisibility(View.GONE);
            // One row gives the singular label, more give the plural, and zero gives the empty-log
            // message.
            if (mAmountNumber > 0) {
                if (mAmountNumber > 1) {
                    mAmount.setText(String.valueOf(mAmountNumber) + " qso's in the log");
                } else {
                    mAmount.setText(String.valueOf(mAmountNumber) + " qso in the log");
                }

            } else {
                mAmount.setText("The logbook is empty");
            }
        }
    }

    //----------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Reloads after logedit returns, whatever the result code, so an edit shows up with the
        // current order and filter.
        super.onActivityResult(requestCode, resultCode, data);

        showList(mSearchFor);
    }

    //----------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        
        // Items from R.menu.logmenu are dispatched by id in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.logmenu, menu);

        return true;
    }

    //----------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Delete-all only runs when the confirmation's Yes button is pressed.
            case R.id.delete: {

                mDialogAlert = new Dialog(log.this);

                mDialogAlert.setContentView(R.layout.alertdialog);
                TextView text1 = (TextView) mDialogAlert.findViewById(R.id.textView1);
                TextView text2 = (TextView) mDialogAlert.findViewById(R.id.textView2);

                mDialogAlert.setTitle("Are you sure ?");
                mDialogAlert.setCancelable(true);
                text1.setText("Do you really want to delete all records ?");
                text2.setText("");

                mDialogAlert.show();

                Button buttonNo = (Button) mDialogAlert.findViewById(R.id.buttonNo);
                buttonNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogAlert.cancel();
                    }
                });
                Button buttonYes = (Button) mDialogAlert
                        .findViewById(R.id.buttonYes);
                buttonYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogAlert.cancel();
                        // The dialog is dismissed first, then every entry is removed and the list
                        // reloads to show the empty log.
                        mDataBaseHelper.deleteAll();

                        showList(mSearchFor);
                    }
                });

                return true;
            }
            // Export asks first because log.adi is overwritten; Yes opens the progress dialog and
            // starts exportAdif.
            case R.id.export1: {

                mDialogAlert = new Dialog(log.this);

                mDialogAlert.setContentView(R.layout.alertdialog);
                TextView text1 = (TextView) mDialogAlert.findViewById(R.id.textView1);
                TextView text2 = (TextView) mDialogAlert.findViewById(R.id.textView2);

                mDialogAlert.setTitle("Are you sure ?");
                mDialogAlert.setCancelable(true);
                text1.setText("The ADIF file will be overwritten with the QSO's in the log.");
                text2.setText("Are you sure ?");

                mDialogAlert.show();

                Button buttonNo = (Button) mDialogAlert.findViewById(R.id.buttonNo);
                buttonNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogAlert.cancel();
                    }
                });
                Button buttonYes = (Button) mDialogAlert
                        .findViewById(R.id.buttonYes);
                buttonYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogAlert.cancel();
                        mDialogImport = new Dialog(log.this);
                        mDialogImport.setContentView(R.layout.importdialog);
                        mQsoImported = (TextView) mDialogImport.findViewById(R.id.textView1);
                        mProgressBar = (ProgressBar) mDialogImport.findViewById(R.id.progressBar1);
                        // mSearchCall is moved to the progress dialog's field, away from the
                        // search dialog.
                        mSearchCall = (EditText) mDialogImport.findViewById(R.id.editCall);

                        mDialogImport.setTitle("Export");
                        mDialogImport.setCancelable(true);
                        mDialogImport.show();

                        mCancelButton = (Button) mDialogImport
                                .findViewById(R.id.button1);
                        mCancelButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mDialogImport.cancel();
                                    }
                                });

                        // Started after the dialog is shown, so mQsoImported, mProgressBar and
                        // mCancelButton already point at its views when progress arrives.
                        new exportAdif().execute();
                    }
                });
                return true;
            }
            // Share runs without a confirmation; the cancel button stays hidden unless shareAdif
            // reports an error.
            case R.id.share: {

                mDialogImport = new Dialog(log.this);
                mDialogImport.setContentView(R.layout.importdialog);
                mQsoImported = (TextView) mDialogImport.findViewById(R.id.textView1);
                mProgressBar = (ProgressBar) mDialogImport.findViewById(R.id.progressBar1);
                mSearchCall = (EditText) mDialogImport.findViewById(R.id.editCall);

                mDialogImport.setTitle("Share Logbook");
                mDialogImport.setCancelable(true);
                mDialogImport.show();

                mCancelButton = (Button) mDialogImport.findViewById(R.id.button1);
                mCancelButton.setVisibility(View.GONE);
                mCancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogImport.cancel();
                    }
                });

                new shareAdif().execute();

                return true;
            }
            // Import asks first because the file's entries are added on top of the current log
            // rather than replacing it.
            case R.id.import1: {

                mDialogAlert = new Dialog(log.this);

                mDialogAlert.setContentView(R.layout.alertdialog);
                TextView text1 = (TextView) mDialogAlert.findViewById(R.id.textView1);
                TextView text2 = (TextView) mDialogAlert.findViewById(R.id.textView2);

                mDialogAlert.setTitle("Are you sure ?");
                mDialogAlert.setCancelable(true);

                text1.setText("The ADIF file on the SD Card will be added to the current logbook.");
                text2.setText("Are you sure ?");

                mDialogAlert.show();

                Button buttonNo = (Button) mDialogAlert.findViewById(R.id.buttonNo);
                buttonNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogAlert.cancel();
                    }
                });
                Button buttonYes = (Button) mDialogAlert
                        .findViewById(R.id.buttonYes);
                buttonYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogAlert.cancel();
                        mDialogImport = new Dialog(log.this);
                        mDialogImport.setContentView(R.layout.importdialog);
                        mQsoImported = (TextView) mDialogImport.findViewById(R.id.textView1);
                        mProgressBar = (ProgressBar) mDialogImport.findViewById(R.id.progressBar1);
                        mSearchCall = (EditText) mDialogImport.findViewById(R.id.editCall);

                        mDialogImport.setTitle("Import");
                        mDialogImport.setCancelable(true);
                        mDialogImport.show();

                        mCancelButton = (Button) mDialogImport
                                .findViewById(R.id.button1);
                        mCancelButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mDialogImport.cancel();
                                    }
                                });

                        // Started after the progress views are assigned, because its progress and
                        // completion callbacks write to them.
                        new importAdif().execute();
                    }
                });

                return true;
            }
            default: {
                // Unhandled ids return false so other handlers can still process them.
                return false;
            }
        }

    }

    //----------------------------------
    private class shareAdif extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Result codes: 0 for success, -1 when checkSD is false, -2 when createDir is nonzero,
            // and -3 when zip throws an IOException, for example when log.adi does not exist.
            int result = 0;
            // The storage check comes first, then folder creation, then zipping; the first step
            // that fails sets the code.
            if (mSDCard.checkSD()) {
                if (mSDCard.createDir() == 0) {
                    String adiFileStr = "";
                    if (BuildConfig.MODE == 0) {
                        adiFileStr = "/DroidPSK/" + "log.adi";
                    } else if (BuildConfig.MODE == 1) {
                        adiFileStr = "/DroidRTTY/" + "log.adi";
                    }

                    String fileName = Environment
                            .getExternalStorageDirectory()
                            + adiFileStr;

                    String[] files = new String[1];
                    files[0] = fileName;
                    try {
                        zip(files);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = -3;
                    }
                } else {
                    result = -2;
                }
            } else {
                result = -1;
            }
            // Exactly one value is published, after all the work is done.
            publishProgress(result);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // This task only publishes -3, -2, -1 or 0. A 0 changes no text.
            if (progress[0] > 0) {
                mQsoImported.setText(progress[0].toString() + " qso's exported");
            } else if (progress[0] == -3) {
                if (BuildConfig.MODE == 0) {
                    mQsoImported.setText("file sdcard/DroidPSK/log.adi does not exist. Please place an ADIF file in the folder /DroidPSK.");
                } else if (BuildConfig.MODE == 1) {
                    mQsoImported.setText("file sdcard/DroidRTTY/log.adi does not exist. Please place an ADIF file in the folder /DroidRTTY.");
                }

            } else if (progress[0] == -2 || progress[0] == -1) {
                mQsoImported.setText("can't read/write to SD card. If a USB cable is connected please disconnect it and try again.");
            }
            // Kept for onPostExecute, which runs after this update because both are posted to the
            // main thread in that order.
            mImportAdifError = progress[0];
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            // Only a 0 result sends the zip; any negative code keeps the dialog open with its
            // message.
            if (mImportAdifError > -1) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                sendIntent.setType("application/zip");

                if (BuildConfig.MODE == 0) {
                    // The stream URI is a fixed file path into the MODE folder, matching where zip
                    // wrote the archive.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DroidPSK/log.zip"));
                } else if (BuildConfig.MODE == 1) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/DroidRTTY/log.zip"));
                }

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Logbook");
                startActivity(Intent.createChooser(sendIntent, "Logbook"));

                // On success the progress dialog closes once the chooser is launched; on failure
                // the cancel button appears so the user can close it.
                mDialogImport.cancel();
            } else {
                mCancelButton.setVisibility(View.VISIBLE);
            }
        }
    }
    //----------------------------------
    private class exportAdif extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int result = 0;
            try {
                if (mSDCard.checkSD()) {
                    if (mSDCard.createDir() == 0) {
                        StringBuilder sb = new StringBuilder();
                        // Ignores the on-screen order and filter so that every entry is exported.
                        Cursor cursor = mDataBaseHelper.getLog(0, "");
                        // With no rows the file is never opened, so an existing log.adi is left as
                        // it was and the result is still 0.
                        if (cursor.getCount() > 0) {

                            String adiFileStr = "";
                            if (BuildConfig.MODE == 0) {
                                adiFileStr = "/DroidPSK/" + "log.adi";
                            } else if (BuildConfig.MODE == 1) {
                                adiFileStr = "/DroidRTTY/" + "log.adi";
                            }

                            File file = new File(Environment
                                    .getExternalStorageDirectory()
                                    + adiFileStr);
                            // FileWriter truncates any existing file and writes in the platform's
                            // default charset.
                            FileWriter fstream = new FileWriter(file);
                            BufferedWriter out = new BufferedWriter(fstream);

                            sb.delete(0, sb.length());

                            // Text before the EOH tag is a free-form preamble; each line ends with
                            // CR LF.
                            if (BuildConfig.MODE == 0) {
                                sb.append("# DroidPSK, Copyright 2011-2013 by Sample Radio Works")
                                        .append("\r\n");
                            } else if (BuildConfig.MODE == 1) {
                                sb.append("# DroidRTTY, Copyright 2011-2013 by Sample Radio Works")
                                        .append("\r\n");
                            }
                            sb.append("# http://www.sampleradio.example")
                                    .append("\r\n");
                            sb.append("\r\n");

                            // Each header length prefix counts the value's characters: 3 for
                            // "2.2", and 9 for "Version 1".
                            sb.append("<ADIF_VERS:3>2.2")
                                    .append("\r\n");
                            if (BuildConfig.MODE == 0) {
                                sb.append("<PROGRAMID:8>DROIDPSK").append("\r\n");
                            } else if (BuildConfig.MODE == 1) {
                                sb.append("<PROGRAMID:9>DROIDRTTY").append("\r\n");
                            }
                            sb.append("<PROGRAMVERSION:9>Version 1").append("\r\n");

                            sb.append("<EOH>").append("\r\n");

                            // The header block gets one more line break, leaving a blank line
                            // before the first record.
                            out.write(sb + "\r\n");
                            int qso = 0;
                            while (cursor.moveToNext()) {
                                qso++;
                                // The start time in column 7 is split in the device's time zone,
                                // reusing the shared calendar.
                                date.setTimeInMillis(Long.valueOf(cursor.getString(7)));
                                mYear = date.get(Calendar.YEAR);
                                // ADIF wants a one-based month, so Calendar's zero-based value is
                                // raised by one before padding; month 3 and day 5 produce the year
                                // followed by "0305".
                                mMonth = date.get(Calendar.MONTH) + 1;
                                mDay = date.get(Calendar.DAY_OF_MONTH);
                                mHour = date.get(Calendar.HOUR_OF_DAY);
                                mMinute = date.get(Calendar.MINUTE);

                                String qsoDate = Integer.toString(mYear) + pad(mMonth) + pad(mDay);
                                // Seconds are always written as 00, so 9:05 becomes "090500".
                                String qsoTimeOn = pad(mHour) + pad(mMinute) + "00";
                                // The end time comes from column 8, and only its hour and minute
                                // are written.
                                mCalendar.setTimeInMillis(Long.valueOf(cursor.getString(8)));
                                String qsoTimeOff = pad(mCalendar.get(Calendar.HOUR_OF_DAY))
                                        + pad(mCalendar.get(Calendar.MINUTE)) + "00";

                                sb.delete(0, sb.length());
                                // The same five-decimal form the list uses, so the prefix counts
                                // every digit; 14.07 is written as "<freq:8>14.07000".
                                String freq = String.format("%.5f",
                                        cursor.getFloat(4));
                                // Each length prefix is the character count of the written value,
                                // so "dl1abc" is written as "<call:6>DL1ABC". Empty columns are
                                // still written, for example "<qth:0>". Columns: 1 call, 2
                                // rst_sent, 3 name, 5 rst_rcvd, 6 qth, 9 comment, 10 mode, 11
                                // band, 12 tx_pwr, 13 gridsquare, 14 qsl_rcvd, 15 qsl_sent.
                                sb.append("<call:" + cursor.getString(1).length() + ">" + cursor.getString(1).toUpperCase() + " ")
                                        .append("<rst_rcvd:" + cursor.getString(5).length() + ">" + cursor.getString(5) + " ")
                                        .append("<name:" + cursor.getString(3).length() + ">" + cursor.getString(3) + " ")
                                        .append("<freq:" + freq.length() + ">" + freq + " ")
                                        .append("<rst_sent:" + cursor.getString(2).length() + ">" + cursor.getString(2) + " ")
                                        .append("<qth:" + cursor.getString(6).length() + ">" + cursor.getString(6) + " ")
                                        .append("<qso_date:" + qsoDate.length() + ">" + qsoDate + " ")
                                        .append("<time_on:" + qsoTimeOn.length() + ">" + qsoTimeOn + " ")
                                        .append("<time_off:" + qsoTimeOff.length() + ">" + qsoTimeOff + " ")
                                        .append("<comment:" + cursor.getString(9).length() + ">" + cursor.getString(9) + " ")
                                        .append("<mode:" + cursor.getString(10).length() + ">" + cursor.getString(10) + " ")
                                        .append("<band:" + cursor.getString(11).length() + ">" + cursor.getString(11) + " ")
                                        .append("<tx_pwr:" + cursor.getString(12).length() + ">" + cursor.getString(12) + " ")
                                        .append("<gridsquare:" + cursor.getString(13).length() + ">" + cursor.getString(13) + " ")
                                        .append("<qsl_sent:" + cursor.getString(15).length() + ">" + cursor.getString(15) + " ")
                                        .append("<qsl_rcvd:" + cursor.getString(14).length() + ">" + cursor.getString(14) + " ")
                                        .append("<EOR>");

                                // Each record, ending in EOR, is written as one line.
                                out.write(sb + "\r\n");
                                // The running count lets the dialog show "n qso's exported" while
                                // the loop continues.
                                publishProgress(qso);
                            }
                            out.close();
                        }
                        cursor.close();
                        result = 0;
                    } else {
                        result = -2;
                    }
                } else {
                    result = -1;
                }

            } catch (IOException ioe) {
                // Any IOException while writing or checking becomes -3.
                result = -3;
            }
            // A final 0 leaves the last count on screen because onProgressUpdate changes nothing
            // for 0.
            publishProgress(result);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Positive values are running counts, negative ones are result codes, and 0 changes no
            // text.
            if (progress[0] > 0) {
                mQsoImported.setText(progress[0].toString() + " qso's exported");
            } else if (progress[0] == -3) {
                if (BuildConfig.MODE == 0) {
                    mQsoImported.setText("file sdcard/DroidPSK/log.adi does not exist. Please place an ADIF file in the folder /DroidPSK.");
                } else if (BuildConfig.MODE == 1) {
                    mQsoImported.setText("file sdcard/DroidRTTY/log.adi does not exist. Please place an ADIF file in the folder /DroidRTTY.");
                }

            } else if (progress[0] == -2 || progress[0] == -1) {
                mQsoImported.setText("can't read/write to SD card. If a USB cable is connected please disconnect it and try again.");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            mCancelButton.setVisibility(View.VISIBLE);
            // The progress bar hides and the list reloads whether the export succeeded or not.
            mProgressBar.setVisibility(View.GONE);
            showList(mSearchFor);
        }
    }

    //----------------------------------
    private class importAdif extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int result = 0;
            try {
                if (mSDCard.checkSD()) {
                    if (mSDCard.createDir() == 0) {
                        String adiFileStr = "";
                        if (BuildConfig.MODE == 0) {
                            adiFileStr = "/DroidPSK/" + "log.adi";
                        } else if (BuildConfig.MODE == 1) {
                            adiFileStr = "/DroidRTTY/" + "log.adi";
                        }

                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                + adiFileStr);
                        // A missing file throws FileNotFoundException, an IOException, so it is
                        // reported as -3.
                        FileInputStream fstream = new FileInputStream(file);
                        // The reader decodes with the platform's default charset.
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(fstream));

                        String strLine;
                        String adifRecords = "";
                        // These are not reset between records, so a record without TIME_ON or
                        // TIME_OFF reuses the previous record's value, and the first such record
                        // gets 0.
                        long startdate = 0;
                        long enddate = 0;
                        Calendar c;
                        // Fresh calendars for the import; mCalendar is replaced too, so later
                        // exports share this instance. Seconds and milliseconds are never set
                        // below, so they keep the values from when the import started.
                        date = Calendar.getInstance();
                        c = Calendar.getInstance();
                        mCalendar = c;
                        int qso = 0;

                        // Lines are joined with no separator until one contains "<EOR", in upper
                        // or lower case. Header lines become part of the first record's text,
                        // where their tags do not match any field search. Text after the last
                        // marker is dropped.
                        while ((strLine = br.readLine()) != null) {
                            if (!strLine.toUpperCase().contains("<EOR")) {
                                adifRecords += strLine;
                            } else {
                                qso++;
                                adifRecords += strLine;

                                // each field is <TAG:length>value; the length sits between the tag and '>'
                                String call = "";
                                int start = 0;
                                int length = 0;
                                // Only the all-upper and all-lower spellings are searched; a tag
                                // in mixed case is not found and the field stays empty.
                                start = adifRecords.indexOf("<CALL:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<call:");
                                }
                                if (start > -1) {
                                    // end is the first '>' after the tag, and start + 6 skips
                                    // "<CALL:", so "<CALL:6>DL1ABC" yields "6", a length of 6, and
                                    // the value "DL1ABC". A type suffix such as "6:S" is dropped
                                    // by split(":")[0].
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 6, end).split(":")[0]);
                                    call = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String rstr = "";
                                start = adifRecords.indexOf("<RST_RCVD:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<rst_rcvd:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    // The offset 10 is the length of "<RST_RCVD:"; each field uses
                                    // the length of its own tag text.
                                    length = Integer.valueOf(adifRecords.substring(start + 10, end).split(":")[0]);
                                    rstr = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String name = "";
                                start = adifRecords.indexOf("<NAME:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<name:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 6, end).split(":")[0]);
                                    name = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String freq = "";
                                start = adifRecords.indexOf("<FREQ:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<freq:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    // FREQ strips a type indicator here; the other fields drop it
                                    // with split.
                                    String lenString = adifRecords.substring(start + 6, end);
                                    // the length may be followed by a type indicator, e.g. <FREQ:8:N>
                                    if (lenString.indexOf(":") != -1) {
                                        // For "<FREQ:8:N>14.07000", lenString is "8:N", its colon
                                        // is at index 1, the substring start + 6 to start + 7 is
                                        // "8", and the value read is "14.07000".
                                        length = Integer.valueOf(adifRecords.substring(start + 6, start + 6 + lenString.indexOf(":")));
                                    } else {
                                        length = Integer.valueOf(lenString);
                                    }
                                    freq = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String rsts = "";
                                start = adifRecords.indexOf("<RST_SENT:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<rst_sent:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 10, end).split(":")[0]);
                                    rsts = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String qth = "";
                                start = adifRecords.indexOf("<QTH:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<qth:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    // The offset 5 is the length of "<QTH:".
                                    length = Integer.valueOf(adifRecords.substring(start + 5, end).split(":")[0]);
                                    qth = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                start = adifRecords.indexOf("<QSO_DATE:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<qso_date:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 10, end).split(":")[0]);
                                    String str = adifRecords.substring(end + 1, end + 1 + length);
                                    // QSO_DATE is read as YYYYMMDD; month digits "03" become 2
                                    // because Calendar months start at 0.
                                    mYear = Integer.valueOf(str.substring(0, 4));
                                    mMonth = Integer.valueOf(str.substring(4, 6)) - 1;
                                    mDay = Integer.valueOf(str.substring(6, 8));
                                }
                                start = adifRecords.indexOf("<TIME_ON:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<time_on:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 9, end).split(":")[0]);
                                    String str = adifRecords.substring(end + 1, end + 1 + length);
                                    // Only the first four digits of TIME_ON are used as HHMM, so
                                    // "090530" gives 9:05 and the seconds are ignored. QSO_DATE is
                                    // searched first, so this record's date is combined with the
                                    // time here.
                                    mHour = Integer.valueOf(str.substring(0, 2));
                                    mMinute = Integer.valueOf(str.substring(2, 4));
                                    date.set(Calendar.YEAR, mYear);
                                    date.set(Calendar.MONTH, mMonth);
                                    date.set(Calendar.DAY_OF_MONTH, mDay);
                                    date.set(Calendar.HOUR_OF_DAY, mHour);
                                    date.set(Calendar.MINUTE, mMinute);
                                    // startdate changes only when TIME_ON is present; otherwise
                                    // the earlier value is kept.
                                    startdate = date.getTimeInMillis();
                                }
                                start = adifRecords.indexOf("<TIME_OFF:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<time_off:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 10, end).split(":")[0]);
                                    String str = adifRecords.substring(end + 1, end + 1 + length);
                                    // The end time is combined with the same QSO_DATE parts and
                                    // overwrites mHour and mMinute, which are not read again for
                                    // this record.
                                    mHour = Integer.valueOf(str.substring(0, 2));
                                    mMinute = Integer.valueOf(str.substring(2, 4));
                                    mCalendar.set(Calendar.YEAR, mYear);
                                    mCalendar.set(Calendar.MONTH, mMonth);
                                    mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                                    mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
                                    mCalendar.set(Calendar.MINUTE, mMinute);
                                    enddate = mCalendar.getTimeInMillis();
                                }
                                start = adifRecords.indexOf("<COMMENT:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<comment:");
                                }
                                String comment = "";
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 9, end).split(":")[0]);
                                    comment = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String mode = "";
                                start = adifRecords.indexOf("<MODE:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<mode:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 6, end).split(":")[0]);
                                    mode = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String band = "";
                                start = adifRecords.indexOf("<BAND:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<band:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 6, end).split(":")[0]);
                                    band = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String txpwr = "";
                                start = adifRecords.indexOf("<TX_PWR:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<tx_pwr:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 8, end).split(":")[0]);
                                    txpwr = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String gridsquare = "";
                                start = adifRecords.indexOf("<GRIDSQUARE:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<gridsquare:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 12, end).split(":")[0]);
                                    gridsquare = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String qsl_rcvd = "";
                                start = adifRecords.indexOf("<QSL_RCVD:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<qsl_rcvd:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 10, end).split(":")[0]);
                                    qsl_rcvd = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                String qsl_sent = "";
                                start = adifRecords.indexOf("<QSL_SENT:");
                                if (start == -1) {
                                    start = adifRecords.indexOf("<qsl_sent:");
                                }
                                if (start > -1) {
                                    int end = adifRecords.indexOf(">", start + 1);
                                    length = Integer.valueOf(adifRecords.substring(start + 10, end).split(":")[0]);
                                    qsl_sent = adifRecords.substring(end + 1, end + 1 + length);
                                }
                                // An absent frequency becomes "0", because Float.valueOf throws
                                // NumberFormatException on an empty string.
                                if (freq.compareTo("") == 0) {
                                    freq = "0";
                                }
                                // addLog takes rst_sent before rst_rcvd and qsl_rcvd before
                                // qsl_sent, which differs from the order the fields are parsed.
                                mDataBaseHelper.addLog(call, rsts, name, Float.valueOf(freq), rstr, qth, startdate, enddate, comment, mode, band, txpwr, gridsquare, qsl_rcvd, qsl_sent);

                                // The running count lets the dialog show "n qso's imported" during
                                // the loop.
                                publishProgress(qso);

                                // The buffer is emptied so the next record's searches see only its
                                // own lines.
                                adifRecords = "";
                            }
                        }
                        // Closing the BufferedReader also closes the reader and file stream it
                        // wraps.
                        br.close();
                        result = 0;
                    } else {
                        result = -2;
                    }
                } else {
                    result = -1;
                }

            } catch (IOException ioe) {
                result = -3;
            }
            // A final 0 leaves the last count on screen; -3 replaces it with the missing-file
            // message.
            publishProgress(result);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Positive values are running counts; -1 and -2 share the storage message, and 0
            // changes nothing.
            if (progress[0] > 0) {
                mQsoImported.setText(progress[0].toString() + " qso's imported");
            } else if (progress[0] == -3) {
                if (BuildConfig.MODE == 0) {
                    mQsoImported.setText("file sdcard/DroidPSK/log.adi does not exist. Please place an ADIF file in the folder /DroidPSK.");
                } else if (BuildConfig.MODE == 1) {
                    mQsoImported.setText("file sdcard/DroidRTTY/log.adi does not exist. Please place an ADIF file in the folder /DroidRTTY.");
                }
            } else if (progress[0] == -2 || progress[0] == -1) {
                mQsoImported.setText("can't read/write to SD card. If a USB cable is connected please disconnect it and try again.");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            mCancelButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // Reloads so the imported entries appear, with the current order and filter.
            showList(mSearchFor);
        }
    }
}
