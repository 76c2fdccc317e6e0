/*
 * Builds and shows a styled NormalDialog with one confirm button or with cancel and confirm
 * buttons, chosen by comparing num with BTNONE and BTNTWO. The first showDialog sends confirm to
 * DealDialog.setPositiveButton and cancel to setNegativeButton, then dismisses after each
 * callback; the second only dismisses. Any other num returns before show, so no dialog appears.
 */
package util;

import android.content.Context;

import ld.app.dialog.listener.OnBtnClickL;
import ld.app.dialog.widget.NormalDialog;

import project.foxconndriver.com.cn.R;

public class PromptMessageUtils {

    public final static int BTNONE = 1;
    public final static int BTNTWO = 2;

    public static void showDialog(Context context, String message, int num, boolean isCanceledOnTouchOutside, final boolean isCancelable, final DealDialog dealDialog) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.dividerColor(R.color.title);
        dialog.content(message).style(0).titleTextSize(23)
                .dividerColor(0xFF1E82D2).titleTextColor(0xFF1E82D2).btnNum(num)
                .titleLineColor(0xFF1E82D2);
        if (num == BTNONE) {
            dialog.btnText(context.getString(R.string.confirm));
            dialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    // dealDialog is used only on click, so a null value is accepted when the
                    // dialog is built but throws NullPointerException when a button is pressed.
                    dealDialog.setPositiveButton();
                    dialog.dismiss();
                }
            });
        } else if (num == BTNTWO) {
            // The labels are given as cancel then confirm, and the listeners below follow that
            // order: the first calls setNegativeButton and the second setPositiveButton.
            dialog.btnText(context.getString(R.string.cancel), context.getString(R.string.confirm));
            dialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dealDialog.setNegativeButton();
                    dialog.dismiss();
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dealDialog.setPositiveButton();
                    dialog.dismiss();
                }
            });
        } else {
            // For an unsupported count the dialog is built but never shown.
            return;
        }
        // isCancelable controls dismissal by the back key and isCanceledOnTouchOutside controls
        // taps outside; closing the dialog either way calls neither DealDialog method.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Callers of the first showDialog implement this; setNegativeButton can fire only in the
     * two-button layout.
     */
    public interface DealDialog {
        void setPositiveButton();
        void setNegativeButton();
    }


    /**
     * This uses the same layout and button rules as the method above, but takes no callbacks, so
     * every button only dismisses the dialog.
     */
    public static void showDialog(Context context, String message, int num, boolean isCanceledOnTouchOutside, final boolean isCancelable) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.dividerColor(R.color.title);
        dialog.content(message).style(0).titleTextSize(23)
                .dividerColor(0xFF1E82D2).titleTextColor(0xFF1E82D2).btnNum(num)
                .titleLineColor(0xFF1E82D2);
        if (num == BTNONE) {
            dialog.btnText(context.getString(R.string.confirm));
            dialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            });
        } else if (num == BTNTWO) {
            dialog.btnText(context.getString(R.string.cancel), context.getString(R.string.confirm));
            dialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            });
        } else {
            return;
        }
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();
    }
}
