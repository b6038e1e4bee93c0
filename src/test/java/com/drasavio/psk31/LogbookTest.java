/*
 * Each test gets its logbook from openLogbook, which saves three QSOs through the main screen's
 * Log button and opens log with the intent that psk started. The tests then drive the sort
 * spinner, the search dialog, the list's context menu, the logedit editor and the menu's tasks,
 * waiting on the count text or the list rows. menuConfirmed answers the confirmation, waits for
 * the task's progress dialog to finish and the list to refill, and returns the dialog's message.
 * Each test must close the log controller it gets.
 */
package com.drasavio.psk31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The logbook's jobs, from QSOs saved on the main screen and the logbook opened from its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortWritingAudioTrack.class)
public class LogbookTest {
    /**
     * This is the folder SDCard.createDir makes for a non-zero BuildConfig.MODE; export writes
     * log.adi here and import reads it.
     */
    private final File adi = new File(Environment.getExternalStorageDirectory(), "DroidRTTY/log.adi");

    private ActivityController<log> openLogbook() throws Exception {
        // With no call, the logbook opens from the menu, so all three QSOs show.
        return openLogbook("", "3 qso's in the log");
    }

    /** Opened from the menu, or with a call in the QSO fields, from a long press on Log. */
    private ActivityController<log> openLogbook(String call, String shown) throws Exception {
        try (ActivityController<psk> app = Host.start(new short[0], true)) {
            psk p = app.get();
            // The three frequencies fall in different bands and sort in an order unlike the save
            // order.
            String[][] qsos = {{"DK2XY", "HANS", "14.080", "BONN", "579", "559"}, {"G4ABC", "JOHN", "7.040", "YORK", "599", "599"},
                    {"W1AW", "ED", "21.080", "NEWINGTON", "599", "599"}};
            for (String[] q : qsos) {
                MainScreenTest.type(p, R.id.editcall, q[0]);
                MainScreenTest.type(p, R.id.editname, q[1]);
                MainScreenTest.type(p, R.id.editfreq, q[2]);
                MainScreenTest.type(p, R.id.editqth, q[3]);
                MainScreenTest.type(p, R.id.editrsts, q[4]);
                MainScreenTest.type(p, R.id.editrstr, q[5]);
                p.findViewById(R.id.logbutton).performClick();
                Thread.sleep(20);
            }
            // An empty call opens the logbook from the menu. Otherwise the call is typed and Log
            // is long-pressed, which passes it as the search extra.
            if (call.isEmpty()) {
                shadowOf(p).clickMenuItem(R.id.logbook);
            } else {
                MainScreenTest.type(p, R.id.editcall, call);
                p.findViewById(R.id.logbutton).performLongClick();
            }
            // The logbook is built from the intent psk asked to start, so its extras arrive as
            // they would on a device.
            Intent intent = shadowOf(p).getNextStartedActivity();
            ActivityController<log> logbook = Robolectric.buildActivity(log.class, intent).setup();
            // A call that is not in the log, such as ZZ1ZZ, shows the empty text here.
            assertTrue(Host.idleUntil(() -> count(logbook).equals(shown), 5000));
            // The try closes psk, but the logbook stays open for the caller to close.
            return logbook;
        }
    }

    static String count(ActivityController<log> logbook) {
        return ((TextView) logbook.get().findViewById(R.id.dbamount)).getText().toString();
    }

    /** The calls listed, once the list shows again after a refresh (the user waits for it). */
    static List<String> calls(ActivityController<log> logbook) {
        ListView list = logbook.get().findViewById(R.id.listView1);
        List<String> calls = new ArrayList<>();
        // While a refresh hides the list, this returns an empty list, which the waiting loops take
        // as not ready yet.
        if (list.getVisibility() != android.view.View.VISIBLE) {
            return calls;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is the adapter's map, read by the key that the list's rows are filled from.
            calls.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("call").toString());
        }
        return calls;
    }

    static Map<?, ?> row(ActivityController<log> logbook, int i) {
        return (Map<?, ?>) ((ListView) logbook.get().findViewById(R.id.listView1)).getAdapter().getItem(i);
    }

    /** The context menu's item on row i, as the list hands it on. */
    static void contextItem(ActivityController<log> logbook, int item, int i) {
        // In these tests, item 0 opens the editor and item 1 asks to delete the row.
        logbook.get().onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // i serves as both position and row id, with no view.
                return new AdapterView.AdapterContextMenuInfo(null, i, i);
            }
        });
    }

    /** The editor of row i, opened from the list's context menu. */
    static ActivityController<logedit> editor(ActivityController<log> logbook, int i) {
        contextItem(logbook, 0, i);
        // The editor is built from the intent the logbook started, so it receives that row's id.
        return Robolectric.buildActivity(logedit.class, shadowOf(logbook.get()).getNextStartedActivity()).setup();
    }

    static String text(logedit e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /** A menu item whose confirmation is answered yes; waits for the task's dialog text. */
    static String menuConfirmed(ActivityController<log> logbook, int item) {
        shadowOf(logbook.get()).clickMenuItem(item);
        // Share runs without a confirmation, so there is no Yes to press.
        if (item != R.id.share) {
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        }
        // After Yes, the latest dialog is the task's progress dialog; it also shows the result
        // message.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The task counts as done once the bar is gone or hidden. A timeout is not asserted here;
        // the caller's checks catch it.
        Host.idleUntil(() -> progress.findViewById(R.id.progressBar1) == null
                || progress.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE, 5000);
        Host.idleUntil(() -> !calls(logbook).isEmpty() || count(logbook).equals("The logbook is empty"), 5000);
        // Returns "" when the dialog has no message view.
        return progress.findViewById(R.id.textView1) == null ? ""
                : ((TextView) progress.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void listsInEachSortOrderAndSearchesByCall() throws Exception {
        ActivityController<log> logbook = openLogbook();
        Spinner sort = logbook.get().findViewById(R.id.spinner1);
        // Expected order for each spinner position: 0 and 2 follow the save order, 1 and 3 reverse
        // it, 4 sorts by ascending frequency (7.040 < 14.080 < 21.080), and 5 sorts by descending
        // frequency.
        String[][] orders = {{"DK2XY", "G4ABC", "W1AW"}, {"W1AW", "G4ABC", "DK2XY"}, {"DK2XY", "G4ABC", "W1AW"},
                {"W1AW", "G4ABC", "DK2XY"}, {"G4ABC", "DK2XY", "W1AW"}, {"W1AW", "DK2XY", "G4ABC"}};
        for (int i = 0; i < orders.length; i++) {
            sort.setSelection(i);
            String[] want = orders[i];
            assertTrue("order " + i, Host.idleUntil(() -> calls(logbook).equals(List.of(want)), 5000));
        }
        logbook.get().findViewById(R.id.button1).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.editCall)).setText("g4abc");
        search.findViewById(R.id.searchButton).performClick();
        assertTrue(Host.idleUntil(() -> count(logbook).equals("1 qso in the log"), 5000));
        assertEquals(List.of("G4ABC"), calls(logbook));
        logbook.get().findViewById(R.id.button1).performClick();
        // An empty search brings back every QSO.
        ShadowDialog.getLatestDialog().findViewById(R.id.searchButton).performClick();
        assertTrue(Host.idleUntil(() -> count(logbook).equals("3 qso's in the log"), 5000));
        // the order chosen last is kept for the next visit
        logbook.close();
        ActivityController<log> again = Robolectric.buildActivity(log.class).setup();
        // Position 5 was the last one chosen in the loop; a fresh logbook without an intent starts
        // on it.
        assertEquals(5, ((Spinner) again.get().findViewById(R.id.spinner1)).getSelectedItemPosition());
        again.close();
    }

    @Test
    public void editSavesTheBandOfTheFrequencyAndRejectsAWrongOne() throws Exception {
        ActivityController<log> logbook = openLogbook();
        try (ActivityController<logedit> edit = editor(logbook, 0)) {
            logedit e = edit.get();
            assertEquals(row(logbook, 0).get("call"), ((TextView) e.findViewById(R.id.edit_call)).getText().toString());
            ((EditText) e.findViewById(R.id.edit_freq)).setText("14.0.7");
            assertEquals("error", ((TextView) e.findViewById(R.id.edit_band)).getText().toString());
            e.findViewById(R.id.logbutton).performClick();
            // Saving is refused: an error dialog appears and the editor stays open.
            assertEquals("Input Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            assertFalse(e.isFinishing());

            ((EditText) e.findViewById(R.id.edit_freq)).setText("7.035");
            // 7.035 MHz maps to the 40m band.
            assertEquals("40m", ((TextView) e.findViewById(R.id.edit_band)).getText().toString());
            e.findViewById(R.id.edit_dateon).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month index is zero-based, so 2 is March; the field shows month/day/year with a
            // trailing space: "3/5/2024 ".
            picker.updateDate(2024, 2, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3/5/2024 ", ((TextView) e.findViewById(R.id.edit_dateon)).getText().toString());
            e.findViewById(R.id.logbutton).performClick();
            assertTrue(e.isFinishing());
        }
        // Delivers the editor's return to the logbook by hand, which reloads the list.
        logbook.get().onActivityResult(100, 0, null);
        assertTrue(Host.idleUntil(() -> !calls(logbook).isEmpty() && "3/5/2024 ".equals(row(logbook, 0).get("date")), 5000));
        // In the row from getLogbyID, column 3 holds the frequency as a number and column 10 holds
        // the band.
        android.database.Cursor c = new dbHelper(logbook.get()).getLogbyID(row(logbook, 0).get("id").toString());
        c.moveToFirst();
        assertEquals(7.035f, c.getFloat(3), 1e-6);
        assertEquals("40m", c.getString(10));
        logbook.close();
    }

    @Test
    public void deletesOneAfterConfirmationThenAll() throws Exception {
        ActivityController<log> logbook = openLogbook();
        Object call = row(logbook, 1).get("call");
        // Item 1 on row 1 asks for confirmation, and the positive button confirms the delete.
        contextItem(logbook, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> count(logbook).equals("2 qso's in the log"), 5000));
        // The count drops, and the removed row's call is no longer listed.
        assertFalse(calls(logbook).contains(call));
        menuConfirmed(logbook, R.id.delete);
        assertTrue(Host.idleUntil(() -> count(logbook).equals("The logbook is empty"), 5000));
        logbook.close();
    }

    @Test
    public void exportThenImportBringsTheQsosBack() throws Exception {
        ActivityController<log> logbook = openLogbook();
        // The index is taken in the default order and reused after import, which must restore the
        // same order.
        int dk = calls(logbook).indexOf("DK2XY");
        try (ActivityController<logedit> edit = editor(logbook, dk)) {
            // Ticking QSL received checks that the flag survives export and import.
            edit.get().findViewById(R.id.qslrcvd).performClick();
            edit.get().findViewById(R.id.logbutton).performClick();
        }
        logbook.get().onActivityResult(100, 0, null);
        assertTrue(Host.idleUntil(() -> calls(logbook).size() == 3, 5000));
        List<Map<?, ?>> before = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            before.add(row(logbook, i));
        }
        assertEquals("3 qso's exported", menuConfirmed(logbook, R.id.export1));
        String file = new String(Files.readAllBytes(adi.toPath()));
        // ADIF fields take the form name:length followed by the value. The frequency has five
        // decimals (14.08000 is 8 characters), and rst_rcvd holds what was typed into the
        // received-report field.
        assertTrue(file, file.contains("<call:5>DK2XY <rst_rcvd:3>559 <name:4>HANS <freq:8>14.08000 <rst_sent:3>579 "));
        // Sent and received QSL flags are written as N and Y from the editor's two boxes.
        assertTrue(file, file.contains("<qsl_sent:1>N <qsl_rcvd:1>Y <EOR>"));
        assertTrue(file, file.contains("<qth:4>YORK "));
        // The mode is RTTY, and 21.080 maps to the 15m band.
        assertTrue(file, file.contains("<mode:4>RTTY <band:3>15m "));

        menuConfirmed(logbook, R.id.delete);
        assertTrue(Host.idleUntil(() -> count(logbook).equals("The logbook is empty"), 5000));
        assertEquals("3 qso's imported", menuConfirmed(logbook, R.id.import1));
        assertTrue(Host.idleUntil(() -> count(logbook).equals("3 qso's in the log"), 5000));
        // Rows are compared by position, so import must recreate the list in its earlier order.
        for (int i = 0; i < 3; i++) {
            for (String key : new String[] {"call", "name", "freq", "qth", "date", "time"}) {
                assertEquals(key, before.get(i).get(key), row(logbook, i).get(key));
            }
        }
        try (ActivityController<logedit> edit = editor(logbook, dk)) {
            assertEquals("579", text(edit.get(), R.id.edit_sent));
            assertEquals("559", text(edit.get(), R.id.edit_rcvd));
            assertTrue(((CheckBox) edit.get().findViewById(R.id.qslrcvd)).isChecked());
            assertFalse(((CheckBox) edit.get().findViewById(R.id.qslsent)).isChecked());
        }
        // another logger's file, with the reports in the other order
        menuConfirmed(logbook, R.id.delete);
        // A file with uppercase tags, a typed date field, lowercase eor, CRLF, and RST_SENT before
        // RST_RCVD; import must go by tag names, not by order.
        Files.writeString(adi.toPath(), "<CALL:5>EA5ZZ <QSO_DATE:8:D>20240305 <TIME_ON:4>1200 <RST_SENT:3>599 <RST_RCVD:3>589 <eor>\r\n");
        // The message uses "qso's" even for a single QSO.
        assertEquals("1 qso's imported", menuConfirmed(logbook, R.id.import1));
        try (ActivityController<logedit> edit = editor(logbook, 0)) {
            assertEquals("599", text(edit.get(), R.id.edit_sent));
            assertEquals("589", text(edit.get(), R.id.edit_rcvd));
            // The ADIF date 20240305 is shown as "3/5/2024 ".
            assertEquals("3/5/2024 ", text(edit.get(), R.id.edit_dateon));
        }
        adi.delete();
        // Without the file, import reports where to place it.
        assertEquals("file sdcard/DroidRTTY/log.adi does not exist. Please place an ADIF file in the folder /DroidRTTY.",
                menuConfirmed(logbook, R.id.import1));
        logbook.close();
    }

    @Test
    public void exportsTheWholeLogFromALogOpenedOnANewCall() throws Exception {
        ActivityController<log> logbook = openLogbook("ZZ1ZZ", "The logbook is empty");
        // Export writes the whole database, even though the search left the list empty.
        assertEquals("3 qso's exported", menuConfirmed(logbook, R.id.export1));
        logbook.close();
    }

    @Test
    public void shareZipsTheAdifFile() throws Exception {
        ActivityController<log> logbook = openLogbook();
        // Export runs first so that log.adi exists to be zipped.
        menuConfirmed(logbook, R.id.export1);
        menuConfirmed(logbook, R.id.share);
        try (ZipFile zip = new ZipFile(new File(adi.getParentFile(), "log.zip"))) {
            // The log.zip entry named log.adi must match the exported file exactly.
            assertEquals(new String(Files.readAllBytes(adi.toPath())),
                    new String(zip.getInputStream(zip.getEntry("log.adi")).readAllBytes()));
        }
        Intent chooser = shadowOf(logbook.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        logbook.close();
    }
}
