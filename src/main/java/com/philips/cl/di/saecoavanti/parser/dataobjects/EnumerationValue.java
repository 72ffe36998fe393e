/*
 * Serializable pair of ids that ties one enumeration value to its enumeration. Both fields are
 * boxed Integers and stay null until set.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class EnumerationValue implements Serializable{

    /**
     * Changing this constant makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 6084975634715136356L;
    private Integer enumerationId;
    private Integer id;

    public Integer getEnumerationId() {
        return enumerationId;
    }

    public Integer getId() {
        return id;
    }

 

    public void setEnumerationId(Integer enumerationId) {
        this.enumerationId = enumerationId;
    }

    public void setId(Integer id) {
        this.id = id;
    }



}
