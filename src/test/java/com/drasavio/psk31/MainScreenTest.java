/*
 * Robolectric tests of the main screen, psk: macro buttons and their editor, the QSO fields and
 * the Log button, gestures on the receive pane, and the options menu. Each test starts through
 * Host.start with silence as input. Preferences committed before the start are the values psk
 * reads for the macros, and rows saved by the Log button are read back through dbHelper. The text
 * and type helpers are reused by LogbookTest; type sets the text directly, so the fields' text
 * watchers run as with typing.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class MainScreenTest {

    static String text(psk p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    static void type(psk p, int id, String s) {
        ((EditText) p.findViewById(id)).setText(s);
    }

    @Test
    public void macroEditorSavesWhatTheButtonSends() {
        // The station QTH that the my-QTH placeholder expands to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("M_QTH", "BONN").commit();
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            Button m3 = p.findViewById(R.id.m3);
            m3.performLongClick();
            // The editor is started for a result, with the macro's number passed as the string
            // "3".
            Intent edit = shadowOf(p).getNextStartedActivityForResult().intent;
            assertEquals("3", edit.getStringExtra("id"));
            // The main screen pauses while the editor covers it, and resuming it later reloads the
            // macros.
            app.pause();
            try (ActivityController<macro> editor = Robolectric.buildActivity(macro.class, edit).setup()) {
                macro m = editor.get();
                ((EditText) m.findViewById(R.id.editText3)).setText("QTH");
                EditText body = m.findViewById(R.id.editText2);
                body.setText("QTH IS ");
                // The cursor goes to the end, so the placeholder lands after "QTH IS ".
                body.setSelection(body.length());
                m.findViewById(R.id.b_myqth).performClick();
                m.findViewById(R.id.bgreen).performClick();
                m.findViewById(R.id.okButton).performClick();
                assertTrue(m.isFinishing());
            }
            // On resume, the button shows the saved header and the green background.
            app.resume();
            assertEquals("QTH", m3.getText().toString());
            assertEquals(R.drawable.buttongreen, shadowOf(m3.getBackground()).getCreatedFromResId());
            // Switching to transmit makes the macro's text go into the text input.
            p.findViewById(R.id.rxtxbutton).performClick();
            m3.performClick();
            // The placeholder is replaced by the M_QTH value.
            assertEquals("QTH IS BONN", text(p, R.id.textinput));
        }
    }

    @Test
    public void macrosFillEveryPlaceholder() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("M_CALL", "DL1ABC").putString("M_NAME", "JOE").putString("M_QTH", "BONN")
                .putString("M_RADIO", "IC7300").putString("M_POWER", "100W").putString("M_ANTENNA", "DIPOLE")
                .putString("M_COMPUTER", "PI 4 $35").commit();
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            type(p, R.id.editcall, "DK2XY");
            type(p, R.id.editname, "HANS");
            type(p, R.id.editrsts, "579");
            // a fresh install names the buttons of the default macros
            int[] buttons = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7, R.id.m8, R.id.m9};
            // The default macro headers for buttons 1 to 9, as a fresh install names them.
            String[] headers = {"cq", "cq 2X", "name&qth", "name&qth w n", "weather", "info", "de", "de 2x", "qrz?"};
            for (int i = 0; i < buttons.length; i++) {
                assertEquals(headers[i], text(p, buttons[i]));
            }
            p.findViewById(R.id.m1).performClick();
            p.findViewById(R.id.m3).performClick();
            p.findViewById(R.id.m6).performClick();
            // The macros are appended in click order (1, 3, 6), with station placeholders filled
            // from the preferences and QSO placeholders filled from the fields typed above.
            assertEquals("CQ CQ CQ DE DL1ABC DL1ABC DL1ABC PSE K   \004"
                    + "GA DR HANS = UR RST RST 579 579 MY NAME IS JOE JOE ES MY QTH IS BONN BONN SO BTU DR HANS"
                    + " = DK2XY DE DL1ABC KN  \004"
                    + "MY STATION:\r\nTRX      : IC7300 100W\r\nANTENNA  : DIPOLE\r\nCOMPUTER : PI 4 $35\r\nSOFTWARE : 2.13\r\n",
                    text(p, R.id.textinput));
        }
    }

    @Test
    public void qsoFieldsPersistAndSaveToTheLog() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            // The call is typed in lowercase; the log stores it in uppercase.
            type(p, R.id.editcall, "dl1abc");
            type(p, R.id.editrsts, "579");
            type(p, R.id.editrstr, "559");
            type(p, R.id.editqth, "BONN");
            type(p, R.id.editfreq, "14.080");
            // After pause and resume, the report and QTH fields come back.
            app.pause().resume();
            assertEquals("579", text(p, R.id.editrsts));
            assertEquals("559", text(p, R.id.editrstr));
            assertEquals("BONN", text(p, R.id.editqth));

            p.findViewById(R.id.logbutton).performClick();
            // In getLog(0, ""), column 1 holds the call, column 10 the mode and column 11 the
            // band; 14.080 maps to 20m.
            Cursor row = new dbHelper(p).getLog(0, "");
            assertTrue(row.moveToFirst());
            assertEquals("DL1ABC", row.getString(1));
            assertEquals("RTTY", row.getString(10));
            assertEquals("20m", row.getString(11));
            // After a save, the call field is empty again, ready for the next QSO.
            assertEquals("", text(p, R.id.editcall));

            type(p, R.id.editcall, "DL1ABC");
            // 99 is not accepted as a frequency, so saving shows Input Error.
            type(p, R.id.editfreq, "99");
            p.findViewById(R.id.logbutton).performClick();
            assertEquals("Input Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            type(p, R.id.editfreq, "7.035");
            // A one-letter call is also refused.
            type(p, R.id.editcall, "D");
            // Clearing the recorded dialogs makes the next check see a new dialog, not the one
            // from the frequency error.
            ShadowDialog.reset();
            p.findViewById(R.id.logbutton).performClick();
            assertEquals("Input Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            // Neither refused save added a row.
            assertEquals(1, new dbHelper(p).getLog(0, "").getCount());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void receivedWordPastesIntoAFieldAndTheLogButtonSearchesTheCall() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            TextView pane = p.findViewById(R.id.TextView1);
            pane.setText("CQ DE DK2XY PSE K");
            pane.measure(1000, 1000);
            pane.layout(0, 0, 1000, 1000);
            // x is the horizontal position of character 8, which lies inside the third word.
            float x = pane.getLayout().getPrimaryHorizontal(8);
            long now = SystemClock.uptimeMillis();
            // A touch down at that x on the first line marks the word under it.
            pane.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
            EditText call = p.findViewById(R.id.editcall);
            // A long press on the call field pastes the marked word; trim allows for spaces around
            // it.
            call.performLongClick();
            assertEquals("DK2XY", call.getText().toString().trim());

            p.findViewById(R.id.logbutton).performLongClick();
            Intent search = shadowOf(p).getNextStartedActivity();
            assertEquals(log.class.getName(), search.getComponent().getClassName());
            // The search extra carries the call from the field.
            assertEquals("DK2XY", search.getStringExtra("search").trim());
            call.setText("");
            p.findViewById(R.id.logbutton).performLongClick();
            // With no call, nothing is started and a toast asks for one.
            assertNull(shadowOf(p).getNextStartedActivity());
            assertEquals("Please enter callsign in logbook field", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void longPressOnTheReceivePaneSharesItsText() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            TextView pane = p.findViewById(R.id.TextView1);
            pane.setText("CQ DE DK2XY");
            // A long press on the receive pane shares its whole text through a chooser.
            pane.performLongClick();
            Intent chooser = shadowOf(p).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("CQ DE DK2XY", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void menuOpensEachScreen() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            int[] items = {R.id.logbook, R.id.myinfo, R.id.einstellungen, R.id.help, R.id.privacy};
            // Help and privacy both open the help screen.
            Class<?>[] screens = {log.class, myinfo.class, settings.class, help.class, help.class};
            for (int i = 0; i < items.length; i++) {
                shadowOf(p).clickMenuItem(items[i]);
                assertEquals(screens[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
            }
            shadowOf(p).clickMenuItem(R.id.other);
            // "Other" opens a view intent rather than a screen of the app.
            assertEquals(Intent.ACTION_VIEW, shadowOf(p).getNextStartedActivity().getAction());
            shadowOf(p).clickMenuItem(R.id.about);
            assertEquals("About", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The About dialog's only button is buttonNo, labelled OK.
            assertEquals("OK", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.buttonNo)).getText().toString());
            assertFalse(p.isFinishing());
            shadowOf(p).clickMenuItem(R.id.exit);
            // Exit finishes the main screen.
            assertTrue(p.isFinishing());
        }
    }
}
