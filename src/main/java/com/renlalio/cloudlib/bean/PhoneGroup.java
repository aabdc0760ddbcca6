/*
 * Groups Customer entries under a title and keeps a group checked flag in step with their public
 * checked fields via setChecked.
 */
package com.renlalio.cloudlib.bean;

import java.util.List;

public class PhoneGroup {
	public List<Customer> children;
	private boolean checked;
	int flag;
	public String title;

	public PhoneGroup(String title, boolean isChecked, List<Customer> children) {
		super();
		this.title = title;
		// children is still null here, so this call only sets the group flag.
		this.setChecked(0, isChecked);
		this.children = children;
	}

	public boolean getChecked() {
		return checked;
	}

	/**
	 * sign 0 copies the group flag to every child; sign 1 recomputes it from the children, true
	 * only when all are checked, so one unchecked child out of three gives false.
	 */
	public void setChecked(int sign, boolean checked) {
		this.checked = checked;
		int i = 0;
		if (children != null && children.size() > 0) {
			for (Customer customer : children) {
				if (sign == 0)
					customer.checked = this.checked;
				else if (sign == 1) {
					// 子栏目操作改变父栏目数据
					if (customer.checked) {
						customer.setChecked(true);
						i++;
						if (i == children.size())
							this.checked = true;
						else
							this.checked = false;
					} else {
						customer.setChecked(false);
						this.checked = false;
					}
				}
			}
		}
	}

}
