/*
 * Keys that ServiceFactory uses to register and look up each service.
 */
package com.h3c.shome.app.business;

public enum ServiceType {
    CONFIG_SERVICE,
    DEVICE_SERVICE,
    DEVICE_GROUP_SERVICE,
    SCENE_SERVICE,
    USER_SERVICE,
    GATEWAY_SERVICE,
    UPGRADE_SERVER,
}
