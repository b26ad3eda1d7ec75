/*
 * Field annotation that carries a view id; it is kept at runtime so AutoViewInitializer can read
 * it through reflection.
 */
package com.talrenia.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记由AutoViewInitializer按id查找并赋值的View字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TargetView {
	/**
	 * The id passed to findViewById for the marked field.
	 */
	int id();
}
