/*
 * Loads merchant contact details and fills three sections, business, technical and customer,
 * hiding any section the result lacks. onViewReady asks the presenter built by createPresenter to
 * loadContact(false). The answer arrives in onContactResult, which either renders the content
 * through showContact or toasts the error. Views are found once through getChildView and memoised
 * in viewCache.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.ContactBean;
import com.lansanix.hqpayrn.merchant.callback.ContactCallback;
import com.lansanix.hqpayrn.merchant.payment.ContactPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ContactActivity extends MvpActivity<ContactCallback, ContactPresenter> implements ContactCallback {

    /**
     * Lazily created map from a boxed view id to the found View; it is raw, so callers cast on the
     * way out.
     */
    private HashMap viewCache;

    /**
     * Static entry point; start ignores a null context.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            if (context != null)
                context.startActivity(new Intent(context, ContactActivity.class));
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Each section follows the same pattern: its have flag either fills the person, phone and
     * email fields or sets the whole container to GONE. Nothing here sets a container back to
     * VISIBLE, so a section hidden once stays hidden if showContact runs again with that section
     * present.
     */
    private final void showContact(ContactBean contact) {
        if (contact.haveBusiness()) {
            // checkNotNullExpressionValue throws if the layout has no view with this id.
            final TextView bussPerson = (TextView) getChildView(R.id.contact_buss_person);
            Intrinsics.checkNotNullExpressionValue(bussPerson, "contact_buss_person");
            bussPerson.setText(contact.getBusinessContact());

            final TextView bussPhone = (TextView) getChildView(R.id.contact_buss_phone);
            Intrinsics.checkNotNullExpressionValue(bussPhone, "contact_buss_phone");
            bussPhone.setText(contact.getBusinessTel());

            final TextView bussEmail = (TextView) getChildView(R.id.contact_buss_email);
            Intrinsics.checkNotNullExpressionValue(bussEmail, "contact_buss_email");
            bussEmail.setText(contact.getBusinessContactEmail());
        } else {
            // The container is hidden as a whole, so its three text fields are never filled.
            final LinearLayout bussLayout = (LinearLayout) getChildView(R.id.contact_buss);
            Intrinsics.checkNotNullExpressionValue(bussLayout, "contact_buss");
            bussLayout.setVisibility(View.GONE);
        }
        if (contact.haveTech()) {
            final TextView techPerson = (TextView) getChildView(R.id.contact_tech_person);
            Intrinsics.checkNotNullExpressionValue(techPerson, "contact_tech_person");
            techPerson.setText(contact.getTechnicalContact());

            final TextView techPhone = (TextView) getChildView(R.id.contact_tech_phone);
            Intrinsics.checkNotNullExpressionValue(techPhone, "contact_tech_phone");
            techPhone.setText(contact.getTechnicalTel());

            final TextView techEmail = (TextView) getChildView(R.id.contact_tech_email);
            Intrinsics.checkNotNullExpressionValue(techEmail, "contact_tech_email");
            techEmail.setText(contact.getTechnicalContactEmail());
        } else {
            final LinearLayout techLayout = (LinearLayout) getChildView(R.id.contact_tech);
            Intrinsics.checkNotNullExpressionValue(techLayout, "contact_tech");
            techLayout.setVisibility(View.GONE);
        }

        if (contact.haveCustomer()) {
            final TextView customerPerson = (TextView) getChildView(R.id.contact_customer_person);
            Intrinsics.checkNotNullExpressionValue(customerPerson, "contact_customer_person");
            customerPerson.setText(contact.getCustomerContact());

            final TextView customerPhone = (TextView) getChildView(R.id.contact_customer_phone);
            Intrinsics.checkNotNullExpressionValue(customerPhone, "contact_customer_phone");
            customerPhone.setText(contact.getCustomerTel());

            final TextView customerEmail = (TextView) getChildView(R.id.contact_customer_email);
            Intrinsics.checkNotNullExpressionValue(customerEmail, "contact_customer_email");
            customerEmail.setText(contact.getCustomerContactEmail());
        } else {
            final LinearLayout customerLayout = (LinearLayout) getChildView(R.id.contact_customer);
            Intrinsics.checkNotNullExpressionValue(customerLayout, "contact_customer");
            customerLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void initData(Bundle params) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                handleClick(view);
                return Unit.INSTANCE;
            }

            public final void handleClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                ContactActivity.this.finish();
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_contact;
    }

    /**
     * Answers false for every object.
     */
    @Override
    public boolean shouldHandle(Object object) {
        return false;
    }

    @Override
    public void onViewReady() {
        // No load is requested when there is no presenter.
        final ContactPresenter presenter = getPresenter();
        if (presenter != null)
            presenter.loadContact(false);
    }

    /**
     * On a miss the view is found with findViewById and stored. For example, the first
     * getChildView(R.id.contact_tech) searches the view tree and the second returns the stored
     * view. A null result is stored too, but reads back as a miss, so the search repeats.
     */
    public View getChildView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public ContactPresenter createPresenter() {
        // Each call builds a fresh presenter.
        return new ContactPresenter();
    }

    @Override
    public void onContactResult(BaseBean<ContactBean> detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        // A success with null content shows nothing and raises no toast; a failure toasts errorMsg
        // with the default duration, selected by mask 2.
        if (detail.isSuccess()) {
            final ContactBean contact = detail.getContent();
            if (contact != null) {
                showContact(contact);
            }
        } else {
            ToastExtKt.toast$default(this, detail.getErrorMsg(), 0, 2, null);
        }
    }
}
