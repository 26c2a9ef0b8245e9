/*
 * Shows a modal loading indicator: an image that spins without end above a short white message, on
 * a background drawable, built in code with no layout file. The constructor builds the whole view
 * tree and sets up the animation. show() starts the spin and dismiss() stops it, so the animation
 * runs only while the dialog is visible. setMessage can change the text at any time after
 * construction.
 */
package com.lansanix.hqpayrn.base.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.R;

public class LoadingDialog extends Dialog {

  private ImageView imageView;
  private Animation animation;
  private TextView messageView;

  public LoadingDialog(Context context) {
    // Uses the library's loadDialog style as the default theme, so most callers only pass a
    // Context.
    this(context, R.style.loadDialog);
  }

  public LoadingDialog(Context context, int themeResId) {
    super(context, themeResId);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    linearLayout.setBackgroundResource(R.drawable.loading_bg);
    // Padding is given in dp and turned into pixels, so the box looks the same size on screens of
    // any density.
    linearLayout.setPadding(dpToPx(context, 30), dpToPx(context, 40), dpToPx(context, 30), dpToPx(context, 30));

    // Image
    imageView = new ImageView(context);
    imageView.setImageResource(R.mipmap.load);
    // The animation comes from a resource, but the next lines replace its timing: one cycle every
    // 2000 ms, restarted endlessly at constant speed, whatever the resource says.
    animation = AnimationUtils.loadAnimation(getContext(), R.anim.load_anim);
    animation.setDuration(2000);
    animation.setRepeatMode(Animation.RESTART);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setInterpolator(new LinearInterpolator());
    linearLayout.addView(imageView);

    // Message
    messageView = new TextView(context);
    messageView.setTextColor(Color.WHITE);
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    messageView.setPadding(0, dpToPx(context, 10), 0, 0);
    // Starts with the shared loading string, so the dialog has text even if setMessage is never
    // called.
    messageView.setText(R.string.loading);
    linearLayout.addView(messageView);

    // Window
    setContentView(linearLayout);
    // Touching outside does not close the dialog, so it stays up until code calls dismiss(); the
    // default cancel behaviour for the back key is left as it is.
    setCanceledOnTouchOutside(false);
  }

  private int dpToPx(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel; for example 30 dp at density 2.75 gives 82.5, which rounds to
    // 83 px.
    return Math.round(dp * density);
  }

  public void setMessage(String message) {
    // A null message is ignored, so the text already shown stays.
    if (message != null) {
      messageView.setText(message);
    }
  }

  @Override
  public void dismiss() {
    // The animation is cleared before the window closes, so an INFINITE animation does not keep
    // running on a hidden view.
    imageView.clearAnimation();
    super.dismiss();
  }

  @Override
  public void show() {
    // The animation starts before the dialog is shown, so the image is already turning on its
    // first visible frame.
    imageView.startAnimation(animation);
    super.show();
  }
}
