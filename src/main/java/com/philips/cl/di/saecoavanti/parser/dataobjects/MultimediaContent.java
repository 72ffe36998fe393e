/*
 * Same shape as Multimedia: a content string and an Object-typed locale. It is serializable with
 * its own serialVersionUID and is the type that Information holds.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class MultimediaContent implements Serializable{


    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -3369304487792001934L;
    private String content;
    private Object locale;

    public String getContent() {
        return content;
    }

    public Object getLocale() {
        return locale;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocale(Object locale) {
        this.locale = locale;
    }

}
