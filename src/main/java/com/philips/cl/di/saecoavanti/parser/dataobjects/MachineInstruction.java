/*
 * Serializable holder that ties an instruction id to a Multimedia item and a TextContent. It uses
 * Multimedia, not the MultimediaContent that Information holds, although both carry the same
 * content and locale fields.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class MachineInstruction implements Serializable{


    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -5820859140480035473L;
    private Integer machineInstructionId;
    private Multimedia multimedia;
    private TextContent text;

    public Integer getMachineInstructionId() {
        return machineInstructionId;
    }

    public Multimedia getMultimedia() {
        return multimedia;
    }

    public TextContent getText() {
        return text;
    }

    public void setMachineInstructionId(Integer machineInstructionId) {
        this.machineInstructionId = machineInstructionId;
    }

    public void setMultimedia(Multimedia multimedia) {
        this.multimedia = multimedia;
    }

    public void setText(TextContent text) {
        this.text = text;
    }

}
