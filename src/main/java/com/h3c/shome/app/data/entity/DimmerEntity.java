/*
 * Dimmer device record whose state is a list of Light entries, each holding one brightness value.
 */
package com.h3c.shome.app.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 *
 *调光开关电器实体
 * */
public class DimmerEntity extends Device<DimmerEntity> {

    private List<Light> lightnesses;

    public List<Light> getLightnesses() {
        return lightnesses;
    }

    public void setLightnesses(List<Light> lightnesses) {
        this.lightnesses = lightnesses;
    }

    /**
     * Inner rather than static, so each Light needs an enclosing DimmerEntity instance to be
     * created.
     */
    public  class Light implements Serializable {
        private int lightness;

        public  int getLightness() {
            return lightness;
        }

        public  void setLightness(int lightness) {
            this.lightness = lightness;
        }
    }
}
