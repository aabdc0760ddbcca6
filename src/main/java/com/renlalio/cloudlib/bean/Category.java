/*
 * Mutable holder of a name and an order list. The list starts empty rather than null, and setOrder
 * replaces it, so a caller holding the old list stops seeing changes.
 */
package com.renlalio.cloudlib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An order category (a status group of the order list) and its orders.
 */
public class Category {
	private String name;
	private List<Order> order = new ArrayList<Order>();

	public Category() {
	}

	public Category(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Order> getOrder() {
		return order;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(List<Order> order) {
		this.order = order;
	}
}
