// Stand-in for the old support-library Fragment (com.android.support:support-v4), which Glide 3.7
// names in its Glide.with(...) overloads; the app itself never uses it.
package android.support.v4.app;

/**
 * Type Glide 3 refers to; no app screen is one.
 */
public class Fragment {
}
