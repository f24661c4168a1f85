package com.h3c.shome.app.data.entity;

/**
 * 电子称 status (element type 26); the app reads none of its attributes.
 */
public class ElectroScalEntity extends Device<ElectroScalEntity> {
}
