/*
 * Shows and hides a small modal loading dialog. showLoadingDialog first dismisses any earlier
 * dialog, inflates the dailog_loading layout and starts its frame animation, then shows it as a 90
 * dp square in a transparent, undimmed, slightly see-through window. The dialog is kept in mDialog
 * so that hideLoadingDialog on the same instance can dismiss it.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import project.foxconndriver.com.cn.R;

public class LoadingDialogUtil {
    private Context mContext;
    private AlertDialog mDialog;

    public LoadingDialogUtil(Context context) {
        this.mContext = context;
    }

    public void showLoadingDialog() {
        hideLoadingDialog();
        int dialog_size = dp2px(mContext, 90);
        FrameLayout rl = new FrameLayout(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialog_size, dialog_size);
        rl.setLayoutParams(params);
        // Inflating against the 90 dp frame without attaching lets the layout's root parameters
        // resolve; the frame itself is never shown.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dailog_loading, rl, false);
        view.setPadding(dp2px(mContext,10),0,dp2px(mContext,10),0);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_loading);
        // The cast requires the iv_dialog_loading image to hold an AnimationDrawable; start runs
        // its frames.
        AnimationDrawable ad =(AnimationDrawable) iv.getDrawable();
        ad.start();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Each call creates a new dialog; the one shown before was dismissed above.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The view is set on the already shown dialog, so it fills the window instead of the
        // builder's standard layout.
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialog_size;
        lp.height = dialog_size;
        lp.alpha = 0.8f;
        // The window is the same 90 dp square, 80 percent opaque, and does not darken the screen
        // behind it.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }

    public void hideLoadingDialog() {
        // This does nothing before the first show; mDialog still holds the dismissed dialog, so
        // repeated calls just dismiss it again.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private static int dp2px(Context context, int dp) {
        // Example: 90 dp at a density of 2.0 gives 180 px; fractions are truncated.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }
}
