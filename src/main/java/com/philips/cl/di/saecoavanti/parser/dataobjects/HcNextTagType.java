/*
 * Serializable record of three boxed ids: its own, an enumeration and a tag type. The setters
 * store values as given, and each getter returns null for an id that was never set.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class HcNextTagType implements Serializable{

    /**
     * Fixed so that instances serialized earlier remain readable.
     */
    private static final long serialVersionUID = 6166495783321578839L;
    private Integer enumerationId;
    private Integer id;
    private Integer tagTypeId;

    public Integer getEnumerationId() {
        return enumerationId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getTagTypeId() {
        return tagTypeId;
    }

    public void setEnumerationId(Integer enumerationId) {
        this.enumerationId = enumerationId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTagTypeId(Integer tagTypeId) {
        this.tagTypeId = tagTypeId;
    }

}
