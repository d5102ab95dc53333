// Replacement of the XUI Views B4XDialog class: an android.app.AlertDialog whose button press completes a Wait For.
package com.HH.IHMSensor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

public class b4xdialog {
    public String _title = "";
    public int _titlebarcolor, _titlebartextcolor, _bordercolor, _buttonstextcolor, _bodytextcolor;
    private BA ba;
    private View parent;

    /** The awaited object: completed with the pressed button's code. */
    private static final class Pending extends BA.ResumableSub {
        boolean done;

        @Override
        public void resume(BA ba, Object[] result) {
        }
    }

    public String _initialize(BA ba, B4XViewWrapper parent) {
        this.ba = ba;
        this.parent = (View) parent.getObjectOrNull();
        return "";
    }

    /** Shows text with the buttons whose labels are not empty; the Wait For "complete" result is -1 yes, -2 no, -3 cancel. */
    public Object _show(Object text, Object yes, Object no, Object cancel) {
        TextView body = new TextView(context());
        int pad = Common.DipToCurrent(20);
        body.setPadding(pad, pad, pad, pad);
        body.setText(String.valueOf(text));
        return open(body, yes, no, cancel, null);
    }

    /** Shows the template's view; on the positive button the template's _text is taken from its field. */
    public Object _showtemplate(b4xinputtemplate template, Object yes, Object no, Object cancel) {
        return open(template.prepareView(), yes, no, cancel, template);
    }

    private Context context() {
        if (ba.activity != null)
            return ba.activity;
        return parent != null ? parent.getContext() : ba.context;
    }

    private Object open(View body, Object yes, Object no, Object cancel, final b4xinputtemplate template) {
        final Pending rsub = new Pending();
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE && template != null)
                    template.acceptText();
                complete(rsub, which);
            }
        };
        AlertDialog.Builder b = new AlertDialog.Builder(context()).setTitle(_title).setView(body);
        // B4XDialog's results are -1, -2 and -3, the same values as Android's positive, negative and neutral buttons.
        if (!String.valueOf(yes).isEmpty())
            b.setPositiveButton(String.valueOf(yes), buttons);
        if (!String.valueOf(no).isEmpty())
            b.setNegativeButton(String.valueOf(no), buttons);
        if (!String.valueOf(cancel).isEmpty())
            b.setNeutralButton(String.valueOf(cancel), buttons);
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                complete(rsub, DialogInterface.BUTTON_NEUTRAL);
            }
        });
        b.show();
        return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    private static void complete(Pending rsub, int result) {
        if (rsub.done)
            return;
        rsub.done = true;
        Common.ReturnFromResumableSub(rsub, Integer.valueOf(result));
    }
}
