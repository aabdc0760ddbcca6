/*
 * Lists the customers whose status matches one of four string resources, reusing BaseFragment's
 * scrollable list. Constructing the fragment stores it in the static fp and registers it with
 * TaskActivity.instance as the produce callback, so that instance must already exist. onStart
 * shows TaskActivity's cached customers through a RefreshPhotoTask. loadData swaps in a filtered
 * copy of the server list and passes it to doHanderData.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.bean.Customer;

import java.util.ArrayList;
import java.util.List;

public class FragmentProduce extends BaseFragment implements TaskActivity.DataCallback {

    public static FragmentProduce fp;
    private List<Customer> produces;

    public FragmentProduce() {
        super();
        FragmentProduce.fp = this;
        TaskActivity.instance.setProduceCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt from the cache on every start; nothing is started when no cached
        // customer matches.
        produces = getProducesCustomers();
        if (produces != null && produces.size() > 0) {
            new RefreshPhotoTask(root_scrollview, produces).execute();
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

    public List<Customer> getProducesCustomers() {
        List<Customer> customers = TaskActivity.getLocalCustomers();
        List<Customer> produces = new ArrayList<Customer>();
        if (customers != null && customers.size() > 0) {
            for (Customer c : customers) {
                // Comparing with the resource as the receiver means a null status never matches
                // and never throws. getString requires an attached fragment.
                if (getString(R.string.FragmentProduce_4).equals(
                        c.getCstatus())
                        || getString(R.string.FragmentProduce_5).equals(
                                c.getCstatus())
                        || getString(R.string.FragmentProduce_6).equals(
                                c.getCstatus())
                        || getString(R.string.FragmentProduce_7)
                                .equals(c.getCstatus())) {
                    produces.add(c);
                }
            }
        }

        return produces;
    }

    @Override
    public void loadData(List<Customer> remoteCustomers) {
        produces = new ArrayList<Customer>();
        for (Customer c : remoteCustomers) {
            // Remote customers are checked against FragmentProduce_0 to _3, whereas the cached
            // filter uses _4 to _7. A null remoteCustomers makes the loop throw.
            if (getString(R.string.FragmentProduce_0)
                    .equals(c.getCstatus())
                    || getString(R.string.FragmentProduce_1).equals(
                            c.getCstatus())
                    || getString(R.string.FragmentProduce_2).equals(
                            c.getCstatus())
                    || getString(R.string.FragmentProduce_3).equals(
                            c.getCstatus())) {
                produces.add(c);
            }
        }
        // An empty filter result stops the refresh indicator and shows the empty text instead of
        // rendering rows.
        if (produces ==null || produces.size() <= 0) {
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            doHanderData(produces);
        }
    }
    
    @Override
    public void performClick(int headerMenuRightbtn) {
        // Only views inside root_scrollview can be clicked this way; an id found nowhere in it
        // does nothing.
        View view = root_scrollview.findViewById(headerMenuRightbtn);
        if (view != null) {
            view.performClick();
        }
    }
}
