/*
 * Lets the user edit one stored contact log entry: onCreate loads the row whose id arrives in the
 * ID extra, fills the form, and wires up the buttons, pickers and frequency watcher. The on and
 * off times live in two Calendars, date and date1, while the mYear to mMinute and mYear1 to
 * mMinute1 fields mirror them so each picker opens on the current value. The four picker listeners
 * update the Calendar, the mirror fields and the text field together. The frequency field fills
 * the band field as the user types, and the log button derives the band again, validates, writes
 * every column back through dbHelper.updatebyID and closes the activity; cancel closes it without
 * writing.
 */
package com.drasavio.psk31;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class logedit extends Activity {

	/**
	 * Rebuilt on each errorDialog call; it holds the latest dialog so that dialog's button can
	 * cancel it.
	 */
	private Dialog mDialogError;
	private EditText e_call;
	private EditText e_name;
	private EditText e_qth;
	private EditText e_rcvd;
	private EditText e_sent;
	private EditText e_freq;
	private EditText e_mode;
	private EditText e_band;
	private EditText e_txpwr;
	private EditText e_comment;
	private EditText e_dateon;
	private EditText e_timeon;
	private EditText e_dateoff;
	private EditText e_timeoff;
	private EditText e_gridsquare;
	private CheckBox c_sent;
	private CheckBox c_rcvd;
	private dbHelper mDatabaseHelper;
	/**
	 * Row id from the ID extra, used both to load the row and as the key for the update.
	 */
	private String mID;
	/**
	 * Picker defaults for the on time, kept equal to the fields of date by onCreate and by the two
	 * on-time listeners.
	 */
	private int mYear;
	private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * The same mirror for the off time held in date1.
     */
    private int mYear1;
	private int mMonth1;
    private int mDay1;
    private int mHour1;
    private int mMinute1;
	/**
	 * On time; its milliseconds are what the log button stores as dateon, just as date1 supplies
	 * dateoff.
	 */
	private Calendar date;
	private Calendar date1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//we need to add these 2 lines to go through each activity
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// FULLSCREEN defaults to true when it has never been set.
		if (settings.getBoolean("FULLSCREEN", true)) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Default transmit power from settings, used below only when the stored row has a blank
		// power.
		String mPower = settings.getString("M_POWER", "");
		setContentView(R.layout.logedit);
		Button cancelbutton = (Button) findViewById(R.id.cancelbutton);
		cancelbutton.setVisibility(View.VISIBLE);
		
		e_call = (EditText)findViewById(R.id.edit_call);
		e_name = (EditText)findViewById(R.id.edit_name);
		e_qth = (EditText)findViewById(R.id.edit_qth);
		e_rcvd = (EditText)findViewById(R.id.edit_rcvd);
		e_sent = (EditText)findViewById(R.id.edit_sent);
		e_freq = (EditText)findViewById(R.id.edit_freq);
		e_mode = (EditText)findViewById(R.id.edit_mode);
		e_band = (EditText)findViewById(R.id.edit_band);
		e_txpwr = (EditText)findViewById(R.id.edit_txpwr);
		e_gridsquare = (EditText)findViewById(R.id.edit_gridsquare);
		e_dateon = (EditText)findViewById(R.id.edit_dateon);
		e_timeon = (EditText)findViewById(R.id.edit_timeon);
		e_dateoff = (EditText)findViewById(R.id.Edit_dateoff);
		e_timeoff = (EditText)findViewById(R.id.Edit_timeoff);
		e_comment = (EditText)findViewById(R.id.edit_comment);
		// force upper case input on the text fields
		if (BuildConfig.MODE == 1){
			// Replaces each field's input type with the all-capitals flag as a keyboard hint;
			// typed text is not converted afterwards.
			e_call.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			e_name.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			e_qth.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);		
			e_mode.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			e_band.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			e_txpwr.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			e_gridsquare.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			e_comment.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		c_rcvd = (CheckBox)findViewById(R.id.qslrcvd);
		c_sent = (CheckBox)findViewById(R.id.qslsent);
		
		// Database access object
		mDatabaseHelper  = new dbHelper(this);
		Bundle extras = getIntent().getExtras(); 
		// extras and the ID string must be present, as nothing here checks for null; the activity
		// only edits an existing row.
		mID  = extras.getString("ID");
		Cursor mCursor = mDatabaseHelper.getLogbyID(mID);
		// The query matches at most one row by id; moveToLast positions on it, and every read
		// below requires that the row exists.
		mCursor.moveToLast();
		// Indices follow the column order fixed in dbHelper.getLogbyID: 0 call, 1 rsts, 2 name, 3
		// freq, 4 rstr, 5 qth, 6 dateon, 7 dateoff, 8 comment and so on. The call is shown
		// upper-cased, so saving writes it back that way.
		e_call.setText(mCursor.getString(0).toUpperCase());
		e_sent.setText(mCursor.getString(1));
		e_name.setText(mCursor.getString(2));
		// Formatted with the default locale, so 14.07 shows as 14.07000, or as 14,07000 in comma
		// locales; the save handler turns the comma back into a dot.
		e_freq.setText(String.format("%.5f", mCursor.getFloat(3)));
		e_rcvd.setText(mCursor.getString(4));
		e_qth.setText(mCursor.getString(5));
		date = Calendar.getInstance();
		// The stored value is read as text and parsed to long milliseconds. Its seconds and
		// milliseconds survive editing, because the listeners set only date, hour and minute
		// fields.
		date.setTimeInMillis(Long.valueOf(mCursor.getString(6)));
		mYear = date.get(Calendar.YEAR);
        mMonth = date.get(Calendar.MONTH);
        mDay = date.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives 0 to 23, matching the 24-hour pickers opened below.
        mHour = date.get(Calendar.HOUR_OF_DAY);
        mMinute = date.get(Calendar.MINUTE);
        // display the stored date
        e_dateon.setText(
            new StringBuilder()
                // Month is 0 based so add 1
                .append(mMonth + 1).append("/")
                .append(mDay).append("/")
                .append(mYear).append(" "));
        // display the stored time
        e_timeon.setText(
                new StringBuilder()
                .append(pad(mHour)).append(":")
                .append(pad(mMinute)).append(""));
        
        //time off
        date1 = Calendar.getInstance();
        date1.setTimeInMillis(Long.valueOf(mCursor.getString(7)));
		mYear1 = date1.get(Calendar.YEAR);
        mMonth1 = date1.get(Calendar.MONTH);
        mDay1 = date1.get(Calendar.DAY_OF_MONTH);
        mHour1 = date1.get(Calendar.HOUR_OF_DAY);
        mMinute1 = date1.get(Calendar.MINUTE);
        // display the stored date
        e_dateoff.setText(
            new StringBuilder()
                // Month is 0 based so add 1
                .append(mMonth1 + 1).append("/")
                .append(mDay1).append("/")
                .append(mYear1).append(" "));
        // display the stored time
        e_timeoff.setText(
                new StringBuilder()
                .append(pad(mHour1)).append(":")
                .append(pad(mMinute1)).append(""));

		e_comment.setText(mCursor.getString(8));
		e_mode.setText(mCursor.getString(9));
		e_band.setText(mCursor.getString(10));
		// A blank stored power is replaced by the M_POWER default when one is set; the stored
		// value must not be null.
		if(mCursor.getString(11).length() == 0 && mPower.length() > 0) e_txpwr.setText(mPower);
		else e_txpwr.setText(mCursor.getString(11));
		e_gridsquare.setText(mCursor.getString(12));
		String rcvd = mCursor.getString(13);
		String sent = mCursor.getString(14);
		// A box is checked only when the stored text is exactly Y; any other value, including
		// lowercase y, leaves it clear.
		if ( rcvd.compareTo("Y") == 0) c_rcvd.setChecked(true); else c_rcvd.setChecked(false);
		if ( sent.compareTo("Y") == 0) c_sent.setChecked(true); else c_sent.setChecked(false);
		// Every column has been copied into the views before the cursor is closed.
		mCursor.close();
		
		// RE-LOG button 
		Button logbutton = (Button) findViewById(R.id.logbutton);
		logbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String qslrcvd;
				String qslsent;
				String freq;
				// Stays empty, and saving is refused, unless the parsed frequency falls in one of
				// the ranges below.
				String band = "";
				if(c_rcvd.isChecked()) qslrcvd = "Y"; else qslrcvd = "N";
				if(c_sent.isChecked()) qslsent = "Y"; else qslsent = "N";
				freq = e_freq.getText().toString();
				// if nothing entered return 0
				// convert local format decimal in to US format
				if ( freq.compareTo("") == 0) freq = "0";
				// In the replacement, \\. is an escaped literal dot, so 14,070 becomes 14.070.
				freq = freq.replaceAll(",","\\.");
				Double frequency = 0.0;
				// On a parse failure, frequency keeps 0.0, which matches no band.
				try {
					frequency = Double.valueOf(freq);
				} catch (NumberFormatException e) {
				}
				// Frequencies are in MHz and each range includes both ends; no two ranges overlap,
				// so at most one assignment fires. For example, 14.070 falls in 14.0 to 14.35 and
				// gives 20m, while 14.5 matches nothing.
				if ( frequency >= 1.8 && frequency <=2.0) band = "160m";
				if ( frequency >= 3.5 && frequency <=4.0) band = "80m";
				if ( frequency >= 7.0 && frequency <=7.3) band = "40m";				
				if ( frequency >= 10.1 && frequency <=10.15) band = "30m";
				if ( frequency >= 14.0 && frequency <=14.35) band = "20m";
				if ( frequency >= 18.068 && frequency <=18.168) band = "17m";
				if ( frequency >= 21.0 && frequency <=21.45) band = "15m";
				if ( frequency >= 24.893 && frequency <=24.993) band = "12m";
				if ( frequency >= 28.0 && frequency <=29.7) band = "10m";
				if ( frequency >= 50.0 && frequency <=54.0) band = "6m";
				if ( frequency >= 144.0 && frequency <=148.0) band = "2m";
				if ( frequency >= 218.0 && frequency <=224.0) band = "1.25m";
				if ( frequency >= 420.0 && frequency <=450.0) band = "70cm";
				if ( frequency >= 902.0 && frequency <=928.0) band = "33cm";
				if ( frequency >= 1240 && frequency <=1300) band = "23cm";
				if ( frequency >= 2300 && frequency <=2450) band = "13cm";
				if ( frequency >= 3300 && frequency <=3500) band = "9cm";
				if ( frequency >= 5650 && frequency <=5925) band = "6cm";
				if ( frequency >= 10000 && frequency <=10500) band = "3cm";				
				// The frequency check comes first, so a bad frequency is reported even when the
				// call is also missing, and the band field is cleared.
				if (band.length()<1){
					errorDialog("please enter a valid frequency. Separate MHz and KHz with a dot . For example 14.070");
					e_band.setText("");
				} else if ( e_call.getText().toString().length()<2){
					errorDialog("please enter a call");
				}else{ //before writing all seems to be ok for writing to DB
					// band has a value only if Double.valueOf accepted freq, so Float.valueOf on
					// the same text does not throw here. The band written is the one derived
					// above, not the band field's text, and both Calendars are stored as
					// milliseconds.
					mDatabaseHelper.updatebyID( mID, e_call.getText().toString(), e_sent.getText().toString(), e_name.getText().toString(), Float.valueOf(freq), 
							e_rcvd.getText().toString(), e_qth.getText().toString(), date.getTimeInMillis(), date1.getTimeInMillis(), e_comment.getText().toString(), 
							e_mode.getText().toString(), band, e_txpwr.getText().toString(), e_gridsquare.getText().toString(), qslrcvd, qslsent);
					// The activity closes only on this path; after either error it stays open with
					// the user's input intact.
					finish();
				}
			}  
		});
		// CANCEL button 
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves without writing, discarding any edits.
				finish();
			}
		});
		//add date on calendar
        e_dateon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens on the mirrored on-date fields, so it shows the stored date or the last
                // one picked.
                new DatePickerDialog(logedit.this,
                        mDateSetListener,
                        mYear, mMonth, mDay).show();
            }
        });
        //add time on for clock
        e_timeon.setOnClickListener( new View.OnClickListener(){
        public void onClick(View v){
                // The final true asks for a 24-hour clock.
                new TimePickerDialog(logedit.this, mTimeSetListener,
                mHour, mMinute, true).show();
            }
        });
        //add date off for calendar
        e_dateoff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the on-date picker, but using the off-date fields and mDateSetListener1.
                new DatePickerDialog(logedit.this,
                        mDateSetListener1,
                        mYear1, mMonth1, mDay1).show();
            }
        });
        //add time off for clock
        e_timeoff.setOnClickListener( new View.OnClickListener(){
        public void onClick(View v){
                new TimePickerDialog(logedit.this, mTimeSetListener1,
                mHour1, mMinute1, true).show();
            }
        });

        // autocomplete the band
        TextWatcher watcher = new TextWatcher(){
        	@Override
        	public void afterTextChanged(Editable s) {
        		// The band field shows error whenever the text gives no band, including an empty
        		// field, whose parse throws and leaves frequency at 0.0.
        		String freq = "error";
        		Double frequency = 0.0;
        		try {
        			// Commas become dots as in the save handler, so 7,035 gives 40m.
        			frequency = Double.valueOf(s.toString().replace(',', '.'));
        		}
        		catch (NumberFormatException e) {
                }
        		if ( frequency >= 1.8 && frequency <=2.0) freq = "160m";
				if ( frequency >= 3.5 && frequency <=4.0) freq = "80m";
				if ( frequency >= 7.0 && frequency <=7.3) freq = "40m";				
				if ( frequency >= 10.1 && frequency <=10.15) freq = "30m";
				if ( frequency >= 14.0 && frequency <=14.35) freq = "20m";
				if ( frequency >= 18.068 && frequency <=18.168) freq = "17m";
				if ( frequency >= 21.0 && frequency <=21.45) freq = "15m";
				if ( frequency >= 24.893 && frequency <=24.993) freq = "12m";
				if ( frequency >= 28.0 && frequency <=29.7) freq = "10m";
				if ( frequency >= 50.0 && frequency <=54.0) freq = "6m";
				if ( frequency >= 144.0 && frequency <=148.0) freq = "2m";
				if ( frequency >= 218.0 && frequency <=224.0) freq = "1.25m";	
				if ( frequency >= 420.0 && frequency <=450.0) freq = "70cm";
				if ( frequency >= 902.0 && frequency <=928.0) freq = "33cm";
				if ( frequency >= 1240 && frequency <=1300) freq = "23cm";
				if ( frequency >= 2300 && frequency <=2450) freq = "13cm";
				if ( frequency >= 3300 && frequency <=3500) freq = "9cm";
				if ( frequency >= 5650 && frequency <=5925) freq = "6cm";
				if ( frequency >= 10000 && frequency <=10500) freq = "3cm";
				// Only display: the save handler derives the band again and does not read this
				// field.
				e_band.setText(freq);
        	}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        	
        };
        // Added after the stored frequency is displayed, so loading the form keeps the stored band
        // text until the user edits the frequency.
        e_freq.addTextChangedListener(watcher);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    //datepicker takes the date and stores it in e_dateon
    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Picker months are 0-based like Calendar.MONTH, so monthOfYear is stored
                // unchanged and only the display adds 1.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    
                    // Only the date changes; the hour, minute and seconds already in date are
                    // kept.
                    date.set(Calendar.YEAR, mYear);
                    date.set(Calendar.MONTH,mMonth);
                    date.set(Calendar.DAY_OF_MONTH, mDay);
    		        e_dateon.setText(
                            new StringBuilder()
                            // Month is 0 based so add 1
                            .append(mMonth+1).append("/")
                            .append(mDay).append("/")
                            .append(mYear).append(" "));
                    
                }
            };
      //gets the time 
    private final TimePickerDialog.OnTimeSetListener mTimeSetListener = 
        new TimePickerDialog.OnTimeSetListener() {
            // Only hour and minute change; the date and seconds already in date are kept.
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                date.set(Calendar.HOUR_OF_DAY, mHour);
                date.set(Calendar.MINUTE,mMinute);
                e_timeon.setText(
                        new StringBuilder()
                            .append(pad(mHour)).append(":")
                            .append(pad(mMinute)).append(""));
             }
        };
        
        //datepicker takes the date and stores it in e_dateoff
        private final DatePickerDialog.OnDateSetListener mDateSetListener1 =
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, 
                                          int monthOfYear, int dayOfMonth) {
                        // Same steps as mDateSetListener, applied to the off date in date1.
                        mYear1 = year;
                        mMonth1 = monthOfYear;
                        mDay1 = dayOfMonth;
                        
                        date1.set(Calendar.YEAR, mYear1);
                        date1.set(Calendar.MONTH,mMonth1);
                        date1.set(Calendar.DAY_OF_MONTH, mDay1);
        		        e_dateoff.setText(
                                new StringBuilder()
                                // Month is 0 based so add 1
                                .append(mMonth1+1).append("/")
                                .append(mDay1).append("/")
                                .append(mYear1).append(" "));
                        
                    }
                };
          //gets the time 
        private final TimePickerDialog.OnTimeSetListener mTimeSetListener1 = 
            new TimePickerDialog.OnTimeSetListener() {
                // Same steps as mTimeSetListener, applied to the off time in date1.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour1 = hourOfDay;
                    mMinute1 = minute; 
                    date1.set(Calendar.HOUR_OF_DAY, mHour1);
                    date1.set(Calendar.MINUTE,mMinute1);
                    e_timeoff.setText(
                            new StringBuilder()
                                .append(pad(mHour1)).append(":")
                                .append(pad(mMinute1)).append(""));
                 }
            };
            /**
             * Pads to two digits: 7 gives 07, 12 gives 12.
             */
            private static String pad(int c) {
        		if (c >= 10)
        			return String.valueOf(c);
        		else
        			return "0" + String.valueOf(c);
        	}
    
    private void errorDialog(String error) {
    	// A new dialog is built on each call and replaces the previous reference.
    	mDialogError = new Dialog(logedit.this);
		mDialogError.setContentView(R.layout.errordialog);		
		//set the text for the textview under the default textview. It takes the error from the function
		TextView text = (TextView) mDialogError.findViewById(R.id.textView1);
		text.setText(error);
		
		mDialogError.setTitle("Input Error");
		// Cancelable, so the back key dismisses it as well.
		mDialogError.setCancelable(true);
		mDialogError.show();

		// The button in the error layout only dismisses the dialog; no state is changed.
		Button resetmessagebutton = (Button) mDialogError.findViewById(R.id.searchButton);
		resetmessagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogError.cancel();
			}
		});	
    }
    	
	
}
