package com.h3c.shome.app.data.entity;

/**
 * 电子血压计 status (element type 22); the app reads none of its attributes.
 */
public class EsphygmonEntity extends Device<EsphygmonEntity> {
}
