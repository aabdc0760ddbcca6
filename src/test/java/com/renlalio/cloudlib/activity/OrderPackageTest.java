/*
 * Opens the package screen with two packages passed as a Serializable list extra. It then reads
 * back the rows inflated into order_packages_root.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Package;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An order's packages are listed one row each, with a line after every row. */
@RunWith(RobolectricTestRunner.class)
public class OrderPackageTest {

	/**
	 * Builds a package whose only varying fields are its number and step, so rows differ just by
	 * these.
	 */
	private static Package pkg(String num, String step) {
		Package p = new Package();
		p.setPkgnum(num);
		p.setPkgname("柜体");
		p.setBatch("B1");
		p.setStep(step);
		p.setRuku("是");
		p.setChucang("否");
		return p;
	}

	@Test
	public void packagesAreListedWithTheirStep() {
		ArrayList<Package> packages = new ArrayList<Package>();
		packages.add(pkg("P1", "已入库"));
		packages.add(pkg("P2", "生产中"));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderPackage.class);
		start.putExtra("packages", packages);
		OrderPackage activity = Robolectric.buildActivity(OrderPackage.class, start).setup().get();

		LinearLayout root = (LinearLayout) activity.findViewById(R.id.order_packages_root);
		// Each package adds a row and then a divider line. Two packages therefore make four
		// children, and the second row is child 2.
		assertEquals(4, root.getChildCount());
		assertEquals("P2", ((TextView) root.getChildAt(2).findViewById(R.id.item_order_package_pkgnum)).getText().toString());
		assertEquals("生产中", ((TextView) root.getChildAt(2).findViewById(R.id.item_order_package_step)).getText().toString());
	}
}
