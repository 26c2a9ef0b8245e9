/*
 * Stateless click listener shared through one static instance; its onClick does nothing.
 */
package com.lansanix.hqpayrn.person.ui;

import android.view.View;

final class HeadClickListener implements View.OnClickListener {
   public static final HeadClickListener INSTANCE = new HeadClickListener();

   @Override
   public final void onClick(View it) {
   }
}
