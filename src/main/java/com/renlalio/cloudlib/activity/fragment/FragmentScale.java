/*
 * Lists customers with one particular status, taken from TaskActivity's cache on start and from
 * the server through loadData. It can also copy those customers into the phone's address book.
 * Construction stores the instance in the static fc and registers it with TaskActivity.instance as
 * the scale callback. loadData filters the remote list, optionally inserts contacts through
 * ContactUtil, then either shows the empty text or passes the list to doHanderData.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

public class FragmentScale extends BaseFragment implements TaskActivity.DataCallback {

    public static FragmentScale fc;
    private List<Customer> scales;

    public FragmentScale() {
        super();
        FragmentScale.fc = this;
        TaskActivity.instance.setScaleCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-empty cached selection is handed to a RefreshPhotoTask on the scroll view.
        scales = getScaleCustomers();
        if (scales != null && scales.size() > 0) {
            new RefreshPhotoTask(root_scrollview, scales).execute();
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

    public List<Customer> getScaleCustomers() {
        List<Customer> customers = TaskActivity.getLocalCustomers();
        List<Customer> scales = new ArrayList<Customer>();
        if (customers != null && customers.size() > 0) {
            for (Customer c : customers) {
                // The local and remote filters use different resources, FragmentScale_1 here and
                // FragmentScale_0 in loadData. A null status never matches.
                if (getString(R.string.FragmentScale_1).equals(
                        c.getCstatus())) {
                    scales.add(c);
                }
            }
        }
        return scales;
    }

    @Override
    public void loadData(List<Customer> remoteCustomers) {
        scales = new ArrayList<Customer>();
        for (Customer c : remoteCustomers) {
            if (getString(R.string.FragmentScale_0).equals(
                    c.getCstatus())) {
                scales.add(c);
            }
        }
        // Contact syncing runs only when the AUTOCONTACTS setting is true; it defaults to false
        // when never stored.
        boolean isSelectedContacts = YFConfig.instance().getBoolean("AUTOCONTACTS",
                false);
        if (isSelectedContacts) {
            // 去手机通讯录查看客户存不存在
            ArrayList<String> prhoneList = ContactUtil.getInstance(
                    getActivity()).getPhoneContacts();
            for (int i = 0; i < scales.size(); i++) {
                Customer customer = scales.get(i);
                String number = customer.getCtel();
                // contains compares whole strings with equals, so a number stored differently in
                // the address book, such as "123 45" against "12345", counts as missing and is
                // inserted.
                if (!prhoneList.contains(number)) {
                    String name = customer.getCname();
                    // Falls back to the loupan field when caddr is null or empty; for example
                    // caddr "" with loupan "B" gives address "B".
                    String address = (customer.getCaddr() == null || ""
                            .equals(customer.getCaddr())) ? customer
                            .getLoupan() : customer.getCaddr();
                    String other = customer.getCsex();
                    ContactUtil.getInstance(getActivity()).insert(name,
                            number, address, other, null, null);
                }
            }
        }
        
        // This runs after the contact pass whatever the setting. An empty result stops the refresh
        // indicator and shows the empty text.
        if (scales ==null || scales.size() <= 0) {
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            doHanderData(scales);
        }
    }
    
    @Override
    public void performClick(int headerMenuRightbtn) {
        // Clicks the view with that id only if it sits inside the scroll view.
        View view = root_scrollview.findViewById(headerMenuRightbtn);
        if (view != null) {
            view.performClick();
        }
    }
}
