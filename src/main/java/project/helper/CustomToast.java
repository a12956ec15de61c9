/*
 * Builds a toast from a custom layout. The constructor inflates the layout once and keeps its text
 * and image views. Each setter changes those views or the stored duration and returns the same
 * object, so calls can be chained. show() then wraps the layout in a new Toast, so the setters
 * must run before it.
 */
package project.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.smahdiz.sosme.R;

import project.main.G;

public class CustomToast {
    //region Properties
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    private View layout;
    private ImageView img_custom_toast;
    private TextView txt_custom_toast;
    /**
     * Starts as the short length, and setDuration only ever stores one of the two constants.
     */
    private int duration = LENGTH_SHORT;
    //endregion

    public CustomToast(Activity activity) {
        // Uses G's inflater, which exists only after G.onCreate has run. When the activity's
        // window holds the container view, the inflated layout is attached to it, and the
        // container is what gets returned.
        layout = G.getLayoutInflater().inflate(R.layout.custom_toast_view, activity.getWindow().getDecorView().findViewById(R.id.lyt_custom_toast_container));
        txt_custom_toast = layout.findViewById(R.id.txt_custom_toast);
        img_custom_toast = layout.findViewById(R.id.img_custom_toast);
    }

    /**
     * The string goes through Color.parseColor, so "#FF5722" or "red" works and an unparseable
     * string throws IllegalArgumentException. A background of any other drawable type, or none,
     * keeps its color.
     */
    public CustomToast setBackground(String color) {
        Drawable backgroundDrawable = layout.getBackground();

        if (backgroundDrawable instanceof ShapeDrawable) { // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) backgroundDrawable;
            shapeDrawable.getPaint().setColor(Color.parseColor(color));
        } else if (backgroundDrawable instanceof GradientDrawable) { // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) backgroundDrawable;
            gradientDrawable.setColor(Color.parseColor(color));
        } else if (backgroundDrawable instanceof ColorDrawable) { // cast to 'ColorDrawable'
            ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
            colorDrawable.setColor(Color.parseColor(color));
        }

        layout.setBackground(backgroundDrawable);
        return this;
    }

    public CustomToast setText(String text) {
        txt_custom_toast.setText(text);
        return this;
    }

    /**
     * Expects a drawable resource id, for example one from R.drawable.
     */
    public CustomToast setIcon(int resId) {
        img_custom_toast.setImageResource(resId);
        return this;
    }

    /**
     * Any other value is ignored and the previous duration stays; for example, setDuration(5000)
     * leaves it short.
     */
    public CustomToast setDuration(int duration) {
        if (duration == LENGTH_SHORT)
            this.duration = LENGTH_SHORT;
        else if (duration == LENGTH_LONG)
            this.duration = LENGTH_LONG;
        return this;
    }

    public void show() {
        // Uses the application context, so no activity is needed at show time. Each call makes a
        // new Toast around the same layout view.
        Toast toast = new Toast(G.context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
