/*
 * Shows a cancelable popup sized as a percentage of the maximum width and height given at
 * construction. It holds a title, a text whose links can be tapped, and one button that closes it;
 * a single Dialog is reused, and each call rebuilds its content and button.
 */
package com.drasavio.psk31;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class DialogAlert {
    private final Dialog dialogalert;
    private final int width;
    private final int heigth;

    public DialogAlert(Context activity, int maxwidth, int maxheigth) {
        dialogalert = new Dialog(activity);
        this.width = maxwidth;
        this.heigth = maxheigth;
    }

    public void dialog(int x, int y, float font, int fontcolor, String hdl, Spanned txt, String btnText) {

        dialogalert.setContentView(R.layout.dialog);
        // Multiplying before dividing keeps integer precision; a width of 1080 with x = 90 gives
        // 972.
        int w = this.width * x / 100;
        int h = this.heigth * y / 100;
        dialogalert.getWindow().setLayout(w, h);

        TextView show = (TextView) dialogalert.findViewById(R.id.textView1);
        show.setTextSize(font);
        show.setText(txt);
        // Makes links inside the Spanned text respond to taps.
        show.setMovementMethod(LinkMovementMethod.getInstance());
        show.setTextColor(fontcolor); //set Dialog text color


        dialogalert.setTitle(hdl);
        dialogalert.setCancelable(true);

        dialogalert.show();

        // The button is looked up after show and its listener rebound on every call.
        Button buttonAccept = ((Button) dialogalert.findViewById(R.id.buttonNo));
        buttonAccept.setText(btnText);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogalert.cancel();
            }
        });

    }

}
