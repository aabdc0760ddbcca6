/*
 * Shows the customers whose status matches one of four string resources, in the pull-to-refresh
 * list inherited from BaseFragment. Constructing the fragment stores it in the static fd and
 * registers it with TaskActivity.instance as the design callback, so TaskActivity.instance must
 * already be set. onStart fills the list from TaskActivity's cached customers and starts a
 * RefreshPhotoTask. loadData later replaces the list with a filtered server list and hands it to
 * doHanderData.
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

public class FragmentDesign extends BaseFragment implements
        TaskActivity.DataCallback {

    public static FragmentDesign fd;
    List<Customer> designs;

    public FragmentDesign() {
        super();
        FragmentDesign.fd = this;
        TaskActivity.instance.setDesignCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only cached customers are used here. A non-empty result starts a RefreshPhotoTask on the
        // scroll view; an empty one leaves the view untouched.
        designs = getDesignCustomers();
        if (designs != null && designs.size() > 0) {
            new RefreshPhotoTask(root_scrollview, designs).execute();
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

    public List<Customer> getDesignCustomers() {
        List<Customer> customers = TaskActivity.getLocalCustomers();
        List<Customer> designs = new ArrayList<Customer>();
        if (customers != null && customers.size() > 0) {
            for (Customer c : customers) {
                // The resource string is the receiver of equals, so a customer with a null status
                // is skipped rather than throwing. getString needs the fragment to be attached to
                // its activity.
                if (getString(R.string.FragmentDesign_4).equals(
                        c.getCstatus())
                        || getString(R.string.FragmentDesign_5)
                                .equals(c.getCstatus())
                        || getString(R.string.FragmentDesign_6)
                                .equals(c.getCstatus())
                        || getString(R.string.FragmentDesign_7)
                                .equals(c.getCstatus())) {
                    designs.add(c);
                }
            }
        }

        return designs;
    }

    @Override
    public void loadData(List<Customer> remoteCustomers) {
        designs = new ArrayList<Customer>();
        for (Customer c : remoteCustomers) {
            // The server list is matched against FragmentDesign_0 to _3, not the _4 to _7 used for
            // the cached list. remoteCustomers must be non-null or the loop throws.
            if (getString(R.string.FragmentDesign_0)
                    .equals(c.getCstatus())
                    || getString(R.string.FragmentDesign_1)
                            .equals(c.getCstatus())
                    || getString(R.string.FragmentDesign_2)
                            .equals(c.getCstatus())
                    || getString(R.string.FragmentDesign_3)
                            .equals(c.getCstatus())) {
                designs.add(c);
            }
        }
        // With no match, the refresh indicator is stopped and the empty text is shown; otherwise
        // the text is hidden before rendering.
        if (designs ==null || designs.size() <= 0) {
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            doHanderData(designs);
        }
    }

    void doLoadData() {
    }

    @Override
    public void performClick(int headerMenuRightbtn) {
        // The id is looked up only inside the scroll view's tree, so an id not found there is
        // ignored.
        View view = root_scrollview.findViewById(headerMenuRightbtn);
        if (view != null) {
            view.performClick();
        }
    }
}
