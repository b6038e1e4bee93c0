/*
 * Lets the user edit one of twenty stored macro slots, each made of a body text, a short header
 * and a color code from 1 to 4. The slot number arrives as the string extra "id" of the launching
 * intent. Each time the screen resumes, all twenty slots are reloaded from the default
 * SharedPreferences, and the chosen slot's body, header and color are shown. The tag buttons
 * insert fixed placeholder tokens at the cursor of the body field. OK first copies the on-screen
 * values into the chosen slot's fields, then writes all twenty slots back in one batch and closes;
 * Cancel closes without writing anything.
 */
package com.drasavio.psk31;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * State is kept as twenty parallel groups of fields (macro body, header, color), where suffix N is
 * slot N. Slot N is read from and written to the preference keys "TEXTN", "HEADERN" and "BColorN".
 */
public class macro extends Activity {

	/**
	 * Kept as fields because setButtonColor swaps their backgrounds later, so the selected color
	 * shows its "border" drawable and the other three show plain ones.
	 */
	Button mRedButton, mGreenButton, mBlueButton, mPurpleButton;
	// vars to save/restore preferences
	private String mMacro1, mMacro2, mMacro3, mMacro4, mMacro5, mMacro6,
			mMacro7, mMacro8, mMacro9, mMacro10, mMacro11, mMacro12, mMacro13,
			mMacro14, mMacro15, mMacro16, mMacro17, mMacro18, mMacro19,
			mMacro20;
	/**
	 * Scratch holder for the token being inserted, shared by all tag listeners and overwritten on
	 * each click; no value is carried from one click to the next.
	 */
	private String mString;
	/**
	 * mId is the slot number parsed from the intent, expected to be 1 to 20. mColor is the color
	 * selected on screen; it is set only by setButtonColor and read by saveprefs.
	 */
	private int mId, mColor;
	/**
	 * Per-slot color codes, mapped by setButtonColor as 1 blue, 2 green, 3 red and 4 purple; a
	 * slot with no stored value loads as 1.
	 */
	private int mColor1, mColor2, mColor3, mColor4, mColor5, mColor6, mColor7,
			mColor8, mColor9, mColor10, mColor11, mColor12, mColor13,
			mColor14, mColor15, mColor16, mColor17, mColor18, mColor19,
			mColor20;
	/**
	 * Per-slot header texts, edited through mEditHeader for the current slot only.
	 */
	private String mHeader1, mHeader2, mHeader3, mHeader4, mHeader5, mHeader6,
			mHeader7, mHeader8, mHeader9, mHeader10, mHeader11, mHeader12,
			mHeader13, mHeader14, mHeader15, mHeader16, mHeader17, mHeader18,
			mHeader19, mHeader20;
	/**
	 * Copied from the build configuration; 0 selects the lowercase default macro texts, and 1
	 * selects the uppercase defaults plus all-caps input in the body field.
	 */
	private int MODE;
	/**
	 * mEditHeader holds the header, mEditTyped the macro body.
	 */
	private EditText mEditHeader;
	private EditText mEditTyped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fullscreen preference defaults to true, so the window goes fullscreen unless the
		// user has stored false.
		if (PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("FULLSCREEN", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The layout has to be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.macro);
		
		// MODE is read before the body field is configured, because the input type below depends
		// on it.
		MODE = BuildConfig.MODE;

		Bundle extras = getIntent().getExtras();
		// The caller must pass "id" as a decimal string such as "7"; parseInt throws
		// NumberFormatException on text that is not a number.
		mId = Integer.parseInt(extras.getString("id"));

		mEditHeader = (EditText) findViewById(R.id.editText3);
		mEditTyped = (EditText) findViewById(R.id.editText2);

		// setRawInputType changes only the keyboard behaviour, not how text is displayed.
		// CAP_CHARACTERS asks the keyboard for capitals, and MULTI_LINE keeps the field able to
		// take line breaks such as those in macro 6.
		if (MODE == 1) {
			// uppercase multi-line text input in mode 1
			mEditTyped.setRawInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
					| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		}

		mRedButton = (Button) findViewById(R.id.bred);
		mGreenButton = (Button) findViewById(R.id.bgreen);
		mBlueButton = (Button) findViewById(R.id.bblue);
		mPurpleButton = (Button) findViewById(R.id.bpurple);

		Button okButton = (Button) findViewById(R.id.okButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Button clearButton = (Button) findViewById(R.id.clearButton);

		// The tag buttons are local variables because they are needed only to attach listeners
		// here.
		Button b_hissent = (Button) findViewById(R.id.b_hissent);
		Button b_hiscall = (Button) findViewById(R.id.b_hiscall);
		Button b_hisname = (Button) findViewById(R.id.b_hisname);
		Button b_hisqth = (Button) findViewById(R.id.b_hisqth);
		Button b_hislocator = (Button) findViewById(R.id.b_hislocator);
		Button b_hisrcvd = (Button) findViewById(R.id.b_hisrcvd);
		Button b_mycall = (Button) findViewById(R.id.b_mycall);
		Button b_myname = (Button) findViewById(R.id.b_myname);
		Button b_myage = (Button) findViewById(R.id.b_myage);
		Button b_myemail = (Button) findViewById(R.id.b_myemail);
		Button b_myqth = (Button) findViewById(R.id.b_myqth);
		Button b_mylocator = (Button) findViewById(R.id.b_mylocator);
		Button b_myhomepage = (Button) findViewById(R.id.b_myhomepage);
		Button b_myradio = (Button) findViewById(R.id.b_myradio);
		Button b_mypower = (Button) findViewById(R.id.b_mypower);
		Button b_mycomputer = (Button) findViewById(R.id.b_mycomputer);
		Button b_mysoftware = (Button) findViewById(R.id.b_mysoftware);
		Button b_myinterface = (Button) findViewById(R.id.b_myinterface);
		Button b_myantenna = (Button) findViewById(R.id.b_myantenna);
		Button b_mytemperature = (Button) findViewById(R.id.b_mytemperature);
		Button b_myweather = (Button) findViewById(R.id.b_myweather);
		Button b_stop = (Button) findViewById(R.id.b_stop);
		Button b_start = (Button) findViewById(R.id.b_start);
		Button b_log = (Button) findViewById(R.id.b_log);
		Button b_erase = (Button) findViewById(R.id.b_erase);

		// Each tag listener follows this pattern: replace with the same start and end inserts the
		// token without removing any text. Example: body "ab" with the cursor after "a" becomes
		// "a<HIS:SENT>b". When text is selected, only the selection start is used, so the token
		// goes in front of the selection and the selection is kept.
		b_hissent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<HIS:SENT>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// Inserts the other station's callsign token; the default macros 3, 4, 7 and 8 use it in
		// the same place.
		b_hiscall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<HIS:CALLSIGN>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_hisname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<HIS:NAME>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});
		b_hisqth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<HIS:QTH>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_hislocator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<HIS:LOCATOR>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_hisrcvd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<HIS:RCVD>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// The MY tags insert the same way; the default macros use MY:CALLSIGN, MY:NAME, MY:QTH and
		// others as placeholders.
		b_mycall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:CALLSIGN>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:NAME>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:AGE>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myqth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:QTH>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_mylocator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:LOCATOR>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// Tokens are inserted exactly as written, with no check that the macro already contains
		// them, so pressing the button twice inserts the token twice.
		b_myemail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:EMAIL>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myhomepage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:HOMEPAGE>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myradio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:RADIO>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_mypower.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:POWER>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myantenna.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:ANTENNA>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_mycomputer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:COMPUTER>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_mysoftware.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:SOFTWARE>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myinterface.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:INTERFACE>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_myweather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:WEATHER>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_mytemperature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<MY:TEMPERATURE>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// STOP and START are inserted like any other tag; the default macros 1 to 4 start with
		// <START> and end with <STOP>.
		b_stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<STOP>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		b_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<START>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// Inserts the TOLOG token at the cursor.
		b_log.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<TOLOG>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// Inserts the ERASE token; like the other tags it only edits the body text here, and
		// nothing is erased on this screen.
		b_erase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mString = "<ERASE>";
				mEditTyped.getText().replace(
						mEditTyped.getSelectionStart(),
						mEditTyped.getSelectionStart(), mString, 0,
						mString.length());
			}
		});

		// The order matters: saveprefs copies the screen values into slot mId in memory, and
		// updatePreferences then writes all twenty slots from memory. Swapping the two calls would
		// store the old values of the edited slot.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveprefs(mId);
				updatePreferences();
				finish();
			}
		});

		// Nothing is written, because the in-memory slot fields reach storage only through the OK
		// path, so edits are discarded.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Clears only the body; the header and color stay as they are, and nothing is stored until
		// OK.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEditTyped.setText("");
			}
		});

		// The color codes given here are the same numbers stored as "BColorN"; the choice stays
		// only in mColor until OK saves it.
		mBlueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setButtonColor(1);
			}
		});
		mGreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setButtonColor(2);
			}
		});
		mRedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setButtonColor(3);
			}
		});
		mPurpleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setButtonColor(4);
			}
		});

	}

	/**
	 * Does nothing beyond the framework call, so leaving the screen stores no edits.
	 */
	public void onPause() {
		super.onPause();

	}

	/**
	 * Runs on every resume, including the first one after onCreate, so coming back to this screen
	 * replaces any unsaved edits with the stored values. Example: mId 3 loads "TEXT3", "HEADER3"
	 * and "BColor3" into the body, the header and the color buttons. If mId is outside 1 to 20, no
	 * case matches and the fields keep their current contents.
	 */
	public void onResume() {

		// Has to run before the switch, because the switch reads the slot fields that this call
		// fills.
		updateFromPreferences();

		switch (mId) {
		case 1:
			mEditTyped.setText(mMacro1);
			mEditHeader.setText(mHeader1);
			// setButtonColor also sets mColor, so a slot saved without touching a color button
			// keeps its stored color.
			setButtonColor(mColor1);
			break;
		case 2:
			mEditTyped.setText(mMacro2);
			mEditHeader.setText(mHeader2);
			setButtonColor(mColor2);
			break;
		case 3:
			mEditTyped.setText(mMacro3);
			mEditHeader.setText(mHeader3);
			setButtonColor(mColor3);
			break;
		case 4:
			mEditTyped.setText(mMacro4);
			mEditHeader.setText(mHeader4);
			setButtonColor(mColor4);
			break;
		case 5:
			mEditTyped.setText(mMacro5);
			mEditHeader.setText(mHeader5);
			setButtonColor(mColor5);
			break;
		case 6:
			mEditTyped.setText(mMacro6);
			mEditHeader.setText(mHeader6);
			setButtonColor(mColor6);
			break;
		case 7:
			mEditTyped.setText(mMacro7);
			mEditHeader.setText(mHeader7);
			setButtonColor(mColor7);
			break;
		case 8:
			mEditTyped.setText(mMacro8);
			mEditHeader.setText(mHeader8);
			setButtonColor(mColor8);
			break;
		case 9:
			mEditTyped.setText(mMacro9);
			mEditHeader.setText(mHeader9);
			setButtonColor(mColor9);
			break;
		case 10:
			mEditTyped.setText(mMacro10);
			mEditHeader.setText(mHeader10);
			setButtonColor(mColor10);
			break;
		case 11:
			mEditTyped.setText(mMacro11);
			mEditHeader.setText(mHeader11);
			setButtonColor(mColor11);
			break;
		case 12:
			mEditTyped.setText(mMacro12);
			mEditHeader.setText(mHeader12);
			setButtonColor(mColor12);
			break;
		case 13:
			mEditTyped.setText(mMacro13);
			mEditHeader.setText(mHeader13);
			setButtonColor(mColor13);
			break;
		case 14:
			mEditTyped.setText(mMacro14);
			mEditHeader.setText(mHeader14);
			setButtonColor(mColor14);
			break;
		case 15:
			mEditTyped.setText(mMacro15);
			mEditHeader.setText(mHeader15);
			setButtonColor(mColor15);
			break;
		case 16:
			mEditTyped.setText(mMacro16);
			mEditHeader.setText(mHeader16);
			setButtonColor(mColor16);
			break;
		case 17:
			mEditTyped.setText(mMacro17);
			mEditHeader.setText(mHeader17);
			setButtonColor(mColor17);
			break;
		case 18:
			mEditTyped.setText(mMacro18);
			mEditHeader.setText(mHeader18);
			setButtonColor(mColor18);
			break;
		case 19:
			mEditTyped.setText(mMacro19);
			mEditHeader.setText(mHeader19);
			setButtonColor(mColor19);
			break;
		case 20:
			mEditTyped.setText(mMacro20);
			mEditHeader.setText(mHeader20);
			setButtonColor(mColor20);
			break;
		}

		// The framework call comes after the fields are filled, so the screen shows the slot's
		// data at that point.
		super.onResume();
	}

	/**
	 * Gives the chosen color button its border drawable and the other three their plain drawables,
	 * then records the choice in mColor. Example: 3 puts the border on red and sets mColor to 3. A
	 * value outside 1 to 4 changes neither the buttons nor mColor.
	 */
	private void setButtonColor(int color) {

		switch (color) {
		case 1:
			mBlueButton.setBackgroundResource(R.drawable.buttonblueborder);
			mGreenButton.setBackgroundResource(R.drawable.buttongreen);
			mRedButton.setBackgroundResource(R.drawable.buttonred);
			mPurpleButton.setBackgroundResource(R.drawable.buttonpurple);
			mColor = 1;
			break;
		case 2:
			mBlueButton.setBackgroundResource(R.drawable.buttonblue);
			mGreenButton.setBackgroundResource(R.drawable.buttongreenborder);
			mRedButton.setBackgroundResource(R.drawable.buttonred);
			mPurpleButton.setBackgroundResource(R.drawable.buttonpurple);
			mColor = 2;
			break;
		case 3:
			mBlueButton.setBackgroundResource(R.drawable.buttonblue);
			mGreenButton.setBackgroundResource(R.drawable.buttongreen);
			mRedButton.setBackgroundResource(R.drawable.buttonredborder);
			mPurpleButton.setBackgroundResource(R.drawable.buttonpurple);
			mColor = 3;
			break;
		case 4:
			mBlueButton.setBackgroundResource(R.drawable.buttonblue);
			mGreenButton.setBackgroundResource(R.drawable.buttongreen);
			mRedButton.setBackgroundResource(R.drawable.buttonred);
			mPurpleButton.setBackgroundResource(R.drawable.buttonpurpleborder);
			mColor = 4;
			break;
		}
	}

	/**
	 * Copies the body text, the header text and mColor into the fields of slot id, in memory only;
	 * storage is written separately by updatePreferences. An id outside 1 to 20 changes nothing.
	 */
	private void saveprefs(int id) {

		switch (id) {
		case 1:
			// toString takes a snapshot of the editable text, so later edits on screen do not
			// change the stored slot value.
			mMacro1 = mEditTyped.getText().toString();
			mHeader1 = mEditHeader.getText().toString();
			// mColor holds either the color loaded in onResume or the last color button the user
			// tapped.
			mColor1 = mColor;
			break;
		case 2:
			mMacro2 = mEditTyped.getText().toString();
			mHeader2 = mEditHeader.getText().toString();
			mColor2 = mColor;
			break;
		case 3:
			mMacro3 = mEditTyped.getText().toString();
			mHeader3 = mEditHeader.getText().toString();
			mColor3 = mColor;
			break;
		case 4:
			mMacro4 = mEditTyped.getText().toString();
			mHeader4 = mEditHeader.getText().toString();
			mColor4 = mColor;
			break;
		case 5:
			mMacro5 = mEditTyped.getText().toString();
			mHeader5 = mEditHeader.getText().toString();
			mColor5 = mColor;
			break;
		case 6:
			mMacro6 = mEditTyped.getText().toString();
			mHeader6 = mEditHeader.getText().toString();
			mColor6 = mColor;
			break;
		case 7:
			mMacro7 = mEditTyped.getText().toString();
			mHeader7 = mEditHeader.getText().toString();
			mColor7 = mColor;
			break;
		case 8:
			mMacro8 = mEditTyped.getText().toString();
			mHeader8 = mEditHeader.getText().toString();
			mColor8 = mColor;
			break;
		case 9:
			mMacro9 = mEditTyped.getText().toString();
			mHeader9 = mEditHeader.getText().toString();
			mColor9 = mColor;
			break;
		case 10:
			mMacro10 = mEditTyped.getText().toString();
			mHeader10 = mEditHeader.getText().toString();
			mColor10 = mColor;
			break;
		case 11:
			mMacro11 = mEditTyped.getText().toString();
			mHeader11 = mEditHeader.getText().toString();
			mColor11 = mColor;
			break;
		case 12:
			mMacro12 = mEditTyped.getText().toString();
			mHeader12 = mEditHeader.getText().toString();
			mColor12 = mColor;
			break;
		case 13:
			mMacro13 = mEditTyped.getText().toString();
			mHeader13 = mEditHeader.getText().toString();
			mColor13 = mColor;
			break;
		case 14:
			mMacro14 = mEditTyped.getText().toString();
			mHeader14 = mEditHeader.getText().toString();
			mColor14 = mColor;
			break;
		case 15:
			mMacro15 = mEditTyped.getText().toString();
			mHeader15 = mEditHeader.getText().toString();
			mColor15 = mColor;
			break;
		case 16:
			mMacro16 = mEditTyped.getText().toString();
			mHeader16 = mEditHeader.getText().toString();
			mColor16 = mColor;
			break;
		case 17:
			mMacro17 = mEditTyped.getText().toString();
			mHeader17 = mEditHeader.getText().toString();
			mColor17 = mColor;
			break;
		case 18:
			mMacro18 = mEditTyped.getText().toString();
			mHeader18 = mEditHeader.getText().toString();
			mColor18 = mColor;
			break;
		case 19:
			mMacro19 = mEditTyped.getText().toString();
			mHeader19 = mEditHeader.getText().toString();
			mColor19 = mColor;
			break;
		case 20:
			mMacro20 = mEditTyped.getText().toString();
			mHeader20 = mEditHeader.getText().toString();
			mColor20 = mColor;
			break;
		}
	}
	
	/**
	 * Reads all twenty slots from the default SharedPreferences, using the built-in default for
	 * any key that is absent. Macros and headers 1 to 9 have default texts, slots 10 to 20 default
	 * to empty, and every color defaults to 1.
	 */
	private void updateFromPreferences() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

			// The MODE 0 defaults are lowercase; once a slot has been saved, its stored text is
			// used whatever the MODE.
			if (MODE == 0) {
				mMacro1 = pref.getString("TEXT1", "<START>cq cq cq de <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> pse k    <STOP>");
				mMacro2 = pref.getString("TEXT2", "<START>cq cq cq de <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> cq cq cq de <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> pse k    <STOP>");
				mMacro3 = pref.getString("TEXT3", "ga dr <HIS:NAME> = ur rst is <HIS:SENT> <HIS:SENT> my name is <MY:NAME> <MY:NAME> es my qth is <MY:QTH> <MY:QTH> so btu dr <HIS:NAME> = <HIS:CALLSIGN> de <MY:CALLSIGN> kn     <STOP>");
				mMacro4 = pref.getString("TEXT4", "ga dr om es tnx fer call = ur rst rst is <HIS:SENT> <HIS:SENT> my name is <MY:NAME> <MY:NAME> es my qth is <MY:QTH> <MY:QTH> so btu = <HIS:CALLSIGN> de <MY:CALLSIGN> kn    <STOP>");
				mMacro5 = pref.getString("TEXT5", "The weather here is <MY:WEATHER> and temp is <MY:TEMPERATURE>F <MY:TEMPERATURE>");
				mMacro6 = pref.getString("TEXT6", "My station:\r\nTRX      : <MY:RADIO> <MY:POWER>\r\nantenna  : <MY:ANTENNA>\r\ncomputer : <MY:COMPUTER>\r\nsoftware : <MY:SOFTWARE>\r\n");
				mMacro7 = pref.getString("TEXT7", "<HIS:CALLSIGN> de <MY:CALLSIGN>");
				mMacro8 = pref.getString("TEXT8", "<HIS:CALLSIGN> <HIS:CALLSIGN> de <MY:CALLSIGN> <MY:CALLSIGN>");
				mMacro9 = pref.getString("TEXT9", "QRZ? de <MY:CALLSIGN>");
				mMacro10 = pref.getString("TEXT10", "");
				mMacro11 = pref.getString("TEXT11", "");
				mMacro12 = pref.getString("TEXT12", "");
				mMacro13 = pref.getString("TEXT13", "");
				mMacro14 = pref.getString("TEXT14", "");
				mMacro15 = pref.getString("TEXT15", "");
				mMacro16 = pref.getString("TEXT16", "");
				mMacro17 = pref.getString("TEXT17", "");
				mMacro18 = pref.getString("TEXT18", "");
				mMacro19 = pref.getString("TEXT19", "");
				mMacro20 = pref.getString("TEXT20", "");
			} else if (MODE == 1) {
				mMacro1 = pref.getString("TEXT1", "<START>CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> PSE K   <STOP>");
				mMacro2 = pref.getString("TEXT2", "<START>CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> PSE K   <STOP>");
				mMacro3 = pref.getString("TEXT3", "GA DR <HIS:NAME> = UR RST RST <HIS:SENT> <HIS:SENT> MY NAME IS <MY:NAME> <MY:NAME> ES MY QTH IS <MY:QTH> <MY:QTH> SO BTU DR <HIS:NAME> = <HIS:CALLSIGN> DE <MY:CALLSIGN> KN  <STOP>");
				mMacro4 = pref.getString("TEXT4", "GA DR OM ES TNX FER CALL = UR RST RST <HIS:SENT> <HIS:SENT> MY NAME IS <MY:NAME> <MY:NAME> ES MY QTH IS <MY:QTH> <MY:QTH> SO BTU = <HIS:CALLSIGN> DE <MY:CALLSIGN> KN   <STOP>");
				mMacro5 = pref.getString("TEXT5", "THE WEATHER HERE IS <MY:WEATHER> AND TEMP IS <MY:TEMPERATURE>F <MY:TEMPERATURE>F");
				mMacro6 = pref.getString("TEXT6", "MY STATION:\r\nTRX      : <MY:RADIO> <MY:POWER>\r\nANTENNA  : <MY:ANTENNA>\r\nCOMPUTER : <MY:COMPUTER>\r\nSOFTWARE : <MY:SOFTWARE>\r\n");
				mMacro7 = pref.getString("TEXT7", "<HIS:CALLSIGN> DE <MY:CALLSIGN>");
				mMacro8 = pref.getString("TEXT8", "<HIS:CALLSIGN> <HIS:CALLSIGN> DE <MY:CALLSIGN> <MY:CALLSIGN>");
				mMacro9 = pref.getString("TEXT9", "QRZ? DE <MY:CALLSIGN>");
				mMacro10 = pref.getString("TEXT10", "");
				mMacro11 = pref.getString("TEXT11", "");
				mMacro12 = pref.getString("TEXT12", "");
				mMacro13 = pref.getString("TEXT13", "");
				mMacro14 = pref.getString("TEXT14", "");
				mMacro15 = pref.getString("TEXT15", "");
				mMacro16 = pref.getString("TEXT16", "");
				mMacro17 = pref.getString("TEXT17", "");
				mMacro18 = pref.getString("TEXT18", "");
				mMacro19 = pref.getString("TEXT19", "");
				mMacro20 = pref.getString("TEXT20", "");
			}

			// The header defaults are the same for both modes.
			mHeader1 = pref.getString("HEADER1", "cq");
			mHeader2 = pref.getString("HEADER2", "cq 2X");
			mHeader3 = pref.getString("HEADER3", "name&qth");
			mHeader4 = pref.getString("HEADER4", "name&qth w n");
			mHeader5 = pref.getString("HEADER5", "weather");
			mHeader6 = pref.getString("HEADER6", "info");
			mHeader7 = pref.getString("HEADER7", "de");
			mHeader8 = pref.getString("HEADER8", "de 2x");
			mHeader9 = pref.getString("HEADER9", "qrz?");

			mHeader10 = pref.getString("HEADER10", "");
			mHeader11 = pref.getString("HEADER11", "");
			mHeader12 = pref.getString("HEADER12", "");
			mHeader13 = pref.getString("HEADER13", "");
			mHeader14 = pref.getString("HEADER14", "");
			mHeader15 = pref.getString("HEADER15", "");
			mHeader16 = pref.getString("HEADER16", "");
			mHeader17 = pref.getString("HEADER17", "");
			mHeader18 = pref.getString("HEADER18", "");
			mHeader19 = pref.getString("HEADER19", "");
			mHeader20 = pref.getString("HEADER20", "");

			// Default 1 makes a slot that was never saved show the blue button as selected.
			mColor1 = pref.getInt("BColor1", 1);
			mColor2 = pref.getInt("BColor2", 1);
			mColor3 = pref.getInt("BColor3", 1);
			mColor4 = pref.getInt("BColor4", 1);
			mColor5 = pref.getInt("BColor5", 1);
			mColor6 = pref.getInt("BColor6", 1);
			mColor7 = pref.getInt("BColor7", 1);
			mColor8 = pref.getInt("BColor8", 1);
			mColor9 = pref.getInt("BColor9", 1);
			mColor10 = pref.getInt("BColor10", 1);
			mColor11 = pref.getInt("BColor11", 1);
			mColor12 = pref.getInt("BColor12", 1);
			mColor13 = pref.getInt("BColor13", 1);
			mColor14 = pref.getInt("BColor14", 1);
			mColor15 = pref.getInt("BColor15", 1);
			mColor16 = pref.getInt("BColor16", 1);
			mColor17 = pref.getInt("BColor17", 1);
			mColor18 = pref.getInt("BColor18", 1);
			mColor19 = pref.getInt("BColor19", 1);
			mColor20 = pref.getInt("BColor20", 1);
		
	}

	/**
	 * Writes every slot, not only the one being edited, so the slot fields must already hold the
	 * values loaded by onResume, or the other slots would be overwritten.
	 */
	private void updatePreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();

			// These key names must match the ones read in updateFromPreferences exactly, or saved
			// values would not load back.
			editor.putString("HEADER1", mHeader1);
			editor.putString("HEADER2", mHeader2);
			editor.putString("HEADER3", mHeader3);
			editor.putString("HEADER4", mHeader4);
			editor.putString("HEADER5", mHeader5);
			editor.putString("HEADER6", mHeader6);
			editor.putString("HEADER7", mHeader7);
			editor.putString("HEADER8", mHeader8);
			editor.putString("HEADER9", mHeader9);

			editor.putString("HEADER10", mHeader10);
			editor.putString("HEADER11", mHeader11);
			editor.putString("HEADER12", mHeader12);
			editor.putString("HEADER13", mHeader13);
			editor.putString("HEADER14", mHeader14);
			editor.putString("HEADER15", mHeader15);
			editor.putString("HEADER16", mHeader16);
			editor.putString("HEADER17", mHeader17);
			editor.putString("HEADER18", mHeader18);
			editor.putString("HEADER19", mHeader19);
			editor.putString("HEADER20", mHeader20);

			// Stored as the body texts of slots 1 to 20, under the same keys that are read back
			// for the current MODE.
			editor.putString("TEXT1", mMacro1);
			editor.putString("TEXT2", mMacro2);
			editor.putString("TEXT3", mMacro3);
			editor.putString("TEXT4", mMacro4);
			editor.putString("TEXT5", mMacro5);
			editor.putString("TEXT6", mMacro6);
			editor.putString("TEXT7", mMacro7);
			editor.putString("TEXT8", mMacro8);
			editor.putString("TEXT9", mMacro9);
			editor.putString("TEXT10", mMacro10);
			editor.putString("TEXT11", mMacro11);
			editor.putString("TEXT12", mMacro12);
			editor.putString("TEXT13", mMacro13);
			editor.putString("TEXT14", mMacro14);
			editor.putString("TEXT15", mMacro15);
			editor.putString("TEXT16", mMacro16);
			editor.putString("TEXT17", mMacro17);
			editor.putString("TEXT18", mMacro18);
			editor.putString("TEXT19", mMacro19);
			editor.putString("TEXT20", mMacro20);

			// Stored as the color codes 1 to 4 used by setButtonColor.
			editor.putInt("BColor1", mColor1);
			editor.putInt("BColor2", mColor2);
			editor.putInt("BColor3", mColor3);
			editor.putInt("BColor4", mColor4);
			editor.putInt("BColor5", mColor5);
			editor.putInt("BColor6", mColor6);
			editor.putInt("BColor7", mColor7);
			editor.putInt("BColor8", mColor8);
			editor.putInt("BColor9", mColor9);
			editor.putInt("BColor10", mColor10);
			editor.putInt("BColor11", mColor11);
			editor.putInt("BColor12", mColor12);
			editor.putInt("BColor13", mColor13);
			editor.putInt("BColor14", mColor14);
			editor.putInt("BColor15", mColor15);
			editor.putInt("BColor16", mColor16);
			editor.putInt("BColor17", mColor17);
			editor.putInt("BColor18", mColor18);
			editor.putInt("BColor19", mColor19);
			editor.putInt("BColor20", mColor20);
		
		
		// commit applies the whole batch at once and writes it to storage synchronously on the
		// calling thread before finish runs.
		editor.commit();
	}

}
