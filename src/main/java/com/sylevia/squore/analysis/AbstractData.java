package com.sylevia.squore.analysis;

/**
 * Base data tied to one analysed artefact and, optionally, one tool.
 */
public class AbstractData {

    /**
     * The analysed artefact ID.
     */
    private int artefactId;

    /**
     * The tool ID (may be {@code null}).
     */
    private Integer toolId;

    public AbstractData() {
        super();
    }

    /**
     * Returns 0 when never set, because the field is a primitive int.
     */
    public int getArtefactId() {
        return artefactId;
    }

    public void setArtefactId(int artefactId) {
        this.artefactId = artefactId;
    }

    public Integer getToolId() {
        return toolId;
    }

    public void setToolId(Integer toolId) {
        this.toolId = toolId;
    }

}
