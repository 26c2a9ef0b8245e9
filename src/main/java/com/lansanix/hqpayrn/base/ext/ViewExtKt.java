/*
 * View helpers. addSimpleTextChange turns three lambdas into one TextWatcher, and its $default
 * companion swaps in the shared no-op listeners according to the mask bits. setClearView builds on
 * it: a separate view clears the EditText when clicked, and it is hidden whenever the text becomes
 * empty. The remaining helpers read the text, move the cursor, test for emptiness with an optional
 * hint toast, disable clicks, cap the length, change one padding side, and set the right compound
 * drawable.
 */
package com.lansanix.hqpayrn.base.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewExtKt {
    /**
     * These no-op instances are shared, so every omitted callback reuses the same object.
     */
    private static final Function1<String, Unit> noOpAfter = NoOpAfterListener.INSTANCE;
    private static final Function4<CharSequence, Integer, Integer, Integer, Unit> noOpBefore = NoOpBeforeListener.INSTANCE;
    private static final Function4<CharSequence, Integer, Integer, Integer, Unit> noOpChange = NoOpChangeListener.INSTANCE;

    /**
     * Each call registers a new watcher. Calling it twice on one field leaves two watchers, and
     * both fire on every edit.
     */
    public static final void addSimpleTextChange(EditText editText, final Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> beforeListener, final Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> changeListener, final Function1<? super String, Unit> afterListener) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$addSimpleTextChange");
        Intrinsics.checkParameterIsNotNull(beforeListener, "before");
        Intrinsics.checkParameterIsNotNull(changeListener, "change");
        Intrinsics.checkParameterIsNotNull(afterListener, "after");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Intrinsics.checkParameterIsNotNull(editable, "s");
                // The after callback receives the text as a String snapshot, not the live
                // Editable.
                afterListener.invoke(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Intrinsics.checkParameterIsNotNull(charSequence, "s");
                beforeListener.invoke(charSequence, Integer.valueOf(start), Integer.valueOf(count), Integer.valueOf(after));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Intrinsics.checkParameterIsNotNull(charSequence, "s");
                changeListener.invoke(charSequence, Integer.valueOf(start), Integer.valueOf(before), Integer.valueOf(count));
            }
        });
    }

    // Mask bits 1, 2 and 4 replace the before, change and after listeners with no-ops
    public static void addSimpleTextChange$default(EditText editText, Function4 beforeListener, Function4 changeListener, Function1 afterListener, int mask, Object marker) {
        // Example: mask 3 replaces the before and change callbacks and keeps the caller's after
        // callback, while mask 7 installs a watcher whose callbacks all do nothing.
        addSimpleTextChange(editText, (mask & 1) != 0 ? noOpBefore : beforeListener, (mask & 2) != 0 ? noOpChange : changeListener, (mask & 4) != 0 ? noOpAfter : afterListener);
    }

    public static final void moveCursorToEnd(EditText editText) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$cursorToEnd");
        // The cursor goes to the text's length, which is after the last character; for empty text
        // it goes to 0.
        editText.setSelection(getString(editText).length());
    }

    public static final boolean isEmpty(EditText editText, boolean showHint) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$isEmpty");
        // Only zero-length text counts as empty, so text made only of spaces returns false and
        // shows no toast.
        if (!(getString(editText).length() == 0)) {
            return false;
        }
        // The toast needs both showHint and a non-empty hint. Mask 2 in the toast call makes it
        // use the default short duration.
        if (showHint && !TextUtils.isEmpty(editText.getHint())) {
            Context context = editText.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ToastExtKt.toast$default(context, editText.getHint().toString(), 0, 2, null);
        }
        return true;
    }

    // Bit 1 of the mask selects the default of not showing the hint
    public static boolean isEmpty$default(EditText editText, boolean showHint, int mask, Object marker) {
        if ((mask & 1) != 0) {
            showHint = false;
        }
        return isEmpty(editText, showHint);
    }

    /**
     * Turns off enabling, clicking and long clicking. Context clicking is also turned off, but
     * only on API 23 and above, where setContextClickable exists.
     */
    public static final void disableClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$this$noClick");
        view.setEnabled(false);
        view.setClickable(false);
        view.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= 23) {
            view.setContextClickable(false);
        }
    }

    /**
     * Visibility is updated only when the text changes, so the clear view keeps whatever
     * visibility it has until the first edit.
     */
    public static final void setClearView(final EditText editText, final View view) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$setClearView");
        Intrinsics.checkParameterIsNotNull(view, "view");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Setting empty text fires the watcher registered below, which then hides the
                // clear view.
                editText.setText("");
            }
        });
        // Hides the clear view while the text is empty
        final class ClearVisibilityListener extends Lambda<Unit> implements Function1<String, Unit> {
            ClearVisibilityListener() {
                super(1);
            }

            @Override
            public Unit invoke(String text) {
                updateVisibility(text);
                return Unit.INSTANCE;
            }

            public final void updateVisibility(String it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // GONE removes the view from layout, not merely from sight. Any non-empty text,
                // even one space, makes it VISIBLE.
                view.setVisibility(it.length() == 0 ? View.GONE : View.VISIBLE);
            }
        }
        // Mask 3 replaces the before and change callbacks with the shared no-ops, leaving only the
        // visibility listener active.
        addSimpleTextChange$default(editText, null, null, new ClearVisibilityListener(), 3, null);
    }

    public static final void setMaxLength(EditText editText, int maxLength) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$setMaxLength");
        // Replaces the whole filter array with a single length filter, so any input filters set
        // earlier are dropped.
        editText.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Each padding helper re-reads the other three sides, so only the named side changes.
     */
    public static final void setPaddingBottom(View view, int bottom) {
        Intrinsics.checkParameterIsNotNull(view, "$this$setPaddingBottom");
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    public static final void setPaddingLeft(View view, int left) {
        Intrinsics.checkParameterIsNotNull(view, "$this$setPaddingLeft");
        view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static final void setPaddingTop(View view, int top) {
        Intrinsics.checkParameterIsNotNull(view, "$this$setPaddingTop");
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static final void setRightDrawable(TextView textView, int drawableRes, int padding) {
        Intrinsics.checkParameterIsNotNull(textView, "$this$setRightDrawable");
        Context context = textView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // Loads the drawable from the context's resources and delegates to the Drawable overload.
        setRightDrawable(textView, context.getResources().getDrawable(drawableRes), padding);
    }

    // Bit 2 of the mask keeps the current drawable padding
    public static void setRightDrawable$default(TextView textView, int drawableRes, int padding, int mask, Object marker) {
        if ((mask & 2) != 0) {
            // When the caller omits the padding, the text view's current drawable padding is
            // reused, so the spacing stays unchanged.
            padding = textView.getCompoundDrawablePadding();
        }
        setRightDrawable(textView, drawableRes, padding);
    }

    public static final void setRightDrawable(TextView textView, Drawable drawable, int padding) {
        Intrinsics.checkParameterIsNotNull(textView, "$this$setRightDrawable");
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        Intrinsics.checkExpressionValueIsNotNull(compoundDrawables, "compoundDrawables");
        // Indexes 0 to 3 are the left, top, right and bottom drawables. Only the right one is
        // replaced, and it is sized to its intrinsic bounds; a null drawable removes it.
        textView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3]);
        textView.setCompoundDrawablePadding(padding);
    }

    // Bit 2 of the mask keeps the current drawable padding
    public static void setRightDrawable$default(TextView textView, Drawable drawable, int padding, int mask, Object marker) {
        if ((mask & 2) != 0) {
            padding = textView.getCompoundDrawablePadding();
        }
        setRightDrawable(textView, drawable, padding);
    }

    public static final String getString(EditText editText) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$string");
        // Shared text reader for moveCursorToEnd and isEmpty, so both see the same String snapshot
        // of the field.
        return editText.getText().toString();
    }
}
