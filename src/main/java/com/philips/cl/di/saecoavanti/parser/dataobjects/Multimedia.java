/*
 * Serializable holder for a content string and a locale typed as Object, so the locale can hold
 * any value the source supplies. Neither field is checked.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class Multimedia implements Serializable{
    

    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -831572819231987885L;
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
