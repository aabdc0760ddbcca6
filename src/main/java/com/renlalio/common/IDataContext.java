/*
 * Contract for a tree of named nodes, each with string values looked up by name and an ordered
 * list of children. Contexts are navigated, edited in place and searched by XPath through it.
 */
package com.renlalio.common;

/**
 * 树状数据上下文：一个节点有名字、命名的值和有序的子节点
 */
public interface IDataContext {

	String getName();

	/**
	 * 取值
	 * @param name 值的名字，为null时取节点本身的文本
	 * @return 没有该值时为""
	 */
	String getValue(String name);

	/**
	 * 设值
	 * @param name 值的名字，为null时设节点本身的文本
	 */
	void setValue(String name, String value);

	int getChildCount();

	IDataContext getChild(int index);

	/**
	 * @return 第一个叫name的子节点，没有时为null
	 */
	IDataContext getChild(String name);

	/**
	 * 添加子节点
	 * @param alwaysNew 为false时已有同名子节点就返回它
	 */
	IDataContext addChild(String name, boolean alwaysNew);

	/**
	 * 按XPath查找
	 * @return 以找到的节点为子节点的上下文，没找到时为null
	 */
	IDataContext search(String path);
}
