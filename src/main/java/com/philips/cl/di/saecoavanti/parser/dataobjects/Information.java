/*
 * Serializable holder that pairs an info type code with optional multimedia and text content.
 * toString joins the text and multimedia parts and leaves out infoType.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class Information implements Serializable{


    private static final long serialVersionUID = -3680166072914682506L;
    private Integer infoType;
    private MultimediaContent multimedia;
    private TextContent text;

    public Integer getInfoType() {
        return infoType;
    }

    public MultimediaContent getMultimedia() {
        return multimedia;
    }

    public TextContent getText() {
        return text;
    }

    public void setInfoType(Integer infoType) {
        this.infoType = infoType;
    }

    public void setMultimedia(MultimediaContent multimedia) {
        this.multimedia = multimedia;
    }

    public void setText(TextContent text) {
        this.text = text;
    }
    
    @Override
    public String toString() {
        // Concatenation uses each part's own toString and prints "null" for a missing part. A
        // fresh instance gives " information : Text__ null Multimedia:  null".
        return " information : Text__ "+text +" Multimedia:  "+multimedia;
    }
}
