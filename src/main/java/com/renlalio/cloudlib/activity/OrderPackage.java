/*
 * Lists an order's packages received as the serializable "packages" extra. For each package it
 * inflates one item row showing number, name, batch, step and the two stock fields, then appends
 * it and a separator line to a vertical container. initViews must run before initData, because
 * initData uses the container and inflater it sets.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Package;

import java.util.List;

public class OrderPackage extends BaseActivity {
    private LinearLayout order_packages_root;
    private LayoutInflater layoutInflater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_package);
        initViews();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
		List<Package> packages = (List<Package>) intent.getSerializableExtra("packages");
        // OrderDetailActivity starts this screen only with a non-empty list. Each package adds two
        // children, its row and then a separator, so the last package is also followed by a line.
        for (Package p : packages) {
        	// Inflated without a parent, so the item's root layout params are not applied until
        	// addView gives it the container's defaults.
        	LinearLayout rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_order_package,null);
            TextView item_order_package_pkgnum = (TextView)rootLayout.findViewById(R.id.item_order_package_pkgnum);
            TextView item_order_package_pkgname =(TextView) rootLayout.findViewById(R.id.item_order_package_pkgname);
            TextView item_order_package_batch = (TextView)rootLayout.findViewById(R.id.item_order_package_batch);
            TextView item_order_package_step = (TextView)rootLayout.findViewById(R.id.item_order_package_step);
            TextView item_order_package_ruku = (TextView)rootLayout.findViewById(R.id.item_order_package_ruku);
            TextView item_order_package_chucang = (TextView)rootLayout.findViewById(R.id.item_order_package_chucang);
            item_order_package_pkgnum.setText(p.getPkgnum());
            item_order_package_pkgname.setText(p.getPkgname());
            item_order_package_batch.setText(p.getBatch());
            item_order_package_step.setText(p.getStep());
            item_order_package_ruku.setText(p.getRuku());
            item_order_package_chucang.setText(p.getChucang());
        	order_packages_root.addView(rootLayout);
            LinearLayout line = (LinearLayout) layoutInflater.inflate(R.layout.line, null);
            order_packages_root.addView(line);
        }
    }

    private void initViews() {
        order_packages_root = (LinearLayout) findViewById(R.id.order_packages_root);
        layoutInflater = LayoutInflater.from(this);
    }
}
