/*
 * Common marker type under which ServiceFactory stores every service implementation.
 */
package com.h3c.shome.app.business;

public interface Service {

}
