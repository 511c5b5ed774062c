package com.sylevia.squore.configuration;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * This enumeration lists the Squore or PCLP brandings.
 *
 */
public enum Branding {

    /**
     * The Squore branding.
     */
    SQUORE,

    /**
     * The Pclp branding.
     */
    PCLP;

    /**
     * The branding string identifier.
     */
    private final String id;

    /**
     * Creates a new instance of the enumeration.
     */
    private Branding() {
        // The id is the lowercase constant name, so PCLP gives "pclp".
        this.id = super.name().toLowerCase();
    }

    /**
     * Gets the branding string identifier (lowercase name).
     *
     * @return the branding string identifier
     */
    public String getId() {
        return this.id;
    }

    /**
     * Gets the branding credentials directory. All branding have their own credentials which are stored in the
     * "{user.home}/.{branding.id}" directory.
     *
     * @return the branding credentials directory (never {@code null})
     */
    public Path getCredentialsDir() {
        // With user.home set to "/home/u" and SQUORE, this gives "/home/u/.squore".
        return Paths.get(System.getProperty("user.home"), "." + this.id);
    }

    /**
     * Gets the branding from its id (ignoring case).
     *
     * @param branding the branding id (squore or pclp - not case sensitive)
     * @return the branding
     */
    public static Branding from(String branding) {
        // Unknown ids throw IllegalArgumentException, and a null id throws NullPointerException.
        return valueOf(branding.toUpperCase());
    }
}
