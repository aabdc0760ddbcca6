/*
 * Shows temporary customers. On start it reads them from TempCustomerActivity.getTempCustomers and
 * starts a RefreshPhotoTask. loadData keeps only the remote customers whose isTemp() is true.
 * Construction stores the instance in the static ft and registers it with TaskActivity.instance as
 * the temp callback.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlib.bean.Customer;

import java.util.ArrayList;
import java.util.List;

public class FragmentTemp extends BaseFragment implements TaskActivity.DataCallback {
    
    private List<Customer> temps;
    public static FragmentTemp ft;

    public FragmentTemp() {
        super();
        ft = this;
        TaskActivity.instance.setTempCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The source here is TempCustomerActivity, not TaskActivity's cache; nothing starts when
        // it yields no customers.
        temps = TempCustomerActivity.getTempCustomers();
        if (temps != null && temps.size() > 0) {
            new RefreshPhotoTask(root_scrollview, temps).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void loadData(List<Customer> remoteCustomers) {
        temps = new ArrayList<Customer>();
        // Selection uses the isTemp flag rather than a status string, and remoteCustomers must not
        // be null.
        for (Customer customer : remoteCustomers) {
            if (customer.isTemp()) {
                temps.add(customer);
            }
        }
        // An empty result clears the old rows, stops the refresh spinner and shows the empty text.
        if (temps ==null || temps.size() <= 0) {
            root_scrollview.removeAllChildViews();
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            doHanderData(temps);
        }
    }
    
    @Override
    public void performClick(int headerMenuRightbtn) {
        // Clicks the view with that id if it sits inside the scroll view; otherwise nothing
        // happens.
        View view = root_scrollview.findViewById(headerMenuRightbtn);
        if (view != null) {
            view.performClick();
        }
    }

}
