/*
 * Wraps one CollectInfo under the property name collection, null until set.
 */
package com.pelnolia.cheza.chargingpile.vo;

public class CollectVo {
    private CollectInfo collection;

    public CollectInfo getCollection() {
        return collection;
    }

    public void setCollection(CollectInfo collection) {
        this.collection = collection;
    }
}
