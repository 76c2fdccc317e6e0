/*
 * Static one-line helpers that find a view by id, in a screen or under a given view, and then set
 * a listener, text, hint, colour, bitmap, focus or visibility, or read text or a checked state.
 * Each expects the id to be in that layout and the view to be of the type it casts to; otherwise
 * the call throws.
 */
package tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Finds a view by id, in a screen or inside a view, and sets or reads it.
 */
public class ViewTools {

    /**
     * Works on any view; the other screen listener setters below do the same and differ only in
     * name.
     */
    public static void setButtonListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    public static void setTextViewListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    public static void setImageButtonListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    public static void setImageViewListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    public static void setLinearLayoutListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    /**
     * Searches only under the given view, such as a list row or a dialog's content.
     */
    public static void setLinearLayoutListener(View view, int id, View.OnClickListener listener) {
        view.findViewById(id).setOnClickListener(listener);
    }

    public static void setRelativeLayoutListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    /**
     * The listener gets the group and the id of the newly checked button.
     */
    public static void setOnCheckedChangeListener(Activity activity, int id, RadioGroup.OnCheckedChangeListener listener) {
        ((RadioGroup) activity.findViewById(id)).setOnCheckedChangeListener(listener);
    }

    /** The text of an EditText, without leading and trailing blanks. */
    public static String getStringFromEdittext(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString().trim();
    }

    public static String getStringFromTextView(Activity activity, int id) {
        // Unlike the EditText reader, leading and trailing blanks are kept.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A CharSequence keeps the spans of styled text; EditText and Button also pass the cast, being
     * TextViews.
     */
    public static void setStringToTextView(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void setStringToTextView(View view, int id, CharSequence text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    public static void setStringToEditText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void setStringToButton(Activity activity, int id, String text) {
        ((Button) activity.findViewById(id)).setText(text);
    }

    /**
     * The hint shows only while the text is empty.
     */
    public static void setTextViewHint(Activity activity, int id, String hint) {
        ((TextView) activity.findViewById(id)).setHint(hint);
    }

    /**
     * color is a packed ARGB value, not a resource id.
     */
    public static void setTextViewTextColor(Activity activity, int id, int color) {
        ((TextView) activity.findViewById(id)).setTextColor(color);
    }

    public static void setImageViewBitmap(Activity activity, int id, Bitmap bitmap) {
        ((ImageView) activity.findViewById(id)).setImageBitmap(bitmap);
    }

    public static boolean checkBoxIsSelect(Activity activity, int id) {
        // The id must be a CheckBox; another compound button fails the cast.
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    /** Makes the view focusable (also in touch mode) or not; focusable, it takes the focus. */
    public static void setFocusable(Activity activity, int id, boolean focus) {
        View view = activity.findViewById(id);
        view.setFocusable(focus);
        view.setFocusableInTouchMode(focus);
        if (focus) {
            // Focus is requested only when turning it on; with false the view just stops being
            // focusable.
            view.requestFocus();
        }
    }

    public static void setVisible(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void setVisible(View view, int id) {
        view.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void setInvisible(Activity activity, int id) {
        // INVISIBLE hides the view but keeps its space, so the layout does not shift.
        activity.findViewById(id).setVisibility(View.INVISIBLE);
    }

    public static void setGone(Activity activity, int id) {
        // GONE also frees the space and neighbours close up; setVisible brings the view back.
        activity.findViewById(id).setVisibility(View.GONE);
    }
}
