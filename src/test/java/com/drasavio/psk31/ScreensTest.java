/*
 * Opens the settings, My Info, clipboard and help screens from the psk main screen and checks what
 * each one changes. menuScreen clicks a menu item, builds the screen from the started intent while
 * the main screen is paused, and applies the test's edits. It then closes the screen and returns
 * RESULT_CANCELED. It resumes the main screen only if that screen is not finishing. Settings
 * changes make the main screen finish and restart itself, so that test starts the app again to see
 * the new mode and font size. Macro and clipboard text appears in the text input after transmit is
 * switched on.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings, My Info, the clipboard dialog and the help pages, each opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class ScreensTest {

    /** Opens the screen of a menu item, lets edit work on it, and returns to the main screen. */
    static void menuScreen(ActivityController<psk> app, int item, java.util.function.Consumer<Activity> edit) {
        psk p = app.get();
        shadowOf(p).clickMenuItem(item);
        // The menu item is expected to start its screen for a result; this intent is also what
        // receiveResult answers.
        Intent intent = shadowOf(p).getNextStartedActivityForResult().intent;
        app.pause();
        // Any class name not ending in "settings" is opened as myinfo.
        Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("settings")
                ? settings.class : myinfo.class;
        // Closing the controller at the end of the block ends the screen before the result is
        // delivered.
        try (ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup()) {
            edit.accept(screen.get());
        }
        shadowOf(p).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // After a settings change the main screen is finishing, so resuming it is skipped.
        if (!p.isFinishing()) {
            app.resume();
        }
    }

    @Test
    public void settingsChangeShiftReverseAndFontSize() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            menuScreen(app, R.id.einstellungen, s -> {
                settings screen = (settings) s;
                ((ListPreference) screen.findPreference("MODE")).setValue("11");
                ((CheckBoxPreference) screen.findPreference("REVERSE")).setChecked(true);
                ((ListPreference) screen.findPreference("FSIZE")).setValue("5");
            });
            // the main screen restarts itself to take the settings
            assertTrue(app.get().isFinishing());
            // The next activity started is psk itself.
            assertEquals(psk.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // A fresh start reads the saved settings: mode 11 gives Space 1050 from the 600 Hz mark.
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            assertTrue(Host.idleUntil(() -> p.getTitle().toString().equals("MARK 600Hz        Space: 1050"), 5000));
            // FSIZE "5" is expected to give 25 sp text, compared in pixels at the display's scale.
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, p.getResources().getDisplayMetrics());
            assertEquals(size, ((TextView) p.findViewById(R.id.TextView1)).getTextSize(), 0.01);
        }
    }

    @Test
    public void myInfoFillsTheMacros() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            menuScreen(app, R.id.myinfo, s -> {
                myinfo screen = (myinfo) s;
                ((EditTextPreference) screen.findPreference("M_CALL")).setText("DL1ABC");
                ((EditTextPreference) screen.findPreference("M_QTH")).setText("BONN");
            });
            psk p = app.get();
            // Transmit is switched on first; then the third macro button is pressed and its
            // expansion appears in the text input.
            p.findViewById(R.id.rxtxbutton).performClick();
            p.findViewById(R.id.m3).performClick();
            String sent = MainScreenTest.text(p, R.id.textinput);
            // The message shows the actual text if either part is missing.
            assertTrue(sent, sent.contains("MY QTH IS BONN BONN") && sent.contains("DE DL1ABC KN"));
        }
    }

    @Test
    public void clipboardDialogSavesTheTextThatTheButtonAppends() {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            // A long click opens the dialog; its searchButton stores the text.
            p.findViewById(R.id.buttonclipboard).performLongClick();
            Dialog clip = ShadowDialog.getLatestDialog();
            ((EditText) clip.findViewById(R.id.editCall)).setText("TNX FER QSO");
            clip.findViewById(R.id.searchButton).performClick();
            p.findViewById(R.id.rxtxbutton).performClick();
            // With transmit on, a plain click appends the stored text to the input.
            p.findViewById(R.id.buttonclipboard).performClick();
            assertEquals("TNX FER QSO", MainScreenTest.text(p, R.id.textinput));
        }
    }

    @Test
    public void helpAndPrivacyShowTheirPages() throws Exception {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            // Each menu item starts help; the page name is the loaded URL with the asset prefix
            // removed.
            for (int item : new int[] {R.id.help, R.id.privacy}) {
                shadowOf(p).clickMenuItem(item);
                Intent intent = shadowOf(p).getNextStartedActivity();
                try (ActivityController<help> screen = Robolectric.buildActivity(help.class, intent).setup()) {
                    String url = shadowOf((WebView) screen.get().findViewById(R.id.help1)).getLastLoadedUrl();
                    String page = url.substring("file:///android_asset/".length());
                    assertEquals(item == R.id.help ? "home.html" : "privacy.html", page);
                    try (InputStream in = p.getAssets().open(page)) {
                        // Opens the same asset and checks for a word that identifies the page.
                        assertTrue(new String(in.readAllBytes()).contains(item == R.id.help ? "Macros" : "on this device"));
                    }
                }
            }
        }
    }
}
