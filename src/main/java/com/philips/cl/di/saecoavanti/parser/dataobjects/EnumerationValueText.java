/*
 * Serializable holder that links a TextContent to an enumeration value through enumerationValueId,
 * next to its own id. Nothing is validated, so every getter may return null.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class EnumerationValueText implements Serializable{


    /**
     * Keep this value fixed so stored or transferred instances still deserialize after compatible
     * changes.
     */
    private static final long serialVersionUID = 4528859028081455870L;
    private Integer enumerationValueId;
    private Integer id;
    private TextContent text;

    public Integer getEnumerationValueId() {
        return enumerationValueId;
    }

    public Integer getId() {
        return id;
    }

    public TextContent getText() {
        return text;
    }

    public void setEnumerationValueId(Integer enumerationValueId) {
        this.enumerationValueId = enumerationValueId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setText(TextContent text) {
        this.text = text;
    }

}
