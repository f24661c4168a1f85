/*
 * Empty common base making every subclass entity Serializable and Cloneable.
 */
package com.h3c.shome.app.data.entity;

import java.io.Serializable;

/**
 * 
 * 所有实体类的基类
 */
public class BaseEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

}
