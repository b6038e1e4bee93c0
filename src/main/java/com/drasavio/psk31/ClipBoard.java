/*
 * Shows a dialog that loads the CLIPBOARD preference into a multi-line field and writes it back on
 * Save. Cancel, or the back key (the dialog is cancelable), closes it without saving. It reuses
 * the searchdialog layout, relabelling its search button as Save.
 */
package com.drasavio.psk31;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Edits the text that the main screen's clipboard button appends to the input, kept in the
 * CLIPBOARD preference.
 */
class ClipBoard {
    /**
     * One Dialog is made per ClipBoard and reused; each dialog() call sets its content again.
     */
    private final Dialog dialogclipboard;
    private final int width;
    private final int heigth;

    public ClipBoard(Context activity, int maxwidth, int maxheigth) {
        dialogclipboard = new Dialog(activity);
        this.width = maxwidth;
        this.heigth = maxheigth;
    }

    /**
     * x and y are percentages of the maximum size, as in DialogAlert. context reaches the
     * preferences.
     */
    public void dialog(int x, int y, Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        dialogclipboard.setContentView(R.layout.searchdialog);
        // Size is a percentage of the maximum, e.g. maxwidth 1000 and x 80 give 800.
        dialogclipboard.getWindow().setLayout(this.width * x / 100, this.heigth * y / 100);
        dialogclipboard.setTitle("Clipboard");
        dialogclipboard.setCancelable(true);

        final EditText text = (EditText) dialogclipboard.findViewById(R.id.editCall);
        text.setSingleLine(false);
        // Starts empty when nothing has been saved yet.
        text.setText(settings.getString("CLIPBOARD", ""));

        dialogclipboard.show();

        Button buttonSave = (Button) dialogclipboard.findViewById(R.id.searchButton);
        buttonSave.setText("Save");
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit writes the preference before the dialog closes, so the main screen reads
                // the new text on its next use.
                settings.edit().putString("CLIPBOARD", text.getText().toString()).commit();
                dialogclipboard.cancel();
            }
        });
        Button buttonCancel = (Button) dialogclipboard.findViewById(R.id.cancelButton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogclipboard.cancel();
            }
        });
    }
}
