/*
 * Runs a PSK or RTTY station on Android: the build-time MODE (0 PSK, 1 RTTY) picks which
 * decoder/encoder pair is wired to this activity. In onResume, Audio opens the recorder and rx()
 * hands it to the decoder. The decoder calls back with decoded characters for the output view and
 * with sample blocks for the Waterfall, which returns the tuned frequency. tx() stops the decoders
 * and starts the encoder on the text typed or added by macros. The encoder reports each keyed
 * character, which colours the sent part of the input, and calls back when finished so that rx()
 * runs again. Callbacks reach the views through the Handler message codes or View.post, and
 * logbook fields are persisted to shared preferences and written to the database by savetoLog.
 */
package com.drasavio.psk31;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The activity is the listener for all four codecs and the waterfall, but onCreate registers it
 * only with the decoder/encoder pair that matches MODE; the other pair still gets stop() calls in
 * onPause and from the TX button.
 */
public class psk extends AppCompatActivity implements PSKEncode.OnCharReadyListener,
		PSKDecode.OnCharReadyListener,
		RTTYDecode.OnCharReadyListener,
		RTTYEncode.OnCharReadyListener,
		Waterfall.OnWaterFallListener {
	/**
	 * All four codec objects are created eagerly whatever MODE is, so stop() calls on the unused
	 * pair work without null checks.
	 */
	private final PSKEncode mEncodePSK = new PSKEncode();
	private final PSKDecode mDecodePSK = new PSKDecode();
	private final RTTYDecode mDecodeRTTY = new RTTYDecode();
	private final RTTYEncode mEncodeRTTY = new RTTYEncode();
	/**
	 * Punctuation and control characters the RTTY input filter lets through unchanged, in addition
	 * to digits and uppercase letters.
	 */
	private final char[] chars = {' ', '\r', '\n', '-', '\'', ',', ':', '(', '+', ')', '?', '.', '/', '='};
	/**
	 * Also used as the request code for the runtime permission request in checkPermissions, whose
	 * result is not evaluated.
	 */
	private final static int REQUEST_MACRO = 100;
	private final static int HELP = 101;
	/**
	 * onActivityResult tests the literal 102 rather than this name; any activity started with 102
	 * (logbook, my info, restarted self) has its return sync the logbook fields into the t_
	 * values.
	 */
	private final static int TX = 102;
	private final static int OTHER = 103;
	/**
	 * A result for this code makes onActivityResult finish this instance and start a fresh one, so
	 * every setting is reapplied from onCreate.
	 */
	private final static int SETTINGS = 105;
	/**
	 * Build-time modulation family, 0 for PSK and 1 for RTTY; distinct from the lower-case mode
	 * field, which holds the submode read from preferences.
	 */
	private int MODE;
	/**
	 * Value 1 removes the R.id.other menu entry; value 0 selects one of the two about-box texts.
	 */
	private int PLATFORM;
	/**
	 * Recorder returned by Audio.StartRX in onResume; rx() passes this same object to the decoder
	 * on every return from transmit, so rx() must not run before onResume has set it.
	 */
	private AudioRecord audiorecord;
	private DialogAlert mDialogAlert;
	private ClipBoard mClipBoard;
	private boolean mUtc = true;
	/**
	 * Count of input characters the encoder has already consumed, taken from its txpointer;
	 * handler messages 5 and 6 colour that prefix blue and the key listener refuses deletes inside
	 * it. rx() resets it to 0 when the input is cleared.
	 */
	private int mPos;
	private dbHelper mDataBaseHelper;
	/**
	 * Selects the title layout, whether decoded characters are printed, what the TX button does,
	 * what Back does and how printChar scrolls.
	 */
	private boolean mIsTransmitting = false;
	private boolean mBluetooth = false;
	/**
	 * Audio frequency in Hz; the decoders overwrite it with whatever the waterfall returns for
	 * each sample block, and updatePreferences stores it under FREQUENCY.
	 */
	private int mFrequency = 600;
	/**
	 * Last frequency seen by the waterfall callbacks, so the title is re-posted only when the
	 * value changes rather than on every block.
	 */
	private int mFrequency_old = 600;
	/**
	 * Submode from the MODE preference: for PSK 0 or 1 (1 adds 16 Hz to the title), for RTTY 10,
	 * 11 or 12, which pick a 170, 450 or 85 Hz shift in the title.
	 */
	private int mode;
	private String Version;
	/**
	 * Word picked by touching the output view; a long press on any logbook field copies it there,
	 * so a received call or name can be transferred without typing.
	 */
	private CharSequence selectedstring = "";
	private EditText mInputText;
	private TextView mOutputText;
	private InputMethodManager mInputMethodManager;
	private Button mTRXButton;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	private Button mButton5;
	private Button mButton6;
	private Button mButton7;
	private Button mButton8;
	private Button mButton9;
	private Button mButton10;
	private Button mButton11;
	private Button mButton12;
	private Button mButton13;
	private Button mButton14;
	private Button mButton15;
	private Button mButton16;
	private Button mButton17;
	private Button mButton18;
	private Button mButton19;
	private Button mButton20;
	private Waterfall mWaterfall;
	/**
	 * Logbook entry fields; their text is saved to the T_ preferences, read back as h_ values for
	 * macro substitution and written to the database by savetoLog.
	 */
	private EditText a_call;
	private EditText a_rsts;
	private EditText a_name;
	private EditText a_freq;
	private EditText a_rstr;
	private EditText a_qth;
	private EditText a_comment;
	private EditText a_locator;
	private int mSquelch;
	private boolean mReverse;
	/**
	 * Other station's data as last stored under the T_ keys, substituted for the HIS placeholders
	 * by findmacro.
	 */
	private String h_call = "";
	private String h_rcvd = "";
	private String h_sent = "";
	private String h_qth = "";
	private String h_locator = "";
	private String h_name = "";
	private String mAPRSSID = "";
	/**
	 * Built anew in each onResume with the current Bluetooth preference and released with finish()
	 * in onPause.
	 */
	private Audio mAudio;
	/**
	 * BUFFER preference, handed to the PSK decoder when receiving starts.
	 */
	private int mBufferSize;
	/**
	 * When set, tx() preloads "RYRY RYRY " into the input before the RTTY encoder starts.
	 */
	private boolean mRYRY;
	private ScrollView mScrollView;
	/**
	 * Values onResume writes back into the logbook fields; onActivityResult refreshes them from
	 * the fields and onDestroy blanks most of them.
	 */
	private String t_call;
	private String t_rsts;
	private String t_name;
	private String t_freq;
	private String t_rstr;
	private String t_qth;
	private String t_comment; private String t_locator;
	/**
	 * Text stored under CLIPBOARD; the clipboard button re-reads it from preferences before
	 * appending, so the copy loaded here is not what gets sent.
	 */
	private String mClipBoardText = "";
	/**
	 * Own station data from the M_ preferences, substituted for the MY placeholders by findmacro.
	 */
	private String m_call;
	private String m_name;
	private String m_qth;
	private String m_locator;
	private String m_email;
	private String m_homepage;
	private String m_radio;
	private String m_antenna;
	private String m_power;
	private String m_computer;
	private String m_interf;
	private String m_age;
	private String m_weather;
	private String m_temperature;
	/**
	 * Macro texts after placeholder expansion, so they may carry the control characters 1 to 4
	 * that findmacro puts in for the START, TOLOG, ERASE and STOP markers.
	 */
	private String mMacro1;
	private String mMacro2;
	private String mMacro3;
	private String mMacro4;
	private String mMacro5;
	private String mMacro6;
	private String mMacro7;
	private String mMacro8;
	private String mMacro9;
	private String mMacro10;
	private String mMacro11;
	private String mMacro12;
	private String mMacro13;
	private String mMacro14;
	private String mMacro15;
	private String mMacro16;
	private String mMacro17;
	private String mMacro18;
	private String mMacro19;
	private String mMacro20;
	/**
	 * Recreated on every updateFromPreferences call (bright-screen or partial lock according to
	 * SCREEN), acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock mWakeLock;
	private PowerManager mPowerManager;
	/**
	 * Runs UI work requested from the codec callbacks by message code: 0 audio busy alert, 1 title
	 * update with arg1, 2 back to receive, 3 transmit, 5 recolour the sent prefix, 6 drop the last
	 * output character and recolour, 7 save to log, 8 redraw the scroll view, 9 clear the output.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:
					psk.this.showAudioAlert("ERROR",
							"Audio device is used by another application. Please end the other application and restart.");
					break;

				case 1:
					String modes = "";
					int freqoffset = 0;
					// PSK title shows mFrequency plus 16 Hz, plus another 16 Hz for submode 1:
					// with mFrequency 600 and mode 1 that is 632. While receiving, the value from
					// arg1 is appended; while sending it is left out.
					if (psk.this.MODE == 0) {
						if (psk.this.mode == 1) {
							freqoffset = 16;
						}
						if (psk.this.mode == 0) {
							modes = "";
						} else if (psk.this.mode == 1) {
							modes = "";
						}
						if (!psk.this.mIsTransmitting) {
							psk.this.setTitle(modes + ""
									+ Integer.toString(psk.this.mFrequency + 16
									+ freqoffset) + "" + "" + (msg.arg1 + 0) + "" + "");
						} else {
							psk.this.setTitle(modes + ""
									+ Integer.toString(psk.this.mFrequency + 16
									+ freqoffset) + "" + "");
						}
					} else if (psk.this.MODE == 1) {
						// RTTY title shows the mark at mFrequency and the space above it by the
						// shift of the submode: mode 10 at 600 Hz gives space 770, mode 12 gives
						// 685, mode 11 gives 1050. Any other mode leaves the title unchanged.
						switch (psk.this.mode) {
							case 12:
								psk.this.setTitle("MARK " + Integer.toString(psk.this.mFrequency)
										+ "Hz        Space: "
										+ Integer.toString(psk.this.mFrequency + 85) + "");
								break;
							case 10:
								psk.this.setTitle("MARK " + Integer.toString(psk.this.mFrequency)
										+ "Hz        Space: "
										+ Integer.toString(psk.this.mFrequency + 170) + "");
								break;
							case 11:
								psk.this.setTitle("MARK " + Integer.toString(psk.this.mFrequency)
										+ "Hz        Space: "
										+ Integer.toString(psk.this.mFrequency + 450) + "");
								break;
						}
					}
					break;
				// Sent when the encoder reaches a TOLOG marker (character 2), so a macro can store
				// the contact in the middle of a transmission.
				case 7:
					psk.this.savetoLog();
					break;

				// The length check keeps setSpan in range when the input holds fewer characters
				// than mPos, for example after it was cleared.
				case 5:
					Spannable wordToSpan = psk.this.mInputText.getText();
					if (wordToSpan.length() >= psk.this.mPos) {
						wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, psk.this.mPos,
								Spanned.SPAN_INTERMEDIATE);
					}
					break;

				// Reaction to a backspace sent by the PSK encoder: the last character already
				// echoed to the output is removed, then the sent prefix is recoloured up to the
				// new mPos.
				case 6:
					if (psk.this.mOutputText.length() > 0) {
						psk.this.mOutputText.setText(psk.this.mOutputText.getText().toString().substring(0,
								psk.this.mOutputText.getText().toString().length() - 1));
					}

					wordToSpan = psk.this.mInputText.getText();
					if (wordToSpan.length() >= psk.this.mPos) {
						wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, psk.this.mPos,
								Spanned.SPAN_INTERMEDIATE);
					}
					break;

				// Posted 30 ms after Clear so the scroll view redraws once the emptied text has
				// been laid out.
				case 8:
					psk.this.mScrollView.invalidate();
					break;

				// Sent for an ERASE marker (character 3) in transmitted text.
				case 9:
					psk.this.mOutputText.setText("");
					break;

				// Posted by the encoders' finished callbacks; rx() restores the receive layout and
				// restarts the decoder.
				case 2:
					psk.this.rx();
					break;

				case 3:
					psk.this.tx();
			}
		}
	};
	/**
	 * checkPermissions checks each entry in turn and requests all that are not yet granted in a
	 * single call.
	 */
	String[] permissions = new String[]{
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.WAKE_LOCK,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.BROADCAST_STICKY,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO};
	/**
	 * True only between onResume and onPause; the encoder-finished callbacks switch back to
	 * receive only while it is set, so a transmission ending after onPause does not restart the
	 * decoder.
	 */
	private boolean mIsRunning = false;
	private String mLongitude = "0";
	private String mLatitude = "0";
	private String mMaidenHead10 = "";
	private boolean beta = false;
	private String mMaidenHead6 = "";

	/**
	 * Builds the UI and wires every listener; no audio is started here. onResume loads
	 * preferences, opens audio and calls rx(), so all views and buttons found here must exist
	 * before that runs.
	 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		Context c = getApplicationContext();
		checkPermissions();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Window flags have to be set before setContentView to affect the layout.
		if (settings.getBoolean("FULLSCREEN", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		settings.getInt("STARTMSG", 0);

		setContentView(R.layout.main);


		// MODE and PLATFORM come from BuildConfig, so one source builds the PSK and RTTY variants;
		// everything below branches on them.
		MODE = BuildConfig.MODE;
		PLATFORM = BuildConfig.PLATFORM;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Version = packageInfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.mWaterfall = ((Waterfall) findViewById(R.id.View03));
		this.mWaterfall.setListener(this);

		this.mPowerManager = ((PowerManager) getSystemService(POWER_SERVICE));

		a_call = ((EditText) findViewById(R.id.editcall));
		a_rsts = ((EditText) findViewById(R.id.editrsts));
		a_name = ((EditText) findViewById(R.id.editname));
		a_freq = ((EditText) findViewById(R.id.editfreq));
		a_rstr = ((EditText) findViewById(R.id.editrstr));
		a_qth = ((EditText) findViewById(R.id.editqth));
		a_comment = ((EditText) findViewById(R.id.editcomment));
		a_locator = ((EditText) findViewById(R.id.Editlocator));


		// Only the matching codec pair gets this activity as listener; RTTY also asks for capital
		// letters in every logbook field.
		switch (MODE) {
			case 0: // PSK
				this.mDecodePSK.setListener(this);
				this.mEncodePSK.setListener(this);
				break;
			case 1: // RTTY
				this.mDecodeRTTY.setListener(this);
				this.mEncodeRTTY.setListener(this);
				a_call.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_rstr.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_name.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_freq.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_rsts.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_qth.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_comment.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				a_locator.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				break;
		}
		LinearLayout ip = ((LinearLayout) findViewById(R.id.rxlayout));
		mScrollView = ((ScrollView) findViewById(R.id.scrollView2));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (MODE == 0) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("STARTMSG", 1);
			editor.commit();
		}
		// Display.getSize exists only from API 13, so older systems fall back to the deprecated
		// getWidth/getHeight; both dialogs are sized from the screen dimensions.
		if (Build.VERSION.SDK_INT >= 13) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			this.mDialogAlert = new DialogAlert(this, size.x, size.y);
			this.mClipBoard = new ClipBoard(this, size.x, size.y);
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			this.mDialogAlert = new DialogAlert(this, display.getWidth(), display.getHeight());
			this.mClipBoard = new ClipBoard(this, display.getWidth(), display.getHeight());
		}

		this.mOutputText = ((TextView) findViewById(R.id.TextView1));
		this.mDataBaseHelper = new dbHelper(this);
		this.mInputText = ((EditText) findViewById(R.id.textinput));
		this.mInputText.setText("");
		this.mInputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		// A long press on the received text, or on its surrounding layout below, shares the whole
		// output through the system chooser.
		this.mOutputText.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT, mOutputText.getText());
				psk.this.startActivity(
						Intent.createChooser(sharingIntent, "Share"));
				return true;
			}
		});
		ip.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT, mOutputText.getText());
				psk.this.startActivity(
						Intent.createChooser(sharingIntent, "Share"));
				return true;
			}
		});


		// RTTY input filter; it looks only at the first inserted character. Returning null keeps
		// the insertion as typed and returning a string replaces it: "a" becomes "A" (97 minus 32
		// is 65), and a character outside the allowed sets becomes "" and is dropped.
		final InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									   int dstart, int dend) {
				if (start < end) {
					for (int i = 0; i < psk.this.chars.length; i++) {
						if (source.charAt(start) == psk.this.chars[i]) {
							return null;
						}
					}

					// ASCII codes 48 to 57 are the digits 0 to 9; 65 to 90 below are A to Z and 97
					// to 122 are a to z.
					for (int i = 48; i <= 57; i++) {
						if (source.charAt(start) == i) {
							return null;
						}
					}

					for (int i = 65; i <= 90; i++) {
						if (source.charAt(start) == i) {
							return null;
						}
					}

					for (int i = 97; i <= 122; i++) {
						if (source.charAt(start) == i) {
							return "" + (char) (i - 32);
						}
					}
					return "";
				}
				return null;
			}
		};
		// The filter and capitals are applied only for RTTY; PSK input keeps any character.
		if (MODE == 1) {
			mInputText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			mInputText.setFilters(new InputFilter[]{filter});
		}
		// After each edit the whole input string, not only the change, goes to the encoder of the
		// active MODE; the encoder's txpointer, and so mPos, are offsets into this full string.
		TextWatcher inputTextStringTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (psk.this.MODE == 0) {
					psk.this.mEncodePSK.setText(s.toString());
				} else if (psk.this.MODE == 1) {
					psk.this.mEncodeRTTY.setText(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		// Guards the already sent text against deletion. In PSK a delete with the cursor at the
		// end of the input always passes (return false), otherwise it is swallowed if the cursor
		// is at or before mPos. In RTTY any delete at or before mPos is swallowed. Example with
		// mPos 5 and 8 characters: cursor at 3 is blocked, cursor at 7 deletes.
		this.mInputText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {

					if (psk.this.MODE == 0) {
						if (psk.this.mInputText.getText().length() == psk.this.mInputText.getSelectionEnd()) {
							return false;
						}
						if (psk.this.mInputText.getSelectionEnd() <= psk.this.mPos) {
							return true;
						}

					} else if (psk.this.MODE == 1) {
						if (psk.this.mInputText.getSelectionEnd() <= psk.this.mPos) {
							return true;
						}
					}

				}

				return false;
			}

		});
		this.mInputText.addTextChangedListener(inputTextStringTextWatcher);


		// Long press on a logbook field replaces its content with the word last selected in the
		// output, which is empty until a word has been touched.
		a_call.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_call.setText(psk.this.selectedstring);
				return true;
			}
		});
		a_rstr.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_rstr.setText(psk.this.selectedstring);
				return true;
			}
		});
		a_qth.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_qth.setText(psk.this.selectedstring);
				return true;
			}
		});
		a_name.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_name.setText(psk.this.selectedstring);
				return true;
			}
		});
		a_rsts.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_rsts.setText(psk.this.selectedstring);
				return true;
			}
		});
		a_comment.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_comment.setText(psk.this.selectedstring);
				return true;
			}
		});
		a_locator.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.a_locator.setText(psk.this.selectedstring);
				return true;
			}
		});

		// Touching the output selects the word under the finger: bounded by space, CR or LF and at
		// most 20 characters either side of the touch. It is bolded and stored in selectedstring.
		// Returning false lets the view handle the touch as well.
		this.mOutputText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				SpannableStringBuilder str = new SpannableStringBuilder(psk.this.mOutputText.getText().toString());
				StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
				StyleSpan after = new StyleSpan(android.graphics.Typeface.NORMAL);
				StyleSpan before = new StyleSpan(android.graphics.Typeface.NORMAL);

				// The scroll offset is added to the touch Y so the line is found in text
				// coordinates rather than on screen.
				int y_pos = psk.this.mOutputText.getScrollY();

				TextView text = (TextView) v;
				Layout layout = text.getLayout();
				int x = (int) event.getX();
				int pos = layout.getOffsetForHorizontal(layout.getLineForVertical((int) event
						.getY() + y_pos), x);

				if ((psk.this.mOutputText.getText().length() > 0) && (str.length() > 0) &&
						(str.length() > pos)) {
					int k1 = 0;
					// Walks back from the touch offset. With "CQ DE AB1CD K" and a touch at offset
					// 8, k runs 8, 7, 6 and stops at the space at 5, so k1 becomes 6; k + 20 > pos
					// limits the walk to 20 characters.
					for (int k = pos; (k > 0) && (str.charAt(k) != ' ') && (str.charAt(k) != '\r') && (str.charAt(k) != '\n'); k--) {
						if (k + 20 > pos) {
							k1 = k;
						} else {
							break;
						}
					}
					// If the touch lands on a separator, neither loop runs, both bounds stay 0 and
					// fall back to pos, so a single character is selected.
					if (k1 == 0) {
						k1 = pos;
					}
					int l1 = 0;
					// Walks forward the same way: in the example l runs 8, 9, 10 and stops at the
					// space at 11, so l1 is 10 and the selection is offsets 6 to 11, "AB1CD".
					for (int l = pos; (l < str.length()) && (str.charAt(l) != ' ') && (str.charAt(l) != '\r') && (str.charAt(l) != '\n'); l++) {
						if (l - 20 < pos) {
							l1 = l;
						} else {
							break;
						}
					}
					if (l1 == 0) {
						l1 = pos;
					}
					psk.this.selectedstring = psk.this.mOutputText.getText();
					psk.this.selectedstring = psk.this.selectedstring.subSequence(k1, l1 + 1);
					// The text is rebuilt from a plain string, so earlier bolding is dropped and
					// only the latest word stays highlighted.
					str.setSpan(bold, k1, l1 + 1, 0);
					str.setSpan(after, l1 + 1, str.length(), 0);
					str.setSpan(before, 0, k1, 0);
					psk.this.mOutputText.setText(str);
				}
				return false;
			}


		});
		// Starts transmitting when idle. When sending, it only asks both encoders to stop; the
		// switch back to receive comes later through the encoder's finished callback and handler
		// message 2.
		this.mTRXButton = ((Button) findViewById(R.id.rxtxbutton));
		this.mTRXButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!psk.this.mIsTransmitting) {
					psk.this.tx();
				} else {
					psk.this.mEncodePSK.stop(4);
					psk.this.mEncodeRTTY.stop();
				}
			}
		});
		// Clear empties the output and asks for a redraw shortly afterwards through handler
		// message 8.
		Button mButtonClear = (Button) findViewById(R.id.button1);
		mButtonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.mOutputText.setText("");
				psk.this.handler.sendEmptyMessageDelayed(8, 30L);
			}
		});
		// Click appends the stored clipboard text to the transmit input; long press opens the
		// ClipBoard dialog to edit it.
		final Button mButtonClipBoard = (Button) findViewById(R.id.buttonclipboard);
		mButtonClipBoard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(psk.this.getApplicationContext());
				psk.this.mClipBoardText = settings.getString("CLIPBOARD", "");
				psk.this.mInputText.append(psk.this.mClipBoardText);
			}
		});
		mButtonClipBoard.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				psk.this.mClipBoard.dialog(100, 100, psk.this.getApplicationContext());
				return true;
			}
		});
		// Click saves the current logbook fields to the database; long press opens the log
		// activity searching for the entered call, with code 102 so the fields are synced when it
		// returns.
		final Button mButtonLog = (Button) findViewById(R.id.logbutton);
		mButtonLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.savetoLog();
			}
		});
		mButtonLog.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				String string = psk.this.a_call.getText().toString().toUpperCase();
				if (string.length() > 0) {
					Intent intent = new Intent(psk.this, log.class);
					intent.putExtra("search", string);
					psk.this.startActivityForResult(intent, 102);
				} else {
					Toast.makeText(psk.this.getApplicationContext(), "Please enter callsign in logbook field", Toast.LENGTH_LONG)
							.show();
				}
				return true;
			}
		});
		// Each macro button first saves the logbook fields to preferences, then reloads them into
		// the h_ values and re-expands every macro, so a call typed a moment ago is already
		// substituted. The order of the two calls matters: reversed, the macro would use the
		// previous stored values. Long press opens the macro editor for that slot.
		this.mButton1 = ((Button) findViewById(R.id.m1));
		this.mButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro1);
			}
		});
		this.mButton1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "1");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton2 = ((Button) findViewById(R.id.m2));
		this.mButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro2);
			}
		});
		this.mButton2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "2");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton3 = ((Button) findViewById(R.id.m3));
		this.mButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro3);
			}
		});
		this.mButton3.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "3");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton4 = ((Button) findViewById(R.id.m4));
		this.mButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro4);
			}
		});
		this.mButton4.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "4");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton5 = ((Button) findViewById(R.id.m5));
		this.mButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro5);
			}
		});
		this.mButton5.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "5");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton6 = ((Button) findViewById(R.id.m6));
		this.mButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro6);
			}
		});
		this.mButton6.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "6");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton7 = ((Button) findViewById(R.id.m7));
		this.mButton7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro7);
			}
		});
		this.mButton7.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "7");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton8 = ((Button) findViewById(R.id.m8));
		this.mButton8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro8);
			}
		});
		this.mButton8.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "8");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton9 = ((Button) findViewById(R.id.m9));
		this.mButton9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro9);
			}
		});
		this.mButton9.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "9");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton10 = ((Button) findViewById(R.id.m10));
		this.mButton10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro10);
			}
		});
		this.mButton10.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "10");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});

		this.mButton11 = ((Button) findViewById(R.id.m11));
		this.mButton11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro11);
			}
		});
		this.mButton11.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "11");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton12 = ((Button) findViewById(R.id.m12));
		this.mButton12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro12);
			}
		});
		this.mButton12.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "12");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton13 = ((Button) findViewById(R.id.m13));
		this.mButton13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro13);
			}
		});
		this.mButton13.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "13");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton14 = ((Button) findViewById(R.id.m14));
		this.mButton14.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro14);
			}
		});
		this.mButton14.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "14");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton15 = ((Button) findViewById(R.id.m15));
		this.mButton15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro15);
			}
		});
		this.mButton15.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "15");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton16 = ((Button) findViewById(R.id.m16));
		this.mButton16.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro16);
			}
		});
		this.mButton16.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "16");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton17 = ((Button) findViewById(R.id.m17));
		this.mButton17.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro17);
			}
		});
		this.mButton17.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "17");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton18 = ((Button) findViewById(R.id.m18));
		this.mButton18.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro18);
			}
		});
		this.mButton18.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "18");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton19 = ((Button) findViewById(R.id.m19));
		this.mButton19.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro19);
			}
		});
		this.mButton19.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "19");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
		this.mButton20 = ((Button) findViewById(R.id.m20));
		this.mButton20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.updatePreferences();
				psk.this.updateMacroPreferences();
				psk.this.addMacroText(psk.this.mMacro20);
			}
		});
		this.mButton20.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent intent = new Intent().setClass(psk.this, macro.class);
				intent.putExtra("id", "20");
				psk.this.startActivityForResult(intent, REQUEST_MACRO);
				return true;
			}
		});
	}

	/**
	 * Collects every permission in the array not yet granted and requests them in one dialog; it
	 * returns false when a request was issued. onCreate ignores the result and continues either
	 * way.
	 */
	private boolean checkPermissions() {
		List<String> listPermissionsNeeded = new ArrayList<>();

		for (String p : permissions) {
			int result = ContextCompat.checkSelfPermission(this, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			Log.v("", " List not empty" + Arrays.toString(listPermissionsNeeded.toArray()));
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_MACRO);
			return false;
		}
		Log.v("", " List empty");
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// The result is not evaluated.
	}

	/**
	 * A macro whose first character is 1 (the START marker) starts transmitting when idle and is
	 * appended without that marker. A macro starting with 5 is appended as it is in any state. Any
	 * other macro is appended only while transmitting and silently dropped while receiving. An
	 * empty macro does nothing.
	 */
	private void addMacroText(String macro) {
		if (macro.length() > 0) {
			if ((macro.charAt(0) != 1) && (macro.charAt(0) != 5)) {
				if (!this.mIsTransmitting) {
					macro = "";
				}
			} else if ((macro.charAt(0) == 1) && (!this.mIsTransmitting)) {
				// tx() runs before the append, so the encoder is already running when the
				// TextWatcher passes it the new text.
				macro = macro.substring(1, macro.length());
				tx();
			}
			this.mInputText.append(macro.subSequence(0, macro.length()));
		}
	}

	/**
	 * Back never closes the activity: while sending it stops both encoders, otherwise it shows a
	 * hint that the menu exit must be used.
	 */
	public void onBackPressed() {
		if (this.mIsTransmitting) {
			this.mEncodePSK.stop(3);
			this.mEncodeRTTY.stop();
		} else {
			Toast toast = Toast.makeText(this, "please use menu -> exit to close program", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}

	/**
	 * Order matters: updateFromPreferences loads the frequency and Bluetooth choice and creates
	 * the wake lock. Audio is then built for 8000 Hz and its recorder kept for rx(). The lock is
	 * acquired, the saved logbook values restored, and rx() starts decoding last.
	 */
	public void onResume() {
		super.onResume();
		this.mIsRunning = true;
		updateFromPreferences();
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		this.mAudio = new Audio(8000, audioManager, mBluetooth);
		this.audiorecord = this.mAudio.StartRX();
		this.mWakeLock.acquire();
		this.a_call.setText(this.t_call);
		this.a_rsts.setText(this.t_rsts);
		this.a_name.setText(this.t_name);
		this.a_freq.setText(this.t_freq);
		this.a_rstr.setText(this.t_rstr);
		this.a_qth.setText(this.t_qth);
		this.a_comment.setText(this.t_comment);
		this.a_locator.setText(this.t_locator);

		rx();
	}

	/**
	 * Saves the fields and then stops everything the activity started: audio receive and transmit,
	 * all four codecs and the waterfall. The flag value 1 is passed to the calls that take an
	 * argument. The wake lock is released last.
	 */
	public void onPause() {
		super.onPause();
		int flag = 1;
		this.mIsRunning = false;
		updatePreferences();
		this.mAudio.StopRX(flag);
		this.mAudio.StopTX();
		this.mAudio.finish();
		this.mDecodePSK.stop(flag);
		this.mDecodeRTTY.stop();
		this.mEncodeRTTY.stop();
		this.mEncodePSK.stop(flag);
		this.mWaterfall.pause();
		if (this.mWakeLock != null) {
			this.mWakeLock.release();
		}
	}

	/**
	 * Resets the logbook fields and then calls updatePreferences, which writes from the fields
	 * rather than the t_ values, so the stored entry becomes an empty call with RST 599 while the
	 * frequency keeps the t_freq value.
	 */
	public void onDestroy() {
		super.onDestroy();
		this.a_call.setText("");
		this.a_rsts.setText("599");
		this.a_name.setText("");
		this.a_freq.setText(this.t_freq);
		this.a_rstr.setText("599");
		this.a_qth.setText("");
		this.a_comment.setText("");
		this.mOutputText.setText("");

		this.t_call = "";
		this.t_rsts = "";
		this.t_name = "";
		this.t_rstr = "";
		this.t_qth = "";
		this.t_comment = "";
		this.t_locator = "";
		updatePreferences();
	}

	/**
	 * The alert cannot be dismissed by Back; its only button finishes the activity.
	 */
	private void showAudioAlert(String title, String message) {
		new AlertDialog.Builder(this).setMessage(message).setTitle(title)
				.setCancelable(false)
				.setNeutralButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						psk.this.finish();
					}
				}).show();
	}

	/**
	 * arg carries the frequency for the title update (code 1), which the handler reads from arg1.
	 */
	private void postMessage(int what, int arg) {
		Message msg = new Message();
		msg.arg1 = arg;
		msg.what = what;
		this.handler.sendMessage(msg);
	}

	/**
	 * Checks and stores one contact. The time is shifted by the zone offset when UTC is set. The
	 * frequency in MHz is parsed and mapped to a band, and the entry is rejected with a dialog if
	 * no band matches or the call has fewer than 2 characters. Otherwise it is written to the
	 * database and the fields are reset for the next contact.
	 */
	private void savetoLog() {
		Calendar c = Calendar.getInstance();
		long msDiff = c.getTimeInMillis();
		// Subtracting the zone offset from the current instant gives a value whose local-time
		// rendering shows UTC: in a +2 hour zone, 14:00 local is stored as the instant for 12:00
		// local. The same value is used for start and end time.
		if (this.mUtc) {

			TimeZone tz = c.getTimeZone();

			msDiff = msDiff - tz.getOffset(c.getTimeInMillis());
			c.setTimeInMillis(msDiff);
		}
		String tmpfreq = this.a_freq.getText().toString();
		// An empty field becomes "0", which matches no band and so ends in the frequency error
		// dialog.
		if (tmpfreq.compareTo("") == 0) {
			tmpfreq = "0";
		}
		Float frequency;
		try {
			frequency = Float.valueOf(tmpfreq);
		} catch (NumberFormatException e) {
			// An unparsable frequency falls through to the "valid frequency" error below
			frequency = 0.0F;
		}
		// Each range is inclusive and the ranges do not overlap, so at most one assignment takes
		// effect: 14.070 falls in 14.0 to 14.35 and gives "20m", while 14.5 matches nothing and is
		// rejected.
		String band = "";
		if (((frequency >= 1.8D) && (frequency <= 2.0F))) {
			band = "160m";
		}
		if (frequency >= 3.5D && frequency <= 4.0F) {
			band = "80m";
		}
		if ((frequency >= 7.0F) && (frequency <= 7.3D)) {
			band = "40m";
		}
		if (frequency >= 10.1D && frequency <= 10.15D) {
			band = "30m";
		}
		if (((frequency >= 14.0F) && (frequency <= 14.35D))) {
			band = "20m";
		}
		if (frequency >= 18.068D && frequency <= 18.168D) {
			band = "17m";
		}
		if (((frequency >= 21.0F) && (frequency <= 21.45D))) {
			band = "15m";
		}
		if (frequency >= 24.893D && frequency <= 24.993D) {
			band = "12m";
		}
		if ((frequency >= 28.0F) && (frequency <= 29.7D)) {
			band = "10m";
		}
		if (((frequency >= 50.0F) && (frequency <= 54.0F))) {
			band = "6m";
		}
		if (((frequency >= 144.0F) && (frequency <= 148.0F))) {
			band = "2m";
		}
		if ((frequency >= 218.0F) && (frequency <= 224.0F)) {
			band = "1.25m";
		}
		if (((frequency >= 420.0F) && (frequency <= 450.0F))) {
			band = "70cm";
		}
		if (((frequency >= 902.0F) && (frequency <= 928.0F))) {
			band = "33cm";
		}
		if ((frequency >= 1240.0F) && (frequency <= 1300.0F)) {
			band = "23cm";
		}
		if (((frequency >= 2300.0F) && (frequency <= 2450.0F))) {
			band = "13cm";
		}
		if (((frequency >= 3300.0F) && (frequency <= 3500.0F))) {
			band = "9cm";
		}
		if (((frequency >= 5650.0F) && (frequency <= 5925.0F))) {
			band = "6cm";
		}
		if ((frequency >= 10000.0F) && (frequency <= 10500.0F)) {
			band = "3cm";
		}
		if (band.length() < 1) {
			errorDialog("save to log failed. Please enter a valid frequency. Separate MHz and KHz with a dot . For example 14.070");
		} else if (this.a_call.getText().toString().length() < 2) {
			errorDialog("save to log failed. Please enter a call");
		} else {
			// Only RTTY writes a mode name here; for PSK the mode string stays empty.
			String mode = "";
			if (MODE == 0) {
				if (this.mode == 0) {
					mode = "";
				} else if (this.mode == 1) {
					mode = "";
				}

			} else if (MODE == 1) {
				mode = "RTTY";
			}
			this.mDataBaseHelper.addLog(this.a_call.getText().toString().toUpperCase(), this.a_rsts
					.getText().toString(), this.a_name.getText().toString(), frequency, this.a_rstr.getText()
					.toString(), this.a_qth.getText().toString(), msDiff, msDiff, this.a_comment.getText()
					.toString(), mode, band, "", this.a_locator.getText().toString(), "", "");
			// After a successful save the fields return to their new-contact state: RST 599 both
			// ways and the frequency from t_freq.
			this.a_call.setText("");
			this.a_rsts.setText("599");
			this.a_name.setText("");
			this.a_freq.setText(this.t_freq);
			this.a_rstr.setText("599");
			this.a_qth.setText("");
			this.a_comment.setText("");
			this.a_locator.setText("");
			Toast.makeText(getApplicationContext(), "Log entry saved", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts to the output view's thread, so both encoder and decoder callbacks can call it. A
	 * backspace removes the last character instead of printing it. The scroll logic that follows
	 * follows new text only when the view is already near the bottom.
	 */
	private void printChar(final char c) {
		this.mOutputText.post(new Runnable() {
			public void run() {
				if (c == '\b') {
					if (psk.this.mOutputText.length() > 0) {
						String str1 = psk.this.mOutputText.getText().toString();
						psk.this.mOutputText.setText(str1.substring(0,
								psk.this.mOutputText.length() - 1));
					}
				} else {
					psk.this.mOutputText.append(Character.toString(c));
				}


				// y1 is how far the text extends below the visible window: text 1000 px tall,
				// scrolled to 600 with a 350 px viewport gives 50, so it scrolls; scrolled back to
				// 200 gives 450 and the reader's position is left alone.
				int y1 = psk.this.mOutputText.getHeight() - (psk.this.mScrollView.getScrollY() + psk.this.mScrollView.getHeight());
				Log.v("", "scroll " + y1);
				if ((y1 < 70) && (y1 >= 0)) {
					Log.v("", "scroll1");
					psk.this.mScrollView.postDelayed(new Runnable() {
						public void run() {
							// During transmit it scrolls to the end and returns focus to the
							// input. During receive it scrolls only while the output view has
							// focus. The one second delay lets the appended text be laid out
							// first.
							if (psk.this.mIsTransmitting) {
								psk.this.mScrollView
										.fullScroll(View.FOCUS_DOWN);
								psk.this.mInputText.requestFocus();
							} else if (psk.this.mOutputText.isFocused()) {
								Log.v("", "scroll2");
								psk.this.mScrollView
										.fullScroll(View.FOCUS_DOWN);
							}
						}
					}, 1000L);
				}
			}
		});
	}

	/**
	 * Loads all runtime settings; called from onResume. SQUELCH, WATERFALLSPEED, MODE and BUFFER
	 * are stored as strings and parsed here, so a non-numeric value makes Integer.valueOf or
	 * parseInt throw.
	 */
	private void updateFromPreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.mClipBoardText = settings.getString("CLIPBOARD", "");
		this.mFrequency = settings.getInt("FREQUENCY", 600);
		this.mBluetooth = settings.getBoolean("BLUETOOTH", false);
		// Provisional title with mFrequency plus 31 (600 gives 631); handler message 1 replaces it
		// once a waterfall or transmit update arrives.
		setTitle("Frequency: " + Integer.toString(this.mFrequency + 31) + "");
		if (MODE == 0) {
			this.t_freq = settings.getString("T_FREQ", "14.070");
		} else if (MODE == 1) {
			this.t_freq = settings.getString("T_FREQ", "14.080");
		}
		this.mWaterfall.setFrequency(this.mFrequency);
		this.mUtc = settings.getBoolean("UTC", true);
		// The squelch goes to the waterfall here; the decoders receive it through
		// WaterFallThreshold.
		this.mSquelch = Integer.valueOf(settings.getString("SQUELCH", "10"));
		this.mWaterfall.setSquelch(this.mSquelch);
		this.mRYRY = settings.getBoolean("RYRY", false);
		this.mWaterfall.setSpeed(Integer.valueOf(settings.getString("WATERFALLSPEED", "100")));
		if (MODE == 0) {
			this.mode = Integer.parseInt(settings.getString("MODE", "0"));
		} else if (MODE == 1) {
			this.mode = Integer.parseInt(settings.getString("MODE", "10"));
			this.mReverse = settings.getBoolean("REVERSE", false);
		}
		// A new lock object is created on every call; onResume acquires the one created here and
		// onPause releases that same one.
		if (settings.getBoolean("SCREEN", false)) {
			this.mWakeLock = this.mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		} else {
			this.mWakeLock = this.mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		}
		// FSIZE 1 to 5 selects the text sizes; any other value leaves the sizes as they are.
		String FontSize = settings.getString("FSIZE", "3");
		if (FontSize.equals("1")) {
			this.mOutputText.setTextSize(10.0F);
			this.mInputText.setTextSize(10.0F);
		} else if (FontSize.equals("2")) {
			this.mOutputText.setTextSize(13.0F);
			this.mInputText.setTextSize(13.0F);
		} else if (FontSize.equals("3")) {
			this.mOutputText.setTextSize(16.0F);
			this.mInputText.setTextSize(16.0F);
		} else if (FontSize.equals("4")) {
			this.mOutputText.setTextSize(20.0F);
			this.mInputText.setTextSize(16.0F);
		} else if (FontSize.equals("5")) {
			this.mOutputText.setTextSize(25.0F);
			this.mInputText.setTextSize(25.0F);
		}
		this.mBufferSize = Integer.valueOf(settings.getString("BUFFER", "0"));
		// Macros depend on the logbook and personal data, so they are reloaded after the other
		// settings.
		updateMacroPreferences();
	}

	/**
	 * Reloads the logbook values, macro texts, button captions and colours, then expands every
	 * macro. The defaults depend on MODE; RTTY texts are uppercase to match the RTTY input filter.
	 * Buttons must already be found by onCreate before this runs.
	 */
	private void updateMacroPreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.t_call = settings.getString("T_CALL", "");
		this.t_rsts = settings.getString("T_RSTS", "599");
		this.t_name = settings.getString("T_NAME", "");
		this.t_rstr = settings.getString("T_RSTR", "599");
		this.t_qth = settings.getString("T_QTH", "");
		this.t_comment = settings.getString("T_COMMENT", "");
		this.t_locator = settings.getString("T_LOCATOR", "");
		if (MODE == 0) {
			this.t_freq = settings.getString("T_FREQ", "14.070");
			this.mMacro1 = settings.getString("TEXT1", "<START>cq cq cq de <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> pse k    <STOP>");
			this.mMacro2 = settings.getString("TEXT2", "<START>cq cq cq de <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> cq cq cq de <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> pse k    <STOP>");
			this.mMacro3 = settings.getString("TEXT3", "ga dr <HIS:NAME> = ur rst is <HIS:SENT> <HIS:SENT> my name is <MY:NAME> <MY:NAME> es my qth is <MY:QTH> <MY:QTH> so btu dr <HIS:NAME> = <HIS:CALLSIGN> de <MY:CALLSIGN> kn     <STOP>");
			this.mMacro4 = settings.getString("TEXT4", "ga dr om es tnx fer call = ur rst rst is <HIS:SENT> <HIS:SENT> my name is <MY:NAME> <MY:NAME> es my qth is <MY:QTH> <MY:QTH> so btu = <HIS:CALLSIGN> de <MY:CALLSIGN> kn    <STOP>");
			this.mMacro5 = settings.getString("TEXT5", "The weather here is <MY:WEATHER> and temp is <MY:TEMPERATURE>F <MY:TEMPERATURE>");
			this.mMacro6 = settings.getString("TEXT6", "My station:\r\nTRX      : <MY:RADIO> <MY:POWER>\r\nantenna  : <MY:ANTENNA>\r\ncomputer : <MY:COMPUTER>\r\nsoftware : <MY:SOFTWARE>\r\n");
			this.mMacro7 = settings.getString("TEXT7", "<HIS:CALLSIGN> de <MY:CALLSIGN>");
			this.mMacro8 = settings.getString("TEXT8", "<HIS:CALLSIGN> <HIS:CALLSIGN> de <MY:CALLSIGN> <MY:CALLSIGN>");
			this.mMacro9 = settings.getString("TEXT9", "QRZ? de <MY:CALLSIGN>");
			this.mMacro10 = settings.getString("TEXT10", "");
			this.mMacro11 = settings.getString("TEXT11", "");
			this.mMacro12 = settings.getString("TEXT12", "");
			this.mMacro13 = settings.getString("TEXT13", "");
			this.mMacro14 = settings.getString("TEXT14", "");
			this.mMacro15 = settings.getString("TEXT15", "");
			this.mMacro16 = settings.getString("TEXT16", "");
			this.mMacro17 = settings.getString("TEXT17", "");
			this.mMacro18 = settings.getString("TEXT18", "");
			this.mMacro19 = settings.getString("TEXT19", "");
			this.mMacro20 = settings.getString("TEXT20", "");
		} else if (MODE == 1) {
			this.t_freq = settings.getString("T_FREQ", "14.080");
			this.mMacro1 = settings.getString("TEXT1", "<START>CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> PSE K   <STOP>");
			this.mMacro2 = settings.getString("TEXT2", "<START>CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> CQ CQ CQ DE <MY:CALLSIGN> <MY:CALLSIGN> <MY:CALLSIGN> PSE K   <STOP>");
			this.mMacro3 = settings.getString("TEXT3", "GA DR <HIS:NAME> = UR RST RST <HIS:SENT> <HIS:SENT> MY NAME IS <MY:NAME> <MY:NAME> ES MY QTH IS <MY:QTH> <MY:QTH> SO BTU DR <HIS:NAME> = <HIS:CALLSIGN> DE <MY:CALLSIGN> KN  <STOP>");
			this.mMacro4 = settings.getString("TEXT4", "GA DR OM ES TNX FER CALL = UR RST RST <HIS:SENT> <HIS:SENT> MY NAME IS <MY:NAME> <MY:NAME> ES MY QTH IS <MY:QTH> <MY:QTH> SO BTU = <HIS:CALLSIGN> DE <MY:CALLSIGN> KN   <STOP>");
			this.mMacro5 = settings.getString("TEXT5", "THE WEATHER HERE IS <MY:WEATHER> AND TEMP IS <MY:TEMPERATURE>F <MY:TEMPERATURE>F");
			this.mMacro6 = settings.getString("TEXT6", "MY STATION:\r\nTRX      : <MY:RADIO> <MY:POWER>\r\nANTENNA  : <MY:ANTENNA>\r\nCOMPUTER : <MY:COMPUTER>\r\nSOFTWARE : <MY:SOFTWARE>\r\n");
			this.mMacro7 = settings.getString("TEXT7", "<HIS:CALLSIGN> DE <MY:CALLSIGN>");
			this.mMacro8 = settings.getString("TEXT8", "<HIS:CALLSIGN> <HIS:CALLSIGN> DE <MY:CALLSIGN> <MY:CALLSIGN>");
			this.mMacro9 = settings.getString("TEXT9", "QRZ? DE <MY:CALLSIGN>");
			this.mMacro10 = settings.getString("TEXT10", "");
			this.mMacro11 = settings.getString("TEXT11", "");
			this.mMacro12 = settings.getString("TEXT12", "");
			this.mMacro13 = settings.getString("TEXT13", "");
			this.mMacro14 = settings.getString("TEXT14", "");
			this.mMacro15 = settings.getString("TEXT15", "");
			this.mMacro16 = settings.getString("TEXT16", "");
			this.mMacro17 = settings.getString("TEXT17", "");
			this.mMacro18 = settings.getString("TEXT18", "");
			this.mMacro19 = settings.getString("TEXT19", "");
			this.mMacro20 = settings.getString("TEXT20", "");
		}
		// HEADER keys hold the captions the macro editor stores; only the first nine slots have
		// non-empty defaults.
		this.mButton1.setText(settings.getString("HEADER1", "cq"));
		this.mButton2.setText(settings.getString("HEADER2", "cq 2X"));
		this.mButton3.setText(settings.getString("HEADER3", "name&qth"));
		this.mButton4.setText(settings.getString("HEADER4", "name&qth w n"));
		this.mButton5.setText(settings.getString("HEADER5", "weather"));
		this.mButton6.setText(settings.getString("HEADER6", "info"));
		this.mButton7.setText(settings.getString("HEADER7", "de"));
		this.mButton8.setText(settings.getString("HEADER8", "de 2x"));
		this.mButton9.setText(settings.getString("HEADER9", "qrz?"));
		this.mButton10.setText(settings.getString("HEADER10", ""));
		this.mButton11.setText(settings.getString("HEADER11", ""));
		this.mButton12.setText(settings.getString("HEADER12", ""));
		this.mButton13.setText(settings.getString("HEADER13", ""));
		this.mButton14.setText(settings.getString("HEADER14", ""));
		this.mButton15.setText(settings.getString("HEADER15", ""));
		this.mButton16.setText(settings.getString("HEADER16", ""));
		this.mButton17.setText(settings.getString("HEADER17", ""));
		this.mButton18.setText(settings.getString("HEADER18", ""));
		this.mButton19.setText(settings.getString("HEADER19", ""));
		this.mButton20.setText(settings.getString("HEADER20", ""));

		// The h_ values are read from the same T_ keys as the t_ values but default to empty, so
		// findmacro blanks placeholders that have never been filled.
		this.h_call = settings.getString("T_CALL", "");
		this.h_rcvd = settings.getString("T_RSTR", "");
		this.h_name = settings.getString("T_NAME", "");
		this.h_sent = settings.getString("T_RSTS", "");
		this.h_qth = settings.getString("T_QTH", "");
		this.h_locator = settings.getString("T_LOCATOR", "");

		this.m_call = settings.getString("M_CALL", "");
		this.m_name = settings.getString("M_NAME", "");
		this.m_age = settings.getString("M_AGE", "");
		this.m_qth = settings.getString("M_QTH", "");
		this.m_locator = settings.getString("M_LOCATOR", "");
		this.m_email = settings.getString("M_EMAIL", "");
		this.m_homepage = settings.getString("M_HOMEPAGE", "");
		this.m_radio = settings.getString("M_RADIO", "");
		this.m_power = settings.getString("M_POWER", "");
		this.m_computer = settings.getString("M_COMPUTER", "");
		this.m_antenna = settings.getString("M_ANTENNA", "");
		this.m_interf = settings.getString("M_INTERFACE", "");
		this.m_weather = settings.getString("M_WEATHER", "");
		this.m_temperature = settings.getString("M_TEMPERATURE", "");

		// Expansion has to come after the h_ and m_ values above are loaded, because findmacro
		// reads those fields.
		this.mMacro1 = findmacro(this.mMacro1);
		this.mMacro2 = findmacro(this.mMacro2);
		this.mMacro3 = findmacro(this.mMacro3);
		this.mMacro4 = findmacro(this.mMacro4);
		this.mMacro5 = findmacro(this.mMacro5);
		this.mMacro6 = findmacro(this.mMacro6);
		this.mMacro7 = findmacro(this.mMacro7);
		this.mMacro8 = findmacro(this.mMacro8);
		this.mMacro9 = findmacro(this.mMacro9);
		this.mMacro10 = findmacro(this.mMacro10);
		this.mMacro11 = findmacro(this.mMacro11);
		this.mMacro12 = findmacro(this.mMacro12);
		this.mMacro13 = findmacro(this.mMacro13);
		this.mMacro14 = findmacro(this.mMacro14);
		this.mMacro15 = findmacro(this.mMacro15);
		this.mMacro16 = findmacro(this.mMacro16);
		this.mMacro17 = findmacro(this.mMacro17);
		this.mMacro18 = findmacro(this.mMacro18);
		this.mMacro19 = findmacro(this.mMacro19);
		this.mMacro20 = findmacro(this.mMacro20);

		// BColor values go through getButton, which maps 1 to 4 to a drawable and anything else to
		// blue.
		this.mButton1.setBackgroundResource(getButton(settings.getInt("BColor1", 1)));
		this.mButton2.setBackgroundResource(getButton(settings.getInt("BColor2", 1)));
		this.mButton3.setBackgroundResource(getButton(settings.getInt("BColor3", 1)));
		this.mButton4.setBackgroundResource(getButton(settings.getInt("BColor4", 1)));
		this.mButton5.setBackgroundResource(getButton(settings.getInt("BColor5", 1)));
		this.mButton6.setBackgroundResource(getButton(settings.getInt("BColor6", 1)));
		this.mButton7.setBackgroundResource(getButton(settings.getInt("BColor7", 1)));
		this.mButton8.setBackgroundResource(getButton(settings.getInt("BColor8", 1)));
		this.mButton9.setBackgroundResource(getButton(settings.getInt("BColor9", 1)));
		this.mButton10.setBackgroundResource(getButton(settings.getInt("BColor10", 1)));
		this.mButton11.setBackgroundResource(getButton(settings.getInt("BColor11", 1)));
		this.mButton12.setBackgroundResource(getButton(settings.getInt("BColor12", 1)));
		this.mButton13.setBackgroundResource(getButton(settings.getInt("BColor13", 1)));
		this.mButton14.setBackgroundResource(getButton(settings.getInt("BColor14", 1)));
		this.mButton15.setBackgroundResource(getButton(settings.getInt("BColor15", 1)));
		this.mButton16.setBackgroundResource(getButton(settings.getInt("BColor16", 1)));
		this.mButton17.setBackgroundResource(getButton(settings.getInt("BColor17", 1)));
		this.mButton18.setBackgroundResource(getButton(settings.getInt("BColor18", 1)));
		this.mButton19.setBackgroundResource(getButton(settings.getInt("BColor19", 1)));
		this.mButton20.setBackgroundResource(getButton(settings.getInt("BColor20", 1)));
	}

	/**
	 * Writes the current logbook fields, frequency, squelch and version to preferences. commit()
	 * is synchronous, which is why callers can read the values back with updateMacroPreferences at
	 * once.
	 */
	private void updatePreferences() {
		Log.v("", "update prefs ");
		Context c = getApplicationContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("VERSION", this.Version);
		editor.putInt("FREQUENCY", this.mFrequency);
		editor.putString("T_CALL", this.a_call.getText().toString());
		editor.putString("T_RSTS", this.a_rsts.getText().toString());
		editor.putString("T_NAME", this.a_name.getText().toString());
		editor.putString("T_FREQ", this.a_freq.getText().toString());
		editor.putString("T_RSTR", this.a_rstr.getText().toString());
		editor.putString("T_QTH", this.a_qth.getText().toString());
		editor.putString("T_COMMENT", this.a_comment.getText().toString());
		editor.putString("T_LOCATOR", this.a_locator.getText().toString());
		editor.putString("SQUELCH", Integer.toString(this.mSquelch));
		editor.commit();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu is shown, so the entry is removed again after every inflate.
		if (PLATFORM == 1) menu.removeItem(R.id.other);

		return true;
	}
	/**
	 * Logbook and my info use code 102 so the logbook fields are synced when they return. Settings
	 * uses SETTINGS, which restarts this activity. Help and privacy open the help screen with a
	 * bundled asset page.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.logbook:
				Intent startlog = new Intent(this, log.class);
				startActivityForResult(startlog, 102);
				return true;

			case R.id.myinfo:
				Intent startmyinfo = new Intent(this, myinfo.class);
				startActivityForResult(startmyinfo, 102);
				return true;

			case R.id.einstellungen:
				Intent startSettings = new Intent(this, settings.class);
				startActivityForResult(startSettings, SETTINGS);
				return true;
			// Shows the version in an HTML about box; PLATFORM 0 and other values differ only in
			// the closing sentence.
			case R.id.about:
				if (PLATFORM == 0) {
					this.mDialogAlert.dialog(90, 90, 23.0F, Color.BLACK, getString(R.string.About),
							Html.fromHtml("Version " + this.Version
									+ "<BR>(c) 2011-2021 Radio Apps<BR>For feedback or suggestions info@radioapps.example <BR> Please support us by giving us a positive feedback at Google Play. Thank you!"),
							"OK");
				} else {
					this.mDialogAlert.dialog(90, 90, 23.0F, Color.BLACK, getString(R.string.About),
							Html.fromHtml("Version " + this.Version
									+ "<BR>(c) 2011-2021 Radio Apps<BR>For feedback or suggestions info@radioapps.example <BR> Please support us by giving us a positive feedback at Amazon Appstore. Thank you!"),
							"OK");

				}
				return true;
			case R.id.exit:
				finish();
				return true;
			case R.id.help:
				Intent help = new Intent(this, help.class);
				help.putExtra("URL", "file:///android_asset/home.html");
				startActivityForResult(help, HELP);
				return true;
			case R.id.privacy:
				Intent privacy = new Intent(this, help.class);
				privacy.putExtra("URL", "file:///android_asset/privacy.html");
				startActivityForResult(privacy, HELP);
				return true;

			case R.id.other:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radioapps.example/apps/"));
				startActivity(browserIntent);
				return true;
		}
		return false;
	}

	/**
	 * Called before onResume when a started activity returns, so the t_ values copied here are
	 * what onResume then writes back into the fields.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
		// 102 covers the log and my-info screens and this activity's own restart: the field
		// contents are copied to the t_ values and stored.
		if (requestCode == 102) {
			this.t_call = this.a_call.getText().toString();
			this.t_rsts = this.a_rsts.getText().toString();
			this.t_name = this.a_name.getText().toString();
			this.t_freq = this.a_freq.getText().toString();
			this.t_rstr = this.a_rstr.getText().toString();
			this.t_qth = this.a_qth.getText().toString();
			this.t_comment = this.a_comment.getText().toString();
			this.t_locator = this.a_locator.getText().toString();

			updatePreferences();
		} else if (requestCode == SETTINGS) {
			// A fresh instance is started and this one finished, so onCreate, and with it
			// fullscreen and the other settings, runs again.
			Intent myintent = new Intent(this, psk.class);
			finish();
			startActivityForResult(myintent, 102);
		}
	}

	private Dialog mDialogError;

	/**
	 * Shows the message in a cancelable dialog whose single button closes it; a new dialog object
	 * is created on each call.
	 */
	private void errorDialog(String error) {
		this.mDialogError = new Dialog(this);
		this.mDialogError.setContentView(R.layout.errordialog);
		((TextView) this.mDialogError.findViewById(R.id.textView1)).setText(error);
		this.mDialogError.setTitle("Input Error");
		this.mDialogError.setCancelable(true);
		this.mDialogError.show();
		Button mSearchButton = (Button) this.mDialogError.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				psk.this.mDialogError.cancel();
			}
		});
	}

	/**
	 * Expands macro placeholders, accepting only the all-lower and all-upper spellings. An empty
	 * HIS value turns its placeholder into one space, except the call sign, which is then left as
	 * typed. An empty MY value leaves its placeholder literal. Example: with no name stored, "ga
	 * dr <HIS:NAME> =" becomes "ga dr   =".
	 */
	private String findmacro(String tempstring) {
		if (this.h_call.length() > 0) {
			tempstring = tempstring.replace("<his:callsign>", this.h_call);
		}
		if (this.h_call.length() > 0) {
			tempstring = tempstring.replace("<HIS:CALLSIGN>", this.h_call);
		}
		if (this.h_rcvd.length() > 0) {
			tempstring = tempstring.replace("<his:rcvd>", this.h_rcvd);
		} else {
			tempstring = tempstring.replace("<his:rcvd>", " ");
		}
		if (this.h_rcvd.length() > 0) {
			tempstring = tempstring.replace("<HIS:RCVD>", this.h_rcvd);
		} else {
			tempstring = tempstring.replace("<HIS:RCVD>", " ");
		}
		if (this.h_name.length() > 0) {
			tempstring = tempstring.replace("<his:name>", this.h_name);
		} else {
			tempstring = tempstring.replace("<his:name>", " ");
		}
		if (this.h_name.length() > 0) {
			tempstring = tempstring.replace("<HIS:NAME>", this.h_name);
		} else {
			tempstring = tempstring.replace("<HIS:NAME>", " ");
		}
		if (this.h_qth.length() > 0) {
			tempstring = tempstring.replace("<his:qth>", this.h_qth);
		} else {
			tempstring = tempstring.replace("<his:qth>", " ");
		}
		if (this.h_qth.length() > 0) {
			tempstring = tempstring.replace("<HIS:QTH>", this.h_qth);
		} else {
			tempstring = tempstring.replace("<HIS:QTH>", " ");
		}
		if (this.h_locator.length() > 0) {
			tempstring = tempstring.replace("<his:locator>", this.h_locator);
		} else {
			tempstring = tempstring.replace("<his:locator>", " ");
		}
		if (this.h_locator.length() > 0) {
			tempstring = tempstring.replace("<HIS:LOCATOR>", this.h_locator);
		} else {
			tempstring = tempstring.replace("<HIS:LOCATOR>", " ");
		}
		if (this.h_sent.length() > 0) {
			tempstring = tempstring.replace("<his:sent>", this.h_sent);
		} else {
			tempstring = tempstring.replace("<his:sent>", " ");
		}
		if (this.h_sent.length() > 0) {
			tempstring = tempstring.replace("<HIS:SENT>", this.h_sent);
		} else {
			tempstring = tempstring.replace("<HIS:SENT>", " ");
		}
		if (this.m_call.length() > 0) {
			tempstring = tempstring.replace("<my:callsign>", this.m_call);
		}
		if (this.m_call.length() > 0) {
			tempstring = tempstring.replace("<MY:CALLSIGN>", this.m_call);
		}
		if (this.m_name.length() > 0) {
			tempstring = tempstring.replace("<my:name>", this.m_name);
		}
		if (this.m_name.length() > 0) {
			tempstring = tempstring.replace("<MY:NAME>", this.m_name);
		}
		if (this.m_age.length() > 0) {
			tempstring = tempstring.replace("<my:age>", this.m_age);
		}
		if (this.m_age.length() > 0) {
			tempstring = tempstring.replace("<MY:AGE>", this.m_age);
		}
		if (this.m_qth.length() > 0) {
			tempstring = tempstring.replace("<my:qth>", this.m_qth);
		}
		if (this.m_qth.length() > 0) {
			tempstring = tempstring.replace("<MY:QTH>", this.m_qth);
		}
		if (this.m_locator.length() > 0) {
			tempstring = tempstring.replace("<my:locator>", this.m_locator);
		}
		if (this.m_locator.length() > 0) {
			tempstring = tempstring.replace("<MY:LOCATOR>", this.m_locator);
		}
		if (this.m_email.length() > 0) {
			tempstring = tempstring.replace("<my:email>", this.m_email);
		}
		if (this.m_email.length() > 0) {
			tempstring = tempstring.replace("<MY:EMAIL>", this.m_email);
		}
		if (this.m_homepage.length() > 0) {
			tempstring = tempstring.replace("<my:homepage>", this.m_homepage);
		}
		if (this.m_homepage.length() > 0) {
			tempstring = tempstring.replace("<MY:HOMEPAGE>", this.m_homepage);
		}
		if (this.m_radio.length() > 0) {
			tempstring = tempstring.replace("<my:radio>", this.m_radio);
		}
		if (this.m_radio.length() > 0) {
			tempstring = tempstring.replace("<MY:RADIO>", this.m_radio);
		}
		if (this.m_antenna.length() > 0) {
			tempstring = tempstring.replace("<my:antenna>", this.m_antenna);
		}
		if (this.m_antenna.length() > 0) {
			tempstring = tempstring.replace("<MY:ANTENNA>", this.m_antenna);
		}
		if (this.m_power.length() > 0) {
			tempstring = tempstring.replace("<my:power>", this.m_power);
		}
		if (this.m_power.length() > 0) {
			tempstring = tempstring.replace("<MY:POWER>", this.m_power);
		}
		if (this.m_computer.length() > 0) {
			tempstring = tempstring.replace("<my:computer>", this.m_computer);
		}
		if (this.m_computer.length() > 0) {
			tempstring = tempstring.replace("<MY:COMPUTER>", this.m_computer);
		}
		if (this.m_interf.length() > 0) {
			tempstring = tempstring.replace("<my:interface>", this.m_interf);
		}
		if (this.m_interf.length() > 0) {
			tempstring = tempstring.replace("<MY:INTERFACE>", this.m_interf);
		}
		if (this.m_weather.length() > 0) {
			tempstring = tempstring.replace("<my:weather>", this.m_weather);
		}
		if (this.m_weather.length() > 0) {
			tempstring = tempstring.replace("<MY:WEATHER>", this.m_weather);
		}
		if (this.m_temperature.length() > 0) {
			tempstring = tempstring.replace("<my:temperature>",
					this.m_temperature);
		}
		if (this.m_temperature.length() > 0) {
			tempstring = tempstring.replace("<MY:TEMPERATURE>",
					this.m_temperature);
		}
		// Control markers become the characters 1 (START), 2 (TOLOG), 3 (ERASE) and 4 (STOP);
		// addMacroText and the encoder callbacks act on these values, so they must stay in step.
		tempstring = tempstring.replace("<stop>",
				Character.toString('\004'));
		tempstring = tempstring.replace("<STOP>",
				Character.toString('\004'));

		tempstring = tempstring.replace("<start>",
				Character.toString('\001'));
		tempstring = tempstring.replace("<START>",
				Character.toString('\001'));

		tempstring = tempstring
				.replace("<tolog>", Character.toString('\002'));
		tempstring = tempstring
				.replace("<TOLOG>", Character.toString('\002'));

		tempstring = tempstring.replace("<erase>",
				Character.toString('\003'));
		tempstring = tempstring.replace("<ERASE>",
				Character.toString('\003'));
		// Replaced unconditionally with the version name from the package info read in onCreate.
		tempstring = tempstring.replace("<my:software>", this.Version);
		tempstring = tempstring.replace("<MY:SOFTWARE>", this.Version);

		return tempstring;
	}

	/**
	 * Switches to transmit: both decoders stop first, then the button, input and logbook fields
	 * change state, and the preferences are saved and reloaded so macros added during sending use
	 * the current fields. The waterfall is paused and hidden, and the encoder of the active MODE
	 * starts on a new audio track.
	 */
	private void tx() {
		this.mDecodePSK.stop(1);
		this.mDecodeRTTY.stop();
		this.mTRXButton.setText("Stop TX");
		this.mTRXButton.setBackgroundResource(R.drawable.mystopbutton);
		this.mInputText.setVisibility(View.VISIBLE);
		this.mInputText.requestFocus();
		updatePreferences();
		updateMacroPreferences();
		// The logbook fields lose focusability while sending so keyboard input goes only to the
		// transmit box; rx() restores it.
		this.a_call.setFocusable(false);
		this.a_call.setFocusableInTouchMode(false);
		this.a_rsts.setFocusable(false);
		this.a_rsts.setFocusableInTouchMode(false);
		this.a_name.setFocusable(false);
		this.a_name.setFocusableInTouchMode(false);
		this.a_freq.setFocusable(false);
		this.a_freq.setFocusableInTouchMode(false);
		this.a_rstr.setFocusable(false);
		this.a_rstr.setFocusableInTouchMode(false);
		this.a_qth.setFocusable(false);
		this.a_qth.setFocusableInTouchMode(false);
		this.a_comment.setFocusable(false);
		this.a_comment.setFocusableInTouchMode(false);
		this.a_locator.setFocusable(false);
		this.a_locator.setFocusableInTouchMode(false);
		// A line break separates received text from the echo of the text about to be sent.
		this.mOutputText.append("\r\n");
		this.mScrollView.post(new Runnable() {
			public void run() {
				psk.this.mScrollView.fullScroll(View.FOCUS_DOWN);
				psk.this.mInputText.requestFocus();
			}
		});
		// Set before the title message is posted, so the handler formats the title without the
		// receive arg; it also stops printing of decoded characters from here on.
		this.mIsTransmitting = true;
		postMessage(1, this.mFrequency);
		this.mWaterfall.pause();
		this.mWaterfall.setVisibility(View.GONE);
		if (this.MODE == 0) {
			this.mEncodePSK.start(this.mode, this.mAudio.StartTX(), this.mFrequency, 1);
		} else if (this.MODE == 1) {
			Log.v("", "mode " + MODE + " " + this.mRYRY);
			// setText fires the TextWatcher, so the RTTY encoder already holds the "RYRY RYRY "
			// preamble when start is called.
			if (this.mRYRY) {
				this.mInputText.setText("RYRY RYRY ");
			}
			this.mEncodeRTTY.start(this.mode, this.mAudio.StartTX(), this.mFrequency, this.mReverse);
		}
	}

	/**
	 * Switches to receive: restores the button and field focus, clears the input and resets mPos
	 * so the next transmission starts at offset 0, shows and resumes the waterfall with the
	 * current frequency and submode, hides the keyboard and restarts the decoder on the recorder
	 * opened in onResume.
	 */
	private void rx() {
		this.mTRXButton.setText("Start TX");
		this.mTRXButton.setBackgroundResource(R.drawable.mystartbutton);
		this.a_call.setFocusable(true);
		this.a_call.setFocusableInTouchMode(true);
		this.a_rsts.setFocusable(true);
		this.a_rsts.setFocusableInTouchMode(true);
		this.a_name.setFocusable(true);
		this.a_name.setFocusableInTouchMode(true);
		this.a_freq.setFocusable(true);
		this.a_freq.setFocusableInTouchMode(true);
		this.a_rstr.setFocusable(true);
		this.a_rstr.setFocusableInTouchMode(true);
		this.a_qth.setFocusable(true);
		this.a_qth.setFocusableInTouchMode(true);
		this.a_comment.setFocusable(true);
		this.a_comment.setFocusableInTouchMode(true);
		this.a_locator.setFocusable(true);
		this.a_locator.setFocusableInTouchMode(true);
		this.mOutputText.append("\r\n");
		this.mInputText.setText("");
		this.mPos = 0;
		this.mScrollView.post(new Runnable() {
			public void run() {
				psk.this.mScrollView.fullScroll(View.FOCUS_DOWN);
				psk.this.mInputText.requestFocus();
			}
		});
		this.mInputText.setVisibility(View.GONE);
		this.mWaterfall.setVisibility(View.VISIBLE);
		this.mIsTransmitting = false;
		// The waterfall gets the frequency and submode before resume, so its display matches what
		// the decoder will listen to.
		this.mWaterfall.setParameters(this.mFrequency, this.mode);
		this.mWaterfall.resume();
		this.mInputText.setText("");
		this.mInputMethodManager.hideSoftInputFromWindow(this.mInputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (this.MODE == 0) {
			this.mDecodePSK.startWithAudio(this.mode, this.audiorecord, this.mBufferSize);
		} else if (this.MODE == 1) {
			this.mDecodeRTTY.startWithAudio(this.mode, this.audiorecord, this.mReverse);
		}
	}

	/**
	 * Echo callback of the PSK encoder. A backspace moves mPos back and removes the last echoed
	 * character (message 6). Character 2 saves to log, 3 clears the output and 4 is swallowed.
	 * Anything else is echoed and the sent prefix recoloured (message 5).
	 */
	public void PSKEncodePrintcharTX(char c, int txpointer) {
		if (c == '\b') {
			this.mPos = txpointer;
			this.handler.sendEmptyMessage(6);
		} else if (c == '\002') {
			this.handler.sendEmptyMessage(7);
		} else if (c == '\004') {
			// the stop marker is not printed
		} else if (c == '\003') {
			this.handler.sendEmptyMessage(9);
		} else {
			printChar(c);
			this.mPos = txpointer;
			this.handler.sendEmptyMessage(5);
		}
	}

	/**
	 * Switches back to receive only while the activity is running, then stops the audio track the
	 * encoder used.
	 */
	public void PSKEncodeFinishedTX() {
		if (this.mIsRunning) {
			this.handler.sendEmptyMessage(2);
		}
		this.mAudio.StopTX();
	}

	/**
	 * Decoded characters are dropped while transmitting, so the output holds only the echo of sent
	 * text during TX.
	 */
	public void PSKDecodePrintcharRX(char c) {
		if (!this.mIsTransmitting) {
			printChar(c);
		}
	}

	/**
	 * Level reported by the PSK decoder, shown by the waterfall.
	 */
	public void PSKDecodeLevel(int level) {
		this.mWaterfall.setSignalStrength(level);
	}

	public void PSKDecodeFinishRX() {
	}

	/**
	 * Each sample block goes to the waterfall, which returns the frequency to decode, possibly
	 * retuned by the user. The decoder gets it back as the return value. A change also updates the
	 * title and scrolls the output two seconds later.
	 */
	public int PSKDecodeSetWaterfall(short[] workingbuffer, int n) {
		this.mFrequency = this.mWaterfall.setSample(workingbuffer, n);
		if (this.mFrequency != this.mFrequency_old) {
			this.mFrequency_old = this.mFrequency;
			this.handler.postDelayed(new Runnable() {
				public void run() {
					psk.this.mScrollView.fullScroll(View.FOCUS_DOWN);
				}
			}, 2000L);
			postMessage(1, this.mFrequency);
		}
		return this.mFrequency;
	}

	/**
	 * Title update whose receive part shows the value given by the decoder.
	 */
	public void PSKDecodePrintFrequency(int frequencyrx) {
		postMessage(1, frequencyrx);
	}

	/**
	 * As on the PSK side, decoded characters are not printed while transmitting.
	 */
	public void RTTYDecodePrintcharRX(char c) {
		if (!this.mIsTransmitting) {
			printChar(c);
		}
	}

	public void RTTYDecodeFinishRX() {
	}

	public void RTTYDecodePrintFrequency() {
		postMessage(1, this.mFrequency);
	}

	/**
	 * Same tuning loop as the PSK variant, without a sample count (0 is passed to the waterfall)
	 * and without the delayed scroll.
	 */
	public int RTTYDecodeSetWaterfall(short[] workingbuffer) {
		this.mFrequency = this.mWaterfall.setSample(workingbuffer, 0);
		if (this.mFrequency != this.mFrequency_old) {
			this.mFrequency_old = this.mFrequency;
			postMessage(1, this.mFrequency);
		}
		return this.mFrequency;
	}

	/**
	 * Echo callback of the RTTY encoder. A STOP marker (4) asks the encoder to stop, 2 saves to
	 * log and 3 clears the output. Unlike the PSK path, mPos and the blue colouring are updated
	 * for every character, markers included.
	 */
	public void RTTYEncodePrintcharTX(char c, int txpointer, boolean end) {
		if (c == '\004') {
			this.mEncodeRTTY.stop();
		}
		if (c == '\002') {
			this.handler.sendEmptyMessage(7);
		} else if (c == '\003') {
			this.handler.sendEmptyMessage(9);
		} else {
			printChar(c);
		}
		// mPos is written on the encoder's call path and read on the UI thread by handler message
		// 5 and the key listener.
		this.mPos = txpointer;
		this.handler.sendEmptyMessage(5);
	}

	/**
	 * Returns to receive only while the activity is running; here the audio track is left to
	 * onPause.
	 */
	public void RTTYEncodeFinishedTX() {
		if (this.mIsRunning) {
			this.handler.sendEmptyMessage(2);
		}
	}

	/**
	 * In RTTY the waterfall reports the level; it is shown and also passed to the decoder.
	 */
	public void WaterFallRTTYLevel(int level) {
		this.mWaterfall.setSignalStrength(level);
		this.mDecodeRTTY.setLevel(level);
	}

	/**
	 * A squelch set on the waterfall is stored in mSquelch, which updatePreferences saves as
	 * SQUELCH, and goes to the decoder of the active MODE.
	 */
	public void WaterFallThreshold(int level) {
		this.mSquelch = level;
		if (MODE == 0) {
			this.mDecodePSK.setSquelch(level);
		} else {
			this.mDecodeRTTY.setSquelch(level);
		}
	}

	/**
	 * Reads a bundled asset into one string using the platform default charset; any IOException
	 * returns the empty string.
	 */
	public String LoadData(final String inFile) {
		String tContents = "";
		try {
			InputStream stream = getAssets().open(inFile);

			// The buffer is sized from available() and filled by a single read.
			int size = stream.available();
			byte[] buffer = new byte[size];

			stream.read(buffer);
			stream.close();
			tContents = new String(buffer);
		} catch (IOException e) {
			return tContents;
		}
		return tContents;
	}

	/**
	 * Maps a stored colour index to a button background: 1 blue, 2 green, 3 red, 4 purple; any
	 * other value, 0 or negative included, falls back to blue.
	 */
	private int getButton(int id) {
		int img = R.drawable.buttonblue;
		switch (id) {
			case 1:
				img = R.drawable.buttonblue;
				break;
			case 2:
				img = R.drawable.buttongreen;
				break;
			case 3:
				img = R.drawable.buttonred;
				break;
			case 4:
				img = R.drawable.buttonpurple;
				break;

			default:
				img = R.drawable.buttonblue;
				break;
		}
		return img;
	}
}
