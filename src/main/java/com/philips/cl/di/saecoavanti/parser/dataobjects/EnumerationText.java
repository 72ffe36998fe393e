/*
 * Serializable holder that links a TextContent to an enumeration through enumerationId, alongside
 * its own id. The setters store values without checks, so any field stays null until it is set.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class EnumerationText implements Serializable{

    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 533891196345386748L;
    private Integer enumerationId;
    private Integer id;
    private TextContent text;

    public Integer getEnumerationId() {
        return enumerationId;
    }

    public Integer getId() {
        return id;
    }

    public TextContent getText() {
        return text;
    }
    public void setEnumerationId(Integer enumerationId) {
        this.enumerationId = enumerationId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setText(TextContent text) {
        this.text = text;
    }


}
