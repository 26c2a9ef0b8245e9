// Stand-in for the old support-library FragmentActivity (com.android.support:support-v4), which
// Glide 3.7 names in its Glide.with(...) overloads and instanceof checks; the app never uses it.
package android.support.v4.app;

import android.app.Activity;

/**
 * Type Glide 3 refers to; no app screen is one.
 */
public class FragmentActivity extends Activity {
}
