/*
 * Builds a loading dialog whose content is a layout found by resource name, with one image running
 * a looping animation. Builder.create inflates the layout, finds the image, starts the animation
 * and sets how the dialog can be cancelled. Style, layout, view id and animation are all looked up
 * at runtime through ResourceUtil, so those named resources must exist in the host app or the
 * lookups fail.
 */
package com.vallaria.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.vallaria.support.utils.ResourceUtil;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static class Builder {
        private Context context;
        //动画
        private ImageView imgV;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LoadingDialog dialog = new LoadingDialog(context, ResourceUtil.findStyleIdByName(context, "dialog_style"));
            // Inflated with no parent, so the LayoutParams given to addContentView supply its
            // width and height.
            View layout = inflater.inflate(ResourceUtil.findLayoutIdByName(context, "yoyo_loading_dialog"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            imgV= (ImageView) layout.findViewById(ResourceUtil.findViewIdByName(context, "yoyo_loading_circle"));

            Animation operatingAnim=AnimationUtils.loadAnimation(context, ResourceUtil.findAnimIdByName(context, "loading_anim"));
            LinearInterpolator lin= new LinearInterpolator();
            // A linear interpolator keeps the animation rate constant, so repeated cycles run at
            // the same speed with no easing at the start or end.
            operatingAnim.setInterpolator(lin);
            imgV.clearAnimation();
            imgV.startAnimation(operatingAnim);
            // Touching outside does not close the dialog, but the back key still cancels it
            // because setCancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
